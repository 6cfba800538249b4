/*
 * Loads one page of move records. The constructor turns keywords and filter parameters into
 * filters and stores primaryFlag, the sort orders and the page index. The background method passes
 * all of these to MoveDao.findPage and wraps the list or an error status in the result.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadMoveListAsyncTaskResult;
import ue.core.biz.dao.MoveDao;
import ue.core.biz.entity.Move;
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
 * 加载移库记录
 */
public final class LoadMoveListAsyncTask extends BaseAsyncTask {

    /**
     * Keyword templates for the operator name, handler name and code columns. They use the
     * two-argument like form with no alias, while the sort presets below name alias m.
     */
    private static final List<FieldFilter> likeFilters = Arrays.asList(
            FieldFilter.like("operator_name", null),
            FieldFilter.like("handlers_name", null),
            FieldFilter.like("code", null)
    );

    /**
     * Sort presets for callers: move date or total money, ascending or descending.
     */
    public static final FieldOrder[] moveDateAscOrders = new FieldOrder[]{
            FieldOrder.asc("move_date", "m"),
    };
    public static final FieldOrder[] moveDateDescOrders = new FieldOrder[]{
            FieldOrder.desc("move_date", "m"),
    };

    public static final FieldOrder[] totalMoneyAscOrders = new FieldOrder[]{
            FieldOrder.asc("total_money", "m"),
    };
    public static final FieldOrder[] totalMoneyDescOrders = new FieldOrder[]{
            FieldOrder.desc("total_money", "m"),
    };


    private Pageable pageable;
    private FieldFilter[] fieldFilters;
    private FieldOrder[] orders;

    /**
     * Passed to findPage as its first argument; the detail task gives MoveDao.find the same kind
     * of flag.
     */
    private Boolean primaryFlag;

    /**
     * This constructor takes no extra filters, and orders may be null; the filter array comes only
     * from toFieldFilterArray.
     */
    public LoadMoveListAsyncTask(Context context, Boolean primaryFlag, int pageIndex, String keywords, FieldFilterParameter[] parameters, FieldOrder[] orders) {
        super(context);
        this.primaryFlag = primaryFlag;
        fieldFilters = TypeUtils.toFieldFilterArray(likeFilters, keywords, parameters);
        this.orders = orders;
        pageable = new Pageable(pageIndex);
    }


    @Override
    protected Object doInBackground(Object[] params) {
        return loadMoveList((Void[]) params);
    }

    protected LoadMoveListAsyncTaskResult loadMoveList(Void... params) {

        MoveDao moveDao = getDao(MoveDao.class);

        LoadMoveListAsyncTaskResult result;
        try {
            // Any failure in findPage becomes an error status, checked in this order: ERROR_DB, a
            // status from toErrorStatus, or ERROR.
            List<Move> moves = moveDao.findPage(primaryFlag, fieldFilters, orders, pageable);

            result = new LoadMoveListAsyncTaskResult(moves);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading move list.", e);
            result = new LoadMoveListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading move list.", e);
            result = new LoadMoveListAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading move list.", e);
            result = new LoadMoveListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }


}
