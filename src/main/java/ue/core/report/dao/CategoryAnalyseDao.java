/*
 * Retrieves six views of the category-analysis report: a summary, coverage, growth trend, a paged
 * list, profit and unsalable items. Every method adds JSON-encoded filters and orders only when
 * the arrays are non-empty, and page and rows only for a non-null pageable. It then sends a GET
 * with the category-analysis media type through HttpUtils.sendSyncReturnMessage. Replies pass
 * through the inherited parseMessage and are parsed into a value object, a list of value objects
 * or a HashMap, depending on the method. The class keeps no state between calls.
 */
package ue.core.report.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.exception.DbException;
import ue.core.report.vo.BrandAnalysisVo;
import ue.core.report.vo.CategoryAnalyseGrowUpVo;
import ue.core.report.vo.CategoryAnalyseProfitVo;
import ue.core.report.vo.CategoryAnalyseUnsalableVo;

public final class CategoryAnalyseDao extends BaseDao {

    /**
     * 查询品类分析
     */
    public BrandAnalysisVo find(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders) throws DbException, HttpException {
        // The summary is parsed into BrandAnalysisVo, the same type BrandAnalysisDao.find returns,
        // so changes to that class affect both reports.
        RequestParams params = new RequestParams();
        // A null or zero-length fieldFilters array adds no fieldFilters parameter, and the same
        // holds for fieldOrders.
        if (ArrayUtils.isNotEmpty(fieldFilters))
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        if (ArrayUtils.isNotEmpty(fieldOrders))
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        return JSONUtils.parseObject(super.parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
                "https://api.example:443/app/report/category_analyse",
                "application/vnd.ykx.report_category_analyse-v1+json", params)), BrandAnalysisVo.class);
    }

    /**
     * 查询品类分析覆盖率数据
     */
    public HashMap<String, Object> findCover(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders
            , Pageable pageable) throws DbException, HttpException {
        // Coverage is paged like the list query: filters, orders and paging are all optional, and
        // the result stays an untyped map.
        RequestParams params = new RequestParams();
        if (ArrayUtils.isNotEmpty(fieldFilters))
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        if (ArrayUtils.isNotEmpty(fieldOrders))
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        return JSONUtils.parseObject(super.parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
                "https://api.example:443/app/report/category_analyse/cover",
                "application/vnd.ykx.report_category_analyse-v1+json", params)), HashMap.class);
    }

    /**
     * 查询品类分析增长趋势数据
     */
    public List<CategoryAnalyseGrowUpVo> findGrowUp(FieldFilter[] fieldFilters) throws DbException, HttpException {
        // Growth data accepts only filters, with no ordering or paging. The JSON array reply is
        // parsed element by element into CategoryAnalyseGrowUpVo.
        RequestParams params = new RequestParams();
        if (ArrayUtils.isNotEmpty(fieldFilters))
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        return JSONUtils.parseArray(super.parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
                "https://api.example:443/app/report/category_analyse/grow_up",
                "application/vnd.ykx.report_category_analyse-v1+json", params)), CategoryAnalyseGrowUpVo.class);
    }

    /**
     * 查询品类分析列表（分页）
     */
    public HashMap<String, Object> findListPage(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders
            , Pageable pageable) throws DbException, HttpException {
        // Differs from findCover only in its lists sub-path; the parameter rules are identical.
        RequestParams params = new RequestParams();
        if (ArrayUtils.isNotEmpty(fieldFilters))
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        if (ArrayUtils.isNotEmpty(fieldOrders))
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        return JSONUtils.parseObject(super.parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
                "https://api.example:443/app/report/category_analyse/lists",
                "application/vnd.ykx.report_category_analyse-v1+json", params)), HashMap.class);
    }

    /**
     * 查询品类分析利润数据
     */
    public CategoryAnalyseProfitVo findProfit(FieldFilter[] fieldFilters) throws DbException, HttpException {
        // Profit takes filters alone and is parsed as a single CategoryAnalyseProfitVo object
        // rather than a list.
        RequestParams params = new RequestParams();
        if (ArrayUtils.isNotEmpty(fieldFilters))
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        return JSONUtils.parseObject(super.parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
                "https://api.example:443/app/report/category_analyse/profit",
                "application/vnd.ykx.report_category_analyse-v1+json", params)), CategoryAnalyseProfitVo.class);
    }

    /**
     * 查询品类分析滞销数据
     */
    public List<CategoryAnalyseUnsalableVo> findUnsalable(FieldFilter[] fieldFilters
            , FieldOrder[] fieldOrders, Pageable pageable) throws DbException, HttpException {
        // Unlike the other paged queries here, the reply is parsed with parseArray into a list of
        // CategoryAnalyseUnsalableVo. The caller gets a typed list, not a map.
        RequestParams params = new RequestParams();
        if (ArrayUtils.isNotEmpty(fieldFilters))
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        if (ArrayUtils.isNotEmpty(fieldOrders))
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        // A null pageable omits both page and rows; otherwise both are sent, so page 1 with rows
        // 10 becomes page=1&rows=10.
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        return JSONUtils.parseArray(super.parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
                "https://api.example:443/app/report/category_analyse/unsalable",
                "application/vnd.ykx.report_category_analyse-v1+json", params)), CategoryAnalyseUnsalableVo.class);
    }
}
