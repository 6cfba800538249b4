/*
 * Wraps a goods-list load: an error code alone, or the GoodsVo list stored with error code 0.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.vo.GoodsVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadGoodsListAsyncTaskResult extends AsyncTaskResult {
	private List<GoodsVo> goodsList;

	public LoadGoodsListAsyncTaskResult(int errorCode) {
		super(errorCode);
	}

	public LoadGoodsListAsyncTaskResult(List<GoodsVo> goodsList) {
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
