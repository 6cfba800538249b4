/*
 * Fetches day-by-day sales totals for a date range in the background, optionally narrowed by a
 * group key and a filter key. The three constructors differ only in how many of those keys they
 * set. Keys left unset stay null and reach SaleTotalDao.findDaily as null. The returned map yields
 * daily rows under "rsSaleTotal" and objective rows under "rsObjective", each parsed from JSON,
 * and any exception is turned into a result with an error status.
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
import ue.core.report.asynctask.result.LoadSaleTotalDailyListAsyncTaskResult;
import ue.core.report.dao.SaleTotalDao;
import ue.core.report.vo.SaleTotalDayVo;
import ue.core.report.vo.SaleTotalObjectiveVo;

/**
 * 销售统计，按每天统计
 */
public final class LoadSaleTotalDailyListAsyncTask extends BaseAsyncTask {

    /**
     * Both keys are optional, and a null value goes straight to the DAO, which decides how an
     * absent key is treated.
     */
    private String groupKey;
    private String filterKey;

    /**
     * The dates are kept as strings and are neither parsed nor checked here, so their format must
     * be the one the DAO expects.
     */
    private String startDate;
    private String endDate;

    public LoadSaleTotalDailyListAsyncTask(Context context, String startDate, String endDate) {
        super(context);

        this.startDate = startDate;
        this.endDate = endDate;
    }

    public LoadSaleTotalDailyListAsyncTask(Context context, String startDate, String endDate, String groupKey) {
        super(context);

        this.startDate = startDate;
        this.endDate = endDate;
        this.groupKey = groupKey;
    }

    public LoadSaleTotalDailyListAsyncTask(Context context, String startDate, String endDate, String groupKey, String filterKey) {
        super(context);

        this.startDate = startDate;
        this.endDate = endDate;
        this.groupKey = groupKey;
        this.filterKey = filterKey;
    }

    protected LoadSaleTotalDailyListAsyncTaskResult loadSaleTotalDailyList(Void... params) {
        SaleTotalDao dao = getDao(SaleTotalDao.class);

        LoadSaleTotalDailyListAsyncTaskResult asyncTaskResult = null;
        try {
            // The two lists are parsed independently, so a missing key leaves only that list null.
            // The result is built even when both lists are null.
            HashMap datas = dao.findDaily(startDate, endDate, groupKey, filterKey);

            List<SaleTotalDayVo> data = null;
            if (datas.get("rsSaleTotal") != null) {
                data = JSONUtils.parseArray(datas.get("rsSaleTotal").toString(), SaleTotalDayVo.class);
            }

            List<SaleTotalObjectiveVo> objectives = null;
            if (datas.get("rsObjective") != null) {
                objectives = JSONUtils.parseArray(datas.get("rsObjective").toString(), SaleTotalObjectiveVo.class);
            }

            asyncTaskResult = new LoadSaleTotalDailyListAsyncTaskResult(data, objectives);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading enterprise user.", e);
            asyncTaskResult = new LoadSaleTotalDailyListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading enterprise user.", e);
            asyncTaskResult = new LoadSaleTotalDailyListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading enterprise user.", e);
            asyncTaskResult = new LoadSaleTotalDailyListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return asyncTaskResult;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadSaleTotalDailyList((Void[]) params);
    }
}
