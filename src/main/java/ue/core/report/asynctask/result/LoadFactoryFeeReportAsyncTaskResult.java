/*
 * Holds a factory fee report load as FeeReportVo rows plus one CountVo, set together with code 0;
 * the return-code constructor leaves both null.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.FeeReportVo;

public final class LoadFactoryFeeReportAsyncTaskResult extends AsyncTaskResult {

    private List<FeeReportVo> feeReportVos;
    private CountVo countVo;

    public LoadFactoryFeeReportAsyncTaskResult(int ret) {
        super(ret);
    }

    /**
     * Same fields and constructor shape as the general fee report result.
     */
    public LoadFactoryFeeReportAsyncTaskResult(List<FeeReportVo>feeReportVos, CountVo countVo) {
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
