/*
 * Loads one page of the salesman ranking, with optional name search and sorting. The public
 * one-element order arrays give ready-made ascending or descending sorts on each ranking column
 * and are meant for the orders argument. The constructor builds filters from the static name
 * template, the search text and the parameters, and it fixes the page size. The background step
 * asks SalemanRankDao for a page and parses a row list and a single count object from its map.
 * Failures of any kind are logged and become error-status results.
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
import ue.core.report.asynctask.result.LoadSalemanRankListAsyncTaskResult;
import ue.core.report.dao.SalemanRankDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SalemanRankVo;

public final class LoadSalemanRankListAsyncTask extends BaseAsyncTask {
	
	private static final List<FieldFilter> nameFilters = Arrays.asList(
			FieldFilter.like("name", null));

	/**
	 * Each array holds exactly one FieldOrder, so choosing one sorts by a single field; for
	 * example rateDescOrders sorts by rate, highest first.
	 */
	public static final FieldOrder[] orderTotalAscOrders = new FieldOrder[] { FieldOrder
            .asc("orderTotal") };
	public static final FieldOrder[] orderTotalDescOrders = new FieldOrder[] { FieldOrder
            .desc("orderTotal") };
	public static final FieldOrder[] receivableMoneyAscOrders = new FieldOrder[] { FieldOrder
			.asc("receivableMoney") };
	public static final FieldOrder[] receivableMoneyDescOrders = new FieldOrder[] { FieldOrder
			.desc("receivableMoney") };

	public static final FieldOrder[] gatheringMoneyAscOrders = new FieldOrder[] { FieldOrder
			.asc("gatheringMoney") };
	public static final FieldOrder[] gatheringMoneyDescOrders = new FieldOrder[] { FieldOrder
			.desc("gatheringMoney") };
	public static final FieldOrder[] mreceivableMoneyAscOrders = new FieldOrder[] { FieldOrder
			.asc("mreceivableMoney") };
	public static final FieldOrder[] mreceivableMoneyDescOrders = new FieldOrder[] { FieldOrder
			.desc("mreceivableMoney") };

	public static final FieldOrder[] sreceivableMoneyAscOrders = new FieldOrder[] { FieldOrder
			.asc("sreceivableMoney") };
	public static final FieldOrder[] sreceivableMoneyDescOrders = new FieldOrder[] { FieldOrder
			.desc("sreceivableMoney") };
	public static final FieldOrder[] rateAscOrders = new FieldOrder[] { FieldOrder
			.asc("rate") };
	public static final FieldOrder[] rateDescOrders = new FieldOrder[] { FieldOrder
			.desc("rate") };


	/**
	 * Filters, orders and page are fixed at construction and are only read by the background step.
	 */
	private FieldFilter[] fieldFilters;
	private FieldOrder[] orders;
	private Pageable pageable;

	public LoadSalemanRankListAsyncTask(Context context, int size,
		String searchName,FieldFilterParameter[] parameters, FieldOrder[] orders) {
		super(context);		
		// TypeUtils produces the filter array from the static name template, searchName and the
		// caller's parameters.
		this.fieldFilters = TypeUtils.toFieldFilterArray(nameFilters, searchName, parameters);
		this.orders = orders;
		// size sets the page length for the DAO query.
		this.pageable = new Pageable(size);

	}

	@Override
	protected Object doInBackground(Object[] objects) {
		return this.loadSalemanRankList((Void[]) objects);
	}

	protected LoadSalemanRankListAsyncTaskResult loadSalemanRankList(
			Void... params) {

		SalemanRankDao dao = this.getDao(SalemanRankDao.class);
		LoadSalemanRankListAsyncTaskResult result = null;

		try {
			HashMap<String, Object> resultMap = dao.findPage(this.fieldFilters,
					this.orders, this.pageable);
			List<SalemanRankVo> salemanRankVos=null;
			CountVo countVo=null;
			// salemanRankVos and countVo each stay null when their key is missing, so the result can carry
			// neither, either or both.
			if ( resultMap.get("rsSalemanRank")!=null) {
				 String rsPage =  resultMap.get("rsSalemanRank").toString();
				salemanRankVos = JSONUtils.parseArray(rsPage,SalemanRankVo.class);
			}			
			if ( resultMap.get("cSalemanRank")!=null) {
				
				// cSalemanRank is parsed as a single CountVo object, not as an array, so its JSON
				// must be one object.
				countVo = JSONUtils.parseObject(resultMap.get("cSalemanRank").toString(),CountVo.class);
			} 
			
			result = new LoadSalemanRankListAsyncTaskResult( salemanRankVos, countVo);

		} catch (DbException e) {
			LogUtils.e(
					"Encountered a db error when loading enterprise user.", e);
			result = new LoadSalemanRankListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			LogUtils.e(
					"Encountered a network error when loading enterprise user.", e);
			result = new LoadSalemanRankListAsyncTaskResult(
					(this.toErrorStatus(e)));
		} catch (Exception e) {
			LogUtils.e(
					"Encountered an unknown error when loading enterprise user.", e);
			// Any other exception, for example one thrown while parsing either JSON entry, yields
			// ERROR, so the method returns a result on every path instead of throwing.
			result = new LoadSalemanRankListAsyncTaskResult(AsyncTaskResult.ERROR);
		}

		return result;
	}

}
