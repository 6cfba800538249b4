/*
 * Queries receipt totals through four GET endpoints under receipt_total: the root, a daily path,
 * and two paged lists, receiptList and preReceiptList. Every method builds fresh RequestParams and
 * adds each optional argument only when present. It sends them with the same media type through
 * HttpUtils and the inherited context, and returns the unwrapped reply as an untyped map. No
 * method here checks its arguments, so each can be called with all of them null.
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
import ue.core.common.vo.Message;
import ue.core.exception.DbException;

/**
 * 分页或所有到款领域数据访问对象。
 */
public class ReceiptTotalDao extends BaseDao {
    /**
     * The dimension argument is sent under the query name type, as in findPage, not as dimension
     * as in ReceiptReportDao.
     */
    public HashMap<String, Object> findDaily(String dimension, String year, String month, String customerId, String salemanId) throws DbException, HttpException {
        RequestParams params = new RequestParams();
        // Year and month go together: both are sent only when both are non-null, so a year with a
        // null month sends neither. The test is for null only, so empty strings pass and are sent.
        if (year != null && month != null) {
            params.addQueryStringParameter("year", year);
            params.addQueryStringParameter("month", month);
        }
        // Unlike year and month, these use isNotEmpty, which also skips empty strings.
        if (StringUtils.isNotEmpty(dimension)) {
            params.addQueryStringParameter("type", dimension);
        }
        if (StringUtils.isNotEmpty(customerId)) {
            params.addQueryStringParameter("customerId", customerId);
        }
        if (StringUtils.isNotEmpty(salemanId)) {
            params.addQueryStringParameter("salemanId", salemanId);
        }
        String actionUrl = "https://api.example:443/app/report/receipt_total/daily";
        Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, actionUrl,
                "application/vnd.ykx.report_receipt_total-v1+json", params);
        return JSONUtils.parseObject(parseMessage(message), HashMap.class);
    }

    /**
     * Paged receipt list. receiptDate, customerId and salemanId are each optional plain
     * parameters, while filters, orders and paging follow the same rules as the report DAOs.
     */
    public HashMap<String, Object> findOrderPage(String receiptDate, String customerId, String salemanId, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable) throws DbException, HttpException {
        RequestParams params = new RequestParams();
        if (StringUtils.isNotEmpty(receiptDate)) {
            params.addQueryStringParameter("receiptDate", receiptDate);
        }
        if (StringUtils.isNotEmpty(customerId)) {
            params.addQueryStringParameter("customerId", customerId);
        }
        if (StringUtils.isNotEmpty(salemanId)) {
            params.addQueryStringParameter("salemanId", salemanId);
        }
        // A null or zero-length array is skipped; otherwise the whole array becomes one JSON
        // string.
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }
        if (ArrayUtils.isNotEmpty(fieldOrders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        }
        // Page and rows come only from a non-null Pageable; for example, page 1 with 20 rows gives
        // page=1 and rows=20.
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        String actionUrl = "https://api.example:443/app/report/receipt_total/receiptList";
        Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, actionUrl,
                "application/vnd.ykx.report_receipt_total-v1+json", params);
        return JSONUtils.parseObject(parseMessage(message), HashMap.class);
    }

    /**
     * Root call with no paging; dimension is again sent as type.
     */
    public HashMap<String, Object> findPage(String dimension, String customerId, String salemanId) throws DbException, HttpException {
        RequestParams params = new RequestParams();
        if (StringUtils.isNotEmpty(dimension)) {
            params.addQueryStringParameter("type", dimension);
        }
        if (StringUtils.isNotEmpty(customerId)) {
            params.addQueryStringParameter("customerId", customerId);
        }
        if (StringUtils.isNotEmpty(salemanId)) {
            params.addQueryStringParameter("salemanId", salemanId);
        }
        String actionUrl = "https://api.example:443/app/report/receipt_total";
        Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, actionUrl,
                "application/vnd.ykx.report_receipt_total-v1+json", params);
        return JSONUtils.parseObject(parseMessage(message), HashMap.class);
    }

    /**
     * Identical parameter assembly to findOrderPage; only the preReceiptList path differs.
     */
    public HashMap<String, Object> findPreReceiptPage(String receiptDate, String customerId, String salemanId, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable) throws DbException, HttpException {
        RequestParams params = new RequestParams();
        if (StringUtils.isNotEmpty(receiptDate)) {
            params.addQueryStringParameter("receiptDate", receiptDate);
        }
        if (StringUtils.isNotEmpty(customerId)) {
            params.addQueryStringParameter("customerId", customerId);
        }
        if (StringUtils.isNotEmpty(salemanId)) {
            params.addQueryStringParameter("salemanId", salemanId);
        }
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
        String actionUrl = "https://api.example:443/app/report/receipt_total/preReceiptList";
        Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, actionUrl,
                "application/vnd.ykx.report_receipt_total-v1+json", params);
        return JSONUtils.parseObject(parseMessage(message), HashMap.class);
    }
}
