/*
 * Loads one page of detail rows for one category of the fee report. The constructor keeps the
 * category name, builds the filters from the name keyword and the user parameters over an empty
 * default list, and fixes the page size. The background step passes everything to
 * FeeReportDao.findDetailPage, which returns FeeDetailReportVo rows that go straight into the
 * result. Failures are logged and returned as status codes.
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
import ue.core.report.asynctask.result.LoadFeeReportDetailAsyncTaskResult;
import ue.core.report.dao.FeeReportDao;
import ue.core.report.vo.FeeDetailReportVo;

/** 费用统计详情 */
public final class LoadFeeReportDetailAsyncTask extends BaseAsyncTask {
    /**
     * The default list is empty, so no name filter is preset. Only the filters built from the
     * constructor arguments apply.
     */
    private static final List<FieldFilter> defaultFieldFilters = Arrays.asList();
    
    /**
     * Given to findDetailPage as a separate argument, not as part of the filter array.
     */
    private String categoryName;
    private FieldFilter[] fieldFilters;
    private FieldOrder[] fieldOrders;
    private Pageable pageable;
    
    public LoadFeeReportDetailAsyncTask(Context context, int pageSize, String name, String categoryName, FieldFilterParameter[] fieldFilterParameters, FieldOrder[] fieldOrders) {
        super(context);
        // 设置本 async task 的处理参数
        this.categoryName = categoryName;
        this.fieldFilters = TypeUtils.toFieldFilterArray(defaultFieldFilters, name, fieldFilterParameters);
        this.fieldOrders = fieldOrders;
        this.pageable = new Pageable(pageSize);
    }
    
    protected LoadFeeReportDetailAsyncTaskResult loadFeeReportDetail(Void... params) {
        FeeReportDao supplierFeeDao = getDao(FeeReportDao.class);
        try {
        	// The DAO returns the typed row list directly, so no JSON parsing happens here.
        	List<FeeDetailReportVo> list =  supplierFeeDao.findDetailPage(categoryName, fieldFilters, fieldOrders, pageable);
            return new LoadFeeReportDetailAsyncTaskResult(list);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading fee detail report.", e);
            return new LoadFeeReportDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading fee detail report.", e);
            return new LoadFeeReportDetailAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading fee detail report.", e);
            return new LoadFeeReportDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }
    }
    
    @Override
    protected Object doInBackground(Object[] params) {
        return this.loadFeeReportDetail((Void[])params);
    }
}
