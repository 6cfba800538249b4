/*
 * Carries the header of a borrow-in/borrow-out document: its code, counterpart, dates, operator,
 * status and total amount. Each field is set and read directly through paired accessors with no
 * checks or derived values. Consistency between fields, such as contactType and the customer or
 * supplier name, is therefore left to callers. Three fields carry fastjson annotations, two of
 * which give them different JSON keys, and two nested enums fix the allowed counterpart kinds and
 * document states.
 */
package ue.core.biz.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.math.BigDecimal;
import java.util.Date;

import ue.core.common.entity.BaseEntity;

/**
 * 借入借出单
 * 
 */
public final class BorrowInOut extends BaseEntity {

    private static final long serialVersionUID = 6394313914591498402L;
    private String code; // 单号
    private Date confirmDate; // 确认日期
    private String confirmorName; // 确认人
    /**
     * fastjson reads and writes this field under the key contactId rather than contact, so JSON
     * clients must use that key.
     */
    @JSONField(name = "contactId")
    private String contact; // 往来单位 id
    private ContactType contactType; // 往来单位类型
    private String customerName; // 客户名称
    private String enterprise; // 企业 id
    private Date inDate; // 入库日期
    private String inoutTypeName; // 类型
    /**
     * Exposed in JSON as operatorId; the Java property name stays operator.
     */
    @JSONField(name = "operatorId")
    private String operator; // 操作人 id
    private String operatorName; // 操作人
    private Date outDate; // 出库日期
    private String remark; // 备注
    /**
     * The explicit name matches the field name, so the JSON key is status either way.
     */
    @JSONField(name = "status")
    private Status status; // 单据状态
    private String supplierName; // 供应商名称
    /**
     * BigDecimal keeps exact decimal amounts; compare with compareTo, since equals treats 10.0 and
     * 10.00 as different.
     */
    private BigDecimal totalMoney; // 合计金额
    private String warehouse; // 仓库

    public String getCode() {
        return code;
    }

    /**
     * Returns the stored Date itself, not a copy, so changing it through the returned reference
     * changes this entity too.
     */
    public Date getConfirmDate() {
        return confirmDate;
    }

    public String getConfirmorName() {
        return confirmorName;
    }

    public String getContact() {
        return contact;
    }

    public ContactType getContactType() {
        return contactType;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getEnterprise() {
        return enterprise;
    }

    public Date getInDate() {
        return inDate;
    }

    public String getInoutTypeName() {
        return inoutTypeName;
    }

    public String getOperator() {
        return operator;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public Date getOutDate() {
        return outDate;
    }

    public String getRemark() {
        return remark;
    }

    public Status getStatus() {
        return status;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public BigDecimal getTotalMoney() {
        return totalMoney;
    }

    public String getWarehouse() {
        return warehouse;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setConfirmDate(Date confirmDate) {
        this.confirmDate = confirmDate;
    }

    public void setConfirmorName(String confirmorName) {
        this.confirmorName = confirmorName;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setContactType(ContactType contactType) {
        this.contactType = contactType;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public void setInDate(Date inDate) {
        this.inDate = inDate;
    }

    public void setInoutTypeName(String inoutTypeName) {
        this.inoutTypeName = inoutTypeName;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public void setOutDate(Date outDate) {
        this.outDate = outDate;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public void setTotalMoney(BigDecimal totalMoney) {
        this.totalMoney = totalMoney;
    }

    public void setWarehouse(String warehouse) {
        this.warehouse = warehouse;
    }

    /**
     * Names which kind of party the contact id refers to. The lowercase constant names are what
     * Enum.valueOf and name() use, so renaming one changes those strings.
     */
    public static enum ContactType {

        customer, supplier
    }

    /**
     * Document states; nothing in this class enforces a move from created to finished.
     */
    public static enum Status {
        created, finished;
    }

}
