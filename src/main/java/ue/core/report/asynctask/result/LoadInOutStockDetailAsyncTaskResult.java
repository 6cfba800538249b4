/*
 * Carries the outcome of loading in/out stock detail rows: either a result code alone, or code 0
 * with the InOutStockDetailVo list.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.InOutStockDetailVo;

public final class LoadInOutStockDetailAsyncTaskResult extends AsyncTaskResult {
    private List<InOutStockDetailVo> inOutStockDetailVos;

    /**
     * The detail list stays null when only a code is given.
     */
    public LoadInOutStockDetailAsyncTaskResult(int resultCode) {
        super(resultCode);
    }

    /**
     * Code is fixed at 0, and the list is stored as passed, whether it is null, empty or filled.
     */
    public LoadInOutStockDetailAsyncTaskResult(List<InOutStockDetailVo> inOutStockDetailVos) {
        super(0);
        this.inOutStockDetailVos = inOutStockDetailVos;
    }

    public List<InOutStockDetailVo> getInOutStockDetailVos() {
        return inOutStockDetailVos;
    }
}
