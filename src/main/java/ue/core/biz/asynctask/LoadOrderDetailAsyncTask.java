/*
 * Loads one order and its detail lines, choosing the source by flag. Temporary orders come from
 * TemporaryOrderDao; all others come from OrderDao, with the remote and package-promotion flags
 * passed through. The header and the lines are fetched one after the other. They are returned
 * together in one LoadOrderDetailAsyncTaskResult, or an error status is returned alone.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadOrderDetailAsyncTaskResult;
import ue.core.biz.dao.OrderDao;
import ue.core.biz.dao.TemporaryOrderDao;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 加载订单及其明细的异步任务类。暂存订单从本地暂存表读取。
 */
public final class LoadOrderDetailAsyncTask extends BaseAsyncTask {

    private String orderId;

    /**
     * 是否从服务器加载。
     */
    private Boolean isRemote;

    /**
     * 明细是否展开打印促销活动组合明细。
     */
    private Boolean printPackagePromotion;

    /**
     * 是否暂存订单。
     */
    private Boolean isTemporary;

    /**
     * Any flag may be null. Only isTemporary is null-checked here, through Boolean.TRUE.equals;
     * isRemote and printPackagePromotion go to OrderDao as given.
     */
    public LoadOrderDetailAsyncTask(Context context, String orderId, Boolean isRemote,
                                    Boolean printPackagePromotion, Boolean isTemporary) {
        super(context);
        this.orderId = orderId;
        this.isRemote = isRemote;
        this.printPackagePromotion = printPackagePromotion;
        this.isTemporary = isTemporary;
    }

    protected LoadOrderDetailAsyncTaskResult loadOrderDetail(Void... params) {
        LoadOrderDetailAsyncTaskResult result;
        try {
            OrderVo order;
            List<OrderDtlVo> orderDtls;
            // Null and false both take the OrderDao path: for example, isTemporary = null with
            // isRemote = true reads from OrderDao with isRemote true. The temporary path ignores
            // isRemote and printPackagePromotion.
            if (Boolean.TRUE.equals(isTemporary)) {
                TemporaryOrderDao dao = getDao(TemporaryOrderDao.class);
                order = dao.find(orderId);
                orderDtls = dao.findOrderDtlList(orderId);
            } else {
                OrderDao dao = getDao(OrderDao.class);
                order = dao.find(isRemote, orderId);
                // printPackagePromotion reaches only the detail-line query, never the header read.
                orderDtls = dao.findOrderDtlList(isRemote, printPackagePromotion, orderId);
            }
            result = new LoadOrderDetailAsyncTaskResult(order, orderDtls);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading order.", e);
            result = new LoadOrderDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading order.", e);
            result = new LoadOrderDetailAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading order.", e);
            result = new LoadOrderDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadOrderDetail((Void[]) params);
    }
}
