/*
 * Holds one purchase document as a mutable bean on top of BaseEntity: supplier and operator ids,
 * dates, type and status, receiving warehouse, and money and quantity totals. Fastjson reads and
 * writes supplier and operator under the keys supplierId and operatorId. Accessors only read or
 * assign fields, so totals are stored as given rather than computed from detail rows. Nothing ties
 * paidMoney to payableMoney or keeps isReturn in step with type.
 */
package ue.core.biz.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.math.BigDecimal;
import java.util.Date;

import ue.core.common.entity.BaseEntity;

/**
 * 采购 biz_purchase
 * 
 */
public class Purchase extends BaseEntity {

    /**
     * Java serialization compares this value when reading a stream; serialized Purchase objects
     * can be read back only by a class that declares the same value.
     */
    private static final long serialVersionUID = Long.MAX_VALUE;

    public static final String TABLE = "biz_purchase";

    /**
     * Three states in declared order; setStatus accepts any of them, or null, and does not check
     * transitions.
     */
    public enum Status {
        created, approved, finished
    }

    /**
     * A return can be marked here, by returnsPurchase, and also by the separate isReturn flag;
     * setting one does not update the other.
     */
    public enum Type {
        purchase, returnsPurchase
    }

    // 采购单号
    private String code;
    // 供应商
    @JSONField(name = "supplierId")
    private String supplier;
    // 操作员
    @JSONField(name = "operatorId")
    private String operator;
    // 操作员
    private String operatorName;
    // 采购日期
    private Date purchaseDate;
    // 类型
    private Type type;
    // 状态
    private Status status;
    // 所属企业
    private String enterprise;
    // 备注
    private String remark;
    // 入库日期
    private Date inDate;
    // 总数量
    private BigDecimal totalQty;
    // 总金额
    private BigDecimal totalMoney;
    // 应付金额
    private BigDecimal payableMoney;
    // 已付金额
    private BigDecimal paidMoney;
    // 付款方式
    private String settleType;
    // 入库仓库
    private String warehouse;
    // 是否退货
    private Boolean isReturn;

    public String getCode() {
        return code;
    }

    public String getEnterprise() {
        return enterprise;
    }

    /**
     * Returns the stored mutable Date, not a copy.
     */
    public Date getInDate() {
        return inDate;
    }

    /**
     * Returns a Boolean wrapper that stays null until it is set; unboxing it directly, as in if
     * (getIsReturn()), throws NullPointerException.
     */
    public Boolean getIsReturn() {
        return isReturn;
    }

    public String getOperator() {
        return operator;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public BigDecimal getPaidMoney() {
        return paidMoney;
    }

    public BigDecimal getPayableMoney() {
        return payableMoney;
    }

    public Date getPurchaseDate() {
        return purchaseDate;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * settleType is a free String, unlike the enum-typed fields, so any value is accepted.
     */
    public String getSettleType() {
        return settleType;
    }

    public Status getStatus() {
        return status;
    }

    public String getSupplier() {
        return supplier;
    }

    public BigDecimal getTotalMoney() {
        return totalMoney;
    }

    public BigDecimal getTotalQty() {
        return totalQty;
    }

    public Type getType() {
        return type;
    }

    public String getWarehouse() {
        return warehouse;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public void setInDate(Date inDate) {
        this.inDate = inDate;
    }

    public void setIsReturn(Boolean isReturn) {
        this.isReturn = isReturn;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public void setPaidMoney(BigDecimal paidMoney) {
        this.paidMoney = paidMoney;
    }

    public void setPayableMoney(BigDecimal payableMoney) {
        this.payableMoney = payableMoney;
    }

    public void setPurchaseDate(Date purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSettleType(String settleType) {
        this.settleType = settleType;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setSupplier(String supplier) {
        this.supplier = supplier;
    }

    public void setTotalMoney(BigDecimal totalMoney) {
        this.totalMoney = totalMoney;
    }

    public void setTotalQty(BigDecimal totalQty) {
        this.totalQty = totalQty;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setWarehouse(String warehouse) {
        this.warehouse = warehouse;
    }


}
