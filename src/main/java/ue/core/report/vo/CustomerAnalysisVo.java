/*
 * Gathers the whole set of figures for a customer analysis report in one object: sales, return and
 * cost amounts, fees in several states, a parallel set of ex-prefixed amounts, credit and balance
 * figures, behaviour rates and averages, and four lists of detail rows. It has no logic beyond one
 * getter and one setter per field, so the code that builds it decides which fields are filled and
 * how each value is derived; a field it skips stays null. Many behaviour fields repeat
 * CustomerAnalysisBehaviorVo by name and type, but nothing copies values between the two classes.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/** 客户分析实体 */
public final class CustomerAnalysisVo implements Serializable {
	/**
	 * The two customer counts are boxed Integer; an unset value is null and throws
	 * NullPointerException if unboxed to int.
	 */
	private Integer orderCustomerNum;// 有订货客户数
	private Integer visitCustomerNum;// 有拜访客户数
    /**
     * The sale, allowance, return and cost amounts are independent inputs. No net sales or margin
     * is computed here, so code that needs one must combine them itself and handle null for any
     * field left unset.
     */
    private BigDecimal saleOrderMoney;// '销售金额（元）'
    private BigDecimal saleAllowancesMoney;// '让利金额（元）'
    private BigDecimal saleReturnMoney;// '退货金额（元）'
    private BigDecimal saleCostMoney;// '销售成本（元）'
    private BigDecimal returnCostMoney;// '退货成本（元）'
    private BigDecimal giftCostMoney;// '送货成本（元）'
    
    /**
     * approvedFeeMoney, unFinishedFeeMoney and innerFeeMoney are stored separately with no total
     * field. unFinishedInnerFeeMoney below is another independent figure, and this class does not
     * add it into innerFeeMoney.
     */
    private BigDecimal approvedFeeMoney;// '已审批未付（期间）'
    private BigDecimal unFinishedFeeMoney;// '费用未审批（期间）'
    private BigDecimal innerFeeMoney;// '内部费用（期间）'
    
    /**
     * customerLists and goodsLists both hold SaleReportVo rows. Each setter keeps the list object
     * passed in, so adding to or clearing that list afterwards changes what the getter returns.
     */
    private List<SaleReportVo> customerLists ;// 客户分析list
    /**
     * customerCoverRate is supplied from outside and is not derived from customerAchieveNums or
     * enabledCustomerNums.
     */
    private BigDecimal customerAchieveNums;// '客户达成数（期间）'
    private BigDecimal customerCoverRate;// '客户覆盖率（期间）'
    private BigDecimal unFinishedInnerFeeMoney; // 未审批完的内部费用金额
    
	/**
	 * Each ex-prefixed field pairs with the unprefixed field named after the prefix, for example
	 * exsaleOrderMoney with saleOrderMoney. Each pair is set independently, so filling one never
	 * fills the other.
	 */
	private BigDecimal exsaleOrderMoney;// '销售金额（元）'（排除前三个月）
    private BigDecimal exsaleAllowancesMoney;// '让利金额（元）'（排除前三个月）
    private BigDecimal exsaleReturnMoney; //  '退货金额（元）'（排除前三个月）
    private BigDecimal exsaleCostMoney;// '销售成本（元）'（排除前三个月）
    private BigDecimal exreturnCostMoney;// '退货成本（元）'（排除前三个月）
    private BigDecimal exgiftCostMoney;// '送货成本（元）'（排除前三个月）
    
    private BigDecimal exapprovedFeeMoney;// '已审批未付（期间）'（排除前三个月）
    private BigDecimal exunFinishedFeeMoney;//'费用未审批（期间）'（排除前三个月）
    private BigDecimal exinnerFeeMoney;// '内部费用（期间）'（排除前三个月）
    private BigDecimal exunFinishedInnerFeeMoney; // 未审批完的内部费用金额（排除前三个月）
	
    private BigDecimal overdueMoney;// '逾期未收款（即时）'
    
    /**
     * enabledCustomerNums is a count held as BigDecimal, unlike the Integer counts at the top of
     * the class, so comparing the two needs a conversion.
     */
    private BigDecimal enabledCustomerNums;// '有效客户数（即时）'
    
    private List<SaleReportVo> goodsLists ;// 商品分析list
    
	/**
	 * orderNum and orderTotalNum are separate Integer fields; neither is computed from the other
	 * or from the row lists.
	 */
	private Integer orderNum;// 订单数量（投入）
	private BigDecimal maxTotalMoney;// 最大订单金额
	/**
	 * paidFeeMoney is a plain amount, and its rows are kept in paidFeeDetail. The class does not
	 * sum that list, so an empty or null list leaves this figure unchanged.
	 */
	private BigDecimal paidFeeMoney;// '实付费用（期间）'
	private BigDecimal factoryMoney;// '厂方返利（期间）实收（即收即用）'

	/**
	 * exdiscountMoney pairs with discountMoney, which is declared further down. Where a field is
	 * declared has no effect on how it is stored or read.
	 */
	private BigDecimal exdiscountMoney;// '折扣（元）'（排除前三个月）
	private BigDecimal expaidFeeMoney;// '实付费用（期间）'（排除前三个月）
	private BigDecimal exfactoryMoney;// '厂方返利（期间）实收（即收即用）'（排除前三个月）
	/**
	 * shippedOrderMoney and finishedOrderMoney sit beside billingOrderMoney and signedOrderMoney
	 * further down. All four are stored independently, and no ordering between them or total of
	 * them is enforced.
	 */
	private BigDecimal shippedOrderMoney;// 已发货订单额
	private BigDecimal finishedOrderMoney;//  已签收订单额
	private BigDecimal preBalance;//  预收货款（即时）
	/**
	 * The credit fields are stored as given. creditDays is a BigDecimal, so a fractional value
	 * such as 30.5 is accepted, and no check relates it to creditLimitMoney or overdueMoney.
	 */
	private BigDecimal creditLimitMoney;// 信用额度（即时）
	private BigDecimal creditDays;// '信用账期（即时）'
	/**
	 * customerSettlement is the only String among the figures; whoever fills it sets its format,
	 * and nothing here parses it.
	 */
	private String customerSettlement;// 账单结算周期
	private BigDecimal customerSettleDate;// 客户结算日（周期内）
	private BigDecimal customerReceiptDate;// 回款天数（即可即用）
	/**
	 * approvedFeeDetail and paidFeeDetail hold FeeReportVo rows. As with the SaleReportVo lists,
	 * each setter keeps the caller's list and each getter returns it unchanged, null included.
	 */
	private List<FeeReportVo> approvedFeeDetail;//已审批未付费用
	private List<FeeReportVo> paidFeeDetail;//实付费用明细
	/**
	 * Rates are kept as supplied with no scaling or rounding, so whether a rate arrives as a
	 * fraction or as a percentage depends on the filling code.
	 */
	private BigDecimal visitRate;// 拜访完成率
	private BigDecimal dealRate;// 客户成交率
	private BigDecimal goodsDealNum;// 有成交商品数
	private BigDecimal totalGoodsNum;// 商品总数
	/**
	 * goodsCoverage is not computed from goodsDealNum and totalGoodsNum: with 12 of 40 goods dealt
	 * it still holds whatever was set, not 0.3.
	 */
	private BigDecimal goodsCoverage;// 商品覆盖率
	private BigDecimal billingOrderMoney;// 开票订单额
	private BigDecimal signedOrderMoney;// 签收订单额
	/**
	 * fillRate and goodsReturnRate do not depend on the order and return amounts beside them;
	 * changing returnOrderMoney leaves goodsReturnRate as it was.
	 */
	private BigDecimal fillRate;// 整单满足率
	private BigDecimal returnOrderNum;// 退货订单数
	private BigDecimal returnOrderMoney;// 退货订单额
	private BigDecimal goodsReturnRate;// 商品退货（含报损）率
	/**
	 * days, perOrderDays and perOrderMoney are stored rather than derived: 60 days over 4 orders
	 * leaves perOrderDays as set, not 15.
	 */
	private BigDecimal days;// 过滤统计天数
	private Integer orderTotalNum;// 订单总数
	private BigDecimal perOrderDays;// 单个订单交易平均天数
	private BigDecimal perOrderMoney;// 平均每单交易额（元）
	/**
	 * discountMoney pairs with exdiscountMoney above; both are plain stored amounts.
	 */
	private BigDecimal discountMoney; // 折扣金额
	/**
	 * The Date passed to setLastTradeDate is held as the same object, so later changes made to it
	 * show through getLastTradeDate.
	 */
	private Date lastTradeDate;// 最后交易日期
	private BigDecimal lastTradeMoney;// 最后交易金额
	
	/**
	 * totalMoney is not a sum of the sale amounts or of the list rows; it changes only through
	 * setTotalMoney.
	 */
	private BigDecimal totalMoney;// 交易总金额

	public List<FeeReportVo> getApprovedFeeDetail() {
		return approvedFeeDetail;
	}
	public BigDecimal getApprovedFeeMoney() {
		return approvedFeeMoney;
	}
	public BigDecimal getBillingOrderMoney() {
		return billingOrderMoney;
	}
	public BigDecimal getCreditDays() {
		return creditDays;
	}
	public BigDecimal getCreditLimitMoney() {
		return creditLimitMoney;
	}
	public BigDecimal getCustomerAchieveNums() {
		return customerAchieveNums;
	}
	public BigDecimal getCustomerCoverRate() {
		return customerCoverRate;
	}
	public List<SaleReportVo> getCustomerLists() {
		return customerLists;
	}
	public BigDecimal getCustomerReceiptDate() {
		return customerReceiptDate;
	}
	public BigDecimal getCustomerSettleDate() {
		return customerSettleDate;
	}
	public String getCustomerSettlement() {
		return customerSettlement;
	}
	public BigDecimal getDays() {
		return days;
	}
	public BigDecimal getDealRate() {
		return dealRate;
	}
	public BigDecimal getDiscountMoney() {
		return discountMoney;
	}
	public BigDecimal getEnabledCustomerNums() {
		return enabledCustomerNums;
	}
	
	public BigDecimal getExapprovedFeeMoney() {
		return exapprovedFeeMoney;
	}
	public BigDecimal getExdiscountMoney() {
		return exdiscountMoney;
	}
	public BigDecimal getExfactoryMoney() {
		return exfactoryMoney;
	}
	public BigDecimal getExgiftCostMoney() {
		return exgiftCostMoney;
	}
	public BigDecimal getExinnerFeeMoney() {
		return exinnerFeeMoney;
	}
	public BigDecimal getExpaidFeeMoney() {
		return expaidFeeMoney;
	}
	public BigDecimal getExreturnCostMoney() {
		return exreturnCostMoney;
	}
	public BigDecimal getExsaleAllowancesMoney() {
		return exsaleAllowancesMoney;
	}
	public BigDecimal getExsaleCostMoney() {
		return exsaleCostMoney;
	}
	public BigDecimal getExsaleOrderMoney() {
		return exsaleOrderMoney;
	}
	public BigDecimal getExsaleReturnMoney() {
		return exsaleReturnMoney;
	}
	public BigDecimal getExunFinishedFeeMoney() {
		return exunFinishedFeeMoney;
	}
	public BigDecimal getExunFinishedInnerFeeMoney() {
		return exunFinishedInnerFeeMoney;
	}
	public BigDecimal getFactoryMoney() {
		return factoryMoney;
	}
	public BigDecimal getFillRate() {
		return fillRate;
	}
	public BigDecimal getFinishedOrderMoney() {
		return finishedOrderMoney;
	}
	public BigDecimal getGiftCostMoney() {
		return giftCostMoney;
	}
	public BigDecimal getGoodsCoverage() {
		return goodsCoverage;
	}
	public BigDecimal getGoodsDealNum() {
		return goodsDealNum;
	}
	public List<SaleReportVo> getGoodsLists() {
		return goodsLists;
	}
	public BigDecimal getGoodsReturnRate() {
		return goodsReturnRate;
	}
	public BigDecimal getInnerFeeMoney() {
		return innerFeeMoney;
	}
	public Date getLastTradeDate() {
		return lastTradeDate;
	}
	public BigDecimal getLastTradeMoney() {
		return lastTradeMoney;
	}
	public BigDecimal getMaxTotalMoney() {
		return maxTotalMoney;
	}
	public Integer getOrderCustomerNum() {
		return orderCustomerNum;
	}
	public Integer getOrderNum() {
		return orderNum;
	}
	public Integer getOrderTotalNum() {
		return orderTotalNum;
	}
	public BigDecimal getOverdueMoney() {
		return overdueMoney;
	}
	public List<FeeReportVo> getPaidFeeDetail() {
		return paidFeeDetail;
	}
	public BigDecimal getPaidFeeMoney() {
		return paidFeeMoney;
	}
	public BigDecimal getPerOrderDays() {
		return perOrderDays;
	}
	public BigDecimal getPerOrderMoney() {
		return perOrderMoney;
	}
	public BigDecimal getPreBalance() {
		return preBalance;
	}
	public BigDecimal getReturnCostMoney() {
		return returnCostMoney;
	}
	public BigDecimal getReturnOrderMoney() {
		return returnOrderMoney;
	}
	public BigDecimal getReturnOrderNum() {
		return returnOrderNum;
	}
	public BigDecimal getSaleAllowancesMoney() {
		return saleAllowancesMoney;
	}
	public BigDecimal getSaleCostMoney() {
		return saleCostMoney;
	}
	/**
	 * Amounts return null when unset, so sum them only after a null check, because BigDecimal.add
	 * throws NullPointerException on a null argument.
	 */
	public BigDecimal getSaleOrderMoney() {
		return saleOrderMoney;
	}
	public BigDecimal getSaleReturnMoney() {
		return saleReturnMoney;
	}
	public BigDecimal getShippedOrderMoney() {
		return shippedOrderMoney;
	}
	public BigDecimal getSignedOrderMoney() {
		return signedOrderMoney;
	}
	
	public BigDecimal getTotalGoodsNum() {
		return totalGoodsNum;
	}
	
	
	public BigDecimal getTotalMoney() {
		return totalMoney;
	}
	public BigDecimal getUnFinishedFeeMoney() {
		return unFinishedFeeMoney;
	}
	public BigDecimal getUnFinishedInnerFeeMoney() {
		return unFinishedInnerFeeMoney;
	}
	public Integer getVisitCustomerNum() {
		return visitCustomerNum;
	}
	public BigDecimal getVisitRate() {
		return visitRate;
	}
	public void setApprovedFeeDetail(List<FeeReportVo> approvedFeeDetail) {
		this.approvedFeeDetail = approvedFeeDetail;
	}
	public void setApprovedFeeMoney(BigDecimal approvedFeeMoney) {
		this.approvedFeeMoney = approvedFeeMoney;
	}
	public void setBillingOrderMoney(BigDecimal billingOrderMoney) {
		this.billingOrderMoney = billingOrderMoney;
	}
	public void setCreditDays(BigDecimal creditDays) {
		this.creditDays = creditDays;
	}
	public void setCreditLimitMoney(BigDecimal creditLimitMoney) {
		this.creditLimitMoney = creditLimitMoney;
	}
	public void setCustomerAchieveNums(BigDecimal customerAchieveNums) {
		this.customerAchieveNums = customerAchieveNums;
	}
	public void setCustomerCoverRate(BigDecimal customerCoverRate) {
		this.customerCoverRate = customerCoverRate;
	}
	public void setCustomerLists(List<SaleReportVo> customerLists) {
		this.customerLists = customerLists;
	}
	public void setCustomerReceiptDate(BigDecimal customerReceiptDate) {
		this.customerReceiptDate = customerReceiptDate;
	}
	public void setCustomerSettleDate(BigDecimal customerSettleDate) {
		this.customerSettleDate = customerSettleDate;
	}
	public void setCustomerSettlement(String customerSettlement) {
		this.customerSettlement = customerSettlement;
	}
	public void setDays(BigDecimal days) {
		this.days = days;
	}
	public void setDealRate(BigDecimal dealRate) {
		this.dealRate = dealRate;
	}
	public void setDiscountMoney(BigDecimal discountMoney) {
		this.discountMoney = discountMoney;
	}
	public void setEnabledCustomerNums(BigDecimal enabledCustomerNums) {
		this.enabledCustomerNums = enabledCustomerNums;
	}
	
	public void setExapprovedFeeMoney(BigDecimal exapprovedFeeMoney) {
		this.exapprovedFeeMoney = exapprovedFeeMoney;
	}
	public void setExdiscountMoney(BigDecimal exdiscountMoney) {
		this.exdiscountMoney = exdiscountMoney;
	}
	public void setExfactoryMoney(BigDecimal exfactoryMoney) {
		this.exfactoryMoney = exfactoryMoney;
	}
	public void setExgiftCostMoney(BigDecimal exgiftCostMoney) {
		this.exgiftCostMoney = exgiftCostMoney;
	}
	
	public void setExinnerFeeMoney(BigDecimal exinnerFeeMoney) {
		this.exinnerFeeMoney = exinnerFeeMoney;
	}
	
	public void setExpaidFeeMoney(BigDecimal expaidFeeMoney) {
		this.expaidFeeMoney = expaidFeeMoney;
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
	public void setExunFinishedFeeMoney(BigDecimal exunFinishedFeeMoney) {
		this.exunFinishedFeeMoney = exunFinishedFeeMoney;
	}
	public void setExunFinishedInnerFeeMoney(BigDecimal exunFinishedInnerFeeMoney) {
		this.exunFinishedInnerFeeMoney = exunFinishedInnerFeeMoney;
	}
	public void setFactoryMoney(BigDecimal factoryMoney) {
		this.factoryMoney = factoryMoney;
	}
	
	public void setFillRate(BigDecimal fillRate) {
		this.fillRate = fillRate;
	}
	
	public void setFinishedOrderMoney(BigDecimal finishedOrderMoney) {
		this.finishedOrderMoney = finishedOrderMoney;
	}
	
	public void setGiftCostMoney(BigDecimal giftCostMoney) {
		this.giftCostMoney = giftCostMoney;
	}
	
	public void setGoodsCoverage(BigDecimal goodsCoverage) {
		this.goodsCoverage = goodsCoverage;
	}
	public void setGoodsDealNum(BigDecimal goodsDealNum) {
		this.goodsDealNum = goodsDealNum;
	}
	public void setGoodsLists(List<SaleReportVo> goodsLists) {
		this.goodsLists = goodsLists;
	}
	public void setGoodsReturnRate(BigDecimal goodsReturnRate) {
		this.goodsReturnRate = goodsReturnRate;
	}
	
	public void setInnerFeeMoney(BigDecimal innerFeeMoney) {
		this.innerFeeMoney = innerFeeMoney;
	}
	
	public void setLastTradeDate(Date lastTradeDate) {
		this.lastTradeDate = lastTradeDate;
	}
	public void setLastTradeMoney(BigDecimal lastTradeMoney) {
		this.lastTradeMoney = lastTradeMoney;
	}
	public void setMaxTotalMoney(BigDecimal maxTotalMoney) {
		this.maxTotalMoney = maxTotalMoney;
	}
	public void setOrderCustomerNum(Integer orderCustomerNum) {
		this.orderCustomerNum = orderCustomerNum;
	}
	
	public void setOrderNum(Integer orderNum) {
		this.orderNum = orderNum;
	}
	public void setOrderTotalNum(Integer orderTotalNum) {
		this.orderTotalNum = orderTotalNum;
	}
	public void setOverdueMoney(BigDecimal overdueMoney) {
		this.overdueMoney = overdueMoney;
	}
	public void setPaidFeeDetail(List<FeeReportVo> paidFeeDetail) {
		this.paidFeeDetail = paidFeeDetail;
	}
	public void setPaidFeeMoney(BigDecimal paidFeeMoney) {
		this.paidFeeMoney = paidFeeMoney;
	}
	public void setPerOrderDays(BigDecimal perOrderDays) {
		this.perOrderDays = perOrderDays;
	}
	public void setPerOrderMoney(BigDecimal perOrderMoney) {
		this.perOrderMoney = perOrderMoney;
	}
	public void setPreBalance(BigDecimal preBalance) {
		this.preBalance = preBalance;
	}
	public void setReturnCostMoney(BigDecimal returnCostMoney) {
		this.returnCostMoney = returnCostMoney;
	}
	
	public void setReturnOrderMoney(BigDecimal returnOrderMoney) {
		this.returnOrderMoney = returnOrderMoney;
	}
	public void setReturnOrderNum(BigDecimal returnOrderNum) {
		this.returnOrderNum = returnOrderNum;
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
	public void setSaleReturnMoney(BigDecimal saleReturnMoney) {
		this.saleReturnMoney = saleReturnMoney;
	}
	
	public void setShippedOrderMoney(BigDecimal shippedOrderMoney) {
		this.shippedOrderMoney = shippedOrderMoney;
	}
	public void setSignedOrderMoney(BigDecimal signedOrderMoney) {
		this.signedOrderMoney = signedOrderMoney;
	}
	
	public void setTotalGoodsNum(BigDecimal totalGoodsNum) {
		this.totalGoodsNum = totalGoodsNum;
	}
	/**
	 * setTotalMoney overwrites only totalMoney and recalculates no other field, so updating the
	 * parts of a figure means calling each of their setters.
	 */
	public void setTotalMoney(BigDecimal totalMoney) {
		this.totalMoney = totalMoney;
	}
	public void setUnFinishedFeeMoney(BigDecimal unFinishedFeeMoney) {
		this.unFinishedFeeMoney = unFinishedFeeMoney;
	}
	public void setUnFinishedInnerFeeMoney(BigDecimal unFinishedInnerFeeMoney) {
		this.unFinishedInnerFeeMoney = unFinishedInnerFeeMoney;
	}
	public void setVisitCustomerNum(Integer visitCustomerNum) {
		this.visitCustomerNum = visitCustomerNum;
	}
	public void setVisitRate(BigDecimal visitRate) {
		this.visitRate = visitRate;
	}
	
}
