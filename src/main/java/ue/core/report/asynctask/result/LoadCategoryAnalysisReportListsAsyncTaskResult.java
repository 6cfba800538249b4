/*
 * Holds category analysis list rows parsed from JSON. The type string picks which one of three
 * lists gets filled, and the return-code constructor leaves all three null.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.JSONUtils;
import ue.core.report.vo.CategoryAnalyseGrowUpVo;
import ue.core.report.vo.CategoryAnalyseUnsalableVo;
import ue.core.report.vo.SaleReportVo;

public final class LoadCategoryAnalysisReportListsAsyncTaskResult extends AsyncTaskResult {

    private List<SaleReportVo> saleReportVos;
    private List<CategoryAnalyseGrowUpVo> categoryAnalyseGrowUpVos;
    private List<CategoryAnalyseUnsalableVo> categoryAnalyseUnsalableVos;

    public LoadCategoryAnalysisReportListsAsyncTaskResult(int ret) {
        super(ret);
    }

    /**
     * Only one list is parsed per call, so callers must read the getter that matches the type they
     * passed. An unrecognised or null type still gives code 0 with every list null.
     */
    public LoadCategoryAnalysisReportListsAsyncTaskResult(String type, String json) {
        super(0);
        // Customer and saleman share the SaleReportVo row shape; for example, type saleman fills
        // only getSaleReportVos.
        if ("customer".equals(type) || "saleman".equals(type)){
            saleReportVos = JSONUtils.parseArray(json, SaleReportVo.class);
        }else if ("growUp".equals(type)){
            categoryAnalyseGrowUpVos = JSONUtils.parseArray(json, CategoryAnalyseGrowUpVo.class);
        }else if ("unsalable".equals(type)){
            categoryAnalyseUnsalableVos = JSONUtils.parseArray(json, CategoryAnalyseUnsalableVo.class);
        }
    }

    public List<CategoryAnalyseGrowUpVo> getCategoryAnalyseGrowUpVos() {
        return categoryAnalyseGrowUpVos;
    }

    public List<CategoryAnalyseUnsalableVo> getCategoryAnalyseUnsalableVos() {
        return categoryAnalyseUnsalableVos;
    }

    public List<SaleReportVo> getSaleReportVos() {
        return saleReportVos;
    }
}
