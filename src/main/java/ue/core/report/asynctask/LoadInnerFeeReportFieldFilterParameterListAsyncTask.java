/*
 * Loads the filter parameters available to the internal fee report from InnerFeeReportDao, keyed
 * by the inherited name field, and returns them or an error status in the shared result type.
 */
package ue.core.report.asynctask;

import java.util.List;

import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.dao.InnerFeeReportDao;

public final class LoadInnerFeeReportFieldFilterParameterListAsyncTask extends LoadFieldFilterParameterListAsyncTask {

	public LoadInnerFeeReportFieldFilterParameterListAsyncTask() {
		super();
	}

	@Override
	protected Object doInBackground(Object... params) {
		return loadFieldFilterParameterList((Void[]) params);
	}

	@Override
	public List<String> getFieldFilterParameterNames() {
		// Returns the DAO's static list itself, the same reference on every call.
		return InnerFeeReportDao.fieldFilterParameterNames;
	}

	/**
	 * Failures other than DbException, network ones included, all map to ERROR, since no
	 * HttpException catch exists here.
	 */
	protected LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameterList(Void... params) {
		InnerFeeReportDao dao = getDao(InnerFeeReportDao.class);
		try {
			List<FieldFilterParameter> fieldFilterParameters = dao.getFieldFilterParameters(name);
			return new LoadFieldFilterParameterListAsyncTaskResult(fieldFilterParameters);
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when loading field filter parameters.", e);
			return new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading field filter parameters.", e);
			return new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR);
		}
	}
}
