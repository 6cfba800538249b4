/*
 * Reports a customer debt load as a list of CustomerReceivableAndDebtReportVo rows plus one
 * CustomerReceivableAndDebtReportCountVo, the same row and count types the receivable report
 * result uses. The int constructor keeps only a return code and leaves both fields null.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CustomerReceivableAndDebtReportCountVo;
import ue.core.report.vo.CustomerReceivableAndDebtReportVo;

public final class LoadCustomerDebtReportAsyncTaskResult extends AsyncTaskResult {

    private List<CustomerReceivableAndDebtReportVo> customerReceivableAndDebtReportVos;
    private CustomerReceivableAndDebtReportCountVo customerReceivableAndDebtReportCountVo;

    public LoadCustomerDebtReportAsyncTaskResult( int ret) {
        super(ret);
    }

    /**
     * Rows and count arrive together in one call and are stored as given with code 0; neither is
     * checked for null.
     */
    public LoadCustomerDebtReportAsyncTaskResult(List<CustomerReceivableAndDebtReportVo> customerReceivableAndDebtReportVos,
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
