/*
 * Carries the outcome of loading car in/out stock rows: an error code, or the row list.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CarInOutStockVo;

public final class LoadCarInOutStockListAsyncTaskResult extends AsyncTaskResult {

    private List<CarInOutStockVo> carInOutStockVos;

    /**
     * The list stays null here, so callers should check the status before reading it.
     */
    public LoadCarInOutStockListAsyncTaskResult(int errorCode) {
        super(errorCode);
    }

    /**
     * Status 0 marks success; the list is stored as the caller's reference.
     */
    public LoadCarInOutStockListAsyncTaskResult(List<CarInOutStockVo> carInOutStockVos) {
        super(0);
        this.carInOutStockVos = carInOutStockVos;
    }

    public List<CarInOutStockVo> getCarInOutStockVos() {
        return carInOutStockVos;
    }
}
