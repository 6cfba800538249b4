/*
 * Carries the outcome of loading a daily billing total: an error status alone, or daily sale rows
 * together with objective rows.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.SaleTotalDayVo;
import ue.core.report.vo.SaleTotalObjectiveVo;

public class LoadBillingTotalDailyListAsyncTaskResult extends AsyncTaskResult {
    private List<SaleTotalDayVo> saleTotalDayVos;

    private List<SaleTotalObjectiveVo> saleTotalObjectiveVos;

    /**
     * Neither list is set here, so both getters return null for an error result.
     */
    public LoadBillingTotalDailyListAsyncTaskResult(int errorStatus) {
        super(errorStatus);
    }

    /**
     * Passes 0 as the success status; the two lists are kept as the caller's references.
     */
    public LoadBillingTotalDailyListAsyncTaskResult(List<SaleTotalDayVo> saleTotalDayVos,
                                                    List<SaleTotalObjectiveVo> saleTotalObjectiveVos) {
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
