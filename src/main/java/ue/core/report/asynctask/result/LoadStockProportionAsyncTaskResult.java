/*
 * Returns stock proportion rows together with a BigDecimal total of stock money, or an error code
 * with both unset.
 */
package ue.core.report.asynctask.result;

import java.math.BigDecimal;
import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.StockProportionVo;

/**
 * 库存占比异步任务结果
 */
public final class LoadStockProportionAsyncTaskResult extends AsyncTaskResult {

    private List<StockProportionVo> stockProportionVos;
    /**
     * The total is passed in by the caller, not computed from the rows here; null after the
     * error-code constructor.
     */
    private BigDecimal sumStockMoney;

    public LoadStockProportionAsyncTaskResult(int errorCode) {
        super(errorCode);
    }

    /**
     * Records error code 0 and keeps both values as given.
     */
    public LoadStockProportionAsyncTaskResult(List<StockProportionVo> stockProportionVos, BigDecimal sumStockMoney) {
        super(0);

        this.stockProportionVos = stockProportionVos;
        this.sumStockMoney = sumStockMoney;
    }

    public List<StockProportionVo> getStockProportionVos() {
        return stockProportionVos;
    }

    public BigDecimal getSumStockMoney() {
        return sumStockMoney;
    }
}
