/*
 * Loads the goods categories under one parent category code in the background through GoodsDao.
 * The result wraps the category list on success. On failure it carries ERROR_DB for database
 * failures and ERROR for anything else.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import ue.core.bas.asynctask.result.LoadGoodsCategoryListAsyncTaskResult;
import ue.core.bas.dao.GoodsDao;
import ue.core.bas.entity.GoodsCategory;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 物品分类异步加载
 *
 */
public final class LoadGoodsCategoryListAsyncTask extends BaseAsyncTask {
    /** 父类的编号 */
    private String categoryCode;
    /**
     * 构造函数
     * 
     * @param context 上下文
     * @param categoryCode 父类的编号
     */
    public LoadGoodsCategoryListAsyncTask(Context context, String categoryCode) {
        super(context);
        // The parent code is stored unchecked and passed to the DAO unchanged; no null or empty
        // case is handled here.
        this.categoryCode = categoryCode;
    }
    
    /**
     * Delegates to loadCategoryList; the cast to Void[] fails with ClassCastException before that
     * method's try block if params is another array type.
     */
    @Override
	protected Object doInBackground(Object[] params) {
		// 执行体
        return loadCategoryList((Void[]) params);
	}

    /**
     * 后台任务执行体
     * 
     * @param params 不适用
     * @return 加载结果
     */
    protected LoadGoodsCategoryListAsyncTaskResult loadCategoryList(Void... params) {
    	LoadGoodsCategoryListAsyncTaskResult result;
        // 1.声明
    	GoodsDao dao = getDao(GoodsDao.class);
        // The list from the DAO is wrapped unchanged. A DbException becomes ERROR_DB and any other
        // exception becomes ERROR, each after logging.
        try {
            // 2.根据条件获取分类列表
        	List<GoodsCategory> categoryList = dao.findGoodsCategoryList(categoryCode);
            // 3.设为成功结果
            result = new LoadGoodsCategoryListAsyncTaskResult(categoryList);
            
        } catch (DbException e) {
            // *数据库异常
            LogUtils.e("Encountered a db error when loading goods category.", e);
            // *设为数据库异常结果
            result = new LoadGoodsCategoryListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            // *其它未知异常
            LogUtils.e("Encountered an unknown error when loading goods category.", e);
            // *设为未知异常结果
            result = new LoadGoodsCategoryListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        // Always a non-null result.
        return result;
    }
}
