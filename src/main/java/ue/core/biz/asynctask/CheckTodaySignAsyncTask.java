/*
 * Asks the MapLocationDao whether today's sign of the given type exists, using the online flag,
 * source id and type fixed at construction, and wraps either the answer or a failure status in a
 * CheckTodaySignAsyncTaskResult.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.CheckTodaySignAsyncTaskResult;
import ue.core.biz.dao.MapLocationDao;
import ue.core.biz.entity.MapLocation;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 检查今日是否已签到（签退、上班、下班）异步任务。
 */
public final class CheckTodaySignAsyncTask extends BaseAsyncTask {
	private Boolean online;
	private String sourceId;
	private MapLocation.Type type;

	public CheckTodaySignAsyncTask(Context context, Boolean online, String sourceId, MapLocation.Type type) {
		super(context);
		this.online = online;
		this.sourceId = sourceId;
		this.type = type;
	}

	protected CheckTodaySignAsyncTaskResult checkTodaySign(Void... params) {
		MapLocationDao dao = getDao(MapLocationDao.class);
		CheckTodaySignAsyncTaskResult result;
		try {
			// On success the result is built from the DAO's return value; the error branches below
			// use the constructor that takes a status constant instead.
			result = new CheckTodaySignAsyncTaskResult(dao.checkTodaySign(online, sourceId, type));
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when checking today sign.", e);
			result = new CheckTodaySignAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when checking today sign.", e);
			result = new CheckTodaySignAsyncTaskResult(toErrorStatus(e));
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when checking today sign.", e);
			result = new CheckTodaySignAsyncTaskResult(AsyncTaskResult.ERROR);
		}
		return result;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return checkTodaySign((Void[]) params);
	}
}
