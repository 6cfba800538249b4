/*
 * Loads one page of stock proportion rows plus the overall stock money sum, optionally limited to
 * one warehouse. Sort options come from the public one-element order arrays on stock quantity and
 * stock money. The constructor may append a warehouse equality filter, and it fixes the page size.
 * The background step asks StockReportDao for a map, parses the row list from JSON and the sum as
 * a BigDecimal, and wraps both. Any failure is logged and becomes an error-status result.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadStockProportionAsyncTaskResult;
import ue.core.report.dao.StockReportDao;
import ue.core.report.vo.StockProportionVo;

public final class LoadStockProportionAsyncTask extends BaseAsyncTask {

	/**
	 * Each array holds exactly one FieldOrder; for example stockQtyAscOrders sorts by stockQty,
	 * smallest first.
	 */
	public static final FieldOrder[] stockQtyAscOrders = new FieldOrder[] { FieldOrder
            .asc("stockQty") };
	public static final FieldOrder[] stockQtyDescOrders = new FieldOrder[] { FieldOrder
            .desc("stockQty") };
	public static final FieldOrder[] stockMoneyAscOrders = new FieldOrder[] { FieldOrder
			.asc("stockMoney") };
	public static final FieldOrder[] stockMoneyDescOrders = new FieldOrder[] { FieldOrder
			.desc("stockMoney") };
	
	/**
	 * Warehouse equality template with no value; the constructor builds its own warehouse filter
	 * instead of setting this shared one.
	 */
	public static final FieldFilter warehouseFilters = FieldFilter.eq(
            "warehouse", null);

	private static final List<FieldFilter> emptyFilters = Arrays.asList();


	private FieldFilter[] fieldFilters;
	private FieldOrder[] orders;
	private Pageable pageable;

	public LoadStockProportionAsyncTask(Context context, int size,
			String warehouse, FieldFilter[] fieldFilters, FieldOrder[] orders) {
		super(context);
		this.fieldFilters = fieldFilters;
		// A null warehouse leaves fieldFilters as given. Otherwise a warehouse filter for this task
		// takes the value and is appended to a new array, even for an empty string.
		if(warehouse!=null){
            // ArrayUtils.add copies into a new array one element longer, e.g. two caller filters
            // become three with the warehouse last; a null caller array gives a one-element array.
            this.fieldFilters = ArrayUtils.add(this.fieldFilters,
                    FieldFilter.eq("warehouse", warehouse));
        }
		this.orders = orders;
		this.pageable = new Pageable(size);

	}

	@Override
	protected Object doInBackground(Object[] objects) {
		return this.loadStockProportion((Void[]) objects);
	}

	protected LoadStockProportionAsyncTaskResult loadStockProportion(
			Void... params) {

		StockReportDao dao = this.getDao(StockReportDao.class);
		LoadStockProportionAsyncTaskResult result = null;

		try {
			HashMap<String, Object> resultMap = dao.findProportion(
					this.fieldFilters, this.orders, this.pageable);
			List<StockProportionVo> stockProportionVos = null;
			// sumStockMoney starts at zero, so a missing sumStockMoney reports 0 rather than null, while
			// stockProportionVos stays null when its list is absent.
			BigDecimal sumStockMoney = BigDecimal.ZERO;
			if (resultMap.get("rsProportionList") != null) {
				stockProportionVos = JSONUtils.parseArray(resultMap
						.get("rsProportionList").toString(),
						StockProportionVo.class);
			}
			if (resultMap.get("sumStockMoney") != null) {
				// The sum is read through toString, so both a numeric value and numeric text work,
				// e.g. 1250.50 gives a BigDecimal of 1250.50; non-numeric text throws
				// NumberFormatException, which is caught below as ERROR.
				sumStockMoney = new BigDecimal(resultMap.get("sumStockMoney")
						.toString());
			}
			result = new LoadStockProportionAsyncTaskResult(stockProportionVos,sumStockMoney);

		} catch (DbException e) {
			LogUtils.e("Encountered a db error when loading stock report.", e);
			result = new LoadStockProportionAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when loading stock report.",
					e);
			result = new LoadStockProportionAsyncTaskResult(
					(this.toErrorStatus(e)));
		} catch (Exception e) {
			LogUtils.e(
					"Encountered an unknown error when loading stock report.", e);
			result = new LoadStockProportionAsyncTaskResult(AsyncTaskResult.ERROR);
		}

		return result;
	}

}
