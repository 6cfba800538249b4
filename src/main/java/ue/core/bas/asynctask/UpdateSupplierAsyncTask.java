/*
 * Updates one supplier in the background and wraps the outcome in an AsyncTaskResult.
 * doInBackground calls updateSupplier, which makes a single SupplierDao update call and converts
 * success or each exception kind into a status.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.bas.dao.SupplierDao;
import ue.core.bas.entity.Supplier;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 更新供应商。
 */
public final class UpdateSupplierAsyncTask extends BaseAsyncTask {

	private Supplier supplier;

	public UpdateSupplierAsyncTask(Context context, Supplier supplier) {
		super(context);
		this.supplier = supplier;
	}

	/**
	 * Each catch logs and builds its own status. The general Exception catch comes last, so no
	 * failure leaves the task as an exception.
	 */
	protected AsyncTaskResult updateSupplier() {
		SupplierDao dao = this.getDao(SupplierDao.class);
		AsyncTaskResult result = null;
		try {
			dao.update(this.supplier);
			result = AsyncTaskResult.success();
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when updating supplier.", e);
			result = AsyncTaskResult.errorDb();
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when updating supplier.", e);
			// The network status comes from toErrorStatus on the base task.
			result = new AsyncTaskResult(this.toErrorStatus(e));
		} catch (AlreadyExistsException e) {
			LogUtils.e("Encountered an already exists error when updating supplier.", e);
			result = AsyncTaskResult.errorAlreadyExists();
			// The exception text travels with the already-exists and dirty-data results.
			result.setMessage(e.getMessage());
		} catch (UpdateDirtyDataException e) {
			LogUtils.e("Encountered a update dirty error when updating supplier.", e);
			result = AsyncTaskResult.errorUpdateDirtyData();
			result.setMessage(e.getMessage());
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when updating supplier.", e);
			result = AsyncTaskResult.error();
		}
		return result;
	}

	@Override
	protected Object doInBackground(Object[] objects) {
		return this.updateSupplier();
	}
}
