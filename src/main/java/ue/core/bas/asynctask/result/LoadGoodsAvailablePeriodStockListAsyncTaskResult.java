/*
 * Wraps a goods available-period stock list load: an error code alone, or the
 * GoodsAvailablePeriodStockVo list stored with error code 0.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.vo.GoodsAvailablePeriodStockVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadGoodsAvailablePeriodStockListAsyncTaskResult extends AsyncTaskResult {
	
	private List<GoodsAvailablePeriodStockVo> goodsAvailablePeriodStocks;
	
	public LoadGoodsAvailablePeriodStockListAsyncTaskResult(int errorCode) {
		super(errorCode);
	}
	
	public LoadGoodsAvailablePeriodStockListAsyncTaskResult(List<GoodsAvailablePeriodStockVo> goodsAvailablePeriodStocks) {
		super(0);
		this.goodsAvailablePeriodStocks = goodsAvailablePeriodStocks;
	}
	
	/**
	 * Returns the list given to the constructor, or null when only an error code was given.
	 */
	public List<GoodsAvailablePeriodStockVo> getGoodsAvailablePeriodStockVos() {
		return goodsAvailablePeriodStocks;
	}

}
