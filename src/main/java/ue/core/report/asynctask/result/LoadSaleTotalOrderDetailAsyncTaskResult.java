/*
 * Holds a sales order's detail rows plus a list of CountVo totals, or only an error code. The two
 * lists are always set together by the two-list constructor and both left null otherwise.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleTotalOrderDetailVo;

/**
 * 销售单详情异步任务结果
 */

public final class LoadSaleTotalOrderDetailAsyncTaskResult extends AsyncTaskResult {

    private List<SaleTotalOrderDetailVo> saleTotalOrderDetailVos;
    private List<CountVo> countVos;
    public LoadSaleTotalOrderDetailAsyncTaskResult(int errorCode) {
        super(errorCode);
    }

    /**
     * Error code 0; both lists kept by reference.
     */
    public LoadSaleTotalOrderDetailAsyncTaskResult(List<SaleTotalOrderDetailVo> saleTotalOrderDetailVos, List<CountVo> countVos) {
        super(0);

        this.saleTotalOrderDetailVos = saleTotalOrderDetailVos;
        this.countVos = countVos;
    }

    public List<CountVo> getCountVos() {
        return countVos;
    }

    /**
     * Returns the whole detail row list stored by the two-list constructor; null after the
     * error-code constructor.
     */
    public List<SaleTotalOrderDetailVo> getSaleTotalOrderDetailVo() {
        return saleTotalOrderDetailVos;
    }
}
