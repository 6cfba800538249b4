/*
 * Records one collection run for orders with money still owed: status, receiver, salesman, date,
 * number of orders and total collected. It is a final plain record; status changes come only
 * through setStatus, which accepts any constant in any order, so any required sequence must be
 * enforced by callers. fastjson maps receiver and salesman to the keys receiverId and salesmanId.
 */
package ue.core.biz.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.math.BigDecimal;
import java.util.Date;

import ue.core.common.entity.BaseEntity;

/**
 * 订单欠单收款记录
 */
public final class OweOrderReceive extends BaseEntity {
    /**
     * Keep fixed so earlier serialized instances still deserialize.
     */
    private static final long serialVersionUID = 6668862918772555659L;
    public final static String TABLE = "biz_owe_order_receive";

    /**
     * Enum.valueOf matches these constants by exact name, so renaming one breaks text already
     * written under the old name.
     */
    public enum Status {
        created, approved, finished
    }

    private String enterprise;

    /**
     * The explicit key equals the field name, so it does not change the JSON output.
     */
    @JSONField(name = "status")
    private Status status; // 单据状态

    private String remark;  // 备注

    @JSONField(name = "receiverId")
    private String receiver;

    private String receiverName; // 收款人名称

    private Date receiveDate;

    /**
     * Integer wrapper: null until set, and unboxing null throws NullPointerException; nothing here
     * ties it to how many OweOrderReceiveOrder rows exist.
     */
    private Integer receiveBills; // 本次收款单数

    private BigDecimal receiveMoney; // 本次收款金额

    @JSONField(name = "salesmanId")
    private String salesman; //业务员

    private String salesmanName; //业务员

    public String getEnterprise() {
        return enterprise;
    }

    public Integer getReceiveBills() {
        return receiveBills;
    }

    public Date getReceiveDate() {
        return receiveDate;
    }

    public BigDecimal getReceiveMoney() {
        return receiveMoney;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public String getRemark() {
        return remark;
    }

    public String getSalesman() {
        return salesman;
    }

    public String getSalesmanName() {
        return salesmanName;
    }

    public Status getStatus() {
        return status;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public void setReceiveBills(Integer receiveBills) {
        this.receiveBills = receiveBills;
    }

    public void setReceiveDate(Date receiveDate) {
        this.receiveDate = receiveDate;
    }

    public void setReceiveMoney(BigDecimal receiveMoney) {
        this.receiveMoney = receiveMoney;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSalesman(String salesman) {
        this.salesman = salesman;
    }

    public void setSalesmanName(String salesmanName) {
        this.salesmanName = salesmanName;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
