/*
 * Background task that loads sales totals for a category and an optional keyword. findPage returns
 * a map whose JSON row list becomes SaleTotalVo objects and whose count entry becomes one CountVo.
 * Any failure is logged and turned into an error status on the result instead of being thrown.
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
import ue.core.report.asynctask.result.LoadBillingTotalListAsyncTaskResult;
import ue.core.report.dao.BillingTotalDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleTotalVo;

/**
 * 加载营业总计
 * 
 */
public class LoadBillingTotalListAsyncTask extends BaseAsyncTask {

	private String category;
	private String keyword;

	/**
	 * keyword stays null with this constructor and is passed to findPage as null.
	 */
	public LoadBillingTotalListAsyncTask(Context context, String category) {
		super(context);
		this.category = category;
	}
	
	public LoadBillingTotalListAsyncTask(Context context, String category, String keyword) {
		super(context);
		this.category = category;
		this.keyword = keyword;
	}

	protected LoadBillingTotalListAsyncTaskResult loadBillingTotal(Void... params) {
		BillingTotalDao billingTotalDao = getDao(BillingTotalDao.class);
		LoadBillingTotalListAsyncTaskResult result;
		try {
			HashMap<String, Object> billingTotalMap = billingTotalDao.findPage(this.category, this.keyword);
			List<SaleTotalVo> billingTotalList = null;
			if (billingTotalMap.get("rsSaleTotal") != null) {
				billingTotalList = JSONUtils.parseArray(billingTotalMap.get("rsSaleTotal").toString(), SaleTotalVo.class);
			}
			CountVo count = null;
			// Unlike the row list, count is parsed as a single object. A missing entry leaves it
			// null.
			if (billingTotalMap.get("count") != null) {
				count = JSONUtils.parseObject(billingTotalMap.get("count").toString(), CountVo.class);
			}
			result = new LoadBillingTotalListAsyncTaskResult(billingTotalList, count);
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when loading Billing Total List.", e);
			result = new LoadBillingTotalListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when loading Billing Total List.", e);
			result = new LoadBillingTotalListAsyncTaskResult(this.toErrorStatus(e));
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading Billing Total List.", e);
			result = new LoadBillingTotalListAsyncTaskResult(AsyncTaskResult.ERROR);
		}
		return result;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return this.loadBillingTotal((Void[]) params);
	}
}
