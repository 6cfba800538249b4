/*
 * Carries the outcome of loading a report: one ReportVo with code 0, or a result code with no
 * report.
 */
package ue.core.report.asynctask.result;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.ReportVo;

public final class LoadReportAsyncTaskResult extends AsyncTaskResult {
    private ReportVo reportVo;

    /**
     * reportVo stays null here, so getReportVo returns null.
     */
    public LoadReportAsyncTaskResult(int resultCode) {
        super(resultCode);
    }

    public LoadReportAsyncTaskResult(ReportVo reportVo) {
        super(0);
        this.reportVo = reportVo;
    }

    public ReportVo getReportVo() {
        return reportVo;
    }
}
