/*
 * Fetches goods analysis data from a remote report service over HTTP GET. find returns a single
 * BrandAnalysisVo for the given filters and orders. findListPage calls a separate lists endpoint
 * with paging and returns the page as a map. Both methods send the same JSON-encoded query
 * parameters and unwrap the reply with parseMessage.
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
import ue.core.report.vo.BrandAnalysisVo;

/**
 * 商品分析数据
 */
public final class GoodsAnalysisDao extends BaseDao {
	
	/**
     * 查看开单商品分析对象
     *
     * @return 开单商品分析对象
     * @throws DbException
     */
    public BrandAnalysisVo find(FieldFilter[] fieldFilter, FieldOrder[] fieldOrder) throws DbException, HttpException {

        // There is no paging here. Only fieldFilters and fieldOrders are sent, and each is sent
        // only when its array is non-null and non-empty.
        RequestParams params = new RequestParams();
        if (ArrayUtils.isNotEmpty(fieldFilter)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilter));
        }
        if (ArrayUtils.isNotEmpty(fieldOrder)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrder));
        }

        // The reply is parsed as one object, not a list, so the endpoint must return a single JSON
        // object.
        Message message = HttpUtils.sendSyncReturnMessage(
                context, HttpRequest.HttpMethod.GET, "https://api.example:443/app/report/goods_analyse", "application/vnd.ykx.report_goods_analysis-v1+json", params);
        return JSONUtils.parseObject(parseMessage(message), BrandAnalysisVo.class);
    }
    
    /**
     * 分页查询商品列表
     *
     * @param fieldFilter 对象属性过滤器
     * @param fieldOrder  对象属性排序
     * @param pageable    分页参数
     * @return 商品分页对象
     * @throws DbException
     */
    public HashMap<String, Object> findListPage(FieldFilter[] fieldFilter, FieldOrder[] fieldOrder, Pageable pageable) throws DbException, HttpException {

        // Same parameter building as find, plus page and rows when a Pageable is given.
        RequestParams params = new RequestParams();
        if (ArrayUtils.isNotEmpty(fieldFilter)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilter));
        }
        if (ArrayUtils.isNotEmpty(fieldOrder)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrder));
        }
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }

        // Goes to the lists sub-path under the same media type as find.
        Message message = HttpUtils.sendSyncReturnMessage(
                context, HttpRequest.HttpMethod.GET, "https://api.example:443/app/report/goods_analyse/lists", "application/vnd.ykx.report_goods_analysis-v1+json", params);
        // Returned as an untyped HashMap, so callers read the page fields by key.
        return JSONUtils.parseObject(parseMessage(message), HashMap.class);
    }
}
