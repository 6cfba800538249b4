/*
 * Fetches sales report data from the sales endpoints with synchronous GET requests that use the
 * report_sales media type. find sends only optional filters and maps the reply onto a
 * SalesReportVo. findDetailPage requires a listType, which it always sends, along with optional
 * JSON-encoded filters, sort orders and paging. It calls the detail_list sub-path and returns a
 * generic map.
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
import ue.core.report.vo.SalesReportVo;

/**
 * 销售信息报表数据访问接口
 *
 */
public final class SalesReportDao extends BaseDao {

	/**
	 * 查询销售信息数据
	 * @param fieldFilters 过滤条件定义
	 * @return 销售信息数据
	 */
	public SalesReportVo find(FieldFilter[] fieldFilters) throws DbException, HttpException {
        /* 访问参数定义 */
        RequestParams params = new RequestParams();
        // Filters are the only input here; find accepts no sort orders or paging.
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }

        /* 访问控制 */
        StringBuilder actionBuilder = new StringBuilder();
        actionBuilder.append("https://api.example:443/app/report/sales");
        String action = actionBuilder.toString();
        Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, action, "application/vnd.ykx.report_sales-v1+json", params);
        // The reply is mapped onto SalesReportVo, so the JSON keys must line up with that class's
        // fields.
        return JSONUtils.parseObject(parseMessage(message), SalesReportVo.class);
    }
	
	/**
	 * 按业务条件组合查询详细列表数据
	 * @param listType 分析类型
	 * @param fieldFilters 过滤条件定义
	 * @param fieldOrders 排序字段定义
	 * @param pageable 分页定义
	 * @return 列表
	 * @throws DbException, HttpException
	 */
	public HashMap<String, Object> findDetailPage(String listType, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders,
			Pageable pageable) throws DbException, HttpException {
		// listType is checked before the parameter object is built, and then always sent, so it is
		// the one required query parameter.
		checkStringNotBlank(listType, "listType is null");
		
		/* 访问参数定义 */
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("listType", listType);
        // The optional parts follow the usual pattern: JSON arrays only when non-empty, and page
        // and rows only with a Pageable.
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

        /* 访问控制 */
        StringBuilder actionBuilder = new StringBuilder();
        // detail_list sub-path under the same base path that find uses.
        actionBuilder.append("https://api.example:443/app/report/sales/detail_list");
        String action = actionBuilder.toString();
        Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, action, "application/vnd.ykx.report_sales-v1+json", params);
        // Unlike find, the detail reply stays a raw map keyed by the server's JSON names.
        return JSONUtils.parseObject(parseMessage(message), HashMap.class);
    }

}
