/*
 * Carries one fund account's figures for a capital report: its ID, name and type, an opening
 * balance, and a single income amount and a single expense amount. It extends BaseEntity and adds
 * only plain getters and setters, so no balance is computed from income and expense here.
 */
package ue.core.report.vo;

import java.math.BigDecimal;

import ue.core.bas.entity.Account;
import ue.core.common.entity.BaseEntity;

/** 资金报表项目VO */
public final class CurCapitalVo extends BaseEntity {
    private String accountId;// 资金账户 ID
    /**
     * balance holds the opening amount only; receiptMoney and payMoney are kept apart and are
     * never folded into it.
     */
    private BigDecimal balance;// 资金账户期初
    private String name;// 资金账户名称
    private BigDecimal payMoney;// 支出
    private BigDecimal receiptMoney;// 收入
    private Account.Type type;// 资金账户类型

    public String getAccountId() {
        return accountId;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getPayMoney() {
        return payMoney;
    }

    public BigDecimal getReceiptMoney() {
        return receiptMoney;
    }

    public Account.Type getType() {
        return type;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPayMoney(BigDecimal payMoney) {
        this.payMoney = payMoney;
    }

    public void setReceiptMoney(BigDecimal receiptMoney) {
        this.receiptMoney = receiptMoney;
    }

    public void setType(Account.Type type) {
        this.type = type;
    }
}
