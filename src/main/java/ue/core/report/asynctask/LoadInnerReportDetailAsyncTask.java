/*
 * Loads one page of internal fee detail rows for one category name. The constructor builds filters
 * from an empty base list, the keyword and configured parameters, and keeps categoryName aside.
 * loadInnerReportDetailList passes it with filters, orders and page to
 * InnerFeeReportDao.findDetailPage and wraps the typed list, with no count; failures are logged
 * and returned as status codes.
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
import ue.core.report.asynctask.result.LoadInnerReportDetailAsyncTaskResult;
import ue.core.report.dao.InnerFeeReportDao;
import ue.core.report.vo.FeeDetailReportVo;

/**
 *内部费用明细报表-加载当页数据
 */
public final class LoadInnerReportDetailAsyncTask extends BaseAsyncTask {

	/**
	 * 基础过滤字段
	 */
	private static final List<FieldFilter> searchFieldFilters = Arrays.asList(new FieldFilter[0]);
	/**
	 * 类别名称
	 */
	private String categoryName;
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
	 * searchFieldFilters is empty, so TypeUtils gets no base fields to pair with the keyword;
	 * categoryName is passed on unchecked, and this class defines no sort arrays for fieldOrders.
	 */
	public LoadInnerReportDetailAsyncTask(Context context, int loadedPage, String searchKeyword,String categoryName,
			FieldFilterParameter[] fieldFilterParameters, FieldOrder[] fieldOrders) {
		super(context);
		this.categoryName = categoryName;
		this.fieldFilters = TypeUtils.toFieldFilterArray(searchFieldFilters, searchKeyword, fieldFilterParameters);
		this.fieldOrders = fieldOrders;
		this.pageable = new Pageable(loadedPage);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object doInBackground(Object... params) {
		return loadInnerReportDetailList((Void[]) params);
	}

	/**
	 * 加载内部费用明细列表
	 * 
	 * @param params
	 *            无意义
	 * @return 加载内部费用明细列表的异步任务结果
	 */
	protected LoadInnerReportDetailAsyncTaskResult loadInnerReportDetailList(Void... params) {
		InnerFeeReportDao dao = getDao(InnerFeeReportDao.class);
		try {
			// findDetailPage takes the category name before the filters; its list is wrapped
			// directly with no JSON parsing.
			List<FeeDetailReportVo> innerFeeList = dao.findDetailPage(categoryName, fieldFilters, fieldOrders, pageable);
			return new LoadInnerReportDetailAsyncTaskResult(innerFeeList);
		} catch (DbException e) {
			// Database errors give ERROR_DB, network errors toErrorStatus, anything else ERROR.
			LogUtils.e("Encountered a db error when loading factory fee detail report.", e);
			return new LoadInnerReportDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when loading factory fee detail report.", e);
			return new LoadInnerReportDetailAsyncTaskResult(toErrorStatus(e));
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading factory fee detail report.", e);
			return new LoadInnerReportDetailAsyncTaskResult(AsyncTaskResult.ERROR);
		}
	}
}
