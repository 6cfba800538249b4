/*
 * Carries the outcome of loading daily receivable totals as ReceivableTotalDayVo rows, or only a
 * result code.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.ReceivableTotalDayVo;

public class LoadReceivableTotalDailyListAsyncTaskResult extends AsyncTaskResult {
    private List<ReceivableTotalDayVo> receivableTotalDayVos;

    /**
     * receivableTotalDayVos stays null on this path.
     */
    public LoadReceivableTotalDailyListAsyncTaskResult(int returnCode) {
        super(returnCode);
    }

    /**
     * Sets code 0 and stores the list as passed, so an empty list and a null list both reach the
     * getter unchanged.
     */
    public LoadReceivableTotalDailyListAsyncTaskResult(List<ReceivableTotalDayVo> receivableTotalDayVos) {
        super(0);
        this.receivableTotalDayVos = receivableTotalDayVos;
    }

    public List<ReceivableTotalDayVo> getReceivableTotalDayVos() {
        return receivableTotalDayVos;
    }
}
