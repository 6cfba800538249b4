/*
 * Ends a vehicle scheduling by id in the background via VehicleSchedulingDao.end and returns an
 * AsyncTaskResult that tells success apart from database, network, stale-data, on-hand quantity
 * and other failures.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.VehicleSchedulingDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.OnhandNumException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 结束派车（回车）异步任务。
 */
public final class EndVehicleSchedulingAsyncTask extends BaseAsyncTask {

    /**
     * Set once by the constructor and read when end runs.
     */
    private String vehicleSchedulingId;

    public EndVehicleSchedulingAsyncTask(Context context, String vehicleSchedulingId) {
        super(context);
        this.vehicleSchedulingId = vehicleSchedulingId;
    }

    protected AsyncTaskResult end(Void... params) {
        VehicleSchedulingDao dao = getDao(VehicleSchedulingDao.class);
        AsyncTaskResult taskResult;
        try {
            // This is the single DAO step; only a normal return leads to success.
            dao.end(vehicleSchedulingId);
            taskResult = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when ending vehicleScheduling.", e);
            taskResult = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when ending vehicleScheduling.", e);
            // The base class's toErrorStatus picks the status from the network exception.
            taskResult = new AsyncTaskResult(toErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when ending vehicleScheduling.", e);
            taskResult = AsyncTaskResult.errorUpdateDirtyData();
            // Stale-data failures keep their message on the result.
            taskResult.setMessage(e.getMessage());
        } catch (OnhandNumException e) {
            LogUtils.e("Encountered a onhand num error when ending vehicleScheduling.", e);
            taskResult = AsyncTaskResult.errorOnhandNum();
            // The on-hand quantity message is kept on the result, so the receiver sees the DAO's
            // reason.
            taskResult.setMessage(e.getMessage());
        } catch (Exception e) {
            // Any other Exception, runtime ones included, becomes a generic error result.
            LogUtils.e("Encountered an unknown error when ending vehicleScheduling.", e);
            taskResult = AsyncTaskResult.error();
        }
        return taskResult;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return end((Void[]) params);
    }
}
