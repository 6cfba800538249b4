/*
 * Loads one page of inner fee records for a list screen. Each constructor builds a filter array
 * from the keyword like templates and the chosen filter parameters. It may then add a user filter
 * and extra filters, and it stores the sort orders and page index. doInBackground passes these to
 * InnerFeeDao.findPage on the background thread. Every outcome, data or failure, is wrapped in a
 * LoadInnerFeeListAsyncTaskResult, so callers read its status instead of catching exceptions.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadInnerFeeListAsyncTaskResult;
import ue.core.biz.dao.InnerFeeDao;
import ue.core.biz.entity.InnerFee;
import ue.core.biz.vo.InnerFeeVo;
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
 * 加载内部费用录入信息列表
 */
public final class LoadInnerFeeListAsyncTask extends BaseAsyncTask {
    /**
     * Keyword templates with null values on alias f, covering the category name, code and
     * enterprise user name columns; TypeUtils.toFieldFilterArray receives them together with the
     * keywords.
     */
    private static final List<FieldFilter> likeFilters = Arrays.asList(
            FieldFilter.like("inner_category_name", null, "f"),
            FieldFilter.like("code", null, "f"),
            FieldFilter.like("enterprise_user_name", null, "f")
    );
    /**
     * Ready-made single-column sort arrays for callers to pass as orders; each pairs apply_date or
     * status with ascending or descending on alias f.
     */
    public static final FieldOrder[] applyDateAscOrders = new FieldOrder[]{
            FieldOrder.asc("apply_date", "f"),
    };
    public static final FieldOrder[] applyDateDescOrders = new FieldOrder[]{
            FieldOrder.desc("apply_date", "f"),
    };
    public static final FieldOrder[] statusAscOrders = new FieldOrder[]{
            FieldOrder.asc("status", "f"),
    };
    public static final FieldOrder[] statusDescOrders = new FieldOrder[]{
            FieldOrder.desc("status", "f"),
    };

    //按照已审批和实物支付状态过滤
    public static final FieldFilter[] approvedPayModeGoodsPaymentFielters =new FieldFilter[]{
            FieldFilter.eq("status", InnerFee.Status.approved, "f"),
            FieldFilter.eq("pay_mode", InnerFee.PayMode.goodsPayment, "f"),
    };
    //按照未审批和实物支付状态过滤
    public static final FieldFilter[] createdPayModeGoodsPaymentFielters=new FieldFilter[]{
            FieldFilter.eq("status", InnerFee.Status.created, "f"),
            FieldFilter.eq("pay_mode", InnerFee.PayMode.goodsPayment, "f"),
    };
    /**
     * Only the second constructor uses this filter, appending it after any extras, so that
     * constructor matches only rows whose hand_over_account_id is null.
     */
    private static final FieldFilter handOverAccountNullFilter = FieldFilter.isNull("hand_over_account_id","f");
    //按照交接对象过滤
    public static final FieldFilter handOverAccountsFieldFilter = FieldFilter.eq("hand_over_account_id",null,"f");
    /**
     * Set once in a constructor and read by loadInnerFeeList; nothing else assigns these fields,
     * so a different query needs a new task.
     */
    private Pageable pageable;
    private FieldFilter[] fieldFilters;
    private FieldOrder[] orders;


    /**
     * A non-blank enterpriseUser filters hand_over_account_id; null, empty or whitespace-only
     * values add nothing. This constructor never assigns orders, so findPage receives null orders.
     */
    public LoadInnerFeeListAsyncTask(Context context, int pageIndex, String keywords, String enterpriseUser, FieldFilterParameter[] parameters) {
        super(context);
        fieldFilters = TypeUtils.toFieldFilterArray(likeFilters, keywords, parameters);
        if (StringUtils.isNotBlank(enterpriseUser)) {
            fieldFilters = ArrayUtils.add(fieldFilters, FieldFilter.eq("hand_over_account_id", enterpriseUser, "f"));
        }
        pageable = new Pageable(pageIndex);
    }


    /**
     * Here a non-blank enterpriseUser filters the enterprise_user column instead. The final filter
     * order is keyword and parameter filters, the user filter, the extras, and then the hand-over
     * null filter, which is added every time.
     */
    public LoadInnerFeeListAsyncTask(Context context, int pageIndex, String keywords, String enterpriseUser, FieldFilterParameter[] parameters, FieldFilter[] extraFieldFilter, FieldOrder[] orders) {
        super(context);
        fieldFilters = TypeUtils.toFieldFilterArray(likeFilters, keywords, parameters);
        if (StringUtils.isNotBlank(enterpriseUser)) {
            fieldFilters = ArrayUtils.add(fieldFilters, FieldFilter.eq("enterprise_user", enterpriseUser, "f"));
        }
        // Null or empty extras are skipped. ArrayUtils.addAll returns a new array, so the caller's
        // array is not stored.
        if (ArrayUtils.isNotEmpty(extraFieldFilter)) {
            fieldFilters = ArrayUtils.addAll(fieldFilters, extraFieldFilter );
        }
        fieldFilters = ArrayUtils.add(fieldFilters, handOverAccountNullFilter );
        this.orders = orders;
        pageable = new Pageable(pageIndex);
    }

    /**
     * Works like the second constructor but adds neither a user filter nor the hand-over null
     * filter, so records with any hand-over state can match.
     */
    public LoadInnerFeeListAsyncTask(Context context, int pageIndex, String keywords, FieldFilterParameter[] parameters, FieldFilter[] extraFieldFilter, FieldOrder[] orders) {
        super(context);
        fieldFilters = TypeUtils.toFieldFilterArray(likeFilters, keywords, parameters);
        if (ArrayUtils.isNotEmpty(extraFieldFilter)) {
            fieldFilters = ArrayUtils.addAll(fieldFilters, extraFieldFilter );
        }
        this.orders = orders;
        pageable = new Pageable(pageIndex);
    }
    @Override
    protected Object doInBackground(Object[] params) {
        return loadInnerFeeList((Void[])params);
    }
    protected LoadInnerFeeListAsyncTaskResult loadInnerFeeList(Void... params) {

        InnerFeeDao innerFeeDao = getDao(InnerFeeDao.class);

        LoadInnerFeeListAsyncTaskResult result;
        // The catches run from specific to general: DbException gives ERROR_DB, HttpException is
        // mapped by the inherited toErrorStatus, and anything else gives ERROR. Putting the
        // Exception catch first would not compile.
        try {
            List<InnerFeeVo> innerFeeVos = innerFeeDao.findPage(fieldFilters, orders,pageable);
            result = new LoadInnerFeeListAsyncTaskResult(innerFeeVos);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading inner fee.", e);
            result = new LoadInnerFeeListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading inner fee.", e);
            result = new LoadInnerFeeListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading inner fee.", e);
            result = new LoadInnerFeeListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }



}
