/*
 * Background task that loads daily sales totals and objective rows for a date range, a category
 * and an optional keyword. The dao returns a map, and its two JSON entries become lists of value
 * objects. Each failure is logged and returned as an error result, so callers check the result
 * status instead of catching exceptions.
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
import ue.core.report.asynctask.result.LoadBillingTotalDailyListAsyncTaskResult;
import ue.core.report.dao.BillingTotalDao;
import ue.core.report.vo.SaleTotalDayVo;
import ue.core.report.vo.SaleTotalObjectiveVo;

/**
 * 加载营业报表日统计
 * 
 */
public class LoadBillingTotalDailyListAsyncTask extends BaseAsyncTask {

	private String startDate;
	private String endDate;
	private String category;
	private String keyword;

	/**
	 * keyword stays null with this constructor and is passed to findDaily as null.
	 */
	public LoadBillingTotalDailyListAsyncTask(Context context, String startDate, String endDate, String category) {
		super(context);
		this.startDate = startDate;
		this.endDate = endDate;
		this.category = category;
	}
	
	public LoadBillingTotalDailyListAsyncTask(Context context, String startDate, String endDate, String category, String keyword) {
		super(context);
		this.startDate = startDate;
		this.endDate = endDate;
		this.category = category;
		this.keyword = keyword;
	}

	protected LoadBillingTotalDailyListAsyncTaskResult loadBillingTotalDaily(Void... params) {
		BillingTotalDao billingTotalDao = getDao(BillingTotalDao.class);
		try {
			// All four fields go to the dao unchanged, so null or empty dates are passed through
			// as they are.
			HashMap<String, Object> billingTotalMap = billingTotalDao.findDaily(this.startDate, this.endDate, this.category, this.keyword);
			List<SaleTotalDayVo> billingTotalDailyList = null;
			// An absent or null entry leaves its list null, so a result can hold one list and not
			// the other.
			if (billingTotalMap.get("rsSaleTotal") != null) {
				billingTotalDailyList = JSONUtils.parseArray(billingTotalMap.get("rsSaleTotal").toString(), SaleTotalDayVo.class);
			}
			List<SaleTotalObjectiveVo> saleTotalObjectiveList = null;
			if (billingTotalMap.get("rsObjective") != null) {
				saleTotalObjectiveList = JSONUtils.parseArray(billingTotalMap.get("rsObjective").toString(), SaleTotalObjectiveVo.class);
			}
			return new LoadBillingTotalDailyListAsyncTaskResult(billingTotalDailyList, saleTotalObjectiveList);
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when loading Billing Total Daily.", e);
			return new LoadBillingTotalDailyListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when loading Billing Total Daily.", e);
			return new LoadBillingTotalDailyListAsyncTaskResult(this.toErrorStatus(e));
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading Billing Total Daily.", e);
			return new LoadBillingTotalDailyListAsyncTaskResult(AsyncTaskResult.ERROR);
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// The cast params array is not read by loadBillingTotalDaily.
		return this.loadBillingTotalDaily((Void[]) params);
	}
}
