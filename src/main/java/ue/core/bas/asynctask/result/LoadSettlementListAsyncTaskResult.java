/*
 * Holds the Settlement list from a load under return code 0; the int constructor stores only the
 * code, so getSettlements returns null.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.entity.Settlement;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 异步任务：获取结算列表
 */
public final class LoadSettlementListAsyncTaskResult extends AsyncTaskResult {

    private List<Settlement> settlements;

    public LoadSettlementListAsyncTaskResult(int returnCode) {
        super(returnCode);
    }

    public LoadSettlementListAsyncTaskResult(List<Settlement> settlements) {
        super(0);

        this.settlements = settlements;
    }

    public List<Settlement> getSettlements() {
        return settlements;
    }
}
