/*
 * Deletes one borrow-in/out record in the background through BorrowInOutDao.deleteBorrow and
 * reports the outcome as an AsyncTaskResult. Unlike the single-id tasks, it carries two values, a
 * type and an id. Both are set at construction and both are forwarded to the DAO, with failures
 * mapped to statuses by exception type.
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
 * 删除借入借出单任务.
 */
public final class DeleteBorrowInOutAsyncTask extends BaseAsyncTask {

    /**
     * Passed through to the DAO untouched; this class neither checks nor interprets it.
     */
    private String type;
    private String borrowInOutId;
    
    /**
     * 
     * @param context 上下文.
     * @param type 借入借出类型.
     * @param borrowInOutId 借入借出单id.
     */
    public DeleteBorrowInOutAsyncTask(Context context, String type, String borrowInOutId) {
        super(context);
        this.type = type;
        this.borrowInOutId = borrowInOutId;
    }
    
    @Override
    protected Object doInBackground(Object[] params) {
        return deleteBorrowInOut((Void[]) params);
    }

    protected AsyncTaskResult deleteBorrowInOut(Void... params) {
        BorrowInOutDao borrowInOutReceiptDao = getDao(BorrowInOutDao.class);
        AsyncTaskResult taskResult;
        try {
            // The DAO takes the id first and the type second, which is the reverse of this class's
            // constructor. Swapping them would pass the id as the type.
            borrowInOutReceiptDao.deleteBorrow(borrowInOutId, type);
            taskResult = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when deleting borrowInOut.", e);
            taskResult = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when deleting borrowInOut.", e);
            taskResult = new AsyncTaskResult(toErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when deleting borrowInOut.", e);
            taskResult = AsyncTaskResult.errorUpdateDirtyData();
            taskResult.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when deleting borrowInOut.", e);
            taskResult = AsyncTaskResult.error();
        }
        // Each path through the try assigns taskResult exactly once, so a value returned from here
        // is never null.
        return taskResult;
    }
}
