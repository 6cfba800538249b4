/*
 * Wraps one DeliveryReportVo from a delivery report load with code 0, or a return code by itself
 * with the report null.
 */
package ue.core.report.asynctask.result;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.DeliveryReportVo;

public final class LoadDeliveryReportAsyncTaskResult extends AsyncTaskResult {

    private DeliveryReportVo deliveryReportVo;

    public LoadDeliveryReportAsyncTaskResult(int ret) {
        super(ret);
    }

    /**
     * Stores the value as passed, even if it is null.
     */
    public LoadDeliveryReportAsyncTaskResult(DeliveryReportVo deliveryReportVo) {
        super(0);
        this.deliveryReportVo = deliveryReportVo;
    }

    public DeliveryReportVo getDeliveryReportVo() {
        return deliveryReportVo;
    }
}
