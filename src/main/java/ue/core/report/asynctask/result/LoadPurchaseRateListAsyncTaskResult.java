/*
 * Carries the outcome of loading the purchase rate list: PurchaseRateVo rows with one CountVo
 * summary, or only a result code.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.PurchaseRateVo;

public final class LoadPurchaseRateListAsyncTaskResult extends AsyncTaskResult {
    private List<PurchaseRateVo> purchaseRateVos;

    private CountVo countVo;

    /**
     * Both fields stay null.
     */
    public LoadPurchaseRateListAsyncTaskResult(int resultCode) {
        super(resultCode);
    }

    /**
     * Fixes the code at 0 and stores the rows and summary as given, with no check that either is
     * non-null.
     */
    public LoadPurchaseRateListAsyncTaskResult(List<PurchaseRateVo> purchaseRateVos, CountVo countVo) {
        super(0);
        this.purchaseRateVos = purchaseRateVos;
        this.countVo = countVo;
    }

    public CountVo getCountVo() {
        return countVo;
    }

    public List<PurchaseRateVo> getPurchaseRateVos() {
        return purchaseRateVos;
    }
}
