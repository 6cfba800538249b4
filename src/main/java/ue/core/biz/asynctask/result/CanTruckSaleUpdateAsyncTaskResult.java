/*
 * Holds the update check's string code, one of the four constants, or only an error type when the
 * check failed; compare with equals, as the codes are strings.
 */
package ue.core.biz.asynctask.result;

import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 是否允许修改车销单异步操作结果
 */
public final class CanTruckSaleUpdateAsyncTaskResult extends AsyncTaskResult {
    // 0:可修改, 1:不可修改, 2:已设置费用, 3:已交接
    public static final String TRUE = "0";          // 可修改
    public static final String FALSE = "1";         // 不可修改
    public static final String FEE_SET = "2";       // 已设置费用
    public static final String HAD_HAND_OVER = "3"; // 已交接

    /**
     * 0:可修改, 1:不可修改, 2:已设置费用, 3:已交接
     */
    private String canTruckSaleUpdate;

    /**
     * Leaves the code null, so check the error type before reading it.
     */
    public CanTruckSaleUpdateAsyncTaskResult(int errorType) {
        super(errorType);
    }

    /**
     * Passes 0 as the error type.
     */
    public CanTruckSaleUpdateAsyncTaskResult(String canTruckSaleUpdate) {
        super(0);
        this.canTruckSaleUpdate = canTruckSaleUpdate;
    }

    /**
     * 0:可修改, 1:不可修改, 2:已设置费用, 3:已交接
     */
    public String getCanTruckSaleUpdate() {
        return canTruckSaleUpdate;
    }
}
