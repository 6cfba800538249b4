/*
 * Loads one page of the customer debt report and its totals on a background thread.
 * loadCustomerDebt makes two calls on CustomerReceivableAndDebtReportDao with the same filters:
 * findDebtPage for the rows, then getCustomerReceivableAndDebtReportCount for the totals. If
 * either call throws, the page already fetched is dropped and only a status is returned.
 * DbException maps to ERROR_DB. Every other exception, network ones included, maps to ERROR.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadCustomerDebtReportAsyncTaskResult;
import ue.core.report.dao.CustomerReceivableAndDebtReportDao;
import ue.core.report.vo.CustomerReceivableAndDebtReportCountVo;
import ue.core.report.vo.CustomerReceivableAndDebtReportVo;

public final class LoadCustomerDebtReportAsyncTask extends BaseAsyncTask {
	
	private Pageable pageable;
	private FieldFilter[] fieldFilters;
	private FieldOrder[] orders;
	
	@SuppressWarnings("unchecked")
	private static final List<FieldFilter> defaultFilters=Arrays.asList(new FieldFilter[]{});
	/**
	 * Sorts descending on debt_money. The second argument, "bc", is passed through to FieldOrder
	 * as it stands.
	 */
	public final static FieldOrder[] debtMoneyDescOrders = new FieldOrder[] { FieldOrder.desc("debt_money", "bc")};

	public LoadCustomerDebtReportAsyncTask(Context context, int pageSize, FieldFilter[] fieldFilters, FieldOrder[] orders) {
		super(context);
		this.fieldFilters = fieldFilters;
		this.orders = orders;
		this.pageable = new Pageable(pageSize);	
	}
	
	protected LoadCustomerDebtReportAsyncTaskResult loadCustomerDebt(Void... values){
		
		LoadCustomerDebtReportAsyncTaskResult result = null;
		CustomerReceivableAndDebtReportDao customerReceivableAndDebtReportDao = getDao(CustomerReceivableAndDebtReportDao.class);
		
		try {
			// The page and the totals come from separate calls. The totals take only the filters,
			// not the page, so they cover every matching row rather than this page alone.
			List<CustomerReceivableAndDebtReportVo> customerReceivableAndDebtReports = customerReceivableAndDebtReportDao.findDebtPage(fieldFilters, orders, pageable);
			CustomerReceivableAndDebtReportCountVo customerReceivableAndDebtReportCountVo = customerReceivableAndDebtReportDao.getCustomerReceivableAndDebtReportCount(fieldFilters);
			result = new LoadCustomerDebtReportAsyncTaskResult(customerReceivableAndDebtReports, customerReceivableAndDebtReportCountVo);
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when loading customer debt report.", e);
			result = new LoadCustomerDebtReportAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (Exception e) {
			// There is no separate HttpException branch. Any exception other than DbException ends
			// here and yields ERROR, never a toErrorStatus status.
			LogUtils.e("Encountered an unknown error when loading customer debt.", e);
			result = new LoadCustomerDebtReportAsyncTaskResult(AsyncTaskResult.ERROR);
		}
		return result;
	}
	
	@Override
	protected Object doInBackground(Object[] values) {
		return loadCustomerDebt((Void[]) values);
	}
}
