/*
 * Updates a customer visit on a background thread, with either picture strings or detail rows,
 * depending on the constructor used. updateCustomerVisit hands the visit, details, pictures and
 * owner key to CustomerVisitDao.update, so the list the chosen constructor did not set goes in as
 * null. It then maps the outcome or exception to an AsyncTaskResult.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.dao.CustomerVisitDao;
import ue.core.bas.entity.CustomerVisit;
import ue.core.bas.entity.CustomerVisitDtl;
import ue.core.bas.vo.CustomerVisitVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;

public final class UpdateCustomerVisitAsyncTask extends BaseAsyncTask {

	private CustomerVisit visit;
	private List<CustomerVisitDtl> visitDetails;
	private List<String> visitPictures;
	private String ownerKey;

	/**
	 * Sets visitPictures and leaves visitDetails null; the compatible argument is not stored.
	 */
	public UpdateCustomerVisitAsyncTask(Context context, String ownerKey, CustomerVisit visit,	List<String> visitPictures, String compatible) {
		super(context);
		this.ownerKey = ownerKey;
		this.visit = visit;
		this.visitPictures = visitPictures;
	}

	/**
	 * Sets visitDetails and leaves visitPictures null. The CustomerVisitVo is stored in the
	 * CustomerVisit field, which compiles only because a CustomerVisitVo is a CustomerVisit.
	 */
	public UpdateCustomerVisitAsyncTask(Context context, String ownerKey, CustomerVisitVo visit,
			List<CustomerVisitDtl> visitDetails) {
		super(context);
		this.ownerKey = ownerKey;
		this.visit = visit;
		this.visitDetails = visitDetails;
	}

	/**
	 * Duplicates give errorAlreadyExists with the exception's message, db errors give errorDb,
	 * HTTP errors a status from toErrorStatus, and anything else a plain error without a message.
	 */
	protected AsyncTaskResult updateCustomerVisit(Void... params) {
		CustomerVisitDao dao = this.getDao(CustomerVisitDao.class);
		AsyncTaskResult result = null;
		try {
			dao.update(this.visit, this.visitDetails, this.visitPictures, this.ownerKey);
			result = AsyncTaskResult.success();
		} catch (AlreadyExistsException e) {
			LogUtils.e("Encountered an already exists error when updating customer visit.", e);
			result = AsyncTaskResult.errorAlreadyExists();
			result.setMessage(e.getMessage());
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when updating customer visit.", e);
			result = AsyncTaskResult.errorDb();
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when updating customer visit.", e);
			result = new AsyncTaskResult(this.toErrorStatus(e));
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when updating customer visit.", e);
			result = AsyncTaskResult.error();
		}
		return result;
	}

	@Override
	protected Object doInBackground(Object[] objects) {
		return this.updateCustomerVisit((Void[]) objects);
	}
}
