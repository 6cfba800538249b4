/*
 * Builds the customer receivable report in the background. It runs two sequential dao queries, one
 * for a page of rows and one for the matching totals, and returns both together in one result.
 * Filters and orders come straight from the caller, and the page number is turned into a Pageable.
 * Any exception replaces the whole result with a status code.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadCustomerReceivableReportAsyncTaskResult;
import ue.core.report.dao.CustomerReceivableAndDebtReportDao;
import ue.core.report.vo.CustomerReceivableAndDebtReportCountVo;
import ue.core.report.vo.CustomerReceivableAndDebtReportVo;

/**
 * 经销商应收账款报表
 */
public class LoadCustomerReceivableReportAsyncTask extends BaseAsyncTask {

    // field filters
    private FieldFilter[] fieldFilters;
    private FieldOrder[] orders;
    // pageable
    private Pageable pageable;

    /**
     * Filters are used exactly as passed, with no defaults merged in, so the caller must build the
     * full filter array.
     */
    public LoadCustomerReceivableReportAsyncTask(Context context, int page, FieldFilter[] fieldFilters, FieldOrder[] orders) {
        super(context);

        this.fieldFilters = fieldFilters;
        this.orders = orders;
        this.pageable = new Pageable(page);
    }


    /**
     * default field filter
     */
    private static final List<FieldFilter> defaultFieldFilters = Arrays.<FieldFilter>asList(

    );

    /**
     * This descending sort on receivable_money passes the extra argument "bc" that the FieldOrder
     * factory accepts after the field name.
     */
    public static final FieldOrder[] receivableMoneyDescOrders = new FieldOrder[] {FieldOrder.desc("receivable_money","bc")};


    @SuppressWarnings("unchecked")
    @Override
    protected Object doInBackground(Object[] voids) {
        // The argument array is only cast and never read.
        return this.loadCustomerReceivableReport((Void[]) voids);
    }


    /**
     * load customer receivable report
     */
    protected LoadCustomerReceivableReportAsyncTaskResult loadCustomerReceivableReport(Void... voids) {

        CustomerReceivableAndDebtReportDao dao = this.getDao(CustomerReceivableAndDebtReportDao.class);
        LoadCustomerReceivableReportAsyncTaskResult result = null;
        try {


            // The first query returns one page of rows, filtered, sorted and bounded by pageable.
            List<CustomerReceivableAndDebtReportVo> vos = dao.findReceivablePage(this.fieldFilters, this.orders, this.pageable);

            // The second query receives only the filters, with no orders or paging. It runs after
            // the page query, so if it throws, the rows already loaded are dropped and only an
            // error status is returned.
            CustomerReceivableAndDebtReportCountVo countVo = dao.getCustomerReceivableAndDebtReportCount(this.fieldFilters);

            result = new LoadCustomerReceivableReportAsyncTaskResult(vos, countVo);
        } catch (DbException e) {
            // Database failures map to ERROR_DB.
            LogUtils.e("Encountered a db error when loading customer receivable report.", e);
            
            result = new LoadCustomerReceivableReportAsyncTaskResult(
                    AsyncTaskResult.ERROR_DB
            );
        } catch (Exception e) {
            // There is no separate network branch, so every exception other than DbException,
            // network ones included, becomes ERROR.
            LogUtils.e("Encountered an unknown error when loading customer receivable.", e);
            result = new LoadCustomerReceivableReportAsyncTaskResult(
                    AsyncTaskResult.ERROR
            );
        }
        return result;
    }
}
