/*
 * Carries the outcome of one goods-analysis list request by parsing a JSON array into whichever of
 * four list fields the caller's identifier selects. A single object fills at most one list, and
 * the other getters return null. All four getters return null when the bare result-code
 * constructor is used.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.biz.vo.HistoryPriceVo;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.JSONUtils;
import ue.core.report.vo.CategoryAnalyseGrowUpVo;
import ue.core.report.vo.CustomerAnalysisPromotionVo;
import ue.core.report.vo.SaleReportVo;

public final class LoadGoodsAnalysisReportListsAsyncTaskResult extends AsyncTaskResult {

    // 客户销售排行、业务员月销售
    private List<SaleReportVo> saleReportVos;
    // 商品品牌增长、品类增长
    private List<CategoryAnalyseGrowUpVo> categoryAnalyseGrowUpVos;
    // 商品历史价格
    private List<HistoryPriceVo> historyPriceVos;
    // 商品时段、满就送
    private List<CustomerAnalysisPromotionVo> promotionVos;

    public LoadGoodsAnalysisReportListsAsyncTaskResult(int resultCode) {
        super(resultCode);
    }

    /**
     * Always records code 0, even when classIdentify matches no branch; in that case every list
     * stays null. The literal-first equals calls make a null classIdentify fall through every
     * branch instead of throwing. Example: "saleman" parses json into SaleReportVo items and
     * leaves the other three lists null.
     */
    public LoadGoodsAnalysisReportListsAsyncTaskResult(String classIdentify, String json) {
        super(0);
        if ("customer".equals(classIdentify) || "saleman".equals(classIdentify)) {
            this.saleReportVos = JSONUtils.parseArray(json, SaleReportVo.class);
        } else if ("growUp".equals(classIdentify)) {
            this.categoryAnalyseGrowUpVos = JSONUtils.parseArray(json, CategoryAnalyseGrowUpVo.class);
        } else if ("hisPrice".equals(classIdentify)) {
            this.historyPriceVos = JSONUtils.parseArray(json, HistoryPriceVo.class);
        } else if ("timePromotion".equals(classIdentify) || "packagePromotion".equals(classIdentify)) {
            this.promotionVos = JSONUtils.parseArray(json, CustomerAnalysisPromotionVo.class);
        }
    }

    public List<CategoryAnalyseGrowUpVo> getCategoryAnalyseGrowUpVos() {
        return categoryAnalyseGrowUpVos;
    }

    public List<HistoryPriceVo> getHistoryPriceVos() {
        return historyPriceVos;
    }

    public List<CustomerAnalysisPromotionVo> getPromotionVos() {
        return promotionVos;
    }

    public List<SaleReportVo> getSaleReportVos() {
        return saleReportVos;
    }
}
