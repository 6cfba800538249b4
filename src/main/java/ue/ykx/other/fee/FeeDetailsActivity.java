/*
 * Shows one fee application's details, loaded by the id passed in the starting intent, and lets
 * users act on it according to its status and their login authorization. onCreate reads the id,
 * initViews looks up the widgets, and loadFeeDetails runs an async task whose callback stores the
 * result in fee and calls bindFee to fill the texts and decide which buttons, rows and pictures
 * are visible. onClick routes taps to async tasks that approve, reject, confirm receipt or
 * payment, or fetch the full image list. The success paths of the status-changing tasks set
 * RESULT_OK so the calling screen knows to refresh. The fee and loaded fields are filled only by a
 * load that reports SUCCESS.
 */
package ue.ykx.other.fee;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;

import ue.core.bas.asynctask.LoadImageListAsyncTask;
import ue.core.bas.asynctask.result.LoadImageListAsyncTaskResult;
import ue.core.bas.entity.Image;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.ApproveFeeAsyncTask;
import ue.core.biz.asynctask.ConfirmFeeAsyncTask;
import ue.core.biz.asynctask.LoadFeeDetailAsyncTask;
import ue.core.biz.asynctask.PayFeeAsyncTask;
import ue.core.biz.asynctask.ProcessUnApprovedItmeAsyncTask;
import ue.core.biz.asynctask.result.LoadFeeDetailAsyncTaskResult;
import ue.core.biz.entity.Fee;
import ue.core.biz.vo.FeeVo;
import ue.core.biz.vo.UnApprovedItemVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.other.goods.SelectGoodsImageActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.ImageLoaderUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

/**
 * 费用详情界面
 */
public class FeeDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Id of the fee being shown, read once from the intent's "id" extra in onCreate. The load,
     * approve, reject and confirm tasks are built from it, while the edit, paid and
     * onActivityResult paths use fee.getId() instead.
     */
    private String feeId;

    private LoadErrorViewManager loadErrorViewManager; // 读取错误视图管理

    private TextView customerNameText; // 客户名称
    private TextView categoryText; // 费用类别
    private TextView monthText; // 费用归属月份
    private TextView remarkText; // 备注
    private TextView applicantText; // 申请人
    private TextView applyDateText; // 申请时间
    private TextView moneyText; // 金额
    private TextView payModeText; // 支付方式
    private TextView brandText; // 品牌名称
    private TextView startTimeText; // 开始时间
    private TextView endTimeText; //结束时间
    private TextView descriptionText; //费用明细
    private TextView accountText; //现金账户
    private ImageView updateImage; //编辑按钮
    private TextView paidText; //付款确认按钮
    private TextView receiverText; //领取人
    private TextView receiveDateText; //领取时间
    private TextView payerText;//支付人
    private TextView payDateText; //支付时间
    private LinearLayout approveLayout; //费用的审批布局
    private Button rebutButton; //费用驳回
    private Button agreeButton; //费用同意
    private TextView statusText; //费用单状态
    private TextView approverText; //审批人
    private TextView approveDateText; //审批时间
    private TextView balanceText;  //现金账户余额
    private TextView payButtonText; //支付按钮文字


    /**
     * Set by each load that reports SUCCESS, even when that result carries no fee; other outcomes
     * leave it as it was, so it is null before the first successful load.
     */
    private FeeVo fee; //费用Vo
    /**
     * The three thumbnails are bound in order to the fee's first, second and third image URLs;
     * tapping any of them opens the same full image list, so which one was tapped does not matter.
     */
    private ImageView picA;
    private ImageView picB;
    private ImageView picC;

    private LinearLayout picLayout;
    /**
     * Becomes true after a load delivered a fee and bindFee ran, and false when the error callback
     * reports a failed load; the edit icon's handler checks it before reading fee.
     */
    private boolean loaded; //详细信息是否加载成功

    /**
     * Maps the pay mode to its label resource, and any mode without a case gives 0. bindFee later
     * compares the rendered label text with literal strings to choose the pay button, so these
     * resources and those literals must stay in step.
     */
    private int payModeResId(Fee.PayMode payMode) {
        int result = 0;
        switch (payMode) {
            // 货款充值
            case goodsPayment:
                result = R.string.goodsPayment;
                break;

            // 现金支付
            case cash:
                result = R.string.cash;
                break;

            // 转账支付
            case transfer:
                result = R.string.transfer;
                break;

            default:
                result = 0;
                break;
        }
        return result;
    }

    /**
     * 费用单状态
     */
    private int statusResId(Fee.Status status) {
        // Stays 0 when status is null or is not one of the six listed values; bindFee passes the
        // result straight to getString.
        int result = 0;
        if (status != null) {
            switch (status) {
                // 新建的
                case created:
                    result = R.string.created_fee;
                    break;

                // 已审批
                case approved:
                    result = R.string.approved_fee;
                    break;

                // 已领取
                case received:
                    result = R.string.received_fee;
                    break;

                // 已支付
                case paid:
                    result = R.string.paid_fee;
                    break;

                // 已驳回
                case unapproved:
                    result = R.string.unapproved_fee;
                    break;

                // 已废弃
                case discard:
                    result = R.string.discard_fee;
                    break;
            }
        }

        return result;
    }

    /**
     * 绑定费用数据
     */
    private void bindFee(FeeVo fee) {
        // A null fee leaves every view as it was.
        if (fee != null) {
            Fee.Status status = fee.getStatus();
            // The status is shown in brackets, e.g. an approved fee renders as "[ " plus the
            // approved_fee string plus " ]".
            statusText.setText("[ " + getString(statusResId(status)) + " ]");
            customerNameText.setText(fee.getCustomerName());
            categoryText.setText(fee.getCategoryName());
            // The money goes through the smart thousand-grouping formatter, while the cash account
            // balance below uses the plain group-decimal one.
            moneyText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(fee.getMoney()));
            payModeText.setText(payModeResId(fee.getPayMode()));
            // The month shows year and month only; begin, end and receive dates use yyyy-MM-dd,
            // while apply, approve and pay dates use the default DateFormatUtils.format overload.
            monthText.setText(DateFormatUtils.format(fee.getMonth(), FastDateFormat.getInstance("yyyy-MM")));
            brandText.setText(fee.getGoodsBrandName());
            startTimeText.setText(DateFormatUtils.format(fee.getBeginDate(), FastDateFormat.getInstance("yyyy-MM-dd")));
            endTimeText.setText(DateFormatUtils.format(fee.getEndDate(), FastDateFormat.getInstance("yyyy-MM-dd")));
            descriptionText.setText(fee.getDescription());
            remarkText.setText(fee.getRemark());
            applicantText.setText(fee.getApplicantName());
            applyDateText.setText(DateFormatUtils.format(fee.getApplyDate()));
            approverText.setText(fee.getApproverName()); //审批人
            approveDateText.setText(DateFormatUtils.format(fee.getApproveDate())); //审批时间
            receiverText.setText(fee.getReceiverName()); //领取人
            receiveDateText.setText(DateFormatUtils.format(fee.getReceiveDate(), FastDateFormat.getInstance("yyyy-MM-dd"))); //领取日期
            payerText.setText(fee.getPayerName()); //支付人
            payDateText.setText(DateFormatUtils.format(fee.getPayDate())); //支付日期
            accountText.setText(fee.getAccountName());

            //现金账户余额
            balanceText.setText(NumberFormatUtils.formatToGroupDecimal(fee.getBalance()));

            //只有等于待审批的单子才能编辑
            if (!status.equals(Fee.Status.created)) {
                updateImage.setVisibility(View.GONE);
            } else {
                updateImage.setVisibility(View.VISIBLE);
            }

            //审批人员权限
            if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
                setTitle(R.string.title_fee_details);
                if (Fee.Status.created.equals(fee.getStatus())) {
                    //根据费用状态,给审批人员的权约
                    findViewById(R.id.layout_button).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_consent).setOnClickListener(this);
                    findViewById(R.id.tv_reject).setOnClickListener(this);
                } else if (Fee.Status.approved.equals(fee.getStatus())) {
                    //已审批通过的费用单可以编辑
                    updateImage.setVisibility(View.VISIBLE);

                    //根据费用的支付方式,给支付人的权限
                    if (payModeText.getText().equals("现金支付")) {
                        findViewById(R.id.layout_button_pay).setVisibility(View.VISIBLE);
                        payButtonText.setText("领取");
                    } else if (payModeText.getText().equals("转账支付")) {
                        findViewById(R.id.layout_button_pay).setVisibility(View.VISIBLE);
                        payButtonText.setText("支付");
                    }
                    findViewById(R.id.tv_button_pay).setOnClickListener(this);
                }
            }

            //审批通过显示审批人员和时间
            if (status.equals(Fee.Status.approved) || status.equals(Fee.Status.unapproved) || status.equals(Fee.Status.paid) || status.equals(Fee.Status.received)) {
                findViewById(R.id.tr_approve_person).setVisibility(View.VISIBLE); //审批人
                findViewById(R.id.tr_approve_time).setVisibility(View.VISIBLE); //审批时间
            }
            //现金转账-->领取--》显示领取人显示领取日期
            if (status.equals(Fee.Status.received) || status.equals(Fee.Status.paid) && fee.getPayMode().equals(Fee.PayMode.cash)) {
                findViewById(R.id.tr_received_person).setVisibility(View.VISIBLE); //领取人
                findViewById(R.id.tr_received_data).setVisibility(View.VISIBLE); //领取日期
            }
            //显示付款人员和时间
            if (status.equals(Fee.Status.paid)) {
                findViewById(R.id.tr_payment_person).setVisibility(View.VISIBLE); //付款人员
                findViewById(R.id.tr_payment_time).setVisibility(View.VISIBLE); //付款时间
            }

            //申请人没有编辑权限
            if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.salesmanApp)) {
                //现金转账--->已领取状态--》显示申请人确认按钮
                if (status.equals(Fee.Status.received) && fee.getPayMode().equals(Fee.PayMode.cash)) {
                    updateImage.setVisibility(View.GONE);
                    paidText.setVisibility(View.VISIBLE);
                }
            }

            //根据返回的图片地址，显示出下面的布局
            if (StringUtils.isNotEmpty(fee.getFeeImageUrl()) || StringUtils.isNotEmpty(fee.getFeeImageUrl1()) || StringUtils.isNotEmpty(fee.getFeeImageUrl2())) {
                picLayout.setVisibility(View.VISIBLE);

                if (StringUtils.isNotEmpty(fee.getFeeImageUrl())) {
                    ImageLoaderUtils.loadImage(picA, fee.getFeeImageUrl(), fee.getCustomer());
                    picA.setEnabled(true);
                } else {
                    picA.setImageResource(R.mipmap.icon_load_image_default);
                    picA.setEnabled(false);
                }
                if (StringUtils.isNotEmpty(fee.getFeeImageUrl1())) {
                    ImageLoaderUtils.loadImage(picB, fee.getFeeImageUrl1(), fee.getCustomer());
                    picB.setEnabled(true);
                } else {
                    picB.setImageResource(R.mipmap.icon_load_image_default);
                    picB.setEnabled(false);
                }
                if (StringUtils.isNotEmpty(fee.getFeeImageUrl2())) {
                    ImageLoaderUtils.loadImage(picC, fee.getFeeImageUrl2(), fee.getCustomer());
                    picC.setEnabled(true);
                } else {
                    picC.setImageResource(R.mipmap.icon_load_image_default);
                    picC.setEnabled(false);
                }
            } else {
                picLayout.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 费用审核已处理
     */
    private void processUnApproved(String operationType) {
        // Sends the approve or reject decision, the operationType string chosen in onClick, for
        // this fee as a feeApply item. On success it toasts, returns RESULT_OK and closes the
        // screen, so nothing is rebound here. Any other status is handed to
        // AsyncTaskUtils.handleMessage.
        ProcessUnApprovedItmeAsyncTask asyncTask = new ProcessUnApprovedItmeAsyncTask(this, feeId, UnApprovedItemVo.Type.feeApply, operationType);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS: {
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(FeeDetailsActivity.this, result, R.string.operation_complete));

                        FeeDetailsActivity.this.setResult(RESULT_OK);
                        FeeDetailsActivity.this.finish();
                        break;
                    }

                    default: {
                        AsyncTaskUtils.handleMessage(FeeDetailsActivity.this, result, 6);
                        break;
                    }
                }
            }
        });

        asyncTask.execute();
    }


    /**
     * 加载费用的图片集合
     */
    private void loadFeeImages() {
        // Reads fee.getId(), so this needs a fee from an earlier successful load. The callback
        // dismisses the loading indicator raised by onClick on every path.
        String id = fee.getId();
        LoadImageListAsyncTask loadImageListAsyncTask = new LoadImageListAsyncTask(this, true, id);
        loadImageListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadImageListAsyncTaskResult>() {
            @Override
            public void action(LoadImageListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS: {
                            // Only non-empty source URLs are kept, so a list whose images all lack
                            // URLs ends in the same no-image toast as an empty list. For example,
                            // three images with one blank URL open the viewer with two.
                            List<Image> imageList = new ArrayList<>();
                            imageList = result.getImageList();
                            if (CollectionUtils.isNotEmpty(imageList)) {
                                ArrayList<String> imageUrls = new ArrayList<>();
                                int m = imageList.size();
                                for (int i = 0; i < m; i++) {
                                    String sourceUrl = imageList.get(i).getSourceUrl();
                                    if (StringUtils.isNotEmpty(sourceUrl)) {
                                        imageUrls.add(sourceUrl);
                                    }
                                }
                                if (CollectionUtils.isNotEmpty(imageUrls)) {
                                    selectLargeImage(imageUrls);
                                } else {
                                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(FeeDetailsActivity.this, result, R.string.no_image_data));
                                }

                            } else {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(FeeDetailsActivity.this, result, R.string.no_image_data));
                            }
                            break;
                        }

                        default: {
                            AsyncTaskUtils.handleMessage(FeeDetailsActivity.this, result, 6, null);
                            break;
                        }
                    }
                } else {
                    // A null result gets a long failure toast; the loading indicator is still
                    // dismissed below.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(FeeDetailsActivity.this, result, R.string.loading_fail));
                }

                dismissLoading();
            }

        });
        loadImageListAsyncTask.execute();
    }

    /**
     * 初始化图片布局控件
     */
    private void initImageViews() {
        // All three thumbnails share this activity as listener, and onClick handles their ids
        // alike.
        picLayout = (LinearLayout) findViewById(R.id.ll_fee_picture);
        picA = (ImageView) findViewById(R.id.iv_pic_a);
        picB = (ImageView) findViewById(R.id.iv_pic_b);
        picC = (ImageView) findViewById(R.id.iv_pic_c);

        picA.setOnClickListener(this);
        picB.setOnClickListener(this);
        picC.setOnClickListener(this);
    }


    /**
     * 确认费用的领取或支付
     */
    private void confirmFee() {
        // Confirms that an approved fee was received or paid, after the yes/no dialog opened from
        // the pay button. Like processUnApproved, it finishes the screen with RESULT_OK on success
        // and leaves other statuses to handleMessage.
        ConfirmFeeAsyncTask task = new ConfirmFeeAsyncTask(FeeDetailsActivity.this, feeId);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS: {
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(FeeDetailsActivity.this, result, R.string.operation_complete));

                        FeeDetailsActivity.this.setResult(RESULT_OK);
                        FeeDetailsActivity.this.finish();
                        break;
                    }

                    default: {
                        AsyncTaskUtils.handleMessage(FeeDetailsActivity.this, result, 6);
                        break;
                    }
                }
            }
        });
        task.execute();
    }


    /**
     * 查看大图
     *
     * @param imageUrls
     */
    private void selectLargeImage(ArrayList<String> imageUrls) {
        // The URL list goes to SelectGoodsImageActivity under the "goods_image_url" key.
        Bundle largeBundle = new Bundle();
        largeBundle.putStringArrayList("goods_image_url", imageUrls);
        startActivityForResult(SelectGoodsImageActivity.class, largeBundle);
    }

    /**
     * 费用审批
     *
     * @param id 费用id
     * @param isPassed 是否同意
     */
    public void feeApprove(String id,boolean isPassed){
        // Unlike processUnApproved, this keeps the screen open. Success hides the approve layout
        // and sets RESULT_OK, and a database error gets its own long toast. The reload below is
        // started as soon as this task is launched, not from its callback, and it uses feeId
        // rather than the id argument.
        ApproveFeeAsyncTask asyncTask = new ApproveFeeAsyncTask(this, id, isPassed);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS: {
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(FeeDetailsActivity.this, result, R.string.approved_success));
                        approveLayout.setVisibility(View.GONE);
                        FeeDetailsActivity.this.setResult(RESULT_OK);
                        break;
                    }

                    case AsyncTaskResult.ERROR_DB: {
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(FeeDetailsActivity.this, result, R.string.db_error_approved_fail));
                        break;
                    }

                    default: {
                        AsyncTaskUtils.handleMessage(FeeDetailsActivity.this, result, 6);
                        break;
                    }
                }
            }
        });
        asyncTask.execute();

        //重新加载重新费用
        loadFeeDetails(feeId);
    }

    /**
     * 费用支付
     * @param id
     */
    public void feePaid(String id){
        //费用创建者确认支付
        PayFeeAsyncTask asyncTask = new PayFeeAsyncTask(this, id);
        // Called from the salesman's confirm-paid button. Success hides that button and sets
        // RESULT_OK but keeps the screen open, and a database error gets its own toast. As in
        // feeApprove, a reload of feeId is started right after the task is launched.
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS: {
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(FeeDetailsActivity.this, result, R.string.paid_success));
                        //隐藏确认按钮
                        paidText.setVisibility(View.GONE);
                        //告诉上级界面需要刷新
                        FeeDetailsActivity.this.setResult(RESULT_OK);
                        break;
                    }

                    case AsyncTaskResult.ERROR_DB: {
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(FeeDetailsActivity.this, result, R.string.db_error_paid_fail));
                        break;
                    }

                    default: {
                        AsyncTaskUtils.handleMessage(FeeDetailsActivity.this, result, 6);
                        break;
                    }
                }
            }
        });
        asyncTask.execute();
        //重新加载重新费用
        loadFeeDetails(feeId);
    }

    /**
     * 初始化视图
     */
    public void initViews() {
        //标题设定
        setTitle(R.string.title_fee_details);
        //退出键设定
        showBackKey();
        // 初始化重新加载视图
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.sv_fee_details));

        // Every widget field is assigned here, so initViews must run after setContentView and
        // before the first bindFee. Here the edit, paid, reject, agree and picture views get this
        // activity as their listener; the consent, reject-bar and pay buttons are wired in
        // bindFee.
        updateImage = (ImageView) findViewById(R.id.iv_update); //编辑按钮
        updateImage.setOnClickListener(this);
        paidText = (TextView) findViewById(R.id.tv_paid); //确认付款
        paidText.setOnClickListener(this);
        statusText = (TextView) findViewById(R.id.txt_status); //费用状态
        customerNameText = (TextView) findViewById(R.id.txt_customer_name);// 客户名称
        categoryText = (TextView) findViewById(R.id.txt_fee_category);//费用类别
        moneyText = (TextView) findViewById(R.id.txt_money);//费用金额
        payModeText = (TextView) findViewById(R.id.txt_payment_way);//支付方式
        monthText = (TextView) findViewById(R.id.txt_fee_attribution);//费用归属月份
        brandText = (TextView) findViewById(R.id.txt_goods_brand_name);//品牌名称
        startTimeText = (TextView) findViewById(R.id.txt_start_time);//开始时间
        endTimeText = (TextView) findViewById(R.id.txt_end_time);//结束时间
        descriptionText = (TextView) findViewById(R.id.txt_fee_details);//明细
        remarkText = (TextView) findViewById(R.id.txt_remarks); //备注
        applicantText = (TextView) findViewById(R.id.txt_proposer); //申请人
        applyDateText = (TextView) findViewById(R.id.txt_proposer_time); //申请日期
        approverText = (TextView) findViewById(R.id.txt_approve_person); //审批人
        approveDateText = (TextView) findViewById(R.id.txt_approve_time); //审批日期
        receiverText = (TextView) findViewById(R.id.txt_received_person); //领取人
        receiveDateText = (TextView) findViewById(R.id.txt_received_data); //领取日期
        payerText = (TextView) findViewById(R.id.txt_payment_person); //支付人
        payDateText = (TextView) findViewById(R.id.txt_payment_time);
        accountText = (TextView) findViewById(R.id.txt_cash_account); //现金账户
        payButtonText = (TextView) findViewById(R.id.tv_button_pay); //支付按钮的文字
        balanceText = (TextView) findViewById(R.id.txt_balance); //现金账户余额
        //费用审批的布局
        approveLayout = (LinearLayout) findViewById(R.id.layout_fee_approve);
        //费用驳回
        rebutButton = (Button) findViewById(R.id.btn_rebut);
        //费用同意
        agreeButton = (Button) findViewById(R.id.btn_agree);
        rebutButton.setOnClickListener(this);
        agreeButton.setOnClickListener(this);
        //点击看大图
        initImageViews();
    }

    /**
     * 获取费用的详细信息
     *
     * @param id
     */
    public void loadFeeDetails(final String id) {
        // The callback has these paths. A SUCCESS result with a fee binds it, sets loaded and
        // hides the error view. A SUCCESS result without a fee, or a null result, shows the error
        // view with a retry, and a null result also toasts. Other statuses go to handleMessage,
        // whose error callback, when invoked, shows the error view and clears loaded. Every path
        // ends by dismissing the loading indicator.
        LoadFeeDetailAsyncTask asyncTask = new LoadFeeDetailAsyncTask(this, id);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadFeeDetailAsyncTaskResult>() {
            @Override
            public void action(LoadFeeDetailAsyncTaskResult result) {

                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS: {

                            fee = result.getFee();

                            if (fee != null) {
                                // 费用信息绑定显示
                                bindFee(fee);
                                loaded = true;
                                loadErrorViewManager.hide();
                            } else {
                                showLoadError(AsyncTaskUtils.getMessageString(FeeDetailsActivity.this, result, R.string.loading_fail));
                            }

                            break;
                        }

                        default: {
                            AsyncTaskUtils.handleMessage(FeeDetailsActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String errorMessage) {
                                    showLoadError(errorMessage);
                                    loaded = false;
                                }
                            });
                            break;
                        }
                    }
                } else {
                    showLoadError(AsyncTaskUtils.getMessageString(FeeDetailsActivity.this, result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(FeeDetailsActivity.this, result, R.string.loading_fail));
                }

                dismissLoading();
            }

            // Retry raises the loading indicator again and reloads the id captured when this load
            // was started.
            private void showLoadError(String errorMessage) {
                loadErrorViewManager.show(errorMessage, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadFeeDetails(id);
                    }
                });
            }
        });

        asyncTask.execute();

        // The loading indicator is raised after the task is launched and is dismissed at the end
        // of the callback.
        showLoading();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Only request code 2 is handled, the edit screen opened from the edit icon. A successful
        // edit reloads the fee and passes RESULT_OK up so the caller refreshes too. Any other
        // result code, such as a cancelled edit, changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 编辑费用后返回
                case  2:
                    loadFeeDetails(fee.getId());
                    setResult(RESULT_OK);
                    break;

            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //同意审批
            case R.id.tv_consent:
                // Approve and reject from the manager bar go through a yes/no dialog, and the
                // given listener sends "approve" or "reject" to processUnApproved.
                DialogUtils.showDialog(getContext(), R.string.consent, getString(R.string.dialog_consent), R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        processUnApproved("approve");
                    }
                });
                break;
            //费用驳回
            case R.id.tv_reject:
                DialogUtils.showDialog(getContext(), R.string.reject, getString(R.string.dialog_rejected), R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        processUnApproved("reject");
                    }
                });
                break;

            case R.id.iv_pic_a:
            case R.id.iv_pic_b:
            case R.id.iv_pic_c: {

                //点击查看费用图片
                showLoading();
                loadFeeImages();

                break;
            }
            //驳回
            case R.id.btn_rebut:
                //驳回的传递是false
                feeApprove(feeId,false);
                break;
            //同意
            case R.id.btn_agree:
                feeApprove(feeId,true);
                break;

            //领取或者转账支付
            case R.id.tv_button_pay:
                DialogUtils.showDialog(getContext(), R.string.pay, getString(R.string.dialog_pay), R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmFee();
                    }
                });
                break;
            //进入编辑功能
            case R.id.iv_update:
                // Editing is allowed only for a loaded fee that is created or approved. Request
                // code 2 pairs with the case in onActivityResult, so a successful edit triggers a
                // reload.
                if (loaded && (Fee.Status.created.equals(fee.getStatus()) || Fee.Status.approved.equals(fee.getStatus()))) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 2);
                    bundle.putString("id", fee.getId());
                    startActivityForResult(EditFeeActivity.class, bundle, 2);
                }
                break;
            //申请人确认后状态已支付
            case R.id.tv_paid:
                // The status is checked again, so the button only acts while the bound fee is
                // still received.
                if (Fee.Status.received.equals(fee.getStatus())) {
                    feePaid(fee.getId());
                }
                break;

            default:
                break;


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee_details);
        Intent intent = getIntent();
        // feeId comes only from the "id" extra, so a missing extra leaves it null and the load
        // task is built with null.
        feeId = intent.getStringExtra("id");
        initViews();
        // Loading is raised here and again at the end of loadFeeDetails; the callback dismisses it
        // once the load finishes.
        showLoading();
        loadFeeDetails(feeId);
    }
}
