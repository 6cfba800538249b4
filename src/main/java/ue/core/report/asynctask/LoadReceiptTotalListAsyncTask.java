/*
 * Loads receipt totals on a background thread from ReceiptTotalDao and packs them into a
 * LoadReceiptTotalListAsyncTaskResult. The constructors only store a type and up to two dates.
 * doInBackground hands off to loadReceiptTotalList, which calls findPage once, turns the JSON
 * under "rsReceiptTotal" into ReceiptTotalVo items and the JSON under "count" into one CountVo,
 * and builds the result from both. A failure produces a result holding an error status instead of
 * propagating the exception.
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
import ue.core.report.asynctask.result.LoadReceiptTotalListAsyncTaskResult;
import ue.core.report.dao.ReceiptTotalDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.ReceiptTotalVo;

public class LoadReceiptTotalListAsyncTask extends BaseAsyncTask {
    /**
     * Type strings kept with the task; the constructors store whatever type they are given without
     * checking it against these values.
     */
    public static String TYPE_RECEIPT = "receipt";
    public static String TYPE_PRE_RECEIPT = "preReceipt";
    /**
     * Dates that a shorter constructor leaves unset stay null and reach findPage as null.
     */
    private String startDate;
    private String endDate;
    private String type;

    public LoadReceiptTotalListAsyncTask(Context context, String type) {
        super(context);
        this.type = type;
    }

    public LoadReceiptTotalListAsyncTask(Context context, String type, String startDate) {
        super(context);
        this.type = type;
        this.startDate = startDate;
}

public LoadReceiptTotalListAsyncTask(Context context, String type, String startDate, String endDate) {
        super(context);
        this.type = type;
        this.startDate = startDate;
        this.endDate = endDate;
    }



    @Override
    protected Object doInBackground(Object... args) {
        return loadReceiptTotalList((Void[]) args);
    }

    protected LoadReceiptTotalListAsyncTaskResult loadReceiptTotalList(Void... args) {
        LoadReceiptTotalListAsyncTaskResult result;
        ReceiptTotalDao receiptTotalDao = getDao(ReceiptTotalDao.class);

        try {
            // One DAO call returns the raw map; each value is read by key and converted with
            // toString before JSON parsing.
            HashMap<String, Object> resultMap = receiptTotalDao.findPage(this.type, this.startDate,  this.endDate);
            List<ReceiptTotalVo> rsReceipt = null;
            CountVo count = null;
            // A missing or null entry leaves the list null in the result rather than empty, so the
            // result can carry a null list next to a set count.
            if(resultMap.get("rsReceiptTotal") != null)
                rsReceipt = JSONUtils.parseArray(resultMap.get("rsReceiptTotal").toString(), ReceiptTotalVo.class);

            if(resultMap.get("count") != null)
                count = JSONUtils.parseObject(resultMap.get("count").toString(), CountVo.class);
            result = new LoadReceiptTotalListAsyncTaskResult(rsReceipt, count);
        } catch (DbException dbe) {
            LogUtils.e("Encountered a db error when loading Receipt Total List.", dbe);
            result = new LoadReceiptTotalListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException he) {
            LogUtils.e("Encountered a network error when loading Receipt Total List.", he);
            result = new LoadReceiptTotalListAsyncTaskResult(toErrorStatus(he));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading Receipt Total List.", e);
            result = new LoadReceiptTotalListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        // Every branch assigns result, so the method returns a non-null result whether the load
        // succeeds or fails.
        return result;
    }
}
