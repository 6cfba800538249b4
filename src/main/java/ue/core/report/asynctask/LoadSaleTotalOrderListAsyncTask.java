/*
 * Loads, in the background, a page of the sales orders behind a sales total, for a given dimension
 * and optionally a group key and a customer key. Each of the four constructors turns a keyword and
 * parameters into like filters. The first constructor also appends the caller's filters, a
 * truck-sale condition and the begin-sales exclusion, and the others add nothing more.
 * loadSaleTotalOrderList sends the dimension, keys, filters, orders and page to
 * SaleTotalDao.findOrderPage, parses "rsOrderList" into order rows and "cOrderList" into a list of
 * counts, and maps any exception to an error status.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.biz.entity.Order;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadSaleTotalOrderListAsyncTaskResult;
import ue.core.report.dao.SaleTotalDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleTotalOrderVo;

/**
 * 销售统计
 */
public final class LoadSaleTotalOrderListAsyncTask extends BaseAsyncTask {

    /**
     * Shared date filter templates holding placeholder values. No constructor here adds them, so a
     * caller must pass them through the first constructor's filters argument.
     */
    public final static FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0, "");
    public final static FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0, "");
    /**
     * Keyword search templates over name and code, carrying the qualifiers c and o; the order
     * filters below also use o. toFieldFilterArray fills them from the keyword.
     */
    private static final List<FieldFilter> likeFilters = Arrays.asList(
            FieldFilter.like("name", null, "c"),
            FieldFilter.like("code", null, "o"));
    /**
     * The first constructor appends the shared begin-sales instance and builds its own truck-sale
     * filter on every construction.
     */
    public final static FieldFilter isTruckSaleFieldFilter = FieldFilter.eq("is_truck_sale", true, "o");
    /**
     * Excludes orders whose type is the begin-sales order type.
     */
    public final static FieldFilter notIncludeBeginSalesFieldFilter = FieldFilter.ne("type", Order.Type.beginSalesOrder, "o");
    public final static FieldFilter reportTypeFieldFilter = FieldFilter.eq("reportType", null);

    /**
     * Every constructor sets dimension. groupKey and extraKey stay null unless the chosen
     * constructor sets them, and extraKey only ever holds the customer key.
     */
    private String dimension;
    private String groupKey;
    private String extraKey;

    private FieldFilter[] fieldFilters;
    private FieldOrder[] orders;
    private Pageable pageable;

    /**
     * Example: with filters {f1} and isTruckSale false, fieldFilters becomes the filters from
     * toFieldFilterArray, then f1, then is_truck_sale = false, then the begin-sales exclusion, in
     * that order.
     */
    public LoadSaleTotalOrderListAsyncTask(Context context, int rows, String keyword, String dimension, String customerKey, Boolean isTruckSale, FieldFilterParameter[] params, FieldFilter[] filters, FieldOrder[] orders) {
        super(context);

        this.dimension = dimension;
        this.extraKey = customerKey;

        this.fieldFilters = TypeUtils.toFieldFilterArray(likeFilters, keyword, params);

        // isNotEmpty is false for a null or an empty filters array, so either case adds nothing.
        if (ArrayUtils.isNotEmpty(filters)) {
            this.fieldFilters = ArrayUtils.addAll(this.fieldFilters, filters);
        }

        // isTruckSale must not be null, because unboxing it throws NullPointerException. Both
        // branches append an equivalent filter, and only its value differs.
        if (isTruckSale) {
            this.fieldFilters = ArrayUtils.add(this.fieldFilters, FieldFilter.eq("is_truck_sale", true, "o"));
        } else {
            this.fieldFilters = ArrayUtils.add(this.fieldFilters, FieldFilter.eq("is_truck_sale", false, "o"));
        }

        this.fieldFilters = ArrayUtils.add(this.fieldFilters, this.notIncludeBeginSalesFieldFilter);

        this.orders = orders;
        this.pageable = new Pageable(rows);
    }

    /**
     * Sets groupKey but no customer key, and applies neither the truck-sale filter nor the
     * begin-sales filter.
     */
    public LoadSaleTotalOrderListAsyncTask(Context context, int rows, String keyword, String dimension, String groupKey, FieldFilterParameter[] params, FieldOrder[] orders) {
        super(context);

        this.dimension = dimension;
        this.groupKey = groupKey;

        this.fieldFilters = TypeUtils.toFieldFilterArray(likeFilters, keyword, params);

        this.orders = orders;
        this.pageable = new Pageable(rows);
    }

    /**
     * Same as the group-key constructor plus a customer key. Here customerKey is the last
     * parameter, while in the first constructor it comes before isTruckSale.
     */
    public LoadSaleTotalOrderListAsyncTask(Context context, int rows, String keyword, String dimension, String groupKey, FieldFilterParameter[] params, FieldOrder[] orders, String customerKey) {
        super(context);

        this.dimension = dimension;
        this.groupKey = groupKey;
        this.extraKey = customerKey;

        this.fieldFilters = TypeUtils.toFieldFilterArray(likeFilters, keyword, params);

        this.orders = orders;
        this.pageable = new Pageable(rows);
    }

    /**
     * Dimension only: both keys stay null, so the DAO receives null for them.
     */
    public LoadSaleTotalOrderListAsyncTask(Context context, int rows, String keyword, String dimension, FieldFilterParameter[] params, FieldOrder[] orders) {
        super(context);

        this.dimension = dimension;
        this.fieldFilters = TypeUtils.toFieldFilterArray(likeFilters, keyword, params);

        this.orders = orders;
        this.pageable = new Pageable(rows);
    }

    protected LoadSaleTotalOrderListAsyncTaskResult loadSaleTotalOrderList(Void... params) {
        SaleTotalDao dao = getDao(SaleTotalDao.class);

        LoadSaleTotalOrderListAsyncTaskResult asyncTaskResult = null;
        try {
            HashMap datas = dao.findOrderPage(dimension, groupKey, extraKey, fieldFilters, orders, pageable);

            List<SaleTotalOrderVo> data = null;
            if (datas.get("rsOrderList") != null) {
                data = JSONUtils.parseArray(datas.get("rsOrderList").toString(), SaleTotalOrderVo.class);
            }

            List<CountVo> count = null;
            if (datas.get("cOrderList") != null) {
                // The counts are parsed as an array, as in the order detail loader and unlike the
                // single count object of the total list.
                count = JSONUtils.parseArray(datas.get("cOrderList").toString(), CountVo.class);
            }

            asyncTaskResult = new LoadSaleTotalOrderListAsyncTaskResult(data, count);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading enterprise user.", e);
            asyncTaskResult = new LoadSaleTotalOrderListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading enterprise user.", e);
            asyncTaskResult = new LoadSaleTotalOrderListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading enterprise user.", e);
            asyncTaskResult = new LoadSaleTotalOrderListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return asyncTaskResult;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadSaleTotalOrderList((Void[]) params);
    }
}
