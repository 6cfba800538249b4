/*
 * Wraps the result of loading goods units: the int constructor stores only a return code and
 * leaves the list null, while the list constructor stores the unit strings under code 0.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 异步任务：获取货品单位列表
 */
public final class LoadGoodsUnitListAsyncTaskResult extends AsyncTaskResult {

    private List<String> goodsUnits;

    public LoadGoodsUnitListAsyncTaskResult(int returnCode) {
        super(returnCode);
    }

    public LoadGoodsUnitListAsyncTaskResult(List<String> goodsUnits) {
        super(0);

        this.goodsUnits = goodsUnits;
    }

    public List<String> getGoodsUnits() {
        return goodsUnits;
    }
}
