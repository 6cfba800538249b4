/*
 * Carries the outcome of loading the overdue account report: the OverdueAccountReportVo rows and
 * one OverdueAccountReportCountVo summary, or a result code alone. The summary is read through
 * getCustomerReceivableAndDebtReportCountVo, whose name differs from the field it returns.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.OverdueAccountReportCountVo;
import ue.core.report.vo.OverdueAccountReportVo;

public final class LoadOverdueAccountReportAsyncTaskResult extends AsyncTaskResult {
    private List<OverdueAccountReportVo> overdueAccountReportVos;
    private OverdueAccountReportCountVo overdueAccountReportCountVo;

    /**
     * Both fields remain null.
     */
    public LoadOverdueAccountReportAsyncTaskResult(int returnCode) {
        super(returnCode);
    }

    /**
     * Code is fixed at 0, and both arguments are kept as given.
     */
    public LoadOverdueAccountReportAsyncTaskResult(List<OverdueAccountReportVo> overdueAccountReportVos, OverdueAccountReportCountVo overdueAccountReportCountVo) {
        super(0);
        this.overdueAccountReportVos = overdueAccountReportVos;
        this.overdueAccountReportCountVo = overdueAccountReportCountVo;
    }

    /**
     * Returns overdueAccountReportCountVo, the summary passed to the data constructor, or null
     * after the code-only constructor.
     */
    public OverdueAccountReportCountVo getCustomerReceivableAndDebtReportCountVo() {
        return overdueAccountReportCountVo;
    }

    public List<OverdueAccountReportVo> getOverdueAccountReportVos() {
        return overdueAccountReportVos;
    }
}
