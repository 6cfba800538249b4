/*
 * Fetches the full list of gift type strings in the background with no filter. doInBackground
 * delegates to loadGiftTypeList. That method calls the DAO and turns database and other failures
 * into error statuses on the result.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import ue.core.bas.asynctask.result.LoadGiftTypeListAsyncTaskResult;
import ue.core.bas.dao.GiftTypeDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 加载赠品类型
 *
 */
public final class LoadGiftTypeListAsyncTask extends BaseAsyncTask {
    /** 构造函数 */
    public LoadGiftTypeListAsyncTask(Context context) {
        // No query state is kept, so every instance runs the same unfiltered lookup.
        super(context);
    }

	@Override
	protected Object doInBackground(Object[] params) {
		// 执行体
        return loadGiftTypeList((Void[]) params);
	}
    /**
     * 加载赠品类型列表
     */
    protected LoadGiftTypeListAsyncTaskResult loadGiftTypeList(Void... params) {
        LoadGiftTypeListAsyncTaskResult result;
        // 1.声明
        GiftTypeDao dao = getDao(GiftTypeDao.class);
        // The list from dao.findList is wrapped as is. A DbException gives ERROR_DB, and any other
        // exception gives ERROR after logging.
        try {
            // 2.查找赠品类型信息
            List<String> giftTypeList = dao.findList();
            // 3.设为成功结果
            result = new LoadGiftTypeListAsyncTaskResult(giftTypeList);
        } catch (DbException e) {
            // *数据库异常
        	LogUtils.e("Encountered a db error when loading giftType.", e);
            // *设为数据库异常结果
            result = new LoadGiftTypeListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            // *其它未知异常
            // *设为未知异常结果
            LogUtils.e("Encountered an unknown error when loading giftType.", e);
            result = new LoadGiftTypeListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        // Non-null on every path.
        return result;
    }
}
