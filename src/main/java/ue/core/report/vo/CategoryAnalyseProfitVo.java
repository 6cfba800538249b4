/*
 * Gathers the figures of a category profit analysis in one object. These are turnover days,
 * shipped and gifted quantities, money and costs, allowance and fixed costs, and purchased,
 * gifted-in and other incoming quantities and money. Every value is a BigDecimal that starts as
 * null and is only stored and returned. No margin, total or ratio is calculated here, so code that
 * reads these figures must combine the parts and handle missing ones itself.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Final and Serializable with no declared serialVersionUID, so Java derives the serialization
 * identity from the fields; adding or changing one makes older serialized instances unreadable.
 */
public final class CategoryAnalyseProfitVo implements Serializable {
	
	//周转天数
	private BigDecimal turnoverDay;
	//出货件数
	private BigDecimal shipLuQty;
	//出货金额
	private BigDecimal shipMoney;
	//竞品赠送津贴费用
	private BigDecimal allowanceMoney;
	//赠送件数
	private BigDecimal giftLuQty;
	//赠送金额
	private BigDecimal giftMoney;
	//产品出货成本
	private BigDecimal shipCost;
	//产品赠送成本
	private BigDecimal giftCost;
	//单品固定费用
	private BigDecimal unitFixedCost;
	//采购件数
	private BigDecimal purchaseLuQty;
	//采购金额
	private BigDecimal purchaseMoney;
	//赠送品件数
	private BigDecimal giftInLuQty;
	//其他件数
	private BigDecimal totalOtherInLuQty;
	//其他金额
	private BigDecimal totalOtherInMoney;
	
	public BigDecimal getAllowanceMoney() {
		return allowanceMoney;
	}
	public BigDecimal getGiftCost() {
		return giftCost;
	}
	public BigDecimal getGiftInLuQty() {
		return giftInLuQty;
	}
	public BigDecimal getGiftLuQty() {
		return giftLuQty;
	}
	public BigDecimal getGiftMoney() {
		return giftMoney;
	}
	public BigDecimal getPurchaseLuQty() {
		return purchaseLuQty;
	}
	public BigDecimal getPurchaseMoney() {
		return purchaseMoney;
	}
	/**
	 * Ship and gift costs are kept apart from shipped and gifted money. Nothing here subtracts one
	 * from the other, so a profit figure must be worked out by the reader.
	 */
	public BigDecimal getShipCost() {
		return shipCost;
	}
	public BigDecimal getShipLuQty() {
		return shipLuQty;
	}
	public BigDecimal getShipMoney() {
		return shipMoney;
	}
	public BigDecimal getTotalOtherInLuQty() {
		return totalOtherInLuQty;
	}
	/**
	 * The other-incoming money is set independently of its quantity, as the purchase pair is, so
	 * each pair can disagree unless the filling code keeps it matched.
	 */
	public BigDecimal getTotalOtherInMoney() {
		return totalOtherInMoney;
	}
	/**
	 * turnoverDay is a BigDecimal like the amounts, so it may hold fractional days, and nothing
	 * rounds it here.
	 */
	public BigDecimal getTurnoverDay() {
		return turnoverDay;
	}
	public BigDecimal getUnitFixedCost() {
		return unitFixedCost;
	}
	public void setAllowanceMoney(BigDecimal allowanceMoney) {
		this.allowanceMoney = allowanceMoney;
	}
	public void setGiftCost(BigDecimal giftCost) {
		this.giftCost = giftCost;
	}
	public void setGiftInLuQty(BigDecimal giftInLuQty) {
		this.giftInLuQty = giftInLuQty;
	}
	public void setGiftLuQty(BigDecimal giftLuQty) {
		this.giftLuQty = giftLuQty;
	}
	public void setGiftMoney(BigDecimal giftMoney) {
		this.giftMoney = giftMoney;
	}
	public void setPurchaseLuQty(BigDecimal purchaseLuQty) {
		this.purchaseLuQty = purchaseLuQty;
	}
	public void setPurchaseMoney(BigDecimal purchaseMoney) {
		this.purchaseMoney = purchaseMoney;
	}
	public void setShipCost(BigDecimal shipCost) {
		this.shipCost = shipCost;
	}
	public void setShipLuQty(BigDecimal shipLuQty) {
		this.shipLuQty = shipLuQty;
	}
	public void setShipMoney(BigDecimal shipMoney) {
		this.shipMoney = shipMoney;
	}
	public void setTotalOtherInLuQty(BigDecimal totalOtherInLuQty) {
		this.totalOtherInLuQty = totalOtherInLuQty;
	}
	public void setTotalOtherInMoney(BigDecimal totalOtherInMoney) {
		this.totalOtherInMoney = totalOtherInMoney;
	}
	public void setTurnoverDay(BigDecimal turnoverDay) {
		this.turnoverDay = turnoverDay;
	}
	public void setUnitFixedCost(BigDecimal unitFixedCost) {
		this.unitFixedCost = unitFixedCost;
	}	
}
