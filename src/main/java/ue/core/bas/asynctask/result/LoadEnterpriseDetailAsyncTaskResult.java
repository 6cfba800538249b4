/*
 * Wraps a single enterprise detail load: either an error code, or the Enterprise stored with error
 * code 0.
 */
package ue.core.bas.asynctask.result;

import ue.core.bas.entity.Enterprise;
import ue.core.common.asynctask.result.AsyncTaskResult;

public class LoadEnterpriseDetailAsyncTaskResult extends AsyncTaskResult {

	private Enterprise enterprise;
	
	public LoadEnterpriseDetailAsyncTaskResult(int errorCode) {
		super(errorCode);
	}
	
	public LoadEnterpriseDetailAsyncTaskResult(Enterprise enterprise) {
		super(0);
		this.enterprise = enterprise;
	}

	/**
	 * Null after an error result.
	 */
	public Enterprise getEnterprise() {
		return enterprise;
	}

}
