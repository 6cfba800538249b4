/*
 * Carries one fee order's details, or only an error type when the load failed.
 */
package ue.core.biz.asynctask.result;

import ue.core.biz.vo.FeeVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 查询费用单详情异步操作结果
 */
public final class LoadFeeDetailAsyncTaskResult extends AsyncTaskResult {

    private FeeVo fee;

    /**
     * Leaves the fee null.
     */
    public LoadFeeDetailAsyncTaskResult(int errorType) {
        super(errorType);
    }

    /**
     * Passes 0 as the error type.
     */
    public LoadFeeDetailAsyncTaskResult(FeeVo fee) {
        super(0);
        this.fee = fee;
    }

    public FeeVo getFee() {
        return fee;
    }
}
