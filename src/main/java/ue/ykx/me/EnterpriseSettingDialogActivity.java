/*
 * Edits a set of enterprise settings in a dialog-sized window and hands them back to the caller.
 * onCreate reads a settings map and a tag from the launching Intent, shows one of two sections
 * depending on the tag, binds the views, and then applySettings copies each setting's string value
 * into a boolean field and its checkbox icon. Row clicks flip those fields and icons. The finish
 * icon runs submitSettings, which writes the fields back into the same Setting objects and returns
 * them under "select_value". The boolean fields are the shared state between loading, clicking and
 * submitting.
 */
package ue.ykx.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ue.core.bas.entity.Setting;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;

/**
 * 企业设置
 */
public class EnterpriseSettingDialogActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Built fresh by each submitSettings call. It holds the Setting objects whose values were
     * written back, keyed by code, and it is the map the caller receives.
     */
    private Map<Setting.Code, Setting> resultSettings;
    /**
     * Settings passed in by the caller; null when the extra is missing. updateSettingValue
     * modifies its Setting objects in place, so the same instances end up in resultSettings.
     */
    private Map<Setting.Code, Setting> selectedSettings;
    private boolean modifiedPriceApproval;// 手动审单 - 订单是否存在修改单价的商品
    private boolean unnormalPriceApproval; // 手动审单 - 订单是否存在变价商品
    private boolean giftApproval;// 手动审单 - 订单是否存在赠品
    private boolean unnormalReceivableApproval;// 手动审单 - 客户应收金额
    private boolean unnormalCreditDaysApproval;// 手动审单 - 订单是否超信控天数
    private boolean unnormalCreditLimitApproval;// 手动审单 - 订单是否超信控额度
    /**
     * Only applySettings sets this. No click row toggles it, and submitSettings has no case for
     * allowSaleNegativeInventory, so here it drives only the icon.
     */
    private boolean allowNegativeInventory; // 与 allowSaleNegativeInventory 的设置值相反
    private EditText turnoverAmountEditText;
    private boolean printOrderCreated;
    private boolean printOrderApproved;
    private boolean printOrderShipped;
    private boolean printOrderSigned;
    /**
     * Print option for the allowPrintOrderFinished code, toggled by the tr_finished row.
     */
    private boolean finished;


    private ImageView updatePriceIcon;
    private ImageView exceedPriceLimitsIcon;
    private ImageView containGiveawayIcon;
    private ImageView exceedCreditLimitIcon;
    private ImageView exceedCreditDaysIcon;
    private ImageView goodsQtyInsufficientIcon;
    private ImageView turnoverAmountIcon;
    private ImageView orderIcon;
    private ImageView approvedIcon;
    private ImageView shippedIcon;
    private ImageView signedIcon;
    private ImageView finishedIcon;


    /**
     * Value of the "tag" extra, or -1 when it is absent. initViews uses 56 and 57 to decide which
     * section is visible.
     */
    private int sourceTag;

    /**
     * The icon must already be bound by bindCheckIcons; a null ImageView here throws
     * NullPointerException.
     */
    private void setCheckBoxImage(boolean isCheck,ImageView imageView) {
        if (isCheck) {
            imageView.setImageResource(R.mipmap.square_checkbox_checked);
        } else {
            imageView.setImageResource(R.mipmap.square_checkbox_unchecked);
        }
    }

    /**
     * For each known code, parses the setting's string with Boolean.valueOf, which yields true
     * only for "true" in any letter case. Null, "1" or "yes" all give false. Codes without a case
     * are skipped, and a null map does nothing. Must run after initEditText and bindCheckIcons,
     * because it writes to those views.
     */
    private void applySettings(Map<Setting.Code, Setting> settings) {
                if (settings != null) {
                    Iterator<Map.Entry<Setting.Code, Setting>> iterator = settings.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<Setting.Code, Setting> entry = iterator.next();
                        switch ((Setting.Code) entry.getKey()) {
                            case manualApproveOrderModifiedPrice:
                                modifiedPriceApproval = Boolean.valueOf(((Setting) entry.getValue()).getValue());
                                setCheckBoxImage(modifiedPriceApproval,updatePriceIcon);
                                break;
                            case manualApproveOrderUnnormalPrice:
                                unnormalPriceApproval = Boolean.valueOf(((Setting) entry.getValue()).getValue());
                                setCheckBoxImage(unnormalPriceApproval,exceedPriceLimitsIcon);
                                break;
                            case manualApproveOrderGift:
                                giftApproval = Boolean.valueOf(((Setting) entry.getValue()).getValue());
                                setCheckBoxImage(giftApproval,containGiveawayIcon);
                                break;
                            case manualApproveOrderUnnormalCreditLimit:
                                unnormalCreditLimitApproval = Boolean.valueOf(((Setting) entry.getValue()).getValue());
                                setCheckBoxImage(unnormalCreditLimitApproval,exceedCreditLimitIcon);
                                break;
                            case manualApproveOrderUnnormalCreditDays:
                                unnormalCreditDaysApproval = Boolean.valueOf(((Setting) entry.getValue()).getValue());
                                setCheckBoxImage(unnormalCreditDaysApproval,exceedCreditDaysIcon);
                                break;
                            // Stored inverted: a stored "true" leaves the box unchecked, while
                            // "false" or any other value checks it.
                            case allowSaleNegativeInventory:
                                if(Boolean.valueOf(((Setting) entry.getValue()).getValue())){
                                    allowNegativeInventory = false;
                                }else {
                                    allowNegativeInventory = true;
                                }
                                setCheckBoxImage(allowNegativeInventory,goodsQtyInsufficientIcon);
                                break;
                            case manualApproveOrderUnnormalReceivableMoney:
                                unnormalReceivableApproval = Boolean.valueOf(((Setting) entry.getValue()).getValue());
                                setCheckBoxImage(unnormalReceivableApproval,turnoverAmountIcon);
                                // Only the rate input row is shown or hidden here; view_line is
                                // toggled only by the row click in onClick.
                                if (unnormalReceivableApproval) {
                                    findViewById(R.id.tr_et_turnover_amount_under_total).setVisibility(View.VISIBLE);
                                } else {
                                    findViewById(R.id.tr_et_turnover_amount_under_total).setVisibility(View.GONE);
                                }
                                break;
                            case manualApproveOrderUnnormalReceivableMoneyRate:
                                // Copies the stored rate into the field as text; it is not parsed
                                // here.
                                turnoverAmountEditText.setText(ObjectUtils.toString(((Setting) entry.getValue()).getValue()));
                                break;
                            case allowPrintOrderCreated:
                                printOrderCreated = Boolean.valueOf(entry.getValue().getValue());
                                setCheckBoxImage(printOrderCreated,orderIcon);
                                break;
                            case allowPrintOrderApproved:
                                printOrderApproved = Boolean.valueOf(entry.getValue().getValue());
                                setCheckBoxImage(printOrderApproved, approvedIcon);
                                break;
                            case allowPrintOrderShipped:
                                printOrderShipped = Boolean.valueOf(entry.getValue().getValue());
                                setCheckBoxImage(printOrderShipped,shippedIcon);
                                break;
                            case allowPrintOrderSigned:
                                printOrderSigned = Boolean.valueOf(entry.getValue().getValue());
                                setCheckBoxImage(printOrderSigned,signedIcon);
                                break;
                            case allowPrintOrderFinished:
                                finished = Boolean.valueOf(entry.getValue().getValue());
                                setCheckBoxImage(finished,finishedIcon);
                                break;
                        }
                    }
                }
    }

    /**
     * Looks up the Setting for key in selectedSettings, overwrites its value and files that same
     * object into resultSettings. The key must exist in selectedSettings, or get returns null and
     * setValue throws. submitSettings only passes keys it is iterating from that map.
     */
    private void updateSettingValue(Setting.Code key, String value) {
        Setting _setting = selectedSettings.get(key);
        _setting.setValue(value);
        resultSettings.put(key, _setting);
    }

    /**
     * Walks the caller's settings and, for each code it knows, writes the current field value back
     * as a string through updateSettingValue. Codes with no case, including
     * allowSaleNegativeInventory, are left out of the result. It then returns the map with
     * RESULT_OK and closes. With a null map, the result is an empty map.
     */
    private void submitSettings(Map<Setting.Code, Setting> settings) {
        resultSettings = new HashMap<>();
        if (settings != null) {
            Iterator<Map.Entry<Setting.Code, Setting>> iterator = settings.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Setting.Code, Setting> entry = iterator.next();
                switch ((Setting.Code) entry.getKey()) {
                    case manualApproveOrderModifiedPrice:
                        updateSettingValue(Setting.Code.manualApproveOrderModifiedPrice, ObjectUtils.toString(modifiedPriceApproval));
                        break;
                    case manualApproveOrderUnnormalPrice:
                        updateSettingValue(Setting.Code.manualApproveOrderUnnormalPrice, ObjectUtils.toString(unnormalPriceApproval));
                        break;
                    case manualApproveOrderGift:
                        updateSettingValue(Setting.Code.manualApproveOrderGift, ObjectUtils.toString(giftApproval));
                        break;
                    case manualApproveOrderUnnormalCreditLimit:
                        updateSettingValue(Setting.Code.manualApproveOrderUnnormalCreditLimit, ObjectUtils.toString(unnormalCreditLimitApproval));
                        break;
                    case manualApproveOrderUnnormalCreditDays:
                        updateSettingValue(Setting.Code.manualApproveOrderUnnormalCreditDays, ObjectUtils.toString(unnormalCreditDaysApproval));
                        break;
                    case manualApproveOrderUnnormalReceivableMoney:
                        updateSettingValue(Setting.Code.manualApproveOrderUnnormalReceivableMoney, ObjectUtils.toString(unnormalReceivableApproval));
                        break;
                    case manualApproveOrderUnnormalReceivableMoneyRate:
                        // When the receivable check is on, a blank or whitespace-only rate stops
                        // the submit: a toast appears, the result map is emptied and the dialog
                        // stays open without setResult. Settings already visited in this loop keep
                        // the values written into their shared Setting objects.
                        if (unnormalReceivableApproval) {
                            if (turnoverAmountEditText.getText().toString() == null || "".equals(turnoverAmountEditText.getText().toString().trim())) {
                                ToastUtils.showShort(R.string.must_input_term_not_null);
                                resultSettings.clear();
                                return;
                            }
                        }
                        // The rate is trimmed before storing, so "  0.5 " is stored as "0.5". With
                        // the receivable check off, an empty rate is stored as well.
                        updateSettingValue(Setting.Code.manualApproveOrderUnnormalReceivableMoneyRate, ObjectUtils.toString(turnoverAmountEditText.getText().toString().trim()));
                        break;
                    case allowPrintOrderCreated:
                        updateSettingValue(Setting.Code.allowPrintOrderCreated, ObjectUtils.toString(printOrderCreated));
                        break;
                    case allowPrintOrderApproved:
                        updateSettingValue(Setting.Code.allowPrintOrderApproved, ObjectUtils.toString(printOrderApproved));
                        break;
                    case allowPrintOrderShipped:
                        updateSettingValue(Setting.Code.allowPrintOrderShipped, ObjectUtils.toString(printOrderShipped));
                        break;
                    case allowPrintOrderSigned:
                        updateSettingValue(Setting.Code.allowPrintOrderSigned, ObjectUtils.toString(printOrderSigned));
                        break;
                    case allowPrintOrderFinished:
                        updateSettingValue(Setting.Code.allowPrintOrderFinished, ObjectUtils.toString(finished));
                        break;
                }

            }
        }
        // The result uses the same "select_value" key as the input.
        Intent intent = new Intent();
        intent.putExtra("select_value", (Serializable) resultSettings);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Registers this activity for every toggle row and for the finish icon; onClick dispatches by
     * view id.
     */
    private void initClick() {
        setViewClickListener(R.id.tr_update_price, this);
        setViewClickListener(R.id.tr_exceed_price_limits, this);
        setViewClickListener(R.id.tr_contain_giveaway, this);
        setViewClickListener(R.id.tr_turnover_amount_under_total, this);
        setViewClickListener(R.id.tr_order, this);
        setViewClickListener(R.id.tr_approved, this);
        setViewClickListener(R.id.tr_shipped, this);
        setViewClickListener(R.id.tr_signed, this);
        setViewClickListener(R.id.tr_finished, this);
        setViewClickListener(R.id.iv_finish_white, this);
    }

    /**
     * getSerializableExtra returns null when no settings were passed, and onCreate checks for that
     * before calling applySettings.
     */
    private void initData() {
        Intent intent = getIntent();
        sourceTag = intent.getIntExtra("tag", -1);
        selectedSettings = (Map<Setting.Code, Setting>) intent.getSerializableExtra("select_value");
    }

    private void initEditText() {
        turnoverAmountEditText = (EditText) findViewById(R.id.et_turnover_amount_under_total);
        FieldLengthLimit.setPriceInput(turnoverAmountEditText);
    }

    private void initViews() {
        // Tag 56 shows the manual-approval section and 57 the print-control section. Any other tag
        // leaves both layouts at their layout-file visibility and keeps the default title.
        if (sourceTag == 56) {
            setTitle(R.string.not_automatic_audit);
            findViewById(R.id.layout_not_automatic_audit).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_print_control).setVisibility(View.GONE);
        } else if (sourceTag == 57) {
            setTitle(R.string.print_control);
            findViewById(R.id.layout_not_automatic_audit).setVisibility(View.GONE);
            findViewById(R.id.layout_print_control).setVisibility(View.VISIBLE);
        }
        showBackKey();
        initWindow();
        initClick();
    }

    private void initWindow() {
        Window window = this.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Width is 90% of ScreenInfo.WIDTH, truncated by the int cast: 1080 gives 972.
        attributes.width = (int) (ScreenInfo.WIDTH * 0.9); // 设置Dialog宽度
        window.setAttributes(attributes);
        window.setGravity(Gravity.CENTER); // 设置居中
    }

    private void bindCheckIcons(){
        // Makes the finish icon visible; clicking it submits the settings.
        findViewById(R.id.iv_finish_white).setVisibility(View.VISIBLE);
        updatePriceIcon = (ImageView) findViewById(R.id.iv_update_price);
        exceedPriceLimitsIcon = (ImageView) findViewById(R.id.iv_exceed_price_limits);
        containGiveawayIcon = (ImageView) findViewById(R.id.iv_contain_giveaway);
        exceedCreditLimitIcon = (ImageView) findViewById(R.id.iv_exceed_creditworthiness);
        exceedCreditDaysIcon = (ImageView) findViewById(R.id.iv_exceed_credit_days);
        goodsQtyInsufficientIcon = (ImageView) findViewById(R.id.iv_goods_qty_insufficient);
        turnoverAmountIcon = (ImageView) findViewById(R.id.iv_turnover_amount_under_total);
        orderIcon = (ImageView) findViewById(R.id.iv_order);
        approvedIcon = (ImageView) findViewById(R.id.iv_approved);
        shippedIcon = (ImageView) findViewById(R.id.iv_shipped);
        signedIcon = (ImageView) findViewById(R.id.iv_signed);
        finishedIcon = (ImageView) findViewById(R.id.iv_finished);
    }

    /**
     * Each row click flips its boolean and redraws its icon, so the fields match what the user
     * sees until submit.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tr_update_price:
                if (modifiedPriceApproval) {
                    modifiedPriceApproval = false;
                } else {
                    modifiedPriceApproval = true;
                }
                setCheckBoxImage(modifiedPriceApproval, updatePriceIcon);
                break;
            case R.id.tr_exceed_price_limits:
                if (unnormalPriceApproval) {
                    unnormalPriceApproval = false;
                } else {
                    unnormalPriceApproval = true;
                }
                setCheckBoxImage(unnormalPriceApproval, exceedPriceLimitsIcon);
                break;
            case R.id.tr_contain_giveaway:
                if (giftApproval) {
                    giftApproval = false;
                } else {
                    giftApproval = true;
                }
                setCheckBoxImage(giftApproval, containGiveawayIcon);
                break;
            case R.id.tr_turnover_amount_under_total:
                // Turning the receivable check on reveals the divider and the rate input; turning
                // it off hides them, but any typed rate stays in the field and is still stored on
                // submit.
                if (unnormalReceivableApproval) {
                    unnormalReceivableApproval = false;
                    findViewById(R.id.view_line).setVisibility(View.GONE);
                    findViewById(R.id.tr_et_turnover_amount_under_total).setVisibility(View.GONE);
                } else {
                    unnormalReceivableApproval = true;
                    findViewById(R.id.view_line).setVisibility(View.VISIBLE);
                    findViewById(R.id.tr_et_turnover_amount_under_total).setVisibility(View.VISIBLE);
                }
                setCheckBoxImage(unnormalReceivableApproval, turnoverAmountIcon);
                break;
            case R.id.tr_order:
                if (printOrderCreated) {
                    printOrderCreated = false;
                } else {
                    printOrderCreated = true;
                }
                setCheckBoxImage(printOrderCreated, orderIcon);
                break;
            case R.id.tr_approved:
                if (printOrderApproved) {
                    printOrderApproved = false;
                } else {
                    printOrderApproved = true;
                }
                setCheckBoxImage(printOrderApproved, approvedIcon);
                break;
            case R.id.tr_shipped:
                if (printOrderShipped) {
                    printOrderShipped = false;
                } else {
                    printOrderShipped = true;
                }
                setCheckBoxImage(printOrderShipped, shippedIcon);
                break;
            case R.id.tr_signed:
                if (printOrderSigned) {
                    printOrderSigned = false;
                } else {
                    printOrderSigned = true;
                }
                setCheckBoxImage(printOrderSigned, signedIcon);
                break;
            case R.id.tr_finished:
                if (finished) {
                    finished = false;
                } else {
                    finished = true;
                }
                setCheckBoxImage(finished, finishedIcon);
                break;
            // Submits against the original input map, so only codes the caller passed can appear
            // in the result.
            case R.id.iv_finish_white:
                submitSettings(selectedSettings);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_setting_dialog);

        initData();
        initViews();
        initEditText();
        bindCheckIcons();

        if (selectedSettings != null) {
            applySettings(selectedSettings);
        }
    }
}
