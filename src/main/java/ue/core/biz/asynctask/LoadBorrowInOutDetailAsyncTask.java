/*
 * Runs in the background to read one BorrowInOut header and its detail rows through
 * BorrowInOutDao, both keyed by the same id and type. It returns them together in one
 * LoadBorrowInOutDetailAsyncTaskResult. doInBackground hands straight to loadBorrowInOutDetail,
 * which turns DB, HTTP and other exceptions into an error status instead of throwing.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadBorrowInOutDetailAsyncTaskResult;
import ue.core.biz.dao.BorrowInOutDao;
import ue.core.biz.entity.BorrowInOut;
import ue.core.biz.vo.BorrowInOutDtlVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 加载领借退单及其明细的异步任务类。
 */
public final class LoadBorrowInOutDetailAsyncTask extends BaseAsyncTask {

    private String borrowInOutId;

    /**
     * Passed unchanged to both DAO calls, so the header and the detail rows are read for the same
     * type.
     */
    private String type;

    public LoadBorrowInOutDetailAsyncTask(Context context, String borrowInOutId, String type) {
        super(context);
        this.borrowInOutId = borrowInOutId;
        this.type = type;
    }

    /**
     * The header is read before the details. If either call throws, nothing read so far is kept
     * and the result carries only a status: ERROR_DB for a DbException, the value of toErrorStatus
     * for an HttpException, ERROR for anything else. The params are never read.
     */
    protected LoadBorrowInOutDetailAsyncTaskResult loadBorrowInOutDetail(Void... params) {
        LoadBorrowInOutDetailAsyncTaskResult result;
        BorrowInOutDao dao = getDao(BorrowInOutDao.class);
        try {
            BorrowInOut borrowInOut = dao.find(borrowInOutId, type);
            List<BorrowInOutDtlVo> borrowInOutDtls = dao.findBorrowInOutDtlList(borrowInOutId, type);
            result = new LoadBorrowInOutDetailAsyncTaskResult(borrowInOut, borrowInOutDtls);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading borrowInOut.", e);
            result = new LoadBorrowInOutDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading borrowInOut.", e);
            result = new LoadBorrowInOutDetailAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading borrowInOut.", e);
            result = new LoadBorrowInOutDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadBorrowInOutDetail((Void[]) params);
    }
}
