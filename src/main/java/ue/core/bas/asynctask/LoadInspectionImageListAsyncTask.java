/*
 * Runs a paged, filtered and sorted query for inspection images through
 * InspectionImageDao.findPage and returns the list, or an error status, in a
 * LoadInspectionImageListAsyncTaskResult. The constructor turns the search text and filter
 * parameters into a FieldFilter array and stores it with the order, the page and the flag;
 * loadInspectionImageList only reads these fields. The two public order arrays are ready-made sort
 * choices on shoot_date for callers.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadInspectionImageListAsyncTaskResult;
import ue.core.bas.dao.InspectionImageDao;
import ue.core.bas.vo.InspectionImageVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

public final class LoadInspectionImageListAsyncTask extends BaseAsyncTask {


    /**
     * Both orders qualify shoot_date with the alias i, the same alias the shooter_name filter
     * below uses.
     */
    public static final FieldOrder[] shootDateAscOrders = {FieldOrder.asc("shoot_date", "i")};
    public static final FieldOrder[] shootDateDescOrders = {FieldOrder.desc("shoot_date", "i")};

    /**
     * Stored exactly as the caller passed it, null included, and handed straight to findPage.
     */
    private FieldOrder[] orders;

    // 过滤关键字Filter 查询影像相关过滤，附加表别名
    private static final List<FieldFilter> inspectionImageFilters = Arrays.asList(
            FieldFilter.like("name", null, "c"),
            FieldFilter.like("shooter_name", null, "i"));

    /**
     * Built once in the constructor from inspectionImageFilters plus the search text and
     * parameters; the search templates cover name under alias c and shooter_name under alias i.
     */
    private FieldFilter[] fieldFilters;
    private Pageable pageable;
    private Boolean inspectionFlag;

    // 加载查询影像列表异步任务
    public LoadInspectionImageListAsyncTask(Context context, int pageSize, String searchCriteria, Boolean inspectionFlag, FieldFilterParameter[] parameters,
                                            FieldOrder[] orders) {
        super(context);
        this.fieldFilters = TypeUtils.toFieldFilterArray(inspectionImageFilters,
                searchCriteria, parameters);
        this.orders = orders;
        this.pageable = new Pageable(pageSize);
        this.inspectionFlag = inspectionFlag;
    }

    @SuppressWarnings("WeakerAccess")
    protected LoadInspectionImageListAsyncTaskResult loadInspectionImageList(Void... params) {
        InspectionImageDao dao = getDao(InspectionImageDao.class);
        LoadInspectionImageListAsyncTaskResult result;
        try {
            // The flag, filters, orders and page all go to a single findPage call; the returned
            // list reaches the result without a null or empty check.
            List<InspectionImageVo> inspectionImageList = dao.findPage(inspectionFlag, fieldFilters, orders, pageable);
            result = new LoadInspectionImageListAsyncTaskResult(inspectionImageList);
        } catch (DbException e) {
            // Database errors map to ERROR_DB; anything not caught by the two specific branches
            // falls to ERROR below.
            LogUtils.e("Encountered a db error when loading inspectionImage.", e);
            result = new LoadInspectionImageListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading inspectionImage.", e);
            // Network failures go through toErrorStatus. Status 2 marks a database failure and 1
            // any other failure.
            result = new LoadInspectionImageListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading inspectionImage.", e);
            result = new LoadInspectionImageListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The arguments are cast to Void[] and ignored.
        return loadInspectionImageList((Void[]) objects);
    }
}
