/*
 * Builds a paged goods-stock query from search text, filter parameters, a sort order and one of
 * three narrowings: a category code, a goods selection type, or a list of goods ids. The query
 * runs through GoodsStockDao.findPage. The constructors only fill the instance fields.
 * loadGoodsStockList reads them once, splits the DAO's map reply into a list of stock rows plus
 * one separate GoodsStockVo, and wraps that data or an error status in a
 * LoadGoodsStockListAsyncTaskResult.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadGoodsStockListAsyncTaskResult;
import ue.core.bas.dao.GoodsStockDao;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsStockVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

/**
 * 加载商品库存列表异步任务
 */
public final class LoadGoodsStockListAsyncTask extends BaseAsyncTask {

    // 库存数量正序排列
    public static final FieldOrder[] qtyAscOrders = {FieldOrder.asc("bgs.qty")};
    // 库存数量倒序排列
    public static final FieldOrder[] qtyDescOrders = {FieldOrder.desc("bgs.qty")};
    // 可用数量正序排列
    public static final FieldOrder[] availableQtyAscOrders = {FieldOrder.asc("availableQty")};
    // 可用数量倒序排列
    public static final FieldOrder[] availableQtyDescOrders = {FieldOrder.desc("availableQty")};

    // 编码正序排列
    public static final FieldOrder[] goodsCodeAscOrders = {FieldOrder.asc("code", "bg")};
    // 编码倒序排列
    public static final FieldOrder[] goodsCodeDescOrders = {FieldOrder.desc("code", "bg")};
    // 名称正序排列
    public static final FieldOrder[] goodsNameAscOrders = {FieldOrder.asc("name", "bg")};
    // 名称倒序排列
    public static final FieldOrder[] goodsNameDescOrders = {FieldOrder.desc("name", "bg")};

    // 过滤关键字Filter 商品相关过滤，附加表别名
    private static final List<FieldFilter> goodsSearchFilters = Arrays.asList(
            FieldFilter.like("code", null, "bg"),
            FieldFilter.like("name", null, "bg"),
            FieldFilter.like("barcode", null, "bg"),
            FieldFilter.like("lu_barcode", null, "bg"),
            FieldFilter.like("mid_barcode", null, "bg"),
            FieldFilter.like("spec", null, "bg"),
            FieldFilter.like("property1", null, "bg"),
            FieldFilter.like("property2", null, "bg"),
            FieldFilter.like("property3", null, "bg"),
            FieldFilter.like("pinyin_acronym", null, "bg"));


    // 查询字段的排序
    public static final FieldOrder[] qtyAscOrdersForGoodsCategory = {FieldOrder.asc("stockQty")};
    /**
     * Like the availableQty orders, these give a bare column name with no alias, whereas the goods
     * code and name orders pass "bg" as a separate alias argument.
     */
    public static final FieldOrder[] qtyDescOrdersForGoodsCategory = {FieldOrder.desc("stockQty")};

    /**
     * Sort choices on money, also unaliased; a caller passes one of these arrays as the orders
     * argument, which is stored as given.
     */
    public static final FieldOrder[] moneyAscOrders = {FieldOrder.asc("money")};
    public static final FieldOrder[] moneyDescOrders = {FieldOrder.desc("money")};


    // 过滤关键字Filter 商品分类相关过滤
    private static final List<FieldFilter> categorySearchFilters = Arrays.asList(
            FieldFilter.like("bgc.classification", null),
            FieldFilter.like("bgc.code", null),
            FieldFilter.like("bgc.name", null));

    // 过滤参数
    private FieldFilter[] fieldFilters;
    // 排序字段
    private FieldOrder[] orders;
    // 分页信息
    private Pageable pageable;
    //查询维度
    private String dimension;
    //查询的商品类型
    private GoodsSelectType selectType;


    // 加载商品库存列表异步任务（按商品分类）
    public LoadGoodsStockListAsyncTask(Context context, int pageNo,
                                       String searchCriteria, String dimension, String categoryCode,
                                       FieldFilterParameter[] parameters, FieldOrder[] orders) {
        // selectType is never set here, so it stays null and findPage receives null for it. The
        // search text is matched against the bgc category columns, not the goods columns.
        super(context);

        this.fieldFilters = TypeUtils.toFieldFilterArray(categorySearchFilters, searchCriteria, parameters);
        this.orders = orders;
        this.pageable = new Pageable(pageNo);
        this.dimension = dimension;
        // A null, empty or whitespace-only categoryCode adds no filter. Otherwise an equality
        // filter with alias bg is appended last; for example, three search filters become four,
        // with the category filter at the end.
        if (StringUtils.isNotBlank(categoryCode)) {
            FieldFilter categoryFilter = FieldFilter.eq("categoryCode", null, "bg");
            categoryFilter.setValue(categoryCode);
            fieldFilters = ArrayUtils.add(fieldFilters, categoryFilter);
        }
    }

    /**
     * Reuses the goods-column constructor with GoodsSelectType.all, then narrows the query to the
     * given ids with an IN filter on bg.id.
     */
    public LoadGoodsStockListAsyncTask(Context context, int pageNo,
                                       String searchCriteria, String dimension, List<String> goodsIds,
                                       FieldFilterParameter[] parameters, FieldOrder[] orders) {
        this(context, pageNo, searchCriteria, dimension, GoodsSelectType.all, parameters, orders);
        FieldFilter goodsIdsFilter = FieldFilter.in("id", null, "bg");
        goodsIdsFilter.setValue(goodsIds);
        FieldFilter[] newGoodsIdsFilters = new FieldFilter[]{goodsIdsFilter};
        // The id filter goes first; for example, [f1, f2] becomes [idFilter, f1, f2]. When
        // toFieldFilterArray gave null or an empty array, the id filter is used alone.
        fieldFilters = ArrayUtils.isNotEmpty(fieldFilters) ? ArrayUtils.addAll(newGoodsIdsFilters, fieldFilters) : newGoodsIdsFilters;
    }

    // 加载商品库存列表异步任务
    public LoadGoodsStockListAsyncTask(Context context, int pageNo, String searchCriteria, String dimension, GoodsSelectType selectType,
                                       FieldFilterParameter[] parameters, FieldOrder[] orders) {
        // The search text is matched against the ten bg goods columns in goodsSearchFilters. No
        // extra filter is added, and selectType is kept for findPage.
        super(context);
        this.fieldFilters = TypeUtils.toFieldFilterArray(goodsSearchFilters, searchCriteria, parameters);
        this.orders = orders;
        this.pageable = new Pageable(pageNo);
        this.dimension = dimension;
        this.selectType = selectType;
    }

    @SuppressWarnings("WeakerAccess")
    protected LoadGoodsStockListAsyncTaskResult loadGoodsStockList(Void... params) {
        GoodsStockDao goodsStockDao = getDao(GoodsStockDao.class);
        LoadGoodsStockListAsyncTaskResult result;
        try {
            List<GoodsStockVo> goodsStockList = null;
            GoodsStockVo cgoodsStock = null;
            // Both map keys read below are optional; a missing key leaves its value null in the
            // result rather than failing.
            HashMap response = goodsStockDao.findPage(dimension, selectType, fieldFilters, orders, pageable);
            if (response.get("goodsStock") != null) {
                // Each value is turned into text with toString and parsed as JSON. goodsStock is
                // read as an array, cgoodsStock as a single object.
                goodsStockList = JSONUtils.parseArray(response.get("goodsStock").toString(), GoodsStockVo.class);
            }
            if (response.get("cgoodsStock") != null) {
                cgoodsStock = JSONUtils.parseObject(response.get("cgoodsStock").toString(), GoodsStockVo.class);
            }
            result = new LoadGoodsStockListAsyncTaskResult(goodsStockList, cgoodsStock);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading fee.", e);
            result = new LoadGoodsStockListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading fee.", e);
            result = new LoadGoodsStockListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading fee.", e);
            result = new LoadGoodsStockListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The arguments are cast to Void[] and ignored; the loader reads only the fields set by
        // the constructor.
        return loadGoodsStockList((Void[]) objects);
    }

}
