/*
 * Runs one paged query for the concurrent comparison report on a background thread and turns the
 * server's JSON reply into a result object. doInBackground hands off to loadConcurrentComparison.
 * That method asks ConcurrentComparisonDao.findPage for a map, parses the row list and the totals
 * from two of its keys, and wraps both in one result. A failure is logged and becomes a result
 * holding only a status: ERROR_DB, a status from toErrorStatus, or ERROR. Dimension, filters,
 * orders and page size are set only in the constructor.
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
import ue.core.report.asynctask.result.LoadConcurrentComparisonAsyncTaskResult;
import ue.core.report.dao.ConcurrentComparisonDao;
import ue.core.report.vo.ConcurrentComparisonCountVo;
import ue.core.report.vo.ConcurrentComparisonVo;

public final class LoadConcurrentComparisonAsyncTask extends BaseAsyncTask {
	
	/**
	 * Built from the page size alone in the constructor, then passed to every findPage call this
	 * task makes.
	 */
	private Pageable pageable;
	private String dimension;
	private FieldFilter[] fieldFilters;
	private FieldOrder[] orders;
	
	@SuppressWarnings("unchecked")
	private static final List<FieldFilter> defaultFilters=Arrays.asList(new FieldFilter[]{});
	/**
	 * Ready-made one-key sort arrays for the orders argument, ascending or descending on a single
	 * field. They are shared static arrays, so changing an element would change it for every task
	 * that uses them.
	 */
	public final static FieldOrder[] creceivableMoneyAscOrders = new FieldOrder[] { FieldOrder.asc("creceivableMoney")};
	public final static FieldOrder[] creceivableMoneyDescOrders = new FieldOrder[] { FieldOrder.desc("creceivableMoney")};
	public final static FieldOrder[] lreceivableMoneyAscOrders = new FieldOrder[] { FieldOrder.asc("lreceivableMoney")};
	public final static FieldOrder[] lreceivableMoneyDescOrders = new FieldOrder[] { FieldOrder.desc("lreceivableMoney")};
	public final static FieldOrder[] overSamePeriodAscOrders = new FieldOrder[] { FieldOrder.asc("overSamePeriod")};
	public final static FieldOrder[] overSamePeriodDescOrders = new FieldOrder[] { FieldOrder.desc("overSamePeriod")};

	public LoadConcurrentComparisonAsyncTask(Context context,String dimension, int pageSize, FieldFilter[] fieldFilters, FieldOrder[] orders) {
		super(context);
		this.dimension = dimension;
		this.fieldFilters = fieldFilters;
		this.orders = orders;
		this.pageable = new Pageable(pageSize);	
	}
	
	/**
	 * The catches run from narrow to broad: DbException and HttpException have to come before
	 * Exception, or the broad handler would take them and every error would read as ERROR.
	 */
	@SuppressWarnings("unchecked")
	protected LoadConcurrentComparisonAsyncTaskResult loadConcurrentComparison(Void... values){
		
		LoadConcurrentComparisonAsyncTaskResult result = null;
		ConcurrentComparisonDao concurrentComparisonDao = getDao(ConcurrentComparisonDao.class);
		List<ConcurrentComparisonVo> concurrentComparisonVos=null;
		ConcurrentComparisonCountVo concurrentComparisonCountVo =null;
		try {
			
			// The rows sit under rsConcurrentComparison and the totals under
			// cConcurrentComparison. Each value goes through toString before JSON parsing, so a
			// value already stored as a JSON string parses directly.
			HashMap<String,Object> queryResult=concurrentComparisonDao.findPage(dimension, fieldFilters, orders, pageable);
			Object objrs=queryResult.get("rsConcurrentComparison");
			// A missing key leaves the list null, not empty. The result can therefore hold a null
			// list beside a non-null count, or both null.
			if (objrs!=null){
				concurrentComparisonVos=JSONUtils.parseArray(objrs.toString(), ConcurrentComparisonVo.class);
			}
			
			Object objc=queryResult.get("cConcurrentComparison");
			if (objc!=null){
				concurrentComparisonCountVo=JSONUtils.parseObject(objc.toString(), ConcurrentComparisonCountVo.class);
			}
			
			result = new LoadConcurrentComparisonAsyncTaskResult(concurrentComparisonVos,concurrentComparisonCountVo);
		} catch (DbException e) {
			// Each catch uses the status-only constructor, so no partial data from the failed
			// query reaches the caller.
			LogUtils.e("Encountered a db error when loading concurrentComparison report.", e);
			result = new LoadConcurrentComparisonAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when loading concurrentComparison report.", e);
			result = new LoadConcurrentComparisonAsyncTaskResult(toErrorStatus(e));
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading concurrentComparison report.", e);
			result = new LoadConcurrentComparisonAsyncTaskResult(AsyncTaskResult.ERROR);
		}
		return result;
	}
	
	@Override
	protected Object doInBackground(Object[] values) {
		return loadConcurrentComparison((Void[]) values);
	}
}
