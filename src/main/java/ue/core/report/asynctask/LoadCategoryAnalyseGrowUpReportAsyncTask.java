/*
 * Loads the category growth report: doInBackground hands off to loadGrowUpReport, which passes the
 * filter array given at construction unchanged to CategoryAnalyseDao.findGrowUp and wraps the
 * returned list of CategoryAnalyseGrowUpVo in a result object. Any failure is logged and turned
 * into a result that holds only a status code, so no exception leaves the task.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadCategoryAnalyseGrowUpReportAsyncTaskResult;
import ue.core.report.dao.CategoryAnalyseDao;
import ue.core.report.vo.CategoryAnalyseGrowUpVo;

public final class LoadCategoryAnalyseGrowUpReportAsyncTask extends
        BaseAsyncTask {

    /**
     * Shared filter templates for start date, end date, category name, goods id and brand names;
     * this class never reads them, so they only matter if they are placed in the array handed to
     * the constructor.
     */
    public static final FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0, "");
    public static final FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0, "");
    public static final FieldFilter goodsCategoryNameFieldFilter = FieldFilter.eq("goodsCategoryName", null);
    public static final FieldFilter goodsIdFieldFilter = FieldFilter.eq("goodsId", null);
    public static final FieldFilter brandNamesFieldFilter = FieldFilter.eq("brandNames", null);

    public LoadCategoryAnalyseGrowUpReportAsyncTask(Context context, FieldFilter[] fieldFilters) {
        super(context);
        this.fieldFilters = fieldFilters;
    }

    @Override
    protected Object doInBackground(
            Object[] params) {
        return loadGrowUpReport((Void[]) params);
    }

    protected LoadCategoryAnalyseGrowUpReportAsyncTaskResult loadGrowUpReport(
            Void... params) {

        CategoryAnalyseDao dao = getDao(CategoryAnalyseDao.class);
        LoadCategoryAnalyseGrowUpReportAsyncTaskResult result;
        // Each branch assigns result, so the single return always has a value; the Exception catch
        // must stay after the narrower ones, since Java rejects a catch that an earlier supertype
        // catch already covers.
        try {

            List<CategoryAnalyseGrowUpVo> list = dao.findGrowUp(fieldFilters);
            result = new LoadCategoryAnalyseGrowUpReportAsyncTaskResult(list);

        } catch (DbException e) {
            LogUtils.e(
                    "Encountered a db error when loading category analysis growUp report.",
                    e);
            result = new LoadCategoryAnalyseGrowUpReportAsyncTaskResult(
                    AsyncTaskResult.ERROR_DB);

        } catch (HttpException e) {
            LogUtils.e(
                    "Encountered a network error when loading category analysis growUp report.",
                    e);
            result = new LoadCategoryAnalyseGrowUpReportAsyncTaskResult(
                    toErrorStatus(e));

        } catch (Exception e) {
            LogUtils.e(
                    "Encountered an unknown error when loading category analysis growUp report.",
                    e);
            result = new LoadCategoryAnalyseGrowUpReportAsyncTaskResult(
                    AsyncTaskResult.ERROR);
        }
        return result;
    }

    private FieldFilter[] fieldFilters;

}
