/*
 * Turns a JSON array into one of five customer analysis lists, chosen by the type string given to
 * the constructor. Only the list that matches the type is filled and the other four stay null, so
 * a caller must know which type it asked for to pick the getter. The return-code constructor fills
 * none of them.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.JSONUtils;
import ue.core.report.vo.BrandRankVo;
import ue.core.report.vo.CustomerAnalysisPromotionVo;
import ue.core.report.vo.FeeReportVo;
import ue.core.report.vo.SaleRankVo;
import ue.core.report.vo.SaleTotalOrderVo;

public final class LoadCustomerAnalysisReportListsAsyncTaskResult extends AsyncTaskResult {

    private List<SaleRankVo> saleRankVos;
    private List<BrandRankVo> brandRankVos;
    private List<SaleTotalOrderVo> saleTotalOrderVos;
    private List<FeeReportVo> feeReportVos;
    private List<CustomerAnalysisPromotionVo> customerAnalysisPromotionVos;

    public LoadCustomerAnalysisReportListsAsyncTaskResult(int ret) {
        super(ret);
    }

    /**
     * Branches are tested in order and the first match wins. An unknown or null type falls through
     * all of them, leaving code 0 with every list null.
     */
    public LoadCustomerAnalysisReportListsAsyncTaskResult(String type, String json) {
        super(0);
        if ("goods".equals(type)){
            saleRankVos = JSONUtils.parseArray(json, SaleRankVo.class);
        }else if ("brand".equals(type)){
            brandRankVos = JSONUtils.parseArray(json, BrandRankVo.class);
        }else if ("receivable".equals(type)){
            saleTotalOrderVos = JSONUtils.parseArray(json, SaleTotalOrderVo.class);
        }else if ("fee".equals(type)){
            feeReportVos = JSONUtils.parseArray(json, FeeReportVo.class);
        }else if ("timePromotion".equals(type) || "packagePromotion".equals(type)) {
            customerAnalysisPromotionVos = JSONUtils.parseArray(json, CustomerAnalysisPromotionVo.class);
        }
    }

    public List<BrandRankVo> getBrandRankVos() {
        return brandRankVos;
    }

    public List<CustomerAnalysisPromotionVo> getCustomerAnalysisPromotionVos() {
        return customerAnalysisPromotionVos;
    }

    public List<FeeReportVo> getFeeReportVos() {
        return feeReportVos;
    }

    public List<SaleRankVo> getSaleRankVos() {
        return saleRankVos;
    }

    public List<SaleTotalOrderVo> getSaleTotalOrderVos() {
        return saleTotalOrderVos;
    }
}
