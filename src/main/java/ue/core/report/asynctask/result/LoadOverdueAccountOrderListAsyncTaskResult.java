/*
 * Carries the outcome of loading overdue account orders: SaleTotalOrderVo rows with a list of
 * CountVo summaries rather than a single one, or just a result code.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleTotalOrderVo;

public final class LoadOverdueAccountOrderListAsyncTaskResult extends AsyncTaskResult {
    private List<SaleTotalOrderVo> saleTotalOrderVos;

    private List<CountVo> countVos;

    /**
     * Both lists stay null when only a code is given.
     */
    public LoadOverdueAccountOrderListAsyncTaskResult(int returnCode) {
        super(returnCode);
    }

    /**
     * Sets code 0. Both lists are stored by reference, and their lengths are not compared.
     */
    public LoadOverdueAccountOrderListAsyncTaskResult(List<SaleTotalOrderVo> saleTotalOrderVos, List<CountVo> countVos) {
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
