/*
 * Wraps the list of borrow orders from a list query, or an error type when the query failed.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.entity.BorrowInOut;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 查询借调单列表异步操作结果
 */
public final class LoadBorrowInOutListAsyncTaskResult extends AsyncTaskResult {

    private List<BorrowInOut> borrowInOuts;

    /**
     * Leaves the list null; the list constructor passes 0 instead.
     */
    public LoadBorrowInOutListAsyncTaskResult(int errorType) {
        super(errorType);
    }

    public LoadBorrowInOutListAsyncTaskResult(List<BorrowInOut> borrowInOuts) {
        super(0);
        this.borrowInOuts = borrowInOuts;
    }

    public List<BorrowInOut> getBorrowInOuts() {
        return borrowInOuts;
    }
}
