/*
 * Loads one owe-order receive record and the orders attached to it, looked up by id, in the
 * background. loadOweOrderReceiveOrder makes two OweOrderReceiveDao calls in sequence and packs
 * both results into a LoadOweOrderReceiveOrderAsyncTaskResult. Any exception becomes an error
 * status instead.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadOweOrderReceiveOrderAsyncTaskResult;
import ue.core.biz.dao.OweOrderReceiveDao;
import ue.core.biz.entity.OweOrderReceive;
import ue.core.biz.vo.OweOrderReceiveOrderVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 加载欠款单收款订单异步任务类。
 *
 */
public final class LoadOweOrderReceiveOrderAsyncTask extends BaseAsyncTask {

    /**
     * 待加载订单所在的欠款单收款核销单Id。
     */
    private String oweOrderReceiveId;

    /**
     * The id is stored as given. No check for null or empty is made here, so that case is left to
     * the DAO.
     */
    public LoadOweOrderReceiveOrderAsyncTask(Context context, String oweOrderReceiveId) {
        super(context);
        this.oweOrderReceiveId = oweOrderReceiveId;
    }

    protected LoadOweOrderReceiveOrderAsyncTaskResult loadOweOrderReceiveOrder(Void... params) {
        LoadOweOrderReceiveOrderAsyncTaskResult result;

        OweOrderReceiveDao dao = getDao(OweOrderReceiveDao.class);

        try {
            // If this lookup throws, the order list is never queried and only an error status is
            // returned.
            OweOrderReceive oweOrderReceive = dao.find(oweOrderReceiveId);

            List<OweOrderReceiveOrderVo> oweOrderReceiveOrderVos = dao.findOweOrderReceiveOrderList(oweOrderReceiveId);

            // The record and its order list are returned together only when both DAO calls finish
            // without an exception.
            result = new LoadOweOrderReceiveOrderAsyncTaskResult(oweOrderReceive, oweOrderReceiveOrderVos);
        } catch (DbException e) {
            // DbException maps to ERROR_DB, HttpException to toErrorStatus(e), and any other
            // Exception to ERROR.
            LogUtils.e("Encountered a db error when loading OweOrderReceive detail.", e);
            result = new LoadOweOrderReceiveOrderAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading OweOrderReceive detail.", e);
            result = new LoadOweOrderReceiveOrderAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading OweOrderReceive detail.", e);
            result = new LoadOweOrderReceiveOrderAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadOweOrderReceiveOrder((Void[]) params);
    }
}
