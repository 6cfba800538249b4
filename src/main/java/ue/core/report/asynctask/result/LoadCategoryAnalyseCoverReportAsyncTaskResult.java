/*
 * Carries a category coverage analysis result: an error code alone, or coverage rows with one
 * count summary.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CategoryAnalyseCoverVo;
import ue.core.report.vo.CountVo;

public final class LoadCategoryAnalyseCoverReportAsyncTaskResult extends AsyncTaskResult {

    private List<CategoryAnalyseCoverVo> categoryAnalyseCoverVos;

    private CountVo countVo;

    /**
     * Both data fields stay null when an error code is supplied.
     */
    public LoadCategoryAnalyseCoverReportAsyncTaskResult(int errorCode) {
        super(errorCode);
    }

    /**
     * Status 0 signals success; either argument may be null and is returned unchanged by the
     * getters.
     */
    public LoadCategoryAnalyseCoverReportAsyncTaskResult(List<CategoryAnalyseCoverVo> categoryAnalyseCoverVos, CountVo countVo) {
        super(0);
        this.categoryAnalyseCoverVos = categoryAnalyseCoverVos;
        this.countVo = countVo;
    }

    public List<CategoryAnalyseCoverVo> getCategoryAnalyseCoverVos() {
        return categoryAnalyseCoverVos;
    }

    public CountVo getCountVo() {
        return countVo;
    }
}
