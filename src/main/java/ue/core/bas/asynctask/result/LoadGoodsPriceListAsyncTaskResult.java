/*
 * Wraps a goods price list load: an error code alone, or the GoodsPriceVo list stored with error
 * code 0.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.vo.GoodsPriceVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadGoodsPriceListAsyncTaskResult extends
		AsyncTaskResult {
	
	private List<GoodsPriceVo> goodsPrices;
	
	public LoadGoodsPriceListAsyncTaskResult(int errorCode) {
		super(errorCode);
	}
	
	public LoadGoodsPriceListAsyncTaskResult(List<GoodsPriceVo> goodsPrices) {
		super(0);
		this.goodsPrices = goodsPrices;
	}

	/**
	 * Null when built from an error code.
	 */
	public List<GoodsPriceVo> getGoodsPrices() {
		return goodsPrices;
	}

}
