/*
 * Wraps a goods-category list load: an error code alone, or the GoodsCategory list stored with
 * error code 0.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.entity.GoodsCategory;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadGoodsCategoryListAsyncTaskResult extends
		AsyncTaskResult {

	private List<GoodsCategory> goodsCategories;
	
	public LoadGoodsCategoryListAsyncTaskResult(int errorCode) {
		super(errorCode);
	}
	
	public LoadGoodsCategoryListAsyncTaskResult(List<GoodsCategory> goodsCategories) {
		super(0);
		this.goodsCategories = goodsCategories;
	}

	/**
	 * Returns the stored list reference, or null after an error.
	 */
	public List<GoodsCategory> getGoodsCategories() {
		return goodsCategories;
	}

}
