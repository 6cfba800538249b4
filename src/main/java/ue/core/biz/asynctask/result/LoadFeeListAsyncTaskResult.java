/*
 * Pairs a list of fee orders with a FeeCountVo summary from the same query, or carries only an
 * error type on failure.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.vo.FeeCountVo;
import ue.core.biz.vo.FeeVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 查询费用单列表异步操作结果
 */
public final class LoadFeeListAsyncTaskResult extends AsyncTaskResult {

    private List<FeeVo> fees;
    private FeeCountVo countVo;

    /**
     * Both the list and the summary stay null here.
     */
    public LoadFeeListAsyncTaskResult(int errorType) {
        super(errorType);
    }

    public LoadFeeListAsyncTaskResult(List<FeeVo> fees, FeeCountVo countVo) {
        super(0);
        this.fees = fees;
        this.countVo = countVo;
    }

    public FeeCountVo getCountVo() {
        return countVo;
    }

    public List<FeeVo> getFees() {
        return fees;
    }
}
