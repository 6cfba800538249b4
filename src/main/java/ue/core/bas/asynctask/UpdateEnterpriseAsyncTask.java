/*
 * Updates the enterprise record on a background thread and, when that succeeds, also writes the
 * enterprise's name through PrincipalUtils.setEnterpriseName. doInBackground forwards to
 * updateEnterprise, which gets EnterpriseDao from the base class and turns the outcome into an
 * AsyncTaskResult.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.bas.dao.EnterpriseDao;
import ue.core.bas.entity.Enterprise;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

public class UpdateEnterpriseAsyncTask extends BaseAsyncTask {

	private Enterprise enterprise;

	public UpdateEnterpriseAsyncTask(final Context context, Enterprise enterprise) {
		super(context);
		this.enterprise = enterprise;
	}

	protected AsyncTaskResult updateEnterprise(Void... params) {
		EnterpriseDao dao = this.getDao(EnterpriseDao.class);
		AsyncTaskResult result = null;
		try {
			dao.update(this.enterprise);
			// This runs only after update returns, so when the DAO throws, the stored name is left
			// as it was. An exception thrown here goes to the same clauses as the update's own
			// failures, so the task can report an error after update has already returned.
			PrincipalUtils.setEnterpriseName(context, enterprise.getName());
			result = AsyncTaskResult.success();
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when updating enterprise.", e);
			result = AsyncTaskResult.errorDb();
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when updating enterprise.", e);
			result = new AsyncTaskResult(this.toErrorStatus(e));
		} catch (UpdateDirtyDataException e) {
			LogUtils.e("Encountered a update dirty error when updating enterprise.", e);
			result = AsyncTaskResult.errorUpdateDirtyData();
			result.setMessage(e.getMessage());
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when updating enterprise.", e);
			result = AsyncTaskResult.error();
		}
		return result;
	}

	@Override
	protected Object doInBackground(Object[] objects) {
		return this.updateEnterprise((Void[]) objects);
	}
}
