/*
 * Holds one line of an in/out stock detail listing. It covers goods identity and barcodes, bill
 * type, code and warehouse, quantities in three units, cost price and money, settle, in and out
 * quantities, sale mode, production date text, three free properties, source ids and create and
 * edit dates. Setters store references without checks and getters return them. Nothing here
 * converts between units, derives money from price and quantity, or fills headerImageUrl from
 * headerImage.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import ue.core.bas.entity.Goods;

/**
 * Because the class is final, the protected modifier on createDate and editDate only grants extra
 * access to classes in the same package, ue.core.report.vo.
 */
public final class InOutStockDetailVo implements Serializable {
    /**
     * 商品Id
     */
    private String goodsId;

    /**
     * 条形码
     */
    private String barcode;

    /**
     * 商品编号
     */
    private String code;

    /**
     * 商品名称
     */
    private String name;

    /**
     * 规格
     */
    private String spec;

    /**
     * 基本单位
     */
    private String unit;

    /**
     * 中单位
     */
    private String midUnit;

    /**
     * 大单位
     */
    private String luUnit;

    /**
     * 单据类型
     */
    private String type;

    /**
     * 商品头图
     */
    private String headerImage;

    /**
     * 单据编号
     */
    private String billCode;

    /**
     * 仓库名称
     */
    private String warehouse;

    /**
     * 大单位条形码
     */
    private String luBarcode;

    /**
     * 中单位条形码
     */
    private String midBarcode;

    /**
     * 大单位。
     */
    private BigDecimal luQty;

    /**
     * 中单位。
     */
    private BigDecimal midQty;

    /**
     * 基本数量
     */
    private BigDecimal qty;

    /**
     * 成本价
     */
    private BigDecimal costPrice;

    /**
     * 商品金额
     */
    private BigDecimal money;

    /**
     * 结算数量
     */
    private BigDecimal settleQty;

    /**
     * 销售模式(默认级联，只有启用批号和序列号才有单独模式)
     */
    private Goods.SaleMode saleMode;

    /**
     * 入库数量
     */
    private BigDecimal inQty;

    /**
     * 出库数量
     */
    private BigDecimal outQty;
    /**
     * 生产日期
     */
    private String productionDate;
    /**
     * "属性1"
     */
    private String property1;
    /**
     * "属性2"
     */
    private String property2;
    /**
     * "属性3"
     */
    private String property3;

    /**
     * 創建時間
     */
    protected Date createDate;

    /**
     * 最后更新操作
     */
    protected Date editDate;

    /**
     * 商品头图地址
     */
    private String headerImageUrl;

    /**
     * 源单id
     */
    private String sourceId;

    /**
     * 源单明细id
     */
    private String sourceDtlId;

    /**
     * barcode, luBarcode and midBarcode each have their own accessors, and setting one does not
     * fill the others.
     */
    public String getBarcode() {
        return barcode;
    }

    public String getBillCode() {
        return billCode;
    }

    public String getCode() {
        return code;
    }

    /**
     * costPrice and money are independent. With costPrice 2.50 and qty 4, the class still returns
     * whatever money was set, not 10.00.
     */
    public BigDecimal getCostPrice() {
        return costPrice;
    }

    /**
     * This returns the stored Date instance itself, so calling setTime on the result changes this
     * row's createDate. The same holds for getEditDate.
     */
    public Date getCreateDate() {
        return createDate;
    }

    public Date getEditDate() {
        return editDate;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getHeaderImage() {
        return headerImage;
    }

    /**
     * headerImage and headerImageUrl are two separate strings, and updating one does not update
     * the other.
     */
    public String getHeaderImageUrl() {
        return headerImageUrl;
    }

    public BigDecimal getInQty() {
        return inQty;
    }

    public String getLuBarcode() {
        return luBarcode;
    }

    /**
     * luQty, midQty and qty are set separately and are never converted into one another here.
     */
    public BigDecimal getLuQty() {
        return luQty;
    }

    public String getLuUnit() {
        return luUnit;
    }

    public String getMidBarcode() {
        return midBarcode;
    }

    public BigDecimal getMidQty() {
        return midQty;
    }

    public String getMidUnit() {
        return midUnit;
    }

    public BigDecimal getMoney() {
        return money;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getOutQty() {
        return outQty;
    }

    /**
     * The production date is text, so no date parsing or validation happens, and an empty or
     * malformed string is kept as is.
     */
    public String getProductionDate() {
        return productionDate;
    }

    public String getProperty1() {
        return property1;
    }

    public String getProperty2() {
        return property2;
    }

    public String getProperty3() {
        return property3;
    }

    public BigDecimal getQty() {
        return qty;
    }

    /**
     * Returns the value of type Goods.SaleMode that was last set, or null if setSaleMode was never
     * called.
     */
    public Goods.SaleMode getSaleMode() {
        return saleMode;
    }

    /**
     * settleQty, inQty and outQty are separate figures. Nothing here requires inQty minus outQty
     * to equal any other field.
     */
    public BigDecimal getSettleQty() {
        return settleQty;
    }

    /**
     * sourceId and sourceDtlId are independent, so a row can hold one without the other.
     */
    public String getSourceDtlId() {
        return sourceDtlId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getSpec() {
        return spec;
    }

    public String getType() {
        return type;
    }

    public String getUnit() {
        return unit;
    }

    public String getWarehouse() {
        return warehouse;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setBillCode(String billCode) {
        this.billCode = billCode;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCostPrice(BigDecimal costPrice) {
        this.costPrice = costPrice;
    }

    /**
     * Stores the caller's Date object rather than a copy, so later changes to that object show up
     * here. setEditDate behaves the same way.
     */
    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setEditDate(Date editDate) {
        this.editDate = editDate;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setHeaderImage(String headerImage) {
        this.headerImage = headerImage;
    }

    public void setHeaderImageUrl(String headerImageUrl) {
        this.headerImageUrl = headerImageUrl;
    }

    public void setInQty(BigDecimal inQty) {
        this.inQty = inQty;
    }

    public void setLuBarcode(String luBarcode) {
        this.luBarcode = luBarcode;
    }

    public void setLuQty(BigDecimal luQty) {
        this.luQty = luQty;
    }

    public void setLuUnit(String luUnit) {
        this.luUnit = luUnit;
    }

    public void setMidBarcode(String midBarcode) {
        this.midBarcode = midBarcode;
    }

    public void setMidQty(BigDecimal midQty) {
        this.midQty = midQty;
    }

    public void setMidUnit(String midUnit) {
        this.midUnit = midUnit;
    }

    public void setMoney(BigDecimal money) {
        this.money = money;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOutQty(BigDecimal outQty) {
        this.outQty = outQty;
    }

    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
    }

    public void setProperty1(String property1) {
        this.property1 = property1;
    }

    public void setProperty2(String property2) {
        this.property2 = property2;
    }

    public void setProperty3(String property3) {
        this.property3 = property3;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public void setSaleMode(Goods.SaleMode saleMode) {
        this.saleMode = saleMode;
    }

    public void setSettleQty(BigDecimal settleQty) {
        this.settleQty = settleQty;
    }

    public void setSourceDtlId(String sourceDtlId) {
        this.sourceDtlId = sourceDtlId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setWarehouse(String warehouse) {
        this.warehouse = warehouse;
    }
}
