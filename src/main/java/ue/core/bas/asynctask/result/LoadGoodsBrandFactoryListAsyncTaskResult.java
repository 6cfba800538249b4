/*
 * Wraps a brand factory list load: an error code alone, or the factories as strings with error
 * code 0.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadGoodsBrandFactoryListAsyncTaskResult extends
		AsyncTaskResult {

	private List<String> factories;
	
	public LoadGoodsBrandFactoryListAsyncTaskResult(int errorCode) {
		super(errorCode);
	}
	
	public LoadGoodsBrandFactoryListAsyncTaskResult(List<String> factories) {
		super(0);
		this.factories = factories;
	}

	/**
	 * Null after an error.
	 */
	public List<String> getFactory() {
		return factories;
	}
}
