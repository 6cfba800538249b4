/*
 * Loads daily receipt totals for a date range from ReceiptTotalDao in the background. The type
 * string is passed to findDaily as given, and the class defines TYPE_RECEIPT and TYPE_PRE_RECEIPT
 * as values for it. Three constructors take the type and the dates, plus an optional filter key
 * and an optional filter value; anything left out stays null and is still passed to findDaily.
 * loadDailyList parses the "rsReceiptTotal" JSON array from the returned map into
 * ReceiptTotalDayVo rows, and every failure is turned into an error-status result.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadReceiptTotalDailyListAsyncTaskResult;
import ue.core.report.dao.ReceiptTotalDao;
import ue.core.report.vo.ReceiptTotalDayVo;

public class LoadReceiptTotalDailyListAsyncTask extends BaseAsyncTask {
    /**
     * These fields are public static but not final, so any code can reassign them, which changes
     * the value that later callers read.
     */
    public static String TYPE_RECEIPT = "receipt";
    public static String TYPE_PRE_RECEIPT = "preReceipt";
    /**
     * Not validated here and passed straight to findDaily.
     */
    private String type;

    /**
     * Dates are kept as strings and passed on with no parsing or range check.
     */
    private String startDate;

    private String endDate;

    private String filterKey;

    private String filterValue;

    public LoadReceiptTotalDailyListAsyncTask(Context androidContext, String type, String startDate, String endDate) {
        super(androidContext);
        this.type = type;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /**
     * With this constructor filterValue stays null, and that null is sent to findDaily.
     */
    public LoadReceiptTotalDailyListAsyncTask(Context androidContext, String type, String startDate, String endDate, String filterKey) {
        super(androidContext);
        this.type = type;
        this.startDate = startDate;
        this.endDate = endDate;
        this.filterKey = filterKey;
    }

    /**
     * The only constructor that sets every field.
     */
    public LoadReceiptTotalDailyListAsyncTask(Context androidContext, String type, String startDate, String endDate, String filterKey, String filterValue) {
        super(androidContext);
        this.type = type;
        this.startDate = startDate;
        this.endDate = endDate;
        this.filterKey = filterKey;
        this.filterValue = filterValue;
    }

    /**
     * 加载收款每日汇总列表
     *
     * @return 结果
     */
    protected LoadReceiptTotalDailyListAsyncTaskResult loadDailyList(Void... params) {
        LoadReceiptTotalDailyListAsyncTaskResult result;
        ReceiptTotalDao dao = getDao(ReceiptTotalDao.class);
        try {
            // A null filter key or value left by the shorter constructors reaches the DAO
            // unchanged.
            HashMap<String, Object> wrapper = dao.findDaily(type, startDate, endDate, filterKey, filterValue);
            // A missing "rsReceiptTotal" entry yields a null list rather than an empty one.
            List<ReceiptTotalDayVo> resultList = wrapper.get("rsReceiptTotal") != null ? JSONUtils.parseArray(wrapper.get("rsReceiptTotal").toString(), ReceiptTotalDayVo.class) : null;
            result = new LoadReceiptTotalDailyListAsyncTaskResult(resultList);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading Receipt Total Daily.", e);
            result = new LoadReceiptTotalDailyListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading Receipt Total Daily.", e);
            result = new LoadReceiptTotalDailyListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading Receipt Total Daily.", e);
            result = new LoadReceiptTotalDailyListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Forwards the cast parameters, which loadDailyList never reads.
        return loadDailyList((Void[]) params);
    }
}
