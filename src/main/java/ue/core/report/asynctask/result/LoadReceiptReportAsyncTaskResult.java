/*
 * Carries the outcome of loading the receipt report: ReceiptReportVo rows and one
 * ReceiptReportCountVo summary, or only a result code. Its fields match
 * LoadPreReceiptReportAsyncTaskResult field for field.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.ReceiptReportCountVo;
import ue.core.report.vo.ReceiptReportVo;

public final class LoadReceiptReportAsyncTaskResult extends AsyncTaskResult {
    private List<ReceiptReportVo> receiptReportVos;

    private ReceiptReportCountVo receiptReportCountVo;

    /**
     * Both getters return null after this constructor.
     */
    public LoadReceiptReportAsyncTaskResult(int returnCode) {
        super(returnCode);
    }

    /**
     * Code is 0, and the rows and summary are stored by reference.
     */
    public LoadReceiptReportAsyncTaskResult(List<ReceiptReportVo> receiptReportVos, ReceiptReportCountVo receiptReportCountVo) {
        super(0);
        this.receiptReportVos = receiptReportVos;
        this.receiptReportCountVo = receiptReportCountVo;
    }

    public ReceiptReportCountVo getReceiptReportCountVo() {
        return receiptReportCountVo;
    }

    public List<ReceiptReportVo> getReceiptReportVos() {
        return receiptReportVos;
    }
}
