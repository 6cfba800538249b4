/*
 * Reads order-placing records from the remote app API and supplies the filter choices a list
 * screen can offer. The single-record, goods-detail, order and pre-receipt lookups each check the
 * id, send a GET with the v1 order-placing media type and turn the reply into objects. Paging goes
 * through queryList in BaseDao. getFieldFilterParameters answers for the names in
 * fieldFilterParameterNames: it builds customer choices through a lazily created CustomerDao and
 * returns one shared pair of date bounds.
 */
package ue.core.biz.dao;

import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.dao.CustomerDao;
import ue.core.biz.entity.OrderPlacingOrder;
import ue.core.biz.entity.OrderPlacingReceipt;
import ue.core.biz.vo.OrderPlacingGoodsDtlVo;
import ue.core.biz.vo.OrderPlacingVo;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.exception.DbException;

public final class OrderPlacingDao extends BaseDao {
    /**
     * Each name here has a matching case in getFieldFilterParameters; a name added without a case
     * gets an empty list back from that method.
     */
    public static final List<String> fieldFilterParameterNames = Arrays.asList("customer_name", "order_date");
    /**
     * Two entries, begin_date and end_date, give a greater-or-equal and a less-or-equal filter on
     * order_date under alias "o". Every caller gets this same instance, so a change made through
     * one caller is seen by all. Arrays.asList also rejects adding or removing entries.
     */
    private static final List<FieldFilterParameter> orderDateFilters = Arrays.asList(
        new FieldFilterParameter("order_date", "begin_date", null,
            FieldFilter.ge("order_date", 0, "o")),
        new FieldFilterParameter("order_date", "end_date", null,
            FieldFilter.le("order_date", 0, "o")));

    private CustomerDao customerDao;

    /**
     * Creates the CustomerDao through DaoUtils with this DAO's context on the first call and
     * reuses it on later calls.
     */
    private CustomerDao getCustomerDao() {
        if (customerDao == null)
            customerDao = DaoUtils.getInstance(context, CustomerDao.class);

        return customerDao;
    }

    public OrderPlacingVo find(String id) throws DbException, HttpException {
        checkStringNotEmpty(id, "ID is empty.");

        return getObject("https://api.example:443/app/order_placing/%s", "application/vnd.ykx.order_placing-v1+json",
                id, OrderPlacingVo.class);
    }

    public List<OrderPlacingGoodsDtlVo> findGoodsDtlList(String id) throws DbException, HttpException {
        checkStringNotEmpty(id, "ID is empty.");

        String url = String.format("https://api.example:443/app/order_placing/%s/goods_dtl", id);
        // The string that parseMessage returns is parsed as a JSON array of goods details;
        // findOrderList and findPreReceiptList follow the same steps with their own path suffix
        // and element type.
        String response = parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url,
                "application/vnd.ykx.order_placing-v1+json"));
        return JSONUtils.parseArray(response, OrderPlacingGoodsDtlVo.class);
    }

    public List<OrderPlacingOrder> findOrderList(String id) throws DbException, HttpException {
        checkStringNotEmpty(id, "ID is empty.");

        String url = String.format("https://api.example:443/app/order_placing/%s/order", id);
        String response = parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url,
                "application/vnd.ykx.order_placing-v1+json"));
        return JSONUtils.parseArray(response, OrderPlacingOrder.class);
    }

    public List<OrderPlacingVo> findPage(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable)
            throws DbException, HttpException {
        // Filters, orders and paging are handed to BaseDao.queryList without change, together with
        // the collection endpoint.
        return queryList("https://api.example:443/app/order_placing", "application/vnd.ykx.order_placing-v1+json", fieldFilters,
                fieldOrders, pageable, OrderPlacingVo.class);
    }

    public List<OrderPlacingReceipt> findPreReceiptList(String id) throws DbException, HttpException {
        checkStringNotEmpty(id, "ID is empty.");

        String url = String.format("https://api.example:443/app/order_placing/%s/pre_receipt", id);
        String response = parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url,
                "application/vnd.ykx.order_placing-v1+json"));
        return JSONUtils.parseArray(response, OrderPlacingReceipt.class);
    }

    public List<FieldFilterParameter> getFieldFilterParameters(String attribute) throws DbException, HttpException {
        List<FieldFilterParameter> fieldFilterParameters = null;
        // A switch on a String throws NullPointerException when attribute is null, so callers must
        // pass a non-null name.
        switch (attribute) {
            case "customer_name":
                // Customer choices come from CustomerDao with the same "o" alias that the date
                // filters use.
                fieldFilterParameters = getCustomerDao().findCustomerFieldFilterParameters(attribute, "o");
                break;
            case "order_date":
                fieldFilterParameters = orderDateFilters;
                break;
        }

        // An unknown attribute leaves the variable null, so the caller gets an empty list and
        // never null.
        return fieldFilterParameters == null ? Collections.<FieldFilterParameter>emptyList() : fieldFilterParameters;
    }
}
