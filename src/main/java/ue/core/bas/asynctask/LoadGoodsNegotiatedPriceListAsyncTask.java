/*
 * Builds a paged query for goods prices negotiated with one customer and runs it through
 * GoodsNegotiatedPriceDao.findPage. Both constructors turn the search keyword and filter
 * parameters into a FieldFilter array with TypeUtils.toFieldFilterArray, using the static
 * searchFieldFilters template. They also store the customer name, the sort orders, the stock flag
 * and a Pageable built from the page size. The longer constructor also puts an exact brand filter
 * in front of the array. doInBackground passes these fields unchanged to the DAO and wraps either
 * the returned list or an error status in a LoadGoodsPriceListAsyncTaskResult, so failures reach
 * the caller as a status and not as an exception.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadGoodsPriceListAsyncTaskResult;
import ue.core.bas.dao.GoodsNegotiatedPriceDao;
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
 * 装载商品沟通价列表异步任务
 */
public final class LoadGoodsNegotiatedPriceListAsyncTask extends BaseAsyncTask {
    /**
     * Ready-made sort arrays that callers can pass as the orders argument. The code and name
     * orders put the "g." prefix inside the column string itself.
     */
    public static final FieldOrder[] codeAscOrders = new FieldOrder[]{FieldOrder.asc("g.code")};
    public static final FieldOrder[] codeDescOrders = new FieldOrder[]{FieldOrder.desc("g.code")};
    public static final FieldOrder[] nameAscOrders = new FieldOrder[]{FieldOrder.asc("g.name")};
    public static final FieldOrder[] nameDescOrders = new FieldOrder[]{FieldOrder.desc("g.name")};
    /**
     * The price orders pass "np" as a separate second argument to FieldOrder instead of a prefix,
     * and they sort the same column as the other price task but with a different qualifier.
     */
    public static final FieldOrder[] priceAscOrders = new FieldOrder[]{FieldOrder.asc("price", "np")};
    public static final FieldOrder[] priceDescOrders = new FieldOrder[]{FieldOrder.desc("price", "np")};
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
    /* 客户名称 */
    private String customerName;
    /* 字段过滤器 */
    private FieldFilter[] fieldFilters;
    /* 字段排序 */
    private FieldOrder[] orders;
    /* 分页对象 */
    private Pageable pageable;
    /* 商品在库状态 */
    private Boolean onlyAvailable;

    /**
     * 装载商品沟通价列表异步任务
     *
     * @param context      上下文
     * @param pageSize     页长
     * @param onlyAvailable 商品是否在库
     * @param searchName   商品搜索关键字
     * @param orders       排序条件
     */
    public LoadGoodsNegotiatedPriceListAsyncTask(Context context, int pageSize, Boolean onlyAvailable,String customerName,
                                     String brandName, String searchName, FieldFilterParameter[] fieldFilterParameters, FieldOrder[] orders) {
        super(context);
        this.customerName = customerName;
        // The search template is static, so every task instance hands the same FieldFilter objects
        // to TypeUtils.toFieldFilterArray, together with its own keyword and parameters.
        this.fieldFilters = TypeUtils.toFieldFilterArray(searchFieldFilters, searchName, fieldFilterParameters);
        this.orders = orders;
        this.pageable = new Pageable(pageSize);
        this.onlyAvailable = onlyAvailable;
        // Only a null brandName skips the brand filter; an empty string still adds an equality
        // filter on brand_name.
        if(brandName != null){
            FieldFilter[] filter = new FieldFilter[]{FieldFilter.eq("brand_name", brandName, "g")};
            // The brand filter always comes first. Example: if the conversion yields [codeLike,
            // nameLike], the array becomes [brandEq, codeLike, nameLike]. If it yields null or an
            // empty array, ArrayUtils.isNotEmpty is false and the array is just [brandEq].
            this.fieldFilters = ArrayUtils.isNotEmpty(fieldFilters) ? ArrayUtils.addAll(filter, this.fieldFilters) : filter;
        }
    }

    /**
     * 装载商品沟通价列表异步任务
     *
     * @param context      上下文
     * @param pageSize     页长
     * @param onlyAvailable 商品是否在库
     * @param searchName   商品搜索关键字
     * @param orders       排序条件
     */
    public LoadGoodsNegotiatedPriceListAsyncTask(Context context, int pageSize, Boolean onlyAvailable,String customerName,
                                     String searchName, FieldFilterParameter[] fieldFilterParameters, FieldOrder[] orders) {
        // Same as the other constructor without the brand step, so fieldFilters is exactly what
        // TypeUtils.toFieldFilterArray returns, and it goes to the DAO unchecked.
        super(context);
        this.customerName = customerName;
        this.fieldFilters = TypeUtils.toFieldFilterArray(searchFieldFilters, searchName, fieldFilterParameters);
        this.orders = orders;
        this.pageable = new Pageable(pageSize);
        this.onlyAvailable = onlyAvailable;
    }

    @Override
    protected LoadGoodsPriceListAsyncTaskResult doInBackground(final Void... params) {
        LoadGoodsPriceListAsyncTaskResult result;
        try {
            GoodsNegotiatedPriceDao dao = getDao(GoodsNegotiatedPriceDao.class);
            // onlyAvailable is a boxed Boolean and is passed as is, so a null reaches the DAO
            // unchanged. pageable is the instance created in the constructor, and this method does
            // not advance it.
            List<GoodsPriceVo> goodsNegotiatedPriceList = dao.findPage(onlyAvailable , customerName , fieldFilters, orders, pageable);
            // 获取商品列表分页结果后，封装结果
            result = new LoadGoodsPriceListAsyncTaskResult(goodsNegotiatedPriceList);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading goods negotiated price.", e);
            result = new LoadGoodsPriceListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            // Network failures map to the fixed ERROR_NETWORK status here, while the order-info,
            // price-for-order and recent-price tasks derive the status from the exception with
            // toErrorStatus.
            LogUtils.e("Encountered a network error when loading goods negotiated price.", e);
            result = new LoadGoodsPriceListAsyncTaskResult(AsyncTaskResult.ERROR_NETWORK);
        } catch (Exception e) {
            // Any other exception, runtime ones included, becomes the generic ERROR status, so
            // result is assigned on every path before the return.
            LogUtils.e("Encountered an unknown error when loading goods negotiated price.", e);
            result = new LoadGoodsPriceListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
