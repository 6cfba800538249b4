/*
 * Updates a sales order in one of three ways and reports the result as an AsyncTaskResult. The
 * updateType chosen at construction selects the DAO method: updateApprovedOrder, updateShipOrder,
 * or a plain update for any other value. Two constructors hold an Order object, and the third
 * holds only an order id, which only the ship branch reads. Failures map to out-of-range, on-hand
 * quantity, db, network, dirty-data or generic statuses. An on-hand problem is recognised both
 * when the DAO throws it directly and when it arrives as the cause of a DbException.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.dao.OrderDao;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.OnhandNumException;
import ue.core.exception.OutOfRangeException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 修改订单异步任务类：普通修改、修改已审核订单、修改发货订单。
 */
public final class UpdateOrderAsyncTask extends BaseAsyncTask {

    /**
     * 修改订单（未审核）。
     */
    private static final int UPDATE_TYPE_NORMAL = 0;

    /**
     * 修改已审核订单。
     */
    public static final int UPDATE_TYPE_APPROVE = 1;

    /**
     * 修改发货订单（仅明细）。
     */
    public static final int UPDATE_TYPE_SHIP = 2;

    /**
     * Set by the first two constructors and left null by the id-based one; read by the approve and
     * default branches.
     */
    private Order order;

    /**
     * Set only by the id-based constructor; the ship branch passes it to the DAO instead of an
     * Order.
     */
    private String orderId;

    /**
     * Detail lines given to every branch, whichever constructor was used.
     */
    private List<OrderDtlVo> orderDtls;

    /**
     * For example, the three-argument constructor stores 0 (UPDATE_TYPE_NORMAL), which reaches the
     * default branch.
     */
    private int updateType;

    public UpdateOrderAsyncTask(Context context, Order order, List<OrderDtlVo> orderDtls) {
        // Convenience form for an ordinary update; it pins updateType to the private
        // UPDATE_TYPE_NORMAL.
        this(context, order, orderDtls, UPDATE_TYPE_NORMAL);
    }

    public UpdateOrderAsyncTask(Context context, Order order, List<OrderDtlVo> orderDtls, int updateType) {
        super(context);
        this.order = order;
        this.orderDtls = orderDtls;
        this.updateType = updateType;
    }

    /**
     * Intended for UPDATE_TYPE_SHIP, the only branch that reads orderId; with another type, the
     * order field stays null when the DAO is called.
     */
    public UpdateOrderAsyncTask(Context context, String orderId, List<OrderDtlVo> orderDtls, int updateType) {
        super(context);
        this.orderId = orderId;
        this.orderDtls = orderDtls;
        this.updateType = updateType;
    }

    protected AsyncTaskResult update(Void... params) {
        OrderDao dao = getDao(OrderDao.class);
        AsyncTaskResult result;
        try {
            // Values other than 1 and 2 all take the default branch, so an unknown updateType
            // silently does a plain update.
            switch (updateType) {
                case UPDATE_TYPE_APPROVE:
                    dao.updateApprovedOrder(order, orderDtls);
                    break;
                case UPDATE_TYPE_SHIP:
                    dao.updateShipOrder(orderId, orderDtls);
                    break;
                default:
                    dao.update(order, orderDtls);
                    break;
            }
            result = AsyncTaskResult.success();
        } catch (OutOfRangeException e) {
            LogUtils.e("Encountered a out of range error when updating order.", e);
            // This status carries no message, unlike the dirty-data and on-hand cases.
            result = AsyncTaskResult.errorOutOfRange();
        } catch (DbException e) {
            // As in saving, a db error caused by a short on-hand quantity is reported as such.
            if (e.getCause() instanceof OnhandNumException) {
                LogUtils.e("Encountered a onhand num error when updating order.", e);
                result = AsyncTaskResult.errorOnhandNum();
                result.setMessage(e.getMessage());
            } else {
                LogUtils.e("Encountered a db error when updating order.", e);
                result = AsyncTaskResult.errorDb();
            }
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when updating order.", e);
            // The network status comes from toErrorStatus applied to the caught exception.
            result = new AsyncTaskResult(toErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when updating order.", e);
            result = AsyncTaskResult.errorUpdateDirtyData();
            result.setMessage(e.getMessage());
        } catch (OnhandNumException e) {
            // The unwrapped on-hand exception gets the same status and message handling as the
            // wrapped one in the DbException branch above.
            LogUtils.e("Encountered a onhand num error when updating order.", e);
            result = AsyncTaskResult.errorOnhandNum();
            result.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when updating order.", e);
            result = AsyncTaskResult.error();
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Delegates to update, which ignores the params.
        return update((Void[]) params);
    }
}
