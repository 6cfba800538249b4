/*
 * Builds a paged goods query from a keyword, optional filter parameters, brand or id restrictions
 * and sort orders, then runs it in the background through GoodsDao. The constructors only fill the
 * query fields. loadGoods then picks one of three DAO calls from them: a customer query when
 * ownerId is set, a delivery-order query when goodsOrderIds is non-empty, and otherwise a plain
 * paged search that honours enabledOnly. Several constructors chain to the keyword constructor and
 * then overwrite fieldFilters or prepend to it. Errors become status codes inside the result
 * instead of being thrown.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.dao.GoodsDao;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

public final class LoadGoodsListAsyncTask extends BaseAsyncTask {

    /**
     * These are ready-made sort orders for callers to pass as sortOrders. The code and name orders
     * sort the g table columns with the localized collation.
     */
    public static final FieldOrder[] codeAscOrders = new FieldOrder[]{
            FieldOrder.asc("g.code collate localized")
    };

    public static final FieldOrder[] codeDescOrders = new FieldOrder[]{
            FieldOrder.desc("g.code collate localized")
    };

    public static final FieldOrder[] nameAscOrders = new FieldOrder[]{
            FieldOrder.asc("g.name collate localized")
    };

    public static final FieldOrder[] nameDescOrders = new FieldOrder[]{
            FieldOrder.desc("g.name collate localized")
    };

    /**
     * Create-date orders give the column and the g alias as separate arguments rather than one raw
     * expression.
     */
    public static final FieldOrder[] createDateAscOrders = new FieldOrder[]{
            FieldOrder.asc("create_date", "g")
    };

    public static final FieldOrder[] createDateDescOrders = new FieldOrder[]{
            FieldOrder.desc("create_date", "g")
    };

    /**
     * These columns are matched with LIKE against the keyword in the general search, including the
     * pinyin acronym column.
     */
    private static final List<FieldFilter> searchFieldFilters = Arrays.asList(
            FieldFilter.like("code", null, "g"),
            FieldFilter.like("name", null, "g"),
            FieldFilter.like("barcode", null, "g"),
            FieldFilter.like("lu_barcode", null, "g"),
            FieldFilter.like("mid_barcode", null, "g"),
            FieldFilter.like("spec", null, "g"),
            FieldFilter.like("property1", null, "g"),
            FieldFilter.like("property2", null, "g"),
            FieldFilter.like("property3", null, "g"),
            FieldFilter.like("pinyin_acronym", null, "g")
    );

    /**
     * A code-only variant used when a constructor's filters flag is true, so the keyword matches
     * goods codes alone.
     */
    private static final List<FieldFilter> codeFieldFilters = Arrays.asList(
            FieldFilter.like("code", null, "g")
    );

    private static final FieldFilter barcodeFieldFilter = FieldFilter.eq("barcode", null, "g");

    /**
     * Equality filter templates on the category name and brand name columns, with no value set.
     */
    public static final FieldFilter goodsIdsFieldFilter_l = FieldFilter.eq("category_name", null, "g");

    public static final FieldFilter brandFieldFilter_l = FieldFilter.eq("brand_name", null, "g");

    private FieldFilter[] fieldFilters;

    private FieldOrder[] sortOrders;

    private Pageable pageable;

    /**
     * Holds delivery order ids; when they are non-empty and no owner is set, loadGoods switches to
     * the delivery-order query.
     */
    private String[] goodsOrderIds;

    /**
     * Holds a customer id; a non-empty value sends loadGoods down the customer query, which also
     * dereferences selectType.
     */
    private String ownerId;

    private String deliveryWarehouse;

    private GoodsSelectType selectType;

    private boolean enabledOnly;

    public LoadGoodsListAsyncTask(Context context, int capacity, String customerId, String warehouse, GoodsSelectType selectType, String keyword, boolean filters, FieldFilterParameter[] fieldFilterParameters, FieldOrder[] sortOrders) {
        // Delegates to the keyword constructor with a null keyword and enabledOnly false, which
        // sets the context, sort orders and page size. The fieldFilters built by that call are
        // replaced just below.
        this(context, capacity, null, false, null, sortOrders);

        // With filters true the keyword is matched only against code, otherwise against every
        // search column; the flag is also handed on to TypeUtils.
        if (filters)
            this.fieldFilters = TypeUtils.toFieldFilterArray(codeFieldFilters, keyword, filters, fieldFilterParameters);
        else
            this.fieldFilters = TypeUtils.toFieldFilterArray(searchFieldFilters, keyword, filters, fieldFilterParameters);
        this.ownerId = customerId;
        this.deliveryWarehouse = warehouse;
        this.selectType = selectType;
    }

    public LoadGoodsListAsyncTask(Context context, int capacity, String brand, String keyword, boolean enabledOnly, FieldFilterParameter[] fieldFilterParameters, FieldOrder[] sortOrders) {
        super(context);
        this.fieldFilters = TypeUtils.toFieldFilterArray(searchFieldFilters, keyword, fieldFilterParameters);
        this.sortOrders = sortOrders;
        this.pageable = new Pageable(capacity);
        this.enabledOnly = enabledOnly;

        // A single brand is added as an IN filter placed before the keyword filters; when there
        // are none, the brand filter stands alone.
        if (brand != null) {
            FieldFilter brandFilter = FieldFilter.in("brand_name", null, "g");
            brandFilter.setValue(brand);
            FieldFilter[] filters = new FieldFilter[]{brandFilter};
            this.fieldFilters = ArrayUtils.isNotEmpty(fieldFilters) ? ArrayUtils.addAll(filters, fieldFilters) : filters;
        }

    }

    /**
     * The goodsOrderIds list is not stored in the field of that name; it becomes an IN filter on
     * goods id. As a result, loadGoods uses the customer or plain query here, never the
     * delivery-order query.
     */
    public LoadGoodsListAsyncTask(Context context, int capacity, String customerId, List<String> goodsOrderIds, String orderWarehouse, GoodsSelectType selectType, String keyword, boolean filters, FieldFilterParameter[] fieldFilterParameters, FieldOrder[] sortOrders) {
        this(context, capacity, null, false, null, sortOrders);

        if (filters)
            this.fieldFilters = TypeUtils.toFieldFilterArray(codeFieldFilters, keyword, filters, fieldFilterParameters);
        else
            this.fieldFilters = TypeUtils.toFieldFilterArray(searchFieldFilters, keyword, filters, fieldFilterParameters);
        this.ownerId = customerId;
        this.deliveryWarehouse = orderWarehouse;
        this.selectType = selectType;

        FieldFilter idsFilter = FieldFilter.in("id", null, "g");
        idsFilter.setValue(goodsOrderIds);
        FieldFilter[] orderIdFieldFilter = new FieldFilter[]{idsFilter};

        // The id filter always comes first, even when goodsOrderIds is null or empty, and any
        // keyword filters follow it.
        this.fieldFilters = ArrayUtils.isNotEmpty(fieldFilters) ? ArrayUtils.addAll(orderIdFieldFilter, fieldFilters) : orderIdFieldFilter;
    }

    public LoadGoodsListAsyncTask(Context context, int capacity, String keyword, boolean enabledOnly, FieldFilterParameter[] fieldFilterParameters, FieldOrder[] sortOrders) {
        super(context);
        this.fieldFilters = TypeUtils.toFieldFilterArray(searchFieldFilters, keyword, fieldFilterParameters);
        this.sortOrders = sortOrders;
        this.pageable = new Pageable(capacity);

        this.enabledOnly = enabledOnly;
    }

    /**
     * ownerId stays null here, so a non-empty goodsOrderIds array leads loadGoods to the
     * delivery-order query for this warehouse; enabledOnly is fixed to false.
     */
    public LoadGoodsListAsyncTask(Context context, int capacity, String orderWarehouse, String[] goodsOrderIds, String keyword, FieldFilterParameter[] fieldFilterParameters, FieldOrder[] sortOrders) {
        this(context, capacity, keyword, false, fieldFilterParameters, sortOrders);
        this.deliveryWarehouse = orderWarehouse;
        this.goodsOrderIds = goodsOrderIds;
    }

    public LoadGoodsListAsyncTask(Context context, String customerId, String orderWarehouse, GoodsSelectType selectType, String keyword) {
        // Passes capacity 0 and null sort orders on to the keyword constructor; the keyword
        // filters are rebuilt below with no filter parameters.
        this(context, 0, null, false, null, null);
        this.ownerId = customerId;
        this.deliveryWarehouse = orderWarehouse;
        this.selectType = selectType;

        this.fieldFilters = TypeUtils.toFieldFilterArray(searchFieldFilters, keyword, null);
    }

    /**
     * Neither pageable nor sortOrders is set here, so both reach the DAO as null.
     */
    public LoadGoodsListAsyncTask(Context context, String keyword, boolean enabledOnly) {
        super(context);
        this.enabledOnly = enabledOnly;
        this.fieldFilters = TypeUtils.toFieldFilterArray(searchFieldFilters, keyword, null);
    }

    public LoadGoodsListAsyncTask(Context context, int capacity, List<String> brands, String customerId, String orderWarehouse, GoodsSelectType selectType, String keyword, boolean filters, FieldFilterParameter[] fieldFilterParameters, FieldOrder[] sortOrders) {
        this(context, capacity, customerId, orderWarehouse, selectType, keyword, filters, fieldFilterParameters, sortOrders);
        // The brand restriction is applied only when the list has entries; a null or empty list
        // leaves the filters from the delegated constructor untouched.
        if (CollectionUtils.isNotEmpty(brands)) {
            FieldFilter brandFilter = FieldFilter.in("brand_name", null, "g");
            brandFilter.setValue(brands);
            FieldFilter[] brandFilters = new FieldFilter[]{brandFilter};
            this.fieldFilters = ArrayUtils.isNotEmpty(fieldFilters) ? ArrayUtils.addAll(brandFilters, fieldFilters) : brandFilters;
        }
    }

    /**
     * Combines both restrictions: goodsIds becomes an id IN filter placed first, while the
     * goodsOrderIds array is stored for the delivery-order query.
     */
    public LoadGoodsListAsyncTask(Context context, int capacity, List<String> goodsIds, String orderWarehouse, String[] goodsOrderIds, String keyword, FieldFilterParameter[] fieldFilterParameters, FieldOrder[] sortOrders) {
        this(context, capacity, keyword, false, fieldFilterParameters, sortOrders);
        this.deliveryWarehouse = orderWarehouse;
        this.goodsOrderIds = goodsOrderIds;

        FieldFilter idsFilter = FieldFilter.in("id", null, "g");
        idsFilter.setValue(goodsIds);
        FieldFilter[] orderIdFieldFilter = new FieldFilter[]{idsFilter};

        this.fieldFilters = ArrayUtils.isNotEmpty(fieldFilters) ? ArrayUtils.addAll(orderIdFieldFilter, fieldFilters) : orderIdFieldFilter;
    }

    protected LoadGoodsListAsyncTaskResult loadGoods(Void... params) {
        GoodsDao dao = getDao(GoodsDao.class);
        LoadGoodsListAsyncTaskResult result;
        try {
            List<GoodsVo> goodsVoList;

            // StringUtils.isNotEmpty treats both null and an empty string as no owner.
            if (StringUtils.isNotEmpty(ownerId)) {
                // selectType is dereferenced here, so whenever ownerId is non-empty it must be
                // non-null.
                if (selectType.equals(GoodsSelectType.promotion)) {
                    // package promotions come first, followed by the regular promotion goods
                    goodsVoList = dao.findPage(ownerId, deliveryWarehouse, GoodsSelectType.packagePromotion, fieldFilters, sortOrders, pageable);
                    // When the package page has entries, the regular promotion page is appended to
                    // it; both calls get the same filters, orders and pageable object. With no
                    // package goods, the regular page is returned on its own.
                    if (CollectionUtils.isNotEmpty(goodsVoList)) {
                        goodsVoList.addAll(dao.findPage(ownerId, deliveryWarehouse, selectType, fieldFilters, sortOrders, pageable));
                    } else {
                        goodsVoList = dao.findPage(ownerId, deliveryWarehouse, selectType, fieldFilters, sortOrders, pageable);
                    }
                } else {
                    goodsVoList = dao.findPage(ownerId, deliveryWarehouse, selectType, fieldFilters, sortOrders, pageable);
                }
            } else {
                // Without an owner, non-empty order ids take precedence over the plain search, and
                // enabledOnly does not apply on that query.
                if (goodsOrderIds != null && goodsOrderIds.length > 0) {
                    goodsVoList = dao.findPageForDeliveryGoodsOrder(deliveryWarehouse, goodsOrderIds, fieldFilters, sortOrders, pageable);
                } else {
                    goodsVoList = dao.findPage(enabledOnly,
                            fieldFilters, sortOrders, pageable);

                }
            }
            result = new LoadGoodsListAsyncTaskResult(goodsVoList);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading goods.", e);
            result = new LoadGoodsListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading goods.", e);
            result = new LoadGoodsListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading goods.", e);
            result = new LoadGoodsListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] paramArgs) {
        // The varargs array is cast to Void[]; loadGoods does not read its contents.
        return loadGoods((Void[]) paramArgs);
    }

}
