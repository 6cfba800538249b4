/*
 * Holds one goods line of an order placing: goods, unit, quantity, price, amount, gift flag and
 * returned quantity and amount. It only stores values; money is not derived from qty and price
 * here, so qty 3 at price 5.00 gives money 15.00 only if the caller sets it. fastjson maps
 * orderPlacing and goods to the keys orderPlacingId and goodsId.
 */
package ue.core.biz.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.math.BigDecimal;

import ue.core.common.entity.BaseEntity;

/**
 * 订货明细
 */
public class OrderPlacingGoodsDtl extends BaseEntity {
    /**
     * Keep fixed so earlier serialized instances still load.
     */
    private static final long serialVersionUID = 4445606750864774852L;
    public final static String TABLE = "biz_order_placing_goods_dtl";
    private String enterprise;
    @JSONField(name = "orderPlacingId")
    private String orderPlacing;//订货单
    @JSONField(name = "goodsId")
    private String goods;
    private String unit;
    private BigDecimal qty;
    private BigDecimal price;
    private BigDecimal money;
    /**
     * Exposed through getGift and setGift, so tools that derive names from accessors see the
     * property gift, not isGift; a null value throws NullPointerException when unboxed.
     */
    private Boolean isGift;//是否赠品
    /**
     * Nothing here caps returnQty at qty; a return of 5 on a line of 3 is stored as given.
     */
    private BigDecimal returnQty;//退货数量
    private BigDecimal returnMoney;//退货金额
    private String remark;

    public String getEnterprise() {
        return enterprise;
    }

    public Boolean getGift() {
        return isGift;
    }

    public String getGoods() {
        return goods;
    }

    public BigDecimal getMoney() {
        return money;
    }

    public String getOrderPlacing() {
        return orderPlacing;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public String getRemark() {
        return remark;
    }

    public BigDecimal getReturnMoney() {
        return returnMoney;
    }

    public BigDecimal getReturnQty() {
        return returnQty;
    }

    public String getUnit() {
        return unit;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public void setGift(Boolean gift) {
        isGift = gift;
    }

    public void setGoods(String goods) {
        this.goods = goods;
    }

    public void setMoney(BigDecimal money) {
        this.money = money;
    }

    public void setOrderPlacing(String orderPlacing) {
        this.orderPlacing = orderPlacing;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setReturnMoney(BigDecimal returnMoney) {
        this.returnMoney = returnMoney;
    }

    public void setReturnQty(BigDecimal returnQty) {
        this.returnQty = returnQty;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
