/*
 * Finds the order-placing records linked to one order through OrderDao.findOrderPlacingOrder. It
 * returns them in a LoadOrderPlacingOrderAsyncTaskResult, or returns an error status if the read
 * fails.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadOrderPlacingOrderAsyncTaskResult;
import ue.core.biz.dao.OrderDao;
import ue.core.biz.entity.OrderPlacingOrder;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 按订单查找本地关联的订货单出库记录的异步任务类。
 */
public final class LoadOrderPlacingOrderAsyncTask extends BaseAsyncTask {

    private String orderId;

    /**
     * orderId is passed unchanged, so a null or empty id reaches the DAO as given.
     */
    public LoadOrderPlacingOrderAsyncTask(Context context, String orderId) {
        super(context);
        this.orderId = orderId;
    }

    protected LoadOrderPlacingOrderAsyncTaskResult loadOrderPlacingOrder(Void... params) {
        LoadOrderPlacingOrderAsyncTaskResult result;
        OrderDao dao = getDao(OrderDao.class);
        try {
            // The first argument is a fixed false rather than a caller flag, unlike the isRemote
            // value that the order detail and list tasks pass to OrderDao as their first argument.
            List<OrderPlacingOrder> orderPlacingOrders = dao.findOrderPlacingOrder(false, orderId);
            result = new LoadOrderPlacingOrderAsyncTaskResult(orderPlacingOrders);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading orderPlacingOrders.", e);
            result = new LoadOrderPlacingOrderAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading orderPlacingOrders.", e);
            result = new LoadOrderPlacingOrderAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading orderPlacingOrders.", e);
            result = new LoadOrderPlacingOrderAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadOrderPlacingOrder((Void[]) params);
    }
}
