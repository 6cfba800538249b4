/*
 * Loads one goods price category by id through GoodsPriceCategoryDao.find and wraps the entity, or
 * the ERROR_DB or ERROR status on failure, in a LoadGoodsPriceCategoryDetailAsyncTaskResult.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import ue.core.bas.asynctask.result.LoadGoodsPriceCategoryDetailAsyncTaskResult;
import ue.core.bas.dao.GoodsPriceCategoryDao;
import ue.core.bas.entity.GoodsPriceCategory;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 加载商品价格分类详细信息异步任务
 */
public final class LoadGoodsPriceCategoryDetailAsyncTask extends BaseAsyncTask {

    /**
     * Id of the category to look up. It is set once in the constructor and passed unchanged to the
     * DAO.
     */
    private String categoryId;

    /**
     * 加载商品价格分类详细信息异步任务
     *
     * @param context 上下文
     */
    public LoadGoodsPriceCategoryDetailAsyncTask(Context context, String categoryId) {
        super(context);
        this.categoryId = categoryId;
    }

    @Override
    protected LoadGoodsPriceCategoryDetailAsyncTaskResult doInBackground(Void... params) {
        LoadGoodsPriceCategoryDetailAsyncTaskResult result;
        GoodsPriceCategoryDao dao = getDao(GoodsPriceCategoryDao.class);
        // The DAO is obtained before this try, so a failure in getDao propagates instead of
        // becoming an error result. Whatever find returns, null included, is wrapped as a
        // successful result.
        try {
            GoodsPriceCategory goodsPriceCategory = dao.find(categoryId);
            // 获取商品价格分类后，封装结果
            result = new LoadGoodsPriceCategoryDetailAsyncTaskResult(goodsPriceCategory);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading settlement.", e);
            result = new LoadGoodsPriceCategoryDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        }  catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading settlement.", e);
            result = new LoadGoodsPriceCategoryDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
