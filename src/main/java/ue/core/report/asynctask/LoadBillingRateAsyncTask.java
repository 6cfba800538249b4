/*
 * Background task that loads one page of a billing-rate report and builds a result object from it.
 * The dao returns a map, and its row-list and count entries are parsed from JSON into value
 * objects. Each failure is logged and returned as an error status rather than thrown, so every
 * path returns a result.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadBillingRateAsyncTaskResult;
import ue.core.report.dao.BillingRateDao;
import ue.core.report.vo.BillingRateCountVo;
import ue.core.report.vo.BillingRateVo;

/**
 * 加载开单率报表.
 * 
 */
public final class LoadBillingRateAsyncTask extends BaseAsyncTask {

    /**
     * Public filter templates built with 0 and an empty string. The constructor does not add them,
     * so a caller must put any such filter into fieldFilters itself.
     */
    public static final FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0, "");
	public static final FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0, "");
	private static final List<FieldFilter> noFilters = Arrays.asList(new FieldFilter[0]);
	private FieldFilter[] fieldFilters;
	private FieldOrder[] orders;
	private Pageable pageable;

	/**
	 * pageSize is the only value given to Pageable. The filter and order arrays are stored as
	 * given and passed to findPage when the task runs.
	 */
	public LoadBillingRateAsyncTask(Context context, int pageSize, FieldFilter[] fieldFilters, FieldOrder[] orders) {
		super(context);
		this.fieldFilters = fieldFilters;
		this.orders = orders;
		this.pageable = new Pageable(Integer.valueOf(pageSize));
	}
	
	protected LoadBillingRateAsyncTaskResult loadBillingRate(Void... params) {
		BillingRateDao billingRateDao = getDao(BillingRateDao.class);
		LoadBillingRateAsyncTaskResult result;
		try {
			HashMap<String, Object> billingRateMap = billingRateDao.findPage(fieldFilters, orders, pageable);
			List<BillingRateVo> billingRateVoList = null;
			// A missing key or a null value leaves that part of the result null instead of
			// failing. The value's toString text is what gets parsed, so it must be JSON.
			if (billingRateMap.get("rsBillingRateList") != null) {
				billingRateVoList = JSONUtils.parseArray(billingRateMap.get("rsBillingRateList").toString(), BillingRateVo.class);
			}
			BillingRateCountVo billingRateCountVo = null;
			if (billingRateMap.get("cBillingRateList") != null) {
				billingRateCountVo = JSONUtils.parseObject(billingRateMap.get("cBillingRateList").toString(), BillingRateCountVo.class);
			}
			result = new LoadBillingRateAsyncTaskResult(billingRateVoList, billingRateCountVo);
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when loading billingRate report.", e);
			result = new LoadBillingRateAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when loading billingRate report.", e);
			result = new LoadBillingRateAsyncTaskResult(this.toErrorStatus(e));
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading billingRate report.", e);
			result = new LoadBillingRateAsyncTaskResult(AsyncTaskResult.ERROR);
		}
		return result;
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		// params is only cast here; loadBillingRate ignores it.
		return loadBillingRate((Void[]) params);
	}
}
