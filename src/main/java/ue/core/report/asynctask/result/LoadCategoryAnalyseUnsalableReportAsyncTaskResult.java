/*
 * Carries a category unsalable-goods analysis result: an error code alone, or a list of unsalable
 * rows.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CategoryAnalyseUnsalableVo;

public final class LoadCategoryAnalyseUnsalableReportAsyncTaskResult extends AsyncTaskResult {

    private List<CategoryAnalyseUnsalableVo> categoryAnalyseUnsalableVos;

    /**
     * The list remains null when constructed with an error code.
     */
    public LoadCategoryAnalyseUnsalableReportAsyncTaskResult(int errorCode) {
        super(errorCode);
    }

    /**
     * Passes 0 for success; the list is stored as the caller's reference, nulls included.
     */
    public LoadCategoryAnalyseUnsalableReportAsyncTaskResult(List<CategoryAnalyseUnsalableVo> categoryAnalyseUnsalableVos) {
        super(0);
        this.categoryAnalyseUnsalableVos = categoryAnalyseUnsalableVos;
    }

    public List<CategoryAnalyseUnsalableVo> getCategoryAnalyseUnsalableVos() {
        return categoryAnalyseUnsalableVos;
    }
}
