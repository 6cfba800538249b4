/*
 * Carries unshipped orders as SaleTotalOrderVo rows plus CountVo totals, or an error code alone.
 * It reuses the same row type as the sales-total order list result.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleTotalOrderVo;

/**
 * 未发货订单异步任务结果
 */
public final class LoadUnshipOrderListAsyncTaskResult extends AsyncTaskResult {

    private List<SaleTotalOrderVo> saleTotalOrderVos;
    private List<CountVo> countVos;


    public LoadUnshipOrderListAsyncTaskResult(int errorCode) {
        super(errorCode);
    }

    /**
     * Both lists are kept as passed, with error code 0; null after the error-code constructor.
     */
    public LoadUnshipOrderListAsyncTaskResult(List<SaleTotalOrderVo> saleTotalOrderVos, List<CountVo> countVos) {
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
