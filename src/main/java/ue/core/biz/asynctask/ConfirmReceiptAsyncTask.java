/*
 * Confirms one receipt in the background via ReceiptDao and converts the result, or the thrown
 * exception, into an AsyncTaskResult status. The constructor stores the id, and doInBackground
 * forwards to confirmReceipt, which makes exactly one DAO call.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.ReceiptDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 确认收货单.
 *
 */
public final class ConfirmReceiptAsyncTask extends BaseAsyncTask {

    /**
     * Set only by the constructor; it is handed to ReceiptDao.confirm as given, with no check for
     * null or blank.
     */
    private String receiptId;
    
    /**
     * 
     * @param context 上下文.
     * @param receiptId 收货单id.
     */
    public ConfirmReceiptAsyncTask(Context context, String receiptId) {
        super(context);
        this.receiptId = receiptId;
    }
    
    @Override
    protected Object doInBackground(Object[] params) {
        // The params array must be a Void[] at runtime for this cast to succeed; confirmReceipt
        // ignores its contents.
        return confirmReceipt((Void[]) params);
    }

    protected AsyncTaskResult confirmReceipt(Void... params) {
        ReceiptDao customerReceiptDao = getDao(ReceiptDao.class);
        AsyncTaskResult taskResult;
        try {
            customerReceiptDao.confirm(receiptId);
            taskResult = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when confirm receipt.", e);
            taskResult = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when confirm receipt.", e);
            // The status for a network failure is derived from the HttpException itself by the
            // inherited toErrorStatus, rather than being one fixed value like the other branches.
            taskResult = new AsyncTaskResult(toErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when confirm receipt.", e);
            taskResult = AsyncTaskResult.errorUpdateDirtyData();
            taskResult.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when confirm receipt.", e);
            taskResult = AsyncTaskResult.error();
        }
        return taskResult;
    }
}
