/*
 * Shows one staff payment record, fetched by the "id" intent extra, and lets the user confirm it,
 * delete it or open it in the editor. onCreate sets the layout and calls initView, which looks up
 * the views, wires the clicks and starts loadStaffPayDetail. That load's callback stores the
 * record in innerPreReceiptVo and passes it to initStaffPayInfo, which fills the labels and
 * decides which controls are visible. The confirm and delete dialogs, their async tasks and the
 * edit bundle all read innerPreReceiptVo, so they need a load to have stored a record first. A
 * successful confirm or edit reloads the record through loadInnerFeeDetails and sets RESULT_OK for
 * the calling screen, while a successful delete sets RESULT_OK and closes the screen.
 */
package ue.ykx.other;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;

import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.ConfirmInnerPreReceiptAsyncTask;
import ue.core.biz.asynctask.DeleteInnerPreReceiptAsyncTask;
import ue.core.biz.asynctask.LoadInnerPreReceiptDetailAsyncTask;
import ue.core.biz.asynctask.result.LoadInnerPreReceiptDetailAsyncTaskResult;
import ue.core.biz.entity.InnerPreReceipt;
import ue.core.biz.vo.InnerPreReceiptVo;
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

public class StaffPayDetailsActivity extends BaseActivity implements View.OnClickListener {
    private LoadErrorViewManager loadErrorViewManager;
    private TextView statusText;
    private TextView moneyText;
    private TextView remarksText;
    private TextView staffPayTypeText;
    private TextView staffPayTimeText;
    private TextView payStaffNameText;
    private TextView payStaffCodeText;
    private TextView receiptsTypeText;
    private TextView payCashText;
    private TextView wechatPayText;
    private TextView payTreasureText;
    private ImageView updateButton;
    /**
     * Record from the most recent successful load. It is null until the first load succeeds and is
     * replaced by each later successful load.
     */
    private InnerPreReceiptVo innerPreReceiptVo;
    /**
     * When true, both dialogs close the screen instead of running the confirm or delete task.
     */
    private boolean viewOnly = false;


    /**
     * Maps created and finished to their string resources. A null status or any other value gives
     * an empty string, so the status label then reads "[  ]".
     */
    private String statusToText(InnerPreReceipt.Status status){
        if (status != null) {
            switch (status) {
                case created:
                    return getString(R.string.created_staff_pay);
                case finished:
                    return getString(R.string.finished_staff_pay);
            }
        }
        return "";
    }
    /**
     * Maps the three known payment types to their string resources. A null type or any other value
     * leaves the type label empty.
     */
    private String typeToText(InnerPreReceipt.Type type){
        if (type != null) {
            switch (type) {
                case handOverAccounts:
                    return getString(R.string.handOverAccounts_staff_pay_type);
                case deliveryAccounts:
                    return getString(R.string.deliveryAccounts_staff_pay_type);
                case other:
                    return getString(R.string.other_staff_pay_type);
            }
        }
        return "";
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up every view by id.
        setContentView(R.layout.activity_staff_pay_details);
        this.initView();
    }

    /**
     * All three controls share this activity's onClick, which tells them apart by view id.
     */
    private void initClick() {
        this.setViewClickListener(R.id.iv_update, this);
        this.setViewClickListener(R.id.tv_approve, this);
        this.setViewClickListener(R.id.tv_reject, this);
    }

    private void initView() {
        this.setTitle("缴款详情");
        // Load failures are shown over the sv_fee_details scroll view, together with a retry
        // action.
        this.loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.sv_fee_details));
        this.updateButton = (ImageView) this.findViewById(R.id.iv_update);
        this.moneyText = (TextView) this.findViewById(R.id.txt_money);
        this.payCashText = (TextView) this.findViewById(R.id.txt_pay_cash);
        this.payTreasureText = (TextView) this.findViewById(R.id.txt_pay_treasure);
        this.wechatPayText = (TextView) this.findViewById(R.id.txt_WeChat_pay);
        this.payStaffNameText = (TextView) this.findViewById(R.id.txt_pay_staff_name);
        this.staffPayTimeText = (TextView) this.findViewById(R.id.txt_staff_pay_time);
        this.remarksText = (TextView) this.findViewById(R.id.txt_remarks);
        this.staffPayTypeText = (TextView) this.findViewById(R.id.txt_staff_pay_type);
        this.statusText = (TextView) this.findViewById(R.id.txt_status);
        this.payStaffCodeText = (TextView) this.findViewById(R.id.txt_pay_staff_code);
        this.receiptsTypeText = (TextView) this.findViewById(R.id.txt_receipts_type);
        // The views are looked up before the load starts, so the load callback never sees unset
        // fields.
        this.showBackKey();
        this.initClick();
        this.showLoading();
        this.loadStaffPayDetail();
    }

    /**
     * Reads the record id from the launching intent and runs the detail task. Its callback fills
     * the screen on success or shows the error view with a retry action on failure.
     */
    private void loadStaffPayDetail() {
        String id = this.getIntent().getStringExtra("id");
        LoadInnerPreReceiptDetailAsyncTask loadFeeDetailsByTypeAsyncTask = new LoadInnerPreReceiptDetailAsyncTask(this, id);
        loadFeeDetailsByTypeAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadInnerPreReceiptDetailAsyncTaskResult>() {
            // The retry listener shows the loading indicator and calls this method again, so each
            // retry builds a new task.
            private void showLoadError(String errorMessage) {
                loadErrorViewManager.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadStaffPayDetail();
                    }
                });
            }

            @Override
            public void action(LoadInnerPreReceiptDetailAsyncTaskResult result) {
                // A null result skips the status switch and takes the failure branch below, which
                // shows the error view and a long toast with the same message.
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            innerPreReceiptVo = result.getInnerPreReceiptVo();
                            // If the call succeeds but returns no record, the labels keep their
                            // earlier text, and the error view is still hidden.
                            if (StaffPayDetailsActivity.this.innerPreReceiptVo != null) {
                                initStaffPayInfo(innerPreReceiptVo);
                            }
                            loadErrorViewManager.hide();
                            break;
                        default:
                            // For any status other than SUCCESS, AsyncTaskUtils.handleMessage
                            // reports the problem. Through the ErrorCallback it can put the
                            // message in the error view with a retry action.
                            AsyncTaskUtils.handleMessage(StaffPayDetailsActivity.this, result,
                                    6, new AsyncTaskUtils.ErrorCallback() {
                                        @Override
                                        public void loadError(String errorMessage) {
                                            showLoadError(errorMessage);
                                        }
                                    });
                            break;
                    }
                } else {
                    showLoadError(AsyncTaskUtils.getMessageString(StaffPayDetailsActivity.this, result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(StaffPayDetailsActivity.this, result,
                            R.string.loading_fail));
                }
                // The loading indicator is dismissed on every path, whether the load succeeded,
                // failed or returned null.
                dismissLoading();
            }
        });
        loadFeeDetailsByTypeAsyncTask.execute();
        this.showLoading();
    }

    /**
     * Asks the user before confirming the payment. The listener reads innerPreReceiptVo, so it
     * needs a record to be loaded.
     */
    private void showConfirmDialog() {
        DialogUtils.showDialog(this, R.string.dialog_title_staff_pay_confirm, getString(R.string.dialog_title_staff_pay_confirm_tips), R.string.yes, R.string.deny,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Nothing happens if the loaded record has an empty id.
                        if (StringUtils.isNotEmpty(innerPreReceiptVo.getId())) {
                            if (viewOnly) finish();
                            else confirmStaffPay();
                        }
                    }
                }
        );
    }

    /**
     * Asks the user before deleting the payment. It has the same requirement as the confirm
     * dialog: a record must already be loaded.
     */
    private void showDeleteDialog() {
        DialogUtils.showDialog(this, R.string.dialog_title_staff_pay_delete, getString(R.string.dialog_title_staff_pay_delete_tips), R.string.yes, R.string.deny,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (StringUtils.isNotEmpty(innerPreReceiptVo.getId())) {
                            if (viewOnly) finish();
                            else deleteStaffPay();
                        }
                    }
                }
        );
    }

    /**
     * Sends the loaded record's id to the confirm task. On success it shows a toast, reloads the
     * record so the new status and controls appear, and sets RESULT_OK so the calling screen knows
     * the data changed.
     */
    private void confirmStaffPay() {
        ConfirmInnerPreReceiptAsyncTask confirmStocktakingOrderAsyncTask = new ConfirmInnerPreReceiptAsyncTask(this,
                this.innerPreReceiptVo.getId());
        confirmStocktakingOrderAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {

            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(StaffPayDetailsActivity.this, result, R.string.save_success));
                        loadInnerFeeDetails();
                        setResult(RESULT_OK);
                        break;

                    default:
                        // For any status other than SUCCESS, AsyncTaskUtils.handleMessage shows
                        // the message. The record is not reloaded.
                        AsyncTaskUtils.handleMessage(StaffPayDetailsActivity.this, result, 5);

                        break;
                }
                // Runs after both branches, so the loading indicator is closed whether or not the
                // confirm worked.
                StaffPayDetailsActivity.this.dismissLoading();
            }
        });
        confirmStocktakingOrderAsyncTask.execute();
    }

    /**
     * Deletes the loaded record by id. On success it sets RESULT_OK and closes the screen, so
     * nothing is reloaded here.
     */
    public void deleteStaffPay() {
        DeleteInnerPreReceiptAsyncTask deleteQualityTestOrderAsyncTask = new DeleteInnerPreReceiptAsyncTask(
                this, this.innerPreReceiptVo.getId());
        deleteQualityTestOrderAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(StaffPayDetailsActivity.this, result, R.string.rejected_success));
                        setResult(RESULT_OK);
                        StaffPayDetailsActivity.this.finish();
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(StaffPayDetailsActivity.this, result, 76);
                        break;
                }
            }
        });
        deleteQualityTestOrderAsyncTask.execute();
    }

    /**
     * Copies the record's fields into the labels and sets which controls are visible. Both callers
     * pass it only a non-null record.
     */
    public void initStaffPayInfo(InnerPreReceiptVo result) {
        InnerPreReceipt.Status status = result.getStatus();
        this.statusText.setText("[ " + this.statusToText(status) + " ]");

        InnerPreReceipt.Type type = result.getType();
        this.staffPayTypeText.setText(this.typeToText(type));

        // Amounts are formatted by NumberFormatUtils.formatToGroupDecimal. The total and the cash,
        // WeChat Pay and Alipay parts each go to their own label.
        this.moneyText.setText(NumberFormatUtils.formatToGroupDecimal(result.getInnerPreReceiptMoney()));
        this.payStaffNameText.setText(ObjectUtils.toString(result.getSalesmanName()));
        // The time is shown to the second, in year-month-day hour:minute:second order.
        this.staffPayTimeText.setText(DateFormatUtils.format(result.getInnerPreReceiptDate(), FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss ")));
        this.remarksText.setText(ObjectUtils.toString(result.getRemark()));
        this.payStaffCodeText.setText(ObjectUtils.toString(result.getCode()));
        this.payCashText.setText(NumberFormatUtils.formatToGroupDecimal(result.getAccountMoney()));
        this.wechatPayText.setText(NumberFormatUtils.formatToGroupDecimal(result.getWechatPayMoney()));
        this.payTreasureText.setText(NumberFormatUtils.formatToGroupDecimal(result.getAlipayMoney()));


        // Only the cash receipt mode shows the cash label. Every other mode, and a null mode,
        // shows the bank-transfer label.
        if (result.getReceiptMode() != null && result.getReceiptMode().equals(InnerPreReceipt.ReceiptMode.cash))
            this.receiptsTypeText.setText("现金");
        else this.receiptsTypeText.setText("银行转账");

        // The edit button appears only while the payment is still in the created status. After it
        // is finished, or when the status is null, the button is hidden.
        if (result.getStatus() != null && result.getStatus().equals(InnerPreReceipt.Status.created)) {
            this.updateButton.setVisibility(View.VISIBLE);
        } else {
            this.updateButton.setVisibility(View.GONE);
        }
        // The approve/reject row is shown only when the login has the mgmtApp authorization.
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
            this.findViewById(R.id.tr_approved).setVisibility(View.VISIBLE);
        } else {
            this.findViewById(R.id.tr_approved).setVisibility(View.GONE);
        }

    }

    /**
     * Reloads the record using the same id and the same callback logic as loadStaffPayDetail, but
     * its retry action calls this method. It runs after a successful confirm and after the editor
     * returns RESULT_OK.
     */
    public void loadInnerFeeDetails() {
        String id = this.getIntent().getStringExtra("id");
        LoadInnerPreReceiptDetailAsyncTask loadFeeDetailsByTypeAsyncTask = new LoadInnerPreReceiptDetailAsyncTask(this, id);
        loadFeeDetailsByTypeAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadInnerPreReceiptDetailAsyncTaskResult>() {
            private void showLoadError(String errorMessage) {
                loadErrorViewManager.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadInnerFeeDetails();
                    }
                });
            }

            @Override
            public void action(LoadInnerPreReceiptDetailAsyncTaskResult result) {
                // As in the first load, a null result goes to the error view and a toast, and
                // dismissLoading runs on every path.
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            innerPreReceiptVo = result.getInnerPreReceiptVo();
                            if (StaffPayDetailsActivity.this.innerPreReceiptVo != null) {
                                initStaffPayInfo(innerPreReceiptVo);
                            }
                            loadErrorViewManager.hide();
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(StaffPayDetailsActivity.this, result,
                                    6, new AsyncTaskUtils.ErrorCallback() {
                                        @Override
                                        public void loadError(String errorMessage) {
                                            showLoadError(errorMessage);
                                        }
                                    });
                            break;
                    }
                } else {
                    showLoadError(AsyncTaskUtils.getMessageString(StaffPayDetailsActivity.this, result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(StaffPayDetailsActivity.this, result,
                            R.string.loading_fail));
                }
                dismissLoading();
            }
        });
        loadFeeDetailsByTypeAsyncTask.execute();
        this.showLoading();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 matches the one used when opening the editor. The record is reloaded only
        // when the editor reports RESULT_OK, and RESULT_OK is passed up so the list refreshes too.
        if (resultCode == RESULT_OK && requestCode == 2) {
            loadInnerFeeDetails();
            setResult(RESULT_OK);
        }
    }

    @Override
    public void onClick(View v) {

        // The click is routed by view id. Reject opens the delete dialog, approve opens the
        // confirm dialog, and the edit button opens the editor.
        switch (v.getId()) {
            case R.id.tv_reject:
                this.showDeleteDialog();
                break;
            case R.id.tv_approve:
                this.showConfirmDialog();
                break;
            case R.id.iv_update:
                Bundle currentBundle = new Bundle();
                // The editor is given type 2 together with the same record id this screen was
                // opened with.
                currentBundle.putInt("type", 2);
                currentBundle.putString("id", this.getIntent().getStringExtra("id"));
                // This passes the receipt-mode text currently shown in receiptsTypeText, so it
                // reflects the last record shown on screen.
                currentBundle.putString("account_number", this.receiptsTypeText.getText().toString());
                // The account name is added only when a record is loaded and it has an account.
                // Otherwise the bundle has no "account" key.
                if (this.innerPreReceiptVo != null && this.innerPreReceiptVo.getAccount() != null) {
                    currentBundle.putString("account", this.innerPreReceiptVo.getAccountName());
                }
                // Request code 2 is the value onActivityResult checks before it reloads the
                // record.
                this.startActivityForResult(EditStaffPayActivity.class, currentBundle, 2);
                break;
        }
    }
}
