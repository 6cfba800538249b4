/*
 * Loads the list of goods brand manufacturers in the background through GoodsDao, with no filter
 * or state. doInBackground delegates to loadBrandFactoryList. That method wraps the list, or a
 * status built from a database, HTTP or other failure, in a
 * LoadGoodsBrandFactoryListAsyncTaskResult.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadGoodsBrandFactoryListAsyncTaskResult;
import ue.core.bas.dao.GoodsDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 物品品牌生产厂商异步加载
 *
 */
public final class LoadGoodsBrandFactoryListAsyncTask extends BaseAsyncTask {
    /**
     * 构造函数
     * 
     * @param context 上下文
     */
    public LoadGoodsBrandFactoryListAsyncTask(Context context) {
        // Takes only the context, so each instance runs the same unfiltered lookup.
        super(context);
    }

    /**
     * 后台任务执行体
     * 
     * @param params 不适用
     * @return 加载结果
     */
    protected LoadGoodsBrandFactoryListAsyncTaskResult loadBrandFactoryList(Void... params) {
    	// Assigned by exactly one of the branches below.
    	LoadGoodsBrandFactoryListAsyncTaskResult result;
        // 1.声明
        GoodsDao dao = getDao(GoodsDao.class);
        // The DAO call can throw HttpException as well as DbException, so both are caught before
        // the general Exception.
        try {
            // 2.获取品牌生产厂商列表
            List<String> factoryList = dao.findGoodsBrandFactoryList();
            // 3.设为成功结果
            result = new LoadGoodsBrandFactoryListAsyncTaskResult(factoryList);
        } catch (DbException e) {
            // *数据库异常
            LogUtils.e("Encountered a db error when loading goods brand factory.", e);
            // *设为数据库异常结果
            result = new LoadGoodsBrandFactoryListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            // The HTTP failure is turned into a status by the inherited toErrorStatus rather than
            // a fixed constant.
            LogUtils.e("Encountered a network error when loading goods brand factory.", e);
            // *设为网络异常结果
            result = new LoadGoodsBrandFactoryListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            // *其它未知异常
            LogUtils.e("Encountered an unknown error when loading goods brand factory.", e);
            // *设为未知异常结果
            result = new LoadGoodsBrandFactoryListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        // Never null on any path.
        return result;
    }

	/**
	 * The cast fails with ClassCastException if params is not a Void[], and that happens before
	 * loadBrandFactoryList's try block.
	 */
	@Override
	protected Object doInBackground(Object[] params) {
		// 执行体
        return loadBrandFactoryList((Void[]) params);
	}
}
