/*
 * Carries a customer receivable report: CustomerReceivableAndDebtReportVo rows and one
 * CustomerReceivableAndDebtReportCountVo, the same pair of types the debt report result holds.
 * Built from rows and count, the code is 0; built from an int, only the code is kept and both
 * fields stay null.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CustomerReceivableAndDebtReportCountVo;
import ue.core.report.vo.CustomerReceivableAndDebtReportVo;

public final class LoadCustomerReceivableReportAsyncTaskResult extends AsyncTaskResult {

    private List<CustomerReceivableAndDebtReportVo> customerReceivableAndDebtReportVos;
    private CustomerReceivableAndDebtReportCountVo customerReceivableAndDebtReportCountVo;

    public LoadCustomerReceivableReportAsyncTaskResult(int ret) {
        super(ret);
    }

    /**
     * Rows and count are assigned as received, without copies or null checks, so the getters
     * return the caller's own objects.
     */
    public LoadCustomerReceivableReportAsyncTaskResult(List<CustomerReceivableAndDebtReportVo> customerReceivableAndDebtReportVos,
                                                       CustomerReceivableAndDebtReportCountVo customerReceivableAndDebtReportCountVo) {
        super(0);
        this.customerReceivableAndDebtReportVos =customerReceivableAndDebtReportVos;
        this.customerReceivableAndDebtReportCountVo = customerReceivableAndDebtReportCountVo;
    }

    public CustomerReceivableAndDebtReportCountVo getCustomerReceivableAndDebtReportCountVo() {
        return customerReceivableAndDebtReportCountVo;
    }

    public List<CustomerReceivableAndDebtReportVo> getCustomerReceivableAndDebtReportVos() {
        return customerReceivableAndDebtReportVos;
    }

}
