/*
 * Wraps a customer store-format load: an error code alone, or the CustomerStoreFormatVo list
 * stored alongside error code 0.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.vo.CustomerStoreFormatVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadCustomerStoreFormatListAsyncTaskResult extends AsyncTaskResult {
	
	private List<CustomerStoreFormatVo> customerStoreFormats;
	
	public LoadCustomerStoreFormatListAsyncTaskResult(int errorCode) {
		super(errorCode);
	}
	
	public LoadCustomerStoreFormatListAsyncTaskResult(List<CustomerStoreFormatVo> customerStoreFormats) {
		super(0);
		this.customerStoreFormats = customerStoreFormats;
	}
	
	/**
	 * Returns the list given to the constructor, or null after an error.
	 */
	public List<CustomerStoreFormatVo> getCustomerStoreFormatVos() {
		return customerStoreFormats;
	}

}
