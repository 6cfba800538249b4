/*
 * Holds an experience login outcome: an error code such as ERROR_CAPTCHA, or the enterprise user
 * list, built with error code 0.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public class ExperienceLoginAsyncTaskResult extends AsyncTaskResult {
	public static final int ERROR_CAPTCHA = 100;
	
	/**
	 * Null when built from an error code alone.
	 */
	private List<EnterpriseUserVo> enterpriseUsers;

	public ExperienceLoginAsyncTaskResult(int errorCode) {
		super(errorCode);
	}

	public ExperienceLoginAsyncTaskResult(List<EnterpriseUserVo> enterpriseUsers) {
		super(0);
		this.enterpriseUsers = enterpriseUsers;
	}

	public List<EnterpriseUserVo> getEnterpriseUser() {
		return this.enterpriseUsers;
	}
}
