/*
 * Links an order placing to one order and records that order's status, date, receivable amount,
 * returned-goods amount and operator. It is a final class with plain accessors, so it cannot be
 * subclassed and adds no logic; the link fields hold plain strings, and nothing here checks that
 * they match existing records.
 */
package ue.core.biz.entity;

import java.math.BigDecimal;
import java.util.Date;

import ue.core.common.entity.SyncEntity;

/**
 * 订货单--订单
 */
public final class OrderPlacingOrder extends SyncEntity {
    private static final long serialVersionUID = 8646021648042650562L;
    /**
     * Compile-time constant; classes reading it keep a copied value until recompiled.
     */
    public final static String TABLE = "biz_order_placing_order";

    private String code;
    private String enterprise;
    private String orderPlacing;//订货单
    private String order;//订单
    /**
     * Reuses the Status enum nested in Order, so adding or renaming a constant there changes what
     * this field can hold.
     */
    private Order.Status status;
    private BigDecimal currentReturnGoodsMoney;//本次退货货品金额
    /**
     * Compare with compareTo, not equals: 0.0 and 0.00 differ under equals.
     */
    private BigDecimal receivableMoney; // 应收金额
    /**
     * A java.util.Date, whose toString prints the time as well as the date, unlike the
     * java.sql.Date in OrderPlacing.
     */
    private Date orderDate;//订单时间
    private String remark;
    private String operatorName; // 操作人员

    public String getCode() {
        return code;
    }

    public String getEnterprise() {
        return enterprise;
    }

    public String getOrderPlacing() {
        return orderPlacing;
    }

    public String getOrder() {
        return order;
    }

    public Order.Status getStatus() {
        return status;
    }

    public Date getOrderDate() {
        return orderDate;
    }

    public BigDecimal getCurrentReturnGoodsMoney() {
        return currentReturnGoodsMoney;
    }

    public BigDecimal getReceivableMoney() {
        return receivableMoney;
    }

    public String getRemark() {
        return remark;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public void setOrderPlacing(String orderPlacing) {
        this.orderPlacing = orderPlacing;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setStatus(Order.Status status) {
        this.status = status;
    }

    public void setOrderDate(Date orderDate) {
        this.orderDate = orderDate;
    }

    public void setCurrentReturnGoodsMoney(BigDecimal currentReturnGoodsMoney) {
        this.currentReturnGoodsMoney = currentReturnGoodsMoney;
    }

    public void setReceivableMoney(BigDecimal receivableMoney) {
        this.receivableMoney = receivableMoney;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }
}
