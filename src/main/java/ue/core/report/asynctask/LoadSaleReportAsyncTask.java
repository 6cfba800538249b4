/*
 * Loads a page of sales statistics in the background, grouped by a dimension the caller chooses.
 * The constructor extends the caller's type filters with a begin-status condition and a billing
 * condition. loadSaleReport passes the dimension, filters, orders and page to
 * SaleReportDao.findPage. The "rsSaleList" entry of the returned map is parsed into report rows
 * and "cSaleList" into a totals object, and an absent entry stays null. Database, network and
 * other exceptions become a result with an error status instead of propagating.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.biz.entity.Order;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadSaleReportAsyncTaskResult;
import ue.core.report.dao.SaleReportDao;
import ue.core.report.vo.SaleReportCountVo;
import ue.core.report.vo.SaleReportVo;

/**
 * 销售统计
 */
public final class LoadSaleReportAsyncTask extends BaseAsyncTask {

    private static final List<FieldFilter> filterList = Arrays.asList();
    /**
     * Shared static filter templates. The date bounds hold 0 and an empty string as placeholder
     * values, and the report type holds null. No constructor here adds them to fieldFilters, so a
     * caller must include them in typeFilters to restrict by date or by report type.
     */
    public final static FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0, "");
    public final static FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0, "");
    public final static FieldFilter reportTypeFieldFilter = FieldFilter.eq("reportType", null);
    /**
     * Sort presets for money, profit and profit rate, each a one-element array to pass as the
     * orders argument.
     */
    final static public FieldOrder[] moneyAscOrders = {FieldOrder.asc("money")};
    final static public FieldOrder[] moneyDescOrders = {FieldOrder.desc("money")};
    final static public FieldOrder[] profitAscOrders = {FieldOrder.asc("profit")};
    final static public FieldOrder[] profitDescOrders = {FieldOrder.desc("profit")};
    final static public FieldOrder[] profitRateAscOrders = {FieldOrder.asc("profitRate")};
    final static public FieldOrder[] profitRateDescOrders = {FieldOrder.desc("profitRate")};

    private FieldFilter[] fieldFilters;
    private FieldOrder[] orders;
    private Pageable pageable;
    private String dimension;

    public LoadSaleReportAsyncTask(Context context, int rows, String dimension, Order.Status beginStatus, Boolean bookkeeping, FieldFilter[] typeFilters, FieldOrder[] orders) {
        super(context);
        // ArrayUtils.add returns a new array one element longer than its input. fieldFilters
        // therefore ends as typeFilters, then the begin-status filter, then the billing filter.
        // When typeFilters is null, ArrayUtils.add starts a new one-element array instead.
        this.fieldFilters = ArrayUtils.add(typeFilters, FieldFilter.ge("beginStatus", beginStatus));
        this.fieldFilters = ArrayUtils.add(this.fieldFilters, FieldFilter.ge("ifBilling", bookkeeping));
        this.orders = orders;
        this.pageable = new Pageable(rows);
        this.dimension = dimension;
    }

    protected LoadSaleReportAsyncTaskResult loadSaleReport(Void... params) {
        SaleReportDao dao = getDao(SaleReportDao.class);

        LoadSaleReportAsyncTaskResult asyncTaskResult = null;
        try {
            // The dimension is passed through unchanged, so its valid values are whatever
            // SaleReportDao.findPage accepts.
            HashMap datas = dao.findPage(dimension, fieldFilters, orders, pageable);

            List<SaleReportVo> data = null;
            if (datas.get("rsSaleList") != null) {
                data = JSONUtils.parseArray(datas.get("rsSaleList").toString(), SaleReportVo.class);
            }

            SaleReportCountVo count = null;
            if (datas.get("cSaleList") != null) {
                count = JSONUtils.parseObject(datas.get("cSaleList").toString(), SaleReportCountVo.class);
            }

            asyncTaskResult = new LoadSaleReportAsyncTaskResult(data, count);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading receipt report.", e);
            asyncTaskResult = new LoadSaleReportAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading receipt report.", e);
            // This branch keeps a status derived from the exception through toErrorStatus; the
            // database branch and the catch-all branch use fixed codes.
            asyncTaskResult = new LoadSaleReportAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading receipt report.", e);
            asyncTaskResult = new LoadSaleReportAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return asyncTaskResult;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadSaleReport((Void[]) params);
    }

}
