/*
 * Loads a single customer's detail by ID in the background. doInBackground calls loadCustomer,
 * which asks CustomerDao.find for the ID given to the constructor and wraps the CustomerVo or a
 * failure status in a LoadCustomerDetailAsyncTaskResult.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import ue.core.bas.asynctask.result.LoadCustomerDetailAsyncTaskResult;
import ue.core.bas.dao.CustomerDao;
import ue.core.bas.vo.CustomerVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 加载客户的任务。
 * 
 */
public final class LoadCustomerDetailAsyncTask extends BaseAsyncTask {

	/**
	 * 客户ID
	 */
	private String customerId;

	public LoadCustomerDetailAsyncTask(Context cxt, String customerId) {
		super(cxt);

		this.customerId = customerId;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadCustomer((Void[]) params);
	}

	protected LoadCustomerDetailAsyncTaskResult loadCustomer(Void... params) {
		CustomerDao dao = getDao(CustomerDao.class);

		LoadCustomerDetailAsyncTaskResult result = null;
		try {
			CustomerVo customerVo = dao.find(customerId);

			// Whatever find returns, null included, is wrapped as is; nothing here checks for a
			// missing customer.
			result = new LoadCustomerDetailAsyncTaskResult(customerVo);
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when loading customer.", e);

			result = new LoadCustomerDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (Exception e) {
			// There is no separate HttpException branch, so such failures become ERROR.
			LogUtils.e("Encountered an unknown error when loading customer.", e);

			result = new LoadCustomerDetailAsyncTaskResult(AsyncTaskResult.ERROR);
		}

		return result;
	}

}
