/*
 * Starts one vehicle scheduling record in the background. beginVehicleScheduling calls
 * VehicleSchedulingDao.begin with the id from the constructor and returns success, or logs the
 * failure and returns a matching error result. Unlike the approve tasks, both the database and the
 * dirty-data branches copy the exception message into the result.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.VehicleSchedulingDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

public final class BeginVehicleSchedulingAsyncTask extends BaseAsyncTask {
	private String vehicleSchedulingId;
	
	public BeginVehicleSchedulingAsyncTask(Context context, String vehicleSchedulingId) {
		super(context);
		this.vehicleSchedulingId = vehicleSchedulingId;
	}

	protected AsyncTaskResult beginVehicleScheduling(Void... objs) {
		VehicleSchedulingDao dao = getDao(VehicleSchedulingDao.class);
		AsyncTaskResult result = null;
		try {    
			dao.begin(vehicleSchedulingId);
			result = AsyncTaskResult.success();
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when begining vehicleScheduling.", e);
			result = AsyncTaskResult.errorDb();
			// A database error here keeps its message, so the result carries the reason begin
			// failed, not only the status.
			result.setMessage(e.getMessage());
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when begining vehicleScheduling.", e);
			result = new AsyncTaskResult(toErrorStatus(e));
		} catch (UpdateDirtyDataException e) {
			LogUtils.e("Encountered a update dirty error when begining vehicleScheduling.", e);
			result = AsyncTaskResult.errorUpdateDirtyData();
			result.setMessage(e.getMessage());
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when begining vehicleScheduling.", e);
			result = AsyncTaskResult.error();
		}
		// Every branch assigns result, so this never returns null.
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object doInBackground(Object[] params) {
		return beginVehicleScheduling((Void[])params);
	}
}
