/*
 * Loads one page of the car sales stock report as CarInOutStockVo rows. The constructor builds the
 * filter array from the search text and chosen parameters through TypeUtils, fixes the page size,
 * and keeps two flags and an extra condition string. loadStockList passes all of these to
 * CarInOutStockDao.findPage, which returns the rows directly with no JSON step. Database, network
 * and other failures are logged and mapped to status codes on the result.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadCarInOutStockListAsyncTaskResult;
import ue.core.report.dao.CarInOutStockDao;
import ue.core.report.vo.CarInOutStockVo;

/**
 * 加载车销（购销存）报表信息
 */
public final class LoadCarInOutStockListAsyncTask extends BaseAsyncTask {

    /**
     * Ready-made one-element sort orders on qty, inQty and outQty, each ascending or descending.
     */
    public static final FieldOrder[] qtyAscOrders = new FieldOrder[] { FieldOrder.asc("qty") };
    public static final FieldOrder[] qtyDescOrders = new FieldOrder[] { FieldOrder.desc("qty") };
    public static final FieldOrder[] inQtyAscOrders = new FieldOrder[] { FieldOrder.asc("inQty") };
    public static final FieldOrder[] inQtyDescOrders = new FieldOrder[] { FieldOrder.desc("inQty") };
    public static final FieldOrder[] outQtyAscOrders = new FieldOrder[] { FieldOrder.asc("outQty") };
    public static final FieldOrder[] outQtyDescOrders = new FieldOrder[] { FieldOrder.desc("outQty") };

    /**
     * Ten like-filter templates over code, name, the barcode fields, spec, the three property
     * fields and pinyin_acronym, all carrying "g". They are handed to TypeUtils with the search
     * text when the filter array is built.
     */
    private static final List<FieldFilter> nameFilters = Arrays.asList(
            FieldFilter.like("code", null, "g"),
            FieldFilter.like("name", null, "g"),
            FieldFilter.like("barcode", null, "g"),
            FieldFilter.like("lu_barcode", null, "g"),
            FieldFilter.like("mid_barcode", null, "g"),
            FieldFilter.like("spec", null, "g"),
            FieldFilter.like("property1", null, "g"),
            FieldFilter.like("property2", null, "g"),
            FieldFilter.like("property3", null, "g"),
            FieldFilter.like("pinyin_acronym", null, "g"));

    private FieldFilter[] fieldFilters;
    private FieldOrder[] fieldOrders;
    private Pageable pageable;
    /**
     * These are Boolean objects, so null can be stored here and is passed on to the DAO unchanged.
     */
    private Boolean firstFlag;
    private Boolean secondFlag;
    private String extraCondition;

    /**
     * Note the parameter order: secondFlag comes before firstFlag here, while findPage takes
     * firstFlag first. The fields are assigned by name, so each flag reaches the matching DAO
     * argument.
     */
    public LoadCarInOutStockListAsyncTask(Context context, int pageSize, String searchText, String extraCondition, Boolean secondFlag, Boolean firstFlag,
            FieldFilterParameter[] fieldFilterParameters, FieldOrder[] fieldOrders) {
        super(context);

        this.fieldFilters = TypeUtils.toFieldFilterArray(nameFilters, searchText, fieldFilterParameters);
        this.fieldOrders = fieldOrders;
        this.pageable = new Pageable(pageSize);
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.extraCondition = extraCondition;
    }

    @Override
    protected Object doInBackground(Void... params) {
        return loadStockList(params);
    }

    protected LoadCarInOutStockListAsyncTaskResult loadStockList(Void... params) {
        CarInOutStockDao dao = getDao(CarInOutStockDao.class);
        LoadCarInOutStockListAsyncTaskResult result;
        try {
            // The DAO returns the list itself, and it goes into the result unchanged.
            List<CarInOutStockVo> stockList = dao.findPage(firstFlag, secondFlag, extraCondition, fieldFilters, fieldOrders, pageable);
            result = new LoadCarInOutStockListAsyncTaskResult(stockList);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading carInOutStock list.", e);
            result = new LoadCarInOutStockListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading carInOutStock list.", e);
            result = new LoadCarInOutStockListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading carInOutStock list.", e);
            result = new LoadCarInOutStockListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
