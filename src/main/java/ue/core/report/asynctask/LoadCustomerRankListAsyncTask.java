/*
 * Loads one page of the customer rank report in the background. The constructor merges the default
 * name filter with the given name and parameters, and it keeps the caller's sort orders and page.
 * Callers usually pick those orders from the public constants, each sorting on one report column.
 * loadCustomerRankList sends these to CustomerRankDao.findPage, which returns a map of JSON
 * payloads. The method then parses a row list and a single count object from that map, or wraps an
 * error status if anything throws.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadCustomerRankListAsyncTaskResult;
import ue.core.report.dao.CustomerRankDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.CustomerRankVo;

/**
 * load customer list async task
 */
public final class LoadCustomerRankListAsyncTask extends BaseAsyncTask {
    // field filters
    private FieldFilter[] fieldFilters;
    /**
     * Kept exactly as passed; it may be one of the constant arrays below, any other array, or
     * null.
     */
    private FieldOrder[] orders;
    // pageable
    private Pageable pageable;
    /**
     * 构造方法
     * @param context 上下文
     * @param page 页数
     * @param name 姓名
     * @param parameters 查询参数
     */
    public LoadCustomerRankListAsyncTask(Context context, int page, String name, FieldFilterParameter[] parameters, FieldOrder[] orders) {
        super(context);
        // field filters
        this.fieldFilters = TypeUtils.toFieldFilterArray(LoadCustomerRankListAsyncTask.defaultFieldFilters,
                name, parameters);
        // No copy is made, so later changes by the caller to this array reach the query.
        this.orders = orders;
        // pageable
        this.pageable = new Pageable(page);
    }
    /**
     * default field filter
     */
    private static final List<FieldFilter> defaultFieldFilters = Arrays.<FieldFilter>asList(
            FieldFilter.like("name", null)
    );

    /**
     * Each constant below is a one-element sort order on a single column, in ascending or
     * descending form, ready to pass as the orders argument. They are public static arrays, so
     * every user shares the same array contents.
     */
    public static final FieldOrder[] receivableMoneyAscOrders = new FieldOrder[] {FieldOrder.asc("receivableMoney")};
    public static final FieldOrder[] receivableMoneyDescOrders = new FieldOrder[] {FieldOrder.desc("receivableMoney")};

    public static final FieldOrder[] cusReceivableMoneyAscOrders = new FieldOrder[] {FieldOrder.asc("cusReceivableMoney")};
    public static final FieldOrder[] cusReceivableMoneyDescOrders = new FieldOrder[] {FieldOrder.desc("cusReceivableMoney")};

    public static final FieldOrder[] profitAscOrders = new FieldOrder[] {FieldOrder.asc("profit")};
    public static final FieldOrder[] profitDescOrders = new FieldOrder[] {FieldOrder.desc("profit")};

    public static final FieldOrder[] rateAscOrders = new FieldOrder[] {FieldOrder.asc("rate")};
    public static final FieldOrder[] rateDescOrders = new FieldOrder[] {FieldOrder.desc("rate")};

    public static final FieldOrder[] mreceivableMoneyAscOrders = new FieldOrder[] {FieldOrder.asc("mreceivableMoney")};
    public static final FieldOrder[] mreceivableMoneyDescOrders = new FieldOrder[] {FieldOrder.desc("mreceivableMoney")};

    public static final FieldOrder[] gatheringMoneyAscOrders = new FieldOrder[] {FieldOrder.asc("gatheringMoney")};
    public static final FieldOrder[] gatheringMoneyDescOrders = new FieldOrder[] {FieldOrder.desc("gatheringMoney")};


    /**
     * background asynchronous call
     */
    @SuppressWarnings("unchecked")
    @Override
    protected Object doInBackground(Object[] voids) {
        // The argument array is only cast to fit the loader's signature and is never read.
        return this.loadCustomerRankList((Void[]) voids);
    }
    /**
     * load customer list
     */
    protected LoadCustomerRankListAsyncTaskResult loadCustomerRankList(Void... voids) {
        // 获取dao
        CustomerRankDao customerDao = this.getDao(CustomerRankDao.class);
        // Every branch below assigns this, so the method never returns null.
        LoadCustomerRankListAsyncTaskResult result = null;
        try {
            // 调用dao
            HashMap retMap = customerDao.findPage(this.fieldFilters, this.orders, this.pageable);
            // Both values stay null when their key is missing or maps to null in the reply.
            List<CustomerRankVo> vos = null;
            CountVo countVo =null;
            if (retMap.get("rsCustomer") != null) {
                // rsCustomer is parsed as a JSON array, giving one CustomerRankVo per element.
                vos = JSONUtils.parseArray(retMap.get("rsCustomer").toString(), CustomerRankVo.class);
            }
            if (retMap.get("cCustomer") != null) {
                // Unlike the rows, cCustomer is parsed as a single JSON object into one CountVo,
                // so the reply must hold an object under this key.
                countVo = JSONUtils.parseObject(retMap.get("cCustomer").toString(), CountVo.class);
            }
            // A null row list or a null count here means that part was absent from the reply; it
            // does not mean an error.
            result = new LoadCustomerRankListAsyncTaskResult(vos,countVo);
        } catch (DbException e) {
            // Database failures map to ERROR_DB and are caught ahead of the generic branch.
            LogUtils.e("Encountered a db error when loading enterprise user.", e);
            result = new LoadCustomerRankListAsyncTaskResult(
                    AsyncTaskResult.ERROR_DB
            );
        } catch (HttpException e) {
            // Network failures take their status from the base task's toErrorStatus.
            LogUtils.e("Encountered a network error when loading enterprise user.", e);
            result = new LoadCustomerRankListAsyncTaskResult(
                    this.toErrorStatus(e)
            );
        } catch (Exception e) {
            // Parse failures and any other exception end up here as the generic ERROR.
            LogUtils.e("Encountered an unknown error when loading enterprise user.", e);
            result = new LoadCustomerRankListAsyncTaskResult(
                    AsyncTaskResult.ERROR
            );
        }
        return result;
    }
}
