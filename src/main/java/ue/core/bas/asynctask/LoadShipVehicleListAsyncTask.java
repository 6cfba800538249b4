/*
 * Loads one page of delivery vehicles in the background, filtered by a keyword and field filter
 * parameters and sorted by caller-supplied orders. The constructor builds the FieldFilter array
 * through TypeUtils.toFieldFilterArray from searchFilters, the keyword and the parameters, and
 * builds a Pageable from the page size. loadList queries VehicleSchedulingDao.findShipVehicleList,
 * a DAO from the biz package, and wraps the list in the result. DbException maps to ERROR_DB,
 * HttpException to the status toErrorStatus derives, and any other exception to ERROR.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadShipVehicleListAsyncTaskResult;
import ue.core.bas.entity.ShipVehicle;
import ue.core.biz.dao.VehicleSchedulingDao;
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
 * 送货车列表载入异步任务。
 */
public final class LoadShipVehicleListAsyncTask extends BaseAsyncTask {

    /**
     * Keyword filter list: a single like filter on plate_number, created with a null value. The
     * list is fixed-size, and this static list is shared by every instance.
     */
    private static final List<FieldFilter> searchFilters = Arrays.asList(

        FieldFilter.like("plate_number", null)

    );

    private FieldFilter[] fieldFilters;
    private FieldOrder[] orders;
    private Pageable pageable;

    /**
     * 构造送货车列表载入异步任务。
     *
     * @param context 上下文
     * @param pageSize 分页大小
     * @param keyword 关键字
     * @param fieldFilterArgs 字段过滤参数
     * @param orders 排序参数
     */
    public LoadShipVehicleListAsyncTask(Context context, int pageSize, String keyword,
                                        FieldFilterParameter[] fieldFilterArgs, FieldOrder[] orders) {
        super(context);
        this.fieldFilters = TypeUtils.toFieldFilterArray(searchFilters, keyword, fieldFilterArgs);
        this.orders = orders;
        this.pageable = new Pageable(pageSize);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast needs the runtime argument array to be a Void[]; any other type throws
        // ClassCastException before loadList's try block.
        return loadList((Void[]) params);
    }

    /**
     * 载入送货车列表。
     *
     * @param nothings nothings
     * @return 送货车列表载入异步任务处理结果
     */
    protected LoadShipVehicleListAsyncTaskResult loadList(Void... nothings) {
        VehicleSchedulingDao dao = getDao(VehicleSchedulingDao.class);
        LoadShipVehicleListAsyncTaskResult result;
        try {
            List<ShipVehicle> shipVehicles = dao.findShipVehicleList(fieldFilters, orders, pageable);
            result = new LoadShipVehicleListAsyncTaskResult(shipVehicles);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading ShipVehicles.", e);
            result = new LoadShipVehicleListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading ShipVehicles.", e);
            result = new LoadShipVehicleListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading ShipVehicles.", e);
            result = new LoadShipVehicleListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

}
