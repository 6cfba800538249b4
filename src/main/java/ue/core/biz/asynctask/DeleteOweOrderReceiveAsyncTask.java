/*
 * Deletes one payment-receipt record in the background through OweOrderReceiveDao and reports the
 * outcome as an AsyncTaskResult. The id is stored at construction, and doInBackground forwards to
 * deleteOweOrderReceive. That method issues a single delete and converts any exception into a
 * status chosen by its type.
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
 * 删除收款任务.
 */
public final class DeleteOweOrderReceiveAsyncTask extends BaseAsyncTask {

    /**
     * Set only by the constructor and handed unchanged to OweOrderReceiveDao.delete.
     */
    private String oweOrderReceiveId;
    
    /**
     * 
     * @param context 上下文.
     * @param oweOrderReceiveId 收款单id.
     */
    public DeleteOweOrderReceiveAsyncTask(Context context, String oweOrderReceiveId) {
        super(context);
        this.oweOrderReceiveId = oweOrderReceiveId;
    }
    
    @Override
    protected Object doInBackground(Object[] params) {
        // The array must be a Void[] at runtime for this cast to pass; its contents are ignored.
        return deleteOweOrderReceive((Void[]) params);
    }

    protected AsyncTaskResult deleteOweOrderReceive(Void... params) {
        OweOrderReceiveDao oweOrderReceiveDao = getDao(OweOrderReceiveDao.class);
        AsyncTaskResult taskResult;
        try {
            // Only a normal return from this delete leads to the success result on the next line.
            oweOrderReceiveDao.delete(oweOrderReceiveId);
            taskResult = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when deleting oweOrderReceive.", e);
            taskResult = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when deleting oweOrderReceive.", e);
            taskResult = new AsyncTaskResult(toErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when deleting oweOrderReceive.", e);
            taskResult = AsyncTaskResult.errorUpdateDirtyData();
            // Keeps the exception's message with the dirty-data status; no other branch sets a
            // message.
            taskResult.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when deleting oweOrderReceive.", e);
            taskResult = AsyncTaskResult.error();
        }
        return taskResult;
    }
}
