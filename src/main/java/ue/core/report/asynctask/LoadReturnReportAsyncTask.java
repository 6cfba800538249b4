/*
 * Loads the return statistics report in the background. ReturnReportDao.findPage returns a map
 * holding a JSON list of rows and a JSON summary. loadReturnReport parses these into
 * ReturnReportVo rows and one ReturnReportCountVo, then wraps both in the result. The public
 * constants give callers ready-made date bounds, plus ascending and descending sorts on receivable
 * money, return money and return rate. Constructor state goes to the DAO unchanged; errors are
 * logged and converted to status results.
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
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadReturnReportAsyncTaskResult;
import ue.core.report.dao.ReturnReportDao;
import ue.core.report.vo.ReturnReportCountVo;
import ue.core.report.vo.ReturnReportVo;

/**
 * 异步加载退货统计
 */
public final class LoadReturnReportAsyncTask extends BaseAsyncTask {
    
    /**
     * Shared static date-bound templates for callers that build the filter array. Every task sees
     * the same instances.
     */
    public static final FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0, "");
    public static final FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0, "");

    /**
     * Each order constant is a one-element array that can be passed directly as the fieldOrders
     * argument.
     */
    public static final FieldOrder[] receivableMoneyAscOrders = {FieldOrder.asc("receivableMoney")};
    public static final FieldOrder[] receivableMoneyDescOrders = {FieldOrder.desc("receivableMoney")};
    public static final FieldOrder[] returnMoneyAscOrders = {FieldOrder.asc("returnMoney")};
    public static final FieldOrder[] returnMoneyDescOrders = {FieldOrder.desc("returnMoney")};
    public static final FieldOrder[] returnRateAscOrders = {FieldOrder.asc("returnRate")};
    public static final FieldOrder[] returnRateDescOrders = {FieldOrder.desc("returnRate")};
    
    private static final List<FieldFilter> defaultFieldFilters = Arrays.asList(new FieldFilter[0]);
    
    private String dimension;
    private Pageable pageable;
    private FieldFilter[] fieldFilters;
    private FieldOrder[] fieldOrders;

    public LoadReturnReportAsyncTask(Context context, String dimension, int pageSize,
            FieldFilter[] fieldFilters, FieldOrder[] fieldOrders) {
        super(context);
        this.dimension = dimension;
        this.fieldFilters = fieldFilters;
        this.fieldOrders = fieldOrders;
        this.pageable = new Pageable(pageSize);
    }
    
    @Override
    protected LoadReturnReportAsyncTaskResult doInBackground(Void... params) {
        return loadReturnReport(params);
    }

    protected LoadReturnReportAsyncTaskResult loadReturnReport(Void ... params) {
        LoadReturnReportAsyncTaskResult loadReturnReportAsyncTaskResult = null;
        ReturnReportDao returnReportDao = getDao(ReturnReportDao.class);
        try {
            // The map is raw, so values come back as Object and are turned into JSON text with
            // toString before parsing.
            HashMap page = returnReportDao.findPage(dimension, fieldFilters, fieldOrders, pageable);
            List totalReturn=null;
            ReturnReportCountVo SumTotalReturn=null;

            // Either key may be absent or mapped to null. That part then stays null, so the result
            // can carry rows without a summary, or a summary without rows.
            if(page.get("rsReturnList")!=null){
                totalReturn=JSONUtils.parseArray( page.get("rsReturnList").toString(),ReturnReportVo.class);
            }

            if(page.get("cReturnList")!=null){
                // This entry is parsed as one object, not an array, which gives a single set of
                // totals for the query.
                SumTotalReturn=JSONUtils.parseObject(page.get("cReturnList").toString(), ReturnReportCountVo.class);
            }
            loadReturnReportAsyncTaskResult = new LoadReturnReportAsyncTaskResult(totalReturn,SumTotalReturn);

        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading return report.", e);
            loadReturnReportAsyncTaskResult =new LoadReturnReportAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading return report.", e);
            // Network failures keep the status that toErrorStatus derives from the exception.
            loadReturnReportAsyncTaskResult =new LoadReturnReportAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading return report.", e);
            loadReturnReportAsyncTaskResult =new LoadReturnReportAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return loadReturnReportAsyncTaskResult;
    }
    
}
