/*
 * Carries the outcome of loading in/out stock totals as CarInOutStockVo rows, or only a result
 * code when built from an int.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CarInOutStockVo;

public final class LoadInOutStockTotalAsyncTaskResult extends AsyncTaskResult {
    private List<CarInOutStockVo> carInOutStockVos;

    public LoadInOutStockTotalAsyncTaskResult(int resultCode) {
        super(resultCode);
    }

    /**
     * Fixes the code at 0 and stores the list by reference; with the int constructor,
     * getCarInOutStockVos returns null.
     */
    public LoadInOutStockTotalAsyncTaskResult(List<CarInOutStockVo> carInOutStockVos) {
        super(0);
        this.carInOutStockVos = carInOutStockVos;
    }

    public List<CarInOutStockVo> getCarInOutStockVos() {
        return carInOutStockVos;
    }
}
