/*
 * Approves one purchase off the main thread. approvePurchase fetches PurchaseDao through the base
 * class, calls approve with the constructor's id and returns success; each failure is logged and
 * converted to an AsyncTaskResult. Only the dirty-data error keeps its exception message, while
 * database and generic errors carry just their status.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.PurchaseDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

public final class ApprovePurchaseAsyncTask extends BaseAsyncTask {
	private String purchaseId;
	
	public ApprovePurchaseAsyncTask(Context context, String purchaseId) {
		super(context);
		this.purchaseId = purchaseId;
	}

	protected AsyncTaskResult approvePurchase(Void... objs) {
		PurchaseDao dao = getDao(PurchaseDao.class);
		AsyncTaskResult result = null;
		try {
			dao.approve(purchaseId);
			result = AsyncTaskResult.success();
		} catch (DbException e) {
			// These specific catches have to stay above catch (Exception), because Java rejects a
			// catch for a subclass placed after one for its superclass.
			LogUtils.e("Encountered a db error when approving purchase.", e);
			result = AsyncTaskResult.errorDb();
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when approving purchase.", e);
			result = new AsyncTaskResult(toErrorStatus(e));
		} catch (UpdateDirtyDataException e) {
			LogUtils.e("Encountered a update dirty error when approving purchase.", e);
			result = AsyncTaskResult.errorUpdateDirtyData();
			result.setMessage(e.getMessage());
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when approving purchase.", e);
			result = AsyncTaskResult.error();
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object doInBackground(Object[] params) {
		return approvePurchase((Void[])params);
	}
}
