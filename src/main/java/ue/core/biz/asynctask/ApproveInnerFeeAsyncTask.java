/*
 * Approves one inner fee off the main thread. doInBackground forwards to approveInnerFee, which
 * calls InnerFeeDao.approve with the id stored by the constructor and returns success or an error
 * result. DbException, HttpException and UpdateDirtyDataException each get their own status, and
 * the last also carries the exception's message. Any other exception becomes a generic error.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.InnerFeeDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

public final class ApproveInnerFeeAsyncTask extends BaseAsyncTask {
	private String innerFeeId;
	
	public ApproveInnerFeeAsyncTask(Context context, String innerFeeId) {
		super(context);
		this.innerFeeId = innerFeeId;
	}

	protected AsyncTaskResult approveInnerFee(Void... objs) {
		InnerFeeDao dao = getDao(InnerFeeDao.class);
		AsyncTaskResult result = null;
		try {
			dao.approve(innerFeeId);
			result = AsyncTaskResult.success();
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when approve innerFee.", e);
			result = AsyncTaskResult.errorDb();
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when approve innerFee.", e);
			result = new AsyncTaskResult(toErrorStatus(e));
		} catch (UpdateDirtyDataException e) {
			LogUtils.e("Encountered a update dirty error when approve innerFee.", e);
			result = AsyncTaskResult.errorUpdateDirtyData();
			result.setMessage(e.getMessage());
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when confirm innerFee.", e);
			result = AsyncTaskResult.error();
		}
		// Every branch assigns result, so the initial null is never returned.
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object doInBackground(Object[] params) {
		// The params array is only cast and forwarded; approveInnerFee never reads it.
		return approveInnerFee((Void[])params);
	}
}
