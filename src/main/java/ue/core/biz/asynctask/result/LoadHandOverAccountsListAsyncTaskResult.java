/*
 * Wraps hand-over records from a list query, or an error type on failure; unlike the other result
 * classes here it is not final, so it can be subclassed.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.entity.HandOverAccounts;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 交接单列表查询异步操作结果
 */
public class LoadHandOverAccountsListAsyncTaskResult extends AsyncTaskResult {
    private List<HandOverAccounts> handOverAccounts;

    /**
     * Leaves the list null; the list constructor passes 0 instead.
     */
    public LoadHandOverAccountsListAsyncTaskResult(int errorType) {
        super(errorType);
    }

    public LoadHandOverAccountsListAsyncTaskResult(List<HandOverAccounts> handOverAccounts) {
        super(0);
        this.handOverAccounts = handOverAccounts;
    }

    public List<HandOverAccounts> getHandOverAccounts() {
        return handOverAccounts;
    }
}
