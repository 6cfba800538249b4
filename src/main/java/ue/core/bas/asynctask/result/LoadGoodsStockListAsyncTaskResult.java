/*
 * Carries the outcome of loading goods stock: either a return code alone, or a list of
 * GoodsStockVo with an optional extra GoodsStockVo. The list constructors both pass return code 0.
 * The getters hand back the stored references unchanged.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.vo.GoodsStockVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 异步任务：获取货品库存列表
 */
public final class LoadGoodsStockListAsyncTaskResult extends AsyncTaskResult {

    private List<GoodsStockVo> goodsStockVos;

    private GoodsStockVo countGoodsStockVo;

    public LoadGoodsStockListAsyncTaskResult(int returnCode) {
        super(returnCode);
    }

    /**
     * Leaves countGoodsStockVo null, so getCountGoodsStockVo returns null for results built here.
     */
    public LoadGoodsStockListAsyncTaskResult(List<GoodsStockVo> goodsStockVos) {
        super(0);

        this.goodsStockVos = goodsStockVos;
    }

    public LoadGoodsStockListAsyncTaskResult(List<GoodsStockVo> goodsStockVos, GoodsStockVo countGoodsStockVo) {
        super(0);

        this.goodsStockVos = goodsStockVos;
        this.countGoodsStockVo = countGoodsStockVo;
    }

    public GoodsStockVo getCountGoodsStockVo() {
        return countGoodsStockVo;
    }

    public List<GoodsStockVo> getGoodsStockVos() {
        return goodsStockVos;
    }
}
