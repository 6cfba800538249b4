/*
 * Runs one paged customer order query off the UI thread and turns its reply into a typed result.
 * The constructor fixes every query input: the report type, filters built from the defaults plus
 * the name and parameters, the sort orders and a page number. The background step only reads these
 * inputs. doInBackground hands off to loadCustomerOrderList, which asks CustomerRankDao for a map
 * of JSON payloads, parses up to three lists from it and wraps them, or wraps an error status when
 * any step throws.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadCustomerOrderListAsyncTaskResult;
import ue.core.report.dao.CustomerRankDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.CustomerBrandObjectiveVo;
import ue.core.report.vo.CustomerOrderVo;

public final class LoadCustomerOrderListAsyncTask extends BaseAsyncTask {
    // field filters
    private FieldFilter[] fieldFilters;
    private FieldOrder[] orders;
    // pageable
    private Pageable pageable;
    /**
     * Comes from the constructor's orderType parameter and is passed unchanged to findOrderPage as
     * its first argument.
     */
    private String reportType;

    public LoadCustomerOrderListAsyncTask(Context context, int page, String name, String orderType,
                                          FieldFilterParameter[] parameters, FieldOrder[] orders) {
        super(context);
        this.reportType = orderType;
        // field filters
        this.fieldFilters = TypeUtils.toFieldFilterArray(LoadCustomerOrderListAsyncTask.defaultFieldFilters,
                name, parameters);
        // Stored as given, null included, and read once by the background query.
        this.orders = orders;
        // pageable
        this.pageable = new Pageable(page);
    }

    /**
     * default field filter
     */
    private static final List<FieldFilter> defaultFieldFilters = Arrays.<FieldFilter>asList(
            FieldFilter.like("name", null)
    );

    @SuppressWarnings("unchecked")
    @Override
    protected Object doInBackground(Object[] voids) {
        // The argument array is only cast to fit the loader's signature and is never read.
        return this.loadCustomerOrderList((Void[]) voids);
    }

    /**
     * load Order list
     */
    protected LoadCustomerOrderListAsyncTaskResult loadCustomerOrderList(Void... voids) {
        // 获取dao
        CustomerRankDao customerDao = this.getDao(CustomerRankDao.class);
        // Every branch below assigns this, so the method never returns null.
        LoadCustomerOrderListAsyncTaskResult result = null;
        try {
            // 调用dao
            HashMap retMap = customerDao.findOrderPage(reportType, this.fieldFilters, this.orders, this.pageable);
            // Each list stays null when its key is absent or maps to null, so the result can carry
            // any mix of parsed and null lists.
            List<CustomerOrderVo> vos = null;
            List<CustomerBrandObjectiveVo> rebVos = null;
            List<CountVo> accVos = null;
            // The map value is read twice, once for the null check and once for toString, and is
            // then parsed as a JSON array of CustomerOrderVo.
            if (retMap.get("rsOrderList") != null) {
                vos = JSONUtils.parseArray(retMap.get("rsOrderList").toString(), CustomerOrderVo.class);
            }
            if (retMap.get("rsObjective") != null) {
                rebVos = JSONUtils.parseArray(retMap.get("rsObjective").toString(), CustomerBrandObjectiveVo.class);
            }
            if (retMap.get("cOrderList") != null) {
                accVos = JSONUtils.parseArray(retMap.get("cOrderList").toString(), CountVo.class);
            }
            // The argument order is orders, objectives, then counts, matching the three keys
            // above.
            result = new LoadCustomerOrderListAsyncTaskResult(vos, rebVos,accVos);
        } catch (DbException e) {
            // DbException must be caught before the final Exception branch, which would otherwise
            // absorb it; it maps to ERROR_DB.
            LogUtils.e("Encountered a db error when loading enterprise user.", e);
            result = new LoadCustomerOrderListAsyncTaskResult(
                    AsyncTaskResult.ERROR_DB
            );
        } catch (HttpException e) {
            // The status comes from the base task's toErrorStatus, so the caller sees that mapping
            // of the HTTP error rather than a fixed code.
            LogUtils.e("Encountered a network error when loading enterprise user.", e);
            result = new LoadCustomerOrderListAsyncTaskResult(
                    this.toErrorStatus(e)
            );
        } catch (Exception e) {
            // Anything else, including a JSON parse failure or a runtime exception, becomes the
            // generic ERROR status.
            LogUtils.e("Encountered an unknown error when loading enterprise user.", e);
            result = new LoadCustomerOrderListAsyncTaskResult(
                    AsyncTaskResult.ERROR
            );
        }
        return result;
    }
}
