/*
 * Loads the commission detail rows for one employee and month. The four constructor values go
 * unchanged to CommissionCalculateTotalDao.findCommissionDtl, the JSON text under
 * "rsCommissionDtl" in its map is parsed into CommissionCalculateDtlVo objects, and the list
 * becomes the task result; errors are logged and reported as status codes.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadCommissionCalculateDtlAsyncTaskResult;
import ue.core.report.dao.CommissionCalculateTotalDao;
import ue.core.report.vo.CommissionCalculateDtlVo;

/**
 * 加载提成计算详细
 */
public final class LoadCommissionCalculateDtlAsyncTask extends BaseAsyncTask {

	/**
	 * Nothing is checked or copied; month is kept as a reference to the caller's Date, so changing
	 * that Date before the task runs changes the query.
	 */
	public LoadCommissionCalculateDtlAsyncTask(Context context,
			String employeeId,Date month,String keyword,String type) {
		super(context);
		this.employeeId = employeeId;
		this.month = month;
		this.keyword = keyword;
		this.type = type;
	}
	
	@Override
	protected Object doInBackground(Object[] params) {

		return loadCommissionCalculateDtl((Void[]) params);
	}
	
	@SuppressWarnings("unchecked")
	protected LoadCommissionCalculateDtlAsyncTaskResult loadCommissionCalculateDtl(Void... params) {

		CommissionCalculateTotalDao dao = getDao(CommissionCalculateTotalDao.class);
		LoadCommissionCalculateDtlAsyncTaskResult result;

		try {
			HashMap<String, Object> resultMap = dao.findCommissionDtl(employeeId,month,keyword,type);

			// A missing "rsCommissionDtl" entry leaves value null, which is passed on rather than
			// an empty list.
			List<CommissionCalculateDtlVo> value = null;
			if (resultMap.get("rsCommissionDtl") != null) {
				value = JSONUtils.parseArray(resultMap.get("rsCommissionDtl").toString(),
						CommissionCalculateDtlVo.class);
			}
			result = new LoadCommissionCalculateDtlAsyncTaskResult(value);

		} catch (DbException e) {
			LogUtils.e(
					"Encountered a db error when loading commissionCalculateDtl.", e);
			result = new LoadCommissionCalculateDtlAsyncTaskResult(
					AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			LogUtils.e(
					"Encountered a network error when loading commissionCalculateDtl.", e);
			// Only HttpException keeps a detailed code via toErrorStatus; database errors map to
			// ERROR_DB and all others to ERROR.
			result = new LoadCommissionCalculateDtlAsyncTaskResult(
					toErrorStatus(e));

		} catch (Exception e) {
			LogUtils.e(
					"Encountered an unknown error when loading commissionCalculateDtl.", e);
			result = new LoadCommissionCalculateDtlAsyncTaskResult(
					AsyncTaskResult.ERROR);
		}
		return result;
	}
	private String employeeId;
	private Date month;
	private String keyword;
	private String type;


}
