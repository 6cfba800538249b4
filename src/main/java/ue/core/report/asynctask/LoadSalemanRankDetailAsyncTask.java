/*
 * Loads one page of detail records for salesmen of a given detail type and turns the DAO's keyed
 * response into typed lists. The constructor has TypeUtils combine the static name-match template,
 * the search text and the caller's parameters into the filter array, and it fixes the page size.
 * In the background step SalemanRankDao returns a map with three optional entries, each parsed
 * from JSON text. Any exception becomes an error-status result.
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
import ue.core.report.asynctask.result.LoadSalemanRankDetailAsyncTaskResult;
import ue.core.report.dao.SalemanRankDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SalemanDetailObjectiveVo;
import ue.core.report.vo.SalemanDetailVo;

public final class LoadSalemanRankDetailAsyncTask extends BaseAsyncTask {
	
	/**
	 * Like-match template on name; TypeUtils receives it together with searchName when the filter
	 * array is built.
	 */
	private static final List<FieldFilter> nameFilters = Arrays.asList(
			FieldFilter.like("name", null));

	private String detailType;
	private FieldFilter[] fieldFilters;
	private FieldOrder[] orders;
	private Pageable pageable;

	public LoadSalemanRankDetailAsyncTask(Context context, int size,
			String searchName, String detailType, FieldFilterParameter[] parameters, FieldOrder[] orders) {
		super(context);
		this.detailType = detailType;
		this.fieldFilters = TypeUtils.toFieldFilterArray(nameFilters, searchName, parameters);
		this.orders = orders;
		this.pageable = new Pageable(size);

	}

	@Override
	protected Object doInBackground(Object[] objects) {
		return this.loadSalemanRankDetail((Void[]) objects);
	}

	protected LoadSalemanRankDetailAsyncTaskResult loadSalemanRankDetail(
			Void... params) {

		SalemanRankDao dao = this.getDao(SalemanRankDao.class);
		LoadSalemanRankDetailAsyncTaskResult result = null;

		try {
			HashMap<String, Object> resultMap = dao.findDetailPage(detailType,this.fieldFilters,
					this.orders, this.pageable);
			List<SalemanDetailVo> salemanDetailVos=null;
			List<SalemanDetailObjectiveVo> salemanDetailObjectiveVos=null;		
			List<CountVo> countVos=null;
			// Each of the three entries is optional and its list stays null when absent, so the
			// result may carry any mix of null and parsed lists.
			if ( resultMap.get("rsSalemanOrder")!=null) {
				 String rsPage =  resultMap.get("rsSalemanOrder").toString();
				salemanDetailVos = JSONUtils.parseArray(rsPage,SalemanDetailVo.class);
			}
			if (resultMap.get("rsObjective")!=null) {
				
				salemanDetailObjectiveVos = JSONUtils.parseArray(resultMap.get("rsObjective").toString(),SalemanDetailObjectiveVo.class);
			} 
			if ( resultMap.get("cSalemanOrder")!=null) {
				
				// Unlike the rank list task, the count entry here is parsed as an array of CountVo
				// rather than as one object.
				countVos = JSONUtils.parseArray(resultMap.get("cSalemanOrder").toString(),CountVo.class);
			}				 
			result = new LoadSalemanRankDetailAsyncTaskResult( salemanDetailVos, salemanDetailObjectiveVos,countVos);

		} catch (DbException e) {
			LogUtils.e(
					"Encountered a db error when loading enterprise user.", e);
			result = new LoadSalemanRankDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			LogUtils.e(
					"Encountered a network error when loading enterprise user.", e);
			result = new LoadSalemanRankDetailAsyncTaskResult(
					(this.toErrorStatus(e)));
		} catch (Exception e) {
			LogUtils.e(
					"Encountered an unknown error when loading enterprise user.", e);
			// Exceptions not caught above, such as any thrown while parsing, end here as ERROR.
			result = new LoadSalemanRankDetailAsyncTaskResult(AsyncTaskResult.ERROR);
		}

		return result;
	}

}
