/*
 * Carries the outcome of loading a goods sales analysis report, either as a bare result code or as
 * code 0 together with one analysis object.
 */
package ue.core.report.asynctask.result;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.BrandAnalysisVo;

public final class LoadGoodsAnalysisReportAsyncTaskResult extends AsyncTaskResult {
    // 商品销售分析
    private BrandAnalysisVo brandAnalysisVo;

    /**
     * Leaves brandAnalysisVo null, so getBrandAnalysisVo returns null on this path.
     */
    public LoadGoodsAnalysisReportAsyncTaskResult(int resultCode) {
        super(resultCode);
    }

    public LoadGoodsAnalysisReportAsyncTaskResult(BrandAnalysisVo brandAnalysisVo) {
        super(0);
        this.brandAnalysisVo = brandAnalysisVo;
    }

    public BrandAnalysisVo getBrandAnalysisVo() {
        return brandAnalysisVo;
    }
}
