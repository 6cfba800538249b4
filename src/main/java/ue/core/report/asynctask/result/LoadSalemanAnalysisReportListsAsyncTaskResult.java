/*
 * Parses the JSON payload of a salesman analysis report into one of three list types chosen by the
 * Type string, and exposes each through its own getter. Only the list matching Type is filled and
 * the other two stay null, as do all three after the error-code constructor.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.JSONUtils;
import ue.core.report.vo.CategoryAnalyseGrowUpVo;
import ue.core.report.vo.FeeReportVo;
import ue.core.report.vo.SaleReportVo;

/**
 * 销售员分析报表列表异步任务结果，按类型解析对应的列表
 */
public final class LoadSalemanAnalysisReportListsAsyncTaskResult extends AsyncTaskResult {

    private List<SaleReportVo> saleReportVos;
    private List<CategoryAnalyseGrowUpVo> categoryAnalyseGrowUpVos;
    private List<FeeReportVo> feeReportVos;

    public LoadSalemanAnalysisReportListsAsyncTaskResult(int errorCode) {
        super(errorCode);
    }

    /**
     * Type "customer" or "goods" fills the SaleReportVo list, "growUp" the CategoryAnalyseGrowUpVo
     * list and "innerFee" the FeeReportVo list. Any other value parses nothing but still records
     * error code 0; this includes null, because equals is called on the literal.
     */
    public LoadSalemanAnalysisReportListsAsyncTaskResult(String Type,String json) {
        super(0);

        if("customer".equals(Type)||"goods".equals(Type)){
            this.saleReportVos = JSONUtils.parseArray(json,SaleReportVo.class);
        }
        else if("growUp".equals(Type)){
            this.categoryAnalyseGrowUpVos = JSONUtils.parseArray(json,CategoryAnalyseGrowUpVo.class);
        }
        else if("innerFee".equals(Type)){
            this.feeReportVos = JSONUtils.parseArray(json,FeeReportVo.class);
        }
    }

    public List<CategoryAnalyseGrowUpVo> getCategoryAnalyseGrowUpVos() {
        return categoryAnalyseGrowUpVos;
    }

    public List<FeeReportVo> getFeeReportVos() {
        return feeReportVos;
    }

    public List<SaleReportVo> getSaleReportVos() {
        return saleReportVos;
    }
}
