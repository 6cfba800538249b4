/*
 * Pairs a borrow order header with its detail lines from one detail load, or carries only an error
 * type when the load failed.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.entity.BorrowInOut;
import ue.core.biz.vo.BorrowInOutDtlVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 查询借调单详情异步操作结果
 */
public final class LoadBorrowInOutDetailAsyncTaskResult extends AsyncTaskResult {

    private BorrowInOut borrowInOut;
    private List<BorrowInOutDtlVo> borrowInOutDtls;

    /**
     * Both fields stay null after this constructor.
     */
    public LoadBorrowInOutDetailAsyncTaskResult(int errorType) {
        super(errorType);
    }

    /**
     * Sets header and lines together and passes 0 as the error type.
     */
    public LoadBorrowInOutDetailAsyncTaskResult(BorrowInOut borrowInOut, List<BorrowInOutDtlVo> borrowInOutDtls) {
        super(0);
        this.borrowInOut = borrowInOut;
        this.borrowInOutDtls = borrowInOutDtls;
    }

    public BorrowInOut getBorrowInOut() {
        return borrowInOut;
    }

    public List<BorrowInOutDtlVo> getBorrowInOutDtls() {
        return borrowInOutDtls;
    }
}
