/*
 * Wraps the PackagePromotion list returned by a load together with return code 0, or only a return
 * code when built from an int, leaving getPackagePromotions null.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.entity.PackagePromotion;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 异步任务：获取套餐促销列表
 */
public final class LoadPackagePromotionListAsyncTaskResult extends AsyncTaskResult {

    private List<PackagePromotion> packagePromotions;

    public LoadPackagePromotionListAsyncTaskResult(int returnCode) {
        super(returnCode);
    }

    public LoadPackagePromotionListAsyncTaskResult(List<PackagePromotion> packagePromotions) {
        super(0);

        this.packagePromotions = packagePromotions;
    }

    public List<PackagePromotion> getPackagePromotions() {
        return packagePromotions;
    }
}
