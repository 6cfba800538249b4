/*
 * Background task that loads the item lines of one order. findOrderDetail returns a map; its JSON
 * detail rows become SaleTotalOrderDetailVo objects and its count entry becomes a list of CountVo.
 * Each failure is logged and returned as an error result rather than thrown.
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
import ue.core.report.asynctask.result.LoadBillingTotalOrderDetailAsyncTaskResult;
import ue.core.report.dao.BillingTotalDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleTotalOrderDetailVo;

/**
 * 加载营业统计单品详细信息
 * 
 */
public class LoadBillingTotalOrderDetailAsyncTask extends BaseAsyncTask {

	private String orderId;

	/**
	 * The order id is passed to the dao unchanged, null included.
	 */
	public LoadBillingTotalOrderDetailAsyncTask(Context context, String orderId) {
		super(context);
		this.orderId = orderId;
	}

	protected LoadBillingTotalOrderDetailAsyncTaskResult loadOrderDetail(Void... params) {
		BillingTotalDao billingTotalDao = getDao(BillingTotalDao.class);
		LoadBillingTotalOrderDetailAsyncTaskResult result;
		try {
			HashMap<String, Object> billingTotalMap = billingTotalDao.findOrderDetail(this.orderId);
			List<SaleTotalOrderDetailVo> saleTotalOrderDetailVoList = null;
			if (billingTotalMap.get("rsOrderDetails") != null) {
				// An absent or null entry leaves its list null in the result instead of raising an
				// error.
				saleTotalOrderDetailVoList = JSONUtils.parseArray(billingTotalMap.get("rsOrderDetails").toString(), SaleTotalOrderDetailVo.class);
			}
			List<CountVo> countVoList = null;
			if (billingTotalMap.get("cOrderDetails") != null) {
				// Here counts are parsed as a list, not as the single object
				// LoadBillingTotalListAsyncTask builds.
				countVoList = JSONUtils.parseArray(billingTotalMap.get("cOrderDetails").toString(), CountVo.class);
			}
			result = new LoadBillingTotalOrderDetailAsyncTaskResult(saleTotalOrderDetailVoList, countVoList);
		} catch (DbException e) {
			// DbException and its subclasses become ERROR_DB. HttpException is mapped by
			// toErrorStatus. The broad Exception catch stays last so the earlier ones remain
			// reachable.
			LogUtils.e("Encountered a db error when loading Billing Total Order Detail.", e);
			result = new LoadBillingTotalOrderDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when loading Billing Total Order Detail.", e);
			result = new LoadBillingTotalOrderDetailAsyncTaskResult(this.toErrorStatus(e));
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading Billing Total Order Detail.", e);
			result = new LoadBillingTotalOrderDetailAsyncTaskResult(AsyncTaskResult.ERROR);
		}
		return result;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return this.loadOrderDetail((Void[]) params);
	}
}
