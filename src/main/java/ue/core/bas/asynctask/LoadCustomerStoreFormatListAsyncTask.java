/*
 * Loads one page of customer store formats in the background. The constructor turns the keyword
 * and custom filter parameters into a FieldFilter array, keeps the sort orders and builds a
 * Pageable from the page size. loadStoreFormats then passes all three to
 * CustomerDao.findCustomerStoreFormatList and wraps either the list or an error status in a result
 * object.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadCustomerStoreFormatListAsyncTaskResult;
import ue.core.bas.dao.CustomerDao;
import ue.core.bas.vo.CustomerStoreFormatVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

public final class LoadCustomerStoreFormatListAsyncTask extends BaseAsyncTask {
  /**
   * A single like-filter template on the s.value column, built once with a null value and shared
   * by every instance; it is handed, with the keyword and custom parameters, to
   * TypeUtils.toFieldFilterArray in the constructor.
   */
  private static final List<FieldFilter> searchFilters = Arrays.asList(FieldFilter.like("s.value", null));
  private FieldFilter[] fieldFilters;
  private FieldOrder[] sortOrders;
  private Pageable pageable;

  public LoadCustomerStoreFormatListAsyncTask(Context context, int pageSize, String keyword, FieldFilterParameter[] customParameters,
      FieldOrder[] sortOrders) {
    super(context);
    // The filters are computed once here and never rebuilt, so a different keyword needs a new
    // task.
    this.fieldFilters = TypeUtils.toFieldFilterArray(searchFilters, keyword, customParameters);
    this.sortOrders = sortOrders;
    this.pageable = new Pageable(pageSize);
  }

  @Override
  protected Object doInBackground(Object[] params) {
    return loadStoreFormats((Void[]) params);
  }

  protected LoadCustomerStoreFormatListAsyncTaskResult loadStoreFormats(Void... params) {
    CustomerDao dao = getDao(CustomerDao.class);
    try {
      List<CustomerStoreFormatVo> customerStoreFormats = dao.findCustomerStoreFormatList(fieldFilters, sortOrders, pageable);
      return new LoadCustomerStoreFormatListAsyncTaskResult(customerStoreFormats);
    } catch (DbException e) {
      LogUtils.e("Encountered a db error when loading customer store format.", e);
      return new LoadCustomerStoreFormatListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
    } catch (HttpException e) {
      LogUtils.e("Encountered a network error when loading customer store format.", e);
      // toErrorStatus is inherited and derives the status from the network exception, unlike the
      // fixed codes in the other two handlers.
      return new LoadCustomerStoreFormatListAsyncTaskResult(toErrorStatus(e));
    } catch (Exception e) {
      LogUtils.e("Encountered an unknown error when loading customer store format.", e);
      return new LoadCustomerStoreFormatListAsyncTaskResult(AsyncTaskResult.ERROR);
    }
  }
}
