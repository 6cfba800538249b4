/*
 * Wraps a goods available-quantity load: an error code alone, or a HashMap of string keys to
 * untyped values stored with error code 0.
 */
package ue.core.bas.asynctask.result;

import java.util.HashMap;

import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadGoodsAvailableQtyAsyncTaskResult extends AsyncTaskResult {

	private HashMap<String,Object> goods;
	
	public LoadGoodsAvailableQtyAsyncTaskResult(int errorCode) {
		super(errorCode);
	}

	public LoadGoodsAvailableQtyAsyncTaskResult(HashMap<String,Object> goods) {
		super(0);
		this.goods = goods;
	}

	public HashMap<String,Object> getGoods() {
		return goods;
	}

}
