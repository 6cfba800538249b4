/*
 * Runs a paged fee query in the background. The constructors turn a name keyword and chosen filter
 * parameters into a FieldFilter array, then may add caller filters or a customer filter, and keep
 * the caller's orders and a Pageable of the given size. When the task runs, doInBackground hands
 * off to loadFeeList. loadFeeList asks FeeDao for one page of fees, then for a count under the
 * same filters, and packs both into one result. Any failure is logged and returned as a result
 * that holds an error status instead of data.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadFeeListAsyncTaskResult;
import ue.core.biz.dao.FeeDao;
import ue.core.biz.entity.Fee;
import ue.core.biz.vo.FeeCountVo;
import ue.core.biz.vo.FeeVo;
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
 * 加载费用列表任务。<br>
 * 如果有customerId条件，按客户过滤费用。
 */
public final class LoadFeeListAsyncTask extends BaseAsyncTask {

    /**
     * Starts with a null value; the customer constructor appends its own filter on the same
     * column with the customer id.
     */
    public static final FieldFilter customerIdFieldFilter = FieldFilter.eq("customer", null, "f");

    /**
     * Preset pair of filters for fees that are approved and whose pay mode is goods payment; both
     * use alias "f", like the other fee filters here.
     */
    public static final FieldFilter[] approvedPayModeGoodsPaymentFielters = new FieldFilter[]{
            FieldFilter.eq("status", Fee.Status.approved, "f"), FieldFilter.eq("pay_mode", Fee.PayMode.goodsPayment, "f")};

    /**
     * Preset single-order arrays on apply_date of alias "f"; a constructor stores whichever array
     * it is given as is.
     */
    public static final FieldOrder[] applyDateAscOrders = new FieldOrder[]{FieldOrder.asc("apply_date", "f")};
    public static final FieldOrder[] applyDateDescOrders = new FieldOrder[]{FieldOrder.desc("apply_date", "f")};

    /**
     * Same as above but sorting on the status column.
     */
    public static final FieldOrder[] statusAscOrders = new FieldOrder[]{FieldOrder.asc("status", "f")};
    public static final FieldOrder[] statusDescOrders = new FieldOrder[]{FieldOrder.desc("status", "f")};

    /**
     * Keyword template: a like filter on column "name" of alias "c" whose value starts as null; it
     * is handed to TypeUtils.toFieldFilterArray together with the name argument.
     */
    private static final List<FieldFilter> nameFilterList = Arrays.asList(
            FieldFilter.like("name", null, "c"));

    private FieldFilter[] fieldFilters;
    private FieldOrder[] fieldOrders;

    private Pageable pageable;

    /**
     * Builds the name and parameter filters through the main constructor and then appends the
     * customer filter last. A null or empty customerId adds nothing, so fees are then not filtered
     * by customer. Example: customerId "C001" adds eq("customer", "C001", "f") as the final
     * element.
     */
    public LoadFeeListAsyncTask(Context context, int pageSize, String customerId, String name, FieldFilterParameter[] fieldFilterParameters,
                                FieldOrder[] fieldOrders) {
        this(context, pageSize, name, fieldFilterParameters, null, fieldOrders);
        if (StringUtils.isNotEmpty(customerId)) {
            // ArrayUtils.add returns a new array one element longer, so the field must be
            // reassigned; if the array built so far is null, the result holds just this filter.
            this.fieldFilters = ArrayUtils.add(this.fieldFilters, FieldFilter.eq("customer", customerId, "f"));
        }
    }

    /**
     * Caller filters are appended after the converted name and parameter filters; a null or empty
     * applyFieldFilters is skipped. Example: two converted filters plus
     * approvedPayModeGoodsPaymentFielters give four filters.
     */
    public LoadFeeListAsyncTask(Context context, int pageSize, String name, FieldFilterParameter[] fieldFilterParameters, FieldFilter[] applyFieldFilters,
                                FieldOrder[] fieldOrders) {
        super(context);
        this.fieldFilters = TypeUtils.toFieldFilterArray(nameFilterList, name, fieldFilterParameters);
        if (ArrayUtils.isNotEmpty(applyFieldFilters)) {
            this.fieldFilters = ArrayUtils.addAll(this.fieldFilters, applyFieldFilters);
        }
        // Orders are stored unchanged and may be null.
        this.fieldOrders = fieldOrders;
        this.pageable = new Pageable(pageSize);
    }

    public LoadFeeListAsyncTask(Context context, int pageSize, String name, FieldFilterParameter[] fieldFilterParameters,
                                FieldOrder[] fieldOrders) {
        this(context, pageSize, name, fieldFilterParameters, null, fieldOrders);
    }

    /**
     * Runs two DAO calls with the same filters: findPage also takes the orders and the Pageable,
     * while count takes only the filters. Every branch assigns the result, so a result object is
     * always returned.
     */
    protected LoadFeeListAsyncTaskResult loadFeeList(Void... voids) {
        FeeDao feeDao = getDao(FeeDao.class);

        LoadFeeListAsyncTaskResult loadFeeListAsyncTaskResult = null;

        try {
            List<FeeVo> feeVoList = feeDao.findPage(fieldFilters, fieldOrders, pageable);
            FeeCountVo countVo = feeDao.count(fieldFilters);
            loadFeeListAsyncTaskResult = new LoadFeeListAsyncTaskResult(feeVoList, countVo);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading fee.", e);
            loadFeeListAsyncTaskResult = new LoadFeeListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading fee.", e);
            loadFeeListAsyncTaskResult = new LoadFeeListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading fee.", e);
            loadFeeListAsyncTaskResult = new LoadFeeListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return loadFeeListAsyncTaskResult;
    }

    /**
     * The params array is cast to Void[] and passed on; loadFeeList does not read it.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        return loadFeeList((Void[]) params);
    }

}
