/*
 * Collects the figures of a delivery report in one object. It pairs counts and totals for shipped,
 * signed, returned, unsigned and quick-sale bills and for order shortfall and debt, and adds
 * payment-channel money, discounts, fees, a combined-payment flag and a start date. Each count is
 * an Integer and each total a BigDecimal, set and read independently. No method sums or
 * cross-checks figures, so keeping a count consistent with its total falls to the code that fills
 * the object. Every field is null until its setter runs.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * The class is final and Serializable. The Date field is serialized with the rest, and the wrapper
 * fields hold null rather than defaulting to zero.
 */
public final class DeliveryReportVo implements Serializable {

    /**
     * 出货单数
     */
    private Integer todayShipNum;
    /**
     * 出货单合计
     */
    private BigDecimal todayShipMoney;
    /**
     * 签收单数
     */
    private Integer todaySignNum;
    /**
     * 签收单合计（货值）
     */
    private BigDecimal todaySignMoney;
    /**
     * 退货单数
     */
    private Integer returnNum;
    /**
     * 退货单合计
     */
    private BigDecimal returnMoney;
    /**
     * 订单欠货单数
     */
    private Integer oweOrderReceiptNum;
    /**
     * 订单欠货额
     */
    private BigDecimal oweOrderReceiptMoney;
    /**
     * 订单签收欠款单数
     */
    private Integer oweOrderDebtNum;
    /**
     * 订单签收欠款金额
     */
    private BigDecimal oweOrderDebtMoney;

    /**
     * 收银合计-是否组合支付
     */
    private Boolean isGroupAccountMoney;
    /**
     * 应收现金
     */
    private BigDecimal accountMoney;
    /**
     * 优惠金额
     */
    private BigDecimal discountMoney;
    /**
     * 手续费金额
     */
    private BigDecimal feeMoney;
    /**
     * 微信支付
     */
    private BigDecimal wechatPayMoney;
    /**
     * 支付宝支付
     */
    private BigDecimal alipayMoney;
    /**
     * 预收金额
     */
    private BigDecimal preReceiptMoney;
    /**
     * 快速销售单数
     */
    private Integer todayReceiptNum;

    /**
     * 快速销售支付
     */
    private BigDecimal todayReceiptMoney;

    /**
     * 未签收单数
     */
    private Integer unSignOrderNum;

    /**
     * 未签收金额
     */
    private BigDecimal unSignOrderMoney;
    /**
     * 优惠单数
     */
    private Integer discountNum;
    /**
     * 手续费单数
     */
    private Integer feeNum;
    /**
     * 预收笔数
     */
    private Integer preReceiptNum;

    /**
     * 抹零（优惠）合计
     */
    private BigDecimal feeDiscountMoney;
    /**
     * 抹零（优惠）数
     */
    private Integer feeDiscountNum;



    /**
     * 内置结算起始时间
     */
    private Date startDate;
    /**
     * 业务总量
     */
    private BigDecimal innerFeeMoney;
    /**
     * 业务总量
     */
    private Integer innerFeeMoneyNum;

    /**
     * The money getters return BigDecimal, which is immutable, so handing out the stored reference
     * cannot let a caller alter this object.
     */
    public BigDecimal getAccountMoney() {
        return accountMoney;
    }

    public BigDecimal getAlipayMoney() {
        return alipayMoney;
    }

    public BigDecimal getDiscountMoney() {
        return discountMoney;
    }

    public Integer getDiscountNum() {
        return discountNum;
    }

    /**
     * feeDiscountMoney, feeMoney and discountMoney are separate fields, and setting one leaves the
     * others unchanged.
     */
    public BigDecimal getFeeDiscountMoney() {
        return feeDiscountMoney;
    }

    public Integer getFeeDiscountNum() {
        return feeDiscountNum;
    }

    public BigDecimal getFeeMoney() {
        return feeMoney;
    }

    public Integer getFeeNum() {
        return feeNum;
    }

    /**
     * innerFeeMoney and innerFeeMoneyNum are a money field and a count field that nothing here
     * ties together.
     */
    public BigDecimal getInnerFeeMoney() {
        return innerFeeMoney;
    }

    public Integer getInnerFeeMoneyNum() {
        return innerFeeMoneyNum;
    }

    /**
     * Because the field is a Boolean wrapper rather than a primitive, the getter uses the get
     * prefix, and JavaBean introspection names the property isGroupAccountMoney. Renaming either
     * accessor changes the property name that bean-based tools see. The getter can also return
     * null, so if (vo.getIsGroupAccountMoney()) throws NullPointerException when the flag was
     * never set.
     */
    public Boolean getIsGroupAccountMoney() {
        return isGroupAccountMoney;
    }

    public BigDecimal getOweOrderDebtMoney() {
        return oweOrderDebtMoney;
    }

    public Integer getOweOrderDebtNum() {
        return oweOrderDebtNum;
    }

    public BigDecimal getOweOrderReceiptMoney() {
        return oweOrderReceiptMoney;
    }

    public Integer getOweOrderReceiptNum() {
        return oweOrderReceiptNum;
    }

    public BigDecimal getPreReceiptMoney() {
        return preReceiptMoney;
    }

    public Integer getPreReceiptNum() {
        return preReceiptNum;
    }

    public BigDecimal getReturnMoney() {
        return returnMoney;
    }

    public Integer getReturnNum() {
        return returnNum;
    }

    /**
     * This returns the stored Date instance itself, not a copy. A caller that calls setTime on it
     * changes this object's start date as well.
     */
    public Date getStartDate() {
        return startDate;
    }

    public BigDecimal getTodayReceiptMoney() {
        return todayReceiptMoney;
    }

    /**
     * todayReceiptNum and todayReceiptMoney pair the number of quick-sale bills with their total,
     * and neither is derived from the other.
     */
    public Integer getTodayReceiptNum() {
        return todayReceiptNum;
    }

    public BigDecimal getTodayShipMoney() {
        return todayShipMoney;
    }

    public Integer getTodayShipNum() {
        return todayShipNum;
    }

    public BigDecimal getTodaySignMoney() {
        return todaySignMoney;
    }

    public Integer getTodaySignNum() {
        return todaySignNum;
    }

    public BigDecimal getUnSignOrderMoney() {
        return unSignOrderMoney;
    }

    /**
     * Integer counts such as this one return null, not 0, when never set. Arithmetic like
     * getUnSignOrderNum() + 1 then throws NullPointerException.
     */
    public Integer getUnSignOrderNum() {
        return unSignOrderNum;
    }

    public BigDecimal getWechatPayMoney() {
        return wechatPayMoney;
    }

    public void setAccountMoney(BigDecimal accountMoney) {
        this.accountMoney = accountMoney;
    }

    public void setAlipayMoney(BigDecimal alipayMoney) {
        this.alipayMoney = alipayMoney;
    }

    public void setDiscountMoney(BigDecimal discountMoney) {
        this.discountMoney = discountMoney;
    }

    public void setDiscountNum(Integer discountNum) {
        this.discountNum = discountNum;
    }

    public void setFeeDiscountMoney(BigDecimal feeDiscountMoney) {
        this.feeDiscountMoney = feeDiscountMoney;
    }

    public void setFeeDiscountNum(Integer feeDiscountNum) {
        this.feeDiscountNum = feeDiscountNum;
    }

    public void setFeeMoney(BigDecimal feeMoney) {
        this.feeMoney = feeMoney;
    }

    public void setFeeNum(Integer feeNum) {
        this.feeNum = feeNum;
    }

    public void setInnerFeeMoney(BigDecimal innerFeeMoney) {
        this.innerFeeMoney = innerFeeMoney;
    }

    public void setInnerFeeMoneyNum(Integer innerFeeMoneyNum) {
        this.innerFeeMoneyNum = innerFeeMoneyNum;
    }

    /**
     * Accepts true, false or null. Null is kept as is and not turned into false.
     */
    public void setIsGroupAccountMoney(Boolean isGroupAccountMoney) {
        this.isGroupAccountMoney = isGroupAccountMoney;
    }

    public void setOweOrderDebtMoney(BigDecimal oweOrderDebtMoney) {
        this.oweOrderDebtMoney = oweOrderDebtMoney;
    }

    public void setOweOrderDebtNum(Integer oweOrderDebtNum) {
        this.oweOrderDebtNum = oweOrderDebtNum;
    }

    public void setOweOrderReceiptMoney(BigDecimal oweOrderReceiptMoney) {
        this.oweOrderReceiptMoney = oweOrderReceiptMoney;
    }

    public void setOweOrderReceiptNum(Integer oweOrderReceiptNum) {
        this.oweOrderReceiptNum = oweOrderReceiptNum;
    }

    public void setPreReceiptMoney(BigDecimal preReceiptMoney) {
        this.preReceiptMoney = preReceiptMoney;
    }

    public void setPreReceiptNum(Integer preReceiptNum) {
        this.preReceiptNum = preReceiptNum;
    }

    public void setReturnMoney(BigDecimal returnMoney) {
        this.returnMoney = returnMoney;
    }

    public void setReturnNum(Integer returnNum) {
        this.returnNum = returnNum;
    }

    /**
     * Keeps a reference to the caller's Date, so later changes to that Date object show up in this
     * report.
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setTodayReceiptMoney(BigDecimal todayReceiptMoney) {
        this.todayReceiptMoney = todayReceiptMoney;
    }

    public void setTodayReceiptNum(Integer todayReceiptNum) {
        this.todayReceiptNum = todayReceiptNum;
    }

    public void setTodayShipMoney(BigDecimal todayShipMoney) {
        this.todayShipMoney = todayShipMoney;
    }

    public void setTodayShipNum(Integer todayShipNum) {
        this.todayShipNum = todayShipNum;
    }

    public void setTodaySignMoney(BigDecimal todaySignMoney) {
        this.todaySignMoney = todaySignMoney;
    }

    public void setTodaySignNum(Integer todaySignNum) {
        this.todaySignNum = todaySignNum;
    }

    public void setUnSignOrderMoney(BigDecimal unSignOrderMoney) {
        this.unSignOrderMoney = unSignOrderMoney;
    }

    public void setUnSignOrderNum(Integer unSignOrderNum) {
        this.unSignOrderNum = unSignOrderNum;
    }

    public void setWechatPayMoney(BigDecimal wechatPayMoney) {
        this.wechatPayMoney = wechatPayMoney;
    }
}
