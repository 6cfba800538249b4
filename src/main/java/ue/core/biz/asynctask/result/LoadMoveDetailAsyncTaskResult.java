/*
 * Pairs a stock move header with its detail lines from one load, or carries only an error type on
 * failure.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.vo.MoveDtlVo;
import ue.core.biz.vo.MoveVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 移库单明细异步操作结果
 */
public final class LoadMoveDetailAsyncTaskResult extends AsyncTaskResult {

    private MoveVo move;
    private List<MoveDtlVo> moveDtls;

    /**
     * Header and lines both stay null.
     */
    public LoadMoveDetailAsyncTaskResult(int errorType) {
        super(errorType);
    }

    /**
     * Passes 0 as the error type.
     */
    public LoadMoveDetailAsyncTaskResult(MoveVo move, List<MoveDtlVo> moveDtls) {
        super(0);
        this.move = move;
        this.moveDtls = moveDtls;
    }

    public MoveVo getMove() {
        return move;
    }

    public List<MoveDtlVo> getMoveDtls() {
        return moveDtls;
    }
}
