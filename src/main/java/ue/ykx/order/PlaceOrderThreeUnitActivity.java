/*
 * Lets the user edit one goods line of an order in three units (big, center and small): sale
 * price, sale quantity, gift quantity, discount percentage, total money, remark, gift type and
 * return reason. The launching Intent supplies the goods, a Billing with up to six OrderDtlVo
 * details (one sale and one gift detail per unit) and the permission flags, and refreshView copies
 * them into the edit texts while isFirst keeps every watcher idle. After that each watcher writes
 * straight into the details and calls recalcAmount, which links unit prices through luRatio and
 * midRatio, aligns discount rates and rebuilds the money. Confirming runs checkPriceLimit, then
 * confirm, then fillBilling, and hands the updated Billing back with RESULT_OK. Async tasks fill
 * in recent prices, saleable stock, two settings, gift types and return reasons as they return.
 */
package ue.ykx.order;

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
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGiftTypeListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsAvailableQtyAsyncTask;
import ue.core.bas.asynctask.LoadGoodsRecentPriceListAsyncTask;
import ue.core.bas.asynctask.LoadReturnReasonListAsyncTask;
import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadGiftTypeListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsAvailableQtyAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsRecentPriceListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadReturnReasonListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.Setting;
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
import ue.ykx.order.dao.Record;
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
 * 填写订货数量。
 */
public class PlaceOrderThreeUnitActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the "type" extra, -1 when absent. Type 41, like isBillingReturn, sends confirm and
     * checkPriceLimit down their return branches and shows the return reason row. Types 2 and 1
     * combined with isBillingReturn also change the flag passed to formatEditTextData and how
     * minus signs are handled in the money and price edits.
     */
    private int type;// 单据类型
    private boolean isBillingReturn = false;// 是否为开单退货（销售单退货单），true为是
    private Order.Status orderStatus;
    private Order.Type orderType;// 订单类型
    private boolean isTruckSale;// 车销订单
    private TextView goodsNameText, typeBrandSpecText, bigUnitText, centerUnitText, smallUnitText;
    private TextView recentPriceBigText, recentPriceCenterText, recentPriceSmallText;// 最近成交价
    private TextView recentPriceUnitBig, recentPriceUnitCenter, recentPriceUnitSmall;// 最近成交价单位
    /**
     * Reference quantity labels, filled in refreshView by OrderUtils.getThreeOrderGoodsQtyText for
     * the two OrderGoodsQty modes passed as extras. Their rows are hidden when the screen is in
     * return mode.
     */
    private TextView qty1BigText, qty1CenterText, qty1SmallText;
    private TextView qty2BigText, qty2CenterText, qty2SmallText;
    /**
     * Filled by loadAvailableQty with the saleable stock split into big, center and small units;
     * the whole row is hidden for truck sales, where no stock lookup is made.
     */
    private TextView saleQtyBigText, saleQtyCenterText, saleQtySmallText;// 可销售数量
    private EditText priceBigEdit, priceCenterEdit, priceSmallEdit;// 价格文本框
    private EditText bindNumBigEdit, bindNumCenterEdit, bindNumSmallEdit;// 箱数文本框
    private EditText giftBigEdit, giftCenterEdit, giftSmallEdit;// 赠品文本框
    private EditText discountEdit;//折扣
    private EditText moneyEdit;// 金额文本框
    private EditText remarkEdit;// 备注输入框
    /**
     * Passed in as "order_goods_qty1" and "order_goods_qty2"; each one picks both the caption of a
     * reference quantity row and which quantity OrderUtils shows in that row.
     */
    private OrderUtils.OrderGoodsQty orderGoodsQty1;
    private OrderUtils.OrderGoodsQty orderGoodsQty2;
    private TextView confirmView;
    private boolean allowNegativeInventory;// 允许负库存
    private boolean allowSaleNegativeInventory;// 允许销售负库存
    private boolean canOrderAllStock;// 允许叫货全部库存
    private String customerId;// 客户ID
    private Record record;
    private Billing billing;// 开单记录
    /**
     * Sale details for the big, center and small unit, taken from the Billing or built from
     * goodsVo in refreshView. The watchers write into them without a null check once isFirst is
     * false, so they hold the live state of the screen; fillBilling later decides which of them
     * the Billing keeps.
     */
    private OrderDtlVo orderDtlBig;
    private OrderDtlVo orderDtlCenter;
    private OrderDtlVo orderDtlSmall;
    private boolean enablePriceChange = true;// 店铺的价格是否允许变更
    /**
     * True while initData fills the screen. Every text watcher in this class checks it first, so
     * the programmatic setText calls in refreshView do not recompute prices, rates or money;
     * initData clears it right after refreshView.
     */
    private boolean isFirst = true;
    /**
     * Percentage applied as rate / 100, so 100 means no discount and 90 takes a tenth off. Set
     * from the "discount" extra in initData, replaced by a detail's stored rate in refreshView,
     * and held between 1 and 200 by the discount focus listener.
     */
    private BigDecimal discountRate = new BigDecimal(100);// 折扣
    /**
     * Rate the line carried when the screen opened. confirm compares the rate being saved against
     * it and, when they differ, marks all three sale details as having a changed discount rate.
     */
    private BigDecimal originalDiscountRate = new BigDecimal(100);// 原始折扣
    /**
     * Discount text captured when the discount edit gains focus; on focus loss recalcAmount runs
     * only if the text typed by then differs from this value.
     */
    private String lastDiscountText = null;// 获得焦点时的折扣文本
    /**
     * When true, editing one unit price rewrites the other two through luRatio and midRatio inside
     * recalcAmount. Starts from an Intent extra and is overwritten by the priceChangeByluQty
     * setting once loadSetting returns.
     */
    private boolean priceChangeByLuQty = false;// 单价是否按转换关系联动调整
    /**
     * Controls the discount row and whether typed rates survive the save; when false, confirm
     * resets the three sale rates to 100. Also taken first from an Intent extra, then from the
     * useDiscountRate setting.
     */
    private boolean useDiscountRate = false;// 是否启用折扣率
    /**
     * Set from the goods' luQty and midQty and used as small units per big unit and small units
     * per center unit. With luRatio 24 and midRatio 6, 2 big, 1 center and 3 small make 2*24 + 1*6
     * + 3 = 57 small units. Both stay 1 when no goods id is known.
     */
    private BigDecimal luRatio = BigDecimal.ONE;// 大转中/小系数
    private BigDecimal midRatio = BigDecimal.ONE;// 中转小系数
    /**
     * Read from the user preference "billing_goods_quantity_change" in onCreate; when true,
     * fillBilling regroups the entered sale and gift quantities into the largest units before
     * storing them.
     */
    private boolean billingQtyChange;
    private TextView returnReasonText;// 退货原因
    /**
     * Built by settingSelector from the loaded reasons and handed to CommonSelectorActivity. Stays
     * null until loadReturnGoodsReason succeeds, which happens only for type 41 or billing
     * returns.
     */
    private ArrayList<SelectorObject> returnReasonSelector;
    private List<String> returnReasons;
    private TextView giftTypeText;// 赠品类型文本
    private ArrayList<SelectorObject> giftTypeSelector;
    private List<String> giftTypes;
    /**
     * Gift details for the three units, set in refreshView from the Billing or from OrderUtils.
     * The gift watchers only change their quantity and rate; their price follows the matching sale
     * price through recalcAmount and the money watcher.
     */
    private OrderDtlVo giftBig;
    private OrderDtlVo giftCenter;
    private OrderDtlVo giftSmall;
    /**
     * Gift type stored in shared preferences. When non-empty it replaces the first loaded gift
     * type as the preset, but a gift type already saved on a gift detail still takes precedence.
     */
    private String defaultGiftType;
    /**
     * The three approval flags each pair with a control string. A control of "1" locks the related
     * edits and blocks out-of-range prices; for price limits, "0" asks before saving instead of
     * blocking.
     */
    private boolean manualApproveModifiedPrice = false;// 修改价格是否需要审批
    private String approveModifiedPriceControl;// 修改价格是否需要审批控制标识
    private boolean manualApproveUnnormalPrice = false;// 下单低于最低/高于最高价是否需要审批
    private String approveUnnormalPriceControl;// 下单低于最低/高于最高价是否需要审批控制标识
    private boolean manualApproveGift = false;// 手工修改赠品是否需要审批
    private String approveGiftControl;// 手工修改赠品是否需要审批控制标识
    /**
     * Saleable quantity in small units, set when loadAvailableQty returns. confirm caps non-truck
     * orders by it unless negative sale inventory is allowed; it stays null until the task has
     * succeeded.
     */
    private BigDecimal availableQty;//可售数量
    /**
     * Price source of the goods picked in GoodsPriceSelectActivity; the value "promotionPrice"
     * makes confirm copy the picked goods' time promotion onto the sale details. It is also sent
     * back to the picker as the current choice.
     */
    private String priceSource;
    /**
     * Scratch holder reused by settingSelector while building both selector lists.
     */
    private SelectorObject selectorObject;
    private String goodsId;// 商品ID
    /**
     * Goods returned by the price picker. Once set, recalcAmount prices the money with its
     * luPrice, midPrice and price instead of the details' sale prices, and never overwrites a
     * price edit whose picked price is non-null.
     */
    private GoodsVo selectedGoods; //选择价格后标记商品
    private GoodsVo goodsVo;

    /**
     * 根据传入参数找到相应最近成交价并更新相应文本框。
     * param customerId 客户id
     */
    private void loadRecentPrice(String customerId) {
        // The task is asked about a single goods id, the customer and both unit names, so only the
        // first entry of the result is read. A null price for a unit shows the recent_price_null
        // text and hides that unit's label, so no unit trails a missing value.
        List<String> availableGoodsIds = new ArrayList<>();
        availableGoodsIds.add(goodsVo.getId());

        LoadGoodsRecentPriceListAsyncTask task = new LoadGoodsRecentPriceListAsyncTask(this, availableGoodsIds, customerId, goodsVo.getUnit(), goodsVo.getLuUnit(), false);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsRecentPriceListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsRecentPriceListAsyncTaskResult result) {
                // A null result resets all three texts to the placeholder; a status other than
                // success falls through the switch and leaves whatever refreshView showed, which
                // is the current sale price.
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            if (CollectionUtils.isNotEmpty(result.getGoodsRecentPrices())) {
                                GoodsRecentPriceVo goodsRecentPrice = result.getGoodsRecentPrices().get(0);
                                BigDecimal recentLuPrice = goodsRecentPrice.getRecentLuPrice();//大单位最近售价
                                BigDecimal recentMidPrice = goodsRecentPrice.getRecentMidPrice();//中单位最近售价
                                BigDecimal recentPrice = goodsRecentPrice.getRecentPrice();//小单位最近售价
                                if (recentLuPrice == null) {
                                    recentPriceBigText.setText(R.string.recent_price_null);
                                    recentPriceUnitBig.setVisibility(View.GONE);
                                } else {
                                    recentPriceBigText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(recentLuPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                                    recentPriceUnitBig.setVisibility(View.VISIBLE);
                                }
                                if (recentMidPrice == null) {
                                    recentPriceCenterText.setText(R.string.recent_price_null);
                                    recentPriceUnitCenter.setVisibility(View.GONE);
                                } else {
                                    recentPriceCenterText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(recentMidPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                                    recentPriceUnitCenter.setVisibility(View.VISIBLE);
                                }
                                if (recentPrice == null) {
                                    recentPriceSmallText.setText(R.string.recent_price_null);
                                    recentPriceUnitSmall.setVisibility(View.GONE);
                                } else {
                                    recentPriceSmallText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(recentPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                                    recentPriceUnitSmall.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // Success with an empty list is treated like a null result: all
                                // three placeholders, all three unit labels hidden.
                                recentPriceBigText.setText(R.string.recent_price_null);
                                recentPriceCenterText.setText(R.string.recent_price_null);
                                recentPriceSmallText.setText(R.string.recent_price_null);
                                recentPriceUnitBig.setVisibility(View.GONE);
                                recentPriceUnitCenter.setVisibility(View.GONE);
                                recentPriceUnitSmall.setVisibility(View.GONE);
                            }
                            break;
                    }
                } else {
                    recentPriceBigText.setText(R.string.recent_price_null);
                    recentPriceCenterText.setText(R.string.recent_price_null);
                    recentPriceSmallText.setText(R.string.recent_price_null);
                    recentPriceUnitBig.setVisibility(View.GONE);
                    recentPriceUnitCenter.setVisibility(View.GONE);
                    recentPriceUnitSmall.setVisibility(View.GONE);
                }
            }
        });
        task.execute();
    }

    /**
     * Opens CommonSelectorActivity with the title resource, the current text as the preselected
     * name and the option list; the chosen name comes back in onActivityResult under requestCode.
     * The list is null if its load task has not succeeded yet.
     */
    private void startSelector(int titleId, String selected, ArrayList<SelectorObject> selector, int requestCode) {
        Intent intent = new Intent(this, CommonSelectorActivity.class);
        intent.putExtra("title", titleId);
        intent.putExtra("name", selected);
        intent.putExtra("selector", selector);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 重新计算各项小计和总计。
     */
    private void recalcAmount(EditText editText) {
        // Works in two parts. When priceChangeByLuQty is on and editText is one of the three price
        // edits, the price just entered is spread to the other two units and to the matching gift
        // details; then syncDiscountRate aligns the rates and the total money is rebuilt from all
        // three units. Quantity, discount and money edits skip straight to the second part.
        switch (editText.getId()) {
            case R.id.et_price_big:
                // Example with luRatio 24 and midRatio 6: a big price of 48 gives a small price of
                // 48 / 24 = 2 and, from that, a center price of 2 * 6 = 12. A ratio of zero or
                // less switches the spreading off for that step.
                if (priceChangeByLuQty && orderDtlBig != null && luRatio.compareTo(BigDecimal.ZERO) == 1) {
                    BigDecimal unitPrice = NumberUtils.divide(orderDtlBig.getSalePrice(), luRatio);
                    if (orderDtlSmall != null) {
                        orderDtlSmall.setSalePrice(unitPrice);
                    }
                    if (giftSmall != null) {
                        giftSmall.setSalePrice(unitPrice);
                    }
                    if (giftBig != null) {
                        giftBig.setSalePrice(orderDtlBig.getSalePrice());
                    }
                    // A price chosen in the picker is kept on screen: the derived value goes into
                    // the edit only when the picked goods has no price for that unit, while the
                    // detail still receives the derived price.
                    if (selectedGoods != null) {
                        if (selectedGoods.getPrice() == null) {
                            priceSmallEdit.setText(NumberFormatUtils.formatToDecimal(unitPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                        }
                    } else {
                        priceSmallEdit.setText(NumberFormatUtils.formatToDecimal(unitPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                    }
                    // The center price is derived from the small price just stored, not from the
                    // big price directly, so both conversions pass through the small unit.
                    if (orderDtlSmall != null && midRatio.compareTo(BigDecimal.ZERO) == 1) {
                        BigDecimal unitPrice1 = NumberUtils.multiply(orderDtlSmall.getSalePrice(), midRatio);
                        if (orderDtlCenter != null) {
                            orderDtlCenter.setSalePrice(unitPrice1);
                        }
                        if (giftCenter != null) {
                            giftCenter.setSalePrice(unitPrice1);
                        }
                        if (selectedGoods != null) {
                            if (selectedGoods.getMidPrice() == null) {
                                priceCenterEdit.setText(NumberFormatUtils.formatToDecimal(unitPrice1, FieldLengthLimit.UNIT_PRICE_SCALE));
                            }
                        } else {
                            priceCenterEdit.setText(NumberFormatUtils.formatToDecimal(unitPrice1, FieldLengthLimit.UNIT_PRICE_SCALE));

                        }
                    }

                }
                break;
            case R.id.et_price_center:
                // From a center price of 12 with midRatio 6 the small price is 12 / 6 = 2, and
                // from the small price the big price is 2 * 24 = 48 with luRatio 24.
                if (priceChangeByLuQty && orderDtlCenter != null && midRatio.compareTo(BigDecimal.ZERO) == 1) {
                    BigDecimal unitPrice = NumberUtils.divide(orderDtlCenter.getSalePrice(), midRatio);
                    if (orderDtlSmall != null) {
                        orderDtlSmall.setSalePrice(unitPrice);
                    }
                    if (giftSmall != null) {
                        giftSmall.setSalePrice(unitPrice);
                    }
                    if (giftCenter != null) {
                        giftCenter.setSalePrice(orderDtlCenter.getSalePrice());
                    }
                    if (selectedGoods != null) {
                        if (selectedGoods.getPrice() == null) {
                            priceSmallEdit.setText(NumberFormatUtils.formatToDecimal(unitPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                        }
                    } else {
                        priceSmallEdit.setText(NumberFormatUtils.formatToDecimal(unitPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                    }
                    if (orderDtlSmall != null && luRatio.compareTo(BigDecimal.ZERO) == 1) {
                        BigDecimal unitPrice1 = NumberUtils.multiply(orderDtlSmall.getSalePrice(), luRatio);
                        if (orderDtlBig != null) {
                            orderDtlBig.setSalePrice(unitPrice1);
                        }
                        if (giftBig != null) {
                            giftBig.setSalePrice(unitPrice1);
                        }
                        if (selectedGoods != null) {
                            if (selectedGoods.getLuPrice() == null) {
                                priceBigEdit.setText(NumberFormatUtils.formatToDecimal(unitPrice1, FieldLengthLimit.UNIT_PRICE_SCALE));
                            }
                        } else {
                            priceBigEdit.setText(NumberFormatUtils.formatToDecimal(unitPrice1, FieldLengthLimit.UNIT_PRICE_SCALE));
                        }
                    }

                }
                break;
            case R.id.et_price_small:
                // Here both other prices are multiples of the small price: a small price of 2
                // gives a big price of 48 with luRatio 24 and a center price of 12 with midRatio
                // 6.
                if (priceChangeByLuQty && orderDtlSmall != null && luRatio.compareTo(BigDecimal.ZERO) == 1) {
                    BigDecimal unitPrice = NumberUtils.multiply(orderDtlSmall.getSalePrice(), luRatio);
                    if (orderDtlBig != null) {
                        orderDtlBig.setSalePrice(unitPrice);
                    }
                    if (giftBig != null) {
                        giftBig.setSalePrice(unitPrice);
                    }
                    if (giftSmall != null) {
                        giftSmall.setSalePrice(orderDtlSmall.getSalePrice());
                    }
                    if (selectedGoods != null) {
                        if (selectedGoods.getLuPrice() == null) {
                            priceBigEdit.setText(NumberFormatUtils.formatToDecimal(unitPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                        }
                    } else {
                        priceBigEdit.setText(NumberFormatUtils.formatToDecimal(unitPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                    }
                    if (orderDtlSmall != null && midRatio.compareTo(BigDecimal.ZERO) == 1) {
                        BigDecimal unitPrice1 = NumberUtils.multiply(orderDtlSmall.getSalePrice(), midRatio);
                        if (orderDtlCenter != null) {
                            orderDtlCenter.setSalePrice(unitPrice1);
                        }
                        if (giftCenter != null) {
                            giftCenter.setSalePrice(unitPrice1);
                        }
                        if (selectedGoods != null) {
                            if (selectedGoods.getMidPrice() == null) {
                                priceCenterEdit.setText(NumberFormatUtils.formatToDecimal(unitPrice1, FieldLengthLimit.UNIT_PRICE_SCALE));
                            }
                        } else {
                            priceCenterEdit.setText(NumberFormatUtils.formatToDecimal(unitPrice1, FieldLengthLimit.UNIT_PRICE_SCALE));
                        }

                    }
                }
                break;
        }

        // Rates are aligned before pricing so every unit is discounted by the same percentage;
        // details with no rate or a zero rate get 100 at this point.
        syncDiscountRate();

        BigDecimal bigMoney;
        BigDecimal centerMoney;
        BigDecimal smallMoney;
        // With a picked price the money uses the picked unit prices, not the prices typed or
        // derived in the edits.
        if (selectedGoods != null) {
            bigMoney = NumberUtils.multiply(selectedGoods.getLuPrice(), orderDtlBig.getSaleQty());
            centerMoney = NumberUtils.multiply(selectedGoods.getMidPrice(), orderDtlCenter.getSaleQty());
            smallMoney = NumberUtils.multiply(selectedGoods.getPrice(), orderDtlSmall.getSaleQty());
        } else {
            bigMoney = NumberUtils.multiply(orderDtlBig.getSalePrice(), orderDtlBig.getSaleQty());
            centerMoney = NumberUtils.multiply(orderDtlCenter.getSalePrice(), orderDtlCenter.getSaleQty());
            smallMoney = NumberUtils.multiply(orderDtlSmall.getSalePrice(), orderDtlSmall.getSaleQty());

        }
        // Each unit's money is price * quantity * rate / 100. Example: 1 big at 48 and 3 small at
        // 2 with rate 90 give 43.2 + 5.4 = 48.6 when the center quantity is zero.
        bigMoney = NumberUtils.multiply(bigMoney, NumberUtils.divide(orderDtlBig.getDiscountRate(), new BigDecimal(100)));
        centerMoney = NumberUtils.multiply(centerMoney, NumberUtils.divide(orderDtlCenter.getDiscountRate(), new BigDecimal(100)));
        smallMoney = NumberUtils.multiply(smallMoney, NumberUtils.divide(orderDtlSmall.getDiscountRate(), new BigDecimal(100)));


        BigDecimal money = NumberUtils.add(NumberUtils.add(bigMoney, centerMoney), smallMoney);
        // A total above the FieldLengthLimit maximum is replaced by a fixed ceiling and a toast is
        // shown; the per-unit amounts stored below keep their uncapped values.
        if (FieldLengthLimit.isGreaterThanMax(money.doubleValue())) {
            money = new BigDecimal(9.99999999999999E12);
            ToastUtils.showShort(R.string.toast_money_beyond_max);
        }

        // When the money edit itself triggered the call, its text and the stored amounts are left
        // alone; writing moneyEdit here would re-enter the money watcher that is already running.
        if (editText.getId() != moneyEdit.getId()) {
            moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(money));
            moneyEdit.setSelection(moneyEdit.getText().length());

            orderDtlBig.setMoney(bigMoney);
            orderDtlCenter.setMoney(centerMoney);
            orderDtlSmall.setMoney(smallMoney);
        }

    }


    /**
     * Each call shows a cancelable loading indicator and dismisses it when its callback runs. The
     * loaded value replaces the one the same flag got from the Intent, so the settings win once
     * they arrive.
     */
    private void loadSetting(final Setting.Code code) {
        showCancelableLoading(R.string.load_setting_detail);

        LoadSettingDetailAsyncTask task = new LoadSettingDetailAsyncTask(this, code);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            Setting setting = result.getSetting();
                            if (setting != null) {
                                switch (code) {
                                    // Only the two codes used by onCreate are handled; a setting
                                    // of another code is ignored.
                                    case priceChangeByluQty:
                                        priceChangeByLuQty = setting.getBooleanValue(false);
                                        break;
                                    case useDiscountRate:
                                        useDiscountRate = setting.getBooleanValue(false);
                                        // Besides showing or hiding the discount row, a disabled
                                        // discount rate together with a locked shop price makes
                                        // the money edit read-only; the money watcher would
                                        // otherwise turn a typed total into a discount rate that
                                        // is not in use.
                                        if (useDiscountRate) {
                                            findViewById(R.id.tr_discount).setVisibility(View.VISIBLE);
                                        } else {
                                            findViewById(R.id.tr_discount).setVisibility(View.GONE);
                                        }
                                        if (!enablePriceChange && !useDiscountRate) {
                                            moneyEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                                            moneyEdit.setFocusable(false);
                                        }
                                        break;
                                }
                            }
                            break;
                        default:
                            // Any status other than success goes to AsyncTaskUtils.handleMessage;
                            // a null result only shows a toast. Both paths still dismiss the
                            // loading indicator below.
                            AsyncTaskUtils.handleMessage(PlaceOrderThreeUnitActivity.this, result, 6);
                            break;
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(PlaceOrderThreeUnitActivity.this, null, R.string.loading_user_fail));

                }

                dismissLoading();
            }
        });
        task.execute();
    }


    /**
     * Setting the text moves the cursor to the end and, once isFirst is false, runs the discount
     * watcher with the new value, so the clamped rate reaches the details.
     */
    private void setDiscountText(int discountText) {
        discountEdit.setText(getString(discountText));
        discountEdit.setSelection(discountEdit.getText().toString().length());
    }


    /**
     * Validates and saves the edited line; any failed check shows a toast and returns, leaving the
     * screen open for correction. The steps run in this order: zero-price check for sales or
     * return-reason copy for returns, gift type, discount range 1 to 200, remark, changed-rate
     * flag, stock ceiling, rate reset, time promotion, then fillBilling and finish.
     */
    private void confirm() {
        // 有数量但单价为0时提示，不提交
        if (type != 41 && !isBillingReturn) {
            // A unit with a non-zero quantity but a zero price stops the save; the small unit is
            // checked first, then center, then big, and only the first offending unit is reported.
            if (orderDtlSmall != null && NumberUtils.isNotZero(orderDtlSmall.getSaleQty()) && !NumberUtils.isNotZero(orderDtlSmall.getSalePrice())) {
                ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(orderDtlSmall.getGoodsName()) + "”" + getString(R.string.dialog_price_zero1));
                return;
            }

            if (orderDtlCenter != null && NumberUtils.isNotZero(orderDtlCenter.getSaleQty()) && !NumberUtils.isNotZero(orderDtlCenter.getSalePrice())) {
                ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(orderDtlBig.getGoodsName()) + "”" + getString(R.string.dialog_center_price_zero1));
                return;
            }

            if (orderDtlBig != null && NumberUtils.isNotZero(orderDtlBig.getSaleQty()) && !NumberUtils.isNotZero(orderDtlBig.getSalePrice())) {
                ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(orderDtlBig.getGoodsName()) + "”" + getString(R.string.dialog_lu_price_zero1));
                return;
            }
        } else {
            // For type 41 or a billing return the selected return reason is copied to every one of
            // the six details that exists, gifts included.
            if (orderDtlBig != null) {
                orderDtlBig.setReturnReason(ObjectUtils.toString(returnReasonText.getText().toString()));
            }
            if (orderDtlCenter != null) {
                orderDtlCenter.setReturnReason(ObjectUtils.toString(returnReasonText.getText().toString()));
            }
            if (orderDtlSmall != null) {
                orderDtlSmall.setReturnReason(ObjectUtils.toString(returnReasonText.getText().toString()));
            }
            if (giftBig != null) {
                giftBig.setReturnReason(ObjectUtils.toString(returnReasonText.getText().toString()));
            }
            if (giftCenter != null) {
                giftCenter.setReturnReason(ObjectUtils.toString(returnReasonText.getText().toString()));
            }
            if (giftSmall != null) {
                giftSmall.setReturnReason(ObjectUtils.toString(returnReasonText.getText().toString()));
            }
        }
        //赠品类型
        if (giftBig != null) {
            // The selected gift type goes to the three gift details, whether or not they carry a
            // quantity; fillBilling decides later which of them are kept.
            giftBig.setGiftType(ObjectUtils.toString(giftTypeText.getText().toString()));
        }
        if (giftCenter != null) {
            giftCenter.setGiftType(ObjectUtils.toString(giftTypeText.getText().toString()));
        }
        if (giftSmall != null) {
            giftSmall.setGiftType(ObjectUtils.toString(giftTypeText.getText().toString()));
        }
        // The text in the edit, not discountRate, is checked: anything below 1 or above 200 ends
        // the save with discount_tips_two and nothing below runs.
        if ((NumberUtils.toBigDecimal(discountEdit.getText().toString().trim())).compareTo(BigDecimal.ONE) != -1
                && (NumberUtils.toBigDecimal(discountEdit.getText().toString().trim())).compareTo(new BigDecimal(200)) != 1) {
            if (orderDtlBig != null) {
                orderDtlBig.setRemark(ObjectUtils.toString(remarkEdit.getText()));
            }
            if (orderDtlCenter != null) {
                orderDtlCenter.setRemark(ObjectUtils.toString(remarkEdit.getText()));
            }
            if (orderDtlSmall != null) {
                orderDtlSmall.setRemark(ObjectUtils.toString(remarkEdit.getText()));
            }
            if (giftBig != null) {
                giftBig.setRemark(ObjectUtils.toString(remarkEdit.getText()));
            }
            if (giftCenter != null) {
                giftCenter.setRemark(ObjectUtils.toString(remarkEdit.getText()));
            }
            if (giftSmall != null) {
                giftSmall.setRemark(ObjectUtils.toString(remarkEdit.getText()));
            }
            // 折扣与原始折扣不同时标记为已修改
            if (orderDtlBig.getDiscountRate() != null) {
                if (NumberUtils.isNotZero(originalDiscountRate) && originalDiscountRate.compareTo(orderDtlBig.getDiscountRate()) != 0) {
                    orderDtlBig.setIsUpateDiscountRate(true);
                    orderDtlCenter.setIsUpateDiscountRate(true);
                    orderDtlSmall.setIsUpateDiscountRate(true);
                }
            } else if (orderDtlCenter.getDiscountRate() != null) {
                if (NumberUtils.isNotZero(originalDiscountRate) && originalDiscountRate.compareTo(orderDtlCenter.getDiscountRate()) != 0) {
                    orderDtlBig.setIsUpateDiscountRate(true);
                    orderDtlCenter.setIsUpateDiscountRate(true);
                    orderDtlSmall.setIsUpateDiscountRate(true);
                }
            } else if (orderDtlSmall.getDiscountRate() != null) {
                if (NumberUtils.isNotZero(originalDiscountRate) && originalDiscountRate.compareTo(orderDtlSmall.getDiscountRate()) != 0) {
                    orderDtlBig.setIsUpateDiscountRate(true);
                    orderDtlCenter.setIsUpateDiscountRate(true);
                    orderDtlSmall.setIsUpateDiscountRate(true);
                }
            }

            // Sale and gift quantities are converted to small units. With luQty 24 and midQty 6,
            // sale 2 big, 1 center, 3 small gives 57; a gift of 1 small adds 1, so 58 is compared
            // with the ceiling.
            BigDecimal orderQty = NumberUtils.multiply((orderDtlBig != null ? orderDtlBig.getSaleQty() : BigDecimal.ZERO), goodsVo.getLuQty());
            orderQty = NumberUtils.add(orderQty, (orderDtlSmall != null ? orderDtlSmall.getSaleQty() : BigDecimal.ZERO));
            orderQty = NumberUtils.add(orderQty, NumberUtils.multiply((orderDtlCenter != null ? orderDtlCenter.getSaleQty() : BigDecimal.ZERO), goodsVo.getMidQty()));

            BigDecimal giftQty = NumberUtils.multiply((giftBig != null ? giftBig.getSaleQty() : BigDecimal.ZERO), goodsVo.getLuQty());
            giftQty = NumberUtils.add(giftQty, (giftSmall != null ? giftSmall.getSaleQty() : BigDecimal.ZERO));
            giftQty = NumberUtils.add(giftQty, NumberUtils.multiply((giftCenter != null ? giftCenter.getSaleQty() : BigDecimal.ZERO), goodsVo.getMidQty()));

            // The truck stock ceiling applies only on a truck sale without negative inventory, and
            // only when the order type is not oweGoodsOrder or the type is 2 on a finished order.
            // Missing sale quantities are set to zero before the check.
            if ((!orderType.equals(Order.Type.oweGoodsOrder)
                    || (type == 2 && orderStatus != null && orderStatus.equals(Order.Status.finished)))
                    && isTruckSale
                    && !allowNegativeInventory) {
                if (orderDtlSmall.getSaleQty() == null) {
                    orderDtlSmall.setSaleQty(BigDecimal.ZERO);
                }
                if (orderDtlCenter.getSaleQty() == null) {
                    orderDtlCenter.setSaleQty(BigDecimal.ZERO);
                }
                if (orderDtlBig.getSaleQty() == null) {
                    orderDtlBig.setSaleQty(BigDecimal.ZERO);
                }

                // The ceiling starts at the goods qty. For type 2 the qty already held by each of
                // the six details is added on top, so the ceiling is larger than the bare stock
                // figure.
                BigDecimal maxQty = goodsVo.getQty();
                if (type == 2) {
                    if (orderDtlBig != null && NumberUtils.isNotZero(orderDtlBig.getQty())) {
                        maxQty = NumberUtils.add(maxQty, orderDtlBig.getQty());
                    }
                    if (orderDtlCenter != null && NumberUtils.isNotZero(orderDtlCenter.getQty())) {
                        maxQty = NumberUtils.add(maxQty, orderDtlCenter.getQty());
                    }
                    if (orderDtlSmall != null && NumberUtils.isNotZero(orderDtlSmall.getQty())) {
                        maxQty = NumberUtils.add(maxQty, orderDtlSmall.getQty());
                    }
                    if (giftBig != null && NumberUtils.isNotZero(giftBig.getQty())) {
                        maxQty = NumberUtils.add(maxQty, giftBig.getQty());
                    }
                    if (giftCenter != null && NumberUtils.isNotZero(giftCenter.getQty())) {
                        maxQty = NumberUtils.add(maxQty, giftCenter.getQty());
                    }
                    if (giftSmall != null && NumberUtils.isNotZero(giftSmall.getQty())) {
                        maxQty = NumberUtils.add(maxQty, giftSmall.getQty());
                    }
                }
                if (NumberUtils.greaterThan(NumberUtils.add(orderQty, giftQty), maxQty)) {
                    ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                    return;
                }
            }

            // Outside truck sales the ceiling is availableQty from loadAvailableQty, checked
            // unless negative sale inventory is allowed.
            if (!isTruckSale && !allowSaleNegativeInventory) {
                if (orderDtlSmall.getSaleQty() == null) {
                    orderDtlSmall.setSaleQty(BigDecimal.ZERO);
                }
                if (orderDtlCenter.getSaleQty() == null) {
                    orderDtlCenter.setSaleQty(BigDecimal.ZERO);
                }
                if (orderDtlBig.getSaleQty() == null) {
                    orderDtlBig.setSaleQty(BigDecimal.ZERO);
                }
                BigDecimal maxQty = availableQty;
                if (NumberUtils.greaterThan(NumberUtils.add(orderQty, giftQty), maxQty)) {
                    ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                    return;
                }
            }
            // With discount rates switched off, the saved sale details carry 100 whatever rate the
            // screen held.
            if (orderDtlBig != null && !useDiscountRate) {
                orderDtlBig.setDiscountRate(new BigDecimal(100));
            }
            if (orderDtlCenter != null && !useDiscountRate) {
                orderDtlCenter.setDiscountRate(new BigDecimal(100));
            }
            if (orderDtlSmall != null && !useDiscountRate) {
                orderDtlSmall.setDiscountRate(new BigDecimal(100));
            }

            // A promotion price picked in the price selector takes its time promotion from
            // selectedGoods; otherwise a goods whose own price source is "promotionPrice" supplies
            // it. The same rule repeats for the center and small details.
            if (orderDtlBig != null && priceSource != null && priceSource.equals("promotionPrice")) {
                if (StringUtils.isNotEmpty(selectedGoods.getTimePromotion())) {
                    orderDtlBig.setTimePromotion(selectedGoods.getTimePromotion());
                }
            } else if (orderDtlBig != null && goodsVo != null && goodsVo.getPriceSource() != null && goodsVo.getPriceSource().toString().equals("promotionPrice")) {
                if (StringUtils.isNotEmpty(goodsVo.getTimePromotion())) {
                    orderDtlBig.setTimePromotion(goodsVo.getTimePromotion());
                }
            }

            if (orderDtlCenter != null && priceSource != null && priceSource.equals("promotionPrice")) {
                if (StringUtils.isNotEmpty(selectedGoods.getTimePromotion())) {
                    orderDtlCenter.setTimePromotion(selectedGoods.getTimePromotion());
                }
            } else if (orderDtlCenter != null && goodsVo != null && goodsVo.getPriceSource() != null && goodsVo.getPriceSource().toString().equals("promotionPrice")) {
                if (StringUtils.isNotEmpty(goodsVo.getTimePromotion())) {
                    orderDtlCenter.setTimePromotion(goodsVo.getTimePromotion());
                }
            }

            if (orderDtlSmall != null && priceSource != null && priceSource.equals("promotionPrice")) {
                if (StringUtils.isNotEmpty(selectedGoods.getTimePromotion())) {
                    orderDtlSmall.setTimePromotion(selectedGoods.getTimePromotion());
                }
            } else if (orderDtlSmall != null && goodsVo != null && goodsVo.getPriceSource() != null && goodsVo.getPriceSource().toString().equals("promotionPrice")) {
                if (StringUtils.isNotEmpty(goodsVo.getTimePromotion())) {
                    orderDtlSmall.setTimePromotion(goodsVo.getTimePromotion());
                }
            }

            // The launching Intent is reused as the result, so the caller gets its own extras back
            // with "billing" set to the updated Billing.
            Intent intent = getIntent();
            fillBilling();
            intent.putExtra("billing", billing);
            // 返回新的明细信息
            setResult(RESULT_OK, intent);
            finish();
        } else {
            ToastUtils.showShort(R.string.discount_tips_two);
        }
    }

    /**
     * Registers this activity as the click listener; onClick dispatches by view id.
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
     * 初始化数据。
     */
    private void initData() {
        // Reads the launch extras, then fills the screen through refreshView while isFirst is
        // still true. Order matters: the views exist because onCreate runs initView first, and
        // discountRate must be parsed before refreshView uses it as the fallback rate.
        Intent intent = getIntent();
        type = intent.getIntExtra("type", -1);
        isBillingReturn = intent.getBooleanExtra("is_billing_return", false);
        // The default gift type is read from shared preferences and applied by settingSelector
        // once gift types arrive. Gift types are loaded for every line; return reasons only for
        // type 41 or billing returns.
        defaultGiftType = SharedPreferencesUtils.getString(this, "id", "gitf_type", "");
        loadGiftType();
        if (type == 41 || isBillingReturn) {// 需要选择退货原因
            loadReturnGoodsReason();
            findViewById(R.id.tr_return_goods_reason).setVisibility(View.VISIBLE);
        }
        orderStatus = (Order.Status) intent.getSerializableExtra("orderStatus");
        orderType = (Order.Type) intent.getSerializableExtra("orderType");
        // Without an order type, billing returns count as returnOrder and everything else as
        // salesOrder; confirm later compares the type with oweGoodsOrder.
        if (orderType == null) {
            if (isBillingReturn) {
                orderType = Order.Type.returnOrder;
            } else {
                orderType = Order.Type.salesOrder;
            }
        }
        enablePriceChange = intent.getBooleanExtra("enable_price_change", true);
        customerId = intent.getStringExtra("customer_id");
        String deliveryWarehouse = intent.getStringExtra("delivery_warehouse");
        goodsVo = (GoodsVo) intent.getSerializableExtra("goods");
        record = (Record) intent.getSerializableExtra("record");
        billing = (Billing) intent.getSerializableExtra("billing");
        orderGoodsQty1 = (OrderUtils.OrderGoodsQty) intent.getSerializableExtra("order_goods_qty1");
        orderGoodsQty2 = (OrderUtils.OrderGoodsQty) intent.getSerializableExtra("order_goods_qty2");
        isTruckSale = intent.getBooleanExtra("is_truck_sale", false);
        allowNegativeInventory = intent.getBooleanExtra("is_allow_negative_inventory", false);
        allowSaleNegativeInventory = intent.getBooleanExtra("is_allow_sale_negative_inventory", false);
        canOrderAllStock = intent.getBooleanExtra("is_can_order_all_stock", false);
        useDiscountRate = intent.getBooleanExtra("is_use_discount_rate", false);
        priceChangeByLuQty = intent.getBooleanExtra("is_price_change_by_lu_qty", false);
        manualApproveModifiedPrice = intent.getBooleanExtra("manual_approve_order_modified_price", false);
        approveModifiedPriceControl = intent.getStringExtra("approve_order_modified_price_control");
        manualApproveUnnormalPrice = intent.getBooleanExtra("manual_approve_order_unnormal_price", false);
        approveUnnormalPriceControl = intent.getStringExtra("approve_order_unnormal_price_control");
        manualApproveGift = intent.getBooleanExtra("manual_approve_order_gift", false);
        approveGiftControl = intent.getStringExtra("approve_order_gift_control");
        // The discount extra is parsed before refreshView, which uses it when none of the three
        // sale details has a non-zero rate.
        discountRate = NumberUtils.toBigDecimal(getIntent().getStringExtra("discount"));

        refreshView();

        // 在第一次初始化的时候，需要初始化
        if (goodsVo != null && StringUtils.isNotEmpty(goodsVo.getId())) {
            // Recent prices are requested after refreshView, so the recent price texts first show
            // the details' sale prices and are replaced when the task returns.
            goodsId = goodsVo.getId();
            loadRecentPrice(customerId);
            luRatio = (goodsVo.getLuQty());
            midRatio = (goodsVo.getMidQty());
        }

        // From this point every watcher reacts to edits.
        isFirst = false;
        // The remark comes from the first detail present, sale details before gift details and big
        // before center before small.
        if (billing != null && billing.getOrderDtlBig() != null) {
            remarkEdit.setText(ObjectUtils.toString(billing.getOrderDtlBig().getRemark()));
        } else if (billing != null && billing.getOrderDtlCenter() != null) {
            remarkEdit.setText(ObjectUtils.toString(billing.getOrderDtlCenter().getRemark()));
        } else if (billing != null && billing.getOrderDtlSmall() != null) {
            remarkEdit.setText(ObjectUtils.toString(billing.getOrderDtlSmall().getRemark()));
        } else if (billing != null && billing.getGiftBig() != null) {
            remarkEdit.setText(ObjectUtils.toString(billing.getGiftBig().getRemark()));
        } else if (billing != null && billing.getGiftCenter() != null) {
            remarkEdit.setText(ObjectUtils.toString(billing.getGiftCenter().getRemark()));
        } else if (billing != null && billing.getGiftSmall() != null) {
            remarkEdit.setText(ObjectUtils.toString(billing.getGiftSmall().getRemark()));
        }
        // Saleable stock is shown and loaded only outside truck sales; with canOrderAllStock the
        // query gets a null warehouse instead of the delivery warehouse.
        if (isTruckSale) {
            findViewById(R.id.layout_sale_qty).setVisibility(View.GONE);

        } else {
            findViewById(R.id.layout_sale_qty).setVisibility(View.VISIBLE);
            deliveryWarehouse = canOrderAllStock ? null : deliveryWarehouse;
            loadAvailableQty(goodsVo.getId(), deliveryWarehouse);
        }

        // For sales, prices are editable when the shop allows it, then locked again if
        // price-change approval has control "1" or the principal's price-change flag is false;
        // each later rule can only lock. BooleanUtils.isFalse is false for null, so a missing
        // principal flag does not lock.
        if (type != 41 && !isBillingReturn) {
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

            if (manualApproveModifiedPrice && StringUtils.isNotEmpty(approveModifiedPriceControl) && approveModifiedPriceControl.equals("1")) {
                priceBigEdit.setFocusable(false);
                priceCenterEdit.setFocusable(false);
                priceSmallEdit.setFocusable(false);
                priceBigEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                priceCenterEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                priceSmallEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
            }

            if (BooleanUtils.isFalse(PrincipalUtils.getEnablePriceChange(this))) {
                priceBigEdit.setFocusable(false);
                priceCenterEdit.setFocusable(false);
                priceSmallEdit.setFocusable(false);
                priceBigEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                priceCenterEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                priceSmallEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
            }
            // The money edit stays editable while discount rates are on, because the money watcher
            // can then turn a typed total into a rate instead of new prices.
            if (!enablePriceChange || (manualApproveModifiedPrice && StringUtils.isNotEmpty(approveModifiedPriceControl) && approveModifiedPriceControl.equals("1"))) {
                if (!useDiscountRate) {
                    moneyEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                    moneyEdit.setFocusable(false);
                }
            }
        }
        // Gift edits are locked when gift approval is on with control "1", for sales and returns
        // alike.
        if (manualApproveGift && StringUtils.isNotEmpty(approveGiftControl) && approveGiftControl.equals("1")) {
            giftBigEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
            giftCenterEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
            giftSmallEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
            giftBigEdit.setFocusable(false);
            giftCenterEdit.setFocusable(false);
            giftSmallEdit.setFocusable(false);
        }

        // Discount row visibility follows the Intent flag now and is set again when the
        // useDiscountRate setting loads.
        if (useDiscountRate) {
            findViewById(R.id.tr_discount).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tr_discount).setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the editable fields and attaches their watchers. Each watcher first checks isFirst;
     * afterwards it writes straight into the OrderDtlVo fields, so refreshView must have set those
     * details before any edit happens.
     */
    private void initEditText() {
        remarkEdit = (EditText) findViewById(R.id.et_remark);

        moneyEdit = (EditText) findViewById(R.id.et_money);
        moneyEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String newText, int start, int before, int count) {
                // Clearing the total writes a zero back. If prices may not change (shop or
                // principal) or price changes need approval with control "1", the discount is
                // zeroed; otherwise the three prices are zeroed instead.
                if (!isFirst) {
                    if (newText.length() <= 0) {
                        if (!enablePriceChange || !BooleanUtils.isTrue(PrincipalUtils.getEnablePriceChange(PlaceOrderThreeUnitActivity.this))) {
                            moneyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                            discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                            orderDtlBig.setMoney(BigDecimal.ZERO);
                            orderDtlBig.setDiscountRate(BigDecimal.ZERO);
                            orderDtlCenter.setMoney(BigDecimal.ZERO);
                            orderDtlCenter.setDiscountRate(BigDecimal.ZERO);
                            orderDtlSmall.setMoney(BigDecimal.ZERO);
                            orderDtlSmall.setDiscountRate(BigDecimal.ZERO);

                        } else {
                            if (manualApproveModifiedPrice && StringUtils.isNotEmpty(approveModifiedPriceControl) && approveModifiedPriceControl.equals("1")) {//开启
                                moneyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));

                                orderDtlBig.setMoney(BigDecimal.ZERO);
                                orderDtlBig.setDiscountRate(BigDecimal.ZERO);
                                orderDtlCenter.setMoney(BigDecimal.ZERO);
                                orderDtlCenter.setDiscountRate(BigDecimal.ZERO);
                                orderDtlSmall.setMoney(BigDecimal.ZERO);
                                orderDtlSmall.setDiscountRate(BigDecimal.ZERO);
                            } else {
                                moneyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                priceBigEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                priceCenterEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                priceSmallEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));

                                orderDtlBig.setMoney(BigDecimal.ZERO);
                                orderDtlBig.setSalePrice(BigDecimal.ZERO);
                                orderDtlCenter.setMoney(BigDecimal.ZERO);
                                orderDtlCenter.setSalePrice(BigDecimal.ZERO);
                                orderDtlSmall.setMoney(BigDecimal.ZERO);
                                orderDtlSmall.setSalePrice(BigDecimal.ZERO);
                            }
                        }
                        moneyEdit.setSelection(moneyEdit.getText().toString().length());
                    } else if (!StringUtils.isNotEmpty(newText) || !newText.equals("-") || (type != 41 && (type != 2 || !isBillingReturn))) {
                        if (StringUtils.isNotEmpty(newText) && newText.equals("-")) {//退货单会有金额负数
                            if (type != 41 && (type != 2 || !isBillingReturn)) {
                                moneyEdit.setText("");
                            }
                        } else {
                            // The total and the three quantity edits are parsed, with the return
                            // flags passed to formatEditTextData, and the quantities converted to
                            // small units: 2 big, 1 center and 3 small with luRatio 24 and
                            // midRatio 6 make 57.
                            BigDecimal money = formatEditTextData(moneyEdit, newText, (type == 41) || (type == 2 && isBillingReturn), FieldLengthLimit.UNIT_PRICE_SCALE);
                            BigDecimal bigNum = formatEditTextData(bindNumBigEdit, ObjectUtils.toString(bindNumBigEdit.getText().toString()), (type == 41) || (type == 2 && isBillingReturn) || (type == 1 && isBillingReturn));
                            BigDecimal centerNum = formatEditTextData(bindNumCenterEdit, ObjectUtils.toString(bindNumCenterEdit.getText().toString()), (type == 41) || (type == 2 && isBillingReturn) || (type == 1 && isBillingReturn));
                            BigDecimal smallNum = formatEditTextData(bindNumSmallEdit, ObjectUtils.toString(bindNumSmallEdit.getText().toString()), (type == 41) || (type == 2 && isBillingReturn) || (type == 1 && isBillingReturn));

                            BigDecimal numTotal = NumberUtils.multiply(bigNum, luRatio);
                            numTotal = NumberUtils.add(numTotal, NumberUtils.multiply(centerNum, midRatio));
                            numTotal = NumberUtils.add(numTotal, smallNum);
                            // A non-zero total over a non-zero quantity is spread back either into
                            // unit prices or into a discount rate, depending on the branch below.
                            if (NumberUtils.isNotZero(money) && NumberUtils.isNotZero(numTotal)) {
                                // Returns derive prices: the small price is total / small units,
                                // the center price that times midRatio and the big price that
                                // times luRatio. A total of 114 over 57 units gives 2, 12 and 48.
                                // The current discount text becomes the rate of all six details.
                                if (type == 41 || (type == 2 && isBillingReturn)) {
                                    BigDecimal priceBig = NumberUtils.divide(money, numTotal);
                                    BigDecimal priceCenter = NumberUtils.multiply(priceBig, midRatio);
                                    BigDecimal priceSmall = NumberUtils.multiply(priceBig, luRatio);

                                    priceSmallEdit.setText(NumberFormatUtils.formatToDecimal(priceBig));
                                    orderDtlSmall.setSalePrice(priceBig);
                                    orderDtlSmall.setDiscountRate(new BigDecimal(String.valueOf(discountEdit.getText())));
                                    giftSmall.setSalePrice(priceBig);
                                    giftSmall.setDiscountRate(new BigDecimal(String.valueOf(discountEdit.getText())));

                                    priceCenterEdit.setText(NumberFormatUtils.formatToDecimal(priceCenter));
                                    orderDtlCenter.setSalePrice(priceCenter);
                                    orderDtlCenter.setDiscountRate(new BigDecimal(String.valueOf(discountEdit.getText())));
                                    giftCenter.setSalePrice(priceCenter);
                                    giftCenter.setDiscountRate(new BigDecimal(String.valueOf(discountEdit.getText())));

                                    priceBigEdit.setText(NumberFormatUtils.formatToDecimal(priceSmall));
                                    orderDtlBig.setSalePrice(priceSmall);
                                    orderDtlBig.setDiscountRate(new BigDecimal(String.valueOf(discountEdit.getText())));
                                    giftBig.setSalePrice(priceSmall);
                                    giftBig.setDiscountRate(new BigDecimal(String.valueOf(discountEdit.getText())));
                                    discountEdit.setText(String.valueOf(discountEdit.getText()));
                                } else {
                                    // When prices are locked, the total becomes a discount
                                    // instead: rate = total / (units * small price) * 100. A total
                                    // of 102.6 over 57 units at a small price of 2 gives 102.6 /
                                    // 114 * 100 = 90, written to the edit and all six details.
                                    if (!enablePriceChange || !BooleanUtils.isTrue(PrincipalUtils.getEnablePriceChange(PlaceOrderThreeUnitActivity.this))) {
                                        BigDecimal discountRates = NumberUtils.multiply(NumberUtils.divide(money, NumberUtils.multiply(numTotal, orderDtlSmall.getSalePrice())), new BigDecimal(100));
                                        discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(discountRates));
                                        orderDtlSmall.setDiscountRate(discountRates);
                                        orderDtlCenter.setDiscountRate(discountRates);
                                        orderDtlBig.setDiscountRate(discountRates);
                                        giftSmall.setDiscountRate(discountRates);
                                        giftCenter.setDiscountRate(discountRates);
                                        giftBig.setDiscountRate(discountRates);
                                    } else {
                                        // Price-change approval with control "1" also turns the
                                        // total into a rate, in the same way as a locked price.
                                        if (manualApproveModifiedPrice && StringUtils.isNotEmpty(approveModifiedPriceControl) && approveModifiedPriceControl.equals("1")) {//开启
                                            BigDecimal discountRates = NumberUtils.multiply(NumberUtils.divide(money, NumberUtils.multiply(numTotal, orderDtlSmall.getSalePrice())), new BigDecimal(100));
                                            discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(discountRates));
                                            orderDtlSmall.setDiscountRate(discountRates);
                                            orderDtlCenter.setDiscountRate(discountRates);
                                            orderDtlBig.setDiscountRate(discountRates);
                                            giftSmall.setDiscountRate(discountRates);
                                            giftCenter.setDiscountRate(discountRates);
                                            giftBig.setDiscountRate(discountRates);
                                        } else {
                                            // Otherwise prices follow the total exactly as in the
                                            // return branch, and the discount text is kept as the
                                            // rate of all six details.
                                            BigDecimal priceBig = NumberUtils.divide(money, numTotal);
                                            BigDecimal priceCenter = NumberUtils.multiply(priceBig, midRatio);
                                            BigDecimal priceSmall = NumberUtils.multiply(priceBig, luRatio);

                                            priceSmallEdit.setText(NumberFormatUtils.formatToDecimal(priceBig));
                                            orderDtlSmall.setSalePrice(priceBig);
                                            orderDtlSmall.setDiscountRate(new BigDecimal(String.valueOf(discountEdit.getText())));
                                            giftSmall.setSalePrice(priceBig);
                                            giftSmall.setDiscountRate(new BigDecimal(String.valueOf(discountEdit.getText())));

                                            priceCenterEdit.setText(NumberFormatUtils.formatToDecimal(priceCenter));
                                            orderDtlCenter.setSalePrice(priceCenter);
                                            orderDtlCenter.setDiscountRate(new BigDecimal(String.valueOf(discountEdit.getText())));
                                            giftCenter.setSalePrice(priceCenter);
                                            giftCenter.setDiscountRate(new BigDecimal(String.valueOf(discountEdit.getText())));

                                            priceBigEdit.setText(NumberFormatUtils.formatToDecimal(priceSmall));
                                            orderDtlBig.setSalePrice(priceSmall);
                                            orderDtlBig.setDiscountRate(new BigDecimal(String.valueOf(discountEdit.getText())));
                                            giftBig.setSalePrice(priceSmall);
                                            giftBig.setDiscountRate(new BigDecimal(String.valueOf(discountEdit.getText())));

                                            discountEdit.setText(String.valueOf(discountEdit.getText()));
                                        }
                                    }
                                }
                                // Each unit's stored money is then rebuilt from its own price,
                                // quantity and rate; recalcAmount(moneyEdit) mainly aligns the
                                // rates, because its money write is skipped for this caller.
                                BigDecimal smallMoney = NumberUtils.multiply(NumberUtils.multiply(orderDtlSmall.getSalePrice(), orderDtlSmall.getSaleQty()), NumberUtils.divide(orderDtlSmall.getDiscountRate(), new BigDecimal(100)));
                                orderDtlSmall.setMoney(smallMoney);

                                BigDecimal centerMoney = NumberUtils.multiply(NumberUtils.multiply(orderDtlCenter.getSalePrice(), orderDtlCenter.getSaleQty()), NumberUtils.divide(orderDtlCenter.getDiscountRate(), new BigDecimal(100)));
                                orderDtlCenter.setMoney(centerMoney);

                                BigDecimal bigMoney = NumberUtils.multiply(NumberUtils.multiply(orderDtlBig.getSalePrice(), orderDtlBig.getSaleQty()), NumberUtils.divide(orderDtlBig.getDiscountRate(), new BigDecimal(100)));
                                orderDtlBig.setMoney(bigMoney);

                                recalcAmount(moneyEdit);

                            } else {
                                // A zero total or zero quantity zeroes the stored money and,
                                // following the same lock rules as the empty case, either the
                                // discount or the three prices.
                                if (!enablePriceChange || !BooleanUtils.isTrue(PrincipalUtils.getEnablePriceChange(PlaceOrderThreeUnitActivity.this))) {
                                    moneyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                    orderDtlSmall.setMoney(BigDecimal.ZERO);
                                    orderDtlCenter.setMoney(BigDecimal.ZERO);
                                    orderDtlBig.setMoney(BigDecimal.ZERO);

                                    discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                    orderDtlBig.setDiscountRate(BigDecimal.ZERO);
                                    orderDtlCenter.setDiscountRate(BigDecimal.ZERO);
                                    orderDtlSmall.setDiscountRate(BigDecimal.ZERO);
                                } else {
                                    if (manualApproveModifiedPrice && StringUtils.isNotEmpty(approveModifiedPriceControl) && approveModifiedPriceControl.equals("1")) {//开启
                                        moneyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                        orderDtlSmall.setMoney(BigDecimal.ZERO);
                                        orderDtlCenter.setMoney(BigDecimal.ZERO);
                                        orderDtlBig.setMoney(BigDecimal.ZERO);
                                        discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                        orderDtlBig.setDiscountRate(BigDecimal.ZERO);
                                        orderDtlCenter.setDiscountRate(BigDecimal.ZERO);
                                        orderDtlSmall.setDiscountRate(BigDecimal.ZERO);
                                    } else {
                                        moneyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                        orderDtlSmall.setMoney(BigDecimal.ZERO);
                                        orderDtlCenter.setMoney(BigDecimal.ZERO);
                                        orderDtlBig.setMoney(BigDecimal.ZERO);

                                        priceBigEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                        priceCenterEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                        priceSmallEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));

                                        orderDtlBig.setSalePrice(BigDecimal.ZERO);
                                        orderDtlCenter.setSalePrice(BigDecimal.ZERO);
                                        orderDtlSmall.setSalePrice(BigDecimal.ZERO);
                                    }
                                }
                                moneyEdit.setSelection(moneyEdit.getText().toString().length());
                            }
                        }
                    }
                }

            }
        });
        // Tapping a price edit also reaches onClick, which shows a toast when prices are locked.
        priceBigEdit = (EditText) findViewById(R.id.et_price_big);
        priceBigEdit.setOnClickListener(this);
        priceBigEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String newText, int start, int before, int count) {
                // Clearing a price zeroes that unit's price and money and puts 0 in the money edit
                // before recalcAmount rebuilds the total from all units.
                if (!isFirst) {
                    if (newText.length() <= 0) {
                        moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        orderDtlBig.setMoney(BigDecimal.ZERO);
                        orderDtlBig.setSalePrice(BigDecimal.ZERO);
                        recalcAmount(priceBigEdit);
                    } else {
                        // Minus signs are removed and the text rewritten for returns and for any
                        // text that does not begin with a minus, with the cursor moved back to the
                        // end.
                        if (type == 41 || (type == 2 && isBillingReturn) || !newText.substring(0, 1).equals("-")) {
                            newText = newText.replace("-", "");
                            priceBigEdit.setText(ObjectUtils.toString(newText));
                            priceBigEdit.setSelection(priceBigEdit.getText().toString().length());
                        }
                        // The parsed price goes to the big sale detail; recalcAmount then spreads
                        // it to the center and small prices when priceChangeByLuQty is on.
                        BigDecimal price = formatEditTextData(priceBigEdit, newText, FieldLengthLimit.UNIT_PRICE_SCALE);
                        orderDtlBig.setSalePrice(price);
                        recalcAmount(priceBigEdit);
                    }
                }
            }
        });
        priceCenterEdit = (EditText) findViewById(R.id.et_price_center);
        priceCenterEdit.setOnClickListener(this);
        // Same handling for the center price; recalcAmount derives the small price and from it the
        // big price.
        priceCenterEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String newText, int start, int before, int count) {
                if (!isFirst) {
                    if (newText.length() <= 0) {
                        moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        orderDtlCenter.setMoney(BigDecimal.ZERO);
                        orderDtlCenter.setSalePrice(BigDecimal.ZERO);
                        recalcAmount(priceCenterEdit);
                    } else {
                        if (type == 41 || (type == 2 && isBillingReturn) || !newText.substring(0, 1).equals("-")) {
                            newText = newText.replace("-", "");
                            priceCenterEdit.setText(ObjectUtils.toString(newText));
                            priceCenterEdit.setSelection(priceCenterEdit.getText().toString().length());
                        }
                        BigDecimal price = formatEditTextData(priceCenterEdit, newText, FieldLengthLimit.UNIT_PRICE_SCALE);
                        orderDtlCenter.setSalePrice(price);
                        recalcAmount(priceCenterEdit);
                    }
                }
            }
        });
        priceSmallEdit = (EditText) findViewById(R.id.et_price_small);
        priceSmallEdit.setOnClickListener(this);
        // Same handling for the small price, from which the big and center prices are derived.
        priceSmallEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String newText, int start, int before, int count) {
                if (!isFirst) {
                    if (newText.length() <= 0) {
                        moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        orderDtlSmall.setMoney(BigDecimal.ZERO);
                        orderDtlSmall.setSalePrice(BigDecimal.ZERO);
                        recalcAmount(priceSmallEdit);
                    } else {
                        if (type == 41 || (type == 2 && isBillingReturn) || !newText.substring(0, 1).equals("-")) {
                            newText = newText.replace("-", "");
                            priceSmallEdit.setText(ObjectUtils.toString(newText));
                            priceSmallEdit.setSelection(priceSmallEdit.getText().toString().length());
                        }
                        BigDecimal price = formatEditTextData(priceSmallEdit, newText, FieldLengthLimit.UNIT_PRICE_SCALE);
                        orderDtlSmall.setSalePrice(price);
                        recalcAmount(priceSmallEdit);
                    }
                }
            }
        });

        bindNumBigEdit = (EditText) findViewById(R.id.et_bind_num_big);
        // Clearing a quantity stores zero for that unit and rebuilds the total. The flag passed to
        // formatEditTextData is true for type 41, or for types 2 and 1 with isBillingReturn.
        bindNumBigEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String newText, int start, int before, int count) {
                if (!isFirst) {
                    if (newText.length() <= 0) {
                        moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        orderDtlBig.setMoney(BigDecimal.ZERO);
                        orderDtlBig.setSaleQty(BigDecimal.ZERO);
                        recalcAmount(bindNumBigEdit);
                    } else {
                        BigDecimal num = formatEditTextData(bindNumBigEdit, newText, (type != 41 && (type != 2 || !isBillingReturn) && (type != 1 || !isBillingReturn)) ? false : true);
                        orderDtlBig.setSaleQty(num);
                        recalcAmount(bindNumBigEdit);
                    }
                }
            }
        });

        bindNumCenterEdit = (EditText) findViewById(R.id.et_bind_num_center);
        // The center and small quantity watchers follow the big one, each writing only its own
        // unit's sale quantity.
        bindNumCenterEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String newText, int start, int before, int count) {
                if (!isFirst) {
                    if (newText.length() <= 0) {
                        moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        orderDtlCenter.setMoney(BigDecimal.ZERO);
                        orderDtlCenter.setSaleQty(BigDecimal.ZERO);
                        recalcAmount(bindNumCenterEdit);
                    } else {
                        BigDecimal num = formatEditTextData(bindNumCenterEdit, newText, (type != 41 && (type != 2 || !isBillingReturn) && (type != 1 || !isBillingReturn)) ? false : true);
                        orderDtlCenter.setSaleQty(num);
                        recalcAmount(bindNumCenterEdit);
                    }
                }
            }
        });

        bindNumSmallEdit = (EditText) findViewById(R.id.et_bind_num_small);
        bindNumSmallEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String newText, int start, int before, int count) {
                if (!isFirst) {
                    if (newText.length() <= 0) {
                        moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        orderDtlSmall.setMoney(BigDecimal.ZERO);
                        orderDtlSmall.setSaleQty(BigDecimal.ZERO);
                        recalcAmount(bindNumSmallEdit);
                    } else {
                        BigDecimal num = formatEditTextData(bindNumSmallEdit, newText, (type != 41 && (type != 2 || !isBillingReturn) && (type != 1 || !isBillingReturn)) ? false : true);
                        orderDtlSmall.setSaleQty(num);
                        recalcAmount(bindNumSmallEdit);
                    }
                }
            }
        });
        // 赠品
        giftBigEdit = (EditText) findViewById(R.id.et_gift_big);
        giftBigEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String newText, int start, int before, int count) {
                // Grouping commas are stripped first. Gift watchers do not call recalcAmount, so
                // the total money is unaffected; clearing the edit drops the sale detail's gift
                // reference and sets the gift quantity to zero.
                if (!isFirst) {
                    newText = newText.replaceAll(",", "");
                    if (newText.length() <= 0) {
                        orderDtlBig.setGift(null);
                        giftBig.setSaleQty(BigDecimal.ZERO);
                    } else {
                        BigDecimal num = formatEditTextData(giftBigEdit, newText, type == 41 || (type == 2 && isBillingReturn));
                        giftBig.setSaleQty(num);
                        // A gift detail takes the current discountRate whenever its quantity is
                        // set.
                        giftBig.setDiscountRate(discountRate);
                    }
                }
            }
        });
        giftCenterEdit = (EditText) findViewById(R.id.et_gift_center);
        giftCenterEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String newText, int start, int before, int count) {
                if (!isFirst) {
                    newText = newText.replaceAll(",", "");
                    if (newText.length() <= 0) {
                        orderDtlCenter.setGift(null);
                        giftCenter.setSaleQty(BigDecimal.ZERO);
                    } else {
                        BigDecimal num = formatEditTextData(giftCenterEdit, newText, type == 41 || (type == 2 && isBillingReturn));
                        giftCenter.setSaleQty(num);
                        giftCenter.setDiscountRate(discountRate);
                    }
                }
            }
        });
        giftSmallEdit = (EditText) findViewById(R.id.et_gift_small);
        giftSmallEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String newText, int start, int before, int count) {
                if (!isFirst) {
                    newText = newText.replaceAll(",", "");
                    if (newText.length() <= 0) {
                        orderDtlSmall.setGift(null);
                        giftSmall.setSaleQty(BigDecimal.ZERO);
                    } else {
                        BigDecimal num = formatEditTextData(giftSmallEdit, newText, type == 41 || (type == 2 && isBillingReturn));
                        giftSmall.setSaleQty(num);
                        giftSmall.setDiscountRate(discountRate);
                    }
                }
            }
        });
        //折扣
        discountEdit = (EditText) findViewById(R.id.et_discount);
        discountEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String newText, int start, int before, int count) {
                // Only rates from 1 to 200 inclusive reach the sale details while typing; with
                // other text the details keep their last accepted rate until the focus listener
                // clamps. Typing 9 then 90 updates the rate at 9 and again at 90.
                if (!isFirst && newText.length() > 0) {
                    discountRate = formatEditTextData(discountEdit, newText, FieldLengthLimit.UNIT_PRICE_SCALE);
                    if (((discountRate.compareTo(BigDecimal.ONE)) == 1 || (discountRate.compareTo(BigDecimal.ONE)) == 0)
                            && ((discountRate.compareTo(new BigDecimal(200)) == -1) || discountRate.compareTo(new BigDecimal(200)) == 0)) {
                        // 无论改变哪一个值，均需同步所有折扣值
                        orderDtlBig.setDiscountRate(discountRate);
                        orderDtlCenter.setDiscountRate(discountRate);
                        orderDtlSmall.setDiscountRate(discountRate);
                        // recalcAmount runs only for accepted rates, so an out-of-range value in
                        // mid-typing does not change the total.
                        recalcAmount(discountEdit);
                    }
                }
            }
        });
        // On focus loss an empty edit becomes 100, below 1 becomes 1 and above 200 becomes 200,
        // shown through setDiscountText. The rate is then pushed to the three sale details, and
        // recalcAmount runs only if the text differs from what it held on focus gain.
        discountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    lastDiscountText = discountEdit.getText().toString();
                }
                if (!hasFocus) {
                    // The text is captured before clamping, so typing 250 over 100 still counts as
                    // a change and the total is rebuilt with 200.
                    String string = discountEdit.getText().toString();
                    if (discountEdit.getText().toString().trim().length() <= 0) {
                        discountRate = new BigDecimal(100);
                        setDiscountText(R.string.hundred);
                    } else if ((NumberUtils.toBigDecimal(discountEdit.getText().toString().trim())).compareTo(BigDecimal.ONE) == -1) {
                        discountRate = BigDecimal.ONE;
                        setDiscountText(R.string.keyboard_one);
                    } else if ((NumberUtils.toBigDecimal(discountEdit.getText().toString().trim())).compareTo(new BigDecimal(200)) == 1) {
                        discountRate = new BigDecimal(200);
                        setDiscountText(R.string.two_hundred);
                    }
                    // 无论改变哪一个值，均需同步所有折扣值
                    orderDtlBig.setDiscountRate(discountRate);
                    orderDtlCenter.setDiscountRate(discountRate);
                    orderDtlSmall.setDiscountRate(discountRate);
                    if (!lastDiscountText.equals(string)) {
                        recalcAmount(discountEdit);
                    }
                }
            }
        });

        // The soft keyboard is requested on the small quantity edit 200 ms later from a Timer
        // thread; the timer cancels itself after its single run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) bindNumSmallEdit.getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(bindNumSmallEdit, 0);
                timer.cancel();
            }
        }, 200);

    }

    /**
     * Window, labels and click listeners are set up before initEditText, which looks up the money,
     * price, quantity, gift and discount edits and attaches their watchers.
     */
    private void initView() {
        setTitle(R.string.title_place_order);
        showBackKey();
        initWindow();
        findViews();
        initClick();

        initEditText();
    }

    /**
     * Looks up the labels; the confirm view in the title area is made visible because it starts
     * the save.
     */
    private void findViews() {
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        confirmView.setVisibility(View.VISIBLE);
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

        saleQtyBigText = (TextView) findViewById(R.id.txt_sale_qty_big);
        saleQtyCenterText = (TextView) findViewById(R.id.txt_sale_qty_center);
        saleQtySmallText = (TextView) findViewById(R.id.txt_sale_qty_small);

        recentPriceUnitBig = (TextView) findViewById(R.id.tv_recent_price_unit_big);
        recentPriceUnitCenter = (TextView) findViewById(R.id.tv_recent_price_unit_center);
        recentPriceUnitSmall = (TextView) findViewById(R.id.tv_recent_price_unit_small);

        returnReasonText = (TextView) findViewById(R.id.txt_return_goods_reason);
        giftTypeText = (TextView) findViewById(R.id.txt_gift_type);
    }

    /**
     * 同步大、中、小单位订单明细及赠品的折扣率。
     */
    private void syncDiscountRate() {
        // Zero and missing rates both count as unset. When none is set, all six details get 100.
        // Otherwise the first non-zero rate wins, in the order big, center, small. The big rate is
        // copied to center, small, giftCenter and giftSmall. The center rate is copied to big, small, giftBig
        // and giftSmall. The small rate is copied to big, center, giftBig and giftCenter.
        if (!NumberUtils.isNotZero(orderDtlBig.getDiscountRate()) &&
                !NumberUtils.isNotZero(orderDtlCenter.getDiscountRate()) &&
                !NumberUtils.isNotZero(orderDtlSmall.getDiscountRate())) {
            orderDtlBig.setDiscountRate(new BigDecimal(100));
            orderDtlCenter.setDiscountRate(new BigDecimal(100));
            orderDtlSmall.setDiscountRate(new BigDecimal(100));

            giftBig.setDiscountRate(new BigDecimal(100));
            giftCenter.setDiscountRate(new BigDecimal(100));
            giftSmall.setDiscountRate(new BigDecimal(100));
        } else {
            if (NumberUtils.isNotZero(orderDtlBig.getDiscountRate())) {
                orderDtlCenter.setDiscountRate(orderDtlBig.getDiscountRate());
                orderDtlSmall.setDiscountRate(orderDtlBig.getDiscountRate());
                giftCenter.setDiscountRate(orderDtlBig.getDiscountRate());
                giftSmall.setDiscountRate(orderDtlBig.getDiscountRate());
            } else if (NumberUtils.isNotZero(orderDtlCenter.getDiscountRate())) {
                orderDtlBig.setDiscountRate(orderDtlCenter.getDiscountRate());
                orderDtlSmall.setDiscountRate(orderDtlCenter.getDiscountRate());
                giftBig.setDiscountRate(orderDtlCenter.getDiscountRate());
                giftSmall.setDiscountRate(orderDtlCenter.getDiscountRate());
            } else if (NumberUtils.isNotZero(orderDtlSmall.getDiscountRate())) {
                orderDtlBig.setDiscountRate(orderDtlSmall.getDiscountRate());
                orderDtlCenter.setDiscountRate(orderDtlSmall.getDiscountRate());
                giftBig.setDiscountRate(orderDtlSmall.getDiscountRate());
                giftCenter.setDiscountRate(orderDtlSmall.getDiscountRate());
            }
        }
    }

    /**
     * Runs before confirm for sales only; type 41 and billing returns go straight to confirm. Only
     * the first unit with a non-zero quantity is checked, in the order big, center, small. The
     * detail's min and max prices are treated as per big unit and scaled for center and small; a
     * null or zero limit is ignored and a null price counts as zero.
     */
    private void checkPriceLimit() {
        // 退货、拒收不校验价格上下限
        if (type != 41 && !isBillingReturn) {
            //（approveUnnormalPriceControl开启需审核）判断是否超过售价上下限
            if (manualApproveUnnormalPrice && StringUtils.isNotEmpty(approveUnnormalPriceControl) && approveUnnormalPriceControl.equals("1")) {// 超出上下限则不能下单
                // With control "1" a price outside the limits opens a dialog whose buttons only
                // dismiss the loading indicator, so the save does not happen.
                if (orderDtlBig != null && NumberUtils.isNotZero(orderDtlBig.getSaleQty())) {
                    BigDecimal salePrice = orderDtlBig.getSalePrice() != null ? orderDtlBig.getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = orderDtlBig.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlBig.getMaxSalePrice();

                    // Example: a minimum of 48 and a big price of 45 give compareTo == -1, so the
                    // lower-limit dialog shows and confirm is not called.
                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1 && minSalePrice.compareTo(BigDecimal.ZERO) != 0) {// 超过商品价格下限（由大到小表：小于：-1,等于：0,大于：1）
                        DialogUtils.showUserDefinedDialog(PlaceOrderThreeUnitActivity.this, R.string.tips, "[已超过该商品：" + orderDtlBig.getGoodsName() + "的整件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int which) {
                                switch (which) {
                                    case R.id.tv_yes:
                                        dismissLoading();
                                        break;
                                }
                            }
                        });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1 && maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {// 超过商品价格上限（由大到小表：小于：-1,等于：0,大于：1）
                        DialogUtils.showUserDefinedDialog(PlaceOrderThreeUnitActivity.this, R.string.tips, "[已超过该商品：" + orderDtlBig.getGoodsName() + "的整件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int which) {
                                switch (which) {
                                    case R.id.tv_yes:
                                        dismissLoading();
                                        break;

                                }
                            }
                        });
                    } else {
                        // Within limits the save proceeds directly to confirm.
                        confirm(); // 价格无超出上下限限制，可以直接保存确认单据。
                    }

                } else if (orderDtlCenter != null && NumberUtils.isNotZero(orderDtlCenter.getSaleQty())) {
                    BigDecimal salePrice = orderDtlCenter.getSalePrice() != null ? orderDtlCenter.getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = orderDtlCenter.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlCenter.getMaxSalePrice();
                    // Center limits are scaled by midRatio / luRatio: a big-unit minimum of 48
                    // with luRatio 24 and midRatio 6 becomes 48 / 24 * 6 = 12.
                    minSalePrice = minSalePrice != null ? NumberUtils.multiply(NumberUtils.divide(minSalePrice, luRatio), midRatio) : minSalePrice;// 换算成中包下限：先除大转小系数，再乘中转小系数；
                    maxSalePrice = maxSalePrice != null ? NumberUtils.multiply(NumberUtils.divide(maxSalePrice, luRatio), midRatio) : maxSalePrice;// 换算成中包上限：先除大转小系数，再乘中转小系数；
                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1 && minSalePrice.compareTo(BigDecimal.ZERO) != 0) { // 超过商品价格下限（由大到小表：小于：-1,等于：0,大于：1）
                        DialogUtils.showUserDefinedDialog(PlaceOrderThreeUnitActivity.this, R.string.tips, "[已超过该商品：" + orderDtlBig.getGoodsName() + "的中包销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int which) {
                                switch (which) {
                                    case R.id.tv_yes:
                                        dismissLoading();
                                        break;

                                }
                            }
                        });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1 && maxSalePrice.compareTo(BigDecimal.ZERO) != 0) { // 超过商品价格上限（由大到小表：小于：-1,等于：0,大于：1）
                        DialogUtils.showUserDefinedDialog(PlaceOrderThreeUnitActivity.this, R.string.tips, "[已超过该商品：" + orderDtlBig.getGoodsName() + "的中包销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int which) {
                                switch (which) {
                                    case R.id.tv_yes:
                                        dismissLoading();
                                        break;

                                }
                            }
                        });
                    } else {
                        confirm(); // 价格无超出上下限限制，可以直接保存确认单据。
                    }
                } else if (orderDtlSmall != null && NumberUtils.isNotZero(orderDtlSmall.getSaleQty())) {
                    BigDecimal salePrice = orderDtlSmall.getSalePrice() != null ? orderDtlSmall.getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = orderDtlSmall.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlSmall.getMaxSalePrice();
                    // Small limits are divided by luRatio: a big-unit minimum of 48 with luRatio
                    // 24 becomes 2 per small unit.
                    minSalePrice = minSalePrice != null ? NumberUtils.divide(minSalePrice, luRatio) : minSalePrice;// 换算成散件下限：除大转小系数；
                    maxSalePrice = maxSalePrice != null ? NumberUtils.divide(maxSalePrice, luRatio) : maxSalePrice;// 换算成散件上限：除大转小系数；
                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1 && minSalePrice.compareTo(BigDecimal.ZERO) != 0) {// 超过商品价格下限（由大到小表：小于：-1,等于：0,大于：1）
                        DialogUtils.showUserDefinedDialog(PlaceOrderThreeUnitActivity.this, R.string.tips, "[已超过该商品：" + orderDtlBig.getGoodsName() + "的散件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int which) {
                                switch (which) {
                                    case R.id.tv_yes:
                                        dismissLoading();
                                        break;

                                }
                            }
                        });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1 && maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {// 超过商品价格上限（由大到小表：小于：-1,等于：0,大于：1）
                        DialogUtils.showUserDefinedDialog(PlaceOrderThreeUnitActivity.this, R.string.tips, "[已超过该商品：" + orderDtlBig.getGoodsName() + "的散件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int which) {
                                switch (which) {
                                    case R.id.tv_yes:
                                        dismissLoading();
                                        break;

                                }
                            }
                        });
                    } else {
                        // 价格无超出上下限限制，可以直接保存确认单据。
                        confirm();
                    }
                } else {
                    //未录入数量，不做校验
                    confirm();
                }
            } else if (manualApproveUnnormalPrice && StringUtils.isNotEmpty(approveUnnormalPriceControl) && approveUnnormalPriceControl.equals("0")) {// 关闭不需要审核则超出价格上下限可提示是否可保存本次单据。
                // With control "0" the same checks ask instead of blocking: the yes button
                // continues to confirm and the no button dismisses the loading indicator.
                if (orderDtlBig != null && NumberUtils.isNotZero(orderDtlBig.getSaleQty())) {
                    BigDecimal salePrice = orderDtlBig.getSalePrice() != null ? orderDtlBig.getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = orderDtlBig.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlBig.getMaxSalePrice();

                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1 && minSalePrice.compareTo(BigDecimal.ZERO) != 0) {// 超过商品价格下限（由大到小表：小于：-1,等于：0,大于：1）
                        DialogUtils.showUserDefinedDialog(PlaceOrderThreeUnitActivity.this, R.string.tips, "[已超过该商品：" + orderDtlBig.getGoodsName() + "的整件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]  是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int which) {
                                switch (which) {
                                    case R.id.tv_yes:
                                        confirm();//继续，直接保存单据。
                                        break;
                                    case R.id.tv_no:
                                        dismissLoading();
                                        break;
                                }
                            }
                        });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1 && maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {// 超过商品价格上限（由大到小表：小于：-1,等于：0,大于：1）
                        DialogUtils.showUserDefinedDialog(PlaceOrderThreeUnitActivity.this, R.string.tips, "[已超过该商品：" + orderDtlBig.getGoodsName() + "的整件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]  是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int which) {
                                switch (which) {
                                    case R.id.tv_yes:
                                        confirm();//继续，直接保存单据。
                                        break;
                                    case R.id.tv_no:
                                        dismissLoading();
                                        break;

                                }
                            }
                        });
                    } else {
                        confirm(); // 价格无超出上下限限制，可以直接保存确认单据。
                    }

                } else if (orderDtlCenter != null && NumberUtils.isNotZero(orderDtlCenter.getSaleQty())) {
                    BigDecimal salePrice = orderDtlCenter.getSalePrice() != null ? orderDtlCenter.getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = orderDtlCenter.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlCenter.getMaxSalePrice();
                    minSalePrice = minSalePrice != null ? NumberUtils.multiply(NumberUtils.divide(minSalePrice, luRatio), midRatio) : minSalePrice;// 换算成中包下限：先除大转小系数，再乘中转小系数；
                    maxSalePrice = maxSalePrice != null ? NumberUtils.multiply(NumberUtils.divide(maxSalePrice, luRatio), midRatio) : maxSalePrice;// 换算成中包上限：先除大转小系数，再乘中转小系数；
                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1 && minSalePrice.compareTo(BigDecimal.ZERO) != 0) {// 超过商品价格下限（由大到小表：小于：-1,等于：0,大于：1）
                        DialogUtils.showUserDefinedDialog(PlaceOrderThreeUnitActivity.this, R.string.tips, "[已超过该商品：" + orderDtlCenter.getGoodsName() + "的中包销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]  是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int which) {
                                switch (which) {
                                    case R.id.tv_yes:
                                        confirm();//继续，直接保存单据。
                                        break;
                                    case R.id.tv_no:
                                        dismissLoading();
                                        break;

                                }
                            }
                        });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1 && maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {// 超过商品价格上限（由大到小表：小于：-1,等于：0,大于：1）
                        DialogUtils.showUserDefinedDialog(PlaceOrderThreeUnitActivity.this, R.string.tips, "[已超过该商品：" + orderDtlCenter.getGoodsName() + "的中包销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]  是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int which) {
                                switch (which) {
                                    case R.id.tv_yes:
                                        confirm();//继续，直接保存单据。
                                        break;
                                    case R.id.tv_no:
                                        dismissLoading();
                                        break;

                                }
                            }
                        });
                    } else {
                        confirm(); // 价格无超出上下限限制，可以直接保存确认单据。
                    }
                } else if (orderDtlSmall != null && NumberUtils.isNotZero(orderDtlSmall.getSaleQty())) {
                    BigDecimal salePrice = orderDtlSmall.getSalePrice() != null ? orderDtlSmall.getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = orderDtlSmall.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlSmall.getMaxSalePrice();
                    minSalePrice = minSalePrice != null ? NumberUtils.divide(minSalePrice, luRatio) : minSalePrice;// 换算成散件下限：除大转小系数；
                    maxSalePrice = maxSalePrice != null ? NumberUtils.divide(maxSalePrice, luRatio) : maxSalePrice;// 换算成散件上限：除大转小系数；
                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1 && minSalePrice.compareTo(BigDecimal.ZERO) != 0) {// 超过商品价格下限（由大到小表：小于：-1,等于：0,大于：1）
                        DialogUtils.showUserDefinedDialog(PlaceOrderThreeUnitActivity.this, R.string.tips, "[已超过该商品：" + orderDtlSmall.getGoodsName() + "的散件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]  是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int which) {
                                switch (which) {
                                    case R.id.tv_yes:
                                        confirm();//继续，直接保存单据。
                                        break;
                                    case R.id.tv_no:
                                        dismissLoading();
                                        break;
                                }
                            }
                        });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1 && maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {// 超过商品价格上限（由大到小表：小于：-1,等于：0,大于：1）
                        DialogUtils.showUserDefinedDialog(PlaceOrderThreeUnitActivity.this, R.string.tips, "[已超过该商品：" + orderDtlSmall.getGoodsName() + "的散件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]  是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int which) {
                                switch (which) {
                                    case R.id.tv_yes:
                                        confirm();//继续，直接保存单据。
                                        break;
                                    case R.id.tv_no:
                                        dismissLoading();
                                        break;

                                }
                            }
                        });
                    } else {
                        // 价格无超出上下限限制，可以直接保存确认单据。
                        confirm();
                    }
                } else {
                    // 未录入数量，不做校验，可以直接保存确认单据。
                    confirm();
                }
            } else {
                // Price-limit approval switched off, or a control other than "1" or "0", skips the
                // check entirely.
                confirm();
            }
        } else {
            confirm();
        }
    }

    /**
     * Fetches the saleable quantity for the goods in the given warehouse, stores it in
     * availableQty and shows it split into units. Example: 57 with luQty 24 and midQty 6 gives 57
     * / 24 = 2 rest 9, then 9 / 6 = 1 rest 3, shown as 2, 1 and 3.
     */
    private void loadAvailableQty(String goodsId, String deliveryWarehouse) {
        LoadGoodsAvailableQtyAsyncTask task = new LoadGoodsAvailableQtyAsyncTask(this, goodsId, null, deliveryWarehouse);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsAvailableQtyAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsAvailableQtyAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            Map goods = result.getGoods();
                            if (goods != null && goods.size() > 0) {
                                // The map value is converted through ObjectUtils.toString and
                                // NumberUtils.toBigDecimal before it is stored.
                                if (goods.get("availableQty") != null) {
                                    BigDecimal availableQty = NumberUtils.toBigDecimal(ObjectUtils.toString(goods.get("availableQty")));
                                    PlaceOrderThreeUnitActivity.this.availableQty = availableQty;
                                    // Without a positive luQty the field is still set but no text
                                    // changes; without a positive midQty the remainder after whole
                                    // big units is shown as small and the center text is left as
                                    // it was.
                                    if (goodsVo != null && goodsVo.getLuQty() != null && goodsVo.getLuQty().compareTo(BigDecimal.ZERO) == 1) {
                                        BigDecimal[] bigThreeQty = availableQty.divideAndRemainder(goodsVo.getLuQty());
                                        if (goodsVo.getMidQty() != null && goodsVo.getMidQty().compareTo(BigDecimal.ZERO) == 1) {
                                            BigDecimal[] centerThreeQty = bigThreeQty[1].divideAndRemainder(goodsVo.getMidQty());
                                            saleQtyBigText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigThreeQty[0]));
                                            saleQtyCenterText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerThreeQty[0]));
                                            saleQtySmallText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerThreeQty[1]));
                                        } else {
                                            saleQtyBigText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigThreeQty[0]));
                                            saleQtySmallText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigThreeQty[1]));
                                        }
                                    }
                                } else {
                                    // A missing availableQty entry, an empty map or a null result
                                    // shows the sale_qty_null text; a status other than success
                                    // changes nothing.
                                    saleQtyBigText.setText(R.string.sale_qty_null);
                                    saleQtyCenterText.setText(R.string.sale_qty_null);
                                    saleQtySmallText.setText(R.string.sale_qty_null);
                                }
                            } else {
                                saleQtyBigText.setText(R.string.sale_qty_null);
                                saleQtyCenterText.setText(R.string.sale_qty_null);
                                saleQtySmallText.setText(R.string.sale_qty_null);
                            }
                            break;
                    }
                } else {
                    saleQtyBigText.setText(R.string.sale_qty_null);
                    saleQtyCenterText.setText(R.string.sale_qty_null);
                    saleQtySmallText.setText(R.string.sale_qty_null);
                }
            }
        });
        task.execute();
    }

    /**
     * 将输入的数据保存到相应订单明细实体类中。
     */
    private void fillBilling() {
        // Totals the sale quantities in small units in the variable named bigQty: 2 big, 1 center
        // and 3 small with luQty 24 and midQty 6 give 57.
        BigDecimal bigQty = BigDecimal.ZERO;
        if (orderDtlBig != null && NumberUtils.isNotZero(orderDtlBig.getSaleQty())) {
            bigQty = NumberUtils.multiply(orderDtlBig.getSaleQty(), goodsVo.getLuQty());
        }
        if (orderDtlCenter != null && NumberUtils.isNotZero(orderDtlCenter.getSaleQty())) {
            bigQty = NumberUtils.add(bigQty, NumberUtils.multiply(orderDtlCenter.getSaleQty(), goodsVo.getMidQty()));
        }
        if (orderDtlSmall != null && NumberUtils.isNotZero(orderDtlSmall.getSaleQty())) {
            bigQty = NumberUtils.add(bigQty, orderDtlSmall.getSaleQty());
        }
        // With the regroup preference on, the total is split back with divideAndRemainder into the
        // largest units, so 0 big, 0 center and 57 small is stored as 2, 1 and 3.
        if (billingQtyChange && NumberUtils.isNotZero(bigQty)) {
            BigDecimal[] bigThreeQty = bigQty.divideAndRemainder(goodsVo.getLuQty());
            BigDecimal[] centerThreeQty = bigThreeQty[1].divideAndRemainder(goodsVo.getMidQty());
            if (orderDtlBig == null) {
                orderDtlBig = new OrderDtlVo();
            }
            orderDtlBig.setSaleQty(bigThreeQty[0]);
            if (orderDtlCenter == null) {
                orderDtlCenter = new OrderDtlVo();
            }
            orderDtlCenter.setSaleQty(centerThreeQty[0]);
            if (orderDtlSmall == null) {
                orderDtlCenter = new OrderDtlVo();
            }
            orderDtlSmall.setSaleQty(centerThreeQty[1]);
        }

        // Gift quantities are totalled in small units and regrouped the same way.
        BigDecimal giftQty = BigDecimal.ZERO;
        if (giftBig != null && NumberUtils.isNotZero(giftBig.getSaleQty())) {
            giftQty = NumberUtils.multiply(giftBig.getSaleQty(), goodsVo.getLuQty());
        }
        if (giftCenter != null && NumberUtils.isNotZero(giftCenter.getSaleQty())) {
            giftQty = NumberUtils.add(giftQty, NumberUtils.multiply(giftCenter.getSaleQty(), goodsVo.getMidQty()));
        }
        if (giftSmall != null && NumberUtils.isNotZero(giftSmall.getSaleQty())) {
            giftQty = NumberUtils.add(giftQty, giftSmall.getSaleQty());
        }
        if (billingQtyChange && NumberUtils.isNotZero(giftQty)) {
            BigDecimal[] bigThreeQty = giftQty.divideAndRemainder(goodsVo.getLuQty());
            BigDecimal[] centerThreeQty = bigThreeQty[1].divideAndRemainder(goodsVo.getMidQty());
            // A missing gift detail is created to hold its regrouped quantity.
            if (giftBig == null) {
                giftBig = new OrderDtlVo();
            }
            giftBig.setSaleQty(bigThreeQty[0]);
            if (giftCenter == null) {
                giftCenter = new OrderDtlVo();
            }
            giftCenter.setSaleQty(centerThreeQty[0]);
            if (giftSmall == null) {
                giftSmall = new OrderDtlVo();
            }
            giftSmall.setSaleQty(centerThreeQty[1]);
        }

        // Rates are aligned once more so all stored details agree before they enter the Billing.
        syncDiscountRate();

        // Each sale or gift detail is stored in the Billing only when its quantity is non-zero and
        // removed otherwise, so a unit cleared on screen disappears from the line.
        if (NumberUtils.isNotZero(orderDtlBig.getSaleQty())) {
            billing.setOrderDtlBig(orderDtlBig);
        } else {
            billing.removeOrderDtlBig();
        }

        if (NumberUtils.isNotZero(orderDtlCenter.getSaleQty())) {
            billing.setOrderDtlCenter(orderDtlCenter);
        } else {
            billing.removeOrderDtlCenter();
        }

        if (NumberUtils.isNotZero(orderDtlSmall.getSaleQty())) {
            billing.setOrderDtlSmall(orderDtlSmall);
        } else {
            billing.removeOrderDtlSmall();
        }

        if (giftBig != null && NumberUtils.isNotZero(giftBig.getSaleQty())) {
            billing.setGiftBig(giftBig);
        } else {
            billing.removeGiftBig();
        }

        if (giftCenter != null && NumberUtils.isNotZero(giftCenter.getSaleQty())) {
            billing.setGiftCenter(giftCenter);
        } else {
            billing.removeGiftCenter();
        }

        if (giftSmall != null && NumberUtils.isNotZero(giftSmall.getSaleQty())) {
            billing.setGiftSmall(giftSmall);
        } else {
            billing.removeGiftSmall();
        }
    }

    /**
     * 根据传进来的数据刷新界面，Intent包含的信息有：从上个Activity传递过来的billing、goods、record变量。
     */
    private void refreshView() {
        // 如果商品信息为空而开单记录有数据，则从订单明细中提取商品信息
        if (goodsVo == null && billing != null && billing.haveData()) {
            // When only a Billing arrives, a GoodsVo is rebuilt from its detail so the name,
            // units, stock figures and price limits can be shown.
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
        // Nothing is shown without goods, and the price, quantity, gift and discount fields are
        // filled only when a Billing is present.
        if (goodsVo != null) {
            goodsNameText.setText(ObjectUtils.toString(goodsVo.getName()));
            typeBrandSpecText.setText(getTypeBrandSpec());
            // A missing Record is replaced by an empty one so its stock details can be passed to
            // OrderUtils.
            if (record == null) {
                record = new Record();
            }
            TextView qty1Text = (TextView) findViewById(R.id.tv_qty1);
            TextView qty2Text = (TextView) findViewById(R.id.tv_qty2);

            qty1Text.setText(OrderUtils.getOrderGoodsQtyResID(orderGoodsQty1, isTruckSale));
            qty2Text.setText(OrderUtils.getOrderGoodsQtyResID(orderGoodsQty2, isTruckSale));
            qty1BigText.setText(OrderUtils.getThreeOrderGoodsQtyText(orderGoodsQty1, goodsVo.getHasStockDtl(), goodsVo.getOrderQty(),
                    goodsVo.getQty(), goodsVo.getLuQty(), goodsVo.getMidQty(), record.getOrderStockDtlBig(), "big"));
            qty1CenterText.setText(OrderUtils.getThreeOrderGoodsQtyText(orderGoodsQty1, goodsVo.getHasStockDtl(), goodsVo.getOrderQty(),
                    goodsVo.getQty(), goodsVo.getLuQty(), goodsVo.getMidQty(), record.getOrderStockDtlBig(), "center"));
            qty1SmallText.setText(OrderUtils.getThreeOrderGoodsQtyText(orderGoodsQty1, goodsVo.getHasStockDtl(), goodsVo.getOrderQty(),
                    goodsVo.getQty(), goodsVo.getLuQty(), goodsVo.getMidQty(), record.getOrderStockDtlSmall(), "small"));

            qty2BigText.setText(OrderUtils.getThreeOrderGoodsQtyText(orderGoodsQty2, goodsVo.getHasStockDtl(), goodsVo.getOrderQty(),
                    goodsVo.getQty(), goodsVo.getLuQty(), goodsVo.getMidQty(), record.getOrderStockDtlBig(), "big"));
            qty2CenterText.setText(OrderUtils.getThreeOrderGoodsQtyText(orderGoodsQty2, goodsVo.getHasStockDtl(), goodsVo.getOrderQty(),
                    goodsVo.getQty(), goodsVo.getLuQty(), goodsVo.getMidQty(), record.getOrderStockDtlBig(), "center"));
            qty2SmallText.setText(OrderUtils.getThreeOrderGoodsQtyText(orderGoodsQty2, goodsVo.getHasStockDtl(), goodsVo.getOrderQty(),
                    goodsVo.getQty(), goodsVo.getLuQty(), goodsVo.getMidQty(), record.getOrderStockDtlSmall(), "small"));

            if (billing != null) {
                // Each unit uses the Billing's detail or, failing that, one built by OrderUtils
                // from the goods. The recent price text first shows the current sale price until
                // loadRecentPrice replaces it.
                orderDtlBig = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goodsVo);
                recentPriceBigText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(orderDtlBig.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
                priceBigEdit.setText(getEtText(orderDtlBig.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
                // Quantities are shown without grouping commas or minus signs, and a zero quantity
                // shows as an empty edit through getEtText.
                String bigNumText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(orderDtlBig.getSaleQty()).replaceAll(",", "");
                bigNumText = bigNumText != null ? bigNumText.replace("-", "") : bigNumText;
                bindNumBigEdit.setText(getEtText(bigNumText));

                orderDtlCenter = billing.getOrderDtlCenter() != null ? billing.getOrderDtlCenter() : OrderUtils.getOrderDtlCenter(goodsVo);
                recentPriceCenterText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(orderDtlCenter.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
                priceCenterEdit.setText(getEtText(orderDtlCenter.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
                String centerNumText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(orderDtlCenter.getSaleQty()).replaceAll(",", "");
                centerNumText = centerNumText != null ? centerNumText.replace("-", "") : centerNumText;
                bindNumCenterEdit.setText(getEtText(centerNumText));

                orderDtlSmall = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goodsVo);
                recentPriceSmallText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(orderDtlSmall.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
                priceSmallEdit.setText(getEtText(orderDtlSmall.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
                String smallNumText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(orderDtlSmall.getSaleQty()).replaceAll(",", "");
                smallNumText = smallNumText != null ? smallNumText.replace("-", "") : smallNumText;
                bindNumSmallEdit.setText(getEtText(smallNumText));
                // A user preference chooses whether the cursor starts in the big or the small
                // quantity edit; it defaults to big.
                if (SharedPreferencesUtils.getBoolean(this, "user", "is_default_big_num_print", true)) {
                    bindNumBigEdit.requestFocus();
                } else {
                    bindNumSmallEdit.requestFocus();
                }
                // The first non-zero rate among big, center and small becomes both discountRate
                // and originalDiscountRate; with none, the Intent discount is used and written to
                // the three sale details.
                if (NumberUtils.isNotZero(orderDtlBig.getDiscountRate())) {
                    discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(orderDtlBig.getDiscountRate()));
                    discountRate = orderDtlBig.getDiscountRate();
                    originalDiscountRate = orderDtlBig.getDiscountRate();
                } else if (NumberUtils.isNotZero(orderDtlCenter.getDiscountRate())) {
                    discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(orderDtlCenter.getDiscountRate()));
                    discountRate = orderDtlCenter.getDiscountRate();
                    originalDiscountRate = orderDtlCenter.getDiscountRate();
                } else if (NumberUtils.isNotZero(orderDtlSmall.getDiscountRate())) {
                    discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(orderDtlSmall.getDiscountRate()));
                    discountRate = orderDtlSmall.getDiscountRate();
                    originalDiscountRate = orderDtlSmall.getDiscountRate();
                } else {
                    discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(discountRate));
                    originalDiscountRate = discountRate;
                    orderDtlBig.setDiscountRate(discountRate);
                    orderDtlCenter.setDiscountRate(discountRate);
                    orderDtlSmall.setDiscountRate(discountRate);
                }
                // Return mode relabels the quantity row and hides both reference quantity rows.
                if (type == 41 || (type == 2 && isBillingReturn) || (type == 1 && isBillingReturn)) {
                    ((TextView) findViewById(R.id.tv_bind_num)).setText(R.string.return_num);
                    findViewById(R.id.layout_qty1).setVisibility(View.GONE);
                    findViewById(R.id.layout_qty2).setVisibility(View.GONE);
                }
                // Gift details come from the Billing or from OrderUtils and show their quantity
                // the same way as sale quantities.
                giftBig = billing.getGiftBig() != null ? billing.getGiftBig() : OrderUtils.getGiftBig(goodsVo);
                String giftBigQtyText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(giftBig.getSaleQty()).replaceAll(",", "");
                giftBigQtyText = giftBigQtyText != null ? giftBigQtyText.replace("-", "") : giftBigQtyText;
                giftBigEdit.setText(getEtText(giftBigQtyText));

                giftCenter = billing.getGiftCenter() != null ? billing.getGiftCenter() : OrderUtils.getGiftCenter(goodsVo);
                String giftCenterQtyText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(giftCenter.getSaleQty()).replaceAll(",", "");
                giftCenterQtyText = giftCenterQtyText != null ? giftCenterQtyText.replace("-", "") : giftCenterQtyText;
                giftCenterEdit.setText(getEtText(giftCenterQtyText));

                giftSmall = billing.getGiftSmall() != null ? billing.getGiftSmall() : OrderUtils.getGiftSmall(goodsVo);
                String giftSmallQtyText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(giftSmall.getSaleQty()).replaceAll(",", "");
                giftSmallQtyText = giftSmallQtyText != null ? giftSmallQtyText.replace("-", "") : giftSmallQtyText;
                giftSmallEdit.setText(getEtText(giftSmallQtyText));
                // The money shown is the sum of the stored amounts times the first non-null rate /
                // 100, falling back to discountRate. Example: amounts summing to 114 at rate 90
                // show 102.6.
                BigDecimal totalMoney = NumberUtils.add(NumberUtils.add(orderDtlBig.getMoney(), orderDtlCenter.getMoney()), orderDtlSmall.getMoney());
                BigDecimal money = orderDtlBig.getDiscountRate() != null ? NumberUtils.multiply(totalMoney, orderDtlBig.getDiscountRate()).divide(new BigDecimal(100)) : (orderDtlCenter.getDiscountRate() != null ? NumberUtils.multiply(totalMoney, orderDtlCenter.getDiscountRate()).divide(new BigDecimal(100)) : (orderDtlSmall.getDiscountRate() != null ? NumberUtils.multiply(totalMoney, orderDtlSmall.getDiscountRate()).divide(new BigDecimal(100)) : NumberUtils.multiply(totalMoney, discountRate).divide(new BigDecimal(100))));
                moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(money));

                // Unit names for the labels come from the three sale details.
                setShowPriceUnit(orderDtlBig.getSaleUnit(), orderDtlCenter.getSaleUnit(), orderDtlSmall.getSaleUnit());
            }
        }
    }

    /**
     * Drops grouping commas and returns an empty string for zero, so a zero quantity leaves the
     * edit blank instead of showing 0.
     */
    public String getEtText(String string) {
        string = string.replaceAll(",", "");
        return (!NumberUtils.isNotZero(string)) ? "" : string;
    }

    /**
     * Formats a non-zero value at the given scale without grouping commas; zero yields an empty
     * string.
     */
    public String getEtText(BigDecimal bigDecimal, int... scale) {
        return (NumberUtils.isNotZero(bigDecimal)) ? NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigDecimal, scale).replaceAll(",", "") : "";
    }


    /**
     * Joins category, brand and spec with "/"; when spec is empty the trailing slash is cut.
     * Example: category A and brand B without spec give "A/B/" and then "A/B".
     */
    public String getTypeBrandSpec() {
        String typeBrandSpec = "";
        if (StringUtils.isNotEmpty(goodsVo.getCategoryName())) {
            typeBrandSpec = goodsVo.getCategoryName() + "/";
        }

        if (StringUtils.isNotEmpty(goodsVo.getBrandName())) {
            typeBrandSpec += goodsVo.getBrandName() + "/";
        }

        if (StringUtils.isNotEmpty(goodsVo.getSpec())) {
            typeBrandSpec += goodsVo.getSpec();
        } else {
            if (typeBrandSpec.length() > 0) {
                typeBrandSpec = typeBrandSpec.substring(0, typeBrandSpec.length() - 1);
            }
        }
        return typeBrandSpec;
    }

    /**
     * The window is sized to 90 percent of ScreenInfo.WIDTH and centred, so the screen opens as a
     * panel narrower than the display.
     */
    public void initWindow() {
        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = (int) (ScreenInfo.WIDTH * 0.9);
        win.setAttributes(lp);
        // 设置居中
        win.setGravity(Gravity.CENTER);
    }

    /**
     * On success the list is stored and settingSelector rebuilds both selectors; a null result is
     * ignored and other statuses go to AsyncTaskUtils.handleMessage.
     */
    public void loadGiftType() {
        LoadGiftTypeListAsyncTask task = new LoadGiftTypeListAsyncTask(this);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGiftTypeListAsyncTaskResult>() {
            @Override
            public void action(LoadGiftTypeListAsyncTaskResult result) {
                if (result == null) {
                    return;
                }
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        PlaceOrderThreeUnitActivity.this.giftTypes = result.getGiftTypes();
                        settingSelector();
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(PlaceOrderThreeUnitActivity.this, result, 6);
                        break;
                }
            }
        });
        task.execute();
    }

    /**
     * Mirrors loadGiftType. Both callbacks call settingSelector, so whichever task finishes last
     * sees both lists.
     */
    public void loadReturnGoodsReason() {
        LoadReturnReasonListAsyncTask task = new LoadReturnReasonListAsyncTask(this);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadReturnReasonListAsyncTaskResult>() {
            @Override
            public void action(LoadReturnReasonListAsyncTaskResult result) {
                if (result == null) {
                    return;
                }
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        PlaceOrderThreeUnitActivity.this.returnReasons = result.getReturnReasons();
                        settingSelector();
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(PlaceOrderThreeUnitActivity.this, result, 6);
                        break;
                }
            }
        });
        task.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled. Code 33 is the price picker started from onClick.
        if (resultCode == RESULT_OK) {
            String name = data.getStringExtra("name");
            if (requestCode == Common.RETURN_GOODS_REASON) { // 选择退货原因
                if (name != null) {
                    returnReasonText.setText(name);
                }
            } else if (requestCode == Common.GIFT_TYPE) { // 选择赠品类型
                if (name != null) {
                    giftTypeText.setText(name);
                }
            } else if (requestCode == 33) { // 选择当前商品的价格
                // selectedGoods and priceSource are set before the price edits change, so the
                // watchers fired by these setText calls already price the money with the picked
                // prices.
                selectedGoods = (GoodsVo) data.getSerializableExtra("goods");
                if (selectedGoods != null) {
                    priceSource = selectedGoods.getPriceSource().toString();
                    priceBigEdit.setText(NumberFormatUtils.formatToDecimal(selectedGoods.getLuPrice()));
                    priceCenterEdit.setText(NumberFormatUtils.formatToDecimal(selectedGoods.getMidPrice()));
                    priceSmallEdit.setText(NumberFormatUtils.formatToDecimal(selectedGoods.getPrice()));
                    priceBigEdit.setSelection(priceBigEdit.getText().toString().length());
                    priceCenterEdit.setSelection(priceCenterEdit.getText().toString().length());
                    priceSmallEdit.setSelection(priceSmallEdit.getText().toString().length());
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Opens the price picker with the customer, goods, current small price and price
            // source; the choice comes back under request code 33.
            case R.id.tv_price_type:
                Bundle bundle = new Bundle();
                bundle.putString("customer_id", customerId);
                bundle.putString("goods_id", goodsId);
                bundle.putString("select_value", ObjectUtils.toString(priceSmallEdit.getText().toString()));
                bundle.putString("price_source", priceSource);
                startActivityForResult(GoodsPriceSelectActivity.class, bundle, 33);
                break;
            // Price edits remain clickable when not focusable, so a tap on a locked price explains
            // the lock with a toast.
            case R.id.et_price_big:
            case R.id.et_price_center:
            case R.id.et_price_small:
                // 不允许修改价格或改价需审批时，点击价格文本框给出提示
                if (!enablePriceChange || BooleanUtils.isFalse(PrincipalUtils.getEnablePriceChange(this))
                        || (manualApproveModifiedPrice && StringUtils.isNotEmpty(approveModifiedPriceControl) && approveModifiedPriceControl.equals("1"))) {
                    ToastUtils.showLong(R.string.toast_this_goods_not_update_price);
                }
                break;
            // Confirming goes through the price-limit check, which calls confirm when the price is
            // allowed.
            case R.id.tv_confirm:
                checkPriceLimit();
                break;
            case R.id.tr_return_goods_reason:
                startSelector(R.string.title_select_return_goods_reason, returnReasonText.getText().toString(), returnReasonSelector, Common.RETURN_GOODS_REASON);
                break;
            case R.id.tr_gift_type:
                startSelector(R.string.title_select_gift_type, giftTypeText.getText().toString(), giftTypeSelector, Common.GIFT_TYPE);
                break;
            // Cancel finishes without setting a result, so the caller keeps its Billing unchanged.
            case R.id.btn_cancel:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The regroup preference is read before initView and initData; the two settings are loaded
        // last, so their values replace the Intent flags when they arrive.
        clearInitFlag();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_order_three_unit);
        billingQtyChange = SharedPreferencesUtils.getBoolean(this, "user", "billing_goods_quantity_change", false);
        initView();
        initData();

        loadSetting(Setting.Code.priceChangeByluQty);
        loadSetting(Setting.Code.useDiscountRate);
    }

    /**
     * Each non-empty unit sets both the recent-price unit label and the unit caption; an empty
     * unit leaves them unchanged.
     */
    public void setShowPriceUnit(String bigUnit, String centerUnit, String smallUnit) {
        if (StringUtils.isNotEmpty(bigUnit)) {
            recentPriceUnitBig.setText(getString(R.string.yuan) + "/" + bigUnit);
            bigUnitText.setText(bigUnit + "(大)");
        }
        if (StringUtils.isNotEmpty(centerUnit)) {
            recentPriceUnitCenter.setText(getString(R.string.yuan) + "/" + centerUnit);
            centerUnitText.setText(centerUnit + "(中)");
        }
        if (StringUtils.isNotEmpty(smallUnit)) {
            recentPriceUnitSmall.setText(getString(R.string.yuan) + "/" + smallUnit);
            smallUnitText.setText(smallUnit + "(小)");
        }
    }

    public void settingSelector() {

        // Return reasons preset the first entry; then, for type 2, 41 or billing returns, the
        // reason stored on the first present detail replaces it, even when that stored reason is
        // empty.
        if (CollectionUtils.isNotEmpty(returnReasons)) {
            returnReasonSelector = new ArrayList<>();
            returnReasonText.setText(ObjectUtils.toString(returnReasons.get(0)));
            int returnReasonLength = returnReasons.size();
            for (int i = 0; i < returnReasonLength; i++) {
                selectorObject = new SelectorObject();
                selectorObject.setName(returnReasons.get(i));
                returnReasonSelector.add(selectorObject);
            }

            if (type == 2 || type == 41 || isBillingReturn) {
                if (orderDtlBig != null) {
                    returnReasonText.setText(ObjectUtils.toString(orderDtlBig.getReturnReason()));
                } else if (orderDtlCenter != null) {
                    returnReasonText.setText(ObjectUtils.toString(orderDtlCenter.getReturnReason()));
                } else if (orderDtlSmall != null) {
                    returnReasonText.setText(ObjectUtils.toString(orderDtlSmall.getReturnReason()));
                } else if (giftBig != null) {
                    returnReasonText.setText(ObjectUtils.toString(giftBig.getReturnReason()));
                } else if (giftCenter != null) {
                    returnReasonText.setText(ObjectUtils.toString(giftCenter.getReturnReason()));
                } else if (giftSmall != null) {
                    returnReasonText.setText(ObjectUtils.toString(giftSmall.getReturnReason()));
                }
            }
        }

        // Gift type precedence, lowest first: the first loaded type, an entry named "标准", the
        // preference default, then a type stored on a gift detail.
        if (CollectionUtils.isNotEmpty(giftTypes)) {
            giftTypeSelector = new ArrayList<>();
            if (StringUtils.isNotEmpty(defaultGiftType)) {
                giftTypeText.setText(defaultGiftType);
            } else {
                giftTypeText.setText(giftTypes.get(0));
            }
            int giftTypeLength = giftTypes.size();
            for (int i = 0; i < giftTypeLength; i++) {
                selectorObject = new SelectorObject();
                selectorObject.setName(giftTypes.get(i));
                giftTypeSelector.add(selectorObject);
                if (giftTypes.get(i).equals("标准")) {
                    if (StringUtils.isNotEmpty(defaultGiftType)) {
                        giftTypeText.setText(defaultGiftType);
                    } else {
                        giftTypeText.setText("标准");
                    }
                }
            }
            if (giftBig != null && StringUtils.isNotEmpty(giftBig.getGiftType())) {
                giftTypeText.setText(ObjectUtils.toString(giftBig.getGiftType()));
            } else if (giftCenter != null && StringUtils.isNotEmpty(giftCenter.getGiftType())) {
                giftTypeText.setText(ObjectUtils.toString(giftCenter.getGiftType()));
            } else if (giftSmall != null && StringUtils.isNotEmpty(giftSmall.getGiftType())) {
                giftTypeText.setText(ObjectUtils.toString(giftSmall.getGiftType()));
            }
        }
    }

}
