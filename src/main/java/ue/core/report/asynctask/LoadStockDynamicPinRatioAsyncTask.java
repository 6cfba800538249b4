/*
 * Loads one page of stock dynamic pin ratio rows off the main thread, optionally limited to one
 * warehouse. The public one-element order arrays give ascending and descending sorts on the ratio,
 * sale money and stock money columns for the orders argument. The constructor may append a
 * warehouse equality filter to the caller's filters, and it fixes the page size. The background
 * step passes filters, orders and page to StockReportDao and wraps the returned list directly.
 * Failures are logged and mapped to error-status results.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadStockDynamicPinRatioAsyncTaskResult;
import ue.core.report.dao.StockReportDao;
import ue.core.report.vo.StockDynamicPinRatioVo;

public final class LoadStockDynamicPinRatioAsyncTask extends BaseAsyncTask {
    /**
     * Each array holds exactly one FieldOrder; for example saleMoneyDescOrders sorts by saleMoney,
     * largest first.
     */
    public static final FieldOrder[] dynamicPinRatioAscOrders = new FieldOrder[] { FieldOrder
            .asc("dynamicPinRatio") };
    public static final FieldOrder[] dynamicPinRatioDescOrders = new FieldOrder[] { FieldOrder
            .desc("dynamicPinRatio") };
    public static final FieldOrder[] saleMoneyAscOrders = new FieldOrder[] { FieldOrder
            .asc("saleMoney") };
    public static final FieldOrder[] saleMoneyDescOrders = new FieldOrder[] { FieldOrder
            .desc("saleMoney") };
    public static final FieldOrder[] stockMoneyAscOrders = new FieldOrder[] { FieldOrder
            .asc("stockMoney") };
    public static final FieldOrder[] stockMoneyDescOrders = new FieldOrder[] { FieldOrder
            .desc("stockMoney") };
    /**
     * Warehouse filter with no value. The constructor appends its own filter for the requested
     * warehouse instead of writing into this one.
     */
    public static final FieldFilter warehouseFilters = FieldFilter.eq(
            "warehouse", null);
    private static final List<FieldFilter> emptyFilters = Arrays.asList();
    private FieldFilter[] fieldFilters;
    private FieldOrder[] orders;
    private Pageable pageable;

    public LoadStockDynamicPinRatioAsyncTask(Context context, int size,
            String warehouse, FieldFilter[] fieldFilters, FieldOrder[] orders) {
        super(context);
        this.fieldFilters = fieldFilters;
		// Only null skips the extra filter, so an empty string still adds a warehouse filter with
		// that empty value. ArrayUtils.add returns a new array one element longer, so the caller's
		// array is not changed, and a null caller array becomes a one-element array.
		if(warehouse!=null){
            this.fieldFilters = ArrayUtils.add(this.fieldFilters,
                    FieldFilter.eq("warehouse", warehouse));
        }
        this.orders = orders;
        this.pageable = new Pageable(size);

    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return this.loadStockDynamicPinRatio((Void[]) objects);
    }

    protected LoadStockDynamicPinRatioAsyncTaskResult loadStockDynamicPinRatio(
            Void... params) {

        StockReportDao dao = this.getDao(StockReportDao.class);
        LoadStockDynamicPinRatioAsyncTaskResult result = null;

        try {
            // The DAO already returns typed rows, so unlike the proportion task there is no JSON
            // parsing here, and the list goes straight into the result.
            List<StockDynamicPinRatioVo> resultMap = dao.findDynamicPinRatio(
                    this.fieldFilters, this.orders, this.pageable);
            result = new LoadStockDynamicPinRatioAsyncTaskResult(resultMap);

        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading stock report.", e);
            result = new LoadStockDynamicPinRatioAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading stock report.",
                    e);
            result = new LoadStockDynamicPinRatioAsyncTaskResult(
                    (this.toErrorStatus(e)));
        } catch (Exception e) {
            LogUtils.e(
                    "Encountered an unknown error when loading stock report.", e);
            result = new LoadStockDynamicPinRatioAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }

}
