/*
 * Wraps a receipt list load. The list constructor sets code 0 and keeps the list reference, while
 * the code constructor leaves getReceipts returning null.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.vo.ReceiptVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadReceiptListAsyncTaskResult extends AsyncTaskResult {
	private List<ReceiptVo> receipts;
	
	public LoadReceiptListAsyncTaskResult(int code) {
		super(code);
	}
	
	public LoadReceiptListAsyncTaskResult(List<ReceiptVo> receipts) {
		super(0);
		this.receipts = receipts;
	}

	public  List<ReceiptVo> getReceipts() {
		return receipts;
	}
	
}
