/*
 * Links one owed-order collection record to one order, with this order's status, amount collected
 * and bill count. It stores values only; its Status enum is separate from OweOrderReceive.Status,
 * so the two status fields cannot hold each other's constants.
 */
package ue.core.biz.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.math.BigDecimal;

import ue.core.common.entity.BaseEntity;

/**
 * 订单欠单收款记录--订单
 * 本次欠单收款单
 */
public class OweOrderReceiveOrder extends BaseEntity {
    /**
     * Keep fixed so earlier serialized instances still deserialize.
     */
    private static final long serialVersionUID = 2361012224318282541L;
    public final static String TABLE = "biz_owe_order_receive_order";

    /**
     * Enum.valueOf matches constants by exact spelling, so text must carry penddingTransfer
     * exactly as spelled here.
     */
    public enum Status {
        received, returned, penddingTransfer, finishedReceipt
    }

    private String enterprise;

    @JSONField(name = "oweOrderReceiveId")
    private String oweOrderReceive;

    @JSONField(name = "orderId")
    private String order;

    /**
     * The explicit key equals the field name and so does not rename it.
     */
    @JSONField(name = "status")
    private Status status; // 单据状态

    private String remark; // 备注

    /**
     * Compare with compareTo, as equals treats 50.0 and 50.00 as different.
     */
    private BigDecimal currentReceiptMoney; // 本次收款金额

    private Integer bills; // 单数

    public Integer getBills() {
        return bills;
    }

    public BigDecimal getCurrentReceiptMoney() {
        return currentReceiptMoney;
    }

    public String getEnterprise() {
        return enterprise;
    }

    public String getOrder() {
        return order;
    }

    public String getOweOrderReceive() {
        return oweOrderReceive;
    }

    public String getRemark() {
        return remark;
    }

    public Status getStatus() {
        return status;
    }

    public void setBills(Integer bills) {
        this.bills = bills;
    }

    public void setCurrentReceiptMoney(BigDecimal currentReceiptMoney) {
        this.currentReceiptMoney = currentReceiptMoney;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setOweOrderReceive(String oweOrderReceive) {
        this.oweOrderReceive = oweOrderReceive;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
