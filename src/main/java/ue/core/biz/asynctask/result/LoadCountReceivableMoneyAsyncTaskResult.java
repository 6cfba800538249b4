/*
 * Carries one receivable total as a BigDecimal, or an error type if counting failed.
 */
package ue.core.biz.asynctask.result;

import java.math.BigDecimal;

import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 统计应收金额异步操作结果
 */
public final class LoadCountReceivableMoneyAsyncTaskResult extends AsyncTaskResult {

    private BigDecimal cDebtMoney;

    /**
     * Leaves the amount null rather than zero.
     */
    public LoadCountReceivableMoneyAsyncTaskResult(int errorType) {
        super(errorType);
    }

    /**
     * Passes 0 as the error type.
     */
    public LoadCountReceivableMoneyAsyncTaskResult(BigDecimal cDebtMoney) {
        super(0);
        this.cDebtMoney = cDebtMoney;
    }

    public BigDecimal getcDebtMoney() {
        return cDebtMoney;
    }
}
