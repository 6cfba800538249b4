/*
 * Wraps two read-only billing-rate report queries. Each method turns optional filters, sort orders
 * and paging into query-string parameters. It sends a GET through HttpUtils.sendSyncReturnMessage
 * with the inherited context and the report's versioned media type, runs the reply through the
 * inherited parseMessage, and parses the result into a HashMap. No state is kept between calls, so
 * the methods can be called in any order.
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

public final class BillingRateDao extends BaseDao {

    /**
     * 查询开单频率统计（分页）
     */
    public HashMap<String, Object> findPage(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders
            , Pageable pageable) throws DbException, HttpException {
        // Each optional input is added only when present. Null or zero-length arrays and a null
        // pageable leave their parameter out entirely, so the request never carries an empty value
        // for them.
        RequestParams params = new RequestParams();
        if (ArrayUtils.isNotEmpty(fieldFilters))
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        if (ArrayUtils.isNotEmpty(fieldOrders))
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        // page and rows always travel together; for example page 2 with rows 20 sends
        // page=2&rows=20.
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        return JSONUtils.parseObject(super.parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
                "https://api.example:443/app/report/billing_rate_report",
                "application/vnd.ykx.report_billing_rate-v1+json", params)), HashMap.class);
    }

    /**
     * 查询线路信息
     */
    public HashMap<String, Object> findRouteInfo(String salemanId, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders
            , Pageable pageable) throws DbException, HttpException {
        RequestParams params = new RequestParams();
        // StringUtils.isNotEmpty skips both null and "", but a blank value such as " " is still
        // sent.
        if (StringUtils.isNotEmpty(salemanId))
            params.addQueryStringParameter("salemanId", salemanId);
        if (ArrayUtils.isNotEmpty(fieldFilters))
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        if (ArrayUtils.isNotEmpty(fieldOrders))
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        // Uses the same media type as findPage, on the route_info sub-path, and the result is
        // again an untyped map.
        return JSONUtils.parseObject(super.parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
                "https://api.example:443/app/report/billing_rate_report/route_info",
                "application/vnd.ykx.report_billing_rate-v1+json", params)), HashMap.class);
    }
}
