/*
 * Loads one page of borrow-in/out records of a given type through BorrowInOutDao.findPage. The
 * constructor does all the preparation: it merges the keyword and the chosen filter parameters
 * with the code search template into a filter array, and it builds a Pageable from the page size.
 * loadBorrowInOutList then makes a single DAO call and maps failures to status codes. Callers can
 * pass inDateDescOrders, outDateDescOrders or their own orders.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadBorrowInOutListAsyncTaskResult;
import ue.core.biz.dao.BorrowInOutDao;
import ue.core.biz.entity.BorrowInOut;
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
 * 加载领借退（借入、借出）单列表异步任务类。
 */
public final class LoadBorrowInOutListAsyncTask extends BaseAsyncTask {

    /**
     * 入库日期降序排序参数。
     */
    public static final FieldOrder[] inDateDescOrders = {FieldOrder.desc("in_date")};

    /**
     * 出库日期降序排序参数。
     */
    public static final FieldOrder[] outDateDescOrders = {FieldOrder.desc("out_date")};

    /**
     * A template with a null value, handed together with the keyword to
     * TypeUtils.toFieldFilterArray. Arrays.asList makes it fixed-size, and because it is static,
     * any change to it reaches every instance of this task.
     */
    private static final List<FieldFilter> searchFilters = Arrays.asList(FieldFilter.like("code", null));

    private String type;

    private FieldFilter[] fieldFilters;

    private FieldOrder[] orders;

    private Pageable pageable;

    public LoadBorrowInOutListAsyncTask(Context context, String type, int pageSize, String keyword,
                                        FieldFilterParameter[] fieldFilterParameters, FieldOrder[] orders) {
        super(context);
        this.type = type;
        // The filters are built only here and the fields have no setters, so a different keyword
        // or filter set needs a new task instance.
        this.fieldFilters = TypeUtils.toFieldFilterArray(searchFilters, keyword, fieldFilterParameters);
        this.orders = orders;
        // A fresh Pageable is built for each task from pageSize alone.
        this.pageable = new Pageable(pageSize);
    }

    /**
     * The list is set only on success. A DbException gives ERROR_DB, an HttpException gives the
     * toErrorStatus result, and any other exception gives ERROR, each logged first.
     */
    protected LoadBorrowInOutListAsyncTaskResult loadBorrowInOutList(Void... params) {
        LoadBorrowInOutListAsyncTaskResult result;
        BorrowInOutDao dao = getDao(BorrowInOutDao.class);
        try {
            List<BorrowInOut> borrowInOuts = dao.findPage(type, fieldFilters, orders, pageable);
            result = new LoadBorrowInOutListAsyncTaskResult(borrowInOuts);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading borrowInOuts.", e);
            result = new LoadBorrowInOutListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading borrowInOuts.", e);
            result = new LoadBorrowInOutListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading borrowInOuts.", e);
            result = new LoadBorrowInOutListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadBorrowInOutList((Void[]) params);
    }
}
