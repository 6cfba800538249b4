/*
 * Bundles a concurrent comparison load: a list of ConcurrentComparisonVo rows together with one
 * ConcurrentComparisonCountVo, both set in one constructor call with code 0. The return-code
 * constructor leaves both fields null.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.ConcurrentComparisonCountVo;
import ue.core.report.vo.ConcurrentComparisonVo;

public final class LoadConcurrentComparisonAsyncTaskResult extends AsyncTaskResult {

    private List<ConcurrentComparisonVo>concurrentComparisonVos;
    /**
     * Set alongside the row list, never on its own; the constructor does not check that either
     * argument is non-null.
     */
    private ConcurrentComparisonCountVo concurrentComparisonCountVo;

    public LoadConcurrentComparisonAsyncTaskResult(int ret) {
        super(ret);
    }

    public LoadConcurrentComparisonAsyncTaskResult(List<ConcurrentComparisonVo> concurrentComparisonVos,
                                                   ConcurrentComparisonCountVo concurrentComparisonCountVo) {
        super(0);
        this.concurrentComparisonVos = concurrentComparisonVos;
        this.concurrentComparisonCountVo = concurrentComparisonCountVo;
    }

    public ConcurrentComparisonCountVo getConcurrentComparisonCountVo() {
        return concurrentComparisonCountVo;
    }

    public List<ConcurrentComparisonVo> getConcurrentComparisonVos() {
        return concurrentComparisonVos;
    }
}
