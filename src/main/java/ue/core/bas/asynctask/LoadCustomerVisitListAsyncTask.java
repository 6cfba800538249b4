/*
 * Loads one page of customer visits in the background. The constructor turns the keyword and
 * custom filter parameters into a FieldFilter array from three like templates, and keeps the
 * caller's sort orders and a Pageable of the given size. loadVisits passes these to
 * CustomerVisitDao.findPage and wraps the list or an error status. The public visit_date orders
 * are ready-made values that callers can pass as sortOrders.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadCustomerVisitListAsyncTaskResult;
import ue.core.bas.dao.CustomerVisitDao;
import ue.core.bas.vo.CustomerVisitVo;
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
 * 加载拜访情况
 */
public final class LoadCustomerVisitListAsyncTask extends BaseAsyncTask {

  /**
   * Ascending and descending orders on the visit_date column, shared by every user of the class.
   */
  public static final FieldOrder[] visitDateAscOrders = {FieldOrder.asc("visit_date")};
  public static final FieldOrder[] visitDateDescOrders = {FieldOrder.desc("visit_date")};
  
  /**
   * Like-filter templates on the name, remark and routes columns, each created with a null value
   * and handed with the keyword to TypeUtils.toFieldFilterArray.
   */
  private static final List<FieldFilter> searchFilters = Arrays.asList(FieldFilter.like("name", null), FieldFilter.like("remark", null), FieldFilter.like("routes", null));

  private FieldFilter[] fieldFilters;
  private FieldOrder[] sortOrders;
  private Pageable pageable;
  
  public LoadCustomerVisitListAsyncTask(Context context, int pageSize, String keyword, FieldFilterParameter[] customParameters,FieldOrder[] sortOrders) {
    super(context);
    this.fieldFilters = TypeUtils.toFieldFilterArray(searchFilters, keyword, customParameters);
    this.sortOrders = sortOrders;
    // Each task gets its own Pageable, sized by the pageSize argument.
    this.pageable = new Pageable(pageSize);
  }

  @Override
  protected Object doInBackground(Object[] params) {
    return loadVisits((Void[]) params);
  }

  /**
   * 加载客户的拜访
   */
  protected LoadCustomerVisitListAsyncTaskResult loadVisits(Void... params) {
    CustomerVisitDao dao = getDao(CustomerVisitDao.class);
    try {
      List<CustomerVisitVo> customerVisits = dao.findPage(fieldFilters, sortOrders, pageable);
      return new LoadCustomerVisitListAsyncTaskResult(customerVisits);
    } catch (DbException e) {
      LogUtils.e("Encountered a db error when loading customer visit list.", e);
      return new LoadCustomerVisitListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
    } catch (HttpException e) {
      LogUtils.e("Encountered a network error when loading customer visit list.", e);
      return new LoadCustomerVisitListAsyncTaskResult(toErrorStatus(e));
    } catch (Exception e) {
      LogUtils.e("Encountered an unknown error when loading customer visit list.", e);
      return new LoadCustomerVisitListAsyncTaskResult(AsyncTaskResult.ERROR);
    }
  }
}
