/*
 * Loads one page of owed orders in the background through OrderDao.findOweOrderReceivablePage. The
 * constructors build three fields that the loader later reads unchanged: a filter array, a sort
 * order and a Pageable built from the page-size argument. The filter array starts with keyword
 * searches on code (alias o) and name (alias c) plus the caller's filter parameters. The loader
 * then turns either the DAO's list or a thrown exception into a
 * LoadOweOrderReceivableListAsyncTaskResult.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadOweOrderReceivableListAsyncTaskResult;
import ue.core.biz.dao.OrderDao;
import ue.core.biz.vo.OrderVo;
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
 * 加载欠款单–应收账款列表异步任务类。
 *
 */
public final class LoadOweOrderReceivableListAsyncTask extends BaseAsyncTask {

    /**
     * 订单日期升序排序参数。
     */
    public static final FieldOrder[] orderDateAscOrders = {FieldOrder.asc("order_date", "o")};

    /**
     * 订单日期降序排序参数。
     */
    public static final FieldOrder[] orderDateDescOrders = {FieldOrder.desc("order_date", "o")};


    /**
     * 收款日期升序排序参数。
     */
    public static final FieldOrder[] receiveDateAscOrders = {FieldOrder.asc("receive_date", "r")};

    /**
     * 收款日期降序排序参数。
     */
    public static final FieldOrder[] receiveDateDescOrders = {FieldOrder.desc("receive_date", "r")};

    /**
     * 客户Id字段过滤条件。
     */
    public static final FieldFilter customerIdFieldFilter = FieldFilter.eq("customer", null, "o");

    /**
     * 收款人Id字段过滤条件。
     */
    public static final FieldFilter receiverIdFieldFilter = FieldFilter.eq("receiver", null, "r");

    /**
     * 待搜索的字段过滤字段列表。
     */
    private static final List<FieldFilter> searchFilters = Arrays.asList(FieldFilter.like("code", null, "o"),
            FieldFilter.like("name", null, "c"));

    /**
     * 字段过滤条件数组。
     */
    private FieldFilter[] fieldFilters;

    /**
     * 字段排序参数数组。
     */
    private FieldOrder[] orders;

    /**
     * 分页参数。
     */
    private Pageable pageable;


    /**
     * Same as the general constructor with no extra filters, except that a non-empty customerId
     * adds one more equality filter on customer (alias o). For example, "c1" appends eq(customer,
     * c1) after the search and parameter filters.
     */
    public LoadOweOrderReceivableListAsyncTask(Context context, int pageSize, String customerId, String keyword,
                                               FieldFilterParameter[] fieldFilterParameters,
                                               FieldOrder[] orders) {
        this(context, pageSize, keyword, fieldFilterParameters, null, orders);
        // StringUtils.isNotEmpty treats null and "" the same, so either one leaves the filters
        // unrestricted by customer.
        if (StringUtils.isNotEmpty(customerId)) {
            FieldFilter customerFilter = FieldFilter.eq("customer", customerId, "o");
            fieldFilters = ArrayUtils.add(fieldFilters, customerFilter);
        }
    }


    /**
     * The pageData argument is only handed to Pageable. Extra fieldFilters are appended after the
     * keyword and parameter filters, so they narrow the same query.
     */
    public LoadOweOrderReceivableListAsyncTask(Context context, int pageData, String keyword,
                                               FieldFilterParameter[] fieldFilterParameters,
                                               FieldFilter[] fieldFilters, FieldOrder[] orders) {
        super(context);
        this.fieldFilters = TypeUtils.toFieldFilterArray(searchFilters, keyword, fieldFilterParameters);
        // Null or empty extra filters are skipped, so the array from toFieldFilterArray is kept as
        // it is.
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            this.fieldFilters = ArrayUtils.addAll(this.fieldFilters, fieldFilters);
        }
        // A null or empty orders argument falls back to ascending order_date. The shared static
        // array is used by reference, so it must not be modified through this field.
        this.orders = ArrayUtils.isNotEmpty(orders) ? orders : orderDateAscOrders;
        this.pageable = new Pageable(pageData);

    }

    /**
     * Runs the DAO query with the filters, orders and page built by the constructor. It always
     * returns a result object for any Exception, whether the query succeeds or fails.
     */
    protected LoadOweOrderReceivableListAsyncTaskResult loadOweOrderReceivableList(Void... params) {

        LoadOweOrderReceivableListAsyncTaskResult result;

        OrderDao dao = getDao(OrderDao.class);

        try {
            List<OrderVo> OrderVos = dao.findOweOrderReceivablePage(fieldFilters, orders, pageable);
            result = new LoadOweOrderReceivableListAsyncTaskResult(OrderVos);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading owe order receivable money.", e);
            result = new LoadOweOrderReceivableListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading owe order receivable money.", e);
            result = new LoadOweOrderReceivableListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading owe order receivable money.", e);
            result = new LoadOweOrderReceivableListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;

    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Passes params on as Void[]. The loader never reads them.
        return loadOweOrderReceivableList((Void[]) params);
    }

}
