/*
 * Rolls back one order of a given type through OrderDao.rollBack and reports the outcome as an
 * AsyncTaskResult. The constructor stores the order id and type string, and doInBackground
 * forwards to rollBackOrder. Database, HTTP, dirty-data and other failures each map to their own
 * status.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.OrderDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 订单回滚异步任务。
 */
public final class RollBackOrderAsyncTask extends BaseAsyncTask {
    private String orderId;
    /**
     * Passed to the DAO as a plain string alongside the id; OrderDao decides which values it
     * accepts.
     */
    private String orderType;

    public RollBackOrderAsyncTask(Context context, String orderId, String orderType) {
        super(context);
        this.orderId = orderId;
        this.orderType = orderType;
    }

    protected AsyncTaskResult rollBackOrder(Void... params) {
        AsyncTaskResult result;
        OrderDao dao = getDao(OrderDao.class);
        try {
            dao.rollBack(this.orderId, this.orderType);
            result = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when rollBack order.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when rollBack order.", e);
            result = new AsyncTaskResult(toErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when rollBack order.", e);
            result = AsyncTaskResult.errorUpdateDirtyData();
            result.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when rollBack order.", e);
            result = AsyncTaskResult.error();
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return rollBackOrder((Void[]) params);
    }
}
