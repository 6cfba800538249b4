/*
 * Sets one fee's status off the main thread and is marked deprecated. The constructor turns its
 * approved flag into Fee.Status.approved for true or unapproved for false, and approveFee passes
 * that status with the id to FeeDao.updateStatus. Errors are logged and mapped to database,
 * network-derived, dirty-data or generic results.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.FeeDao;
import ue.core.biz.entity.Fee;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

@Deprecated
public class ApproveFeeAsyncTask extends BaseAsyncTask {
	private String id;
	private Fee.Status status;

	public ApproveFeeAsyncTask(Context context, String id, boolean approved) {
		super(context);
		this.id = id;
		// The status is fixed at construction; approveFee reads it but never changes it.
		status = approved ? Fee.Status.approved : Fee.Status.unapproved;
	}

	protected AsyncTaskResult approveFee(Void... objs) {
		FeeDao feeDao = getDao(FeeDao.class);
		AsyncTaskResult returnResult = null;
		try {
			feeDao.updateStatus(id, status);
			returnResult = AsyncTaskResult.success();
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when approving fee.", e);
			returnResult = AsyncTaskResult.errorDb();
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when approving fee.", e);
			returnResult = new AsyncTaskResult(toErrorStatus(e));
		} catch (UpdateDirtyDataException e) {
			LogUtils.e("Encountered a update dirty error when approving fee.", e);
			returnResult = AsyncTaskResult.errorUpdateDirtyData();
			// Only the dirty-data branch copies the exception message into the result.
			returnResult.setMessage(e.getMessage());
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when approving fee.", e);
			returnResult = AsyncTaskResult.error();
		}
		return returnResult;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object doInBackground(Object[] params) {
		return approveFee((Void[])params);
	}
}
