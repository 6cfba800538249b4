/*
 * Reads sales-total data through four GET requests under the sale_total path: a per-day breakdown
 * for one month, the detail of one order, a paged list of orders for one date, and the overall
 * total. Each method adds only the parameters it was given, then passes the reply through the
 * inherited parseMessage and parses it into a generic map. All four use the report_sale_total
 * media type, and three of them can be narrowed by customerId and salemanId.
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
 * 销售额统计数据访问接口
 *
 */
public final class SaleTotalDao extends BaseDao {
	
	/**
	 * 查询选中日期当月对应的日销额信息列表
	 * @param year 年
	 * @param month 月
	 * @param customerId 客户ID
	 * @param salemanId 业务员ID
	 * @return JSON信息
	 */
	public HashMap<String, Object> findDaily(String year, String month, String customerId, String salemanId)
            throws DbException, HttpException {
		
		/* 访问参数定义 */
        RequestParams params = new RequestParams();
        // Year and month are sent only as a pair: if either is null, neither goes out, and the
        // request carries no month at all.
        if (year != null && month != null) {
        	params.addQueryStringParameter("year", year);
        	params.addQueryStringParameter("month", month);
        }
        // isNotEmpty lets a whitespace-only id through, unlike the isNotBlank check SaleReportDao
        // uses for its dimension.
        if (StringUtils.isNotEmpty(customerId)) {
        	params.addQueryStringParameter("customerId", customerId);
        }
        if (StringUtils.isNotEmpty(salemanId)) {
        	params.addQueryStringParameter("salemanId", salemanId);
        }
        
        /* 访问控制 */
        StringBuilder actionBuilder = new StringBuilder();
        actionBuilder.append("https://api.example:443/app/report/sale_total/daily");
        String action = actionBuilder.toString();
        Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, action, "application/vnd.ykx.report_sale_total-v1+json", params);
        return JSONUtils.parseObject(parseMessage(message), HashMap.class);
    }
	
	/**
	 * 查询订单明细信息
	 * @param id 订单ID
	 * @return 订单明细信息
	 */
	public HashMap<String, Object> findOrderDetail(String id) throws DbException, HttpException{
		/* 访问控制 */
        StringBuilder actionBuilder = new StringBuilder();
        // The id goes into the path through String.format, so a null id is written as the text
        // null.
        actionBuilder.append(String.format("https://api.example:443/app/report/sale_total/%s/orderDetail", id));
        String action = actionBuilder.toString();
        // No query parameters are sent, so the overload without RequestParams is used.
        Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, action, "application/vnd.ykx.report_sale_total-v1+json");
        return JSONUtils.parseObject(parseMessage(message), HashMap.class);
	}
	
	/**
	 * 查询指定日期的订单信息列表分页
	 * @param orderDate 日期
	 * @param customerId 客户ID
	 * @param salemanId 业务员ID
	 * @param fieldFilters 过滤条件定义
	 * @param fieldOrders 排序字段定义
	 * @param pageable 分页定义
	 * @return 列表
	 */
	public HashMap<String, Object> findOrderPage(String orderDate, String customerId, String salemanId,
			FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable) throws DbException, HttpException {
		/* 访问参数定义 */
        RequestParams params = new RequestParams();
        // Each of the three identifiers is optional and is skipped when null or empty; orderDate
        // is passed on as the caller's string, with no parsing.
        if (StringUtils.isNotEmpty(orderDate)) {
        	params.addQueryStringParameter("orderDate", orderDate);
        }
        if (StringUtils.isNotEmpty(customerId)) {
        	params.addQueryStringParameter("customerId", customerId);
        }
        if (StringUtils.isNotEmpty(salemanId)) {
        	params.addQueryStringParameter("salemanId", salemanId);
        }
        // Filters and orders are each sent as one JSON array parameter, only when non-empty.
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }
        if (ArrayUtils.isNotEmpty(fieldOrders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        }
        // With a Pageable, page and rows follow; without one, neither is sent.
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        
        /* 访问控制 */
        StringBuilder actionBuilder = new StringBuilder();
        actionBuilder.append("https://api.example:443/app/report/sale_total/orderList");
        String action = actionBuilder.toString();
        Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, action, "application/vnd.ykx.report_sale_total-v1+json", params);
        return JSONUtils.parseObject(parseMessage(message), HashMap.class);
	}
	
	/**
	 * 查询销售总额
	 * @param customerId 客户ID
	 * @param salemanId 业务员ID
	 * @return JSON信息
	 */
	public HashMap<String, Object> findPage(String customerId, String salemanId) throws DbException, HttpException{
		/* 访问参数定义 */
        RequestParams params = new RequestParams();
        // With neither id given, the request carries no parameters.
        if (StringUtils.isNotEmpty(customerId)) {
        	params.addQueryStringParameter("customerId", customerId);
        }
        if (StringUtils.isNotEmpty(salemanId)) {
        	params.addQueryStringParameter("salemanId", salemanId);
        }
        
        /* 访问控制 */
        StringBuilder actionBuilder = new StringBuilder();
        // Base sale_total path with no sub-path, unlike the other three methods.
        actionBuilder.append("https://api.example:443/app/report/sale_total");
        String action = actionBuilder.toString();
        Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, action, "application/vnd.ykx.report_sale_total-v1+json", params);
        return JSONUtils.parseObject(parseMessage(message), HashMap.class);
	}

}
