/*
 * Returns a customer rank load as CustomerRankVo rows with one CountVo, set together with code 0,
 * or just a return code with both null.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.CustomerRankVo;

public final class LoadCustomerRankListAsyncTaskResult extends AsyncTaskResult {

    private List<CustomerRankVo> customerRankVos;
    private CountVo countVo;

    public LoadCustomerRankListAsyncTaskResult(int ret) {
        super(ret);
    }

    /**
     * Both values are stored as passed; a null count is kept as null.
     */
    public LoadCustomerRankListAsyncTaskResult(List<CustomerRankVo>customerRankVos, CountVo countVo) {
        super(0);
        this.customerRankVos = customerRankVos;
        this.countVo = countVo;
    }

    public CountVo getCountVo() {
        return countVo;
    }

    public List<CustomerRankVo> getCustomerRankVos() {
        return customerRankVos;
    }
}
