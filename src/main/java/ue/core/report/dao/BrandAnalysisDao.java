/*
 * Fetches brand-analysis report data in two shapes: find returns a summary parsed into
 * BrandAnalysisVo, while findListPage returns a paged list as a HashMap. Both encode non-empty
 * filter and order arrays as JSON query parameters and issue a GET with the brand-analysis media
 * type through HttpUtils.sendSyncReturnMessage. Both pass the reply through the inherited
 * parseMessage before parsing. The class holds no fields, so calls are independent.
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
import ue.core.report.vo.BrandAnalysisVo;

public final class BrandAnalysisDao extends BaseDao {

    /**
     * 查询品牌分析
     */
    public BrandAnalysisVo find(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders) throws DbException, HttpException {
        // The summary endpoint gets no paging, only filters and orders. Each is JSON-encoded by
        // JSONUtils.toJSONString and omitted when its array is null or empty.
        RequestParams params = new RequestParams();
        if (ArrayUtils.isNotEmpty(fieldFilters))
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        if (ArrayUtils.isNotEmpty(fieldOrders))
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        return JSONUtils.parseObject(super.parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
                "https://api.example:443/app/report/brand_analyse",
                "application/vnd.ykx.report_brand_analysis-v1+json", params)), BrandAnalysisVo.class);
    }

    /**
     * 查询品牌分析列表（分页）
     */
    public HashMap<String, Object> findListPage(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders
            , Pageable pageable) throws DbException, HttpException {
        RequestParams params = new RequestParams();
        if (ArrayUtils.isNotEmpty(fieldFilters))
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        if (ArrayUtils.isNotEmpty(fieldOrders))
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        // A null pageable sends neither page nor rows; otherwise both go as decimal strings.
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        return JSONUtils.parseObject(super.parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
                "https://api.example:443/app/report/brand_analyse/lists",
                "application/vnd.ykx.report_brand_analysis-v1+json", params)), HashMap.class);
    }
}
