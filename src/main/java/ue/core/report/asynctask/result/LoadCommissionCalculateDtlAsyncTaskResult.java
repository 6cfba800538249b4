/*
 * Wraps a commission calculation detail load. The int constructor records a return code alone,
 * while the list constructor stores CommissionCalculateDtlVo rows and passes 0 to the base class.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CommissionCalculateDtlVo;

public final class LoadCommissionCalculateDtlAsyncTaskResult extends AsyncTaskResult {

    /**
     * Null on the return-code path.
     */
    private List<CommissionCalculateDtlVo>commissionCalculateDtlVos;

    public LoadCommissionCalculateDtlAsyncTaskResult(int ret) {
        super(ret);
    }

    public LoadCommissionCalculateDtlAsyncTaskResult(List<CommissionCalculateDtlVo> commissionCalculateDtlVos) {
        super(0);
        this.commissionCalculateDtlVos = commissionCalculateDtlVos;
    }

    public List<CommissionCalculateDtlVo> getCommissionCalculateDtlVos() {
        return commissionCalculateDtlVos;
    }
}
