/*
 * Loads one page of routes in the background, using keyword and field filters, caller-chosen sort
 * orders, the activeOnly flag and a customer id. The constructor builds the FieldFilter array
 * through TypeUtils.toFieldFilterArray from searchFilters, the keyword and the filter parameters.
 * It also builds a Pageable from the page size and stores activeOnly and customerId. loadList
 * passes all five to CustomerDao.findCustomerRouteList. DbException maps to ERROR_DB,
 * HttpException to the status toErrorStatus derives from it, and any other exception to ERROR.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadRoutesListAsyncTaskResult;
import ue.core.bas.dao.CustomerDao;
import ue.core.bas.entity.Route;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

/**
 * <p>描述：路线列表加载任务类。</p>
 */
public final class LoadRoutesListAsyncTask extends BaseAsyncTask {
    /**
     * 查询过滤字段
     */
    private static final List<FieldFilter> searchFilters = Arrays.asList(

            FieldFilter.like("code",null),

            FieldFilter.like("name",null)

    );
    /**
     * 数据库查询字段
     */
    private FieldFilter[] fieldFilters;
    /**
     * 排序
     */
    private FieldOrder[] orders;
    /**
     * 分页信息
     */
    private Pageable pageable;
    /**
     * 是否仅载入置为有效的
     */
    private Boolean activeOnly;
    /**
     * 客户标识
     */
    private String customerId;

    /**
     * <p>构造方法，初始化路线列表加载任务类。</p>
     *
     * @param context 上下文
     * @param pageSize 每页记录数
     * @param activeOnly 是否仅载入置为有效的
     * @param customerId 客户标识
     * @param keyword 关键字
     * @param fieldFilterArray 过滤字段
     * @param orders 排序
     */
    public LoadRoutesListAsyncTask(Context context, int pageSize, Boolean activeOnly, String customerId, String keyword,
                                  FieldFilterParameter[] fieldFilterArray, FieldOrder[] orders) {
        super(context);
        this.fieldFilters = TypeUtils.toFieldFilterArray(searchFilters, keyword, fieldFilterArray);
        this.orders = orders;
        this.pageable = new Pageable(pageSize);
        // activeOnly is a boxed Boolean, so null is accepted alongside true and false and reaches
        // the DAO unchanged.
        this.activeOnly = activeOnly;
        this.customerId = customerId;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast needs the runtime argument array to be a Void[]; any other type throws
        // ClassCastException before loadList's try block.
        return loadList((Void[])params);
    }

    /**
     * <p>描述：加载路线列表。</p>
     *
     * @param nothings nothings
     * @return 路线列表加载结果
     */
    protected LoadRoutesListAsyncTaskResult loadList(Void... nothings) {
        CustomerDao dao = getDao(CustomerDao.class);
        LoadRoutesListAsyncTaskResult result;
        try {
            // The query goes through CustomerDao rather than a route DAO. The flag and customer id
            // come ahead of the filter, order and paging arguments.
            List<Route> Routes = dao.findCustomerRouteList(activeOnly,customerId,fieldFilters,orders,pageable);
            result = new LoadRoutesListAsyncTaskResult(Routes);
        }  catch (DbException e) {
            LogUtils.e("Encountered a db error when loading customer routes.", e);
            result = new LoadRoutesListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        }catch (HttpException e){
            LogUtils.e("Encountered a network error when loading customer routes.", e);
            result = new LoadRoutesListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading customer routes.", e);
            result = new LoadRoutesListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
