/*
 * Builds a paged query for receivable money and runs it in the background through
 * OrderDao.findReceivableMoneyPage with a return flag. The main constructor combines a keyword
 * template on order code with the caller's parameters, appends any extra prepared filters, and
 * falls back to ascending order date when no orders are given. The customer constructor calls the
 * main one and then appends a customer filter. The stored filters, orders, page and flag are
 * passed on unchanged when the task runs.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadReceivableMoneyListAsyncTaskResult;
import ue.core.biz.dao.OrderDao;
import ue.core.biz.vo.ReceivableMoneyVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

public final class LoadReceivableMoneyListAsyncTask extends BaseAsyncTask {

    /**
     * These are sort orders on order_date under alias o. The ascending array is also the default
     * chosen by the main constructor when orders are missing.
     */
    public static final FieldOrder[] orderDateAscOrders = new FieldOrder[] { FieldOrder.asc("order_date", "o") };
    public static final FieldOrder[] orderDateDescOrders = new FieldOrder[] { FieldOrder.desc("order_date", "o") };

    /**
     * Template filter on the customer column; each constructor call with a customer id builds its own filter.
     */
    public static final FieldFilter customerIdFieldFilter = FieldFilter.eq("customer", null, "o");
    /**
     * This is a prepared equality filter matching is_return set to true. It has the FieldFilter
     * type that secondFilterParameters accepts.
     */
    public static final FieldFilter returnOrderFieldFilter = FieldFilter.eq("is_return", true, "o");

    /**
     * Arrays.asList gives a fixed-size list with one like filter on code under alias o, with no
     * value yet. It is handed to toFieldFilterArray with the keyword.
     */
    private static final List<FieldFilter> codeFieldFilters = Arrays.asList(FieldFilter.like("code", null, "o"));

    private FieldFilter[] fieldFilters;
    private FieldOrder[] fieldOrders;
    private Pageable pageable;
    private Boolean isReturn;

    /**
     * This constructor calls the main one with null extra filters, so the array is complete and
     * its orders are defaulted before the customer filter is appended.
     */
    public LoadReceivableMoneyListAsyncTask(Context context, int length, String customerId, String keyword,
                                            Boolean isReturn, FieldFilterParameter[] fieldFilterParameters, FieldOrder[] fieldOrders) {
        this(context, length, keyword, isReturn, fieldFilterParameters, null, fieldOrders);
        // A null or empty customerId leaves the filters as built. Otherwise ArrayUtils.add returns
        // a new array with the customer equality filter last.
        if (StringUtils.isNotEmpty(customerId)) {
            this.fieldFilters = ArrayUtils.add(fieldFilters, FieldFilter.eq("customer", customerId, "o"));
        }
    }

    public LoadReceivableMoneyListAsyncTask(Context context, int length, String keyword, Boolean isReturn,
                                            FieldFilterParameter[] fieldFilterParameters, FieldFilter[] secondFilterParameters, FieldOrder[] fieldOrders) {
        super(context);
        this.fieldFilters = TypeUtils.toFieldFilterArray(codeFieldFilters, keyword, fieldFilterParameters);
        // ArrayUtils.isNotEmpty is false for both null and a zero-length array, so either adds
        // nothing. Otherwise addAll appends every extra filter, in order, after the keyword and
        // parameter filters.
        if (ArrayUtils.isNotEmpty(secondFilterParameters)) {
            this.fieldFilters = ArrayUtils.addAll(fieldFilters, secondFilterParameters);
        }
        // A null or empty orders array falls back to the shared orderDateAscOrders, so the query
        // always gets a non-empty order array.
        this.fieldOrders = ArrayUtils.isNotEmpty(fieldOrders) ? fieldOrders : orderDateAscOrders;
        this.pageable = new Pageable(length);
        this.isReturn = isReturn;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadReceivableMoneyList((Void[]) params);
    }

    protected LoadReceivableMoneyListAsyncTaskResult loadReceivableMoneyList(Void... v) {
        OrderDao dao = getDao(OrderDao.class);

        LoadReceivableMoneyListAsyncTaskResult r;
        // The specific exceptions are caught before Exception so that database, network and other
        // failures map to separate statuses.
        try {
            // The flag comes first, then the filters, orders and page prepared by the
            // constructors.
            List<ReceivableMoneyVo> receivableMoneyVos = dao.findReceivableMoneyPage(isReturn, fieldFilters, fieldOrders, pageable);
            r = new LoadReceivableMoneyListAsyncTaskResult(receivableMoneyVos);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading receivable money.", e);
            r = new LoadReceivableMoneyListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading receivable money.", e);
            r = new LoadReceivableMoneyListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading receivable money.", e);
            r = new LoadReceivableMoneyListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return r;
    }

}
