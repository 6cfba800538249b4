/*
 * Loads the return reasons as plain strings in the background. The constructor only passes the
 * context on, and doInBackground forwards to loadList. loadList wraps the list from
 * ReturnReasonDao.findList in a result, mapping DbException to ERROR_DB and any other exception to
 * ERROR.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import ue.core.bas.asynctask.result.LoadReturnReasonListAsyncTaskResult;
import ue.core.bas.dao.ReturnReasonDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 退货原因列表载入异步任务。
 */
public final class LoadReturnReasonListAsyncTask extends BaseAsyncTask {


    public LoadReturnReasonListAsyncTask(Context context) {
        super(context);

    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast needs the runtime argument array to be a Void[]; any other array type throws
        // ClassCastException here, outside loadList's try block.
        return loadList((Void[]) params);
    }

    /**
     * 载入退货原因列表。
     *
     * @param nothings nothings
     * @return 退货原因列表载入异步任务处理结果
     */
    protected LoadReturnReasonListAsyncTaskResult loadList(Void... nothings) {
        ReturnReasonDao dao = getDao(ReturnReasonDao.class);
        LoadReturnReasonListAsyncTaskResult result;
        try {
            // No filter or paging arguments are passed, so the result holds whatever list findList
            // returns.
            List<String> returnReasons = dao.findList();
            result = new LoadReturnReasonListAsyncTaskResult(returnReasons);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading warehouse.", e);
            result = new LoadReturnReasonListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading warehouse.", e);
            result = new LoadReturnReasonListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }


}
