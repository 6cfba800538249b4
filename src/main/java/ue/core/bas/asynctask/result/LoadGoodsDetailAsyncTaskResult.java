/*
 * Wraps one goods detail load: either an error code, or the GoodsVo stored with error code 0.
 */
package ue.core.bas.asynctask.result;

import ue.core.bas.vo.GoodsVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadGoodsDetailAsyncTaskResult extends AsyncTaskResult {
	private GoodsVo goods;

	public LoadGoodsDetailAsyncTaskResult(int errorCode) {
		super(errorCode);
	}

	public LoadGoodsDetailAsyncTaskResult(GoodsVo goods) {
		super(0);
		this.goods = goods;
	}

	/**
	 * Null after an error.
	 */
	public GoodsVo getGoods() {
		return goods;
	}
}
