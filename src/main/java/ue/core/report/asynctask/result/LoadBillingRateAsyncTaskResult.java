/*
 * Carries the outcome of loading billing-rate data: either an error status alone, or a list of
 * rate rows plus one count summary.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.BillingRateCountVo;
import ue.core.report.vo.BillingRateVo;

public final class LoadBillingRateAsyncTaskResult extends AsyncTaskResult {

    private List<BillingRateVo> billingRateVos;

    private BillingRateCountVo billingRateCountVo;

    /**
     * Both data fields stay null here, so getters on an error result return null.
     */
    public LoadBillingRateAsyncTaskResult(int errorStatus) {
        super(errorStatus);
    }

    /**
     * Status 0 marks success; either argument may be null and is stored exactly as passed.
     */
    public LoadBillingRateAsyncTaskResult(List<BillingRateVo> billingRateVos, BillingRateCountVo billingRateCountVo) {
        super(0);
        this.billingRateVos = billingRateVos;
        this.billingRateCountVo = billingRateCountVo;
    }

    public BillingRateCountVo getBillingRateCountVo() {
        return billingRateCountVo;
    }

    public List<BillingRateVo> getBillingRateVos() {
        return billingRateVos;
    }
}
