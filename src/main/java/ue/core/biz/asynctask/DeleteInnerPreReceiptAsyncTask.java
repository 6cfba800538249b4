/*
 * Deletes one inner pre-receipt in the background through InnerPreReceiptDao and returns an
 * AsyncTaskResult describing the outcome. The id is fixed in the constructor. doInBackground
 * forwards to deleteInnerPreReceipt, which makes one DAO call and selects the status according to
 * the exception type caught, or success if none.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.InnerPreReceiptDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 删除配货单任务.
 */
public final class DeleteInnerPreReceiptAsyncTask extends BaseAsyncTask {

    /**
     * Set only by the constructor; no null or empty check is made before it reaches the DAO.
     */
    private String innerPreReceiptId;
    
    /**
     * 
     * @param context 上下文.
     * @param innerPreReceiptId 配货单id.
     */
    public DeleteInnerPreReceiptAsyncTask(Context context, String innerPreReceiptId) {
        super(context);
        this.innerPreReceiptId = innerPreReceiptId;
    }
    
    @Override
    protected Object doInBackground(Object[] params) {
        return deleteInnerPreReceipt((Void[]) params);
    }

    protected AsyncTaskResult deleteInnerPreReceipt(Void... params) {
        // Obtained through the inherited getDao each time the task runs, rather than being held in
        // a field.
        InnerPreReceiptDao innerPreReceiptDao = getDao(InnerPreReceiptDao.class);
        AsyncTaskResult taskResult;
        try {
            innerPreReceiptDao.delete(innerPreReceiptId);
            taskResult = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when deleting innerPreReceipt.", e);
            taskResult = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when deleting innerPreReceipt.", e);
            // The network error status is derived from the HttpException by the inherited
            // toErrorStatus, so it can differ between failures.
            taskResult = new AsyncTaskResult(toErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when deleting innerPreReceipt.", e);
            taskResult = AsyncTaskResult.errorUpdateDirtyData();
            taskResult.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when deleting innerPreReceipt.", e);
            // Must remain the final catch, because Java rejects a narrower catch placed after a
            // catch for Exception; it turns every unlisted exception into a plain error.
            taskResult = AsyncTaskResult.error();
        }
        return taskResult;
    }
}
