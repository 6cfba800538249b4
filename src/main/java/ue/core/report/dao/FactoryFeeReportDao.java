/*
 * Fetches the factory-sales fee report from a remote report service over HTTP GET and parses the
 * JSON reply into report objects. findPage returns one page of summary rows as a map.
 * findDetailPage returns the detail rows for one goods id. Both send filters, orders and paging as
 * the same query parameters. getFieldFilterParameters supplies the filter choices for each name in
 * fieldFilterParameterNames: a fixed month filter, or one equality filter per brand, read through
 * a GoodsDao that is created on first use.
 */
package ue.core.report.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.bas.dao.GoodsDao;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.vo.Message;
import ue.core.exception.DbException;
import ue.core.report.vo.FeeDetailReportVo;

/**
 * 厂销费用进销费用报表
 */
public final class FactoryFeeReportDao extends BaseDao {
    /**
     * Names that getFieldFilterParameters knows; any other non-null name yields an empty list.
     * Arrays.asList gives a fixed-size list, so add or remove throws
     * UnsupportedOperationException.
     */
    public static final List<String> fieldFilterParameterNames = Arrays.asList("month_date", "goods_brand");
    /**
     * A single month choice built once at class load. getFieldFilterParameters returns this same
     * list object on every call rather than a copy.
     */
    private static final List<FieldFilterParameter> monthDateFilterParameters = Arrays.asList(
            new FieldFilterParameter("month_date", "month_date", null, FieldFilter.ge("month_date", 0))
    );

    /**
     * Null until getGoodsDao first needs it; after that, this instance reuses it for every brand
     * lookup.
     */
    private GoodsDao goodsDao;

    /**
     * 获取GoodsDao
     *
     * @return GoodsDao
     */
    private GoodsDao getGoodsDao() {
        if (goodsDao == null)
            goodsDao = DaoUtils.getInstance(context, GoodsDao.class);
        return goodsDao;
    }

    /**
     * 查询进销费用报表细单列表
     *
     * @param goodsId     商品id
     * @param fieldFilter 对象属性过滤器
     * @param fieldOrder  对象属性排序
     * @param pageable    分页参数。
     * @return 进销费用报表细单列表
     * @throws DbException
     */
    public List<FeeDetailReportVo> findDetailPage(String goodsId, FieldFilter[] fieldFilter, FieldOrder[] fieldOrder, Pageable pageable) throws DbException, HttpException {
        // goodsId goes straight into the path through String.format; a null goodsId becomes the
        // text "null" in the URL.
        String url = String.format("https://api.example:443/app/report/factory_fee_report/%s/detail", goodsId);
        RequestParams params = new RequestParams();
        // Each optional part is added only when present. A null or empty array, or a null
        // pageable, leaves out its fieldFilters, fieldOrders or page/rows keys entirely.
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
        // The reply Message is unwrapped by parseMessage, and the resulting JSON is read as a list
        // of FeeDetailReportVo.
        Message message = HttpUtils.sendSyncReturnMessage(
                context, HttpRequest.HttpMethod.GET, url, "application/vnd.ykx.report_factory_fee-v1+json", params);
        return JSONUtils.parseArray(parseMessage(message), FeeDetailReportVo.class);
    }

    /**
     * 分页查询进销费用报表
     *
     * @param fieldFilter 对象属性过滤器
     * @param fieldOrder  对象属性排序
     * @param pageable    分页参数。
     * @return 进销费用报表分页对象
     * @throws DbException
     */
    public HashMap<String, Object> findPage(FieldFilter[] fieldFilter, FieldOrder[] fieldOrder, Pageable pageable) throws DbException, HttpException {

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
        Message message = HttpUtils.sendSyncReturnMessage(
                context, HttpRequest.HttpMethod.GET, "https://api.example:443/app/report/factory_fee_report", "application/vnd.ykx.report_factory_fee-v1+json", params);
        // The page comes back as an untyped HashMap, so callers must know the keys and value types
        // the server sends.
        return JSONUtils.parseObject(parseMessage(message), HashMap.class);
    }

    /**
     * 获取进销费用报表筛选条件
     *
     * @param fieldName 筛选名称
     * @return 进销费用报表筛选条件
     * @throws DbException
     */
    public List<FieldFilterParameter> getFieldFilterParameters(String fieldName) throws DbException {
        List<FieldFilterParameter> result;
        // Switching on a null String throws NullPointerException, so fieldName must not be null.
        switch (fieldName) {
            case "month_date":
                result = monthDateFilterParameters;
                break;
            case "goods_brand":
                // Brands are fetched again on every goods_brand call. With brands [A, B], the
                // result holds two parameters, each filtering goods_brand equal to its own brand.
                List<String> brands = getGoodsDao().findGoodsBrandList(null);
                if (CollectionUtils.isNotEmpty(brands)) {
                    result = new ArrayList<>(brands.size());
                    for (String brand : brands)
                        result.add(new FieldFilterParameter("goods_brand", null, brand, FieldFilter.eq("goods_brand", brand, "g")));
                    // This break sits inside the if. A null or empty brand list falls through to
                    // default, which sets result to null.
                    break;
                }
            default:
                result = null;
        }

        // A null result is turned into an immutable empty list, so callers never receive null.
        return (result == null) ? Collections.<FieldFilterParameter>emptyList() : result;
    }
}
