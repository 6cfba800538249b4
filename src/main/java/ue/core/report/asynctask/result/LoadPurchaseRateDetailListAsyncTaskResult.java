/*
 * Carries the outcome of loading purchase rate detail rows as PurchaseRateDetailVo items, or a
 * result code with no rows.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.PurchaseRateDetailVo;

public final class LoadPurchaseRateDetailListAsyncTaskResult extends AsyncTaskResult {
    private List<PurchaseRateDetailVo> purchaseRateDetailVos;

    /**
     * purchaseRateDetailVos stays null here.
     */
    public LoadPurchaseRateDetailListAsyncTaskResult(int resultCode) {
        super(resultCode);
    }

    /**
     * Code is always 0. The list is kept by reference, so later changes to it are visible through
     * the getter.
     */
    public LoadPurchaseRateDetailListAsyncTaskResult(List<PurchaseRateDetailVo> purchaseRateDetailVos) {
        super(0);
        this.purchaseRateDetailVos = purchaseRateDetailVos;
    }

    public List<PurchaseRateDetailVo> getPurchaseRateDetailVos() {
        return purchaseRateDetailVos;
    }
}
