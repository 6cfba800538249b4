/*
 * Saves changes to one employee prepayment record in the background and converts any failure into
 * an AsyncTaskResult status. doInBackground calls update, which calls InnerPreReceiptDao.update
 * with the object held since construction. A DbException, HttpException or
 * UpdateDirtyDataException each gets its own status. Anything else falls through to the last catch
 * and becomes a generic error, so update itself never throws a checked exception.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.InnerPreReceiptDao;
import ue.core.biz.entity.InnerPreReceipt;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 修改员工预付款异步任务。
 */
public final class UpdateInnerPreReceiptAsyncTask extends BaseAsyncTask {

    /**
     * Set in the constructor and never reassigned; the task saves whatever state this object has
     * when update runs.
     */
    private InnerPreReceipt innerPreReceipt;

    public UpdateInnerPreReceiptAsyncTask(Context context, InnerPreReceipt innerPreReceipt) {
        super(context);
        this.innerPreReceipt = innerPreReceipt;
    }

    protected AsyncTaskResult update(Void... params) {
        InnerPreReceiptDao dao = getDao(InnerPreReceiptDao.class);
        AsyncTaskResult taskResult;
        try {
            dao.update(innerPreReceipt);
            taskResult = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when updating innerPreReceipt.", e);
            taskResult = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when updating innerPreReceipt.", e);
            // toErrorStatus turns the HTTP failure into a status, so different network errors can
            // reach the caller as different statuses.
            taskResult = new AsyncTaskResult(toErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when updating innerPreReceipt.", e);
            taskResult = AsyncTaskResult.errorUpdateDirtyData();
            // Only this branch attaches a message; the caller can show the exception's text for a
            // dirty-data rejection.
            taskResult.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when updating innerPreReceipt.", e);
            taskResult = AsyncTaskResult.error();
        }
        return taskResult;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Forwards to update; the parameters are unused.
        return update((Void[]) params);
    }
}
