/*
 * Fetches one page of the concurrent comparison report as a raw map. It forwards a dimension plus
 * optional filters, orders and paging as GET query parameters. Filters and orders travel as JSON
 * text, and paging as two decimal numbers.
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
import ue.core.exception.DbException;

/**
 * 生意快照
 */
public final class ConcurrentComparisonDao extends BaseDao {

    /**
     * 查询生意快照
     * @param dimension 查询维度
     * @return 生意快照数据
     */
    public HashMap<String, Object> findPage(String dimension, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable) throws DbException, HttpException {
        String url = "https://api.example:443/app/report/concurrent_comparison_report";
        RequestParams params=new RequestParams();
        // Dimension is added unconditionally and without any check, unlike the other parameters,
        // which are skipped when absent.
        params.addQueryStringParameter("dimension", dimension);
        // Null or zero-length arrays add nothing. Otherwise the whole array is serialised to one
        // JSON string under a single key.
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }
        if (ArrayUtils.isNotEmpty(fieldOrders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        }
        // Page and rows are sent together or not at all; a null pageable leaves both out.
        if (pageable!=null){
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        String json = parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url, "application/vnd.ykx.report_concurrent_comparison-v1+json",params));
        return JSONUtils.parseObject(json, HashMap.class);
    }
}
