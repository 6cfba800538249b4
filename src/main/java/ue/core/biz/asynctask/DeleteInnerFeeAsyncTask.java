/*
 * Removes one inner-fee record in the background via InnerFeeDao and reports success or a typed
 * failure as an AsyncTaskResult. The constructor captures the id, and doInBackground delegates to
 * deleteInnerFee. That method performs one delete and converts any exception into a status.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.InnerFeeDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 删除内部费用单任务.
 */
public final class DeleteInnerFeeAsyncTask extends BaseAsyncTask {

    /**
     * Set only by the constructor and passed unchanged to InnerFeeDao.delete.
     */
    private String innerFeeId;
    
    /**
     * 
     * @param context 上下文.
     * @param innerFeeId 内部费用单id.
     */
    public DeleteInnerFeeAsyncTask(Context context, String innerFeeId) {
        super(context);
        this.innerFeeId = innerFeeId;
    }
    
    @Override
    protected Object doInBackground(Object[] params) {
        // The cast fails with ClassCastException unless the params array is really a Void[]; the
        // elements are never read.
        return deleteInnerFee((Void[]) params);
    }

    protected AsyncTaskResult deleteInnerFee(Void... params) {
        InnerFeeDao innerFeeReceiptDao = getDao(InnerFeeDao.class);
        AsyncTaskResult taskResult;
        try {
            // The DAO comes from the inherited getDao on every run, and this is the only call made
            // on it.
            innerFeeReceiptDao.delete(innerFeeId);
            taskResult = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when deleting innerFee.", e);
            taskResult = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when deleting innerFee.", e);
            taskResult = new AsyncTaskResult(toErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when deleting innerFee.", e);
            taskResult = AsyncTaskResult.errorUpdateDirtyData();
            // Only this branch keeps the exception's message in the result; the others expose only
            // a status.
            taskResult.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when deleting innerFee.", e);
            taskResult = AsyncTaskResult.error();
        }
        return taskResult;
    }
}
