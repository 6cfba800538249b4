/*
 * Wraps an enterprise-user list load: either an error code, or the EnterpriseUserVo list stored
 * alongside error code 0.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadEnterpriseUserListAsyncTaskResult extends AsyncTaskResult {

	private List<EnterpriseUserVo> enterpriseUsers;

	public LoadEnterpriseUserListAsyncTaskResult(int errorCode) {
		super(errorCode);
	}

	public LoadEnterpriseUserListAsyncTaskResult(List<EnterpriseUserVo> enterpriseUsers) {
		super(0);
		this.enterpriseUsers = enterpriseUsers;
	}

	/**
	 * Returns the constructor's list reference, or null after an error.
	 */
	public List<EnterpriseUserVo> getEnterpriseUsers() {
		return enterpriseUsers;
	}
	
}
