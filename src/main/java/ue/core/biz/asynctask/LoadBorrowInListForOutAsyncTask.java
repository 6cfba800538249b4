/*
 * Loads one page of borrow-in detail rows in the background. The constructor builds the filter
 * array from the keyword search filters, the filter parameters and any extra filters, and creates
 * a Pageable from the page size. loadBorrowInList passes the filters, orders and pageable to
 * BorrowInOutDao.findBorrowInPage and wraps the list, or a failure status, in a
 * LoadBorrowInListForOutAsyncTaskResult.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadBorrowInListForOutAsyncTaskResult;
import ue.core.biz.dao.BorrowInOutDao;
import ue.core.biz.vo.BorrowInOutDtlVo;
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
 * 冲减（还货出库）时加载借入单商品明细列表的异步任务类。
 */
public final class LoadBorrowInListForOutAsyncTask extends BaseAsyncTask {

    /**
     * 往来单位（供应商或客户）Id字段过滤条件，值由调用方设置。
     */
    public static final FieldFilter supplierIdFieldFilter = FieldFilter.eq("contact", null, "b");

    /**
     * 借入单Id字段过滤条件，值由调用方设置。
     */
    public static final FieldFilter idFieldFilter = FieldFilter.eq("id", null, "b");

    /**
     * Keyword search covers goods code and goods name; both filters start with a null value and go
     * to TypeUtils.toFieldFilterArray with the keyword in the constructor. Because the list is
     * static, every instance shares this one fixed-size list.
     */
    private static final List<FieldFilter> searchFilters = Arrays.asList(FieldFilter.like("goods_code", null),
            FieldFilter.like("goods_name", null));

    private FieldFilter[] fieldFilters;

    private FieldOrder[] orders;

    private Pageable pageable;

    public LoadBorrowInListForOutAsyncTask(Context context, int pageSize, String keyword,
                                           FieldFilterParameter[] fieldFilterParameters, FieldFilter[] fieldFilters,
                                           FieldOrder[] orders) {
        super(context);
        this.fieldFilters = TypeUtils.toFieldFilterArray(searchFilters, keyword, fieldFilterParameters);
        // This checks the constructor parameter, which shadows the field, so null or empty adds
        // nothing. Otherwise ArrayUtils.addAll returns a new array with the caller's filters after
        // the built ones; for example, two built filters plus one passed gives three, with the
        // passed filter last.
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            this.fieldFilters = ArrayUtils.addAll(this.fieldFilters, fieldFilters);
        }
        this.orders = orders;
        // The Pageable is created once per task from pageSize, so each task has its own Pageable
        // object.
        this.pageable = new Pageable(pageSize);
    }

    protected LoadBorrowInListForOutAsyncTaskResult loadBorrowInList(Void... params) {
        LoadBorrowInListForOutAsyncTaskResult result;
        BorrowInOutDao dao = getDao(BorrowInOutDao.class);
        try {
            // Filters, orders and pageable are used exactly as the constructor set them; orders
            // stays null if the caller passed none.
            List<BorrowInOutDtlVo> borrowInOutDtls = dao.findBorrowInPage(fieldFilters, orders, pageable);
            result = new LoadBorrowInListForOutAsyncTaskResult(borrowInOutDtls);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading borrowIn dtls.", e);
            result = new LoadBorrowInListForOutAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading borrowIn dtls.", e);
            result = new LoadBorrowInListForOutAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading borrowIn dtls.", e);
            result = new LoadBorrowInListForOutAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadBorrowInList((Void[]) params);
    }
}
