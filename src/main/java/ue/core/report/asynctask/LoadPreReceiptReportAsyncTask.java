/*
 * Loads one page of the pre-receipt report from PreReceiptReportDao in the background, together
 * with its summary. The constructor fixes every query input (dimension, filters, orders and page
 * size), and findPage receives them unchanged. The returned map carries the rows as a JSON array
 * under "rsPreReceiptList" and one summary object under "cPreReceiptList". These are parsed into
 * ReceiptReportVo items and a ReceiptReportCountVo and wrapped in the result, while any failure
 * becomes an error-status result.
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
import ue.core.report.asynctask.result.LoadPreReceiptReportAsyncTaskResult;
import ue.core.report.dao.PreReceiptReportDao;
import ue.core.report.vo.ReceiptReportCountVo;
import ue.core.report.vo.ReceiptReportVo;

/**
 * 加载预收款动态报表异步任务
 */
public final class LoadPreReceiptReportAsyncTask extends BaseAsyncTask {
    /**
     * 过滤首字点字过滤条件
     */
    private static final List<FieldFilter> searchFilters = Arrays.asList(new FieldFilter[0]);
    /**
     * Stored as passed, with no keyword filters added, so a null array goes straight to the DAO.
     */
    private FieldFilter[] fieldFilters;

    private FieldOrder[] orders;

    private Pageable pageable;

    /**
     * Sent as the first argument to findPage, ahead of the filters.
     */
    private String dimension;

    public LoadPreReceiptReportAsyncTask(Context androidContext, int pageSize, String dimension, FieldFilter[] fieldFilters, FieldOrder[] orders) {
        super(androidContext);
        this.fieldFilters = fieldFilters;
        this.orders = orders;
        this.pageable = new Pageable(pageSize);
        this.dimension = dimension;
    }

    /**
     * 加载预收款动态报表
     *
     * @return 结果
     */
    protected LoadPreReceiptReportAsyncTaskResult loadReport(Void... params) {
        LoadPreReceiptReportAsyncTaskResult result;
        PreReceiptReportDao preReceiptReportDao = getDao(PreReceiptReportDao.class);
        List<ReceiptReportVo> resultList;
        ReceiptReportCountVo receiptCountVo;
        try {
            HashMap<String, Object> wrapper = preReceiptReportDao.findPage(dimension, fieldFilters, orders, pageable);
            // Either entry may be absent, and then its value in the result is null. Rows and
            // summary are parsed independently, so one can be present without the other.
            resultList = wrapper.get("rsPreReceiptList") != null ? JSONUtils.parseArray(wrapper.get("rsPreReceiptList").toString(), ReceiptReportVo.class) : null;
            receiptCountVo = wrapper.get("cPreReceiptList") != null ? JSONUtils.parseObject(wrapper.get("cPreReceiptList").toString(), ReceiptReportCountVo.class) : null;
            result = new LoadPreReceiptReportAsyncTaskResult(resultList, receiptCountVo);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading pre receipt report.", e);
            result = new LoadPreReceiptReportAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading pre receipt report.", e);
            result = new LoadPreReceiptReportAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading pre receipt report.", e);
            result = new LoadPreReceiptReportAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Forwards the cast parameters, which loadReport leaves unused.
        return loadReport((Void[]) params);
    }
}
