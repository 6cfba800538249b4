/*
 * Loads the list of fee category names from FeeDao on a background thread. doInBackground forwards
 * to loadCategoryList, which needs no input beyond the context given to the constructor. It wraps
 * the list of strings, or an error status for a database, network or other failure, in a result
 * object.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadFeeCategoryListAsyncTaskResult;
import ue.core.biz.dao.FeeDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 加载费用类别列表的异步任务。
 */
public final class LoadFeeCategoryListAsyncTask extends BaseAsyncTask {
    /**
     * 创建一个新的费用类别加载对象。
     *
     * @param context 上下文。
     */
    public LoadFeeCategoryListAsyncTask(Context context) {
        super(context);
    }

    /**
     * 加载费用类别列表。
     *
     * @param params 参数。
     *
     * @return 费用类别列表加载结果。
     */
    protected LoadFeeCategoryListAsyncTaskResult loadCategoryList(Void... params) {
        LoadFeeCategoryListAsyncTaskResult result;
        FeeDao feeDao = getDao(FeeDao.class);

        try {
            // No filter or paging arguments are passed, and the category names come back as plain
            // strings.
            List<String> feeCategoryList = feeDao.findFeeCategoryList();
            result = new LoadFeeCategoryListAsyncTaskResult(feeCategoryList);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading fee category.", e);
            result = new LoadFeeCategoryListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading fee category.", e);
            // toErrorStatus from the base class derives the status from the network exception,
            // unlike the fixed ERROR_DB and ERROR statuses.
            result = new LoadFeeCategoryListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading fee category.", e);
            result = new LoadFeeCategoryListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }

    /**
     * 加载费用类别列表。
     *
     * @param params 参数。
     *
     * @return 费用类别列表加载结果。
     */
    @Override
    protected Object doInBackground(Object[] params) {
        // The cast needs a Void[] or null, or ClassCastException is thrown before
        // loadCategoryList's handling.
        return loadCategoryList((Void[]) params);
    }
}
