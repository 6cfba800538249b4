/*
 * Builds a paged, filtered and sorted query for unapproved items and runs it in the background
 * through UnApprovedItemDao.findPage. The constructor combines keyword templates on customer name
 * and applicant with the caller's filter parameters, keeps the orders as given, and builds a
 * Pageable from length. Database errors map to ERROR_DB, and everything else, network errors
 * included, maps to ERROR.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import ue.core.biz.asynctask.result.LoadUnApprovedItemListAsyncTaskResult;
import ue.core.biz.dao.UnApprovedItemDao;
import ue.core.biz.vo.UnApprovedItemVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

public class LoadUnApprovedItemListAsyncTask extends BaseAsyncTask {

    /**
     * These are ready sort orders on apply_date, type or applicant under alias rs. They are shared
     * static arrays, so changing an element would affect every task that uses them.
     */
    public static final FieldOrder[] dateAscOrders = new FieldOrder[] { FieldOrder.asc("apply_date", "rs") };
    public static final FieldOrder[] dateDescOrders = new FieldOrder[] { FieldOrder.desc("apply_date", "rs") };

    public static final FieldOrder[] typesAscOrders = new FieldOrder[] { FieldOrder.asc("type", "rs") };
    public static final FieldOrder[] typesDescOrders = new FieldOrder[] { FieldOrder.desc("type", "rs") };

    public static final FieldOrder[] applicantAscOrders = new FieldOrder[] { FieldOrder.asc("applicant", "rs") };
    public static final FieldOrder[] applicantDescOrders = new FieldOrder[] { FieldOrder.desc("applicant", "rs") };

    /**
     * Two keyword templates are built without an alias, unlike the templates in the other list
     * tasks. Both are handed to toFieldFilterArray with the single keyword.
     */
    private static final List<FieldFilter> nameAndApplicantFieldFilters = Arrays.asList(
            FieldFilter.like("customerName", null),
            FieldFilter.like("applicant", null)
    );

    private FieldFilter[] fieldFilters;
    private FieldOrder[] fieldOrders;
    private Pageable pageable;

    public LoadUnApprovedItemListAsyncTask(Context context, int length, String keyword, FieldFilterParameter[] parameters,
                                           FieldOrder[] orders) {
        super(context);
        // The filters are built once here and are not changed afterwards.
        fieldFilters = TypeUtils.toFieldFilterArray(nameAndApplicantFieldFilters, keyword, parameters);
        // No default order is applied, so null orders reach findPage as null.
        fieldOrders = orders;
        pageable = new Pageable(length);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadUnApprovedItemList((Void[]) params);
    }

    protected LoadUnApprovedItemListAsyncTaskResult loadUnApprovedItemList(Void... v) {
        UnApprovedItemDao dao = getDao(UnApprovedItemDao.class);

        LoadUnApprovedItemListAsyncTaskResult r;
        // DbException is caught before Exception so that database failures keep their own status,
        // and the catch-all means the task returns a result instead of throwing.
        try {
            // The list is wrapped as success whether or not it is empty.
            List<UnApprovedItemVo> unApprovedItemVo = dao.findPage(fieldFilters, fieldOrders, pageable);
            r = new LoadUnApprovedItemListAsyncTaskResult(unApprovedItemVo);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading receipt.", e);
            r = new LoadUnApprovedItemListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading receipt.", e);
            r = new LoadUnApprovedItemListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return r;
    }

}
