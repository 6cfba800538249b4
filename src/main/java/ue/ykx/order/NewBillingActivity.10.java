package ue.ykx.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.NewShoppingCartAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.me.personalsetting.PersonalSettingActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.other.goods.SelectGoodsImageActivity;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.NewBillingActivityUtil;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.DoubleKeyboardFragment;

public class NewBillingActivity extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {

    /**
     * Names passed to reloadGoods when promotion goods arrive.
     */
    private List<String> displayNames;
    /** loaded promotion goods */
    private List<GoodsVo> loadedGoodsList;
    /** goods select type */
    private GoodsSelectType goodsSelectType = GoodsSelectType.all;
    /** goods sale mode */
    private Goods.SaleMode saleMode;
    /** goods sort order */
    private FieldOrder[] sortOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders,
            LoadGoodsListAsyncTask.createDateAscOrders);
    /** current order type */
    private int orderType;
    /** order info */
    private OrderVo addOrder, returnOrder;
    /** list billing info */
    private List<Billing> addBillings, returnBillings;
    /**
     * Supplies the delivery warehouse passed to the keyboard.
     */
    private Customer customer;
    /** Delivery warehouse */
    private String deliveryWarehouse;
    /** default value 100 */
    private BigDecimal defaultDiscountRate = new BigDecimal(100);
    /**
     * allowNegativeInventory governs truck-sale limits. allowSaleNegativeInventory governs the
     * limit on other sales.
     */
    private boolean allowNegativeInventory, allowSaleNegativeInventory;
    private boolean billingReturn = false;
    /**
     * When true, small quantities are folded into large units for all goods, not just those with
     * an available period.
     */
    private boolean availablePeriodCheckDisabled = false;
    /** 是否使用单据自身的单据类型 */
    private boolean useBillingType = false;
    /** 是否锁定默认送货仓库 */
    private boolean deliveryWarehouseLocked = false;
    /** 每满 20 条暂存一次订单的计数 */
    private int batchCount = 1;

    /** footer view */
    private TextView countView, amountText;
    /** billing count */
    private TextView billingCountBadge;
    /** delivery warehouse view */
    private TextView deliveryWarehouseView;
    /** double keyboard */
    private NumberKeyboardManager keyboardManager;

    /** 商品适配器 */
    public CommonAdapter<GoodsVo> mBillingAdapter;
    /** 购物车 */
    private NewShoppingCartAdapter shoppingCartAdapter;
    /** 标识混合更新，true:库存量跟订货量累加 */
    private boolean isMixUpdate;

    private List<String> collectPackagePromotionGoodsIds(List<Billing> billings) {
        List<String> goodsIds = new ArrayList<String>();
        for (Billing billing : billings) {
            // Only lines in a package promotion contribute. Duplicate goods ids are kept, and with
            // none the list is empty.
            if (StringUtils.isNotEmpty(billing.getPackagePromotionId())) {
                goodsIds.add(billing.getGoodsId());
            }
        }
        return goodsIds;
    }

    /**
     * 载入促销商品
     */
    private void loadPromotionGoods(List<String> complexPromotionGoodsIds) {
        LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(this, 99, addOrder.getCustomer(),
                complexPromotionGoodsIds, addOrder.getDeliveryWarehouse(), GoodsSelectType.promotion, null,
                false, null, sortOrders);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(this, 0, goodsSelectType != GoodsSelectType.history) {
            @Override
            public void callback(List<GoodsVo> list, int targetPageNo) {
                // An empty result keeps the previously loaded goods and skips the reload.
                if (CollectionUtils.isNotEmpty(list)) {
                    loadedGoodsList = list;
                    reloadGoods(displayNames);
                }
            }
        });
        task.execute();
    }

    /**
     * 刷新底部栏
     */
    private void refreshStatusBar() {
        List<Billing> list = new ArrayList<Billing>();
        // Only order types 1 and 41 count lines. For any other type the badge is hidden and the
        // count shows 0.
        if (orderType == 1 || orderType == 41) {
            list.addAll(addBillings);
            list.addAll(returnBillings);
        }
        int countNumber = 0;
        for (Object billing : list) {
            // A line counts if it has either an order detail or a gift.
            if (((Billing) billing).haveOrderDtl() || ((Billing) billing).haveGift()) {
                countNumber++;
            }
        }

        if (countNumber > 0) {
            billingCountBadge.setVisibility(View.VISIBLE);
            billingCountBadge.setText(countNumber + "");
        } else {
            billingCountBadge.setVisibility(View.GONE);
        }

        countView.setText(countNumber + "");

        // The footer amount is the sum of the add-order and return-order totals.
        BigDecimal totalAmount = NumberUtils.add(addOrder.getTotalMoney(), returnOrder.getTotalMoney());

        amountText.setText(NumberFormatUtils.formatToGroupDecimal(totalAmount));

        // Saves the order each time the counted lines reach the next multiple of 20 (20, 40, 60…).
        // batchCount then moves up, so each threshold saves once. A count that drops and climbs
        // back does not save again until the next multiple. Mixed updates never save here.
        if (!isMixUpdate && countNumber >= batchCount * 20) {
            temporaryOrder(false);
            batchCount++;
        }
    }

    private void removeBilling(Billing billing) {
        // The line's common type picks its list: 1 for add, 41 for return.
        if (billing != null && billing.getCommonType() == 1 && addBillings.contains(billing)) {
            addBillings.remove(billing);
        }
        if (billing != null && billing.getCommonType() == 41 && returnBillings.contains(billing)) {
            returnBillings.remove(billing);
        }
        // Totals are recalculated even when nothing was removed.
        calculateTotal();
    }

    /**
     * 显示大图
     *
     * @param largeUrl 大图地址
     */
    private void selectLargeImage(ArrayList<String> largeUrl) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("goods_image_url", largeUrl);
        startActivityForResult(SelectGoodsImageActivity.class, bundle);
    }

    /**
     * 赠品刷新方法
     *
     * @param orderDtl
     */
    private void setGift(OrderDtlVo orderDtl) {
        // An existing line for the same goods and order type is updated in place.
        Billing billingTarget = NewBillingActivityUtil.findBilling(orderDtl.getGoods(), orderType, addBillings, returnBillings);
        if (billingTarget != null) {
            // saleMode must be set here. Spare-parts sales fill the small-unit gift, other modes
            // the large one.
            if (saleMode.equals(Goods.SaleMode.sparePartsSales)) {
                billingTarget.setGiftSmall(orderDtl);
            } else {
                billingTarget.setGiftBig(orderDtl);
            }
        } else {
            Billing billing = new Billing();
            if (saleMode.equals(Goods.SaleMode.sparePartsSales)) {
                billing.setGiftSmall(orderDtl);
            } else {
                billing.setGiftBig(orderDtl);
            }
            switch (billing.getCommonType()) {
                case 1:
                    if (!addBillings.contains(billing)) {
                        billing.setCommonType(1);
                        addBillings.add(billing);
                    }
                    break;
                case 41:
                    if (!returnBillings.contains(billing)) {
                        billing.setCommonType(41);
                        returnBillings.add(billing);
                    }
                    break;
                default:
                    break;
            }
        }
        updateFooterVisibility();
        calculateTotal();
    }

    /**
     * 订货记录
     *
     * @param orderDtl
     */
    private void setOrderDtl(OrderDtlVo orderDtl) {
        // An existing line for the same goods and order type is updated in place. Only when none
        // exists is a new one created.
        Billing billingTarget = NewBillingActivityUtil.findBilling(orderDtl.getGoods(), orderType, addBillings, returnBillings);
        if (billingTarget != null) {
            // A null saleMode falls through to the large unit.
            if (Goods.SaleMode.sparePartsSales.equals(saleMode)) {
                billingTarget.setOrderDtlSmall(orderDtl);
            } else {
                billingTarget.setOrderDtlBig(orderDtl);
            }
        } else {
            Billing billing = new Billing();
            // A new line takes the current order type. For types other than 1 and 41 it is added
            // to neither list.
            billing.setCommonType(orderType);
            if (Goods.SaleMode.sparePartsSales.equals(saleMode)) {
                billing.setOrderDtlSmall(orderDtl);
            } else {
                billing.setOrderDtlBig(orderDtl);
            }

            switch (billing.getCommonType()) {
                case 1:
                    addBillings.add(billing);
                    break;
                case 41:
                    returnBillings.add(billing);
                    break;
                default:
                    break;
            }
        }
        calculateTotal();
    }

    /**
     * 显示仓库
     */
    private void setShowDeliveryWarehouse() {
        // A locked warehouse keeps its value. The add order's warehouse takes priority over the
        // return order's.
        if (BooleanUtils.isFalse(deliveryWarehouseLocked)) {
            if (addOrder != null && StringUtils.isNotEmpty(addOrder.getDeliveryWarehouse())) {
                deliveryWarehouse = addOrder.getDeliveryWarehouse();
            } else if (returnOrder != null && StringUtils.isNotEmpty(returnOrder.getDeliveryWarehouse())) {
                deliveryWarehouse = returnOrder.getDeliveryWarehouse();
            }
        }
        // The label always follows the orders' warehouse, even when the field is locked. With
        // neither set, the label keeps its old text.
        if (addOrder != null && StringUtils.isNotEmpty(addOrder.getDeliveryWarehouse())) {
            deliveryWarehouseView.setText(ObjectUtils.toString(addOrder.getDeliveryWarehouse()));
        } else if (returnOrder != null && StringUtils.isNotEmpty(returnOrder.getDeliveryWarehouse())) {
            deliveryWarehouseView.setText(ObjectUtils.toString(returnOrder.getDeliveryWarehouse()));
        }
    }

    /**
     * 显示双键盘
     *
     * @param goodsVo
     */
    private void showDoubleKeyboard(final Billing billing, final GoodsVo goodsVo) {
        // 下单
        if (!billing.haveAvailableOrderDtl() && !billing.haveAvailableGift()) {
            // With useBillingType the line keeps its own order type (1 add, 41 return) instead of
            // the screen's current one.
            final int type = useBillingType ? billing.getCommonType() : orderType;
            final OrderVo currentOrder = type == 1 ? addOrder : type == 41 ? returnOrder : null;
            // Existing details are reused, so their price and discount carry over. Only missing
            // ones are built fresh from the goods.
            final OrderDtlVo bigDtl = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goodsVo);
            final OrderDtlVo smallDtl = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goodsVo);

            keyboardManager.showDoubleKeyboard(isTrucSale(), goodsVo.getId(), currentOrder.getId(), customer.getDeliveryWarehouse(), goodsVo.getLuQty(),
                    bigDtl, smallDtl, new DoubleKeyboardFragment.Callback() {
                        @Override
                        public boolean callback(String bigQty, String smallQty, String price) {
                            if (StringUtils.isNotEmpty(price)) {
                                // Strips grouping commas so the price parses as a number.
                                price = price.replace(",", "");
                            }
                            // With both quantities empty nothing changes, and the input is still
                            // accepted.
                            if (StringUtils.isNotEmpty(bigQty) || StringUtils.isNotEmpty(smallQty)) {

                                // A zero sale price is rejected only on non-return orders. Type 41
                                // and billingReturn accept it.
                                if (type != 41 && !billingReturn) {
                                    if (NumberUtils.isNotZero(bigQty) && !NumberUtils.isNotZero(bigDtl.getSalePrice())) {
                                        ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goodsVo.getName()) + "”" + getString(R.string.dialog_lu_price_zero));
                                        return false;
                                    }
                                    if (NumberUtils.isNotZero(smallQty) && !NumberUtils.isNotZero(smallDtl.getSalePrice())) {
                                        ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goodsVo.getName()) + "”" + getString(R.string.dialog_price_zero));
                                        return false;
                                    }
                                }

                                // The small-unit detail's luQty is the number of small units per
                                // large unit. A zero value is replaced by 1 so the divisions and
                                // multiplications below never use zero.
                                BigDecimal luQty = OrderUtils.getOrderDtlSmall(goodsVo).getLuQty();
                                if (!NumberUtils.isNotZero(luQty)) {
                                    luQty = BigDecimal.ONE;
                                }
                                // 小单位数量满一大单位时折算为大单位
                                if ((availablePeriodCheckDisabled || goodsVo.getAvailablePeriod() != null) && NumberUtils.isNotZero(smallQty)) {
                                    // Folds whole large units out of the small quantity. For
                                    // example, with luQty 12, small 25 and big 3, the division
                                    // gives 2 remainder 1, so big becomes 5 and small becomes 1.
                                    BigDecimal[] bigDecimals = NumberUtils.toBigDecimal(smallQty).divideAndRemainder(luQty);
                                    bigQty = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(bigQty), bigDecimals[0]));
                                    smallQty = ObjectUtils.toString(bigDecimals[1]);
                                } else if (isTrucSale() && goodsVo.getAvailablePeriod() != null && currentOrder != null && currentOrder.getType() != null &&
                                        currentOrder.getType().equals(Order.Type.salesOrder) && NumberUtils.isNotZero(smallQty)) {
                                    BigDecimal[] bigDecimals = NumberUtils.toBigDecimal(smallQty).divideAndRemainder(luQty);
                                    bigQty = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(bigQty), bigDecimals[0]));
                                    smallQty = ObjectUtils.toString(bigDecimals[1]);
                                }

                                // Return orders store both quantities as negatives and skip the
                                // stock checks.
                                if (BooleanUtils.isTrue(currentOrder != null && currentOrder.getIsReturn())) {
                                    applyQty(NumberUtils.toMinusBigDecimal(bigQty), NumberUtils.toMinusBigDecimal(smallQty));
                                } else {
                                    BigDecimal toBigDecimalB = NumberUtils.toBigDecimal(bigQty);
                                    BigDecimal toBigDecimalS = NumberUtils.toBigDecimal(smallQty);
                                    BigDecimal priceBigDecimal = NumberUtils.toBigDecimal(price);
                                    BigDecimal currentQtys = NumberUtils.add(NumberUtils.multiply(toBigDecimalB, luQty), toBigDecimalS);
                                    BigDecimal orderQty = OrderUtils.getOrderDtlSmall(goodsVo).getQty();

                                    // Total in small units. For example, big 2, luQty 12 and small
                                    // 3 give 27. The stock checks below compare against this
                                    // value.
                                    double currentQty = NumberUtils.add(NumberUtils.multiply(toBigDecimalB, luQty), toBigDecimalS).doubleValue();
                                    double stockQty = NumberUtils.toDouble(orderQty);
                                    double salePrice = NumberUtils.toDouble(priceBigDecimal);
                                    if (luQty == null || luQty.compareTo(BigDecimal.ZERO) == 0) {
                                        BigDecimal defaultLuQty = BigDecimal.ONE;
                                    }
                                    // Owe-goods orders skip every stock limit. The limits also
                                    // apply only when the order has a type.
                                    if (currentOrder != null && currentOrder.getType() != null && !currentOrder.getType().equals(Order.Type.oweGoodsOrder)) {
                                        if (StringUtils.isNotEmpty(price) && !isTrucSale() && !allowSaleNegativeInventory && NumberUtils.toDouble(currentQtys) > NumberUtils.toDouble(priceBigDecimal)) {
                                            ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                            return false;
                                        }
                                        // Truck sales are capped by the goods' quantity for this
                                        // vehicle unless negative inventory is allowed.
                                        if (isTrucSale() && !allowNegativeInventory && NumberUtils.toDouble(currentQtys) > NumberUtils.toDouble(orderQty)) {
                                            ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                            return false;
                                        }
                                    }
                                    // In a mixed update the stock and ordered quantities add up,
                                    // as described for isMixUpdate.
                                    if (isMixUpdate) {
                                        stockQty += NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(goodsVo).getOrderQty());
                                        salePrice = NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(goodsVo).getOrderQty()) + salePrice;
                                    }
                                    if (currentOrder != null && currentOrder.getType() != null && !currentOrder.getType().equals(Order.Type.oweGoodsOrder)) {
                                        if (isTrucSale() && !allowNegativeInventory && currentQty > stockQty) {
                                            ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                            return false;
                                        }
                                        if (StringUtils.isNotEmpty(price) && !isTrucSale() && !allowSaleNegativeInventory && currentQty > salePrice) {
                                            ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                            return false;
                                        }
                                    }
                                    applyQty(toBigDecimalB, toBigDecimalS);
                                }

                                // Both the goods list and the cart display the same lines, so both
                                // are refreshed.
                                mBillingAdapter.notifyDataSetChanged();
                                shoppingCartAdapter.notifyDataSetChanged();
                            }
                            return true;
                        }

                        private void applyQty(BigDecimal bigQty, BigDecimal smallQty) {
                            // A zero quantity drops that unit's detail instead of storing a zero
                            // line.
                            if (NumberUtils.isNotZero(bigQty)) {
                                bigDtl.setSaleQty(bigQty);
                                billing.setOrderDtlBig(bigDtl);
                            } else {
                                billing.removeOrderDtlBig();
                            }

                            if (NumberUtils.isNotZero(smallQty)) {
                                smallDtl.setSaleQty(smallQty);
                                billing.setOrderDtlSmall(smallDtl);
                            } else {
                                billing.removeOrderDtlSmall();
                            }

                            // The discount rate comes from the large detail if it was flagged as
                            // changed, else from the small one, else from the default 100.
                            if (billing.getOrderDtlBig() != null && BooleanUtils.toBoolean(bigDtl.getIsUpateDiscountRate())) {
                                billing.setDiscountRate(billing.getOrderDtlBig().getDiscountRate());
                            } else if (billing.getOrderDtlSmall() != null && BooleanUtils.toBoolean(smallDtl.getIsUpateDiscountRate())) {
                                billing.setDiscountRate(billing.getOrderDtlSmall().getDiscountRate());
                            } else {
                                billing.setDiscountRate(defaultDiscountRate);
                            }

                            // A line with neither details nor gifts leaves the lists. Any other
                            // line is added or kept.
                            if (!billing.haveOrderDtl() && !billing.haveGift()) {
                                removeBilling(billing);
                            } else {
                                addBilling(billing);
                                // Shelf-life data is loaded only for truck-sale sales orders on
                                // goods that have an available period.
                                if (isTrucSale() && goodsVo.getAvailablePeriod() != null && currentOrder != null && currentOrder.getType() != null && currentOrder.getType().equals(Order.Type.salesOrder)) {
                                    loadingAvailablePeriodData(billing, goodsVo);
                                }
                            }
                        }
                    });
        } else {
            startPlaceOrderActivity(billing, null, goodsVo);
        }
    }


    /**
     * 前往设置个人信息
     *
     * @param messageId
     */
    private void showGoSettingDialog(int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.personal_setting);
        builder.setMessage(messageId);
        // The dialog cannot be dismissed, so the only way out is to the settings screen. This
        // billing screen then closes.
        builder.setCancelable(false);
        builder.setNeutralButton(R.string.go_setup, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(NewBillingActivity.this, PersonalSettingActivity.class);
                startActivity(intent);
                finish();
            }
        });
        builder.create().show();
    }
}
