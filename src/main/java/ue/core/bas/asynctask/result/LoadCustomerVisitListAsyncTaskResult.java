/*
 * Wraps a customer-visit list load: either an error code, or the CustomerVisitVo list stored with
 * error code 0.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.vo.CustomerVisitVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadCustomerVisitListAsyncTaskResult extends
		AsyncTaskResult {

	private List<CustomerVisitVo> customerVisits;

	public LoadCustomerVisitListAsyncTaskResult(int errorCode) {
		super(errorCode);
	}

	public LoadCustomerVisitListAsyncTaskResult(List<CustomerVisitVo> customerVisits) {
		super(0);
		this.customerVisits = customerVisits;
	}

	/**
	 * Null when built from an error code.
	 */
	public List<CustomerVisitVo> getCustomerVisitVos() {
		return customerVisits;
	}

}
