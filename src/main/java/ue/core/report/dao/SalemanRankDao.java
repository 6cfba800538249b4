/*
 * Fetches salesman sales ranking data with synchronous GET requests that share the
 * report_saleman_rank media type. findPage reads the ranking list from the saleman_rank path.
 * findDetailPage puts an id into the path to read the detail rows for one entry. Both send
 * optional JSON-encoded filters and sort orders plus optional paging, and both parse the reply
 * into a generic map.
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
 * 业务员销售排行数据访问接口
 *
 */
public final class SalemanRankDao extends BaseDao {
	
	/**
	 * 查询详细列表分页
	 * @param id 明细标识
	 * @param fieldFilters 过滤条件定义
	 * @param fieldOrders 排序字段定义
	 * @param pageable 分页定义
	 * @return 列表
	 * @throws DbException, HttpException
	 */
	public HashMap<String, Object> findDetailPage(String id, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable)
			throws DbException, HttpException {
		/* 访问控制 */
        String action = String.format("https://api.example:443/app/report/saleman_rank/%s/detail", id);

        /* 访问参数定义 */
        RequestParams params = new RequestParams();
        // The id is already in the path, so id 42 gives .../saleman_rank/42/detail; everything
        // else travels as query parameters.
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }
        if (ArrayUtils.isNotEmpty(fieldOrders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        }
        // page and rows are sent only together; page 1 with 10 rows adds page=1 and rows=10.
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }

        // Sent with the same media type as findPage; only the path and the id differ.
        Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, action, "application/vnd.ykx.report_saleman_rank-v1+json", params);
        return JSONUtils.parseObject(parseMessage(message), HashMap.class);
	}

	/**
	 * 查询列表分页
	 * @param fieldFilters 过滤条件定义
	 * @param fieldOrders 排序字段定义
	 * @param pageable 分页定义
	 * @return 列表
	 * @throws DbException, HttpException
	 */
	public HashMap<String, Object> findPage(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable)
            throws DbException, HttpException {
        /* 访问参数定义 */
        RequestParams params = new RequestParams();
        // A null or zero-length array adds no parameter, so calling with all nulls requests the
        // unfiltered, unsorted list.
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }
        if (ArrayUtils.isNotEmpty(fieldOrders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        }
        // Without a Pageable no paging parameters are sent, and the page size is left to the
        // server.
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }

        /* 访问控制 */
        StringBuilder actionBuilder = new StringBuilder();
        actionBuilder.append("https://api.example:443/app/report/saleman_rank");
        String action = actionBuilder.toString();
        Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, action, "application/vnd.ykx.report_saleman_rank-v1+json", params);
        // The reply is parsed into a raw HashMap, whose keys follow the server's JSON.
        return JSONUtils.parseObject(parseMessage(message), HashMap.class);
    }

}
