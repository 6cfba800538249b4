/*
 * Runs a dialog-sized screen where one goods line is entered in a large unit and a small unit:
 * sale prices, ordered quantities, gift quantities, a discount rate, a remark and, for return
 * bills, a return reason. onCreate builds the views and text watchers and starts two asynchronous
 * setting loads. initData then reads the Billing, goods, record and flags from the launching
 * intent, and refreshView copies the billing's four OrderDtlVo details (order and gift, each in
 * large and small units) into the inputs. The isFirst flag keeps the watchers idle during that
 * filling; afterwards each watcher writes its box straight into the matching detail, and
 * recalculateAmount redraws the total. On confirm, onClick checks prices, the discount range and
 * stock limits, then splitAndApplyQty folds small-unit quantities into large units, keeps only
 * nonzero details in the Billing and returns it as the "billing" extra.
 */
package ue.ykx.order;

import android.app.Service;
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
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsAvailableQtyAsyncTask;
import ue.core.bas.asynctask.LoadGoodsRecentPriceListAsyncTask;
import ue.core.bas.asynctask.LoadReturnReasonListAsyncTask;
import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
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
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxTextWatcher;

/**
 * 新版下单（根据小计量单位下单）
 */

public class NewPlaceOrderUnitActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Filled only by the loadAvailableQty callback, in small units, and stays null until that
     * callback succeeds; the non-truck-sale stock check on confirm compares the total small-unit
     * quantity against it.
     */
    private BigDecimal availableQty;                              // 商品可售数量
    /**
     * Read from the "is_allow_negative_inventory" extra; when false during a truck sale that is
     * not an owe-goods order, confirm rejects totals above the goods quantity.
     */
    private boolean allowNegativeInventory;//开启进销存，允许负库存
    /**
     * Read from the "is_allow_sale_negative_inventory" extra; when false outside truck sales,
     * confirm rejects totals above availableQty.
     */
    private boolean allowSaleNegativeInventory;//未开启进销存，允许负库存
    private TextView qty1BigText;                                               // 来源数量1(大单位)
    private TextView qty1SmallText;                                             // 来源数量1(小单位)
    private TextView qty2BigText;                                               // 来源数量2(大单位)
    private TextView qty2SmallText;                                             // 来源数量2(小单位)
    private TextView saleQtyBigText;                                            // 可售数量(大单位）
    private TextView saleQtySmallText;                                          // 可售数量(小单位）
    private EditText bindNumBigEdit;                                            // 订货量(大单位)
    private EditText bindNumSmallEdit;                                          // 订货量(小单位）
    private EditText giftBigEdit;                                               // 赠品(大单位)
    private EditText giftSmallEdit;
    private EditText discountEdit; // 折扣率
    /**
     * Taken from the "record" extra; refreshView replaces a null with an empty Record so the
     * source-quantity texts can still read its large and small stock details.
     */
    private Record record;                                                      // 订货库存明细记录
    /**
     * Stays 0 unless initData finds the billing's common type is 41; the code also tests for 2,
     * which together with isReturn is treated as a return in the watchers and labels.
     */
    private int billingType;                                                    // 进销单据类型
    /**
     * Set by the priceChangeByluQty setting callback, so it is false until that load returns; when
     * true, recalculateAmount derives the other unit's price from the edited one through luRate.
     */
    private boolean priceChangeByLuQty = false;                                 // 是否开启根据大单位进行改价
    private TextView saleQtyUnitBig;                                // 可售数量单位(大单位)
    private TextView priceUnitBig;                                  // 价格单位(大单位)
    private TextView priceUnitSmall;
    private TextView bindNumUnitBig;                                // 订货数量单位(大单位)
    private TextView bindNumUnitSmall;
    private TextView giftUnitBig;
    private TextView giftUnitSmall;
    private TextView qty1UnitBig;                                   // 来源数量单位(大单位)
    private TextView qty1UnitSmall;
    private TextView qty2UnitBig;
    private TextView qty2UnitSmall;
    private TextView saleQtyUnitSmall;

    /**
     * Taken from the "orderType" extra, or defaulted in initData to a return order or a sales
     * order; confirm skips the truck-sale stock check for owe-goods orders.
     */
    private Order.Type orderType;    //订单类型
    /**
     * Built by settingSelector, one entry per loaded return reason, and handed to the common
     * selector when the return-reason row is tapped.
     */
    private ArrayList<SelectorObject> selectorObjects;  // 退货原因列表
    private List<String> returnReasons;                 // 退货原因列表
    /**
     * Scratch holder that settingSelector overwrites for each reason while filling
     * selectorObjects.
     */
    private SelectorObject selectorObject;

    /**
     * Set by the useDiscountRate setting callback; when it is false, confirm forces a rate of 100
     * on both order details before returning.
     */
    private boolean useDiscountRate = false;                // 是否启用折扣率
    /**
     * True only when the billing's common type is 41; it switches confirm from price checks to
     * saving the return reason, and it makes the watchers strip minus signs.
     */
    private boolean isReturn = false;                       // 是否退货
    /**
     * From the "is_truck_sale" extra; it selects which stock check confirm runs, and it hides the
     * available-quantity row.
     */
    private boolean isTruckSale;//是否车销
    private EditText priceBigEdit;
    private EditText priceSmallEdit;

    /**
     * 是否允许修改售价
     **/
    private boolean enablePriceChange = true;
    /**
     * Every text watcher returns at once while this is true, so the setText calls made by
     * refreshView do not write back into the details or recompute the total; initData clears it
     * once the boxes are filled.
     */
    private boolean isFirst = true;          //控件绑定第一次初始化无须触发事件的引用
    /**
     * Percent scale, where 100 means no discount. It starts from the "discount" extra, and
     * refreshView replaces it with a detail's own rate when one exists. The discount watcher and
     * focus listener keep it in step with the box, and gift edits stamp it onto the gift details.
     */
    private BigDecimal discountRate = new BigDecimal(100);  // 折扣率 默认100
    /**
     * Rate shown when the screen opened; confirm marks both order details as having an updated
     * rate when the current rate differs from it and it is not zero.
     */
    private BigDecimal originalDiscountRate = new BigDecimal(100);

    /**
     * Each of these four details is taken from the Billing, or built from goods by OrderUtils, in
     * refreshView. The watchers mutate them in place, and splitAndApplyQty decides which of them
     * go back into the Billing.
     */
    private OrderDtlVo orderDtlBig; // 大单位单据明细
    private OrderDtlVo orderDtlSmall;// 小单位单据明细
    private OrderDtlVo giftOrderDtlBig;  //大单位赠品单据明细
    private OrderDtlVo giftOrderDtlSmall;    //小单位赠品单据明细

    /**
     * From the "goods" extra, or rebuilt by refreshView from the billing's detail when the extra
     * is missing; getLuQty is the number of small units in one large unit.
     */
    private GoodsVo goods; // 传递过来的需要下单的商品信息

    /**
     * Carries the line in and out: read from the "billing" extra in initData, updated by
     * splitAndApplyQty, and put back as the result extra on confirm.
     */
    private Billing billing;
    private EditText remarkEdit; // 备注
    private TextView confirmView; // 确认按钮
    private TextView goodsNameText; // 商品名称
    private TextView typeBrandSpecText; // 商品类别/商品品牌/商品规格
    private TextView recentPriceBigText; // 最近售价(大单位)
    private TextView recentPriceSmallText; // 最近售价(小单位)
    private TextView moneyText; // 总金额
    private TextView returnReasonText; // 退货原因文本
    private TextView recentPriceUnitBig; // 最近售价单位(大单位)
    private TextView recentPriceUnitSmall; // 最近售价单位(小单位)

    /**
     * Read from the "user" shared preferences key "billing_goods_quantity_change", default false;
     * only when it is true does splitAndApplyQty fold small-unit quantities into large units.
     */
    private boolean billingQuantityChange = false;//是否允许修改订货数量

    /**
     * 最近售价View赋值
     */
    private void loadRecentPrices(String customerId) {
        // Asks for recent prices of this single goods id for the customer, in the goods' small and
        // large units. The callback overwrites the recent price texts that refreshView first
        // filled with the details' sale prices.
        List<String> goodsIds = new ArrayList<String>();
        goodsIds.add(goods.getId());
        LoadGoodsRecentPriceListAsyncTask loadGoodsRecentPriceListAsyncTask =
                new LoadGoodsRecentPriceListAsyncTask(this, goodsIds, customerId, goods.getUnit(),goods.getLuUnit(), false);
        loadGoodsRecentPriceListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsRecentPriceListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsRecentPriceListAsyncTaskResult result) {
                // A null result shows the empty-price text for both units and hides both unit
                // labels.
                if (result != null) {
                    // Only SUCCESS is handled; any other status leaves the texts that refreshView
                    // set.
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            if (CollectionUtils.isNotEmpty(result.getGoodsRecentPrices())) {
                                // Only the first entry is read, because the request carries a
                                // single goods id.
                                GoodsRecentPriceVo vo = result.getGoodsRecentPrices().get(0);
                                BigDecimal luPrice = vo.getRecentLuPrice();//最近售价(大单位)
                                BigDecimal price = vo.getRecentPrice();//最近售价(小单位)
                                // Each unit is handled on its own, so a price known for one unit
                                // can show while the other shows the empty-price text.
                                if (luPrice == null) {
                                    recentPriceBigText.setText(R.string.recent_price_null);
                                    recentPriceUnitBig.setVisibility(View.GONE);
                                } else {
                                    recentPriceBigText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(luPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                                    recentPriceUnitSmall.setVisibility(View.VISIBLE);
                                }
                                if (price == null) {
                                    recentPriceSmallText.setText(R.string.recent_price_null);
                                    recentPriceUnitSmall.setVisibility(View.GONE);
                                } else {
                                    recentPriceSmallText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE));
                                    recentPriceUnitSmall.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // An empty list is treated like a null result: both prices show
                                // the empty text and both unit labels are hidden.
                                recentPriceBigText.setText(R.string.recent_price_null);
                                recentPriceSmallText.setText(R.string.recent_price_null);
                                recentPriceUnitBig.setVisibility(View.GONE);
                                recentPriceUnitSmall.setVisibility(View.GONE);
                            }
                            break;
                    }
                } else {
                    recentPriceBigText.setText(R.string.recent_price_null);
                    recentPriceSmallText.setText(R.string.recent_price_null);
                    recentPriceUnitBig.setVisibility(View.GONE);
                    recentPriceUnitSmall.setVisibility(View.GONE);
                }
            }
        });
        loadGoodsRecentPriceListAsyncTask.execute();
    }

    /**
     * 打开通用选择器
     */
    private void startSelector(int title, String currentId, ArrayList<SelectorObject> selectors,
                               int requestCode) {
        // The chosen entry comes back to onActivityResult as the "name" extra under requestCode;
        // "name" also carries the current text so the selector can mark it.
        Intent intent = new Intent(NewPlaceOrderUnitActivity.this, CommonSelectorActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("name", currentId);
        intent.putExtra("selector", selectors);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 重新计算金额
     */
    private void recalculateAmount(EditText et) {
        // The id of the box that changed picks which price, if any, is derived from the other;
        // quantity and discount boxes fall to default and only recompute the total.
        switch (et.getId()) {
            case R.id.et_price_big:
                // Derivation needs the setting on and a strictly positive luRate, which also keeps
                // the divide from seeing zero. Example: luRate 12 and a large price of 24 give a
                // small price of 24 / 12 = 2, written to the small detail and its box.
                if(priceChangeByLuQty && orderDtlBig != null && luRate.compareTo(BigDecimal.ZERO) == 1) {
                    //按照大单位价格自动计算小单位价格
                    BigDecimal theSmallPrice = NumberUtils.divide(orderDtlBig.getSalePrice(), luRate);
                    if(orderDtlSmall != null) {
                        orderDtlSmall.setSalePrice(theSmallPrice);
                    }
                    priceSmallEdit.setText(NumberFormatUtils.formatToDecimal(theSmallPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                }
                break;
            case R.id.et_price_small:
                // The reverse direction: with luRate 12, a small price of 2.5 gives a large price
                // of 2.5 × 12 = 30.
                if(priceChangeByLuQty && orderDtlSmall != null && luRate.compareTo(BigDecimal.ZERO) == 1) {
                    //按照小单位价格自动计算大单位价格
                    BigDecimal theBigPrice = NumberUtils.multiply(orderDtlSmall.getSalePrice(), luRate);
                    if(orderDtlBig != null) {
                        orderDtlBig.setSalePrice(theBigPrice);
                    }
                    priceBigEdit.setText(NumberFormatUtils.formatToDecimal(theBigPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                }
                break;
            default:
                break;
        }
        // 用户只改了其中一个值时,另外一项也随着改变
        if(orderDtlBig.getDiscountRate() != null && orderDtlSmall.getDiscountRate() == null){
            // When only one order detail has a rate, it is copied to the other, so both amounts
            // below use the same rate.
            orderDtlSmall.setDiscountRate(orderDtlBig.getDiscountRate());
        } else if(orderDtlBig.getDiscountRate() == null && orderDtlSmall.getDiscountRate() != null){
            orderDtlBig.setDiscountRate(orderDtlSmall.getDiscountRate());
        } else if(orderDtlBig.getDiscountRate() == null && orderDtlSmall.getDiscountRate() == null){
            // 都为空使用默认折扣率
            orderDtlBig.setDiscountRate(new BigDecimal(100));
            orderDtlSmall.setDiscountRate(new BigDecimal(100));
        }
        // Each unit's amount is price × quantity × rate / 100. Example: large 24 × 3 at rate 90
        // gives 64.8, small 2 × 5 at rate 90 gives 9, so the total is 73.8.
        BigDecimal bigMoney = NumberUtils.multiply(NumberUtils.multiply(orderDtlBig.getSalePrice(), orderDtlBig.getSaleQty()), NumberUtils.divide(orderDtlBig.getDiscountRate(), new BigDecimal(100)));
        BigDecimal smallMoney = NumberUtils.multiply(NumberUtils.multiply(orderDtlSmall.getSalePrice(), orderDtlSmall.getSaleQty()), NumberUtils.divide(orderDtlSmall.getDiscountRate(), new BigDecimal(100)));
        BigDecimal money = NumberUtils.add(bigMoney, smallMoney);
        // A total above the field limit is shown as 9999999999999.99 (13 integer digits and 2
        // decimals) with a toast; the per-unit amounts stored below keep their computed values.
        if (FieldLengthLimit.isGreaterThanMax(money.doubleValue())) {
            // 单据金额
            money = new BigDecimal(9999999999999.99); // 13+2原则
            ToastUtils.showShort(R.string.toast_money_beyond_max);
        }
        moneyText.setText(NumberFormatUtils.formatToGroupDecimal(money));
        orderDtlBig.setMoney(bigMoney);
        orderDtlSmall.setMoney(smallMoney);
    }

    /**
     * 按换算率拆合订货数和赠品数量，并按最终数量把明细放入单据
     */
    private void splitAndApplyQty(){
        // 以小计量单位为主 先拆分小计量单位的数量到大单位
        if(orderDtlSmall != null && billingQuantityChange && NumberUtils.isNotZero(orderDtlSmall.getSaleQty())) {
            // Whole large units are carried out of the small-unit quantity by divideAndRemainder
            // with the units-per-large-unit count. Example: luQty 12, small 30 and large 1 give
            // quotient 2 and remainder 6, so the large quantity becomes 3 and the small becomes 6.
            BigDecimal[] resultSale = orderDtlSmall.getSaleQty().divideAndRemainder(goods.getLuQty());
            // 大单位明细为空时创建新对象
            if (orderDtlBig != null) {
                orderDtlBig.setSaleQty(NumberUtils.add(orderDtlBig.getSaleQty(), resultSale[0]));
                orderDtlSmall.setSaleQty(resultSale[1]);
            } else {
                // A new large detail gets only the quotient as its quantity; none of the goods
                // fields are copied onto it here.
                orderDtlBig = new OrderDtlVo();
                orderDtlBig.setSaleQty(resultSale[0]);
                orderDtlSmall.setSaleQty(resultSale[1]);
            }
        }
        if(giftOrderDtlSmall != null && billingQuantityChange && NumberUtils.isNotZero(giftOrderDtlSmall.getSaleQty())) {
            // Gift quantities are folded the same way, for example 14 small gifts with luQty 12
            // become 1 large gift and 2 small gifts.
            BigDecimal[] resultGift = giftOrderDtlSmall.getSaleQty().divideAndRemainder(goods.getLuQty());
            // 同上
            if(giftOrderDtlBig != null) {
                giftOrderDtlBig.setSaleQty(NumberUtils.add(giftOrderDtlBig.getSaleQty(), resultGift[0]));
                giftOrderDtlSmall.setSaleQty(resultGift[1]);
            } else {
                giftOrderDtlBig = new OrderDtlVo();
                giftOrderDtlBig.setSaleQty(resultGift[0]);
                giftOrderDtlSmall.setSaleQty(resultGift[1]);
            }
        }
        // 按照大小单位最终数据结果决定明细是否放入单据
        if(NumberUtils.isNotZero(orderDtlBig.getSaleQty())) { // 订货明细
            // Only details with a nonzero final quantity stay in the Billing; zero ones are
            // removed, so clearing a box drops that unit's line from the bill.
            billing.setOrderDtlBig(orderDtlBig);
        } else {
            billing.removeOrderDtlBig();
        }
        if(NumberUtils.isNotZero(orderDtlSmall.getSaleQty())) { // 订货明细
            billing.setOrderDtlSmall(orderDtlSmall);
        } else {
            billing.removeOrderDtlSmall();
        }
        // Gift details are also checked for null, because the order details above are the only
        // ones read without that check.
        if(giftOrderDtlBig != null && NumberUtils.isNotZero(giftOrderDtlBig.getSaleQty())) { // 赠品
            billing.setGiftBig(giftOrderDtlBig);
        } else {
            billing.removeGiftBig();
        }
        if(giftOrderDtlSmall != null && NumberUtils.isNotZero(giftOrderDtlSmall.getSaleQty())) { // 赠品
            billing.setGiftSmall(giftOrderDtlSmall);
        } else {
            billing.removeGiftSmall();
        }
    }

    public String getEtText(String number) {
        // Zero is shown as an empty box rather than "0", so the hint stays visible.
        return NumberUtils.isNotZero(number) ? number : "";
    }

    public String getEtText(BigDecimal number, int... arg) {
        // Same rule for numbers: nonzero values are formatted with the given decimal-place
        // arguments, and zero becomes an empty string.
        return NumberUtils.isNotZero(number) ? NumberFormatUtils
                .formatToSmartGroupNoDecimalPlaceDecimal(number, arg) : "";
    }

    public String getTypeBrandSpec() {
        // Joins category, brand and spec with "/", dropping the trailing slash when spec is empty.
        // Example: category "Drinks", brand "Cola" and no spec build "Drinks/Cola/", which is cut
        // to "Drinks/Cola"; all three empty give "".
        String typeBrandSpec = "";
        if (StringUtils.isNotEmpty(goods.getCategoryName())) {
            typeBrandSpec += goods.getCategoryName() + "/";
        }
        if (StringUtils.isNotEmpty(goods.getBrandName())) {
            typeBrandSpec += goods.getBrandName() + "/";
        }
        if (StringUtils.isNotEmpty(goods.getSpec())) {
            typeBrandSpec += goods.getSpec();
        } else if (typeBrandSpec.length() > 0) {
            typeBrandSpec = typeBrandSpec.substring(0, typeBrandSpec.length() - 1);
        }
        return typeBrandSpec;
    }

    /**
     * 初始化Window
     */
    public void initWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog window takes 80% of the screen width and is centered, for example 864 pixels
        // on a 1080-pixel-wide screen.
        double percent = 0.8;
        lp.width = (int) (ScreenInfo.WIDTH * percent);
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
    }

    /**
     * 加载退货原因
     */
    public void loadReturnGoodsReason() {
        // Called from initData only for common type 41. On success the reasons are stored and
        // settingSelector builds the selector list and preselects the first one; other statuses go
        // to AsyncTaskUtils.handleMessage.
        LoadReturnReasonListAsyncTask loadReturnReasonListAsyncTask =
                new LoadReturnReasonListAsyncTask(this);
        loadReturnReasonListAsyncTask
                .setAsyncTaskCallback(new AsyncTaskCallback<LoadReturnReasonListAsyncTaskResult>() {
                    @Override
                    public void action(LoadReturnReasonListAsyncTaskResult result) {
                        switch (result.getStatus()) {
                            case AsyncTaskResult.SUCCESS:
                                // 初始化退货原因
                                returnReasons = result.getReturnReasons();
                                settingSelector();
                                break;
                            default:
                                AsyncTaskUtils.handleMessage(NewPlaceOrderUnitActivity.this,
                                        result, 6);
                        }
                    }
                });
        loadReturnReasonListAsyncTask.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled selections are ignored, so the previous reason text stays.
        if (resultCode != RESULT_OK) {
            return;
        }
        String name = data.getStringExtra("name");
        // Only the return-reason request is handled, and a missing name leaves the text unchanged.
        if (requestCode == Common.RETURN_GOODS_REASON && name != null) {
            // 退货原因
            returnReasonText.setText(name);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A click on a price box only matters when price change is disabled; initData then
            // makes the boxes unfocusable, so the click shows the explanation toast.
            case R.id.et_price_big:
            case R.id.et_price_small:
                if (!enablePriceChange) {
                    ToastUtils.showLong(R.string.toast_this_goods_not_update_price);
                }
                break;
            case R.id.tr_return_goods_reason:
                startSelector(R.string.title_select_return_goods_reason, returnReasonText.getText().toString(),
                        selectorObjects, Common.RETURN_GOODS_REASON);
                break;
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.tv_confirm:
                // Outside return mode, a unit with a nonzero quantity but a zero price is rejected
                // with a toast. The break leaves onClick, so the screen stays open and nothing is
                // returned.
                if (billingType != 41 && !isReturn) { // 售价验证
                    if (orderDtlSmall != null && NumberUtils.isNotZero(orderDtlSmall.getSaleQty())
                            && !NumberUtils.isNotZero(orderDtlSmall.getSalePrice())) {
                        ToastUtils.showLong(
                                getString(R.string.goods) + "“" + ObjectUtils.toString(orderDtlSmall.getGoodsName()) + "”" + getString(R.string.dialog_price_zero1));
                        break;
                    }
                    if (orderDtlBig != null && NumberUtils.isNotZero(orderDtlBig.getSaleQty())
                            && !NumberUtils.isNotZero(orderDtlBig.getSalePrice())) {
                        ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(orderDtlBig.getGoodsName()) + "”" + getString(R.string.dialog_lu_price_zero1));
                        break;
                    }
                } else {
                    // 退货时保存退货原因
                    if (orderDtlBig != null) {
                        // In return mode both order details get the displayed reason text instead
                        // of the price check.
                        orderDtlBig.setReturnReason(ObjectUtils.toString(returnReasonText.getText().toString()));
                    }
                    if(orderDtlSmall != null) {
                        orderDtlSmall.setReturnReason(ObjectUtils.toString(returnReasonText.getText().toString()));
                    }
                }

                // The discount box must hold a value from 1 to 100 inclusive; otherwise a toast
                // shows and confirm stops. The focus listener normally clamps the box first, but
                // the check still guards a value typed just before tapping confirm.
                if (NumberUtils.toBigDecimal(discountEdit.getText().toString().trim()).compareTo(
                        BigDecimal.ONE) == -1
                        || NumberUtils.toBigDecimal(discountEdit.getText().toString().trim())
                                .compareTo(new BigDecimal(100)) == 1) {
                    ToastUtils.showShort(R.string.discount_tips);
                    break;
                }

                // 存放单据明细备注
                if(orderDtlBig != null) {
                    orderDtlBig.setRemark(ObjectUtils.toString(remarkEdit.getText()));
                }
                if(orderDtlSmall != null) {
                    orderDtlSmall.setRemark(ObjectUtils.toString(remarkEdit.getText()));
                }

                // 数据验证,订货单、销售单
                if (orderDtlBig.getDiscountRate() != null) {
                    if (NumberUtils.isNotZero(originalDiscountRate)
                            && originalDiscountRate.compareTo(orderDtlBig.getDiscountRate()) != 0) {
                        // 单据明细的折扣率发生了修改或新增,默认选择修改
                        orderDtlBig.setIsUpateDiscountRate(true);
                        orderDtlSmall.setIsUpateDiscountRate(true);
                    }
                } else if (orderDtlSmall.getDiscountRate() != null) {
                    if (NumberUtils.isNotZero(originalDiscountRate)
                            && originalDiscountRate.compareTo(orderDtlSmall.getDiscountRate()) != 0) {
                        // 单据明细的折扣率发生了修改或新增,默认选择修改
                        orderDtlBig.setIsUpateDiscountRate(true);
                        orderDtlSmall.setIsUpateDiscountRate(true);
                    }
                }
                // Stock checks work in small units. Example: luQty 12 with large 2 and small 5
                // gives 2 × 12 + 5 = 29 ordered; gifts of large 1 and small 0 give 12, so 41 is
                // compared with the limit.
                BigDecimal saleQty = NumberUtils.multiply(orderDtlBig.getSaleQty(), goods.getLuQty());//算大单位下的总小单位数
                saleQty = NumberUtils.add(saleQty, orderDtlSmall.getSaleQty()); // 算完了正好订货数量
                BigDecimal giftQty = NumberUtils.multiply((giftOrderDtlBig != null) ? giftOrderDtlBig.getSaleQty() : BigDecimal.ZERO, goods.getLuQty());//算完了赠品的小单位下的总小单位数
                giftQty = NumberUtils.add(giftQty, (giftOrderDtlSmall != null) ? giftOrderDtlSmall.getSaleQty() : BigDecimal.ZERO);//赠品算完了
                //车销且保存类型不为欠货时需要判断负库存
                if(!orderType.equals(Order.Type.oweGoodsOrder) && isTruckSale && !allowNegativeInventory) {
                    // Null quantities are set to zero on the details so the saved lines carry
                    // numbers; the totals above were already computed.
                    if (orderDtlSmall.getSaleQty() == null) {
                        orderDtlSmall.setSaleQty(BigDecimal.ZERO);
                    }
                    if (orderDtlBig.getSaleQty() == null) {
                        orderDtlBig.setSaleQty(BigDecimal.ZERO);
                    }
                    BigDecimal qtyThisCar = goods.getQty();
                    //将添加商品的出货数量和订货数量作为可售数量
                    if (billingType == 2) {
                        qtyThisCar = NumberUtils.add(goods.getQty(), goods.getOrderQty());
                    }
                    if (NumberUtils.greaterThan(NumberUtils.add(saleQty,giftQty), qtyThisCar)) {
                        ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                        break;
                    }
                }
                // Other sales, when negative stock is disallowed, are limited by availableQty
                // loaded from the warehouse, again widened by the order quantity for billingType
                // 2.
                if(!isTruckSale && !allowSaleNegativeInventory){
                    if (orderDtlSmall.getSaleQty() == null) {
                        orderDtlSmall.setSaleQty(BigDecimal.ZERO);
                    }
                    if (orderDtlBig.getSaleQty() == null) {
                        orderDtlBig.setSaleQty(BigDecimal.ZERO);
                    }
                    BigDecimal availableQtyTemp = availableQty;
                    //将可售数量加上添加商品的订货数量作为可售数量
                    if (billingType == 2) {
                        availableQtyTemp = NumberUtils.add(availableQty, goods.getOrderQty());
                    }
                    if (NumberUtils.greaterThan(NumberUtils.add(saleQty,giftQty), availableQtyTemp)) {
                        ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                        break;
                    }
                }

                // With the discount feature off, both order details carry 100 whatever the box
                // held.
                if(orderDtlBig!=null && !useDiscountRate){
                    orderDtlBig.setDiscountRate(new BigDecimal(100));
                }
                if(orderDtlSmall!=null && !useDiscountRate){
                    orderDtlSmall.setDiscountRate(new BigDecimal(100));
                }
                // The launching intent is reused as the result; splitAndApplyQty runs first so the
                // Billing put into it already holds the folded, nonzero details.
                Intent intent = getIntent();
                splitAndApplyQty();  //按换算率拆合数量并写入单据
                intent.putExtra("billing", billing);
                setResult(RESULT_OK, intent);
                finish();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // clearInitFlag runs before super.onCreate; it is a BaseActivity method.
        clearInitFlag();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_order_unit);
        // Read before initView and initData so the preference is known by the time any confirm can
        // run.
        billingQuantityChange = SharedPreferencesUtils.getBoolean(this, "user", "billing_goods_quantity_change", false);
        initView();
        // Both settings load asynchronously, so their flags keep their false defaults until the
        // callbacks arrive, which may be after initData has filled the screen.
        loadSetting(Setting.Code.priceChangeByluQty);//是否根据计价单位自动改价功能
        loadSetting(Setting.Code.useDiscountRate);//是否启用折扣率功能
        initData();
    }

    /**
     * Units of the small measure per large unit. It stays 1 until initData copies goods.getLuQty
     * for a goods with an id, and recalculateAmount uses it for price derivation.
     */
    private BigDecimal luRate = BigDecimal.ONE;

    /**
     * 初始化页面
     */
    private void initView() {
        // Views must be found before the listeners are attached; initEditText looks up its own
        // edit boxes.
        setTitle(R.string.title_place_order);

        showBackKey();
        initWindow();
        findViews();

        initClick();
        initEditText();
    }

    /**
     * 根据参数加载配置
     */
    private void loadSetting(Setting.Code code) {
        // Each call shows its own loading dialog, and every callback dismisses it whatever the
        // outcome.
        showCancelableLoading(R.string.load_setting_detail);
        LoadSettingDetailAsyncTask loadSettingDetailAsyncTask =
                new LoadSettingDetailAsyncTask(this, code);
        loadSettingDetailAsyncTask
                .setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
                    @Override
                    public void action(LoadSettingDetailAsyncTaskResult result) {
                        if (result != null) {
                            switch (result.getStatus()) {
                                case AsyncTaskResult.SUCCESS:
                                    Setting setting = result.getSetting();
                                    if (setting != null) {
                                        // The callback switches on the requested code, so one
                                        // method serves both settings; a null setting leaves the
                                        // flag false.
                                        switch (code) {
                                            case priceChangeByluQty:
                                                priceChangeByLuQty = setting.getBooleanValue(false);
                                                break;
                                            case useDiscountRate:
                                                useDiscountRate = setting.getBooleanValue(false);
                                                // The discount row is shown only when the feature is
                                                // on; otherwise it is hidden and confirm forces 100.
                                                if (useDiscountRate) {
                                                    findViewById(R.id.tr_discount).setVisibility(
                                                            View.VISIBLE);
                                                } else {
                                                    findViewById(R.id.tr_discount).setVisibility(
                                                            View.GONE);
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    break;
                                default:
                                    // Failed statuses are reported through
                                    // AsyncTaskUtils.handleMessage, and a null result shows the
                                    // load-failure toast.
                                    AsyncTaskUtils.handleMessage(NewPlaceOrderUnitActivity.this, result, 6);
                            }
                        } else {
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(NewPlaceOrderUnitActivity.this, null,
                                    R.string.loading_user_fail));
                        }
                        dismissLoading();
                    }
                });
        loadSettingDetailAsyncTask.execute();
    }

    /**
     * 修改折扣率文本
     *
     * @param number 文本资源ID
     */
    private void setDiscountText(int number) {
        // Used by the focus listener to write a clamped value; the cursor is moved to the end, and
        // the text change also reaches the discount watcher.
        discountEdit.setText(getString(number));
        discountEdit.setSelection(discountEdit.getText().toString().length());
    }

    /**
     * 设置按钮事件
     */
    private void initClick() {
        // Confirm, cancel, the second confirm button and the return-reason row share onClick; the
        // price boxes get this listener in initEditText.
        setViewClickListener(R.id.tv_confirm, this);
        setViewClickListener(R.id.btn_cancel, this);
        setViewClickListener(R.id.btn_confirm, this);
        setViewClickListener(R.id.tr_return_goods_reason, this);
    }

    /**
     * 数据加载
     */
    private void initData() {

        Intent intent = getIntent();
        // The Billing extra is required: its common type is read at once without a null check.
        billing = (Billing) intent.getSerializableExtra("billing");
        // 单据类型41按退货处理
        if(billing.getCommonType() == 41){
            billingType = 41;
            isReturn = true; // 退货原因填写按钮显示
            loadReturnGoodsReason(); // 加载退货原因
            findViewById(R.id.tr_return_goods_reason).setVisibility(View.VISIBLE);
        }

        orderType = (Order.Type) intent.getSerializableExtra("orderType");
        // A missing order type falls back to a return order in return mode and to a sales order
        // otherwise.
        if(orderType == null) { // 防空处理
            if(isReturn) {
                orderType = Order.Type.returnOrder;
            } else {
                orderType = Order.Type.salesOrder;
            }
        }
        // Defaults to true, so price boxes stay editable unless the caller says otherwise.
        enablePriceChange = intent.getBooleanExtra("enable_price_change", true);
        String customerId = intent.getStringExtra("customer_id");
        String warehouseId = intent.getStringExtra("delivery_warehouse");
        goods = (GoodsVo) intent.getSerializableExtra("goods");

        record = (Record) intent.getSerializableExtra("record");
        // These two selectors choose which source quantities refreshView shows in its two quantity
        // rows.
        orderGoodsQty1 = (OrderUtils.OrderGoodsQty) intent.getSerializableExtra("order_goods_qty1");
        orderGoodsQty2 = (OrderUtils.OrderGoodsQty) intent.getSerializableExtra("order_goods_qty2");
        isTruckSale = intent.getBooleanExtra("is_truck_sale",false);
        allowNegativeInventory = intent.getBooleanExtra("is_allow_negative_inventory",false);
        allowSaleNegativeInventory = intent.getBooleanExtra("is_allow_sale_negative_inventory",false);

        // 整体折扣率
        discountRate = NumberUtils.toBigDecimal(getIntent().getStringExtra("discount"));
        // Runs while isFirst is still true, so filling the boxes does not fire the watchers'
        // logic.
        refreshView();

        // Recent prices and luRate need a goods with an id; a goods rebuilt from the billing
        // carries the detail's goods id.
        if (goods != null && StringUtils.isNotEmpty(goods.getId())) {
            // 加载最近售价
            loadRecentPrices(customerId);
            luRate = goods.getLuQty();
        }

        // From here on, every change in a watched box updates the details.
        isFirst = false;
        //备注内容加载，在第一次初始化后执行
        if(billing!=null&&billing.getOrderDtlBig() != null){
            remarkEdit.setText(ObjectUtils.toString(billing.getOrderDtlBig().getRemark()));
        }else if(billing!=null&&billing.getOrderDtlSmall() != null){
            remarkEdit.setText(ObjectUtils.toString(billing.getOrderDtlSmall().getRemark()));
        }

        // 加载可售数量
        if(isTruckSale){
            findViewById(R.id.layout_sale_qty).setVisibility(View.GONE);
        }else {
            findViewById(R.id.layout_sale_qty).setVisibility(View.VISIBLE);
            loadAvailableQty(goods.getId(), ObjectUtils.toString(warehouseId));
        }

        // 非退货时根据是否允许改价设置售价输入框
        if (billingType != 41 && !isReturn) {
            if (enablePriceChange) {
                priceBigEdit.setBackgroundResource(R.drawable.et_frame_gray);
                priceSmallEdit.setBackgroundResource(R.drawable.et_frame_gray);
                priceBigEdit.setFocusable(true);
                priceSmallEdit.setFocusable(true);
            } else {
                priceBigEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                priceSmallEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                priceBigEdit.setFocusable(false);
                priceSmallEdit.setFocusable(false);
            }
        }
    }

    private void initEditText() {
        // Each watcher below returns early while isFirst is true and otherwise writes its parsed
        // value into one detail.
        remarkEdit = (EditText) findViewById(R.id.et_remark);
        priceBigEdit = (EditText) findViewById(R.id.et_price_big);
        priceBigEdit.setOnClickListener(this);
        priceBigEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String text, int start, int before, int count) {
                // 初始化赋值时不处理
                if (isFirst) {
                    return;
                }
                if (text.length() > 0 ) {
                    // 去掉负号
                    if (billingType == 41 || billingType == 2 && isReturn
                            || !text.substring(0, 1).equals("-")) {
                        text = text.replace("-", "");
                        priceBigEdit.setText(ObjectUtils.toString(text));
                        priceBigEdit.setSelection(priceBigEdit.getText().toString().length());
                    }

                    // 格式化编辑框输入
                    BigDecimal price = formatEditTextData(priceBigEdit, text,
                            FieldLengthLimit.UNIT_PRICE_SCALE);
                    // The parsed price is stored on the large order detail before
                    // recalculateAmount reads it.
                    orderDtlBig.setSalePrice(price);
                    recalculateAmount(priceBigEdit);
                } else { // text空白时
                    // An empty box zeroes the large detail's price and amount, and the total text
                    // shows 0 without adding the small unit's amount.
                    moneyText.setText(NumberFormatUtils.formatToGroupDecimal(0));
                    orderDtlBig.setMoney(BigDecimal.ZERO); // 总金额填0
                    orderDtlBig.setSalePrice(BigDecimal.ZERO);
                }
            }
        });

        priceSmallEdit = (EditText) findViewById(R.id.et_price_small);
        priceSmallEdit.setOnClickListener(this);
        priceSmallEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String text, int start, int before, int count) {
                // 初始化赋值时不处理
                if (isFirst) {
                    return;
                }
                if (text.length() > 0 ) {
                    // 去掉负号
                    if (billingType == 41 || billingType == 2 && isReturn
                            || !text.substring(0, 1).equals("-")) {
                        text = text.replace("-", "");
                        priceSmallEdit.setText(ObjectUtils.toString(text));
                        priceSmallEdit.setSelection(priceSmallEdit.getText().toString().length());
                    }

                    // 格式化编辑框输入
                    BigDecimal price = formatEditTextData(priceSmallEdit, text,
                            FieldLengthLimit.UNIT_PRICE_SCALE);
                    orderDtlSmall.setSalePrice(price);
                    recalculateAmount(priceSmallEdit);
                } else { // text空白时
                    moneyText.setText(NumberFormatUtils.formatToGroupDecimal(0));
                    orderDtlSmall.setMoney(BigDecimal.ZERO); // 总金额填0
                    orderDtlSmall.setSalePrice(BigDecimal.ZERO);
                }
            }
        });

        bindNumBigEdit = (EditText) findViewById(R.id.et_bind_num_big);
        bindNumBigEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String text, int start, int before, int count) {
                // 初始化赋值时不处理
                if (isFirst) {
                    return;
                }
                if (text.length() > 0 ) {
                    // The third argument is true in return mode (type 41, or type 2 with isReturn)
                    // and false otherwise.
                    BigDecimal num = formatEditTextData(bindNumBigEdit, text,
                            billingType == 41
                            || billingType == 2 && isReturn);
                    // The parsed quantity replaces the large detail's quantity, then the total is
                    // recomputed.
                    orderDtlBig.setSaleQty(num);
                    (NewPlaceOrderUnitActivity.this).recalculateAmount(bindNumBigEdit);
                } else {
                    moneyText.setText(NumberFormatUtils.formatToGroupDecimal(0));
                    orderDtlBig.setMoney(BigDecimal.ZERO); // 总金额填0
                    orderDtlBig.setSaleQty(BigDecimal.ZERO);
                }
            }
        });

        bindNumSmallEdit = (EditText) findViewById(R.id.et_bind_num_small);
        bindNumSmallEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String text, int start, int before, int count) {
                // 初始化赋值时不处理
                if (isFirst) {
                    return;
                }
                if (text.length() > 0 ) {
                    BigDecimal num = formatEditTextData(bindNumSmallEdit, text,
                            billingType == 41
                                    || billingType == 2 && isReturn);
                    // Same as the large quantity box, but for the small order detail, whose box
                    // gets the keyboard after 200 ms.
                    orderDtlSmall.setSaleQty(num);
                    (NewPlaceOrderUnitActivity.this).recalculateAmount(bindNumSmallEdit);
                } else {
                    moneyText.setText(NumberFormatUtils.formatToGroupDecimal(0));
                    orderDtlSmall.setMoney(BigDecimal.ZERO); // 总金额填0
                    orderDtlSmall.setSaleQty(BigDecimal.ZERO);
                }
            }
        });

        giftBigEdit = (EditText) findViewById(R.id.et_gift_big);
        giftBigEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String text, int start, int before, int count) {
                // 初始化赋值时不处理
                if (isFirst) {
                    return;
                }

                // Gifts never go through recalculateAmount, so they do not change the total. An
                // empty or zero gift clears the order detail's gift reference and zeroes the gift
                // quantity.
                if(text.length() > 0 && Double.parseDouble(text) != 0) {
                    BigDecimal giftNum = formatEditTextData(giftBigEdit, text,
                            billingType == 41
                            || billingType == 2 && isReturn);
                    giftOrderDtlBig.setSaleQty(giftNum);
                    // Each gift edit stamps the current discount rate onto the gift detail.
                    giftOrderDtlBig.setDiscountRate(discountRate);
                } else {
                    orderDtlBig.setGift(null);
                    giftOrderDtlBig.setSaleQty(BigDecimal.ZERO);
                }
            }
        });

        giftSmallEdit = (EditText) findViewById(R.id.et_gift_small);
        giftSmallEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String text, int start, int before, int count) {
                // 初始化赋值时不处理
                if (isFirst) {
                    return;
                }
                if(text.length() > 0 && Double.parseDouble(text) != 0) {
                    BigDecimal giftNum = formatEditTextData(giftSmallEdit, text,
                            billingType == 41
                            || billingType == 2 && isReturn);
                    giftOrderDtlSmall.setSaleQty(giftNum);
                    giftOrderDtlSmall.setDiscountRate(discountRate);
                } else {
                    orderDtlSmall.setGift(null);
                    giftOrderDtlSmall.setSaleQty(BigDecimal.ZERO);
                }
            }
        });

        discountEdit = (EditText) findViewById(R.id.et_discount);
        discountEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String text, int start, int before, int count) {
                // 初始化赋值时不处理
                if (isFirst) {
                    return;
                }
                // Only rates from 1 to 100 inclusive are applied to both order details and the
                // total; an out-of-range entry is still stored in discountRate, and it is clamped
                // when the box loses focus.
                if (text.length() > 0 ) {
                    discountRate =
                            formatEditTextData(discountEdit, text,
                                    FieldLengthLimit.UNIT_PRICE_SCALE); // 格式化编辑框输入
                    if ((discountRate.compareTo(BigDecimal.ONE) == 1
                            || discountRate.compareTo(BigDecimal.ONE) == 0)
                            && (discountRate.compareTo(new BigDecimal(100)) == -1
                            || discountRate.compareTo(new BigDecimal(100)) == 0)) {
                        orderDtlBig.setDiscountRate(discountRate);
                        orderDtlSmall.setDiscountRate(discountRate);;
                        (NewPlaceOrderUnitActivity.this).recalculateAmount(discountEdit);
                    }
                }
            }
        });

        discountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Clamps on leaving the box: below 1 becomes 1, above 100 becomes 100, and empty
                // becomes 100. Example: 150 becomes 100 and 0.5 becomes 1; the rate is then
                // applied to both details and the total.
                if (!hasFocus) {// 失去焦点判断折扣有效性,无效则处理为有效范围内的值
                    if (discountEdit.getText().toString().trim().length() > 0) {
                        if (NumberUtils.toBigDecimal(discountEdit.getText().toString().trim())
                                .compareTo(BigDecimal.ONE) == -1) {
                            discountRate = BigDecimal.ONE;
                            setDiscountText(R.string.keyboard_one);
                        } else if (NumberUtils.toBigDecimal(discountEdit.getText().toString().trim())
                                .compareTo(new BigDecimal(100)) == 1) {
                            discountRate = new BigDecimal(100);
                            setDiscountText(R.string.hundred);
                        }
                    } else {
                        discountRate = new BigDecimal(100);
                        setDiscountText(R.string.hundred);
                    }
                    orderDtlBig.setDiscountRate(discountRate);
                    orderDtlSmall.setDiscountRate(discountRate);
                    (NewPlaceOrderUnitActivity.this).recalculateAmount(discountEdit);
                }
            }
        });

        // 延时为小单位订货量输入框弹出软键盘
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ((InputMethodManager) bindNumSmallEdit.getContext().getSystemService(
                        Service.INPUT_METHOD_SERVICE)).showSoftInput(bindNumSmallEdit, 0);
            }
        }, 200);
    }

    /**
     * From the "order_goods_qty1" and "order_goods_qty2" extras; OrderUtils uses them to choose
     * the title and value of each source-quantity row.
     */
    private OrderUtils.OrderGoodsQty orderGoodsQty1;
    private OrderUtils.OrderGoodsQty orderGoodsQty2;
    /**
     * 仅初始化控件
     */
    private void findViews() {
        // The title-bar confirm view is made visible here; onClick handles it as the confirm
        // action.
        confirmView = (TextView) findViewById(R.id.tv_confirm); // 确认按钮
        confirmView.setVisibility(View.VISIBLE);
        goodsNameText = (TextView) findViewById(R.id.txt_goods_name); // 商品名称
        typeBrandSpecText = (TextView) findViewById(R.id.txt_type_brand_spec); // 商品类别/商品品牌/商品规格
        recentPriceBigText = (TextView) findViewById(R.id.txt_recent_price_big); // 最近售价(大单位)
        recentPriceSmallText = (TextView) findViewById(R.id.txt_recent_price_small); // 最近售价(小单位)
        moneyText = (TextView) findViewById(R.id.txt_money); // 总金额

        // 来源数量
        qty1BigText = (TextView) findViewById(R.id.txt_qty1_big); //来源数量1(大单位)
        qty1SmallText = (TextView) findViewById(R.id.txt_qty1_small); //来源数量1(小单位)
        qty2BigText = (TextView) findViewById(R.id.txt_qty2_big); //来源数量2(大单位)
        qty2SmallText = (TextView) findViewById(R.id.txt_qty2_small); //来源数量2(小单位)
        saleQtyBigText = (TextView) findViewById(R.id.txt_sale_qty_big); //可售数量(大单位)
        saleQtySmallText = (TextView) findViewById(R.id.txt_sale_qty_small); //可售数量(小单位)
        qty1UnitBig = (TextView) findViewById(R.id.tv_qty1_unit_big); //来源数量单位1(大单位)
        qty1UnitSmall = (TextView) findViewById(R.id.tv_qty1_unit_small); //来源数量单位1(小单位)
        qty2UnitBig = (TextView) findViewById(R.id.tv_qty2_unit_big); //来源数量单位2(大单位)
        qty2UnitSmall = (TextView) findViewById(R.id.tv_qty2_unit_small); //来源数量单位2(小单位)
        saleQtyUnitBig = (TextView)findViewById(R.id.tv_sale_qty_unit_big); //可售数量单位(大单位)
        saleQtyUnitSmall = (TextView)findViewById(R.id.tv_sale_qty_unit_small); //可售数量单位(小单位)
        priceUnitBig = (TextView) findViewById(R.id.tv_price_unit_big); //单价单位(大单位)
        priceUnitSmall = (TextView) findViewById(R.id.tv_price_unit_small); //单价单位(小单位)
        bindNumUnitBig = (TextView) findViewById(R.id.tv_bind_num_unit_big); // 订货量单位(大单位)
        bindNumUnitSmall = (TextView) findViewById(R.id.tv_bind_num_unit_small); // 订货量单位(小单位)
        giftUnitBig = (TextView) findViewById(R.id.tv_gift_unit_big); // 赠品单位(大单位)
        giftUnitSmall = (TextView) findViewById(R.id.tv_gift_unit_small); // 赠品单位(小单位)
        recentPriceUnitBig = (TextView) findViewById(R.id.tv_recent_price_unit_big);    // 最近售价单位(大单位)
        recentPriceUnitSmall = (TextView) findViewById(R.id.tv_recent_price_unit_small);// 最近售价单位(小单位)

        returnReasonText = (TextView) findViewById(R.id.txt_return_goods_reason); // 退货原因文本
    }

    /**
     * 加载可售数量
     * @param goodsId
     * @param warehouseId
     */
    private void loadAvailableQty(String goodsId, String warehouseId) {
        // The warehouse id comes from the "delivery_warehouse" extra, and the second argument is
        // null.
        LoadGoodsAvailableQtyAsyncTask loadGoodsAvailableQtyAsyncTask =
                new LoadGoodsAvailableQtyAsyncTask(this, goodsId, null, warehouseId);
        loadGoodsAvailableQtyAsyncTask
                .setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsAvailableQtyAsyncTaskResult>() {
                    @Override
                    public void action(LoadGoodsAvailableQtyAsyncTaskResult result) {
                        if (result != null) {
                            switch (result.getStatus()) {
                                case AsyncTaskResult.SUCCESS:
                                    // The result map's "availableQty" entry is in small units; a
                                    // missing map or entry shows the empty text in both boxes.
                                    Map<String, Object> goods = result.getGoods();
                                    if (goods != null && goods.size() > 0) {
                                        if (goods.get("availableQty") != null) {
                                            BigDecimal availableQty = NumberUtils.toBigDecimal(ObjectUtils.toString(goods.get("availableQty")));
                                            NewPlaceOrderUnitActivity.this.availableQty = availableQty;
                                            // Splitting needs a positive luQty. Example: 29
                                            // available with luQty 12 shows 2 large and 5 small;
                                            // otherwise availableQty is still stored but the texts
                                            // keep their earlier values.
                                            if(NewPlaceOrderUnitActivity.this.goods != null
                                                    && NewPlaceOrderUnitActivity.this.goods.getLuQty() != null
                                                    && NewPlaceOrderUnitActivity.this.goods.getLuQty().compareTo(BigDecimal.ZERO) == 1) {
                                                BigDecimal[] saleQtys = availableQty.divideAndRemainder(NewPlaceOrderUnitActivity.this.goods.getLuQty());
                                                saleQtyBigText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(saleQtys[0]));
                                                saleQtySmallText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(saleQtys[1]));
                                            }
                                        } else {
                                            saleQtyBigText.setText(R.string.sale_qty_null);
                                            saleQtySmallText.setText(R.string.sale_qty_null);
                                        }
                                    } else {
                                        saleQtyBigText.setText(R.string.sale_qty_null);
                                        saleQtySmallText.setText(R.string.sale_qty_null);
                                    }
                                    break;
                            }
                        } else {
                            saleQtyBigText.setText(R.string.sale_qty_null);
                            saleQtySmallText.setText(R.string.sale_qty_null);
                        }
                    }
                });
        loadGoodsAvailableQtyAsyncTask.execute();
    }

    /**
     * 赋值文本框
     */
    private void refreshView() {
        // When no goods extra was passed, a GoodsVo is rebuilt from the billing's detail so names,
        // units and quantities can still be shown.
        if (goods == null && billing != null && billing.haveData()) {
            OrderDtlVo orderDtl = billing.getOrderDtl();
            goods = new GoodsVo();
            goods.setId(orderDtl.getGoods());
            goods.setName(orderDtl.getGoodsName());
            goods.setHasStockDtl(orderDtl.getHasStockDtl());
            goods.setOrderQty(orderDtl.getOrderQty());
            goods.setLuOrderQty(orderDtl.getLuOrderQty());
            goods.setQty(orderDtl.getQty());
            goods.setLuQty(orderDtl.getLuQty());
            goods.setPrice(orderDtl.getPrice());
            goods.setLuPrice(orderDtl.getLuPrice());
            goods.setUnit(orderDtl.getUnit());
            goods.setLuUnit(orderDtl.getLuUnit());
            goods.setCategoryName(orderDtl.getCategoryName());
            goods.setBrandName(orderDtl.getBrandName());
            goods.setSpec(orderDtl.getSpec());
            goods.setCode(orderDtl.getCode());
            goods.setBarcode(orderDtl.getBarcode());
            goods.setHeaderImageUrl(orderDtl.getHeaderImageUrl());
            goods.setEnableMultiUnit(orderDtl.getEnableMultiUnit());
            goods.setMinSalePrice(orderDtl.getMinSalePrice());
            goods.setMaxSalePrice(orderDtl.getMaxSalePrice());
        }
        if (goods != null) {
            goodsNameText.setText(ObjectUtils.toString(goods.getName()));
            typeBrandSpecText.setText(getTypeBrandSpec());

            // An empty Record lets the quantity texts below read its stock details without a null
            // record.
            if (record == null) {
                record = new Record();
            }
            //来源数量------模块标题的文字
            TextView tvQty1 = (TextView)findViewById(R.id.tv_qty1);
            TextView tvQty2 = (TextView)findViewById(R.id.tv_qty2);
            // The row titles depend on the selected quantity kind and on whether this is a truck
            // sale.
            tvQty1.setText(OrderUtils.getOrderGoodsQtyResID(orderGoodsQty1, isTruckSale));
            tvQty2.setText(OrderUtils.getOrderGoodsQtyResID(orderGoodsQty2, isTruckSale));

            // The last argument picks the large (true) or small (false) unit's stock detail and
            // text.
            qty1BigText.setText(OrderUtils.getOrderGoodsQtyText(orderGoodsQty1,goods.getHasStockDtl(),
                    goods.getOrderQty(),goods.getQty(),goods.getLuQty(),record.getOrderStockDtlBig(),true));
            qty1SmallText.setText(OrderUtils.getOrderGoodsQtyText(orderGoodsQty1,goods.getHasStockDtl(),
                    goods.getOrderQty(),goods.getQty(),goods.getLuQty(),record.getOrderStockDtlSmall(),false));
            qty2BigText.setText(OrderUtils.getOrderGoodsQtyText(orderGoodsQty2,goods.getHasStockDtl(),
                    goods.getOrderQty(),goods.getQty(),goods.getLuQty(),record.getOrderStockDtlBig(),true));
            qty2SmallText.setText(OrderUtils.getOrderGoodsQtyText(orderGoodsQty2,goods.getHasStockDtl(),
                    goods.getOrderQty(),goods.getQty(),goods.getLuQty(),record.getOrderStockDtlSmall(),false));

            // Everything below needs a Billing; initData has already read its common type, so it
            // is present in that flow.
            if (billing != null) { // 销售下单
                // 获取单据明细--订货/赠品
                orderDtlBig = (billing.getOrderDtlBig() != null) ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goods);
                // The recent-price text starts as this detail's sale price until loadRecentPrices
                // replaces it.
                recentPriceBigText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(orderDtlBig.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
                priceBigEdit.setText(getEtText(orderDtlBig.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
                String orderQtyBig = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(orderDtlBig.getSaleQty());
                // 单据明细中的数量去掉负号后显示
                orderQtyBig = (orderQtyBig != null) ? orderQtyBig.replace("-","") : orderQtyBig;
                bindNumBigEdit.setText(getEtText(orderQtyBig));

                orderDtlSmall = (billing.getOrderDtlSmall() != null) ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goods);
                recentPriceSmallText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(orderDtlSmall.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
                priceSmallEdit.setText(getEtText(orderDtlSmall.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
                String orderQtySmall = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(orderDtlSmall.getSaleQty());
                orderQtySmall = (orderQtySmall != null) ? orderQtySmall.replace("-","") : orderQtySmall;
                bindNumSmallEdit.setText(getEtText(orderQtySmall));
                // 默认焦点为小单位订货量输入框
                bindNumSmallEdit.requestFocus();

                // 折扣率以orderDtlBig优先，其次orderDtlSmall，都为空时使用整体折扣率
                if(orderDtlBig.getDiscountRate() != null){
                    discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(orderDtlBig.getDiscountRate()));
                    discountRate = orderDtlBig.getDiscountRate();
                    originalDiscountRate = orderDtlBig.getDiscountRate();
                }else if(orderDtlSmall.getDiscountRate() != null){
                    discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(orderDtlSmall.getDiscountRate()));
                    discountRate = orderDtlSmall.getDiscountRate();
                    originalDiscountRate = orderDtlSmall.getDiscountRate();
                }else {
                    discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(discountRate));
                    originalDiscountRate = discountRate;
                    orderDtlBig.setDiscountRate(discountRate);
                    orderDtlSmall.setDiscountRate(discountRate);
                }

                // Return mode relabels the quantity row as a return quantity and hides both
                // source-quantity rows.
                if (billingType == 41
                        || billingType == 2 && isReturn){
                    // 设置订货量-->退货量
                    ((TextView) findViewById(R.id.tv_bind_num)).setText(R.string.return_num);
                    findViewById(R.id.layout_qty1).setVisibility(View.GONE);
                    findViewById(R.id.layout_qty2).setVisibility(View.GONE);
                }
                //赠品分大小单位下单
                giftOrderDtlBig = (billing.getGiftBig() != null) ? billing.getGiftBig() : OrderUtils.getGiftBig(goods);
                String giftQtyBig = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(giftOrderDtlBig.getSaleQty());
                giftQtyBig = (giftQtyBig != null) ? giftQtyBig.replace("-","") : giftQtyBig;
                giftBigEdit.setText(getEtText(giftQtyBig));

                giftOrderDtlSmall = (billing.getGiftSmall() != null) ? billing.getGiftSmall() : OrderUtils.getGiftSmall(goods);
                String giftQtySmall = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(giftOrderDtlSmall.getSaleQty());
                giftQtySmall = (giftQtySmall != null) ? giftQtySmall.replace("-","") : giftQtySmall;
                giftSmallEdit.setText(getEtText(giftQtySmall));

                // 计算总金额
                BigDecimal moneyTemp = NumberUtils.add(orderDtlBig.getMoney(),orderDtlSmall.getMoney());
                BigDecimal money = BigDecimal.ZERO;
                if(orderDtlBig.getDiscountRate() != null){
                    money = NumberUtils.multiply(moneyTemp, orderDtlBig.getDiscountRate()).divide(BigDecimal.valueOf(100));
                }else if (orderDtlSmall.getDiscountRate() != null){
                    money = NumberUtils.multiply(moneyTemp, orderDtlSmall.getDiscountRate()).divide(BigDecimal.valueOf(100));
                }else {
                    money = NumberUtils.multiply(moneyTemp, discountRate).divide(BigDecimal.valueOf(100));
                }
                moneyText.setText(NumberFormatUtils.formatToGroupDecimal(money));

                //单位选择显示
                setShowUnit(orderDtlBig.getSaleUnit(),orderDtlSmall.getSaleUnit());
            }
        }
    }

    /**
     * 退货原因Selector数据
     */
    public void settingSelector() {
        // With no reasons loaded, the selector list and reason text are left untouched.
        if (CollectionUtils.isNotEmpty(returnReasons)) {
            selectorObjects = new ArrayList<SelectorObject>();
            // The first reason is preselected before the list is built.
            returnReasonText.setText(ObjectUtils.toString(returnReasons.get(0)));
            for (int i = 0, count = returnReasons.size(); i < count; i++) {
                selectorObject = new SelectorObject();
                selectorObject.setName(returnReasons.get(i));
                selectorObjects.add(selectorObject);
            }
            // 显示明细中已有的退货原因
            if (billingType == 2) {
                if (orderDtlBig != null) {
                    // 获取退货原因
                    returnReasonText.setText(ObjectUtils.toString(orderDtlBig.getReturnReason()));
                } else if (orderDtlSmall != null) {
                    returnReasonText.setText(ObjectUtils.toString(orderDtlSmall.getReturnReason()));
                }
            }
        }
    }

    //设置大小单位的单位文本
    public void setShowUnit(String bigUnitName,String smallUnitName){
        // Each price label starts as the yuan text and gets "/" plus the unit name only when that
        // unit is known; the quantity labels are set only in that case.
        priceUnitBig.setText(R.string.yuan);
        if(StringUtils.isNotEmpty(bigUnitName)){
            //来源数量1
            qty1UnitBig.setText(bigUnitName);
            //来源数量2
            qty2UnitBig.setText(bigUnitName);
            //可售量
            saleQtyUnitBig.setText(bigUnitName);
            //订货量
            bindNumUnitBig.setText(bigUnitName);
            //赠品
            giftUnitBig.setText(bigUnitName);
            //最近售价
            recentPriceUnitBig.setText(getString(R.string.yuan) + "/" + bigUnitName);

            priceUnitBig.append("/" + bigUnitName);
        }
        priceUnitSmall.setText(R.string.yuan);
        if(StringUtils.isNotEmpty(smallUnitName)){
            //来源数量1
            qty1UnitSmall.setText(smallUnitName);
            //来源数量2
            qty2UnitSmall.setText(smallUnitName);
            //可售量
            saleQtyUnitSmall.setText(smallUnitName);
            //订货量
            bindNumUnitSmall.setText(smallUnitName);
            //赠品
            giftUnitSmall.setText(smallUnitName);
            //最近售价
            recentPriceUnitSmall.setText(getString(R.string.yuan)+"/"+ smallUnitName);

            priceUnitSmall.append("/" + smallUnitName);
        }
    }


}
