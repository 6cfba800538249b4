/*
 * Updates an existing customer on a background thread and maps the outcome to an AsyncTaskResult.
 * updateCustomer gets CustomerDao from the base class and calls update with the customer and the
 * forceUpdate flag. When the DAO reports dirty data, it also calls SyncService.sync for
 * "bas_customer" before building the error result.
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
import ue.core.exception.SyncException;
import ue.core.exception.UpdateDirtyDataException;
import ue.core.sync.SyncService;

public final class UpdateCustomerAsyncTask extends BaseAsyncTask {

	private Customer customer;
	/**
	 * The false initializer is always replaced by the constructor argument, so the value passed
	 * in, null included, is what reaches update.
	 */
	private Boolean forceUpdate = false;

	public UpdateCustomerAsyncTask(Context context, Customer customer, Boolean forceUpdate) {
		super(context);
		this.customer = customer;
		this.forceUpdate = forceUpdate;
	}

	protected AsyncTaskResult updateCustomer(Void... params) {
		CustomerDao dao = this.getDao(CustomerDao.class);
		AsyncTaskResult result = null;
		try {
			dao.update(this.customer, this.forceUpdate);
			result = AsyncTaskResult.success();
		} catch (AlreadyExistsException e) {
			LogUtils.e("Encountered an already exists error when updating customer.", e);
			result = AsyncTaskResult.errorAlreadyExists();
			result.setMessage(e.getMessage());
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when updating customer.", e);
			result = AsyncTaskResult.errorDb();
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when updating customer.", e);
			result = new AsyncTaskResult(this.toErrorStatus(e));
		} catch (UpdateDirtyDataException e) {
			// 同步基础信息
			SyncService.sync(this.context, "bas_customer");
			// The sync call above runs before this log line and before the result is built.
			// Sibling catch clauses do not cover code inside this clause, so anything the sync
			// throws leaves the method.
			LogUtils.e("Encountered a update dirty error when updating customer.", e);
			result = AsyncTaskResult.errorUpdateDirtyData();
			result.setMessage(e.getMessage());
		} catch (SyncException e) {
			LogUtils.e("Encountered an unknown error when updating customer.", e);
			result = AsyncTaskResult.error();
			result.setMessage(e.getMessage());
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when updating customer.", e);
			result = AsyncTaskResult.error();
		}
		return result;
	}

	@Override
	protected Object doInBackground(Object[] objects) {
		return this.updateCustomer((Void[]) objects);
	}
}
