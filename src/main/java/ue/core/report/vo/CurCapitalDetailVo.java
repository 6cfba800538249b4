/*
 * Holds one row of a capital report for a single fund account: an opening balance, period receipt
 * lines with their total, period payment lines with their total, and a closing balance. Each field
 * is read and written only through its own getter and setter, with no checks and no arithmetic.
 * Every figure, the totals included, is whatever the filling code put there, and a field that is
 * never set stays null.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/** 资金报表分类项目VO */
public final class CurCapitalDetailVo implements Serializable {
    private String accountId;// 资金账户ID
    /**
     * All amounts are BigDecimal, so compare them with compareTo, which treats 1.0 and 1.00 as
     * equal; equals also compares scale and would call them different.
     */
    private BigDecimal beginBalance;// 期初余额
    private BigDecimal saleReceipt;// 销售回款
    private BigDecimal preReceipt;// 预发生销售回款
    private BigDecimal factoryFee;// 厂方返利
    private BigDecimal otherReceipt;// 其他应收（期间）
    /**
     * totalReceipt is not computed from saleReceipt, preReceipt, factoryFee and otherReceipt: if
     * those are 100, 20, 5 and 0 and setTotalReceipt is never called, getTotalReceipt still
     * returns null, not 125.
     */
    private BigDecimal totalReceipt;// 收入合计（期间）
    private BigDecimal payment;// 到货付款
    private BigDecimal advancePayment;// 预发生到货付款
    private BigDecimal fee;// 日常费用
    private BigDecimal innerFee;// 期间内部费用
    private BigDecimal otherPay;// 其他付款（期间）
    /**
     * totalPay is likewise a stored value, not the sum of payment, advancePayment, fee, innerFee
     * and otherPay, so changing one of those leaves it as it was.
     */
    private BigDecimal totalPay;// 合计（期间）
    private String accountName;// 资金账户名称
    /**
     * endBalance is not derived from beginBalance plus receipts minus payments; it changes only
     * through setEndBalance.
     */
    private BigDecimal endBalance;// 期末余额

    public String getAccountId() {
        return accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public BigDecimal getAdvancePayment() {
        return advancePayment;
    }

    public BigDecimal getBeginBalance() {
        return beginBalance;
    }

    public BigDecimal getEndBalance() {
        return endBalance;
    }

    public BigDecimal getFactoryFee() {
        return factoryFee;
    }

    public BigDecimal getFee() {
        return fee;
    }

    public BigDecimal getInnerFee() {
        return innerFee;
    }

    public BigDecimal getOtherPay() {
        return otherPay;
    }

    public BigDecimal getOtherReceipt() {
        return otherReceipt;
    }

    public BigDecimal getPayment() {
        return payment;
    }

    public BigDecimal getPreReceipt() {
        return preReceipt;
    }

    public BigDecimal getSaleReceipt() {
        return saleReceipt;
    }

    public BigDecimal getTotalPay() {
        return totalPay;
    }

    public BigDecimal getTotalReceipt() {
        return totalReceipt;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setAdvancePayment(BigDecimal advancePayment) {
        this.advancePayment = advancePayment;
    }

    /**
     * BigDecimal is immutable, so keeping the caller's reference here means the stored balance
     * cannot be altered later through that reference.
     */
    public void setBeginBalance(BigDecimal beginBalance) {
        this.beginBalance = beginBalance;
    }

    public void setEndBalance(BigDecimal endBalance) {
        this.endBalance = endBalance;
    }

    public void setFactoryFee(BigDecimal factoryFee) {
        this.factoryFee = factoryFee;
    }

    public void setFee(BigDecimal fee) {
        this.fee = fee;
    }

    public void setInnerFee(BigDecimal innerFee) {
        this.innerFee = innerFee;
    }

    public void setOtherPay(BigDecimal otherPay) {
        this.otherPay = otherPay;
    }

    public void setOtherReceipt(BigDecimal otherReceipt) {
        this.otherReceipt = otherReceipt;
    }

    public void setPayment(BigDecimal payment) {
        this.payment = payment;
    }

    public void setPreReceipt(BigDecimal preReceipt) {
        this.preReceipt = preReceipt;
    }

    public void setSaleReceipt(BigDecimal saleReceipt) {
        this.saleReceipt = saleReceipt;
    }

    public void setTotalPay(BigDecimal totalPay) {
        this.totalPay = totalPay;
    }

    public void setTotalReceipt(BigDecimal totalReceipt) {
        this.totalReceipt = totalReceipt;
    }
}
