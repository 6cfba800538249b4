/*
 * Loads one page of clear receipt totals for a salesman from TruckSaleReportDao. The constructor
 * merges the search over name and code, the filter parameters and any extra filters into one
 * array, keeps the orders and a Pageable, and loadClearReceiptList passes them with salemanId to
 * findClearReceiptPage. The JSON text under "rsReceiptList" is parsed into ReceiptTotalOrderVo
 * objects; errors are logged and mapped to status codes.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadClearReceiptListAsyncTaskResult;
import ue.core.report.dao.TruckSaleReportDao;
import ue.core.report.vo.ReceiptTotalOrderVo;

/**
 * 分页加载配送销售清单
 */
public class LoadClearReceiptListAsyncTask extends BaseAsyncTask {

	/**
	 * Public date filter templates; the constructor does not add them, so they apply only when
	 * passed in filters.
	 */
	public static final FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0, "");
	public static final FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0, "");
	/**
	 * Like filters on name and code, shared by every instance and handed to TypeUtils together
	 * with searchText and parameters.
	 */
	private static final List<FieldFilter> searchFilters = Arrays.asList(
					FieldFilter.like("name",null),
					FieldFilter.like("code",null)
	);
	
	/**
	 * page is passed straight to Pageable; salemanId is kept and sent first to
	 * findClearReceiptPage.
	 */
	public LoadClearReceiptListAsyncTask(Context context, int page, String searchText, String salemanId,
			FieldFilterParameter[] parameters, FieldFilter[] filters, FieldOrder[] orders) {

		super(context);
		this.salemanId = salemanId;
		this.fieldFilters = TypeUtils.toFieldFilterArray(searchFilters, searchText,parameters);
		// Skipped when filters is null or empty; otherwise addAll returns a new array with the
		// TypeUtils filters first and the extra filters after them.
		if (ArrayUtils.isNotEmpty(filters))
			this.fieldFilters = ArrayUtils.addAll(this.fieldFilters, filters);
		this.fieldOrders = orders;
		this.pageable = new Pageable(page);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadClearReceiptList((Void[]) params);
	}

	@SuppressWarnings("unchecked")
	protected LoadClearReceiptListAsyncTaskResult loadClearReceiptList(Void... params) {

		TruckSaleReportDao dao = getDao(TruckSaleReportDao.class);
		LoadClearReceiptListAsyncTaskResult result;

		try {
			HashMap<String, Object> resultMap = dao.findClearReceiptPage(salemanId, fieldFilters, fieldOrders, pageable);

			// Stays null when the map has no "rsReceiptList" entry, so the result can carry a null
			// list rather than an empty one.
			List<ReceiptTotalOrderVo> value = null;
			if (resultMap.get("rsReceiptList") != null) {
				value = JSONUtils.parseArray(resultMap.get("rsReceiptList").toString(),
						ReceiptTotalOrderVo.class);
			}
			result = new LoadClearReceiptListAsyncTaskResult(value);

		} catch (DbException e) {
			LogUtils.e(
					"Encountered a db error when loading clear receipt.", e);
			result = new LoadClearReceiptListAsyncTaskResult(
					AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			LogUtils.e(
					"Encountered a network error when loading clear receipt.", e);
			result = new LoadClearReceiptListAsyncTaskResult(
					toErrorStatus(e));

		} catch (Exception e) {
			LogUtils.e(
					"Encountered an unknown error when loading clear receipt.", e);
			result = new LoadClearReceiptListAsyncTaskResult(
					AsyncTaskResult.ERROR);
		}
		return result;
	}

	private FieldFilter[] fieldFilters;
	private FieldOrder[] fieldOrders;
	private Pageable pageable;
	private String salemanId;

}
