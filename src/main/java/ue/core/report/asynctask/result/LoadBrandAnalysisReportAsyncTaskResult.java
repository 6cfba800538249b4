/*
 * Carries the outcome of loading a brand analysis: an error code, or a single BrandAnalysisVo.
 */
package ue.core.report.asynctask.result;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.BrandAnalysisVo;

public final class LoadBrandAnalysisReportAsyncTaskResult extends AsyncTaskResult {

    private BrandAnalysisVo brandAnalysisVo;

    /**
     * The vo field stays null when an error code is given.
     */
    public LoadBrandAnalysisReportAsyncTaskResult(int errorCode) {
        super(errorCode);
    }

    /**
     * Status 0 marks success; a null vo is stored as is.
     */
    public LoadBrandAnalysisReportAsyncTaskResult(BrandAnalysisVo brandAnalysisVo) {
        super(0);
        this.brandAnalysisVo = brandAnalysisVo;
    }

    public BrandAnalysisVo getBrandAnalysisVo() {
        return brandAnalysisVo;
    }
}
