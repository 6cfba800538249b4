/*
 * Loads one page of in-store pre-receipt records. The constructor builds the filter array from
 * keywords and parameters, appends the caller's extras, and keeps the sort orders and page index.
 * The background method passes these to InnerPreReceiptDao.findPage and wraps the list or an error
 * status in the result.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadInnerPreReceiptListAsyncTaskResult;
import ue.core.biz.dao.InnerPreReceiptDao;
import ue.core.biz.vo.InnerPreReceiptVo;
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
 * 加载到店预收款记录
 */
public final class LoadInnerPreReceiptListAsyncTask extends BaseAsyncTask {

    /**
     * Keyword templates on alias p for the code and salesman name columns;
     * TypeUtils.toFieldFilterArray turns them into concrete filters.
     */
    private static final List<FieldFilter> likeFilters = Arrays.asList(
            FieldFilter.like("code", null, "p"),
            FieldFilter.like("salesman_name", null, "p")
    );
    /**
     * Sort presets for callers on alias p: date, money or balance, each ascending or descending,
     * with one column per array.
     */
    public static final FieldOrder[] innerPreReceiptDateAscOrders = new FieldOrder[]{
            FieldOrder.asc("inner_pre_receipt_date", "p"),
    };
    public static final FieldOrder[] innerPreReceiptDateDescOrders = new FieldOrder[]{
            FieldOrder.desc("inner_pre_receipt_date", "p"),
    };
    public static final FieldOrder[] innerPreReceiptMoneyAscOrders = new FieldOrder[]{
            FieldOrder.asc("inner_pre_receipt_money", "p"),
    };
    public static final FieldOrder[] innerPreReceiptMoneyDescOrders = new FieldOrder[]{
            FieldOrder.desc("inner_pre_receipt_money", "p"),
    };
    public static final FieldOrder[] innerPreReceiptBalanceAscOrders = new FieldOrder[]{
            FieldOrder.asc("balance", "p"),
    };
    public static final FieldOrder[] innerPreReceiptBalanceDescOrders = new FieldOrder[]{
            FieldOrder.desc("balance", "p"),
    };
    private Pageable pageable;
    private FieldFilter [] fieldFilters;
    private FieldOrder[] orders;


    public LoadInnerPreReceiptListAsyncTask(Context context, int pageIndex, String keywords, FieldFilterParameter[] parameters, FieldFilter[] extraFieldFilter, FieldOrder[] orders) {
        super(context);
        fieldFilters = TypeUtils.toFieldFilterArray(likeFilters, keywords, parameters);
        // Extras are added with no emptiness check. ArrayUtils.addAll copes with a null second
        // array by returning a copy of the first, and with a null first array by copying the
        // second.
        fieldFilters = ArrayUtils.addAll(fieldFilters,extraFieldFilter);
        // The orders array is kept by reference, so changes the caller makes to it before the task
        // runs change the sort.
        this.orders = orders;
        pageable = new Pageable(pageIndex);
    }
    @Override
    protected Object doInBackground(Object[] params) {
        return loadInnerPreReceiptList((Void[])params);
    }
    protected LoadInnerPreReceiptListAsyncTaskResult loadInnerPreReceiptList(Void... params) {

        // The local variable has the same name as its type. Java resolves the name to the
        // variable, so the findPage call below is made on this instance.
        InnerPreReceiptDao InnerPreReceiptDao = getDao(InnerPreReceiptDao.class);

        LoadInnerPreReceiptListAsyncTaskResult result;
        // The catches go from specific to general and each ends in a result object: ERROR_DB, a
        // status from toErrorStatus, or ERROR.
        try {
            List<InnerPreReceiptVo> innerPreReceiptVos = InnerPreReceiptDao.findPage(fieldFilters, orders,pageable);
            result = new LoadInnerPreReceiptListAsyncTaskResult(innerPreReceiptVos);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading innerPreReceipts.", e);
            result = new LoadInnerPreReceiptListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading innerPreReceipts.", e);
            result = new LoadInnerPreReceiptListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading innerPreReceipts.", e);
            result = new LoadInnerPreReceiptListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }



}
