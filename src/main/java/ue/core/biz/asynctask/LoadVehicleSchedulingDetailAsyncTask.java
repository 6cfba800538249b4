/*
 * Loads one vehicle scheduling record and its orders through VehicleSchedulingDao and packs both
 * into a single result. The constructor stores the id. doInBackground forwards to loadDetail,
 * which makes two DAO lookups with that id. It maps a database, HTTP or any other exception to an
 * error status on the result instead of throwing.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadVehicleSchedulingDetailAsyncTaskResult;
import ue.core.biz.dao.VehicleSchedulingDao;
import ue.core.biz.vo.OrderVo;
import ue.core.biz.vo.VehicleSchedulingVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 加载车辆调度详情异步任务。
 */
public final class LoadVehicleSchedulingDetailAsyncTask extends BaseAsyncTask {
    /**
     * Id of the scheduling to load; it is the key for both DAO queries.
     */
    private String vehicleSchedulingId;

    public LoadVehicleSchedulingDetailAsyncTask(Context context, String vehicleSchedulingId) {
        super(context);
        this.vehicleSchedulingId = vehicleSchedulingId;
    }

    protected LoadVehicleSchedulingDetailAsyncTaskResult loadDetail(Void... params) {
        LoadVehicleSchedulingDetailAsyncTaskResult result;
        VehicleSchedulingDao dao = getDao(VehicleSchedulingDao.class);
        try {
            // The record and its order list come from two separate calls; if either throws, no
            // partial result is kept and only an error status is returned.
            VehicleSchedulingVo vehicleSchedulingVo = dao.find(this.vehicleSchedulingId);
            List<OrderVo> orderList = dao.findOrderList(this.vehicleSchedulingId);
            result = new LoadVehicleSchedulingDetailAsyncTaskResult(
                    vehicleSchedulingVo,
                    orderList);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading vehicleScheduling detail.", e);
            result = new LoadVehicleSchedulingDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading vehicleScheduling detail.", e);
            // toErrorStatus, from the base task, turns the HTTP failure into a status code.
            result = new LoadVehicleSchedulingDetailAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading vehicleScheduling detail.", e);
            result = new LoadVehicleSchedulingDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast needs the incoming array to be a Void[] or null; loadDetail does not read it.
        return loadDetail((Void[]) params);
    }
}
