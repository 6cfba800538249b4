/*
 * Wraps a recent goods price list load: an error code alone, or the GoodsRecentPriceVo list stored
 * with error code 0.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.vo.GoodsRecentPriceVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadGoodsRecentPriceListAsyncTaskResult extends
		AsyncTaskResult {
	
	private List<GoodsRecentPriceVo> goodsRecentPrices;
	
	public LoadGoodsRecentPriceListAsyncTaskResult(int errorCode) {
		super(errorCode);
	}

	public LoadGoodsRecentPriceListAsyncTaskResult(List<GoodsRecentPriceVo> goodsRecentPrices) {
		super(0);
		this.goodsRecentPrices = goodsRecentPrices;
	}

	/**
	 * Returns the stored list reference, or null after an error.
	 */
	public List<GoodsRecentPriceVo> getGoodsRecentPrices() {
		return goodsRecentPrices;
	}


}
