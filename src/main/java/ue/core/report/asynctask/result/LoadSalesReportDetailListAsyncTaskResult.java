/*
 * Delivers sales detail rows alongside a list of CountVo totals from an async load, or an error
 * code with neither list set.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SalesReportDetailListVo;

/**
 * 销售详情异步任务结果
 */

public final class LoadSalesReportDetailListAsyncTaskResult extends AsyncTaskResult {

    private List<SalesReportDetailListVo> salesReportDetailListVos;
    private List<CountVo> countVos;

    public LoadSalesReportDetailListAsyncTaskResult(int errorCode) {
        super(errorCode);
    }

    /**
     * The error code is fixed at 0; empty or null lists are stored as passed.
     */
    public LoadSalesReportDetailListAsyncTaskResult(List<SalesReportDetailListVo> salesReportDetailListVos, List<CountVo> countVos) {
        super(0);

        this.salesReportDetailListVos = salesReportDetailListVos;
        this.countVos = countVos;
    }

    public List<CountVo> getCountVos() {
        return countVos;
    }

    /**
     * Null unless the two-list constructor was used.
     */
    public List<SalesReportDetailListVo> getSalesReportDetailListVos() {
        return salesReportDetailListVos;
    }
}
