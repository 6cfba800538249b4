/*
 * Queries goods sales ranking data and builds the choice lists that a filter screen offers for
 * each dimension. findPage rewrites some incoming filters in place before sending them, and
 * findDetailPage puts the dimension into the URL path. getFieldFilterParameters fetches salesmen,
 * brands or goods categories through EnterpriseUserDao and GoodsDao, which are created on first
 * use and kept in fields. Category choices carry a category_name filter that holds the category
 * code, and findPage turns it into a category_code prefix match, so the two methods depend on each
 * other's field names.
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

import ue.core.bas.dao.EnterpriseUserDao;
import ue.core.bas.dao.GoodsDao;
import ue.core.bas.entity.GoodsCategory;
import ue.core.bas.vo.EnterpriseUserVo;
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

/**
 * 商品销售排行数据访问接口
 *
 */
public class SaleRankDao extends BaseDao {

    /* 基于普通用户角色的查询条件名称 */
    public static final List<String> fieldFilterParameterNames = Arrays.asList("time_date", "brand_name",
            "goods_category_name");
    /* 基于老板角色的查询条件名称 */
    public static final List<String> fieldFilterParameterNamesForBoss = Arrays.asList("time_date", "brand_name",
            "goods_category_name", "salesman");

    /* 维度的时间区间查询参数 */
    private static final List<FieldFilterParameter> timeFilterParameters = Arrays.asList(
            new FieldFilterParameter("time_date", "start_date", null, FieldFilter.ge("startDate", 0)),
            new FieldFilterParameter("time_date", "end_date", null, FieldFilter.le("endDate", 0)));

    /* 数据访问组件 */
    private EnterpriseUserDao enterpriseUserDao;
    /**
     * Both DAO fields start null and are filled only by their getters below, so other code should
     * read them through those getters.
     */
    private GoodsDao goodsDao;

    /**
     * 创建或获取业务操作员数据访问接口获取实例
     *
     * @return EnterpriseUserDao
     */
    private EnterpriseUserDao getEnterpriseUserDao() {
        // Created once per SaleRankDao with the same context, then reused on later calls.
        if (enterpriseUserDao == null) {
            enterpriseUserDao = DaoUtils.getInstance(context, EnterpriseUserDao.class);
        }
        return enterpriseUserDao;
    }

    /**
     * 创建或获取商品信息数据访问接口实例
     *
     * @return GoodsDao
     */
    private GoodsDao getGoodsDao() {
        // Same lazy pattern as getEnterpriseUserDao: the first call creates the instance and later
        // calls return it.
        if (goodsDao == null) {
            goodsDao = DaoUtils.getInstance(context, GoodsDao.class);
        }
        return goodsDao;
    }

    /**
     * 查询详细列表分页
     *
     * @param dimension    分析维度
     * @param fieldFilters 过滤条件定义
     * @param fieldOrders  排序字段定义
     * @param pageable     分页定义
     * @return 列表
     * @throws DbException
     * @throws HttpException
     */
    public HashMap<String, Object> findDetailPage(String dimension, FieldFilter[] fieldFilters,
                                                  FieldOrder[] fieldOrders, Pageable pageable) throws DbException, HttpException {
        /* 访问控制 */
        String action = String.format("https://api.example:443/app/report/sale_rank/%s/detail", dimension);

        /* 访问参数定义 */
        RequestParams params = new RequestParams();
        // dimension is formatted into the path, so brand_name gives
        // .../sale_rank/brand_name/detail; filters, orders and paging go as query parameters as
        // usual.
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }
        if (ArrayUtils.isNotEmpty(fieldOrders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        }
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }

        // Uses the same media type as findPage, but the URL includes the dimension.
        Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, action, "application/vnd.ykx.report_sale_rank-v1+json", params);
        return JSONUtils.parseObject(parseMessage(message), HashMap.class);
    }

    /**
     * 查询列表分页
     *
     * @param fieldFilters 过滤条件定义
     * @param fieldOrders  排序字段定义
     * @param pageable     分页定义
     * @return 列表
     * @throws DbException
     * @throws HttpException
     */
    public HashMap<String, Object> findPage(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable)
            throws DbException, HttpException {
        /* 查询过滤条件修订 */
        if (fieldFilters != null && fieldFilters.length > 0) {
            // Filters are changed in place, so after the call the caller's FieldFilter objects
            // keep the new field, operator and value.
            for (final FieldFilter fieldFilter : fieldFilters) {
                // A category_name filter holds a category code, as built in
                // getFieldFilterParameters. It becomes a prefix match on category_code, so code
                // 0102 turns into category_code like 0102%, which matches every code starting with
                // 0102, such as 010203.
                if ("category_name".equals(fieldFilter.getField())) { // 商品分类编码查询特殊处理
                    // The value is cast to String; a value of any other type throws
                    // ClassCastException here.
                    final String categoryCode = (String) fieldFilter.getValue();    // 商品分类编码

                    fieldFilter.setField("category_code");
                    fieldFilter.setOperator(FieldFilter.Operator.like);
                    fieldFilter.setValue(categoryCode + "%");
                    // The join flag is forced to true on the rewritten filter, whatever it was
                    // before.
                    fieldFilter.setIsAnd(true);

                    // Every category_name filter is rewritten. The loop goes on, so filters
                    // after it, including pinyin_acronym, are still handled.
                    continue;
                } else if ("pinyin_acronym".equals(fieldFilter.getField())) {   // 商品拼音码查询特殊处理
                    // The acronym is upper-cased, so zgs is sent as ZGS; the value must be a
                    // non-null String or this line throws.
                    fieldFilter.setValue(((String) fieldFilter.getValue()).toUpperCase());
                }
            }
        }

        /* 访问参数定义 */
        RequestParams params = new RequestParams();
        // Serialized after the rewrite loop, so the JSON carries the modified filters.
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }
        if (ArrayUtils.isNotEmpty(fieldOrders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        }
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }

        /* 访问控制 */
        StringBuilder actionBuilder = new StringBuilder();
        // Base ranking path, without the dimension segment that findDetailPage adds.
        actionBuilder.append("https://api.example:443/app/report/sale_rank"); // 资源路径
        String action = actionBuilder.toString();

        Message message = HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, action, "application/vnd.ykx.report_sale_rank-v1+json", params);
        return JSONUtils.parseObject(parseMessage(message), HashMap.class);
    }

    /**
     * 查询维度对应的查询条件备选参数列表
     *
     * @param dimension 维度标识
     * @return 查询条件列表
     * @throws DbException
     * @throws HttpException
     */
    public List<FieldFilterParameter> getFieldFilterParameters(String dimension) throws DbException, HttpException {
        // Stays null when the dimension is unknown or a lookup returns nothing; the return line
        // then turns null into an empty list.
        List<FieldFilterParameter> fieldFilterParameters = null;

        // dimension must not be null, because a switch on a null String throws
        // NullPointerException; an unknown value matches no case and gives the empty result.
        switch (dimension) {
            // Salesmen come from EnterpriseUserDao with its incumbencyFilters and nameAscOrders
            // and no paging. Each becomes an option labelled with the name, whose filter compares
            // salemanId with the user id under the tag "o".
            case "salesman": // 业务操作员
                /* 查询在职业务操作员列表 */
                List<EnterpriseUserVo> salemanList = getEnterpriseUserDao().findPage(EnterpriseUserDao.incumbencyFilters,
                        EnterpriseUserDao.nameAscOrders, null);
                if (CollectionUtils.isNotEmpty(salemanList)) { // 查询列表不为空
                    fieldFilterParameters = new ArrayList<>(salemanList.size()); // 生成查询列表

                    for (EnterpriseUserVo saleman : salemanList) { // 循环业务操作员列表
                        fieldFilterParameters.add(new FieldFilterParameter(dimension, null, saleman.getName(),
                                FieldFilter.eq("salemanId", saleman.getId(), "o")));
                    }
                }
                break;
            // For brands, the dimension name brand_name itself is the filter field, tagged "g",
            // and the brand text is both label and value.
            case "brand_name": // 品牌
                /* 查询商品品牌列表 */
                List<String> brandNameList = getGoodsDao().findGoodsBrandList(null);
                if (CollectionUtils.isNotEmpty(brandNameList)) { // 查询列表不为空
                    fieldFilterParameters = new ArrayList<>(brandNameList.size()); // 生成查询列表

                    for (String brandName : brandNameList) { // 循环商品品牌列表
                        fieldFilterParameters.add(new FieldFilterParameter(dimension, null, brandName,            // 查询参数
                                FieldFilter.eq(dimension, brandName, "g"))); // 查询条件
                    }
                }
                break;
            // Each category option also carries its id and code. Its filter is an eq on
            // category_name with the code, which findPage later rewrites into a category_code
            // prefix match.
            case "goods_category_name": // 商品分类
                /* 查询商品分类列表 */
                List<GoodsCategory> categoryList = getGoodsDao().findGoodsCategoryList(null);
                if (CollectionUtils.isNotEmpty(categoryList)) { // 查询列表不为空
                    fieldFilterParameters = new ArrayList<>(categoryList.size()); // 查询列表定义

                    for (GoodsCategory category : categoryList) { // 循环商品分类列表
                        fieldFilterParameters.add(new FieldFilterParameter(dimension, null, category.getName(),       // 查询参数
                                category.getId(), category.getCode(),
                                FieldFilter.eq("category_name", category.getCode(), "g"))); // 查询条件
                    }
                }
                break;
            case "time_date":
                // Returns the shared static list itself, not a copy. Arrays.asList makes it
                // fixed-size, so callers cannot add or remove entries, and changing an element
                // would affect every later call.
                fieldFilterParameters = timeFilterParameters;
                break;
        }

        // Callers always get a non-null list; the one from Collections.emptyList is immutable.
        return fieldFilterParameters == null ? Collections.<FieldFilterParameter>emptyList() : fieldFilterParameters;
    }

}
