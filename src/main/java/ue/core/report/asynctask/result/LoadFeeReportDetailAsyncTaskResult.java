/*
 * Carries FeeDetailReportVo rows for a fee report detail load with code 0, the same row type the
 * factory detail result holds, or a return code alone.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.FeeDetailReportVo;

public final class LoadFeeReportDetailAsyncTaskResult extends AsyncTaskResult {

    /**
     * Null on the return-code path.
     */
    private List<FeeDetailReportVo>feeDetailReportVos;

    public LoadFeeReportDetailAsyncTaskResult(int ret) {
        super(ret);
    }

    public LoadFeeReportDetailAsyncTaskResult(List<FeeDetailReportVo> feeDetailReportVos) {
        super(0);
        this.feeDetailReportVos = feeDetailReportVos;
    }

    public List<FeeDetailReportVo> getFeeDetailReportVos() {
        return feeDetailReportVos;
    }
}
