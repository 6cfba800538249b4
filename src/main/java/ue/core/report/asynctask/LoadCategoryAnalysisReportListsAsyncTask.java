/*
 * Loads one page of a category analysis list report, the list being chosen by reportType, whose
 * known names are the static strings below. The constructor appends a report-type filter to the
 * caller's filters and builds a Pageable, loadReportLists sends these with the orders to
 * CategoryAnalyseDao.findListPage, and the raw text under the map key "lists" is returned together
 * with the report type. Errors are logged and mapped to status-only results.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadCategoryAnalysisReportListsAsyncTaskResult;
import ue.core.report.dao.CategoryAnalyseDao;

public final class LoadCategoryAnalysisReportListsAsyncTask extends
        BaseAsyncTask {

    public static String ReportType_Customer = "customer";
    public static String ReportType_Saleman = "saleman";
    public static String ReportType_GrowUp = "growUp";
    public static String ReportType_Unsalable = "unsalable";

    public static final FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0, "");
    public static final FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0, "");
    public static final FieldFilter goodsCategoryNameFieldFilter = FieldFilter.eq("goodsCategoryName", null);
    /**
     * Static template kept for outside use; the constructor never touches it.
     */
    public static final FieldFilter reportTypeFieldFilter = FieldFilter.eq("reportType", null);

    public LoadCategoryAnalysisReportListsAsyncTask(Context context, int pageSize, String reportType, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders) {
        super(context);
        this.reportType = reportType;
        // Each task gets its own filter; only a non-empty type sets the value, otherwise it
        // stays null.
        FieldFilter taskReportTypeFieldFilter = FieldFilter.eq("reportType", null);
        if (StringUtils.isNotEmpty(reportType)) {
            // The filter belongs to this task only, so other tasks do not see this value.
            taskReportTypeFieldFilter.setValue(reportType);
        }
        // ArrayUtils.add returns a new array one longer with the report type filter last, leaving
        // the caller's array untouched, and a null fieldFilters yields a one-element array.
        // Example: [startDate, endDate] becomes [startDate, endDate, reportType].
        this.fieldFilters = ArrayUtils.add(fieldFilters,taskReportTypeFieldFilter);
        this.fieldOrders = fieldOrders;
        // Page size goes to a new Pageable owned by this task.
        this.pageable = new Pageable(pageSize);
    }

    @Override
    protected Object doInBackground(
            Object[] params) {
        return loadReportLists((Void[]) params);
    }

    protected LoadCategoryAnalysisReportListsAsyncTaskResult loadReportLists(Void... params) {

        CategoryAnalyseDao dao = getDao(CategoryAnalyseDao.class);
        LoadCategoryAnalysisReportListsAsyncTaskResult result;
        try {

            // If findListPage returned null, the get below would throw a NullPointerException,
            // which the generic catch turns into ERROR.
            HashMap<String, Object> resultMap = dao.findListPage(fieldFilters, fieldOrders, pageable);
            // Defaults to an empty string so the result always gets non-null text; when the map
            // has "lists", its toString form is passed on unparsed.
            String rsList = "";
            if (resultMap.get("lists") != null) {
                rsList = resultMap.get("lists").toString();
            }
            // reportType travels with the text so the receiver can tell which list it belongs to.
            result = new LoadCategoryAnalysisReportListsAsyncTaskResult(reportType, rsList);

        } catch (DbException e) {
            LogUtils.e(
                    "Encountered a db error when loading category analysis lists report.",
                    e);
            result = new LoadCategoryAnalysisReportListsAsyncTaskResult(
                    AsyncTaskResult.ERROR_DB);

        } catch (HttpException e) {
            LogUtils.e(
                    "Encountered a network error when loading category analysis lists report.",
                    e);
            result = new LoadCategoryAnalysisReportListsAsyncTaskResult(
                    toErrorStatus(e));

        } catch (Exception e) {
            LogUtils.e(
                    "Encountered an unknown error when loading category analysis lists report.",
                    e);
            result = new LoadCategoryAnalysisReportListsAsyncTaskResult(
                    AsyncTaskResult.ERROR);
        }
        return result;
    }

    private FieldFilter[] fieldFilters;
    private FieldOrder[] fieldOrders;
    private Pageable pageable;
    private String reportType;

}
