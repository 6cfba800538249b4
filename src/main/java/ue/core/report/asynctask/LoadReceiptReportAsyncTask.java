/*
 * Loads one page of the receipt report from ReceiptReportDao in the background, together with its
 * summary. The constructor fixes the dimension, filters, orders and page size. loadReport passes
 * them to findPage, parses the "rsReceiptList" JSON array into ReceiptReportVo rows and parses the
 * "cReceiptList" JSON object into one ReceiptReportCountVo. The four public order arrays each hold
 * a single FieldOrder, ascending or descending on receiptMoney or receipt_profit, and any of them
 * can be passed as the orders argument. Every failure is logged and turned into an error-status
 * result.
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
import ue.core.report.asynctask.result.LoadReceiptReportAsyncTaskResult;
import ue.core.report.dao.ReceiptReportDao;
import ue.core.report.vo.ReceiptReportCountVo;
import ue.core.report.vo.ReceiptReportVo;

/**
 * 加载收款动态报表异步任务
 */
public final class LoadReceiptReportAsyncTask extends BaseAsyncTask {
    /**
     * 过滤首字点字过滤条件
     */
    private static final List<FieldFilter> searchFilters = Arrays.asList(new FieldFilter[0]);
    /**
     * Stored as passed, with no keyword filters merged in.
     */
    private FieldFilter[] fieldFilters;

    private FieldOrder[] orders;

    private Pageable pageable;

    private String dimension;

    /**
     * 收款升序
     */
    public static final FieldOrder[] receiptMoneyAscOrders = new FieldOrder[]{
            FieldOrder.asc("receiptMoney")
    };
    /**
     * 收款降序
     */
    public static final FieldOrder[] receiptMoneyDescOrders = new FieldOrder[]{
            FieldOrder.desc("receiptMoney")
    };

    /**
     * 收款利润升序
     */
    public static final FieldOrder[] receiptProfitAscOrders = new FieldOrder[]{
            FieldOrder.asc("receipt_profit")
    };
    /**
     * 收款利润降序
     */
    public static final FieldOrder[] receiptProfitDescOrders = new FieldOrder[]{
            FieldOrder.desc("receipt_profit")
    };

    /**
     * Each argument is kept as given, and only pageSize is wrapped, in a new Pageable.
     */
    public LoadReceiptReportAsyncTask(Context androidContext, int pageSize, String dimension, FieldFilter[] fieldFilters, FieldOrder[] orders) {
        super(androidContext);
        this.fieldFilters = fieldFilters;
        this.orders = orders;
        this.pageable = new Pageable(pageSize);
        this.dimension = dimension;
    }

    /**
     * 加载收款动态报表
     *
     * @return 结果
     */
    protected LoadReceiptReportAsyncTaskResult loadReport(Void... params) {
        LoadReceiptReportAsyncTaskResult result;
        ReceiptReportDao receiptReportDao = getDao(ReceiptReportDao.class);
        List<ReceiptReportVo> resultList;
        ReceiptReportCountVo receiptCountVo;
        try {
            HashMap<String, Object> wrapper = receiptReportDao.findPage(dimension, fieldFilters, orders, pageable);
            // Absent entries become null. Rows use parseArray and the summary uses parseObject,
            // because the summary is a single object rather than a list.
            resultList = wrapper.get("rsReceiptList") != null ? JSONUtils.parseArray(wrapper.get("rsReceiptList").toString(), ReceiptReportVo.class) : null;
            receiptCountVo = wrapper.get("cReceiptList") != null ? JSONUtils.parseObject(wrapper.get("cReceiptList").toString(), ReceiptReportCountVo.class) : null;
            result = new LoadReceiptReportAsyncTaskResult(resultList, receiptCountVo);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading receipt report.", e);
            result = new LoadReceiptReportAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading receipt report.", e);
            result = new LoadReceiptReportAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading receipt report.", e);
            result = new LoadReceiptReportAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Hands on the cast parameters, which loadReport does not use.
        return loadReport((Void[]) params);
    }
}
