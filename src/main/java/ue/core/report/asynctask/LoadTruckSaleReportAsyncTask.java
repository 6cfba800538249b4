/*
 * Loads a single truck-sale report object on a background thread by passing a filter array, fixed
 * at construction, to TruckSaleReportDao.find. One constructor appends an equality filter on
 * handOverAccountId when a non-blank account id is supplied, and the other uses the caller's
 * filters unchanged. Database, HTTP and other exceptions raised inside the try block are logged
 * and mapped to error-status results instead of being thrown.
 */
package ue.core.report.asynctask;

import android.content.Context;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadTruckSaleReportAsyncTaskResult;
import ue.core.report.dao.TruckSaleReportDao;
import ue.core.report.vo.TruckSaleReportVo;

public class LoadTruckSaleReportAsyncTask extends BaseAsyncTask {

    public static final FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0, "");

    public static final FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0, "");

    public static final FieldFilter enterpriseUserFieldFilter = FieldFilter.eq("enterpriseUserId", null, "");

    public static final FieldFilter isTruckSaleFieldFilter = FieldFilter.eq("isTruckSale", null, "");

    public static final FieldFilter handOverAccountsFieldFilter = FieldFilter.eq("handOverAccountId", null, "");


    private FieldFilter[] fieldFilters;


    public LoadTruckSaleReportAsyncTask(Context context, String handOverAccountId, FieldFilter[] fieldFilters) {
        super(context);
        this.fieldFilters = fieldFilters;
        // isNotBlank treats null, empty and whitespace-only ids alike, so any of them adds no
        // account filter.
        if (StringUtils.isNotBlank(handOverAccountId)) {
            FieldFilter handOverAccountFieldFilter = FieldFilter.eq("handOverAccountId", handOverAccountId, "");
            // ArrayUtils.addAll returns a new array rather than changing the caller's one; if the
            // caller passed null filters, the result is a one-element array holding only the
            // account filter.
            this.fieldFilters = ArrayUtils.addAll(this.fieldFilters,
                    new FieldFilter[]{handOverAccountFieldFilter});
        }

    }

    public LoadTruckSaleReportAsyncTask(Context context, FieldFilter[] fieldFilters) {
        super(context);
        this.fieldFilters = fieldFilters;
    }

    @Override
    protected LoadTruckSaleReportAsyncTaskResult doInBackground(Void... params) {
        LoadTruckSaleReportAsyncTaskResult result;
        TruckSaleReportDao dao = getDao(TruckSaleReportDao.class);
        TruckSaleReportVo vo = null;

        try {
            vo = dao.find(fieldFilters);
            // The DAO's return value is wrapped as is, with success status 0 set by the result's
            // data constructor.
            result = new LoadTruckSaleReportAsyncTaskResult(vo);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading truckSale report.", e);
            result = new LoadTruckSaleReportAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading truckSale report.", e);
            result = new LoadTruckSaleReportAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading truckSale report.", e);
            result = new LoadTruckSaleReportAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
