/*
 * Fetches the inspection image category names from InspectionImageDao and wraps them, or an error
 * status, in a LoadInspectionImageCategoryListAsyncTaskResult. The task takes no input besides the
 * context, so each run issues the same query.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import ue.core.bas.asynctask.result.LoadInspectionImageCategoryListAsyncTaskResult;
import ue.core.bas.dao.InspectionImageDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 加载查询影像分类选择列表异步任务。
 */
public final class LoadInspectionImageCategoryListAsyncTask extends BaseAsyncTask {


    /**
     * 加载查询影像分类异步任务
     */
    public LoadInspectionImageCategoryListAsyncTask(Context context) {
        super(context);
    }

    @SuppressWarnings("WeakerAccess")
    protected LoadInspectionImageCategoryListAsyncTaskResult loadInspectionImageCategoryList(Void... params) {
        InspectionImageDao dao = getDao(InspectionImageDao.class);
        LoadInspectionImageCategoryListAsyncTaskResult result;
        try {
            List<String> inspectionImageCategoryList = dao.findInspectionImageCategoryList();
            // The returned list reaches the result unchanged; null or empty is not checked.
            result = new LoadInspectionImageCategoryListAsyncTaskResult(inspectionImageCategoryList);
        } catch (DbException e) {
            // Database errors give ERROR_DB; with no network branch here, every other exception
            // gives ERROR.
            LogUtils.e("Encountered a db error when loading inspectionImage category.", e);
            result = new LoadInspectionImageCategoryListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading inspectionImage category.", e);
            result = new LoadInspectionImageCategoryListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The arguments are cast to Void[] and not read.
        return loadInspectionImageCategoryList((Void[]) objects);
    }

}
