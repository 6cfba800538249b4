/*
 * Carries the outcome of loading a goods sales total list: the SaleGoodsVo rows with their CountVo
 * summary, or only a result code.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleGoodsVo;

public final class LoadGoodsSaleTotalListAsyncTaskResult extends AsyncTaskResult {
    private List<SaleGoodsVo> saleGoodsVos;

    private CountVo countVo;

    /**
     * Both fields stay null on this path.
     */
    public LoadGoodsSaleTotalListAsyncTaskResult(int returnCode) {
        super(returnCode);
    }

    /**
     * Sets code 0 and keeps the caller's list and summary by reference, so later changes to that
     * list show through getSaleGoodsVos.
     */
    public LoadGoodsSaleTotalListAsyncTaskResult(List<SaleGoodsVo> saleGoodsVos, CountVo countVo) {
        super(0);
        this.saleGoodsVos = saleGoodsVos;
        this.countVo = countVo;
    }

    public CountVo getCountVo() {
        return countVo;
    }

    public List<SaleGoodsVo> getSaleGoodsVos() {
        return saleGoodsVos;
    }

}
