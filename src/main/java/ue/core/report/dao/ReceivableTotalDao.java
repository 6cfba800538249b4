/*
 * Queries receivable totals through three GET endpoints under receivable_total: the root, a daily
 * path and a paged order list. Each method adds only the arguments that are present and sends them
 * with one shared media type through HttpUtils and the inherited context. It returns the unwrapped
 * reply as an untyped map. Only findOrderPage passes an argument through checkStringNotEmpty.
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
 * 分页或所有应收领域数据访问对象。
 */
public class ReceivableTotalDao extends BaseDao {
    /**
     * There is no dimension here, unlike ReceiptTotalDao.findDaily. Year and month are sent
     * together only when both are non-null, and empty strings still pass.
     */
    public HashMap<String, Object> findDaily(String year, String month, String customerId, String salemanId) throws DbException, HttpException {
        RequestParams params = new RequestParams();
        if (year != null && month != null) {
            params.addQueryStringParameter("year", year);
            params.addQueryStringParameter("month", month);
        }
        if (StringUtils.isNotEmpty(customerId)) {
            params.addQueryStringParameter("customerId", customerId);
        }
        if (StringUtils.isNotEmpty(salemanId)) {
            params.addQueryStringParameter("salemanId", salemanId);
        }
        String actionUrl = "https://api.example:443/app/report/receivable_total/daily";
        Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, actionUrl,
                "application/vnd.ykx.report_receivable_total-v1+json", params);
        return JSONUtils.parseObject(parseMessage(message), HashMap.class);
    }

    public HashMap<String, Object> findOrderPage(String orderDate, String customerId, String salemanId, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable) throws DbException, HttpException {
        // orderDate is passed to the inherited checkStringNotEmpty before RequestParams exists;
        // the isNotEmpty test below still guards the parameter on its own.
        checkStringNotEmpty(orderDate, "orderDate is empty.");
        RequestParams params = new RequestParams();
        if (StringUtils.isNotEmpty(orderDate)) {
            params.addQueryStringParameter("orderDate", orderDate);
        }
        // customerId and salemanId stay optional and are skipped when null or empty.
        if (StringUtils.isNotEmpty(customerId)) {
            params.addQueryStringParameter("customerId", customerId);
        }
        if (StringUtils.isNotEmpty(salemanId)) {
            params.addQueryStringParameter("salemanId", salemanId);
        }
        // Filters and orders are each serialized whole into one JSON query value; null or empty
        // arrays are omitted.
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }
        if (ArrayUtils.isNotEmpty(fieldOrders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        }
        // A Pageable at page 2 with 15 rows adds page=2 and rows=15; without one, no paging is
        // sent.
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        String actionUrl = "https://api.example:443/app/report/receivable_total/orderList";
        Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, actionUrl,
                "application/vnd.ykx.report_receivable_total-v1+json", params);
        return JSONUtils.parseObject(parseMessage(message), HashMap.class);
    }

    /**
     * Root call with only the two optional identifiers and nothing to page or filter.
     */
    public HashMap<String, Object> findPage(String customerId, String salemanId) throws DbException, HttpException {
        RequestParams params = new RequestParams();
        if (StringUtils.isNotEmpty(customerId)) {
            params.addQueryStringParameter("customerId", customerId);
        }
        if (StringUtils.isNotEmpty(salemanId)) {
            params.addQueryStringParameter("salemanId", salemanId);
        }
        String actionUrl = "https://api.example:443/app/report/receivable_total";
        Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, actionUrl,
                "application/vnd.ykx.report_receivable_total-v1+json", params);
        return JSONUtils.parseObject(parseMessage(message), HashMap.class);
    }
}
