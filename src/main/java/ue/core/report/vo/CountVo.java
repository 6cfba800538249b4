/*
 * Collects summary totals for report screens. These are money and quantity totals, a row count,
 * and balance, fee, prepaid, promotion, received and overdue money. It also holds customer
 * achievement and coverage figures and objective and profit totals. Values are only stored and
 * returned, so no total is summed here and customerCoverRate is not derived from the customer
 * counts. Every field starts as null, and a report that fills only some of them leaves the rest
 * null.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Final and Serializable with no declared serialVersionUID, so adding or retyping a field changes
 * the serialized form.
 */
public final class CountVo implements Serializable {
	//金额数量
	private BigDecimal totalMoney;
	/**
	 * totalQty shares its leading comment with totalMoney but, like every amount here, is an
	 * independent value set by the caller.
	 */
	private BigDecimal totalQty;
	//条数
	private Integer totalCount;
	//余额
	private BigDecimal balance;
	//返利金额
	private BigDecimal feeMoney;
	//预收金额
	private BigDecimal preReceiptMoney;
	//促销促售金额
	private BigDecimal promotionMoney;
	//已到账
	private BigDecimal totalReceiptMoney;
	//超期
	private BigDecimal overdueMoney;
	//达成数,允许数
	private BigDecimal customerAchieveNums;
	/**
	 * The customer counts are BigDecimal rather than integers, unlike totalCount, so readers
	 * converting them to whole numbers must decide how to treat a fractional value.
	 */
	private BigDecimal enabledCustomerNums;
	//覆盖率
	private BigDecimal customerCoverRate;
	//目标,利润
	private BigDecimal totalObjective;
	/**
	 * totalProfit shares its leading comment with totalObjective, and neither is derived from
	 * totalMoney here.
	 */
	private BigDecimal totalProfit;
	
	
	
	public BigDecimal getBalance() {
		return balance;
	}
	public BigDecimal getCustomerAchieveNums() {
		return customerAchieveNums;
	}
	public BigDecimal getCustomerCoverRate() {
		return customerCoverRate;
	}
	public BigDecimal getEnabledCustomerNums() {
		return enabledCustomerNums;
	}
	public BigDecimal getFeeMoney() {
		return feeMoney;
	}
	public BigDecimal getOverdueMoney() {
		return overdueMoney;
	}
	public BigDecimal getPreReceiptMoney() {
		return preReceiptMoney;
	}
	public BigDecimal getPromotionMoney() {
		return promotionMoney;
	}
	/**
	 * totalCount is the only Integer field, and unboxing it to int while it is still null throws
	 * NullPointerException.
	 */
	public Integer getTotalCount() {
		return totalCount;
	}
	public BigDecimal getTotalMoney() {
		return totalMoney;
	}
	public BigDecimal getTotalObjective() {
		return totalObjective;
	}
	public BigDecimal getTotalProfit() {
		return totalProfit;
	}
	public BigDecimal getTotalQty() {
		return totalQty;
	}
	public BigDecimal getTotalReceiptMoney() {
		return totalReceiptMoney;
	}
	public void setBalance(BigDecimal balance) {
		this.balance = balance;
	}
	public void setCustomerAchieveNums(BigDecimal customerAchieveNums) {
		this.customerAchieveNums = customerAchieveNums;
	}
	public void setCustomerCoverRate(BigDecimal customerCoverRate) {
		this.customerCoverRate = customerCoverRate;
	}
	public void setEnabledCustomerNums(BigDecimal enabledCustomerNums) {
		this.enabledCustomerNums = enabledCustomerNums;
	}
	public void setFeeMoney(BigDecimal feeMoney) {
		this.feeMoney = feeMoney;
	}
	public void setOverdueMoney(BigDecimal overdueMoney) {
		this.overdueMoney = overdueMoney;
	}
	public void setPreReceiptMoney(BigDecimal preReceiptMoney) {
		this.preReceiptMoney = preReceiptMoney;
	}
	public void setPromotionMoney(BigDecimal promotionMoney) {
		this.promotionMoney = promotionMoney;
	}
	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}
	public void setTotalMoney(BigDecimal totalMoney) {
		this.totalMoney = totalMoney;
	}
	public void setTotalObjective(BigDecimal totalObjective) {
		this.totalObjective = totalObjective;
	}
	public void setTotalProfit(BigDecimal totalProfit) {
		this.totalProfit = totalProfit;
	}
	public void setTotalQty(BigDecimal totalQty) {
		this.totalQty = totalQty;
	}
	public void setTotalReceiptMoney(BigDecimal totalReceiptMoney) {
		this.totalReceiptMoney = totalReceiptMoney;
	}	
}
