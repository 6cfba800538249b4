/*
 * Holds one order-placing header as a plain mutable record: customer, order date, enable flag and
 * money totals. Getters and setters only pass field values through, so the totals are not checked
 * against each other here; keeping, say, unusedMoney in step with receiptMoney is left to callers.
 * It extends BaseEntity, and fastjson maps customer to the key customerId.
 */
package ue.core.biz.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.math.BigDecimal;
import java.sql.Date;

import ue.core.common.entity.BaseEntity;

/**
 * 订货单
 */
public class OrderPlacing extends BaseEntity {
    /**
     * Keep unchanged so earlier serialized instances still deserialize.
     */
    private static final long serialVersionUID = -1306866333808668978L;
    /**
     * Compile-time constant, inlined into the classes that use it.
     */
    public final static String TABLE = "biz_order_placing";

    private BigDecimal deliverMoney;
    private String remark;
    private String code;//编号
    private String enterprise;
    @JSONField(name = "customerId")
    private String customer;//分销商
    /**
     * A java.sql.Date rather than the java.util.Date used in OrderPlacingOrder and
     * OrderPlacingReceipt, so setOrderDate accepts only the SQL type and toString prints
     * yyyy-mm-dd.
     */
    private Date orderDate;//下单日期
    /**
     * Null when never set; unboxing it in a plain if then throws NullPointerException.
     */
    private Boolean enable;//启用
    /**
     * BigDecimal sums: compare them with compareTo, since equals also checks scale (100.0 versus
     * 100.00).
     */
    private BigDecimal totalMoney;//订货金额
    private BigDecimal goodsMoney;//货品金额
    private BigDecimal receiptMoney;//已收款金额
    private BigDecimal unusedMoney;//剩余款
    private String goodsBrandName;//货品品牌


    public String getCode() { return code; }

    public String getEnterprise() {
        return enterprise;
    }

    public String getCustomer() {
        return customer;
    }

    public BigDecimal getTotalMoney() {
        return totalMoney;
    }

    public Date getOrderDate() {
        return orderDate;
    }

    public BigDecimal getGoodsMoney() {
        return goodsMoney;
    }

    public BigDecimal getDeliverMoney() {
        return deliverMoney;
    }

    public BigDecimal getReceiptMoney() {
        return receiptMoney;
    }

    public BigDecimal getUnusedMoney() {
        return unusedMoney;
    }

    public Boolean getEnable() {
        return enable;
    }

    public String getGoodsBrandName() {
        return goodsBrandName;
    }

    public String getRemark() {
        return remark;
    }

    public void setCode(String code) { this.code = code; }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public void setTotalMoney(BigDecimal totalMoney) {
        this.totalMoney = totalMoney;
    }

    public void setOrderDate(Date orderDate) {
        this.orderDate = orderDate;
    }

    public void setGoodsMoney(BigDecimal goodsMoney) {
        this.goodsMoney = goodsMoney;
    }

    public void setDeliverMoney(BigDecimal deliverMoney) {
        this.deliverMoney = deliverMoney;
    }

    public void setReceiptMoney(BigDecimal receiptMoney) {
        this.receiptMoney = receiptMoney;
    }

    public void setUnusedMoney(BigDecimal unusedMoney) {
        this.unusedMoney = unusedMoney;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public void setGoodsBrandName(String goodsBrandName) {
        this.goodsBrandName = goodsBrandName;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
