/*
 * Loads the commission calculation totals, optionally narrowed by a keyword, through
 * CommissionCalculateTotalDao.findPage. The JSON text under "rsCalculate" is parsed into
 * CommissionCalculateTotalVo objects and wrapped in the result, and any failure is logged and
 * mapped to a status code.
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
import ue.core.report.asynctask.result.LoadCommissionCalculateTotalAsyncTaskResult;
import ue.core.report.dao.CommissionCalculateTotalDao;
import ue.core.report.vo.CommissionCalculateTotalVo;

/**
 * 加载提成计算
 */
public final class LoadCommissionCalculateTotalAsyncTask extends BaseAsyncTask {

	/**
	 * Leaves keyword null, so findPage is called with null; what that selects is decided by the
	 * DAO.
	 */
	public LoadCommissionCalculateTotalAsyncTask(Context context) {
		super(context);
	}
	public LoadCommissionCalculateTotalAsyncTask(Context context, String keyword) {
		super(context);
		this.keyword = keyword;
	}

	@Override
	protected Object doInBackground(Object[] params) {

		return loadCommissionCalculateTotal((Void[]) params);
	}
	
	@SuppressWarnings("unchecked")
	protected LoadCommissionCalculateTotalAsyncTaskResult loadCommissionCalculateTotal(Void... params) {

		CommissionCalculateTotalDao dao = getDao(CommissionCalculateTotalDao.class);
		LoadCommissionCalculateTotalAsyncTaskResult result;

		try {
			// findPage takes only the keyword; no Pageable or filters are passed from this task.
			HashMap<String, Object> resultMap = dao.findPage(keyword);

			// Null stays when the map lacks "rsCalculate", and that null is what the result
			// receives.
			List<CommissionCalculateTotalVo> value = null;
			if (resultMap.get("rsCalculate") != null) {
				value = JSONUtils.parseArray(resultMap.get("rsCalculate").toString(),
						CommissionCalculateTotalVo.class);
			}
			result = new LoadCommissionCalculateTotalAsyncTaskResult(value);

		} catch (DbException e) {
			LogUtils.e(
					"Encountered a db error when loading commissionCalculateTotal.", e);
			result = new LoadCommissionCalculateTotalAsyncTaskResult(
					AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			LogUtils.e(
					"Encountered a network error when loading commissionCalculateTotal.", e);
			result = new LoadCommissionCalculateTotalAsyncTaskResult(
					toErrorStatus(e));

		} catch (Exception e) {
			LogUtils.e(
					"Encountered an unknown error when loading commissionCalculateTotal.", e);
			result = new LoadCommissionCalculateTotalAsyncTaskResult(
					AsyncTaskResult.ERROR);
		}
		return result;
	}
	/**
	 * The only query input; set only by the second constructor.
	 */
	private String keyword;
}
