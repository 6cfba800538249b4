/*
 * Holds one detail row with a move reference and a goods reference, both carried in JSON under
 * keys ending in Id. It keeps two parallel sets of figures, unit, qty and price beside moveUnit,
 * moveQty, movePrice and moveMoney, plus packageQty and a packagePromotion reference. All members
 * are plain accessors, so no conversion between the two unit sets and no money arithmetic happens
 * here.
 */
package ue.core.biz.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.math.BigDecimal;

import ue.core.common.entity.SyncEntity;

public class MoveDtl extends SyncEntity {
    public static final String TABLE = "biz_move_dtl";

    private static final long serialVersionUID = 3628281765084760327L;

    /**
     * fastjson maps the JSON key moveId to this field; without the annotation the key would be
     * move.
     */
    @JSONField(name = "moveId")
    private String move;

    private String enterprise;

    /**
     * The JSON key goodsId fills this field, following the same pattern.
     */
    @JSONField(name = "goodsId")
    private String goods;

    /**
     * The JSON key packagePromotionId maps here; the field stays null when that key is absent.
     */
    @JSONField(name = "packagePromotionId")
    private String packagePromotion;

    /**
     * Kept as a String, so the date is neither parsed nor validated, and its format is whatever
     * the caller supplies.
     */
    private String productionDate;

    private BigDecimal packageQty;

    private String unit;

    /**
     * qty and moveQty are independent fields; setting one never changes the other, even when unit
     * and moveUnit match.
     */
    private BigDecimal qty;

    private BigDecimal price;

    private String moveUnit;

    private BigDecimal moveQty;

    private BigDecimal movePrice;

    /**
     * Stored as given: moveQty times movePrice is not computed or checked against it, so setting 3
     * and 2.50 leaves moveMoney at whatever was set before.
     */
    private BigDecimal moveMoney;

    private String remark;

    public String getEnterprise() {
        return enterprise;
    }

    public String getGoods() {
        return goods;
    }

    public String getMove() {
        return move;
    }

    public BigDecimal getMoveMoney() {
        return moveMoney;
    }

    public BigDecimal getMovePrice() {
        return movePrice;
    }

    public BigDecimal getMoveQty() {
        return moveQty;
    }

    public String getMoveUnit() {
        return moveUnit;
    }

    public String getPackagePromotion() {
        return packagePromotion;
    }

    public BigDecimal getPackageQty() {
        return packageQty;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public String getProductionDate() {
        return productionDate;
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

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public void setGoods(String goods) {
        this.goods = goods;
    }

    public void setMove(String move) {
        this.move = move;
    }

    public void setMoveMoney(BigDecimal moveMoney) {
        this.moveMoney = moveMoney;
    }

    public void setMovePrice(BigDecimal movePrice) {
        this.movePrice = movePrice;
    }

    public void setMoveQty(BigDecimal moveQty) {
        this.moveQty = moveQty;
    }

    public void setMoveUnit(String moveUnit) {
        this.moveUnit = moveUnit;
    }

    public void setPackagePromotion(String packagePromotion) {
        this.packagePromotion = packagePromotion;
    }

    public void setPackageQty(BigDecimal packageQty) {
        this.packageQty = packageQty;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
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
