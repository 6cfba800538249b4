/*
 * Runs an enterprise-user update as the task's background step and turns the outcome into an
 * AsyncTaskResult. doInBackground delegates to updateEnterpriseUser, which gets the
 * EnterpriseUserDao from the base task and passes the user and the optional customer id list to a
 * single update call. Success and each known failure kind map to their own result status, so
 * callers read a status rather than catching exceptions.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.dao.EnterpriseUserDao;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 更新企业用户，可同时更新其负责的客户（customerIds为null时不改动客户）。
 */
public final class UpdateEnterpriseUserAsyncTask extends BaseAsyncTask {

	private EnterpriseUser enterpriseUser;

	/**
	 * Stays null when the two-argument constructor is used, and is handed to the dao as it is
	 * either way.
	 */
	private List<String> customerIds;

	public UpdateEnterpriseUserAsyncTask(Context context, EnterpriseUser enterpriseUser) {
		super(context);
		this.enterpriseUser = enterpriseUser;
	}

	public UpdateEnterpriseUserAsyncTask(Context context, EnterpriseUser enterpriseUser, List<String> customerIds) {
		super(context);
		this.enterpriseUser = enterpriseUser;
		this.customerIds = customerIds;
	}

	/**
	 * Every branch assigns result, so this never returns null. The catches go from specific to
	 * general, and the final Exception catch keeps any other failure from escaping the task.
	 */
	protected AsyncTaskResult updateEnterpriseUser() {
		EnterpriseUserDao dao = this.getDao(EnterpriseUserDao.class);
		AsyncTaskResult result = null;
		try {
			dao.update(this.enterpriseUser, this.customerIds);
			result = AsyncTaskResult.success();
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when updating enterprise user.", e);
			result = AsyncTaskResult.errorDb();
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when updating enterprise user.", e);
			// A network failure keeps the status picked by the base task's toErrorStatus rather
			// than one fixed error code.
			result = new AsyncTaskResult(this.toErrorStatus(e));
		} catch (AlreadyExistsException e) {
			LogUtils.e("Encountered an already exists error when updating enterprise user.", e);
			result = AsyncTaskResult.errorAlreadyExists();
			// The already-exists and dirty-data results carry the exception message, so the cause
			// reaches the caller along with the status.
			result.setMessage(e.getMessage());
		} catch (UpdateDirtyDataException e) {
			LogUtils.e("Encountered a update dirty error when updating enterprise user.", e);
			result = AsyncTaskResult.errorUpdateDirtyData();
			result.setMessage(e.getMessage());
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when updating enterprise user.", e);
			result = AsyncTaskResult.error();
		}
		return result;
	}

	@Override
	protected Object doInBackground(Object[] objects) {
		return this.updateEnterpriseUser();
	}
}
