/*
 * Loads one page of a goods analysis list in the background for a given report type. The
 * constructor appends a new reportType equality filter to the caller's filters and fixes the page
 * size. GoodsAnalysisDao.findListPage then returns a map. The text under its lists entry is passed
 * on unparsed, together with the report type, so the result carries either raw JSON text for the
 * receiver or an error status.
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
import ue.core.report.asynctask.result.LoadGoodsAnalysisReportListsAsyncTaskResult;
import ue.core.report.dao.GoodsAnalysisDao;

public final class LoadGoodsAnalysisReportListsAsyncTask extends BaseAsyncTask {

    /**
     * Report type strings for the constructor. The success result carries back the same reportType
     * string it was given.
     */
    public static String ReportType_Customer = "customer";  //客户采购
    public static String ReportType_Saleman = "saleman";  //业务员销售
    public static String ReportType_GrowUp = "growUp";  //商品成长
    public static String ReportType_HisPrice = "hisPrice";  //历史售价
    public static String ReportType_TimePromotion = "timePromotion";  //限时促销
    public static String ReportType_PackagePromotion = "packagePromotion";  //套餐促销
    
    /**
     * Static templates for callers building the filter array. The constructor creates its own
     * reportType filter and does not use reportTypeFieldFilter.
     */
    public static final FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0, "");
	public static final FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0, "");
	public static final FieldFilter goodsIdFieldFilter = FieldFilter.eq("goodsId", null);
	public static final FieldFilter reportTypeFieldFilter = FieldFilter.eq("reportType", null);
    
    /**
     * Kept so the success result can say which list was loaded. Error results are built without
     * it.
     */
    private String reportType;
    private FieldFilter[] fieldFilters;
    private FieldOrder[] fieldOrders;
    private Pageable pageable;
    
    public LoadGoodsAnalysisReportListsAsyncTask(Context context, int pageSize, String reportType, FieldFilter[] filedFilters, FieldOrder[] fieldOrders) {
        super(context);
        this.reportType = reportType;
        // Each task builds its own report type filter. A null or empty reportType skips the
        // setValue call, so the filter keeps a null value.
        FieldFilter reportTypeFilter = FieldFilter.eq("reportType", null);
        if(StringUtils.isNotEmpty(reportType)){
        	reportTypeFilter.setValue(reportType);
        }
    	// ArrayUtils.add returns a new array one element longer, with the report type filter last,
    	// and leaves the caller's array unchanged. A null filedFilters gives a one-element array.
    	this.fieldFilters = ArrayUtils.add(filedFilters, reportTypeFilter);
        this.fieldOrders = fieldOrders;
        // Only the page size is set.
        this.pageable = new Pageable(pageSize);
    }
    
    protected LoadGoodsAnalysisReportListsAsyncTaskResult loadGoodsAnalysisReportLists(Void... params) {
    	GoodsAnalysisDao goodsAnalysisDao = getDao(GoodsAnalysisDao.class);
        try {
        	// The map value under lists is turned into text with toString and is not parsed here.
        	HashMap<String, Object> values = goodsAnalysisDao.findListPage(this.fieldFilters, this.fieldOrders, this.pageable);
        	// An absent lists entry yields the empty string rather than null.
        	String listStr = "";
        	if(values.get("lists") != null)
        		listStr = values.get("lists").toString();
            return new LoadGoodsAnalysisReportListsAsyncTaskResult(this.reportType, listStr);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading goods analysis lists report.", e);
            return new LoadGoodsAnalysisReportListsAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading goods analysis lists report.", e);
            return new LoadGoodsAnalysisReportListsAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading goods analysis lists report.", e);
            return new LoadGoodsAnalysisReportListsAsyncTaskResult(AsyncTaskResult.ERROR);
        }
    }
    
    @Override
    protected Object doInBackground(Object[] params) {
        // Forwards the background parameters to loadGoodsAnalysisReportLists.
        return this.loadGoodsAnalysisReportLists((Void[])params);
    }
}
