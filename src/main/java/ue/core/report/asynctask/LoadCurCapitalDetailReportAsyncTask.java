/*
 * Fetches the current capital detail for one key under a set of filters on a background thread.
 * doInBackground calls loadCurCapitalDetail, which passes the key and the filters to
 * CurCapitalDao.findDetail and wraps the single detail object it returns. A failure is logged and
 * mapped to ERROR_DB, a status from toErrorStatus, or ERROR, checked in that order.
 */
package ue.core.report.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadCurCapitalDetailReportAsyncTaskResult;
import ue.core.report.dao.CurCapitalDao;
import ue.core.report.vo.CurCapitalDetailVo;

public final class LoadCurCapitalDetailReportAsyncTask extends BaseAsyncTask {
	
	/**
	 * Start and end date filter templates built with zero and an empty string as extra arguments.
	 * Being static, each instance is shared by every user of this class.
	 */
	public final static FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0,"");
	public final static FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0,"");
	
	private FieldFilter[] fieldFilters;
	private String key;

	public LoadCurCapitalDetailReportAsyncTask(Context context, String key, FieldFilter[] fieldFilters) {
		super(context);
		this.key=key;
		this.fieldFilters = fieldFilters;
	}
	
	protected LoadCurCapitalDetailReportAsyncTaskResult loadCurCapitalDetail(Void... values){
		
		LoadCurCapitalDetailReportAsyncTaskResult result = null;
		CurCapitalDao curCapitalDao = getDao(CurCapitalDao.class);
		
		try {
			// The key and the filters reach the DAO exactly as the constructor received them. No
			// null or empty check is made here.
			CurCapitalDetailVo curCapitalDetailVo = curCapitalDao.findDetail(this.key, fieldFilters);
			result = new LoadCurCapitalDetailReportAsyncTaskResult(curCapitalDetailVo);
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when loading curCapital detail report.", e);
			result = new LoadCurCapitalDetailReportAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when loading curCapital detail report.", e);
			result = new LoadCurCapitalDetailReportAsyncTaskResult(toErrorStatus(e));
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading curCapital detail report.", e);
			result = new LoadCurCapitalDetailReportAsyncTaskResult(AsyncTaskResult.ERROR);
		}
		return result;
	}
	
	@Override
	protected Object doInBackground(Object[] values) {
		return loadCurCapitalDetail((Void[]) values);
	}
}
