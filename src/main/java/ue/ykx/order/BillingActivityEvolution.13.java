package ue.ykx.order;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ShoppingCartAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.other.goods.SelectGoodsImageActivity;
import ue.ykx.util.EditListHandler;

/**
 * 开单页
 */
public class BillingActivityEvolution extends BaseActivity implements View.OnClickListener,
        EditListHandler.ActionControl {
    private OrderVo order;
    private List<Billing> billings;
    private TextView countBadge;
    private TextView priceView;
    private TextView summaryText;
    private String presetWarehouse;
    private Goods.SaleMode currentSaleMode;
    private String defaultWarehouse;
    private ShoppingCartAdapter cartAdapter;
    private OrderVo addOrder;
    private OrderVo returnOrder;
    private int orderType;
    private TextView countText;
    private TextView amountText;
    private String deliveryWarehouse;
    public CommonAdapter<GoodsVo> mBillingAdapter;
    private boolean mixUpdate = false;
    private boolean cartStarted = false;
    private boolean hasSpecialGoods = false;
    private int commonType = 1;
    private boolean isMixBilling = false;
    private int temporaryBatch = 1;// 暂存购物车商品批次

    /**
     * 购物车底部刷新
     */
    private void refreshStatusBar() {
        // Totals per unit level; a line counts only if it holds an order detail or a gift, and its
        // sale and gift quantities are both added.
        BigDecimal big = BigDecimal.ZERO;
        BigDecimal middle = BigDecimal.ZERO;
        BigDecimal small = BigDecimal.ZERO;
        int billingQuantity = 0;

        for (Billing billing : billings) {
            if (billing.haveOrderDtl() || billing.haveGift()) {
                billingQuantity += 1;
                if (billing.getOrderDtlBig() != null) {
                    big = NumberUtils.add(big, billing.getOrderDtlBig().getSaleQty());
                }
                if (billing.getGiftBig() != null) {
                    big = NumberUtils.add(big, billing.getGiftBig().getSaleQty());
                }

                if (billing.getOrderDtlCenter() != null) {
                    middle = NumberUtils.add(middle, billing.getOrderDtlCenter().getSaleQty());
                }
                if (billing.getGiftCenter() != null) {
                    middle = NumberUtils.add(middle, billing.getGiftCenter().getSaleQty());
                }

                if (billing.getOrderDtlSmall() != null) {
                    small = NumberUtils.add(small, billing.getOrderDtlSmall().getSaleQty());
                }
                if (billing.getGiftSmall() != null) {
                    small = NumberUtils.add(small, billing.getGiftSmall().getSaleQty());
                }
            }
        }

        if (billingQuantity > 0) {
            countBadge.setVisibility(View.VISIBLE);
            countBadge.setText("" + billingQuantity);
        } else {
            countBadge.setVisibility(View.GONE);
        }

        // The middle level is shown only when non-zero; whole and loose are always shown, even at
        // zero.
        summaryText.setText(ObjectUtils.toString("整:"
                + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(big)
                + (NumberUtils.isNotZero(middle) ? " 中:" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(middle) : "")
                + "  散:" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(small)));

        countText.setText("" + billingQuantity);
        // In mixed billing the amount is the sales order total plus the return order total, with a
        // missing order or total counted as zero.
        if (isMixBilling) {
            BigDecimal salesAmount = BigDecimal.ZERO;
            BigDecimal returnAmount = BigDecimal.ZERO;
            if (addOrder != null && addOrder.getTotalMoney() != null) {
                salesAmount = addOrder.getTotalMoney();
            }
            if (returnOrder != null && returnOrder.getTotalMoney() != null) {
                returnAmount = returnOrder.getTotalMoney();
            }
            amountText.setText(NumberFormatUtils.formatToGroupDecimal(salesAmount.add(returnAmount)));
        } else {
            amountText.setText(NumberFormatUtils.formatToGroupDecimal(order.getTotalMoney()));
        }

        // 每批暂存的商品数量, 未设置时为20
        String temporaryQuantity = SharedPreferencesUtils.getString(this, "user", "temporary_commodity", "");
        int payOrderSize;
        if (StringUtils.isNotEmpty(temporaryQuantity)) {
            payOrderSize = Integer.parseInt(temporaryQuantity);
        } else {
            payOrderSize = 20;
        }

        // && binds tighter than ||: a non-mixed order saves at the threshold, while a mixed order
        // (type 2) saves only when it is flagged temporary.
        if (orderType != 2 && (billingQuantity >= (temporaryBatch * payOrderSize))
                || orderType == 2 && order != null && BooleanUtils.isTrue(order.getIsTemporary()) && (billingQuantity >= (payOrderSize * temporaryBatch))) {
            // 并单订单暂存
            if (hasBothOrderTypes()) {
                temporaryMixOrder(false);
            } else {
                temporaryOrder(false);
            }
            // The threshold moves up one batch after each save, so with size 20 the saves happen
            // at 20, 40 and 60 lines, not on every refresh past 20.
            temporaryBatch++;
        }

        if (cartStarted) {
            findViewById(R.id.tr_total).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tr_total).setVisibility(View.GONE);
        }
    }

    /**
     * 除去购物车商品
     */
    private void removeBilling(Billing billing) {
        // The total is recomputed only when the line was actually removed, but both adapters are
        // notified either way.
        if (billings.contains(billing)) {
            billings.remove(billing);
            calculateTotal();
        }
        cartAdapter.notifyDataSetChanged(billings);
        mBillingAdapter.notifyDataSetChanged();
    }


    /**
     * 目录图片展示
     */
    private void selectLargeImage(ArrayList<String> list) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("goods_image_url", list);
        startActivityForResult(SelectGoodsImageActivity.class, bundle);
    }

    /**
     * 转为赠品订单
     */
    private void setGift(OrderDtlVo orderDtl) {
        Billing billing;
        // A negative quantity looks the goods up under type 41; a null, zero or positive quantity
        // looks them up under type 1.
        if (orderDtl.getSaleQty() != null && orderDtl.getSaleQty().compareTo(BigDecimal.ZERO) == -1) {
            billing = findBilling(orderDtl.getGoods(), 41);
        } else {
            billing = findBilling(orderDtl.getGoods(), 1);
        }
        if (billing != null) {
            // 如果goods进货单对象已经存在
            if (currentSaleMode.equals(Goods.SaleMode.sparePartsSales)) {
                billing.setGiftSmall(orderDtl);
            } else {
                billing.setGiftBig(orderDtl);
            }
        } else {
            // A new line takes the current commonType.
            Billing b = new Billing();
            b.setCommonType(commonType);
            if (currentSaleMode.equals(Goods.SaleMode.sparePartsSales)) {
                b.setGiftSmall(orderDtl);
            } else {
                b.setGiftBig(orderDtl);
            }
            billings.add(b);
        }

        refreshOrderLayouts();
    }

    /**
     * 转为订货订单
     */
    private void setOrderDtl(OrderDtlVo orderDtl) {
        Billing billing;
        if (orderDtl.getSaleQty() != null && orderDtl.getSaleQty().compareTo(BigDecimal.ZERO) == -1) {
            billing = findBilling(orderDtl.getGoods(), 41);
        } else {
            billing = findBilling(orderDtl.getGoods(), 1);
        }
        if (billing != null) {
            // The constant is on the left, so a null sale mode falls through to the big slot.
            if (Goods.SaleMode.sparePartsSales.equals(currentSaleMode)) {
                billing.setOrderDtlSmall(orderDtl);
            } else {
                billing.setOrderDtlBig(orderDtl);
            }
        } else {
            // 如果Select Goods进货单对象不存在 则需生成
            Billing b = new Billing();
            b.setCommonType(commonType);
            if (Goods.SaleMode.sparePartsSales.equals(currentSaleMode)) {
                b.setOrderDtlSmall(orderDtl);
            } else {
                b.setOrderDtlBig(orderDtl);
            }
            billings.add(b);
        }
        // Any detail added while mixUpdate is set switches the order to type 2 before the totals
        // are recomputed.
        if (BooleanUtils.isTrue(mixUpdate)) {
            orderType = 2;
        }
        calculateTotal();
    }

    /**
     * 修改表头 显示配货仓库
     */
    private void setShowDeliveryWarehouse() {
        // With special goods the field keeps its earlier warehouse instead of following the order.
        if (BooleanUtils.isFalse(hasSpecialGoods)) {
            deliveryWarehouse = order.getDeliveryWarehouse();
        }

        // This method changes the order's delivery warehouse as well as the header. With no
        // delivery warehouse the header shows only the order kind.
        if (order != null && StringUtils.isNotEmpty(order.getDeliveryWarehouse())) {
            if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(BillingActivityEvolution.this))) {
                if (isTruckSale()) {
                    priceView.setText(getString(R.string.truck_sale_order) + "(" + ObjectUtils.toString(order.getDeliveryWarehouse()) + ")");
                } else {
                    // For type 41 a preset warehouse overrides the order's warehouse, even for
                    // truck sales, so that check comes after the truck-sale branch.
                    if (orderType == 41 && StringUtils.isNotEmpty(presetWarehouse) && presetWarehouse != "") {
                        order.setDeliveryWarehouse(ObjectUtils.toString(presetWarehouse));
                        priceView.setText(getString(R.string.visit_sale_order) + "(" + ObjectUtils.toString(presetWarehouse) + ")");
                    } else {
                        // When a last warehouse is recorded and a default is set, the default
                        // replaces the order's warehouse.
                        if (StringUtils.isEmpty(defaultWarehouse)) {
                            priceView.setText(getString(R.string.visit_sale_order) + "(" + ObjectUtils.toString(order.getDeliveryWarehouse()) + ")");
                        } else {
                            order.setDeliveryWarehouse(ObjectUtils.toString(defaultWarehouse));
                            priceView.setText(getString(R.string.visit_sale_order) + "(" + ObjectUtils.toString(order.getDeliveryWarehouse()) + ")");
                        }
                    }
                }
            } else {
                if (isTruckSale()) {
                    priceView.setText(getString(R.string.truck_sale_order) + "(" + ObjectUtils.toString(order.getDeliveryWarehouse()) + ")");
                } else {
                    if (orderType == 41 && StringUtils.isNotEmpty(presetWarehouse) && presetWarehouse != "") {
                        order.setDeliveryWarehouse(ObjectUtils.toString(presetWarehouse));
                        priceView.setText(getString(R.string.visit_sale_order) + "(" + ObjectUtils.toString(presetWarehouse) + ")");
                    } else {
                        priceView.setText(getString(R.string.visit_sale_order) + "(" + ObjectUtils.toString(order.getDeliveryWarehouse()) + ")");
                    }
                }
            }
        } else {
            if (isTruckSale()) {
                priceView.setText(getString(R.string.truck_sale_order));
            } else {
                priceView.setText(getString(R.string.visit_sale_order));
            }
        }
    }

}
