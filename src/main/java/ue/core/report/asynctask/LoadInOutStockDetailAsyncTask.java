/*
 * Loads one page of in/out stock detail rows for a given stock type and warehouse. The constructor
 * builds the filter array from base like filters on type and warehouse, the keyword, configured
 * parameters and enabled filters, and keeps stockType and warehouseCode as separate fields.
 * loadInOutStockDetailList passes all of them with the orders and page to
 * InOutStockTotalDao.findDetail, which returns a typed list directly, so no JSON parsing happens
 * here; failures become status codes.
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
import ue.core.report.asynctask.result.LoadInOutStockDetailAsyncTaskResult;
import ue.core.report.dao.InOutStockTotalDao;
import ue.core.report.vo.InOutStockDetailVo;

/**
 * 加载进销存明细数据
 * 
 */
public final class LoadInOutStockDetailAsyncTask extends BaseAsyncTask {

	/**
	 * 日期-升序排序字段数组
	 */
	public final static FieldOrder[] createDateAscOrders = new FieldOrder[] { FieldOrder.asc("create_date", "i") };
	/**
	 * 日期-降序排序字段数组
	 */
	public final static FieldOrder[] createDateDescOrders = new FieldOrder[] { FieldOrder.desc("create_date", "i") };
	/**
	 * 基础过滤字段
	 */
	private static final List<FieldFilter> searchFieldFilters = Arrays.asList(
			FieldFilter.like("type", null, "i"), 
			FieldFilter.like("warehouse", null, "i"));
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
	 * 出入库类型
	 */
	private String stockType;
	/**
	 * 仓库编码
	 */
	private String warehouseCode;

	/**
	 * stockType and warehouseCode are neither turned into filters nor null-checked; they reach
	 * findDetail as their own arguments ahead of the filters. The public createDateAscOrders and
	 * createDateDescOrders arrays fit fieldOrders.
	 */
	public LoadInOutStockDetailAsyncTask(Context context, int loadedPage, String searchKeyword,
			String stockType,String warehouseCode, FieldFilterParameter[] fieldFilterParameters,FieldFilter[] enableFieldFilters,FieldOrder[] fieldOrders) {
		super(context);
		this.fieldFilters = TypeUtils.toFieldFilterArray(searchFieldFilters, searchKeyword, fieldFilterParameters,enableFieldFilters);
		this.fieldOrders = fieldOrders;
		this.pageable = new Pageable(loadedPage);
		this.stockType = stockType;
		this.warehouseCode = warehouseCode;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object doInBackground(Object... params) {
		return loadInOutStockDetailList((Void[]) params);
	}

	/**
	 * 加载进销存明细列表
	 * 
	 * @param params
	 *            无意义
	 * @return 加载进销存明细列表的异步任务结果
	 */
	protected LoadInOutStockDetailAsyncTaskResult loadInOutStockDetailList(Void... params) {
		InOutStockTotalDao dao = getDao(InOutStockTotalDao.class);
		try {
			// The DAO list is wrapped as is; this result carries no count, unlike the tasks that
			// parse one from a map.
			List<InOutStockDetailVo> stockList = dao.findDetail(stockType,warehouseCode, fieldFilters,fieldOrders, pageable);
			return new LoadInOutStockDetailAsyncTaskResult(stockList);
		} catch (DbException e) {
			// Database errors give ERROR_DB, network errors the status from toErrorStatus,
			// anything else ERROR.
			LogUtils.e("Encountered a db error when loading InOutStockDetail list.", e);
			return new LoadInOutStockDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when loading InOutStockDetail list.", e);
			return new LoadInOutStockDetailAsyncTaskResult(toErrorStatus(e));
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading InOutStockDetail list.", e);
			return new LoadInOutStockDetailAsyncTaskResult(AsyncTaskResult.ERROR);
		}
	}

}
