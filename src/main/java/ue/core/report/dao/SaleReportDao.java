/*
 * Fetches the sales-amount report with one GET request to sale_report and parses the JSON reply
 * into a generic map. Every query parameter is optional: dimension is sent only when it contains
 * text other than whitespace, and filters, orders and paging only when present.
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
 * 销售额报表信息数据访问接口
 *
 */
public final class SaleReportDao extends BaseDao {

	/**
	 * 查询
	 * @param dimension 分析维度
	 * @param fieldFilters 过滤条件定义
	 * @param fieldOrders 排序字段定义
	 * @param pageable 分页定义
	 * @return 销售额报表信息
	 */
	public HashMap<String, Object> findPage(String dimension, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable)
            throws DbException, HttpException {
        /* 访问参数定义 */
        RequestParams params = new RequestParams();
        // isNotBlank drops null, empty and whitespace-only values, so "  " sends no dimension,
        // whereas ReturnReportDao always sends its dimension.
        if (StringUtils.isNotBlank(dimension)) {
            params.addQueryStringParameter("dimension", dimension);
        }
        // Filters and orders are JSON-encoded only when the array has at least one element.
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }
        if (ArrayUtils.isNotEmpty(fieldOrders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        }
        // page and rows are sent together or not at all, depending on whether a Pageable is given.
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }

        /* 访问控制 */
        StringBuilder actionBuilder = new StringBuilder();
        actionBuilder.append("https://api.example:443/app/report/sale_report");
        String action = actionBuilder.toString();
        Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, action, "application/vnd.ykx.report_sale-v1+json", params);
        // The reply becomes a raw HashMap, so callers must know the JSON keys the server returns.
        return JSONUtils.parseObject(parseMessage(message), HashMap.class);
    }

}
