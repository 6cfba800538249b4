/*
 * Loads one page of package promotions in the background, filtered by a keyword and by
 * caller-supplied field filter parameters and sorted by caller-supplied orders. The constructor
 * builds a FieldFilter array through TypeUtils.toFieldFilterArray from the static searchFilters,
 * the keyword and the parameters, and builds a Pageable from the page size. loadList passes the
 * filters, orders and pageable to PackagePromotionDao.findPage. It wraps the list, or ERROR_DB or
 * ERROR on failure, in the result. The two public end_date order arrays are ready-made values a
 * caller can pass as orders.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import ue.core.bas.asynctask.result.LoadPackagePromotionListAsyncTaskResult;
import ue.core.bas.dao.PackagePromotionDao;
import ue.core.bas.entity.PackagePromotion;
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
 * 套餐折扣列表载入异步任务。
 */
public final class LoadPackagePromotionListAsyncTask extends BaseAsyncTask {

    /**
     * 结束-升序排序
     */
    public final static FieldOrder[] endDateAscOrders = {
            FieldOrder.asc("end_date"),
    };

    /**
     * 结束-降序排序
     */
    public final static FieldOrder[] endDateDescOrders = {
            FieldOrder.desc("end_date"),
    };

    /**
     * Keyword filter list: a single like filter on the name column, created with a null value.
     * Arrays.asList returns a fixed-size list, and this static list is shared by every instance.
     */
    private static final List<FieldFilter> searchFilters = Arrays.asList(

            FieldFilter.like("name", null)

    );

    private FieldFilter[] fieldFilters;
    private FieldOrder[] orders;
    private Pageable pageable;

    /**
     * 构造套餐折扣列表载入异步任务。
     *
     * @param context         上下文
     * @param pageSize        分页大小
     * @param keyword         关键字
     * @param fieldFilterArgs 字段过滤参数
     * @param orders          排序参数
     */
    public LoadPackagePromotionListAsyncTask(Context context, int pageSize, String keyword,
                                             FieldFilterParameter[] fieldFilterArgs, FieldOrder[] orders) {
        super(context);
        // Filters are built once, here, and no shown member changes them later, so a different
        // keyword needs a new task.
        this.fieldFilters = TypeUtils.toFieldFilterArray(searchFilters, keyword, fieldFilterArgs);
        this.orders = orders;
        // Paging is defined only by pageSize; no page index is passed at construction.
        this.pageable = new Pageable(pageSize);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadList((Void[]) params);
    }

    /**
     * 载入套餐折扣列表。
     *
     * @param nothings nothings
     * @return 套餐折扣列表载入异步任务处理结果
     */
    protected LoadPackagePromotionListAsyncTaskResult loadList(Void... nothings) {
        PackagePromotionDao dao = getDao(PackagePromotionDao.class);
        LoadPackagePromotionListAsyncTaskResult result;
        try {
            List<PackagePromotion> packagePromotionList = dao.findPage(fieldFilters, orders, pageable);
            result = new LoadPackagePromotionListAsyncTaskResult(packagePromotionList);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading package promotion list.", e);
            result = new LoadPackagePromotionListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading package promotion list.", e);
            result = new LoadPackagePromotionListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

}
