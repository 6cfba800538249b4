/*
 * Carries the outcome of loading inner report detail rows as FeeDetailReportVo items, or only a
 * result code.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.FeeDetailReportVo;

public final class LoadInnerReportDetailAsyncTaskResult extends AsyncTaskResult {
    private List<FeeDetailReportVo> feeDetailReportVos;

    /**
     * Leaves feeDetailReportVos null.
     */
    public LoadInnerReportDetailAsyncTaskResult(int resultCode) {
        super(resultCode);
    }

    /**
     * Sets code 0 and keeps the given list by reference, so getFeeDetailReportVos returns that
     * same list.
     */
    public LoadInnerReportDetailAsyncTaskResult(List<FeeDetailReportVo> feeDetailReportVos) {
        super(0);
        this.feeDetailReportVos = feeDetailReportVos;
    }

    public List<FeeDetailReportVo> getFeeDetailReportVos() {
        return feeDetailReportVos;
    }
}
