/*
 * Loads one page of slow-selling goods for the category analysis: the constructor builds the
 * task's filter array, keeps the sort orders and makes a Pageable from the page size, and
 * loadUnsalableReport sends all three to CategoryAnalyseDao.findUnsalable. The list it gets back
 * becomes the result, while errors are logged and reported as status codes. Unlike the dated
 * reports, it exposes no start or end date filters.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadCategoryAnalyseUnsalableReportAsyncTaskResult;
import ue.core.report.dao.CategoryAnalyseDao;
import ue.core.report.vo.CategoryAnalyseUnsalableVo;

public final class LoadCategoryAnalyseUnsalableReportAsyncTask extends
        BaseAsyncTask {

    public static final FieldFilter goodsCategoryNameFieldFilter = FieldFilter.eq("goodsCategoryName", null);
    public static final FieldFilter goodsIdFieldFilter = FieldFilter.eq("goodsId", null);
    public static final FieldFilter brandNamesFieldFilter = FieldFilter.eq("brandNames", null);
    /**
     * Ready-made single-field sort orders on noOrderDays, ascending or descending, that can be
     * passed as orders.
     */
    public static final FieldOrder[] noOrderDaysAscOrders =     {FieldOrder.asc("noOrderDays")};
    public static final FieldOrder[] noOrderDaysDescOrders =    {FieldOrder.desc("noOrderDays")};

    public LoadCategoryAnalyseUnsalableReportAsyncTask(Context context, int pageSize, String searchText, FieldFilter[] filters, FieldOrder[] orders) {
        super(context);
        // The three leading arguments are null, so only filters is given to TypeUtils to build the
        // stored array.
        this.fieldFilters = TypeUtils.toFieldFilterArray(null, null, null, filters);
        this.fieldOrders = orders;
        // Each task holds its own Pageable instance, made from pageSize.
        this.pageable = new Pageable(pageSize);
    }

    @Override
    protected Object doInBackground(
            Object[] params) {
        return loadUnsalableReport((Void[]) params);
    }

    protected LoadCategoryAnalyseUnsalableReportAsyncTaskResult loadUnsalableReport(
            Void... params) {

        CategoryAnalyseDao dao = getDao(CategoryAnalyseDao.class);
        LoadCategoryAnalyseUnsalableReportAsyncTaskResult result;
        try {

            // The variable is named vo but holds the whole page as a list, passed to the result
            // without a null or empty check.
            List<CategoryAnalyseUnsalableVo> vo = dao.findUnsalable(fieldFilters, fieldOrders, pageable);
            result = new LoadCategoryAnalyseUnsalableReportAsyncTaskResult(vo);

        } catch (DbException e) {
            LogUtils.e(
                    "Encountered a db error when loading category analysis unsalable report.",
                    e);
            result = new LoadCategoryAnalyseUnsalableReportAsyncTaskResult(
                    AsyncTaskResult.ERROR_DB);

        } catch (HttpException e) {
            LogUtils.e(
                    "Encountered a network error when loading category analysis unsalable report.",
                    e);
            result = new LoadCategoryAnalyseUnsalableReportAsyncTaskResult(
                    toErrorStatus(e));

        } catch (Exception e) {
            LogUtils.e(
                    "Encountered an unknown error when loading category analysis unsalable report.",
                    e);
            result = new LoadCategoryAnalyseUnsalableReportAsyncTaskResult(
                    AsyncTaskResult.ERROR);
        }
        return result;
    }

    private FieldFilter[] fieldFilters;
    private FieldOrder[] fieldOrders;
    private Pageable pageable;
}
