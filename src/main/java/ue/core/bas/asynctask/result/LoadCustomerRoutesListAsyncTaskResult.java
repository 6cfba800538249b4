/*
 * Wraps a customer-route list load: an error code alone, or the CustomerRouteVo list stored with
 * error code 0.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.vo.CustomerRouteVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadCustomerRoutesListAsyncTaskResult extends
		AsyncTaskResult {

	private List<CustomerRouteVo> customerRoutes;
	
	public LoadCustomerRoutesListAsyncTaskResult(int errorCode) {
		super(errorCode);
	}
	
	public LoadCustomerRoutesListAsyncTaskResult(List<CustomerRouteVo> customerRoutes) {
		super(0);
		this.customerRoutes = customerRoutes;
	}

	/**
	 * Returns the stored list reference; null after an error.
	 */
	public List<CustomerRouteVo> getCustomerRoutes() {
		return customerRoutes;
	}

}
