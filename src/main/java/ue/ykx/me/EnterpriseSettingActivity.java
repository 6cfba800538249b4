/*
 * Edits the company-wide settings on an Android screen. It loads them with
 * LoadSettingListAsyncTask, shows each one as a checkbox image or a text field, and sends the
 * edited set back with UpdateSettingAsyncTask. onCreate builds the views. The load callback then
 * stores the map in settings, and bindSettings copies each value into a field and a view. Clicks
 * flip boolean fields, step the two numeric fields within fixed ranges, or open
 * EnterpriseSettingDialogActivity for two groups of settings whose result maps come back through
 * onActivityResult. saveSettings checks the inputs, writes every value back into the same Setting
 * objects and submits the whole map.
 */
package ue.ykx.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import ue.core.bas.asynctask.LoadSettingListAsyncTask;
import ue.core.bas.asynctask.UpdateSettingAsyncTask;
import ue.core.bas.asynctask.result.LoadSettingListAsyncTaskResult;
import ue.core.bas.entity.Setting;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxTextWatcher;

public class EnterpriseSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Settings keyed by code, as returned by the load task; the field stays null until a load
     * succeeds. saveSettings edits the entries in place, and submitSettings passes this map to the
     * update task, so it is the state the save sends.
     */
    private Map<Setting.Code, Setting> settings;
    /**
     * Each boolean below mirrors one checkbox and is paired with the ImageView that draws it.
     * saveSettings writes the boolean back, not anything read from the image.
     */
    private boolean allowNegativeInventory;
    private ImageView allowNegativeInventoryView;
    private boolean allowSaleNegativeInventory;
    private ImageView allowSaleNegativeInventoryView;
    private boolean allowSalesmanToCudCustomer;
    private ImageView allowSalesmanToCudCustomerView;
    /**
     * Boxed, unlike its neighbours, so it starts as null until bindSettings assigns it. onClick
     * compares it with Boolean.TRUE, so a null value toggles to true.
     */
    private Boolean canAppLocation;
    private ImageView canAppLocationView;
    private boolean allowSalesmanToRGoodsCostPrice;
    private ImageView allowSalesmanToRGoodsCostPriceView;
    private boolean allowSalesmanReportProfit;
    private ImageView allowSalesmanReportProfitView;
    private boolean autoapproveOrder;
    private ImageView autoapproveOrderView;
    /**
     * Subsets of settings for the two dialog groups: request 56 holds the manualApproveOrder codes
     * and request 57 the allowPrintOrder codes. Each starts null, is built when its dialog is
     * first opened and is replaced by the map the dialog returns. saveSettings copies their values
     * into settings only when the map is non-empty.
     */
    private Map<Setting.Code, Setting> manualApproveSettings;
    private Map<Setting.Code, Setting> printOrderSettings;
    /**
     * Value for printNum, kept between 1 and 100 by the stepper, the focus listener and
     * saveSettings. It falls back to 1 when neither the field nor the stored setting has a value.
     */
    private int print_line_number = 1;
    private EditText printLineNumberEdit;
    private EditText orderCodePrefixEdit;
    private boolean warnDynamicSales;
    private ImageView warnDynamicSalesView;
    private EditText warnDynamicSalesRateEdit;
    private boolean warnCashOnHand;
    private ImageView warnCashOnHandView;
    private EditText warnCashOnHandRateEdit;
    private boolean warnReceivableMoney;
    private ImageView warnReceivableMoneyView;
    private EditText warnReceivableMoneyDaysEdit;
    private boolean notifyPurchase;
    private ImageView notifyPurchaseView;
    /**
     * Value for unitPriceScale, kept between 2 and 8 by the same three paths. It falls back to 2
     * when neither the field nor the stored setting has a value.
     */
    private int unit_price_scale = 2;
    private EditText unitPriceScaleEdit;
    private EditText customerProperty1Edit;
    private EditText customerProperty2Edit;
    private EditText customerProperty3Edit;
    private EditText goodsProperty1Edit;
    private EditText goodsProperty2Edit;
    private EditText goodsProperty3Edit;

    // tag 56: manual approve dialog result, tag 57: print order status dialog result
    private void applySelectedSettings(Setting.Code code, int tag) {
        // Copies the dialog's chosen value for one code onto the matching Setting in settings. If
        // the dialog was never opened or returned nothing, the map is null or empty and the stored
        // value stays as loaded. The code must be present in both maps, since get returns null for
        // a missing key.
        if (tag == 56 && manualApproveSettings != null && manualApproveSettings.size() > 0) {
            Setting setting = this.settings.get(code);
            setting.setValue(manualApproveSettings.get(code).getValue());
            settings.put(code, setting);
        } else if (tag == 57 && printOrderSettings != null && printOrderSettings.size() > 0) {
            Setting setting = this.settings.get(code);
            setting.setValue(printOrderSettings.get(code).getValue());
            settings.put(code, setting);
        }
    }

    /**
     * Sets the value on the Setting already stored under code, so the code must be present in
     * settings. The put stores the same object back under the same key.
     */
    private void updateSettingValue(Setting.Code code, String value) {
        Setting setting = this.settings.get(code);
        setting.setValue(value);
        settings.put(code, setting);
    }

    /**
     * Swaps the box image to match the boolean; the caller keeps and updates the boolean itself.
     */
    private void setCheckboxImage(boolean checked, ImageView view) {
        if (checked) {
            view.setImageResource(R.mipmap.square_checkbox_checked);
        } else {
            view.setImageResource(R.mipmap.square_checkbox_unchecked);
        }
    }

    /**
     * Copies each loaded setting into its field and view. Codes with no case here, such as the two
     * dialog groups, stay only in the map. Boolean.valueOf gives true only for the text "true",
     * ignoring case, so a null or any other value shows as unchecked. Switches that own a
     * follow-up row also show or hide that row, so the visible rows match the loaded state.
     */
    private void bindSettings(Map<Setting.Code, Setting> settings) {
        if (settings != null) {
            for (Map.Entry<Setting.Code, Setting> entry : settings.entrySet()) {
                switch (entry.getKey()) {
                    case allowNegativeInventory:
                        allowNegativeInventory = Boolean.valueOf(entry.getValue().getValue());
                        setCheckboxImage(allowNegativeInventory, allowNegativeInventoryView);
                        break;
                    case allowSaleNegativeInventory:
                        allowSaleNegativeInventory = Boolean.valueOf(entry.getValue().getValue());
                        setCheckboxImage(allowSaleNegativeInventory, allowSaleNegativeInventoryView);
                        break;
                    case allowSalesmanToCudCustomer:
                        allowSalesmanToCudCustomer = Boolean.valueOf(entry.getValue().getValue());
                        setCheckboxImage(allowSalesmanToCudCustomer, allowSalesmanToCudCustomerView);
                        break;
                    case allowSalesmanToRGoodsCostPrice:
                        allowSalesmanToRGoodsCostPrice = Boolean.valueOf(entry.getValue().getValue());
                        setCheckboxImage(allowSalesmanToRGoodsCostPrice, allowSalesmanToRGoodsCostPriceView);
                        break;
                    case allowSalesmanReportProfit:
                        allowSalesmanReportProfit = Boolean.valueOf(entry.getValue().getValue());
                        setCheckboxImage(allowSalesmanReportProfit, allowSalesmanReportProfitView);
                        break;
                    case canAppLocation:
                        canAppLocation = Boolean.valueOf(entry.getValue().getValue());
                        setCheckboxImage(canAppLocation, canAppLocationView);
                        break;
                    case autoapproveOrder:
                        autoapproveOrder = Boolean.valueOf(entry.getValue().getValue());
                        setCheckboxImage(autoapproveOrder, autoapproveOrderView);
                        // With autoapproveOrder on, the tr_not_automatic_audit row is shown; that
                        // row opens dialog 56. onClick does the same when the box is flipped.
                        if (autoapproveOrder) {
                            findViewById(R.id.tr_not_automatic_audit).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.tr_not_automatic_audit).setVisibility(View.GONE);
                        }
                        break;
                    case printNum:
                        // A blank stored value leaves the field blank, so the stepper falls back
                        // to the default. Integer.valueOf throws NumberFormatException if the
                        // value is not a whole number. The same applies to unitPriceScale below.
                        if (entry.getValue().getValue() != null && !"".equals(entry.getValue().getValue().trim())) {
                            print_line_number = Integer.valueOf(entry.getValue().getValue());
                            // The parsed number is written back, so a stored "05" shows as "5".
                            printLineNumberEdit.setText(ObjectUtils.toString(print_line_number));
                        }
                        break;
                    case orderCodePrefix:
                        orderCodePrefixEdit.setText(ObjectUtils.toString(entry.getValue().getValue()));
                        break;
                    case warnDynamicSales:
                        warnDynamicSales = Boolean.valueOf(entry.getValue().getValue());
                        setCheckboxImage(warnDynamicSales, warnDynamicSalesView);
                        // Each warning switch shows its threshold row only while it is on.
                        // saveSettings requires that row's field to be filled only in that case.
                        if (warnDynamicSales) {
                            findViewById(R.id.tr_move_off_ratio_under).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.tr_move_off_ratio_under).setVisibility(View.GONE);
                        }
                        break;
                    case warnDynamicSalesRate:
                        warnDynamicSalesRateEdit.setText(ObjectUtils.toString(entry.getValue().getValue()));
                        break;
                    case warnCashOnHand:
                        warnCashOnHand = Boolean.valueOf(entry.getValue().getValue());
                        setCheckboxImage(warnCashOnHand, warnCashOnHandView);
                        if (warnCashOnHand) {
                            findViewById(R.id.tr_qty_money_ratio_exceed).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.tr_qty_money_ratio_exceed).setVisibility(View.GONE);
                        }
                        break;
                    case warnCashOnHandRate:
                        warnCashOnHandRateEdit.setText(ObjectUtils.toString(entry.getValue().getValue()));
                        break;
                    case warnReceivableMoney:
                        warnReceivableMoney = Boolean.valueOf(entry.getValue().getValue());
                        setCheckboxImage(warnReceivableMoney, warnReceivableMoneyView);
                        if (warnReceivableMoney) {
                            findViewById(R.id.tr_receivable_exceed_days).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.tr_receivable_exceed_days).setVisibility(View.GONE);
                        }
                        break;
                    case warnReceivableMoneyDays:
                        warnReceivableMoneyDaysEdit.setText(ObjectUtils.toString(entry.getValue().getValue()));
                        break;
                    case notifyPurchase:
                        notifyPurchase = Boolean.valueOf(entry.getValue().getValue());
                        setCheckboxImage(notifyPurchase, notifyPurchaseView);
                        break;
                    case unitPriceScale:
                        if (entry.getValue().getValue() != null && !"".equals(entry.getValue().getValue().trim())) {
                            unit_price_scale = Integer.valueOf(entry.getValue().getValue());
                            unitPriceScaleEdit.setText(ObjectUtils.toString(unit_price_scale));
                        }
                        break;
                    case customerProperty1:
                        customerProperty1Edit.setText(ObjectUtils.toString(entry.getValue().getValue()));
                        break;
                    case customerProperty2:
                        customerProperty2Edit.setText(ObjectUtils.toString(entry.getValue().getValue()));
                        break;
                    case customerProperty3:
                        customerProperty3Edit.setText(ObjectUtils.toString(entry.getValue().getValue()));
                        break;
                    case goodsProperty1:
                        goodsProperty1Edit.setText(ObjectUtils.toString(entry.getValue().getValue()));
                        break;
                    case goodsProperty2:
                        goodsProperty2Edit.setText(ObjectUtils.toString(entry.getValue().getValue()));
                        break;
                    case goodsProperty3:
                        goodsProperty3Edit.setText(ObjectUtils.toString(entry.getValue().getValue()));
                        break;
                    default:
                }
            }
        }
    }

    /**
     * Handles the four stepper buttons. It first re-reads both numbers, because typing changes
     * only the fields. A blank field falls back to the stored setting; if that is blank or
     * settings is not loaded yet, it falls back to the default of 2 or 1. Then the pressed button
     * moves its number by one and clamps it. Example: scale field "10" with minus is clamped to 8,
     * then 7 is written. A blank print field with stored "5" and add gives 6.
     */
    private void stepNumberField(int resId) {
        if ((ObjectUtils.toString(unitPriceScaleEdit.getText()) == null || "".equals(ObjectUtils.toString(unitPriceScaleEdit.getText()).trim())) && settings != null && settings.size() > 0 && settings.get(Setting.Code.unitPriceScale).getValue() != null
                && !"".equals(settings.get(Setting.Code.unitPriceScale).getValue().trim())) {
            // Example: with the field blank and a stored "4", the number becomes 4. The field
            // itself stays blank unless this number's own button was pressed.
            unit_price_scale = Integer.valueOf(settings.get(Setting.Code.unitPriceScale).getValue());
        } else if ((ObjectUtils.toString(unitPriceScaleEdit.getText()) == null || "".equals(ObjectUtils.toString(unitPriceScaleEdit.getText()).trim())) && (settings == null || settings.size() <= 0 || settings.get(Setting.Code.unitPriceScale).getValue() == null
                        || "".equals(settings.get(Setting.Code.unitPriceScale).getValue().trim()))) {
            unit_price_scale = 2;
        } else {
            // A non-blank field is parsed as it stands. Integer.valueOf throws
            // NumberFormatException for text that is not a whole number, such as "3.5". Both
            // fields are parsed on every press, whichever button was used.
            unit_price_scale = Integer.valueOf(ObjectUtils.toString(unitPriceScaleEdit.getText()));
        }

        if ((ObjectUtils.toString(printLineNumberEdit.getText()) == null || "".equals(ObjectUtils.toString(printLineNumberEdit.getText()).trim())) && settings != null && settings.size() > 0 && settings.get(Setting.Code.printNum).getValue() != null
                && !"".equals(settings.get(Setting.Code.printNum).getValue().trim())) {
            print_line_number = Integer.valueOf(settings.get(Setting.Code.printNum).getValue());
        } else if ((ObjectUtils.toString(printLineNumberEdit.getText()) == null || "".equals(ObjectUtils.toString(printLineNumberEdit.getText()).trim())) && (settings == null || settings.size() <= 0 || settings.get(Setting.Code.printNum).getValue() == null
                        || "".equals(settings.get(Setting.Code.printNum).getValue().trim()))) {
            print_line_number = 1;
        } else {
            print_line_number = Integer.valueOf(ObjectUtils.toString(printLineNumberEdit.getText()));
        }

        // Only the number for the pressed button is written to its field. The other re-read number
        // updates its int field but leaves its text as it was.
        switch (resId) {
            case R.id.tv_print_line_number_minus:
                // At or below 1, the minus button pins the value to 1. Above 100, it is first
                // clamped to 100, so "150" steps to 99, not 149.
                if (print_line_number <= 1) {
                    print_line_number = 1;
                    printLineNumberEdit.setText(ObjectUtils.toString(print_line_number));
                } else {
                    if (print_line_number > 100) {
                        print_line_number = 100;
                    }
                    print_line_number = print_line_number - 1;
                    printLineNumberEdit.setText(ObjectUtils.toString(print_line_number));
                }
                break;
            case R.id.tv_print_line_number_add:
                // At or above 100, the add button pins the value to 100. Below 1, it is first
                // raised to 1, so "0" steps to 2.
                if (print_line_number >= 100) {
                    print_line_number = 100;
                    printLineNumberEdit.setText(ObjectUtils.toString(print_line_number));
                } else {
                    if (print_line_number < 1) {
                        print_line_number = 1;
                    }
                    print_line_number = print_line_number + 1;
                    printLineNumberEdit.setText(ObjectUtils.toString(print_line_number));
                }
                break;
            case R.id.tv_unit_price_scale_minus:
                // The scale steps the same way within 2 to 8. "2" with minus stays 2, "9" with
                // minus becomes 7, and "1" with add becomes 3.
                if (unit_price_scale > 2) {
                    if (unit_price_scale > 8) {
                        unit_price_scale = 8;
                    }
                    unit_price_scale = unit_price_scale - 1;
                    unitPriceScaleEdit.setText(ObjectUtils.toString(unit_price_scale));
                } else {
                    unit_price_scale = 2;
                    unitPriceScaleEdit.setText(ObjectUtils.toString(unit_price_scale));
                }
                break;
            case R.id.tv_unit_price_scale_add:
                if (unit_price_scale >= 8) {
                    unit_price_scale = 8;
                    unitPriceScaleEdit.setText(ObjectUtils.toString(unit_price_scale));
                } else {
                    if (unit_price_scale < 2) {
                        unit_price_scale = 2;
                    }
                    unit_price_scale = unit_price_scale + 1;
                    unitPriceScaleEdit.setText(ObjectUtils.toString(unit_price_scale));
                }
                break;
        }

    }

    /**
     * Opens EnterpriseSettingDialogActivity with one group of settings under "select_value" and
     * the group number under "tag"; 56 or 57 is also the request code. Any other code does
     * nothing. The group map is built from settings only when it is null or empty, so reopening
     * passes the previous choice back to the dialog.
     */
    private void openSettingDialog(int requestCode) {
        if (requestCode == 56) {
            Bundle bundle = new Bundle();
            if (manualApproveSettings == null || manualApproveSettings.size() == 0) {
                manualApproveSettings = new HashMap<>();
                // This is the same Setting object held in settings, so setValue here also changes
                // the stored value to the current checkbox state. saveSettings writes this code
                // from the checkbox field, not through applySelectedSettings.
                Setting setting = settings.get(Setting.Code.allowSaleNegativeInventory);
                setting.setValue(ObjectUtils.toString(this.allowSaleNegativeInventory));
                manualApproveSettings.put(Setting.Code.allowSaleNegativeInventory, setting);
                // The other seven entries are taken straight from settings by reference. A code
                // missing there is stored as a null value, which HashMap allows.
                manualApproveSettings.put(Setting.Code.manualApproveOrderModifiedPrice, settings.get(Setting.Code.manualApproveOrderModifiedPrice));
                manualApproveSettings.put(Setting.Code.manualApproveOrderUnnormalPrice, settings.get(Setting.Code.manualApproveOrderUnnormalPrice));
                manualApproveSettings.put(Setting.Code.manualApproveOrderGift, settings.get(Setting.Code.manualApproveOrderGift));
                manualApproveSettings.put(Setting.Code.manualApproveOrderUnnormalCreditLimit, settings.get(Setting.Code.manualApproveOrderUnnormalCreditLimit));
                manualApproveSettings.put(Setting.Code.manualApproveOrderUnnormalCreditDays, settings.get(Setting.Code.manualApproveOrderUnnormalCreditDays));
                manualApproveSettings.put(Setting.Code.manualApproveOrderUnnormalReceivableMoney, settings.get(Setting.Code.manualApproveOrderUnnormalReceivableMoney));
                manualApproveSettings.put(Setting.Code.manualApproveOrderUnnormalReceivableMoneyRate, settings.get(Setting.Code.manualApproveOrderUnnormalReceivableMoneyRate));
            }
            // The map built here is a HashMap, which is Serializable, so the cast holds for it.
            bundle.putSerializable("select_value", (Serializable) manualApproveSettings);
            bundle.putInt("tag", 56);
            // The same number comes back as requestCode in onActivityResult and decides which map
            // the result replaces.
            startActivityForResult(EnterpriseSettingDialogActivity.class, bundle, 56);
        } else if (requestCode == 57) {
            Bundle bundle = new Bundle();
            if (printOrderSettings == null || printOrderSettings.size() == 0) {
                printOrderSettings = new HashMap<>();
                // The five print-status codes are copied from settings by reference, in the same
                // way as the manual-approval group.
                printOrderSettings.put(Setting.Code.allowPrintOrderCreated, settings.get(Setting.Code.allowPrintOrderCreated));
                printOrderSettings.put(Setting.Code.allowPrintOrderApproved, settings.get(Setting.Code.allowPrintOrderApproved));
                printOrderSettings.put(Setting.Code.allowPrintOrderShipped, settings.get(Setting.Code.allowPrintOrderShipped));
                printOrderSettings.put(Setting.Code.allowPrintOrderSigned, settings.get(Setting.Code.allowPrintOrderSigned));
                printOrderSettings.put(Setting.Code.allowPrintOrderFinished, settings.get(Setting.Code.allowPrintOrderFinished));
            }
            bundle.putSerializable("select_value", (Serializable) printOrderSettings);
            bundle.putInt("tag", 57);
            startActivityForResult(EnterpriseSettingDialogActivity.class, bundle, 57);
        }
    }

    /**
     * Routes clicks on the save icon, each checkbox row, the two dialog rows and the four stepper
     * buttons to onClick.
     */
    private void initClick() {
        setViewClickListener(R.id.iv_save, this);
        setViewClickListener(R.id.tr_allow_car_sales_negative_inventory, this);
        setViewClickListener(R.id.tr_allow_visit_sales_negative_inventory, this);
        setViewClickListener(R.id.tr_allow_salesman_to_cud_customer, this);
        setViewClickListener(R.id.tr_allow_salesman_to_goods_cost_price, this);
        setViewClickListener(R.id.tr_allow_salesman_report_profit, this);
        setViewClickListener(R.id.tr_allow_positioning, this);
        setViewClickListener(R.id.tr_automatic_order_audit, this);

        setViewClickListener(R.id.tr_not_automatic_audit, this);
        setViewClickListener(R.id.tr_not_print_order_status, this);
        setViewClickListener(R.id.tv_print_line_number_minus, this);
        setViewClickListener(R.id.tv_print_line_number_add, this);
        setViewClickListener(R.id.tr_early_warning_move_off_ratio, this);
        setViewClickListener(R.id.tr_early_warning_qty_money_ratio, this);
        setViewClickListener(R.id.tr_early_warning_receivable_days, this);
        setViewClickListener(R.id.tr_purchase_put_in_storage_notification_message, this);
        setViewClickListener(R.id.tv_unit_price_scale_minus, this);
        setViewClickListener(R.id.tv_unit_price_scale_add, this);
    }

    /**
     * Looks up the text fields that bindSettings, saveSettings and the listeners all read. Only
     * the two rate fields get FieldLengthLimit.setPriceInput; the days field and the other fields
     * do not.
     */
    private void initEditText() {
        printLineNumberEdit = (EditText) findViewById(R.id.et_print_line_number);
        orderCodePrefixEdit = (EditText) findViewById(R.id.et_order_code_prefix);
        warnDynamicSalesRateEdit = (EditText) findViewById(R.id.et_move_off_ratio_under);
        warnCashOnHandRateEdit = (EditText) findViewById(R.id.et_qty_money_ratio_exceed);
        warnReceivableMoneyDaysEdit = (EditText) findViewById(R.id.et_receivable_exceed_days);
        unitPriceScaleEdit = (EditText) findViewById(R.id.et_unit_price_scale);
        customerProperty1Edit = (EditText) findViewById(R.id.et_customer_property1);
        customerProperty2Edit = (EditText) findViewById(R.id.et_customer_property2);
        customerProperty3Edit = (EditText) findViewById(R.id.et_customer_property3);
        goodsProperty1Edit = (EditText) findViewById(R.id.et_goods_property1);
        goodsProperty2Edit = (EditText) findViewById(R.id.et_goods_property2);
        goodsProperty3Edit = (EditText) findViewById(R.id.et_goods_property3);
        FieldLengthLimit.setPriceInput(warnDynamicSalesRateEdit);
        FieldLengthLimit.setPriceInput(warnCashOnHandRateEdit);
    }

    /**
     * Order matters here. initEditText must run before initTextWatchers and initFocusListeners,
     * because they attach listeners to the fields it looks up. The save icon is found by id and
     * made visible here.
     */
    private void initViews() {
        setTitle(R.string.enterprise_setting);
        findViewById(R.id.iv_save).setVisibility(View.VISIBLE);
        showBackKey();
        initClick();
        initEditText();
        initTextWatchers();
        initFocusListeners();
        initImageViews();
    }

    private void initTextWatchers() {
        orderCodePrefixEdit.addTextChangedListener(new YkxTextWatcher() {

            @Override
            public void input(String input, int start, int before, int length) {
                // Only warns once the prefix passes three characters; the text is kept.
                // saveSettings refuses to save until the prefix is shortened.
                if (input.length() > 3) {
                    ToastUtils.showShort(R.string.input_le_three_char);
                }
            }
        });
    }

    /**
     * Looks up the checkbox images that setCheckboxImage redraws. bindSettings and onClick both
     * need these references in place.
     */
    private void initImageViews() {
        allowNegativeInventoryView = (ImageView) findViewById(R.id.iv_allow_car_sales_negative_inventory);
        allowSaleNegativeInventoryView = (ImageView) findViewById(R.id.iv_allow_visit_sales_negative_inventory);
        allowSalesmanToCudCustomerView = (ImageView) findViewById(R.id.iv_allow_salesman_to_cud_customer);
        allowSalesmanToRGoodsCostPriceView = (ImageView) findViewById(R.id.iv_allow_salesman_to_goods_cost_price);
        allowSalesmanReportProfitView = (ImageView) findViewById(R.id.iv_allow_salesman_report_profit);
        canAppLocationView = (ImageView) findViewById(R.id.iv_allow_positioning);
        autoapproveOrderView = (ImageView) findViewById(R.id.iv_automatic_order_audit);
        warnDynamicSalesView = (ImageView) findViewById(R.id.iv_early_warning_move_off_ratio);
        warnCashOnHandView = (ImageView) findViewById(R.id.iv_early_warning_qty_money_ratio);
        warnReceivableMoneyView = (ImageView) findViewById(R.id.iv_early_warning_receivable_days);
        notifyPurchaseView = (ImageView) findViewById(R.id.iv_purchase_put_in_storage_notification_message);
    }

    /**
     * When either number field loses focus, its text is parsed and clamped into range. The field
     * is rewritten only when clamping changed the value. Example: "12" in the scale field becomes
     * 8, and "0" in the print field becomes 1. A blank field is left blank and the number keeps
     * its previous value. Text that is not a whole number makes Integer.valueOf throw.
     */
    private void initFocusListeners() {
        unitPriceScaleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (ObjectUtils.toString(unitPriceScaleEdit.getText()) != null && !"".equals(ObjectUtils.toString(unitPriceScaleEdit.getText()).trim())) {
                        unit_price_scale = Integer.valueOf(ObjectUtils.toString(unitPriceScaleEdit.getText()));
                        if (unit_price_scale < 2) {
                            unit_price_scale = 2;
                            unitPriceScaleEdit.setText(ObjectUtils.toString(2));
                        } else if (unit_price_scale > 8) {
                            unit_price_scale = 8;
                            unitPriceScaleEdit.setText(ObjectUtils.toString(8));
                        }
                    }
                }
            }
        });
        printLineNumberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (ObjectUtils.toString(printLineNumberEdit.getText()) != null && !"".equals(ObjectUtils.toString(printLineNumberEdit.getText()).trim())) {
                        print_line_number = Integer.valueOf(ObjectUtils.toString(printLineNumberEdit.getText()));
                        if (print_line_number < 1) {
                            print_line_number = 1;
                            printLineNumberEdit.setText(ObjectUtils.toString(1));
                        } else if (print_line_number > 100) {
                            print_line_number = 100;
                            printLineNumberEdit.setText(ObjectUtils.toString(100));
                        }
                    }
                }
            }
        });
    }

    /**
     * Reads the text fields once, validates them, then writes every known code in settings from
     * the fields and booleans, and starts the upload. Validation stops at the first failure, shows
     * a toast and changes nothing. It checks the prefix length first, then each enabled warning
     * whose threshold is blank, in the order warnDynamicSalesRate, warnCashOnHandRate,
     * warnReceivableMoneyDays. A disabled warning may have a blank threshold, which is saved as it
     * is.
     */
    private void saveSettings() {
        String orderCodePrefix = orderCodePrefixEdit.getText().toString();
        String warnDynamicSalesRateEditText = warnDynamicSalesRateEdit.getText().toString();
        String warnCashOnHandRateEditText = warnCashOnHandRateEdit.getText().toString();
        String warnReceivableMoneyDaysEditText = warnReceivableMoneyDaysEdit.getText().toString();
        String customerProperty1 = customerProperty1Edit.getText().toString();
        String customerProperty2 = customerProperty2Edit.getText().toString();
        String customerProperty3 = customerProperty3Edit.getText().toString();
        String goodsProperty1 = goodsProperty1Edit.getText().toString();
        String goodsProperty2 = goodsProperty2Edit.getText().toString();
        String goodsProperty3 = goodsProperty3Edit.getText().toString();

        // Checked first, so an over-long prefix is reported even when a threshold is also blank.
        if (orderCodePrefix.length() > 3) {
            ToastUtils.showShort(R.string.input_le_three_char_order_prefix);
            return;
        }

        if (warnDynamicSales && (warnDynamicSalesRateEditText == null || "".equals(warnDynamicSalesRateEditText.trim()))) {
            ToastUtils.showShort(R.string.must_input_term_not_null);
        } else if (warnCashOnHand && (warnCashOnHandRateEditText == null || "".equals(warnCashOnHandRateEditText.trim()))) {
            ToastUtils.showShort(R.string.must_input_term_not_null);
        } else if (warnReceivableMoney && (warnReceivableMoneyDaysEditText == null || "".equals(warnReceivableMoneyDaysEditText.trim()))) {
            ToastUtils.showShort(R.string.must_input_term_not_null);
        } else {
            // The loop walks the loaded entries, so a code missing from the loaded map is never
            // added. Each case replaces the value on the existing Setting object.
            if (settings != null) {
                for (Map.Entry<Setting.Code, Setting> entry : settings.entrySet()) {
                    switch (entry.getKey()) {
                        case allowNegativeInventory:
                            updateSettingValue(Setting.Code.allowNegativeInventory, ObjectUtils.toString(this.allowNegativeInventory));
                            break;
                        case allowSaleNegativeInventory:
                            updateSettingValue(Setting.Code.allowSaleNegativeInventory, ObjectUtils.toString(this.allowSaleNegativeInventory));
                            break;
                        case allowSalesmanToCudCustomer:
                            updateSettingValue(Setting.Code.allowSalesmanToCudCustomer, ObjectUtils.toString(this.allowSalesmanToCudCustomer));
                            break;
                        case allowSalesmanToRGoodsCostPrice:
                            updateSettingValue(Setting.Code.allowSalesmanToRGoodsCostPrice, ObjectUtils.toString(this.allowSalesmanToRGoodsCostPrice));
                            break;
                        case allowSalesmanReportProfit:
                            updateSettingValue(Setting.Code.allowSalesmanReportProfit, ObjectUtils.toString(this.allowSalesmanReportProfit));
                            break;
                        case canAppLocation:
                            updateSettingValue(Setting.Code.canAppLocation, ObjectUtils.toString(this.canAppLocation));
                            break;
                        case autoapproveOrder:
                            updateSettingValue(Setting.Code.autoapproveOrder, ObjectUtils.toString(this.autoapproveOrder));
                            break;
                        case printNum:
                            // These two numbers are re-read from the fields and kept in range,
                            // because typing alone does not update them. A blank field keeps the
                            // last value.
                            if (ObjectUtils.toString(printLineNumberEdit.getText()) != null && !"".equals(ObjectUtils.toString(printLineNumberEdit.getText()).trim())) {
                                // Math.min applies the upper bound, then Math.max the lower one,
                                // so "250" is saved as 100 and "0" as 1.
                                print_line_number = Math.max(1, Math.min(100, Integer.valueOf(ObjectUtils.toString(printLineNumberEdit.getText()).trim())));
                            }
                            updateSettingValue(Setting.Code.printNum, ObjectUtils.toString(print_line_number));
                            break;
                        case orderCodePrefix:
                            updateSettingValue(Setting.Code.orderCodePrefix, ObjectUtils.toString(orderCodePrefix));
                            break;
                        case warnDynamicSales:
                            updateSettingValue(Setting.Code.warnDynamicSales, ObjectUtils.toString(this.warnDynamicSales));
                            break;
                        case warnDynamicSalesRate:
                            updateSettingValue(Setting.Code.warnDynamicSalesRate, ObjectUtils.toString(warnDynamicSalesRateEditText));
                            break;
                        case warnCashOnHand:
                            updateSettingValue(Setting.Code.warnCashOnHand, ObjectUtils.toString(this.warnCashOnHand));
                            break;
                        case warnCashOnHandRate:
                            updateSettingValue(Setting.Code.warnCashOnHandRate, ObjectUtils.toString(warnCashOnHandRateEditText));
                            break;
                        case warnReceivableMoney:
                            updateSettingValue(Setting.Code.warnReceivableMoney, ObjectUtils.toString(this.warnReceivableMoney));
                            break;
                        case warnReceivableMoneyDays:
                            updateSettingValue(Setting.Code.warnReceivableMoneyDays, ObjectUtils.toString(warnReceivableMoneyDaysEditText));
                            break;
                        case notifyPurchase:
                            updateSettingValue(Setting.Code.notifyPurchase, ObjectUtils.toString(this.notifyPurchase));
                            break;
                        case unitPriceScale:
                            if (ObjectUtils.toString(unitPriceScaleEdit.getText()) != null && !"".equals(ObjectUtils.toString(unitPriceScaleEdit.getText()).trim())) {
                                // Same clamping within 2 to 8: "1" is saved as 2 and "9" as 8.
                                unit_price_scale = Math.max(2, Math.min(8, Integer.valueOf(ObjectUtils.toString(unitPriceScaleEdit.getText()).trim())));
                            }
                            updateSettingValue(Setting.Code.unitPriceScale, ObjectUtils.toString(this.unit_price_scale));
                            break;
                        case customerProperty1:
                            updateSettingValue(Setting.Code.customerProperty1, ObjectUtils.toString(customerProperty1));
                            break;
                        case customerProperty2:
                            updateSettingValue(Setting.Code.customerProperty2, ObjectUtils.toString(customerProperty2));
                            break;
                        case customerProperty3:
                            updateSettingValue(Setting.Code.customerProperty3, ObjectUtils.toString(customerProperty3));
                            break;
                        case goodsProperty1:
                            updateSettingValue(Setting.Code.goodsProperty1, ObjectUtils.toString(goodsProperty1));
                            break;
                        case goodsProperty2:
                            updateSettingValue(Setting.Code.goodsProperty2, ObjectUtils.toString(goodsProperty2));
                            break;
                        case goodsProperty3:
                            updateSettingValue(Setting.Code.goodsProperty3, ObjectUtils.toString(goodsProperty3));
                            break;
                        // The dialog groups go through applySelectedSettings, so their values
                        // change only when the matching dialog returned a non-empty map.
                        case manualApproveOrderModifiedPrice:
                            applySelectedSettings(Setting.Code.manualApproveOrderModifiedPrice, 56);
                            break;
                        case manualApproveOrderUnnormalPrice:
                            applySelectedSettings(Setting.Code.manualApproveOrderUnnormalPrice, 56);
                            break;
                        case manualApproveOrderGift:
                            applySelectedSettings(Setting.Code.manualApproveOrderGift, 56);
                            break;
                        case manualApproveOrderUnnormalCreditLimit:
                            applySelectedSettings(Setting.Code.manualApproveOrderUnnormalCreditLimit, 56);
                            break;
                        case manualApproveOrderUnnormalCreditDays:
                            applySelectedSettings(Setting.Code.manualApproveOrderUnnormalCreditDays, 56);
                            break;
                        case manualApproveOrderUnnormalReceivableMoney:
                            applySelectedSettings(Setting.Code.manualApproveOrderUnnormalReceivableMoney, 56);
                            break;
                        case manualApproveOrderUnnormalReceivableMoneyRate:
                            applySelectedSettings(Setting.Code.manualApproveOrderUnnormalReceivableMoneyRate, 56);
                            break;
                        case allowPrintOrderCreated:
                            applySelectedSettings(Setting.Code.allowPrintOrderCreated, 57);
                            break;
                        case allowPrintOrderApproved:
                            applySelectedSettings(Setting.Code.allowPrintOrderApproved, 57);
                            break;
                        case allowPrintOrderShipped:
                            applySelectedSettings(Setting.Code.allowPrintOrderShipped, 57);
                            break;
                        case allowPrintOrderSigned:
                            applySelectedSettings(Setting.Code.allowPrintOrderSigned, 57);
                            break;
                        case allowPrintOrderFinished:
                            applySelectedSettings(Setting.Code.allowPrintOrderFinished, 57);
                            break;
                        default:
                    }
                }
            }

            // The indicator opened here is dismissed in the submitSettings callback, whatever the
            // outcome.
            showLoading(R.string.in_process_of_update);
            submitSettings();
        }
    }

    /**
     * Loads the settings; on a successful status the callback stores them in settings and binds
     * them to the views. Any other status goes to AsyncTaskUtils.handleMessage. A null result
     * shows a long toast, with R.string.loading_fail passed as the fallback message.
     * dismissLoading runs in every case, closing the indicator opened in onCreate.
     */
    private void loadingData() {
        LoadSettingListAsyncTask asyncTask = new LoadSettingListAsyncTask(this);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingListAsyncTaskResult>() {
            @Override
            public void action(LoadSettingListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            // settings must be assigned before bindSettings runs, and before any
                            // dialog or save reads it.
                            settings = result.getSettings();
                            bindSettings(settings);
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(EnterpriseSettingActivity.this, result, 6);
                            break;
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(EnterpriseSettingActivity.this, result, R.string.loading_fail));
                }
                dismissLoading();
            }
        });
        asyncTask.execute();
    }

    /**
     * Sends the whole settings map as edited in place by saveSettings. On success it shows the
     * returned message, with update_success as the fallback, and closes the screen with finish.
     * Otherwise AsyncTaskUtils.handleMessage reports the result and the screen stays open with the
     * edits in place, so the user can save again.
     */
    private void submitSettings() {
        UpdateSettingAsyncTask asyncTask = new UpdateSettingAsyncTask(this, settings);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(EnterpriseSettingActivity.this, result, R.string.update_success));
                        finish();
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(EnterpriseSettingActivity.this, result, 2);
                        break;
                }
                dismissLoading();
            }
        });
        asyncTask.execute();
    }

    /**
     * Keeps the dialog's edited map for request 56 or 57 until saveSettings applies it; nothing in
     * settings changes here. A result other than RESULT_OK leaves the previous map, and later
     * openings reuse a returned map while it is non-empty.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 56) {
                manualApproveSettings = (Map<Setting.Code, Setting>) intent.getSerializableExtra("select_value");
            } else if (requestCode == 57) {
                printOrderSettings = (Map<Setting.Code, Setting>) intent.getSerializableExtra("select_value");
            }
        }
    }

    /**
     * Each checkbox row flips its boolean and redraws its image. The autoapproveOrder row and the
     * three warning rows also show or hide their dependent row, matching bindSettings. No change
     * reaches settings until saveSettings runs.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tr_allow_car_sales_negative_inventory:
                if (this.allowNegativeInventory) {
                    this.allowNegativeInventory = false;
                } else {
                    this.allowNegativeInventory = true;
                }
                setCheckboxImage(this.allowNegativeInventory, this.allowNegativeInventoryView);
                break;
            case R.id.tr_allow_visit_sales_negative_inventory:
                if (this.allowSaleNegativeInventory) {
                    this.allowSaleNegativeInventory = false;
                } else {
                    this.allowSaleNegativeInventory = true;
                }
                setCheckboxImage(this.allowSaleNegativeInventory, this.allowSaleNegativeInventoryView);
                break;
            case R.id.tr_allow_salesman_to_cud_customer:
                if (this.allowSalesmanToCudCustomer) {
                    this.allowSalesmanToCudCustomer = false;
                } else {
                    this.allowSalesmanToCudCustomer = true;
                }
                setCheckboxImage(this.allowSalesmanToCudCustomer, this.allowSalesmanToCudCustomerView);
                break;
            case R.id.tr_allow_salesman_to_goods_cost_price:
                if (this.allowSalesmanToRGoodsCostPrice) {
                    this.allowSalesmanToRGoodsCostPrice = false;
                } else {
                    this.allowSalesmanToRGoodsCostPrice = true;
                }
                setCheckboxImage(this.allowSalesmanToRGoodsCostPrice, this.allowSalesmanToRGoodsCostPriceView);
                break;
            case R.id.tr_allow_salesman_report_profit:
                if (this.allowSalesmanReportProfit) {
                    this.allowSalesmanReportProfit = false;
                } else {
                    this.allowSalesmanReportProfit = true;
                }
                setCheckboxImage(this.allowSalesmanReportProfit, this.allowSalesmanReportProfitView);
                break;
            case R.id.tr_allow_positioning:
                // canAppLocation is a Boolean, so Boolean.TRUE.equals treats a null value as off
                // and the first click sets it to true.
                if (Boolean.TRUE.equals(this.canAppLocation)) {
                    this.canAppLocation = false;
                } else {
                    this.canAppLocation = true;
                }
                setCheckboxImage(this.canAppLocation, this.canAppLocationView);
                break;
            case R.id.tr_automatic_order_audit:
                if (this.autoapproveOrder) {
                    this.autoapproveOrder = false;
                    findViewById(R.id.tr_not_automatic_audit).setVisibility(View.GONE);
                } else {
                    this.autoapproveOrder = true;
                    findViewById(R.id.tr_not_automatic_audit).setVisibility(View.VISIBLE);
                }
                setCheckboxImage(this.autoapproveOrder, this.autoapproveOrderView);
                break;
            case R.id.tr_not_automatic_audit:
                openSettingDialog(56);
                break;
            case R.id.tr_not_print_order_status:
                openSettingDialog(57);
                break;
            case R.id.tv_print_line_number_minus:
                stepNumberField(R.id.tv_print_line_number_minus);
                break;
            case R.id.tv_print_line_number_add:
                stepNumberField(R.id.tv_print_line_number_add);
                break;
            case R.id.tr_early_warning_move_off_ratio:
                if (this.warnDynamicSales) {
                    this.warnDynamicSales = false;
                    findViewById(R.id.tr_move_off_ratio_under).setVisibility(View.GONE);
                } else {
                    this.warnDynamicSales = true;
                    findViewById(R.id.tr_move_off_ratio_under).setVisibility(View.VISIBLE);
                }
                setCheckboxImage(this.warnDynamicSales, this.warnDynamicSalesView);
                break;
            case R.id.tr_early_warning_qty_money_ratio:
                if (this.warnCashOnHand) {
                    this.warnCashOnHand = false;
                    findViewById(R.id.tr_qty_money_ratio_exceed).setVisibility(View.GONE);
                } else {
                    this.warnCashOnHand = true;
                    findViewById(R.id.tr_qty_money_ratio_exceed).setVisibility(View.VISIBLE);
                }
                setCheckboxImage(this.warnCashOnHand, this.warnCashOnHandView);
                break;
            case R.id.tr_early_warning_receivable_days:
                if (this.warnReceivableMoney) {
                    this.warnReceivableMoney = false;
                    findViewById(R.id.tr_receivable_exceed_days).setVisibility(View.GONE);
                } else {
                    this.warnReceivableMoney = true;
                    findViewById(R.id.tr_receivable_exceed_days).setVisibility(View.VISIBLE);
                }
                setCheckboxImage(this.warnReceivableMoney, this.warnReceivableMoneyView);
                break;
            case R.id.tr_purchase_put_in_storage_notification_message:
                if (this.notifyPurchase) {
                    this.notifyPurchase = false;
                } else {
                    this.notifyPurchase = true;
                }
                setCheckboxImage(this.notifyPurchase, this.notifyPurchaseView);
                break;
            case R.id.tv_unit_price_scale_minus:
                stepNumberField(R.id.tv_unit_price_scale_minus);
                break;
            case R.id.tv_unit_price_scale_add:
                stepNumberField(R.id.tv_unit_price_scale_add);
                break;
            case R.id.iv_save:
                saveSettings();
                break;
            default:
                break;
        }
    }

    /**
     * The layout must be set before initViews looks up views, and the views must exist before the
     * loadingData callback binds values into them. The indicator shown here is closed in that
     * callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_setting);
        initViews();
        initClick();
        showLoading();
        loadingData();
    }

}
