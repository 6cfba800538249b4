/*
 * Saves a customer visit on a background thread, together with either its detail rows or a list of
 * picture strings, depending on which constructor built the task. saveCustomerVisit hands all four
 * fields to CustomerVisitDao.save, so the list the chosen constructor did not set is passed as
 * null. It then maps the outcome or exception to an AsyncTaskResult: duplicates with their
 * message, db errors, HTTP errors through toErrorStatus, and anything else as a plain error.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.dao.CustomerVisitDao;
import ue.core.bas.entity.CustomerVisit;
import ue.core.bas.entity.CustomerVisitDtl;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;

public final class SaveCustomerVisitAsyncTask extends BaseAsyncTask {

	private CustomerVisit visit;
	private List<CustomerVisitDtl> visitDetails;
	private List<String> visitPictures;
	private String ownerKey;

	/**
	 * Sets visitDetails and leaves visitPictures null.
	 */
	public SaveCustomerVisitAsyncTask(Context context, String ownerKey, CustomerVisit visit,
			List<CustomerVisitDtl> visitDetails) {
		super(context);
		this.ownerKey = ownerKey;
		this.visit = visit;
		this.visitDetails = visitDetails;
	}

	/**
	 * Sets visitPictures and leaves visitDetails null. The trailing String is not stored. It gives
	 * this constructor an erased signature different from the one above, which also takes a List
	 * in the same position.
	 */
	public SaveCustomerVisitAsyncTask(Context context, String ownerKey, CustomerVisit visit,
			List<String> visitPictures, String compatible) {
		super(context);
		this.ownerKey = ownerKey;
		this.visit = visit;
		this.visitPictures = visitPictures;
	}

	protected AsyncTaskResult saveCustomerVisit(Void... ptrams) {
		CustomerVisitDao dao = this.getDao(CustomerVisitDao.class);
		AsyncTaskResult result = null;
		try {
			dao.save(this.visit, this.visitDetails, this.visitPictures, this.ownerKey);
			result = AsyncTaskResult.success();
		} catch (AlreadyExistsException e) {
			LogUtils.e("Encountered an already exists error when saving customer visit.", e);
			result = AsyncTaskResult.errorAlreadyExists();
			result.setMessage(e.getMessage());
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when saving customer visit.", e);
			result = AsyncTaskResult.errorDb();
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when saving customer visit.", e);
			result = new AsyncTaskResult(this.toErrorStatus(e));
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when saving customer visit.", e);
			result = AsyncTaskResult.error();
		}
		return result;
	}

	@Override
	protected Object doInBackground(Object[] objects) {
		return this.saveCustomerVisit((Void[]) objects);
	}
}
