package ue.ykx.order;

import android.content.Intent;
import android.view.View;

import java.util.List;

import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.PrintManager;
import ue.ykx.util.ToastUtils;

/**
 * 订单结算
 */
public class BillingActivity extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {

    private OrderVo order;
    private List<Billing> billings;
    private int orderType;

    /**
     * Handles the result of saving an order. The flags are fixed when the task starts and decide
     * what happens after a successful save.
     */
    private class EditOrderAsyncTaskCallback implements AsyncTaskCallback {
        private String orderNumber;
        private boolean needPrint;
        private boolean skipPrint;
        private boolean updateOrder;
        private boolean showSuccessToast;

        public EditOrderAsyncTaskCallback(String orderNumber, boolean needPrint, boolean skipPrint, boolean updateOrder,
                boolean showSuccessToast) {
            this.orderNumber = orderNumber;
            this.needPrint = needPrint;
            this.skipPrint = skipPrint;
            this.updateOrder = updateOrder;
            this.showSuccessToast = showSuccessToast;
        }

        @Override
        public void action(AsyncTaskResult result) {
            switch (result.getStatus()) {
            case 0:
                if (updateOrder) {
                    deleteOrder(orderNumber);
                }

                if (showSuccessToast) {
                    ToastUtils.showShort(R.string.temporary_success);
                }
                Intent intent = new Intent();
                intent.putExtra("serializable", order);
                ((YkxApplication) getApplication()).setBillingsList(billings);
                // Prints only when printing is requested and not skipped. Otherwise skipPrint is
                // passed on to finishWithResult.
                if (needPrint && !skipPrint) {
                    if (PrintManager.isBluetoothConnection()) {
                        List<OrderDtlVo> temp = OrderUtils.getBillingParameter(billings);
                        // A null order skips loading customer details, but printOrder is still
                        // called.
                        if (order != null) {
                            PrintManager.loadCustomerDetails(order.getCustomer());
                        }
                        PrintManager.printOrder(order, temp);

                        // Type 1 sends the finish broadcast. Other types send the update
                        // broadcast, carrying the order as "serializable".
                        if (orderType == 1) {
                            BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
                        } else {
                            intent.setAction("ue.ykx.broadcast.order.update");
                            BroadcastManager.sendBroadcast(intent);
                        }

                        finishWithResult(intent, false, false);
                    } else if (PrintManager.isEnable(BillingActivity.this)) {
                        if (orderType == 1 || orderType == 41) {
                            BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
                        }
                        finishWithResult(intent, true, false);
                    }
                } else {
                    // Without printing, types 1, 41 and 82 send the finish broadcast.
                    if (orderType == 1 || orderType == 41 || orderType == 82) {
                        BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
                    }
                    finishWithResult(intent, false, skipPrint);
                }
                break;
            // Status 6 shows the dirty-data message instead of finishing.
            case 6:
                ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivity.this, result,
                        R.string.update_dirty_data_error));
                break;
            default:
                AsyncTaskUtils.handleMessage(BillingActivity.this, result, 5);
                break;
            }
            // Runs for every status, so the loading indicator is closed on errors as well as on
            // success.
            dismissLoading();
        }
    }

}
