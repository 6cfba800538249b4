/*
 * Carries a receivable money list from a load. Construction with the list always passes code 0 to
 * the superclass, and construction with a code alone leaves getReceivableMonies returning null.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.vo.ReceivableMoneyVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadReceivableMoneyListAsyncTaskResult extends AsyncTaskResult {
	private List<ReceivableMoneyVo> receivableMonies;
	
	public LoadReceivableMoneyListAsyncTaskResult(int code) {
		super(code);
	}
	
	public LoadReceivableMoneyListAsyncTaskResult(List<ReceivableMoneyVo> receivableMonies) {
		super(0);
		this.receivableMonies = receivableMonies;
	}

	public List<ReceivableMoneyVo> getReceivableMonies() {
		return receivableMonies;
	}
	
}
