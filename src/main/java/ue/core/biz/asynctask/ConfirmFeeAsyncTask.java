/*
 * Confirms a single fee document by id in the background, delegating to FeeDao.confirm and turning
 * success or a database, network, stale-data or other failure into an AsyncTaskResult.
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
 * 确认费用单异步任务。
 */
public final class ConfirmFeeAsyncTask extends BaseAsyncTask {

    /**
     * Set once in the constructor and read when confirm runs.
     */
    private String feeId;

    public ConfirmFeeAsyncTask(Context context, String feeId) {
        super(context);
        this.feeId = feeId;
    }

    protected AsyncTaskResult confirm(Void... params) {
        FeeDao dao = getDao(FeeDao.class);
        AsyncTaskResult taskResult;
        try {
            dao.confirm(feeId);
            taskResult = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when confirming fee.", e);
            taskResult = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when confirming fee.", e);
            // Unlike the other branches, this status is computed by toErrorStatus from the
            // exception itself.
            taskResult = new AsyncTaskResult(toErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when confirming fee.", e);
            taskResult = AsyncTaskResult.errorUpdateDirtyData();
            // The dirty-data message is attached, so the result carries the reason and not just
            // the code.
            taskResult.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when confirming fee.", e);
            // Everything else, runtime exceptions included, becomes a plain error result.
            taskResult = AsyncTaskResult.error();
        }
        return taskResult;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return confirm((Void[]) params);
    }
}
