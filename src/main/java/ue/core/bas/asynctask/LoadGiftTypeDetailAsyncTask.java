/*
 * Looks up one gift type by its string code off the main thread and wraps it, or an error status,
 * in a result. doInBackground delegates to loadGiftTypeDetail, which uses a DAO from the base
 * class.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import ue.core.bas.asynctask.result.LoadGiftTypeDetailAsyncTaskResult;
import ue.core.bas.dao.GiftTypeDao;
import ue.core.bas.entity.GiftType;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 加载赠品类型
 *
 */
public final class LoadGiftTypeDetailAsyncTask extends BaseAsyncTask {
    /** 物品赠品类型 */
	private String giftTypeCode;

    /**
     * 构造函数
     * @param context 上下文
     */
    public LoadGiftTypeDetailAsyncTask(Context context, String giftTypeCode) {
        super(context);
        // Kept unchecked for the lookup; a null or empty code reaches dao.find unchanged.
        this.giftTypeCode = giftTypeCode;
    }

	/**
	 * The params are not used by the lookup; they are only cast and forwarded.
	 */
	@Override
	protected Object doInBackground(Object[] params) {
		// 执行体
        return loadGiftTypeDetail((Void[]) params);
	}
    /**
     * 根据编号加载赠品类型
     */
    protected LoadGiftTypeDetailAsyncTaskResult loadGiftTypeDetail(Void... params) {
        LoadGiftTypeDetailAsyncTaskResult result;
        // 1.声明
        GiftTypeDao dao = getDao(GiftTypeDao.class);
        // A DbException maps to ERROR_DB and any other exception to ERROR, so callers must check
        // the status before using the gift type.
        try {
            // 2.根据编码查找
        	GiftType giftType = dao.find(giftTypeCode);
            // 3.设为成功结果
            result = new LoadGiftTypeDetailAsyncTaskResult(giftType);
        } catch (DbException e) {
            // *数据库异常
            LogUtils.e("Encountered a db error when loading giftType.", e);
            // *设为数据库异常结果
            result = new LoadGiftTypeDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            // *其它未知异常
            // *设为未知异常结果
            LogUtils.e("Encountered an unknown error when loading giftType.", e);
            result = new LoadGiftTypeDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        // Always a non-null result, from one of the three branches.
        return result;
    }
}
