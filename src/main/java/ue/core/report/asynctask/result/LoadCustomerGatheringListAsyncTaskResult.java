/*
 * Holds a customer gathering list load: CustomerGatheringVo rows plus a list of CountVo entries,
 * set together with code 0, or a return code with both lists null.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.CustomerGatheringVo;

public final class LoadCustomerGatheringListAsyncTaskResult extends AsyncTaskResult {

    private List<CustomerGatheringVo> customerGatheringVos;
    /**
     * A list of counts here, unlike the results that carry a single CountVo; it is stored by
     * reference as passed.
     */
    private List<CountVo> countVos;

    public LoadCustomerGatheringListAsyncTaskResult(int ret) {
        super(ret);
    }

    public LoadCustomerGatheringListAsyncTaskResult(List<CustomerGatheringVo>customerGatheringVos,List<CountVo>countVos) {
        super(0);
        this.customerGatheringVos = customerGatheringVos;
        this.countVos = countVos;
    }

    public List<CountVo> getCountVos() {
        return countVos;
    }

    public List<CustomerGatheringVo> getCustomerGatheringVos() {
        return customerGatheringVos;
    }
}
