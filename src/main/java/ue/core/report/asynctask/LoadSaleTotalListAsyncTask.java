/*
 * Loads overall sales totals in the background through SaleTotalDao.findPage, optionally split by
 * a group key and narrowed by a filter key. Rows come from the map entry "rsSaleTotal" and a count
 * summary from "count"; both are parsed from JSON and left null when absent. Exceptions are caught
 * and mapped to an error status on the returned result, so the caller checks the status instead of
 * catching.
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
import ue.core.report.asynctask.result.LoadSaleTotalListAsyncTaskResult;
import ue.core.report.dao.SaleTotalDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleTotalVo;

/**
 * 销售统计
 */
public final class LoadSaleTotalListAsyncTask extends BaseAsyncTask {

    /**
     * The constructors set none, one or both of these keys, and any key not set stays null and
     * reaches the DAO as null.
     */
    private String groupKey;
    private String filterKey;

    public LoadSaleTotalListAsyncTask(Context context) {
        super(context);
    }

    public LoadSaleTotalListAsyncTask(Context context, String groupKey) {
        super(context);
        this.groupKey = groupKey;
    }

    public LoadSaleTotalListAsyncTask(Context context, String groupKey, String filterKey) {
        super(context);
        this.groupKey = groupKey;
        this.filterKey = filterKey;
    }

    protected LoadSaleTotalListAsyncTaskResult loadSaleTotalList(Void... params) {
        SaleTotalDao dao = getDao(SaleTotalDao.class);

        LoadSaleTotalListAsyncTaskResult asyncTaskResult = null;
        try {
            // Unlike the paged loaders, this call sends no filters, orders or page size, only the
            // two keys.
            HashMap datas = dao.findPage(groupKey, filterKey);

            List<SaleTotalVo> data = null;
            if (datas.get("rsSaleTotal") != null) {
                data = JSONUtils.parseArray(datas.get("rsSaleTotal").toString(), SaleTotalVo.class);
            }

            CountVo count = null;
            // The count entry here is named "count" and is parsed as a single object, whereas the
            // order list and order detail loaders read an array of CountVo.
            if (datas.get("count") != null) {
                count = JSONUtils.parseObject(datas.get("count").toString(), CountVo.class);
            }

            asyncTaskResult = new LoadSaleTotalListAsyncTaskResult(data, count);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading enterprise user.", e);
            asyncTaskResult = new LoadSaleTotalListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading enterprise user.", e);
            asyncTaskResult = new LoadSaleTotalListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading enterprise user.", e);
            asyncTaskResult = new LoadSaleTotalListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return asyncTaskResult;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadSaleTotalList((Void[]) params);
    }
}
