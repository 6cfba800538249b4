/*
 * Carries one ReceiptVo for a customer gathering detail load with code 0, or only a return code
 * with the receipt null.
 */
package ue.core.report.asynctask.result;

import ue.core.biz.vo.ReceiptVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadCustomerGatheringDetailAsyncTaskResult extends AsyncTaskResult {

    /**
     * Null on the return-code path.
     */
    private ReceiptVo receipt;

    public LoadCustomerGatheringDetailAsyncTaskResult(int ret) {
        super(ret);
    }

    public LoadCustomerGatheringDetailAsyncTaskResult(ReceiptVo receipt) {
        super(0);
        this.receipt = receipt;
    }

    public ReceiptVo getReceipt() {
        return receipt;
    }

}
