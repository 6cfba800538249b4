/*
 * Carries the outcome of loading the manage report: one ManageReportVo with code 0, or a result
 * code alone with no report.
 */
package ue.core.report.asynctask.result;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.ManageReportVo;

public final class LoadManageReportAsyncTaskResult extends AsyncTaskResult {
    private ManageReportVo manageReportVo;

    public LoadManageReportAsyncTaskResult(int resultCode) {
        super(resultCode);
    }

    /**
     * Code is always 0 here, and a null argument is stored as is.
     */
    public LoadManageReportAsyncTaskResult(ManageReportVo manageReportVo) {
        super(0);
        this.manageReportVo = manageReportVo;
    }

    public ManageReportVo getManageReportVo() {
        return manageReportVo;
    }
}
