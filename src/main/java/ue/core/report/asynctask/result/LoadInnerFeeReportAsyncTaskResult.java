/*
 * Carries the outcome of loading the inner fee report: FeeReportVo rows and one CountVo summary
 * together, or a bare result code.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.FeeReportVo;

public final class LoadInnerFeeReportAsyncTaskResult extends AsyncTaskResult {
    private List<FeeReportVo> feeReportVos;
    private CountVo countVo;

    /**
     * With only a code, both getters return null.
     */
    public LoadInnerFeeReportAsyncTaskResult(int resultCode) {
        super(resultCode);
    }

    /**
     * Always code 0. The list and summary are stored as passed, and nothing checks that the
     * summary matches the rows.
     */
    public LoadInnerFeeReportAsyncTaskResult(List<FeeReportVo> feeReportVos, CountVo countVo) {
        super(0);
        this.feeReportVos = feeReportVos;
        this.countVo = countVo;
    }

    public CountVo getCountVo() {
        return countVo;
    }

    public List<FeeReportVo> getFeeReportVos() {
        return feeReportVos;
    }
}
