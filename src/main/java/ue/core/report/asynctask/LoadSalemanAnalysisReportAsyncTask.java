/*
 * Loads one salesman analysis report in the background by passing the caller's filters and orders
 * straight to SalemanAnalysisDao.find. Unlike the paged loaders, it uses no page size and does no
 * JSON parsing: the DAO returns a ready CustomerAnalysisVo, which is wrapped in the result. Errors
 * from the database, the network or anything else are logged and returned as an error status.
 */
package ue.core.report.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadSalemanAnalysisReportAsyncTaskResult;
import ue.core.report.dao.SalemanAnalysisDao;
import ue.core.report.vo.CustomerAnalysisVo;

/**
 * 业务员分析报表
 */
public final class LoadSalemanAnalysisReportAsyncTask extends BaseAsyncTask {

    /**
     * Report type names. They are public static but not final, so any code can reassign them at
     * run time.
     */
    public static String ReportType_Index = "index";
    public static String ReportType_Efficiency = "efficiency";
    public static String ReportType_Customer = "customer";
    public static String ReportType_Goods = "goods";
    public static String ReportType_InnerFee = "innerFee";

    /**
     * Filter templates with placeholder values for the date range, the salesman and the report
     * type. The constructor takes a finished array, so callers assemble these themselves.
     */
    public final static FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0, "");
    public final static FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0, "");
    public final static FieldFilter salemanIdFieldFilter = FieldFilter.eq("salemanId", null);
    public final static FieldFilter reportTypeFieldFilter = FieldFilter.eq("reportType", null);
    /**
     * Sort presets on the money field, whatever the totalMoney names suggest.
     */
    final static public FieldOrder[] totalMoneyAscOrders = {FieldOrder.asc("money")};
    final static public FieldOrder[] totalMoneyDescOrders = {FieldOrder.desc("money")};

    private FieldFilter[] fieldFilters;
    private FieldOrder[] orders;

    /**
     * The arrays are stored by reference, so changes the caller makes to them before the task runs
     * reach the query.
     */
    public LoadSalemanAnalysisReportAsyncTask(Context context, FieldFilter[] fieldFilters, FieldOrder[] orders) {
        super(context);
        this.fieldFilters = fieldFilters;
        this.orders = orders;
    }

    protected LoadSalemanAnalysisReportAsyncTaskResult loadSalemanAnalysisReport(Void... params) {
        SalemanAnalysisDao dao = getDao(SalemanAnalysisDao.class);

        LoadSalemanAnalysisReportAsyncTaskResult asyncTaskResult = null;
        try {
            CustomerAnalysisVo datas = dao.find(fieldFilters, orders);

            asyncTaskResult = new LoadSalemanAnalysisReportAsyncTaskResult(datas);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading saleman analysis report.", e);
            asyncTaskResult = new LoadSalemanAnalysisReportAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading saleman analysis report.", e);
            asyncTaskResult = new LoadSalemanAnalysisReportAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading saleman analysis report.", e);
            asyncTaskResult = new LoadSalemanAnalysisReportAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return asyncTaskResult;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadSalemanAnalysisReport((Void[]) params);
    }

}
