/*
 * Fetches the pre-receipt analysis report with one GET carrying an optional dimension, JSON
 * filters, JSON orders and paging. The unwrapped reply is returned as an untyped map.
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
 * 预收款分析数据访问对象。
 */
public final class PreReceiptReportDao extends BaseDao {
    public HashMap<String, Object> findPage(String dimension, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable) throws DbException, HttpException {
        RequestParams params = new RequestParams();
        // isNotBlank also drops whitespace-only values, so a dimension of "  " is not sent.
        // ReceiptTotalDao uses isNotEmpty for its dimension, which would send it.
        if (StringUtils.isNotBlank(dimension)) {
            params.addQueryStringParameter("dimension", dimension);
        }
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }
        if (ArrayUtils.isNotEmpty(fieldOrders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        }
        // Paging is all or nothing: both page and rows come from the same Pageable, as decimal
        // strings.
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        String actionUrl = "https://api.example:443/app/report/pre_receipt_report";
        Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, actionUrl,
                "application/vnd.ykx.report_pre_receipt-v1+json", params);
        // Parses to the raw HashMap class, so the value types inside depend on JSONUtils.
        return JSONUtils.parseObject(parseMessage(message), HashMap.class);
    }
}
