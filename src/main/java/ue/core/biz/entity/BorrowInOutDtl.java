/*
 * Describes one line of a borrow document: a goods item with separate quantity, unit, price and
 * amount figures for the inbound and outbound sides, plus links to other-in and other-out
 * documents and a source document. All members are plain accessors with no arithmetic, so no
 * amount is derived from its price and quantity here. If a relation such as inMoney equal to
 * inPrice times inQty is wanted, whoever fills the line must keep it. Three id fields take
 * different JSON keys through fastjson annotations.
 */
package ue.core.biz.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.math.BigDecimal;

import ue.core.common.entity.BaseEntity;

/**
 * 借入借出单详单
 * 
 */
public class BorrowInOutDtl extends BaseEntity {

    private static final long serialVersionUID = -130974204274119436L;
    private BigDecimal costPrice; // 进价
    private String enterprise; // 企业 id
    /**
     * Serialized by fastjson under goodsId while the Java property is goods.
     */
    @JSONField(name = "goodsId")
    private String goods; // 商品 id
    private BigDecimal inMoney; // 入库金额
    private BigDecimal inPrice; // 入库单价
    private BigDecimal inQty; // 入库数量
    private String inUnit; // 入库单位
    /**
     * JSON key otherInId. The otherInCode field next to it is separate and unannotated, and holds
     * the document's code rather than its id.
     */
    @JSONField(name = "otherInId")
    private String otherIn; // 其他入库单据id
    private String otherInCode; // 其他入库单单号
    /**
     * JSON key otherOutId; unlike the inbound side there is no matching code field.
     */
    @JSONField(name = "otherOutId")
    private String otherOut; // 其他出库单 id
    /**
     * BigDecimal equals compares scale, so 5.0 and 5.00 are unequal there; use compareTo for value
     * checks.
     */
    private BigDecimal outMoney; // 出库金额
    private BigDecimal outPrice; // 出库单价
    private BigDecimal outQty; // 出库数量
    private String outUnit; // 出库单位
    private BigDecimal price; // 零售价
    /**
     * Kept as a String rather than a Date, so no format is checked; whatever text is set is
     * returned unchanged.
     */
    private String productionDate; // 生产日期
    private BigDecimal qty; // 数量
    private String remark; // 备注
    /**
     * Stored independently of qty; any limit relating the two is kept outside this class.
     */
    private BigDecimal returnQty; // 归还数量
    /**
     * Plain string id of the originating document with no JSON rename, so its key stays sourceId.
     */
    private String sourceId; // 来源单据id
    private String unit; // 单位

    public BigDecimal getCostPrice() {
        return costPrice;
    }

    public String getEnterprise() {
        return enterprise;
    }

    public String getGoods() {
        return goods;
    }

    public BigDecimal getInMoney() {
        return inMoney;
    }

    public BigDecimal getInPrice() {
        return inPrice;
    }

    public BigDecimal getInQty() {
        return inQty;
    }

    public String getInUnit() {
        return inUnit;
    }

    public String getOtherIn() {
        return otherIn;
    }

    public String getOtherInCode() {
        return otherInCode;
    }

    public String getOtherOut() {
        return otherOut;
    }

    public BigDecimal getOutMoney() {
        return outMoney;
    }

    public BigDecimal getOutPrice() {
        return outPrice;
    }

    public BigDecimal getOutQty() {
        return outQty;
    }

    public String getOutUnit() {
        return outUnit;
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

    public BigDecimal getReturnQty() {
        return returnQty;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getUnit() {
        return unit;
    }

    public void setCostPrice(BigDecimal costPrice) {
        this.costPrice = costPrice;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public void setGoods(String goods) {
        this.goods = goods;
    }

    public void setInMoney(BigDecimal inMoney) {
        this.inMoney = inMoney;
    }

    public void setInPrice(BigDecimal inPrice) {
        this.inPrice = inPrice;
    }

    public void setInQty(BigDecimal inQty) {
        this.inQty = inQty;
    }

    public void setInUnit(String inUnit) {
        this.inUnit = inUnit;
    }

    public void setOtherIn(String otherIn) {
        this.otherIn = otherIn;
    }

    public void setOtherInCode(String otherInCode) {
        this.otherInCode = otherInCode;
    }

    public void setOtherOut(String otherOut) {
        this.otherOut = otherOut;
    }

    public void setOutMoney(BigDecimal outMoney) {
        this.outMoney = outMoney;
    }

    public void setOutPrice(BigDecimal outPrice) {
        this.outPrice = outPrice;
    }

    public void setOutQty(BigDecimal outQty) {
        this.outQty = outQty;
    }

    public void setOutUnit(String outUnit) {
        this.outUnit = outUnit;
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

    public void setReturnQty(BigDecimal returnQty) {
        this.returnQty = returnQty;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

}
