/*
 * Wraps a goods order info load: an error code alone, or one GoodsOrderInfoVo stored with error
 * code 0.
 */
package ue.core.bas.asynctask.result;

import ue.core.bas.vo.GoodsOrderInfoVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadGoodsOrderInfoAsyncTaskResult extends
		AsyncTaskResult {

	private GoodsOrderInfoVo goodsOrderInfo;
	
	public LoadGoodsOrderInfoAsyncTaskResult(int errorCode) {
		super(errorCode);
	}
	
	public LoadGoodsOrderInfoAsyncTaskResult(GoodsOrderInfoVo goodsOrderInfo) {
		super(0);
		this.goodsOrderInfo = goodsOrderInfo;
	}

	/**
	 * Returns null after an error result.
	 */
	public GoodsOrderInfoVo getGoodsOrderInfoVo() {
		return goodsOrderInfo;
	}

}
