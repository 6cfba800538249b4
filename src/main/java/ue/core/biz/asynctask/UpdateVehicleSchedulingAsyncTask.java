/*
 * Saves a vehicle scheduling record together with an array of scheduling ids through
 * VehicleSchedulingDao and returns an AsyncTaskResult instead of throwing. doInBackground casts
 * its arguments and delegates to doUpdate, which makes one DAO call and maps dirty-data, database,
 * network and any other exception to a distinct logged result.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.VehicleSchedulingDao;
import ue.core.biz.entity.VehicleScheduling;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 修改车辆调度单异步任务
 */
public final class UpdateVehicleSchedulingAsyncTask extends BaseAsyncTask {
    private VehicleScheduling scheduling;
    private String[] schedulingIds;

    public UpdateVehicleSchedulingAsyncTask(Context context, VehicleScheduling scheduling, String[] schedulingIds) {
        super(context);
        this.scheduling = scheduling;
        this.schedulingIds = schedulingIds;
    }

    /**
     * The params are not used. getDao is called outside the try, so an exception there escapes
     * instead of becoming an error result.
     */
    protected AsyncTaskResult doUpdate(Void... params) {
        VehicleSchedulingDao vehicleSchedulingDao = getDao(VehicleSchedulingDao.class);
        AsyncTaskResult result;
        try {
            vehicleSchedulingDao.update(scheduling, schedulingIds);
            result = AsyncTaskResult.success();
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when updating vehicleScheduling.", e);
            result = AsyncTaskResult.errorUpdateDirtyData();
            // Dirty-data is the only failure here whose exception message is passed on to the
            // caller.
            result.setMessage(e.getMessage());
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when updating vehicleScheduling.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when updating vehicleScheduling.", e);
            result = new AsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when updating vehicleScheduling.", e);
            result = AsyncTaskResult.error();
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast needs the runtime array to be a Void[]; otherwise a ClassCastException is
        // thrown outside doUpdate's handling.
        return doUpdate((Void[]) params);
    }
}
