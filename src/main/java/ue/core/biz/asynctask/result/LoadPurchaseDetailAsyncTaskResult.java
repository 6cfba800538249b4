/*
 * Bundles a purchase header with its detail rows as a load result. The pair constructor fixes code
 * 0, and the code-only constructor leaves both null.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.vo.PurchaseDtlVo;
import ue.core.biz.vo.PurchaseVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * Not declared final, unlike most of the result classes here, so it can be extended.
 */
public class LoadPurchaseDetailAsyncTaskResult extends AsyncTaskResult {

    private PurchaseVo purchase;
    private List<PurchaseDtlVo> purchaseDtls;
    
    public LoadPurchaseDetailAsyncTaskResult(int code) {
        super(code);
    }

    public LoadPurchaseDetailAsyncTaskResult(PurchaseVo purchase, List<PurchaseDtlVo> purchaseDtls) {
        super(0);
        this.purchase = purchase;
        this.purchaseDtls = purchaseDtls;
    }

    public PurchaseVo getPurchase() {
        return purchase;
    }

    public List<PurchaseDtlVo> getPurchaseDtls() {
        return purchaseDtls;
    }
}
