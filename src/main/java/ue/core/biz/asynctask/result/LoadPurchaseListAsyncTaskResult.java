/*
 * Wraps a purchase list load. Code 0 accompanies the list constructor, a code-only result returns
 * null from getPurchases, and the class is left open to subclassing.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.vo.PurchaseVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public class LoadPurchaseListAsyncTaskResult extends AsyncTaskResult {

    private List<PurchaseVo> purchases;
    
    public LoadPurchaseListAsyncTaskResult(int code) {
        super(code);
    }

    public LoadPurchaseListAsyncTaskResult(List<PurchaseVo> purchases) {
        super(0);
        this.purchases = purchases;
    }

    public List<PurchaseVo> getPurchases() {
        return purchases;
    }
    
}
