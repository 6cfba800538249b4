/*
 * Wraps the borrow-in detail lines returned for an offsetting lookup, or an error type when it
 * failed.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.vo.BorrowInOutDtlVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 冲减时查询所有借入单商品
 */
public final class LoadBorrowInListForOutAsyncTaskResult extends AsyncTaskResult {

    private List<BorrowInOutDtlVo> borrowInOutDtls;

    /**
     * Leaves the list null, so the getter returns null on this path.
     */
    public LoadBorrowInListForOutAsyncTaskResult(int errorType) {
        super(errorType);
    }

    /**
     * Passes 0 as the error type.
     */
    public LoadBorrowInListForOutAsyncTaskResult(List<BorrowInOutDtlVo> borrowInOutDtls) {
        super(0);
        this.borrowInOutDtls = borrowInOutDtls;
    }

    public List<BorrowInOutDtlVo> getBorrowInOutDtls() {
        return borrowInOutDtls;
    }
}
