/*
 * Carries the outcome of loading owe-order receive records. The list constructor passes code 0
 * upward and stores the list reference unchanged, and the code-only constructor leaves
 * getOweOrderReceives returning null.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.entity.OweOrderReceive;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadOweOrderReceiveListAsyncTaskResult extends AsyncTaskResult {
	private List<OweOrderReceive> oweOrderReceives;

	public LoadOweOrderReceiveListAsyncTaskResult(int code) {
		super(code);
	}

	public LoadOweOrderReceiveListAsyncTaskResult(List<OweOrderReceive> oweOrderReceives) {
		super(0);
		this.oweOrderReceives = oweOrderReceives;
	}

	public List<OweOrderReceive> getOweOrderReceives() {
		return oweOrderReceives;
	}
	
}
