/*
 * Groups one TimePromotion with its goods detail rows and customer detail rows into a single
 * result. The three-argument constructor takes the goods list before the customer list and stores
 * all three under return code 0. The int constructor stores only the code, so all three getters
 * then return null. Getters return the stored references without copying.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.entity.TimePromotion;
import ue.core.bas.vo.TimePromotionCustomerDtlVo;
import ue.core.bas.vo.TimePromotionGoodsDtlVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 异步任务：获取促销活动详细信息
 */
public final class LoadTimePromotionDetailAsyncTaskResult extends AsyncTaskResult {

    private TimePromotion timePromotion;

    private List<TimePromotionGoodsDtlVo> timePromotionGoodsDtlVos;

    private List<TimePromotionCustomerDtlVo> timePromotionCustomerDtlVos;

    public LoadTimePromotionDetailAsyncTaskResult(int returnCode) {
        super(returnCode);
    }

    public LoadTimePromotionDetailAsyncTaskResult(TimePromotion timePromotion, List<TimePromotionGoodsDtlVo> timePromotionGoodsDtlVos,
            List<TimePromotionCustomerDtlVo> timePromotionCustomerDtlVos) {
        super(0);

        this.timePromotion = timePromotion;
        this.timePromotionGoodsDtlVos = timePromotionGoodsDtlVos;
        this.timePromotionCustomerDtlVos = timePromotionCustomerDtlVos;
    }

    public TimePromotion getTimePromotion() {
        return timePromotion;
    }

    public List<TimePromotionCustomerDtlVo> getTimePromotionCustomerDtlVos() {
        return timePromotionCustomerDtlVos;
    }

    public List<TimePromotionGoodsDtlVo> getTimePromotionGoodsDtlVos() {
        return timePromotionGoodsDtlVos;
    }
}
