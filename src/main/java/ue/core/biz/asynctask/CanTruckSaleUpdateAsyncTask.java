/*
 * The work runs in doInBackground, which calls canTruckSaleUpdate. That method asks OrderDao for
 * the order's answer string or maps a failure to an error status. Both outcomes come back in the
 * same result class, built either from the string or from a status code.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.CanTruckSaleUpdateAsyncTaskResult;
import ue.core.biz.dao.OrderDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * Asks whether a truck-sale order can be updated. The dao's answer code is wrapped as the result
 * when the call completes.
 */
public final class CanTruckSaleUpdateAsyncTask extends BaseAsyncTask {
	private String orderId;

	public CanTruckSaleUpdateAsyncTask(Context context, String orderId) {
		super(context);
		this.orderId = orderId;
	}

	/**
	 * Always returns a result. Database, network and any other failure each become a status-code
	 * result, and nothing is rethrown.
	 */
	protected CanTruckSaleUpdateAsyncTaskResult canTruckSaleUpdate(Void... objs) {
		OrderDao orderDao = getDao(OrderDao.class);
		CanTruckSaleUpdateAsyncTaskResult returnResult;
		try {
			// The answer string is passed to the result unchanged; its possible values are not
			// checked here.
			String canUpdate = orderDao.canTruckSaleUpdate(orderId);
			returnResult = new CanTruckSaleUpdateAsyncTaskResult(canUpdate);
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when loading canTruckSaleUpdate.", e);
			// Error cases use the status-code form of the result constructor with the shared
			// AsyncTaskResult constants.
			returnResult = new CanTruckSaleUpdateAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when loading canTruckSaleUpdate.", e);
			// The network status comes from the base task's toErrorStatus rather than one fixed
			// code.
			returnResult = new CanTruckSaleUpdateAsyncTaskResult(toErrorStatus(e));
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading canTruckSaleUpdate.", e);
			returnResult = new CanTruckSaleUpdateAsyncTaskResult(AsyncTaskResult.ERROR);
		}
		return returnResult;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return canTruckSaleUpdate((Void[]) params);
	}
}
