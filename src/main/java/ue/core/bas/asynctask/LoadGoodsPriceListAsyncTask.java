/*
 * Builds a paged query over goods prices under one price category and runs it through
 * GoodsPriceDao.findPage. Every constructor converts the search keyword and filter parameters into
 * FieldFilters with TypeUtils.toFieldFilterArray, using the static searchFieldFilters template.
 * Each also stores the category name, the sort orders and a Pageable built from the page size. One
 * variant puts an exact brand filter first. Another delegates to the plain constructor and then
 * appends an "in" filter over a list of goods ids. doInBackground hands the stored fields to the
 * DAO and wraps the list, or an error status, in a LoadGoodsPriceListAsyncTaskResult.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

import ue.core.bas.asynctask.result.LoadGoodsPriceListAsyncTaskResult;
import ue.core.bas.dao.GoodsPriceDao;
import ue.core.bas.vo.GoodsPriceVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

/**
 * 装载商品价格列表异步任务
 */
public final class LoadGoodsPriceListAsyncTask extends BaseAsyncTask {
    /**
     * The code and name sorts add "collate localized", which in Android SQLite orders text by the
     * device locale and not by raw character codes. The negotiated-price task sorts the same
     * columns without it.
     */
    public static final FieldOrder[] codeAscOrders = new FieldOrder[]{FieldOrder.asc("g.code collate localized")};
    public static final FieldOrder[] codeDescOrders = new FieldOrder[]{FieldOrder.desc("g.code collate localized")};
    public static final FieldOrder[] nameAscOrders = new FieldOrder[]{FieldOrder.asc("g.name collate localized")};
    public static final FieldOrder[] nameDescOrders = new FieldOrder[]{FieldOrder.desc("g.name collate localized")};
    /**
     * The price sorts pass "p" as a separate second argument to FieldOrder instead of a prefix in
     * the column string.
     */
    public static final FieldOrder[] priceAscOrders = new FieldOrder[]{FieldOrder.asc("price", "p")};
    public static final FieldOrder[] priceDescOrders = new FieldOrder[]{FieldOrder.desc("price", "p")};
    /* 搜索字段过滤器们 */
    private static final List<FieldFilter> searchFieldFilters = Arrays.asList(
            FieldFilter.like("code", null, "g"),
            FieldFilter.like("name", null, "g"),
            FieldFilter.like("barcode", null, "g"),
            FieldFilter.like("lu_barcode", null, "g"),
            FieldFilter.like("mid_barcode", null, "g"),
            FieldFilter.like("brand_name", null, "g"),
            FieldFilter.like("spec", null, "g"),
            FieldFilter.like("property1", null, "g"),
            FieldFilter.like("property2", null, "g"),
            FieldFilter.like("property3", null, "g"),
            FieldFilter.like("pinyin_acronym", null, "g")
    );
    /* 价格策略名称 */
    private String goodsPriceCategoryName;
    /* 字段过滤器 */
    private FieldFilter[] fieldFilters;
    /* 字段排序 */
    private FieldOrder[] orders;
    /* 分页对象 */
    private Pageable pageable;

    /**
     * 装载商品价格列表异步任务
     *
     * @param context             上下文
     * @param pageSize            页长
     * @param searchName          商品搜索关键字
     * @param orders              排序条件
     */
    public LoadGoodsPriceListAsyncTask(Context context, int pageSize, String brandName,
                                       String goodsPriceCategoryName, String searchName, FieldFilterParameter[] fieldFilterParameters, FieldOrder[] orders) {
        super(context);
        this.goodsPriceCategoryName = goodsPriceCategoryName;
        // The conversion runs before the brand check below, so the brand filter can be placed in
        // front of its output.
        this.fieldFilters = TypeUtils.toFieldFilterArray(searchFieldFilters, searchName, fieldFilterParameters);
        this.orders = orders;
        this.pageable = new Pageable(pageSize);
        if(brandName != null){
            // The filter is created with a null value and then filled by setValue, giving an
            // equality match on brand_name for the given brand. A null brandName never reaches
            // this point.
            FieldFilter brandFieldFilter = FieldFilter.eq("brand_name", null, "g");
            brandFieldFilter.setValue(brandName);
            FieldFilter[] filter = new FieldFilter[]{brandFieldFilter};
            // Example: if the conversion yields [nameLike], the array becomes [brandEq, nameLike].
            // If it yields null or an empty array, ArrayUtils.isNotEmpty is false and the array is
            // just [brandEq].
            this.fieldFilters = ArrayUtils.isNotEmpty(fieldFilters) ? ArrayUtils.addAll(filter, this.fieldFilters) : filter;
        }
    }

    /**
     * 装载商品价格列表异步任务
     *
     * @param context             上下文
     * @param pageSize            页长
     * @param searchName          商品搜索关键字
     * @param orders              排序条件
     */
    public LoadGoodsPriceListAsyncTask(Context context, int pageSize,
                                       String goodsPriceCategoryName, String searchName, FieldFilterParameter[] fieldFilterParameters, FieldOrder[] orders) {
        super(context);
        this.goodsPriceCategoryName = goodsPriceCategoryName;
        this.fieldFilters = TypeUtils.toFieldFilterArray(searchFieldFilters, searchName, fieldFilterParameters);
        this.orders = orders;
        this.pageable = new Pageable(pageSize);
    }

    /**
     * 装载商品价格列表异步任务
     *
     * @param context             上下文
     * @param pageSize            页长
     * @param goodsIds            商品id列表
     * @param goodsPriceCategoryName  价格策略名称
     * @param searchName          商品搜索关键字
     * @param orders              排序条件
     */
    public LoadGoodsPriceListAsyncTask(Context context, int pageSize, List<String> goodsIds,
                                       String goodsPriceCategoryName, String searchName, FieldFilterParameter[] fieldFilterParameters, FieldOrder[] orders) {
        // Delegates to the brand-less constructor, so this variant never adds a brand filter, and
        // the goods-id filter is appended only after that constructor has finished.
        this(context, pageSize, goodsPriceCategoryName, searchName, fieldFilterParameters, orders);
        FieldFilter goodsIdsFieldFilter = FieldFilter.in("id", null, "g");
        // The List object itself becomes the filter value, not an array. An empty list still adds
        // the filter.
        goodsIdsFieldFilter.setValue(goodsIds);
        // The id filter goes last. Example: with [codeLike] from the conversion the array becomes
        // [codeLike, idIn]. With a null array, ArrayUtils.addAll returns a new array holding only
        // idIn.
        this.fieldFilters = ArrayUtils.addAll(this.fieldFilters, goodsIdsFieldFilter);
    }

    @Override
    protected LoadGoodsPriceListAsyncTaskResult doInBackground(final Void... params) {
        LoadGoodsPriceListAsyncTaskResult result;
        // Here getDao sits inside the try, so its failures are also converted into an error
        // result.
        try {
            GoodsPriceDao dao = getDao(GoodsPriceDao.class);
            List<GoodsPriceVo> goodsPriceList = dao.findPage(goodsPriceCategoryName, fieldFilters, orders, pageable);
            // 获取商品列表分页结果后，封装结果
            result = new LoadGoodsPriceListAsyncTaskResult(goodsPriceList);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading goods price.", e);
            result = new LoadGoodsPriceListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading goods price.", e);
            result = new LoadGoodsPriceListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
