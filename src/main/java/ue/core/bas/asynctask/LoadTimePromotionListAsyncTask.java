/*
 * Loads one page of time-limited promotions in the background, filtered by a keyword plus optional
 * filter parameters and sorted by the given orders. The constructor fixes the filters, the orders
 * and a Pageable of the requested size. loadTimePromotions passes them to
 * TimePromotionDao.findPage and wraps the returned TimePromotion entities, or a failure status, in
 * the result.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import ue.core.bas.asynctask.result.LoadTimePromotionListAsyncTaskResult;
import ue.core.bas.dao.TimePromotionDao;
import ue.core.bas.entity.TimePromotion;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

/**
 * 加载【限时特惠】列表的后台任务。
 */
public final class LoadTimePromotionListAsyncTask extends BaseAsyncTask {

    /**
     * Preset sort orders on end_date, for callers to pass as the constructor's orders argument.
     * Unlike the supplier orders, these take no second argument.
     */
    public static final FieldOrder[] endDateAscOrders = new FieldOrder[]{FieldOrder.asc("end_date")};

    public static final FieldOrder[] endDateDescOrders = new FieldOrder[]{FieldOrder.desc("end_date")};

    /**
     * A single like-filter on name with no value set. toFieldFilterArray combines it with the
     * keyword and filterParams.
     */
    private static final List<FieldFilter> defaultFieldFilters = Arrays.asList(FieldFilter.like("name",
            null));

    private FieldFilter[] fieldFilters;
    private FieldOrder[] orders;
    private Pageable pageable;

    public LoadTimePromotionListAsyncTask(Context context, int pageSize, String keyword, FieldFilterParameter[] filterParams,
                                          FieldOrder[] orders) {
        super(context);
        fieldFilters = TypeUtils.toFieldFilterArray(defaultFieldFilters, keyword, filterParams);
        this.orders = orders;
        pageable = new Pageable(pageSize);
    }

    @Override
    protected LoadTimePromotionListAsyncTaskResult doInBackground(Void... params) {
        return loadTimePromotions(params);
    }

    /**
     * DbException becomes ERROR_DB and any other exception becomes ERROR, since there is no
     * HttpException branch. getDao sits outside the try.
     */
    protected LoadTimePromotionListAsyncTaskResult loadTimePromotions(Void... params) {
        TimePromotionDao timePromotionDao = getDao(TimePromotionDao.class);
        LoadTimePromotionListAsyncTaskResult result;
        try {
            List<TimePromotion> timePromotions = timePromotionDao.findPage(fieldFilters, orders, pageable);
            result = new LoadTimePromotionListAsyncTaskResult(timePromotions);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading order.", e);
            result = new LoadTimePromotionListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading order.", e);
            result = new LoadTimePromotionListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
