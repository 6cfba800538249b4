/*
 * Wraps one CustomerAnalysisVo from a customer analysis report load, with the base code set to 0,
 * or just a return code with the value null.
 */
package ue.core.report.asynctask.result;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CustomerAnalysisVo;

public final class LoadCustomerAnalysisReportAsyncTaskResult extends AsyncTaskResult {

    private CustomerAnalysisVo customerAnalysisVo;

    public LoadCustomerAnalysisReportAsyncTaskResult(int ret) {
        super(ret);
    }

    /**
     * The value is stored as passed, even if it is null.
     */
    public LoadCustomerAnalysisReportAsyncTaskResult(CustomerAnalysisVo customerAnalysisVo) {
        super(0);
        this.customerAnalysisVo = customerAnalysisVo;
    }

    public CustomerAnalysisVo getCustomerAnalysisVo() {
        return customerAnalysisVo;
    }
}
