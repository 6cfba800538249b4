/*
 * Loads a single delivery report object in the background from DeliveryReportDao.find. That call
 * takes the isSave flag and the filter array, and the loader wraps the returned object or an error
 * status. Of the two constructors, only the first sets isSave. The second can instead append an
 * equality filter on deliveryAccountsId to the caller's filters.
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
import ue.core.report.asynctask.result.LoadDeliveryReportAsyncTaskResult;
import ue.core.report.dao.DeliveryReportDao;
import ue.core.report.vo.DeliveryReportVo;

/**
 * 送货单报表
 */
public final class LoadDeliveryReportAsyncTask extends BaseAsyncTask {

    // field filters
    private FieldFilter[] fieldFilters;

    /**
     * The filters are kept exactly as passed, and isSave is the only setting besides them.
     */
    public LoadDeliveryReportAsyncTask(Context context, Boolean isSave, FieldFilter[] fieldFilters) {
        super(context);
        this.isSave=isSave;
        this.fieldFilters = fieldFilters;
    }

    /**
     * This constructor never assigns isSave, so the Boolean field keeps its default of null when
     * find is called.
     */
    public LoadDeliveryReportAsyncTask(Context context, String deliveryAccountsId, FieldFilter[] fieldFilters) {
        super(context);

        this.fieldFilters = fieldFilters;

        // isNotBlank is false for null, empty and whitespace-only ids, and in those cases the
        // filters stay as passed. The local variable below shadows the static field of the same
        // name. If the incoming array is null, addAll returns a copy holding just the new filter.
        if (StringUtils.isNotBlank(deliveryAccountsId)) {
            // The id is set on a filter instance owned by this task, and that instance is appended to
            // the filters.
            FieldFilter deliveryAccountsIdFieldFilter = FieldFilter.eq("deliveryAccountsId", deliveryAccountsId, "");
            this.fieldFilters = ArrayUtils.addAll(this.fieldFilters,
                    new FieldFilter[]{deliveryAccountsIdFieldFilter});
        }
    }

    /**
     * These four filters are public static instances, so every holder shares the same objects. The
     * date filters start at 0, and the two equality filters start with a null value.
     */
    public static final FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0, "");
    public static final FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0, "");
    public static final FieldFilter enterpriseUserFieldFilter = FieldFilter.eq("enterpriseUserId", null, "");
    public static final FieldFilter deliveryAccountsIdFieldFilter = FieldFilter.eq("deliveryAccountsId", null, "");

    /**
     * This public field is read by loadDeliveryReport, so changing it before the task runs changes
     * the query.
     */
    public Boolean isSave;

    @SuppressWarnings("unchecked")
    @Override
    protected Object doInBackground(Object[] voids) {
        // The argument array is only cast to fit the loader's signature and is never read.
        return this.loadDeliveryReport((Void[]) voids);
    }


    /**
     * load delivery report
     */
    protected LoadDeliveryReportAsyncTaskResult loadDeliveryReport(Void... voids) {

        DeliveryReportDao dao = this.getDao(DeliveryReportDao.class);
        LoadDeliveryReportAsyncTaskResult result = null;
        try {

            // The query receives the isSave flag, which may be null, together with the final
            // filter array.
            DeliveryReportVo vo = dao.find(this.isSave, this.fieldFilters);


            // The returned object is wrapped as is, even when it is null.
            result = new LoadDeliveryReportAsyncTaskResult(vo);
        } catch (DbException e) {
            // Database failures map to ERROR_DB.
            LogUtils.e("Encountered a db error when loading delivery report.", e);
            
            result = new LoadDeliveryReportAsyncTaskResult(
                    AsyncTaskResult.ERROR_DB
            );
        } catch (HttpException e) {
            // Network failures take their status from the base task's toErrorStatus.
            LogUtils.e("Encountered a network error when loading delivery report.", e);
            
            result = new LoadDeliveryReportAsyncTaskResult(
                    this.toErrorStatus(e)
            );
        } catch (Exception e) {
            // Any other exception becomes the generic ERROR.
            LogUtils.e("Encountered an unknown error when loading delivery report.", e);
            result = new LoadDeliveryReportAsyncTaskResult(
                    AsyncTaskResult.ERROR
            );
        }
        return result;
    }
}
