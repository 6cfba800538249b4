/*
 * Fetches route information through BillingRateDao for a query key and a filter set, in the
 * background, and returns it as a list of RouteInfoVo. doInBackground calls loadRouteInfo, which
 * reads the rsRouteInfo entry of the returned map. DB, network and other failures are logged and
 * mapped to error statuses.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadRouteInfoAsyncTaskResult;
import ue.core.report.dao.BillingRateDao;
import ue.core.report.vo.RouteInfoVo;

public final class LoadRouteInfoAsyncTask  extends BaseAsyncTask {

    /**
     * Date-bound filter templates offered to callers; the task itself adds no date filter.
     */
    public static final FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0, "");
    public static final FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0, "");

    private FieldFilter[] fieldFilters;
    private String queryKey;

    public LoadRouteInfoAsyncTask(Context context,String queryKey, FieldFilter[] fieldFilters) {
        super(context);
        this.queryKey = queryKey;
        this.fieldFilters = fieldFilters;
    }

    @Override
    protected LoadRouteInfoAsyncTaskResult doInBackground(Void... params) {
        return loadRouteInfo(params);
    }
    protected LoadRouteInfoAsyncTaskResult loadRouteInfo(Void ... params) {
        LoadRouteInfoAsyncTaskResult loadRouteInfoAsyncTaskResult = null;
        BillingRateDao billingRateDao = getDao(BillingRateDao.class);
        try {
            // The last two arguments are null, so no ordering and no paging object are supplied
            // for this query.
            HashMap page = billingRateDao.findRouteInfo(queryKey,fieldFilters,null,null);
            List routeInfo=null;
            // If the entry is missing or null, the result holds a null list rather than an error
            // status.
            if(page.get("rsRouteInfo")!=null){
                routeInfo=JSONUtils.parseArray( page.get("rsRouteInfo").toString(),RouteInfoVo.class);
            }
            loadRouteInfoAsyncTaskResult = new LoadRouteInfoAsyncTaskResult(routeInfo);

        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading routeInfo report.", e);
            loadRouteInfoAsyncTaskResult =new LoadRouteInfoAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading routeInfo report.", e);
            // Network failures keep the status that toErrorStatus derives from the exception.
            loadRouteInfoAsyncTaskResult =new LoadRouteInfoAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading routeInfo report.", e);
            loadRouteInfoAsyncTaskResult =new LoadRouteInfoAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return loadRouteInfoAsyncTaskResult;
    }
}
