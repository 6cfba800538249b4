/*
 * Holds the delete check's string code, or only an error type when the check failed; compare the
 * code with the constants using equals, since they are strings.
 */
package ue.core.biz.asynctask.result;

import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 是否允许删除车销单异步操作结果
 */
public final class CanTruckSaleDeleteAsyncTaskResult extends AsyncTaskResult {
    // 0:可删除, 1:已交接不允许删除, 2:回车单已对账
    public static final String TRUE = "0";           // 可删除
    public static final String HAD_HAND_OVER = "1";  // 已交接不允许删除
    public static final String RECEIPT_CONFIRM = "2";// 回车单已对账

    /**
     * 0:可删除, 1:已交接不允许删除, 2:回车单已对账
     */
    private String canTruckSaleDelete;

    /**
     * This constructor leaves the code null.
     */
    public CanTruckSaleDeleteAsyncTaskResult(int errorType) {
        super(errorType);
    }

    /**
     * Always passes 0 as the error type.
     */
    public CanTruckSaleDeleteAsyncTaskResult(String canTruckSaleDelete) {
        super(0);
        this.canTruckSaleDelete = canTruckSaleDelete;
    }

    /**
     * 0:可删除, !0:不可删除
     */
    public String getCanTruckSaleDelete() {
        return canTruckSaleDelete;
    }
}
