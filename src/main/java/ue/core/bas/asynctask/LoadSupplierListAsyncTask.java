/*
 * Loads one page of suppliers in the background, filtered by a keyword and optional filter
 * parameters and sorted by orders the caller chooses. The constructor turns its inputs into
 * fieldFilters, orders and a Pageable once, so a given task instance runs the same query each
 * time. loadSuppliers then passes those three to SupplierDao.findPage and wraps either the
 * returned SupplierVo rows or a failure status in the result.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadSupplierListAsyncTaskResult;
import ue.core.bas.dao.SupplierDao;
import ue.core.bas.vo.SupplierVo;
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
 * 加载【供应商】列表的后台任务。
 */
public class LoadSupplierListAsyncTask extends BaseAsyncTask {

    /**
     * Preset sort arrays that callers can pass as the orders constructor argument. Each names a
     * column with the same second argument "s" that the default filters also carry.
     */
    public static final FieldOrder[] debtMoneyAscOrders = new FieldOrder[]{FieldOrder.asc("debt_money", "s")};

    public static final FieldOrder[] debtMoneyDescOrders = new FieldOrder[]{FieldOrder.desc("debt_money", "s")};

    public static final FieldOrder[] lastTradeDateAscOrders = new FieldOrder[]{FieldOrder.asc("last_trade_date", "s")};

    public static final FieldOrder[] lastTradeDateDescOrders = new FieldOrder[]{FieldOrder.desc("last_trade_date", "s")};

    /**
     * Like-filters on name and mobile with null values. TypeUtils.toFieldFilterArray receives them
     * together with the keyword and filterParams to build the array each query uses.
     */
    private static final List<FieldFilter> defaultFieldFilters = Arrays.asList(FieldFilter.like("name", null, "s"),
            FieldFilter.like("mobile", null, "s"));

    private FieldFilter[] fieldFilters;
    private FieldOrder[] orders;
    private Pageable pageable;

    public LoadSupplierListAsyncTask(Context context, int pageSize, String keyword, FieldFilterParameter[] filterParams,
                                     FieldOrder[] orders) {
        super(context);
        fieldFilters = TypeUtils.toFieldFilterArray(defaultFieldFilters, keyword, filterParams);
        this.orders = orders;
        pageable = new Pageable(pageSize);
    }

    @Override
    protected LoadSupplierListAsyncTaskResult doInBackground(Void... params) {
        return loadSuppliers(params);
    }

    /**
     * getDao runs before the try, so an exception it throws is not turned into a status here.
     * Inside the try, DbException maps to ERROR_DB, HttpException to the status from
     * toErrorStatus, and anything else to ERROR.
     */
    protected LoadSupplierListAsyncTaskResult loadSuppliers(Void... params) {
        SupplierDao supplierDao = getDao(SupplierDao.class);
        LoadSupplierListAsyncTaskResult result;
        try {
            List<SupplierVo> supplierVos = supplierDao.findPage(fieldFilters, orders, pageable);
            result = new LoadSupplierListAsyncTaskResult(supplierVos);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading supplier.", e);
            result = new LoadSupplierListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading supplier.", e);
            result = new LoadSupplierListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading supplier.", e);
            result = new LoadSupplierListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
