/*
 * Reads the in/out/stock summary report from a remote report service. findPage returns summary
 * rows and can be narrowed by a warehouse list. It first rewrites category_name and pinyin_acronym
 * filters in place. findDetail returns the rows for one goods id. getFieldFilterParameters builds
 * filter choices: fixed date bounds, or lists loaded through lazily created WarehouseDao and
 * GoodsDao instances. The category choices it builds carry the category code under category_name,
 * which findPage turns into a prefix match on category_code.
 */
package ue.core.report.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.bas.dao.GoodsDao;
import ue.core.bas.dao.WarehouseDao;
import ue.core.bas.entity.GoodsCategory;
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
import ue.core.report.vo.CarInOutStockVo;
import ue.core.report.vo.InOutStockDetailVo;

/**
 * 进消存汇总
 */
public final class InOutStockTotalDao extends BaseDao {
    /**
     * The four names getFieldFilterParameters handles. Any other non-null name returns an empty
     * list.
     */
    public static final List<String> fieldFilterParameterNames = Arrays.asList("time_date", "warehouse", "brand_name", "goods_category_name");
    /**
     * A fixed start/end pair on startDate and endDate, both built with value 0. The same list is
     * returned on every time_date request.
     */
    private static final List<FieldFilterParameter> timeDateFilterParameters = Arrays.asList(
        new FieldFilterParameter("time_date", "start_date", null, FieldFilter.ge("startDate", 0)),
        new FieldFilterParameter("time_date", "end_date", null, FieldFilter.le("endDate", 0)) 
    );

    /**
     * This field and warehouseDao start null and are filled on first use by their getters, then
     * reused by this instance.
     */
    private GoodsDao goodsDao;
    private WarehouseDao warehouseDao;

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
     * 获取WarehouseDao
     *
     * @return WarehouseDao
     */
    private WarehouseDao getWarehouseDao() {
        if (warehouseDao == null)
            warehouseDao = DaoUtils.getInstance(context, WarehouseDao.class);
        return warehouseDao;
    }

    /**
     * 查询进销存汇总细单列表
     *
     * @param goodsId     商品id
     * @param warehouseIds 仓库ids
     * @param fieldFilter 对象属性过滤器
     * @param fieldOrder  对象属性排序
     * @param pageable    分页参数。
     * @return 进销存汇总细单列表
     * @throws DbException
     */
    public List<InOutStockDetailVo> findDetail(String goodsId, String warehouseIds, FieldFilter[] fieldFilter, FieldOrder[] fieldOrder, Pageable pageable) throws DbException, HttpException {
        // goodsId becomes the last path segment, so it is checked through BaseDao before the URL
        // is built.
        checkStringNotEmpty(goodsId, "goodsId is empty.");

        String url = String.format("https://api.example:443/app/report/inoutstock_total/%s", goodsId);
        RequestParams params = new RequestParams();
        // isNotBlank skips null, empty and whitespace-only values, so "  " sends no warehouses
        // parameter. The string is passed through as given.
        if (StringUtils.isNotBlank(warehouseIds)) {
            params.addQueryStringParameter("warehouses", warehouseIds);
        }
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
        // Uses the same media type as findPage. The detail rows are parsed as InOutStockDetailVo.
        Message message = HttpUtils.sendSyncReturnMessage(
                context, HttpRequest.HttpMethod.GET, url, "application/vnd.ykx.report_inoutstock_total-v1+json", params);
        return JSONUtils.parseArray(parseMessage(message), InOutStockDetailVo.class);
    }

    /**
     * 分页查询进销存汇总
     *
     * @param warehouseIds 仓库ids
     * @param fieldFilter  对象属性过滤器
     * @param fieldOrder   对象属性排序
     * @param pageable     分页参数。
     * @return 进销存汇总分页对象
     * @throws DbException
     */
    public List<CarInOutStockVo> findPage(String warehouseIds, FieldFilter[] fieldFilter, FieldOrder[] fieldOrder, Pageable pageable) throws DbException, HttpException {
    	// Rewrites the caller's FieldFilter objects themselves, not copies. If the same array is
    	// passed again, it already holds category_code filters and upper-cased acronyms.
    	if(fieldFilter != null && fieldFilter.length > 0)
    		for(FieldFilter filter : fieldFilter){
    			// Handles a category choice from getFieldFilterParameters, whose value is a
    			// category code. Example: value "0102" becomes field category_code, operator like,
    			// value "0102%", combined with AND.
    			if("category_name".equals(filter.getField()))
    			{
    				// The value must be a String; any other type throws ClassCastException here.
    				String category_name = (String) filter.getValue(); 
    				filter.setField("category_code");
    				filter.setOperator(FieldFilter.Operator.like);
    				filter.setValue(category_name + "%");
    				filter.setIsAnd(true);
    				// The loop goes on to the next filter, so later category_name and
    				// pinyin_acronym filters are processed as well.
    				continue;
    			}
    			if("pinyin_acronym".equals(filter.getField()))
    			{
    				// Upper-cases the acronym before sending, so "abc" is sent as "ABC".
    				filter.setValue(((String)filter.getValue()).toUpperCase());
    			}
    		}
    		
        // Query building runs after the rewrite, so the JSON sent to the server reflects the
        // changed filters.
        RequestParams params = new RequestParams();
        if (StringUtils.isNotBlank(warehouseIds)) {
            params.addQueryStringParameter("warehouses", warehouseIds);
        }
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
                context, HttpRequest.HttpMethod.GET, "https://api.example:443/app/report/inoutstock_total", "application/vnd.ykx.report_inoutstock_total-v1+json", params);
        // The summary is parsed as a plain list of CarInOutStockVo; no page map is returned.
        return JSONUtils.parseArray(parseMessage(message), CarInOutStockVo.class);
    }

    /**
     * 获取进销存汇总筛选条件
     *
     * @param fieldName 筛选名称
     * @return 进销存汇总筛选条件
     * @throws DbException
     */
    public List<FieldFilterParameter> getFieldFilterParameters(String fieldName) throws DbException {
        List<FieldFilterParameter> result;
        // A null fieldName throws NullPointerException in this String switch.
        switch (fieldName) {
            case "time_date":
            	result = timeDateFilterParameters;
            	break;
            case "warehouse":
                // One equality filter is built per warehouse string, with fieldName as both the
                // parameter name and the filtered field.
                List<String> warehouses = getWarehouseDao().findList(null);
                if (CollectionUtils.isNotEmpty(warehouses)) {
                    result = new ArrayList<>(warehouses.size());
                    for (String warehouse : warehouses)
                        result.add(new FieldFilterParameter(fieldName, null, warehouse, FieldFilter.eq(fieldName, warehouse, "g")));
                    break;
                }
                // An empty or null warehouse list gives null here, which becomes an empty list on
                // return.
                result = null;
                break;
            case "brand_name":
                // Brands are reloaded on each call. Each brand becomes one brand_name equality
                // filter.
                List<String> brands = getGoodsDao().findGoodsBrandList(null);
                if (CollectionUtils.isNotEmpty(brands)) {
                    result = new ArrayList<>(brands.size());
                    for (String brand : brands)
                        result.add(new FieldFilterParameter(fieldName, null, brand, FieldFilter.eq(fieldName, brand, "g")));
                    break;
                }
                result = null;
                break;
            case "goods_category_name":
                // Each category supplies its name, id and code to the parameter.
                List<GoodsCategory> categories = getGoodsDao().findGoodsCategoryList(null);
                if (CollectionUtils.isNotEmpty(categories)) {
                    result = new ArrayList<>(categories.size());
                    for (GoodsCategory category : categories)
                        result.add(new FieldFilterParameter(fieldName, null, category.getName(), category.getId(), category.getCode(), FieldFilter.eq("category_name", category.getCode(), "g")));
                    // This break is inside the if. With no categories, control falls into default
                    // and result becomes null.
                    break;
                }
            default:
                result = null;
        }
        // Null turns into an immutable empty list, so the return value is never null.
        return (result == null) ? Collections.<FieldFilterParameter>emptyList() : result;
    }
}
