/*
 * Delivers daily sales statistics from an async load as two lists, one of per-day rows and one of
 * objective rows, or just an error code.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.SaleTotalDayVo;
import ue.core.report.vo.SaleTotalObjectiveVo;

/**
 * 每日销售统计数据加载异步任务结果
 */
public final class LoadSaleTotalDailyListAsyncTaskResult extends AsyncTaskResult {

    private List<SaleTotalDayVo> saleTotalDayVos;
    /**
     * Filled only by the two-list constructor; null after the error-code constructor.
     */
    private List<SaleTotalObjectiveVo> saleTotalObjectiveVos;

    public LoadSaleTotalDailyListAsyncTaskResult(int errorCode) {
        super(errorCode);
    }

    /**
     * Always records error code 0, whether either list is empty or null.
     */
    public LoadSaleTotalDailyListAsyncTaskResult(List<SaleTotalDayVo> saleTotalDayVos, List<SaleTotalObjectiveVo> saleTotalObjectiveVos) {
        super(0);

        this.saleTotalDayVos = saleTotalDayVos;
        this.saleTotalObjectiveVos = saleTotalObjectiveVos;
    }

    public List<SaleTotalDayVo> getSaleTotalDayVos() {
        return saleTotalDayVos;
    }

    public List<SaleTotalObjectiveVo> getSaleTotalObjectiveVos() {
        return saleTotalObjectiveVos;
    }

}
