/*
 * Wraps one CustomerAnalysisVo from a salesman analysis load, or an error code with no data.
 */
package ue.core.report.asynctask.result;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CustomerAnalysisVo;

/**
 * 销售员销售情况异步任务结果
 */
public final class LoadSalemanAnalysisReportAsyncTaskResult extends AsyncTaskResult {

    private CustomerAnalysisVo customerAnalysisVo;

    public LoadSalemanAnalysisReportAsyncTaskResult(int errorCode) {
        super(errorCode);
    }

    /**
     * Error code 0; a null argument is stored as is.
     */
    public LoadSalemanAnalysisReportAsyncTaskResult(CustomerAnalysisVo customerAnalysisVo) {
        super(0);

        this.customerAnalysisVo = customerAnalysisVo;
    }

    public CustomerAnalysisVo getCustomerAnalysisVo() {
        return customerAnalysisVo;
    }
}
