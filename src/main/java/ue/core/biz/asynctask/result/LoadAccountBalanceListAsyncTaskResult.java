/*
 * Wraps a list of account balances, or an error type when loading failed.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.vo.AccountBalanceVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 账户余额列表异步操作结果
 */
public final class LoadAccountBalanceListAsyncTaskResult extends AsyncTaskResult {

    private List<AccountBalanceVo> accountBalances;

    /**
     * Leaves the list null; the list constructor passes 0 as the error type instead.
     */
    public LoadAccountBalanceListAsyncTaskResult(int errorType) {
        super(errorType);
    }

    public LoadAccountBalanceListAsyncTaskResult(List<AccountBalanceVo> accountBalances) {
        super(0);
        this.accountBalances = accountBalances;
    }

    public List<AccountBalanceVo> getAccountBalances() {
        return accountBalances;
    }
}
