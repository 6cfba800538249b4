/*
 * Wraps a goods-for-purchase list load: either an error code, or the GoodsVo list stored with
 * error code 0.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.vo.GoodsVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadGoodsListForPurchaseAsyncTaskResult extends AsyncTaskResult {
	private List<GoodsVo> goodsList;

	public LoadGoodsListForPurchaseAsyncTaskResult(int errorCode) {
		super(errorCode);
	}

	public LoadGoodsListForPurchaseAsyncTaskResult(List<GoodsVo> goodsList) {
		super(0);
		this.goodsList = goodsList;
	}

	/**
	 * Null when built from an error code.
	 */
	public List<GoodsVo> getGoodses() {
		return goodsList;
	}
}
