/*
 * Bundles three lists from a customer order load: CustomerOrderVo rows, CustomerBrandObjectiveVo
 * rows and CountVo entries. All three are set in one constructor call with code 0, and the
 * return-code constructor leaves each of them null.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.CustomerBrandObjectiveVo;
import ue.core.report.vo.CustomerOrderVo;

public final class LoadCustomerOrderListAsyncTaskResult extends AsyncTaskResult {

    private List<CustomerOrderVo>customerOrderVos;
    private List<CustomerBrandObjectiveVo>customerBrandObjectiveVos;
    private List<CountVo> countVos;

    public LoadCustomerOrderListAsyncTaskResult(int ret) {
        super(ret);
    }

    /**
     * Each list is stored by reference as passed, with no null or emptiness check, so an empty
     * list and a null list stay distinct for the caller.
     */
    public LoadCustomerOrderListAsyncTaskResult(List<CustomerOrderVo>customerOrderVos,
                                                List<CustomerBrandObjectiveVo>customerBrandObjectiveVos,
                                                List<CountVo>countVos) {
        super(0);
        this.customerOrderVos = customerOrderVos;
        this.customerBrandObjectiveVos = customerBrandObjectiveVos;
        this.countVos = countVos;
    }

    public List<CountVo> getCountVos() {
        return countVos;
    }

    public List<CustomerBrandObjectiveVo> getCustomerBrandObjectiveVos() {
        return customerBrandObjectiveVos;
    }

    public List<CustomerOrderVo> getCustomerOrderVos() {
        return customerOrderVos;
    }
}
