/*
 * Wraps a list of inner pre-receipt records, or an error type when loading failed.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.vo.InnerPreReceiptVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 加载内部预收款单列表异步操作结果
 */
public final class LoadInnerPreReceiptListAsyncTaskResult extends AsyncTaskResult {

    private List<InnerPreReceiptVo> innerPreReceiptVos;

    /**
     * Leaves the list null.
     */
    public LoadInnerPreReceiptListAsyncTaskResult(int errorType) {
        super(errorType);
    }

    /**
     * Passes 0 as the error type and keeps the given list reference.
     */
    public LoadInnerPreReceiptListAsyncTaskResult(List<InnerPreReceiptVo> innerPreReceiptVos) {
        super(0);
        this.innerPreReceiptVos = innerPreReceiptVos;
    }

    public List<InnerPreReceiptVo> getInnerPreReceiptVos() {
        return innerPreReceiptVos;
    }
}
