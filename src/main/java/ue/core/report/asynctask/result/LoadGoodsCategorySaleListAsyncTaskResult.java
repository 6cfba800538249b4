/*
 * Carries the outcome of loading a goods category sales list: a list of category rows plus a
 * CountVo summary, or only a result code.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.GoodsCategorySaleVo;

public final class LoadGoodsCategorySaleListAsyncTaskResult extends AsyncTaskResult {
    private List<GoodsCategorySaleVo> goodsCategorySaleVos;
    private CountVo countVo;

    /**
     * Used without data, so both fields stay null and their getters return null.
     */
    public LoadGoodsCategorySaleListAsyncTaskResult(int resultCode) {
        super(resultCode);
    }

    /**
     * Always stores code 0 and keeps the list and summary by reference, exactly as given.
     */
    public LoadGoodsCategorySaleListAsyncTaskResult(List<GoodsCategorySaleVo> goodsCategorySaleVos, CountVo countVo) {
        super(0);
        this.goodsCategorySaleVos = goodsCategorySaleVos;
        this.countVo = countVo;
    }

    public CountVo getCountVo() {
        return countVo;
    }

    public List<GoodsCategorySaleVo> getGoodsCategorySaleVos() {
        return goodsCategorySaleVos;
    }
}
