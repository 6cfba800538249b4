/*
 * Wraps a single customer detail load: either an error code, or one CustomerVo stored with error
 * code 0.
 */
package ue.core.bas.asynctask.result;

import ue.core.bas.vo.CustomerVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadCustomerDetailAsyncTaskResult extends AsyncTaskResult {

	private CustomerVo customer;

	public LoadCustomerDetailAsyncTaskResult(int errorCode) {
		super(errorCode);
	}

	public LoadCustomerDetailAsyncTaskResult(CustomerVo customer) {
		super(0);
		this.customer = customer;
	}

	/**
	 * Null after an error result.
	 */
	public CustomerVo getCustomer() {
		return customer;
	}

}
