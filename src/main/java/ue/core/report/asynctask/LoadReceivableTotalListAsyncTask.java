/*
 * Loads receivable totals in the background by calling ReceivableTotalDao.findPage with an
 * optional start and end date. loadReceivableTotalList turns the JSON under "rsSaleTotal" into
 * SaleTotalVo items and the JSON under "count" into one CountVo, and returns both in a
 * LoadReceivableTotalListAsyncTaskResult. Database, network and other failures each become their
 * own error status.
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
import ue.core.report.asynctask.result.LoadReceivableTotalListAsyncTaskResult;
import ue.core.report.dao.ReceivableTotalDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleTotalVo;

public class LoadReceivableTotalListAsyncTask extends BaseAsyncTask {
    /**
     * Both dates are optional: the one-argument constructor leaves both null and the two-argument
     * constructor leaves endDate null.
     */
    private String startDate;
    private String endDate;

    public LoadReceivableTotalListAsyncTask(Context context) {
        super(context);
    }

    public LoadReceivableTotalListAsyncTask(Context context, String startDate) {
        super(context);
        this.startDate = startDate;
    }

    public LoadReceivableTotalListAsyncTask(Context context, String startDate, String endDate){
        super(context);
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    protected Object doInBackground(Object... args) {
        return loadReceivableTotalList((Void[]) args);
    }

    protected LoadReceivableTotalListAsyncTaskResult loadReceivableTotalList(Void... args) {
        LoadReceivableTotalListAsyncTaskResult result;
        ReceivableTotalDao receivableTotalDao = getDao(ReceivableTotalDao.class);

        try {
            // The key "rsSaleTotal" is also used by the daily task, but here its value is parsed
            // into SaleTotalVo rather than ReceivableTotalDayVo.
            HashMap<String, Object> resultMap = receivableTotalDao.findPage(this.startDate,  this.endDate);
            List<SaleTotalVo> rsSale = null;
            CountVo count = null;
            // Each part is parsed only when present, so either can be null while the other is set.
            if(resultMap.get("rsSaleTotal") != null)
                rsSale = JSONUtils.parseArray(resultMap.get("rsSaleTotal").toString(), SaleTotalVo.class);

            if(resultMap.get("count") != null)
                count = JSONUtils.parseObject(resultMap.get("count").toString(), CountVo.class);
            result = new LoadReceivableTotalListAsyncTaskResult(rsSale, count);
        } catch (DbException dbe) {
            LogUtils.e("Encountered a db error when loading Receivable Total List.", dbe);
            result = new LoadReceivableTotalListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException he) {
            LogUtils.e("Encountered a network error when loading Receivable Total List.", he);
            result = new LoadReceivableTotalListAsyncTaskResult(toErrorStatus(he));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading Receivable Total List.", e);
            result = new LoadReceivableTotalListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }
}
