/*
 * Carries the order list of a sales-total load together with its CountVo totals, or an error code
 * alone.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleTotalOrderVo;

/**
 * 销售统计列表数据加载异步任务结果
 */
public final class LoadSaleTotalOrderListAsyncTaskResult extends AsyncTaskResult {

    private List<SaleTotalOrderVo> saleTotalOrderVos;
    private List<CountVo> countVos;


    /**
     * Leaves both lists null, so callers must check the error code before reading them.
     */
    public LoadSaleTotalOrderListAsyncTaskResult(int errorCode) {
        super(errorCode);
    }

    /**
     * Stores both lists as given and records error code 0.
     */
    public LoadSaleTotalOrderListAsyncTaskResult(List<SaleTotalOrderVo> saleTotalOrderVos, List<CountVo> countVos) {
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
