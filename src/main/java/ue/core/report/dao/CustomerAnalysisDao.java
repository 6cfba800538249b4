/*
 * Queries the customer analysis reports over HTTP GET: an overall summary, the business behaviour
 * of one customer or salesman, and a paged list of customers. Each method adds only the query
 * parameters whose inputs are present, serialising filter and order arrays to JSON and paging to
 * two numbers. It then parses the processed reply into a typed object or a raw map. find sends a
 * different media type string from the other two methods.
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
import ue.core.report.vo.CustomerAnalysisBehaviorVo;
import ue.core.report.vo.CustomerAnalysisVo;

/**
 * 客户分析统计
 */
public final class CustomerAnalysisDao extends BaseDao {

    /**
     * 查询客户分析统计数据
     *
     * @param fieldFilters 查询条件
     * @param fieldOrders  排序条件
     * @return 客户分析统计数据
     */
    public CustomerAnalysisVo find(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders) throws DbException, HttpException {
        String url = "https://api.example:443/app/report/customer_analysis";
        RequestParams params = new RequestParams();
        // Filters and orders are optional and independent of each other. With both empty, the
        // request has no query string.
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }
        if (ArrayUtils.isNotEmpty(fieldOrders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        }
        String json = parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url, "application/vnd.ykx.report_customer_analysis-v2+json", params));
        // The reply is parsed as one JSON object and mapped onto CustomerAnalysisVo.
        return JSONUtils.parseObject(json, CustomerAnalysisVo.class);
    }

    /**
     * 查询客户经营状态
     * @param customerId 客户ID
     * @param creatorId 业务员ID
     * @param fieldFilters 搜索条件
     * @return 客户经营状态统计数据
     */
    public CustomerAnalysisBehaviorVo findBehavior(String customerId, String creatorId, FieldFilter[] fieldFilters) throws DbException, HttpException {
        String url = "https://api.example:443/app/report/customer_analysis/behavior";
        RequestParams params = new RequestParams();
        // isNotBlank drops null, "" and whitespace-only ids, which is stricter than the isNotEmpty
        // checks used in the commission and delivery classes.
        if (StringUtils.isNotBlank(customerId)) {
            params.addQueryStringParameter("customerId", customerId);
        }
        if (StringUtils.isNotBlank(creatorId)) {
            // creatorId is sent under the key salemanId. Both ids are optional, so a call may
            // carry only filters, or no parameters at all.
            params.addQueryStringParameter("salemanId", creatorId);
        }
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }
        String json = parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url, "application/vnd.ykx.report_customer_analysis-v1+json", params));
        return JSONUtils.parseObject(json, CustomerAnalysisBehaviorVo.class);
    }

    /**
     * 分页查新客户本期，同期，环比数据
     * @param fieldFilters 搜索条件
     * @param fieldOrders 排序条件
     * @param pageable 分页条件
     * @return 带分页的客户列表，列表为新客户，本期，同期，环比数据数据
     */
    public HashMap<String, Object> findListPage(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders,Pageable pageable) throws DbException, HttpException {
        String url = "https://api.example:443/app/report/customer_analysis/lists";
        RequestParams params = new RequestParams();
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }
        if (ArrayUtils.isNotEmpty(fieldOrders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        }
        // Page and rows are added as a pair only when pageable is non-null.
        if (pageable !=null){
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }

        String json = parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url, "application/vnd.ykx.report_customer_analysis-v1+json", params));
        // Returns a raw map rather than a VO, so callers read its fields by the keys the JSON
        // uses.
        return JSONUtils.parseObject(json, HashMap.class);
    }
}
