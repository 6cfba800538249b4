/*
 * Carries return reasons as a list of strings under return code 0, or only a return code with a
 * null list when built from an int.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 异步任务：获取退货原因列表
 */
public final class LoadReturnReasonListAsyncTaskResult extends AsyncTaskResult {

    private List<String> returnReasons;

    public LoadReturnReasonListAsyncTaskResult(int returnCode) {
        super(returnCode);
    }

    public LoadReturnReasonListAsyncTaskResult(List<String> returnReasons) {
        super(0);

        this.returnReasons = returnReasons;
    }

    public List<String> getReturnReasons() {
        return returnReasons;
    }
}
