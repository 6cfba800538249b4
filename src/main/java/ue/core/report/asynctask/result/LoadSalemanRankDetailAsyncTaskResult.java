/*
 * Returns three lists from a salesman rank detail load: detail rows, objective rows and CountVo
 * totals. Without data it carries an error code alone.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SalemanDetailObjectiveVo;
import ue.core.report.vo.SalemanDetailVo;

/**
 * 销售员排行(详情)数据加载异步任务结果
 */
public final class LoadSalemanRankDetailAsyncTaskResult extends AsyncTaskResult {

    private List<SalemanDetailVo> salemanDetailVos;
    /**
     * Objective rows, kept apart from the detail rows; null after the error-code constructor.
     */
    private List<SalemanDetailObjectiveVo> salemanDetailObjectiveVos;
    private List<CountVo> countVos;

    public LoadSalemanRankDetailAsyncTaskResult(int errorCode) {
        super(errorCode);
    }

    /**
     * Stores the three references as passed under error code 0, without copying or comparing them.
     */
    public LoadSalemanRankDetailAsyncTaskResult(List<SalemanDetailVo> salemanDetailVos, List<SalemanDetailObjectiveVo> salemanDetailObjectiveVos, List<CountVo> countVos) {
        super(0);

        this.salemanDetailVos = salemanDetailVos;
        this.salemanDetailObjectiveVos = salemanDetailObjectiveVos;
        this.countVos = countVos;
    }

    public List<CountVo> getCountVos() {
        return countVos;
    }

    public List<SalemanDetailObjectiveVo> getSalemanDetailObjectiveVos() {
        return salemanDetailObjectiveVos;
    }

    public List<SalemanDetailVo> getSalemanDetailVos() {
        return salemanDetailVos;
    }

}
