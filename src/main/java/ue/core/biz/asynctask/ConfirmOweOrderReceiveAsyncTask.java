/*
 * Confirms an owed-order receipt by id in the background, calling OweOrderReceiveDao.confirm once
 * and returning an AsyncTaskResult for success or for whichever caught failure occurred.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.OweOrderReceiveDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 确认欠款收款单异步任务。
 */
public final class ConfirmOweOrderReceiveAsyncTask extends BaseAsyncTask {

    /**
     * Set by the constructor; the task holds no other state.
     */
    private String oweOrderReceiveId;

    public ConfirmOweOrderReceiveAsyncTask(Context context, String oweOrderReceiveId) {
        super(context);
        this.oweOrderReceiveId = oweOrderReceiveId;
    }

    protected AsyncTaskResult confirm(Void... params) {
        OweOrderReceiveDao dao = getDao(OweOrderReceiveDao.class);
        AsyncTaskResult taskResult;
        try {
            // The DAO call is the only work, and a normal return means success.
            dao.confirm(oweOrderReceiveId);
            taskResult = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when confirming oweOrderReceive.", e);
            taskResult = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when confirming oweOrderReceive.", e);
            // The base class derives the network status from the exception.
            taskResult = new AsyncTaskResult(toErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when confirming oweOrderReceive.", e);
            taskResult = AsyncTaskResult.errorUpdateDirtyData();
            // Stale-data failures keep the exception message on the result.
            taskResult.setMessage(e.getMessage());
        } catch (Exception e) {
            // All other Exceptions, checked or runtime, end here as a generic error.
            LogUtils.e("Encountered an unknown error when confirming oweOrderReceive.", e);
            taskResult = AsyncTaskResult.error();
        }
        return taskResult;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return confirm((Void[]) params);
    }
}
