/*
 * Loads one brand analysis report in the background and wraps it in a
 * LoadBrandAnalysisReportAsyncTaskResult. The constructor stores the caller's filters and orders.
 * doInBackground hands off to loadReport, which asks BrandAnalysisDao.find for a single
 * BrandAnalysisVo. No exception escapes the task: each kind is logged and turned into an error
 * status on the result, so the caller learns of success or failure from the result alone.
 */
package ue.core.report.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadBrandAnalysisReportAsyncTaskResult;
import ue.core.report.dao.BrandAnalysisDao;
import ue.core.report.vo.BrandAnalysisVo;

/**
 * 加载品牌分析报表(索引、坑产、效益)。
 * 
 */
public final class LoadBrandAnalysisReportAsyncTask extends BaseAsyncTask {

	/**
	 * Shared date-range filter templates. The start date uses a greater-or-equal test and the end
	 * date a less-or-equal test, so together they bound the period on both sides.
	 */
	public static final FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0, "");
	public static final FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0, "");

	/**
	 * Shared equality filter templates for brand names, factory and report type. They are static,
	 * so every caller holding them sees the same instances.
	 */
	public static final FieldFilter brandNamesFieldFilter = FieldFilter.eq("brandNames", null);
	public static final FieldFilter factoryFieldFilter = FieldFilter.eq("factory", "");
	public static final FieldFilter reportTypeFieldFilter = FieldFilter.eq("reportType", null);
	
    /**
     * Report-type keys; the trailing comment on each names its report.
     */
    public static String ReportType_Index = "index"; 				//品牌索引
    public static String ReportType_Efficiency = "efficiency"; 		//品牌收益
    public static String ReportType_Customer = "customer"; 			//门店坑产
    public static String ReportType_Goods = "goods"; 				//商品坑产
    public static String ReportType_Saleman = "saleman"; 			//业务员坑产
    public static String ReportType_FactoryFee = "factoryFee"; 		//厂家费用执行
    
    /**
     * Ready-made one-element sort orders on money, ascending or descending.
     */
    public static final FieldOrder[] totalMoneyAscOrders = new FieldOrder[] { FieldOrder.asc("money") };
    public static final FieldOrder[] totalMoneyDescOrders = new FieldOrder[] { FieldOrder.desc("money") };
    
    private FieldFilter[] fieldFilters;
    private FieldOrder[] fieldOrders;

    /**
     * The arrays are kept as passed, without copying, so any change the caller makes to them
     * before the task runs reaches the query.
     */
    public LoadBrandAnalysisReportAsyncTask(Context context, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders) {
        super(context);
        
        this.fieldFilters = fieldFilters;
        this.fieldOrders = fieldOrders;
    }

    @Override
    protected Object doInBackground(Void... params) {
        return loadReport(params);
    }

    /**
     * The catches run from specific to general. A DbException becomes ERROR_DB, an HttpException
     * is mapped through toErrorStatus, and anything else becomes ERROR, so a result is returned on
     * every path.
     */
    protected LoadBrandAnalysisReportAsyncTaskResult loadReport(Void... params) {
    	BrandAnalysisDao dao = getDao(BrandAnalysisDao.class);
        LoadBrandAnalysisReportAsyncTaskResult result;
        try {
        	BrandAnalysisVo vo = dao.find( fieldFilters, fieldOrders);
            result = new LoadBrandAnalysisReportAsyncTaskResult(vo);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading brand analysis report.", e);
            result = new LoadBrandAnalysisReportAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading brand analysis report.", e);
            result = new LoadBrandAnalysisReportAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading brand analysis report.", e);
            result = new LoadBrandAnalysisReportAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

}
