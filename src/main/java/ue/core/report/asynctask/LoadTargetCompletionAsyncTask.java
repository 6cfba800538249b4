/*
 * Loads one page of target-completion report rows plus one summary count object on a background
 * thread and wraps them in a LoadTargetCompletionAsyncTaskResult. The constructor fixes the
 * dimension, filters, orders and a Pageable built from the page size. doInBackground hands them to
 * TargetCompletionDao.findPage and parses the JSON text under two keys of the returned map into a
 * row list and a count object. Database, HTTP and any other exceptions raised inside the try block
 * are logged and converted into an error-status result rather than propagated. The public static
 * filter and order constants are for callers assembling the arrays passed to the constructor; this
 * class does not read them itself.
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
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadTargetCompletionAsyncTaskResult;
import ue.core.report.dao.TargetCompletionDao;
import ue.core.report.vo.TargetCompletionCountVo;
import ue.core.report.vo.TargetCompletionVo;

public final class LoadTargetCompletionAsyncTask extends BaseAsyncTask {

    public static final FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0);

    public static final FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0);

    public static final FieldFilter departmentIdFieldFilter = FieldFilter.eq("departmentId", "");

    public static final FieldOrder[] receivableMoneyAscOrders = {FieldOrder.asc("receivableMoney")};

    public static final FieldOrder[] receivableMoneyDescOrders = {FieldOrder.desc("receivableMoney")};

    public static final FieldOrder[] objectiveAscOrders = {FieldOrder.asc("objective")};

    public static final FieldOrder[] objectiveDescOrders = {FieldOrder.desc("objective")};

    public static final FieldOrder[] rateAscOrders = {FieldOrder.asc("rate")};

    public static final FieldOrder[] rateDescOrders = {FieldOrder.desc("rate")};

    private static final List<FieldFilter> noFilters = Arrays.asList(new FieldFilter[0]);

    private String dimension;

    private FieldFilter[] fieldFilters;

    private FieldOrder[] fieldOrders;

    private Pageable pageable;

    public LoadTargetCompletionAsyncTask(Context context, String dimension, int pageSize, FieldFilter[] fieldFilters,
                                         FieldOrder[] fieldOrders) {
        super(context);
        this.dimension = dimension;
        this.fieldFilters = fieldFilters;
        this.fieldOrders = fieldOrders;
        // A fresh Pageable is created per task from the requested page size, and findPage receives
        // this instance together with the filters and orders.
        this.pageable = new Pageable(pageSize);
    }

    @Override
    protected LoadTargetCompletionAsyncTaskResult doInBackground(Void... params) {
        LoadTargetCompletionAsyncTaskResult result;
        TargetCompletionCountVo countVo = null;
        TargetCompletionDao dao = getDao(TargetCompletionDao.class);

        try {
            // findPage returns an untyped map whose values are read with toString and then parsed
            // as JSON, so each entry must hold JSON text of the expected shape.
            HashMap resultMap = dao.findPage(this.dimension, fieldFilters, fieldOrders, pageable);
            // A missing or null "rsTargetCompletion" entry yields a null list rather than an empty
            // one, so consumers of the result must null-check the rows.
            List<TargetCompletionVo> targetCompletionVos =
                    resultMap.get("rsTargetCompletion") != null ?
                            JSONUtils.parseArray(resultMap.get("rsTargetCompletion").toString(),
                                    TargetCompletionVo.class) : null;
            // The count is parsed as a single object, not a list, and is likewise null when
            // "cTargetCompletion" is absent.
            countVo =
                    resultMap.get("cTargetCompletion") != null ?
                            JSONUtils.parseObject(resultMap.get("cTargetCompletion").toString(),
                                    TargetCompletionCountVo.class) : null;
            result = new LoadTargetCompletionAsyncTaskResult(targetCompletionVos, countVo);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading targetCompletion report.", e);
            result = new LoadTargetCompletionAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading targetCompletion report.", e);
            // The HTTP failure is turned into a status by the inherited toErrorStatus, while
            // database and unknown failures use the fixed codes ERROR_DB and ERROR.
            result = new LoadTargetCompletionAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading targetCompletion report.", e);
            result = new LoadTargetCompletionAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
