/*
 * Deletes one vehicle-scheduling record by id in the background via VehicleSchedulingDao.delete
 * and returns an AsyncTaskResult for success or for the category of failure caught.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.VehicleSchedulingDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 删除派车单异步任务。
 */
public final class DeleteVehicleSchedulingAsyncTask extends BaseAsyncTask {

    /**
     * Captured at construction and used unchanged by delete.
     */
    private String vehicleSchedulingId;

    public DeleteVehicleSchedulingAsyncTask(Context context, String vehicleSchedulingId) {
        super(context);
        this.vehicleSchedulingId = vehicleSchedulingId;
    }

    protected AsyncTaskResult delete(Void... params) {
        VehicleSchedulingDao dao = getDao(VehicleSchedulingDao.class);
        AsyncTaskResult taskResult;
        try {
            // Success is recorded only after this returns without throwing.
            dao.delete(vehicleSchedulingId);
            taskResult = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when deleting vehicleScheduling.", e);
            taskResult = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when deleting vehicleScheduling.", e);
            // Network failures take their status from the base class's toErrorStatus.
            taskResult = new AsyncTaskResult(toErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when deleting vehicleScheduling.", e);
            taskResult = AsyncTaskResult.errorUpdateDirtyData();
            // The stale-data message is attached to the result, so the receiver gets the detail.
            taskResult.setMessage(e.getMessage());
        } catch (Exception e) {
            // There is no on-hand or referenced-data branch here, so such exceptions, if thrown,
            // become a generic error.
            LogUtils.e("Encountered an unknown error when deleting vehicleScheduling.", e);
            taskResult = AsyncTaskResult.error();
        }
        return taskResult;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return delete((Void[]) params);
    }
}
