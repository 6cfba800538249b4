/*
 * Fetches the goods unit names from GoodsDao.findUnitList and wraps them, or an error status, in a
 * LoadGoodsUnitListAsyncTaskResult; the task needs no input beyond the context.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import ue.core.bas.asynctask.result.LoadGoodsUnitListAsyncTaskResult;
import ue.core.bas.dao.GoodsDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 加载商品单位列表异步任务。
 */
public final class LoadGoodsUnitListAsyncTask extends BaseAsyncTask {


	/**
	 * 加载商品单位列表异步任务
	 */
	public LoadGoodsUnitListAsyncTask(Context context) {
		super(context);
	}
	
	@SuppressWarnings("WeakerAccess")
	protected LoadGoodsUnitListAsyncTaskResult loadGoodsUnitList(Void... params) {
		GoodsDao dao = getDao(GoodsDao.class);
		LoadGoodsUnitListAsyncTaskResult result;
		try {
			// The list reaches the result as returned, with no check for null or empty.
			List<String> goodsUnitList = dao.findUnitList();
			result = new LoadGoodsUnitListAsyncTaskResult(goodsUnitList);
		} catch (DbException e) {
			// Only database failures get ERROR_DB; there is no network branch, so every other
			// exception becomes ERROR.
			LogUtils.e("Encountered a db error when loading goods unit.", e);
			result = new LoadGoodsUnitListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading goods unit.", e);
			result = new LoadGoodsUnitListAsyncTaskResult(AsyncTaskResult.ERROR);
		}
		return result;
	}

	@Override
	protected Object doInBackground(Object[] objects) {
		// The arguments are cast to Void[] and not used.
		return loadGoodsUnitList((Void[]) objects);
	}

}
