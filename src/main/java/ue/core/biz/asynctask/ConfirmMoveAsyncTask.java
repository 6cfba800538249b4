/*
 * Confirms a stock move document by id in the background via MoveDao.confirm, and reports the
 * outcome as an AsyncTaskResult whose status tells success apart from database, network,
 * stale-data, referenced-data, on-hand quantity and other failures.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.MoveDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.DeleteReferencedDataException;
import ue.core.exception.OnhandNumException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 确认移库单异步任务。
 */
public final class ConfirmMoveAsyncTask extends BaseAsyncTask {

    private String moveId;

    public ConfirmMoveAsyncTask(Context context, String moveId) {
        super(context);
        this.moveId = moveId;
    }

    protected AsyncTaskResult confirm(Void... params) {
        MoveDao dao = getDao(MoveDao.class);
        AsyncTaskResult taskResult;
        try {
            // Success is set only when this returns; otherwise one of the catch blocks below picks
            // the status.
            dao.confirm(moveId);
            taskResult = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when confirming move.", e);
            taskResult = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when confirming move.", e);
            // The network status comes from the base class's toErrorStatus.
            taskResult = new AsyncTaskResult(toErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when confirming move.", e);
            taskResult = AsyncTaskResult.errorUpdateDirtyData();
            taskResult.setMessage(e.getMessage());
        } catch (DeleteReferencedDataException e) {
            LogUtils.e("Encountered a delete referenced data error when confirming move.", e);
            // A referenced-data failure gets its own status plus the exception message.
            taskResult = AsyncTaskResult.errorDeleteReferencedData();
            taskResult.setMessage(e.getMessage());
        } catch (OnhandNumException e) {
            LogUtils.e("Encountered a onhand num error when confirming move.", e);
            // On-hand quantity failures also carry the exception message, so the receiver sees the
            // DAO's reason.
            taskResult = AsyncTaskResult.errorOnhandNum();
            taskResult.setMessage(e.getMessage());
        } catch (Exception e) {
            // Anything not matched above, runtime exceptions included, becomes a generic error and
            // does not set the message.
            LogUtils.e("Encountered an unknown error when confirming move.", e);
            taskResult = AsyncTaskResult.error();
        }
        return taskResult;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return confirm((Void[]) params);
    }
}
