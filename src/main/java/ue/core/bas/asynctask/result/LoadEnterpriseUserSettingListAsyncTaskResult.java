/*
 * Wraps a load of enterprise user settings keyed by their EnterpriseUserSetting.Code: either an
 * error code, or the map stored with error code 0.
 */
package ue.core.bas.asynctask.result;

import java.util.Map;

import ue.core.bas.entity.EnterpriseUserSetting;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadEnterpriseUserSettingListAsyncTaskResult extends AsyncTaskResult {

	/**
	 * Map from setting code to its setting; null on the error path.
	 */
	private Map<EnterpriseUserSetting.Code, EnterpriseUserSetting> enterpriseUserSettings;

	public LoadEnterpriseUserSettingListAsyncTaskResult(int errorCode) {
		super(errorCode);
	}

	public LoadEnterpriseUserSettingListAsyncTaskResult(Map<EnterpriseUserSetting.Code, EnterpriseUserSetting> enterpriseUserSettings) {
		super(0);
		this.enterpriseUserSettings = enterpriseUserSettings;
	}

	public Map<EnterpriseUserSetting.Code, EnterpriseUserSetting> getEnterpriseUserSettings() {
		return enterpriseUserSettings;
	}
}
