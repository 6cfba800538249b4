/*
 * Cancels one hand-over-accounts record in the background: doInBackground hands off to cancel,
 * which gets a HandOverAccountsDao from the base class, makes a single cancelAccount call with the
 * stored id, and turns success or any caught Exception into an AsyncTaskResult that is returned
 * rather than thrown.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.HandOverAccountsDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 取消交账异步任务。
 */
public final class CancelHandOverAccountsAsyncTask extends BaseAsyncTask {

    private String handOverAccountsId;

    public CancelHandOverAccountsAsyncTask(Context context, String handOverAccountsId) {
        super(context);
        this.handOverAccountsId = handOverAccountsId;
    }

    protected AsyncTaskResult cancel(Void... params) {
        HandOverAccountsDao dao = getDao(HandOverAccountsDao.class);
        AsyncTaskResult taskResult;
        try {
            dao.cancelAccount(handOverAccountsId);
            taskResult = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when cancelling handOverAccounts.", e);
            taskResult = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when cancelling handOverAccounts.", e);
            // The status is whatever the base class's toErrorStatus derives from the network
            // exception, not a fixed code.
            taskResult = new AsyncTaskResult(toErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when cancelling handOverAccounts.", e);
            taskResult = AsyncTaskResult.errorUpdateDirtyData();
            // The exception text travels with the result, so whoever reads it gets the rejection
            // detail as well as the status.
            taskResult.setMessage(e.getMessage());
        } catch (Exception e) {
            // Any other Exception, runtime ones included, ends as a generic error; only throwables
            // that are not Exceptions leave this method.
            LogUtils.e("Encountered an unknown error when cancelling handOverAccounts.", e);
            taskResult = AsyncTaskResult.error();
        }
        return taskResult;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return cancel((Void[]) params);
    }
}
