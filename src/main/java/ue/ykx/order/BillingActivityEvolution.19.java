package ue.ykx.order;
import android.content.Intent;
import android.view.View;
import java.util.List;
import org.apache.commons.lang3.StringUtils;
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

public class BillingActivityEvolution extends BaseActivity implements View.OnClickListener,
        EditListHandler.ActionControl {

    private List<Billing> billings;
    private int orderType;
    private boolean addPending = false;
    private boolean isSubmitted = false;

    /**
     * Handles the result of saving one order. Status 0 leads to printing, broadcasting and
     * finishing, 6 shows the dirty data message, and any other status goes to handleMessage.
     */
    private class EditOrderAsyncTaskCallback implements AsyncTaskCallback {
        private String message;
        private boolean printEnabled;
        private boolean keepOpen;
        private boolean showMessage;
        private boolean showSuccessToast;
        private OrderVo order;
        private int operationType;

        public EditOrderAsyncTaskCallback(String message, boolean printEnabled, boolean keepOpen, boolean showMessage, boolean successToast, OrderVo order, int operationType) {
            this.message = message;
            this.printEnabled = printEnabled;
            this.keepOpen = keepOpen;
            this.showMessage = showMessage;
            this.showSuccessToast = successToast;
            this.order = order;
            this.operationType = operationType;
        }

        @Override
        public void action(AsyncTaskResult result) {
            // 0: success, 6: dirty data
            switch(result.getStatus()) {
                case 0:
                    if(showMessage) {
                        deleteTemporaryOrder(message);
                    }
                    if(showSuccessToast) {
                        ToastUtils.showShort(R.string.temporary_success);
                    }
                    Intent intent = new Intent();
                    intent.putExtra("serializable", order);
                    ((YkxApplication) getApplication()).setBillingsList(billings);
                    // With keepOpen set, printing is skipped even when enabled, and the else
                    // branch finishes with keepOpen.
                    if(printEnabled && !keepOpen) {
                        if (PrintManager.isBluetoothConnection()) {
                            List<OrderDtlVo> orderDtlVos = OrderUtils.getBillingParameter(billings);
                            // Only the customer lookup is guarded, and printOrder still receives
                            // the order as given.
                            if (order != null) {
                                PrintManager.loadCustomerDetails(order.getCustomer());
                            }
                            PrintManager.printOrder(order, orderDtlVos);
                            // Only type 1 sends the finish broadcast with the order; every other
                            // type sends an update broadcast through the same intent that carries
                            // the order extra.
                            if (operationType == 1) {
                                BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
                            } else {
                                intent.setAction("ue.ykx.broadcast.order.update");
                                BroadcastManager.sendBroadcast(intent);
                            }
                            setResultAndFinish(intent, false, false);
                        } else if(PrintManager.isEnable(BillingActivityEvolution.this)) {
                            if(operationType == 1 || operationType == 41) {
                                BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
                            }
                            setResultAndFinish(intent, true, false);
                        }
                    } else {
                        // Without printing, type 82 also sends the finish broadcast; the
                        // printer-enabled branch above sends it only for 1 and 41.
                        if(operationType == 1 || operationType == 41 || operationType == 82) {
                            BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
                        }
                        setResultAndFinish(intent, false, keepOpen);
                    }
                    break;
                case 6:
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result, R.string.update_dirty_data_error));
                    break;
                default:
                    AsyncTaskUtils.handleMessage(BillingActivityEvolution.this, result, 5);
            }

            // Runs after every status, including dirty data and other failures.
            dismissLoading();
        }
    }

    private class EditTwoOrdersAsyncTaskCallback implements AsyncTaskCallback {
        private String message;
        private boolean printEnabled;
        private boolean keepOpen;
        private boolean showMessage;
        private boolean showSuccessToast;
        private int requestCode;

        public EditTwoOrdersAsyncTaskCallback(String message, boolean printEnabled, boolean keepOpen, boolean showMessage, boolean showSuccessToast, int requestCode) {
            this.message = message;
            this.printEnabled = printEnabled;
            this.keepOpen = keepOpen;
            this.showMessage = showMessage;
            this.showSuccessToast = showSuccessToast;
            this.requestCode = requestCode;
        }

        @Override
        public void action(AsyncTaskResult result) {
            // 0: success, 6: dirty data
            switch(result.getStatus()) {
                case 0:
                    // These flags are set before finishMixOrder runs and are never reset here.
                    if(requestCode == 1) {
                        addPending = true;
                    } else if(requestCode == 41) {
                        isSubmitted = true;
                    }
                    // Unlike the single-order callback, the temporary order is deleted only when
                    // message is non-empty.
                    if(showMessage && StringUtils.isNotEmpty(message)) {
                        deleteTemporaryOrder(message);
                    }

                    finishMixOrder(printEnabled, keepOpen, showMessage, showSuccessToast);

                    break;
                case 6:
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result, R.string.update_dirty_data_error));
                    break;
                default:
                    AsyncTaskUtils.handleMessage(BillingActivityEvolution.this, result, 5);
            }

            dismissLoading();
        }
    }

}
