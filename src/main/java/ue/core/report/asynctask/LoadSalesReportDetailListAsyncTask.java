/*
 * Loads one page of sales-report detail rows for a chosen list type off the main thread. The
 * public string constants name the list types and the type values within them, and the static
 * filters are templates for the type and date-range conditions. The constructor stores the
 * caller's filters and orders as given and fixes the page size. The background step passes the
 * list type and these values to SalesReportDao, parses the rsList entry into rows and maps any
 * failure to an error-status result.
 */
package ue.core.report.asynctask;

import android.content.Context;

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
import ue.core.report.asynctask.result.LoadSalesReportDetailListAsyncTaskResult;
import ue.core.report.dao.SalesReportDao;
import ue.core.report.vo.SalesReportDetailListVo;

public final class LoadSalesReportDetailListAsyncTask extends
		BaseAsyncTask {

	public static String TYPE_ALL = "all";// 全部
	public static String TYPE_CREATE = "create";// 新下单销售单数量
	public static String TYPE_APPROVED = "approved";// 已批准
	public static String TYPE_SHIPPED = "shipped";// 已出货
	public static String LIST_TYPE_ORDER = "order";// 销售
	
	
	public static String TYPE_ALLOUT = "allOut";// 全部
    /**
     * TYPE_SHIPPED2 holds the same string as TYPE_SHIPPED, so the two cannot be told apart by
     * value.
     */
    public static String TYPE_SHIPPED2 = "shipped";//  出货单
    public static String TYPE_UNRECEIPT = "unReceipt";// 未收款
    public static String TYPE_RECEIPT = "receipt";// 已收款
    public static String LIST_TYPE_ORDER_OUT = "orderOut";// 销售出货
    
    
    public static String TYPE_PRERECEIPT = "preReceipt";// 预收款 
    public static String TYPE_OUTRECEIPT = "outReceipt";// 出货收款 
    public static String TYPE_CLEARRECEIPT = "clearReceipt";// 清帐收款
    /**
     * LIST_TYPE_RECEIPT and TYPE_RECEIPT hold the same string, so a value compared against both
     * matches both.
     */
    public static String LIST_TYPE_RECEIPT = "receipt";// 收款


	

	/**
	 * Equality template on type with a null value; like the date templates, it is a single static
	 * instance shared by every task.
	 */
	public static final FieldFilter typeFieldFilter = FieldFilter.eq(
            "type", null, "");
	public static final FieldFilter startDateFieldFilter = FieldFilter.ge(
			"startDate", 0, "");
	public static final FieldFilter endDateFieldFilter = FieldFilter.le(
			"endDate", 0, "");

	

	private String listType;
	private FieldFilter[] fieldFilters;
	private FieldOrder[] orders;
	private Pageable pageable;

	public LoadSalesReportDetailListAsyncTask(Context context, int size,
			String listType,FieldFilter[] fieldFilters, FieldOrder[] orders) {
		super(context);
		// listType is sent to the DAO with each query alongside the filters and is not checked
		// against the constants above.
		this.listType = listType;
		this.fieldFilters = fieldFilters;
		this.orders = orders;
		this.pageable = new Pageable(size);

	}

	@Override
	protected Object doInBackground(Object[] objects) {
		return this.loadSalesReportDetailList((Void[]) objects);
	}

	protected LoadSalesReportDetailListAsyncTaskResult loadSalesReportDetailList(
			Void... params) {

		SalesReportDao dao = this.getDao(SalesReportDao.class);
		LoadSalesReportDetailListAsyncTaskResult result = null;

		try {
			HashMap<String, Object> resultMap = dao.findDetailPage(listType,this.fieldFilters,
					this.orders, this.pageable);
			List<SalesReportDetailListVo> salesReportDetailListVos = null;
			// salesReportDetailListVos stays null if rsList is absent. The second result argument is always null from
			// this task.
			if (resultMap.get("rsList") != null) {
				String rsPage = resultMap.get("rsList").toString();
				salesReportDetailListVos = JSONUtils.parseArray(rsPage,
						SalesReportDetailListVo.class);
			}
			result = new LoadSalesReportDetailListAsyncTaskResult(salesReportDetailListVos,null);

		} catch (DbException e) {
			LogUtils.e("Encountered a db error when loading sales report list.",
					e);
			result = new LoadSalesReportDetailListAsyncTaskResult(
					AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			LogUtils.e(
					"Encountered a network error when loading sales report list.", e);
			result = new LoadSalesReportDetailListAsyncTaskResult((this.toErrorStatus(e)));
		} catch (Exception e) {
			LogUtils.e(
					"Encountered an unknown error when loading sales report list.", e);
			// Exceptions not caught above, such as any raised while parsing rsList, end here as
			// ERROR, so a result is returned on every path.
			result = new LoadSalesReportDetailListAsyncTaskResult(AsyncTaskResult.ERROR);
		}

		return result;
	}

}
