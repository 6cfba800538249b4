/*
 * Holds one shortage line for an order: the goods, the quantity and unit asked for, and the stock
 * quantity and unit at the time of recording. The two quantities may be in different units, and
 * nothing here converts or compares them, so a test such as qty above currentQty is only valid
 * once both are in one unit.
 */
package ue.core.biz.entity;

import java.math.BigDecimal;

import ue.core.common.entity.SyncEntity;

/**
 * 订单缺货单明细
 */
public class OrderStockDtl extends SyncEntity {
    /**
     * Keep fixed so earlier serialized instances still deserialize.
     */
    private static final long serialVersionUID = 3534058853276606976L;

    /**
     * Compile-time constant; other classes keep a copied value until recompiled.
     */
    public final static String TABLE = "biz_order_stock_dtl";
    private String enterprise;
    private String order;
    private String goods;
    private BigDecimal qty;
    private String unit;
    private BigDecimal currentQty;//货品当前库存
    private String currentUnit;//货品当前单位
    private String remark;

    public BigDecimal getCurrentQty() {
        return currentQty;
    }

    public String getCurrentUnit() {
        return currentUnit;
    }

    public String getEnterprise() {
        return enterprise;
    }

    public String getGoods() {
        return goods;
    }

    public String getOrder() {
        return order;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public String getRemark() {
        return remark;
    }

    public String getUnit() {
        return unit;
    }

    public void setCurrentQty(BigDecimal currentQty) {
        this.currentQty = currentQty;
    }

    public void setCurrentUnit(String currentUnit) {
        this.currentUnit = currentUnit;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public void setGoods(String goods) {
        this.goods = goods;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
