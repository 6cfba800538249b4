/*
 * Wraps a gift-type list load: either an error code, or the gift types as strings with error code
 * 0.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadGiftTypeListAsyncTaskResult extends AsyncTaskResult {
	private List<String> giftTypes;

	public LoadGiftTypeListAsyncTaskResult(int errorCode) {
		super(errorCode);
	}

	public LoadGiftTypeListAsyncTaskResult(List<String> giftTypes) {
		super(0);
		this.giftTypes = giftTypes;
	}

	public List<String> getGiftTypes() {
		return giftTypes;
	}
}
