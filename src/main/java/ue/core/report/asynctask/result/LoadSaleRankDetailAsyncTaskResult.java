/*
 * Returns either an error code, or a pair of lists from a sales-rank detail load: detail rows and
 * CountVo totals.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleDetailVo;

/**
 * 销售排行(详情)数据加载异步任务结果
 */
public final class LoadSaleRankDetailAsyncTaskResult extends AsyncTaskResult {

    /**
     * Both lists are set together by the two-list constructor, and both are null after the
     * error-code constructor.
     */
    private List<SaleDetailVo> saleDetailVos;
    private List<CountVo> countVos;

    public LoadSaleRankDetailAsyncTaskResult(int errorCode) {
        super(errorCode);
    }

    /**
     * Stores both references as passed, with error code 0; a null argument stays null.
     */
    public LoadSaleRankDetailAsyncTaskResult(List<SaleDetailVo> saleDetailVos, List<CountVo> countVos) {
        super(0);

        this.saleDetailVos = saleDetailVos;
        this.countVos = countVos;
    }

    public List<CountVo> getCountVos() {
        return countVos;
    }

    public List<SaleDetailVo> getSaleDetailVos() {
        return saleDetailVos;
    }

}
