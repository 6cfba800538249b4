/*
 * Carries the TimePromotion list from a load with return code 0, or only a return code when built
 * from an int, leaving getTimePromotions null.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.entity.TimePromotion;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 异步任务：获取促销活动列表
 */
public final class LoadTimePromotionListAsyncTaskResult extends AsyncTaskResult {

    private List<TimePromotion> timePromotions;

    public LoadTimePromotionListAsyncTaskResult(int returnCode) {
        super(returnCode);
    }

    public LoadTimePromotionListAsyncTaskResult(List<TimePromotion> timePromotions) {
        super(0);

        this.timePromotions = timePromotions;
    }

    public List<TimePromotion> getTimePromotions() {
        return timePromotions;
    }
}
