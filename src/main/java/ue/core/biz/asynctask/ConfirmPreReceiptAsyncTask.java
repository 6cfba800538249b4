/*
 * Confirms one pre-receipt on a background thread and reports the outcome as an AsyncTaskResult
 * instead of letting an exception escape. The id is fixed at construction. doInBackground hands
 * off to confirmPreReceipt, which calls PreReceiptDao.confirm once and picks the result status
 * from the exception type, if there is one.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.PreReceiptDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 确认订货单任务.
 *
 */
public final class ConfirmPreReceiptAsyncTask extends BaseAsyncTask {

    /**
     * Set only by the constructor and passed unchanged to PreReceiptDao.confirm.
     */
    private String preReceiptId;
    
    /**
     * 
     * @param context 上下文.
     * @param preReceiptId 订货单id.
     */
    public ConfirmPreReceiptAsyncTask(Context context, String preReceiptId) {
        super(context);
        this.preReceiptId = preReceiptId;
    }
    
    @Override
    protected Object doInBackground(Object[] params) {
        // The cast succeeds only when the array handed in is a Void[] at runtime; the parameters
        // themselves are never read.
        return confirmPreReceipt((Void[]) params);
    }

    protected AsyncTaskResult confirmPreReceipt(Void... params) {
        PreReceiptDao preReceiptDao = getDao(PreReceiptDao.class);
        AsyncTaskResult taskResult;
        try {
            preReceiptDao.confirm(preReceiptId);
            taskResult = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when confirm preReceipt.", e);
            taskResult = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when confirm preReceipt.", e);
            taskResult = new AsyncTaskResult(toErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when confirm preReceipt.", e);
            taskResult = AsyncTaskResult.errorUpdateDirtyData();
            // Only the dirty-data branch copies the exception's message into the result; the db,
            // network and generic branches carry just a status.
            taskResult.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when confirm preReceipt.", e);
            taskResult = AsyncTaskResult.error();
        }
        return taskResult;
    }
}
