/*
 * Carries the outcome of loading receipt total orders: ReceiptTotalOrderVo rows with a list of
 * CountVo summaries, or only a result code. This differs from the single summary in
 * LoadReceiptTotalListAsyncTaskResult.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.ReceiptTotalOrderVo;

public class LoadReceiptTotalOrderListAsyncTaskResult extends AsyncTaskResult {
    private List<ReceiptTotalOrderVo> receiptTotalOrderVos;

    private List<CountVo> countVos;

    /**
     * Both lists remain null.
     */
    public LoadReceiptTotalOrderListAsyncTaskResult(int returnCode) {
        super(returnCode);
    }

    /**
     * Code is fixed at 0, and both lists are stored as passed.
     */
    public LoadReceiptTotalOrderListAsyncTaskResult(List<ReceiptTotalOrderVo> receiptTotalOrderVos, List<CountVo> countVos) {
        super(0);
        this.receiptTotalOrderVos = receiptTotalOrderVos;
        this.countVos = countVos;
    }

    public List<CountVo> getCountVos() {
        return countVos;
    }

    public List<ReceiptTotalOrderVo> getReceiptTotalOrderVos() {
        return receiptTotalOrderVos;
    }
}
