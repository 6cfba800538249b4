/*
 * Carries an order-detail result for billing totals: either an error status, or detail rows
 * alongside a list of count rows.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleTotalOrderDetailVo;

public class LoadBillingTotalOrderDetailAsyncTaskResult extends AsyncTaskResult {

    private List<SaleTotalOrderDetailVo> saleTotalOrderDetailVos;

    private List<CountVo> countVos;

    /**
     * Used for failures; both lists remain null, so callers should check the status before reading
     * them.
     */
    public LoadBillingTotalOrderDetailAsyncTaskResult(int errorStatus) {
        super(errorStatus);
    }

    /**
     * Success constructor with status 0; both lists are kept as the caller's references.
     */
    public LoadBillingTotalOrderDetailAsyncTaskResult(List<SaleTotalOrderDetailVo> saleTotalOrderDetailVos,
                                                      List<CountVo> countVos) {
        super(0);
        this.saleTotalOrderDetailVos = saleTotalOrderDetailVos;
        this.countVos = countVos;
    }

    public List<CountVo> getCountVos() {
        return countVos;
    }

    public List<SaleTotalOrderDetailVo> getSaleTotalOrderDetailVo() {
        return saleTotalOrderDetailVos;
    }
}
