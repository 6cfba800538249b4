/*
 * Builds a paged receipt list query from a keyword, filter parameters, an optional customer and
 * sort orders, and runs it in the background through ReceiptDao.findPage with a return flag. The
 * shorter constructor passes a null customer id to the longer one, so both share the same
 * filter-building steps. The public order arrays give ready sorts by date or money on the receipt
 * alias r. The keyword template matches the customer name on alias c.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadReceiptListAsyncTaskResult;
import ue.core.biz.dao.ReceiptDao;
import ue.core.biz.vo.ReceiptVo;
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
 * 加载收款列表异步任务类。
 */
public final class LoadReceiptListAsyncTask extends BaseAsyncTask {

    /**
     * 日期升序。
     */
    public static final FieldOrder[] receiptDateAscOrders = {
            FieldOrder.asc("receipt_date", "r")
    };
    /**
     * 日期降序。
     */
    public static final FieldOrder[] receiptDateDescOrders = {
            FieldOrder.desc("receipt_date", "r")
    };
    /**
     * 金额升序。
     */
    public static final FieldOrder[] receiptMoneyAscOrders = {
            FieldOrder.asc("receipt_money", "r")
    };
    /**
     * 金额降序。
     */
    public static final FieldOrder[] receiptMoneyDescOrders = {
            FieldOrder.desc("receipt_money", "r")
    };

    /**
     * 客户名称字段集合。
     */
    private static final List<FieldFilter> nameFieldFilters = Arrays.asList(
            FieldFilter.like("name", null, "c"));

    private FieldFilter[] fieldFilters;// 字段过滤器数组
    private FieldOrder[] fieldOrders;// 字段排序数组
    private Pageable pageable;// 分页对象

    /**
     * This boxed flag is the first argument to findPage, and null is forwarded as it is.
     */
    private Boolean isReturn;

    public LoadReceiptListAsyncTask(
            Context context, int length, String keyword, Boolean isReturn, FieldFilterParameter[] fieldFilterParameters,
            FieldOrder[] fieldOrders) {
        // A null customerId makes the customer check below false, so this form produces only the
        // keyword and parameter filters.
        this(context, length, null, keyword, isReturn, fieldFilterParameters, fieldOrders);
    }

    public LoadReceiptListAsyncTask(
            Context context, int length, String customerId, String keyword, Boolean isReturn,
            FieldFilterParameter[] fieldFilterParameters, FieldOrder[] fieldOrders) {
        super(context);
        // The keyword template on alias c and the caller's parameters are combined first. The
        // customer filter added below uses alias r, so the final array can refer to both aliases.
        this.fieldFilters = TypeUtils.toFieldFilterArray(nameFieldFilters, keyword, fieldFilterParameters);
        // A null or empty customerId adds no filter. Otherwise a new customer filter is built
        // for this task and appended last in a new array.
        if (StringUtils.isNotEmpty(customerId)) {
            this.fieldFilters = ArrayUtils.add(fieldFilters, FieldFilter.eq("customer", customerId, "r"));
        }
        // Orders are kept as given with no default, so a null array reaches findPage as null.
        this.fieldOrders = fieldOrders;
        this.pageable = new Pageable(length);
        this.isReturn = isReturn;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadReceiptList((Void[]) params);
    }

    protected LoadReceiptListAsyncTaskResult loadReceiptList(Void... v) {
        ReceiptDao dao = getDao(ReceiptDao.class);

        LoadReceiptListAsyncTaskResult r;
        // The specific exceptions are caught before Exception, so database and network failures
        // each keep their own status. Anything else becomes ERROR, and the task returns a result
        // instead of throwing.
        try {
            // isReturn comes first in the argument list, followed by the filters, orders and page
            // built in the constructor.
            List<ReceiptVo> receiptVoList = dao.findPage(isReturn, fieldFilters, fieldOrders, pageable);
            r = new LoadReceiptListAsyncTaskResult(receiptVoList);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading receipt.", e);
            r = new LoadReceiptListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading receipt.", e);
            r = new LoadReceiptListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading receipt.", e);
            r = new LoadReceiptListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return r;
    }

}
