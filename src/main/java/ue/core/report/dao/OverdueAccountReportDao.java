/*
 * Queries overdue receivables through three GET endpoints under overdue_account: saleman, customer
 * (keyed by salemanId) and orderList (keyed by customerId). Each method builds its own
 * RequestParams and adds the required identifier first where there is one. It then adds the
 * optional JSON filters, JSON orders and paging, and sends the request with the same media type.
 * Replies are unwrapped by the inherited parseMessage and returned as untyped maps.
 */
package ue.core.report.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.vo.Message;
import ue.core.exception.DbException;

/**
 * 超期应收账款数据访问对象。
 */
public class OverdueAccountReportDao extends BaseDao {
    /**
     * Order-level query. customerId is passed to the inherited checkStringNotEmpty before any
     * parameter is built, and it is always added, unlike the optional arguments.
     */
    public HashMap<String, Object> findOrderPage(String customerId, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable) throws DbException, HttpException {
        checkStringNotEmpty(customerId, "customerId is empty.");
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("customerId", customerId);
        // Filters and orders each become one JSON string; a null or zero-length array leaves that
        // parameter out entirely.
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }
        if (ArrayUtils.isNotEmpty(fieldOrders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        }
        // Without a Pageable, no page or rows is sent. With page 1 and 10 rows, the query carries
        // page=1 and rows=10.
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        String actionUrl = "https://api.example:443/app/report/overdue_account/orderList";
        Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, actionUrl,
                "application/vnd.ykx.report_overdue_account-v1+json", params);
        return JSONUtils.parseObject(parseMessage(message), HashMap.class);
    }

    /**
     * Customer-level query keyed by salemanId, which goes through checkStringNotEmpty first; the
     * remaining steps mirror findOrderPage.
     */
    public HashMap<String, Object> findOverdueAccountPage(String salemanId, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable) throws DbException, HttpException {
        checkStringNotEmpty(salemanId, "salemanId is empty.");
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("salemanId", salemanId);
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }
        if (ArrayUtils.isNotEmpty(fieldOrders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        }
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        String actionUrl = "https://api.example:443/app/report/overdue_account/customer";
        Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, actionUrl,
                "application/vnd.ykx.report_overdue_account-v1+json", params);
        return JSONUtils.parseObject(parseMessage(message), HashMap.class);
    }

    /**
     * Overload without an identifier that targets the saleman path; only the optional filter,
     * order and paging parameters can be sent.
     */
    public HashMap<String, Object> findOverdueAccountPage(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable) throws DbException, HttpException {
        RequestParams params = new RequestParams();
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }
        if (ArrayUtils.isNotEmpty(fieldOrders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        }
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        String actionUrl = "https://api.example:443/app/report/overdue_account/saleman";
        Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, actionUrl,
                "application/vnd.ykx.report_overdue_account-v1+json", params);
        return JSONUtils.parseObject(parseMessage(message), HashMap.class);
    }
}
