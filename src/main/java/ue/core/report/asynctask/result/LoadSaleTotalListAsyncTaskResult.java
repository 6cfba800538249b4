/*
 * Carries the sales-total list and one CountVo summary from an async load, or an error code with
 * both left null.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleTotalVo;

/**
 * 销售统计(列表)数据加载异步任务结果
 */
public final class LoadSaleTotalListAsyncTaskResult extends AsyncTaskResult {

    private List<SaleTotalVo> saleTotalVos;
    private CountVo countVo;

    public LoadSaleTotalListAsyncTaskResult(int errorCode) {
        super(errorCode);
    }

    /**
     * The error code is fixed at 0 here; the values stored are exactly what the caller passes.
     */
    public LoadSaleTotalListAsyncTaskResult(List<SaleTotalVo> saleTotalVos, CountVo countVo) {
        super(0);

        this.saleTotalVos = saleTotalVos;
        this.countVo = countVo;
    }

    public CountVo getCountVo() {
        return countVo;
    }

    public List<SaleTotalVo> getSaleTotalVos() {
        return saleTotalVos;
    }

}
