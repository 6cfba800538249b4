/*
 * Wraps a goods-brand list load: either an error code, or the brands as strings with error code 0.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadGoodsBrandListAsyncTaskResult extends
		AsyncTaskResult {

	private List<String> goodsBrands;
	
	public LoadGoodsBrandListAsyncTaskResult(int errorCode) {
		super(errorCode);
	}
	
	public LoadGoodsBrandListAsyncTaskResult(List<String> goodsBrands) {
		super(0);
		this.goodsBrands = goodsBrands;
	}

	/**
	 * Null after an error.
	 */
	public List<String> getGoodsBrands() {
		return goodsBrands;
	}
}
