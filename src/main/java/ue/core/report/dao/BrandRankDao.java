/*
 * Reads the brand ranking report: findPage returns the paged ranking and findDetailPage the paged
 * detail for one brand, whose id is placed in the URL path. Both build parameters the same way,
 * leaving out null or empty filter and order arrays and a null pageable. Both send a GET with the
 * brand-rank media type through HttpUtils.sendSyncReturnMessage. Replies go through the inherited
 * parseMessage and are parsed into a HashMap.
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

public final class BrandRankDao extends BaseDao {

    /**
     * 查询品牌排行（分页）
     */
    public HashMap<String, Object> findPage(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders
            , Pageable pageable) throws DbException, HttpException {
        // Filters and orders are each serialized whole into a single JSON query value, so their
        // field names and operators reach the server exactly as the caller built them.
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
                "https://api.example:443/app/report/brand_rank",
                "application/vnd.ykx.report_brand_rank-v1+json", params)), HashMap.class);
    }

    /**
     * 查询品牌排行详情（分页）
     */
    public HashMap<String, Object> findDetailPage(String brandId, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders
            , Pageable pageable) throws DbException, HttpException {
        // The brand id goes into the path as given; String.format turns a null into the literal
        // segment null. Filters and paging still travel as query parameters.
        String url = String.format("https://api.example:443/app/report/brand_rank/%s/detail", brandId);
        RequestParams params = new RequestParams();
        if (ArrayUtils.isNotEmpty(fieldFilters))
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        if (ArrayUtils.isNotEmpty(fieldOrders))
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        return JSONUtils.parseObject(super.parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url,
                "application/vnd.ykx.report_brand_rank-v1+json", params)), HashMap.class);
    }
}
