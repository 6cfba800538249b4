/*
 * Holds one customer's sales totals (id, name, receivable, received and returned money). They are
 * filled and read through setters and getters with no calculation or validation.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 客户BO,用于客户销售额统计数据的封装<br>
 */
public final class SaleCustomerVo implements Serializable {

    /** 客户ID */
    private String id;

    /** 客户名称 */
    private String name;

    /** 应收 */
    private BigDecimal receivableMoney;

    /** 已收 */
    private BigDecimal receiptMoney;

    /** 退货金额 */
    private BigDecimal returnMoney;

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public BigDecimal getReceiptMoney() {
        return this.receiptMoney;
    }

    /**
     * receivableMoney, receiptMoney and returnMoney are stored separately; no outstanding or net
     * amount is derived from them here, and each is null until set.
     */
    public BigDecimal getReceivableMoney() {
        return this.receivableMoney;
    }

    public BigDecimal getReturnMoney() {
        return this.returnMoney;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setReceiptMoney(final BigDecimal receiptMoney) {
        this.receiptMoney = receiptMoney;
    }

    public void setReceivableMoney(final BigDecimal receivableMoney) {
        this.receivableMoney = receivableMoney;
    }

    public void setReturnMoney(final BigDecimal returnMoney) {
        this.returnMoney = returnMoney;
    }
}
