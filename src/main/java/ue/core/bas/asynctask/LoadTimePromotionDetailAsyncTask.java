/*
 * Loads one time-limited promotion, together with its goods and customer detail lists, in the
 * background for the promotion id given to the constructor. loadTimePromotionDetail makes three
 * TimePromotionDao calls and packs all three answers into one result, or returns a failure status
 * if any call throws.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import ue.core.bas.asynctask.result.LoadTimePromotionDetailAsyncTaskResult;
import ue.core.bas.dao.TimePromotionDao;
import ue.core.bas.entity.TimePromotion;
import ue.core.bas.vo.TimePromotionCustomerDtlVo;
import ue.core.bas.vo.TimePromotionGoodsDtlVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 加载【限时特惠】详情的后台任务。
 */
public final class LoadTimePromotionDetailAsyncTask extends BaseAsyncTask {

    private String promotionId;

    public LoadTimePromotionDetailAsyncTask(Context context, String promotionId) {
        super(context);
        this.promotionId = promotionId;
    }

    @Override
    protected LoadTimePromotionDetailAsyncTaskResult doInBackground(Void... params) {
        return loadTimePromotionDetail(params);
    }

    protected LoadTimePromotionDetailAsyncTaskResult loadTimePromotionDetail(Void... params) {
        TimePromotionDao timePromotionDao = getDao(TimePromotionDao.class);
        LoadTimePromotionDetailAsyncTaskResult result;
        try {
            TimePromotion promotion = timePromotionDao.find(promotionId);
            List<TimePromotionGoodsDtlVo> goodsDtls = timePromotionDao.findTimeGoodsDtlList(promotionId);
            // The promotion must be fetched first because the customer-detail query needs its
            // type. If find returns null, getType throws and the generic catch reports ERROR.
            List<TimePromotionCustomerDtlVo> customerDtls = timePromotionDao.findTimeCustomerDtlList(promotionId,
                    promotion.getType());
            result = new LoadTimePromotionDetailAsyncTaskResult(promotion, goodsDtls, customerDtls);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading order.", e);
            result = new LoadTimePromotionDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading order.", e);
            result = new LoadTimePromotionDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
