/*
 * Wraps a goods price category list load: either an error code, or the categories as plain strings
 * with error code 0.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadGoodsPriceCategoryListAsyncTaskResult extends
		AsyncTaskResult {

	private List<String> goodsPriceCategories;
	
	public LoadGoodsPriceCategoryListAsyncTaskResult(int errorCode) {
		super(errorCode);
	}
	
	public LoadGoodsPriceCategoryListAsyncTaskResult(List<String> goodsPriceCategories) {
		super(0);
		this.goodsPriceCategories = goodsPriceCategories;
	}

	/**
	 * Null after an error result.
	 */
	public List<String> getGoodsPriceCategories() {
		return goodsPriceCategories;
	}

}
