/*
 * Carries FeeDetailReportVo rows for a factory report detail load with code 0, or a return code
 * alone with the rows null.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.FeeDetailReportVo;

public final class LoadFactoryReportDetailAsyncTaskResult extends AsyncTaskResult {

    /**
     * Stored by reference as given, and null on the return-code path.
     */
    private List<FeeDetailReportVo>feeDetailReportVos;

    public LoadFactoryReportDetailAsyncTaskResult(int ret) {
        super(ret);
    }

    public LoadFactoryReportDetailAsyncTaskResult(List<FeeDetailReportVo> feeDetailReportVos) {
        super(0);
        this.feeDetailReportVos = feeDetailReportVos;
    }

    public List<FeeDetailReportVo> getFeeDetailReportVos() {
        return feeDetailReportVos;
    }
}
