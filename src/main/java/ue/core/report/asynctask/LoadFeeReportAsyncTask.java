/*
 * Loads one page of the fee report in the background and returns the rows together with a summary
 * count. The constructor builds the filters from a preset like filter on name, the name keyword
 * and the user parameters, and fixes the page size. The background step calls
 * FeeReportDao.findPage with those filters and the caller's sort order. It then parses the two
 * JSON strings in the returned map into FeeReportVo rows and CountVo totals. Database, HTTP and
 * other exceptions are logged and turned into status codes.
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
import ue.core.report.asynctask.result.LoadFeeReportAsyncTaskResult;
import ue.core.report.dao.FeeReportDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.FeeReportVo;

/** 费用统计 */
public final class LoadFeeReportAsyncTask extends BaseAsyncTask {

    /*费用总额,总金额,费用比率升降序设置*/
    public static final FieldOrder[] feeMoneyAscOrders = new FieldOrder[]{FieldOrder.asc("feeMoney")};
    public static final FieldOrder[] feeMoneyDescOrders = new FieldOrder[]{FieldOrder.desc("feeMoney")};
    /**
     * The sort presets on totalMoney and feeRate follow the same pattern as the feeMoney pair.
     * Each array holds a single FieldOrder, and callers pass one as fieldOrders.
     */
    public static final FieldOrder[] totalMoneyAscOrders = new FieldOrder[]{FieldOrder.asc("totalMoney")};
    public static final FieldOrder[] totalMoneyDescOrders = new FieldOrder[]{FieldOrder.desc("totalMoney")};
    public static final FieldOrder[] feeRateAscOrders = new FieldOrder[]{FieldOrder.asc("feeRate")};
    public static final FieldOrder[] feeRateDescOrders = new FieldOrder[]{FieldOrder.desc("feeRate")};
    /*默认根据名称查询*/
    private static final List<FieldFilter> defaultFieldFilters = Arrays.asList(FieldFilter.like("name", null));
    
    /**
     * Set once by the constructor and read by loadFeeReport.
     */
    private FieldFilter[] fieldFilters;
    private FieldOrder[] fieldOrders;
    private Pageable pageable;
    
    public LoadFeeReportAsyncTask(Context context, int pageSize, String name, FieldFilterParameter[] fieldFilterParameters, FieldOrder[] fieldOrders) {
        super(context);
        // 设置本 async task 的处理参数
        this.fieldFilters = TypeUtils.toFieldFilterArray(defaultFieldFilters, name, fieldFilterParameters);
        this.fieldOrders = fieldOrders;
        this.pageable = new Pageable(pageSize);
    }
    
    protected LoadFeeReportAsyncTaskResult loadFeeReport(Void... params) {
        FeeReportDao supplierFeeDao = getDao(FeeReportDao.class);
        try {
        	// The map holds JSON text: rsFeeList for the rows and cFeeList for the summary counts.
        	HashMap<String, Object> resultItem = supplierFeeDao.findPage(fieldFilters, fieldOrders, pageable);
        	List<FeeReportVo> feeList = null;
        	// Either key may be absent. In that case the matching list stays null.
        	if(resultItem.get("rsFeeList") != null){
        		feeList		= JSONUtils.parseArray(resultItem.get("rsFeeList").toString(), FeeReportVo.class);
        	}
        	
        	List<CountVo> countList = null;
        	if(resultItem.get("cFeeList") != null){
        		countList 	= JSONUtils.parseArray(resultItem.get("cFeeList").toString(), CountVo.class);
        	}
        	
            // The summary is the first CountVo when the count list exists and is not empty, and
            // null otherwise. For example, a missing cFeeList key or an empty JSON array both give
            // a null summary, while the rows are still returned.
            return new LoadFeeReportAsyncTaskResult(feeList, countList != null && !countList.isEmpty() ? countList.get(0) : null);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading fee report.", e);
            return new LoadFeeReportAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading fee report.", e);
            return new LoadFeeReportAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading fee report.", e);
            return new LoadFeeReportAsyncTaskResult(AsyncTaskResult.ERROR);
        }
    }
    
    @Override
    protected Object doInBackground(Object[] params) {
        // Forwards the background parameters to loadFeeReport.
        return this.loadFeeReport((Void[])params);
    }
}
