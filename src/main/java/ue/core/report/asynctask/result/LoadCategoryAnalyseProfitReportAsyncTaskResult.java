/*
 * Carries a category profit analysis result: an error code, or a single CategoryAnalyseProfitVo.
 */
package ue.core.report.asynctask.result;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CategoryAnalyseProfitVo;

public final class LoadCategoryAnalyseProfitReportAsyncTaskResult extends AsyncTaskResult {

    private CategoryAnalyseProfitVo categoryAnalyseProfitVo;

    /**
     * The vo stays null for error results, so getters return null.
     */
    public LoadCategoryAnalyseProfitReportAsyncTaskResult(int errorCode) {
        super(errorCode);
    }

    /**
     * Status 0 signals success; a null vo is accepted.
     */
    public LoadCategoryAnalyseProfitReportAsyncTaskResult(CategoryAnalyseProfitVo categoryAnalyseProfitVo) {
        super(0);
        this.categoryAnalyseProfitVo = categoryAnalyseProfitVo;
    }

    public CategoryAnalyseProfitVo getCategoryAnalyseProfitVo() {
        return categoryAnalyseProfitVo;
    }
}
