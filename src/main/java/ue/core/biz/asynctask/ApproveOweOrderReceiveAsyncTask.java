/*
 * Approves one owe-order receive record in the background. The constructor stores the id,
 * doInBackground delegates to approveOweOrderReceive, and that method calls
 * OweOrderReceiveDao.approve and wraps the outcome in an AsyncTaskResult. Database, network,
 * dirty-data and other failures are logged and become distinct error results instead of
 * propagating.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.OweOrderReceiveDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

public final class ApproveOweOrderReceiveAsyncTask extends BaseAsyncTask {
	private String oweOrderReceiveId;
	
	public ApproveOweOrderReceiveAsyncTask(Context context, String oweOrderReceiveId) {
		super(context);
		this.oweOrderReceiveId = oweOrderReceiveId;
	}

	protected AsyncTaskResult approveOweOrderReceive(Void... objs) {
		OweOrderReceiveDao dao = getDao(OweOrderReceiveDao.class);
		AsyncTaskResult result = null;
		try {
			dao.approve(oweOrderReceiveId);
			result = AsyncTaskResult.success();
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when approve oweOrderReceive.", e);
			result = AsyncTaskResult.errorDb();
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when approve oweOrderReceive.", e);
			// The network status comes from toErrorStatus in the base class, so it depends on the
			// HttpException rather than being a fixed code.
			result = new AsyncTaskResult(toErrorStatus(e));
		} catch (UpdateDirtyDataException e) {
			LogUtils.e("Encountered a update dirty error when approve oweOrderReceive.", e);
			result = AsyncTaskResult.errorUpdateDirtyData();
			// Dirty-data errors keep the exception message, so it reaches the caller with the
			// result.
			result.setMessage(e.getMessage());
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when approve oweOrderReceive.", e);
			result = AsyncTaskResult.error();
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object doInBackground(Object[] params) {
		return approveOweOrderReceive((Void[])params);
	}
}
