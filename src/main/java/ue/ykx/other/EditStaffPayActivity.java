/*
 * Lets a user enter a new staff pre-receipt or edit an existing one, with the amount split across
 * cash, WeChat and Alipay, or paid into a bank transfer account. onCreate starts loading the
 * account list, then wires the views; the intent's "type" picks create (1) or edit (2), and edit
 * mode loads the stored record by id and fills the fields. The three amount fields keep their last
 * parsed values in shared fields and write the sum to the total view, which submit later reads
 * back as the receipt amount. The receipt-type and bank-account rows open a common selector
 * screen, whose answers return through onActivityResult under request codes 20 and 127. submit
 * fills the value object, disables the save button and runs a save or update task; that task's
 * callback re-enables the button and, on success, returns RESULT_OK and finishes.
 */
package ue.ykx.other;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.time.FastDateFormat;

import ue.core.bas.asynctask.LoadAccountListAsyncTask;
import ue.core.bas.asynctask.result.LoadAccountListAsyncTaskResult;
import ue.core.bas.entity.Account;
import ue.core.biz.asynctask.LoadInnerPreReceiptDetailAsyncTask;
import ue.core.biz.asynctask.SaveInnerPreReceiptAsyncTask;
import ue.core.biz.asynctask.UpdateInnerPreReceiptAsyncTask;
import ue.core.biz.asynctask.result.LoadInnerPreReceiptDetailAsyncTaskResult;
import ue.core.biz.vo.InnerPreReceiptVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OnMultiClickListener;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;

/**
 * Registered as the click listener for the receipt-type and bank-account rows only; the save
 * button has its own listener set in initClick.
 */
public class EditStaffPayActivity extends BaseActivity implements View.OnClickListener {

    private TextView salesmanNameView;
    private TextView timeView;
    private TextView totalMoneyView;
    private TextView payTypeView;

    private EditText cashEdit;
    private EditText wechatEdit;
    private EditText alipayEdit;
    private EditText remarksEdit;

    private ImageView saveButton;

    /**
     * Mode from the "type" extra: 1 creates a receipt, 2 updates one. Other values match no case
     * in readIntent or in submit's dispatch.
     */
    private int type;
    /**
     * Receipt-type label taken from the "account_number" extra; it is shown only in edit mode.
     */
    private String name;

    private TableRow receiptsTypeRow;
    private TextView receiptsTypeView;
    private TextView bankAccountView;
    /**
     * Rebuilt from string resources in findViews each time the screen is created. Index 0 is the
     * default label shown before the user picks one.
     */
    private static String[] receiptTypes;
    private ArrayList<SelectorObject> receiptTypeSelectors;
    private SelectorObject selectorObject;

    private LoadErrorViewManager loadErrorViewManager;

    /**
     * Holds the record loaded in edit mode, or is created in submit for a new receipt. The same
     * object is filled and sent to the save or update task.
     */
    private InnerPreReceiptVo preReceiptVo;
    private String preReceiptId;
    private int receiptType;
    /**
     * Last parsed value of each amount field. bindMoneyWatchers starts them at zero, so a sum made
     * after only one field has changed still has all three terms.
     */
    private BigDecimal cashMoney;
    private BigDecimal wechatMoney;
    private BigDecimal alipayMoney;
    private BigDecimal totalMoney;
    /**
     * Bank account name from the "account" extra; edit mode shows it when the receipt is not cash.
     */
    private String account;
    /**
     * Set only when the account load succeeds. submit matches the chosen bank account name against
     * this list to find its id.
     */
    private List<Account> accounts;

    /**
     * Filled by settingSelectorData with transfer accounts only. It stays null until a load
     * returns a non-empty list.
     */
    private ArrayList<SelectorObject> accountSelectors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_staff_pay);
        // The account load starts before the views are wired, and its result arrives later through
        // the callback. A submit made before then finds no accounts to match.
        loadAccountData();
        initView();
    }

    /**
     * Shared success path for save and update: reports RESULT_OK to the caller and closes the
     * screen.
     */
    public void resultFeeDetails() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The selector screen receives a title resource id, the currently shown name and the option
     * list. Its answer comes back in onActivityResult under the given request code.
     */
    private void startSelectorActivity(int title, String name, ArrayList<SelectorObject> selectors, int requestCode) {
        Intent intent = new Intent(this, CommonSelectorActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("name", name);
        intent.putExtra("selector", selectors);
        startActivityForResult(intent, requestCode);
    }

    private void saveReceipt(InnerPreReceiptVo preReceiptVo) {
        SaveInnerPreReceiptAsyncTask saveInnerPreReceiptAsyncTask = new SaveInnerPreReceiptAsyncTask(EditStaffPayActivity.this, preReceiptVo);
        saveInnerPreReceiptAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {

            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        resultFeeDetails();
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditStaffPayActivity.this, result, R.string.add_success));
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(EditStaffPayActivity.this, result, 5);
                        break;
                }
                // The button is re-enabled on success and on failure alike, because submit
                // disabled it before the task started.
                findViewById(R.id.iv_save).setEnabled(true);
                dismissLoading();
            }
        });
        saveInnerPreReceiptAsyncTask.execute();
    }

    private void loadPreReceipt(final String preReceiptId){
        LoadInnerPreReceiptDetailAsyncTask loadInnerPreReceiptDetailAsyncTask = new LoadInnerPreReceiptDetailAsyncTask(EditStaffPayActivity.this, preReceiptId);
        loadInnerPreReceiptDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadInnerPreReceiptDetailAsyncTaskResult>(){

            @Override
            public void action(LoadInnerPreReceiptDetailAsyncTaskResult result) {
                // A null result is treated as a load failure: the retryable error view and a long
                // toast both show the fallback message.
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            preReceiptVo = result.getInnerPreReceiptVo();
                            if (preReceiptVo != null) {
                                fillViews(preReceiptVo);
                            } else {
                                // The task succeeded but returned no record, so the error view is
                                // shown instead of filling the fields.
                                showLoadError(AsyncTaskUtils.getMessageString(EditStaffPayActivity.this, result, R.string.loading_fail));
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(EditStaffPayActivity.this, result, 6);
                            break;
                    }
                } else {
                    showLoadError(AsyncTaskUtils.getMessageString(EditStaffPayActivity.this, result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(EditStaffPayActivity.this, result, R.string.loading_fail));
                }
                dismissLoading();
            }

            // Retry shows the loading indicator and runs a fresh load task with the same id.
            private void showLoadError(String error) {
                loadErrorViewManager.show(error, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadPreReceipt(preReceiptId);
                    }
                });
            }
        });
        loadInnerPreReceiptDetailAsyncTask.execute();
    }

    private void updateReceipt(InnerPreReceiptVo preReceiptVo) {
        UpdateInnerPreReceiptAsyncTask updateInnerPreReceiptAsyncTask = new UpdateInnerPreReceiptAsyncTask(EditStaffPayActivity.this, preReceiptVo);
        updateInnerPreReceiptAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {

            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        resultFeeDetails();
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditStaffPayActivity.this, result, R.string.update_success));
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(EditStaffPayActivity.this, result, 2);
                        break;
                }
                findViewById(R.id.iv_save).setEnabled(true);
                dismissLoading();
            }

        });
        updateInnerPreReceiptAsyncTask.execute();
    }

    /**
     * The total is written first. The three amount setText calls that follow go through the
     * listeners bound in bindMoneyWatchers.
     */
    private void fillViews(InnerPreReceiptVo preReceipt) {
        if(preReceipt != null){
            totalMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(preReceipt.getInnerPreReceiptMoney()));
            salesmanNameView.setText(ObjectUtils.toString(preReceipt.getSalesmanName()));
            // Replaces the default current time from findViews with the stored receipt date.
            timeView.setText(DateFormatUtils.format(preReceipt.getInnerPreReceiptDate(), FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss ")));
            remarksEdit.setText(ObjectUtils.toString(preReceipt.getRemark()));
            cashEdit.setText(NumberFormatUtils.formatToGroupDecimal(preReceipt.getAccountMoney()));
            wechatEdit.setText(NumberFormatUtils.formatToGroupDecimal(preReceipt.getWechatPayMoney()));
            alipayEdit.setText(NumberFormatUtils.formatToGroupDecimal(preReceipt.getAlipayMoney()));
        }
    }

    private void initClick() {
        // 初始化事件响应
        setViewClickListener(R.id.tr_receipts_type, this);
        setViewClickListener(R.id.tr_bank_account, this);
        // The save button is looked up here because it gets a different listener type from the two
        // table rows.
        saveButton = (ImageView) findViewById(R.id.iv_save);
        saveButton.setOnClickListener(new OnMultiClickListener() {

            @Override
            public void onMultiClick(View v) {
                submit();
            }
        });
    }

    /**
     * Each amount field gets price input limits and a formatted zero. The listeners are bound
     * afterwards, so these initial setText calls do not trigger a recompute.
     */
    private void initEditText() {
        cashEdit = (EditText) findViewById(R.id.et_pay_cash);
        alipayEdit = (EditText) findViewById(R.id.et_pay_treasure);
        wechatEdit = (EditText) findViewById(R.id.et_pay_wechat);
        remarksEdit = (EditText) findViewById(R.id.et_remarks);
        totalMoneyView = (TextView) findViewById(R.id.txt_pay_staff_count_money);
        FieldLengthLimit.setPriceInput(cashEdit);
        cashEdit.setText(NumberFormatUtils.formatToDecimal(BigDecimal.ZERO));
        FieldLengthLimit.setPriceInput(alipayEdit);
        alipayEdit.setText(NumberFormatUtils.formatToDecimal(BigDecimal.ZERO));
        FieldLengthLimit.setPriceInput(wechatEdit);
        wechatEdit.setText(NumberFormatUtils.formatToDecimal(BigDecimal.ZERO));
        bindMoneyWatchers();
    }

    /**
     * loadErrorViewManager is created first because a failed edit-mode load uses it. readIntent
     * runs after the amount fields exist because edit mode clears and refills them.
     */
    private void initView() {
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.sv_edit_pre_receipt));
        showBackKey();
        findViews();
        initEditText();
        readIntent();
        initClick();
    }

    private void findViews() {
        // Makes the save icon visible, since this screen shows it.
        findViewById(R.id.iv_save).setVisibility(View.VISIBLE);
        salesmanNameView = (TextView) findViewById(R.id.txt_pay_staff_name);
        payTypeView = (TextView) findViewById(R.id.txt_staff_pay_type);
        timeView = (TextView) findViewById(R.id.txt_staff_pay_time);
        totalMoneyView = (TextView) findViewById(R.id.txt_pay_staff_count_money);
        receiptsTypeView = (TextView) findViewById(R.id.txt_receipts_type);
        receiptsTypeRow = (TableRow) findViewById(R.id.tr_receipts_type);
        bankAccountView = (TextView) findViewById(R.id.txt_bank_account);

        // Defaults for create mode: the current time and the current user's name. In edit mode,
        // fillViews overwrites the time.
        timeView.setText(DateFormatUtils.format(DateUtils.now(), FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss")));
        salesmanNameView.setText(ObjectUtils.toString(PrincipalUtils.getName(this)));
        // Only two choices, cash receipt and bank transfer. The first one is the default.
        receiptTypes = new String[]{getString(R.string.cash_receipt), getString(R.string.bank_transfer)};
        receiptsTypeView.setText(ObjectUtils.toString(receiptTypes[0]));
    }

    private void readIntent() {
        // 获取跳转的值
        Intent intent = getIntent();
        if (intent != null) {
            // receiptType is stored here; this activity never reads it afterwards.
            receiptType = intent.getIntExtra("receipt_type", 0);
            type = intent.getIntExtra("type", 0);
            name = intent.getStringExtra("account_number");
            account = intent.getStringExtra("account");
            switch (type) {
                case 1:
                    setTitle(R.string.title_edit_staff_put_in);
                    break;
                case 2:
                    setTitle(R.string.title_edit_staff_update);
                    // In edit mode the passed label replaces the default receipt type. The layout
                    // then follows whether that label equals the literal cash text.
                    receiptsTypeView.setText(name);
                    // A cash receipt shows the WeChat and Alipay rows and hides the bank row. Any
                    // other label does the opposite and shows the passed account.
                    if (receiptsTypeView.getText().toString().equals("现金")) {
                        findViewById(R.id.tr_bank_account).setVisibility(View.GONE);
                        findViewById(R.id.tr_pay_wechat).setVisibility(View.VISIBLE);
                        findViewById(R.id.tr_pay_treasure).setVisibility(View.VISIBLE);
                    }else {
                        findViewById(R.id.tr_bank_account).setVisibility(View.VISIBLE);
                        findViewById(R.id.tr_pay_wechat).setVisibility(View.GONE);
                        findViewById(R.id.tr_pay_treasure).setVisibility(View.GONE);
                        if (account != null) {
                            bankAccountView.setText(account);
                        }
                        // The hidden WeChat and Alipay fields are cleared so they do not carry
                        // values into a bank-transfer receipt.
                        wechatEdit.setText("");
                        alipayEdit.setText("");
                    }
                    preReceiptId = intent.getStringExtra("id");
                    // The stored record is loaded asynchronously. fillViews then overwrites the
                    // amounts, remark, date and salesman shown so far.
                    loadPreReceipt(preReceiptId);
                    break;
            }
        }
    }

    private void bindMoneyWatchers() {
        // Null checks keep any value already set, so calling this again would not reset a running
        // total.
        if (cashMoney == null) {
            cashMoney = BigDecimal.ZERO;
        }
        if (wechatMoney == null) {
            wechatMoney = BigDecimal.ZERO;
        }
        if (alipayMoney == null) {
            alipayMoney = BigDecimal.ZERO;
        }

        // 每个金额输入框变化时重新计算合计
        cashEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        cashEdit.addTextChangedListener(new SearchKeyWordListener(this) {

            @Override
            public void searchKeyWord(String key) {
                // Each listener replaces only its own term, then adds all three. For example, cash
                // 10, WeChat 5.5 and Alipay 0 give a total of 15.5, shown in decimal format.
                cashMoney = NumberUtils.toBigDecimal(key);
                totalMoney = NumberUtils.add(NumberUtils.add(cashMoney, wechatMoney), alipayMoney);
                totalMoneyView.setText(NumberFormatUtils.formatToDecimal(totalMoney));
            }
        });

        wechatEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        wechatEdit.addTextChangedListener(new SearchKeyWordListener(this) {

            @Override
            public void searchKeyWord(String key) {
                wechatMoney = NumberUtils.toBigDecimal(key);
                totalMoney = NumberUtils.add(NumberUtils.add(cashMoney, wechatMoney), alipayMoney);
                totalMoneyView.setText(NumberFormatUtils.formatToDecimal(totalMoney));
            }
        });

        alipayEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        alipayEdit.addTextChangedListener(new SearchKeyWordListener(this) {

            @Override
            public void searchKeyWord(String key) {
                alipayMoney = NumberUtils.toBigDecimal(key);
                totalMoney = NumberUtils.add(NumberUtils.add(cashMoney, wechatMoney), alipayMoney);
                totalMoneyView.setText(NumberFormatUtils.formatToDecimal(totalMoney));
            }
        });
    }

    private void submit() {
        String accountID = null;
        // Create mode has no loaded record, so a new object is filled. In edit mode the loaded one
        // is changed in place.
        if (preReceiptVo == null) {
            preReceiptVo = new InnerPreReceiptVo();
        }
        // The branch depends on the receipt-type text being exactly the literal cash label; every
        // other label is handled as a bank transfer.
        if(receiptsTypeView.getText().toString().equals("现金")) {           //现金收款或转账收款
            final BigDecimal cashPayMoney = NumberUtils.toBigDecimal(ObjectUtils.toString(cashEdit.getText()));      //现金人民币
            final BigDecimal wechatPayMoney = NumberUtils.toBigDecimal(ObjectUtils.toString(wechatEdit.getText()));      //微信支付额
            final BigDecimal alipayMoney = NumberUtils.toBigDecimal(ObjectUtils.toString(alipayEdit.getText()));          //支付宝支付额
            // The receipt amount is read back from the total view, so the saved total is the one
            // on screen rather than a fresh sum.
            final BigDecimal cashReceiptMoney = NumberUtils.toBigDecimal(ObjectUtils.toString(totalMoneyView.getText()));     //现金合计收款额
            // A zero total stops here with a toast, before anything is written to the record or
            // the button is disabled.
            if (!NumberUtils.isNotZero(cashReceiptMoney)) {
                ToastUtils.showLong(R.string.money_not_null);
                return;
            }
            preReceiptVo.setAccountMoney(cashPayMoney);
            preReceiptVo.setWechatPayMoney(wechatPayMoney);
            preReceiptVo.setAlipayMoney(alipayMoney);
            preReceiptVo.setInnerPreReceiptMoney(cashReceiptMoney);
            // A cash receipt carries no bank account, so any account left from an earlier edit is
            // cleared.
            preReceiptVo.setAccount(null);
            preReceiptVo.setAccountName(null);
        } else {
            // Every account is scanned and the last one whose name matches wins. If none match, or
            // the list never loaded, the id stays null while the name is still sent.
            for (int i = 0; accounts != null && i < accounts.size(); i++) {
                if (bankAccountView.getText().toString().equals(accounts.get(i).getName())) {
                    accountID = accounts.get(i).getId();
                }
            }
            final BigDecimal cashPayMoney = NumberUtils.toBigDecimal(ObjectUtils.toString(cashEdit.getText()));
            final BigDecimal cashReceiptMoney = NumberUtils.toBigDecimal(ObjectUtils.toString(totalMoneyView.getText()));
            preReceiptVo.setAccount(accountID);
            preReceiptVo.setAccountName(bankAccountView.getText().toString());
            // WeChat and Alipay amounts are cleared in this branch, as on a new receipt of this
            // type.
            preReceiptVo.setWechatPayMoney(null);
            preReceiptVo.setAlipayMoney(null);
            preReceiptVo.setAccountMoney(cashPayMoney);
            preReceiptVo.setInnerPreReceiptMoney(cashReceiptMoney);
        }
        // The receipt date becomes the submit time in both modes, so an update replaces the loaded
        // date.
        final Date time = DateUtils.now();

        final String payRemarks = ObjectUtils.toString(remarksEdit.getText());
        // The operator is set only when creating; an update keeps the operator already on the
        // loaded record.
        switch (type) {
            case 1:
                preReceiptVo.setOperator(PrincipalUtils.getId(this));
                preReceiptVo.setOperatorName(PrincipalUtils.getName(this));
                break;
        }
        preReceiptVo.setInnerPreReceiptDate(time);
        preReceiptVo.setRemark(payRemarks);
        // Disabled before the task starts so a second tap cannot send the record twice. The task
        // callbacks turn it back on.
        findViewById(R.id.iv_save).setEnabled(false);
        switch (type) {
            case 1:
                showLoading(R.string.in_process_of_save);
                saveReceipt(preReceiptVo);
                break;
            case 2:
                showLoading(R.string.in_process_of_update);
                updateReceipt(preReceiptVo);
                break;
        }
    }

    public void loadAccountData() {
        LoadAccountListAsyncTask task = new LoadAccountListAsyncTask(this, 0, null, null, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadAccountListAsyncTaskResult>() {

            @Override
            public void action(LoadAccountListAsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        // The account list is kept for submit's id lookup and then turned into
                        // selector options.
                        accounts = result.getAccount();
                        settingSelectorData();
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(EditStaffPayActivity.this, result, 6);
                        break;
                }
            }
        });
        task.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only confirmed picks are handled; a cancelled selector leaves the screen unchanged.
        if (resultCode == RESULT_OK) {
            String name = data.getStringExtra("name");
            switch (requestCode) {
                // Receipt-type pick. Both branches switch the visible rows and clear all amounts,
                // so the new payment mode starts from empty fields; cash also clears the bank
                // account.
                case 20:
                    if (name != null) {
                        receiptsTypeView.setText(name);
                        if (receiptsTypeView.getText().toString().equals("现金")) {
                            findViewById(R.id.tr_bank_account).setVisibility(View.GONE);
                            findViewById(R.id.tr_pay_wechat).setVisibility(View.VISIBLE);
                            findViewById(R.id.tr_pay_treasure).setVisibility(View.VISIBLE);
                            bankAccountView.setText("");
                            wechatEdit.setText("");
                            alipayEdit.setText("");
                            cashEdit.setText("");
                        }else{
                            findViewById(R.id.tr_bank_account).setVisibility(View.VISIBLE);
                            findViewById(R.id.tr_pay_wechat).setVisibility(View.GONE);
                            findViewById(R.id.tr_pay_treasure).setVisibility(View.GONE);
                            wechatEdit.setText("");
                            alipayEdit.setText("");
                            cashEdit.setText("");
                        }
                    }
                    break;
                // Bank-account pick: only the name is stored in the view, and submit resolves it
                // to an id.
                case 127:
                    if (name != null) {
                        bankAccountView.setText(name);
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tr_receipts_type:
                // The receipt-type options are rebuilt from receiptTypes on each tap. The
                // currently shown label is passed as the selected name.
                receiptTypeSelectors = new ArrayList<>();
                for (int i = 0; i < receiptTypes.length; i++) {
                    selectorObject = new SelectorObject();
                    selectorObject.setName(receiptTypes[i]);
                    receiptTypeSelectors.add(selectorObject);
                }
                startSelectorActivity(R.string.title_select_receipt_way, ObjectUtils.toString(receiptsTypeView.getText()), receiptTypeSelectors, 20);
                break;
            case R.id.tr_bank_account:
                // Uses whatever accountSelectors holds at tap time; before the account load
                // finishes, that is null.
                startSelectorActivity(R.string.title_select_account, bankAccountView.getText().toString(), accountSelectors, 127);
                break;
        }
    }

    public void settingSelectorData() {
        // An empty or missing list leaves accountSelectors unchanged rather than resetting it.
        if (CollectionUtils.isNotEmpty(accounts)) {
            accountSelectors = new ArrayList<>();
            // 开始绑定
            for (Account account : accounts) {
                selectorObject = new SelectorObject();
                // Null accounts and accounts without a type are skipped. Of the rest, only
                // transfer accounts become options.
                if (account != null && account.getType() != null) {
                    if(account.getType().equals(Account.Type.transfer)) {
                        selectorObject.setName(account.getName());
                        accountSelectors.add(selectorObject);
                    }
                }
            }
        }
    }
}
