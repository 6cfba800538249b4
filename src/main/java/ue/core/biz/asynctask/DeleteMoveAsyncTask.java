/*
 * Deletes one move record in the background using MoveDao and wraps the result in an
 * AsyncTaskResult. The constructor stores the id, and doInBackground hands off to deleteMove. That
 * method performs a single delete and maps each exception type to its own status.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.MoveDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 删除移动单任务.
 */
public final class DeleteMoveAsyncTask extends BaseAsyncTask {

    /**
     * Set only by the constructor and used unchanged as the argument to MoveDao.delete.
     */
    private String moveId;
    
    /**
     * 
     * @param context 上下文.
     * @param moveId 移动单id.
     */
    public DeleteMoveAsyncTask(Context context, String moveId) {
        super(context);
        this.moveId = moveId;
    }
    
    @Override
    protected Object doInBackground(Object[] params) {
        return deleteMove((Void[]) params);
    }

    protected AsyncTaskResult deleteMove(Void... params) {
        MoveDao moveDao = getDao(MoveDao.class);
        AsyncTaskResult taskResult;
        try {
            // If this call throws, the success assignment below is skipped and one of the handlers
            // sets the result instead.
            moveDao.delete(moveId);
            taskResult = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when deleting move.", e);
            taskResult = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when deleting move.", e);
            taskResult = new AsyncTaskResult(toErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when deleting move.", e);
            taskResult = AsyncTaskResult.errorUpdateDirtyData();
            // The dirty-data status alone also carries the exception's message to the caller.
            taskResult.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when deleting move.", e);
            taskResult = AsyncTaskResult.error();
        }
        // Exactly one assignment to taskResult runs on every path that reaches here, so the
        // returned value is non-null.
        return taskResult;
    }
}
