/*
 * Carries a billing-total order list result: an error status, or order rows with a list of count
 * rows.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleTotalOrderVo;

public class LoadBillingTotalOrderListAsyncTaskResult extends AsyncTaskResult {

    private List<SaleTotalOrderVo> saleTotalOrderVos;

    private List<CountVo> countVos;

    /**
     * Both lists remain null for this error form of the result.
     */
    public LoadBillingTotalOrderListAsyncTaskResult(int errorStatus) {
        super(errorStatus);
    }

    /**
     * Passes 0 for success; null lists are accepted and returned as null by the getters.
     */
    public LoadBillingTotalOrderListAsyncTaskResult(List<SaleTotalOrderVo> saleTotalOrderVos,
                                                    List<CountVo> countVos) {
        super(0);
        this.saleTotalOrderVos = saleTotalOrderVos;
        this.countVos = countVos;
    }

    public List<CountVo> getCountVos() {
        return countVos;
    }

    public List<SaleTotalOrderVo> getSaleTotalOrderVos() {
        return saleTotalOrderVos;
    }

}
