/*
 * Fetches the available quantity of one goods item, identified by code and name, within a
 * warehouse, running in the background through GoodsDao. The DAO returns a map of named values
 * that is wrapped unchanged in a LoadGoodsAvailableQtyAsyncTaskResult. Database, HTTP and other
 * failures are each mapped to a distinct error status. Unlike the other tasks alongside it, the
 * class is not final, so it can be subclassed.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.HashMap;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadGoodsAvailableQtyAsyncTaskResult;
import ue.core.bas.dao.GoodsDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 根据物品编号，获得物品可用数量异步类
 *
 */
public class LoadGoodsAvailableQtyAsyncTask extends BaseAsyncTask {
	/** 物品编号 */
    private String goodsCode;
	/** 物品名称 */
    private String goodsName;
	/** 仓库编号 */
    private String warehouse;
	
	/**
	 * 构造函数
	 * 
	 * @param goodsCode 物品编号
	 * @param context 上下文
	 */
	public LoadGoodsAvailableQtyAsyncTask(
			Context context,
			String goodsCode,
			String goodsName,
			String warehouse) {
		// All three lookup keys are stored unchecked and passed to the DAO together in
		// loadAvailableQty. Any of them may be null here.
		super(context);
		this.goodsCode = goodsCode;
		this.goodsName = goodsName;
		this.warehouse = warehouse;
	}
	
	/**
	 * Delegates to loadAvailableQty; a params array that is not a Void[] fails the cast before
	 * that method's try block.
	 */
	@Override
	protected Object doInBackground(Object[] params) {
		// 执行体
        return loadAvailableQty((Void[]) params);
	}
    /**
     * 根据物品编号，获得物品可用数量
     * 
     * @param params 不适用
     * @return 加载结果
     */
    protected LoadGoodsAvailableQtyAsyncTaskResult loadAvailableQty(Void... params) {
    	LoadGoodsAvailableQtyAsyncTaskResult result;
        // 1.声明
        GoodsDao dao = getDao(GoodsDao.class);
        // The returned HashMap goes straight into the result. A DbException gives ERROR_DB, an
        // HttpException goes through toErrorStatus, and any other exception gives ERROR. All of
        // them are logged first.
        try {
            // 2.根据物品编号查找可用数量
        	HashMap<String, Object> qtyMap = dao.findGoodsAvailableQty(goodsCode, goodsName, warehouse);
            // 3.设为成功结果
            result = new LoadGoodsAvailableQtyAsyncTaskResult(qtyMap);
        } catch (DbException e) {
            // *数据库异常
            LogUtils.e("Encountered a db error when loading goods availableQty.", e);
            // *设为数据库异常结果
            result = new LoadGoodsAvailableQtyAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            // *网络异常
            LogUtils.e("Encountered a network error when loading goods availableQty.", e);
            // *设为网络异常结果
            result = new LoadGoodsAvailableQtyAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            // *其它未知异常
        	LogUtils.e("Encountered an unknown error when loading goods availableQty.", e);
            // *设为未知异常结果
            result = new LoadGoodsAvailableQtyAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        // Always a non-null result object.
        return result;
    }
}
