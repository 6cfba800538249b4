/*
 * Wraps one enterprise user setting load: an error code alone, or the EnterpriseUserSetting stored
 * with error code 0 passed to the superclass.
 */
package ue.core.bas.asynctask.result;

import ue.core.bas.entity.EnterpriseUserSetting;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadEnterpriseUserSettingDetailAsyncTaskResult extends AsyncTaskResult {

	private EnterpriseUserSetting enterpriseUserSetting;

	public LoadEnterpriseUserSettingDetailAsyncTaskResult(int errorCode) {
		super(errorCode);
	}

	public LoadEnterpriseUserSettingDetailAsyncTaskResult(EnterpriseUserSetting enterpriseUserSetting) {
		super(0);
		this.enterpriseUserSetting = enterpriseUserSetting;
	}

	/**
	 * Null when built from an error code.
	 */
	public EnterpriseUserSetting getEnterpriseUserSetting() {
		return enterpriseUserSetting;
	}
}
