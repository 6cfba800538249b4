/*
 * Saves a batch of enterprise-user settings in the background and reports the outcome as an
 * AsyncTaskResult. doInBackground calls updateEnterpriseUserSetting, which passes the whole map to
 * EnterpriseUserSettingDao in a single update and converts each exception kind into a matching
 * error status.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.Map;

import org.apache.http.HttpException;

import ue.core.bas.dao.EnterpriseUserSettingDao;
import ue.core.bas.entity.EnterpriseUserSetting;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 更新企业用户设置。
 */
public final class UpdateEnterpriseUserSettingAsyncTask extends BaseAsyncTask {

	/**
	 * Settings are keyed by their code, so a map holds at most one setting per code. The map is
	 * passed to the dao unchanged.
	 */
	private Map<EnterpriseUserSetting.Code, EnterpriseUserSetting> enterpriseUserSettings;

	public UpdateEnterpriseUserSettingAsyncTask(Context context, Map<EnterpriseUserSetting.Code, EnterpriseUserSetting> enterpriseUserSettings) {
		super(context);
		this.enterpriseUserSettings = enterpriseUserSettings;
	}

	/**
	 * Assigns a result on every path, so it never returns null. Database, network, already-exists
	 * and dirty-data failures each get their own status, and anything else becomes a generic
	 * error.
	 */
	protected AsyncTaskResult updateEnterpriseUserSetting() {
		EnterpriseUserSettingDao dao = this.getDao(EnterpriseUserSettingDao.class);
		AsyncTaskResult result = null;
		try {
			dao.update(this.enterpriseUserSettings);
			result = AsyncTaskResult.success();
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when updating enterprise user settings.", e);
			result = AsyncTaskResult.errorDb();
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when updating enterprise user settings.", e);
			result = new AsyncTaskResult(this.toErrorStatus(e));
		} catch (AlreadyExistsException e) {
			LogUtils.e("Encountered an already exists error when updating enterprise user settings.", e);
			result = AsyncTaskResult.errorAlreadyExists();
			// Only the already-exists and dirty-data results copy the exception message into the
			// result.
			result.setMessage(e.getMessage());
		} catch (UpdateDirtyDataException e) {
			LogUtils.e("Encountered a update dirty error when updating enterprise user settings.", e);
			result = AsyncTaskResult.errorUpdateDirtyData();
			result.setMessage(e.getMessage());
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when updating enterprise user settings.", e);
			result = AsyncTaskResult.error();
		}
		return result;
	}

	@Override
	protected Object doInBackground(Object[] objects) {
		return this.updateEnterpriseUserSetting();
	}
}
