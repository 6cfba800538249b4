/*
 * Loads one page of a tabular brand analysis report as raw text, tagged with the report type it
 * was asked for. The constructor folds the report type into the filter array and fixes the page
 * size. doInBackground then calls loadReportLists, which runs BrandAnalysisDao.findListPage and
 * pulls the "lists" entry out of the returned map. Errors are logged and turned into status codes
 * on the result rather than thrown.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadBrandAnalysisReportListsAsyncTaskResult;
import ue.core.report.dao.BrandAnalysisDao;

/**
 * 加载品牌分析报表(门店坑产、商品坑产、业务员坑产、厂家费用执行、时间段价格陈列促销-表格...)。
 * 
 */
public final class LoadBrandAnalysisReportListsAsyncTask extends BaseAsyncTask {

	/**
	 * Shared filter templates that callers use to build the filter array. This class's constructor
	 * also writes to the report-type filter.
	 */
	public static final FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0, "");
	public static final FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0, "");

	public static final FieldFilter brandNamesFieldFilter = FieldFilter.eq("brandNames", null);
	public static final FieldFilter factoryFieldFilter = FieldFilter.eq("factory", "");
	public static final FieldFilter reportTypeFieldFilter = FieldFilter.eq("reportType", null);
	
    /**
     * Report-type keys; the trailing comment on each names its report.
     */
    public static String ReportType_Customer = "customer"; 			//门店坑产
    public static String ReportType_Goods = "goods"; 				//商品坑产
    public static String ReportType_Saleman = "saleman"; 			//业务员坑产
    public static String ReportType_GrowUp = "growUp"; 			//增长趋势
    public static String ReportType_FactoryFee = "factoryFee"; 		//厂家费用执行
    public static String ReportType_TimePromotion = "timePromotion"; 		//时间段
    public static String ReportType_PackagePromotion = "packagePromotion"; 		//包装数量
    
    /**
     * Kept apart from the filters so that the result can say which report its data belongs to.
     */
    private String reportTypeName;
    
    private FieldFilter[] fieldFilters;
    private FieldOrder[] fieldOrders;
    /**
     * Built once per task from pageSize, so every run of this task asks for the same page.
     */
    private Pageable pageable;

    public LoadBrandAnalysisReportListsAsyncTask(Context context, int pageSize, String reportType, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders) {
        super(context);
        
        this.reportTypeName = reportType;
        // This writes into the static reportTypeFieldFilter, so the value is seen by every holder
        // of that shared instance and is replaced by the next constructor call with a non-empty
        // type. For reportType "" the shared filter is left as it was, while the appended filter
        // gets null through defaultIfEmpty.
        if (StringUtils.isNotEmpty(reportType)){
        	reportTypeFieldFilter.setValue(reportType);
        }
        // ArrayUtils.add returns a new array with a reportType filter appended. A null fieldFilters
        // gives a one-element array. The array holds a filter of this task's own, so a later
        // constructor call does not change the value this task sends.
        this.fieldFilters = ArrayUtils.add(fieldFilters, FieldFilter.eq("reportType", StringUtils.defaultIfEmpty(reportType, null)));

        this.fieldOrders = fieldOrders;
        this.pageable = new Pageable(pageSize);
    }

    @Override
    protected Object doInBackground(Void... params) {
        return loadReportLists(params);
    }

    protected LoadBrandAnalysisReportListsAsyncTaskResult loadReportLists(Void... params) {
    	BrandAnalysisDao dao = getDao(BrandAnalysisDao.class);
        LoadBrandAnalysisReportListsAsyncTaskResult result;
        try {
        	// The DAO answers with a map read by key; only the "lists" entry is used here.
        	HashMap map = dao.findListPage(fieldFilters, fieldOrders, pageable);
        	// The default of "" means a map without a "lists" entry gives an empty string, never
        	// null. When the entry is present, its toString form is passed on unchanged.
        	String lists = "";
        	if(map.get("lists") != null){
        	    lists = map.get("lists").toString();
            }
            // For example, a task built with reportType "goods" returns a result carrying "goods"
            // together with the page text.
            result = new LoadBrandAnalysisReportListsAsyncTaskResult(reportTypeName, lists);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading brand analysis lists report.", e);
            result = new LoadBrandAnalysisReportListsAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading brand analysis lists report.", e);
            result = new LoadBrandAnalysisReportListsAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading brand analysis lists report.", e);
            result = new LoadBrandAnalysisReportListsAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

}
