/*
 * Holds one pre-receipt detail from a load. The value constructor sets code 0, while a code-only
 * result yields null from getPreReceipt.
 */
package ue.core.biz.asynctask.result;

import ue.core.biz.vo.PreReceiptVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadPreReceiptDetailAsyncTaskResult extends AsyncTaskResult {
	private PreReceiptVo preReceipt;
	
	public LoadPreReceiptDetailAsyncTaskResult(int code) {
		super(code);
	}
	
	public LoadPreReceiptDetailAsyncTaskResult(PreReceiptVo preReceipt) {
		super(0);
		this.preReceipt = preReceipt;
	}

	public PreReceiptVo getPreReceipt() {
		return preReceipt;
	}
	
}
