/*
 * Describes one stock batch of a goods item for shelf-life views. It adds to Goods the batch and
 * goods ids, warehouse, sale mode, three unit names with their conversion ratios, the batch
 * quantity in base units, production and expiry dates, a unit price and a total money. Dates are
 * carried as Strings, so their format comes from whoever fills them and no date arithmetic happens
 * here. Price and money are independent fields; nothing recomputes money from qty and price.
 */
package ue.core.bas.vo;

import java.math.BigDecimal;

import ue.core.bas.entity.Goods;

public final class GoodsAvailablePeriodStockVo extends Goods{
    private String goodsStockId;        //批次id

    /**
     * Held separately from anything inherited from Goods, so it must be set explicitly.
     */
    private String goodsId;             //商品id

    private String warehouse;           //仓库

    /**
     * Uses the Goods.SaleMode enum, so its allowed values follow that type.
     */
    private Goods.SaleMode goodsSaleMode;          //销售模式

    private String stockUnit;           //主计量单位

    private String midStockUnit;        //中包装单位

    private String luStockUnit;         //大包装单位

    /**
     * Per the field comments, with goodsMidQty 12 and goodsLuQty 10 one large pack is 10 × 12 =
     * 120 base units. A qty of 250 base units is then 2 large packs (240), 0 middle packs and 10
     * base units. Nothing in this class performs that conversion.
     */
    private BigDecimal goodsMidQty;     //1中包装 = ？基本单位

    private BigDecimal goodsLuQty;      //1大包装 = ? 中包装

    private String productionDate;      //批次日期

    /**
     * Always counted in base units; convert with goodsMidQty and goodsLuQty to show it in pack
     * units.
     */
    private BigDecimal qty;             //批次基本单位数量

    /**
     * availablePeriodDate and expiryDate are two distinct Strings, and no rule here relates them
     * to each other or to productionDate.
     */
    private String availablePeriodDate; //保质期截止日期

    private String expiryDate;          //保质期到期日期

    private BigDecimal price;           //单价

    /**
     * Stored as given and not computed from qty times price, so the two can disagree if only one
     * is updated.
     */
    private BigDecimal money;           //总金额

    public BigDecimal getMoney() {
        return money;
    }

    public void setMoney(BigDecimal money) {
        this.money = money;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public String getAvailablePeriodDate() {
        return availablePeriodDate;
    }

    public void setAvailablePeriodDate(String availablePeriodDate) {
        this.availablePeriodDate = availablePeriodDate;
    }

    public String getExpiryDate() { return expiryDate; }

    public void setExpiryDate(String expiryDate) { this.expiryDate = expiryDate; }

    public String getGoodsStockId() {
        return goodsStockId;
    }

    public void setGoodsStockId(String goodsStockId) {
        this.goodsStockId = goodsStockId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getWarehouse() {
        return warehouse;
    }

    public void setWarehouse(String warehouse) {
        this.warehouse = warehouse;
    }

    public Goods.SaleMode getGoodsSaleMode() {
        return goodsSaleMode;
    }

    public void setGoodsSaleMode(Goods.SaleMode goodsSaleMode) {
        this.goodsSaleMode = goodsSaleMode;
    }

    public String getStockUnit() {
        return stockUnit;
    }

    public void setStockUnit(String stockUnit) {
        this.stockUnit = stockUnit;
    }

    public String getMidStockUnit() {
        return midStockUnit;
    }

    public void setMidStockUnit(String midStockUnit) {
        this.midStockUnit = midStockUnit;
    }

    public String getLuStockUnit() {
        return luStockUnit;
    }

    public void setLuStockUnit(String luStockUnit) {
        this.luStockUnit = luStockUnit;
    }

    public BigDecimal getGoodsMidQty() {
        return goodsMidQty;
    }

    public void setGoodsMidQty(BigDecimal goodsMidQty) {
        this.goodsMidQty = goodsMidQty;
    }

    public BigDecimal getGoodsLuQty() {
        return goodsLuQty;
    }

    public void setGoodsLuQty(BigDecimal goodsLuQty) {
        this.goodsLuQty = goodsLuQty;
    }

    public String getProductionDate() {
        return productionDate;
    }

    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }
}
