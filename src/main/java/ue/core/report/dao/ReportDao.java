/*
 * Fetches report overview data from the remote report API with synchronous GET requests. find
 * takes no arguments and maps the reply onto a ReportVo. findWhkeeperJoint needs a type, adds
 * optional JSON-encoded filters, sort orders and paging as query parameters, and returns the reply
 * body as an unparsed string. Both methods pass the reply through the inherited parseMessage and
 * use the report_index media type.
 */
package ue.core.report.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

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
import ue.core.report.vo.ReportVo;

/**
 * 报表总览数据访问接口
 *
 */
public final class ReportDao extends BaseDao {
	
	/**
	 * 查询
	 * @return VO
	 */
	public ReportVo find() throws DbException, HttpException{
		/* 访问参数定义 */
		StringBuilder actionBuilder = new StringBuilder();
        /* 访问控制 */
        actionBuilder.append("https://api.example:443/app/report");
        String action = actionBuilder.toString();
        // No query parameters are sent, so the overload without RequestParams is used; context is
        // the field inherited from BaseDao.
        Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, action, "application/vnd.ykx.report_index-v1+json");
        // The string from parseMessage is turned into a ReportVo by JSONUtils, so the JSON keys
        // must line up with that class's fields.
        return JSONUtils.parseObject(parseMessage(message), ReportVo.class);
    }

    /**
     * 查询维护经理对应的信息
     * @param type 访问数据维度
     * @param fieldFilters 过滤条件定义
     * @param fieldOrders 排序字段定义
     * @param pageable 分页定义
     * @return JSON信息
     * @throws DbException, HttpException
     */
    public String findWhkeeperJoint(String type, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable)
            throws DbException, HttpException {
        // This inherited check runs first, before any query parameter or request is built.
        checkStringNotBlank(type, "type is null");

        /* 访问参数定义 */
        RequestParams params = new RequestParams();
        if(StringUtils.isNotEmpty(type)) {
            params.addQueryStringParameter("type", type);
        }
        // Filters and orders each travel as one JSON array in a single query parameter; null and
        // zero-length arrays are both left out, since ArrayUtils.isNotEmpty is false for either.
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }
        if (ArrayUtils.isNotEmpty(fieldOrders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        }
        // Paging is optional; when given, page 2 with 20 rows adds page=2 and rows=20 as decimal
        // strings.
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }

        /* 访问控制 */
        StringBuilder actionBuilder = new StringBuilder();
        actionBuilder.append("https://api.example:443/app/report/whkeeper_joint");
        String action = actionBuilder.toString();
        Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, action, "application/vnd.ykx.report_index-v1+json", params);
        // Unlike find, the body string is returned as is, so the caller must read the JSON itself.
        return parseMessage(message);
    }
}
