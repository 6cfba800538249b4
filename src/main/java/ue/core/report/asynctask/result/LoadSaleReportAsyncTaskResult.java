/*
 * Bundles the sales report rows with their SaleReportCountVo summary for the caller of an async
 * load. The error-code constructor sets neither field, so both getters return null in that case.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.SaleReportCountVo;
import ue.core.report.vo.SaleReportVo;

/**
 * 加载销售统计（报表）异步任务结果。
 */
public final class LoadSaleReportAsyncTaskResult extends AsyncTaskResult {

    private List<SaleReportVo> saleReportVos;

    private SaleReportCountVo saleReportCountVo;

    public LoadSaleReportAsyncTaskResult(int errorCode) {
        super(errorCode);
    }

    /**
     * The list and the summary are supplied by the caller and stored unchanged, under error code
     * 0.
     */
    public LoadSaleReportAsyncTaskResult(List<SaleReportVo> saleReportVos,SaleReportCountVo saleReportCountVo) {
        super(0);

        this.saleReportVos = saleReportVos;

        this.saleReportCountVo = saleReportCountVo;
    }

    public SaleReportCountVo getSaleReportCountVo() {
        return saleReportCountVo;
    }

    public List<SaleReportVo> getSaleReportVos() {
        return saleReportVos;
    }

}
