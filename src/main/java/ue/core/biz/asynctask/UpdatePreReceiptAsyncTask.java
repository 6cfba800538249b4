/*
 * Updates one advance-receipt record on a background thread and reports success or a typed failure
 * as an AsyncTaskResult. doInBackground calls update, which passes the stored PreReceipt to
 * PreReceiptDao.update. A DbException, HttpException or UpdateDirtyDataException each yields its
 * own status. Only the dirty-data case carries the exception message, and every other exception
 * becomes a generic error.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.PreReceiptDao;
import ue.core.biz.entity.PreReceipt;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 修改预收款单异步任务。
 */
public final class UpdatePreReceiptAsyncTask extends BaseAsyncTask {

    /**
     * The record given to the constructor, held by reference and saved as it stands when update
     * runs.
     */
    private PreReceipt preReceipt;

    public UpdatePreReceiptAsyncTask(Context context, PreReceipt preReceipt) {
        super(context);
        this.preReceipt = preReceipt;
    }

    protected AsyncTaskResult update(Void... params) {
        PreReceiptDao dao = getDao(PreReceiptDao.class);
        AsyncTaskResult taskResult;
        try {
            dao.update(preReceipt);
            taskResult = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when updating preReceipt.", e);
            taskResult = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when updating preReceipt.", e);
            // Network failures are translated by toErrorStatus, so the exact status depends on the
            // HttpException.
            taskResult = new AsyncTaskResult(toErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when updating preReceipt.", e);
            taskResult = AsyncTaskResult.errorUpdateDirtyData();
            // Keeps the DAO's explanation on the result so the caller can display it.
            taskResult.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when updating preReceipt.", e);
            taskResult = AsyncTaskResult.error();
        }
        return taskResult;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The params array is ignored by update.
        return update((Void[]) params);
    }
}
