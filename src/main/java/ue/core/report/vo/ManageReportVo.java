/*
 * Carries a flat set of thirty decimal totals from whatever computes a management report to
 * whatever displays it. Each field has one getter and one setter, and no logic links any field to
 * another. Every field starts as null and stays null until its setter is called, so a reader must
 * handle null for any figure the producer did not fill. Setters store the given reference with no
 * check for null, sign or scale. Because BigDecimal is immutable, sharing that reference between
 * instances cannot change a stored value.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Declared final, so it cannot be subclassed to add derived figures. It does not override equals
 * or hashCode, so two instances holding equal totals still compare unequal and hash by identity.
 * Serializable lets it pass through Java serialization, and every field is a BigDecimal, which is
 * serializable itself.
 */
public final class ManageReportVo implements Serializable {
	private BigDecimal advancePaymentMoney;
	private BigDecimal approvedFactoryFeeMoney;
	/**
	 * Distinct from approvedFactoryFeeMoney above despite the near-identical name: each has its
	 * own getter and setter, and nothing copies one into the other, so renaming or merging them
	 * changes what callers read.
	 */
	private BigDecimal approvedFeeFactoryMoney;
	private BigDecimal approvedFeeMoney;
	private BigDecimal aveStockMoney;
	private BigDecimal checkInAndOutMoney;
	private BigDecimal giftCostMoney;
	private BigDecimal innerFeeMoney;
	private BigDecimal otherInAndOutMoney;
	private BigDecimal otherPayMoney;
	private BigDecimal otherReceiptMoney;
	private BigDecimal paidFactoryFeeMoney;
	private BigDecimal paidFeeMoney;
	private BigDecimal paymentMoney;
	private BigDecimal preReceiptMoney;
	private BigDecimal purchaseMoney;
	private BigDecimal purchasePurityMoney;
	private BigDecimal purchaseReturnMoney;
	private BigDecimal receiptAndPaymentDiscountMoney;
	private BigDecimal returnCostMoney;
	private BigDecimal saleAllowancesMoney;
	private BigDecimal saleCostMoney;
	private BigDecimal saleOrderMoney;
	private BigDecimal saleReceiptMoney;
	private BigDecimal saleReturnMoney;
	private BigDecimal transformInAndOutMoney;
	/**
	 * The only field not named as a money amount, yet it is still a BigDecimal, and nothing here
	 * fixes its scale, rounding or unit; those rest with whoever calls setTurnoverDay.
	 */
	private BigDecimal turnoverDay;
	private BigDecimal unFinishedFactoryFeeMoney;
	private BigDecimal unFinishedFeeMoney;
	private BigDecimal unFinishedInnerFeeMoney;

	/**
	 * Getters hand back the stored reference directly, and a figure never set comes back as null
	 * rather than BigDecimal.ZERO, so summing or comparing results needs a null check first.
	 */
	public BigDecimal getAdvancePaymentMoney() {
		return advancePaymentMoney;
	}

	public BigDecimal getApprovedFactoryFeeMoney() {
		return approvedFactoryFeeMoney;
	}

	/**
	 * Reads approvedFeeFactoryMoney, not approvedFactoryFeeMoney; this getter and the one above
	 * are easy to swap by mistake.
	 */
	public BigDecimal getApprovedFeeFactoryMoney() {
		return approvedFeeFactoryMoney;
	}

	public BigDecimal getApprovedFeeMoney() {
		return approvedFeeMoney;
	}

	public BigDecimal getAveStockMoney() {
		return aveStockMoney;
	}

	public BigDecimal getCheckInAndOutMoney() {
		return checkInAndOutMoney;
	}

	public BigDecimal getGiftCostMoney() {
		return giftCostMoney;
	}

	public BigDecimal getInnerFeeMoney() {
		return innerFeeMoney;
	}

	public BigDecimal getOtherInAndOutMoney() {
		return otherInAndOutMoney;
	}

	public BigDecimal getOtherPayMoney() {
		return otherPayMoney;
	}

	public BigDecimal getOtherReceiptMoney() {
		return otherReceiptMoney;
	}

	public BigDecimal getPaidFactoryFeeMoney() {
		return paidFactoryFeeMoney;
	}

	public BigDecimal getPaidFeeMoney() {
		return paidFeeMoney;
	}

	public BigDecimal getPaymentMoney() {
		return paymentMoney;
	}

	public BigDecimal getPreReceiptMoney() {
		return preReceiptMoney;
	}

	public BigDecimal getPurchaseMoney() {
		return purchaseMoney;
	}

	public BigDecimal getPurchasePurityMoney() {
		return purchasePurityMoney;
	}

	public BigDecimal getPurchaseReturnMoney() {
		return purchaseReturnMoney;
	}

	public BigDecimal getReceiptAndPaymentDiscountMoney() {
		return receiptAndPaymentDiscountMoney;
	}

	public BigDecimal getReturnCostMoney() {
		return returnCostMoney;
	}

	public BigDecimal getSaleAllowancesMoney() {
		return saleAllowancesMoney;
	}

	public BigDecimal getSaleCostMoney() {
		return saleCostMoney;
	}

	public BigDecimal getSaleOrderMoney() {
		return saleOrderMoney;
	}

	public BigDecimal getSaleReceiptMoney() {
		return saleReceiptMoney;
	}

	public BigDecimal getSaleReturnMoney() {
		return saleReturnMoney;
	}

	public BigDecimal getTransformInAndOutMoney() {
		return transformInAndOutMoney;
	}

	/**
	 * Returns null if setTurnoverDay was never called, like every other getter in this class.
	 */
	public BigDecimal getTurnoverDay() {
		return turnoverDay;
	}

	public BigDecimal getUnFinishedFactoryFeeMoney() {
		return unFinishedFactoryFeeMoney;
	}

	public BigDecimal getUnFinishedFeeMoney() {
		return unFinishedFeeMoney;
	}

	public BigDecimal getUnFinishedInnerFeeMoney() {
		return unFinishedInnerFeeMoney;
	}

	/**
	 * Setters accept null, negative values and any scale unchanged. BigDecimal.equals counts
	 * scale, so a total set as 10.0 and one set as 10.00 are unequal under equals but equal under
	 * compareTo.
	 */
	public void setAdvancePaymentMoney(BigDecimal advancePaymentMoney) {
		this.advancePaymentMoney = advancePaymentMoney;
	}

	public void setApprovedFactoryFeeMoney(BigDecimal approvedFactoryFeeMoney) {
		this.approvedFactoryFeeMoney = approvedFactoryFeeMoney;
	}

	/**
	 * Writes only approvedFeeFactoryMoney; setting approvedFactoryFeeMoney leaves this field as it
	 * was.
	 */
	public void setApprovedFeeFactoryMoney(BigDecimal approvedFeeFactoryMoney) {
		this.approvedFeeFactoryMoney = approvedFeeFactoryMoney;
	}

	public void setApprovedFeeMoney(BigDecimal approvedFeeMoney) {
		this.approvedFeeMoney = approvedFeeMoney;
	}

	public void setAveStockMoney(BigDecimal aveStockMoney) {
		this.aveStockMoney = aveStockMoney;
	}

	public void setCheckInAndOutMoney(BigDecimal checkInAndOutMoney) {
		this.checkInAndOutMoney = checkInAndOutMoney;
	}

	public void setGiftCostMoney(BigDecimal giftCostMoney) {
		this.giftCostMoney = giftCostMoney;
	}

	public void setInnerFeeMoney(BigDecimal innerFeeMoney) {
		this.innerFeeMoney = innerFeeMoney;
	}

	public void setOtherInAndOutMoney(BigDecimal otherInAndOutMoney) {
		this.otherInAndOutMoney = otherInAndOutMoney;
	}

	public void setOtherPayMoney(BigDecimal otherPayMoney) {
		this.otherPayMoney = otherPayMoney;
	}

	public void setOtherReceiptMoney(BigDecimal otherReceiptMoney) {
		this.otherReceiptMoney = otherReceiptMoney;
	}

	public void setPaidFactoryFeeMoney(BigDecimal paidFactoryFeeMoney) {
		this.paidFactoryFeeMoney = paidFactoryFeeMoney;
	}

	public void setPaidFeeMoney(BigDecimal paidFeeMoney) {
		this.paidFeeMoney = paidFeeMoney;
	}

	public void setPaymentMoney(BigDecimal paymentMoney) {
		this.paymentMoney = paymentMoney;
	}

	public void setPreReceiptMoney(BigDecimal preReceiptMoney) {
		this.preReceiptMoney = preReceiptMoney;
	}

	public void setPurchaseMoney(BigDecimal purchaseMoney) {
		this.purchaseMoney = purchaseMoney;
	}

	public void setPurchasePurityMoney(BigDecimal purchasePurityMoney) {
		this.purchasePurityMoney = purchasePurityMoney;
	}

	public void setPurchaseReturnMoney(BigDecimal purchaseReturnMoney) {
		this.purchaseReturnMoney = purchaseReturnMoney;
	}

	public void setReceiptAndPaymentDiscountMoney(
			BigDecimal receiptAndPaymentDiscountMoney) {
		this.receiptAndPaymentDiscountMoney = receiptAndPaymentDiscountMoney;
	}

	public void setReturnCostMoney(BigDecimal returnCostMoney) {
		this.returnCostMoney = returnCostMoney;
	}

	public void setSaleAllowancesMoney(BigDecimal saleAllowancesMoney) {
		this.saleAllowancesMoney = saleAllowancesMoney;
	}

	public void setSaleCostMoney(BigDecimal saleCostMoney) {
		this.saleCostMoney = saleCostMoney;
	}

	public void setSaleOrderMoney(BigDecimal saleOrderMoney) {
		this.saleOrderMoney = saleOrderMoney;
	}

	public void setSaleReceiptMoney(BigDecimal saleReceiptMoney) {
		this.saleReceiptMoney = saleReceiptMoney;
	}

	public void setSaleReturnMoney(BigDecimal saleReturnMoney) {
		this.saleReturnMoney = saleReturnMoney;
	}

	public void setTransformInAndOutMoney(BigDecimal transformInAndOutMoney) {
		this.transformInAndOutMoney = transformInAndOutMoney;
	}

	/**
	 * Takes any BigDecimal, including fractions and negatives; nothing here clamps or rounds it.
	 */
	public void setTurnoverDay(BigDecimal turnoverDay) {
		this.turnoverDay = turnoverDay;
	}

	public void setUnFinishedFactoryFeeMoney(BigDecimal unFinishedFactoryFeeMoney) {
		this.unFinishedFactoryFeeMoney = unFinishedFactoryFeeMoney;
	}

	public void setUnFinishedFeeMoney(BigDecimal unFinishedFeeMoney) {
		this.unFinishedFeeMoney = unFinishedFeeMoney;
	}

	public void setUnFinishedInnerFeeMoney(BigDecimal unFinishedInnerFeeMoney) {
		this.unFinishedInnerFeeMoney = unFinishedInnerFeeMoney;
	}
}
