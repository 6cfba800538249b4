/*
 * Carries the outcome of the Whkeeper joint report load as three separate lists of orders,
 * purchases and moves. All three are set together with code 0, or the object holds a result code
 * alone.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.biz.vo.MoveVo;
import ue.core.biz.vo.OrderVo;
import ue.core.biz.vo.PurchaseVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadReportWhkeeperJointAsyncTaskResult extends AsyncTaskResult {

    private List<OrderVo> orderVos;

    private List<PurchaseVo> purchaseVos;

    private List<MoveVo> moveVos;

    /**
     * All three lists stay null.
     */
    public LoadReportWhkeeperJointAsyncTaskResult(int returnCode) {
        super(returnCode);
    }

    /**
     * Sets code 0 and stores each list by reference. Any of them may be null or empty on its own,
     * since none is checked.
     */
    public LoadReportWhkeeperJointAsyncTaskResult(List<OrderVo> orderVos, List<PurchaseVo> purchaseVos, List<MoveVo> moveVos) {
        super(0);
        this.orderVos = orderVos;
        this.purchaseVos = purchaseVos;
        this.moveVos = moveVos;
    }

    public List<MoveVo> getMoveVos() {
        return moveVos;
    }

    public List<OrderVo> getOrderVos() {
        return orderVos;
    }

    public List<PurchaseVo> getPurchaseVos() {
        return purchaseVos;
    }
}
