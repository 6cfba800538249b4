/*
 * Loads a single ReportVo in the background through ReportDao.find and wraps it in a
 * LoadReportAsyncTaskResult. The class is final and declares no fields. doInBackground delegates
 * to loadReport, which maps database, network and other failures to ERROR_DB, a status from
 * toErrorStatus, and ERROR respectively.
 */
package ue.core.report.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadReportAsyncTaskResult;
import ue.core.report.dao.ReportDao;
import ue.core.report.vo.ReportVo;

public final class LoadReportAsyncTask extends BaseAsyncTask {
    public LoadReportAsyncTask(Context context) {
        super(context);
    }
    @Override
    protected Object doInBackground(Object... args) {
        return loadReport((Void[]) args);
    }
    protected LoadReportAsyncTaskResult loadReport(Void... args) {
        LoadReportAsyncTaskResult result;
        ReportDao reportDao = getDao(ReportDao.class);

        try {
            // find takes no arguments, so the task has no query settings; whatever it returns,
            // including null, is wrapped as it is.
            ReportVo report = reportDao.find();

            result = new LoadReportAsyncTaskResult(report);
        } catch (DbException dbe) {
            LogUtils.e("Encountered a db error when loading enterprise user.", dbe);
            result = new LoadReportAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException he) {
            LogUtils.e("Encountered a network error when loading enterprise user.", he);
            result = new LoadReportAsyncTaskResult(toErrorStatus(he));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading enterprise user.", e);
            result = new LoadReportAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }
}
