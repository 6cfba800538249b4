/*
 * Pairs a stock-check header with its detail lines from one load, or carries only an error type on
 * failure.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.entity.CheckStock;
import ue.core.biz.vo.CheckStockDtlVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 盘点单明细异步操作结果
 */
public final class LoadCheckStockDetailAsyncTaskResult extends AsyncTaskResult {

    private CheckStock checkStock;
    private List<CheckStockDtlVo> checkStockDtls;

    /**
     * Both header and lines stay null after this constructor.
     */
    public LoadCheckStockDetailAsyncTaskResult(int errorType) {
        super(errorType);
    }

    /**
     * Passes 0 as the error type and sets both parts at once.
     */
    public LoadCheckStockDetailAsyncTaskResult(CheckStock checkStock, List<CheckStockDtlVo> checkStockDtls) {
        super(0);
        this.checkStock = checkStock;
        this.checkStockDtls = checkStockDtls;
    }

    public CheckStock getCheckStock() {
        return checkStock;
    }

    public List<CheckStockDtlVo> getCheckStockDtls() {
        return checkStockDtls;
    }
}
