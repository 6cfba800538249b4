/*
 * Wraps the customers loaded for a route: either an error code, or the customer list with error
 * code 0 passed up.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.entity.Customer;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadCustomerListByRouteAsyncTaskResult extends AsyncTaskResult {
	private List<Customer> customers;

	public LoadCustomerListByRouteAsyncTaskResult(int errorCode) {
		super(errorCode);
	}

	public LoadCustomerListByRouteAsyncTaskResult(List<Customer> customers) {
		super(0);
		this.customers = customers;
	}

	/**
	 * Null on the error path.
	 */
	public List<Customer> getCustomers() {
		return customers;
	}
}
