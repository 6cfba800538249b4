/*
 * Loads the customers on one route for one salesman in the background. doInBackground runs
 * loadCustomersByRoute, which passes the route, salesman, orders and Pageable given to the
 * constructor to CustomerDao.findPageByRoute. It wraps the list or a failure status in a
 * LoadCustomerListByRouteAsyncTaskResult.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import ue.core.bas.asynctask.result.LoadCustomerListByRouteAsyncTaskResult;
import ue.core.bas.dao.CustomerDao;
import ue.core.bas.entity.Customer;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 按路线加载客户列表的任务。
 *
 */
public final class LoadCustomerListByRouteAsyncTask extends BaseAsyncTask {

    /**
     * 客户路线
     */
    private String route;

    /**
     * 业务员
     */
    private String salesman;

    /**
     * 排序方式。
     */
    private FieldOrder[] orders;

    /**
     * 分页对象。
     */
    private Pageable pageable;

    /**
     * 构造函数。
     *
     * @param context
     * @param route
     *            拜访路线
     * @param salesman
     *            业务员
     */
    public LoadCustomerListByRouteAsyncTask(Context context, String route, String salesman, FieldOrder[] orders, Pageable pageable) {
        super(context);

        // None of the arguments is checked; a null route or salesman goes to findPageByRoute
        // unchanged.
        this.route = route;
        this.salesman = salesman;
        this.orders = orders;
        // The caller's Pageable is stored by reference rather than built from a page size, so the
        // task and the caller hold the same object; a null is stored as is.
        this.pageable = pageable;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadCustomersByRoute((Void[]) params);
    }

    protected LoadCustomerListByRouteAsyncTaskResult loadCustomersByRoute(Void... params) {
        CustomerDao dao = getDao(CustomerDao.class);

        LoadCustomerListByRouteAsyncTaskResult result = null;
        try {
            // Only DbException has its own status; any other exception becomes ERROR.
            List<Customer> customers = dao.findPageByRoute(route, salesman, orders, pageable);

            result = new LoadCustomerListByRouteAsyncTaskResult(customers);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading customer by route.", e);

            result = new LoadCustomerListByRouteAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading customer by route.", e);

            result = new LoadCustomerListByRouteAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }

}
