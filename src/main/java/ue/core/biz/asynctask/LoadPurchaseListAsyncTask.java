/*
 * Builds a paged, filtered and sorted query for purchases and runs it in the background through
 * PurchaseDao.findPage. A constructor turns a search keyword and the chosen filter parameters into
 * a field filter array, can narrow it to one supplier, and stores the caller's sort order and a
 * Pageable. loadPurchaseList later passes these three values to findPage exactly as stored. The
 * public FieldOrder arrays are ready-made sort choices on the alias p that callers can pass as
 * orders.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadPurchaseListAsyncTaskResult;
import ue.core.biz.dao.PurchaseDao;
import ue.core.biz.vo.PurchaseVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

public class LoadPurchaseListAsyncTask extends BaseAsyncTask {

    /**
     * These are single-column sort orders on the purchase alias p. They are shared static arrays,
     * so changing an element would change the sort for every task that uses them.
     */
    public static final FieldOrder[] createDateAscOrders = new FieldOrder[] { FieldOrder.asc("create_date", "p") };
    public static final FieldOrder[] createDateDescOrders = new FieldOrder[] { FieldOrder.desc("create_date", "p") };

    public static final FieldOrder[] purchaseDateAscOrders = new FieldOrder[] { FieldOrder.asc("purchase_date", "p") };
    public static final FieldOrder[] purchaseDateDescOrders = new FieldOrder[] { FieldOrder.desc("purchase_date", "p") };

    public static final FieldOrder[] totalQtyAscOrders = new FieldOrder[] { FieldOrder.asc("total_qty", "p") };
    public static final FieldOrder[] totalQtyDescOrders = new FieldOrder[] { FieldOrder.desc("total_qty", "p") };

    /**
     * Arrays.asList gives a fixed-size list holding one like filter on code, with no value yet. It
     * is passed to toFieldFilterArray together with the keyword and the parameters.
     */
    private static final List<FieldFilter> codeFieldFilters = Arrays.asList(FieldFilter.like("code", null, "p"));

    /**
     * The filters, orders and page are set once in a constructor and read only by
     * loadPurchaseList.
     */
    private FieldFilter[] fieldFilters;
    private FieldOrder[] fieldOrders;
    private Pageable pageable;

    public LoadPurchaseListAsyncTask(Context context, int length,
                                     String supplierId, String keyword,
                                     FieldFilterParameter[] parameters, FieldOrder[] orders) {
        super(context);
        // The keyword and parameter filters are built first, so the supplier filter added below
        // always comes last.
        this.fieldFilters = TypeUtils.toFieldFilterArray(codeFieldFilters, keyword, parameters);
        // A null or empty supplierId adds nothing. Otherwise ArrayUtils.add returns a new array
        // one element longer, with the supplier equality filter on alias p at the end.
        if (StringUtils.isNotEmpty(supplierId)) {
            this.fieldFilters = ArrayUtils.add(fieldFilters, FieldFilter.eq("supplier", supplierId, "p"));
        }
        this.fieldOrders = orders;
        // A new Pageable is built from the caller's length for each task.
        this.pageable = new Pageable(length);
    }

    /**
     * Works like the first constructor but has no supplier restriction. Orders are stored as given
     * with no default, so a null array reaches findPage as null.
     */
    public LoadPurchaseListAsyncTask(Context context, int length, String keyword, FieldFilterParameter[] parameters,
                                     FieldOrder[] orders) {
        super(context);
        this.fieldFilters = TypeUtils.toFieldFilterArray(codeFieldFilters, keyword, parameters);
        this.fieldOrders = orders;
        this.pageable = new Pageable(length);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadPurchaseList((Void[]) params);
    }

    protected LoadPurchaseListAsyncTaskResult loadPurchaseList(Void... v) {
        PurchaseDao dao = getDao(PurchaseDao.class);

        LoadPurchaseListAsyncTaskResult r;
        try {
            // The filters, orders and pageable fixed at construction go to findPage, and the
            // returned list is wrapped as a success result.
            List<PurchaseVo> purchaseVoList = dao.findPage(fieldFilters, fieldOrders, pageable);
            r = new LoadPurchaseListAsyncTaskResult(purchaseVoList);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading purchase.", e);
            r = new LoadPurchaseListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading purchase.", e);
            r = new LoadPurchaseListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading purchase.", e);
            r = new LoadPurchaseListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return r;
    }

}
