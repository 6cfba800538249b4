/*
 * Loads the goods stock available-period list in the background, with no paging. The constructor
 * builds filters from a name and filter parameters, adds goods and warehouse equality filters when
 * those ids are given, and always adds a filter that drops zero-quantity rows. It also appends a
 * production-date ascending order after the caller's orders. loadGoodsStockAvailablePeriodList
 * passes availableOnly, the filters and the orders to GoodsStockDao in one call and wraps the
 * list, or an error status on failure.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.bas.dao.GoodsStockDao;
import ue.core.biz.asynctask.result.LoadGoodsStockAvailablePeriodListAsyncTaskResult;
import ue.core.biz.entity.GoodsStockAvailablePeriod;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

/**
 * 加载商品库存可用时间段列表任务
 */
public final class LoadGoodsStockAvailablePeriodListAsyncTask extends BaseAsyncTask {

    /**
     * These two templates are instance fields, so setValue in the constructor changes only this
     * task's copies; each starts with a null value and is added only when its id is non-empty.
     */
    private final FieldFilter goodsIdFieldFilter = FieldFilter.eq("goods", null, "gs");
    private final FieldFilter warehouseFieldFilter = FieldFilter.eq("warehouse", null, "gs");
    /**
     * Static and shared by all tasks, but only ever appended, never changed; it excludes rows
     * whose qty equals zero.
     */
    private static final FieldFilter quantityNonZeroFieldFilter = FieldFilter.ne("qty", BigDecimal.ZERO, "gs");

    private static final FieldOrder productionDateAscOrder = FieldOrder.asc("production_date", "gs");

    private Boolean availableOnly;
    private FieldFilter[] fieldFilters;
    private FieldOrder[] fieldOrders;// 末尾追加按生产日期从小到大排序

    public LoadGoodsStockAvailablePeriodListAsyncTask(Context context, int pageSize, String name,
                                                      Boolean availableOnly, String goodsId, String warehouseId,
                                                      FieldFilterParameter[] fieldFilterParameters, FieldOrder[] fieldOrders) {
        super(context);
        // A null template list is passed here, unlike the fee task's name template.
        this.fieldFilters = TypeUtils.toFieldFilterArray(null, name, fieldFilterParameters);
        if (StringUtils.isNotEmpty(goodsId)) {
            goodsIdFieldFilter.setValue(goodsId);
            this.fieldFilters = ArrayUtils.add(this.fieldFilters, goodsIdFieldFilter);
        }
        if (StringUtils.isNotEmpty(warehouseId)) {
            warehouseFieldFilter.setValue(warehouseId);
            this.fieldFilters = ArrayUtils.add(this.fieldFilters, warehouseFieldFilter);
        }
        // 排除数量为0的记录
        this.fieldFilters = ArrayUtils.add(this.fieldFilters, quantityNonZeroFieldFilter);

        this.fieldOrders = fieldOrders;
        // Appended last, so the caller's orders decide first and production date only breaks ties.
        // ArrayUtils.add makes a new array, leaving the caller's array unchanged. Example: [qty
        // desc] becomes [qty desc, production_date asc]; null orders become just [production_date
        // asc].
        this.fieldOrders = ArrayUtils.add(this.fieldOrders, productionDateAscOrder);

        // Stored as given, null included, and passed straight to the DAO.
        this.availableOnly = availableOnly;
    }

    /**
     * A single DAO call returns the whole list; no Pageable or count is involved.
     */
    protected LoadGoodsStockAvailablePeriodListAsyncTaskResult loadGoodsStockAvailablePeriodList(Void... voids) {
        GoodsStockDao goodsStockDao = getDao(GoodsStockDao.class);

        LoadGoodsStockAvailablePeriodListAsyncTaskResult loadGoodsStockAvailablePeriodListAsyncTaskResult = null;

        try {
            List<GoodsStockAvailablePeriod> goodsStockAvailablePeriodList = goodsStockDao.findGoodsStockAvailablePeriodList(availableOnly, fieldFilters, fieldOrders);
            loadGoodsStockAvailablePeriodListAsyncTaskResult = new LoadGoodsStockAvailablePeriodListAsyncTaskResult(goodsStockAvailablePeriodList);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading goods stock available period.", e);
            loadGoodsStockAvailablePeriodListAsyncTaskResult = new LoadGoodsStockAvailablePeriodListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading goods stock available period.", e);
            loadGoodsStockAvailablePeriodListAsyncTaskResult = new LoadGoodsStockAvailablePeriodListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading goods stock available period.", e);
            loadGoodsStockAvailablePeriodListAsyncTaskResult = new LoadGoodsStockAvailablePeriodListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return loadGoodsStockAvailablePeriodListAsyncTaskResult;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadGoodsStockAvailablePeriodList((Void[]) params);
    }


}
