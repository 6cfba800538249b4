/*
 * Shows one receipt's details, loaded using the "id" and "if_on_line" intent extras, and lets
 * users with the mgmtApp authorization confirm it. initViews binds every view, then starts
 * loadReceiptsDetails, whose callback stores the result in receiptVo and fills the screen through
 * initReceiptInfo. The confirm button opens a dialog that calls confirmReceipt with receiptVo's
 * id. That task's callback reloads the details, so the status and confirm layout reflect the new
 * state. Views must be bound before any load starts, because the callbacks write to them.
 */
package ue.ykx.other.receipts;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apache.commons.lang3.time.FastDateFormat;

import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.ConfirmReceiptAsyncTask;
import ue.core.biz.asynctask.LoadReceiptDetailAsyncTask;
import ue.core.biz.asynctask.result.LoadReceiptDetailAsyncTaskResult;
import ue.core.biz.entity.Receipt;
import ue.core.biz.vo.ReceiptVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

public class ReceiptsDetailsActivity extends BaseActivity implements View.OnClickListener {

    private TextView statusText;
    private TextView customerNameText;
    private TextView deductionFeeText;
    private TextView discountMoneyText;
    private TextView preReceiptMoneyText;
    private TextView receivableText;
    private TextView receiptsDateText;
    private TextView receiptsMoneyText;
    private TextView operatorText;
    private TextView receiptsTypeText;
    private TextView accountText;
    private TextView receiptsWayText;
    private TextView remarkText;

    private LinearLayout confirmLayout;

    private LoadErrorViewManager loadErrorViewManager;

    /**
     * Receipt from the most recent successful load. It is replaced on each success, even with
     * null, and is read by the confirm dialog.
     */
    private ReceiptVo receiptVo;

    /**
     * Flag passed unchanged to every LoadReceiptDetailAsyncTask; false when the intent lacks the
     * extra.
     */
    private boolean ifOnLine = false;

    /**
     * Maps a status to a string resource and, for mgmtApp users, also toggles the confirm layout:
     * finished hides it and created shows it. Null or any other status returns 0 and leaves the
     * layout as it was; initReceiptInfo turns 0 into an empty status line.
     */
    private int getStatusStringRes(Receipt.Status status) {
        int res = 0;

        if (status != null) {
            switch (status) {
                case finished:
                    if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
                        confirmLayout.setVisibility(View.GONE);
                    }
                    res = R.string.finished_receipt;
                    break;
                case created:
                    if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
                        confirmLayout.setVisibility(View.VISIBLE);
                    }
                    res = R.string.created_receipt;
                    break;
            }
        }

        return res;
    }

    /**
     * Returns the label for cash or transfer, and an empty string for null or any other pay mode.
     */
    private String getPayModeText(Receipt.PayMode payMode) {
        String text = "";
        if (payMode != null) {
            switch (payMode) {
                case cash:
                    text = getString(R.string.cash_receipt);
                    break;
                case transfer:
                    text = getString(R.string.bank_transfer);
                    break;
            }
        }
        return text;
    }

    /**
     * 确认收款
     */
    private void confirmReceipt(String receiptId) {
        // Runs the confirm task for the given id. The dialog caller has already called
        // showLoading, and this callback dismisses it.
        ConfirmReceiptAsyncTask confirmReceiptAsyncTask = new ConfirmReceiptAsyncTask(this, receiptId);
        confirmReceiptAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                // dismissLoading runs for every result, then the details are reloaded.
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            ToastUtils.showLong(R.string.confirm_success);
                            break;
                        // This status shows the message carried by the result, falling back to
                        // db_error_confirm_fail. Every other non-success status goes to
                        // AsyncTaskUtils.handleMessage.
                        case AsyncTaskResult.ERROR_ONHAND_NUM:
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(getContext(), result, R.string.db_error_confirm_fail));
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(ReceiptsDetailsActivity.this.getApplication(), result, 5);
                    }
                }
                dismissLoading();
                loadReceiptsDetails();
            }
        });
        confirmReceiptAsyncTask.execute();

    }

    public void initReceiptInfo(ReceiptVo vo) {
        Receipt.Status status = vo.getStatus();
        int statusRes = getStatusStringRes(status);
        // For a created receipt the line reads "[ " plus the created_receipt text plus " ]". A 0
        // resource gives an empty line rather than brackets around nothing.
        statusText.setText(statusRes != 0 ? "[ " + getString(statusRes) + " ]" : "");
        customerNameText.setText(ObjectUtils.toString(vo.getCustomerName()));
        receivableText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getReceivableMoney()));
        deductionFeeText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getFeeMoney()));
        discountMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getDiscountMoney()));
        receiptsMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getReceiptMoney()));
        // The receipt date uses the pattern yyyy-MM-dd HH:mm:ss, that is, 24-hour time with
        // seconds.
        receiptsDateText.setText(DateFormatUtils.format(vo.getReceiptDate(), FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss")));
        operatorText.setText(ObjectUtils.toString(vo.getOperatorName()));
        receiptsTypeText.setText(ObjectUtils.toString(getPayModeText(vo.getPayMode())));
        accountText.setText(ObjectUtils.toString(vo.getAccount()));
        receiptsWayText.setText(ObjectUtils.toString(vo.getType()));
        remarkText.setText(ObjectUtils.toString(vo.getRemark()));
        preReceiptMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getPreReceiptMoney()));
    }

    public void initViews() {
        setTitle(R.string.receipts_details);
        showBackKey();

        // Read before the first load, because loadReceiptsDetails passes it to each task it
        // creates.
        ifOnLine = getIntent().getBooleanExtra("if_on_line", false);

        // Manages an error display for the details scroll view; it is shown on failed loads and
        // hidden on success.
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.sv_receipts_details));

        statusText = (TextView) findViewById(R.id.txt_status);
        customerNameText = (TextView) findViewById(R.id.txt_customer_name);
        deductionFeeText = (TextView) findViewById(R.id.txt_deduction_fee);
        discountMoneyText = (TextView) findViewById(R.id.txt_discount_money);
        preReceiptMoneyText = (TextView) findViewById(R.id.txt_pre_receipt_money);
        receivableText = (TextView) findViewById(R.id.txt_receivable);
        receiptsDateText = (TextView) findViewById(R.id.txt_receipts_date);
        receiptsMoneyText = (TextView) findViewById(R.id.txt_receipts);
        operatorText = (TextView) findViewById(R.id.txt_operator);
        receiptsTypeText = (TextView) findViewById(R.id.txt_receipts_type);
        accountText = (TextView) findViewById(R.id.txt_receipts_account);
        receiptsWayText = (TextView) findViewById(R.id.txt_receipts_way);
        remarkText = (TextView) findViewById(R.id.txt_remarks);
        confirmLayout = (LinearLayout) findViewById(R.id.ll_confirm);
        // The click listener is registered only for mgmtApp users. Others never see the confirm
        // layout, since getStatusStringRes also checks this authorization before showing it.
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
            confirmLayout.setVisibility(View.VISIBLE);
            setViewClickListener(R.id.ll_confirm, this);
        } else {
            confirmLayout.setVisibility(View.GONE);
        }

        showLoading();
        loadReceiptsDetails();
    }

    public void loadReceiptsDetails() {
        // The id is read from the intent on every call, so retries and post-confirm reloads fetch
        // the same receipt.
        String id = getIntent().getStringExtra("id");
        LoadReceiptDetailAsyncTask loadCustomerAsyncTask = new LoadReceiptDetailAsyncTask(this, id, ifOnLine);
        loadCustomerAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadReceiptDetailAsyncTaskResult>() {
            // Shows the error view with a retry handler that shows loading and runs this whole
            // load again with a new task.
            private void showLoadError(String errorMessage) {
                loadErrorViewManager.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadReceiptsDetails();
                    }
                });
            }

            @Override
            public void action(LoadReceiptDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            // A success with no receipt still clears receiptVo, leaves the fields
                            // as they were, and hides the error view.
                            receiptVo = result.getReceipt();
                            if (receiptVo != null) {
                                initReceiptInfo(receiptVo);
                            }
                            loadErrorViewManager.hide();
                            break;
                        default:
                            // Non-success statuses are passed to handleMessage with 6, and its
                            // error callback puts the message in the error view.
                            AsyncTaskUtils.handleMessage(ReceiptsDetailsActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String message) {
                                    showLoadError(message);
                                }
                            });
                            break;
                    }
                } else {
                    // With a null result, the fallback loading_fail message goes both to the error
                    // view and to a toast.
                    showLoadError(AsyncTaskUtils.getMessageString(ReceiptsDetailsActivity.this, result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(ReceiptsDetailsActivity.this, result, R.string.loading_fail));
                }
                // Runs on every path, so the indicator from initViews, the retry handler or the
                // confirm dialog is always cleared.
                dismissLoading();
            }
        });

        loadCustomerAsyncTask.execute();
        showLoading();
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.ll_confirm:
                // Asks for confirmation first; the confirm task only starts from the listener
                // passed here.
                DialogUtils.showDialog(getContext(), R.string.confirm, getString(R.string.dialog_title_order_move_confirm),
                        R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // This uses receiptVo from the last successful load. The details
                                // reload is launched from the confirm task's callback, after it
                                // has finished.
                                if (receiptVo == null) {
                                    // With no loaded receipt there is no id to confirm, so the
                                    // user is told loading failed and nothing is sent.
                                    ToastUtils.showLong(R.string.loading_fail);
                                    return;
                                }
                                showLoading();
                                confirmReceipt(receiptVo.getId());
                            }
                        });
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, which looks up every view by id.
        setContentView(R.layout.activity_receipts_details);
        initViews();
    }

}
