/*
 * Carries a category growth analysis result: either an error code, or a list of
 * CategoryAnalyseGrowUpVo rows.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CategoryAnalyseGrowUpVo;

public final class LoadCategoryAnalyseGrowUpReportAsyncTaskResult extends AsyncTaskResult {

    private List<CategoryAnalyseGrowUpVo> categoryAnalyseGrowUpVos;

    /**
     * Leaves the list null; only the error code is recorded.
     */
    public LoadCategoryAnalyseGrowUpReportAsyncTaskResult(int errorCode) {
        super(errorCode);
    }

    /**
     * Passes 0 as success status and stores the list without copying.
     */
    public LoadCategoryAnalyseGrowUpReportAsyncTaskResult(List<CategoryAnalyseGrowUpVo> categoryAnalyseGrowUpVos) {
        super(0);
        this.categoryAnalyseGrowUpVos = categoryAnalyseGrowUpVos;
    }

    public List<CategoryAnalyseGrowUpVo> getCategoryAnalyseGrowUpVos() {
        return categoryAnalyseGrowUpVos;
    }
}
