/*
 * Asks in the background whether a truck sale order may be deleted. OrderDao.canTruckSaleDelete
 * returns a reason string, which is wrapped in a CanTruckSaleDeleteAsyncTaskResult. Failures are
 * logged and turned into the same result type built from an error status, so the caller always
 * gets one result class.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.CanTruckSaleDeleteAsyncTaskResult;
import ue.core.biz.dao.OrderDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

public final class CanTruckSaleDeleteAsyncTask extends BaseAsyncTask {
	private String orderId;

	public CanTruckSaleDeleteAsyncTask(Context context, String orderId) {
		super(context);
		this.orderId = orderId;
	}

	protected CanTruckSaleDeleteAsyncTaskResult canTruckSaleDelete(Void... objs) {
		OrderDao orderDao = getDao(OrderDao.class);
		CanTruckSaleDeleteAsyncTaskResult returnResult = null;
		try {
			// The DAO's reason string is passed through unchanged; the DAO and the result class
			// decide which value means deletable.
			String canDeleteReason = orderDao.canTruckSaleDelete(orderId);
			returnResult = new CanTruckSaleDeleteAsyncTaskResult(canDeleteReason);
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when loading canTruckSaleDelete.", e);
			// There is no dirty-data branch here, so any other exception, a dirty-data one
			// included, ends in the generic ERROR result.
			returnResult = new CanTruckSaleDeleteAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when loading canTruckSaleDelete.", e);
			returnResult = new CanTruckSaleDeleteAsyncTaskResult(toErrorStatus(e));
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading canTruckSaleDelete.", e);
			returnResult = new CanTruckSaleDeleteAsyncTaskResult(AsyncTaskResult.ERROR);
		}
		return returnResult;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object doInBackground(Object[] params) {
		return canTruckSaleDelete((Void[])params);
	}
}
