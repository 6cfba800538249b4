/*
 * Loads enterprise users in the background, optionally one page at a time. One constructor builds
 * filters from a keyword and custom parameters, plus a Pageable of the given size; the other takes
 * ready-made filters and no Pageable. loadEnterpriseUsers passes the filters, sort orders and
 * Pageable to EnterpriseUserDao.findPage and wraps the list or an error status. The public static
 * filters and orders are preset values for callers to pass to either constructor.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadEnterpriseUserListAsyncTaskResult;
import ue.core.bas.dao.EnterpriseUserDao;
import ue.core.bas.vo.EnterpriseUserVo;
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
 * 加载用户
 */
public final class LoadEnterpriseUserListAsyncTask extends BaseAsyncTask{

  /**
   * These re-export the DAO's preset filters and name order, so callers can pick them without
   * referring to EnterpriseUserDao.
   */
  public static final FieldFilter[] incumbencyFilters = EnterpriseUserDao.incumbencyFilters;
  public static final FieldFilter[] shipperFilters = EnterpriseUserDao.shipperFilters;
  public static final FieldFilter[] salesmanFilters = EnterpriseUserDao.salesmanFilters;
  public static final FieldFilter[] purchaserFilters = EnterpriseUserDao.purchaserFilters;
  public static final FieldOrder[] nameAscOrders = EnterpriseUserDao.nameAscOrders;
  /**
   * Ascending and descending orders on department name and on total customers, for use as
   * sortOrders.
   */
  public static final FieldOrder[] departmentNameAscOrders = {FieldOrder.asc("department_name")};
  public static final FieldOrder[] departmentNameDescOrders = {FieldOrder.desc("department_name")};
  public static final FieldOrder[] totalCustomersAscOrders = {FieldOrder.asc("total_customers")};
  public static final FieldOrder[] totalCustomersDescOrders = {FieldOrder.desc("total_customers")};
  
  /**
   * Like-filter templates on name and mobile, each created with a null value and the extra "u"
   * argument, then handed with the keyword to TypeUtils.toFieldFilterArray.
   */
  private static final List<FieldFilter> searchFilters = Arrays.asList(FieldFilter.like("name", null, "u"), FieldFilter.like("mobile", null, "u"));

  private FieldFilter[] fieldFilters;
  private FieldOrder[] sortOrders;
  private Pageable pageable;
  
  public LoadEnterpriseUserListAsyncTask(Context context, int pageSize, String keyword, FieldFilterParameter[] customParameters,FieldOrder[] sortOrders) {
    super(context);
    this.fieldFilters = TypeUtils.toFieldFilterArray(searchFilters, keyword, customParameters);
    this.sortOrders = sortOrders;
    this.pageable = new Pageable(pageSize);
  }

  /**
   * Uses the filters exactly as given and leaves pageable null, so findPage receives a null
   * Pageable.
   */
  public LoadEnterpriseUserListAsyncTask(Context context, FieldFilter[] fieldFilters, FieldOrder[] sortOrders) {
    super(context);
    this.fieldFilters = fieldFilters;
    this.sortOrders = sortOrders;
  }

  @Override
  protected Object doInBackground(Object[] params) {
    return loadEnterpriseUsers((Void[]) params);
  }

  /**
   * 加载用户
   */
  protected LoadEnterpriseUserListAsyncTaskResult loadEnterpriseUsers(Void... params) {
    EnterpriseUserDao dao = getDao(EnterpriseUserDao.class);
    try {
      // pageable is null when the second constructor was used, and the DAO decides how findPage
      // handles that.
      List<EnterpriseUserVo> enterpriseUsers = dao.findPage(fieldFilters, sortOrders, pageable);
      return new LoadEnterpriseUserListAsyncTaskResult(enterpriseUsers);
    } catch (DbException e) {
      LogUtils.e("Encountered a db error when loading enterprise user.", e);
      return new LoadEnterpriseUserListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
    } catch (HttpException e) {
      LogUtils.e("Encountered a network error when loading enterprise user.", e);
      return new LoadEnterpriseUserListAsyncTaskResult(toErrorStatus(e));
    } catch (Exception e) {
      LogUtils.e("Encountered an unknown error when loading enterprise user.", e);
      return new LoadEnterpriseUserListAsyncTaskResult(AsyncTaskResult.ERROR);
    }
  }
}
