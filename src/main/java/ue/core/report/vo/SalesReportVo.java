/*
 * Holds the figures of one sales statistics summary: sale totals split by document state, receipt
 * totals by way of payment, per-account receipts, and discount, fee and advance-receipt sums.
 * Every field is a plain property with a matching getter and setter and no other logic. The class
 * neither adds the parts into saleMoney nor checks that they agree; the filling code decides each
 * value, and fields stay null until set.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * 统计中心
 */
public final class SalesReportVo implements Serializable {
    private BigDecimal saleMoney;   // 当前销售总额
    private BigDecimal saleCreateMoney;// 新建销售单总额
    private BigDecimal saleApprovedMoney;// 已审核销售单总额
    private BigDecimal saleShippedMoney;// 已出货销售单总额
    private BigDecimal saleOutMoney;// 已出库销售单总额
    private BigDecimal saleUnSignedMoney;// 待签收销售单总额
    private BigDecimal unReceiptMoney;// 未收款
    private BigDecimal cashReceiptMoney;// 现金收款
    private BigDecimal preReceiptReceiptMoney;// 预收冲抵
    private BigDecimal clearReceiptMoney;// 清单收款
    /**
     * Each map is one row of per-account receipts, with string keys and untyped values; which keys
     * appear is decided by the filling code, not here. Java serialization of this object writes
     * the whole list, so the list and every map value must themselves be serializable for that to
     * succeed.
     */
    private List<Map<String, Object>> accountsMoney;// 账号列表下的收款
    private BigDecimal discountMoney;// 折扣费用
    private BigDecimal feeMoney;// 分摊费用
    private BigDecimal preReceiptMoney;// 预收款

    /**
     * Returns the list reference itself, so adding to or removing from the result changes this
     * object's content.
     */
    public List<Map<String, Object>> getAccountsMoney() {
        return accountsMoney;
    }

    public BigDecimal getCashReceiptMoney() {
        return cashReceiptMoney;
    }

    public BigDecimal getClearReceiptMoney() {
        return clearReceiptMoney;
    }

    public BigDecimal getDiscountMoney() {
        return discountMoney;
    }

    public BigDecimal getFeeMoney() {
        return feeMoney;
    }

    public BigDecimal getPreReceiptMoney() {
        return preReceiptMoney;
    }

    public BigDecimal getPreReceiptReceiptMoney() {
        return preReceiptReceiptMoney;
    }

    public BigDecimal getSaleApprovedMoney() {
        return saleApprovedMoney;
    }

    public BigDecimal getSaleCreateMoney() {
        return saleCreateMoney;
    }

    public BigDecimal getSaleMoney() {
        return saleMoney;
    }

    public BigDecimal getSaleOutMoney() {
        return saleOutMoney;
    }

    public BigDecimal getSaleShippedMoney() {
        return saleShippedMoney;
    }

    public BigDecimal getSaleUnSignedMoney() {
        return saleUnSignedMoney;
    }

    public BigDecimal getUnReceiptMoney() {
        return unReceiptMoney;
    }

    /**
     * Stores the caller's list without copying it, so later changes the caller makes to that list
     * show through getAccountsMoney.
     */
    public void setAccountsMoney(List<Map<String, Object>> accountsMoney) {
        this.accountsMoney = accountsMoney;
    }

    public void setCashReceiptMoney(BigDecimal cashReceiptMoney) {
        this.cashReceiptMoney = cashReceiptMoney;
    }

    public void setClearReceiptMoney(BigDecimal clearReceiptMoney) {
        this.clearReceiptMoney = clearReceiptMoney;
    }

    public void setDiscountMoney(BigDecimal discountMoney) {
        this.discountMoney = discountMoney;
    }

    public void setFeeMoney(BigDecimal feeMoney) {
        this.feeMoney = feeMoney;
    }

    public void setPreReceiptMoney(BigDecimal preReceiptMoney) {
        this.preReceiptMoney = preReceiptMoney;
    }

    public void setPreReceiptReceiptMoney(BigDecimal preReceiptReceiptMoney) {
        this.preReceiptReceiptMoney = preReceiptReceiptMoney;
    }

    public void setSaleApprovedMoney(BigDecimal saleApprovedMoney) {
        this.saleApprovedMoney = saleApprovedMoney;
    }

    public void setSaleCreateMoney(BigDecimal saleCreateMoney) {
        this.saleCreateMoney = saleCreateMoney;
    }

    public void setSaleMoney(BigDecimal saleMoney) {
        this.saleMoney = saleMoney;
    }

    public void setSaleOutMoney(BigDecimal saleOutMoney) {
        this.saleOutMoney = saleOutMoney;
    }

    public void setSaleShippedMoney(BigDecimal saleShippedMoney) {
        this.saleShippedMoney = saleShippedMoney;
    }

    public void setSaleUnSignedMoney(BigDecimal saleUnSignedMoney) {
        this.saleUnSignedMoney = saleUnSignedMoney;
    }

    /**
     * No setter here rejects null or checks sign or scale. A BigDecimal is kept exactly as passed,
     * so for example 10.5 and 10.50 stay distinct under equals.
     */
    public void setUnReceiptMoney(BigDecimal unReceiptMoney) {
        this.unReceiptMoney = unReceiptMoney;
    }
}
