/*
 * Serves the car-sales stock in/out detail report and the choices offered for its filters.
 * findPage rewrites category and pinyin filters in the caller's array, sends them with the
 * salesman id in the path, and parses the reply into CarInOutStockVo objects.
 * getFieldFilterParameters builds filter options by name, loading brands and goods categories
 * through a GoodsDao created on first use. Its category options filter on category_name by code,
 * which is the form findPage turns into a code-prefix match.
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
import org.apache.http.HttpException;

import ue.core.bas.dao.GoodsDao;
import ue.core.bas.entity.GoodsCategory;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.exception.DbException;
import ue.core.report.vo.CarInOutStockVo;

public final class CarInOutStockDao extends BaseDao {

    /**
     * Names the filters that getFieldFilterParameters has a case for. Being built by
     * Arrays.asList, the list rejects add and remove.
     */
    public static final List<String> fieldFilterParameterNames = Arrays.asList("time_date", "brand_name", "goods_category_name");
    /**
     * Built once and shared: every time_date request returns this same list instance.
     */
    private static final List<FieldFilterParameter> timeDateParameters = Arrays.asList(
            new FieldFilterParameter("time_date", "start_date", null,
                    FieldFilter.ge("startDate", Integer.valueOf(0))),
            new FieldFilterParameter("time_date", "end_date", null,
                    FieldFilter.le("endDate", Integer.valueOf(0))));
    private GoodsDao goodsDao;

    /**
     * Creates the GoodsDao through DaoUtils.getInstance with this DAO's context on the first call,
     * then reuses it.
     */
    private GoodsDao getGoodsDao() {
        if (goodsDao == null) {
            goodsDao = DaoUtils.getInstance(context, GoodsDao.class);
        }
        return goodsDao;
    }

    /**
     * 查询车销出入库明细报表
     */
    public List<CarInOutStockVo> findPage(Boolean onlyNoPrintFilter, Boolean ifPrint, String salemanId,
                                          FieldFilter[] fieldFilters, FieldOrder[] fieldOrders
            , Pageable pageable) throws DbException, HttpException {
        // 品类按编码前缀匹配，拼音首字母转大写
        if (fieldFilters != null && fieldFilters.length > 0) {
            // Filters are edited in place, so the caller's array changes. Every filter is visited,
            // so category_name and pinyin_acronym filters are rewritten wherever they appear.
            // Example: category_name "0102" becomes category_code like "0102%".
            for (FieldFilter filter : fieldFilters) {
                // Besides renaming the field, this forces AND combination. continue skips the
                // pinyin test, which the renamed field could not match anyway. The value must be a
                // String, or the cast throws ClassCastException.
                if ("category_name".equals(filter.getField())) {
                    String value = (String) filter.getValue();
                    filter.setField("category_code");
                    filter.setOperator(FieldFilter.Operator.like);
                    filter.setValue(value + "%");
                    filter.setIsAnd(true);
                    continue;
                }
                if ("pinyin_acronym".equals(filter.getField())) {
                    // toUpperCase without a Locale uses the JVM default locale; a null value here
                    // throws NullPointerException.
                    filter.setValue(((String) filter.getValue()).toUpperCase());
                }
            }
        }

        // Runs after the rewrite, so the caller's filters are already modified when salemanId is
        // checked.
        checkStringNotEmpty(salemanId, "salemanId is empty.");
        String url = String.format("https://api.example:443/app/report/car_inoutstock_report/%s", salemanId);
        RequestParams params = new RequestParams();
        if (ifPrint != null)
            params.addQueryStringParameter("ifPrint", ifPrint.toString());
        if (ArrayUtils.isNotEmpty(fieldFilters))
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        if (ArrayUtils.isNotEmpty(fieldOrders))
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        return JSONUtils.parseArray(super.parseMessage(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url,
                "application/vnd.ykx.report_car_inoutstock-v1+json", params)), CarInOutStockVo.class);
    }

    public List<FieldFilterParameter> getFieldFilterParameters(String filterName) throws DbException {
        List<FieldFilterParameter> parameters = null;
        // A null filterName throws NullPointerException in this String switch. A name with no case
        // leaves parameters null.
        switch (filterName) {
            case "time_date":
                parameters = timeDateParameters;
                break;
            case "brand_name":
                // Each brand name becomes one option whose filter is an equality test on
                // brand_name.
                List<String> brandNames = getGoodsDao().findGoodsBrandList(null);
                if (CollectionUtils.isNotEmpty(brandNames)) {
                    parameters = new ArrayList<>(brandNames.size());
                    for (String name : brandNames) {
                        parameters.add(new FieldFilterParameter(filterName, null, name,
                                FieldFilter.eq(filterName, name, "g")));
                    }
                }
                break;
            case "goods_category_name":
                List<GoodsCategory> categories = getGoodsDao().findGoodsCategoryList(null);
                if (CollectionUtils.isNotEmpty(categories)) {
                    parameters = new ArrayList<>(categories.size());
                    for (GoodsCategory category : categories) {
                        // The category code 07, for example, gives the filter category_name = 07,
                        // which findPage later sends as category_code like 07%.
                        parameters.add(new FieldFilterParameter(filterName, null, category.getName(), category.getId(),
                                category.getCode(), FieldFilter.eq("category_name", category.getCode(), "g")));
                    }
                }
                break;
        }
        // Never returns null: unknown names and empty or null lookups give the immutable
        // Collections.emptyList.
        return parameters == null ? Collections.<FieldFilterParameter>emptyList() : parameters;
    }
}
