/*
 * Wraps a goods-for-move list load: an error code alone, or the GoodsVoForMove list stored with
 * error code 0.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.vo.GoodsVoForMove;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadGoodsListForMoveAsyncTaskResult extends
		AsyncTaskResult {

	private List<GoodsVoForMove> goodsVoForMoves;
	
	public LoadGoodsListForMoveAsyncTaskResult(int errorCode) {
		super(errorCode);
	}
	
	public LoadGoodsListForMoveAsyncTaskResult(List<GoodsVoForMove> goodsVoForMoves) {
		super(0);
		this.goodsVoForMoves = goodsVoForMoves;
	}

	/**
	 * Returns the stored list reference, or null after an error.
	 */
	public List<GoodsVoForMove> getGoodsVoForMoves() {
		return goodsVoForMoves;
	}

}
