/*
 * Carries target completion rows and one TargetCompletionCountVo summary out of an async load, or
 * an error code alone.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.TargetCompletionCountVo;
import ue.core.report.vo.TargetCompletionVo;

/**
 * 目标完成情况异步任务结果
 */
public final class LoadTargetCompletionAsyncTaskResult extends AsyncTaskResult {

    private List<TargetCompletionVo> targetCompletionVos;

    /**
     * A single object set only by the two-argument constructor; null otherwise.
     */
    private TargetCompletionCountVo targetCompletionCountVo;

    public LoadTargetCompletionAsyncTaskResult(int errorCode) {
        super(errorCode);
    }

    /**
     * Records error code 0 and stores both references unchanged, whether or not either is null.
     */
    public LoadTargetCompletionAsyncTaskResult(List<TargetCompletionVo> targetCompletionVos,
                                               TargetCompletionCountVo targetCompletionCountVo) {
        super(0);

        this.targetCompletionVos = targetCompletionVos;
        this.targetCompletionCountVo = targetCompletionCountVo;

    }

    public TargetCompletionCountVo getTargetCompletionCountVo() {
        return targetCompletionCountVo;
    }

    public List<TargetCompletionVo> getTargetCompletionVos() {
        return targetCompletionVos;
    }
}
