/*
 * Wraps one TruckSaleReportVo from a truck-sale report load, or an error code with the report
 * null.
 */
package ue.core.report.asynctask.result;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.TruckSaleReportVo;

/**
 * 车销销售报表异步任务结果
 */
public final class LoadTruckSaleReportAsyncTaskResult extends AsyncTaskResult {

    private TruckSaleReportVo truckSaleReportVo;

    public LoadTruckSaleReportAsyncTaskResult(int errorCode) {
        super(errorCode);
    }

    /**
     * Error code 0; the report is kept by reference.
     */
    public LoadTruckSaleReportAsyncTaskResult(TruckSaleReportVo truckSaleReportVo) {
        super(0);

        this.truckSaleReportVo = truckSaleReportVo;
    }

    public TruckSaleReportVo getTruckSaleReportVo() {
        return truckSaleReportVo;
    }
}
