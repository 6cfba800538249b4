/*
 * Holds a fee report load as FeeReportVo rows plus one CountVo, stored together with code 0, or
 * just a return code with both fields null.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.FeeReportVo;

public final class LoadFeeReportAsyncTaskResult extends AsyncTaskResult {

    private List<FeeReportVo> feeReportVos;
    private CountVo countVo;

    public LoadFeeReportAsyncTaskResult(int ret) {
        super(ret);
    }

    /**
     * Neither argument is copied or checked for null.
     */
    public LoadFeeReportAsyncTaskResult(List<FeeReportVo>feeReportVos, CountVo countVo) {
        super(0);
        this.feeReportVos = feeReportVos;
        this.countVo = countVo;
    }

    public CountVo getCountVo() {
        return countVo;
    }

    public List<FeeReportVo> getFeeReportVos() {
        return feeReportVos;
    }
}
