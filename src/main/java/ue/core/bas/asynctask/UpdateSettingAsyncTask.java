/*
 * Saves a batch of enterprise settings in the background and reports the outcome as an
 * AsyncTaskResult. doInBackground calls updateSetting, which sends the whole code-keyed map to
 * SettingDao in a single update and maps each exception kind to a result status.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.Map;

import org.apache.http.HttpException;

import ue.core.bas.dao.SettingDao;
import ue.core.bas.entity.Setting;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 更新企业设置。
 */
public final class UpdateSettingAsyncTask extends BaseAsyncTask {

	/**
	 * Keyed by setting code, so the map holds at most one setting per code when it reaches the
	 * dao.
	 */
	private Map<Setting.Code, Setting> settings;

	public UpdateSettingAsyncTask(Context context, Map<Setting.Code, Setting> settings) {
		super(context);
		this.settings = settings;
	}

	/**
	 * Never returns null. The catches go from specific to general, and the last one turns any
	 * other failure into a generic error.
	 */
	protected AsyncTaskResult updateSetting() {
		SettingDao dao = this.getDao(SettingDao.class);
		AsyncTaskResult result = null;
		try {
			dao.update(this.settings);
			result = AsyncTaskResult.success();
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when updating settings.", e);
			result = AsyncTaskResult.errorDb();
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when updating settings.", e);
			result = new AsyncTaskResult(this.toErrorStatus(e));
		} catch (AlreadyExistsException e) {
			LogUtils.e("Encountered an already exists error when updating settings.", e);
			result = AsyncTaskResult.errorAlreadyExists();
			// Only the already-exists and dirty-data results copy the exception message.
			result.setMessage(e.getMessage());
		} catch (UpdateDirtyDataException e) {
			LogUtils.e("Encountered a update dirty error when updating settings.", e);
			result = AsyncTaskResult.errorUpdateDirtyData();
			result.setMessage(e.getMessage());
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when updating settings.", e);
			result = AsyncTaskResult.error();
		}
		return result;
	}

	@Override
	protected Object doInBackground(Object[] objects) {
		return this.updateSetting();
	}
}
