/*
 * Edits how one goods item ships across up to three package sizes (big, center, small), covering
 * ship quantities, gift quantities, unit prices, discount and money for sale and gift detail lines
 * carried in a Billing passed by intent. onCreate builds the views and attaches text watchers,
 * then initData reads the intent extras and fills the fields from the billing while isFirst keeps
 * the watchers quiet. It also starts async loads of recent prices, gift types and return reasons.
 * After setup, each watcher writes its value into the shared OrderDtlVo fields and calls
 * recalcByEditText, which uses luQtyRatio and midQtyRatio to convert prices between units and
 * recompute money. Confirming runs validatePriceThenConfirm and then confirm, which checks prices,
 * discount and quantities, calls distributeShipQty to re-split ship and gift quantities over the
 * units that were sold, and returns the billing as the activity result.
 */
package ue.ykx.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGiftTypeListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsRecentPriceListAsyncTask;
import ue.core.bas.asynctask.LoadReturnReasonListAsyncTask;
import ue.core.bas.asynctask.result.LoadGiftTypeListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsRecentPriceListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadReturnReasonListAsyncTaskResult;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsRecentPriceVo;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.other.goods.GoodsPriceSelectActivity;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxTextWatcher;

/**
 * View.OnClickListener is registered for the header confirm text, cancel, price-type, gift-type
 * and return-reason rows and the three price fields, so onClick dispatches on the view id.
 */
public class PlaceShipOrderThreeUnitActivity extends BaseActivity implements View.OnClickListener {

    // ==========================_UI_View_START_==========================
    private TextView confirmText;
    /**
     * Filled from goodsVo in refreshView; typeBrandSpecText gets the joined category/brand/spec
     * string from getTypeBrandSpec.
     */
    private TextView goodsNameText;
    private TextView typeBrandSpecText;
    /**
     * These three labels first show the detail sale prices set in refreshView and are replaced
     * when the recent-price task returns.
     */
    private TextView recentPriceBigText;
    private TextView recentPriceCenterText;
    private TextView recentPriceSmallText;
    /**
     * Unit name labels; setShowPriceUnit writes the sale unit names here with a size suffix, and
     * hideUnusedUnitViews hides the ones the sale mode does not use.
     */
    private TextView bigUnitText;
    private TextView centerUnitText;
    private TextView smallUnitText;
    /**
     * The qty1 labels show each order detail's sale quantity; they are read-only and start at "0"
     * in refreshView.
     */
    private TextView qty1BigText;
    private TextView qty1CenterText;
    private TextView qty1SmallText;
    /**
     * The qty2 labels show each gift detail's sale quantity, which caps how much gift can ship in
     * confirm.
     */
    private TextView qty2BigText;
    private TextView qty2CenterText;
    private TextView qty2SmallText;

    /**
     * Unit price inputs; their watchers write salePrice into the matching order detail, and
     * initData or onClick decide whether they can take focus.
     */
    private EditText priceBigEdit;
    private EditText priceCenterEdit;
    private EditText priceSmallEdit;
    /**
     * Ship quantities per unit; recalcByEditText multiplies these texts, not the details' saleQty,
     * by the unit prices to get money.
     */
    private EditText bindNumBigEdit;
    private EditText bindNumCenterEdit;
    private EditText bindNumSmallEdit;
    /**
     * Gift ship quantities; on confirm their total in small units must not exceed the gift sale
     * total.
     */
    private EditText giftBigEdit;
    private EditText giftCenterEdit;
    private EditText giftSmallEdit;
    private EditText remarkEdit;
    /**
     * Discount percent, accepted by the watcher only inside 1..100 and clamped into that range on
     * focus loss.
     */
    private EditText discountEdit;

    /**
     * Total money for all three units; typing here derives prices or a discount instead of the
     * other way round.
     */
    private EditText moneyEdit;

    private TextView returnReasonText;
    private TextView giftTypeText;
    /**
     * Currency-per-unit labels beside the recent prices; hidden when the recent-price lookup gives
     * no value for that unit.
     */
    private TextView recentPriceUnitBigText;
    private TextView recentPriceUnitCenterText;
    private TextView recentPriceUnitSmallText;

    /**
     * Built by settingSelector from the loaded lists and handed to CommonSelectorActivity; null
     * until the matching load succeeds.
     */
    private ArrayList<SelectorObject> returnReasonSelectors;
    private ArrayList<SelectorObject> giftTypeSelectors;
    // ===========================_UI_View_END_===========================

    // ====================================_Data_Variable_START_====================================
    private List<String> returnReasons;
    /**
     * Raw names returned by the async loads; settingSelector turns them into selector entries.
     */
    private List<String> giftTypes;

    /**
     * Comes from the "goods" extra, or is rebuilt from the billing's detail in refreshView when
     * that extra is absent.
     */
    private GoodsVo goodsVo;
    /**
     * The three sale detail lines, one per unit, taken from the billing or created by OrderUtils
     * in refreshView; most code dereferences them without checks.
     */
    private OrderDtlVo bigOrderDtl;
    private OrderDtlVo centerOrderDtl;
    private OrderDtlVo smallOrderDtl;
    /**
     * Gift detail lines per unit; they mirror the sale lines' prices and discount rates so gift
     * money follows the same unit price.
     */
    private OrderDtlVo giftBigDtl;
    private OrderDtlVo giftCenterDtl;
    private OrderDtlVo giftSmallDtl;
    /**
     * Carries the detail lines in and, after distributeShipQty, is put back into the result intent
     * under "billing".
     */
    private Billing billing;

    /**
     * Falls back to returnOrder when isBillingReturn is set and to salesOrder otherwise, when the
     * intent has no "orderType".
     */
    private Order.Type orderType;

    /**
     * Scratch object reused by settingSelector for each entry it adds.
     */
    private SelectorObject selectorObject;

    /**
     * True while onCreate fills the fields; every watcher returns early while it is set, so
     * programmatic setText during setup does not recompute prices or money.
     */
    private boolean isFirst = true;

    /**
     * Read from the "is_truck_sale" extra.
     */
    private boolean isTruckSale;
    /**
     * Intent-level permission to change prices; combined with the principal setting and the
     * approval control before price fields unlock.
     */
    private boolean enablePriceChange = true;

    /**
     * From the "type" extra, -1 when absent; 41, or 2 together with isBillingReturn, selects the
     * return handling in the watchers and distributeShipQty.
     */
    private int pageType;

    /**
     * Discount percent where 100 means full price; replaced by the "discount" extra in initData
     * and by the discount field afterwards.
     */
    private BigDecimal discountRate = new BigDecimal(100);
    /**
     * Discount rate shown when the page opened; confirm compares the final rate to it to flag the
     * details as having a changed discount.
     */
    private BigDecimal lastDiscountRate = new BigDecimal(100);

    /**
     * Sent to the recent-price task and to the price selector.
     */
    private String customerId;
    private String goodsId;
    /**
     * Set from the price selector's chosen goods and passed back the next time the selector opens,
     * so it reopens on the same source.
     */
    private String priceSource;

    private boolean isBillingReturn = false;

    /**
     * When true, editing one unit price rewrites the other two through luQtyRatio and midQtyRatio.
     */
    private boolean isPriceChangeByLuQty = false;

    /**
     * Shows the discount row; when false, confirm resets all three detail rates to 100 before
     * distributing.
     */
    private boolean isUseDiscountRate = false;

    /**
     * Number of small units in one big unit, taken from goodsVo.getLuQty; a small price times this
     * gives the big price, e.g. 10 × 12 = 120.
     */
    private BigDecimal luQtyRatio = BigDecimal.ONE;

    /**
     * Number of small units in one center unit, from goodsVo.getMidQty; a small price of 10 with 4
     * gives a center price of 40.
     */
    private BigDecimal midQtyRatio = BigDecimal.ONE;

    /**
     * Each approval flag pairs with a control string; with the flag set, "1" locks modified
     * prices, and the same pattern applies to gifts below.
     */
    private boolean manualApproveModifiedPrice = false;
    private String approveOrderModifiedPriceControl;

    /**
     * For out-of-range prices, control "1" blocks confirmation and "0" asks whether to continue.
     */
    private boolean manualApproveUnnormalPrice = false;
    private String approveOrderUnnormalPriceControl;

    /**
     * With this flag set and control "1", the three gift fields are made non-focusable in
     * initData.
     */
    private boolean manualApproveGift = false;
    private String approveOrderGiftControl;
    // ====================================_Data_Variable_END_====================================

    private void loadRecentPrice(String customerId) {
        // 加载最近单价
        List<String> goodsIds = new ArrayList<String>();
        // Queries recent prices for just this goods id, the customer, and the small and big unit
        // names, so only the first result entry is used.
        goodsIds.add(goodsVo.getId());
        LoadGoodsRecentPriceListAsyncTask task = new LoadGoodsRecentPriceListAsyncTask(this, goodsIds, customerId, goodsVo.getUnit(), goodsVo.getLuUnit(), false);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsRecentPriceListAsyncTaskResult>() {

            @Override
            public void action(LoadGoodsRecentPriceListAsyncTaskResult result) {
                // A null result resets all three labels to the placeholder; a non-success status
                // leaves them showing the detail sale prices from refreshView.
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            // An empty list means no history for this customer, so every label
                            // gets the placeholder and every unit suffix is hidden.
                            if (CollectionUtils.isNotEmpty(result.getGoodsRecentPrices())) {
                                GoodsRecentPriceVo goodsRecentPriceVo = result.getGoodsRecentPrices().get(0);
                                BigDecimal recentLuPrice = goodsRecentPriceVo.getRecentLuPrice();
                                BigDecimal recentMidPrice = goodsRecentPriceVo.getRecentMidPrice();
                                BigDecimal recentPrice = goodsRecentPriceVo.getRecentPrice();
                                // Each unit is handled independently, so a goods item can show a
                                // recent big price while the center and small ones read as empty.
                                if (recentLuPrice == null) {
                                    recentPriceBigText.setText(R.string.recent_price_null);
                                    recentPriceUnitBigText.setVisibility(View.GONE);
                                } else {
                                    recentPriceBigText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(recentLuPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                                    recentPriceUnitBigText.setVisibility(View.VISIBLE);
                                }
                                if (recentMidPrice == null) {
                                    recentPriceCenterText.setText(R.string.recent_price_null);
                                    recentPriceUnitCenterText.setVisibility(View.GONE);
                                } else {
                                    recentPriceCenterText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(recentMidPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                                    recentPriceUnitCenterText.setVisibility(View.VISIBLE);
                                }
                                if (recentPrice == null) {
                                    recentPriceSmallText.setText(R.string.recent_price_null);
                                    recentPriceUnitSmallText.setVisibility(View.GONE);
                                } else {
                                    recentPriceSmallText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(recentPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                                    recentPriceUnitSmallText.setVisibility(View.VISIBLE);
                                }

                            } else {
                                recentPriceBigText.setText(R.string.recent_price_null);
                                recentPriceCenterText.setText(R.string.recent_price_null);
                                recentPriceSmallText.setText(R.string.recent_price_null);
                                recentPriceUnitBigText.setVisibility(View.GONE);
                                recentPriceUnitCenterText.setVisibility(View.GONE);
                                recentPriceUnitSmallText.setVisibility(View.GONE);
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    recentPriceBigText.setText(R.string.recent_price_null);
                    recentPriceCenterText.setText(R.string.recent_price_null);
                    recentPriceSmallText.setText(R.string.recent_price_null);
                    recentPriceUnitBigText.setVisibility(View.GONE);
                    recentPriceUnitCenterText.setVisibility(View.GONE);
                    recentPriceUnitSmallText.setVisibility(View.GONE);
                }
            }
        });
        task.execute();
    }

    /**
     * Opens the shared selector with a title resource, the currently shown name and the options;
     * the chosen name comes back through onActivityResult under requestCode. The options list is
     * null if its load has not succeeded yet.
     */
    private void startSelector(int resId, String name, ArrayList<SelectorObject> selectorObjects, int requestCode) {
        Intent intent = new Intent(this, CommonSelectorActivity.class);
        intent.putExtra("title", resId);
        intent.putExtra("name", name);
        intent.putExtra("selector", selectorObjects);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Central recompute after any field change. For the three price fields with
     * isPriceChangeByLuQty set, it first derives the other two unit prices from the edited one. It
     * then aligns discount rates, computes money per unit as price × typed ship quantity ×
     * rate/100, clamps the sum, and writes it to the money field unless the money field itself
     * triggered the call. Example: prices 120/40/10, ship 2/1/3, rate 90 gives (240 + 40 + 30) ×
     * 0.9 = 279.
     */
    private void recalcByEditText(EditText editText) {
        switch (editText.getId()) {
            // Editing the big price goes big → small (divide by luQtyRatio) → center (multiply by
            // midQtyRatio); e.g. 120 with ratios 12 and 4 gives 10 and 40.
            case R.id.et_price_big:
                if (isPriceChangeByLuQty) {
                    // compareTo(...) == 1 means the ratio is positive, so the division never runs
                    // with a zero or negative ratio.
                    if (bigOrderDtl != null && luQtyRatio.compareTo(BigDecimal.ZERO) == 1) {
                        BigDecimal smallPrice = NumberUtils.divide(bigOrderDtl.getSalePrice(), luQtyRatio);
                        if (smallOrderDtl != null)
                            smallOrderDtl.setSalePrice(smallPrice);
                        if (giftSmallDtl != null)
                            giftSmallDtl.setSalePrice(smallPrice);
                        if (giftBigDtl != null)
                            giftBigDtl.setSalePrice(bigOrderDtl.getSalePrice());
                        priceSmallEdit.setText(NumberFormatUtils.formatToDecimal(smallPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                        // The center price is rebuilt from the already updated small price, so it
                        // needs smallOrderDtl and a positive midQtyRatio.
                        if (smallOrderDtl != null && NumberUtils.isNotZero(midQtyRatio) && midQtyRatio.compareTo(BigDecimal.ZERO) == 1) {
                            BigDecimal centerPrice = NumberUtils.multiply(smallOrderDtl.getSalePrice(), midQtyRatio);
                            if (centerOrderDtl != null)
                                centerOrderDtl.setSalePrice(centerPrice);
                            if (giftCenterDtl != null)
                                giftCenterDtl.setSalePrice(centerPrice);
                            priceCenterEdit.setText(NumberFormatUtils.formatToDecimal(centerPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                        }
                    }
                }
                break;
            // Editing the center price goes center → small (divide by midQtyRatio) → big (multiply
            // by luQtyRatio); 40 with 4 and 12 gives 10 and 120.
            case R.id.et_price_center:
                if (isPriceChangeByLuQty) {
                    if (centerOrderDtl != null && midQtyRatio.compareTo(BigDecimal.ZERO) == 1) {
                        BigDecimal smallPrice = NumberUtils.divide(centerOrderDtl.getSalePrice(), midQtyRatio);
                        if (smallOrderDtl != null)
                            smallOrderDtl.setSalePrice(smallPrice);
                        if (giftSmallDtl != null)
                            giftSmallDtl.setSalePrice(smallPrice);
                        if (giftCenterDtl != null)
                            giftCenterDtl.setSalePrice(centerOrderDtl.getSalePrice());
                        priceSmallEdit.setText(NumberFormatUtils.formatToDecimal(smallPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                        if (smallOrderDtl != null && NumberUtils.isNotZero(luQtyRatio) && luQtyRatio.compareTo(BigDecimal.ZERO) == 1) {
                            BigDecimal bigPrice = NumberUtils.multiply(smallOrderDtl.getSalePrice(), luQtyRatio);
                            if (bigOrderDtl != null)
                                bigOrderDtl.setSalePrice(bigPrice);
                            if (giftBigDtl != null)
                                giftBigDtl.setSalePrice(bigPrice);
                            priceBigEdit.setText(NumberFormatUtils.formatToDecimal(bigPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                        }
                    }
                }
                break;
            // Editing the small price multiplies outward to both larger units: 10 gives 120 with
            // luQtyRatio 12 and 40 with midQtyRatio 4.
            case R.id.et_price_small:
                if (isPriceChangeByLuQty) {
                    if (smallOrderDtl != null && luQtyRatio.compareTo(BigDecimal.ZERO) == 1) {
                        BigDecimal bigPrice = NumberUtils.multiply(smallOrderDtl.getSalePrice(), luQtyRatio);
                        if (bigOrderDtl != null)
                            bigOrderDtl.setSalePrice(bigPrice);
                        if (giftBigDtl != null)
                            giftBigDtl.setSalePrice(bigPrice);
                        if (giftSmallDtl != null)
                            giftSmallDtl.setSalePrice(smallOrderDtl.getSalePrice());
                        priceBigEdit.setText(NumberFormatUtils.formatToDecimal(bigPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                        if (smallOrderDtl != null && NumberUtils.isNotZero(midQtyRatio) && midQtyRatio.compareTo(BigDecimal.ZERO) == 1) {
                            BigDecimal centerPrice = NumberUtils.multiply(smallOrderDtl.getSalePrice(), midQtyRatio);
                            if (centerOrderDtl != null)
                                centerOrderDtl.setSalePrice(centerPrice);
                            if (giftCenterDtl != null)
                                giftCenterDtl.setSalePrice(centerPrice);
                            priceCenterEdit.setText(NumberFormatUtils.formatToDecimal(centerPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                        }
                    }
                }
                break;
        }
        // Aligns the three order rates and the gift rates first, so the money formula below uses
        // one shared rate.
        syncDiscountRates();
        // Quantities come from the ship fields' current text, not from saleQty, so the money shown
        // reflects what is being shipped.
        BigDecimal bigMoney = NumberUtils.multiply(NumberUtils.multiply(bigOrderDtl.getSalePrice(), NumberUtils.toBigDecimal(bindNumBigEdit.getText().toString())), NumberUtils.divide(bigOrderDtl.getDiscountRate(), new BigDecimal(100)));
        BigDecimal centerMoney = NumberUtils.multiply(NumberUtils.multiply(centerOrderDtl.getSalePrice(), NumberUtils.toBigDecimal(bindNumCenterEdit.getText().toString())), NumberUtils.divide(centerOrderDtl.getDiscountRate(), new BigDecimal(100)));
        BigDecimal smallMoney = NumberUtils.multiply(NumberUtils.multiply(smallOrderDtl.getSalePrice(), NumberUtils.toBigDecimal(bindNumSmallEdit.getText().toString())), NumberUtils.divide(smallOrderDtl.getDiscountRate(), new BigDecimal(100)));
        BigDecimal money = NumberUtils.add(NumberUtils.add(bigMoney, centerMoney), smallMoney);
        // The check runs on the double value; any total over the field limit is replaced by the
        // fixed ceiling and the user is told by a toast.
        if (FieldLengthLimit.isGreaterThanMax(money.doubleValue())) {
            money = new BigDecimal(9.99999999999999E12);
            ToastUtils.showShort(R.string.toast_money_beyond_max);
        }
        // When the money field is the source, the typed amount stays as entered and the caller has
        // already stored per-unit money, so both the field and the detail money are left alone.
        if (editText.getId() != moneyEdit.getId()) {
            moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(money));
            moneyEdit.setSelection(moneyEdit.getText().length());
            bigOrderDtl.setMoney(bigMoney);
            centerOrderDtl.setMoney(centerMoney);
            smallOrderDtl.setMoney(smallMoney);
        }
    }

    /**
     * Replaces the discount text with a string resource, such as the clamped bound, and moves the
     * cursor to the end.
     */
    private void setDiscountHint(int resId) {
        discountEdit.setText(getString(resId));
        discountEdit.setSelection(discountEdit.getText().toString().length());
    }

    /**
     * Click routing for header and row views; the three price fields register their own click
     * listener in initEditText.
     */
    private void initClick() {
        setViewClickListener(R.id.tv_confirm, this);
        setViewClickListener(R.id.btn_cancel, this);
        setViewClickListener(R.id.btn_confirm, this);
        setViewClickListener(R.id.tr_return_goods_reason, this);
        setViewClickListener(R.id.tr_gift_type, this);
        setViewClickListener(R.id.tv_price_type, this);
    }

    /**
     * Reads every intent extra before refreshView, because refreshView depends on goodsVo, billing
     * and discountRate. The ratios are read after refreshView so a goodsVo rebuilt there is used.
     * isFirst is cleared only after the fields are filled, and the price, money and gift locks are
     * applied last.
     */
    private void initData() {
        Intent intent = getIntent();
        // -1 when the extra is missing, which matches none of the special page types.
        pageType = intent.getIntExtra("type", -1);
        isBillingReturn = intent.getBooleanExtra("is_billing_return", false);
        loadGiftType();
        // The return-reason row and its list load only for pageType 41 or a billing return;
        // loadGiftType runs in every case.
        if (pageType == 41 || isBillingReturn) {
            loadReturnGoodsReason();
            findViewById(R.id.tr_return_goods_reason).setVisibility(View.VISIBLE);
        }
        orderType = (Order.Type) intent.getSerializableExtra("orderType");
        if (orderType == null) {
            if (isBillingReturn) {
                orderType = Order.Type.returnOrder;
            } else {
                orderType = Order.Type.salesOrder;
            }
        }
        enablePriceChange = intent.getBooleanExtra("enable_price_change", true);
        customerId = intent.getStringExtra("customer_id");
        goodsVo = (GoodsVo) intent.getSerializableExtra("goods");

        billing = (Billing) intent.getSerializableExtra("billing");

        isTruckSale = intent.getBooleanExtra("is_truck_sale", false);
        isUseDiscountRate = intent.getBooleanExtra("is_use_discount_rate", false);
        isPriceChangeByLuQty = intent.getBooleanExtra("is_price_change_by_lu_qty", false);
        manualApproveModifiedPrice = intent.getBooleanExtra("manual_approve_order_modified_price", false);
        approveOrderModifiedPriceControl = intent.getStringExtra("approve_order_modified_price_control");
        manualApproveUnnormalPrice = intent.getBooleanExtra("manual_approve_order_unnormal_price", false);
        approveOrderUnnormalPriceControl = intent.getStringExtra("approve_order_unnormal_price_control");
        manualApproveGift = intent.getBooleanExtra("manual_approve_order_gift", false);
        approveOrderGiftControl = intent.getStringExtra("approve_order_gift_control");
        // Overrides the default of 100; refreshView applies this value only when none of the three
        // details already carries a nonzero rate.
        discountRate = NumberUtils.toBigDecimal(getIntent().getStringExtra("discount"));

        refreshView();

        // Without a goods id there is no recent-price lookup, and both ratios stay at ONE, so unit
        // conversions leave prices unchanged.
        if (goodsVo != null && StringUtils.isNotEmpty(goodsVo.getId())) {
            goodsId = goodsVo.getId();
            loadRecentPrice(customerId);
            luQtyRatio = goodsVo.getLuQty();
            midQtyRatio = goodsVo.getMidQty();
        }
        isFirst = false;
        // Remark comes from the first existing detail in big, center, small order; all details get
        // the same remark back in confirm.
        if (billing != null && billing.getOrderDtlBig() != null) {
            remarkEdit.setText(ObjectUtils.toString(billing.getOrderDtlBig().getRemark()));
        } else if (billing != null && billing.getOrderDtlCenter() != null) {
            remarkEdit.setText(ObjectUtils.toString(billing.getOrderDtlCenter().getRemark()));
        } else if (billing != null && billing.getOrderDtlSmall() != null) {
            remarkEdit.setText(ObjectUtils.toString(billing.getOrderDtlSmall().getRemark()));
        }
        // Price locks apply only outside the return paths. The three checks below run in turn, and
        // each can lock the fields but none unlocks them, so any one of the intent flag, the
        // approval control "1" or the principal setting is enough to lock.
        if (pageType != 41 && !isBillingReturn) {
            if (enablePriceChange) {
                priceBigEdit.setBackgroundResource(R.drawable.et_frame_gray);
                priceCenterEdit.setBackgroundResource(R.drawable.et_frame_gray);
                priceSmallEdit.setBackgroundResource(R.drawable.et_frame_gray);
                priceBigEdit.setFocusable(true);
                priceCenterEdit.setFocusable(true);
                priceSmallEdit.setFocusable(true);
            } else {
                priceBigEdit.setFocusable(false);
                priceCenterEdit.setFocusable(false);
                priceSmallEdit.setFocusable(false);
                priceBigEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                priceCenterEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                priceSmallEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
            }
            if (manualApproveModifiedPrice && StringUtils.isNotEmpty(approveOrderModifiedPriceControl) && approveOrderModifiedPriceControl.equals("1")) {
                priceBigEdit.setFocusable(false);
                priceCenterEdit.setFocusable(false);
                priceSmallEdit.setFocusable(false);
                priceBigEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                priceCenterEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                priceSmallEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
            }

            // BooleanUtils.isFalse is true only for Boolean.FALSE, so a null principal setting
            // leaves the fields as the earlier checks set them.
            if (BooleanUtils.isFalse(PrincipalUtils.getEnablePriceChange(this))) {
                priceBigEdit.setFocusable(false);
                priceCenterEdit.setFocusable(false);
                priceSmallEdit.setFocusable(false);
                priceBigEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                priceCenterEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                priceSmallEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
            }

            // The money field is locked when prices are locked by the intent flag or the approval
            // control and no discount is in use; the principal setting alone does not lock it.
            if ((enablePriceChange == false || (manualApproveModifiedPrice && StringUtils.isNotEmpty(approveOrderModifiedPriceControl) && approveOrderModifiedPriceControl.equals("1"))) && !isUseDiscountRate) {
                moneyEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                moneyEdit.setFocusable(false);
            }
        }
        // Gift locking ignores page type, so it also applies on return pages.
        if (manualApproveGift && StringUtils.isNotEmpty(approveOrderGiftControl) && approveOrderGiftControl.equals("1")) {
            giftBigEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
            giftCenterEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
            giftSmallEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
            giftBigEdit.setFocusable(false);
            giftCenterEdit.setFocusable(false);
            giftSmallEdit.setFocusable(false);
        }
        if (isUseDiscountRate) {
            findViewById(R.id.tr_discount).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tr_discount).setVisibility(View.GONE);
        }
    }

    /**
     * Finds each edit and attaches its watcher before initData runs, so the watchers exist but
     * stay quiet while isFirst is true. Price fields also get click listeners so onClick can
     * explain a locked price.
     */
    private void initEditText() {
        remarkEdit = (EditText) findViewById(R.id.et_remark);
        moneyEdit = (EditText) findViewById(R.id.et_money);
        // Typing money works backwards: the total is split into unit prices when prices are
        // editable, or turned into a discount rate when they are locked.
        moneyEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (!isFirst) {
                    // Cleared money is written back as 0. When prices are editable and not
                    // approval-locked, the three prices are zeroed; otherwise prices are kept and
                    // the discount rates are zeroed.
                    if (s.length() <= 0) {
                        if (enablePriceChange && BooleanUtils.isTrue(PrincipalUtils.getEnablePriceChange(PlaceShipOrderThreeUnitActivity.this))) {
                            if (manualApproveModifiedPrice && StringUtils.isNotEmpty(approveOrderModifiedPriceControl) && approveOrderModifiedPriceControl.equals("1")) {
                                moneyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                bigOrderDtl.setMoney(BigDecimal.ZERO);
                                bigOrderDtl.setDiscountRate(BigDecimal.ZERO);
                                centerOrderDtl.setMoney(BigDecimal.ZERO);
                                centerOrderDtl.setDiscountRate(BigDecimal.ZERO);
                                smallOrderDtl.setMoney(BigDecimal.ZERO);
                                smallOrderDtl.setDiscountRate(BigDecimal.ZERO);
                            } else {
                                moneyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                priceBigEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                priceCenterEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                priceSmallEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                bigOrderDtl.setMoney(BigDecimal.ZERO);
                                bigOrderDtl.setSalePrice(BigDecimal.ZERO);
                                centerOrderDtl.setMoney(BigDecimal.ZERO);
                                centerOrderDtl.setSalePrice(BigDecimal.ZERO);
                                smallOrderDtl.setMoney(BigDecimal.ZERO);
                                smallOrderDtl.setSalePrice(BigDecimal.ZERO);
                            }
                        } else {
                            moneyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                            discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                            bigOrderDtl.setMoney(BigDecimal.ZERO);
                            bigOrderDtl.setDiscountRate(BigDecimal.ZERO);
                            centerOrderDtl.setMoney(BigDecimal.ZERO);
                            centerOrderDtl.setDiscountRate(BigDecimal.ZERO);
                            smallOrderDtl.setMoney(BigDecimal.ZERO);
                            smallOrderDtl.setDiscountRate(BigDecimal.ZERO);
                        }
                        moneyEdit.setSelection(moneyEdit.getText().toString().length());
                    } else if (StringUtils.isNotEmpty(s) && s.equals("-") && (pageType == 41 || (pageType == 2 && isBillingReturn))) {
                        // a lone minus sign is left as typed while entering a return amount
                    } else if (StringUtils.isNotEmpty(s) && s.equals("-") && pageType != 41 && (pageType != 2 || !isBillingReturn)) {
                        moneyEdit.setText("");
                    } else {
                        // Parses the typed money; the boolean passed for the return paths is the
                        // same flag the quantity fields use.
                        BigDecimal billingMoney = formatEditTextData(moneyEdit, s, pageType == 41 || (pageType == 2 && isBillingReturn), FieldLengthLimit.UNIT_PRICE_SCALE);


                        // All three ship quantities are parsed with the same return flag and added
                        // up in small units below.
                        BigDecimal bigShipNum = formatEditTextData(bindNumBigEdit, ObjectUtils.toString(bindNumBigEdit.getText().toString()), pageType == 41 || (pageType == 2 && isBillingReturn));
                        BigDecimal centerShipNum = formatEditTextData(bindNumCenterEdit, ObjectUtils.toString(bindNumCenterEdit.getText().toString()), pageType == 41 || (pageType == 2 && isBillingReturn));
                        BigDecimal smallShipNum = formatEditTextData(bindNumSmallEdit, ObjectUtils.toString(bindNumSmallEdit.getText().toString()), pageType == 41 || (pageType == 2 && isBillingReturn));
                        // Total small units = big × luQtyRatio + center × midQtyRatio + small;
                        // e.g. 2, 1, 3 with ratios 12 and 4 gives 24 + 4 + 3 = 31.
                        BigDecimal shipNum = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigShipNum, luQtyRatio), NumberUtils.multiply(centerShipNum, midQtyRatio)), smallShipNum);

                        // A zero money or zero total falls to the else branch, which resets values
                        // instead of dividing by zero.
                        if (NumberUtils.isNotZero(billingMoney) && NumberUtils.isNotZero(shipNum)) {
                            // Return path: the per-small-unit price is money / total, e.g. 310 /
                            // 31 = 10. The local smallPrice holds that value × midQtyRatio (40)
                            // and goes to the center field; bigPrice = 10 × 12 = 120. The discount
                            // resets to 100.
                            if (pageType == 41 || (pageType == 2 && isBillingReturn)) {
                                BigDecimal salePrice = NumberUtils.divide(billingMoney, shipNum);
                                BigDecimal smallPrice = NumberUtils.multiply(salePrice, midQtyRatio);
                                BigDecimal bigPrice = NumberUtils.multiply(salePrice, luQtyRatio);
                                priceSmallEdit.setText(NumberFormatUtils.formatToDecimal(salePrice));
                                smallOrderDtl.setSalePrice(salePrice);
                                smallOrderDtl.setDiscountRate(new BigDecimal(100));
                                giftSmallDtl.setSalePrice(salePrice);
                                giftSmallDtl.setDiscountRate(new BigDecimal(100));
                                priceCenterEdit.setText(NumberFormatUtils.formatToDecimal(smallPrice));
                                centerOrderDtl.setSalePrice(smallPrice);
                                centerOrderDtl.setDiscountRate(new BigDecimal(100));
                                giftCenterDtl.setSalePrice(smallPrice);
                                giftCenterDtl.setDiscountRate(new BigDecimal(100));
                                priceBigEdit.setText(NumberFormatUtils.formatToDecimal(bigPrice));
                                bigOrderDtl.setSalePrice(bigPrice);
                                bigOrderDtl.setDiscountRate(new BigDecimal(100));
                                giftBigDtl.setSalePrice(bigPrice);
                                giftBigDtl.setDiscountRate(new BigDecimal(100));
                                discountEdit.setText("100");
                            } else {
                                if (enablePriceChange && BooleanUtils.isTrue(PrincipalUtils.getEnablePriceChange(PlaceShipOrderThreeUnitActivity.this))) {
                                    // Approval-locked prices stay as they are, so the typed money
                                    // becomes a discount: money / (total × small price) × 100,
                                    // e.g. 279 / (31 × 10) × 100 = 90.
                                    if (manualApproveModifiedPrice && StringUtils.isNotEmpty(approveOrderModifiedPriceControl) && approveOrderModifiedPriceControl.equals("1")) {
                                        BigDecimal discountRate = NumberUtils.multiply(NumberUtils.divide(billingMoney, NumberUtils.multiply(shipNum, smallOrderDtl.getSalePrice())), new BigDecimal(100));
                                        discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(discountRate));
                                        smallOrderDtl.setDiscountRate(discountRate);
                                        centerOrderDtl.setDiscountRate(discountRate);
                                        bigOrderDtl.setDiscountRate(discountRate);
                                        giftSmallDtl.setDiscountRate(discountRate);
                                        giftCenterDtl.setDiscountRate(discountRate);
                                        giftBigDtl.setDiscountRate(discountRate);
                                    } else {
                                        // Editable prices: the same per-small-unit split as the
                                        // return path, with every discount rate reset to 100 and
                                        // the field set to "100".
                                        BigDecimal salePrice = NumberUtils.divide(billingMoney, shipNum);
                                        BigDecimal smallPrice = NumberUtils.multiply(salePrice, midQtyRatio);
                                        BigDecimal bigPrice = NumberUtils.multiply(salePrice, luQtyRatio);
                                        priceSmallEdit.setText(NumberFormatUtils.formatToDecimal(salePrice));
                                        smallOrderDtl.setSalePrice(salePrice);
                                        smallOrderDtl.setDiscountRate(new BigDecimal(100));
                                        giftSmallDtl.setSalePrice(salePrice);
                                        giftSmallDtl.setDiscountRate(new BigDecimal(100));
                                        priceCenterEdit.setText(NumberFormatUtils.formatToDecimal(smallPrice));
                                        centerOrderDtl.setSalePrice(smallPrice);
                                        centerOrderDtl.setDiscountRate(new BigDecimal(100));
                                        giftCenterDtl.setSalePrice(smallPrice);
                                        giftCenterDtl.setDiscountRate(new BigDecimal(100));
                                        priceBigEdit.setText(NumberFormatUtils.formatToDecimal(bigPrice));
                                        bigOrderDtl.setSalePrice(bigPrice);
                                        bigOrderDtl.setDiscountRate(new BigDecimal(100));
                                        giftBigDtl.setSalePrice(bigPrice);
                                        giftBigDtl.setDiscountRate(new BigDecimal(100));
                                        discountEdit.setText("100");
                                    }
                                } else {
                                    // Prices are not changeable here, so the money is turned into
                                    // a discount rate exactly as in the approval-locked case.
                                    BigDecimal discountRate = NumberUtils.multiply(NumberUtils.divide(billingMoney, NumberUtils.multiply(shipNum, smallOrderDtl.getSalePrice())), new BigDecimal(100));
                                    discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(discountRate));
                                    smallOrderDtl.setDiscountRate(discountRate);
                                    centerOrderDtl.setDiscountRate(discountRate);
                                    bigOrderDtl.setDiscountRate(discountRate);
                                    giftSmallDtl.setDiscountRate(discountRate);
                                    giftCenterDtl.setDiscountRate(discountRate);
                                    giftBigDtl.setDiscountRate(discountRate);
                                }
                            }
                            // Detail money is recomputed from saleQty × price × rate/100, after
                            // which recalcByEditText(moneyEdit) syncs rates but, because the money
                            // field is the source, writes nothing back to it.
                            BigDecimal smallMoney = NumberUtils.multiply(NumberUtils.multiply(smallOrderDtl.getSalePrice(), smallOrderDtl.getSaleQty()), NumberUtils.divide(smallOrderDtl.getDiscountRate(), new BigDecimal(100)));
                            smallOrderDtl.setMoney(smallMoney);
                            BigDecimal centerMoney = NumberUtils.multiply(NumberUtils.multiply(centerOrderDtl.getSalePrice(), centerOrderDtl.getSaleQty()), NumberUtils.divide(centerOrderDtl.getDiscountRate(), new BigDecimal(100)));
                            centerOrderDtl.setMoney(centerMoney);
                            BigDecimal bigMoney = NumberUtils.multiply(NumberUtils.multiply(bigOrderDtl.getSalePrice(), bigOrderDtl.getSaleQty()), NumberUtils.divide(bigOrderDtl.getDiscountRate(), new BigDecimal(100)));
                            bigOrderDtl.setMoney(bigMoney);
                            recalcByEditText(moneyEdit);
                        } else {
                            // Zero money or zero quantity resets in the same two ways as an empty
                            // field: prices when they are editable, discount when they are locked.
                            if (enablePriceChange && BooleanUtils.isTrue(PrincipalUtils.getEnablePriceChange(PlaceShipOrderThreeUnitActivity.this))) {
                                if (manualApproveModifiedPrice && StringUtils.isNotEmpty(approveOrderModifiedPriceControl) && approveOrderModifiedPriceControl.equals("1")) {
                                    moneyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                    smallOrderDtl.setMoney(BigDecimal.ZERO);
                                    centerOrderDtl.setMoney(BigDecimal.ZERO);
                                    bigOrderDtl.setMoney(BigDecimal.ZERO);
                                    discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                    bigOrderDtl.setDiscountRate(BigDecimal.ZERO);
                                    centerOrderDtl.setDiscountRate(BigDecimal.ZERO);
                                    smallOrderDtl.setDiscountRate(BigDecimal.ZERO);
                                } else {
                                    moneyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                    smallOrderDtl.setMoney(BigDecimal.ZERO);
                                    centerOrderDtl.setMoney(BigDecimal.ZERO);
                                    bigOrderDtl.setMoney(BigDecimal.ZERO);
                                    priceBigEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                    priceCenterEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                    priceSmallEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                    bigOrderDtl.setSalePrice(BigDecimal.ZERO);
                                    centerOrderDtl.setSalePrice(BigDecimal.ZERO);
                                    smallOrderDtl.setSalePrice(BigDecimal.ZERO);
                                }
                            } else {
                                moneyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                smallOrderDtl.setMoney(BigDecimal.ZERO);
                                centerOrderDtl.setMoney(BigDecimal.ZERO);
                                bigOrderDtl.setMoney(BigDecimal.ZERO);
                                discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                bigOrderDtl.setDiscountRate(BigDecimal.ZERO);
                                centerOrderDtl.setDiscountRate(BigDecimal.ZERO);
                                smallOrderDtl.setDiscountRate(BigDecimal.ZERO);
                            }
                            moneyEdit.setSelection(moneyEdit.getText().toString().length());
                        }
                    }
                }
            }
        });
        // Price fields: clearing one zeroes that detail's price and money before recalculating;
        // otherwise the parsed price is stored and recalcByEditText updates the other units and
        // the money.
        priceBigEdit = (EditText) findViewById(R.id.et_price_big);
        priceBigEdit.setOnClickListener(this);
        priceBigEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (!isFirst) {
                    if (s.length() <= 0) {
                        moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        bigOrderDtl.setMoney(BigDecimal.ZERO);
                        bigOrderDtl.setSalePrice(BigDecimal.ZERO);
                        recalcByEditText(priceBigEdit);
                    } else {
                        // Minus signs are stripped and the text rewritten unless the page is not a
                        // return page and the text starts with "-".
                        if (pageType == 41 || (pageType == 2 && isBillingReturn) || !s.substring(0, 1).equals("-")) {
                            s = s.replace("-", "");
                            priceBigEdit.setText(ObjectUtils.toString(s));
                            priceBigEdit.setSelection(priceBigEdit.getText().toString().length());
                        }
                        // Parsed at the unit-price scale, the same scale used to show prices
                        // elsewhere.
                        BigDecimal salePrice = formatEditTextData(priceBigEdit, s, FieldLengthLimit.UNIT_PRICE_SCALE);

                        bigOrderDtl.setSalePrice(salePrice);
                        recalcByEditText(priceBigEdit);
                    }
                }
            }
        });
        priceCenterEdit = (EditText) findViewById(R.id.et_price_center);
        priceCenterEdit.setOnClickListener(this);
        priceCenterEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (!isFirst) {
                    if (s.length() <= 0) {
                        moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        centerOrderDtl.setMoney(BigDecimal.ZERO);
                        centerOrderDtl.setSalePrice(BigDecimal.ZERO);
                        recalcByEditText(priceCenterEdit);
                    } else {
                        if (pageType == 41 || (pageType == 2 && isBillingReturn) || !s.substring(0, 1).equals("-")) {
                            s = s.replace("-", "");
                            priceCenterEdit.setText(ObjectUtils.toString(s));
                            priceCenterEdit.setSelection(priceCenterEdit.getText().toString().length());
                        }
                        BigDecimal salePrice = formatEditTextData(priceCenterEdit, s, FieldLengthLimit.UNIT_PRICE_SCALE);

                        centerOrderDtl.setSalePrice(salePrice);
                        recalcByEditText(priceCenterEdit);
                    }
                }
            }
        });
        priceSmallEdit = (EditText) findViewById(R.id.et_price_small);
        priceSmallEdit.setOnClickListener(this);
        priceSmallEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (!isFirst) {
                    if (s.length() <= 0) {
                        moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        smallOrderDtl.setMoney(BigDecimal.ZERO);
                        smallOrderDtl.setSalePrice(BigDecimal.ZERO);
                        recalcByEditText(priceSmallEdit);
                    } else {
                        if (pageType == 41 || (pageType == 2 && isBillingReturn) || !s.substring(0, 1).equals("-")) {
                            s = s.replace("-", "");
                            priceSmallEdit.setText(ObjectUtils.toString(s));
                            priceSmallEdit.setSelection(priceSmallEdit.getText().toString().length());
                        }
                        BigDecimal salePrice = formatEditTextData(priceSmallEdit, s, FieldLengthLimit.UNIT_PRICE_SCALE);

                        smallOrderDtl.setSalePrice(salePrice);
                        recalcByEditText(priceSmallEdit);
                    }
                }
            }
        });
        // Ship quantity fields: the value is stored in the detail's shipQty, and recalcByEditText
        // then reads all three ship texts to rebuild money.
        bindNumBigEdit = (EditText) findViewById(R.id.et_bind_num_big);
        bindNumBigEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (!isFirst) {
                    if (s.length() <= 0) {
                        moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        bigOrderDtl.setMoney(BigDecimal.ZERO);
                        bigOrderDtl.setShipQty(BigDecimal.ZERO);
                        recalcByEditText(bindNumBigEdit);
                    } else {
                        // The return flag passed here is the one the money watcher uses for its
                        // own quantity parsing.
                        BigDecimal shipNum = formatEditTextData(bindNumBigEdit, s, pageType == 41 || (pageType == 2 && isBillingReturn));

                        bigOrderDtl.setShipQty(shipNum);
                        recalcByEditText(bindNumBigEdit);
                    }
                }
            }
        });
        bindNumCenterEdit = (EditText) findViewById(R.id.et_bind_num_center);
        bindNumCenterEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (!isFirst) {
                    if (s.length() <= 0) {
                        moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        centerOrderDtl.setMoney(BigDecimal.ZERO);
                        centerOrderDtl.setShipQty(BigDecimal.ZERO);
                        recalcByEditText(bindNumCenterEdit);
                    } else {
                        BigDecimal shipNum = formatEditTextData(bindNumCenterEdit, s, pageType == 41 || (pageType == 2 && isBillingReturn));

                        centerOrderDtl.setShipQty(shipNum);
                        recalcByEditText(bindNumCenterEdit);
                    }
                }
            }
        });
        bindNumSmallEdit = (EditText) findViewById(R.id.et_bind_num_small);
        bindNumSmallEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (!isFirst) {
                    if (s.length() <= 0) {
                        moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        smallOrderDtl.setMoney(BigDecimal.ZERO);
                        smallOrderDtl.setShipQty(BigDecimal.ZERO);
                        recalcByEditText(bindNumSmallEdit);
                    } else {
                        BigDecimal shipNum = formatEditTextData(bindNumSmallEdit, s, pageType == 41 || (pageType == 2 && isBillingReturn));

                        smallOrderDtl.setShipQty(shipNum);
                        recalcByEditText(bindNumSmallEdit);
                    }
                }
            }
        });
        // Gift fields drop grouping commas first. Clearing one removes the gift on the matching
        // order detail, zeroes the gift ship quantity and skips recalculation. A value sets the
        // gift quantity and rate, and recalcByEditText then re-syncs gift rates from the order
        // details.
        giftBigEdit = (EditText) findViewById(R.id.et_gift_big);
        giftBigEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (!isFirst) {
                    s = s.replaceAll(",", "");
                    if (s.length() <= 0) {
                        bigOrderDtl.setGift(null);
                        giftBigDtl.setShipQty(BigDecimal.ZERO);
                    } else {
                        BigDecimal shipNum = formatEditTextData(giftBigEdit, s, pageType == 41 || (pageType == 2 && isBillingReturn));

                        giftBigDtl.setShipQty(shipNum);
                        giftBigDtl.setDiscountRate(discountRate);
                        recalcByEditText(giftBigEdit);
                    }
                }
            }
        });
        giftCenterEdit = (EditText) findViewById(R.id.et_gift_center);
        giftCenterEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (!isFirst) {
                    s = s.replaceAll(",", "");
                    if (s.length() <= 0) {
                        centerOrderDtl.setGift(null);
                        giftCenterDtl.setShipQty(BigDecimal.ZERO);
                    } else {
                        BigDecimal shipNum = formatEditTextData(giftCenterEdit, s, pageType == 41 || (pageType == 2 && isBillingReturn));

                        giftCenterDtl.setShipQty(shipNum);
                        giftCenterDtl.setDiscountRate(discountRate);
                        recalcByEditText(giftCenterEdit);
                    }
                }
            }
        });
        giftSmallEdit = (EditText) findViewById(R.id.et_gift_small);
        giftSmallEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (!isFirst) {
                    s = s.replaceAll(",", "");
                    if (s.length() <= 0) {
                        smallOrderDtl.setGift(null);
                        giftSmallDtl.setShipQty(BigDecimal.ZERO);
                    } else {
                        BigDecimal shipNum = formatEditTextData(giftSmallEdit, s, pageType == 41 || (pageType == 2 && isBillingReturn));

                        giftSmallDtl.setShipQty(shipNum);
                        giftSmallDtl.setDiscountRate(discountRate);
                        recalcByEditText(giftSmallEdit);
                    }
                }
            }
        });
        // The typed rate is stored in discountRate every time, but only a value within 1..100 is
        // pushed to the three details and recalculated; e.g. typing 150 changes neither the
        // details nor the money.
        discountEdit = (EditText) findViewById(R.id.et_discount);
        discountEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (!isFirst) {
                    if (s.length() > 0) {
                        discountRate = formatEditTextData(discountEdit, s, FieldLengthLimit.UNIT_PRICE_SCALE);
                        if ((discountRate.compareTo(BigDecimal.ONE) == 1 || discountRate.compareTo(BigDecimal.ONE) == 0) && (discountRate.compareTo(new BigDecimal(100)) == -1 || discountRate.compareTo(new BigDecimal(100)) == 0)) {
                            bigOrderDtl.setDiscountRate(discountRate);
                            centerOrderDtl.setDiscountRate(discountRate);
                            smallOrderDtl.setDiscountRate(discountRate);
                            recalcByEditText(discountEdit);
                        }
                    }
                }
            }
        });
        // On focus loss the rate is clamped: empty → 100, below 1 → 1, above 100 → 100, e.g. 0.5
        // becomes 1. The result is then applied to all three details whether or not clamping
        // occurred.
        discountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (discountEdit.getText().toString().trim().length() <= 0) {
                        discountRate = new BigDecimal(100);
                        setDiscountHint(R.string.hundred);
                    } else if (NumberUtils.toBigDecimal(discountEdit.getText().toString().trim()).compareTo(BigDecimal.ONE) == -1) {
                        discountRate = BigDecimal.ONE;
                        setDiscountHint(R.string.keyboard_one);
                    } else if (NumberUtils.toBigDecimal(discountEdit.getText().toString().trim()).compareTo(new BigDecimal(100)) == 1) {
                        discountRate = new BigDecimal(100);
                        setDiscountHint(R.string.hundred);
                    }
                    bigOrderDtl.setDiscountRate(discountRate);
                    centerOrderDtl.setDiscountRate(discountRate);
                    smallOrderDtl.setDiscountRate(discountRate);
                    recalcByEditText(discountEdit);
                }
            }
        });
        // Asks for the soft keyboard on the small ship field after 200 ms from a Timer thread,
        // once the dialog window has been laid out.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) bindNumSmallEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(bindNumSmallEdit, 0);
            }
        }, 200);
    }

    /**
     * Runs before initData; the edits and watchers must exist before refreshView writes into them
     * and before isFirst is cleared.
     */
    private void initView() {
        setTitle(R.string.title_ship_order);
        showBackKey();
        // Sizes the window first so the layout that follows measures against the dialog width.
        initWindow();
        initTextViews();
        initClick();
        initEditText();
    }

    /**
     * Looks up the read-only labels; refreshView and the async callbacks write to them later.
     */
    private void initTextViews() {
        confirmText = (TextView) findViewById(R.id.tv_confirm);
        // The header confirm text is shown here; tapping it leads to validatePriceThenConfirm.
        confirmText.setVisibility(View.VISIBLE);
        goodsNameText = (TextView) findViewById(R.id.txt_goods_name);
        typeBrandSpecText = (TextView) findViewById(R.id.txt_type_brand_spec);
        recentPriceBigText = (TextView) findViewById(R.id.txt_recent_price_big);
        recentPriceCenterText = (TextView) findViewById(R.id.txt_recent_price_center);
        recentPriceSmallText = (TextView) findViewById(R.id.txt_recent_price_small);
        bigUnitText = (TextView) findViewById(R.id.txt_big_unit);
        centerUnitText = (TextView) findViewById(R.id.txt_center_unit);
        smallUnitText = (TextView) findViewById(R.id.txt_small_unit);
        qty1BigText = (TextView) findViewById(R.id.txt_qty1_big);
        qty1CenterText = (TextView) findViewById(R.id.txt_qty1_center);
        qty1SmallText = (TextView) findViewById(R.id.txt_qty1_small);
        qty2BigText = (TextView) findViewById(R.id.txt_qty2_big);
        qty2CenterText = (TextView) findViewById(R.id.txt_qty2_center);
        qty2SmallText = (TextView) findViewById(R.id.txt_qty2_small);

        recentPriceUnitBigText = (TextView) findViewById(R.id.tv_recent_price_unit_big);
        recentPriceUnitCenterText = (TextView) findViewById(R.id.tv_recent_price_unit_center);
        recentPriceUnitSmallText = (TextView) findViewById(R.id.tv_recent_price_unit_small);

        returnReasonText = (TextView) findViewById(R.id.txt_return_goods_reason);
        giftTypeText = (TextView) findViewById(R.id.txt_gift_type);

    }

    /**
     * Scales each detail's stored money by its rate / 100 and stores the result on the billing per
     * unit; it runs last in distributeShipQty, after syncDiscountRates.
     */
    private void setBillingMoney() {
        billing.setBigMoney(NumberUtils.multiply(bigOrderDtl.getMoney(), NumberUtils.divide(bigOrderDtl.getDiscountRate(), new BigDecimal(100))));
        billing.setCenterMoney(NumberUtils.multiply(centerOrderDtl.getMoney(), NumberUtils.divide(centerOrderDtl.getDiscountRate(), new BigDecimal(100))));
        billing.setSmallMoney(NumberUtils.multiply(smallOrderDtl.getMoney(), NumberUtils.divide(smallOrderDtl.getDiscountRate(), new BigDecimal(100))));
    }

    /**
     * Aligns rates by priority: the first nonzero rate among big, center and small is copied to
     * the other order details and to all three gifts. If all three are zero, all six become 100.
     * Example: big 0, center 90 → big, small and gifts all become 90.
     */
    private void syncDiscountRates() {

        if (NumberUtils.isNotZero(bigOrderDtl.getDiscountRate()) || NumberUtils.isNotZero(centerOrderDtl.getDiscountRate()) || NumberUtils.isNotZero(smallOrderDtl.getDiscountRate())) {
            if (NumberUtils.isNotZero(bigOrderDtl.getDiscountRate())) {
                centerOrderDtl.setDiscountRate(bigOrderDtl.getDiscountRate());
                smallOrderDtl.setDiscountRate(bigOrderDtl.getDiscountRate());
                giftBigDtl.setDiscountRate(bigOrderDtl.getDiscountRate());
                giftCenterDtl.setDiscountRate(bigOrderDtl.getDiscountRate());
                giftSmallDtl.setDiscountRate(bigOrderDtl.getDiscountRate());
            } else if (NumberUtils.isNotZero(centerOrderDtl.getDiscountRate())) {
                bigOrderDtl.setDiscountRate(centerOrderDtl.getDiscountRate());
                smallOrderDtl.setDiscountRate(centerOrderDtl.getDiscountRate());
                giftBigDtl.setDiscountRate(centerOrderDtl.getDiscountRate());
                giftCenterDtl.setDiscountRate(centerOrderDtl.getDiscountRate());
                giftSmallDtl.setDiscountRate(centerOrderDtl.getDiscountRate());
            } else if (NumberUtils.isNotZero(smallOrderDtl.getDiscountRate())) {
                bigOrderDtl.setDiscountRate(smallOrderDtl.getDiscountRate());
                centerOrderDtl.setDiscountRate(smallOrderDtl.getDiscountRate());
                giftBigDtl.setDiscountRate(smallOrderDtl.getDiscountRate());
                giftCenterDtl.setDiscountRate(smallOrderDtl.getDiscountRate());
                giftSmallDtl.setDiscountRate(smallOrderDtl.getDiscountRate());
            }
        } else {
            bigOrderDtl.setDiscountRate(new BigDecimal(100));
            centerOrderDtl.setDiscountRate(new BigDecimal(100));
            smallOrderDtl.setDiscountRate(new BigDecimal(100));
            giftBigDtl.setDiscountRate(new BigDecimal(100));
            giftCenterDtl.setDiscountRate(new BigDecimal(100));
            giftSmallDtl.setDiscountRate(new BigDecimal(100));
        }
    }

    /**
     * Checks the unit price against min/max limits, on non-return pages only and only when
     * unnormal-price approval is on. With control "1" an out-of-range price shows a dialog whose
     * yes only dismisses loading, so the order is not confirmed; with "0" yes confirms and no
     * dismisses. Only the first unit with a nonzero sale quantity is checked, in big, center,
     * small order.
     */
    private void validatePriceThenConfirm() {
        if (!(pageType == 41 || isBillingReturn)) {
            if (manualApproveUnnormalPrice && StringUtils.isNotEmpty(approveOrderUnnormalPriceControl) && approveOrderUnnormalPriceControl.equals("1")) {
                // A null big sale price is compared as zero, so with any minimum above zero it
                // counts as under the limit.
                if (bigOrderDtl != null && NumberUtils.isNotZero(bigOrderDtl.getSaleQty())) {
                    BigDecimal bigUnitPrice;
                    if (bigOrderDtl.getSalePrice() != null) {
                        bigUnitPrice = bigOrderDtl.getSalePrice();
                    } else {
                        bigUnitPrice = BigDecimal.ZERO;
                    }
                    BigDecimal bigUnitMinSalePrice = bigOrderDtl.getMinSalePrice();
                    BigDecimal bigUnitMaxSalePrice = bigOrderDtl.getMaxSalePrice();
                    if (bigUnitMinSalePrice != null && bigUnitPrice.compareTo(bigUnitMinSalePrice) == -1) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + bigOrderDtl.getGoodsName() + "的整件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigUnitMinSalePrice) + "！]，不能下单。",
                                R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int resId) {
                                        switch (resId) {
                                            case R.id.tv_yes:
                                                dismissLoading();
                                                break;
                                        }
                                    }
                                });
                    } else if (bigUnitMaxSalePrice != null && bigUnitPrice.compareTo(bigUnitMaxSalePrice) == 1) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + bigOrderDtl.getGoodsName() + "的整件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigUnitMaxSalePrice) + "！]，不能下单。",
                                R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int resId) {
                                        switch (resId) {
                                            case R.id.tv_yes:
                                                dismissLoading();
                                                break;
                                        }
                                    }
                                });
                    } else {
                        confirm();
                    }
                } else if (centerOrderDtl != null && NumberUtils.isNotZero(centerOrderDtl.getSaleQty())) {
                    BigDecimal centerUnitPrice;
                    if (centerOrderDtl.getSalePrice() != null) {
                        centerUnitPrice = centerOrderDtl.getSalePrice();
                    } else {
                        centerUnitPrice = BigDecimal.ZERO;
                    }
                    BigDecimal centerUnitMinSalePrice = centerOrderDtl.getMinSalePrice();
                    BigDecimal centerUnitMaxSalePrice = centerOrderDtl.getMaxSalePrice();
                    // The center detail's limits are scaled as if given per big unit: limit /
                    // luQtyRatio × midQtyRatio, e.g. a limit of 120 with ratios 12 and 4 becomes
                    // 40.
                    if (centerUnitMinSalePrice != null) {
                        centerUnitMinSalePrice = NumberUtils.multiply(NumberUtils.divide(centerUnitMinSalePrice, luQtyRatio), midQtyRatio);
                    }
                    if (centerUnitMaxSalePrice != null) {
                        centerUnitMaxSalePrice = NumberUtils.multiply(NumberUtils.divide(centerUnitMaxSalePrice, luQtyRatio), midQtyRatio);
                    }
                    if (centerUnitMinSalePrice != null && centerUnitPrice.compareTo(centerUnitMinSalePrice) == -1) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + bigOrderDtl.getGoodsName() + "的中包销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerUnitMinSalePrice) + "！]，不能下单。",
                                R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int resId) {
                                        switch (resId) {
                                            case R.id.tv_yes:
                                                dismissLoading();
                                                break;
                                        }
                                    }
                                });
                    } else if (centerUnitMaxSalePrice != null && centerUnitPrice.compareTo(centerUnitMaxSalePrice) == 1) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + bigOrderDtl.getGoodsName() + "的中包销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerUnitMaxSalePrice) + "！]，不能下单。",
                                R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int resId) {
                                        switch (resId) {
                                            case R.id.tv_yes:
                                                dismissLoading();
                                                break;
                                        }
                                    }
                                });
                    } else {
                        confirm();
                    }
                } else if (smallOrderDtl != null && NumberUtils.isNotZero(smallOrderDtl.getSaleQty())) {
                    BigDecimal smallUnitPrice;
                    if (smallOrderDtl.getSalePrice() != null) {
                        smallUnitPrice = smallOrderDtl.getSalePrice();
                    } else {
                        smallUnitPrice = BigDecimal.ZERO;
                    }
                    BigDecimal smallUnitiMinSalePrice = smallOrderDtl.getMinSalePrice();
                    BigDecimal smallUnitiMaxSalePrice = smallOrderDtl.getMaxSalePrice();
                    // Small limits are scaled as big-unit limits divided by luQtyRatio, e.g. 120 /
                    // 12 = 10.
                    if (smallUnitiMinSalePrice != null) {
                        smallUnitiMinSalePrice = NumberUtils.divide(smallUnitiMinSalePrice, luQtyRatio);
                    }
                    if (smallUnitiMaxSalePrice != null) {
                        smallUnitiMaxSalePrice = NumberUtils.divide(smallUnitiMaxSalePrice, luQtyRatio);
                    }
                    if (smallUnitiMinSalePrice != null && smallUnitPrice.compareTo(smallUnitiMinSalePrice) == -1) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + bigOrderDtl.getGoodsName() + "的散件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(smallUnitiMinSalePrice) + "！]，不能下单。",
                                R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int resId) {
                                        switch (resId) {
                                            case R.id.tv_yes:
                                                dismissLoading();
                                                break;
                                        }
                                    }
                                });
                    } else if (smallUnitiMaxSalePrice != null && smallUnitPrice.compareTo(smallUnitiMaxSalePrice) == 1) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + bigOrderDtl.getGoodsName() + "的散件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(smallUnitiMaxSalePrice) + "！]，不能下单。",
                                R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int resId) {
                                        switch (resId) {
                                            case R.id.tv_yes:
                                                dismissLoading();
                                                break;
                                        }
                                    }
                                });
                    } else {
                        confirm();
                    }
                } else {
                    confirm();
                }
            } else if (manualApproveUnnormalPrice && StringUtils.isNotEmpty(approveOrderUnnormalPriceControl) && approveOrderUnnormalPriceControl.equals("0")) {
                if (bigOrderDtl != null && NumberUtils.isNotZero(bigOrderDtl.getSaleQty())) {
                    BigDecimal bigUnitPrice;
                    if (bigOrderDtl.getSalePrice() != null) {
                        bigUnitPrice = bigOrderDtl.getSalePrice();
                    } else {
                        bigUnitPrice = BigDecimal.ZERO;
                    }
                    BigDecimal bigUnitMinSalePrice = bigOrderDtl.getMinSalePrice();
                    BigDecimal bigUnitMaxSalePrice = bigOrderDtl.getMaxSalePrice();
                    if (bigUnitMinSalePrice != null && bigUnitPrice.compareTo(bigUnitMinSalePrice) == -1) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + bigOrderDtl.getGoodsName() + "的整件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigUnitMinSalePrice) + "！]"
                                        + "  是否继续？", R.string.yes, R.string.deny, true,
                                new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int resId) {
                                        switch (resId) {
                                            case R.id.tv_no:
                                                dismissLoading();
                                                break;
                                            case R.id.tv_yes:
                                                confirm();
                                                break;
                                        }
                                    }
                                });
                    } else if (bigUnitMaxSalePrice != null && bigUnitPrice.compareTo(bigUnitMaxSalePrice) == 1) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + bigOrderDtl.getGoodsName() + "的整件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigUnitMaxSalePrice) + "！]"
                                        + "  是否继续？", R.string.yes, R.string.deny, true,
                                new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int resId) {
                                        switch (resId) {
                                            case R.id.tv_no:
                                                dismissLoading();
                                                break;
                                            case R.id.tv_yes:
                                                confirm();
                                                break;
                                        }
                                    }
                                });
                    } else {
                        confirm();
                    }
                } else if (centerOrderDtl != null && NumberUtils.isNotZero(centerOrderDtl.getSaleQty())) {
                    BigDecimal centerUnitPrice;
                    if (centerOrderDtl.getSalePrice() != null) {
                        centerUnitPrice = centerOrderDtl.getSalePrice();
                    } else {
                        centerUnitPrice = BigDecimal.ZERO;
                    }
                    BigDecimal centerUnitMinSalePrice = centerOrderDtl.getMinSalePrice();
                    BigDecimal centerUnitMaxSalePrice = centerOrderDtl.getMaxSalePrice();
                    if (centerUnitMinSalePrice != null) {
                        centerUnitMinSalePrice = NumberUtils.multiply(NumberUtils.divide(centerUnitMinSalePrice, luQtyRatio), midQtyRatio);
                    }
                    if (centerUnitMaxSalePrice != null) {
                        centerUnitMaxSalePrice = NumberUtils.multiply(NumberUtils.divide(centerUnitMaxSalePrice, luQtyRatio), midQtyRatio);
                    }
                    if (centerUnitMinSalePrice != null && centerUnitPrice.compareTo(centerUnitMinSalePrice) == -1) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + centerOrderDtl.getGoodsName() + "的中包销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerUnitMinSalePrice) + "！]"
                                        + "  是否继续？", R.string.yes, R.string.deny, true,
                                new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int resId) {
                                        switch (resId) {
                                            case R.id.tv_no:
                                                dismissLoading();
                                                break;
                                            case R.id.tv_yes:
                                                confirm();
                                                break;
                                        }
                                    }
                                });
                    } else if (centerUnitMaxSalePrice != null && centerUnitPrice.compareTo(centerUnitMaxSalePrice) == 1) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + centerOrderDtl.getGoodsName() + "的中包销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerUnitMaxSalePrice) + "！]"
                                        + "  是否继续？", R.string.yes, R.string.deny, true,
                                new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int resId) {
                                        switch (resId) {
                                            case R.id.tv_no:
                                                dismissLoading();
                                                break;
                                            case R.id.tv_yes:
                                                confirm();
                                                break;
                                        }
                                    }
                                });
                    } else {
                        confirm();
                    }
                } else if (smallOrderDtl != null && NumberUtils.isNotZero(smallOrderDtl.getSaleQty())) {
                    BigDecimal smallUnitPrice;
                    if (smallOrderDtl.getSalePrice() != null) {
                        smallUnitPrice = smallOrderDtl.getSalePrice();
                    } else {
                        smallUnitPrice = BigDecimal.ZERO;
                    }
                    BigDecimal smallUnitiMinSalePrice = smallOrderDtl.getMinSalePrice();
                    BigDecimal smallUnitiMaxSalePrice = smallOrderDtl.getMaxSalePrice();
                    if (smallUnitiMinSalePrice != null) {
                        smallUnitiMinSalePrice = NumberUtils.divide(smallUnitiMinSalePrice, luQtyRatio);
                    }
                    if (smallUnitiMaxSalePrice != null) {
                        smallUnitiMaxSalePrice = NumberUtils.divide(smallUnitiMaxSalePrice, luQtyRatio);
                    }
                    if (smallUnitiMinSalePrice != null && smallUnitPrice.compareTo(smallUnitiMinSalePrice) == -1) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + smallOrderDtl.getGoodsName() + "的散件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(smallUnitiMinSalePrice) + "！]"
                                        + "  是否继续？", R.string.yes, R.string.deny, true,
                                new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int resId) {
                                        switch (resId) {
                                            case R.id.tv_no:
                                                dismissLoading();
                                                break;
                                            case R.id.tv_yes:
                                                confirm();
                                                break;
                                        }
                                    }
                                });
                    } else if (smallUnitiMaxSalePrice != null && smallUnitPrice.compareTo(smallUnitiMaxSalePrice) == 1) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + smallOrderDtl.getGoodsName() + "的散件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(smallUnitiMaxSalePrice) + "！]"
                                        + "  是否继续？", R.string.yes, R.string.deny, true,
                                new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int resId) {
                                        switch (resId) {
                                            case R.id.tv_no:
                                                dismissLoading();
                                                break;
                                            case R.id.tv_yes:
                                                confirm();
                                                break;
                                        }
                                    }
                                });
                    } else {
                        confirm();
                    }
                } else {
                    confirm();
                }
            } else {
                confirm();
            }
        } else {
            confirm();
        }
    }

    /**
     * Makes the three unit prices agree for three-unit and bulk goods. The source is the first
     * unit with a nonzero sale quantity, checked small, then center, then big, and the others are
     * derived with goodsVo's ratios. Each derived price is rounded to the unit-price scale through
     * a format-and-parse round trip. All three price fields are then written, empty for zero.
     */
    private void convertSalePrices() {
        if (goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
            // Small as source: big = small × LuQty and center = small × MidQty, e.g. 10 gives 120
            // and 40 with 12 and 4.
            if (smallOrderDtl != null && NumberUtils.isNotZero(smallOrderDtl.getSaleQty())) {
                BigDecimal bigPrice = NumberUtils.toBigDecimal(NumberFormatUtils.formatToDecimal(NumberUtils.multiply(smallOrderDtl.getSalePrice(), goodsVo.getLuQty()), FieldLengthLimit.UNIT_PRICE_SCALE));
                BigDecimal centerPrice = NumberUtils.toBigDecimal(NumberFormatUtils.formatToDecimal(NumberUtils.multiply(smallOrderDtl.getSalePrice(), goodsVo.getMidQty()), FieldLengthLimit.UNIT_PRICE_SCALE));

                if (bigOrderDtl != null) {
                    bigOrderDtl.setSalePrice(bigPrice);
                }
                if (centerOrderDtl != null) {
                    centerOrderDtl.setSalePrice(centerPrice);
                }
            } else if (centerOrderDtl != null && NumberUtils.isNotZero(centerOrderDtl.getSaleQty())) {
                BigDecimal smallPrice = NumberUtils.toBigDecimal(NumberFormatUtils.formatToDecimal(NumberUtils.divide(centerOrderDtl.getSalePrice(), goodsVo.getMidQty()), FieldLengthLimit.UNIT_PRICE_SCALE));
                BigDecimal bigPrice = NumberUtils.toBigDecimal(NumberFormatUtils.formatToDecimal(NumberUtils.multiply(smallPrice, goodsVo.getLuQty()), FieldLengthLimit.UNIT_PRICE_SCALE));

                if (smallOrderDtl != null) {
                    smallOrderDtl.setSalePrice(smallPrice);
                }

                if (bigOrderDtl != null)
                    bigOrderDtl.setSalePrice(bigPrice);

            } else if (bigOrderDtl != null && NumberUtils.isNotZero(bigOrderDtl.getSaleQty())) {
                BigDecimal smallPrice = NumberUtils.toBigDecimal(NumberFormatUtils.formatToDecimal(NumberUtils.divide(bigOrderDtl.getSalePrice(), goodsVo.getLuQty()), FieldLengthLimit.UNIT_PRICE_SCALE));
                BigDecimal centerPrice = NumberUtils.toBigDecimal(NumberFormatUtils.formatToDecimal(NumberUtils.multiply(smallPrice, goodsVo.getMidQty()), FieldLengthLimit.UNIT_PRICE_SCALE));
                if (smallOrderDtl != null) {
                    smallOrderDtl.setSalePrice(smallPrice);
                }
                if (centerOrderDtl != null) {
                    centerOrderDtl.setSalePrice(centerPrice);
                }
            }
        } else if (goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
            if (smallOrderDtl != null && NumberUtils.isNotZero(smallOrderDtl.getSaleQty())) {
                BigDecimal bigPrice = NumberUtils.toBigDecimal(NumberFormatUtils.formatToDecimal(NumberUtils.multiply(smallOrderDtl.getSalePrice(), goodsVo.getLuQty()), FieldLengthLimit.UNIT_PRICE_SCALE));
                if (bigOrderDtl != null) {
                    bigOrderDtl.setSalePrice(bigPrice);
                }
            } else if (bigOrderDtl != null && NumberUtils.isNotZero(bigOrderDtl.getSaleQty())) {
                BigDecimal smallPrice = NumberUtils.toBigDecimal(NumberFormatUtils.formatToDecimal(NumberUtils.divide(bigOrderDtl.getSalePrice(), goodsVo.getLuQty()), FieldLengthLimit.UNIT_PRICE_SCALE));
                if (smallOrderDtl != null)
                    smallOrderDtl.setSalePrice(smallPrice);
            }
        }
        // These setText calls happen while isFirst is still true during setup, so the price
        // watchers do not react to them.
        priceBigEdit.setText(getEtText(bigOrderDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
        priceCenterEdit.setText(getEtText(centerOrderDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
        priceSmallEdit.setText(getEtText(smallOrderDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
    }

    /**
     * Puts stored ship quantities into the ship fields by matching each detail's ship unit against
     * the goods' big, center and small unit names. A quantity stored in another unit's name lands
     * in that unit's field and also overwrites that unit's detail shipQty. Grouping commas and
     * minus signs are removed, so only the magnitude shows, and zero shows as empty.
     */
    private void fillBindNumTexts() {
        String bigNum = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigOrderDtl.getShipQty()).replaceAll(",", "");
        if (bigNum != null) {
            bigNum = bigNum.replace("-", "");
        }
        String centerNum = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerOrderDtl.getShipQty()).replaceAll(",", "");
        if (centerNum != null) {
            centerNum = centerNum.replace("-", "");
        }
        String smallNum = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(smallOrderDtl.getShipQty()).replaceAll(",", "");
        if (smallNum != null) {
            smallNum = smallNum.replace("-", "");
        }
        // Example: if the big detail's ship unit equals the small unit name, its quantity fills
        // the small field and becomes smallOrderDtl's shipQty; a later detail matching the same
        // unit replaces that text.
        if (bigOrderDtl != null) {
            if (StringUtils.isNotEmpty(bigOrderDtl.getShipUnit()) && StringUtils.isNotEmpty(goodsVo.getLuUnit()) && goodsVo.getLuUnit().equals(bigOrderDtl.getShipUnit())) {
                bindNumBigEdit.setText(getEtText(bigNum));
            } else if (StringUtils.isNotEmpty(bigOrderDtl.getShipUnit()) && StringUtils.isNotEmpty(goodsVo.getMidUnit()) && goodsVo.getMidUnit().equals(bigOrderDtl.getShipUnit())) {
                bindNumCenterEdit.setText(getEtText(bigNum));
                centerOrderDtl.setShipQty(NumberUtils.toBigDecimal(bigNum));
            } else if (StringUtils.isNotEmpty(bigOrderDtl.getShipUnit()) && StringUtils.isNotEmpty(goodsVo.getUnit()) && goodsVo.getUnit().equals(bigOrderDtl.getShipUnit())) {
                bindNumSmallEdit.setText(getEtText(bigNum));
                smallOrderDtl.setShipQty(NumberUtils.toBigDecimal(bigNum));
            }
        }
        if (centerOrderDtl != null) {
            if (StringUtils.isNotEmpty(centerOrderDtl.getShipUnit()) && StringUtils.isNotEmpty(goodsVo.getLuUnit()) && goodsVo.getLuUnit().equals(centerOrderDtl.getShipUnit())) {
                bindNumBigEdit.setText(getEtText(centerNum));
                bigOrderDtl.setShipQty(NumberUtils.toBigDecimal(centerNum));
            } else if (StringUtils.isNotEmpty(centerOrderDtl.getShipUnit()) && StringUtils.isNotEmpty(goodsVo.getMidUnit()) && goodsVo.getMidUnit().equals(centerOrderDtl.getShipUnit())) {
                bindNumCenterEdit.setText(getEtText(centerNum));
            } else if (StringUtils.isNotEmpty(centerOrderDtl.getShipUnit()) && StringUtils.isNotEmpty(goodsVo.getUnit()) && goodsVo.getUnit().equals(centerOrderDtl.getShipUnit())) {
                bindNumSmallEdit.setText(getEtText(centerNum));
                smallOrderDtl.setShipQty(NumberUtils.toBigDecimal(centerNum));
            }
        }
        if (smallOrderDtl != null) {
            if (StringUtils.isNotEmpty(smallOrderDtl.getShipUnit()) && StringUtils.isNotEmpty(goodsVo.getLuUnit()) && goodsVo.getLuUnit().equals(smallOrderDtl.getShipUnit())) {
                bindNumBigEdit.setText(getEtText(smallNum));
                bigOrderDtl.setShipQty(NumberUtils.toBigDecimal(smallNum));
            } else if (StringUtils.isNotEmpty(smallOrderDtl.getShipUnit()) && StringUtils.isNotEmpty(goodsVo.getMidUnit()) && goodsVo.getMidUnit().equals(smallOrderDtl.getShipUnit())) {
                bindNumCenterEdit.setText(getEtText(smallNum));
                centerOrderDtl.setShipQty(NumberUtils.toBigDecimal(smallNum));
            } else if (StringUtils.isNotEmpty(smallOrderDtl.getShipUnit()) && StringUtils.isNotEmpty(goodsVo.getUnit()) && goodsVo.getUnit().equals(smallOrderDtl.getShipUnit())) {
                bindNumSmallEdit.setText(getEtText(smallNum));
            }
        }

        // Cursors go to the end of each ship field so further typing appends.
        bindNumBigEdit.setSelection(bindNumBigEdit.getText().length());
        bindNumCenterEdit.setSelection(bindNumCenterEdit.getText().length());
        bindNumSmallEdit.setSelection(bindNumSmallEdit.getText().length());

    }

    /**
     * Same unit matching as fillBindNumTexts but for gifts; only the text fields are filled, and
     * no gift detail quantity is changed.
     */
    private void fillGiftNumTexts() {
        String bigNum = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(giftBigDtl.getShipQty()).replaceAll(",", "");
        if (bigNum != null) {
            bigNum = bigNum.replace("-", "");
        }
        String centerNum = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(giftCenterDtl.getShipQty()).replaceAll(",", "");
        if (centerNum != null) {
            centerNum = centerNum.replace("-", "");
        }
        String smallNum = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(giftSmallDtl.getShipQty()).replaceAll(",", "");
        if (smallNum != null) {
            smallNum = smallNum.replace("-", "");
        }
        if (giftBigDtl != null) {
            if (StringUtils.isNotEmpty(giftBigDtl.getShipUnit()) && StringUtils.isNotEmpty(goodsVo.getLuUnit()) && goodsVo.getLuUnit().equals(giftBigDtl.getShipUnit())) {
                giftBigEdit.setText(getEtText(bigNum));
            } else if (StringUtils.isNotEmpty(giftBigDtl.getShipUnit()) && StringUtils.isNotEmpty(goodsVo.getMidUnit()) && goodsVo.getMidUnit().equals(giftBigDtl.getShipUnit())) {
                giftCenterEdit.setText(getEtText(bigNum));
            } else if (StringUtils.isNotEmpty(giftBigDtl.getShipUnit()) && StringUtils.isNotEmpty(goodsVo.getUnit()) && goodsVo.getUnit().equals(giftBigDtl.getShipUnit())) {
                giftSmallEdit.setText(getEtText(bigNum));
            }
        }
        if (giftCenterDtl != null) {
            if (StringUtils.isNotEmpty(giftCenterDtl.getShipUnit()) && StringUtils.isNotEmpty(goodsVo.getLuUnit()) && goodsVo.getLuUnit().equals(giftCenterDtl.getShipUnit())) {
                giftBigEdit.setText(getEtText(centerNum));
            } else if (StringUtils.isNotEmpty(giftCenterDtl.getShipUnit()) && StringUtils.isNotEmpty(goodsVo.getMidUnit()) && goodsVo.getMidUnit().equals(giftCenterDtl.getShipUnit())) {
                giftCenterEdit.setText(getEtText(centerNum));
            } else if (StringUtils.isNotEmpty(giftCenterDtl.getShipUnit()) && StringUtils.isNotEmpty(goodsVo.getUnit()) && goodsVo.getUnit().equals(giftCenterDtl.getShipUnit())) {
                giftSmallEdit.setText(getEtText(centerNum));
            }
        }
        if (giftSmallDtl != null) {
            if (StringUtils.isNotEmpty(giftSmallDtl.getShipUnit()) && StringUtils.isNotEmpty(goodsVo.getLuUnit()) && goodsVo.getLuUnit().equals(giftSmallDtl.getShipUnit())) {
                giftBigEdit.setText(getEtText(smallNum));
            } else if (StringUtils.isNotEmpty(giftSmallDtl.getShipUnit()) && StringUtils.isNotEmpty(goodsVo.getMidUnit()) && goodsVo.getMidUnit().equals(giftSmallDtl.getShipUnit())) {
                giftCenterEdit.setText(getEtText(smallNum));
            } else if (StringUtils.isNotEmpty(giftSmallDtl.getShipUnit()) && StringUtils.isNotEmpty(goodsVo.getUnit()) && goodsVo.getUnit().equals(giftSmallDtl.getShipUnit())) {
                giftSmallEdit.setText(getEtText(smallNum));
            }
        }
    }

    /**
     * Hides the rows a sale mode does not use: bulk hides center, entire hides center and small,
     * spare parts hides big and center. Three-unit, null or any other mode hides nothing.
     */
    private void hideUnusedUnitViews() {
        if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
            // all three units stay visible
        } else if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
            centerUnitText.setVisibility(View.GONE);
            qty1CenterText.setVisibility(View.GONE);
            qty2CenterText.setVisibility(View.GONE);
            priceCenterEdit.setVisibility(View.GONE);
            bindNumCenterEdit.setVisibility(View.GONE);
            giftCenterEdit.setVisibility(View.GONE);
        } else if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
            centerUnitText.setVisibility(View.GONE);
            qty1CenterText.setVisibility(View.GONE);
            qty2CenterText.setVisibility(View.GONE);
            priceCenterEdit.setVisibility(View.GONE);
            bindNumCenterEdit.setVisibility(View.GONE);
            giftCenterEdit.setVisibility(View.GONE);
            smallUnitText.setVisibility(View.GONE);
            qty1SmallText.setVisibility(View.GONE);
            qty2SmallText.setVisibility(View.GONE);
            priceSmallEdit.setVisibility(View.GONE);
            bindNumSmallEdit.setVisibility(View.GONE);
            giftSmallEdit.setVisibility(View.GONE);
        } else if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {
            bigUnitText.setVisibility(View.GONE);
            qty1BigText.setVisibility(View.GONE);
            qty2BigText.setVisibility(View.GONE);
            priceBigEdit.setVisibility(View.GONE);
            bindNumBigEdit.setVisibility(View.GONE);
            giftBigEdit.setVisibility(View.GONE);
            centerUnitText.setVisibility(View.GONE);
            qty1CenterText.setVisibility(View.GONE);
            qty2CenterText.setVisibility(View.GONE);
            priceCenterEdit.setVisibility(View.GONE);
            bindNumCenterEdit.setVisibility(View.GONE);
            giftCenterEdit.setVisibility(View.GONE);
        }
    }

    /**
     * Re-splits the typed ship and gift quantities over only the units that were sold, first in
     * small units and then with divideAndRemainder. A remainder that does not fit a sold unit is
     * kept on a sold unit's detail but tagged with a smaller unit's name and priced at that unit's
     * price. It ends by aligning discount rates and setting billing money.
     */
    private void distributeShipQty() {
        BigDecimal bigShip;
        BigDecimal centerShip;
        BigDecimal smallShip;
        BigDecimal bigGift;
        BigDecimal centerGift;
        BigDecimal smallGift;
        // Return paths parse through toMinusBigDecimal and the others through toBigDecimal; the
        // values are captured here before the fields are reset.
        if (pageType == 41 || (pageType == 2 && isBillingReturn)) {
            bigShip = NumberUtils.toMinusBigDecimal(bindNumBigEdit.getText().toString());
            centerShip = NumberUtils.toMinusBigDecimal(bindNumCenterEdit.getText().toString());
            smallShip = NumberUtils.toMinusBigDecimal(bindNumSmallEdit.getText().toString());
            bigGift = NumberUtils.toMinusBigDecimal(giftBigEdit.getText().toString());
            centerGift = NumberUtils.toMinusBigDecimal(giftCenterEdit.getText().toString());
            smallGift = NumberUtils.toMinusBigDecimal(giftSmallEdit.getText().toString());
        } else {
            bigShip = NumberUtils.toBigDecimal(bindNumBigEdit.getText().toString());
            centerShip = NumberUtils.toBigDecimal(bindNumCenterEdit.getText().toString());
            smallShip = NumberUtils.toBigDecimal(bindNumSmallEdit.getText().toString());
            bigGift = NumberUtils.toBigDecimal(giftBigEdit.getText().toString());
            centerGift = NumberUtils.toBigDecimal(giftCenterEdit.getText().toString());
            smallGift = NumberUtils.toBigDecimal(giftSmallEdit.getText().toString());
        }
        // The six fields are reset to "0" after their values are captured, so the locals above are
        // what gets distributed.
        bindNumBigEdit.setText("0");
        bindNumCenterEdit.setText("0");
        bindNumSmallEdit.setText("0");
        giftBigEdit.setText("0");
        giftCenterEdit.setText("0");
        giftSmallEdit.setText("0");
        if (goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
            // When all three units were sold, each typed quantity is kept in its own unit with no
            // conversion.
            if (NumberUtils.isNotZero(bigOrderDtl.getSaleQty()) && NumberUtils.isNotZero(centerOrderDtl.getSaleQty()) && NumberUtils.isNotZero(smallOrderDtl.getSaleQty())) {
                bigOrderDtl.setShipQty(bigShip);
                centerOrderDtl.setShipQty(centerShip);
                smallOrderDtl.setShipQty(smallShip);
                bigOrderDtl.setShipUnit(bigOrderDtl.getSaleUnit());
                centerOrderDtl.setShipUnit(centerOrderDtl.getSaleUnit());
                smallOrderDtl.setShipUnit(smallOrderDtl.getSaleUnit());
                billing.calculateBigShipMoney();
                billing.calculateCenterShipMoney();
                billing.calculateSmallShipMoney();
            } else if (NumberUtils.isNotZero(bigOrderDtl.getSaleQty()) && NumberUtils.isNotZero(centerOrderDtl.getSaleQty())) {
                BigDecimal total = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigShip, goodsVo.getLuQty()), NumberUtils.multiply(centerShip, goodsVo.getMidQty())), smallShip);
                BigDecimal[] bigResult = total.divideAndRemainder(NumberUtils.isNotZero(goodsVo.getLuQty()) ? goodsVo.getLuQty() : BigDecimal.ONE);
                BigDecimal[] centerResult = bigResult[1].divideAndRemainder(NumberUtils.isNotZero(goodsVo.getMidQty()) ? goodsVo.getMidQty() : BigDecimal.ONE);
                if (!NumberUtils.isNotZero(centerResult[1])) {
                    bigOrderDtl.setShipQty(bigResult[0]);
                    bigOrderDtl.setShipUnit(bigOrderDtl.getSaleUnit());
                    billing.calculateBigShipMoney();
                    centerOrderDtl.setShipQty(centerResult[0]);
                    centerOrderDtl.setShipUnit(centerOrderDtl.getSaleUnit());
                    billing.calculateCenterShipMoney();
                } else {
                    bigOrderDtl.setShipQty(bigResult[0]);
                    bigOrderDtl.setShipUnit(bigOrderDtl.getSaleUnit());
                    billing.calculateBigShipMoney();
                    centerOrderDtl.setShipQty(bigResult[1]);
                    centerOrderDtl.setShipUnit(smallOrderDtl.getSaleUnit());
                    billing.setCenterMoney(NumberUtils.multiply(smallOrderDtl.getSalePrice(), centerOrderDtl.getShipQty()));
                }
            } else if (NumberUtils.isNotZero(bigOrderDtl.getSaleQty()) && NumberUtils.isNotZero(smallOrderDtl.getSaleQty())) {
                BigDecimal total = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigShip, goodsVo.getLuQty()), NumberUtils.multiply(centerShip, goodsVo.getMidQty())), smallShip);
                BigDecimal[] bigResult = total.divideAndRemainder(NumberUtils.isNotZero(goodsVo.getLuQty()) ? goodsVo.getLuQty() : BigDecimal.ONE);
                BigDecimal[] centerResult = bigResult[1].divideAndRemainder(NumberUtils.isNotZero(goodsVo.getMidQty()) ? goodsVo.getMidQty() : BigDecimal.ONE);
                if (NumberUtils.isNotZero(centerResult[0]) && !NumberUtils.isNotZero(centerResult[1])) {
                    bigOrderDtl.setShipQty(bigResult[0]);
                    bigOrderDtl.setShipUnit(bigOrderDtl.getSaleUnit());
                    billing.calculateBigShipMoney();
                    smallOrderDtl.setShipQty(centerResult[0]);
                    smallOrderDtl.setShipUnit(centerOrderDtl.getSaleUnit());
                    billing.setSmallMoney(NumberUtils.multiply(centerOrderDtl.getSalePrice(), smallOrderDtl.getShipQty()));
                } else {
                    bigOrderDtl.setShipQty(bigResult[0]);
                    bigOrderDtl.setShipUnit(bigOrderDtl.getSaleUnit());
                    billing.calculateBigShipMoney();
                    smallOrderDtl.setShipQty(bigResult[1]);
                    smallOrderDtl.setShipUnit(smallOrderDtl.getSaleUnit());
                    billing.calculateSmallShipMoney();
                }
            } else if (NumberUtils.isNotZero(centerOrderDtl.getSaleQty()) && NumberUtils.isNotZero(smallOrderDtl.getSaleQty())) {
                BigDecimal total = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigShip, goodsVo.getLuQty()), NumberUtils.multiply(centerShip, goodsVo.getMidQty())), smallShip);
                BigDecimal[] bigResult = total.divideAndRemainder(NumberUtils.isNotZero(goodsVo.getLuQty()) ? goodsVo.getLuQty() : BigDecimal.ONE);
                BigDecimal[] centerResult = bigResult[1].divideAndRemainder(NumberUtils.isNotZero(goodsVo.getMidQty()) ? goodsVo.getMidQty() : BigDecimal.ONE);
                if (NumberUtils.isNotZero(bigResult[0]) && !NumberUtils.isNotZero(centerResult[0])) {
                    centerOrderDtl.setShipQty(bigResult[0]);
                    centerOrderDtl.setShipUnit(bigOrderDtl.getSaleUnit());
                    billing.setCenterMoney(NumberUtils.multiply(bigOrderDtl.getSalePrice(), centerOrderDtl.getShipQty()));
                    smallOrderDtl.setShipQty(centerResult[1]);
                    smallOrderDtl.setShipUnit(smallOrderDtl.getSaleUnit());
                    billing.calculateSmallShipMoney();
                } else if (NumberUtils.isNotZero(bigResult[0]) && NumberUtils.isNotZero(centerResult[0])) {
                    centerResult = total.divideAndRemainder(NumberUtils.isNotZero(goodsVo.getMidQty()) ? goodsVo.getMidQty() : BigDecimal.ONE);
                    centerOrderDtl.setShipQty(centerResult[0]);
                    centerOrderDtl.setShipUnit(centerOrderDtl.getSaleUnit());
                    billing.calculateCenterShipMoney();
                    smallOrderDtl.setShipQty(centerResult[1]);
                    smallOrderDtl.setShipUnit(smallOrderDtl.getSaleUnit());
                    billing.calculateSmallShipMoney();
                } else {
                    centerOrderDtl.setShipQty(centerResult[0]);
                    centerOrderDtl.setShipUnit(centerOrderDtl.getSaleUnit());
                    billing.calculateCenterShipMoney();
                    smallOrderDtl.setShipQty(centerResult[1]);
                    smallOrderDtl.setShipUnit(smallOrderDtl.getSaleUnit());
                    billing.calculateSmallShipMoney();
                }
            } else if (NumberUtils.isNotZero(bigOrderDtl.getSaleQty())) {
                BigDecimal total = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigShip, goodsVo.getLuQty()), NumberUtils.multiply(centerShip, goodsVo.getMidQty())), smallShip);
                BigDecimal[] bigResult = total.divideAndRemainder(NumberUtils.isNotZero(goodsVo.getLuQty()) ? goodsVo.getLuQty() : BigDecimal.ONE);
                BigDecimal[] centerResult = bigResult[1].divideAndRemainder(NumberUtils.isNotZero(goodsVo.getMidQty()) ? goodsVo.getMidQty() : BigDecimal.ONE);
                if (NumberUtils.isNotZero(centerResult[1])) {
                    bigOrderDtl.setShipQty(total);
                    bigOrderDtl.setShipUnit(smallOrderDtl.getSaleUnit());
                    billing.setBigMoney(NumberUtils.multiply(smallOrderDtl.getSalePrice(), bigOrderDtl.getShipQty()));
                } else {
                    if (NumberUtils.isNotZero(centerResult[0])) {
                        centerResult = total.divideAndRemainder(NumberUtils.isNotZero(goodsVo.getMidQty()) ? goodsVo.getMidQty() : BigDecimal.ONE);
                        bigOrderDtl.setShipQty(centerResult[0]);
                        bigOrderDtl.setShipUnit(centerOrderDtl.getSaleUnit());
                        billing.setBigMoney(NumberUtils.multiply(centerOrderDtl.getSalePrice(), bigOrderDtl.getShipQty()));
                    } else {
                        bigOrderDtl.setShipQty(bigResult[0]);
                        bigOrderDtl.setShipUnit(bigOrderDtl.getSaleUnit());
                        billing.calculateBigShipMoney();
                    }
                }
            } else if (NumberUtils.isNotZero(centerOrderDtl.getSaleQty())) {
                BigDecimal total = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigShip, goodsVo.getLuQty()), NumberUtils.multiply(centerShip, goodsVo.getMidQty())), smallShip);
                BigDecimal[] bigResult = total.divideAndRemainder(NumberUtils.isNotZero(goodsVo.getLuQty()) ? goodsVo.getLuQty() : BigDecimal.ONE);
                BigDecimal[] centerResult = bigResult[1].divideAndRemainder(NumberUtils.isNotZero(goodsVo.getMidQty()) ? goodsVo.getMidQty() : BigDecimal.ONE);
                if (NumberUtils.isNotZero(centerResult[1])) {
                    centerOrderDtl.setShipQty(total);
                    centerOrderDtl.setShipUnit(smallOrderDtl.getSaleUnit());
                    billing.setCenterMoney(NumberUtils.multiply(smallOrderDtl.getSalePrice(), centerOrderDtl.getShipQty()));
                } else {
                    centerResult = total.divideAndRemainder(NumberUtils.isNotZero(goodsVo.getMidQty()) ? goodsVo.getMidQty() : BigDecimal.ONE);
                    centerOrderDtl.setShipQty(centerResult[0]);
                    centerOrderDtl.setShipUnit(centerOrderDtl.getSaleUnit());
                    billing.calculateCenterShipMoney();
                }
            } else {
                BigDecimal total = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigShip, goodsVo.getLuQty()), NumberUtils.multiply(centerShip, goodsVo.getMidQty())), smallShip);
                smallOrderDtl.setShipQty(total);
                smallOrderDtl.setShipUnit(smallOrderDtl.getSaleUnit());
                billing.calculateSmallShipMoney();
            }

        } else if (goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
            if (NumberUtils.isNotZero(bigOrderDtl.getSaleQty()) && NumberUtils.isNotZero(smallOrderDtl.getSaleQty())) {
                bigOrderDtl.setShipQty(bigShip);
                smallOrderDtl.setShipQty(smallShip);
                billing.calculateBigShipMoney();
                billing.calculateSmallShipMoney();
            } else if (NumberUtils.isNotZero(bigOrderDtl.getSaleQty())) {
                BigDecimal total = NumberUtils.add(NumberUtils.multiply(bigShip, goodsVo.getLuQty()), smallShip);
                BigDecimal[] bigResult = total.divideAndRemainder(NumberUtils.isNotZero(goodsVo.getLuQty()) ? goodsVo.getLuQty() : BigDecimal.ONE);
                if (NumberUtils.isNotZero(bigResult[1])) {
                    bigOrderDtl.setShipQty(total);
                    bigOrderDtl.setShipUnit(smallOrderDtl.getSaleUnit());
                    billing.setBigMoney(NumberUtils.multiply(smallOrderDtl.getSalePrice(), bigOrderDtl.getShipQty()));
                } else {
                    bigOrderDtl.setShipQty(bigResult[0]);
                    bigOrderDtl.setShipUnit(bigOrderDtl.getSaleUnit());
                    billing.calculateBigShipMoney();
                }
            } else if (NumberUtils.isNotZero(smallOrderDtl.getSaleQty())) {
                BigDecimal total = NumberUtils.add(NumberUtils.multiply(bigShip, goodsVo.getLuQty()), smallShip);
                BigDecimal[] bigResult = total.divideAndRemainder(NumberUtils.isNotZero(goodsVo.getLuQty()) ? goodsVo.getLuQty() : BigDecimal.ONE);
                if (NumberUtils.isNotZero(bigResult[1])) {
                    smallOrderDtl.setShipQty(total);
                    billing.calculateSmallShipMoney();
                } else {
                    // Small-only bulk sale with an exact multiple ships on the small detail in the
                    // big unit, priced at the big price.
                    smallOrderDtl.setShipQty(bigResult[0]);
                    smallOrderDtl.setShipUnit(bigOrderDtl.getSaleUnit());
                    billing.setSmallMoney(NumberUtils.multiply(bigOrderDtl.getSalePrice(), smallOrderDtl.getShipQty()));
                }
            }
        } else if (goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
            bigOrderDtl.setShipQty(bigShip);
            billing.calculateBigShipMoney();
        } else {
            smallOrderDtl.setShipQty(smallShip);
            billing.calculateSmallShipMoney();
        }
        // 赠品分配多包装规格
        if (goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
            if (NumberUtils.isNotZero(giftBigDtl.getSaleQty()) && NumberUtils.isNotZero(giftCenterDtl.getSaleQty()) && NumberUtils.isNotZero(giftSmallDtl.getSaleQty())) {
                giftBigDtl.setShipQty(bigGift);
                giftCenterDtl.setShipQty(centerGift);
                giftSmallDtl.setShipQty(smallGift);
            } else if (NumberUtils.isNotZero(giftBigDtl.getSaleQty()) && NumberUtils.isNotZero(giftCenterDtl.getSaleQty())) {
                BigDecimal total = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigGift, goodsVo.getLuQty()), NumberUtils.multiply(centerGift, goodsVo.getMidQty())), smallGift);
                BigDecimal[] bigResult = total.divideAndRemainder(NumberUtils.isNotZero(goodsVo.getLuQty()) ? goodsVo.getLuQty() : BigDecimal.ONE);
                BigDecimal[] centerResult = bigResult[1].divideAndRemainder(NumberUtils.isNotZero(goodsVo.getMidQty()) ? goodsVo.getMidQty() : BigDecimal.ONE);
                if (!NumberUtils.isNotZero(centerResult[1])) {
                    giftBigDtl.setShipQty(bigResult[0]);
                    giftCenterDtl.setShipQty(centerResult[0]);
                } else {
                    giftBigDtl.setShipQty(bigResult[0]);
                    giftCenterDtl.setShipQty(bigResult[1]);
                    giftCenterDtl.setShipUnit(giftSmallDtl.getSaleUnit());
                }
            } else if (NumberUtils.isNotZero(giftBigDtl.getSaleQty()) && NumberUtils.isNotZero(giftSmallDtl.getSaleQty())) {
                BigDecimal total = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigGift, goodsVo.getLuQty()), NumberUtils.multiply(centerGift, goodsVo.getMidQty())), smallGift);
                BigDecimal[] bigResult = total.divideAndRemainder(NumberUtils.isNotZero(goodsVo.getLuQty()) ? goodsVo.getLuQty() : BigDecimal.ONE);
                BigDecimal[] centerResult = bigResult[1].divideAndRemainder(NumberUtils.isNotZero(goodsVo.getMidQty()) ? goodsVo.getMidQty() : BigDecimal.ONE);
                if (NumberUtils.isNotZero(centerResult[0]) && !NumberUtils.isNotZero(centerResult[1])) {
                    giftBigDtl.setShipQty(bigResult[0]);
                    giftSmallDtl.setShipQty(centerResult[0]);
                    giftSmallDtl.setShipUnit(giftCenterDtl.getSaleUnit());
                } else {
                    giftBigDtl.setShipQty(bigResult[0]);
                    giftSmallDtl.setShipQty(bigResult[1]);
                }
            } else if (NumberUtils.isNotZero(giftCenterDtl.getSaleQty()) && NumberUtils.isNotZero(giftSmallDtl.getSaleQty())) {
                BigDecimal total = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigGift, goodsVo.getLuQty()), NumberUtils.multiply(centerGift, goodsVo.getMidQty())), smallGift);
                BigDecimal[] bigResult = total.divideAndRemainder(NumberUtils.isNotZero(goodsVo.getLuQty()) ? goodsVo.getLuQty() : BigDecimal.ONE);
                BigDecimal[] centerResult = bigResult[1].divideAndRemainder(NumberUtils.isNotZero(goodsVo.getMidQty()) ? goodsVo.getMidQty() : BigDecimal.ONE);
                if (NumberUtils.isNotZero(bigResult[0]) && !NumberUtils.isNotZero(centerResult[0])) {
                    giftCenterDtl.setShipQty(bigResult[0]);
                    giftCenterDtl.setShipUnit(bigOrderDtl.getSaleUnit());
                    giftSmallDtl.setShipQty(centerResult[1]);
                } else if (NumberUtils.isNotZero(bigResult[0]) && NumberUtils.isNotZero(centerResult[0])) {
                    centerResult = total.divideAndRemainder(NumberUtils.isNotZero(goodsVo.getMidQty()) ? goodsVo.getMidQty() : BigDecimal.ONE);
                    giftCenterDtl.setShipQty(centerResult[0]);
                    giftSmallDtl.setShipQty(centerResult[1]);
                } else {
                    giftCenterDtl.setShipQty(centerResult[0]);
                    giftSmallDtl.setShipQty(centerResult[1]);
                }
            } else if (NumberUtils.isNotZero(giftBigDtl.getSaleQty())) {
                BigDecimal total = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigGift, goodsVo.getLuQty()), NumberUtils.multiply(centerGift, goodsVo.getMidQty())), smallGift);
                BigDecimal[] bigResult = total.divideAndRemainder(NumberUtils.isNotZero(goodsVo.getLuQty()) ? goodsVo.getLuQty() : BigDecimal.ONE);
                BigDecimal[] centerResult = bigResult[1].divideAndRemainder(NumberUtils.isNotZero(goodsVo.getMidQty()) ? goodsVo.getMidQty() : BigDecimal.ONE);
                if (NumberUtils.isNotZero(centerResult[1])) {
                    giftBigDtl.setShipQty(total);
                    giftBigDtl.setShipUnit(giftSmallDtl.getSaleUnit());
                } else if (NumberUtils.isNotZero(centerResult[0])) {
                    centerResult = total.divideAndRemainder(NumberUtils.isNotZero(goodsVo.getMidQty()) ? goodsVo.getMidQty() : BigDecimal.ONE);
                    giftBigDtl.setShipQty(centerResult[0]);
                    giftBigDtl.setShipUnit(giftCenterDtl.getSaleUnit());
                } else {
                    giftBigDtl.setShipQty(bigResult[0]);
                    giftBigDtl.setShipUnit(giftBigDtl.getSaleUnit());
                }
            } else if (NumberUtils.isNotZero(giftCenterDtl.getSaleQty())) {
                BigDecimal total = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigGift, goodsVo.getLuQty()), NumberUtils.multiply(centerGift, goodsVo.getMidQty())), smallGift);
                BigDecimal[] bigResult = total.divideAndRemainder(NumberUtils.isNotZero(goodsVo.getLuQty()) ? goodsVo.getLuQty() : BigDecimal.ONE);
                BigDecimal[] centerResult = bigResult[1].divideAndRemainder(NumberUtils.isNotZero(goodsVo.getMidQty()) ? goodsVo.getMidQty() : BigDecimal.ONE);
                if (NumberUtils.isNotZero(centerResult[1])) {
                    giftCenterDtl.setShipQty(total);
                    giftCenterDtl.setShipUnit(giftSmallDtl.getSaleUnit());
                } else {
                    centerResult = total.divideAndRemainder(NumberUtils.isNotZero(goodsVo.getMidQty()) ? goodsVo.getMidQty() : BigDecimal.ONE);
                    giftCenterDtl.setShipQty(centerResult[0]);
                    giftCenterDtl.setShipUnit(giftCenterDtl.getSaleUnit());
                }
            } else {
                BigDecimal total = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigGift, goodsVo.getLuQty()), NumberUtils.multiply(centerGift, goodsVo.getMidQty())), smallGift);
                giftSmallDtl.setShipQty(total);
            }
        } else if (goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
            if (NumberUtils.isNotZero(giftBigDtl.getSaleQty()) && NumberUtils.isNotZero(giftSmallDtl.getSaleQty())) {
                giftBigDtl.setShipQty(bigGift);
                giftSmallDtl.setShipQty(smallGift);
            } else if (NumberUtils.isNotZero(giftBigDtl.getSaleQty())) {
                BigDecimal total = NumberUtils.add(NumberUtils.multiply(bigGift, goodsVo.getLuQty()), smallGift);
                BigDecimal[] bigResult = total.divideAndRemainder(NumberUtils.isNotZero(goodsVo.getLuQty()) ? goodsVo.getLuQty() : BigDecimal.ONE);
                if (NumberUtils.isNotZero(bigResult[1])) {
                    giftBigDtl.setShipQty(total);
                    giftBigDtl.setShipUnit(giftSmallDtl.getSaleUnit());
                } else {
                    giftBigDtl.setShipQty(bigResult[0]);
                    giftBigDtl.setShipUnit(giftBigDtl.getSaleUnit());
                }
            } else if (NumberUtils.isNotZero(giftSmallDtl.getSaleQty())) {
                BigDecimal total = NumberUtils.add(NumberUtils.multiply(bigGift, goodsVo.getLuQty()), smallGift);
                BigDecimal[] bigResult = total.divideAndRemainder(NumberUtils.isNotZero(goodsVo.getLuQty()) ? goodsVo.getLuQty() : BigDecimal.ONE);
                if (NumberUtils.isNotZero(bigResult[1])) {
                    giftSmallDtl.setShipQty(total);
                } else {
                    giftSmallDtl.setShipQty(bigResult[0]);
                    giftSmallDtl.setShipUnit(giftBigDtl.getSaleUnit());
                }
            }
        } else if (goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
            giftBigDtl.setShipQty(bigGift);
        } else {
            giftSmallDtl.setShipQty(smallGift);
        }
        // Rates are aligned before billing money is set, so every unit is scaled by the same rate.
        syncDiscountRates();
        setBillingMoney();

    }

    /**
     * Fills the page from the billing. If no goods came in the intent, a GoodsVo is rebuilt from
     * the billing's detail fields. Each of the six details is taken from the billing or created by
     * OrderUtils. Ship quantities and prices are filled, the starting discount is chosen, and the
     * total money is shown. Runs during setup with isFirst true.
     */
    private void refreshView() {
        if (goodsVo == null && (billing != null && billing.haveData())) {
            OrderDtlVo orderDtl = billing.getOrderDtl();
            goodsVo = new GoodsVo();
            goodsVo.setId(orderDtl.getGoods());
            goodsVo.setName(orderDtl.getGoodsName());
            goodsVo.setHasStockDtl(orderDtl.getHasStockDtl());
            goodsVo.setOrderQty(orderDtl.getOrderQty());
            goodsVo.setLuOrderQty(orderDtl.getLuOrderQty());
            goodsVo.setQty(orderDtl.getQty());
            goodsVo.setLuQty(orderDtl.getLuQty());
            goodsVo.setPrice(orderDtl.getPrice());
            goodsVo.setLuPrice(orderDtl.getLuPrice());
            goodsVo.setUnit(orderDtl.getUnit());
            goodsVo.setLuUnit(orderDtl.getLuUnit());
            goodsVo.setCategoryName(orderDtl.getCategoryName());
            goodsVo.setBrandName(orderDtl.getBrandName());
            goodsVo.setSpec(orderDtl.getSpec());
            goodsVo.setCode(orderDtl.getCode());
            goodsVo.setBarcode(orderDtl.getBarcode());
            goodsVo.setHeaderImageUrl(orderDtl.getHeaderImageUrl());
            goodsVo.setEnableMultiUnit(orderDtl.getEnableMultiUnit());
            goodsVo.setMinSalePrice(orderDtl.getMinSalePrice());
            goodsVo.setMaxSalePrice(orderDtl.getMaxSalePrice());
        }
        if (goodsVo != null) {
            goodsNameText.setText(ObjectUtils.toString(goodsVo.getName()));
            typeBrandSpecText.setText(getTypeBrandSpec());
            TextView qty1Text = ((TextView) findViewById(R.id.tv_qty1));
            TextView qty2Text = ((TextView) findViewById(R.id.tv_qty2));
            // Quantity labels reset to "0" so a missing billing leaves no stale numbers.
            qty1BigText.setText("0");
            qty1CenterText.setText("0");
            qty1SmallText.setText("0");
            qty2BigText.setText("0");
            qty2CenterText.setText("0");
            qty2SmallText.setText("0");
            if (billing != null) {
                // A detail missing from the billing is created from the goods, so from here on the
                // three order details are non-null whenever billing is.
                bigOrderDtl = (billing.getOrderDtlBig() != null) ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goodsVo);
                // The recent-price labels start with the detail sale prices; loadRecentPrice
                // replaces them once its task returns.
                recentPriceBigText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(bigOrderDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
                qty1BigText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigOrderDtl.getSaleQty()));
                centerOrderDtl = (billing.getOrderDtlCenter() != null) ? billing.getOrderDtlCenter() : OrderUtils.getOrderDtlCenter(goodsVo);
                recentPriceCenterText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(centerOrderDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
                qty1CenterText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerOrderDtl.getSaleQty()));

                smallOrderDtl = (billing.getOrderDtlSmall() != null) ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goodsVo);
                recentPriceSmallText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(smallOrderDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
                qty1SmallText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(smallOrderDtl.getSaleQty()));

                // Ship quantities are placed before prices are converted, and gift quantities
                // after the gift details are assigned below.
                fillBindNumTexts();
                convertSalePrices();
                // The "is_default_big_num_print" preference, default true, decides whether the big
                // or the small ship field gets focus first.
                if (SharedPreferencesUtils.getBoolean(this, "user", "is_default_big_num_print", true)) {
                    bindNumBigEdit.requestFocus();
                } else {
                    bindNumSmallEdit.requestFocus();
                }
                // The starting discount is the first nonzero rate in big, center, small order;
                // with none, the intent discount is applied to all three. lastDiscountRate records
                // the starting value either way for confirm's change check.
                if (NumberUtils.isNotZero(bigOrderDtl.getDiscountRate())) {
                    discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigOrderDtl.getDiscountRate()));
                    discountRate = bigOrderDtl.getDiscountRate();
                    lastDiscountRate = bigOrderDtl.getDiscountRate();
                } else if (NumberUtils.isNotZero(centerOrderDtl.getDiscountRate())) {
                    discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerOrderDtl.getDiscountRate()));
                    discountRate = centerOrderDtl.getDiscountRate();
                    lastDiscountRate = centerOrderDtl.getDiscountRate();
                } else if (NumberUtils.isNotZero(smallOrderDtl.getDiscountRate())) {
                    discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(smallOrderDtl.getDiscountRate()));
                    discountRate = smallOrderDtl.getDiscountRate();
                    lastDiscountRate = smallOrderDtl.getDiscountRate();
                } else {
                    discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(discountRate));
                    lastDiscountRate = discountRate;
                    bigOrderDtl.setDiscountRate(discountRate);
                    centerOrderDtl.setDiscountRate(discountRate);
                    smallOrderDtl.setDiscountRate(discountRate);
                }

                giftBigDtl = (billing.getGiftBig() != null) ? billing.getGiftBig() : OrderUtils.getGiftBig(goodsVo);
                qty2BigText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(giftBigDtl.getSaleQty()));

                giftCenterDtl = (billing.getGiftCenter() != null) ? billing.getGiftCenter() : OrderUtils.getGiftCenter(goodsVo);
                qty2CenterText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(giftCenterDtl.getSaleQty()));

                giftSmallDtl = (billing.getGiftSmall() != null) ? billing.getGiftSmall() : OrderUtils.getGiftSmall(goodsVo);
                qty2SmallText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(giftSmallDtl.getSaleQty()));

                fillGiftNumTexts();
                // Initial money is the sum of the three details' stored money, not a
                // recomputation.
                BigDecimal money = NumberUtils.add(NumberUtils.add(bigOrderDtl.getMoney(), centerOrderDtl.getMoney()), smallOrderDtl.getMoney());
                moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(money));
                setShowPriceUnit(bigOrderDtl.getSaleUnit(), centerOrderDtl.getSaleUnit(), smallOrderDtl.getSaleUnit());
            }
            // Unused unit rows are hidden after the fields are filled, so hidden fields may still
            // hold values.
            if (goodsVo != null) {
                hideUnusedUnitViews();
            }
        }
    }

    /**
     * Removes grouping commas and returns an empty string when the value is zero, so an edit shows
     * blank instead of "0".
     */
    public String getEtText(String bigNum) {
        String num = bigNum.replaceAll(",", "");
        if (!NumberUtils.isNotZero(num)) {
            return "";
        } else {
            return num;
        }
    }

    /**
     * Formats at the optional scale without grouping commas; zero gives an empty string.
     */
    public String getEtText(BigDecimal decimal, int... scale) {
        if (NumberUtils.isNotZero(decimal)) {

            return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(decimal, scale).replaceAll(",", "");
        } else {
            return "";
        }
    }

    /**
     * Joins category, brand and spec with "/", dropping empty parts; without a spec the trailing
     * slash is removed, e.g. category A and brand B give "A/B".
     */
    public String getTypeBrandSpec() {
        String typeBrandSpec = "";
        if (StringUtils.isNotEmpty(goodsVo.getCategoryName())) {
            typeBrandSpec = goodsVo.getCategoryName() + "/";
        }
        if (StringUtils.isNotEmpty(goodsVo.getBrandName())) {
            typeBrandSpec = typeBrandSpec + goodsVo.getBrandName() + "/";
        }
        if (StringUtils.isNotEmpty(goodsVo.getSpec())) {
            typeBrandSpec = typeBrandSpec + goodsVo.getSpec();
        } else {
            if (typeBrandSpec.length() > 0) {
                typeBrandSpec = typeBrandSpec.substring(0, typeBrandSpec.length() - 1);
            }
        }
        return typeBrandSpec;
    }

    /**
     * Sizes the activity window to 90% of the screen width and centers it, so the page shows as a
     * dialog.
     */
    public void initWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = (int) (ScreenInfo.WIDTH * 0.9);
        window.setAttributes(attributes);
        window.setGravity(Gravity.CENTER);
    }

    /**
     * Loads gift type names; on success settingSelector rebuilds the selectors, and other statuses
     * go to AsyncTaskUtils.handleMessage.
     */
    public void loadGiftType() {
        LoadGiftTypeListAsyncTask task = new LoadGiftTypeListAsyncTask(this);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGiftTypeListAsyncTaskResult>() {

            @Override
            public void action(LoadGiftTypeListAsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        giftTypes = result.getGiftTypes();
                        settingSelector();
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(PlaceShipOrderThreeUnitActivity.this, result, 6);
                        break;
                }
            }
        });
        task.execute();
    }

    /**
     * Loaded only on return pages; on success it also calls settingSelector, which rebuilds
     * whichever lists have arrived.
     */
    public void loadReturnGoodsReason() {
        final LoadReturnReasonListAsyncTask task = new LoadReturnReasonListAsyncTask(this);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadReturnReasonListAsyncTaskResult>() {
            @Override
            public void action(LoadReturnReasonListAsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        returnReasons = result.getReturnReasons();
                        settingSelector();
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(PlaceShipOrderThreeUnitActivity.this, result, 6);
                        break;
                }
            }
        });
        task.execute();
    }


    /**
     * Handles the two selectors by result name and the price selector (request 33) by a returned
     * GoodsVo; cancelled results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String name = data.getStringExtra("name");
            if (requestCode == Common.RETURN_GOODS_REASON) {
                if (name != null) {
                    returnReasonText.setText(name);
                }
            } else if (requestCode == Common.GIFT_TYPE) {
                if (name != null) {
                    giftTypeText.setText(name);
                }
            } else if (requestCode == 33) {
                // The local goodsVo here is the selector's goods and hides the field; which price
                // fields are written depends on its sale mode.
                GoodsVo goodsVo = (GoodsVo) data.getSerializableExtra("goods");
                if (goodsVo != null) {
                    // The source is kept so the next price-selector launch starts from it.
                    priceSource = goodsVo.getPriceSource().toString();
                    if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                        priceBigEdit.setText(NumberFormatUtils.formatToDecimal(goodsVo.getLuPrice()));
                        priceCenterEdit.setText(NumberFormatUtils.formatToDecimal(goodsVo.getMidPrice()));
                        priceSmallEdit.setText(NumberFormatUtils.formatToDecimal(goodsVo.getPrice()));
                        priceBigEdit.setSelection(priceBigEdit.getText().toString().length());
                        priceCenterEdit.setSelection(priceCenterEdit.getText().toString().length());
                        priceSmallEdit.setSelection(priceSmallEdit.getText().toString().length());
                    } else if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                        priceBigEdit.setText(NumberFormatUtils.formatToDecimal(goodsVo.getLuPrice()));
                        priceSmallEdit.setText(NumberFormatUtils.formatToDecimal(goodsVo.getPrice()));
                        priceBigEdit.setSelection(priceBigEdit.getText().toString().length());
                        priceSmallEdit.setSelection(priceSmallEdit.getText().toString().length());
                    } else if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                        priceBigEdit.setText(NumberFormatUtils.formatToDecimal(goodsVo.getLuPrice()));
                        priceBigEdit.setSelection(priceBigEdit.getText().toString().length());
                    } else if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {
                        priceSmallEdit.setText(NumberFormatUtils.formatToDecimal(goodsVo.getLuPrice()));
                        priceSmallEdit.setSelection(priceSmallEdit.getText().toString().length());
                    }
                }
            }
        }
    }

    /**
     * Dispatches clicks by view id; the price fields reach here only through the click listeners
     * set in initEditText.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_price_type:
                Bundle bundle = new Bundle();
                bundle.putString("customer_id", customerId);
                bundle.putString("goods_id", goodsId);
                // Entire-sales goods have only a big price, so that value is preselected; all
                // other modes send the small price.
                if (goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                    bundle.putString("select_value", ObjectUtils.toString(priceBigEdit.getText().toString()));
                } else {
                    bundle.putString("select_value", ObjectUtils.toString(priceSmallEdit.getText().toString()));
                }
                bundle.putString("price_source", priceSource);
                startActivityForResult(GoodsPriceSelectActivity.class, bundle, 33);
                break;
            case R.id.et_price_big:
            case R.id.et_price_center:
            case R.id.et_price_small:
                // A price-field tap only shows a toast when prices are locked by the intent flag,
                // the principal setting or approval control "1"; focusability already blocks the
                // edit itself.
                if (!(enablePriceChange && !BooleanUtils.isFalse(PrincipalUtils.getEnablePriceChange(PlaceShipOrderThreeUnitActivity.this))) || (manualApproveModifiedPrice && StringUtils.isNotEmpty(approveOrderModifiedPriceControl) && approveOrderModifiedPriceControl.equals("1"))) {
                    ToastUtils.showLong(R.string.toast_this_goods_not_update_price);
                }

                break;
            case R.id.tr_gift_type:
                startSelector(R.string.title_select_gift_type, giftTypeText.getText().toString(), giftTypeSelectors, Common.GIFT_TYPE);
                break;
            case R.id.tr_return_goods_reason:
                startSelector(R.string.title_select_return_goods_reason, returnReasonText.getText().toString(), returnReasonSelectors, Common.RETURN_GOODS_REASON);
                break;
            case R.id.btn_cancel:
                finish();
                break;
            // Confirm goes through the price-limit check first, which calls confirm directly or
            // after a dialog choice.
            case R.id.tv_confirm:
                validatePriceThenConfirm();
                break;

            default:
                break;
        }
    }

    /**
     * Final validation and return. Return pages stamp the chosen return reason on all six details;
     * other pages refuse any sold unit with a zero price. Then gift type, discount range, remarks
     * and the discount-change flag are applied, and ship and gift totals are checked against sale
     * totals in small units. distributeShipQty runs before the billing is returned.
     */
    private void confirm() {
        if (pageType == 41 || isBillingReturn) {
            if (bigOrderDtl != null) {
                bigOrderDtl.setReturnReason(ObjectUtils.toString(returnReasonText.getText().toString()));
            }
            if (centerOrderDtl != null) {
                centerOrderDtl.setReturnReason(ObjectUtils.toString(returnReasonText.getText().toString()));
            }
            if (smallOrderDtl != null) {
                smallOrderDtl.setReturnReason(ObjectUtils.toString(returnReasonText.getText().toString()));
            }
            if (giftBigDtl != null) {
                giftBigDtl.setReturnReason(ObjectUtils.toString(returnReasonText.getText().toString()));
            }
            if (giftCenterDtl != null) {
                giftCenterDtl.setReturnReason(ObjectUtils.toString(returnReasonText.getText().toString()));
            }
            if (giftSmallDtl != null) {
                giftSmallDtl.setReturnReason(ObjectUtils.toString(returnReasonText.getText().toString()));
            }
        } else {
            // Zero-price checks run small, center, big, and the first failure stops confirmation
            // with a toast.
            if (smallOrderDtl != null && NumberUtils.isNotZero(smallOrderDtl.getSaleQty()) && !NumberUtils.isNotZero(smallOrderDtl.getSalePrice())) {
                ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(smallOrderDtl.getGoodsName()) + "”" + getString(R.string.dialog_price_zero1));
                return;
            }
            if (centerOrderDtl != null && NumberUtils.isNotZero(centerOrderDtl.getSaleQty()) && !NumberUtils.isNotZero(centerOrderDtl.getSalePrice())) {
                ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(bigOrderDtl.getGoodsName()) + "”" + getString(R.string.dialog_center_price_zero1));
                return;
            }
            if (bigOrderDtl != null && NumberUtils.isNotZero(bigOrderDtl.getSaleQty()) && !NumberUtils.isNotZero(bigOrderDtl.getSalePrice())) {
                ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(bigOrderDtl.getGoodsName()) + "”" + getString(R.string.dialog_lu_price_zero1));
                return;
            }
        }
        if (giftBigDtl != null) {
            giftBigDtl.setGiftType(ObjectUtils.toString(giftTypeText.getText().toString()));
        }
        if (giftCenterDtl != null) {
            giftCenterDtl.setGiftType(ObjectUtils.toString(giftTypeText.getText().toString()));
        }
        if (giftSmallDtl != null) {
            giftSmallDtl.setGiftType(ObjectUtils.toString(giftTypeText.getText().toString()));
        }
        // An out-of-range discount only shows a toast, so nothing after this check runs and the
        // page stays open.
        if (NumberUtils.toBigDecimal(discountEdit.getText().toString().trim()).compareTo(BigDecimal.ONE) == -1 || NumberUtils.toBigDecimal(discountEdit.getText().toString().trim()).compareTo(new BigDecimal(100)) == 1) {
            ToastUtils.showShort(R.string.discount_tips);
        } else {
            if (bigOrderDtl != null) {
                bigOrderDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
            }
            if (centerOrderDtl != null) {
                centerOrderDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
            }
            if (smallOrderDtl != null) {
                smallOrderDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
            }
            if (giftBigDtl != null) {
                giftBigDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
            }
            if (giftCenterDtl != null) {
                giftCenterDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
            }
            if (giftSmallDtl != null) {
                giftSmallDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
            }
            // The change flag compares lastDiscountRate with the first non-null rate in big,
            // center, small order; it runs before rates are forced to 100 below, so it sees the
            // user's rate.
            if (bigOrderDtl.getDiscountRate() != null) {
                if (NumberUtils.isNotZero(lastDiscountRate)) {
                    if (lastDiscountRate.compareTo(bigOrderDtl.getDiscountRate()) != 0) {
                        bigOrderDtl.setIsUpateDiscountRate(true);
                        centerOrderDtl.setIsUpateDiscountRate(true);
                        smallOrderDtl.setIsUpateDiscountRate(true);
                    }
                }
            } else {
                if (centerOrderDtl.getDiscountRate() != null) {
                    if (NumberUtils.isNotZero(lastDiscountRate)) {
                        if (lastDiscountRate.compareTo(centerOrderDtl.getDiscountRate()) != 0) {
                            bigOrderDtl.setIsUpateDiscountRate(true);
                            centerOrderDtl.setIsUpateDiscountRate(true);
                            smallOrderDtl.setIsUpateDiscountRate(true);
                        }
                    }
                } else {
                    if (smallOrderDtl.getDiscountRate() != null) {
                        if (NumberUtils.isNotZero(lastDiscountRate)) {
                            if (lastDiscountRate.compareTo(smallOrderDtl.getDiscountRate()) != 0) {
                                bigOrderDtl.setIsUpateDiscountRate(true);
                                centerOrderDtl.setIsUpateDiscountRate(true);
                                smallOrderDtl.setIsUpateDiscountRate(true);
                            }
                        }
                    }
                }
            }
            // Totals in small units: bigSalesAmount and centerSalesAmount hold sale and gift sale
            // totals, and bigShipAmount and centerShipAmount hold the typed ship and gift totals.
            BigDecimal bigSalesAmount = BigDecimal.ZERO;
            BigDecimal centerSalesAmount = BigDecimal.ZERO;
            BigDecimal bigShipAmount = BigDecimal.ZERO;
            BigDecimal centerShipAmount = BigDecimal.ZERO;
            if (goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                // Example with ratios 12 and 4: a sale of 1 big, 2 center and 3 small is 12 + 8 +
                // 3 = 23, so the typed ship total must not exceed 23.
                bigSalesAmount = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigOrderDtl != null ? bigOrderDtl.getSaleQty() : BigDecimal.ZERO, goodsVo.getLuQty()), smallOrderDtl != null ? smallOrderDtl.getSaleQty() : BigDecimal.ZERO), NumberUtils.multiply(centerOrderDtl != null ? centerOrderDtl.getSaleQty() : BigDecimal.ZERO, goodsVo.getMidQty()));
                centerSalesAmount = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(giftBigDtl != null ? giftBigDtl.getSaleQty() : BigDecimal.ZERO, goodsVo.getLuQty()), giftSmallDtl != null ? giftSmallDtl.getSaleQty() : BigDecimal.ZERO), NumberUtils.multiply(giftCenterDtl != null ? giftCenterDtl.getSaleQty() : BigDecimal.ZERO, goodsVo.getMidQty()));
                bigShipAmount = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(NumberUtils.toBigDecimal(bindNumBigEdit.getText().toString()), goodsVo.getLuQty()), NumberUtils.toBigDecimal(bindNumSmallEdit.getText().toString())), NumberUtils.multiply(NumberUtils.toBigDecimal(bindNumCenterEdit.getText().toString()), goodsVo.getMidQty()));
                centerShipAmount = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(NumberUtils.toBigDecimal(giftBigEdit.getText().toString()), goodsVo.getLuQty()), NumberUtils.toBigDecimal(giftSmallEdit.getText().toString())), NumberUtils.multiply(NumberUtils.toBigDecimal(giftCenterEdit.getText().toString()), goodsVo.getMidQty()));
            } else if (goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                bigSalesAmount = NumberUtils.add(NumberUtils.multiply(bigOrderDtl != null ? bigOrderDtl.getSaleQty() : BigDecimal.ZERO, goodsVo.getLuQty()), smallOrderDtl != null ? smallOrderDtl.getSaleQty() : BigDecimal.ZERO);
                centerSalesAmount = NumberUtils.add(NumberUtils.multiply(giftBigDtl != null ? giftBigDtl.getSaleQty() : BigDecimal.ZERO, goodsVo.getLuQty()), giftSmallDtl != null ? giftSmallDtl.getSaleQty() : BigDecimal.ZERO);
                bigShipAmount = NumberUtils.add(NumberUtils.multiply(NumberUtils.toBigDecimal(bindNumBigEdit.getText().toString()), goodsVo.getLuQty()), NumberUtils.toBigDecimal(bindNumSmallEdit.getText().toString()));
                centerShipAmount = NumberUtils.add(NumberUtils.multiply(NumberUtils.toBigDecimal(giftBigEdit.getText().toString()), goodsVo.getLuQty()), NumberUtils.toBigDecimal(giftSmallEdit.getText().toString()));
            } else if (goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                bigSalesAmount = (bigOrderDtl != null && NumberUtils.isNotZero(bigOrderDtl.getSaleQty())) ? bigOrderDtl.getSaleQty() : BigDecimal.ZERO;
                centerSalesAmount = (giftBigDtl != null && NumberUtils.isNotZero(giftBigDtl.getSaleQty())) ? giftBigDtl.getSaleQty() : BigDecimal.ZERO;
                bigShipAmount = NumberUtils.toBigDecimal(bindNumBigEdit.getText().toString());
                centerShipAmount = NumberUtils.toBigDecimal(giftBigEdit.getText().toString());
            } else if (goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {
                bigSalesAmount = (smallOrderDtl != null && NumberUtils.isNotZero(smallOrderDtl.getSaleQty())) ? smallOrderDtl.getSaleQty() : BigDecimal.ZERO;
                centerSalesAmount = (giftSmallDtl != null && NumberUtils.isNotZero(giftSmallDtl.getSaleQty())) ? giftSmallDtl.getSaleQty() : BigDecimal.ZERO;
                bigShipAmount = NumberUtils.toBigDecimal(bindNumSmallEdit.getText().toString());
                centerShipAmount = NumberUtils.toBigDecimal(giftSmallEdit.getText().toString());
            }
            // Without discount use, every rate is reset to 100 before distribution, so billing
            // money is not reduced by a stale rate.
            if (bigOrderDtl != null && !isUseDiscountRate) {
                bigOrderDtl.setDiscountRate(new BigDecimal(100));
            }
            if (centerOrderDtl != null && !isUseDiscountRate) {
                centerOrderDtl.setDiscountRate(new BigDecimal(100));
            }
            if (smallOrderDtl != null && !isUseDiscountRate) {
                smallOrderDtl.setDiscountRate(new BigDecimal(100));
            }
            // Compared as doubles; shipping more than was sold stops confirmation with a toast.
            if (bigShipAmount.doubleValue() > bigSalesAmount.doubleValue()) {
                ToastUtils.showShort(R.string.toast_ship_num_beyond_sale_num);
                return;
            }
            if (centerShipAmount.doubleValue() > centerSalesAmount.doubleValue()) {
                ToastUtils.showShort(R.string.toast_gift_ship_num_beyond_gift_sale_num);
                return;
            }
            // The original intent is reused as the result carrier, and the billing is written into
            // it only after distribution.
            Intent intent = getIntent();
            distributeShipQty();
            intent.putExtra("billing", billing);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Builds selector lists from whichever names have loaded; each async callback calls it, so the
     * lists are rebuilt as results arrive.
     */
    public void settingSelector() {
        if (CollectionUtils.isNotEmpty(returnReasons)) {
            returnReasonSelectors = new ArrayList<SelectorObject>();
            // The first reason is the default; on pageType 2, 41 or a billing return it is
            // replaced by the first existing detail's stored reason, even when that is empty.
            returnReasonText.setText(ObjectUtils.toString(returnReasons.get(0)));
            for (int i = 0, size = returnReasons.size(); i < size; i++) {
                selectorObject = new SelectorObject();
                selectorObject.setName(returnReasons.get(i));
                returnReasonSelectors.add(selectorObject);
            }
            if (pageType == 2 || pageType == 41 || isBillingReturn) {
                if (bigOrderDtl != null) {
                    returnReasonText.setText(ObjectUtils.toString(bigOrderDtl.getReturnReason()));
                } else if (centerOrderDtl != null) {
                    returnReasonText.setText(ObjectUtils.toString(centerOrderDtl.getReturnReason()));
                } else if (smallOrderDtl != null) {
                    returnReasonText.setText(ObjectUtils.toString(smallOrderDtl.getReturnReason()));
                } else if (giftBigDtl != null) {
                    returnReasonText.setText(ObjectUtils.toString(giftBigDtl.getReturnReason()));
                } else if (giftCenterDtl != null) {
                    returnReasonText.setText(ObjectUtils.toString(giftCenterDtl.getReturnReason()));
                } else if (giftSmallDtl != null) {
                    returnReasonText.setText(ObjectUtils.toString(giftSmallDtl.getReturnReason()));
                }

            }
        }
        if (CollectionUtils.isNotEmpty(giftTypes)) {
            giftTypeSelectors = new ArrayList<SelectorObject>();
            // A fixed default label is shown until a gift detail with a non-empty gift type
            // overrides it, checked big, center, small.
            giftTypeText.setText("标准");
            for (int i = 0, size = giftTypes.size(); i < size; i++) {
                selectorObject = new SelectorObject();
                selectorObject.setName(giftTypes.get(i));
                giftTypeSelectors.add(selectorObject);
            }
            if (giftBigDtl != null && StringUtils.isNotEmpty(giftBigDtl.getGiftType())) {
                giftTypeText.setText(ObjectUtils.toString(giftBigDtl.getGiftType()));
            } else if (giftCenterDtl != null && StringUtils.isNotEmpty(giftCenterDtl.getGiftType())) {
                giftTypeText.setText(ObjectUtils.toString(giftCenterDtl.getGiftType()));
            } else if (giftSmallDtl != null && StringUtils.isNotEmpty(giftSmallDtl.getGiftType())) {
                giftTypeText.setText(ObjectUtils.toString(giftSmallDtl.getGiftType()));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // clearInitFlag runs before super.onCreate; the content view must be set before initView
        // looks up views, and initView must finish before initData fills them.
        clearInitFlag();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_ship_order_three_unit);
        initView();
        initData();
    }

    /**
     * The parameters carry unit names, not prices: each non-empty name becomes a currency-per-unit
     * label and a unit header with a size suffix.
     */
    public void setShowPriceUnit(String bigPrice, String centerPrice, String smallPrice) {
        if (StringUtils.isNotEmpty(bigPrice)) {
            recentPriceUnitBigText.setText(getString(R.string.yuan) + "/" + bigPrice);
            bigUnitText.setText(bigPrice + "(大)");
        }
        if (StringUtils.isNotEmpty(centerPrice)) {
            recentPriceUnitCenterText.setText(getString(R.string.yuan) + "/" + centerPrice);
            centerUnitText.setText(centerPrice + "(中)");
        }
        if (StringUtils.isNotEmpty(smallPrice)) {
            recentPriceUnitSmallText.setText(getString(R.string.yuan) + "/" + smallPrice);
            smallUnitText.setText(smallPrice + "(小)");
        }
    }

}
