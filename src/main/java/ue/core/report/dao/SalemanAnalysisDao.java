/*
 * Fetches salesman analysis data from the saleman_analyse endpoints with synchronous GET requests.
 * find sends only filters and sort orders and maps the reply onto a CustomerAnalysisVo.
 * findListPage adds optional paging, calls the lists sub-path and returns a generic map. Both skip
 * null or empty arrays and use the same media type.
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
import ue.core.report.vo.CustomerAnalysisVo;

/**
 * 业务员分析数据访问接口
 *
 */
public final class SalemanAnalysisDao extends BaseDao {

	/**
	 * 按条件组合查询业务员分析数据
	 * @param fieldFilters 过滤条件定义
	 * @param fieldOrders 排序字段定义
	 * @return 业务员分析数据
	 */
	public CustomerAnalysisVo find(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders)
            throws DbException, HttpException {
        /* 访问参数定义 */
        RequestParams params = new RequestParams();
        // find takes no Pageable, so these two optional JSON parameters are the only ones it can
        // send.
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }
        if (ArrayUtils.isNotEmpty(fieldOrders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        }

        /* 访问控制 */
        StringBuilder actionBuilder = new StringBuilder();
        // Base analysis path; findListPage appends /lists to it.
        actionBuilder.append("https://api.example:443/app/report/saleman_analyse");
        String action = actionBuilder.toString();
        Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, action, "application/vnd.ykx.report_saleman_analysis-v1+json", params);
        // The result type is CustomerAnalysisVo, so the JSON keys of this reply must line up with
        // that class's fields.
        return JSONUtils.parseObject(parseMessage(message), CustomerAnalysisVo.class);
    }
	
	/**
	 * 按条件组合查询列表分页
	 * @param fieldFilters 过滤条件定义
	 * @param fieldOrders 排序字段定义
	 * @param pageable 分页定义
	 * @return 列表
	 * @throws DbException, HttpException
	 */
	public HashMap<String, Object> findListPage(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable)
            throws DbException, HttpException {
        /* 访问参数定义 */
        RequestParams params = new RequestParams();
        // Same filter and order encoding as find: one JSON array per parameter, omitted when null
        // or empty.
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }
        if (ArrayUtils.isNotEmpty(fieldOrders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        }
        // Paging is the only extra input compared with find; page 1 with 10 rows sends page=1 and
        // rows=10.
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }

        /* 访问控制 */
        StringBuilder actionBuilder = new StringBuilder();
        actionBuilder.append("https://api.example:443/app/report/saleman_analyse/lists");
        String action = actionBuilder.toString();
        Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, action, "application/vnd.ykx.report_saleman_analysis-v1+json", params);
        // Unlike find, the list reply is returned as a raw map, not a value object.
        return JSONUtils.parseObject(parseMessage(message), HashMap.class);
    }

}
