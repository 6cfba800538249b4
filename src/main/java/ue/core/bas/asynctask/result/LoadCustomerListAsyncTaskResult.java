/*
 * Wraps a customer-list load: an error code alone, or the customers stored with error code 0.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.entity.Customer;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadCustomerListAsyncTaskResult extends AsyncTaskResult {
	private List<Customer> customers;

	public LoadCustomerListAsyncTaskResult(int errorCode) {
		super(errorCode);
	}

	public LoadCustomerListAsyncTaskResult(List<Customer> customers) {
		super(0);
		this.customers = customers;
	}

	/**
	 * Returns null if built from an error code.
	 */
	public List<Customer> getCustomers() {
		return customers;
	}
}
