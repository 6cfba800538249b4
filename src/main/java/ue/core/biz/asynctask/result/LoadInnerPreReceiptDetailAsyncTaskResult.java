/*
 * Carries one inner pre-receipt's details, or only an error type when the load failed.
 */
package ue.core.biz.asynctask.result;

import ue.core.biz.vo.InnerPreReceiptVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 内部预收款单详情异步操作结果
 */
public final class LoadInnerPreReceiptDetailAsyncTaskResult extends AsyncTaskResult {

    private InnerPreReceiptVo innerPreReceiptVo;

    /**
     * Leaves the record null, so check the error type first.
     */
    public LoadInnerPreReceiptDetailAsyncTaskResult(int errorType) {
        super(errorType);
    }

    /**
     * Passes 0 as the error type.
     */
    public LoadInnerPreReceiptDetailAsyncTaskResult(InnerPreReceiptVo innerPreReceiptVo) {
        super(0);
        this.innerPreReceiptVo = innerPreReceiptVo;
    }

    public InnerPreReceiptVo getInnerPreReceiptVo() {
        return innerPreReceiptVo;
    }
}
