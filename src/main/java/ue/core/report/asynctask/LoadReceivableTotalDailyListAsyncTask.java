/*
 * Fetches daily receivable totals in the background from ReceivableTotalDao.findDaily, filtered by
 * dimension, category and an optional date range. The constructors only store those strings.
 * doInBackground delegates to loadReceivableTotalDaily, which reads the JSON under "rsSaleTotal"
 * into ReceivableTotalDayVo items and wraps the list, or wraps an error status if the call throws.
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
import ue.core.report.asynctask.result.LoadReceivableTotalDailyListAsyncTaskResult;
import ue.core.report.dao.ReceivableTotalDao;
import ue.core.report.vo.ReceivableTotalDayVo;

public class LoadReceivableTotalDailyListAsyncTask extends BaseAsyncTask {
    /**
     * Passed to findDaily as given; the constructors do no checks on them.
     */
    private String dimension;
    private String category;
    /**
     * Left null by the constructors that omit them.
     */
    private String startDate;
    private String endDate;

    /**
     * Neither date is set, so findDaily receives null for both.
     */
    public LoadReceivableTotalDailyListAsyncTask(Context context, String dimension, String category) {
        super(context);
        this.dimension = dimension;
        this.category = category;
    }

    /**
     * Sets only the start date; endDate stays null.
     */
    public LoadReceivableTotalDailyListAsyncTask(Context context, String dimension, String category, String startDate) {
        super(context);
        this.dimension = dimension;
        this.category = category;
        this.startDate = startDate;
    }

    public LoadReceivableTotalDailyListAsyncTask(Context context, String dimension, String category, String startDate, String endDate){
        super(context);
        this.dimension = dimension;
        this.category = category;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    protected Object doInBackground(Object... args) {
        return loadReceivableTotalDaily((Void[]) args);
    }

    protected LoadReceivableTotalDailyListAsyncTaskResult loadReceivableTotalDaily(Void... args) {
        LoadReceivableTotalDailyListAsyncTaskResult result;
        ReceivableTotalDao receivableTotalDao = getDao(ReceivableTotalDao.class);

        try {
            // Arguments go in the order dimension, category, startDate, endDate; the two dates are
            // passed positionally, so swapping the fields changes the range queried.
            HashMap<String, Object> resultMap = receivableTotalDao.findDaily(this.dimension, this.category, this.startDate, this.endDate);
            List<ReceivableTotalDayVo> rsSale = null;
            // Only this one key is read; a missing or null entry gives a result with a null list
            // instead of an empty one.
            if(resultMap.get("rsSaleTotal") != null)
                rsSale = JSONUtils.parseArray(resultMap.get("rsSaleTotal").toString(), ReceivableTotalDayVo.class);
            result = new LoadReceivableTotalDailyListAsyncTaskResult(rsSale);
        } catch (DbException dbe) {
            LogUtils.e("Encountered a db error when loading Receivable Total Daily.", dbe);
            result = new LoadReceivableTotalDailyListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException he) {
            LogUtils.e("Encountered a network error when loading Receivable Total Daily.", he);
            result = new LoadReceivableTotalDailyListAsyncTaskResult(toErrorStatus(he));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading Receivable Total Daily.", e);
            result = new LoadReceivableTotalDailyListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }
}
