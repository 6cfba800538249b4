/*
 * Loads the current capital report list for a set of filters on a background thread.
 * doInBackground calls loadCurCapital, which hands the filters to CurCapitalDao.find and wraps the
 * returned list in a result. A DbException becomes ERROR_DB, an HttpException goes through
 * toErrorStatus, and any other exception becomes ERROR, each after being logged.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadCurCapitalReportAsyncTaskResult;
import ue.core.report.dao.CurCapitalDao;
import ue.core.report.vo.CurCapitalVo;

public final class LoadCurCapitalReportAsyncTask extends BaseAsyncTask {
	
	/**
	 * Static date-range templates that callers can place in the filter array. Every task of this
	 * class shares the same two instances.
	 */
	public final static FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0,"");
	public final static FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0,"");
	
	private FieldFilter[] fieldFilters;

	public LoadCurCapitalReportAsyncTask(Context context, FieldFilter[] fieldFilters) {
		super(context);
		this.fieldFilters = fieldFilters;
	}
	
	protected LoadCurCapitalReportAsyncTaskResult loadCurCapital(Void... values){
		
		LoadCurCapitalReportAsyncTaskResult result = null;
		CurCapitalDao curCapitalDao = getDao(CurCapitalDao.class);
		
		try {
			// A list comes back only when the query succeeds. Otherwise one of the catches
			// replaces it with a status-only result.
			List<CurCapitalVo> curCapitalVos = curCapitalDao.find(fieldFilters);
			result = new LoadCurCapitalReportAsyncTaskResult(curCapitalVos);
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when loading curCapital report.", e);
			result = new LoadCurCapitalReportAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when loading curCapital report.", e);
			result = new LoadCurCapitalReportAsyncTaskResult(toErrorStatus(e));
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading curCapital report.", e);
			result = new LoadCurCapitalReportAsyncTaskResult(AsyncTaskResult.ERROR);
		}
		return result;
	}
	
	@Override
	protected Object doInBackground(Object[] values) {
		return loadCurCapital((Void[]) values);
	}
}
