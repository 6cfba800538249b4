/*
 * Computes a receivable-money total for orders on a background thread, optionally limited to one
 * customer. The constructor builds the filter array from the filter parameters alone and appends a
 * customer filter when an id is given. loadReceivableMoney passes that array and the overdueOnly
 * flag to OrderDao.countReceivableMoneyPage, then wraps the BigDecimal or an error status in a
 * result.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.math.BigDecimal;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadCountReceivableMoneyAsyncTaskResult;
import ue.core.biz.dao.OrderDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

/**
 * 加载商户应收款总额的异步任务。
 */
public final class LoadCountReceivableMoneyAsyncTask extends BaseAsyncTask {

    /**
     * 客户标识的筛选字段。
     */
    public static final FieldFilter customerIdFieldFilter = FieldFilter.eq("customer", null, "o");

    /**
     * 字段筛选参数。
     */
    private FieldFilter[] fieldFilters;

    /**
     * 传给统计查询的标记。
     */
    private Boolean overdueOnly;

    /**
     * 创建一个加载应收款总额的异步任务。
     *
     * @param context      上下文。
     * @param customerId   客户标识。
     * @param overdueOnly  传给统计查询的标记。
     * @param filterParameters 筛选参数。
     */
    public LoadCountReceivableMoneyAsyncTask(Context context, String customerId, Boolean overdueOnly, FieldFilterParameter[] filterParameters) {
        super(context);
        // No search filters and no keyword are used here, only the filter parameters as converted
        // by TypeUtils.
        fieldFilters = TypeUtils.toFieldFilterArray(null, null, filterParameters);
        // overdueOnly is a Boolean object, so null is accepted here and handed to the DAO
        // unchanged.
        this.overdueOnly = overdueOnly;

        // A null id and an empty id both skip the customer filter, because StringUtils.isNotEmpty
        // returns false for each.
        if (StringUtils.isNotEmpty(customerId)) {
            // ArrayUtils.add returns a new array one element longer with the filter at the end, so
            // 2 converted filters plus an id become 3. The filter uses the same field and "o"
            // qualifier as customerIdFieldFilter but carries the real id.
            fieldFilters = ArrayUtils.add(fieldFilters, FieldFilter.eq("customer", customerId, "o"));
        }
    }

    /**
     * 加载应收款总额。
     *
     * @param params 参数。
     *
     * @return 应收款总额的加载结果。
     */
    protected LoadCountReceivableMoneyAsyncTaskResult loadReceivableMoney(Void... params) {
        LoadCountReceivableMoneyAsyncTaskResult result;
        OrderDao orderDao = getDao(OrderDao.class);

        try {
            // The total is stored in the result as the BigDecimal returned, with no rounding or
            // conversion here.
            BigDecimal money = orderDao.countReceivableMoneyPage(overdueOnly, fieldFilters);
            result = new LoadCountReceivableMoneyAsyncTaskResult(money);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading receivable money.", e);
            result = new LoadCountReceivableMoneyAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading receivable money.", e);
            result = new LoadCountReceivableMoneyAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading receivable money.", e);
            result = new LoadCountReceivableMoneyAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }

    /**
     * 加载应收款总额。
     *
     * @param params 参数。
     *
     * @return 应收款总额的加载结果。
     */
    @Override
    protected Object doInBackground(Object[] params) {
        // The cast needs a Void[] or null at runtime, otherwise ClassCastException escapes before
        // loadReceivableMoney runs.
        return loadReceivableMoney((Void[]) params);
    }
}
