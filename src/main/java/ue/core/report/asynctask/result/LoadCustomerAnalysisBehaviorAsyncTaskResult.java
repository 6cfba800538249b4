/*
 * Carries a customer behavior analysis outcome: one CustomerAnalysisBehaviorVo stored with code 0,
 * or a return code alone.
 */
package ue.core.report.asynctask.result;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CustomerAnalysisBehaviorVo;

public final class LoadCustomerAnalysisBehaviorAsyncTaskResult extends AsyncTaskResult {

    /**
     * Null unless the value constructor ran, so reading it after the return-code constructor
     * yields null.
     */
    private CustomerAnalysisBehaviorVo customerAnalysisBehaviorVo;

    public LoadCustomerAnalysisBehaviorAsyncTaskResult(int ret) {
        super(ret);
    }

    public LoadCustomerAnalysisBehaviorAsyncTaskResult(CustomerAnalysisBehaviorVo customerAnalysisBehaviorVo) {
        super(0);
        this.customerAnalysisBehaviorVo = customerAnalysisBehaviorVo;
    }

    public CustomerAnalysisBehaviorVo getCustomerAnalysisBehaviorVo() {
        return customerAnalysisBehaviorVo;
    }
}
