/*
 * Loads one page of the factory fee report in the background and wraps it in a result object. The
 * constructor does the setup. It builds the FieldFilter array from a preset like filter on name,
 * the name keyword and the chosen filter parameters, and it fixes the page size. The background
 * step passes these, with the caller's sort order, to FactoryFeeReportDao.findPage. That call
 * returns a map holding two JSON strings, which are parsed into report rows and count objects.
 * Database, HTTP and other exceptions are logged and returned as error status codes instead of
 * being thrown.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadFactoryFeeReportAsyncTaskResult;
import ue.core.report.dao.FactoryFeeReportDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.FeeReportVo;

/** 厂商分摊统计 */
public final class LoadFactoryFeeReportAsyncTask extends BaseAsyncTask {

    /*分摊总额升降序设置*/
    public static final FieldOrder[] feeMoneyAscOrders = new FieldOrder[]{FieldOrder.asc("feeMoney")};
    public static final FieldOrder[] feeMoneyDescOrders = new FieldOrder[]{FieldOrder.desc("feeMoney")};
    /*默认根据名称查询*/
    private static final List<FieldFilter> defaultFieldFilters = Arrays.asList(FieldFilter.like("name", null));
    
    /**
     * Built once in the constructor and reused for the query this task runs.
     */
    private FieldFilter[] fieldFilters;
    private FieldOrder[] fieldOrders;
    private Pageable pageable;
    
    public LoadFactoryFeeReportAsyncTask(Context context, int pageSize, String name, FieldFilterParameter[] fieldFilterParameters, FieldOrder[] fieldOrders) {
        super(context);
        // 设置本 async task 的处理参数
        this.fieldFilters = TypeUtils.toFieldFilterArray(defaultFieldFilters, name, fieldFilterParameters);
        this.fieldOrders = fieldOrders;
        // Only the page size is set here.
        this.pageable = new Pageable(pageSize);
    }
    
    /**
     * The Void parameters are not read. The query inputs all come from the fields set in the
     * constructor.
     */
    protected LoadFactoryFeeReportAsyncTaskResult loadFactoryFeeReport(Void... params) {
        FactoryFeeReportDao factoryFeeDao = getDao(FactoryFeeReportDao.class);
        try {
        	// The map carries JSON text under two keys: rsFactoryFeeList for the report rows and
        	// cFactoryFeeList for the counts.
        	HashMap<String, Object> resultItem = factoryFeeDao.findPage(fieldFilters, fieldOrders, pageable);
        	List<FeeReportVo> feeList = null;
        	// If the key is absent, feeList stays null and is passed to the result as null.
        	if(resultItem.get("rsFactoryFeeList") != null){
        		feeList		= JSONUtils.parseArray(resultItem.get("rsFactoryFeeList").toString(), FeeReportVo.class);
        	}
        	
        	List<CountVo> countList = null;
        	if(resultItem.get("cFactoryFeeList") != null){
        		countList 	= JSONUtils.parseArray(resultItem.get("cFactoryFeeList").toString(), CountVo.class);
        	}
            // Only the first CountVo in the parsed count list goes into the result. For example, a
            // count array with one element gives that single object.
            return new LoadFactoryFeeReportAsyncTaskResult(feeList, countList.get(0));
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading factory fee report.", e);
            return new LoadFactoryFeeReportAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading factory fee report.", e);
            return new LoadFactoryFeeReportAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading factory fee report.", e);
            return new LoadFactoryFeeReportAsyncTaskResult(AsyncTaskResult.ERROR);
        }
    }
    
    @Override
    protected Object doInBackground(Object[] params) {
        // Background entry point. It forwards the parameters as a Void array to
        // loadFactoryFeeReport.
        return this.loadFactoryFeeReport((Void[])params);
    }
}
