/*
 * Packages a commission calculation list load for the caller: either only a return code, or
 * EmployeeCommissionCalculate entities with code 0. The list is stored and returned as given,
 * without a copy.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.biz.entity.EmployeeCommissionCalculate;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadCommissionCalculateListAsyncTaskResult extends AsyncTaskResult {

    /**
     * Remains null whenever the return-code constructor is used.
     */
    private List<EmployeeCommissionCalculate>employeeCommissionCalculates;

    public LoadCommissionCalculateListAsyncTaskResult(int ret) {
        super(ret);
    }

    public LoadCommissionCalculateListAsyncTaskResult(List<EmployeeCommissionCalculate> employeeCommissionCalculates) {
        super(0);
        this.employeeCommissionCalculates = employeeCommissionCalculates;
    }

    public List<EmployeeCommissionCalculate> getEmployeeCommissionCalculates() {
        return employeeCommissionCalculates;
    }
}
