/*
 * Wraps stock move orders loaded as a list, or an error type on failure.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.entity.Move;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 列表方式加载移库单异步操作结果
 */
public final class LoadMoveListAsyncTaskResult extends AsyncTaskResult {

    private List<Move> moves;

    /**
     * Leaves the list null.
     */
    public LoadMoveListAsyncTaskResult(int errorType) {
        super(errorType);
    }

    /**
     * Passes 0 as the error type.
     */
    public LoadMoveListAsyncTaskResult(List<Move> moves) {
        super(0);
        this.moves = moves;
    }

    public List<Move> getMoves() {
        return moves;
    }
}
