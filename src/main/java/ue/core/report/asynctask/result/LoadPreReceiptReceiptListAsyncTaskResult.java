/*
 * Carries the outcome of loading pre-receipt entries as PreReceiptVo items, or only a result code.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.biz.vo.PreReceiptVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadPreReceiptReceiptListAsyncTaskResult extends AsyncTaskResult {
    private List<PreReceiptVo> preReceiptVos;

    /**
     * The list stays null on this path.
     */
    public LoadPreReceiptReceiptListAsyncTaskResult(int returnCode) {
        super(returnCode);
    }

    /**
     * Always code 0. The list is stored by reference without a null or empty check.
     */
    public LoadPreReceiptReceiptListAsyncTaskResult(List<PreReceiptVo> preReceiptVos) {
        super(0);
        this.preReceiptVos = preReceiptVos;
    }

    public List<PreReceiptVo> getPreReceiptVos() {
        return preReceiptVos;
    }
}
