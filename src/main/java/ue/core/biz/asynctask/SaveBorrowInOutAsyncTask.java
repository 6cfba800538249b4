/*
 * Saves a borrow in/out document with its detail lines through BorrowInOutDao.save and returns an
 * AsyncTaskResult. The constructor stores the type, header and details. doInBackground forwards to
 * saveBorrowInOut, which maps database, HTTP and other failures to error statuses.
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
import ue.core.exception.DbException;

/**
 * 保存借入借出单异步任务。
 */
public final class SaveBorrowInOutAsyncTask extends BaseAsyncTask {
    private String type;
    private BorrowInOut borrowInOut;
    /**
     * Any list of BorrowInOutDtlVo or a subtype is accepted and handed to the DAO as given.
     */
    private List<? extends BorrowInOutDtlVo> details;

    public SaveBorrowInOutAsyncTask(Context context, String type, BorrowInOut borrowInOut, List<? extends BorrowInOutDtlVo> details) {
        super(context);
        this.type = type;
        this.borrowInOut = borrowInOut;
        this.details = details;
    }

    protected AsyncTaskResult saveBorrowInOut(Void... params) {
        AsyncTaskResult result;
        BorrowInOutDao dao = getDao(BorrowInOutDao.class);
        try {
            // Header and details go in one DAO call, so a failure reports a single error status
            // for the whole save.
            dao.save(type, borrowInOut, details);
            result = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when saving borrowInOut.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when saving borrowInOut.", e);
            result = new AsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when saving borrowInOut.", e);
            result = AsyncTaskResult.error();
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return saveBorrowInOut((Void[]) params);
    }
}
