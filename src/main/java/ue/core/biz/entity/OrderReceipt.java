/*
 * Links one receipt to one order and holds the amount of that receipt applied to the order. It
 * only stores strings and one BigDecimal, with no checks, and extends SyncEntity.
 */
package ue.core.biz.entity;

import java.math.BigDecimal;

import ue.core.common.entity.SyncEntity;

/**
 * 订单--收款
 */
public class OrderReceipt extends SyncEntity {
    /**
     * Keep fixed so earlier serialized instances still deserialize.
     */
    private static final long serialVersionUID = 3284741992123932648L;
    public final static String TABLE = "biz_order_receipt";

    private String enterprise;
    private String receipt; //收款
    private String order;
    /**
     * Null until set; no sign or scale check is made here.
     */
    private BigDecimal currentReceiptMoney; //本次收款金额（本单收款金额）

    public BigDecimal getCurrentReceiptMoney() {
        return currentReceiptMoney;
    }

    public String getEnterprise() {
        return enterprise;
    }

    public String getOrder() {
        return order;
    }

    public String getReceipt() {
        return receipt;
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

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }
}
