/*
 * Queries the goods-category sales report from a remote report service with HTTP GET, returning
 * one page as a map. Filters, orders and paging become JSON or numeric query parameters.
 * getFieldFilterParameters hands out two fixed filter sets from static lists: a start/end date
 * pair and three category levels. It makes no remote or DAO call.
 */
package ue.core.report.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.vo.Message;
import ue.core.exception.DbException;

/**
 * 商品类别销售
 */
public class GoodsCategorySaleDao extends BaseDao {
	/**
	 * Filter names recognized by getFieldFilterParameters.
	 */
	public static final List<String> fieldFilterParameterNames = Arrays.asList("time_date", "category");
	
    /**
     * A start bound on startDate and an end bound on endDate, both built with value 0.
     */
    private static final List<FieldFilterParameter> timeDateFilterParameters = Arrays.asList(
        new FieldFilterParameter("time_date", "start_date", null, FieldFilter.ge("startDate", 0)),
        new FieldFilterParameter("time_date", "end_date", null, FieldFilter.le("endDate", 0)) 
    );
    /**
     * Three category choices built with FieldFilter.gt on category, using values "1", "2" and "3".
     */
    private static final List<FieldFilterParameter> categoryFilterParameters = Arrays.asList(            
        new FieldFilterParameter("category", "category_one", null, FieldFilter.gt("category", "1", "bgs")),
        new FieldFilterParameter("category", "category_two", null, FieldFilter.gt("category", "2", "bgs")),
        new FieldFilterParameter("category", "category_three", null, FieldFilter.gt("category", "3", "bgs"))
    );
	/**
     * 分页查询商品列表
     *
     * @param fieldFilter 对象属性过滤器
     * @param fieldOrder  对象属性排序
     * @param pageable    分页参数
     * @return 商品分页对象
     * @throws DbException
     */
    public HashMap<String, Object> findPage(FieldFilter[] fieldFilter, FieldOrder[] fieldOrder, Pageable pageable) throws DbException, HttpException {

        // Optional parts are skipped when absent. Null or empty arrays and a null pageable add no
        // parameter.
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

        // The reply is unwrapped by parseMessage and parsed into a HashMap page object.
        Message message = HttpUtils.sendSyncReturnMessage(
                context, HttpRequest.HttpMethod.GET, "https://api.example:443/app/report/goods_category_sale", "application/vnd.ykx.report_goods_category_sale-v1+json", params);
        return JSONUtils.parseObject(parseMessage(message), HashMap.class);
    }
    
    /**
     * 获取商品类别销售表筛选条件
     *
     * @param fieldName 筛选名称
     * @return 商品类别销售筛选条件
     * @throws DbException
     */
    public List<FieldFilterParameter> getFieldFilterParameters(String fieldName) throws DbException, HttpException {
        // Starts as null because the switch has no default. Any unmatched name leaves it null.
        List<FieldFilterParameter> result = null;
        // A null fieldName throws NullPointerException here. An unknown name matches no case.
        switch (fieldName) {
            case "time_date":
            	result = timeDateFilterParameters;
            	break;
            case "category":
            	result = categoryFilterParameters;
            	break;
        }
        // Both known names return shared static lists. Everything else returns an immutable empty
        // list.
        return (result == null) ? Collections.<FieldFilterParameter>emptyList() : result;
    }
}
