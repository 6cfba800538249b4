package ue.ykx.order;

import android.view.View;
import android.widget.TextView;
import java.util.List;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Goods;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.util.EditListHandler;

public class BillingActivity extends BaseActivity implements
        View.OnClickListener, EditListHandler.ActionControl {
    private OrderVo order;//订单
    private List<Billing> billings;//商品详情集合

    private TextView headerText;
    private String currentWarehouse;
    private String deliveryWarehouse;
    private boolean scanMode = false;
    private int entryMode = 0;
    private String fixedWarehouse;
    private String alternateWarehouse;
    private Goods.SaleMode saleMode;

    private int orderType;
    private Customer customer;

    /**
     * 向中新增订单详情
     * @param orderDtl 订单详情
     */
    private void setOrderDtl(OrderDtlVo orderDtl) {
        Billing billing = findBillingByGoodsId(orderDtl.getGoods());
        if(null != billing) {//如果本地存在相同的订单详情，替换掉本地的数据
            // sparePartsSales fills the small-unit slot; any other mode, null included, fills the
            // big-unit slot. The other slot of an existing billing is kept.
            if (Goods.SaleMode.sparePartsSales.equals(saleMode)) {
                billing.setOrderDtlSmall(orderDtl);
            } else {
                billing.setOrderDtlBig(orderDtl);
            }
        } else {//如果本地不存在，新建并加入本地集合
            billing = new Billing();

            if (Goods.SaleMode.sparePartsSales.equals(saleMode)) {
                billing.setOrderDtlSmall(orderDtl);
            } else {
                billing.setOrderDtlBig(orderDtl);
            }

            // Appended only when no billing matched this goods.
            billings.add(billing);

        }
        // Totals are recomputed after every add or replace.
        calculateTotal();
    }

    /**
     * 根据订单类型和仓库设置标题中显示的发货仓库
     */
    private void setShowDeliveryWarehouse() {

        // Outside scan mode deliveryWarehouse follows the order on every call; in scan mode it
        // keeps its earlier value.
        if (BooleanUtils.isFalse(scanMode)) {
            deliveryWarehouse = order.getDeliveryWarehouse();
        }
        // The title gets a "(warehouse)" suffix only when the order has a delivery warehouse;
        // otherwise it shows just the truck or visit label.
        if (order != null && StringUtils.isNotEmpty(order.getDeliveryWarehouse())) {
            if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))) {
                if (isTruckSale()) {
                    headerText.setText(getString(R.string.truck_sale_order) + "("
                            + ObjectUtils.toString(order.getDeliveryWarehouse())
                            + ")");
                } else if (entryMode == 1
                        && orderType == 41
                        && StringUtils.isNotEmpty(alternateWarehouse)
                        && alternateWarehouse != "") {
                    // In entry mode 1 with order type 41, a non-empty alternate warehouse replaces
                    // the order's delivery warehouse and is the one shown.
                    order.setDeliveryWarehouse(ObjectUtils.toString(alternateWarehouse));
                    headerText.setText(getString(R.string.visit_sale_order)
                            + "(" + ObjectUtils.toString(alternateWarehouse) + ")");
                } else if (!StringUtils.isEmpty(fixedWarehouse)
                        && orderType != 2) {
                    if (orderType == 41) {
                        order.setDeliveryWarehouse(order.getDeliveryWarehouse());
                        headerText.setText(getString(R.string.visit_sale_order)
                                + "(" + ObjectUtils.toString(order.getDeliveryWarehouse()) + ")");
                    } else {
                        order.setDeliveryWarehouse(ObjectUtils.toString(fixedWarehouse));
                        headerText.setText(getString(R.string.visit_sale_order)
                                + "(" + ObjectUtils.toString(fixedWarehouse) + ")");
                    }
                } else {
                    headerText.setText(getString(R.string.visit_sale_order)
                            + "(" + ObjectUtils.toString(order.getDeliveryWarehouse()) + ")");
                }
            } else if (isTruckSale()) {
                headerText.setText(getString(R.string.truck_sale_order) + "("
                        + ObjectUtils.toString(order.getDeliveryWarehouse())
                        + ")");
            } else if (entryMode == 1 && orderType == 41
                    && StringUtils.isNotEmpty(alternateWarehouse) && alternateWarehouse != "") {
                order.setDeliveryWarehouse(ObjectUtils.toString(alternateWarehouse));
                headerText.setText(getString(R.string.visit_sale_order) + "(" +
                        ObjectUtils.toString(alternateWarehouse) + ")");

            } else if (entryMode == 1) {
                // Only the title uses the customer's warehouse here; the order's delivery
                // warehouse is left unchanged.
                headerText.setText(getString(R.string.visit_sale_order) + "("
                        + ObjectUtils.toString(customer.getDeliveryWarehouse()) + ")");
            } else {
                headerText.setText(getString(R.string.visit_sale_order) + "("
                        + ObjectUtils.toString(order.getDeliveryWarehouse()) + ")");
            }
            // Read after the overrides above, so it holds the alternate or fixed warehouse
            // whenever one was written to the order.
            currentWarehouse = order.getDeliveryWarehouse();
        } else {
            if (isTruckSale()) {
                headerText.setText(getString(R.string.truck_sale_order));
            } else {
                headerText.setText(getString(R.string.visit_sale_order));
            }
        }
    }
}
