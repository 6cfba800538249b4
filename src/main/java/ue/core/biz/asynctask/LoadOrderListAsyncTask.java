/*
 * Loads one page of orders for several list screens, with the constructor chosen setting the mode:
 * plain or customer orders, temporary orders, orders linked to a source order, orders for vehicle
 * scheduling, and owe orders that can be claimed. Each constructor builds the filter array up
 * front and sets the mode flags. loadOrderList then picks one DAO query, checking isTemporary
 * first, then isOweOrder, and otherwise calling OrderDao.findPage.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadOrderListAsyncTaskResult;
import ue.core.biz.dao.OrderDao;
import ue.core.biz.dao.TemporaryOrderDao;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.constant.CommonAttributes;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

/**
 * 加载订单列表异步任务类：订单、客户订单、暂存订单、关联订单、车次调度可选订单和欠单可领用订单。
 */
public final class LoadOrderListAsyncTask extends BaseAsyncTask {

    /**
     * 订单日期升序排序参数。
     */
    public static final FieldOrder[] orderDateAscOrders = {FieldOrder.asc("order_date", "o")};

    /**
     * 订单日期降序排序参数。
     */
    public static final FieldOrder[] orderDateDescOrders = {FieldOrder.desc("order_date", "o")};

    /**
     * 订单状态升序排序参数。
     */
    public static final FieldOrder[] statusAscOrders = {FieldOrder.asc("status", "o")};

    /**
     * 订单状态降序排序参数。
     */
    public static final FieldOrder[] statusDescOrders = {FieldOrder.desc("status", "o")};

    /**
     * 车销单筛选参数。
     */
    public static final FieldFilterParameter isTruckSaleFieldFilterParameter = new FieldFilterParameter(
            "category_name", "truck_sale_order", null, FieldFilter.eq("is_truck_sale", CommonAttributes.TRUE, "o"));

    /**
     * 待搜索的字段过滤字段列表：订单编号和客户名称。
     */
    private static final List<FieldFilter> searchFilters = Arrays.asList(FieldFilter.like("code", null, "o"),
            FieldFilter.like("name", null, "c"));

    private FieldFilter[] fieldFilters;

    private FieldOrder[] orders;

    private Pageable pageable;

    /**
     * Defaults to false, but every constructor overwrites it with an argument, which may be null.
     */
    private Boolean isRemote = false;

    /**
     * Overwritten by every constructor. Only the first constructor and the source-order
     * constructor take it from the caller; the rest pass false.
     */
    private Boolean isTemporary = false;

    /**
     * 是否加载车次调度可选的订单。
     */
    private Boolean isForVehicleScheduling;

    /**
     * 是否加载欠单可领用的订单。
     */
    private boolean isOweOrder;

    /**
     * Base constructor that the customer, scheduling and owe-order constructors chain to. It
     * merges the keyword and the chosen parameters with the code and customer-name search
     * templates through TypeUtils.toFieldFilterArray.
     */
    public LoadOrderListAsyncTask(Context context, int pageSize, String keyword, Boolean isRemote, Boolean isTemporary,
                                  FieldFilterParameter[] fieldFilterParameters, FieldOrder[] orders) {
        super(context);
        this.fieldFilters = TypeUtils.toFieldFilterArray(searchFilters, keyword, fieldFilterParameters);
        this.orders = orders;
        this.pageable = new Pageable(pageSize);
        this.isRemote = isRemote;
        this.isTemporary = isTemporary;
    }

    /**
     * 客户订单：非空customerId只加载该客户的订单。
     */
    public LoadOrderListAsyncTask(Context context, int pageSize, String customerId, String keyword, Boolean isRemote,
                                  FieldFilterParameter[] fieldFilterParameters, FieldOrder[] orders) {
        // This signature differs from the base constructor's only in the fourth argument, a String
        // customerId instead of a Boolean isRemote. It always passes isTemporary false, and the
        // customer filter is appended after the search filters.
        this(context, pageSize, keyword, isRemote, false, fieldFilterParameters, orders);
        addCustomerFilter(customerId);
    }

    /**
     * 关联订单：来源订单为sourceOrderId的全部订单。
     */
    public LoadOrderListAsyncTask(Context context, Boolean isRemote, Boolean isTemporary, String sourceOrderId) {
        super(context);
        // Only the source-order equality filter is set, with no keyword search. orders and
        // pageable stay null, so the DAO receives null for both.
        this.fieldFilters = new FieldFilter[]{FieldFilter.eq("source_order", sourceOrderId, "o")};
        this.isRemote = isRemote;
        this.isTemporary = isTemporary;
    }

    /**
     * 车次调度可选的订单，从服务器加载。
     */
    public LoadOrderListAsyncTask(Context context, int pageSize, String keyword,
                                  FieldFilterParameter[] fieldFilterParameters, FieldOrder[] orders) {
        // isForVehicleScheduling is set only here; on every other path it is still null when
        // passed to OrderDao.findPage.
        this(context, pageSize, keyword, true, false, fieldFilterParameters, orders);
        this.isForVehicleScheduling = true;
    }

    /**
     * 欠单可领用的订单，从服务器加载；非空customerId只加载该客户的订单。
     */
    public LoadOrderListAsyncTask(Context context, int pageSize, String customerId, String keyword,
                                  FieldFilterParameter[] fieldFilterParameters, FieldOrder[] orders) {
        // isOweOrder routes loadOrderList to findOweOrderReceivablePage, which takes no isRemote
        // or scheduling flag.
        this(context, pageSize, keyword, true, false, fieldFilterParameters, orders);
        this.isOweOrder = true;
        addCustomerFilter(customerId);
    }

    /**
     * A null or empty id is skipped. Otherwise ArrayUtils.add returns a new array one element
     * longer with the customer filter last; for example, if 2 filters were built, the result holds
     * 3.
     */
    private void addCustomerFilter(String customerId) {
        if (StringUtils.isNotEmpty(customerId)) {
            this.fieldFilters = ArrayUtils.add(this.fieldFilters, FieldFilter.eq("customer", customerId, "o"));
        }
    }

    protected LoadOrderListAsyncTaskResult loadOrderList(Void... params) {
        LoadOrderListAsyncTaskResult result;
        try {
            List<OrderVo> orderVos;
            // Boolean.TRUE.equals lets a null isTemporary count as false. The temporary check
            // comes before the isOweOrder check, though no constructor sets both.
            if (Boolean.TRUE.equals(isTemporary)) {
                orderVos = getDao(TemporaryOrderDao.class).findPage(fieldFilters, orders, pageable);
            } else if (isOweOrder) {
                orderVos = getDao(OrderDao.class).findOweOrderReceivablePage(fieldFilters, orders, pageable);
            } else {
                orderVos = getDao(OrderDao.class).findPage(isRemote, isForVehicleScheduling, fieldFilters, orders, pageable);
            }
            result = new LoadOrderListAsyncTaskResult(orderVos);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading orders.", e);
            result = new LoadOrderListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading orders.", e);
            result = new LoadOrderListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading orders.", e);
            result = new LoadOrderListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadOrderList((Void[]) params);
    }
}
