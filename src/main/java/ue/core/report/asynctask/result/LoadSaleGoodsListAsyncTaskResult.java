/*
 * Holds the goods sales list produced by an async load. The error-code constructor leaves the list
 * null, and the list constructor stores it by reference with error code 0.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.SaleGoodsVo;

/**
 * 销售统计商品数据加载异步任务结果
 */
public final class LoadSaleGoodsListAsyncTaskResult extends AsyncTaskResult {

    private List<SaleGoodsVo> saleGoodsVos;

    public LoadSaleGoodsListAsyncTaskResult(int errorCode) {
        super(errorCode);
    }

    public LoadSaleGoodsListAsyncTaskResult(List<SaleGoodsVo> saleGoodsVos) {
        super(0);

        this.saleGoodsVos = saleGoodsVos;
    }

    public List<SaleGoodsVo> getSaleGoodsVos() {
        return saleGoodsVos;
    }

}
