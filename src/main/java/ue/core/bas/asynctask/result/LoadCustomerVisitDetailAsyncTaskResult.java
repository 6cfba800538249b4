/*
 * Wraps a customer visit detail load: an error code alone, or a visit header with its detail rows,
 * both set together with error code 0.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.vo.CustomerVisitDtlVo;
import ue.core.bas.vo.CustomerVisitVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadCustomerVisitDetailAsyncTaskResult extends
		AsyncTaskResult {
	
	private CustomerVisitVo customerVisit;
	private List<CustomerVisitDtlVo> customerVisitDtls;

	/**
	 * Leaves both the visit and its detail list null.
	 */
	public LoadCustomerVisitDetailAsyncTaskResult(int errorCode) {
		super(errorCode);
	}
	
	public LoadCustomerVisitDetailAsyncTaskResult(CustomerVisitVo customerVisit, List<CustomerVisitDtlVo> customerVisitDtls) {
		super(0);
		this.customerVisit = customerVisit;
		this.customerVisitDtls = customerVisitDtls;
	}

	public List<CustomerVisitDtlVo> getCustomerVisitDtlVos() {
		return customerVisitDtls;
	}

	public CustomerVisitVo getCustomerVisitVo() {
		return customerVisit;
	}
	
}
