/*
 * Wraps one goods price category detail load: an error code alone, or the GoodsPriceCategory
 * stored with error code 0 passed to the superclass.
 */
package ue.core.bas.asynctask.result;

import ue.core.bas.entity.GoodsPriceCategory;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadGoodsPriceCategoryDetailAsyncTaskResult extends AsyncTaskResult {
	private GoodsPriceCategory goodsPriceCategory;

	public LoadGoodsPriceCategoryDetailAsyncTaskResult(int errorCode) {
		super(errorCode);
	}
	
	public LoadGoodsPriceCategoryDetailAsyncTaskResult(GoodsPriceCategory goodsPriceCategory) {
		super(0);
		this.goodsPriceCategory = goodsPriceCategory;
	}

	/**
	 * Null after an error.
	 */
	public GoodsPriceCategory getGoodsPriceCategory() {
		return goodsPriceCategory;
	}
}
