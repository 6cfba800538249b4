/*
 * Saves changes to a borrow-in/out record and its detail rows in a single BorrowInOutDao.update
 * call, with the type selecting which kind is updated. The outcome is reported as an
 * AsyncTaskResult rather than an exception: success, or an error kind chosen by the exception
 * type.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.dao.BorrowInOutDao;
import ue.core.biz.entity.BorrowInOut;
import ue.core.biz.vo.BorrowInOutDtlVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 修改领借退单异步任务。
 */
public final class UpdateBorrowInOutAsyncTask extends BaseAsyncTask {

    private String type;

    private BorrowInOut borrowInOut;

    /**
     * The wildcard type lets callers pass lists of any BorrowInOutDtlVo subclass. The list is held
     * as given until the task runs.
     */
    private List<? extends BorrowInOutDtlVo> borrowInOutDtls;

    public UpdateBorrowInOutAsyncTask(Context context, String type, BorrowInOut borrowInOut, List<? extends BorrowInOutDtlVo> borrowInOutDtls) {
        super(context);
        this.type = type;
        this.borrowInOut = borrowInOut;
        this.borrowInOutDtls = borrowInOutDtls;
    }

    protected AsyncTaskResult update(Void... params) {
        BorrowInOutDao dao = getDao(BorrowInOutDao.class);
        AsyncTaskResult taskResult;
        try {
            dao.update(type, borrowInOut, borrowInOutDtls);
            taskResult = AsyncTaskResult.success();
        } catch (AlreadyExistsException e) {
            LogUtils.e("Encountered an already exists error when updating borrowInOut.", e);
            taskResult = AsyncTaskResult.errorAlreadyExists();
            taskResult.setMessage(e.getMessage());
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when updating borrowInOut.", e);
            taskResult = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when updating borrowInOut.", e);
            taskResult = new AsyncTaskResult(toErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when updating borrowInOut.", e);
            taskResult = AsyncTaskResult.errorUpdateDirtyData();
            taskResult.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when updating borrowInOut.", e);
            taskResult = AsyncTaskResult.error();
        }
        return taskResult;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The params are not read by update; they are only forwarded.
        return update((Void[]) params);
    }
}
