/*
 * Loads the full detail of one order placing through OrderPlacingDao: the header, goods lines,
 * pre-receipts and linked orders, each read by the same id. The four reads run in sequence and all
 * must succeed. The first exception ends the load, and the result then holds only an error status.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadOrderPlacingDetailAsyncTaskResult;
import ue.core.biz.dao.OrderPlacingDao;
import ue.core.biz.entity.OrderPlacingOrder;
import ue.core.biz.entity.OrderPlacingReceipt;
import ue.core.biz.vo.OrderPlacingGoodsDtlVo;
import ue.core.biz.vo.OrderPlacingVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 加载订货单详情（商品明细、付款明细、关联出库单）异步任务类。
 */
public final class LoadOrderPlacingDetailAsyncTask extends BaseAsyncTask {

    private String orderPlacingId;

    public LoadOrderPlacingDetailAsyncTask(Context context, String orderPlacingId) {
        super(context);
        this.orderPlacingId = orderPlacingId;
    }

    /**
     * Nothing is kept between runs, so every execution repeats all four DAO calls. A DbException
     * maps to ERROR_DB, an HttpException to the toErrorStatus result, and anything else to ERROR.
     * Each failure is logged before the status result is built.
     */
    protected LoadOrderPlacingDetailAsyncTaskResult loadOrderPlacingDetail(Void... params) {
        LoadOrderPlacingDetailAsyncTaskResult result;
        OrderPlacingDao dao = getDao(OrderPlacingDao.class);
        try {
            OrderPlacingVo orderPlacingVo = dao.find(orderPlacingId);
            List<OrderPlacingGoodsDtlVo> goodsDtlVos = dao.findGoodsDtlList(orderPlacingId);
            List<OrderPlacingReceipt> receipts = dao.findPreReceiptList(orderPlacingId);
            List<OrderPlacingOrder> orders = dao.findOrderList(orderPlacingId);
            result = new LoadOrderPlacingDetailAsyncTaskResult(orderPlacingVo, goodsDtlVos, receipts, orders);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading orderPlacing.", e);
            result = new LoadOrderPlacingDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading orderPlacing.", e);
            result = new LoadOrderPlacingDetailAsyncTaskResult(toErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading orderPlacing.", e);
            result = new LoadOrderPlacingDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadOrderPlacingDetail((Void[]) params);
    }
}
