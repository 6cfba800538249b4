/*
 * Saves a new customer on a background thread and turns the DAO's outcome or exception into an
 * AsyncTaskResult. doInBackground passes straight to saveCustomer, which gets CustomerDao from the
 * base class and calls save with the constructor's customer.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.bas.dao.CustomerDao;
import ue.core.bas.entity.Customer;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;

public final class SaveCustomerAsyncTask extends BaseAsyncTask {

	private Customer customer;

	public SaveCustomerAsyncTask(Context context, Customer customer) {
		super(context);
		this.customer = customer;
	}

	/**
	 * Java tries catch clauses in order and the first match wins. So if AlreadyExistsException or
	 * DbException extends another listed type, the earlier clause decides the result. Only the
	 * duplicate case copies the exception message onto the result.
	 */
	protected AsyncTaskResult saveCustomer(Void... params) {
		CustomerDao dao = this.getDao(CustomerDao.class);
		AsyncTaskResult result = null;
		try {
			dao.save(this.customer);
			result = AsyncTaskResult.success();
		} catch (AlreadyExistsException e) {
			LogUtils.e("Encountered an already exists error when saving customer.", e);
			result = AsyncTaskResult.errorAlreadyExists();
			result.setMessage(e.getMessage());
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when saving customer.", e);
			result = AsyncTaskResult.errorDb();
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when saving customer.", e);
			result = new AsyncTaskResult(this.toErrorStatus(e));
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when saving customer.", e);
			result = AsyncTaskResult.error();
		}
		return result;
	}

	@Override
	protected Object doInBackground(Object[] objects) {
		return this.saveCustomer((Void[]) objects);
	}
}
