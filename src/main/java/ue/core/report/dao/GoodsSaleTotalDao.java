/*
 * Requests one page of the goods-sales-total report from a remote report service with HTTP GET.
 * Filters and orders go as JSON strings, paging as page and rows, and the parsed reply is returned
 * as a map.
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
 * 商品销售总和
 */
public final class GoodsSaleTotalDao extends BaseDao {
	/**
     * 分页查询商品销售总和
     *
     * @param fieldFilter 对象属性过滤器
     * @param fieldOrder  对象属性排序
     * @param pageable    分页参数
     * @return 商品分页对象
     * @throws DbException
     */
    public HashMap<String, Object> findPage(FieldFilter[] fieldFilter, FieldOrder[] fieldOrder, Pageable pageable) throws DbException, HttpException {

        // Each parameter is added only when its input is non-null, and for arrays, non-empty.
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

        // parseMessage unwraps the reply Message, and the JSON that results is read as a HashMap.
        Message message = HttpUtils.sendSyncReturnMessage(
                context, HttpRequest.HttpMethod.GET, "https://api.example:443/app/report/goods_sale_total", "application/vnd.ykx.report_goods_sale_total-v1+json", params);
        // Callers get an untyped map and must know the page keys the server returns.
        return JSONUtils.parseObject(parseMessage(message), HashMap.class);
    }
}
