/*
 * Loads one page of vehicle scheduling records that match a search text, chosen filter parameters
 * and a sort order. The constructor builds everything the query needs up front: field filters from
 * the shared search filter list, the caller's orders and a Pageable for the page number. loadList
 * then passes these three to VehicleSchedulingDao.findPage and wraps the returned list, or an
 * error status, in the result.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadVehicleSchedulingListAsyncTaskResult;
import ue.core.biz.dao.VehicleSchedulingDao;
import ue.core.biz.vo.VehicleSchedulingVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

/**
 * 加载车辆调度列表异步任务。
 */
public final class LoadVehicleSchedulingListAsyncTask extends BaseAsyncTask {
    /**
     * Ready-made sort orders on send_date of the table aliased v, for callers to pass in as the
     * orders argument.
     */
    public static final FieldOrder[] sendDateAscOrders =
            {FieldOrder.asc("send_date", "v")};
    public static final FieldOrder[] sendDateDescOrders =
            {FieldOrder.desc("send_date", "v")};
    /**
     * Template filters, shared by every instance, that a search text is matched against: driver
     * and code with no alias, plate_number on alias s and principals on alias v; each starts with
     * a null value.
     */
    private final static List<FieldFilter> searchFilters = Arrays.asList(
            FieldFilter.like("driver", null),
            FieldFilter.like("code", null),
            FieldFilter.like("plate_number", null, "s"),
            FieldFilter.like("principals", null, "v"));
    private FieldFilter[] fieldFilters;
    private FieldOrder[] orders;
    private Pageable pageable;

    public LoadVehicleSchedulingListAsyncTask(Context context, int currentPage, String searchContent,
            FieldFilterParameter[] fieldFilterParameters, FieldOrder[] orders) {
        super(context);
        // Filters are built once here, so the task queries with the search text and parameters as
        // they stood at construction.
        this.fieldFilters = TypeUtils.toFieldFilterArray(searchFilters, searchContent, fieldFilterParameters);
        this.orders = orders;
        this.pageable = new Pageable(Integer.valueOf(currentPage));
    }

    protected LoadVehicleSchedulingListAsyncTaskResult loadList(Void... params) {
        LoadVehicleSchedulingListAsyncTaskResult result;
        VehicleSchedulingDao dao = getDao(VehicleSchedulingDao.class);
        try {
            List<VehicleSchedulingVo> vehicleSchedulingVoList = dao.findPage(fieldFilters, orders, pageable);
            result = new LoadVehicleSchedulingListAsyncTaskResult(vehicleSchedulingVoList);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading vehicleScheduling list.", e);
            result = new LoadVehicleSchedulingListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading vehicleScheduling list.", e);
            result = new LoadVehicleSchedulingListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading vehicleScheduling list.", e);
            result = new LoadVehicleSchedulingListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadList((Void[]) params);
    }
}
