/*
 * Pairs historical price entries with a minimum price from the same load, or carries only an error
 * type on failure.
 */
package ue.core.biz.asynctask.result;

import java.math.BigDecimal;
import java.util.List;

import ue.core.biz.vo.HistoryPriceVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 历史价格列表异步操作结果
 */
public final class LoadHistoryPriceListAsyncTaskResult extends AsyncTaskResult {

    private List<HistoryPriceVo> historyPrices;
    /**
     * Supplied by the caller as a separate value, not computed from historyPrices here.
     */
    private BigDecimal minPrice;

    /**
     * Both fields stay null.
     */
    public LoadHistoryPriceListAsyncTaskResult(int errorType) {
        super(errorType);
    }

    public LoadHistoryPriceListAsyncTaskResult(List<HistoryPriceVo> historyPrices, BigDecimal minPrice) {
        super(0);
        this.historyPrices = historyPrices;
        this.minPrice = minPrice;
    }

    public List<HistoryPriceVo> getHistoryPrices() {
        return historyPrices;
    }

    public BigDecimal getMinPrice() {
        return minPrice;
    }
}
