/*
 * Pairs a sales-rank list with a single CountVo summary, or carries only an error code when built
 * without data.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleRankVo;

/**
 * 销售排行(列表)数据加载异步任务结果
 */
public final class LoadSaleRankListAsyncTaskResult extends AsyncTaskResult {

    private List<SaleRankVo> saleRankVos;
    /**
     * One summary object rather than a list; null after the error-code constructor.
     */
    private CountVo countVo;

    public LoadSaleRankListAsyncTaskResult(int errorCode) {
        super(errorCode);
    }

    /**
     * Sets error code 0 and keeps both references as passed.
     */
    public LoadSaleRankListAsyncTaskResult(List<SaleRankVo> saleRankVos, CountVo countVo) {
        super(0);

        this.saleRankVos = saleRankVos;
        this.countVo = countVo;
    }

    public CountVo getCountVo() {
        return countVo;
    }

    public List<SaleRankVo> getSaleRankVos() {
        return saleRankVos;
    }

}
