/*
 * Links one receipt to one advance payment by id strings and records how much of that advance the
 * receipt used, as a mutable bean on SyncEntity. It has no JSONField annotations, so fastjson uses
 * the keys receipt and preReceipt rather than names ending in Id.
 */
package ue.core.biz.entity;

import java.math.BigDecimal;

import ue.core.common.entity.SyncEntity;

/**
 * 收款和预收款的关系 biz_receipt_pre_receipt
 */
public class ReceiptPreReceipt extends SyncEntity {

    private static final long serialVersionUID = -5692525332882256343L;

    public static final String TABLE = "biz_receipt_pre_receipt";

    // 收款ID
    private String receipt;
    // 预收款ID
    private String preReceipt;
    // 使用的预收款金额
    private BigDecimal currentPreReceiptMoney;
    // 所属企业
    private String enterprise;

    /**
     * Stored as given; this class does not reduce the balance of the linked PreReceipt.
     */
    public BigDecimal getCurrentPreReceiptMoney() {
        return currentPreReceiptMoney;
    }

    public String getEnterprise() {
        return enterprise;
    }

    public String getPreReceipt() {
        return preReceipt;
    }

    public String getReceipt() {
        return receipt;
    }

    public void setCurrentPreReceiptMoney(BigDecimal currentPreReceiptMoney) {
        this.currentPreReceiptMoney = currentPreReceiptMoney;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public void setPreReceipt(String preReceipt) {
        this.preReceipt = preReceipt;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

}
