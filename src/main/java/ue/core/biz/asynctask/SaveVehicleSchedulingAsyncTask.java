/*
 * Saves a vehicle-scheduling record, together with an array of ids, through VehicleSchedulingDao
 * and reports the outcome as an AsyncTaskResult. Both values come from the constructor and reach
 * the DAO in one call when doInBackground runs save.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.VehicleSchedulingDao;
import ue.core.biz.entity.VehicleScheduling;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;

/**
 * 保存车辆调度单异步任务类。
 *
 */
public final class SaveVehicleSchedulingAsyncTask extends BaseAsyncTask {
	private VehicleScheduling scheduling;
	/**
	 * The array is stored by reference and forwarded as it is; a null or empty array is not
	 * checked here.
	 */
	private String[] ids;

	/**
	 * 使用上下文对象初始化一个保存车辆调度单异步任务类的新实例。
	 * 
	 * @param context
	 *            给定的上下文对象。
	 */
	public SaveVehicleSchedulingAsyncTask(Context context, VehicleScheduling scheduling, String[] ids) {
		super(context);

		this.scheduling = scheduling;
		this.ids = ids;
	}

	protected AsyncTaskResult save(Void... arg0) {
		VehicleSchedulingDao dao = getDao(VehicleSchedulingDao.class);

		AsyncTaskResult result;
		try {
			dao.save(scheduling, ids);
			result = AsyncTaskResult.success();

		}catch (AlreadyExistsException e) {
			LogUtils.e("Encountered an already exists error when saving vehicleScheduling.",e);
			result = AsyncTaskResult.errorAlreadyExists();
			result.setMessage(e.getMessage());

		}catch (DbException e){
			LogUtils.e("Encountered a db error when saving vehicleScheduling.", e);
			result = AsyncTaskResult.errorDb();
			
		}catch(HttpException e){
			LogUtils.e("Encountered a network error when saving vehicleScheduling.", e);
			result = new AsyncTaskResult(toErrorStatus(e));
			
		}catch (Exception e){
			LogUtils.e("Encountered an unknown error when saving vehicleScheduling.", e);
			result = AsyncTaskResult.error();
		}

		return result;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return save((Void[]) params);
	}

}
