/*
 * Holds the StockDynamicPinRatioVo rows from an async load. The error-code constructor leaves them
 * null, while the list constructor keeps the list by reference under error code 0.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.StockDynamicPinRatioVo;

/**
 * 库存动销异步任务结果
 */
public final class LoadStockDynamicPinRatioAsyncTaskResult extends AsyncTaskResult {

    private List<StockDynamicPinRatioVo> stockDynamicPinRatioVos;

    public LoadStockDynamicPinRatioAsyncTaskResult(int errorCode) {
        super(errorCode);
    }

    public LoadStockDynamicPinRatioAsyncTaskResult(List<StockDynamicPinRatioVo> stockDynamicPinRatioVos) {
        super(0);

        this.stockDynamicPinRatioVos = stockDynamicPinRatioVos;
    }

    public List<StockDynamicPinRatioVo> getStockDynamicPinRatioVos() {
        return stockDynamicPinRatioVos;
    }
}
