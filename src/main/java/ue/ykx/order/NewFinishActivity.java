/*
 * Collects the final money figures for a sale order and its paired return order, then hands both
 * back to the calling screen. onCreate reads both OrderVo objects and the screen flags from the
 * Intent, starts async loads of the credit-limit settings and the signed-in user's credit data,
 * then builds and fills the views. Text watchers on the fee, discount and pre-receipt fields, and
 * the check-box listeners, write into the two orders and end in calculateDebt, which calls
 * calculateReceiveMoeny, so the shown receipt, debt and deduction amounts are recomputed on each
 * edit. onClick validates the figures and returns both orders with RESULT_OK; any other exit goes
 * through finish, which returns them with RESULT_CANCELED. An orderType of 2 marks editing an
 * existing order, and isFirstChange stops its stored amounts from being overwritten until the user
 * first changes something.
 */
package ue.ykx.order;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadEnterpriseUserDetailAsyncTask;
import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadEnterpriseUserDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.LoadPreReceiptCountBalanceAsyncTask;
import ue.core.biz.asynctask.result.LoadPreReceiptCountBalanceAsyncTaskResult;
import ue.core.biz.entity.MapLocation;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.NewLocationUtils;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxTextWatcher;

/**
 * Implements View.OnClickListener so the submit text view, cancel and the three print-count views
 * all reach the single onClick switch.
 */
public class NewFinishActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds getIntent() once onCreate has read it; its extras decide the order type, both orders,
     * the empty-order flags and which inputs become editable.
     */
    private Intent intent;
    /**
     * Created at the end of initData, so initEvent, which sets its callback and may start it, has
     * to run after initData.
     */
    private NewLocationUtils locationUtils;

    /**
     * Shows the amount still to collect; calculateReceiveMoeny and the fee and discount handlers
     * all write it, and whichever runs last sets the text the user sees.
     */
    private TextView receiptMoneyText;
    private TextView addDebtText;
    private TextView returnDebtText;
    /**
     * Holds the combined receivable of both orders. initEditText disables it, so it changes only
     * through setText in initData, and its watcher then pushes the amount into the orders.
     */
    private EditText turnoverAmountEdit;
    private EditText discountEdit;
    private EditText addFeeEdit;
    private EditText returnFeeEdit;

    /**
     * Holds the pre-receipt deduction. Many paths write it with setText, and each write fires its
     * watcher, which validates the value again and recalculates the debt.
     */
    private EditText preReceiptDeductionEdit;
    private EditText remarksEdit;
    private TextView addTotalText;
    private TextView returnTotalText;
    private TextView orderDateText;
    private TextView operatorText;
    private TextView totalPreReceiptBalanceText;

    /**
     * Print and signature share exclusiveCheckListener, so at most one of them stays checked after
     * the user checks one.
     */
    private CheckBox printCheckBox;
    private CheckBox truckSaleCheckBox;
    private CheckBox signatureCheckBox;
    private CheckBox receiptCheckBox;
    private CheckBox preReceiptDeductionCheckBox;

    /**
     * Starts as the location passed in the Intent and is replaced by each fix the location
     * callback delivers; submit returns it under "location_key".
     */
    private MapLocation location;
    private TextView discountLabelText;

    /**
     * Receivable amounts fixed in initData, using the order's total money when the stored
     * receivable is null or zero; calculateReceiveMoeny and the two-order branch of the turnover
     * watcher read these rather than the order fields.
     */
    private BigDecimal addReceivableMoney;
    private BigDecimal returnReceivableMoney;
    /**
     * The customer's pre-receipt balance. It stays zero until loadPreReceiptBalance succeeds, and
     * when editing it also includes the deduction the order already carried.
     */
    private BigDecimal preReceiptBalance = BigDecimal.ZERO;
    /**
     * Guards edits of an existing order (orderType 2): while true, calculateDebt,
     * calculateReceiveMoeny and several listeners leave the stored receipt and debt amounts alone.
     * It turns false on the first fee or discount change made with receipt unchecked, or when the
     * deduction box is checked while editing.
     */
    private boolean isFirstChange = true;
    /**
     * Lets the first check of the deduction box while editing keep the order's stored deduction
     * instead of recomputing it through refreshPreReceipt.
     */
    private boolean isFirstPreReceiptCheck = true;
    private LinearLayout rootLayout;

    private int printCount = 1;
    /**
     * From the "is_allow_get_location" extra; initEvent starts location updates only when this is
     * true.
     */
    private Boolean allowGetLocation;
    /**
     * From the "is_truck_sale" extra, default false. When false, initData hides the discount, fee,
     * pre-receipt and receipt rows, and finish writes false into both orders.
     */
    private boolean truckSale;
    private boolean extraTruckSale;
    /**
     * Set only once the balance load succeeds; when editing, applyPreReceipt checks the input
     * against the balance only after that, so a zero balance that has not loaded yet does not
     * reject the stored deduction.
     */
    private boolean balanceLoaded = false;

    /**
     * The deductions the orders carried on entry, captured in initData. finish restores the
     * per-order values when an edited order is cancelled, and the loaded balance has the total
     * added back.
     */
    private BigDecimal originalPreReceiptTotal = BigDecimal.ZERO;
    private BigDecimal originalAddPreReceipt = BigDecimal.ZERO;
    private BigDecimal originalReturnPreReceipt = BigDecimal.ZERO;
    /**
     * Set just before the screen closes with RESULT_OK, so finish does not replace that result
     * with the cancel result.
     */
    private boolean resultSubmitted;
    // Set while a submit the user confirmed with a zero receivable runs again.
    private boolean zeroReceivableConfirmed;
    /**
     * From the "temporary_delivery_warehouse" extra; under truck sale, initData then locks the
     * truck-sale box on and marks both orders as truck sale.
     */
    private boolean temporaryDeliveryWarehouse;

    private boolean showTitle = false;
    private int pendingPrintNum = -1;

    /**
     * Read from the "type" extra, -1 when absent, and forced to 2 when isAmend is set. 2 is
     * treated as editing an existing order, and types 41 and 63 skip some pre-receipt or credit
     * checks.
     */
    private int orderType;
    /**
     * Customer from the Intent; initSalesman scans role permissions only when one is present.
     */
    private Customer customer;
    private TextView printOneText;
    private TextView printTwoText;
    private TextView printThreeText;
    /**
     * Operator name chosen by initSalesman, shown in operatorText and copied onto both orders at
     * submit unless an existing order is being edited.
     */
    private String salesmanName;


    /**
     * Cleared when the role holds billingOnlyMy; initSalesman then no longer takes the inside-type
     * route to the current user.
     */
    private boolean canBillAll = true;
    /**
     * These come from intent extras with default true and decide whether the discount and fee
     * inputs open up when the receipt box is checked.
     */
    private boolean canSalesmanUseDiscount = true;
    private boolean canTruckSaleFee = true;

    private List<RoleAppPermission> rolePermissions;
    /**
     * Set from the "inside_type" extra; when it is non-empty, initSalesman can pick the current
     * user and submit clears both orders' source order id.
     */
    private String insideType = null;
    /**
     * When true, onCreate forces orderType to 2 so the rest of the screen treats the order as an
     * edit.
     */
    private boolean isAmend = false;
    /**
     * Both orders are read from the Intent, changed by every money field on this screen, and sent
     * back in the result Intent by onClick or finish.
     */
    private OrderVo addOrder;
    private OrderVo returnOrder;
    /**
     * Read in onCreate; an add order of type deliveryGoodsOrder makes initData check receipt and
     * deduction under truck sale.
     */
    private Order.Type addOrderType;
    private Order.Type returnOrderType;
    /**
     * Bound by the same view id as addDebtText, so its text is the add order's debt;
     * calculateReceiveMoeny and submit read the debt back from it.
     */
    private TextView debtText;
    /**
     * From the ADD_ORDER_IS_EMPTY and RETURN_ORDER_IS_EMPTY extras; most calculations choose the
     * single-order or two-order branch from these, and the listeners leave an empty order's money
     * fields alone.
     */
    private boolean addOrderEmpty;
    private boolean returnOrderEmpty;

    private boolean manualApproveCreditLimit = false; //超过授信额度, 是否手动审批
    private String approveControlValue = null; //超过授信额度, 是否手动审批值

    /**
     * Both stay null until loadEnterpriseUser succeeds with a user, and the credit check at submit
     * is skipped while either is null or the limit is zero.
     */
    private BigDecimal creditLimit = null; //信用额度
    private BigDecimal customerDebt = null; //欠款金额
    /**
     * Taken from the add order in initData; in the credit check for an edited truck-sale order it
     * is subtracted before the debt now shown is added.
     */
    private BigDecimal originalDebt = null; //修改订单时原欠款
    /**
     * Operator id chosen by initSalesman and copied onto both orders at submit unless editing.
     */
    private String operatorId;

    /**
     * Handles the fee field for a screen with one order. With receipt checked it stores the fee as
     * the order's preferential, works out the deduction again when that box is checked, and shows
     * what is left to collect. With receipt unchecked the first call only clears isFirstChange and
     * later calls zero the preferential.
     */
    private void updatePreferential(OrderVo order, String edt) {
        if (order != null) {
            if (receiptCheckBox.isChecked()) {
                order.setPreferential(NumberUtils.toBigDecimal(edt));

                if (preReceiptDeductionCheckBox.isChecked()) {
                    // Covers a positive balance not above the turnover. With turnover 100,
                    // discount 10, fee 20 and balance 50, balance plus fee is 70, within 90, so
                    // the whole 50 is deducted; with balance 80 the sum 100 exceeds 90 and the
                    // deduction becomes 90 − 20 = 70.
                    if (preReceiptBalance.compareTo(BigDecimal.ZERO) == 1 && preReceiptBalance.compareTo(NumberUtils.toBigDecimal(turnoverAmountEdit.getText().toString().trim())) != 1) {
                        // 预收款>0且预收款抵扣小于等于应收总金额
                        BigDecimal totalPreReceipt = NumberUtils.add(preReceiptBalance, NumberUtils.toBigDecimal(edt));
                        BigDecimal receivableMoney = NumberUtils.subtract(NumberUtils.toBigDecimal(turnoverAmountEdit.getText().toString().trim()), order.getDiscountMoney());
                        if (totalPreReceipt.compareTo(receivableMoney) != 1) {
                            // 预收款+赠送金额小于等于应收总金额
                            order.setPreReceiptMoney(preReceiptBalance);
                        } else {
                            // When the fee alone exceeds turnover minus discount no deduction is
                            // left; unchecking the box fires its listener, which also zeroes both
                            // orders' deductions and resets the field to "0".
                            if (order.getPreferential() != null && order.getPreferential().compareTo(receivableMoney) == 1) {
                                order.setPreReceiptMoney(BigDecimal.ZERO);
                                preReceiptDeductionCheckBox.setChecked(false);
                            } else {
                                order.setPreReceiptMoney(NumberUtils.subtract(receivableMoney, order.getPreferential()));
                            }
                        }
                    } else if (preReceiptBalance.compareTo(BigDecimal.ZERO) == 1 && preReceiptBalance.compareTo(NumberUtils.toBigDecimal(turnoverAmountEdit.getText().toString().trim())) == 1) {
                        //预收款>0且预收款抵扣大于应收总金额
                        if (order.getPreferential() != null && order.getPreferential().compareTo(NumberUtils.subtract(NumberUtils.toBigDecimal(turnoverAmountEdit.getText().toString().trim()), order.getDiscountMoney())) == 1) {
                            order.setPreReceiptMoney(BigDecimal.ZERO);
                            preReceiptDeductionCheckBox.setChecked(false);
                        } else {
                            // Here the balance exceeds the turnover, so the deduction is capped at
                            // turnover minus discount minus fee, e.g. turnover 60, discount 0 and
                            // fee 5 give 55.
                            order.setPreReceiptMoney(NumberUtils.subtract(NumberUtils.subtract(NumberUtils.toBigDecimal(turnoverAmountEdit.getText().toString().trim()), order.getDiscountMoney()), NumberUtils.toBigDecimal(edt)));
                        }
                    }
                    // This setText fires the deduction watcher, which runs applyPreReceipt and
                    // calculateDebt before the receipt text below is written.
                    preReceiptDeductionEdit.setText(NumberFormatUtils.formatToGroupDecimal(order.getPreReceiptMoney()));
                }
            } else {
                // With receipt unchecked the first call only clears isFirstChange, so an edited
                // order keeps its stored preferential through the initial text change; later calls
                // zero it.
                if (!isFirstChange) {
                    order.setPreferential(BigDecimal.ZERO);
                } else {
                    isFirstChange = false;
                }
            }

            if (receiptCheckBox.isChecked()) {
                // Amount to collect = turnover − discount − debt − fee − deduction, e.g. 100 − 10
                // − 0 − 20 − 50 = 20. It replaces what calculateReceiveMoeny showed while the
                // watcher ran.
                BigDecimal totalReo = NumberUtils.subtract(NumberUtils.subtract(NumberUtils.subtract(NumberUtils.subtract(NumberUtils.toBigDecimal(turnoverAmountEdit.getText().toString().trim()), order.getDiscountMoney()), order.getDebtMoney()), NumberUtils.toBigDecimal(edt)), order.getPreReceiptMoney());
                receiptMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(totalReo));
            } else {
                receiptMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(BigDecimal.ZERO));
            }
        }
    }

    /**
     * 获取预收款余额
     */
    private void loadPreReceiptBalance(String customerId) {
        // Loads the customer's pre-receipt balance asynchronously. Only the callback updates the
        // screen, so any calculation that runs before it arrives uses a balance of zero. The
        // callback dismisses the loading indicator whether or not the load worked.
        final LoadPreReceiptCountBalanceAsyncTask task = new LoadPreReceiptCountBalanceAsyncTask(this, customerId, true, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadPreReceiptCountBalanceAsyncTaskResult>() {
            @Override
            public void action(LoadPreReceiptCountBalanceAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            balanceLoaded = true;
                            preReceiptBalance = result.getcBalance();
                            // When editing, the order's original deduction is added back, e.g. a
                            // balance of 30 with an original deduction of 20 makes 50 available.
                            if (orderType == 2) {
                                preReceiptBalance = NumberUtils.add(preReceiptBalance, originalPreReceiptTotal);
                            } else {
                                // For a new order with nothing to deduct, the deduction box is
                                // disabled and unchecked.
                                if (preReceiptBalance.compareTo(BigDecimal.ZERO) == 0) {
                                    preReceiptDeductionCheckBox.setEnabled(false);
                                    preReceiptDeductionCheckBox.setChecked(false);
                                }
                            }
                            totalPreReceiptBalanceText.setText(NumberFormatUtils.formatToGroupDecimal(preReceiptBalance));
                            if (!addOrderEmpty) {
                                if (receiptCheckBox.isChecked()) {
                                    BigDecimal totalPreReceipt = BigDecimal.ZERO;

                                    if (addOrder != null) {
                                        totalPreReceipt = addOrder.getPreReceiptMoney();
                                    }
                                    if (returnOrder != null) {
                                        totalPreReceipt = NumberUtils.add(totalPreReceipt, returnOrder.getPreReceiptMoney());
                                    }

                                    // An edited order that already had a deduction keeps it: the
                                    // box is checked and the field shows the stored sum, whose
                                    // watcher then validates it against the balance that has just
                                    // loaded. In every other case the deduction is recomputed from
                                    // the balance.
                                    if (orderType == 2 && NumberUtils.isNotZero(totalPreReceipt)) {
                                        preReceiptDeductionCheckBox.setEnabled(true);
                                        preReceiptDeductionCheckBox.setChecked(true);
                                        preReceiptDeductionEdit.setEnabled(true);
                                        preReceiptDeductionEdit.setFocusableInTouchMode(true);
                                        preReceiptDeductionEdit.setText(NumberFormatUtils.formatToDecimal(totalPreReceipt));
                                        preReceiptDeductionEdit.setSelection(preReceiptDeductionEdit.getText().toString().length());
                                    } else {
                                        refreshPreReceipt();
                                    }
                                } else {
                                    // With receipt unchecked nothing is collected now, so the add
                                    // order keeps no deduction.
                                    addOrder.setPreReceiptMoney(BigDecimal.ZERO);
                                }
                            }
                            break;
                        default:
                            // Other statuses go to AsyncTaskUtils.handleMessage, and balanceLoaded
                            // stays false.
                            AsyncTaskUtils.handleMessage(NewFinishActivity.this, result, 6);
                            break;

                    }
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * Loads one setting asynchronously; onCreate calls it once for each of the two credit-limit
     * settings, and each call shows the loading indicator that its callback dismisses. On failure
     * manualApproveCreditLimit stays false, which skips the credit check at submit, and
     * approveControlValue stays null, which takes the same path as any value other than "1".
     */
    private void loadSetting(final Setting.Code code) {
        showLoading();

        LoadSettingDetailAsyncTask task = new LoadSettingDetailAsyncTask(this, code);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    Setting setting = result.getSetting();

                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            switch (code) {
                                case manualApproveOrderUnnormalPersonalCreditLimit: //超过客户信用是否需要手动审批
                                    manualApproveCreditLimit = setting.getBooleanValue(false);
                                    break;
                                case approveOrderUnnormalPersonalCreditLimitControl: //客户信用控制类型，1表示锁定提交，0表示提醒
                                    approveControlValue = setting.getValue();
                                    break;
                            }
                            break;
                    }
                }

                dismissLoading();
            }
        });

        task.execute();
    }

    /**
     * Validates a deduction typed on a screen with one order and stores it on that order. A
     * rejected value shows a toast and returns before the order or the debt changes, so the order
     * keeps its previous deduction while the field still shows the typed text.
     */
    private void applyPreReceipt(OrderVo order, String edt) {
        // An emptied field is reset to "0"; that setText enters this watcher again with "0", and
        // this call goes on, treating text that does not parse as zero.
        if (edt == null || edt.length() < 1) {
            preReceiptDeductionEdit.setText("0");
            preReceiptDeductionEdit.setSelection(preReceiptDeductionEdit.getText().toString().length());
        }

        BigDecimal inputNum;
        if (NumberUtils.toBigDecimal(edt) == null) {
            inputNum = BigDecimal.ZERO;
        } else {
            inputNum = NumberUtils.toBigDecimal(edt);

        }

        if (order != null) {
            if (orderType == 2) {
                // When editing, allowance and return orders accept any amount; other orders must
                // fit the balance and receivable minus discount, e.g. with receivable 100 and
                // discount 10, 95 is rejected and 90 is kept.
                if (order.getIsAllowances() || order.getIsReturn()) {
                    order.setPreReceiptMoney(inputNum);
                } else {
                    // While editing, the balance limit applies only after the balance has loaded.
                    if (NumberUtils.isNotZero(inputNum) && inputNum.compareTo(preReceiptBalance) == 1 && balanceLoaded) {
                        ToastUtils.showLong(R.string.not_pre_pre_balance);
                        return;
                    } else {
                        if (NumberUtils.isNotZero(inputNum) && inputNum.compareTo(NumberUtils.subtract(order.getReceivableMoney(), order.getDiscountMoney())) == 1) {
                            ToastUtils.showLong(R.string.not_pre_turnover_amount);
                            return;
                        } else {
                            order.setPreReceiptMoney(inputNum);
                        }
                    }
                }
            } else {
                // For new orders, types 63 and 41 take the input as typed; other types check the
                // balance whether or not it has loaded, so any non-zero input is rejected before
                // the balance arrives.
                if (orderType != 63 && orderType != 41) {
                    if (NumberUtils.isNotZero(inputNum) && inputNum.compareTo(preReceiptBalance) == 1) {
                        ToastUtils.showLong(R.string.not_pre_pre_balance);
                        return;
                    } else {
                        if (NumberUtils.isNotZero(inputNum) && inputNum.compareTo(NumberUtils.subtract(order.getReceivableMoney(), order.getDiscountMoney())) == 1) {
                            ToastUtils.showLong(R.string.not_pre_turnover_amount);
                            return;
                        } else {
                            order.setPreReceiptMoney(inputNum);
                        }
                    }
                } else {
                    order.setPreReceiptMoney(inputNum);
                }
            }
            // Recalculates the debt, which in turn refreshes the amount to collect.
            calculateDebt();
        }
    }

    /**
     * Applies a discount typed for one order. With receipt and deduction both checked it first
     * works out the deduction again against turnover minus the new discount, then stores the
     * discount and shows what is left to collect. A zero or blank discount clears the discount on
     * that order and on returnOrder.
     */
    private void applyDiscount(OrderVo order, String edt) {
        if (order != null) {
            if (receiptCheckBox.isChecked()) {
                if (NumberUtils.isNotZero(NumberUtils.toBigDecimal(edt))) {

                    if (preReceiptDeductionCheckBox.isChecked()) {
                        // Example for a balance within the turnover: turnover 200, discount 20,
                        // balance 150 and preferential 10 sum to 160, within 180, so the full 150
                        // is deducted; a balance of 175 gives 185, above 180, so the deduction
                        // becomes 180 − 10 = 170.
                        if (preReceiptBalance.compareTo(BigDecimal.ZERO) == 1 && preReceiptBalance.compareTo(NumberUtils.toBigDecimal(turnoverAmountEdit.getText().toString().trim())) != 1) {
                            // 预收款>0且预收款抵扣小于等于应收总金额
                            BigDecimal totalPreReceipt = NumberUtils.add(preReceiptBalance, order.getPreferential());
                            BigDecimal receivableMoney = NumberUtils.subtract(NumberUtils.toBigDecimal(turnoverAmountEdit.getText().toString().trim()), NumberUtils.toBigDecimal(edt));

                            if (totalPreReceipt.compareTo(receivableMoney) != 1) {
                                // 预收款+赠送金额小于等于应收总金额
                                order.setPreReceiptMoney(preReceiptBalance);
                            } else {
                                order.setPreReceiptMoney(NumberUtils.subtract(receivableMoney, order.getPreferential()));
                            }
                        } else if (preReceiptBalance.compareTo(BigDecimal.ZERO) == 1 && preReceiptBalance.compareTo(NumberUtils.toBigDecimal(turnoverAmountEdit.getText().toString().trim())) == 1) {
                            //预收款>0且预收款抵扣大于应收总金额
                            order.setPreReceiptMoney(NumberUtils.subtract(NumberUtils.subtract(NumberUtils.toBigDecimal(turnoverAmountEdit.getText().toString().trim()), NumberUtils.toBigDecimal(edt)), order.getPreferential()));
                        }
                        // This setText runs the deduction watcher before the new discount below is
                        // stored on the order.
                        preReceiptDeductionEdit.setText(NumberFormatUtils.formatToGroupDecimal(order.getPreReceiptMoney()));
                    }

                    order.setDiscountMoney(NumberUtils.toBigDecimal(edt));
                } else {
                    order.setDiscountMoney(BigDecimal.ZERO);
                    // returnOrder is cleared here even when the order passed in is addOrder, so
                    // both discounts end at zero.
                    returnOrder.setDiscountMoney(BigDecimal.ZERO);
                    // While editing, refreshPreReceipt is skipped until the deduction box has had
                    // its first check, so the stored deduction is kept.
                    if (orderType != 2 || !isFirstPreReceiptCheck) {
                        refreshPreReceipt();
                    }
                }
            } else {
                // As in updatePreferential, the first call with receipt unchecked only clears
                // isFirstChange; later calls zero both discounts.
                if (!isFirstChange) {
                    order.setDiscountMoney(BigDecimal.ZERO);
                    returnOrder.setDiscountMoney(BigDecimal.ZERO);
                } else {
                    isFirstChange = false;
                }
            }

            if (receiptCheckBox.isChecked()) {
                // Example: turnover 200, discount 20, debt 0, preferential 10 and deduction 150
                // leave 20 to collect.
                BigDecimal totalReo = NumberUtils.subtract(NumberUtils.subtract(NumberUtils.subtract(NumberUtils.subtract(NumberUtils.toBigDecimal(turnoverAmountEdit.getText().toString().trim()), order.getDiscountMoney()), order.getDebtMoney()), order.getPreferential()), order.getPreReceiptMoney());
                receiptMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(totalReo));

            } else {
                receiptMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(BigDecimal.ZERO));
            }
        }
    }

    /**
     * Clears the highlight on all three print-count buttons, highlights the chosen one and saves
     * the choice as "print_num". A value outside 1 to 3 highlights nothing but is still saved;
     * initView restores the saved value with a default of 1.
     */
    private void selectPrintNum(int printNum) {
        printOneText.setBackgroundResource(0);
        printTwoText.setBackgroundResource(0);
        printThreeText.setBackgroundResource(0);

        printOneText.setTextColor(getResources().getColor(R.color.main_color));
        printTwoText.setTextColor(getResources().getColor(R.color.main_color));
        printThreeText.setTextColor(getResources().getColor(R.color.main_color));

        if (printNum == 1) {
            // The outer buttons use left and right selector drawables, and the middle one uses the
            // plain main colour.
            findViewById(R.id.tv_print_one).setBackgroundResource(R.drawable.btn_selector_left);
            printOneText.setTextColor(getResources().getColor(R.color.main_text));
        } else if (printNum == 2) {
            findViewById(R.id.tv_print_two).setBackgroundResource(R.color.main_color);
            printTwoText.setTextColor(getResources().getColor(R.color.main_text));
        } else if (printNum == 3) {
            findViewById(R.id.tv_print_three).setBackgroundResource(R.drawable.btn_selector_right);
            printThreeText.setTextColor(getResources().getColor(R.color.main_text));
        }
        SharedPreferencesUtils.putInt(this, "user", "print_num", printNum);
    }

    /**
     * 重新计算欠款
     */
    private void calculateDebt() {
        // Derives each order's debt, then refreshes the amounts to collect; most edits end here.
        // With receipt checked nothing is owed, so both debts are zero; otherwise debt is
        // receivable minus received, e.g. receivable 120 with 50 received leaves 70 owed.
        BigDecimal totalReceipt;

        BigDecimal addDebt = BigDecimal.ZERO;
        BigDecimal returnDebt = BigDecimal.ZERO;

        // Checking receipt zeroes the stored receipt money here, unless an edited order is still
        // untouched; calculateReceiveMoeny, called at the end, sets it again.
        if (receiptCheckBox.isChecked()) {
            totalReceipt = BigDecimal.ZERO;
            if (orderType != 2 || !isFirstChange) {
                if (!addOrderEmpty) {
                    addOrder.setReceiptMoney(BigDecimal.ZERO);
                }
                if (!returnOrderEmpty) {
                    returnOrder.setReceiptMoney(BigDecimal.ZERO);
                }
            }
        } else {
            addDebt = NumberUtils.subtract(addOrder.getReceivableMoney(), addOrder.getReceiptMoney());
            returnDebt = NumberUtils.subtract(returnOrder.getReceivableMoney(), returnOrder.getReceiptMoney());
        }

        BigDecimal totalDebt = NumberUtils.add(addDebt, returnDebt);
        // When the summed debt passes FieldLengthLimit's bounds a toast is shown and each debt is
        // replaced by plus or minus 9.99999999999999E12.
        if (FieldLengthLimit.isGreaterThanMax(totalDebt.doubleValue())) {
            ToastUtils.showShort(R.string.toast_debt_beyond_max);
            addDebt = new BigDecimal(9.99999999999999E12);
            returnDebt = new BigDecimal(9.99999999999999E12);
        } else if (FieldLengthLimit.isLessThanMin(totalDebt.doubleValue())) {
            ToastUtils.showShort(R.string.toast_debt_less_min);
            addDebt = new BigDecimal(-9.99999999999999E12);
            returnDebt = new BigDecimal(-9.99999999999999E12);
        }

        // An edited order that is still untouched keeps its stored debt; only the labels change.
        if (orderType != 2 || !isFirstChange) {
            if (!addOrderEmpty) {
                addOrder.setDebtMoney(addDebt);
            }
            if (!returnOrderEmpty) {
                returnOrder.setDebtMoney(returnDebt);
            }
        }
        // addDebtText is the same view as debtText, so submit later reads this value back as the
        // add order's debt.
        addDebtText.setText(NumberFormatUtils.formatToDecimal(addDebt));
        returnDebtText.setText(NumberFormatUtils.formatToDecimal(returnDebt));

        // Finishes by recomputing the amounts to collect from the debts just set.
        calculateReceiveMoeny();
    }

    /**
     * Routes cancel, finish and the three print-count views to onClick.
     */
    private void initClick() {
        setViewClickListener(R.id.btn_cancel, this); //取消
        setViewClickListener(R.id.btn_finish, this);
        setViewClickListener(R.id.tv_print_one, this); //点击打印份数为1
        setViewClickListener(R.id.tv_print_two, this); //点击打印份数为2
        setViewClickListener(R.id.tv_print_three, this); //点击打印份数为3
    }

    /**
     * Fills the views from the Intent and both orders. It runs after initView has attached the
     * watchers, so each setText here recalculates the orders: the turnover is written before the
     * fee and discount, and the receipt box is settled before the deduction and discount states
     * that depend on it.
     */
    private void initData() {
        truckSale = getIntent().getBooleanExtra("is_truck_sale", false);
        if (!truckSale) {
            discountLabelText.setVisibility(View.GONE);
            discountEdit.setVisibility(View.GONE);
        }
        allowGetLocation = getIntent().getBooleanExtra("is_allow_get_location", false);
        location = (MapLocation) getIntent().getSerializableExtra("mapLocation");

        BigDecimal addPreReceiptMoney = null;
        BigDecimal returnPreReceiptMoney = null;

        // The entry deductions are kept so finish can restore them when an edited order is
        // cancelled; their total is added to the balance once it loads.
        if (!addOrderEmpty) {
            addPreReceiptMoney = addOrder.getPreReceiptMoney();
            originalAddPreReceipt = addPreReceiptMoney;
        }

        if (!returnOrderEmpty) {
            returnPreReceiptMoney = returnOrder.getPreReceiptMoney();
            originalReturnPreReceipt = returnPreReceiptMoney;
        }

        originalPreReceiptTotal = NumberUtils.add(addPreReceiptMoney, returnPreReceiptMoney);

        if (truckSale) {
            findViewById(R.id.cb_is_truck_sale).setVisibility(View.VISIBLE);
            // New orders reuse the last truck-sale choice, default true, for the box, both orders
            // and the receipt box; edits start with the box checked. Checking the box also fires
            // its listener, which for new orders updates the orders and the receipt box.
            if (orderType != 2) {
                truckSaleCheckBox.setChecked(SharedPreferencesUtils.getBoolean(this, "user", "is_truck_sale", true));
                addOrder.setIsTruckSale(SharedPreferencesUtils.getBoolean(this, "user", "is_truck_sale", true));
                returnOrder.setIsTruckSale(SharedPreferencesUtils.getBoolean(this, "user", "is_truck_sale", true));

                receiptCheckBox.setEnabled(SharedPreferencesUtils.getBoolean(this, "user", "is_truck_sale", true));
                receiptCheckBox.setChecked(SharedPreferencesUtils.getBoolean(this, "user", "is_truck_sale", true));
            } else {
                truckSaleCheckBox.setChecked(true);
            }

            // A temporary delivery warehouse locks truck sale on.
            if (BooleanUtils.isTrue(temporaryDeliveryWarehouse)) {
                truckSaleCheckBox.setEnabled(false);
                truckSaleCheckBox.setChecked(true);
                addOrder.setIsTruckSale(true);
                returnOrder.setIsTruckSale(true);
            }

            findViewById(R.id.tr_fee).setVisibility(View.VISIBLE);
            findViewById(R.id.tr_pre_receipt).setVisibility(View.VISIBLE);

            // The balance is loaded for the add order's customer, or for the return order's when
            // the add order has none.
            if (addOrder != null && StringUtils.isNotEmpty(addOrder.getCustomer())) {
                loadPreReceiptBalance(addOrder.getCustomer());
            } else if (returnOrder != null && StringUtils.isNotEmpty(returnOrder.getCustomer())) {
                loadPreReceiptBalance(returnOrder.getCustomer());
            }

        } else {
            findViewById(R.id.layout_rec).setVisibility(View.GONE);
            findViewById(R.id.tr_fee).setVisibility(View.GONE);
            findViewById(R.id.tr_pre_receipt).setVisibility(View.GONE);
            discountEdit.setText(NumberFormatUtils.formatToDecimal(BigDecimal.ZERO));
            discountEdit.setBackgroundResource(0);
            discountEdit.setEnabled(false);
            discountEdit.setBackgroundResource(R.drawable.btn_select_goods_gray);
            discountEdit.setClickable(false);
            discountEdit.setFocusableInTouchMode(false);
        }

        if (addOrder != null || returnOrder != null) {
            // The add order's debt on entry is kept for the credit check at submit.
            originalDebt = addOrder.getDebtMoney();
            addTotalText.setText(NumberFormatUtils.formatToDecimal(addOrder.getTotalMoney()));
            returnTotalText.setText(NumberFormatUtils.formatToDecimal(returnOrder.getTotalMoney()));
            orderDateText.setText(DateFormatUtils.format(new Date()));
            operatorText.setText(ObjectUtils.toString(salesmanName));

            addReceivableMoney = BigDecimal.ZERO;
            returnReceivableMoney = BigDecimal.ZERO;

            // A null or zero stored receivable falls back to the total, e.g. total 120 with
            // receivable 0 gives 120; the turnover is then the sum of both orders' receivables, so
            // add 120 and return 30 give 150.
            if (addOrder.getReceivableMoney() == null || addOrder.getReceivableMoney().doubleValue() == 0) {

                addReceivableMoney = addOrder.getTotalMoney();
            } else {
                addReceivableMoney = addOrder.getReceivableMoney();
            }

            if (returnOrder.getReceivableMoney() == null || returnOrder.getReceivableMoney().doubleValue() == 0) {
                returnReceivableMoney = returnOrder.getTotalMoney();
            } else {
                returnReceivableMoney = returnOrder.getReceivableMoney();
            }

            BigDecimal turnoverAmount = NumberUtils.add(addReceivableMoney, returnReceivableMoney);
            // Writing the turnover fires its watcher, which stores these receivables on the orders
            // and runs calculateDebt.
            turnoverAmountEdit.setText(NumberFormatUtils.formatToDecimal(turnoverAmount));

            BigDecimal fee = BigDecimal.ZERO;
            // The fee starts as the sum of both orders' non-zero preferential amounts.
            if (addOrder != null && NumberUtils.isNotZero(addOrder.getPreferential())) {
                fee = addOrder.getPreferential();
            }
            if (returnOrder != null && NumberUtils.isNotZero(returnOrder.getPreferential())) {
                fee = NumberUtils.add(fee, returnOrder.getPreferential());
            }
            if (NumberUtils.isNotZero(fee)) {
                addFeeEdit.setText(NumberFormatUtils.formatToDecimal(fee));
            } else {
                addFeeEdit.setText("0");
            }
            // The discount shown comes from the add order, or from the return order when the add
            // order has none.
            if (NumberUtils.isNotZero(addOrder.getDiscountMoney())) {
                discountEdit.setText(NumberFormatUtils.formatToDecimal(addOrder.getDiscountMoney()));
            } else if (NumberUtils.isNotZero(returnOrder.getDiscountMoney())) {
                discountEdit.setText(NumberFormatUtils.formatToDecimal(returnOrder.getDiscountMoney()));
            } else {
                discountEdit.setText("0");
            }
            turnoverAmountEdit.requestFocus();

            // The remark shown is the add order's, or the return order's when that is empty;
            // submit writes the one remark to both.
            String addRemark = addOrder.getRemark();
            String returnRemark = returnOrder.getRemark();
            if (StringUtils.isNotEmpty(addRemark)) {
                remarksEdit.setText(addRemark);
            } else {
                remarksEdit.setText(returnRemark);
            }

            if (truckSale) {
                // When editing, receipt starts checked from the stored receipt money: with both
                // orders present both must be non-zero, otherwise either being non-zero is enough.
                // A stored deduction checks the deduction box and fills its field.
                if (orderType == 2) {
                    if (!addOrderEmpty && !returnOrderEmpty) {
                        if (NumberUtils.isNotZero(addOrder.getReceiptMoney()) && NumberUtils.isNotZero(returnOrder.getReceiptMoney())) {
                            receiptCheckBox.setChecked(true);
                        } else {
                            receiptCheckBox.setChecked(false);
                        }
                    } else {
                        if (NumberUtils.isNotZero(addOrder.getReceiptMoney()) || NumberUtils.isNotZero(returnOrder.getReceiptMoney())) {
                            receiptCheckBox.setChecked(true);
                        } else {
                            receiptCheckBox.setChecked(false);
                        }
                    }

                    if (NumberUtils.isNotZero(originalPreReceiptTotal)) {
                        preReceiptDeductionCheckBox.setChecked(true);
                        preReceiptDeductionEdit.setText(NumberFormatUtils.formatToDecimal(originalPreReceiptTotal));
                    }
                } else {
                    // New orders take the last saved "is_rec" choice, default false, which
                    // replaces the state set from "is_truck_sale" above.
                    receiptCheckBox.setChecked(SharedPreferencesUtils.getBoolean(this, "user", "is_rec", false));
                }

                // The deduction field and box follow the receipt box; the discount opens only when
                // canSalesmanUseDiscount allows it.
                if (receiptCheckBox.isChecked()) {
                    preReceiptDeductionEdit.setEnabled(true);
                    preReceiptDeductionEdit.setFocusableInTouchMode(true);
                    preReceiptDeductionCheckBox.setEnabled(true);

                    if (canSalesmanUseDiscount) {
                        discountEdit.setEnabled(true);
                        discountEdit.setFocusableInTouchMode(true);
                        discountEdit.setBackgroundResource(R.drawable.btn_select_goods_off);
                    } else {
                        discountEdit.setEnabled(false);
                        discountEdit.setFocusableInTouchMode(false);
                        discountEdit.setBackgroundResource(R.drawable.btn_select_goods_gray);
                        discountEdit.setSelection(discountEdit.getText().toString().length());
                    }
                } else {
                    preReceiptDeductionEdit.setEnabled(false);
                    discountEdit.setEnabled(false);
                    discountEdit.setFocusableInTouchMode(false);
                    discountEdit.setBackgroundResource(R.drawable.btn_select_goods_gray);
                }
            }

            // Without truck sale nothing is collected here, so receipt and deduction are unchecked
            // and the deduction is recomputed with the box off.
            if (!truckSale) {
                receiptCheckBox.setChecked(false);
                preReceiptDeductionCheckBox.setChecked(false);
                refreshPreReceipt();
            }

            // 订单修改时已有送货则不可取消送货
            if (orderType == 2) {
                if ((addOrder.getIsTruckSale() != null && addOrder.getIsTruckSale()) || (returnOrder.getIsTruckSale() != null && returnOrder.getIsTruckSale())) {
                    truckSaleCheckBox.setEnabled(false);
                    truckSaleCheckBox.setChecked(true);
                }
            }

            // An owe-goods add order is forced to truck sale with receipt locked on; the deduction
            // box stays usable.
            if (addOrder.getType() != null) { // 顾客欠货
                if (addOrder.getType().equals(Order.Type.oweGoodsOrder)) {
                    addOrder.setIsTruckSale(true);
                    truckSaleCheckBox.setEnabled(false);
                    truckSaleCheckBox.setChecked(true);
                    receiptCheckBox.setEnabled(false);
                    receiptCheckBox.setChecked(true);
                    preReceiptDeductionCheckBox.setEnabled(true);
                }
            }

            // 送货订单勾选送货时选中实收和预收款抵扣
            if (truckSale && addOrderType != null) {
                if (addOrderType.equals(Order.Type.deliveryGoodsOrder)) {
                    receiptCheckBox.setChecked(true);
                    preReceiptDeductionCheckBox.setChecked(true);
                }
            }
            // Print and signature are exclusive: when both saved flags are true, checking
            // signature second unchecks print, so signature wins.
            printCheckBox.setChecked(SharedPreferencesUtils.getBoolean(this, "user", "is_print", false));
            signatureCheckBox.setChecked(SharedPreferencesUtils.getBoolean(this, "user", "is_signature", false));
        }

        // Created last; initEvent needs it.
        locationUtils = new NewLocationUtils(NewFinishActivity.this);
    }

    /**
     * Finds the money inputs and attaches their watchers. It runs after initCheckBoxes because it
     * reads the receipt and deduction boxes, and before initData, so every value initData writes
     * passes through these watchers.
     */
    private void initEditText() {
        discountEdit = (EditText) findViewById(R.id.et_add_discount_money);
        FieldLengthLimit.setPriceInput(discountEdit);

        preReceiptDeductionEdit = (EditText) findViewById(R.id.et_pre_receipt_deduction);
        preReceiptDeductionEdit.setText("0");
        preReceiptDeductionEdit.setSelection(preReceiptDeductionEdit.getText().toString().length());
        FieldLengthLimit.setPriceInput(preReceiptDeductionEdit);

        preReceiptDeductionEdit.setFocusableInTouchMode(false);

        addFeeEdit = (EditText) findViewById(R.id.et_add_fee);
        addFeeEdit.setText("0");
        addFeeEdit.setSelection(addFeeEdit.getText().toString().length());

        returnFeeEdit = (EditText) findViewById(R.id.et_return_fee);
        // The return fee input is usable only when a return order is present.
        if (!returnOrderEmpty) {
            returnFeeEdit.setEnabled(true);
            returnFeeEdit.setFocusable(true);
        } else {
            returnFeeEdit.setEnabled(false);
            returnFeeEdit.setFocusable(false);
        }
        FieldLengthLimit.setPriceInput(addFeeEdit);
        addFeeEdit.setFocusableInTouchMode(false);

        turnoverAmountEdit = (EditText) findViewById(R.id.et_turnover_amount);
        remarksEdit = (EditText) findViewById(R.id.et_remarks);

        // The turnover cannot be typed: it is disabled and unfocusable, so it changes only through
        // setText.
        turnoverAmountEdit.setEnabled(false);
        turnoverAmountEdit.setFocusable(false);

        // Turnover watcher: stores the receivable on the present order or orders; with receipt
        // checked, and unless an edited order is still untouched, the received amount is set equal
        // to the receivable, then the debt is recomputed.
        turnoverAmountEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String text, int start, int count, int after) {
                NumberUtils.toBigDecimal(text);
                BigDecimal currMoney;
                if (!addOrderEmpty && returnOrderEmpty) {
                    currMoney = formatEditTextData(turnoverAmountEdit, text, false);
                    if (addOrder != null) {
                        addOrder.setReceivableMoney(currMoney);
                        if (receiptCheckBox.isChecked() && (orderType != 2 || !isFirstChange)) {
                            addOrder.setReceiptMoney(currMoney);
                        }
                        calculateDebt();
                    }
                }

                if (addOrderEmpty && !returnOrderEmpty) {
                    currMoney = formatEditTextData(turnoverAmountEdit, text, true);
                    if (returnOrder != null) {
                        returnOrder.setReceivableMoney(currMoney);
                        if (receiptCheckBox.isChecked() && (orderType != 2 || !isFirstChange)) {
                            returnOrder.setReceiptMoney(currMoney);
                        }
                        calculateDebt();
                    }
                }

                // With both orders present, the per-order receivables saved in initData are stored
                // rather than the total in the field.
                if (!addOrderEmpty && !returnOrderEmpty) {
                    currMoney = formatEditTextData(turnoverAmountEdit, text, true);
                    addOrder.setReceivableMoney(addReceivableMoney);
                    returnOrder.setReceivableMoney(returnReceivableMoney);
                    if (receiptCheckBox.isChecked() && (orderType != 2 || !isFirstChange)) {
                        addOrder.setReceiptMoney(addReceivableMoney);
                        returnOrder.setReceiptMoney(returnReceivableMoney);
                    }
                    calculateDebt();
                }
            }
        });
        // The initial enable state follows the receipt box as the layout leaves it; initData and
        // the receipt listener change it later.
        if (receiptCheckBox.isChecked()) {
            addFeeEdit.setEnabled(true);
            addFeeEdit.setFocusableInTouchMode(true);
            preReceiptDeductionCheckBox.setEnabled(true);
            preReceiptDeductionEdit.setEnabled(false);
            addFeeEdit.setBackgroundResource(R.drawable.btn_select_goods_off);
        } else {
            preReceiptDeductionCheckBox.setEnabled(false);
            preReceiptDeductionEdit.setEnabled(false);
            addFeeEdit.setEnabled(false);
            addFeeEdit.setBackgroundResource(R.drawable.btn_select_goods_gray);
        }

        if (preReceiptDeductionCheckBox.isChecked()) {
            preReceiptDeductionEdit.setEnabled(true);
            preReceiptDeductionEdit.setFocusableInTouchMode(true);
        } else {
            preReceiptDeductionEdit.setEnabled(false);
            preReceiptDeductionEdit.setFocusableInTouchMode(false);
        }
        // Deduction watcher: screens with one order go to applyPreReceipt; with both orders, the
        // sign of turnover minus discount decides which order carries the deduction.
        preReceiptDeductionEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String text, int start, int count, int after) {
                String edt = FieldLengthLimit.radixPointCheck(text);

                if (!addOrderEmpty && returnOrderEmpty) {
                    applyPreReceipt(addOrder, edt);
                } else if (addOrderEmpty && !returnOrderEmpty) {
                    applyPreReceipt(returnOrder, edt);
                } else if (!addOrderEmpty && !returnOrderEmpty) {

                    // A non-negative net puts the whole deduction on the add order and zero on the
                    // return order. E.g. turnover 100, discount 10, balance 60: 50 is kept and 70
                    // is rejected as above the balance; with balance 200, 95 is rejected as above
                    // 90.
                    BigDecimal currnum = NumberUtils.subtract(NumberUtils.toBigDecimal(turnoverAmountEdit.getText().toString().trim()), NumberUtils.toBigDecimal(discountEdit.getText().toString().trim()));
                    if (currnum.compareTo(BigDecimal.ZERO) != -1) {
                        returnOrder.setPreReceiptMoney(BigDecimal.ZERO);
                        // An emptied field is reset to "0", which enters this watcher again, and
                        // both deductions are zeroed.
                        if (edt == null || edt.length() < 1) {
                            preReceiptDeductionEdit.setText("0");
                            addOrder.setPreReceiptMoney(BigDecimal.ZERO);
                            returnOrder.setPreReceiptMoney(BigDecimal.ZERO);
                            preReceiptDeductionEdit.setSelection(preReceiptDeductionEdit.getText().toString().length());
                        }

                        BigDecimal inputNum;
                        if (NumberUtils.toBigDecimal(edt) == null) {
                            inputNum = BigDecimal.ZERO;
                        } else {
                            inputNum = NumberUtils.toBigDecimal(edt);
                        }

                        // The editing and new-order branches apply the same two limits here, the
                        // balance and turnover minus the add order's discount, without waiting for
                        // balanceLoaded.
                        if (orderType == 2) {
                            BigDecimal reMoeny = NumberUtils.toBigDecimal(turnoverAmountEdit.getText().toString().trim());

                            if (NumberUtils.isNotZero(inputNum) && inputNum.compareTo(preReceiptBalance) == 1) {
                                ToastUtils.showLong(R.string.not_pre_pre_balance);
                                return;
                            } else {
                                if (NumberUtils.isNotZero(inputNum) && inputNum.compareTo(NumberUtils.subtract(reMoeny, addOrder.getDiscountMoney())) == 1) {
                                    ToastUtils.showLong(R.string.not_pre_turnover_amount);
                                    return;
                                } else {
                                    addOrder.setPreReceiptMoney(inputNum);
                                    returnOrder.setPreReceiptMoney(BigDecimal.ZERO);
                                }
                            }
                        } else {
                            BigDecimal reMoeny = NumberUtils.toBigDecimal(turnoverAmountEdit.getText().toString().trim());

                            if (NumberUtils.isNotZero(inputNum) && inputNum.compareTo(preReceiptBalance) == 1) {
                                ToastUtils.showLong(R.string.not_pre_pre_balance);
                                return;
                            } else {
                                if (NumberUtils.isNotZero(inputNum) && inputNum.compareTo(NumberUtils.subtract(reMoeny, addOrder.getDiscountMoney())) == 1) {
                                    ToastUtils.showLong(R.string.not_pre_turnover_amount);
                                    return;
                                } else {
                                    addOrder.setPreReceiptMoney(inputNum);
                                    returnOrder.setPreReceiptMoney(BigDecimal.ZERO);
                                }
                            }
                        }

                        calculateDebt();
                        //退货金额
                    } else if (currnum.compareTo(BigDecimal.ZERO) == -1) {
                        // With a negative net a positive input goes to the add order and a zero or
                        // negative one to the return order; only types 63 and 41 skip the balance
                        // limit.
                        addOrder.setPreReceiptMoney(BigDecimal.ZERO);
                        if (edt == null || edt.length() < 1) {
                            preReceiptDeductionEdit.setText("0");
                            preReceiptDeductionEdit.setSelection(preReceiptDeductionEdit.getText().toString().length());
                        }

                        BigDecimal inputNum;
                        if (NumberUtils.toBigDecimal(edt) == null) {
                            inputNum = BigDecimal.ZERO;
                        } else {
                            inputNum = NumberUtils.toBigDecimal(edt);
                        }

                        if (orderType == 2) {
                            if (NumberUtils.isNotZero(inputNum) && inputNum.compareTo(preReceiptBalance) == 1) {
                                ToastUtils.showLong(R.string.not_pre_pre_balance);
                                //所填预收款大于总预收款
                                return;
                            } else {
                                if (NumberUtils.isNotZero(inputNum) && inputNum.compareTo(BigDecimal.ZERO) == 1) {
                                    addOrder.setPreReceiptMoney(inputNum);
                                    returnOrder.setPreReceiptMoney(BigDecimal.ZERO);
                                } else {
                                    addOrder.setPreReceiptMoney(BigDecimal.ZERO);
                                    returnOrder.setPreReceiptMoney(inputNum);
                                }
                            }
                        } else if (orderType == 63 || orderType == 41) {
                            if (NumberUtils.isNotZero(inputNum) && inputNum.compareTo(BigDecimal.ZERO) == 1) {
                                addOrder.setPreReceiptMoney(inputNum);
                                returnOrder.setPreReceiptMoney(BigDecimal.ZERO);
                            } else {
                                addOrder.setPreReceiptMoney(BigDecimal.ZERO);
                                returnOrder.setPreReceiptMoney(inputNum);
                            }
                        } else {
                            if (NumberUtils.isNotZero(inputNum) && inputNum.compareTo(preReceiptBalance) == 1) {
                                ToastUtils.showLong(R.string.not_pre_pre_balance);
                                //所填预收款大于总预收款
                                return;
                            } else {
                                if (NumberUtils.isNotZero(inputNum) && inputNum.compareTo(BigDecimal.ZERO) == 1) {
                                    addOrder.setPreReceiptMoney(inputNum);
                                    returnOrder.setPreReceiptMoney(BigDecimal.ZERO);
                                } else {
                                    addOrder.setPreReceiptMoney(BigDecimal.ZERO);
                                    returnOrder.setPreReceiptMoney(inputNum);
                                }
                            }
                        }

                        // Recalculates the debt and the amounts to collect from the new
                        // deductions.
                        calculateDebt();
                    }
                }
            }
        });

        //add_fee_et
        addFeeEdit.addTextChangedListener(new YkxTextWatcher() {

            // Fee watcher: screens with one order use updatePreferential; with both orders the fee
            // goes on the add order when turnover minus discount is non-negative and on the return
            // order otherwise, and the deduction is worked out by the same rules as
            // updatePreferential.
            @Override
            public void input(String text, int start, int count, int after) {
                String edt = FieldLengthLimit.radixPointCheck(text);
                //金额
                BigDecimal currnum;
                if (!addOrderEmpty && returnOrderEmpty) {
                    updatePreferential(addOrder, edt);
                } else if (addOrderEmpty && !returnOrderEmpty) {
                    updatePreferential(returnOrder, edt);
                } else if (!addOrderEmpty && !returnOrderEmpty) {
                    currnum = NumberUtils.subtract(NumberUtils.toBigDecimal(turnoverAmountEdit.getText().toString().trim()), NumberUtils.toBigDecimal(discountEdit.getText().toString().trim()));

                    if (currnum.compareTo(BigDecimal.ZERO) != -1) {
                        if (receiptCheckBox.isChecked()) {
                            addOrder.setPreferential(NumberUtils.toBigDecimal(edt));

                            if (preReceiptDeductionCheckBox.isChecked()) {

                                if (preReceiptBalance.compareTo(BigDecimal.ZERO) == 1 && preReceiptBalance.compareTo(NumberUtils.toBigDecimal(turnoverAmountEdit.getText().toString().trim())) != 1) {
                                    // 预收款>0且预收款抵扣小于等于应收总金额
                                    BigDecimal totalPreReceipt = NumberUtils.add(preReceiptBalance, NumberUtils.toBigDecimal(edt));
                                    BigDecimal receivableMoney = NumberUtils.subtract(NumberUtils.toBigDecimal(turnoverAmountEdit.getText().toString().trim()), addOrder.getDiscountMoney());

                                    if (totalPreReceipt.compareTo(receivableMoney) != 1) {
                                        // 预收款+赠送金额小于等于应收总金额
                                        addOrder.setPreReceiptMoney(preReceiptBalance);
                                        returnOrder.setPreReceiptMoney(BigDecimal.ZERO);

                                    } else {
                                        if (addOrder.getPreferential() != null && addOrder.getPreferential().compareTo(receivableMoney) == 1) {
                                            addOrder.setPreReceiptMoney(BigDecimal.ZERO);
                                            preReceiptDeductionCheckBox.setChecked(false);

                                        } else {
                                            addOrder.setPreReceiptMoney(NumberUtils.subtract(receivableMoney, addOrder.getPreferential()));
                                            returnOrder.setPreReceiptMoney(BigDecimal.ZERO);
                                        }
                                    }
                                } else if (preReceiptBalance.compareTo(BigDecimal.ZERO) == 1 && preReceiptBalance.compareTo(NumberUtils.toBigDecimal(turnoverAmountEdit.getText().toString().trim())) == 1) {
                                    ///预收款>0且预收款抵扣大于应收总金额
                                    if (addOrder.getPreferential() != null && addOrder.getPreferential().compareTo(NumberUtils.subtract(NumberUtils.toBigDecimal(turnoverAmountEdit.getText().toString().trim()), addOrder.getDiscountMoney())) == 1) {
                                        addOrder.setPreReceiptMoney(BigDecimal.ZERO);
                                        preReceiptDeductionCheckBox.setChecked(false);

                                    } else {
                                        BigDecimal totalPrer = NumberUtils.subtract(NumberUtils.subtract(NumberUtils.toBigDecimal(turnoverAmountEdit.getText().toString().trim()), addOrder.getDiscountMoney()), NumberUtils.toBigDecimal(edt));
                                        addOrder.setPreReceiptMoney(totalPrer);
                                        returnOrder.setPreReceiptMoney(BigDecimal.ZERO);
                                    }
                                }
                                preReceiptDeductionEdit.setText(NumberFormatUtils.formatToGroupDecimal(addOrder.getPreReceiptMoney()));
                            }


                        } else {
                            if (!isFirstChange) {
                                addOrder.setPreferential(BigDecimal.ZERO);
                            } else {
                                isFirstChange = false;
                            }
                        }

                        // The amount to collect covers both orders: turnover − discounts − debts −
                        // fee − deductions, e.g. 150 − 10 − 0 − 5 − 40 = 95.
                        BigDecimal totalDiscount = NumberUtils.add(addOrder.getDiscountMoney(), returnOrder.getDiscountMoney());
                        BigDecimal totalDebt = NumberUtils.add(addOrder.getDebtMoney(), returnOrder.getDebtMoney());
                        BigDecimal totalPreReceipt = NumberUtils.add(addOrder.getPreReceiptMoney(), returnOrder.getPreReceiptMoney());

                        BigDecimal currentTotal = NumberUtils.subtract(NumberUtils.subtract(NumberUtils.subtract(NumberUtils.subtract(NumberUtils.toBigDecimal(turnoverAmountEdit.getText().toString().trim()), totalDiscount), totalDebt), NumberUtils.toBigDecimal(edt)), totalPreReceipt);
                        receiptMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(currentTotal));

                        //退货金额
                    } else if (currnum.compareTo(BigDecimal.ZERO) == -1) {
                        if (receiptCheckBox.isChecked()) {
                            returnOrder.setPreferential(NumberUtils.toBigDecimal(edt));

                            if (preReceiptDeductionCheckBox.isChecked()) {

                                // With a negative net only a balance above the turnover changes
                                // the return order's deduction, capped at turnover minus discount
                                // minus fee; the first branch leaves the deduction as it is.
                                if ((preReceiptBalance.compareTo(BigDecimal.ZERO) == 1 && preReceiptBalance.compareTo(NumberUtils.toBigDecimal(turnoverAmountEdit.getText().toString().trim())) != 1)) {
                                } else if (preReceiptBalance.compareTo(BigDecimal.ZERO) == 1 && preReceiptBalance.compareTo(NumberUtils.toBigDecimal(turnoverAmountEdit.getText().toString().trim())) == 1) {
                                    ///预收款>0且预收款抵扣大于应收总金额
                                    if (returnOrder.getPreferential() != null && returnOrder.getPreferential().compareTo(NumberUtils.subtract(NumberUtils.toBigDecimal(turnoverAmountEdit.getText().toString().trim()), returnOrder.getDiscountMoney())) == 1) {
                                        returnOrder.setPreReceiptMoney(BigDecimal.ZERO);
                                        preReceiptDeductionCheckBox.setChecked(false);

                                    } else {
                                        BigDecimal totalPrer = NumberUtils.subtract(NumberUtils.subtract(NumberUtils.toBigDecimal(turnoverAmountEdit.getText().toString().trim()), returnOrder.getDiscountMoney()), NumberUtils.toBigDecimal(edt));
                                        returnOrder.setPreReceiptMoney(totalPrer);
                                    }

                                }
                                preReceiptDeductionEdit.setText(NumberFormatUtils.formatToGroupDecimal(returnOrder.getPreReceiptMoney()));
                            }


                        } else {
                            if (!isFirstChange) {
                                returnOrder.setPreferential(BigDecimal.ZERO);
                            } else {
                                isFirstChange = false;
                            }
                        }

                        BigDecimal totalDiscount = NumberUtils.add(addOrder.getDiscountMoney(), returnOrder.getDiscountMoney());
                        BigDecimal totalDebt = NumberUtils.add(addOrder.getDebtMoney(), returnOrder.getDebtMoney());
                        BigDecimal totalPreReceipt = NumberUtils.add(addOrder.getPreReceiptMoney(), returnOrder.getPreReceiptMoney());

                        BigDecimal currentTotal = NumberUtils.subtract(NumberUtils.subtract(NumberUtils.subtract(NumberUtils.subtract(NumberUtils.toBigDecimal(turnoverAmountEdit.getText().toString().trim()), totalDiscount), totalDebt), NumberUtils.toBigDecimal(edt)), totalPreReceipt);
                        receiptMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(currentTotal));
                    }

                }
            }
        });

        // Discount watcher: with both orders, both deductions are zeroed first, and the discount
        // goes to the add order when the turnover is positive and to the return order otherwise.
        discountEdit.addTextChangedListener(new YkxTextWatcher() {

            @Override
            public void input(String text, int start, int count, int after) {
                String edt = FieldLengthLimit.radixPointCheck(text);

                if (!addOrderEmpty && returnOrderEmpty) {
                    applyDiscount(addOrder, edt);
                } else if (addOrderEmpty && !returnOrderEmpty) {
                    applyDiscount(returnOrder, edt);
                } else if (!addOrderEmpty && !returnOrderEmpty) {

                    addOrder.setPreReceiptMoney(BigDecimal.ZERO);
                    returnOrder.setPreReceiptMoney(BigDecimal.ZERO);

                    BigDecimal receivableMoney = BigDecimal.ZERO;
                    if (NumberUtils.toBigDecimal(turnoverAmountEdit.getText().toString().trim()).compareTo(BigDecimal.ZERO) == 1) {

                        applyDiscount(addOrder, edt);
                        receivableMoney = NumberUtils.subtract(NumberUtils.toBigDecimal(turnoverAmountEdit.getText().toString().trim()), addOrder.getDiscountMoney());
                    } else {
                        applyDiscount(returnOrder, edt);
                        receivableMoney = NumberUtils.subtract(NumberUtils.toBigDecimal(turnoverAmountEdit.getText().toString().trim()), returnOrder.getDiscountMoney());
                    }

                    // Amount to collect = turnover − that order's discount − both debts − both
                    // fees − both deductions, e.g. 200 − 20 − 0 − 10 − 0 = 170.
                    BigDecimal totalReo = NumberUtils.subtract(NumberUtils.subtract(NumberUtils.subtract(receivableMoney, NumberUtils.add(addOrder.getDebtMoney(), returnOrder.getDebtMoney())), NumberUtils.add(addOrder.getPreferential(), returnOrder.getPreferential())), NumberUtils.add(addOrder.getPreReceiptMoney(), returnOrder.getPreReceiptMoney()));
                    receiptMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(totalReo));
                }
            }
        });

        // Shows the soft keyboard for the turnover field after 200 ms; the TimerTask runs on the
        // Timer's own thread and cancels the timer after its single run.
        final Timer timer = new Timer();//200毫秒后弹出键盘
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) turnoverAmountEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(turnoverAmountEdit, 0);
                timer.cancel();
            }
        }, 200);
    }

    /**
     * Keeps the location from the Intent until a new fix arrives, and a failed fix leaves it as it
     * is. Updates start only when allowGetLocation is true.
     */
    private void initEvent() {
        locationUtils.setCallback(new NewLocationUtils.LocationCallback() {
            @Override
            public void failed() {

            }

            @Override
            public void succeed(BDLocation bdLocation, MapLocation mapLocation) {
                location = mapLocation;
            }
        });

        getLocationInformation(allowGetLocation);
    }

    /**
     * Builds the screen in a fixed order: check boxes before the edit texts that read them, text
     * views before selectPrintNum styles them, and the saved print count restored after both. The
     * top-bar text view becomes the confirm button that submits in onClick.
     */
    private void initView() {
        rootLayout = (LinearLayout) findViewById(R.id.ll_finish_new);

        showBackKey();
        initWindow();
        initCheckBoxes();
        initClick();
        initTextViews();
        initEditText();

        selectPrintNum(SharedPreferencesUtils.getInt(this, "user", "print_num", 1));

        if (showTitle) {
            setTitle(R.string.order_finish);
        }

        TextView btnOK = (TextView) findViewById(R.id.tv_all);
        btnOK.setVisibility(View.VISIBLE);
        btnOK.setOnClickListener(this);
        btnOK.setText(R.string.confirm);
    }

    /**
     * Sizes the root layout to the screen width minus ScreenInfo.dpCpx(40), with height wrapping
     * its content.
     */
    private void initWindow() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ScreenInfo.getScreenWidth(this) - ScreenInfo.dpCpx(40), ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(layoutParams);
    }

    /**
     * Binds the read-only labels; the balance label shows zero until the balance loads. The
     * add_txt_debt view is bound twice, as addDebtText and as debtText.
     */
    private void initTextViews() {
        addTotalText = (TextView) findViewById(R.id.txt_add_total);
        returnTotalText = (TextView) findViewById(R.id.txt_return_total);
        orderDateText = (TextView) findViewById(R.id.txt_order_date);
        operatorText = (TextView) findViewById(R.id.txt_operator);

        receiptMoneyText = (TextView) findViewById(R.id.txt_receipt_money);

        printOneText = (TextView) findViewById(R.id.tv_print_one);
        printTwoText = (TextView) findViewById(R.id.tv_print_two);
        printThreeText = (TextView) findViewById(R.id.tv_print_three);

        //可抵扣金额
        totalPreReceiptBalanceText = (TextView) findViewById(R.id.txt_total_pre_receipt_balance);
        totalPreReceiptBalanceText.setText(NumberFormatUtils.formatToGroupDecimal(preReceiptBalance));

        addDebtText = (TextView) findViewById(R.id.add_txt_debt);
        returnDebtText = (TextView) findViewById(R.id.return_txt_debt);

        discountLabelText = (TextView) findViewById(R.id.tv_add_discount_money);
        debtText = (TextView) findViewById(R.id.add_txt_debt);
    }

    /**
     * Loads the signed-in user's enterprise record and keeps its credit limit and debt for the
     * credit check at submit. showLoading is called after execute, and the callback dismisses it.
     * A null result or a missing user shows a load-failure toast; other non-success statuses leave
     * both values null.
     */
    private void loadEnterpriseUser() {
        final LoadEnterpriseUserDetailAsyncTask task = new LoadEnterpriseUserDetailAsyncTask(this, PrincipalUtils.getId(this));
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserDetailAsyncTaskResult>() {
            @Override
            public void action(LoadEnterpriseUserDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            EnterpriseUserVo enterpriseUser = result.getEnterpriseUser();
                            if (enterpriseUser != null) {
                                creditLimit = enterpriseUser.getCreditLimit();
                                customerDebt = enterpriseUser.getDebtMoney();
                            } else {
                                ToastUtils.showLong(AsyncTaskUtils.getMessageString(NewFinishActivity.this, result, R.string.loading_fail));
                            }
                            break;
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(NewFinishActivity.this, result, R.string.loading_fail));
                }

                dismissLoading();
            }
        });

        task.execute();

        showLoading();
    }

    /**
     * Binds the check boxes and their listeners. Their setChecked calls cascade: the truck-sale
     * box drives the receipt box, which can check the deduction box, and each path ends in
     * calculateDebt.
     */
    private void initCheckBoxes() {
        printCheckBox = (CheckBox) findViewById(R.id.cb_finish_print);
        printCheckBox.setOnCheckedChangeListener(exclusiveCheckListener);

        preReceiptDeductionCheckBox = (CheckBox) findViewById(R.id.cb_pre_receipt_deduction);// 预收款勾选
        // This listener is replaced by the one set further down, since a CompoundButton keeps one
        // checked-change listener, so the deduction box does not take part in the print and
        // signature exclusion.
        preReceiptDeductionCheckBox.setOnCheckedChangeListener(exclusiveCheckListener);

        signatureCheckBox = (CheckBox) findViewById(R.id.cb_finish_signature);
        signatureCheckBox.setOnCheckedChangeListener(exclusiveCheckListener);

        truckSaleCheckBox = (CheckBox) findViewById(R.id.cb_is_truck_sale);
        truckSaleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // For new orders the box marks both present orders and switches the receipt box on
                // or off with it; while editing it changes nothing.
                if (orderType != 2) {
                    if (!addOrderEmpty) {
                        addOrder.setIsTruckSale(isChecked);
                    }
                    if (!returnOrderEmpty) {
                        returnOrder.setIsTruckSale(isChecked);
                    }
                    receiptCheckBox.setEnabled(isChecked);
                    receiptCheckBox.setChecked(isChecked);
                }
            }
        });

        receiptCheckBox = (CheckBox) findViewById(R.id.cb_rec);
        receiptCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking receipt opens the fee and discount inputs when allowed, and otherwise
                // zeroes them for new orders. For each present order it either deducts from a
                // non-zero balance with nothing received yet or, with no balance, records the full
                // receivable as received.
                if (isChecked) {
                    addFeeEdit = (EditText) findViewById(R.id.et_add_fee);

                    if (canTruckSaleFee) {
                        addFeeEdit.setEnabled(true);
                        addFeeEdit.setFocusableInTouchMode(true);
                        addFeeEdit.setBackgroundResource(R.drawable.btn_select_goods_off);
                    } else {
                        addFeeEdit.setEnabled(false);
                        if (orderType != 2) {
                            addFeeEdit.setText("0");
                        }
                        addFeeEdit.setSelection(addFeeEdit.getText().toString().length());
                        addFeeEdit.setBackgroundResource(R.drawable.btn_select_goods_gray);
                    }

                    if (canSalesmanUseDiscount) {
                        discountEdit.setEnabled(true);
                        discountEdit.setFocusableInTouchMode(true);
                        discountEdit.setBackgroundResource(R.drawable.btn_select_goods_off);
                    } else {
                        discountEdit.setEnabled(false);
                        discountEdit.setBackgroundResource(R.drawable.btn_select_goods_gray);
                        if (orderType != 2) {
                            discountEdit.setText("0");
                        }
                        discountEdit.setSelection(discountEdit.getText().toString().length());
                    }

                    if (!addOrderEmpty) {
                        if (NumberUtils.isNotZero(preReceiptBalance)) {
                            preReceiptDeductionCheckBox.setChecked(true);
                            preReceiptDeductionCheckBox.setEnabled(true);
                            preReceiptDeductionEdit.setEnabled(true);
                            preReceiptDeductionEdit.setFocusableInTouchMode(true);
                            refreshPreReceipt();
                            if (!addOrderEmpty) {
                                addOrder.setReceiptMoney(BigDecimal.ZERO);
                            }
                        } else {
                            preReceiptDeductionEdit.setEnabled(false);
                            if (orderType != 2 || !isFirstChange) {
                                addOrder.setReceiptMoney(addOrder.getReceivableMoney());
                            }
                        }
                    }

                    if (!returnOrderEmpty) {
                        if (NumberUtils.isNotZero(preReceiptBalance)) {
                            preReceiptDeductionCheckBox.setChecked(true);
                            preReceiptDeductionCheckBox.setEnabled(true);
                            preReceiptDeductionEdit.setEnabled(true);
                            preReceiptDeductionEdit.setFocusableInTouchMode(true);

                            refreshPreReceipt();
                            if (!returnOrderEmpty) {
                                returnOrder.setReceiptMoney(BigDecimal.ZERO);
                            }
                        } else {
                            preReceiptDeductionEdit.setEnabled(false);
                            if (orderType != 2 || !isFirstChange) {
                                returnOrder.setReceiptMoney(returnOrder.getReceivableMoney());
                            }
                        }
                    }
                } else {
                    // Unchecking receipt clears every money field on the present orders and resets
                    // the inputs to "0"; those setText calls fire the watchers, which already see
                    // the receipt box unchecked.
                    if (!addOrderEmpty) {
                        addOrder.setReceiptMoney(BigDecimal.ZERO);
                        addOrder.setDiscountMoney(BigDecimal.ZERO);
                        addOrder.setPreferential(BigDecimal.ZERO);
                        addOrder.setPreReceiptMoney(BigDecimal.ZERO);
                    }

                    if (!returnOrderEmpty) {
                        returnOrder.setReceiptMoney(BigDecimal.ZERO);
                        returnOrder.setDiscountMoney(BigDecimal.ZERO);
                        returnOrder.setPreferential(BigDecimal.ZERO);
                        returnOrder.setPreReceiptMoney(BigDecimal.ZERO);
                    }

                    discountEdit.setEnabled(false);
                    discountEdit.setBackgroundResource(R.drawable.btn_select_goods_gray);
                    discountEdit.setText("0");
                    discountEdit.setSelection(discountEdit.getText().toString().length());

                    addFeeEdit.setEnabled(false);
                    addFeeEdit.setText("0");
                    addFeeEdit.setSelection(addFeeEdit.getText().toString().length());
                    addFeeEdit.setBackgroundResource(R.drawable.btn_select_goods_gray);

                    returnFeeEdit.setEnabled(false);
                    returnFeeEdit.setText("0");
                    returnFeeEdit.setSelection(addFeeEdit.getText().toString().length());

                    preReceiptDeductionCheckBox.setEnabled(false);
                    preReceiptDeductionCheckBox.setChecked(false);
                    preReceiptDeductionEdit.setEnabled(false);
                    preReceiptDeductionEdit.setText("0");
                    preReceiptDeductionEdit.setSelection(preReceiptDeductionEdit.getText().toString().length());
                }
                calculateDebt();
            }
        });

        // Deduction listener. Checking it recomputes the deduction, except on the first check
        // while editing when the add order already has one; any check while editing also ends the
        // untouched state. Unchecking drops the deduction and, with receipt on, records the full
        // receivable as received.
        preReceiptDeductionCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    preReceiptDeductionCheckBox.setEnabled(true);
                    if (orderType == 2) {
                        if (isFirstPreReceiptCheck && NumberUtils.isNotZero(addOrder.getPreReceiptMoney())) {
                            isFirstPreReceiptCheck = false;
                        } else {
                            refreshPreReceipt();
                        }
                        isFirstChange = false;
                    } else {
                        refreshPreReceipt();
                    }

                    preReceiptDeductionEdit.setEnabled(true);
                    preReceiptDeductionEdit.setFocusableInTouchMode(true);
                    preReceiptDeductionEdit.setSelection(preReceiptDeductionEdit.getText().toString().length());
                } else {
                    if (receiptCheckBox.isChecked()) {
                        if (!addOrderEmpty) {
                            addOrder.setReceiptMoney(addOrder.getReceivableMoney());
                        }

                        if (!returnOrderEmpty) {
                            returnOrder.setReceiptMoney(returnOrder.getReceivableMoney());
                        }
                    }

                    if (!addOrderEmpty) {
                        addOrder.setPreReceiptMoney(BigDecimal.ZERO);
                    }

                    if (!returnOrderEmpty) {
                        returnOrder.setPreReceiptMoney(BigDecimal.ZERO);
                    }

                    preReceiptDeductionEdit.setEnabled(false);
                    preReceiptDeductionEdit.setText("0");
                    preReceiptDeductionEdit.setSelection(preReceiptDeductionEdit.getText().toString().length());
                }

                calculateDebt();
            }
        });
    }

    /**
     * 初始化业务员
     */
    private void initSalesman() {
        // Chooses the operator. A customer being present triggers a scan of the role permissions,
        // where billingOnlyMy clears canBillAll. Shippers, and users with neither the inside-type
        // route nor the management-app login, go to setDefaultSalesman. Each path ends with the
        // signed-in user's id and name.
        if (customer != null) {
            rolePermissions = PrincipalUtils.getRoleAppPermissionList();
            if (CollectionUtils.isNotEmpty(rolePermissions)) {
                for (RoleAppPermission roleAppPermission : rolePermissions) {
                    if (roleAppPermission != null && roleAppPermission.getCode() != null) {
                        if (roleAppPermission.getCode().equals(RoleAppPermission.Code.billingOnlyMy)) {
                            canBillAll = false;
                            break;
                        }
                    }
                }
            }
        }
        if (PrincipalUtils.getLastRole(this) != null && PrincipalUtils.getLastRole(this).equals(EnterpriseUser.Role.shipper)) {
            setDefaultSalesman();
        } else {
            if (canBillAll && StringUtils.isNotEmpty(insideType)) {
                operatorId = PrincipalUtils.getId(this);
                salesmanName = PrincipalUtils.getName(this);
            } else {
                if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
                    operatorId = PrincipalUtils.getId(this);
                    salesmanName = PrincipalUtils.getName(this);
                } else {
                    setDefaultSalesman();
                }
            }
        }
    }

    /**
     * Reads customer when one is given.
     */
    private void setDefaultSalesman() {
        // Both branches assign the signed-in user's id and name.
        if (customer != null && StringUtils.isNotEmpty(customer.getSalesmanName())) {
            operatorId = PrincipalUtils.getId(this);
            salesmanName = PrincipalUtils.getName(this);
        } else {
            operatorId = PrincipalUtils.getId(this);
            salesmanName = PrincipalUtils.getName(this);
        }
    }

    /**
     * Keeps print and signature exclusive: checking print unchecks signature, and checking any
     * other box that uses this listener unchecks print. Unchecking does nothing.
     */
    private final CompoundButton.OnCheckedChangeListener exclusiveCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                if (buttonView.equals(printCheckBox)) {
                    signatureCheckBox.setChecked(false);
                } else {
                    printCheckBox.setChecked(false);
                }
            }
        }
    };

    /**
     * Recomputes the deduction from the balance, writes it to the field and then runs
     * calculateDebt; commas are removed from the turnover text before parsing. A positive balance
     * within the turnover is deducted in full unless balance plus fee exceeds turnover minus
     * discount, when the deduction becomes that remainder minus the fee. A balance above the
     * turnover gives turnover minus discount minus fee, and no balance gives zero. E.g. turnover
     * 100, discount 0, fee 10, balance 95 gives 90.
     */
    private void refreshPreReceipt() {
        BigDecimal receivableMoney = NumberUtils.toBigDecimal(turnoverAmountEdit.getText().toString().trim().replace(",", ""));

        if (!addOrderEmpty & returnOrderEmpty) {
            if (preReceiptDeductionCheckBox.isChecked()) {
                preReceiptDeductionEdit.setEnabled(true);
                preReceiptDeductionEdit.setFocusableInTouchMode(true);
                if (preReceiptBalance.compareTo(BigDecimal.ZERO) == 1 && preReceiptBalance.compareTo(receivableMoney) != 1) {
                    // 预收款>0且预收款抵扣小于等于应收总金额
                    BigDecimal totalPreReceipt = NumberUtils.add(preReceiptBalance, addOrder.getPreferential());
                    BigDecimal receivable = NumberUtils.subtract(receivableMoney, addOrder.getDiscountMoney());
                    if (totalPreReceipt.compareTo(receivable) != 1) {
                        // 预收款+赠送金额小于等于应收总金额
                        addOrder.setPreReceiptMoney(preReceiptBalance);

                    } else {
                        addOrder.setPreReceiptMoney(NumberUtils.subtract(NumberUtils.subtract(receivableMoney, addOrder.getDiscountMoney()), addOrder.getPreferential()));
                    }
                } else if (preReceiptBalance.compareTo(BigDecimal.ZERO) == 1 && preReceiptBalance.compareTo(receivableMoney) == 1) {
                    //预收款>0且预收款抵扣大于应收总金额
                    addOrder.setPreReceiptMoney(NumberUtils.subtract(NumberUtils.subtract(receivableMoney, addOrder.getDiscountMoney()), addOrder.getPreferential()));
                } else {
                    addOrder.setPreReceiptMoney(BigDecimal.ZERO);
                }

            } else {
                addOrder.setPreReceiptMoney(BigDecimal.ZERO);
            }

            totalPreReceiptBalanceText.setText(NumberFormatUtils.formatToGroupDecimal(preReceiptBalance));
            // This setText runs the deduction watcher, which validates the value again; a
            // rejection shows a toast and leaves the text in the field.
            preReceiptDeductionEdit.setText(NumberFormatUtils.formatToDecimal(addOrder.getPreReceiptMoney()));
            preReceiptDeductionEdit.setSelection(preReceiptDeductionEdit.getText().toString().length());
        } else if (addOrderEmpty && !returnOrderEmpty) {
            if (preReceiptDeductionCheckBox.isChecked()) {
                preReceiptDeductionEdit.setEnabled(true);
                preReceiptDeductionEdit.setFocusableInTouchMode(true);
                if (preReceiptBalance.compareTo(BigDecimal.ZERO) == 1 && preReceiptBalance.compareTo(receivableMoney) != 1) {
                    // 预收款>0且预收款抵扣小于等于应收总金额
                    BigDecimal totalPreReceipt = NumberUtils.add(preReceiptBalance, returnOrder.getPreferential());
                    BigDecimal receivable = NumberUtils.subtract(receivableMoney, returnOrder.getDiscountMoney());
                    if (totalPreReceipt.compareTo(receivable) != 1) {
                        // 预收款+赠送金额小于等于应收总金额
                        returnOrder.setPreReceiptMoney(preReceiptBalance);

                    } else {
                        returnOrder.setPreReceiptMoney(NumberUtils.subtract(NumberUtils.subtract(receivableMoney, returnOrder.getDiscountMoney()), returnOrder.getPreferential()));
                    }
                } else if (preReceiptBalance.compareTo(BigDecimal.ZERO) == 1 && preReceiptBalance.compareTo(receivableMoney) == 1) {
                    //预收款>0且预收款抵扣大于应收总金额
                    returnOrder.setPreReceiptMoney(NumberUtils.subtract(NumberUtils.subtract(receivableMoney, returnOrder.getDiscountMoney()), returnOrder.getPreferential()));
                } else {
                    returnOrder.setPreReceiptMoney(BigDecimal.ZERO);
                }
            } else {
                returnOrder.setPreReceiptMoney(BigDecimal.ZERO);
            }

            totalPreReceiptBalanceText.setText(NumberFormatUtils.formatToGroupDecimal(preReceiptBalance));
            preReceiptDeductionEdit.setText(NumberFormatUtils.formatToDecimal(returnOrder.getPreReceiptMoney()));
            preReceiptDeductionEdit.setSelection(preReceiptDeductionEdit.getText().toString().length());

        } else if (!addOrderEmpty & !returnOrderEmpty) {
            // With both orders, a positive turnover puts the deduction on the add order, a
            // negative one on the return order, and a zero turnover leaves both as they are.
            if (receivableMoney.compareTo(BigDecimal.ZERO) == 1) {
                if (preReceiptDeductionCheckBox.isChecked()) {
                    preReceiptDeductionEdit.setEnabled(true);
                    preReceiptDeductionEdit.setFocusableInTouchMode(true);
                    if (preReceiptBalance.compareTo(BigDecimal.ZERO) == 1 && preReceiptBalance.compareTo(receivableMoney) != 1) {
                        // 预收款>0且预收款抵扣小于等于应收总金额
                        BigDecimal totalPreReceipt = NumberUtils.add(preReceiptBalance, addOrder.getPreferential());
                        BigDecimal receivable = NumberUtils.subtract(receivableMoney, addOrder.getDiscountMoney());
                        if (totalPreReceipt.compareTo(receivable) != 1) {
                            // 预收款+赠送金额小于等于应收总金额
                            addOrder.setPreReceiptMoney(preReceiptBalance);

                        } else {
                            addOrder.setPreReceiptMoney(NumberUtils.subtract(NumberUtils.subtract(receivableMoney, addOrder.getDiscountMoney()), addOrder.getPreferential()));
                        }
                    } else if (preReceiptBalance.compareTo(BigDecimal.ZERO) == 1 && preReceiptBalance.compareTo(receivableMoney) == 1) {
                        //预收款>0且预收款抵扣大于应收总金额
                        addOrder.setPreReceiptMoney(NumberUtils.subtract(NumberUtils.subtract(receivableMoney, addOrder.getDiscountMoney()), addOrder.getPreferential()));
                    } else {
                        addOrder.setPreReceiptMoney(BigDecimal.ZERO);
                    }
                } else {
                    addOrder.setPreReceiptMoney(BigDecimal.ZERO);
                }
                totalPreReceiptBalanceText.setText(NumberFormatUtils.formatToGroupDecimal(preReceiptBalance));
                preReceiptDeductionEdit.setText(NumberFormatUtils.formatToDecimal(addOrder.getPreReceiptMoney()));
                preReceiptDeductionEdit.setSelection(preReceiptDeductionEdit.getText().toString().length());
            }

            if (receivableMoney.compareTo(BigDecimal.ZERO) == -1) {
                if (preReceiptDeductionCheckBox.isChecked()) {
                    preReceiptDeductionEdit.setEnabled(true);
                    preReceiptDeductionEdit.setFocusableInTouchMode(true);
                    // With a negative turnover a positive balance is above it, so the middle
                    // branch applies.
                    if (preReceiptBalance.compareTo(BigDecimal.ZERO) == 1 && preReceiptBalance.compareTo(receivableMoney) != 1) {
                        // 预收款>0且预收款抵扣小于等于应收总金额
                        BigDecimal totalPreReceipt = NumberUtils.add(preReceiptBalance, returnOrder.getPreferential());
                        BigDecimal receivable = NumberUtils.subtract(receivableMoney, returnOrder.getDiscountMoney());
                        if (totalPreReceipt.compareTo(receivable) != 1) {
                            // 预收款+赠送金额小于等于应收总金额
                            returnOrder.setPreReceiptMoney(preReceiptBalance);

                        } else {
                            returnOrder.setPreReceiptMoney(NumberUtils.subtract(NumberUtils.subtract(receivableMoney, returnOrder.getDiscountMoney()), returnOrder.getPreferential()));
                        }
                    } else if (preReceiptBalance.compareTo(BigDecimal.ZERO) == 1 && preReceiptBalance.compareTo(receivableMoney) == 1) {
                        //预收款>0且预收款抵扣大于应收总金额
                        returnOrder.setPreReceiptMoney(NumberUtils.subtract(NumberUtils.subtract(receivableMoney, returnOrder.getDiscountMoney()), returnOrder.getPreferential()));
                    } else {
                        returnOrder.setPreReceiptMoney(BigDecimal.ZERO);
                    }
                } else {
                    returnOrder.setPreReceiptMoney(BigDecimal.ZERO);
                }
                totalPreReceiptBalanceText.setText(NumberFormatUtils.formatToGroupDecimal(preReceiptBalance));
                preReceiptDeductionEdit.setText(NumberFormatUtils.formatToDecimal(returnOrder.getPreReceiptMoney()));
                preReceiptDeductionEdit.setSelection(preReceiptDeductionEdit.getText().toString().length());
            }
        }
        calculateDebt();
    }

    /**
     * Splits the amount to collect per order, stores it as receipt money and shows the sum. With
     * receipt and deduction checked it is saved receivable − discount − fee − deduction, e.g. 100
     * − 5 − 3 − 20 = 72; with receipt only it is receivable − discount − debt − fee; with receipt
     * unchecked both are zero. An edited order that is still untouched keeps its stored amounts
     * and the shown text.
     */
    public void calculateReceiveMoeny() {
        BigDecimal addreceiveMoney;
        BigDecimal addTotalReceiveMoney;
        BigDecimal returnTotalReceiveMoney;

        addreceiveMoney = BigDecimal.ZERO;
        addTotalReceiveMoney = BigDecimal.ZERO;
        returnTotalReceiveMoney = BigDecimal.ZERO;

        if (receiptCheckBox.isChecked() && preReceiptDeductionCheckBox.isChecked()) {
            addreceiveMoney = NumberUtils.subtract(NumberUtils.subtract(NumberUtils.subtract(NumberUtils.toBigDecimal(turnoverAmountEdit.getText().toString().trim()), NumberUtils.toBigDecimal(discountEdit.getText().toString().trim())), NumberUtils.toBigDecimal(addFeeEdit.getText().toString().trim())), NumberUtils.toBigDecimal(preReceiptDeductionEdit.getText().toString().trim()));

            if (!addOrderEmpty) {
                addTotalReceiveMoney = NumberUtils.subtract(NumberUtils.subtract(NumberUtils.subtract(addReceivableMoney, addOrder.getDiscountMoney()), addOrder.getPreferential()), addOrder.getPreReceiptMoney());
            }
            if (!returnOrderEmpty) {
                returnTotalReceiveMoney = NumberUtils.subtract(NumberUtils.subtract(NumberUtils.subtract(returnReceivableMoney, returnOrder.getDiscountMoney()), returnOrder.getPreferential()), returnOrder.getPreReceiptMoney());
            }

        } else if (receiptCheckBox.isChecked() && !preReceiptDeductionCheckBox.isChecked()) {
            if (orderType != 2 || !isFirstChange) {
                addreceiveMoney = NumberUtils.subtract(NumberUtils.subtract(NumberUtils.subtract(NumberUtils.toBigDecimal(turnoverAmountEdit.getText().toString().trim()), NumberUtils.toBigDecimal(discountEdit.getText().toString().trim())), NumberUtils.toBigDecimal(debtText.getText().toString().trim())), NumberUtils.toBigDecimal(preReceiptDeductionEdit.getText().toString().trim()));

                if (!addOrderEmpty) {
                    addTotalReceiveMoney = NumberUtils.subtract(NumberUtils.subtract(NumberUtils.subtract(addReceivableMoney, addOrder.getDiscountMoney()), addOrder.getDebtMoney()), addOrder.getPreferential());
                }
                if (!returnOrderEmpty) {
                    returnTotalReceiveMoney = NumberUtils.subtract(NumberUtils.subtract(NumberUtils.subtract(returnReceivableMoney, returnOrder.getDiscountMoney()), returnOrder.getDebtMoney()), returnOrder.getPreferential());
                }
            }
        }

        if (orderType != 2 || !isFirstChange) {
            if (!addOrderEmpty) {
                addOrder.setReceiptMoney(addTotalReceiveMoney);
            }

            if (!returnOrderEmpty) {
                returnOrder.setReceiptMoney(returnTotalReceiveMoney);
            }
        }

        if (orderType != 2 || !isFirstChange) {
            BigDecimal currentTotalReceive = NumberUtils.add(addTotalReceiveMoney, returnTotalReceiveMoney);
            receiptMoneyText.setText(NumberFormatUtils.formatToDecimal(currentTotalReceive));
        }
    }

    /**
     * Each exit passes through here, including after a submit. Without a submitted result the
     * orders go back with RESULT_CANCELED: an edited order gets its entry deductions back, and
     * both orders take the truck-sale flag from the Intent rather than from the box.
     */
    @Override
    public void finish() {
        if (!resultSubmitted) {
            //返回结果
            if (orderType == 2) {
                addOrder.setPreReceiptMoney(originalAddPreReceipt);
                returnOrder.setPreReceiptMoney(originalReturnPreReceipt);
            }
            Intent intent = new Intent();
            addOrder.setIsTruckSale(truckSale);
            returnOrder.setIsTruckSale(truckSale);
            intent.putExtra("add_order", addOrder);
            intent.putExtra("return_order", returnOrder);
            setResult(RESULT_CANCELED, intent);
            //取消吐司
            ToastUtils.toastCancel();
        }
        super.finish();
    }

    /**
     * Starts location updates only when allowed; the callback set in initEvent stores each fix.
     */
    public void getLocationInformation(boolean allowLocation) {
        if (allowLocation) {
            locationUtils.start();
        }
    }

    /**
     * Handles submit, print-count and cancel taps. Submit settles the receipt money, copies the
     * add debt and the remark, asks the user to confirm a zero receivable, checks the deduction
     * and the credit limit, then returns both orders with RESULT_OK. A failed check stops with a
     * toast or a dialog.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_all://提交
                String remark = remarksEdit.getText().toString();
                // With receipt checked the full receivable is recorded as received, replacing the
                // split from calculateReceiveMoeny; otherwise receipt, fee and discount are
                // cleared on both orders.
                if (receiptCheckBox.isChecked()) {
                    if (!addOrderEmpty) {
                        addOrder.setReceiptMoney(addOrder.getReceivableMoney());
                    }
                    if (!returnOrderEmpty) {
                        returnOrder.setReceiptMoney(returnOrder.getReceivableMoney());
                    }
                } else {
                    addOrder.setReceiptMoney(BigDecimal.ZERO);
                    addOrder.setPreferential(BigDecimal.ZERO);
                    addOrder.setDiscountMoney(BigDecimal.ZERO);

                    returnOrder.setReceiptMoney(BigDecimal.ZERO);
                    returnOrder.setPreferential(BigDecimal.ZERO);
                    returnOrder.setDiscountMoney(BigDecimal.ZERO);
                }

                // debtText is the add order's debt label, so the debt on screen replaces the
                // stored one.
                if (StringUtils.isNotEmpty(debtText.getText().toString())) {
                    addOrder.setDebtMoney(NumberUtils.toBigDecimal(debtText.getText().toString().trim()));
                }

                addOrder.setRemark(remark);
                returnOrder.setRemark(remark);

                if (addOrder != null) {
                    BigDecimal totalMoney = addOrder.getTotalMoney() == null ? BigDecimal.ZERO : addOrder.getTotalMoney();
                    BigDecimal receivable = addOrder.getReceivableMoney() == null ? BigDecimal.ZERO : addOrder.getReceivableMoney();

                    // A non-zero total with nothing receivable is submitted only once the user
                    // confirms it; the confirmation runs this submit again.
                    if (NumberUtils.isNotZero(totalMoney) && !NumberUtils.isNotZero(receivable) && !zeroReceivableConfirmed) {
                        DialogUtils.showDialog(this, R.string.dialog_title_submit_order, R.string.dialog_title_submit_order_tips,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The flag is set only for the repeated call and cleared
                                        // when it returns, so a later tap asks again.
                                        zeroReceivableConfirmed = true;
                                        NewFinishActivity.this.onClick(view);
                                        zeroReceivableConfirmed = false;
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                        break;
                    }

                    // A non-zero deduction must fit both the balance and turnover minus discount,
                    // e.g. with turnover 100, discount 10 and balance 60, 70 fails and 60 passes.
                    // Both turnover-sign branches apply the same test.
                    BigDecimal preReceiptMoney = NumberUtils.toBigDecimal(ObjectUtils.toString(preReceiptDeductionEdit.getText().toString().trim()));

                    if (NumberUtils.isNotZero(preReceiptMoney)) {

                        if (NumberUtils.toBigDecimal(turnoverAmountEdit.getText().toString().trim()).compareTo(BigDecimal.ZERO) == 1) {
                            if (preReceiptMoney.compareTo(preReceiptBalance) == 1 || preReceiptMoney.compareTo(NumberUtils.subtract(NumberUtils.toBigDecimal(turnoverAmountEdit.getText().toString().trim()), NumberUtils.toBigDecimal(discountEdit.getText().toString().trim()))) == 1) {
                                ToastUtils.showLong(R.string.not_pre_order_money_or_pre_balance);
                                break;
                            }
                        } else {
                            if (preReceiptMoney.compareTo(preReceiptBalance) == 1 || preReceiptMoney.compareTo(NumberUtils.subtract(NumberUtils.toBigDecimal(turnoverAmountEdit.getText().toString().trim()), NumberUtils.toBigDecimal(discountEdit.getText().toString().trim()))) == 1) {
                                ToastUtils.showLong(R.string.not_pre_order_money_or_pre_balance);
                                break;
                            }
                        }
                    }
                }

                //客户达到授信额度，锁定订单
                Boolean validated = true;
                // The credit check runs only when manual approval is on, the type is not 41, and
                // both credit figures loaded with a non-zero limit. For an edited truck-sale
                // order, debt 800 minus an old debt of 100 plus a new debt of 400 gives 1100,
                // which fails against a limit of 1000.
                if (BooleanUtils.isTrue(manualApproveCreditLimit && (orderType != 41)) && customerDebt != null && creditLimit != null && NumberUtils.isNotZero(creditLimit)) {
                    BigDecimal totalDebt = customerDebt;
                    if (BooleanUtils.isTrue(truckSale) && BooleanUtils.isTrue(truckSaleCheckBox.isChecked())) {
                        //实时欠款金额还要加上所输入的欠货金额
                        if (orderType == 2) {
                            totalDebt = NumberUtils.subtract(totalDebt, originalDebt); //原欠款减去
                        }
                        BigDecimal orderDebt = BigDecimal.ZERO;
                        if (StringUtils.isNotEmpty(debtText.getText().toString())) {
                            orderDebt = NumberUtils.toBigDecimal(debtText.getText().toString().trim());
                        }
                        totalDebt = NumberUtils.add(totalDebt, orderDebt); //订单欠款额
                    }

                    if (totalDebt.compareTo(creditLimit) == 1) {
                        validated = false;
                        // Control value "1" blocks the submit: the dialog's only button calls
                        // finish, which closes with the cancel result. Any other value asks the
                        // user, and yes submits the same way as the normal path below.
                        if ("1".equals(approveControlValue)) {
                            DialogUtils.showNonCancelableDialog(this, R.string.credit_limit_authority, getString(R.string.credit_limit_is_exceeded), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                        } else {
                            DialogUtils.showDialog(getContext(), R.string.credit_limit_authority, getString(R.string.location_credit_limit_is_exceeded), R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (orderType != 2) {
                                        addOrder.setOperator(operatorId);
                                        addOrder.setOperatorName(salesmanName);

                                        returnOrder.setOperator(operatorId);
                                        returnOrder.setOperatorName(salesmanName);
                                    }

                                    if (StringUtils.isNotEmpty(insideType)) {
                                        addOrder.setSourceOrderId(null);
                                        returnOrder.setSourceOrderId(null);
                                    }

                                    Intent intent = new Intent();
                                    intent.putExtra("add_order", addOrder);
                                    intent.putExtra("return_order", returnOrder);
                                    intent.putExtra("is_print", printCheckBox.isChecked());
                                    intent.putExtra("is_signature", signatureCheckBox.isChecked());
                                    intent.putExtra("location_key", location);
                                    setResult(RESULT_OK, intent);
                                    resultSubmitted = true;
                                    if (truckSale) {
                                        SharedPreferencesUtils.putBoolean(NewFinishActivity.this, "user", "is_rec", receiptCheckBox.isChecked());
                                        SharedPreferencesUtils.putBoolean(NewFinishActivity.this, "user", "is_truck_sale", truckSaleCheckBox.isChecked());
                                    }
                                    SharedPreferencesUtils.putBoolean(NewFinishActivity.this, "user", "is_print", printCheckBox.isChecked());
                                    SharedPreferencesUtils.putBoolean(NewFinishActivity.this, "user", "is_signature", signatureCheckBox.isChecked());

                                    finish();
                                }
                            });
                        }
                    }
                }

                if (validated) {
                    // New orders take the chosen operator; edited orders keep theirs.
                    if (orderType != 2) {
                        addOrder.setOperator(operatorId);
                        addOrder.setOperatorName(salesmanName);
                        returnOrder.setOperator(operatorId);
                        returnOrder.setOperatorName(salesmanName);
                    }

                    // With an inside type given, the source order id is cleared on both orders.
                    if (StringUtils.isNotEmpty(insideType)) {
                        addOrder.setSourceOrderId(null);
                        returnOrder.setSourceOrderId(null);
                    }
                    Intent intent = new Intent();
                    intent.putExtra("add_order", addOrder);
                    intent.putExtra("return_order", returnOrder);
                    intent.putExtra("is_print", printCheckBox.isChecked());
                    intent.putExtra("is_signature", signatureCheckBox.isChecked());
                    intent.putExtra("location_key", location);
                    // resultSubmitted is set before finish so that finish keeps this OK result.
                    setResult(RESULT_OK, intent);
                    resultSubmitted = true;
                    // The choices are saved as the next defaults; the receipt and truck-sale
                    // choices are saved only under truck sale.
                    if (truckSale) {
                        SharedPreferencesUtils.putBoolean(this, "user", "is_rec", receiptCheckBox.isChecked());
                        SharedPreferencesUtils.putBoolean(this, "user", "is_truck_sale", truckSaleCheckBox.isChecked());
                    }
                    SharedPreferencesUtils.putBoolean(this, "user", "is_print", printCheckBox.isChecked());
                    SharedPreferencesUtils.putBoolean(this, "user", "is_signature", signatureCheckBox.isChecked());
                    finish();
                }
                break;
            case R.id.tv_print_one: //点击打印份数为一份
                selectPrintNum(1);
                break;
            case R.id.tv_print_two: //点击打印份数为两份
                selectPrintNum(2);
                break;
            case R.id.tv_print_three: //点击打印份数为3份
                selectPrintNum(3);
                break;
            // Cancel goes through finish, which returns the cancel result.
            case R.id.btn_cancel:
                finish();
                break;
        }
    }

    /**
     * The order of steps matters: the async loads start first; the Intent is read next, with
     * isAmend forcing type 2; initSalesman runs before initData because initData shows
     * salesmanName; initView attaches the watchers before initData fills the fields; initEvent
     * needs the locationUtils that initData creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        clearInitFlag();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_new);

        loadSetting(Setting.Code.manualApproveOrderUnnormalPersonalCreditLimit);
        loadSetting(Setting.Code.approveOrderUnnormalPersonalCreditLimitControl);
        loadEnterpriseUser();

        intent = getIntent();

        orderType = intent.getIntExtra("type", -1);
        customer = (Customer) intent.getSerializableExtra("customer");
        isAmend = intent.getBooleanExtra("isAmend", false);

        if (BooleanUtils.isTrue(isAmend)) {
            orderType = 2;
        }

        temporaryDeliveryWarehouse = intent.getBooleanExtra("temporary_delivery_warehouse", false);

        addOrder = (OrderVo) intent.getSerializableExtra("add_order");
        returnOrder = (OrderVo) intent.getSerializableExtra("return_order");

        insideType = intent.getStringExtra("inside_type");
        // Both orders are expected in the Intent, and their types are read straight away.
        addOrderType = addOrder.getType();
        returnOrderType = returnOrder.getType();

        extraTruckSale = intent.getBooleanExtra("is_truck_sale", true);

        addOrderEmpty = intent.getBooleanExtra("ADD_ORDER_IS_EMPTY", false);
        returnOrderEmpty = intent.getBooleanExtra("RETURN_ORDER_IS_EMPTY", false);

        canSalesmanUseDiscount = intent.getBooleanExtra("can_sale_man_receipt_use_discount", true);
        canTruckSaleFee = intent.getBooleanExtra("can_truck_sale_fee", true);

        initSalesman();

        initView();
        initData();
        initEvent();

    }
}
