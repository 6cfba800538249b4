/*
 * Carries a brand rank detail result: an error code alone, or detail rows with a list of count
 * rows.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.BrandDetailVo;
import ue.core.report.vo.CountVo;

public final class LoadBrandRankDetailAsyncTaskResult extends AsyncTaskResult {

    private List<BrandDetailVo> brandDetailVos;

    private List<CountVo> countVos;

    /**
     * Both lists remain null for an error result.
     */
    public LoadBrandRankDetailAsyncTaskResult(int errorCode) {
        super(errorCode);
    }

    /**
     * Status 0 marks success; the caller's lists are stored without checks.
     */
    public LoadBrandRankDetailAsyncTaskResult(List<BrandDetailVo> brandDetailVos, List<CountVo> countVos) {
        super(0);
        this.brandDetailVos = brandDetailVos;
        this.countVos = countVos;
    }

    public List<BrandDetailVo> getBrandDetailVos() {
        return brandDetailVos;
    }

    public List<CountVo> getCountVos() {
        return countVos;
    }

}
