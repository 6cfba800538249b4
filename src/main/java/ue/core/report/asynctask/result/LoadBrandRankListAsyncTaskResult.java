/*
 * Carries a brand ranking result: an error code alone, or ranking rows with one count summary.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.BrandRankVo;
import ue.core.report.vo.CountVo;

public final class LoadBrandRankListAsyncTaskResult extends AsyncTaskResult {

    private List<BrandRankVo> brandRankVos;

    private CountVo countVo;

    /**
     * Rows and count remain null on this error path.
     */
    public LoadBrandRankListAsyncTaskResult(int errorCode) {
        super(errorCode);
    }

    /**
     * Success constructor with status 0; null arguments are kept as null.
     */
    public LoadBrandRankListAsyncTaskResult(List<BrandRankVo> brandRankVos, CountVo countVo) {
        super(0);
        this.brandRankVos = brandRankVos;
        this.countVo = countVo;
    }

    public List<BrandRankVo> getBrandRankVos() {
        return brandRankVos;
    }

    public CountVo getCountVo() {
        return countVo;
    }

}
