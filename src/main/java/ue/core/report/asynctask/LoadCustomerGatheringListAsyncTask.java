/*
 * Loads one page of the customer gathering ranking on a background thread. The constructor turns a
 * name and filter parameters into a filter array through TypeUtils.toFieldFilterArray.
 * loadCustomerGatherings calls CustomerRankDao.findGatheringPage and parses two JSON entries from
 * the returned map: the row list and a list of counts. A missing entry leaves its list null. A
 * failure is logged and mapped to ERROR_DB, a toErrorStatus status, or ERROR.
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
import ue.core.report.asynctask.result.LoadCustomerGatheringListAsyncTaskResult;
import ue.core.report.dao.CustomerRankDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.CustomerGatheringVo;

public final class LoadCustomerGatheringListAsyncTask extends BaseAsyncTask {
	
	private Pageable pageable;
	private String dimension;
	private FieldFilter[] fieldFilters;
	private FieldOrder[] orders;
	
	@SuppressWarnings("unchecked")
	private static final List<FieldFilter> nameFilters=Arrays.asList(new FieldFilter[]{ FieldFilter.like("name", null)});

	public LoadCustomerGatheringListAsyncTask(Context context, int pageSize,String name, String dimension, FieldFilterParameter[] parameters, FieldOrder[] orders) {
		super(context);
		this.dimension = dimension;
		// The filters come from the shared name template, the name and the parameters. How they
		// combine is decided inside TypeUtils.toFieldFilterArray.
		this.fieldFilters = TypeUtils.toFieldFilterArray(nameFilters,name,parameters);
		this.orders = orders;
		this.pageable = new Pageable(pageSize);	
	}
	
	@SuppressWarnings("unchecked")
	protected LoadCustomerGatheringListAsyncTaskResult loadCustomerGatherings(Void... values){
		
		LoadCustomerGatheringListAsyncTaskResult result = null;
		CustomerRankDao customerRankDao = getDao(CustomerRankDao.class);
		List<CustomerGatheringVo> customerGatheringVos=null;
		List<CountVo> cgatherings=null;
		try {
			
			// The rows sit under rsGatheringList and the counts under cGatheringList. Both are
			// read from the same map returned by one DAO call.
			HashMap<String,Object> queryResult=customerRankDao.findGatheringPage(dimension, fieldFilters, orders, pageable);
			Object objrs=queryResult.get("rsGatheringList");
			if (objrs!=null){
				customerGatheringVos=JSONUtils.parseArray(objrs.toString(), CustomerGatheringVo.class);
			}
			
			Object objc=queryResult.get("cGatheringList");
			if (objc!=null){
				// Unlike the single totals object in other report tasks, the counts here parse as
				// a list of CountVo.
				cgatherings=JSONUtils.parseArray(objc.toString(), CountVo.class);
			}
			
			result = new LoadCustomerGatheringListAsyncTaskResult(customerGatheringVos,cgatherings);
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when loading enterprise user.", e);
			result = new LoadCustomerGatheringListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when loading enterprise user.", e);
			result = new LoadCustomerGatheringListAsyncTaskResult(toErrorStatus(e));
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading enterprise user.", e);
			result = new LoadCustomerGatheringListAsyncTaskResult(AsyncTaskResult.ERROR);
		}
		return result;
	}
	
	@Override
	protected Object doInBackground(Object[] values) {
		return loadCustomerGatherings((Void[]) values);
	}
}
