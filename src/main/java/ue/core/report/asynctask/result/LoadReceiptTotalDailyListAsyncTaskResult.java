/*
 * Carries the outcome of loading daily receipt totals as ReceiptTotalDayVo rows, or only a result
 * code.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.ReceiptTotalDayVo;

public class LoadReceiptTotalDailyListAsyncTaskResult extends AsyncTaskResult {
    private List<ReceiptTotalDayVo> receiptTotalDayVos;

    /**
     * The list stays null, so getReceiptTotalDayVos returns null.
     */
    public LoadReceiptTotalDailyListAsyncTaskResult(int returnCode) {
        super(returnCode);
    }

    /**
     * Always code 0, and the list is stored as passed, even when it is null.
     */
    public LoadReceiptTotalDailyListAsyncTaskResult(List<ReceiptTotalDayVo> receiptTotalDayVos) {
        super(0);
        this.receiptTotalDayVos = receiptTotalDayVos;
    }

    public List<ReceiptTotalDayVo> getReceiptTotalDayVos() {
        return receiptTotalDayVos;
    }
}
