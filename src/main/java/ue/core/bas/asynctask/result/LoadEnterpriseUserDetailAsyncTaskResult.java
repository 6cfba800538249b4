/*
 * Wraps one enterprise user's detail load: an error code alone, or the EnterpriseUserVo stored
 * with error code 0.
 */
package ue.core.bas.asynctask.result;

import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadEnterpriseUserDetailAsyncTaskResult extends AsyncTaskResult {

	private EnterpriseUserVo enterpriseUser;

	public LoadEnterpriseUserDetailAsyncTaskResult(int errorCode) {
		super(errorCode);
	}

	public LoadEnterpriseUserDetailAsyncTaskResult(EnterpriseUserVo enterpriseUser) {
		super(0);
		this.enterpriseUser = enterpriseUser;
	}
	
	/**
	 * Returns null when only an error code was given.
	 */
	public EnterpriseUserVo getEnterpriseUser() {
		return enterpriseUser;
	}
	
}
