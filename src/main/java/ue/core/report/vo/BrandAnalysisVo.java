/*
 * Gathers the figures of a brand analysis: stock, purchase, sales, return, gift, cost and fee
 * amounts, rates and day counts, plus a goods price list and customer, goods and salesperson row
 * lists. Many amounts come in pairs, a base field and an ex-prefixed counterpart, and each
 * accessor reads or writes only one of them, so setting one never updates the other. No field has
 * an initial value and no accessor computes, checks or copies anything, so an unset figure reads
 * as null. Serializing an instance also serializes the stored lists.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import ue.core.bas.entity.GoodsPrice;

/**
 * 品牌分析列表
 * @category 报表
 */
public final class BrandAnalysisVo implements Serializable {

	/** 商品价格列表 */
	private List<GoodsPrice> goodsPrices;
	/** 当前库存 */
	private BigDecimal stockQty;
	/** 库存占比 */
	private BigDecimal stockRate;
	/** 最后采购价 */
	private BigDecimal lastPurchasePrice;
	/** 商品成本价 */
	private BigDecimal goodsCostPrice;
	/** 销售订单额(未提交，审核中，审核拒绝) */
	private BigDecimal saleOrderMoney;
	/** 销售补差价(审核通过)  */
	private BigDecimal saleAllowancesMoney;
	/** 销售退货额(审核通过)  */
	private BigDecimal saleReturnMoney;
	/** 销售成本额(审核通过)  */
	private BigDecimal saleCostMoney;
	/** 退货成本额(审核通过)  */
	private BigDecimal returnCostMoney;
	/** 赠送成本额(审核通过)  */
	private BigDecimal giftCostMoney;
	/** 审核通过费用 */
	private BigDecimal approvedFeeMoney;
	/** 审核中费用 */
	private BigDecimal unFinishedFeeMoney;
	
	/** 已申请/审核通过厂家费用金额  */
	private BigDecimal approvedFeeFactoryMoney;
	/** 已理赔的厂家费用金额  */
	private BigDecimal approvedFactoryFeeMoney;
	/** 费用审批中没审核通过的厂家费用金额  */
	private BigDecimal unFinishedFactoryFeeMoney;
	/** 已支出的内部费用金额 */
	private BigDecimal innerFeeMoney;

	/** 品牌件赠送金额 */
	private BigDecimal exgiftMoney;
	/** 总销售成本金额汇总 */
	private BigDecimal exshipCost;
	/** 赠送成本额汇总 */
	private BigDecimal exgiftCost;
	/** 单品固定费用 */
	private BigDecimal exunitFixedCost;
	/** 客户填报采购金额  */
	private BigDecimal billingPurchaseMoney;
	/** 采购订单额 */
	private BigDecimal purchaseOrderMoney;
	/** 采购计划/供货商采购金额 */
	private BigDecimal purchasePlanMoney;
	/** 采购总额 */
	private BigDecimal purchaseTotalMoney;
	/** 采购入库额 */
	private BigDecimal purchaseInMoney;
	/** 采购退货额(审核通过)  */
	private BigDecimal returnPurchaseMoney;
	/** 库存额 */
	private BigDecimal stockMoney;
	/** 滞销数 */
	private BigDecimal unsalableQty;
	/** 滞销额 */
	private BigDecimal unsalableMoney;
	/** 滞销率 */
	private BigDecimal unsalableRate;
	/** 平均成本 */
	private BigDecimal aveCost;
	/** 周转天数 */
	private BigDecimal turnoverDay;
	/** 可售天数 */
	private BigDecimal marketableDay;
	/** 退货率 */
	private BigDecimal returnRate;
	/** 商品采购额 */
	private BigDecimal goodsPurchasePrice;
	/** 销售额 */
	private BigDecimal salePurityMoney;
	/** 预提费用 */
	private BigDecimal prepayFeeMoney;
	/** 已支付厂家费用 */
	private BigDecimal paidFactoryFeeMoney;
	
	/** 所有指定客户列表 */
	private List<SaleReportVo> customerLists;
	/** 达标客户数 */
	private BigDecimal customerAchieveNums;
	/** 目标客户覆盖率 */
	private BigDecimal customerCoverRate;
	
	/** 审核中费用（非进销存损耗） */
	private BigDecimal unFinishedInnerFeeMoney;
	
	/* 汇率 */
	
	/** 销售订单额(未提交，审核中，审核拒绝) */
	private BigDecimal exsaleOrderMoney;
	/** 销售补差价(审核通过)  */
	private BigDecimal exsaleAllowancesMoney;
	/** 销售退货额(审核通过)  */
	private BigDecimal exsaleReturnMoney;
	/** 销售成本额(审核通过)  */
	private BigDecimal exsaleCostMoney;
	/** 退货成本额(审核通过)  */
	private BigDecimal exreturnCostMoney;
	/** 赠送成本额(审核通过)  */
	private BigDecimal exgiftCostMoney;
	/** 审核通过费用 */
	private BigDecimal exapprovedFeeMoney;
	/** 审核中费用 */
	private BigDecimal exunFinishedFeeMoney;
	
	/** 已申请/审核通过厂家费用金额  */
	private BigDecimal exapprovedFeeFactoryMoney;
	/** 已理赔的厂家费用金额  */
	private BigDecimal exapprovedFactoryFeeMoney;
	/** 费用审批中没审核通过的厂家费用金额  */
	private BigDecimal exunFinishedFactoryFeeMoney;
	/** 已支出的内部费用金额 */
	private BigDecimal exinnerFeeMoney;
	/** 审核中费用（非进销存损耗） */
	private BigDecimal exunFinishedInnerFeeMoney;
	
	/** 品牌件流水数量  */
	private BigDecimal shipLuQty;
	/** 品牌件销量 */
	private BigDecimal shipMoney;
	/** 补差 */
	private BigDecimal allowanceMoney;
	/** 品牌件赠送流水数量  */
	private BigDecimal giftLuQty;
	/** 品牌件赠送金额 */
	private BigDecimal giftMoney;
	/** 总销售成本金额汇总 */
	private BigDecimal shipCost;
	/** 赠送成本额汇总 */
	private BigDecimal giftCost;
	/** 单品固定费用 */
	private BigDecimal unitFixedCost;
	
	/* 汇率 */
	
	/** 品牌件流水数量 */
	private BigDecimal exshipLuQty;
	/** 品牌件销量 */
	private BigDecimal exshipMoney;
	/** 补差 */
	private BigDecimal exallowanceMoney;
	/** 品牌件赠送流水数量  */
	private BigDecimal exgiftLuQty;
	
	/** 商品销售列表 */
	private List<SaleReportVo> goodsLists;
	/** 业务员销售列表 */
	private List<SaleReportVo> salemanLists;

	/** 应收款 */
	private BigDecimal payableMoney;
	/** 退货金额 */
	private BigDecimal returnMoney;
	/** 退货量 */
	private BigDecimal returnQty;
	
	/**
	 * Brand-level price difference; distinct from saleAllowancesMoney, which its field comment
	 * ties to approved sales allowances, and neither is derived from the other.
	 */
	public BigDecimal getAllowanceMoney() {
		return allowanceMoney;
	}

	/**
	 * Claimed factory fees; the name differs from approvedFeeFactoryMoney only in word order, yet
	 * per the field comments that one holds applied or approved factory fees, so pick the getter
	 * carefully.
	 */
	public BigDecimal getApprovedFactoryFeeMoney() {
		return approvedFactoryFeeMoney;
	}


	public BigDecimal getApprovedFeeFactoryMoney() {
		return approvedFeeFactoryMoney;
	}


	/**
	 * Approved fees only; fees still in approval sit in unFinishedFeeMoney, and no total of the
	 * two is kept.
	 */
	public BigDecimal getApprovedFeeMoney() {
		return approvedFeeMoney;
	}

	/**
	 * Average cost is stored, not worked out from stock or purchase amounts, so keeping it in line
	 * with stockMoney and stockQty rests with whoever sets it.
	 */
	public BigDecimal getAveCost() {
		return aveCost;
	}

	/**
	 * Customer-reported purchase amount, kept apart from the order, plan, inbound and total
	 * purchase amounts.
	 */
	public BigDecimal getBillingPurchaseMoney() {
		return billingPurchaseMoney;
	}

	/**
	 * A count of customers held as BigDecimal, so a fractional value is not rejected.
	 */
	public BigDecimal getCustomerAchieveNums() {
		return customerAchieveNums;
	}

	/**
	 * Target customer coverage is stored with whatever scale the caller used; it is not
	 * recalculated from customerLists or customerAchieveNums.
	 */
	public BigDecimal getCustomerCoverRate() {
		return customerCoverRate;
	}

	/**
	 * Returns the list object itself, so changes a caller makes to it show up in this report.
	 */
	public List<SaleReportVo> getCustomerLists() {
		return customerLists;
	}

	/**
	 * Counterpart of allowanceMoney; reading it never falls back to the base value when null.
	 */
	public BigDecimal getExallowanceMoney() {
		return exallowanceMoney;
	}

	public BigDecimal getExapprovedFactoryFeeMoney() {
		return exapprovedFactoryFeeMoney;
	}

	/**
	 * Counterpart of approvedFeeFactoryMoney; as with the base pair, exapprovedFactoryFeeMoney
	 * differs from it only in word order.
	 */
	public BigDecimal getExapprovedFeeFactoryMoney() {
		return exapprovedFeeFactoryMoney;
	}

	public BigDecimal getExapprovedFeeMoney() {
		return exapprovedFeeMoney;
	}

	/**
	 * Counterpart of giftCost, declared among the base fields rather than under the exchange-rate
	 * heading, as are exgiftMoney, exshipCost and exunitFixedCost.
	 */
	public BigDecimal getExgiftCost() {
		return exgiftCost;
	}

	/**
	 * Counterpart of giftCostMoney, not of giftCost; the two gift-cost figures and their
	 * counterparts are four separate fields.
	 */
	public BigDecimal getExgiftCostMoney() {
		return exgiftCostMoney;
	}

	/**
	 * Counterpart of giftLuQty, a quantity placed under the second exchange-rate heading among
	 * amounts.
	 */
	public BigDecimal getExgiftLuQty() {
		return exgiftLuQty;
	}

	public BigDecimal getExgiftMoney() {
		return exgiftMoney;
	}

	public BigDecimal getExinnerFeeMoney() {
		return exinnerFeeMoney;
	}

	public BigDecimal getExreturnCostMoney() {
		return exreturnCostMoney;
	}

	/**
	 * Counterpart of saleAllowancesMoney, separate from exallowanceMoney.
	 */
	public BigDecimal getExsaleAllowancesMoney() {
		return exsaleAllowancesMoney;
	}

	public BigDecimal getExsaleCostMoney() {
		return exsaleCostMoney;
	}

	/**
	 * Counterpart of saleOrderMoney, which by its field comment covers orders not submitted, in
	 * approval or rejected, not approved ones.
	 */
	public BigDecimal getExsaleOrderMoney() {
		return exsaleOrderMoney;
	}

	public BigDecimal getExsaleReturnMoney() {
		return exsaleReturnMoney;
	}

	/**
	 * Counterpart of shipCost, a field separate from exsaleCostMoney.
	 */
	public BigDecimal getExshipCost() {
		return exshipCost;
	}

	public BigDecimal getExshipLuQty() {
		return exshipLuQty;
	}

	public BigDecimal getExshipMoney() {
		return exshipMoney;
	}

	public BigDecimal getExunFinishedFactoryFeeMoney() {
		return exunFinishedFactoryFeeMoney;
	}

	public BigDecimal getExunFinishedFeeMoney() {
		return exunFinishedFeeMoney;
	}

	/**
	 * Counterpart of unFinishedInnerFeeMoney, kept apart from exunFinishedFeeMoney; neither is
	 * folded into the other here.
	 */
	public BigDecimal getExunFinishedInnerFeeMoney() {
		return exunFinishedInnerFeeMoney;
	}

	public BigDecimal getExunitFixedCost() {
		return exunitFixedCost;
	}

	/**
	 * Summed gift cost, a field apart from giftCostMoney, the approved gift cost; nothing here
	 * keeps the two equal.
	 */
	public BigDecimal getGiftCost() {
		return giftCost;
	}

	public BigDecimal getGiftCostMoney() {
		return giftCostMoney;
	}

	/**
	 * Gift flow quantity is held apart from giftMoney; no unit price is derived from the pair.
	 */
	public BigDecimal getGiftLuQty() {
		return giftLuQty;
	}

	public BigDecimal getGiftMoney() {
		return giftMoney;
	}

	/**
	 * Cost price and lastPurchasePrice are independent fields; neither is used to fill the other.
	 */
	public BigDecimal getGoodsCostPrice() {
		return goodsCostPrice;
	}

	/**
	 * Returns the stored goods rows list itself, uncopied; it stays null until setGoodsLists runs.
	 */
	public List<SaleReportVo> getGoodsLists() {
		return goodsLists;
	}

	/**
	 * Returns the GoodsPrice list as stored; null when none was set, not an empty list.
	 */
	public List<GoodsPrice> getGoodsPrices() {
		return goodsPrices;
	}

	public BigDecimal getGoodsPurchasePrice() {
		return goodsPurchasePrice;
	}

	/**
	 * Inner fees already paid out, held apart from the factory fee fields and from
	 * unFinishedInnerFeeMoney.
	 */
	public BigDecimal getInnerFeeMoney() {
		return innerFeeMoney;
	}

	public BigDecimal getLastPurchasePrice() {
		return lastPurchasePrice;
	}

	/**
	 * Days held as BigDecimal, so fractional days pass through unchanged; nothing here derives
	 * them from stock and sales.
	 */
	public BigDecimal getMarketableDay() {
		return marketableDay;
	}

	/**
	 * Paid factory fees, a field separate from the claimed and applied factory fee amounts.
	 */
	public BigDecimal getPaidFactoryFeeMoney() {
		return paidFactoryFeeMoney;
	}

	/**
	 * Receivable amount, a field apart from salePurityMoney and the other sales amounts.
	 */
	public BigDecimal getPayableMoney() {
		return payableMoney;
	}

	/**
	 * Accrued fee amount, stored without reference to any approved or in-approval fee field.
	 */
	public BigDecimal getPrepayFeeMoney() {
		return prepayFeeMoney;
	}

	public BigDecimal getPurchaseInMoney() {
		return purchaseInMoney;
	}

	public BigDecimal getPurchaseOrderMoney() {
		return purchaseOrderMoney;
	}

	public BigDecimal getPurchasePlanMoney() {
		return purchasePlanMoney;
	}

	/**
	 * Total purchase amount is set directly; it is not summed from the order, plan, inbound or
	 * reported amounts.
	 */
	public BigDecimal getPurchaseTotalMoney() {
		return purchaseTotalMoney;
	}

	public BigDecimal getReturnCostMoney() {
		return returnCostMoney;
	}

	/**
	 * returnMoney and returnQty are plain fields beside saleReturnMoney; none is derived from
	 * another here.
	 */
	public BigDecimal getReturnMoney() {
		return returnMoney;
	}

	/**
	 * Approved purchase returns, distinct from sales returns in saleReturnMoney and returnMoney.
	 */
	public BigDecimal getReturnPurchaseMoney() {
		return returnPurchaseMoney;
	}

	public BigDecimal getReturnQty() {
		return returnQty;
	}

	/**
	 * Return rate is stored with no range or scale check, so whether a quarter is 0.25 or 25 is
	 * decided by the caller.
	 */
	public BigDecimal getReturnRate() {
		return returnRate;
	}


	public BigDecimal getSaleAllowancesMoney() {
		return saleAllowancesMoney;
	}


	public BigDecimal getSaleCostMoney() {
		return saleCostMoney;
	}


	/**
	 * Covers orders not submitted, in approval or rejected per its field comment, so it is not the
	 * approved sales amount.
	 */
	public BigDecimal getSaleOrderMoney() {
		return saleOrderMoney;
	}


	/**
	 * Sales amount kept apart from saleOrderMoney and the return amounts; no net figure is
	 * computed here.
	 */
	public BigDecimal getSalePurityMoney() {
		return salePurityMoney;
	}


	public BigDecimal getSaleReturnMoney() {
		return saleReturnMoney;
	}


	/**
	 * Returns the salesperson rows list itself; callers that edit it change this report's
	 * contents.
	 */
	public List<SaleReportVo> getSalemanLists() {
		return salemanLists;
	}


	/**
	 * Summed sales cost, separate from saleCostMoney, the approved sales cost.
	 */
	public BigDecimal getShipCost() {
		return shipCost;
	}


	/**
	 * Flow quantity and shipMoney are separate fields; no price per unit is derived from them.
	 */
	public BigDecimal getShipLuQty() {
		return shipLuQty;
	}


	public BigDecimal getShipMoney() {
		return shipMoney;
	}


	/**
	 * Stock amount, stockQty and stockRate are set one by one; none is recomputed when another
	 * changes.
	 */
	public BigDecimal getStockMoney() {
		return stockMoney;
	}


	public BigDecimal getStockQty() {
		return stockQty;
	}


	public BigDecimal getStockRate() {
		return stockRate;
	}


	/**
	 * Turnover days, like marketableDay, is a stored BigDecimal and may hold fractions.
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

	/**
	 * Fees in approval that its field comment marks as excluding stock losses; unFinishedFeeMoney
	 * is stored separately and not adjusted with it.
	 */
	public BigDecimal getUnFinishedInnerFeeMoney() {
		return unFinishedInnerFeeMoney;
	}

	/**
	 * Per-item fixed cost, whose counterpart exunitFixedCost is declared among the base fields.
	 */
	public BigDecimal getUnitFixedCost() {
		return unitFixedCost;
	}

	public BigDecimal getUnsalableMoney() {
		return unsalableMoney;
	}

	public BigDecimal getUnsalableQty() {
		return unsalableQty;
	}

	/**
	 * Unsalable rate is stored as given and not worked out from unsalableMoney and stockMoney.
	 */
	public BigDecimal getUnsalableRate() {
		return unsalableRate;
	}

	/**
	 * Each setter below stores its argument as is, null included, and touches no other field, so a
	 * base figure and its ex-prefixed counterpart must be set separately.
	 */
	public void setAllowanceMoney(BigDecimal allowanceMoney) {
		this.allowanceMoney = allowanceMoney;
	}

	public void setApprovedFactoryFeeMoney(BigDecimal approvedFactoryFeeMoney) {
		this.approvedFactoryFeeMoney = approvedFactoryFeeMoney;
	}

	public void setApprovedFeeFactoryMoney(BigDecimal approvedFeeFactoryMoney) {
		this.approvedFeeFactoryMoney = approvedFeeFactoryMoney;
	}

	public void setApprovedFeeMoney(BigDecimal approvedFeeMoney) {
		this.approvedFeeMoney = approvedFeeMoney;
	}

	public void setAveCost(BigDecimal aveCost) {
		this.aveCost = aveCost;
	}

	public void setBillingPurchaseMoney(BigDecimal billingPurchaseMoney) {
		this.billingPurchaseMoney = billingPurchaseMoney;
	}

	public void setCustomerAchieveNums(BigDecimal customerAchieveNums) {
		this.customerAchieveNums = customerAchieveNums;
	}

	public void setCustomerCoverRate(BigDecimal customerCoverRate) {
		this.customerCoverRate = customerCoverRate;
	}

	/**
	 * Keeps the caller's list reference without copying; later changes to that list change this
	 * report.
	 */
	public void setCustomerLists(List<SaleReportVo> customerLists) {
		this.customerLists = customerLists;
	}

	public void setExallowanceMoney(BigDecimal exallowanceMoney) {
		this.exallowanceMoney = exallowanceMoney;
	}

	public void setExapprovedFactoryFeeMoney(BigDecimal exapprovedFactoryFeeMoney) {
		this.exapprovedFactoryFeeMoney = exapprovedFactoryFeeMoney;
	}

	public void setExapprovedFeeFactoryMoney(BigDecimal exapprovedFeeFactoryMoney) {
		this.exapprovedFeeFactoryMoney = exapprovedFeeFactoryMoney;
	}

	public void setExapprovedFeeMoney(BigDecimal exapprovedFeeMoney) {
		this.exapprovedFeeMoney = exapprovedFeeMoney;
	}

	public void setExgiftCost(BigDecimal exgiftCost) {
		this.exgiftCost = exgiftCost;
	}

	public void setExgiftCostMoney(BigDecimal exgiftCostMoney) {
		this.exgiftCostMoney = exgiftCostMoney;
	}

	public void setExgiftLuQty(BigDecimal exgiftLuQty) {
		this.exgiftLuQty = exgiftLuQty;
	}

	public void setExgiftMoney(BigDecimal exgiftMoney) {
		this.exgiftMoney = exgiftMoney;
	}

	public void setExinnerFeeMoney(BigDecimal exinnerFeeMoney) {
		this.exinnerFeeMoney = exinnerFeeMoney;
	}

	public void setExreturnCostMoney(BigDecimal exreturnCostMoney) {
		this.exreturnCostMoney = exreturnCostMoney;
	}

	public void setExsaleAllowancesMoney(BigDecimal exsaleAllowancesMoney) {
		this.exsaleAllowancesMoney = exsaleAllowancesMoney;
	}

	public void setExsaleCostMoney(BigDecimal exsaleCostMoney) {
		this.exsaleCostMoney = exsaleCostMoney;
	}

	public void setExsaleOrderMoney(BigDecimal exsaleOrderMoney) {
		this.exsaleOrderMoney = exsaleOrderMoney;
	}

	public void setExsaleReturnMoney(BigDecimal exsaleReturnMoney) {
		this.exsaleReturnMoney = exsaleReturnMoney;
	}

	public void setExshipCost(BigDecimal exshipCost) {
		this.exshipCost = exshipCost;
	}

	public void setExshipLuQty(BigDecimal exshipLuQty) {
		this.exshipLuQty = exshipLuQty;
	}

	public void setExshipMoney(BigDecimal exshipMoney) {
		this.exshipMoney = exshipMoney;
	}

	public void setExunFinishedFactoryFeeMoney(BigDecimal exunFinishedFactoryFeeMoney) {
		this.exunFinishedFactoryFeeMoney = exunFinishedFactoryFeeMoney;
	}

	public void setExunFinishedFeeMoney(BigDecimal exunFinishedFeeMoney) {
		this.exunFinishedFeeMoney = exunFinishedFeeMoney;
	}

	public void setExunFinishedInnerFeeMoney(BigDecimal exunFinishedInnerFeeMoney) {
		this.exunFinishedInnerFeeMoney = exunFinishedInnerFeeMoney;
	}

	public void setExunitFixedCost(BigDecimal exunitFixedCost) {
		this.exunitFixedCost = exunitFixedCost;
	}

	public void setGiftCost(BigDecimal giftCost) {
		this.giftCost = giftCost;
	}

	public void setGiftCostMoney(BigDecimal giftCostMoney) {
		this.giftCostMoney = giftCostMoney;
	}

	public void setGiftLuQty(BigDecimal giftLuQty) {
		this.giftLuQty = giftLuQty;
	}

	public void setGiftMoney(BigDecimal giftMoney) {
		this.giftMoney = giftMoney;
	}

	public void setGoodsCostPrice(BigDecimal goodsCostPrice) {
		this.goodsCostPrice = goodsCostPrice;
	}

	/**
	 * Stores the goods rows list by reference, like the other list setters.
	 */
	public void setGoodsLists(List<SaleReportVo> goodsLists) {
		this.goodsLists = goodsLists;
	}

	/**
	 * Passing null clears the price list; nothing substitutes an empty list.
	 */
	public void setGoodsPrices(List<GoodsPrice> goodsPrices) {
		this.goodsPrices = goodsPrices;
	}

	public void setGoodsPurchasePrice(BigDecimal goodsPurchasePrice) {
		this.goodsPurchasePrice = goodsPurchasePrice;
	}

	public void setInnerFeeMoney(BigDecimal innerFeeMoney) {
		this.innerFeeMoney = innerFeeMoney;
	}

	public void setLastPurchasePrice(BigDecimal lastPurchasePrice) {
		this.lastPurchasePrice = lastPurchasePrice;
	}

	public void setMarketableDay(BigDecimal marketableDay) {
		this.marketableDay = marketableDay;
	}

	public void setPaidFactoryFeeMoney(BigDecimal paidFactoryFeeMoney) {
		this.paidFactoryFeeMoney = paidFactoryFeeMoney;
	}

	public void setPayableMoney(BigDecimal payableMoney) {
		this.payableMoney = payableMoney;
	}

	public void setPrepayFeeMoney(BigDecimal prepayFeeMoney) {
		this.prepayFeeMoney = prepayFeeMoney;
	}

	public void setPurchaseInMoney(BigDecimal purchaseInMoney) {
		this.purchaseInMoney = purchaseInMoney;
	}

	public void setPurchaseOrderMoney(BigDecimal purchaseOrderMoney) {
		this.purchaseOrderMoney = purchaseOrderMoney;
	}

	public void setPurchasePlanMoney(BigDecimal purchasePlanMoney) {
		this.purchasePlanMoney = purchasePlanMoney;
	}

	public void setPurchaseTotalMoney(BigDecimal purchaseTotalMoney) {
		this.purchaseTotalMoney = purchaseTotalMoney;
	}

	public void setReturnCostMoney(BigDecimal returnCostMoney) {
		this.returnCostMoney = returnCostMoney;
	}

	public void setReturnMoney(BigDecimal returnMoney) {
		this.returnMoney = returnMoney;
	}

	public void setReturnPurchaseMoney(BigDecimal returnPurchaseMoney) {
		this.returnPurchaseMoney = returnPurchaseMoney;
	}

	public void setReturnQty(BigDecimal returnQty) {
		this.returnQty = returnQty;
	}

	public void setReturnRate(BigDecimal returnRate) {
		this.returnRate = returnRate;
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

	public void setSalePurityMoney(BigDecimal salePurityMoney) {
		this.salePurityMoney = salePurityMoney;
	}

	public void setSaleReturnMoney(BigDecimal saleReturnMoney) {
		this.saleReturnMoney = saleReturnMoney;
	}

	/**
	 * Stores the salesperson list by reference; null is accepted.
	 */
	public void setSalemanLists(List<SaleReportVo> salemanLists) {
		this.salemanLists = salemanLists;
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

	public void setStockMoney(BigDecimal stockMoney) {
		this.stockMoney = stockMoney;
	}

	public void setStockQty(BigDecimal stockQty) {
		this.stockQty = stockQty;
	}

	public void setStockRate(BigDecimal stockRate) {
		this.stockRate = stockRate;
	}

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

	public void setUnitFixedCost(BigDecimal unitFixedCost) {
		this.unitFixedCost = unitFixedCost;
	}

	public void setUnsalableMoney(BigDecimal unsalableMoney) {
		this.unsalableMoney = unsalableMoney;
	}

	public void setUnsalableQty(BigDecimal unsalableQty) {
		this.unsalableQty = unsalableQty;
	}

	/**
	 * Accepts any value, negatives and null included, since no range is enforced.
	 */
	public void setUnsalableRate(BigDecimal unsalableRate) {
		this.unsalableRate = unsalableRate;
	}
}
