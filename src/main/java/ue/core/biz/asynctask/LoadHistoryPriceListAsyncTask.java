/*
 * Loads, in the background, a page of past order prices for a customer and goods, together with
 * the lowest of those prices. The constructor builds filters only from the two ids and uses the
 * caller's orders, or newest order date first when none are given. loadHistoryPriceList asks
 * OrderDao for the page and then for the minimum price, passing historyFlag and the same filters
 * to both calls. Both values go into one result, or an error status if either call fails.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadHistoryPriceListAsyncTaskResult;
import ue.core.biz.dao.OrderDao;
import ue.core.biz.vo.HistoryPriceVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 加载历史价格列表任务
 */
public final class LoadHistoryPriceListAsyncTask extends BaseAsyncTask {

    /**
     * Preset order arrays: order_date uses alias "o", while sale_price, sale_qty and money use
     * alias "d", matching the aliases of the customer and goods filters.
     */
    public static final FieldOrder[] orderDateAscOrders = new FieldOrder[]{FieldOrder.asc("order_date", "o")};
    public static final FieldOrder[] orderDateDescOrders = new FieldOrder[]{FieldOrder.desc("order_date", "o")};

    public static final FieldOrder[] salePriceAscOrders = new FieldOrder[]{FieldOrder.asc("sale_price", "d")};
    public static final FieldOrder[] salePriceDescOrders = new FieldOrder[]{FieldOrder.desc("sale_price", "d")};

    public static final FieldOrder[] saleQtyAscOrders = new FieldOrder[]{FieldOrder.asc("sale_qty", "d")};
    public static final FieldOrder[] saleQtyDescOrders = new FieldOrder[]{FieldOrder.desc("sale_qty", "d")};

    public static final FieldOrder[] moneyAscOrders = new FieldOrder[]{FieldOrder.asc("money", "d")};
    public static final FieldOrder[] moneyDescOrders = new FieldOrder[]{FieldOrder.desc("money", "d")};

    /**
     * Passed unchanged to both DAO calls; may be null.
     */
    private Boolean historyFlag;

    private FieldFilter[] fieldFilters;
    private FieldOrder[] fieldOrders;
    private Pageable pageable;

    /**
     * Takes no name or filter parameters. fieldFilters starts as null, and ArrayUtils.add on a
     * null array gives a one-element array. Example: both ids set gives [customer on "o", goods on
     * "d"]; neither set leaves fieldFilters null, and null is what the DAO receives.
     */
    public LoadHistoryPriceListAsyncTask(Context context, int pageSize, String customerId, String goodsId,
                                         Boolean historyFlag, FieldOrder[] fieldOrders) {
        super(context);
        if (StringUtils.isNotEmpty(customerId)) {
            this.fieldFilters = ArrayUtils.add(this.fieldFilters, FieldFilter.eq("customer", customerId, "o"));
        }
        if (StringUtils.isNotEmpty(goodsId)) {
            this.fieldFilters = ArrayUtils.add(this.fieldFilters, FieldFilter.eq("goods", goodsId, "d"));
        }
        // 如果orders为空，默认时间最近排序
        if (fieldOrders == null) {
            // Only null triggers the default; an empty array is kept as given.
            this.fieldOrders = orderDateDescOrders;
        } else {
            this.fieldOrders = fieldOrders;
        }

        this.pageable = new Pageable(pageSize);
        this.historyFlag = historyFlag;
    }

    /**
     * The minimum-price call gets the filters but not the orders or the Pageable, so its value
     * does not depend on which page is shown.
     */
    protected LoadHistoryPriceListAsyncTaskResult loadHistoryPriceList(Void... voids) {
        OrderDao orderDao = getDao(OrderDao.class);

        LoadHistoryPriceListAsyncTaskResult loadHistoryPriceListAsyncTaskResult = null;

        try {
            // 获取订单货品历史价格
            List<HistoryPriceVo> historyPriceVoList = orderDao.findHistoryPricePage(historyFlag, fieldFilters, fieldOrders, pageable);
            // 获取订单货品最小历史价格
            BigDecimal minHistoryPrice = orderDao.findMinHistoryPrice(historyFlag, fieldFilters);
            // On success the result holds both the page and the minimum price.
            loadHistoryPriceListAsyncTaskResult = new LoadHistoryPriceListAsyncTaskResult(historyPriceVoList, minHistoryPrice);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading history price.", e);
            loadHistoryPriceListAsyncTaskResult = new LoadHistoryPriceListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading history price.", e);
            loadHistoryPriceListAsyncTaskResult = new LoadHistoryPriceListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading history price.", e);
            loadHistoryPriceListAsyncTaskResult = new LoadHistoryPriceListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return loadHistoryPriceListAsyncTaskResult;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadHistoryPriceList((Void[]) params);
    }

}
