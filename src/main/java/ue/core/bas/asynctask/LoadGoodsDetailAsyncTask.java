/*
 * Loads the full details of one goods item by its code in the background and wraps the resulting
 * GoodsVo, or an error status, in a LoadGoodsDetailAsyncTaskResult. doInBackground delegates to
 * loadGoodsDetail, which uses a DAO from the base class.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import ue.core.bas.asynctask.result.LoadGoodsDetailAsyncTaskResult;
import ue.core.bas.dao.GoodsDao;
import ue.core.bas.vo.GoodsVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 物品详细信息异步加载
 *
 */
public final class LoadGoodsDetailAsyncTask extends BaseAsyncTask {
    /** 物品编号 */
    private String goodsCode;
    /**
     * 构造函数
     * 
     * @param context 上下文
     * @param goodsCode 物品编号
     */
    public LoadGoodsDetailAsyncTask(Context context, String goodsCode) {
        super(context);
        // Kept unchecked; the code reaches dao.find exactly as passed.
        this.goodsCode = goodsCode;
    }

    /**
     * 后台任务执行体
     * 
     * @param params 不适用
     * @return 加载结果
     */
    protected LoadGoodsDetailAsyncTaskResult loadGoodsDetail(Void... params) {
    	// Assigned by exactly one of the branches below.
    	LoadGoodsDetailAsyncTaskResult result;
        // 1.声明
        GoodsDao dao = getDao(GoodsDao.class);
        // Only DbException gets its own status, ERROR_DB. Every other exception is logged and
        // becomes ERROR.
        try {
            // 2.根据编码查找
        	GoodsVo goods = dao.find(goodsCode);
            // 3.设为成功结果
            result = new LoadGoodsDetailAsyncTaskResult(goods);
        } catch (DbException e) {
            // *数据库异常
            LogUtils.e("Encountered a db error when loading goods.", e);
            // *设为数据库异常结果
            result = new LoadGoodsDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            // *其它未知异常
            // *设为未知异常结果
            LogUtils.e("Encountered an unknown error when loading goods.", e);
            result = new LoadGoodsDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        // Never null.
        return result;
    }

	/**
	 * The cast to Void[] throws ClassCastException before loadGoodsDetail runs if params is
	 * another array type.
	 */
	@Override
	protected Object doInBackground(Object[] params) {
		// 执行体
        return loadGoodsDetail((Void[]) params);
	}
}
