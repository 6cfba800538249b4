/*
 * Holds one receipt detail from a load, paired with code 0, or only a status code with getReceipt
 * returning null.
 */
package ue.core.biz.asynctask.result;

import ue.core.biz.vo.ReceiptVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadReceiptDetailAsyncTaskResult extends AsyncTaskResult {
	private ReceiptVo receipt;
	
	public LoadReceiptDetailAsyncTaskResult(int code) {
		super(code);
	}
	
	public LoadReceiptDetailAsyncTaskResult(ReceiptVo receipt) {
		super(0);
		this.receipt = receipt;
	}

	public ReceiptVo getReceipt() {
		return receipt;
	}
	
}
