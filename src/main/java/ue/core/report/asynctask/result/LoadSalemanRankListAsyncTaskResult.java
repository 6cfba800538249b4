/*
 * Carries a salesman rank list with one CountVo summary, or only an error code.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SalemanRankVo;

/**
 * 销售员排行(列表)数据加载异步任务结果
 */
public final class LoadSalemanRankListAsyncTaskResult extends AsyncTaskResult {

    private List<SalemanRankVo> salemanRankVos;
    /**
     * A single summary object; null when the error-code constructor was used.
     */
    private CountVo countVo;

    public LoadSalemanRankListAsyncTaskResult(int errorCode) {
        super(errorCode);
    }

    /**
     * Records error code 0 and keeps both references.
     */
    public LoadSalemanRankListAsyncTaskResult(List<SalemanRankVo> salemanRankVos, CountVo countVo) {
        super(0);

        this.salemanRankVos = salemanRankVos;
        this.countVo = countVo;
    }

    public CountVo getCountVo() {
        return countVo;
    }

    public List<SalemanRankVo> getSalemanRankVos() {
        return salemanRankVos;
    }

}
