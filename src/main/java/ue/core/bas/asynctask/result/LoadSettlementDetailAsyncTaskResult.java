/*
 * Wraps one Settlement with return code 0, or only a result code when built from an int, so
 * getSettlement returns null in that case.
 */
package ue.core.bas.asynctask.result;

import ue.core.bas.entity.Settlement;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 异步任务：获取结算详细信息
 */
public final class LoadSettlementDetailAsyncTaskResult extends AsyncTaskResult {
    private Settlement settlement;

    public LoadSettlementDetailAsyncTaskResult(int resultCode) {
        super(resultCode);
    }

    public LoadSettlementDetailAsyncTaskResult(Settlement settlement) {
        super(0);

        this.settlement = settlement;
    }

    public Settlement getSettlement() {
        return settlement;
    }
}
