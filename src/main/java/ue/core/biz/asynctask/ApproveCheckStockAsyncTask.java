/*
 * Approves one check stock record off the main thread. doInBackground hands off to
 * approveCheckStock, which asks CheckStockDao to approve the id given to the constructor and turns
 * the outcome into an AsyncTaskResult. Each failure type maps to its own status, so the caller can
 * tell a database, network or dirty-data error from a generic one.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.CheckStockDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

public final class ApproveCheckStockAsyncTask extends BaseAsyncTask {
	private String checkStockId;
	
	public ApproveCheckStockAsyncTask(Context context, String checkStockId) {
		super(context);
		this.checkStockId = checkStockId;
	}

	protected AsyncTaskResult approveCheckStock(Void... objs) {
		CheckStockDao dao = getDao(CheckStockDao.class);
		AsyncTaskResult result = null;
		try {
			dao.approve(checkStockId);
			result = AsyncTaskResult.success();
		} catch (DbException e) {
			// The specific catches sit above catch (Exception) because Java rejects a subclass
			// catch placed after its superclass. Database errors carry only their status, with no
			// message.
			LogUtils.e("Encountered a db error when approving checkStock.", e);
			result = AsyncTaskResult.errorDb();
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when approving checkStock.", e);
			result = new AsyncTaskResult(toErrorStatus(e));
		} catch (UpdateDirtyDataException e) {
			LogUtils.e("Encountered a update dirty error when approving checkStock.", e);
			result = AsyncTaskResult.errorUpdateDirtyData();
			result.setMessage(e.getMessage());
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when approving checkStock.", e);
			result = AsyncTaskResult.error();
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object doInBackground(Object[] params) {
		return approveCheckStock((Void[])params);
	}
}
