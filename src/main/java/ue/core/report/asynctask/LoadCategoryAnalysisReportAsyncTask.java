/*
 * Loads the summary category analysis: the filters and sort orders given to the constructor go
 * unchanged to CategoryAnalyseDao.find, whose single BrandAnalysisVo is wrapped in the result.
 * Unlike the other category tasks here the class is not final, and its loader method is protected,
 * so a subclass can reuse or override it. Errors of every kind are logged and reported as
 * status-only results.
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
import ue.core.report.asynctask.result.LoadCategoryAnalysisReportAsyncTaskResult;
import ue.core.report.dao.CategoryAnalyseDao;
import ue.core.report.vo.BrandAnalysisVo;

public class LoadCategoryAnalysisReportAsyncTask extends
        BaseAsyncTask {

    /**
     * Report type names kept as public static strings; this class reads none of them, and the
     * reportType filter below is where such a name could be supplied.
     */
    public static String ReportType_Index = "index";
    public static String ReportType_Efficiency = "efficiency";
    public static String ReportType_Customer = "customer";
    public static String ReportType_Saleman = "saleman";

    public static final FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0, "");
    public static final FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0, "");
    public static final FieldFilter goodsCategoryNameFieldFilter = FieldFilter.eq("goodsCategoryName", null);
    public static final FieldFilter reportTypeFieldFilter = FieldFilter.eq("reportType", null);
    /**
     * Sort orders on the money field, one ascending and one descending, fit for the fieldOrders
     * argument.
     */
    public static final FieldOrder[] totalMoneyAscOrders =     {FieldOrder.asc("money")};
    public static final FieldOrder[] totalMoneyDescOrders =    {FieldOrder.desc("money")};

    /**
     * Both arrays are kept by reference, so changes made to them before the task runs show up in
     * the query.
     */
    public LoadCategoryAnalysisReportAsyncTask(Context context, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders) {
        super(context);
        this.fieldFilters = fieldFilters;
        this.fieldOrders = fieldOrders;
    }

    @Override
    protected Object doInBackground(
            Object[] params) {
        return loadCategoryAnalysisReport((Void[]) params);
    }

    protected LoadCategoryAnalysisReportAsyncTaskResult loadCategoryAnalysisReport(
            Void... params) {

        CategoryAnalyseDao dao = getDao(CategoryAnalyseDao.class);
        LoadCategoryAnalysisReportAsyncTaskResult result;
        try {

            // The DAO receives both arrays as stored; a null for either is not replaced here.
            BrandAnalysisVo vo = dao.find(fieldFilters, fieldOrders);
            result = new LoadCategoryAnalysisReportAsyncTaskResult(vo);

        } catch (DbException e) {
            LogUtils.e(
                    "Encountered a db error when loading category analysis report.",
                    e);
            result = new LoadCategoryAnalysisReportAsyncTaskResult(
                    AsyncTaskResult.ERROR_DB);

        } catch (HttpException e) {
            LogUtils.e(
                    "Encountered a network error when loading category analysis report.",
                    e);
            result = new LoadCategoryAnalysisReportAsyncTaskResult(
                    toErrorStatus(e));

        } catch (Exception e) {
            LogUtils.e(
                    "Encountered an unknown error when loading category analysis report.",
                    e);
            result = new LoadCategoryAnalysisReportAsyncTaskResult(
                    AsyncTaskResult.ERROR);
        }
        return result;
    }

    private FieldFilter[] fieldFilters;
    private FieldOrder[] fieldOrders;
}
