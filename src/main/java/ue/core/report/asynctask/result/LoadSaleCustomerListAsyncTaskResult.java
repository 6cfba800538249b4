/*
 * Carries a loaded customer sales list back from an async task. It is built either from an error
 * code alone, or from the list with the error code fixed at 0.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.SaleCustomerVo;

/**
 * 加载销售统计（客户列表）异步任务结果。
 */
public final class LoadSaleCustomerListAsyncTaskResult extends AsyncTaskResult {

    /**
     * Null after the error-code constructor.
     */
    private List<SaleCustomerVo> saleCustomerVos;

    public LoadSaleCustomerListAsyncTaskResult(int errorCode) {
        super(errorCode);
    }

    public LoadSaleCustomerListAsyncTaskResult(List<SaleCustomerVo> saleCustomerVos) {
        super(0);

        this.saleCustomerVos = saleCustomerVos;
    }

    public List<SaleCustomerVo> getSaleCustomerVos() {
        return saleCustomerVos;
    }

}
