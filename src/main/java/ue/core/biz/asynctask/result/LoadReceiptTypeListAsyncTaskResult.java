/*
 * Returns a plain list of receipt type strings from a load, with code 0 when the list is supplied
 * and a null list when only a code is given.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadReceiptTypeListAsyncTaskResult extends AsyncTaskResult {
	private List<String> receiptTypes;
	
	public LoadReceiptTypeListAsyncTaskResult(int code) {
		super(code);
	}
	
	public LoadReceiptTypeListAsyncTaskResult(List<String> receiptTypes) {
		super(0);
		this.receiptTypes = receiptTypes;
	}

	public List<String> getReceiptTypes() {
		return receiptTypes;
	}
	
}
