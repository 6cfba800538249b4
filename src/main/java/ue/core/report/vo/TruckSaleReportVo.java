/*
 * Gathers the figures of one truck-sale report: stock on hand in three quantities and in money,
 * customer and order counts, receipt, fee, discount, return and debt totals, a start date and a
 * list of hand-over pay accounts. The class has no logic beyond getters and setters, so each count
 * and each amount is set on its own and nothing keeps them in step. Integer, Boolean and
 * BigDecimal fields are wrappers that stay null until set, so reading code must deal with null
 * before unboxing or doing arithmetic.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import ue.core.biz.entity.HandOverPayAccounts;

/**
 * 车销
 */
public final class TruckSaleReportVo implements Serializable {
	/**
	 * Stock is held as three separate quantities (stockLuQty, stockQty and stockMidQty) plus
	 * stockMoney; none is converted from another here.
	 */
	private BigDecimal stockLuQty;	// 库存路数
	private BigDecimal stockQty;// 库存数量
	private BigDecimal stockMidQty;// 库存中箱
	/**
	 * Counts are Integer, not int. Reading one that was never set gives null, and unboxing that
	 * null into an int throws NullPointerException.
	 */
	private Integer orderCustomerNum;	// 订单客户数
	private Integer visitCustomerNum;	// 当日拜访客户数
	private BigDecimal innerFeeMoney;// 内部费用
	private BigDecimal stockMoney;	// 库存金额
	private Integer todayOrderNum;	// 当日订单
	private BigDecimal todayOrderMoney;// 当日订单金额
	/**
	 * returnNum and returnMoney are a separate count and amount; no method here subtracts returns
	 * from todayOrderMoney or from any other total.
	 */
	private Integer returnNum;// 退货
	private Integer todayReceiptNum;	// 当日应收单据数
	private BigDecimal todayReceiptMoney;// 当日应收金额
	private Integer preReceiptNum;	// 预收款单据数
	/**
	 * feeDiscountNum and feeDiscountMoney are stored apart from feeNum, discountNum, feeMoney and
	 * discountMoney. No setter sums the parts, so the combined values match their parts only if
	 * the filling code makes them match.
	 */
	private Integer feeDiscountNum; // 费用&折扣单据数
	private BigDecimal feeDiscountMoney;// 费用&折扣金额
	private Integer feeNum;		// 费用
	private Integer discountNum;	// 折扣
	private Integer innerFeeMoneyNum;
	private Date startDate;		// 开始时间
	/**
	 * The getter for this Boolean is getIsGroupAccountMoney, so bean-based tools see a property
	 * named isGroupAccountMoney rather than groupAccountMoney. A null value is neither true nor
	 * false, and unboxing it in a condition throws NullPointerException.
	 */
	private Boolean isGroupAccountMoney;
	private BigDecimal cashReceiptMoney;// 现金收款
	private BigDecimal preReceiptReceiptMoney;// 预收
	private BigDecimal clearReceiptMoney;// 清单
	private Integer allowancesNum;	// 合让
	private Integer cashReceiptNum;	// 现金收款
	private Integer clearReceiptNum;// 清单
	private Integer preReceiptReceiptNum;	// 预收
	/**
	 * debtOrderMoney and hisDebtOrderMoney are two independent totals; nothing here adds one into
	 * the other.
	 */
	private BigDecimal debtOrderMoney;// 当日欠单
	private BigDecimal hisDebtOrderMoney;// 历史欠单
	/**
	 * shipOrderNum, shipOrderMoney, unShipOrderNum and unShipOrderMoney each hold only what their
	 * setter stored; no method relates them to todayOrderNum or todayOrderMoney.
	 */
	private Integer shipOrderNum;
	private BigDecimal shipOrderMoney;
	private Integer unShipOrderNum;
	private BigDecimal unShipOrderMoney;
	/**
	 * The list is held by reference: setHandOverPayAccounts keeps the caller's list, and
	 * getHandOverPayAccounts returns that same list, so a change made through either side shows in
	 * both. Java serialization of the report writes this list too, so its elements must be
	 * serializable for that to work.
	 */
	private List<HandOverPayAccounts> handOverPayAccounts;//账户下拉列表
	private BigDecimal allowancesMoney;// 合让
	/**
	 * accountMoney is stored on its own; this class does not sum cashReceiptMoney, alipayMoney,
	 * wechatPayMoney or any account entry into it.
	 */
	private BigDecimal accountMoney;	// 现金，账户收款总额
	private BigDecimal alipayMoney;
	private BigDecimal discountMoney;	// 折扣
	private BigDecimal feeMoney;	// 费用
	private BigDecimal preReceiptMoney;// 预收
	private BigDecimal returnMoney;// 退货金额
	private BigDecimal wechatPayMoney;// 微信支付金额

	public BigDecimal getAccountMoney() {
		return accountMoney;
	}

	public BigDecimal getAlipayMoney() {
		return alipayMoney;
	}

	public BigDecimal getAllowancesMoney() {
		return allowancesMoney;
	}

	public Integer getAllowancesNum() {
		return allowancesNum;
	}

	public BigDecimal getCashReceiptMoney() {
		return cashReceiptMoney;
	}

	public Integer getCashReceiptNum() {
		return cashReceiptNum;
	}

	public BigDecimal getClearReceiptMoney() {
		return clearReceiptMoney;
	}

	public Integer getClearReceiptNum() {
		return clearReceiptNum;
	}

	public BigDecimal getDebtOrderMoney() {
		return debtOrderMoney;
	}

	public BigDecimal getDiscountMoney() {
		return discountMoney;
	}

	public Integer getDiscountNum() {
		return discountNum;
	}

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

	public List<HandOverPayAccounts> getHandOverPayAccounts() {
		return handOverPayAccounts;
	}

	public BigDecimal getHisDebtOrderMoney() {
		return hisDebtOrderMoney;
	}

	public BigDecimal getInnerFeeMoney() {
		return innerFeeMoney;
	}

	public Integer getInnerFeeMoneyNum() {
		return innerFeeMoneyNum;
	}

	public Boolean getIsGroupAccountMoney() {
		return isGroupAccountMoney;
	}

	public Integer getOrderCustomerNum() {
		return orderCustomerNum;
	}

	public BigDecimal getPreReceiptMoney() {
		return preReceiptMoney;
	}

	public Integer getPreReceiptNum() {
		return preReceiptNum;
	}

	public BigDecimal getPreReceiptReceiptMoney() {
		return preReceiptReceiptMoney;
	}

	public Integer getPreReceiptReceiptNum() {
		return preReceiptReceiptNum;
	}

	public BigDecimal getReturnMoney() {
		return returnMoney;
	}

	public Integer getReturnNum() {
		return returnNum;
	}

	public BigDecimal getShipOrderMoney() {
		return shipOrderMoney;
	}

	public Integer getShipOrderNum() {
		return shipOrderNum;
	}

	/**
	 * Returns the stored Date object itself, not a copy, so changing it through the result also
	 * changes this report's start date.
	 */
	public Date getStartDate() {
		return startDate;
	}

	public BigDecimal getStockLuQty() {
		return stockLuQty;
	}

	public BigDecimal getStockMidQty() {
		return stockMidQty;
	}

	public BigDecimal getStockMoney() {
		return stockMoney;
	}

	public BigDecimal getStockQty() {
		return stockQty;
	}

	public BigDecimal getTodayOrderMoney() {
		return todayOrderMoney;
	}

	public Integer getTodayOrderNum() {
		return todayOrderNum;
	}

	public BigDecimal getTodayReceiptMoney() {
		return todayReceiptMoney;
	}

	public Integer getTodayReceiptNum() {
		return todayReceiptNum;
	}

	public BigDecimal getUnShipOrderMoney() {
		return unShipOrderMoney;
	}

	public Integer getUnShipOrderNum() {
		return unShipOrderNum;
	}

	public Integer getVisitCustomerNum() {
		return visitCustomerNum;
	}

	public BigDecimal getWechatPayMoney() {
		return wechatPayMoney;
	}

	/**
	 * getAccountMoney returns this same BigDecimal, which is immutable, so sharing it cannot
	 * change the report's value.
	 */
	public void setAccountMoney(BigDecimal accountMoney) {
		this.accountMoney = accountMoney;
	}

	public void setAlipayMoney(BigDecimal alipayMoney) {
		this.alipayMoney = alipayMoney;
	}

	public void setAllowancesMoney(BigDecimal allowancesMoney) {
		this.allowancesMoney = allowancesMoney;
	}

	public void setAllowancesNum(Integer allowancesNum) {
		this.allowancesNum = allowancesNum;
	}

	public void setCashReceiptMoney(BigDecimal cashReceiptMoney) {
		this.cashReceiptMoney = cashReceiptMoney;
	}

	public void setCashReceiptNum(Integer cashReceiptNum) {
		this.cashReceiptNum = cashReceiptNum;
	}

	public void setClearReceiptMoney(BigDecimal clearReceiptMoney) {
		this.clearReceiptMoney = clearReceiptMoney;
	}

	public void setClearReceiptNum(Integer clearReceiptNum) {
		this.clearReceiptNum = clearReceiptNum;
	}

	public void setDebtOrderMoney(BigDecimal debtOrderMoney) {
		this.debtOrderMoney = debtOrderMoney;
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

	public void setHandOverPayAccounts(List<HandOverPayAccounts> handOverPayAccounts) {
		this.handOverPayAccounts = handOverPayAccounts;
	}

	public void setHisDebtOrderMoney(BigDecimal hisDebtOrderMoney) {
		this.hisDebtOrderMoney = hisDebtOrderMoney;
	}

	public void setInnerFeeMoney(BigDecimal innerFeeMoney) {
		this.innerFeeMoney = innerFeeMoney;
	}

	public void setInnerFeeMoneyNum(Integer innerFeeMoneyNum) {
		this.innerFeeMoneyNum = innerFeeMoneyNum;
	}

	public void setIsGroupAccountMoney(Boolean isGroupAccountMoney) {
		this.isGroupAccountMoney = isGroupAccountMoney;
	}

	public void setOrderCustomerNum(Integer orderCustomerNum) {
		this.orderCustomerNum = orderCustomerNum;
	}

	public void setPreReceiptMoney(BigDecimal preReceiptMoney) {
		this.preReceiptMoney = preReceiptMoney;
	}

	public void setPreReceiptNum(Integer preReceiptNum) {
		this.preReceiptNum = preReceiptNum;
	}

	public void setPreReceiptReceiptMoney(BigDecimal preReceiptReceiptMoney) {
		this.preReceiptReceiptMoney = preReceiptReceiptMoney;
	}

	public void setPreReceiptReceiptNum(Integer preReceiptReceiptNum) {
		this.preReceiptReceiptNum = preReceiptReceiptNum;
	}

	public void setReturnMoney(BigDecimal returnMoney) {
		this.returnMoney = returnMoney;
	}

	public void setReturnNum(Integer returnNum) {
		this.returnNum = returnNum;
	}

	public void setShipOrderMoney(BigDecimal shipOrderMoney) {
		this.shipOrderMoney = shipOrderMoney;
	}

	public void setShipOrderNum(Integer shipOrderNum) {
		this.shipOrderNum = shipOrderNum;
	}

	/**
	 * Keeps the passed Date as is, so later changes the caller makes to that Date show here.
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setStockLuQty(BigDecimal stockLuQty) {
		this.stockLuQty = stockLuQty;
	}

	public void setStockMidQty(BigDecimal stockMidQty) {
		this.stockMidQty = stockMidQty;
	}

	public void setStockMoney(BigDecimal stockMoney) {
		this.stockMoney = stockMoney;
	}

	public void setStockQty(BigDecimal stockQty) {
		this.stockQty = stockQty;
	}

	public void setTodayOrderMoney(BigDecimal todayOrderMoney) {
		this.todayOrderMoney = todayOrderMoney;
	}

	public void setTodayOrderNum(Integer todayOrderNum) {
		this.todayOrderNum = todayOrderNum;
	}

	public void setTodayReceiptMoney(BigDecimal todayReceiptMoney) {
		this.todayReceiptMoney = todayReceiptMoney;
	}

	public void setTodayReceiptNum(Integer todayReceiptNum) {
		this.todayReceiptNum = todayReceiptNum;
	}

	public void setUnShipOrderMoney(BigDecimal unShipOrderMoney) {
		this.unShipOrderMoney = unShipOrderMoney;
	}

	public void setUnShipOrderNum(Integer unShipOrderNum) {
		this.unShipOrderNum = unShipOrderNum;
	}

	public void setVisitCustomerNum(Integer visitCustomerNum) {
		this.visitCustomerNum = visitCustomerNum;
	}

	/**
	 * Like every other setter in this class, it stores the value unchecked: null, negative values
	 * and any scale are all kept.
	 */
	public void setWechatPayMoney(BigDecimal wechatPayMoney) {
		this.wechatPayMoney = wechatPayMoney;
	}
}
