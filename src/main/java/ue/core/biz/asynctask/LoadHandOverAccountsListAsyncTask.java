/*
 * Loads one page of hand-over accounts in the background. Both constructors build filters from a
 * salesman-name keyword template and the chosen filter parameters, and keep the orders and a
 * Pageable of the given size. One constructor also restricts the list to one salesman.
 * loadHandOverAccountsList makes a single findPage call and wraps the list, or an error status
 * when something fails.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadHandOverAccountsListAsyncTaskResult;
import ue.core.biz.dao.HandOverAccountsDao;
import ue.core.biz.entity.HandOverAccounts;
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
 * 加载交接账列表任务
 */
public final class LoadHandOverAccountsListAsyncTask extends BaseAsyncTask {

    /**
     * Keyword template: a like filter on salesman_name with no table alias and a null value,
     * handed to TypeUtils.toFieldFilterArray with the name.
     */
    private static final List<FieldFilter> salesmanNameFilterList = Arrays.asList(
            FieldFilter.like("salesman_name", null));

    private FieldFilter[] fieldFilters;
    private FieldOrder[] fieldOrders;
    private Pageable pageable;

    /**
     * Same setup as the other constructor plus a salesman equality filter appended last when
     * salesmanId is non-empty. Example: salesmanId "S9" adds eq("salesman", "S9"). The setup lines
     * are repeated rather than delegated, so a change to one constructor has to be made in the
     * other.
     */
    public LoadHandOverAccountsListAsyncTask(Context context, int pageSize, String salesmanId, String name,
                                             FieldFilterParameter[] fieldFilterParameters, FieldOrder[] fieldOrders) {
        super(context);
        this.fieldFilters = TypeUtils.toFieldFilterArray(salesmanNameFilterList, name, fieldFilterParameters);
        if (StringUtils.isNotEmpty(salesmanId)) {
            this.fieldFilters = ArrayUtils.add(this.fieldFilters, FieldFilter.eq("salesman", salesmanId));
        }
        this.fieldOrders = fieldOrders;
        this.pageable = new Pageable(pageSize);
    }

    /**
     * Lists hand-over accounts of every salesman, since no salesman filter is added.
     */
    public LoadHandOverAccountsListAsyncTask(Context context, int pageSize, String name,
                                             FieldFilterParameter[] fieldFilterParameters, FieldOrder[] fieldOrders) {
        super(context);
        this.fieldFilters = TypeUtils.toFieldFilterArray(salesmanNameFilterList, name, fieldFilterParameters);
        this.fieldOrders = fieldOrders;
        this.pageable = new Pageable(pageSize);
    }

    /**
     * Fetches only the page; unlike the fee task, no count is loaded.
     */
    protected LoadHandOverAccountsListAsyncTaskResult loadHandOverAccountsList(Void... voids) {
        HandOverAccountsDao handOverAccountsDao = getDao(HandOverAccountsDao.class);


        LoadHandOverAccountsListAsyncTaskResult loadHandOverAccountsListAsyncTaskResult = null;

        try {
            List<HandOverAccounts> handOverAccountsList = handOverAccountsDao.findPage(fieldFilters, fieldOrders, pageable);
            loadHandOverAccountsListAsyncTaskResult = new LoadHandOverAccountsListAsyncTaskResult(handOverAccountsList);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading handOver accounts.", e);
            loadHandOverAccountsListAsyncTaskResult = new LoadHandOverAccountsListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading handOver accounts.", e);
            loadHandOverAccountsListAsyncTaskResult = new LoadHandOverAccountsListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading handOver accounts.", e);
            loadHandOverAccountsListAsyncTaskResult = new LoadHandOverAccountsListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return loadHandOverAccountsListAsyncTaskResult;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadHandOverAccountsList((Void[]) params);
    }
}
