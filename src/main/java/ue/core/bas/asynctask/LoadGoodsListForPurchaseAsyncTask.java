/*
 * Builds a paged goods query for purchase entry and runs it through GoodsDao.findPageForPurchase
 * with a warehouse, returning the goods or an error status in a result object. The base
 * constructor turns the keyword and filter parameters into filters and appends the caller-supplied
 * filters after them. The other two constructors chain to it and then put a brand or id IN filter
 * in front.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadGoodsListForPurchaseAsyncTaskResult;
import ue.core.bas.dao.GoodsDao;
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

public final class LoadGoodsListForPurchaseAsyncTask extends BaseAsyncTask {

    public static final String TYPE_PURCHASE = "purchase";
    public static final String TYPE_BORROWIN = "borrowIn";

    private static final List<FieldFilter> searchFieldFilters = Arrays.asList(
            FieldFilter.like("code", null, "g"),
            FieldFilter.like("name", null, "g"),
            FieldFilter.like("barcode", null, "g"),
            FieldFilter.like("lu_barcode", null, "g"),
            FieldFilter.like("mid_barcode", null, "g"),
            FieldFilter.like("spec", null, "g"),
            FieldFilter.like("property1", null, "g"),
            FieldFilter.like("property2", null, "g"),
            FieldFilter.like("property3", null, "g")
    );

    /**
     * These are shared filter templates with no value set; the type filter has no table alias,
     * unlike the g-prefixed ones. The constructors below create fresh filters instead of setting
     * values on these shared instances.
     */
    public static final FieldFilter goodsIdsFieldFilter = FieldFilter.in("id", null, "g");

    public static final FieldFilter brandFieldFilter = FieldFilter.in("brand_name", null, "g");

    public static final FieldFilter typeFieldFilter = FieldFilter.eq("type", null);

    private FieldFilter[] fieldFilters;

    private FieldOrder[] sortOrders;

    private String warehouse;

    private Pageable pageable;

    public LoadGoodsListForPurchaseAsyncTask(Context context, int capacity, String warehouse, String keyword, FieldFilterParameter[] fieldFilterParameters, FieldFilter[] fieldFilters, FieldOrder[] sortOrders) {
        super(context);
        // Keyword filters come first and the caller's extra filters are appended after them; a
        // null or empty extra array leaves only the keyword filters.
        this.fieldFilters = TypeUtils.toFieldFilterArray(searchFieldFilters, keyword, fieldFilterParameters);
        if (ArrayUtils.isNotEmpty(fieldFilters)) this.fieldFilters = ArrayUtils.addAll(this.fieldFilters, fieldFilters);
        this.sortOrders = sortOrders;
        this.pageable = new Pageable(capacity);
        this.warehouse = warehouse;
    }

    public LoadGoodsListForPurchaseAsyncTask(Context context, int capacity, String warehouse, List<String> brandIds, String keyword, FieldFilterParameter[] fieldFilterParameters, FieldFilter[] fieldFilters, FieldOrder[] sortOrders) {
        this(context, capacity, warehouse, keyword, fieldFilterParameters, fieldFilters, sortOrders);
        // A brand filter is added only when brandIds has entries, and it goes before all other
        // filters.
        if (CollectionUtils.isNotEmpty(brandIds)) {
            FieldFilter brandFilter = FieldFilter.in("brand_name", null, "g");
            brandFilter.setValue(brandIds);
            FieldFilter[] brandFilters = new FieldFilter[]{brandFilter};
            this.fieldFilters = ArrayUtils.isNotEmpty(this.fieldFilters) ? ArrayUtils.addAll(brandFilters, this.fieldFilters) : brandFilters;
        }
    }

    public LoadGoodsListForPurchaseAsyncTask(Context context, int capacity, List<String> goodsIds, String warehouse, String keyword, FieldFilterParameter[] fieldFilterParameters, FieldFilter[] fieldFilters, FieldOrder[] sortOrders) {
        this(context, capacity, warehouse, keyword, fieldFilterParameters, fieldFilters, sortOrders);

        // The id filter is added whatever goodsIds holds, including null or empty, and it also
        // goes first.
        FieldFilter goodsIdsFilter = FieldFilter.in("id", null, "g");
        goodsIdsFilter.setValue(goodsIds);
        FieldFilter[] orderIdFieldFilter = new FieldFilter[]{goodsIdsFilter};

        this.fieldFilters = ArrayUtils.isNotEmpty(this.fieldFilters) ? ArrayUtils.addAll(orderIdFieldFilter, this.fieldFilters) : orderIdFieldFilter;
    }

    protected LoadGoodsListForPurchaseAsyncTaskResult loadGoodsForPurchase(Void... params) {
        GoodsDao dao = getDao(GoodsDao.class);
        LoadGoodsListForPurchaseAsyncTaskResult result;
        try {
            // The warehouse is passed as its own argument rather than as one of the filters.
            List<GoodsVo> goodsVoList = dao.findPageForPurchase(warehouse, fieldFilters, sortOrders, pageable);
            result = new LoadGoodsListForPurchaseAsyncTaskResult(goodsVoList);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading goods.", e);
            result = new LoadGoodsListForPurchaseAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading goods.", e);
            result = new LoadGoodsListForPurchaseAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading goods.", e);
            result = new LoadGoodsListForPurchaseAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] paramArgs) {
        // The background call only casts the varargs and delegates to loadGoodsForPurchase, which
        // ignores them.
        return loadGoodsForPurchase((Void[]) paramArgs);
    }

}
