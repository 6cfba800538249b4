/*
 * Reads the fee report from a remote report service. findPage returns one summary page as a map,
 * and findDetailPage returns the detail rows for one brand. Both send filters, orders and paging
 * as query parameters on a GET and parse the JSON reply. getFieldFilterParameters offers the
 * filter choices: a fixed start/end month pair, or one equality filter per brand. The brands are
 * loaded through a GoodsDao that this instance creates on first use.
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
 * 进销费用报表
 */
public final class FeeReportDao extends BaseDao {
    /**
     * Filter names that getFieldFilterParameters answers. Any other non-null name gives an empty
     * list.
     */
    public static final List<String> fieldFilterParameterNames = Arrays.asList("month_date", "goods_brand");
    /**
     * Two choices for month_date: a lower bound on startDate and an upper bound on endDate, both
     * built with value 0. The list is shared by all callers and has a fixed size.
     */
    private static final List<FieldFilterParameter> monthDateFilterParameters = Arrays.asList(
        new FieldFilterParameter("month_date", "month_date", null, FieldFilter.ge("startDate", 0)),
        new FieldFilterParameter("month_date", "month_date", null, FieldFilter.le("endDate", 0)) 
    );

    /**
     * Created lazily by getGoodsDao and then kept for the life of this instance.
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
     * @param brandName   商品品牌
     * @param fieldFilter 对象属性过滤器
     * @param fieldOrder  对象属性排序
     * @param pageable    分页参数。
     * @return 进销费用报表细单列表
     * @throws DbException
     */
    public List<FeeDetailReportVo> findDetailPage(String brandName, FieldFilter[] fieldFilter, FieldOrder[] fieldOrder, Pageable pageable) throws DbException, HttpException {
        // Here the path segment is the brand name, not a goods id. It is inserted unencoded
        // through String.format, and null becomes "null".
        String url = String.format("https://api.example:443/app/report/fee_report/%s/detail", brandName);
        RequestParams params = new RequestParams();
        // Filters and orders are serialized to JSON strings. An empty array is treated like null
        // and sends nothing.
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
        // Uses the v2 fee-report media type. parseMessage unwraps the reply before the JSON array
        // is mapped to FeeDetailReportVo.
        Message message = HttpUtils.sendSyncReturnMessage(
                context, HttpRequest.HttpMethod.GET, url, "application/vnd.ykx.report_fee-v2+json", params);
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
                context, HttpRequest.HttpMethod.GET, "https://api.example:443/app/report/fee_report", "application/vnd.ykx.report_fee-v2+json", params);
        // The result is a raw HashMap of whatever keys the server's page object carries.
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
        // A null fieldName throws NullPointerException in this String switch.
        switch (fieldName) {
            case "month_date":
            	result = monthDateFilterParameters;
            	break;
            case "goods_brand":
                // Queried fresh on each call. Each returned brand becomes one goods_brand equality
                // filter, in list order.
                List<String> brands = getGoodsDao().findGoodsBrandList(null);
                if (CollectionUtils.isNotEmpty(brands)) {
                    result = new ArrayList<>(brands.size());
                    for (String brand : brands)
                        result.add(new FieldFilterParameter("goods_brand", null, brand, FieldFilter.eq("goods_brand", brand, "g")));
                    // Reached only when brands exist. Otherwise control falls into default and
                    // result becomes null.
                    break;
                }
            default:
                result = null;
        }

        // Null becomes Collections.emptyList(), which is immutable, so callers must not add to it.
        return (result == null) ? Collections.<FieldFilterParameter>emptyList() : result;
    }
}
