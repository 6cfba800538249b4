/*
 * Saves an edited location record of the sign-in or sign-out kind on a worker thread and returns
 * an AsyncTaskResult describing the outcome. update hands the stored MapLocation to
 * MapLocationDao.update. It catches database, network and dirty-data failures in that order and
 * logs each before choosing its status. Any other exception is caught last and reported as a plain
 * error.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.MapLocationDao;
import ue.core.biz.entity.MapLocation;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 修改位置（签到、签退）记录异步任务。
 */
public final class UpdateMapLocationAsyncTask extends BaseAsyncTask {

    /**
     * The location object supplied at construction; update reads it once when the task executes.
     */
    private MapLocation mapLocation;

    public UpdateMapLocationAsyncTask(Context context, MapLocation mapLocation) {
        super(context);
        this.mapLocation = mapLocation;
    }

    protected AsyncTaskResult update(Void... params) {
        MapLocationDao dao = getDao(MapLocationDao.class);
        AsyncTaskResult taskResult;
        try {
            dao.update(mapLocation);
            taskResult = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when updating mapLocation.", e);
            taskResult = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when updating mapLocation.", e);
            // Unlike the other branches, the status here is computed from the exception by the
            // inherited toErrorStatus.
            taskResult = new AsyncTaskResult(toErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when updating mapLocation.", e);
            taskResult = AsyncTaskResult.errorUpdateDirtyData();
            // The exception text is passed on through setMessage so that the UI can explain the
            // rejected update.
            taskResult.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when updating mapLocation.", e);
            taskResult = AsyncTaskResult.error();
        }
        return taskResult;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Entry point on the background thread; update ignores the parameters.
        return update((Void[]) params);
    }
}
