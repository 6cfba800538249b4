/*
 * Carries a single string from a receipt task alongside code 0, or only a status code with
 * getCodeUrl returning null.
 */
package ue.core.biz.asynctask.result;

import ue.core.common.asynctask.result.AsyncTaskResult;

public final class ReceiptAsyncTaskResult extends AsyncTaskResult {
	private String codeUrl;
	
	public ReceiptAsyncTaskResult(int code) {
		super(code);
	}
	
	public ReceiptAsyncTaskResult(String codeUrl) {
		super(0);
		this.codeUrl = codeUrl;
	}

	public String getCodeUrl() {
		return codeUrl;
	}

}
