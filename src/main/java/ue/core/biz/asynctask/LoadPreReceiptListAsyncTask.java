/*
 * Loads one page of pre-receipt accounts in the background through PreReceiptDao.findPage. The
 * three constructors build the filter array from keyword searches on code (alias p) and name
 * (alias c) plus the caller's filter parameters. One adds caller filters, one adds none, and one
 * adds fixed customer conditions. They also store the orders, a Pageable and the truck-sale flag,
 * and loadPreReceiptList passes all of these to the DAO. The outcome or any exception becomes a
 * LoadPreReceiptListAsyncTaskResult.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadPreReceiptListAsyncTaskResult;
import ue.core.biz.dao.PreReceiptDao;
import ue.core.biz.entity.PreReceipt;
import ue.core.biz.vo.PreReceiptVo;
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
 * 加载预收款账户列表异步任务类。
 *
 */
public final class LoadPreReceiptListAsyncTask extends BaseAsyncTask {

    /**
     * 预收款单日期升序排序参数。
     */
    public static final FieldOrder[] preReceiptDateAscOrders = {FieldOrder.asc("pre_receipt_date", "p")};

    /**
     * 预收款单日期降序排序参数。
     */
    public static final FieldOrder[] preReceiptDateDescOrders = {FieldOrder.desc("pre_receipt_date", "p")};

    /**
     * 预收款金额升序排序参数。
     */
    public static final FieldOrder[] preReceiptMoneyAscOrders = {FieldOrder.asc("pre_receipt_money", "p")};

    /**
     * 预收款金额降序排序参数。
     */
    public static final FieldOrder[] preReceiptMoneyDescOrders = {FieldOrder.desc("pre_receipt_money", "p")};

    /**
     * 预收款账户余额升序排序参数。
     */
    public static final FieldOrder[] preReceiptBalanceAscOrders = {FieldOrder.asc("balance", "p")};

    /**
     * 预收款账户余额降序排序参数。
     */
    public static final FieldOrder[] preReceiptBalanceDescOrders = {FieldOrder.desc("balance", "p")};

    /**
     * 预收款账户余额大于0字段过滤条件。
     */
    private static final FieldFilter balanceGreaterThanZeroFilter = FieldFilter.gt("balance", 0, "p");

    /**
     * 预收款单状态为结单字段过滤条件。
     */
    private static final FieldFilter finishedStatusFilter = FieldFilter.eq("status", PreReceipt.Status.finished, "p");

    /**
     * 是否车销过滤条件。
     */
    private static final FieldFilter truckSaleFilter = FieldFilter.eq("isTruckSale", "true", "p");

    /**
     * 待搜索的字段过滤字段列表。
     */
    private static final List<FieldFilter> searchFilters = Arrays.asList(FieldFilter.like("code", null, "p"),
            FieldFilter.like("name", null, "c"));

    /**
     * 字段过滤条件。
     */
    private FieldFilter[] fieldFilters;

    /**
     * 字段排序参数。
     */
    private FieldOrder[] orders;

    /**
     * 分页参数。
     */
    private Pageable pageable;

    /**
     * 是否车销
     */
    private Boolean truckSale;

    /**
     * Extra fieldFilters are appended after the search and parameter filters when they are
     * non-empty. The orders are stored without a default, so null reaches the DAO.
     */
    public LoadPreReceiptListAsyncTask(Context context, int pageSize, String keyword, Boolean truckSale,
                                       FieldFilterParameter[] fieldFilterParameters, FieldFilter[] fieldFilters, FieldOrder[] orders) {
        super(context);
        this.fieldFilters = TypeUtils.toFieldFilterArray(searchFilters, keyword, fieldFilterParameters);
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            this.fieldFilters = ArrayUtils.addAll(this.fieldFilters, fieldFilters);
        }
        this.orders = orders;
        this.pageable = new Pageable(pageSize);
        this.truckSale = truckSale;
    }

    public LoadPreReceiptListAsyncTask(Context context, int pageSize, String keyword, Boolean truckSale,
                                       FieldFilterParameter[] fieldFilterParameters, FieldOrder[] orders) {
        // Passes null extra filters, which the target constructor skips.
        this(context, pageSize, keyword, truckSale, fieldFilterParameters, null, orders);

    }

    /**
     * With a non-empty customerId such as "c1", three filters are appended on alias p: customer =
     * c1, balance > 0 and status = finished. That limits the list to finished accounts of that
     * customer with money left. With a null or empty id, only the search and parameter filters
     * apply. This overload accepts no extra filters.
     */
    public LoadPreReceiptListAsyncTask(Context context, int pageSize, String customerId, String keyword, Boolean truckSale,
                                       FieldFilterParameter[] fieldFilterParameters, FieldOrder[] orders) {
        super(context);
        this.fieldFilters = TypeUtils.toFieldFilterArray(searchFilters, keyword, fieldFilterParameters);
        if (StringUtils.isNotEmpty(customerId)) {
            this.fieldFilters = ArrayUtils.add(this.fieldFilters, FieldFilter.eq("customer", customerId, "p"));
            this.fieldFilters = ArrayUtils.add(this.fieldFilters, balanceGreaterThanZeroFilter);
            this.fieldFilters = ArrayUtils.add(this.fieldFilters, finishedStatusFilter);
        }
        this.orders = orders;
        this.pageable = new Pageable(pageSize);
        this.truckSale = truckSale;
    }

    /**
     * Returns a result wrapping the list of PreReceiptVo.
     */
    protected LoadPreReceiptListAsyncTaskResult loadPreReceiptList(Void... params) {
        LoadPreReceiptListAsyncTaskResult result;

        PreReceiptDao dao = getDao(PreReceiptDao.class);

        try {
            // truckSale is passed as its own argument rather than as a filter. It is a Boolean and
            // may be null.
            List<PreReceiptVo> preReceiptVos = dao.findPage(truckSale, fieldFilters, orders, pageable);
            result = new LoadPreReceiptListAsyncTaskResult(preReceiptVos);
        } catch (DbException e) {
            // DbException maps to ERROR_DB, HttpException to toErrorStatus(e), and any other
            // Exception to ERROR.
            LogUtils.e("Encountered a db error when loading preReceipts.", e);
            result = new LoadPreReceiptListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading preReceipts.", e);
            result = new LoadPreReceiptListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading preReceipts.", e);
            result = new LoadPreReceiptListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Passes params on as Void[]; they are not read.
        return loadPreReceiptList((Void[]) params);
    }
}
