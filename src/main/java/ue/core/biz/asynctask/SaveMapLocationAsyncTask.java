/*
 * Saves a map location through MapLocationDao and returns an AsyncTaskResult that describes
 * success or the kind of failure. The stored location is passed to the DAO when doInBackground
 * calls save.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.MapLocationDao;
import ue.core.biz.entity.MapLocation;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;

/**
 * 保存地图位置异步任务类。
 */
public final class SaveMapLocationAsyncTask extends BaseAsyncTask {
	private MapLocation location;

	/**
	 * 使用上下文对象初始化一个新的保存地图位置异步任务类实例。
	 * 
	 * @param context
	 *            给定的上下文对象。
	 */
	public SaveMapLocationAsyncTask(Context context, MapLocation location) {
		super(context);

		this.location = location;
	}

	protected AsyncTaskResult save(Void... arg0) {
		MapLocationDao dao = getDao(MapLocationDao.class);

		AsyncTaskResult result;
		try {
			dao.save(location);
			result = AsyncTaskResult.success();

		} catch (AlreadyExistsException e) {
			LogUtils.e("Encountered an already exists error when saving mapLocation.",e);
			result = AsyncTaskResult.errorAlreadyExists();
			result.setMessage(e.getMessage());

		} catch (DbException e) {
			LogUtils.e("Encountered a db error when saving mapLocation.", e);
			result = AsyncTaskResult.errorDb();

		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when saving mapLocation.", e);
			result = new AsyncTaskResult(toErrorStatus(e));

		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when saving mapLocation.", e);
			result = AsyncTaskResult.error();
		}

		return result;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// The cast needs params to be a Void[] or null at runtime; save ignores the values.
		return save((Void[]) params);
	}
}
