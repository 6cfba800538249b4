/*
 * Holds a pre-receipt list from a load. Construction from the list always records code 0, and
 * construction from a code alone leaves the list null.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.vo.PreReceiptVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadPreReceiptListAsyncTaskResult extends AsyncTaskResult {
	private List<PreReceiptVo> preReceiptVos;
	
	public LoadPreReceiptListAsyncTaskResult(int code) {
		super(code);
	}
	
	public LoadPreReceiptListAsyncTaskResult(List<PreReceiptVo> preReceiptVos) {
		super(0);
		this.preReceiptVos = preReceiptVos;
	}

	public List<PreReceiptVo> getPreReceiptVos() {
		return preReceiptVos;
	}
	
}
