/*
 * Confirms one borrow-in/borrow-out document in the background: confirm passes the stored id and
 * type to BorrowInOutDao.confirm and maps the outcome to an AsyncTaskResult, so failures come back
 * as a result object instead of a thrown exception.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.BorrowInOutDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 确认借入借出单异步任务。
 */
public final class ConfirmBorrowInOutAsyncTask extends BaseAsyncTask {

    private String type;

    private String borrowInOutId;

    public ConfirmBorrowInOutAsyncTask(Context context, String type, String borrowInOutId) {
        super(context);
        this.type = type;
        this.borrowInOutId = borrowInOutId;
    }

    protected AsyncTaskResult confirm(Void... params) {
        BorrowInOutDao dao = getDao(BorrowInOutDao.class);
        AsyncTaskResult taskResult;
        try {
            // The DAO takes id first and then type, the reverse of the constructor's parameter
            // order.
            dao.confirm(borrowInOutId, type);
            taskResult = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when confirming borrowInOut.", e);
            taskResult = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when confirming borrowInOut.", e);
            // Network failures take their status from the base class's toErrorStatus rather than
            // from a fixed factory method.
            taskResult = new AsyncTaskResult(toErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when confirming borrowInOut.", e);
            taskResult = AsyncTaskResult.errorUpdateDirtyData();
            // Stale-data rejections keep the exception message on the result, so the receiver sees
            // the detail and not only the status code.
            taskResult.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when confirming borrowInOut.", e);
            taskResult = AsyncTaskResult.error();
        }
        return taskResult;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return confirm((Void[]) params);
    }
}
