/*
 * Saves an enterprise user and sends that user an invitation on a background thread, reporting the
 * outcome as an AsyncTaskResult instead of throwing. doInBackground forwards to
 * saveAndInviteEnterpriseUser, which gets EnterpriseUserDao from the base class and calls
 * saveAndInvite with the user given to the constructor.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.bas.dao.EnterpriseUserDao;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;

public final class SaveAndInviteEnterpriseUserAsyncTask extends BaseAsyncTask {

	private EnterpriseUser enterpriseUser;

	public SaveAndInviteEnterpriseUserAsyncTask(final Context context,
			EnterpriseUser enterpriseUser) {
		super(context);
		this.enterpriseUser = enterpriseUser;
	}

	/**
	 * Every failure still yields a result. Db errors map to errorDb, HTTP errors to a status from
	 * toErrorStatus, a duplicate to errorAlreadyExists carrying the exception's message, and
	 * anything else to a plain error. The result is success only when saveAndInvite returns
	 * normally.
	 */
	protected AsyncTaskResult saveAndInviteEnterpriseUser(Void... params) {
		EnterpriseUserDao dao = this.getDao(EnterpriseUserDao.class);
		AsyncTaskResult result = null;
		try {
			dao.saveAndInvite(this.enterpriseUser);
			result = AsyncTaskResult.success();
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when saving enterprise user.", e);
			result = AsyncTaskResult.errorDb();
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when saving enterprise user.", e);
			result = new AsyncTaskResult(this.toErrorStatus(e));
		} catch (AlreadyExistsException e) {
			LogUtils.e("The mobile already exists.", e);
			result = AsyncTaskResult.errorAlreadyExists();
			result.setMessage(e.getMessage());
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when saving enterprise user.", e);
			result = AsyncTaskResult.error();
		}
		return result;
	}

	@Override
	protected Object doInBackground(Object[] objects) {
		return this.saveAndInviteEnterpriseUser((Void[]) objects);
	}
}
