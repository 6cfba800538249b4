/*
 * Loads a page of pre-receipt records from TruckSaleReportDao for a dimension, in the background.
 * The constructor merges two filter sources into one array. The first is the set of filters
 * TypeUtils.toFieldFilterArray builds from the name and code search templates, the keyword and the
 * filter parameters; the second is any ready-made filters the caller passes. loadReceiptList sends
 * the merged array, the orders and a Pageable to findPreReceiptPage, then parses the
 * "rsPreReceiptList" JSON entry into PreReceiptVo objects. The public start and end date filter
 * constants are not read within this class.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.biz.vo.PreReceiptVo;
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
import ue.core.report.asynctask.result.LoadPreReceiptReceiptListAsyncTaskResult;
import ue.core.report.dao.TruckSaleReportDao;

/**
 * 加载预收款订单列表异步任务
 */
public class LoadPreReceiptReceiptListAsyncTask extends BaseAsyncTask {

    /**
     * 开始时间过滤条件
     */
    public static final FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0, "");

    /**
     * 结束时间过滤条件
     */
    public static final FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0, "");

    /**
     * 过滤首字点字过滤条件
     */
    private static final List<FieldFilter> searchFilters = Arrays.asList(
            FieldFilter.like("name", null),
            FieldFilter.like("code", null)
    );

    /**
     * Holds the combined filters, with the built ones first and the caller's extra ones after
     * them.
     */
    private FieldFilter[] fieldFilters;

    private String dimension;

    private FieldOrder[] orders;

    private Pageable pageable;

    public LoadPreReceiptReceiptListAsyncTask(Context androidContext, int pageSize, String keyword, String dimension, FieldFilterParameter[] fieldFiltersParameter, FieldFilter[] fieldFilters, FieldOrder[] orders) {
        super(androidContext);
        this.dimension=dimension;
        // The keyword and parameter filters are built first, so any caller-supplied filters end up
        // after them.
        this.fieldFilters = TypeUtils.toFieldFilterArray(searchFilters, keyword, fieldFiltersParameter);
        // ArrayUtils.isNotEmpty is false for both null and a zero-length array, and either case
        // leaves the built array unchanged. Otherwise addAll returns a new array with both parts
        // in order; for example, built [a, b] plus passed [c] gives [a, b, c].
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            this.fieldFilters = ArrayUtils.addAll(this.fieldFilters, fieldFilters);
        }
        this.orders = orders;
        // Only the page size is set on the Pageable.
        this.pageable = new Pageable(pageSize);
    }

    /**
     * 加载预收款列表
     *
     * @return 结果
     */
    protected LoadPreReceiptReceiptListAsyncTaskResult loadReceiptList(Void... params) {
        LoadPreReceiptReceiptListAsyncTaskResult result;
        TruckSaleReportDao dao = getDao(TruckSaleReportDao.class);
        try {
            HashMap<String, Object> wrapper = dao.findPreReceiptPage(dimension,fieldFilters, orders, pageable);
            // A missing "rsPreReceiptList" entry yields a null list, not an empty one.
            List<PreReceiptVo> receiptList=wrapper.get("rsPreReceiptList") != null ? JSONUtils.parseArray(wrapper.get("rsPreReceiptList").toString(), PreReceiptVo.class) : null;
            result = new LoadPreReceiptReceiptListAsyncTaskResult(receiptList);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading pre receipt.", e);
            result = new LoadPreReceiptReceiptListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading pre receipt.", e);
            result = new LoadPreReceiptReceiptListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading pre receipt.", e);
            result = new LoadPreReceiptReceiptListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Hands the cast parameters on, though loadReceiptList does not use them.
        return loadReceiptList((Void[]) params);
    }
}
