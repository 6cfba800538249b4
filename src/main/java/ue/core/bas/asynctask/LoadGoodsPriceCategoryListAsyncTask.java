/*
 * Loads the list of goods price categories, returned as strings, from
 * GoodsPriceDao.findGoodsPriceCategoryList and wraps it, or an error status, in a
 * LoadGoodsPriceCategoryListAsyncTaskResult. The task takes no query parameters.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import ue.core.bas.asynctask.result.LoadGoodsPriceCategoryListAsyncTaskResult;
import ue.core.bas.dao.GoodsPriceDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 装载商品价格策略分类列表异步任务
 */
public final class LoadGoodsPriceCategoryListAsyncTask extends BaseAsyncTask {

    /**
     * 装载商品价格策略分类列表异步任务
     *
     * @param context      上下文
     */
    public LoadGoodsPriceCategoryListAsyncTask(Context context) {
        // Only the context is needed, because the DAO query takes no arguments.
        super(context);
    }

    @Override
    protected LoadGoodsPriceCategoryListAsyncTaskResult doInBackground(final Void... params) {
        LoadGoodsPriceCategoryListAsyncTaskResult result;
        // 构建访问商品价格数据库需要的Dao
        GoodsPriceDao dao = getDao(GoodsPriceDao.class);
        // getDao is called before this try, so exceptions from it are not converted to an error
        // status.
        try {
            // 获取查询结果
            List<String> goodsPriceCategoryList = dao.findGoodsPriceCategoryList();

            // 获取商品价格分类列表后，封装结果
            result = new LoadGoodsPriceCategoryListAsyncTaskResult(goodsPriceCategoryList);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading goods price category.", e);
            result = new LoadGoodsPriceCategoryListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading goods price category.", e);
            result = new LoadGoodsPriceCategoryListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
