/*
 * Builds a paged goods query for stock moves and runs it in the background through
 * GoodsDao.findPageForMove, returning the goods or an error status in a result object. Each
 * constructor other than the eleven-argument one chains to it. That one sets the direction, return
 * flag, select type, search key, warehouses, keyword filters, orders and page size. The others
 * then add a stock filter, a brand IN filter or an id IN filter. All ten query fields are handed
 * to the DAO as they are, nulls included.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadGoodsListForMoveAsyncTaskResult;
import ue.core.bas.dao.GoodsDao;
import ue.core.bas.vo.GoodsMoveSelectType;
import ue.core.bas.vo.GoodsVoForMove;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

public final class LoadGoodsListForMoveAsyncTask extends BaseAsyncTask {

    /**
     * These are the keyword search columns for moves; unlike the general goods search, they omit
     * the pinyin acronym column.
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
            FieldFilter.like("property3", null, "g")
    );


    /**
     * Both flags are boxed, so null is a possible value and is passed to the DAO as it is.
     */
    private Boolean outbound, isReturn;

    private FieldOrder[] sortOrders;

    private String searchKey;

    private String warehouse;
    private String targetWarehouse;

    private Pageable pageable;

    private GoodsMoveSelectType goodsMoveSelectType;

    private FieldFilter[] fieldFilters;

    /**
     * Set only by the first constructor; the other constructors leave it null.
     */
    private Boolean stockFilter;

    public LoadGoodsListForMoveAsyncTask(Context context, int capacity, Boolean isSaleFlow, Boolean isReturn, Boolean stockFilter, String warehouse, String targetWarehouse, String keyword, FieldFilterParameter[] fieldFilterParameters, FieldOrder[] sortOrders) {
        // Chains with the select type fixed to all and a null search key; the isSaleFlow argument
        // fills the isOutBound slot and so ends up in outbound.
        this(context, isSaleFlow, capacity, GoodsMoveSelectType.all, null, isReturn, warehouse, targetWarehouse, keyword, fieldFilterParameters, sortOrders);
        this.stockFilter = stockFilter;
    }

    public LoadGoodsListForMoveAsyncTask(Context context, int capacity, Boolean isSaleFlow, List<String> brandIds, GoodsMoveSelectType goodsMoveSelectType, String searchKey, Boolean isReturn, String warehouse, String targetWarehouse, String keyword, FieldFilterParameter[] fieldFilterParameters, FieldOrder[] sortOrders) {
        this(context, isSaleFlow, capacity, goodsMoveSelectType, searchKey, isReturn, warehouse, targetWarehouse, keyword, fieldFilterParameters, sortOrders);
        // The brand filter is prepended only for a non-empty list; otherwise the filters stay as
        // the main constructor built them.
        if (CollectionUtils.isNotEmpty(brandIds)) {
            FieldFilter taskBrandFieldFilter = FieldFilter.in("brand_name", null, "g");
            taskBrandFieldFilter.setValue(brandIds);
            FieldFilter[] brandFilters = new FieldFilter[]{taskBrandFieldFilter};
            this.fieldFilters = ArrayUtils.isNotEmpty(fieldFilters) ? ArrayUtils.addAll(brandFilters, fieldFilters) : brandFilters;
        }
    }

    public LoadGoodsListForMoveAsyncTask(Context context, Boolean isSaleFlow, int capacity, List<String> goodsIds, GoodsMoveSelectType goodsMoveSelectType, String searchKey, Boolean isReturn, String warehouse, String targetWarehouse, String keyword, FieldFilterParameter[] fieldFilterParameters, FieldOrder[] sortOrders) {
        this(context, isSaleFlow, capacity, goodsMoveSelectType, searchKey, isReturn, warehouse, targetWarehouse, keyword, fieldFilterParameters, sortOrders);

        // Unlike the brand case, the id filter is always prepended, whatever goodsIds holds, null
        // or empty included.
        FieldFilter taskGoodsIdsFieldFilter = FieldFilter.in("id", null, "g");
        taskGoodsIdsFieldFilter.setValue(goodsIds);
        FieldFilter[] orderIdFieldFilter = new FieldFilter[]{taskGoodsIdsFieldFilter};
        this.fieldFilters = ArrayUtils.isNotEmpty(fieldFilters) ? ArrayUtils.addAll(orderIdFieldFilter, fieldFilters) : orderIdFieldFilter;
    }

    /**
     * This is the main constructor; the keyword and the filter parameters are both turned into a
     * filter array by TypeUtils.
     */
    public LoadGoodsListForMoveAsyncTask(Context context, Boolean isOutBound, int capacity, GoodsMoveSelectType goodsMoveSelectType, String searchKey, Boolean isReturn, String warehouse, String targetWarehouse, String keyword, FieldFilterParameter[] fieldFilterParameters, FieldOrder[] sortOrders) {
        super(context);
        this.outbound = isOutBound;
        this.fieldFilters = TypeUtils.toFieldFilterArray(searchFieldFilters, keyword, fieldFilterParameters);
        this.sortOrders = sortOrders;
        this.pageable = new Pageable(capacity);
        this.goodsMoveSelectType = goodsMoveSelectType;
        this.searchKey = searchKey;
        this.isReturn = isReturn;
        this.warehouse = warehouse;
        this.targetWarehouse = targetWarehouse;
    }

    protected LoadGoodsListForMoveAsyncTaskResult loadGoodsForMove(Void... params) {
        GoodsDao dao = getDao(GoodsDao.class);
        LoadGoodsListForMoveAsyncTaskResult result;
        try {
            // All query values go to the DAO in one call, so this task does no branching of its
            // own.
            List<GoodsVoForMove> goodsVoList = dao.findPageForMove(outbound, goodsMoveSelectType, searchKey, isReturn, stockFilter, warehouse, targetWarehouse, fieldFilters, sortOrders, pageable);
            result = new LoadGoodsListForMoveAsyncTaskResult(goodsVoList);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading goods.", e);
            result = new LoadGoodsListForMoveAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading goods.", e);
            result = new LoadGoodsListForMoveAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading goods.", e);
            result = new LoadGoodsListForMoveAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] paramArgs) {
        return loadGoodsForMove((Void[]) paramArgs);
    }

}
