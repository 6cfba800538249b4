/*
 * Loads the list of inner fee category names from InnerFeeDao in the background, with no filters
 * or paging. doInBackground runs loadInnerFeeCategoryList, which wraps the list, or an error
 * status when loading fails.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadInnerFeeCategoryListAsyncTaskResult;
import ue.core.biz.dao.InnerFeeDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 加载内部费用类别列表任务
 */
public final class LoadInnerFeeCategoryListAsyncTask extends BaseAsyncTask {

    public LoadInnerFeeCategoryListAsyncTask(Context context) {
        super(context);
    }

    /**
     * One DAO call returns the category strings; each path assigns the result, so a result object
     * is always returned.
     */
    protected LoadInnerFeeCategoryListAsyncTaskResult loadInnerFeeCategoryList(Void... voids) {
        InnerFeeDao innerFeeDao = getDao(InnerFeeDao.class);

        LoadInnerFeeCategoryListAsyncTaskResult loadInnerFeeCategoryListAsyncTaskResult = null;

        try {
            List<String> innerFeeCategoryList = innerFeeDao.findInnerFeeCategoryList();
            loadInnerFeeCategoryListAsyncTaskResult = new LoadInnerFeeCategoryListAsyncTaskResult(innerFeeCategoryList);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading inner fee category.", e);
            loadInnerFeeCategoryListAsyncTaskResult = new LoadInnerFeeCategoryListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading inner fee category.", e);
            loadInnerFeeCategoryListAsyncTaskResult = new LoadInnerFeeCategoryListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading inner fee category.", e);
            loadInnerFeeCategoryListAsyncTaskResult = new LoadInnerFeeCategoryListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return loadInnerFeeCategoryListAsyncTaskResult;
    }

    /**
     * The cast params are passed on but not read.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        return loadInnerFeeCategoryList((Void[]) params);
    }

}
