/*
 * Carries the outcome of loading receivable totals, held as SaleTotalVo rows with one CountVo
 * summary, or a bare result code.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleTotalVo;

public class LoadReceivableTotalListAsyncTaskResult extends AsyncTaskResult {
    private List<SaleTotalVo> saleTotalVos;

    private CountVo countVo;

    /**
     * Both getters return null after this constructor.
     */
    public LoadReceivableTotalListAsyncTaskResult(int returnCode) {
        super(returnCode);
    }

    /**
     * Code is 0, and both values are kept by reference.
     */
    public LoadReceivableTotalListAsyncTaskResult(List<SaleTotalVo> saleTotalVos, CountVo countVo) {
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
