/*
 * Confirms an inner fee document by id in the background, calling InnerFeeDao.confirm once and
 * turning its outcome, success or a caught Exception, into an AsyncTaskResult.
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
 * 确认内部费用单异步任务。
 */
public final class ConfirmInnerFeeAsyncTask extends BaseAsyncTask {

    private String innerFeeId;

    public ConfirmInnerFeeAsyncTask(Context context, String innerFeeId) {
        super(context);
        this.innerFeeId = innerFeeId;
    }

    protected AsyncTaskResult confirm(Void... params) {
        InnerFeeDao dao = getDao(InnerFeeDao.class);
        AsyncTaskResult taskResult;
        try {
            // Success is reported only if this call returns without throwing.
            dao.confirm(innerFeeId);
            taskResult = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when confirming innerFee.", e);
            taskResult = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when confirming innerFee.", e);
            // Network errors are mapped through the base class's toErrorStatus instead of a fixed
            // status.
            taskResult = new AsyncTaskResult(toErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when confirming innerFee.", e);
            taskResult = AsyncTaskResult.errorUpdateDirtyData();
            // The stale-data result keeps the exception message, so the reason reaches the
            // receiver.
            taskResult.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when confirming innerFee.", e);
            // Other exceptions collapse into a generic error, so this method does not throw an
            // Exception.
            taskResult = AsyncTaskResult.error();
        }
        return taskResult;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return confirm((Void[]) params);
    }
}
