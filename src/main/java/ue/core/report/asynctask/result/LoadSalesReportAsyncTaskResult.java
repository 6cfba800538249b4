/*
 * Wraps the single SalesReportVo returned by a sales report load, or an error code with the report
 * left null.
 */
package ue.core.report.asynctask.result;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.SalesReportVo;

/**
 * 销售情况异步任务结果
 */
public final class LoadSalesReportAsyncTaskResult extends AsyncTaskResult {

    private SalesReportVo salesReportVo;

    public LoadSalesReportAsyncTaskResult(int errorCode) {
        super(errorCode);
    }

    public LoadSalesReportAsyncTaskResult(SalesReportVo salesReportVo) {
        super(0);

        this.salesReportVo = salesReportVo;
    }

    public SalesReportVo getSalesReportVo() {
        return salesReportVo;
    }
}
