/*
 * Deletes one pre-receipt in the background through PreReceiptDao.delete and reports the outcome
 * as an AsyncTaskResult. The constructor fixes the id, and doInBackground delegates to
 * deletePreReceipt. That method makes one DAO call and maps db, network, dirty-data and other
 * exceptions to distinct statuses.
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
 * 删除订货单任务.
 */
public final class DeletePreReceiptAsyncTask extends BaseAsyncTask {

    /**
     * Set only by the constructor and used unchanged as the key for PreReceiptDao.delete.
     */
    private String preReceiptId;
    
    /**
     * 
     * @param context 上下文.
     * @param preReceiptId 订货单id.
     */
    public DeletePreReceiptAsyncTask(Context context, String preReceiptId) {
        super(context);
        this.preReceiptId = preReceiptId;
    }
    
    @Override
    protected Object doInBackground(Object[] params) {
        // Casting requires a Void[] at runtime; deletePreReceipt never reads the parameters.
        return deletePreReceipt((Void[]) params);
    }

    protected AsyncTaskResult deletePreReceipt(Void... params) {
        PreReceiptDao preReceiptDao = getDao(PreReceiptDao.class);
        AsyncTaskResult taskResult;
        try {
            // A null or unmatched id goes to the DAO as it is; any exception the DAO raises is
            // mapped by the handlers below.
            preReceiptDao.delete(preReceiptId);
            taskResult = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when deleting preReceipt.", e);
            taskResult = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when deleting preReceipt.", e);
            taskResult = new AsyncTaskResult(toErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when deleting preReceipt.", e);
            taskResult = AsyncTaskResult.errorUpdateDirtyData();
            taskResult.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when deleting preReceipt.", e);
            // Last-resort handler for any exception not caught earlier; it yields a generic error
            // with no message.
            taskResult = AsyncTaskResult.error();
        }
        return taskResult;
    }
}
