/*
 * Loads one page of in/out stock totals for one warehouse, searchable over goods fields such as
 * code, name, barcodes and spec. The constructor combines those base like filters with the keyword
 * and configured parameters; unlike the detail task it takes no enabled filters and defines no
 * sort arrays, so fieldOrders comes wholly from the caller. loadInOutStockTotalList hands
 * warehouseCode, filters, orders and page to InOutStockTotalDao.findPage and wraps the returned
 * list, mapping failures to status codes.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadInOutStockTotalAsyncTaskResult;
import ue.core.report.dao.InOutStockTotalDao;
import ue.core.report.vo.CarInOutStockVo;

public final class LoadInOutStockTotalAsyncTask extends BaseAsyncTask {

	/**
	 * 基础过滤字段
	 */
	private static final List<FieldFilter> searchFieldFilters = Arrays.asList(FieldFilter.like("code", null, "g"),
			FieldFilter.like("name", null, "g"), 
			FieldFilter.like("barcode", null, "g"),
			FieldFilter.like("lu_barcode", null, "g"), 
			FieldFilter.like("mid_barcode", null, "g"),
			FieldFilter.like("spec", null, "g"),
			FieldFilter.like("property1", null, "g"),
			FieldFilter.like("property2", null, "g"), 
			FieldFilter.like("property3", null, "g"),
			FieldFilter.like("pinyin_acronym", null, "g"));
	/**
	 * 配置的字段过滤集合
	 */
	private FieldFilter[] fieldFilters;
	/**
	 * 查询字段排序数组
	 */
	private FieldOrder[] fieldOrders;
	/**
	 * 分页信息
	 */
	private Pageable pageable;
	/**
	 * 仓库编码
	 */
	private String warehouseCode;

	/**
	 * warehouseCode is kept apart from the filter array and given to the DAO as its first
	 * argument; a null or blank code is passed through unchanged.
	 */
	public LoadInOutStockTotalAsyncTask(Context context, int loadedPage, String searchKeyword,String warehouseCode,FieldFilterParameter[] fieldFilterParameters, FieldOrder[] fieldOrders) {
		super(context);
		this.fieldFilters = TypeUtils.toFieldFilterArray(searchFieldFilters, searchKeyword, fieldFilterParameters);
		this.fieldOrders = fieldOrders;
		this.pageable = new Pageable(loadedPage);
		this.warehouseCode = warehouseCode;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object doInBackground(Object... params) {
		return loadInOutStockTotalList((Void[]) params);
	}

	/**
	 * 加载进销存汇总列表
	 * 
	 * @param params
	 *            无意义
	 * @return 加载进销存汇总列表的异步任务结果
	 */
	protected LoadInOutStockTotalAsyncTaskResult loadInOutStockTotalList(Void... params) {
		InOutStockTotalDao dao = getDao(InOutStockTotalDao.class);
		try {
			// findPage returns the typed list, so there is no JSON step and no count; an empty
			// list is wrapped like any other.
			List<CarInOutStockVo> stockList = dao.findPage(warehouseCode, fieldFilters, fieldOrders, pageable);
			return new LoadInOutStockTotalAsyncTaskResult(stockList);
		} catch (DbException e) {
			// Database errors map to ERROR_DB, network errors to the status from toErrorStatus,
			// and anything else to ERROR.
			LogUtils.e("Encountered a db error when loading InOutStockTotal list.", e);
			return new LoadInOutStockTotalAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when loading InOutStockTotal list.", e);
			return new LoadInOutStockTotalAsyncTaskResult(toErrorStatus(e));
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading InOutStockTotal list.", e);
			return new LoadInOutStockTotalAsyncTaskResult(AsyncTaskResult.ERROR);
		}
	}

}
