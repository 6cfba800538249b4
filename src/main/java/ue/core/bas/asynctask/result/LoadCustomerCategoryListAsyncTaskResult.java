/*
 * Wraps a customer-category load: an error code alone, or the categories as plain strings with
 * error code 0 given to the superclass.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadCustomerCategoryListAsyncTaskResult extends AsyncTaskResult {
	private List<String> customerCategories;
	
	public LoadCustomerCategoryListAsyncTaskResult(int errorCode) {
		super(errorCode);
	}
	
	public LoadCustomerCategoryListAsyncTaskResult(List<String> customerCategories) {
		super(0);
		this.customerCategories = customerCategories;
	}

	public List<String> getCustomerCategories() {
		return customerCategories;
	}
}
