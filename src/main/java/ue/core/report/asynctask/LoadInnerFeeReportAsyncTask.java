/*
 * Loads one page of the internal fee report together with its count. The constructor merges a
 * single base like filter on name with the keyword and configured parameters, keeps the caller's
 * orders, and wraps the page number in a Pageable. loadInnerFeeReportList queries
 * InnerFeeReportDao, parses the JSON text in the returned map into FeeReportVo rows and a CountVo
 * list, and passes on the first count; failures are logged and reported as status codes.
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
import ue.core.report.asynctask.result.LoadInnerFeeReportAsyncTaskResult;
import ue.core.report.dao.InnerFeeReportDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.FeeReportVo;

/**
 *内部费用报表-加载当页数据
 */
public final class LoadInnerFeeReportAsyncTask extends BaseAsyncTask {
	/**
	 * 金额-升序排序字段数组
	 */
	public final static FieldOrder[] feeMoneyAscOrders = new FieldOrder[] { FieldOrder.asc("feeMoney") };
	/**
	 * 金额-降序排序字段数组
	 */
	public final static FieldOrder[] feeMoneyDescOrders = new FieldOrder[] { FieldOrder.desc("feeMoney") };
	/**
	 * 基础过滤字段
	 */
	private static final List<FieldFilter> searchFieldFilters = Arrays.asList(FieldFilter.like("name", null));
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
	 * fieldOrders is stored as given; feeMoneyAscOrders and feeMoneyDescOrders are the sort
	 * choices this class defines for it.
	 */
	public LoadInnerFeeReportAsyncTask(Context context, int loadedPage, String searchKeyword,
			FieldFilterParameter[] fieldFilterParameters, FieldOrder[] fieldOrders) {
		super(context);
		this.fieldFilters = TypeUtils.toFieldFilterArray(searchFieldFilters, searchKeyword, fieldFilterParameters);
		this.fieldOrders = fieldOrders;
		this.pageable = new Pageable(loadedPage);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object doInBackground(Object... params) {
		// Delegates to the load method, whose result, success or error, is the task's return
		// value.
		return loadInnerFeeReportList((Void[]) params);
	}
	
	/**
	 * 加载内部费用列表
	 * 
	 * @param params
	 *            无意义
	 * @return 加载内部费用列表的异步任务结果
	 */
	protected LoadInnerFeeReportAsyncTaskResult loadInnerFeeReportList(Void... params) {
		InnerFeeReportDao dao = getDao(InnerFeeReportDao.class);
		try {
			// Rows are read from "rsInnerFeeList" and counts from "cInnerFeeList"; a missing key
			// makes that part null rather than failing.
			HashMap<String,Object> json = dao.findPage(fieldFilters, fieldOrders, pageable);
			List<FeeReportVo> innerFeeList = json.get("rsInnerFeeList")==null?null:JSONUtils.parseArray(json.get("rsInnerFeeList").toString(), FeeReportVo.class);
			List<CountVo> count = json.get("cInnerFeeList")==null?null:JSONUtils.parseArray(json.get("cInnerFeeList").toString(), CountVo.class);
			// Only the first count is kept: a null list or empty array gives a null count, a
			// one-element array gives that CountVo, and any further elements are dropped.
			return new LoadInnerFeeReportAsyncTaskResult(innerFeeList,count==null||count.isEmpty()?null:count.get(0));
		} catch (DbException e) {
			// Database errors map to ERROR_DB, network errors to toErrorStatus, others to ERROR.
			LogUtils.e("Encountered a db error when loading inner fee report.", e);
			return new LoadInnerFeeReportAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when loading inner fee report.", e);
			return new LoadInnerFeeReportAsyncTaskResult(toErrorStatus(e));
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading inner fee report.", e);
			return new LoadInnerFeeReportAsyncTaskResult(AsyncTaskResult.ERROR);
		}
	}
}
