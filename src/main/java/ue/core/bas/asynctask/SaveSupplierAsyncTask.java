/*
 * Saves a supplier on a background thread and reports the outcome as an AsyncTaskResult instead of
 * throwing. doInBackground forwards to saveSupplier, which gets SupplierDao from the base class
 * and calls save with the supplier from the constructor.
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

public class SaveSupplierAsyncTask extends BaseAsyncTask {

	private Supplier supplier;

	public SaveSupplierAsyncTask(Context context, Supplier supplier) {
		super(context);
		this.supplier = supplier;
	}

	/**
	 * Db errors map to errorDb, HTTP errors to a status from toErrorStatus, duplicates to
	 * errorAlreadyExists with the exception's message, and any other exception to a plain error.
	 * The result is success only if save returns normally.
	 */
	protected AsyncTaskResult saveSupplier(Void... params) {
		SupplierDao dao = this.getDao(SupplierDao.class);
		AsyncTaskResult result = null;
		try {
			dao.save(supplier);
			result = AsyncTaskResult.success();
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when saving supplier.", e);
			result = AsyncTaskResult.errorDb();
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when saving supplier.", e);
			result = new AsyncTaskResult(this.toErrorStatus(e));
		} catch (AlreadyExistsException e) {
			LogUtils.e("Encountered an already exists error when saving supplier.", e);
			result = AsyncTaskResult.errorAlreadyExists();
			result.setMessage(e.getMessage());
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when saving supplier.", e);
			result = AsyncTaskResult.error();
		}
		return result;
	}

	@Override
	protected Object doInBackground(Object[] objects) {
		return this.saveSupplier((Void[]) objects);
	}
}
