/*
 * Loads the category profit report: the filter array from the constructor is passed as is to
 * CategoryAnalyseDao.findProfit, which returns one CategoryAnalyseProfitVo rather than a list, and
 * that object is wrapped in the task result. Database, network and any other errors are logged and
 * mapped to error-only results instead of being thrown.
 */
package ue.core.report.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadCategoryAnalyseProfitReportAsyncTaskResult;
import ue.core.report.dao.CategoryAnalyseDao;
import ue.core.report.vo.CategoryAnalyseProfitVo;

public final class LoadCategoryAnalyseProfitReportAsyncTask extends
        BaseAsyncTask {

    /**
     * Public shared filter templates on the same five fields as the growth report; nothing in this
     * class adds them to fieldFilters.
     */
    public static final FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0, "");
    public static final FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0, "");
    public static final FieldFilter goodsCategoryNameFieldFilter = FieldFilter.eq("goodsCategoryName", null);
    public static final FieldFilter goodsIdFieldFilter = FieldFilter.eq("goodsId", null);
    public static final FieldFilter brandNamesFieldFilter = FieldFilter.eq("brandNames", null);

    public LoadCategoryAnalyseProfitReportAsyncTask(Context context, FieldFilter[] fieldFilters) {
        super(context);
        this.fieldFilters = fieldFilters;
    }

    @Override
    protected Object doInBackground(
            Object[] params) {
        return loadProfitReport((Void[]) params);
    }

    protected LoadCategoryAnalyseProfitReportAsyncTaskResult loadProfitReport(
            Void... params) {

        CategoryAnalyseDao dao = getDao(CategoryAnalyseDao.class);
        LoadCategoryAnalyseProfitReportAsyncTaskResult result;
        try {

            // The vo from the DAO is not checked here and reaches the result as it is, null
            // included.
            CategoryAnalyseProfitVo vo = dao.findProfit(fieldFilters);
            result = new LoadCategoryAnalyseProfitReportAsyncTaskResult(vo);

        } catch (DbException e) {
            LogUtils.e(
                    "Encountered a db error when loading category analysis profit report.",
                    e);
            result = new LoadCategoryAnalyseProfitReportAsyncTaskResult(
                    AsyncTaskResult.ERROR_DB);

        } catch (HttpException e) {
            LogUtils.e(
                    "Encountered a network error when loading category analysis profit report.",
                    e);
            // Network failures keep a finer status: the base class's toErrorStatus derives the
            // code from the HttpException, unlike the fixed ERROR_DB and ERROR codes of the other
            // branches.
            result = new LoadCategoryAnalyseProfitReportAsyncTaskResult(
                    toErrorStatus(e));

        } catch (Exception e) {
            LogUtils.e(
                    "Encountered an unknown error when loading category analysis profit report.",
                    e);
            result = new LoadCategoryAnalyseProfitReportAsyncTaskResult(
                    AsyncTaskResult.ERROR);
        }
        return result;
    }

    private FieldFilter[] fieldFilters;

}
