/*
 * Wraps a list of inner fee records, or an error type when loading failed.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.vo.InnerFeeVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 加载内部费用列表异步操作结果
 */
public final class LoadInnerFeeListAsyncTaskResult extends AsyncTaskResult {

    private List<InnerFeeVo> innerFees;

    /**
     * Leaves the list null; the list constructor passes 0 instead.
     */
    public LoadInnerFeeListAsyncTaskResult(int errorType) {
        super(errorType);
    }

    public LoadInnerFeeListAsyncTaskResult(List<InnerFeeVo> innerFees) {
        super(0);
        this.innerFees = innerFees;
    }

    public List<InnerFeeVo> getInnerFees() {
        return innerFees;
    }
}
