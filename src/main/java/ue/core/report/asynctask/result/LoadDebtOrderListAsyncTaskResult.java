/*
 * Holds a debt order list load: SaleTotalOrderVo rows plus a list of CountVo entries, stored
 * together with code 0, or a return code alone with both null.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleTotalOrderVo;

public final class LoadDebtOrderListAsyncTaskResult extends AsyncTaskResult {

    private List<SaleTotalOrderVo> saleTotalOrderVos;
    private List<CountVo>countVos;

    public LoadDebtOrderListAsyncTaskResult(int ret) {
        super(ret);
    }

    /**
     * Lists are kept by reference, so an empty list stays empty rather than becoming null.
     */
    public LoadDebtOrderListAsyncTaskResult(List<SaleTotalOrderVo>saleTotalOrderVos,List<CountVo>countVos) {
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
