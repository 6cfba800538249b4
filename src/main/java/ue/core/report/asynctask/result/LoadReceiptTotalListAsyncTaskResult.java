/*
 * Carries the outcome of loading receipt totals: ReceiptTotalVo rows with one CountVo summary, or
 * a result code alone.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.ReceiptTotalVo;

public class LoadReceiptTotalListAsyncTaskResult extends AsyncTaskResult {
    private List<ReceiptTotalVo> receiptTotalVos;

    private CountVo countVo;

    /**
     * Leaves both fields null.
     */
    public LoadReceiptTotalListAsyncTaskResult(int returnCode) {
        super(returnCode);
    }

    /**
     * Sets code 0 and keeps both arguments by reference. The summary is not recomputed from the
     * rows.
     */
    public LoadReceiptTotalListAsyncTaskResult(List<ReceiptTotalVo> receiptTotalVos, CountVo countVo) {
        super(0);
        this.receiptTotalVos = receiptTotalVos;
        this.countVo = countVo;
    }

    public CountVo getCountVo() {
        return countVo;
    }

    public List<ReceiptTotalVo> getReceiptTotalVos() {
        return receiptTotalVos;
    }
}
