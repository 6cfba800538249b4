/*
 * Wraps one gift type detail load: an error code alone, or the GiftType stored with error code 0.
 */
package ue.core.bas.asynctask.result;

import ue.core.bas.entity.GiftType;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadGiftTypeDetailAsyncTaskResult extends AsyncTaskResult {
	private GiftType giftType;

	public LoadGiftTypeDetailAsyncTaskResult(int errorCode) {
		super(errorCode);
	}
	
	public LoadGiftTypeDetailAsyncTaskResult(GiftType giftType) {
		super(0);
		this.giftType = giftType;
	}

	/**
	 * Null after an error.
	 */
	public GiftType getGiftType() {
		return giftType;
	}
}
