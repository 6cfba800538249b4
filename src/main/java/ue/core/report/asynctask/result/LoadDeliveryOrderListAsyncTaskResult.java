/*
 * Carries a delivery order list load with the same shape as the debt order result:
 * SaleTotalOrderVo rows and a CountVo list, set together with code 0, or only a return code.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleTotalOrderVo;

public final class LoadDeliveryOrderListAsyncTaskResult extends AsyncTaskResult {

    private List<SaleTotalOrderVo> saleTotalOrderVos;
    /**
     * Null unless the list constructor ran.
     */
    private List<CountVo>countVos;

    public LoadDeliveryOrderListAsyncTaskResult(int ret) {
        super(ret);
    }

    public LoadDeliveryOrderListAsyncTaskResult(List<SaleTotalOrderVo> saleTotalOrderVos,List<CountVo> countVos) {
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
