/*
 * Carries list data for a brand analysis drill-down, parsing one JSON string into whichever of
 * four list fields matches the jump type. Only one list is filled per instance and the others stay
 * null. The error constructor sets no list at all.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.JSONUtils;
import ue.core.report.vo.CategoryAnalyseGrowUpVo;
import ue.core.report.vo.CustomerAnalysisPromotionVo;
import ue.core.report.vo.FeeReportVo;
import ue.core.report.vo.SaleReportVo;

public final class LoadBrandAnalysisReportListsAsyncTaskResult extends AsyncTaskResult {

    private List<SaleReportVo> saleReportVos;

    private List<CategoryAnalyseGrowUpVo> categoryAnalyseGrowUpVos;

    private List<FeeReportVo> feeReportVos;

    private List<CustomerAnalysisPromotionVo> promotionVos;

    public LoadBrandAnalysisReportListsAsyncTaskResult(int errorCode) {
        super(errorCode);
    }

    /**
     * The jump type alone decides which list is parsed: "customer", "goods" and "saleman" all map
     * to SaleReportVo rows, "growUp" to grow-up rows, "factoryFee" to fee rows, and both promotion
     * kinds to CustomerAnalysisPromotionVo. Comparing from the literal side means a null jumpType
     * matches no branch. An unrecognised type leaves every list null while the status is still 0,
     * and the JSON string is then never parsed.
     */
    public LoadBrandAnalysisReportListsAsyncTaskResult(String jumpType, String jsonString) {
        super(0);
        if ("customer".equals(jumpType) || "goods".equals(jumpType) || "saleman".equals(jumpType)) {
            this.saleReportVos = JSONUtils.parseArray(jsonString, SaleReportVo.class);
        } else if ("growUp".equals(jumpType)) {
            this.categoryAnalyseGrowUpVos = JSONUtils.parseArray(jsonString, CategoryAnalyseGrowUpVo.class);
        } else if ("factoryFee".equals(jumpType)) {
            this.feeReportVos = JSONUtils.parseArray(jsonString, FeeReportVo.class);
        } else if ("timePromotion".equals(jumpType) || "packagePromotion".equals(jumpType)) {
            this.promotionVos = JSONUtils.parseArray(jsonString, CustomerAnalysisPromotionVo.class);
        }
    }

    public List<CategoryAnalyseGrowUpVo> getCategoryAnalyseGrowUpVos() {
        return categoryAnalyseGrowUpVos;
    }

    public List<FeeReportVo> getFeeReportVos() {
        return feeReportVos;
    }

    public List<CustomerAnalysisPromotionVo> getPromotionVos() {
        return promotionVos;
    }

    public List<SaleReportVo> getSaleReportVos() {
        return saleReportVos;
    }
}
