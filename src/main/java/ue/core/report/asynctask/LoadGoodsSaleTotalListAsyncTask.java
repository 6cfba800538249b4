/*
 * Loads one page of per-goods sales totals. The constructor merges the base like filters on goods
 * fields, the keyword, configured parameters and caller-enabled filters into one array through
 * TypeUtils, and wraps the page number in a Pageable. doInBackground calls loadGoodsSaleTotalList,
 * which asks GoodsSaleTotalDao for the page, parses the JSON text in the returned map into a row
 * list and a count object, and reports database, network or other failures as status codes.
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
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadGoodsSaleTotalListAsyncTaskResult;
import ue.core.report.dao.GoodsSaleTotalDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleGoodsVo;

/**
 *销售统计-加载当页数据
 */
public final class LoadGoodsSaleTotalListAsyncTask extends BaseAsyncTask {
	/**
	 * 开始日期
	 */
	public final static FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0);
	/**
	 * 结束日期
	 */
	public final static FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0);
	/**
	 * 实收金额-升序排序字段数组
	 */
	public final static FieldOrder[] receivableMoneyAscOrders = new FieldOrder[] { FieldOrder.asc("receivableMoney") };
	/**
	 * 实收金额-降序排序字段数组
	 */
	public final static FieldOrder[] receivableMoneyDescOrders = new FieldOrder[] { FieldOrder.desc("receivableMoney") };
	/**
	 * 退单金额-升序排序字段数组
	 */
	public final static FieldOrder[] returnMoneyAscOrders = new FieldOrder[] { FieldOrder.asc("returnMoney") };
	/**
	 * 退单金额-降序排序字段数组
	 */
	public final static FieldOrder[] returnMoneyDescOrders = new FieldOrder[] { FieldOrder.desc("returnMoney") };
	/**
	 * 销售数量-升序排序字段数组
	 */
	public final static FieldOrder[] saleQtyAscOrders = new FieldOrder[] { FieldOrder.asc("saleQty") };
	/**
	 * 销售数量-降序排序字段数组
	 */
	public final static FieldOrder[] saleQtyDescOrders = new FieldOrder[] { FieldOrder.desc("saleQty") };
	/**
	 * 基础过滤字段
	 */
	private static final List<FieldFilter> searchFieldFilters = Arrays.asList(FieldFilter.like("name", null, "g"),
			FieldFilter.like("code", null, "g"), FieldFilter.like("barcode", null, "g"),
			FieldFilter.like("lu_barcode", null, "g"), FieldFilter.like("mid_barcode", null, "g"),
			FieldFilter.like("spec", null, "g"), FieldFilter.like("pinyin_acronym", null, "g"),
			FieldFilter.like("property1", null, "g"), FieldFilter.like("property2", null, "g"),
			FieldFilter.like("property3", null, "g"));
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
	 * Compared with the category task, enableFieldFilters is an extra argument handed to
	 * TypeUtils; the public startDateFieldFilter and endDateFieldFilter constants are FieldFilter
	 * values that fit it, and the public order arrays fit fieldOrders, which is stored without a
	 * check.
	 */
	public LoadGoodsSaleTotalListAsyncTask(Context context, int loadedPage, String searchKeyword,
			FieldFilterParameter[] fieldFilterParameters, FieldFilter[] enableFieldFilters,
			FieldOrder[] fieldOrders) {
		super(context);
		this.fieldFilters = TypeUtils.toFieldFilterArray(searchFieldFilters, searchKeyword, fieldFilterParameters,
				enableFieldFilters);
		this.fieldOrders = fieldOrders;
		this.pageable = new Pageable(loadedPage);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object doInBackground(Object... params) {
		// Delegates to the load method, whose result, success or error, becomes the task's return
		// value.
		return loadGoodsSaleTotalList((Void[]) params);
	}

	/**
	 * 加载商品销售统计列表
	 * 
	 * @param params
	 *            无意义
	 * @return 加载商品销售统计列表的异步任务结果
	 */
	protected LoadGoodsSaleTotalListAsyncTaskResult loadGoodsSaleTotalList(Void... params) {
		GoodsSaleTotalDao dao = getDao(GoodsSaleTotalDao.class);
		try {
			// Rows arrive under "rsGoodsSaleTotal" and the count under "cGoodsSaleTotal" as JSON
			// text; either key may be absent, leaving that part of the result null.
			HashMap<String, Object> map = dao.findPage(fieldFilters, fieldOrders, pageable);
			List<SaleGoodsVo> saleGoodsList = map.get("rsGoodsSaleTotal") == null ? null : JSONUtils.parseArray(map
					.get("rsGoodsSaleTotal").toString(), SaleGoodsVo.class);
			// Here the count is parsed with parseObject as a single JSON object, not as an array
			// whose first element is taken, so the DAO's count value must be object-shaped; a
			// parse failure falls to the generic catch and yields ERROR.
			CountVo count = map.get("cGoodsSaleTotal") == null ? null : JSONUtils.parseObject(map.get("cGoodsSaleTotal")
					.toString(), CountVo.class);
			return new LoadGoodsSaleTotalListAsyncTaskResult(saleGoodsList, count);
		} catch (DbException e) {
			// Database errors map to ERROR_DB, network errors go through the inherited
			// toErrorStatus so their status depends on the HttpException, and anything else maps
			// to ERROR.
			LogUtils.e("Encountered a db error when loading goods sale total.", e);
			return new LoadGoodsSaleTotalListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when loading goods sale total.", e);
			return new LoadGoodsSaleTotalListAsyncTaskResult(toErrorStatus(e));
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading goods sale total.", e);
			return new LoadGoodsSaleTotalListAsyncTaskResult(AsyncTaskResult.ERROR);
		}
	}
}
