/*
 * Loads the per-employee commission calculations for a month: calculateMonth and keyword go to
 * CommissionCalculateTotalDao.findDetailList, and the JSON text under "rsCalculateDtl" is parsed
 * into EmployeeCommissionCalculate entities for the result. Failures are logged and turned into
 * status-only results.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.sql.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.entity.EmployeeCommissionCalculate;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadCommissionCalculateListAsyncTaskResult;
import ue.core.report.dao.CommissionCalculateTotalDao;

/**
 * 加载提成计算
 */
public final class LoadCommissionCalculateListAsyncTask extends BaseAsyncTask {

	/**
	 * calculateMonth is a java.sql.Date, as imported above, not the java.util.Date of the detail
	 * task; a plain java.util.Date will not compile here without conversion.
	 */
	public LoadCommissionCalculateListAsyncTask(Context context, Date calculateMonth, String keyword) {
		super(context);
		this.calculateMonth = calculateMonth;
		this.keyword = keyword;
	}
	
	@Override
	protected Object doInBackground(Object[] params) {

		return loadCommissionCalculateList((Void[]) params);
	}
	
	@SuppressWarnings("unchecked")
	protected LoadCommissionCalculateListAsyncTaskResult loadCommissionCalculateList(Void... params) {

		CommissionCalculateTotalDao dao = getDao(CommissionCalculateTotalDao.class);
		LoadCommissionCalculateListAsyncTaskResult result;

		try {
			// A null resultMap would make the get below throw, and the generic catch would turn
			// that into ERROR.
			HashMap<String, Object> resultMap = dao.findDetailList(calculateMonth, keyword);

			// Left null when the map holds no "rsCalculateDtl", so the result may carry a null
			// list.
			List<EmployeeCommissionCalculate> value = null;
			if (resultMap.get("rsCalculateDtl") != null) {
				value = JSONUtils.parseArray(resultMap.get("rsCalculateDtl").toString(),
						EmployeeCommissionCalculate.class);
			}
			result = new LoadCommissionCalculateListAsyncTaskResult(value);

		} catch (DbException e) {
			LogUtils.e(
					"Encountered a db error when loading commissionCalculateList.", e);
			result = new LoadCommissionCalculateListAsyncTaskResult(
					AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			LogUtils.e(
					"Encountered a network error when loading commissionCalculateList.", e);
			result = new LoadCommissionCalculateListAsyncTaskResult(
					toErrorStatus(e));

		} catch (Exception e) {
			LogUtils.e(
					"Encountered an unknown error when loading commissionCalculateList.", e);
			result = new LoadCommissionCalculateListAsyncTaskResult(
					AsyncTaskResult.ERROR);
		}
		return result;
	}

	private Date calculateMonth;
	private String keyword;
}
