/*
 * Screen that shows one internal fee record, fetched by the "id" extra of the launching intent,
 * and lets the user reject it, approve or confirm it, pay it, or open it in the editor. onCreate
 * starts an async load of the canApplyInnerFeeandApprove setting and then, through initViews, an
 * async load of the fee detail. The detail callback stores the record in innerFeeVo and calls
 * initInnerFeeInfo, which fills the text views and shows or hides the action rows. Those rows
 * depend on status, pay mode, mgmtApp authorization, the setting flag and the intent's "type"
 * extra. The action methods send innerFeeVo's id. After an action succeeds, the screen either
 * reloads the detail or finishes with RESULT_OK.
 */
package ue.ykx.other.fee;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;

import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.ApproveInnerFeeAsyncTask;
import ue.core.biz.asynctask.ConfirmInnerFeeAsyncTask;
import ue.core.biz.asynctask.DeleteInnerFeeAsyncTask;
import ue.core.biz.asynctask.LoadInnerFeeDetailAsyncTask;
import ue.core.biz.asynctask.result.LoadInnerFeeDetailAsyncTaskResult;
import ue.core.biz.entity.InnerFee;
import ue.core.biz.vo.InnerFeeVo;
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

/**
 * 内部费用明细Activity
 */
public class InsiderFeeDetailsActivity extends BaseActivity implements View.OnClickListener {

    private LoadErrorViewManager loadErrorViewManager; // 状态管理器
    private ImageView updateImage; // 编辑按钮
    private TextView statusText; // 单据状态
    private TextView moneyText; // 金额
    private TextView categoryText; // 费用类型
    private TextView applicantNameText; // 申请人
    private TextView applicantDateText; // 申请日期
    private TextView payModeText; // 付款方式
    private TextView goodsBrandNameText; // 所属货品品牌
    private TextView enterpriseUserNameText; // 所属企业用户
    private TextView confirmNameText; // 确认人
    private TextView confirmDateText; // 确认日期
    private TextView remarksText; // 备注
    private TextView cashAccountText; // 账号
    private TextView accountText; // 账号名称
    /**
     * Label of the approve button. initInnerFeeInfo retitles it according to the setting flag.
     */
    private TextView approveText;
    /**
     * Replaced on every successful detail load, even by null. The approve, confirm, pay and delete
     * methods read its id.
     */
    private InnerFeeVo innerFeeVo; // 内部费用对象
    /**
     * Value of the canApplyInnerFeeandApprove setting. It stays false until that load succeeds,
     * and stays false if it fails. It chooses between approve and confirm in showApproveDialog,
     * and it sets the approve button's label and visibility.
     */
    private boolean canApplyInnerFeeAndApprove = false;

    /**
     * Turns a pay mode into its display label. A null mode, or a constant not listed here, gives
     * "". Callers also compare this label with receipt_deductions to detect goodsPayment.
     */
    private String getPayModeName(InnerFee.PayMode payMode) {
        if (payMode != null) {
            switch (payMode) {
                case goodsPayment:
                    return getString(R.string.receipt_deductions);
                case cash:
                    return getString(R.string.cash);
                case transfer:
                    return getString(R.string.bank_transfer);
            }
        }
        return "";
    }

    /**
     * Turns a status into its display label. A null status, or any unlisted constant, gives "".
     */
    private String getStatusName(InnerFee.Status status) {
        if (status != null) {
            switch (status) {
                case created:
                    return getString(R.string.created_inner_fee);
                case approved:
                    return getString(R.string.approved_inner_fee);
                case finished:
                    return getString(R.string.finished_inner_fee);
            }
        }
        return "";
    }

    /**
     * Makes this activity the click handler for the edit icon and the approve, reject and pay
     * buttons. onClick then dispatches on the view id.
     */
    private void initClick() {
        setViewClickListener(R.id.iv_update, this);
        setViewClickListener(R.id.tv_approve, this);
        setViewClickListener(R.id.tv_reject, this);
        setViewClickListener(R.id.tv_pay, this);
    }

    /**
     * Fetches the approval setting. On success the boolean is stored. On failure AsyncTaskUtils
     * handles the result with code 6 and the flag keeps its previous value. A null result only
     * shows a toast. The loading indicator is dismissed in every case.
     */
    private void loadingSettingData() {
        final LoadSettingDetailAsyncTask asyncTask = new LoadSettingDetailAsyncTask(this, Setting.Code.canApplyInnerFeeandApprove);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSettingDetailAsyncTaskResult asyncTaskResult) {
                if (asyncTaskResult != null) {
                    switch (asyncTaskResult.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            Setting setting = asyncTaskResult.getSetting();
                            // initInnerFeeInfo reads this flag as it stands when the detail
                            // arrives. The two loads are only started one after the other, so the
                            // order in which their callbacks run is not fixed.
                            canApplyInnerFeeAndApprove = setting.getBooleanValue();
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(InsiderFeeDetailsActivity.this, asyncTaskResult, 6);
                            break;
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(InsiderFeeDetailsActivity.this, asyncTaskResult, R.string.loading_user_fail));
                }
                dismissLoading();
            }
        });
        asyncTask.execute();
    }

    /**
     * Sends the same ConfirmInnerFeeAsyncTask as confirmInnerFee. On success it does not reload:
     * it reports RESULT_OK to the caller and closes the screen.
     */
    private void payInnerFee() {
        final ConfirmInnerFeeAsyncTask task = new ConfirmInnerFeeAsyncTask(this, innerFeeVo.getId());
        task.setAsyncTaskCallback(new AsyncTaskCallback<AsyncTaskResult>() {

            @Override
            public void action(AsyncTaskResult asyncTaskResult) {
                switch (asyncTaskResult.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(InsiderFeeDetailsActivity.this, asyncTaskResult, R.string.operation_complete));
                        // The result is set before finish so that it is delivered to the activity
                        // that started this one.
                        setResult(RESULT_OK);
                        finish();
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(InsiderFeeDetailsActivity.this, asyncTaskResult, 5);
                        break;
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * Asks before approving. On yes, the setting flag chooses the server action: approveInnerFee
     * when true, confirmInnerFee when false. An empty record id does nothing.
     */
    private void showApproveDialog() {
        DialogUtils.showDialog(this, R.string.dialog_title_inner_fee_confirm,
                getString(R.string.dialog_title_inner_fee_confirm_tips), R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (StringUtils.isNotEmpty(innerFeeVo.getId())) {
                            if (canApplyInnerFeeAndApprove) {
                                approveInnerFee();
                            } else {
                                confirmInnerFee();
                            }
                        }
                    }
                });
    }

    /**
     * Approves the record and stays on the screen. On success it reloads the detail, so the new
     * status redraws the fields and buttons.
     */
    private void approveInnerFee() {
        final ApproveInnerFeeAsyncTask asyncTask = new ApproveInnerFeeAsyncTask(this, innerFeeVo.getId());
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<AsyncTaskResult>() {
            @Override
            public void action(AsyncTaskResult asyncTaskResult) {
                switch (asyncTaskResult.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(InsiderFeeDetailsActivity.this, asyncTaskResult, R.string.save_success));
                        loadInnerFeeDetails();
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(InsiderFeeDetailsActivity.this, asyncTaskResult, 5);
                        break;
                }
                dismissLoading();
            }
        });
        asyncTask.execute();
    }

    /**
     * Confirms the record and stays on the screen. On success it reloads the detail instead of
     * finishing, unlike payInnerFee.
     */
    private void confirmInnerFee() {
        final ConfirmInnerFeeAsyncTask asyncTask = new ConfirmInnerFeeAsyncTask(this, innerFeeVo.getId());
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<AsyncTaskResult>() {
            @Override
            public void action(AsyncTaskResult asyncTaskResult) {
                switch (asyncTaskResult.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(InsiderFeeDetailsActivity.this, asyncTaskResult, R.string.save_success));
                        loadInnerFeeDetails();
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(InsiderFeeDetailsActivity.this, asyncTaskResult, 5);
                        break;
                }
                dismissLoading();
            }
        });
        asyncTask.execute();
    }

    /**
     * [内部费用管理]删除内部费用
     */
    public void deleteInnerFee() {
        // The reject button deletes the record. On success it shows a long rejected_success toast,
        // returns RESULT_OK and closes. On failure AsyncTaskUtils handles the result with code 76.
        final DeleteInnerFeeAsyncTask deleteInnerFeeAsyncTask = new DeleteInnerFeeAsyncTask(this, innerFeeVo.getId());
        deleteInnerFeeAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<AsyncTaskResult>() {
            @Override
            public void action(AsyncTaskResult asyncTaskResult) {
                switch (asyncTaskResult.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(InsiderFeeDetailsActivity.this, asyncTaskResult, R.string.rejected_success));
                        setResult(RESULT_OK);
                        finish();
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(InsiderFeeDetailsActivity.this, asyncTaskResult, 76);
                        break;
                }
            }
        });
        deleteInnerFeeAsyncTask.execute();
    }

    /**
     * Fills the fields, then sets visibility in three passes. First, a created status shows the
     * edit icon, and shows the approve row to mgmtApp users only. Any other status, including
     * null, shows the confirm name and date rows and hides the approve row. Second, intent type 53
     * hides the edit icon. Third, the approve button is hidden when the flag is false and the mode
     * is goodsPayment.
     */
    public void initInnerFeeInfo(InnerFeeVo innerFeeVo) {

        final InnerFee.Status status = innerFeeVo.getStatus();
        // The label is wrapped in brackets. A null status gives "[  ]".
        statusText.setText("[ " + getStatusName(status) + " ]");

        moneyText.setText(NumberFormatUtils.formatToGroupDecimal(innerFeeVo.getMoney()));
        categoryText.setText(ObjectUtils.toString(innerFeeVo.getInnerCategoryName()));
        applicantNameText.setText(ObjectUtils.toString(innerFeeVo.getApplicantName()));
        // Empty dates are handled by DateFormatUtils. Applicant and confirm dates use the same
        // pattern, down to seconds.
        applicantDateText.setText(DateFormatUtils.format(innerFeeVo.getApplyDate(), (FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss"))));
        payModeText.setText(ObjectUtils.toString(getPayModeName(innerFeeVo.getPayMode())));
        goodsBrandNameText.setText(ObjectUtils.toString(innerFeeVo.getGoodsBrandName()));
        enterpriseUserNameText.setText(ObjectUtils.toString(innerFeeVo.getEnterpriseUserName()));
        confirmNameText.setText(ObjectUtils.toString(innerFeeVo.getConfirmorName()));
        confirmDateText.setText(DateFormatUtils.format(innerFeeVo.getConfirmDate(), (FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss"))));
        remarksText.setText(ObjectUtils.toString(innerFeeVo.getRemark()));
        cashAccountText.setText(innerFeeVo.getAccountName());
        if (innerFeeVo.getStatus() != null && innerFeeVo.getStatus().equals(InnerFee.Status.created)) {
            updateImage.setVisibility(View.VISIBLE);
            // Only users with the mgmtApp authorization get the approve row.
            if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
                this.findViewById(R.id.tr_approved).setVisibility(View.VISIBLE);
                // Checks for goodsPayment through its display label. A goodsPayment mode gives
                // receipt_deductions, so this block is skipped. A null mode gives "" and is
                // treated as not goodsPayment.
                if (!StringUtils.equals(ObjectUtils.toString(getPayModeName(innerFeeVo.getPayMode())), getString(R.string.receipt_deductions))) {
                    // For example, with mode cash and the flag true, the button reads
                    // approved_owe_order_receive; with the flag false it reads pay. Under
                    // goodsPayment the label is left untouched.
                    if (BooleanUtils.isTrue(canApplyInnerFeeAndApprove)) {
                        approveText.setText(R.string.approved_owe_order_receive);
                    } else {
                        approveText.setText(R.string.pay);
                    }
                }
            } else {
                this.findViewById(R.id.tr_approved).setVisibility(View.GONE);
            }
        } else {
            // This branch covers approved, finished and null status. All of them show who
            // confirmed the record and when.
            this.findViewById(R.id.tr_confirm_name).setVisibility(View.VISIBLE);
            this.findViewById(R.id.tr_confirm_date).setVisibility(View.VISIBLE);
            // Example: an approved cash fee seen by an mgmtApp user shows the pay row and the edit
            // icon. The same fee under goodsPayment hides the pay row but keeps the edit icon. A
            // finished fee hides the edit icon and leaves the pay row as it was.
            if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp) && innerFeeVo.getStatus() != null && innerFeeVo.getStatus().equals(InnerFee.Status.approved)) {
                if (!StringUtils.equals(ObjectUtils.toString(getPayModeName(innerFeeVo.getPayMode())), getString(R.string.receipt_deductions))) {
                    this.findViewById(R.id.tr_pay_insider_fee).setVisibility(View.VISIBLE);
                } else {
                    this.findViewById(R.id.tr_pay_insider_fee).setVisibility(View.GONE);
                }
                updateImage.setVisibility(View.VISIBLE);
            } else {
                updateImage.setVisibility(View.GONE);
            }
            this.findViewById(R.id.tr_approved).setVisibility(View.GONE);
        }
        // This runs after the status rules so that type 53 always wins and hides the edit icon.
        if (getIntent().getIntExtra("type", -1) == 53) {
            updateImage.setVisibility(View.GONE);
        }
        // When the flag is false and the mode is goodsPayment, no confirm action is offered,
        // whatever the status.
        if (!canApplyInnerFeeAndApprove && innerFeeVo.getPayMode() != null && innerFeeVo.getPayMode().equals(InnerFee.PayMode.goodsPayment)) { // 根据设置页面不显示确认按钮
            this.findViewById(R.id.tv_approve).setVisibility(View.GONE);
        } else {
            this.findViewById(R.id.tv_approve).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every view is looked up before loadInnerFeeDetails starts, because its callback writes into
     * these fields.
     */
    public void initViews() {
        setTitle(R.string.fee_details);
        showBackKey();
        updateImage = (ImageView) findViewById(R.id.iv_update);
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.sv_fee_details));
        statusText = (TextView) findViewById(R.id.txt_status);
        moneyText = (TextView) findViewById(R.id.txt_money);
        categoryText = (TextView) findViewById(R.id.txt_fee_category);
        applicantNameText = (TextView) findViewById(R.id.txt_applicant_name);
        applicantDateText = (TextView) findViewById(R.id.txt_applicant_date);
        payModeText = (TextView) findViewById(R.id.txt_pay_mode);
        accountText = (TextView) findViewById(R.id.txt_account);
        goodsBrandNameText = (TextView) findViewById(R.id.txt_goods_brand_name);
        enterpriseUserNameText = (TextView) findViewById(R.id.txt_attribution_enterprise_user);
        confirmNameText = (TextView) findViewById(R.id.txt_confirm_name);
        confirmDateText = (TextView) findViewById(R.id.txt_confirm_date);
        remarksText = (TextView) findViewById(R.id.txt_remarks);
        cashAccountText = (TextView) findViewById(R.id.txt_cash_account);
        approveText = ((TextView) findViewById(R.id.tv_approve));
        initClick();
        showLoading();
        loadInnerFeeDetails();
    }

    /**
     * 加载内部费用信息
     */
    public void loadInnerFeeDetails() {
        // The same id extra is passed on to the editor from onClick.
        final String id = getIntent().getStringExtra("id");

        final LoadInnerFeeDetailAsyncTask loadInnerFeeDetailAsyncTask = new LoadInnerFeeDetailAsyncTask(this, id);
        loadInnerFeeDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadInnerFeeDetailAsyncTaskResult>() {

            // The retry button builds and runs a new load task on each click, showing the loading
            // indicator first.
            private void showLoadError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadInnerFeeDetails();
                    }
                });
            }

            @Override
            public void action(LoadInnerFeeDetailAsyncTaskResult asyncTaskResult) {
                if (asyncTaskResult != null) {
                    switch (asyncTaskResult.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            // A null record skips initInnerFeeInfo, but the error view is still
                            // hidden and the fields keep their old values.
                            innerFeeVo = asyncTaskResult.getInnerFee();
                            if (innerFeeVo != null) {
                                initInnerFeeInfo(innerFeeVo);
                            }
                            loadErrorViewManager.hide();
                            break;
                        default:
                            // Passing an ErrorCallback sends the failure message to the retry
                            // view, which plain handleMessage with code 6 does not do.
                            AsyncTaskUtils.handleMessage(InsiderFeeDetailsActivity.this, asyncTaskResult, 6,
                                    new AsyncTaskUtils.ErrorCallback() {
                                        @Override
                                        public void loadError(String message) {
                                            showLoadError(message);
                                        }
                                    });
                            break;
                    }
                } else {
                    // A null result falls back to loading_fail. The message appears both in the
                    // retry view and as a long toast.
                    showLoadError(AsyncTaskUtils.getMessageString(InsiderFeeDetailsActivity.this, asyncTaskResult, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(InsiderFeeDetailsActivity.this, asyncTaskResult, R.string.loading_fail));
                }
                dismissLoading();
            }
        });
        loadInnerFeeDetailAsyncTask.execute();
        // The indicator is shown after execute. Each callback path ends in dismissLoading.
        showLoading();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only a RESULT_OK from request code 2, the editor started from onClick, reloads the
        // record. Any other result is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    loadInnerFeeDetails();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Rejecting asks first. Yes calls deleteInnerFee.
            case R.id.tv_reject:
                DialogUtils.showDialog(getContext(), R.string.reject, getString(R.string.dialog_rejected), R.string.yes, R.string.deny,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteInnerFee();
                            }
                        });
                break;
            // Whether this approves or confirms is decided inside showApproveDialog, when the user
            // answers.
            case R.id.tv_approve:
                showApproveDialog();
                break;
            // Yes runs payInnerFee, which closes the screen on success.
            case R.id.tv_pay:
                DialogUtils.showDialog(getContext(), R.string.pay, getString(R.string.dialog_pay), R.string.yes, R.string.deny,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                payInnerFee();
                            }
                        });
                break;
            case R.id.iv_update:
                Bundle bundle = new Bundle();
                // EType.UPDATE together with the same id opens the editor on this fee, and request code
                // 2 brings the result back to onActivityResult.
                bundle.putInt("type", EditInsideFeeActivity.EType.UPDATE);
                bundle.putString("id", getIntent().getStringExtra("id"));
                startActivityForResult(EditInsideFeeActivity.class, bundle, 2);
                break;
            default:
                break;
        }
    }

    /**
     * The layout must be set before initViews looks up views. The setting load starts before the
     * detail load, but their callbacks may arrive in either order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insider_fee_details);
        loadingSettingData();
        initViews();
    }
}
