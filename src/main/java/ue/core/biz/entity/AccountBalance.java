/*
 * Holds one account's balance record for an enterprise as plain fields with getters and setters.
 * No method validates or computes anything, so each value is whatever the last setter call stored,
 * and unset fields read back as null.
 */
package ue.core.biz.entity;

import java.math.BigDecimal;

import ue.core.common.entity.BaseEntity;

/**
 * 账户余额
 * 
 */
public class AccountBalance extends BaseEntity {

    private static final long serialVersionUID = 3965085183224474224L;

    /**
     * Table name kept as a public constant; nothing in this class reads it.
     */
    public static final String TABLE = "biz_account_balance";

    private String account; // 账号 id
    private String remark; // 备注
    private BigDecimal balance; // 余额
    private String enterprise; // 企业 id

    public String getAccount() {
        return account;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public String getEnterprise() {
        return enterprise;
    }

    public String getRemark() {
        return remark;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

}
