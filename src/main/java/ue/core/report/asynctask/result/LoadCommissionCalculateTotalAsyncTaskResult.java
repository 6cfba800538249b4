/*
 * Returns the totals of a commission calculation load. It holds CommissionCalculateTotalVo rows
 * with code 0, or just a return code with the rows left null.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CommissionCalculateTotalVo;

public final class LoadCommissionCalculateTotalAsyncTaskResult extends AsyncTaskResult {

    private List<CommissionCalculateTotalVo>commissionCalculateTotalVos;

    public LoadCommissionCalculateTotalAsyncTaskResult(int ret) {
        super(ret);
    }

    /**
     * The caller's list is stored by reference, so later changes to it show through the getter.
     */
    public LoadCommissionCalculateTotalAsyncTaskResult(List<CommissionCalculateTotalVo> commissionCalculateTotalVos) {
        super(0);
        this.commissionCalculateTotalVos = commissionCalculateTotalVos;
    }

    public List<CommissionCalculateTotalVo> getCommissionCalculateTotalVos() {
        return commissionCalculateTotalVos;
    }
}
