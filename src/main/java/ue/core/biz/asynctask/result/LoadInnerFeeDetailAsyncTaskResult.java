/*
 * Carries one inner fee record's details, or only an error type when the load failed.
 */
package ue.core.biz.asynctask.result;

import ue.core.biz.vo.InnerFeeVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 内部费用详情异步操作结果
 */
public final class LoadInnerFeeDetailAsyncTaskResult extends AsyncTaskResult {

    private InnerFeeVo innerFee;

    /**
     * Leaves the fee null.
     */
    public LoadInnerFeeDetailAsyncTaskResult(int errorType) {
        super(errorType);
    }

    /**
     * Passes 0 as the error type.
     */
    public LoadInnerFeeDetailAsyncTaskResult(InnerFeeVo innerFee) {
        super(0);
        this.innerFee = innerFee;
    }

    public InnerFeeVo getInnerFee() {
        return innerFee;
    }
}
