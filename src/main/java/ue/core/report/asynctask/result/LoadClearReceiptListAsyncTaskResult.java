/*
 * Holds the result of loading a receipt list: the return code, plus the ReceiptTotalOrderVo rows
 * when built through the list constructor, which sets the code to 0.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.ReceiptTotalOrderVo;

public final class LoadClearReceiptListAsyncTaskResult extends AsyncTaskResult {

    /**
     * Null when only a return code was given.
     */
    private List<ReceiptTotalOrderVo>receiptTotalOrderVos;

    public LoadClearReceiptListAsyncTaskResult(int ret) {
        super(ret);
    }

    public LoadClearReceiptListAsyncTaskResult(List<ReceiptTotalOrderVo> receiptTotalOrderVos) {
        super(0);
        this.receiptTotalOrderVos = receiptTotalOrderVos;
    }

    public List<ReceiptTotalOrderVo> getReceiptTotalOrderVos() {
        return receiptTotalOrderVos;
    }
}
