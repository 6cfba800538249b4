/*
 * Wraps the stock validity-period records for goods, or an error type if loading failed.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.entity.GoodsStockAvailablePeriod;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 商品库存有效期列表异步操作结果
 */
public final class LoadGoodsStockAvailablePeriodListAsyncTaskResult extends AsyncTaskResult {

    private List<GoodsStockAvailablePeriod> goodsStockAvailablePeriods;

    /**
     * Leaves the list null.
     */
    public LoadGoodsStockAvailablePeriodListAsyncTaskResult(int errorType) {
        super(errorType);
    }

    /**
     * Passes 0 as the error type.
     */
    public LoadGoodsStockAvailablePeriodListAsyncTaskResult(List<GoodsStockAvailablePeriod> goodsStockAvailablePeriods) {
        super(0);
        this.goodsStockAvailablePeriods = goodsStockAvailablePeriods;
    }

    /**
     * Returns the whole list given to the constructor, or null after an error.
     */
    public List<GoodsStockAvailablePeriod> getGoodsStockAvailablePeriod() {
        return goodsStockAvailablePeriods;
    }

}
