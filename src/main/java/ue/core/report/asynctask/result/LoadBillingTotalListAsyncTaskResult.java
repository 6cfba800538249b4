/*
 * Carries a billing-total list result: either an error status, or sale-total rows with a single
 * count summary.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleTotalVo;

public class LoadBillingTotalListAsyncTaskResult extends AsyncTaskResult {
    private List<SaleTotalVo> saleTotalVos;

    private CountVo countVo;

    /**
     * The rows and count stay null when this constructor is used.
     */
    public LoadBillingTotalListAsyncTaskResult(int errorStatus) {
        super(errorStatus);
    }

    /**
     * Status 0 signals success, and either argument may be null.
     */
    public LoadBillingTotalListAsyncTaskResult(List<SaleTotalVo> saleTotalVos,
                                               CountVo countVo) {
        super(0);
        this.saleTotalVos = saleTotalVos;
        this.countVo = countVo;
    }

    public CountVo getCountVo() {
        return countVo;
    }

    public List<SaleTotalVo> getSaleTotalVos() {
        return saleTotalVos;
    }

}
