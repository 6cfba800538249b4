/*
 * Carries PreReceiptVo rows together with one CountVo summary, or only a result code.
 * LoadPreReceiptReceiptListAsyncTaskResult holds the same rows without a summary.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.biz.vo.PreReceiptVo;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;

public final class LoadReceiptTotalPreReceiptListAsyncTaskResult extends AsyncTaskResult {

    private List<PreReceiptVo> preReceiptVos;

    private CountVo countVo;

    /**
     * Both fields stay null here.
     */
    public LoadReceiptTotalPreReceiptListAsyncTaskResult(int returnCode) {
        super(returnCode);
    }

    /**
     * Always code 0, and the rows and summary are stored by reference.
     */
    public LoadReceiptTotalPreReceiptListAsyncTaskResult(List<PreReceiptVo> preReceiptVos, CountVo countVo) {
        super(0);
        this.preReceiptVos = preReceiptVos;
        this.countVo = countVo;
    }

    public CountVo getCountVo() {
        return countVo;
    }

    public List<PreReceiptVo> getPreReceiptVos() {
        return preReceiptVos;
    }
}
