/*
 * Wraps the stock-check orders loaded as a list, or an error type if loading failed.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.entity.CheckStock;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 列表方式加载盘点单异步操作结果
 */
public final class LoadCheckStockListAsyncTaskResult extends AsyncTaskResult {

    private List<CheckStock> checkStocks;

    /**
     * Leaves the list null, so read it only after checking the error type.
     */
    public LoadCheckStockListAsyncTaskResult(int errorType) {
        super(errorType);
    }

    public LoadCheckStockListAsyncTaskResult(List<CheckStock> checkStocks) {
        super(0);
        this.checkStocks = checkStocks;
    }

    public List<CheckStock> getCheckStocks() {
        return checkStocks;
    }
}
