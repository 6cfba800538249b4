/*
 * Deletes one fee record in the background through FeeDao and turns the outcome into an
 * AsyncTaskResult. The id is stored at construction. deleteFee makes a single delete call and maps
 * db, network, dirty-data and any other exception to matching statuses.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.FeeDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 删除费用单任务.
 */
public final class DeleteFeeAsyncTask extends BaseAsyncTask {

    /**
     * Set only by the constructor; it is the only input to FeeDao.delete.
     */
    private String feeId;
    
    /**
     * 
     * @param context 上下文.
     * @param feeId 费用单id.
     */
    public DeleteFeeAsyncTask(Context context, String feeId) {
        super(context);
        this.feeId = feeId;
    }
    
    @Override
    protected Object doInBackground(Object[] params) {
        return deleteFee((Void[]) params);
    }

    protected AsyncTaskResult deleteFee(Void... params) {
        FeeDao feeReceiptDao = getDao(FeeDao.class);
        AsyncTaskResult taskResult;
        try {
            // Reaching the next line means the delete returned normally, which is the only route
            // to a success result.
            feeReceiptDao.delete(feeId);
            taskResult = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when deleting fee.", e);
            taskResult = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when deleting fee.", e);
            // The network status is computed from the exception by the inherited toErrorStatus,
            // not taken from a fixed factory method.
            taskResult = new AsyncTaskResult(toErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when deleting fee.", e);
            taskResult = AsyncTaskResult.errorUpdateDirtyData();
            taskResult.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when deleting fee.", e);
            // Catch-all for exceptions not listed above; the result carries no message, only the
            // generic error status.
            taskResult = AsyncTaskResult.error();
        }
        return taskResult;
    }
}
