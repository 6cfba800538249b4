/*
 * Shows the detail of one receipt. onCreate reads a title value and an id from the launching
 * intent, finds the views, then starts an asynchronous load. On success the callback stores the
 * returned receipt in the receipt field and copies its amounts, date, operator, type and remark
 * into the text views. On failure or a null result an error view appears whose click starts the
 * same load again. A loading indicator is shown when the task starts and dismissed at the end of
 * every callback, so the views must exist before loadReceipt runs.
 */
package ue.ykx.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;

import ue.core.biz.vo.ReceiptVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.report.asynctask.LoadCustomerGatheringDetailAsyncTask;
import ue.core.report.asynctask.result.LoadCustomerGatheringDetailAsyncTaskResult;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

/**
 * 客户收款明细界面
 */
public class CustomerReceiptDetailActivity extends BaseActivity {

    /**
     * Passed to the load task as its only identifier; set once in onCreate and reused by every
     * retry.
     */
    private String customerId;
    private TextView customerNameText;
    /**
     * Last receipt returned by a successful load; bindReceipt checks this field, not its argument,
     * for null.
     */
    private ReceiptVo receipt;
    /**
     * Title resource handed to setTitle; it is 0 when the intent carries no rank_type extra.
     */
    private int rankType;
    private TextView receivableText;
    private TextView receiptsDateText;
    private TextView operatorText;
    private TextView receiptsText;
    private TextView remarksText;
    private TextView receiptsWayText;
    private TextView discountMoneyText;
    private TextView preReceiptMoneyText;
    private TextView deductionFeeText;
    /**
     * Created in initView over the scroll view; hidden after a successful load and shown with a
     * retry click after a failed one.
     */
    private LoadErrorViewManager loadErrorViewManager;

    /**
     * Money amounts go through formatToGroupDecimal for grouped decimal text, the date uses the
     * fixed yyyy-MM-dd HH:mm:ss pattern, and the plain fields go through ObjectUtils.toString.
     * When the receipt field is null nothing is written and a short no-data toast appears instead.
     */
    private void bindReceipt(ReceiptVo receipt) {
        if (this.receipt != null) {
            // The name view is only overwritten when the name is non-empty, so an empty name
            // leaves the layout's existing text in place.
            if (StringUtils.isNotEmpty(this.receipt.getCustomerName())) {
                customerNameText.setText(this.receipt.getCustomerName());
            }
            receipt.getStatus();
            receivableText.setText(NumberFormatUtils.formatToGroupDecimal(receipt.getReceivableMoney()));
            deductionFeeText.setText(NumberFormatUtils.formatToGroupDecimal(receipt.getFeeMoney()));
            discountMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(receipt.getDiscountMoney()));
            receiptsText.setText(NumberFormatUtils.formatToGroupDecimal(receipt.getReceiptMoney()));
            receiptsDateText.setText(
                    DateFormatUtils.format(receipt.getReceiptDate(),
                            FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss")));
            operatorText.setText(ObjectUtils.toString(receipt.getOperatorName()));
            receiptsWayText.setText(ObjectUtils.toString(receipt.getType()));
            remarksText.setText(ObjectUtils.toString(receipt.getRemark()));
            preReceiptMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(receipt.getPreReceiptMoney()));
        } else {
            ToastUtils.showShort(R.string.no_data);
        }
    }


    /**
     * Must run after setContentView, since findViews and the error manager look up views in the
     * inflated layout.
     */
    private void initView() {
        showBackKey();
        setTitle(rankType);
        findViews();
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.sv_customer_details));
    }

    private void findViews() {
        customerNameText = (TextView) findViewById(R.id.txt_customer_name);
        receivableText = (TextView) findViewById(R.id.txt_receivable);
        deductionFeeText = (TextView) findViewById(R.id.txt_deduction_fee);
        discountMoneyText = (TextView) findViewById(R.id.txt_discount_money);
        preReceiptMoneyText = (TextView) findViewById(R.id.txt_pre_receipt_money);
        receiptsText = (TextView) findViewById(R.id.txt_receipts);
        receiptsDateText = (TextView) findViewById(R.id.txt_receipts_date);
        operatorText = (TextView) findViewById(R.id.txt_operator);
        receiptsWayText = (TextView) findViewById(R.id.txt_receipts_way);
        remarksText = (TextView) findViewById(R.id.txt_remarks);
    }


    /**
     * Each call builds a new task, so a retry runs a fresh request for the same customerId rather
     * than reusing the old one.
     */
    private void loadReceipt() {
        LoadCustomerGatheringDetailAsyncTask loadCustomerReceiptDetailsAsyncTask
                = new LoadCustomerGatheringDetailAsyncTask(this, customerId, true);
        loadCustomerReceiptDetailsAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerGatheringDetailAsyncTaskResult>() {
            @Override
            public void action(LoadCustomerGatheringDetailAsyncTaskResult loadCustomerDetailsAsyncTaskResult) {
                if (loadCustomerDetailsAsyncTaskResult != null) {
                    switch (loadCustomerDetailsAsyncTaskResult.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            receipt = loadCustomerDetailsAsyncTaskResult.getReceipt();
                            bindReceipt(receipt);
                            loadErrorViewManager.hide();
                            break;
                        default:
                            // Non-success statuses are handed to AsyncTaskUtils, which reports
                            // back through loadError so the retry view can be shown.
                            AsyncTaskUtils.handleMessage(CustomerReceiptDetailActivity.this,
                                    loadCustomerDetailsAsyncTaskResult, 6,
                                    new AsyncTaskUtils.ErrorCallback() {
                                        @Override
                                        public void loadError(String errorMessage) {
                                            showLoadError(errorMessage);
                                        }
                                    });
                            break;
                    }
                } else {
                    // A null result carries no status, so the generic loading_fail text is used
                    // both in the error view and in a long toast.
                    showLoadError(AsyncTaskUtils.getMessageString(CustomerReceiptDetailActivity.this, loadCustomerDetailsAsyncTaskResult, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(
                            CustomerReceiptDetailActivity.this, loadCustomerDetailsAsyncTaskResult,
                            R.string.loading_fail));

                }
                // Runs on every outcome, balancing the showLoading call that follows execute.
                dismissLoading();
            }

            private void showLoadError(String errorMessage) {
                loadErrorViewManager.show(errorMessage, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showLoading();
                        // Retry reloads the same customerId and, on success, rebinds every field.
                        loadReceipt();
                    }
                });
            }
        });
        loadCustomerReceiptDetailsAsyncTask.execute();
        showLoading();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_receipt_detail_new);
        Intent intent = getIntent();
        rankType = intent.getIntExtra("rank_type", 0);
        // The "id" extra is the receipt to load; it is handed unchanged to the async task.
        customerId = intent.getStringExtra("id");
        // Views are found before the load starts so the callback always has targets to write into.
        initView();
        loadReceipt();
    }
}
