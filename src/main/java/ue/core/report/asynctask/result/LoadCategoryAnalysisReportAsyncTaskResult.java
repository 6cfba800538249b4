/*
 * Carries the outcome of a category analysis load: either a bare return code, or a BrandAnalysisVo
 * stored with the code fixed at 0.
 */
package ue.core.report.asynctask.result;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.BrandAnalysisVo;

public final class LoadCategoryAnalysisReportAsyncTaskResult extends AsyncTaskResult {

    /**
     * Stays null when the object is built from a return code alone.
     */
    private BrandAnalysisVo brandAnalysisVo;

    public LoadCategoryAnalysisReportAsyncTaskResult(int ret) {
        super(ret);
    }

    public LoadCategoryAnalysisReportAsyncTaskResult(BrandAnalysisVo brandAnalysisVo) {
        super(0);
        this.brandAnalysisVo = brandAnalysisVo;
    }

    public BrandAnalysisVo getBrandAnalysisVo() {
        return brandAnalysisVo;
    }
}
