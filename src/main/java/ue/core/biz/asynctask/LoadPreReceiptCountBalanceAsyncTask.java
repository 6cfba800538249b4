/*
 * Sums pre-receipt account balances in the background through PreReceiptDao.countBalance. The
 * constructor builds a filter array from the caller's filter parameters, with no keyword search.
 * When a customer id is given, it adds a customer filter and a balance-above-zero filter and
 * stores the id. The truck-sale flag, the customer id and the filters are then passed to the DAO
 * together, and the BigDecimal total or an error status is returned in a
 * LoadPreReceiptCountBalanceAsyncTaskResult.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.math.BigDecimal;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadPreReceiptCountBalanceAsyncTaskResult;
import ue.core.biz.dao.PreReceiptDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

/**
 * 统计预收款账户余额总和异步任务类。
 *
 */
public final class LoadPreReceiptCountBalanceAsyncTask extends BaseAsyncTask {

    /**
     * 是否车销。
     */
    private Boolean truckSale;
    /**
     * 预收款账户余额大于0字段过滤条件。
     */
    private static final FieldFilter balanceGreaterThanZeroFilter = FieldFilter.gt("balance", 0, "pr");

    /**
     * 字段过滤条件数组。
     */
    private FieldFilter[] fieldFilters;

    /**
     * 客户Id。
     */
    private String customerId;

    /**
     * With customerId "c1", the filters become the parameter filters, then eq(customer, c1), then
     * balance > 0, all on alias pr. With a null or empty id, only the parameter filters remain and
     * customerId stays null.
     */
    public LoadPreReceiptCountBalanceAsyncTask(Context context, String customerId, Boolean isTruckSale,
                                               FieldFilterParameter[] fieldFilterParameters) {
        super(context);
        // A null search list and a null keyword mean that only the filter parameters are turned
        // into filters.
        this.fieldFilters = TypeUtils.toFieldFilterArray(null, null, fieldFilterParameters);
        if (StringUtils.isNotEmpty(customerId)) {
            FieldFilter customerFilter = FieldFilter.eq("customer", customerId, "pr");
            this.fieldFilters = ArrayUtils.add(this.fieldFilters, customerFilter);
            // The balance filter is added only together with a customer filter. Without a
            // customer, accounts with a zero or negative balance are not excluded here.
            this.fieldFilters = ArrayUtils.add(this.fieldFilters, balanceGreaterThanZeroFilter);
            this.customerId = customerId;
        }
        // The flag is kept as a Boolean, so null is a third value that reaches the DAO unchanged.
        this.truckSale = isTruckSale;
    }

    protected LoadPreReceiptCountBalanceAsyncTaskResult loadPreReceiptCountBalance(Void... params) {
        LoadPreReceiptCountBalanceAsyncTaskResult result;
        PreReceiptDao dao = getDao(PreReceiptDao.class);

        try {
            // The customer id is passed both as a filter and as its own argument. When no customer
            // was given, it is null here.
            BigDecimal balance = dao.countBalance(truckSale, customerId, fieldFilters);
            result = new LoadPreReceiptCountBalanceAsyncTaskResult(balance);

        } catch (DbException e) {
            // DbException maps to ERROR_DB, HttpException to toErrorStatus(e), and any other
            // Exception to ERROR.
            LogUtils.e("Encountered a db error when loading count preReceipt balance.", e);
            result = new LoadPreReceiptCountBalanceAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when count preReceipt balance.", e);
            result = new LoadPreReceiptCountBalanceAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when count preReceipt balance.", e);
            result = new LoadPreReceiptCountBalanceAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadPreReceiptCountBalance((Void[]) params);
    }
}
