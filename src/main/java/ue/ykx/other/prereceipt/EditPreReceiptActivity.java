/*
 * Lets a user create a new customer prepayment record or view and edit an existing one, then save
 * it and optionally confirm it. onCreate runs initViews, which binds views, sets defaults and
 * reads the intent, and then loadBrandSetting, which decides whether a brand row is shown. Intent
 * type 1 starts an empty form; type 2 loads a stored record by id, fills the form and lets its
 * status decide whether the form can be edited. Saving goes from the save click through
 * checkHandOverAccounts and submitPreReceipt to the save or update task, and may end in a confirm
 * dialog and confirmPreReceipt. The asynchronous callbacks share state through fields such as
 * preReceipt, customerId, receiptModeIndex, brandNames and brandSettingEnabled.
 */
package ue.ykx.other.prereceipt;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;

import ue.core.bas.asynctask.LoadGoodsBrandListAsyncTask;
import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsBrandListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.ConfirmPreReceiptAsyncTask;
import ue.core.biz.asynctask.LoadHandOverAccountsListAsyncTask;
import ue.core.biz.asynctask.LoadPreReceiptCountBalanceAsyncTask;
import ue.core.biz.asynctask.LoadPreReceiptDetailAsyncTask;
import ue.core.biz.asynctask.SavePreReceiptAsyncTask;
import ue.core.biz.asynctask.UpdatePreReceiptAsyncTask;
import ue.core.biz.asynctask.result.LoadHandOverAccountsListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadPreReceiptCountBalanceAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadPreReceiptDetailAsyncTaskResult;
import ue.core.biz.entity.HandOverAccounts;
import ue.core.biz.entity.PreReceipt;
import ue.core.biz.vo.PreReceiptVo;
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
import ue.ykx.customer.SelectCustomerFragment;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.SelectCustomerManager;
import ue.ykx.util.ToastUtils;

/**
 * @description: 编辑预收款Activity
 */
public class EditPreReceiptActivity extends BaseActivity implements View.OnClickListener {

    private TextView customerNameView;
    private TextView brandView;
    private TextView balanceView;
    private TextView totalBalanceView;
    private TextView timeView;
    private TextView operatorView;
    private TextView receiptTypeView;
    private EditText moneyInput;
    private EditText remarkInput;
    private LoadErrorViewManager loadErrorViewManager;
    /**
     * Set from the intent, from a loaded record or from the customer picker; submitPreReceipt
     * refuses to save while it is empty.
     */
    private String customerId;
    private String customerName;
    /**
     * Starts at zero, so bindViews shows 0 until loadCustomerBalance replaces it with the value
     * returned by the server.
     */
    private BigDecimal customerBalance = BigDecimal.ZERO;
    /**
     * Rebuilt from receiptModeNames on every click of the receipt type row, just before the
     * selector opens.
     */
    private ArrayList<SelectorObject> receiptTypeOptions;
    /**
     * Rebuilt from brandNames on every click of the brand row, just before the selector opens.
     */
    private ArrayList<SelectorObject> brandOptions;
    /**
     * Scratch variable that both click handlers reuse while building selector lists; it holds only
     * the last item added.
     */
    private SelectorObject selectorItem;
    private SelectCustomerManager customerSelectManager;
    /**
     * Holds the loaded record in edit mode, or is created by submitPreReceipt on the first save;
     * the same object then goes to the confirm dialog, and confirmPreReceipt reads its id.
     */
    private PreReceiptVo preReceipt;
    /**
     * Set only by applyStatus; it records the status the layout was last switched for.
     */
    private PreReceipt.Status receiptStatus;
    /**
     * Stays false until loadBrandSetting succeeds with a setting. Together with a non-empty last
     * brand, it controls whether the brand is shown and whether it is written to the record.
     */
    private boolean brandSettingEnabled;
    /**
     * getReceiptMode maps 0, 1 and 2 to cash, transfer and mix. That order matches
     * receiptModeNames, so the index returned by the selector maps directly to a mode.
     */
    private int receiptModeIndex;       // 收款方式索引
    /**
     * 1 means add and 2 means edit. Any other value, including the default 0, sets no title,
     * registers no row clicks and sends nothing on submit.
     */
    private int type;                   // 进入新增/编辑
    /**
     * Static, so it is shared by every instance; bindViews fills it again with localized labels
     * each time the screen opens.
     */
    private static String[] receiptModeNames;  // 收款方式列表
    /**
     * Static and filled from either the comma-separated last brand or the server brand list; until
     * one of them succeeds it keeps its previous value.
     */
    private static String[] brandNames; // 品牌
    private String intentBrandName; // 传入的品牌
    /**
     * Passed through unchanged to SavePreReceiptAsyncTask; the update path does not use it.
     */
    private String orderGoodsId; //要确认的预定单关联的id
    /**
     * Stays -1 unless the intent supplies "tag". The value 141 pre-fills the remark and makes
     * loadBrandSetting fetch the server brand list.
     */
    private int mTag = -1;  //  Tag 是否需要特殊处理


    /**
     * 返回收款方式名称
     *
     * @param receiptMode 收款方式
     */
    private String getReceiptModeName(PreReceipt.ReceiptMode receiptMode) {
        // Returns "" for a mode with no case. The caller checks for null before calling, because
        // switching on a null enum would throw.
        String name = "";
        switch (receiptMode) {
            case cash:
                name = ObjectUtils.toString(getString(R.string.cash_receipt));
                // Side effect: the index is synced with the loaded mode, so a later save keeps the
                // stored mode instead of the cash default set by bindViews. For example, transfer
                // gives the bank transfer label and index 1.
                receiptModeIndex = 0;
                break;
            case transfer:
                name = ObjectUtils.toString(getString(R.string.bank_transfer));
                receiptModeIndex = 1;
                break;
            case mix:
                name = ObjectUtils.toString(getString(R.string.mix));
                receiptModeIndex = 2;
                break;
        }
        return name;
    }

    /**
     * 跳转公共选择器
     *
     * @param titleId         选择器标题
     * @param currentName     当前的名称
     * @param selectorOptions 选择器中的列表
     * @param requestCode     请求码
     */
    private void startSelector(int titleId, String currentName
            , ArrayList<SelectorObject> selectorOptions, int requestCode) {
        // The selector receives the title resource, the current name for highlighting and the
        // option list; its answer comes back in onActivityResult under requestCode.
        Intent intent = new Intent(this, CommonSelectorActivity.class);
        intent.putExtra("title", titleId);
        intent.putExtra("name", currentName);
        intent.putExtra("selector", selectorOptions);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 根据预收款入账状态，切换布局样式
     * 1.未入账：隐藏余额，允许编辑
     * 2.已入账：隐藏保存按钮，不允许编辑字段
     *
     * @param status 预收款入账状态
     */
    private void applyStatus(PreReceipt.Status status) {
        // For a loaded record this is the only place where click listeners are registered. A
        // status other than created leaves every row unclickable, and a status that is neither
        // created nor finished also leaves the title unchanged.
        this.receiptStatus = status;
        if (PreReceipt.Status.created.equals(receiptStatus)) {
            // 切换标题、隐藏余额显示、初始化点击事件
            setTitle(R.string.title_update_pre_receipt);
            // The single-record balance row is hidden while the record can still be edited; a
            // finished record keeps it visible.
            findViewById(R.id.tr_pre_receipt_balance).setVisibility(View.GONE);
            initClick();
        } else if (PreReceipt.Status.finished.equals(receiptStatus)) {
            // 切换标题、隐藏保存按钮、去掉入口图标、禁用输入框
            setTitle(R.string.title_pre_receipt_info);
            findViewById(R.id.iv_save).setVisibility(View.GONE);
            // Removing the compound drawables takes away the arrow icons that suggest a row can be
            // tapped.
            customerNameView.setCompoundDrawables(null, null, null, null);
            brandView.setCompoundDrawables(null, null, null, null);
            timeView.setCompoundDrawables(null, null, null, null);
            receiptTypeView.setCompoundDrawables(null, null, null, null);
            moneyInput.setCompoundDrawables(null, null, null, null);
            // The inputs are disabled because no save button or click handler exists for a
            // finished record.
            moneyInput.setEnabled(false);
            remarkInput.setEnabled(false);
        }
    }

    /**
     * 填充预收款数据
     *
     * @param preReceipt 预收款数据
     */
    private void fillPreReceipt(PreReceiptVo preReceipt) {
        // A null record is ignored, and the form keeps the defaults from bindViews.
        if (preReceipt != null) {
            customerId = preReceipt.getCustomer();
            customerName = preReceipt.getCustomerName();
            customerNameView.setText(preReceipt.getCustomerName());
            // The brand is filled only if the brand setting has already loaded. If
            // loadBrandSetting finishes later, it sets the stored brand itself.
            if (brandSettingEnabled && StringUtils.isNotEmpty(PrincipalUtils.getLastBrand(this))) {
                brandView.setText(ObjectUtils.toString(preReceipt.getGoodsBrandName()));
            }
            balanceView.setText(NumberFormatUtils.formatToGroupDecimal(preReceipt.getBalance()));
            moneyInput.setText(NumberFormatUtils.formatToDecimal(preReceipt.getPreReceiptMoney()));
            // Moves the cursor to the end of the formatted amount, so typing continues after the
            // existing digits.
            moneyInput.setSelection(ObjectUtils.toString(moneyInput.getText()).length());
            // Written with the same yyyy-MM-dd pattern that submitPreReceipt and the date click
            // handler parse back.
            timeView.setText(DateFormatUtils.format(preReceipt.getPreReceiptDate(), FastDateFormat.getInstance("yyyy-MM-dd")));
            operatorView.setText(ObjectUtils.toString(preReceipt.getOperatorName()));
            remarkInput.setText(ObjectUtils.toString(preReceipt.getRemark()));
            if (preReceipt.getReceiptMode() != null) {
                receiptTypeView.setText(getReceiptModeName(preReceipt.getReceiptMode()));
            }
            loadCustomerBalance(customerId);     // 加载预收款余额
            applyStatus(preReceipt.getStatus());        // 根据预收款入账状态处理界面
        }
    }

    /**
     * 加载指定ID预收款信息
     *
     * @param preReceiptId 指定创建预收款的ID
     */
    private void loadPreReceiptDetail(final String preReceiptId) {
        // On success the record is stored in the field and rendered. A success with no record, or
        // a null result, shows the error view with a retry. Other statuses are passed to
        // AsyncTaskUtils.handleMessage. The loading indicator is dismissed on every path.
        LoadPreReceiptDetailAsyncTask loadTask = new LoadPreReceiptDetailAsyncTask(this, preReceiptId);
        loadTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadPreReceiptDetailAsyncTaskResult>() {
            @Override
            public void action(LoadPreReceiptDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            //获得要显示的详情
                            preReceipt = result.getPreReceipt();
                            // A successful call can still return no record, and that case is
                            // treated like a load failure.
                            if (preReceipt != null) {
                                fillPreReceipt(preReceipt);
                            } else {
                                showLoadError(AsyncTaskUtils.getMessageString(EditPreReceiptActivity.this, result,
                                        R.string.loading_fail));
                            }
                            break;

                        default:
                            AsyncTaskUtils.handleMessage(EditPreReceiptActivity.this, result, 6);
                            break;
                    }
                } else {
                    // A null result gives both the retry view and a toast, while an empty
                    // successful result gives only the view.
                    showLoadError(AsyncTaskUtils.getMessageString(EditPreReceiptActivity.this, result,
                            R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(EditPreReceiptActivity.this, result,
                            R.string.loading_fail));
                }
                dismissLoading();
            }

            /**
             * 显示加载错误
             */
            private void showLoadError(String message) {
                // The retry closure captures the same preReceiptId, so pressing it repeats the
                // whole load for the same record.
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadPreReceiptDetail(preReceiptId);
                    }
                });
            }
        });
        loadTask.execute();
    }

    /**
     * 加载客户预收款余额
     *
     * @param customerId 客户ID
     */
    private void loadCustomerBalance(String customerId) {
        // On success the customer's total balance is cached in customerBalance and displayed with
        // grouping. On failure the previous value stays on screen. A null result shows no message
        // and only dismisses the loading indicator.
        LoadPreReceiptCountBalanceAsyncTask asyncTask = new LoadPreReceiptCountBalanceAsyncTask(
                EditPreReceiptActivity.this, customerId, true, null);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadPreReceiptCountBalanceAsyncTaskResult>() {
            @Override
            public void action(LoadPreReceiptCountBalanceAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            customerBalance = result.getcBalance();
                            totalBalanceView.setText(NumberFormatUtils.formatToGroupDecimal(customerBalance));
                            break;

                        default:
                            AsyncTaskUtils.handleMessage(EditPreReceiptActivity.this, result, 6);
                            break;
                    }
                }
                dismissLoading();
            }
        });
        asyncTask.execute();
    }

    /**
     * 保存预收款
     *
     * @param preReceiptVo 待保存预收款参数
     */
    private void savePreReceipt(final PreReceiptVo preReceiptVo) {
        // Creates a new record; orderGoodsId ties the save to the booking passed in the intent, if
        // there was one.
        SavePreReceiptAsyncTask saveTask = new SavePreReceiptAsyncTask(EditPreReceiptActivity.this
                , preReceiptVo, orderGoodsId);
        saveTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult asyncTaskResult) {
                switch (asyncTaskResult.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        // After a successful save, a user without the mgmtApp authorization and
                        // with no last warehouse is returned to the caller with RESULT_OK. Anyone
                        // else is offered the confirm dialog, and the save button stays disabled
                        // while the dialog is open.
                        if (!PrincipalUtils.isLoginAuthorizationIn(EditPreReceiptActivity.this,
                                LoginAuthorization.mgmtApp) &&
                                !StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(
                                        EditPreReceiptActivity.this))) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            showConfirmDialog(preReceiptVo);
                        }
                        break;
                    case AsyncTaskResult.ERROR_ALREADY_EXISTS:// 编号已存在
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(EditPreReceiptActivity.this, asyncTaskResult,
                                R.string.code_already_exists));
                        // The button is enabled again on each failure path so the user can correct
                        // the form and resubmit.
                        findViewById(R.id.iv_save).setEnabled(true);
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(EditPreReceiptActivity.this, asyncTaskResult, 5);
                        findViewById(R.id.iv_save).setEnabled(true);
                        break;
                }
                dismissLoading();
            }
        });
        saveTask.execute();
    }

    /**
     * 更新预收款
     *
     * @param preReceiptVo 待更新预收款参数
     */
    private void updatePreReceipt(final PreReceiptVo preReceiptVo) {
        // Mirrors savePreReceipt for an existing record, with the same success branching; it sends
        // no orderGoodsId and passes a different code to handleMessage.
        UpdatePreReceiptAsyncTask updateTask = new UpdatePreReceiptAsyncTask(EditPreReceiptActivity.this,
                preReceiptVo);
        updateTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult asyncTaskResult) {
                switch (asyncTaskResult.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        // The same authorization and warehouse test as in savePreReceipt decides
                        // between closing the screen and offering confirmation.
                        if (!PrincipalUtils.isLoginAuthorizationIn(EditPreReceiptActivity.this,
                                LoginAuthorization.mgmtApp) &&
                                !StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(
                                        EditPreReceiptActivity.this))) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            showConfirmDialog(preReceiptVo);
                        }
                        break;
                    case AsyncTaskResult.ERROR_ALREADY_EXISTS:// 编号已存在
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(EditPreReceiptActivity.this, asyncTaskResult,
                                R.string.code_already_exists));
                        findViewById(R.id.iv_save).setEnabled(true);
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(EditPreReceiptActivity.this, asyncTaskResult, 2);
                        findViewById(R.id.iv_save).setEnabled(true);
                        break;
                }
                dismissLoading();
            }
        });
        updateTask.execute();
    }

    /**
     * 保存/更新预收款时的预收款确认提示框
     * 确认操作：
     * - 预收款日期为今天：确认预收款
     * - 预收款日期不是今天：提示修改预收款日期
     * 取消操作：
     * - 不确认，直接关闭界面
     *
     * @param preReceiptVo 待确认预收款参数
     */
    private void showConfirmDialog(final PreReceiptVo preReceiptVo) {
        // The positive button confirms only when the record's date falls on today. The negative
        // button closes the screen with RESULT_OK, because the record is already saved at that
        // point.
        DialogUtils.showDialog(EditPreReceiptActivity.this, R.string.dialog_title_pre_receipt_confirm,
                R.string.dialog_title_pre_receipt_confirm_tips, false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (preReceiptVo != null) {
                            // Both sides are reduced to the first second of their day before the
                            // millisecond values are compared. A record dated two days ago
                            // therefore differs and gets the toast, while any time today matches.
                            if (DateUtils.getFirstSecondOfTheDay(preReceiptVo.getPreReceiptDate()).getTime() ==
                                    DateUtils.getFirstSecondOfToday().getTime()) {
                                confirmPreReceipt();
                            } else {
                                ToastUtils.showLong("确认日期需与预收款日期一致，请修改预收款日期");
                                // The screen stays open with the button enabled, so the user can
                                // change the date and save again, which repeats the update.
                                findViewById(R.id.iv_save).setEnabled(true);
                            }
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_OK);
                        finish();
                    }
                });
    }

    /**
     * 初始界面默认点击事件
     */
    private void initClick() {
        // Called from handleIntent for new records and from applyStatus for created records.
        // Without it, none of these rows reacts to taps.
        setViewClickListener(R.id.iv_save, this);    // 保存
        setViewClickListener(R.id.tr_customer_name, this);  // 选择客户
        setViewClickListener(R.id.tr_brand, this);    //选择品牌
        setViewClickListener(R.id.txt_pre_receipt_time, this); // 预收款时间
        setViewClickListener(R.id.tr_receipt_type, this); // 收款方式
    }

    /**
     * 初始化输入类控件
     */
    private void initEditText() {
        moneyInput = (EditText) findViewById(R.id.et_pre_receipt_money); // 预收款金额
        remarkInput = (EditText) findViewById(R.id.et_remarks);
        // Restricts the amount field to price-style input before the default zero is written into
        // it.
        FieldLengthLimit.setPriceInput(moneyInput);
        moneyInput.setText(NumberFormatUtils.formatToDecimal(BigDecimal.ZERO));
    }

    /**
     * 绑定控件
     */
    private void bindViews() {
        // Shown by default; applyStatus hides it again for finished records.
        findViewById(R.id.iv_save).setVisibility(View.VISIBLE);
        customerNameView = (TextView) findViewById(R.id.txt_customer_name);   // 客户名称
        brandView = (TextView) findViewById(R.id.txt_brand);    //品牌
        balanceView = (TextView) findViewById(R.id.txt_pre_receipt_balance);  // 单次余额
        balanceView.setText(NumberFormatUtils.formatToGroupDecimal(BigDecimal.ZERO));
        totalBalanceView = (TextView) findViewById(R.id.txt_customer_total_pre_receipt_balance); // 预收款余额
        totalBalanceView.setText(NumberFormatUtils.formatToGroupDecimal(customerBalance));
        timeView = (TextView) findViewById(R.id.txt_pre_receipt_time);         // 日期
        operatorView = (TextView) findViewById(R.id.txt_receipt_person);        // 收款人
        receiptTypeView = (TextView) findViewById(R.id.txt_receipt_type);   // 类型
        // New records default to today. The edit path overwrites this from the loaded record.
        timeView.setText(DateFormatUtils.format(DateUtils.getFirstSecondOfToday()));
        operatorView.setText(PrincipalUtils.getName(this));
        // The order of these labels must match getReceiptMode's index mapping, because the
        // selector returns the position of the chosen label.
        receiptModeNames = new String[]{getString(R.string.cash_receipt),
                getString(R.string.bank_transfer), getString(R.string.mix)};
        // Cash is the default mode, and the index is set to match on the next line.
        receiptTypeView.setText(ObjectUtils.toString(receiptModeNames[0]));
        receiptModeIndex = 0;
    }

    /**
     * 加载是否显示品牌的设置
     */
    private void loadBrandSetting() {
        // The setting decides whether the brand row is shown, and brandSettingEnabled also decides
        // later whether submitPreReceipt writes a brand.
        showCancelableLoading(R.string.load_setting_detail);
        LoadSettingDetailAsyncTask loadTask = new LoadSettingDetailAsyncTask(this, Setting.Code.canPreReceiptGoodsBrand);
        loadTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            Setting setting = result.getSetting();
                            if (setting != null) {
                                // If no setting comes back, the flag keeps its previous value,
                                // which is false on a fresh screen.
                                brandSettingEnabled = setting.getBooleanValue(false);
                            }
                            //预收款品牌开关打开且有商品品牌
                            if (brandSettingEnabled && StringUtils.isNotEmpty(PrincipalUtils.getLastBrand(EditPreReceiptActivity.this))) {
                                findViewById(R.id.tr_brand).setVisibility(View.VISIBLE);
                                // The last brand value is a comma-separated list; for example,
                                // "A,B" gives the options A and B, and A is the default when
                                // nothing else matches.
                                brandNames = PrincipalUtils.getLastBrand(EditPreReceiptActivity.this).split(",");
                                // A loaded receipt keeps its stored brand. Otherwise a brand passed in
                                // the intent is preselected only when it is one of the listed brands.
                                if (preReceipt != null && StringUtils.isNotEmpty(preReceipt.getGoodsBrandName())) {
                                    brandView.setText(preReceipt.getGoodsBrandName());
                                } else if (StringUtils.isNotEmpty(intentBrandName) && Arrays.asList(brandNames).
                                        contains(intentBrandName)) {
                                    brandView.setText(intentBrandName);
                                } else {
                                    brandView.setText(brandNames[0]);
                                }
                                // 开关关闭或无商品品牌
                            } else {
                                // With the setting off or no last brand, a tag of 141 fetches the
                                // server brand list; otherwise the brand row is hidden.
                                if (mTag == 141) {
                                    loadGoodsBrands();//拉取商品品牌列表
                                } else {
                                    findViewById(R.id.tr_brand).setVisibility(View.GONE);
                                }

                            }
                            break;

                        default:
                            AsyncTaskUtils.handleMessage(EditPreReceiptActivity.this, result, 6);
                            break;
                    }
                } else {
                    // A null result gets a short toast, and the row's visibility is left as the
                    // layout defines it.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditPreReceiptActivity.this, null,
                            R.string.loading_user_fail));
                }
                dismissLoading();
            }
        });
        loadTask.execute();
    }

    /**
     * 将新增预收款的Intent的相应参数放入变量中，并根据预收款操作类型，选择不同界面加载指定预收款信息
     */
    private void handleIntent() {
        // Must run after bindViews and initEditText, because it writes to the remark input and may
        // start loads that fill the bound views.
        final Intent intent = getIntent();
        if (intent != null) {
            // Defaults to 0 when the extra is absent, which matches neither case below.
            type = intent.getIntExtra("type", 0);
            orderGoodsId = intent.getStringExtra("order_goods_id");

            // 添加，是否确认预定单
            mTag = intent.getIntExtra("tag", -1);
            intentBrandName = intent.getStringExtra("brand_name");
            // For tag 141 the remark is pre-filled with the fixed prefix followed by the code
            // passed in the intent, or just the prefix when no code is given.
            if (mTag == 141) {
                remarkInput.setText("预订货单" + ObjectUtils.toString(intent.getStringExtra("pre_order_goods_code")));
            }
            switch (type) {
                case 1:
                    setTitle(R.string.title_new_add_pre_receipt);
                    findViewById(R.id.tr_pre_receipt_balance).setVisibility(View.GONE);
                    // A customer passed by the caller is applied at once, and its balance is
                    // loaded through refreshCustomer.
                    customerId = intent.getStringExtra("customer_id");
                    customerName = intent.getStringExtra("customer_name");
                    if (StringUtils.isNotEmpty(customerId)) {
                        refreshCustomer();
                    }
                    // 界面解锁，初始化点击事件
                    initClick();
                    break;
                case 2:
                    String preReceiptId = intent.getStringExtra("pre_receipt_id");
                    // Without an id nothing is loaded, and the form keeps its add-style defaults
                    // without click handlers.
                    if (preReceiptId != null) {
                        showLoading();
                        loadPreReceiptDetail(preReceiptId);
                    }
                    break;

            }
        }
    }

    /**
     * 检查交账
     */
    private void checkHandOverAccounts() {
        // Loads the current user's hand-over records, with the user id from PrincipalUtils, before
        // any submit is allowed.
        LoadHandOverAccountsListAsyncTask mLoadTask = new LoadHandOverAccountsListAsyncTask(EditPreReceiptActivity.this,
                0, PrincipalUtils.getId(EditPreReceiptActivity.this), null, null, null);
        mLoadTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadHandOverAccountsListAsyncTaskResult>() {
            @Override
            public void action(LoadHandOverAccountsListAsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        if (result != null) {
                            List<HandOverAccounts> handOverAccountsList = result.getHandOverAccounts();
                            // Only the first entry is checked. If its last hand-over date lies
                            // after now, the user has already handed over and cannot add
                            // prepayments, so the button is enabled again and nothing is sent.
                            if (CollectionUtils.isNotEmpty(handOverAccountsList) &&
                                    handOverAccountsList.get(0).getLastHandOverDate() != null
                                    && DateUtils.now().before(handOverAccountsList.get(0).getLastHandOverDate())) {
                                ToastUtils.showLong("您今天已经交过账了，无法再继续新增预收款，如需继续新增预收款，请联系后勤人员取消交账。");
                                findViewById(R.id.iv_save).setEnabled(true);
                            } else {
                                submitPreReceipt();
                            }
                        }
                        break;
                    default:
                        // On failure the loading indicator is dismissed and the button enabled, so
                        // the user can press save again.
                        dismissLoading();
                        findViewById(R.id.iv_save).setEnabled(true);
                        AsyncTaskUtils.handleMessage(EditPreReceiptActivity.this, result, 6);
                        break;
                }
            }
        });
        mLoadTask.execute();
    }

    /**
     * 加载商品品牌列表
     */
    private void loadGoodsBrands() {
        // Used only in the tag 141 path. It replaces brandNames with the server list and shows the
        // row, or hides the row when the list is empty.
        LoadGoodsBrandListAsyncTask loadTask = new LoadGoodsBrandListAsyncTask(this);
        loadTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsBrandListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsBrandListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<String> goodsBrands = result.getGoodsBrands();
                            if (CollectionUtils.isNotEmpty(goodsBrands)) {
                                findViewById(R.id.tr_brand).setVisibility(View.VISIBLE);
                                // The "全部" entry is prepended: ["A", "B", "C"] becomes
                                // ["全部", "A", "B", "C"].
                                goodsBrands.add(0, "全部");
                                // toArray on an empty array allocates a new array sized to the
                                // list, so brandNames ends up with one entry per brand, including
                                // the prepended entry.
                                brandNames = new String[]{};
                                brandNames = goodsBrands.toArray(brandNames);
                                // A brand from the intent is preselected only if it appears in the
                                // list. Otherwise the first entry, "全部", is shown.
                                if (StringUtils.isNotEmpty(intentBrandName) && Arrays.asList(brandNames).
                                        contains(intentBrandName)) {
                                    brandView.setText(intentBrandName);
                                } else {
                                    brandView.setText(brandNames[0]);  //默认为 全部
                                }
                            } else {
                                findViewById(R.id.tr_brand).setVisibility(View.GONE);
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(EditPreReceiptActivity.this, result, 6);
                            break;
                    }
                } else {
                    // A null result shows a short toast and leaves the row's visibility unchanged.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditPreReceiptActivity.this, null,
                            R.string.loading_fail));
                }
            }
        });
        loadTask.execute();
    }

    /**
     * 根据收款方式索引设定收款方式
     */
    private PreReceipt.ReceiptMode getReceiptMode() {
        // Any index outside 0 to 2 returns null, and that null is written to the record as its
        // receipt mode.
        PreReceipt.ReceiptMode mode = null;
        switch (receiptModeIndex) {
            case 0:
                mode = PreReceipt.ReceiptMode.cash;
                break;
            case 1:
                mode = PreReceipt.ReceiptMode.transfer;
                break;
            case 2:
                mode = PreReceipt.ReceiptMode.mix;
                break;
        }
        return mode;
    }

    /**
     * 加载客户信息
     */
    private void refreshCustomer() {
        // Starts the balance load before showing the name; the balance view updates later when the
        // task returns.
        loadCustomerBalance(customerId);
        customerNameView.setText(ObjectUtils.toString(customerName));
    }

    /**
     * 提交预收款
     */
    private void submitPreReceipt() {
        // Reusing the loaded object keeps its id and other fields for the update call. A new
        // record gets a fresh object, which showConfirmDialog and confirmPreReceipt then use.
        if (preReceipt == null) {
            preReceipt = new PreReceiptVo();
        }
        // The amount is parsed from the formatted text; a zero amount, such as the untouched
        // default, is rejected below.
        final BigDecimal moneyNum = NumberUtils.toBigDecimal(ObjectUtils.toString(moneyInput.getText()));
        final PreReceipt.ReceiptMode receiptMode = getReceiptMode();
        final String otherRemark = ObjectUtils.toString(remarkInput.getText());
        Date dateTime = null;
        try {
            // If the date text cannot be parsed, the error is only printed and the record gets a
            // null date.
            dateTime = DateUtils.parseDate(ObjectUtils.toString(timeView.getText()), "yyyy-MM-dd");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The checks run in order: customer first, then a non-zero amount. Each failed check shows
        // a toast and enables the button again.
        if (StringUtils.isEmpty(customerId)) {
            ToastUtils.showLong(R.string.customer_not_null);
            findViewById(R.id.iv_save).setEnabled(true);
        } else if (!NumberUtils.isNotZero(moneyNum)) {
            ToastUtils.showLong(R.string.pre_receipt_money_not_null);
            findViewById(R.id.iv_save).setEnabled(true);
        } else {
            preReceipt.setCustomer(customerId);
            preReceipt.setCustomerName(customerName);
            //预收款品牌开关打开且有商品品牌
            if (brandSettingEnabled && StringUtils.isNotEmpty(PrincipalUtils.getLastBrand(this))) {
                preReceipt.setGoodsBrandName(brandView.getText().toString());
            }
            preReceipt.setPreReceiptMoney(moneyNum);
            preReceipt.setPreReceiptDate(dateTime);
            preReceipt.setReceiptMode(receiptMode);
            preReceipt.setRemark(otherRemark);
            // The button stays disabled while the request is running; the task callbacks enable it
            // again on failure.
            findViewById(R.id.iv_save).setEnabled(false);

            switch (type) {
                case 1:       // 新增预收款
                    showLoading(R.string.in_process_of_save);
                    savePreReceipt(preReceipt);
                    break;
                case 2:    // 编辑预收款
                    showLoading(R.string.in_process_of_update);
                    updatePreReceipt(preReceipt);
                    break;
            }
        }
    }

    /**
     * 确认预收款
     */
    private void confirmPreReceipt() {
        // Sends the id of the record just saved or updated; the result closes the screen on
        // success and otherwise leaves it open.
        ConfirmPreReceiptAsyncTask task = new ConfirmPreReceiptAsyncTask(EditPreReceiptActivity.this,
                preReceipt.getId());
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult asyncTaskResult) {
                switch (asyncTaskResult.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        // On success the result is set and the screen finishes before the success
                        // toast is shown.
                        setResult(RESULT_OK);
                        finish();
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditPreReceiptActivity.this,
                                asyncTaskResult, R.string.save_success));
                        break;
                    case AsyncTaskResult.ERROR_DELETE_REFERENCED_DATA:      // 数据库错误
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(EditPreReceiptActivity.this,
                                asyncTaskResult, R.string.db_error_save_fail));
                        break;
                    default:        // 确认失败
                        AsyncTaskUtils.handleMessage(EditPreReceiptActivity.this,
                                asyncTaskResult, 77);
                        break;
                }
                // Runs after every status, so a failed confirmation leaves the form ready for
                // another attempt.
                findViewById(R.id.iv_save).setEnabled(true);
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * Order matters: the managers and views must exist before handleIntent, because handleIntent
     * reads the intent into fields that loadBrandSetting uses later.
     */
    public void initViews() {
        customerSelectManager = new SelectCustomerManager(EditPreReceiptActivity.this, false);
        // The error view covers the scroll view and is used by loadPreReceiptDetail to offer a
        // retry.
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.sv_edit_pre_receipt));
        showBackKey();
        bindViews();
        initEditText();
        handleIntent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled selectors are ignored, and the data intent is read only when the result is
        // RESULT_OK.
        if (resultCode == RESULT_OK) {
            String result = data.getStringExtra("name");
            // Request code 20 comes from the receipt type selector; the returned "index" becomes
            // receiptModeIndex, defaulting to 0 when it is missing.
            if (requestCode == 20) {
                if (result != null) {
                    receiptTypeView.setText(result);
                    receiptModeIndex = data.getIntExtra("index", 0);
                }
            } else if (requestCode == 30) {
                if (result != null) {
                    brandView.setText(result);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_save:       // 保存预收款
                // Disabling the button first prevents double submits while the hand-over check and
                // save run; every failure path enables it again.
                findViewById(R.id.iv_save).setEnabled(false);
                checkHandOverAccounts();
                break;
            case R.id.tr_customer_name:        // 选择客户
                // The callback sets the customer and reloads the balance. Returning true is the
                // value the picker callback expects from this handler.
                customerSelectManager.show(new SelectCustomerFragment.SelectCustomerCallback() {

                    @Override
                    public boolean callback(Customer result) {
                        if (result != null) {
                            customerId = result.getId();
                            customerName = result.getName();
                            refreshCustomer();
                        }
                        return true;
                    }
                }, 89);
                break;
            case R.id.tr_brand:    //选择品牌
                // The options are built from the current brandNames each time, so they reflect the
                // list loaded most recently.
                brandOptions = new ArrayList<>();
                for (int i = 0; i < brandNames.length; i++) {
                    selectorItem = new SelectorObject();
                    selectorItem.setName(brandNames[i]);
                    brandOptions.add(selectorItem);
                }
                startSelector(R.string.title_select_brand, ObjectUtils.toString(brandView.getText()),
                        brandOptions, 30);
                break;
            case R.id.txt_pre_receipt_time:  //选择时间
                // In edit mode the view's tag is preset to the end-of-day milliseconds, as a
                // string, of the date currently shown, before the picker opens.
                if (type == 2) {
                    try {
                        view.setTag("" + DateUtils.getLastSecondOfTheDay(DateUtils.parseDate(ObjectUtils.toString(
                                timeView.getText()), "yyyy-MM-dd")).getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                DialogUtils.dateDialog(this, (TextView) view, new DialogUtils.YkxDatePickerLinster() {
                    @Override
                    public void onClick(Date date, TextView dateView) {
                        // After a pick, the tag holds the chosen day's end-of-day milliseconds and
                        // the text shows the formatted date, which submitPreReceipt parses back.
                        dateView.setTag(DateUtils.getLastSecondOfTheDay(date).getTime());
                        dateView.setText(DateFormatUtils.format(date));
                    }
                });
                break;
            case R.id.tr_receipt_type: //选择收款方式
                // The options come from receiptModeNames in index order, so the index the selector
                // returns matches getReceiptMode.
                receiptTypeOptions = new ArrayList<>();
                for (int i = 0; i < receiptModeNames.length; i++) {
                    selectorItem = new SelectorObject();
                    selectorItem.setName(receiptModeNames[i]);
                    receiptTypeOptions.add(selectorItem);
                }
                startSelector(R.string.title_select_receipt_way, ObjectUtils.toString(receiptTypeView.getText()),
                        receiptTypeOptions, 20);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // loadBrandSetting runs after initViews, so preReceipt state, intentBrandName and mTag
        // from the intent are already in place when its callback reads them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_pre_receipt);
        initViews();
        loadBrandSetting();
    }
}
