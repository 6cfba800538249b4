/*
 * Loads one management report object for a set of field filters on a background thread, and wraps
 * either the report or an error status in a result object. The constructor stores the filter
 * array. doInBackground forwards to loadReport, which asks ManageReportDao.find for the report and
 * catches every failure. The four public filter constants cover the startDate, endDate, brandNames
 * and factory fields, and nothing inside this class reads them.
 */
package ue.core.report.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadManageReportAsyncTaskResult;
import ue.core.report.dao.ManageReportDao;
import ue.core.report.vo.ManageReportVo;

/**
 * 加载管理动态报表异步任务
 */
public class LoadManageReportAsyncTask extends BaseAsyncTask {

    /**
     * 开始时间过滤条件
     */
    public static final FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0, "");

    /**
     * 结束时间过滤条件
     */
    public static final FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0, "");

    /**
     * 品牌过滤条件
     */
    public static final FieldFilter brandNamesFieldFilter = FieldFilter.eq("brandNames", "");

    /**
     * 往来单位过滤条件
     */
    public static final FieldFilter factoryFieldFilter = FieldFilter.eq("factory", "");

    /**
     * Passed to the DAO exactly as given, so handling of a null or empty array is left to
     * ManageReportDao.find.
     */
    private FieldFilter[] fieldFilters;

    public LoadManageReportAsyncTask(Context androidContext, FieldFilter[] fieldFilters) {
        super(androidContext);
        this.fieldFilters = fieldFilters;
    }

    /**
     * 加载管理动态报表
     *
     * @return 结果
     */
    protected LoadManageReportAsyncTaskResult loadReport(Void... params) {
        LoadManageReportAsyncTaskResult result;
        ManageReportDao manageReportDao = getDao(ManageReportDao.class);
        try {
            ManageReportVo report = manageReportDao.find(fieldFilters);
            result = new LoadManageReportAsyncTaskResult(report);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading manage report.", e);
            result = new LoadManageReportAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading manage report.", e);
            result = new LoadManageReportAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading manage report.", e);
            result = new LoadManageReportAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The task parameters are cast to Void[] and handed on, but loadReport never reads them.
        return loadReport((Void[]) params);
    }

}
