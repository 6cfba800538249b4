/*
 * Queries the billing-total report in four forms: an overall total, a per-day breakdown, a paged
 * order list and a single order's detail. Each call builds its own RequestParams from whichever
 * arguments are present. It issues a GET with the billing-total media type through
 * HttpUtils.sendSyncReturnMessage and the inherited context, passes the reply through
 * parseMessage, and parses it as JSON. Every method returns an untyped HashMap, and the methods
 * share no state and need no call order.
 */
package ue.core.report.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.exception.DbException;

public class BillingTotalDao extends BaseDao {

    /**
     * 查询开单总计
     */
    public HashMap<String, Object> findPage(String customerId, String salemanId) throws DbException, HttpException {
        // customerId and salemanId are optional and independent. With both null or empty, the
        // request carries no parameters at all.
        RequestParams params = new RequestParams();
        if (StringUtils.isNotEmpty(customerId))
            params.addQueryStringParameter("customerId", customerId);
        if (StringUtils.isNotEmpty(salemanId))
            params.addQueryStringParameter("salemanId", salemanId);
        return JSONUtils.parseObject(super.parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
                "https://api.example:443/app/report/billing_total",
                "application/vnd.ykx.report_billing_total-v1+json", params)), HashMap.class);
    }

    /**
     * 查询按天开单总计
     */
    public HashMap<String, Object> findDaily(String year, String month,
                                             String customerId, String salemanId) throws DbException, HttpException {
        RequestParams params = new RequestParams();
        // year and month are sent only as a pair and only when both are non-null. Unlike the id
        // checks below, this is a null test, so empty strings still pass; with month null, neither
        // value is sent.
        if (year != null && month != null) {
            params.addQueryStringParameter("year", year);
            params.addQueryStringParameter("month", month);
        }
        if (StringUtils.isNotEmpty(customerId))
            params.addQueryStringParameter("customerId", customerId);
        if (StringUtils.isNotEmpty(salemanId))
            params.addQueryStringParameter("salemanId", salemanId);
        return JSONUtils.parseObject(super.parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
                "https://api.example:443/app/report/billing_total/daily",
                "application/vnd.ykx.report_billing_total-v1+json", params)), HashMap.class);
    }

    /**
     * 查询开单总计的订单列表（分页）
     */
    public HashMap<String, Object> findOrderPage(String orderDate, String customerId, String salemanId
            , FieldFilter[] fieldFilters, FieldOrder[] fieldOrders
            , Pageable pageable) throws DbException, HttpException {
        RequestParams params = new RequestParams();
        // orderDate is passed through as the caller's string, with no parsing or format check;
        // null or empty leaves it out.
        if (StringUtils.isNotEmpty(orderDate))
            params.addQueryStringParameter("orderDate", orderDate);
        if (StringUtils.isNotEmpty(customerId))
            params.addQueryStringParameter("customerId", customerId);
        if (StringUtils.isNotEmpty(salemanId))
            params.addQueryStringParameter("salemanId", salemanId);
        if (ArrayUtils.isNotEmpty(fieldFilters))
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        if (ArrayUtils.isNotEmpty(fieldOrders))
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        // Paging is all-or-nothing: a null pageable omits both page and rows.
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        return JSONUtils.parseObject(super.parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
                "https://api.example:443/app/report/billing_total/orderList",
                "application/vnd.ykx.report_billing_total-v1+json", params)), HashMap.class);
    }

    /**
     * 查询订单明细
     */
    public HashMap<String, Object> findOrderDetail(String brandId) throws DbException, HttpException {
        // brandId is substituted into the path rather than sent as a parameter, and String.format
        // renders a null brandId as the text null.
        String url = String.format("https://api.example:443/app/report/billing_total/%s/orderDetail", brandId);
        // Uses the sendSyncReturnMessage overload without RequestParams, since the only input is
        // already in the URL.
        return JSONUtils.parseObject(super.parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url,
                "application/vnd.ykx.report_billing_total-v1+json")), HashMap.class);
    }
}
