/*
 * Holds one customer's trading and visit figures for an analysis report: counts of orders and
 * customers, order amounts, coverage, fill and return rates, averages over a period, and the last
 * trade. Every field is set and read through a matching getter and setter with no validation. None
 * of the rates or averages is computed here, so the code that builds this object must fill each
 * one it wants shown; fields never set remain null.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public final class CustomerAnalysisBehaviorVo implements Serializable{
	/**
	 * Whole counts such as this one are boxed Integer, so an unset value is null, and unboxing it
	 * into an int throws NullPointerException.
	 */
	private Integer orderCustomerNum;// 有订货客户数
	private Integer visitCustomerNum;// 有拜访客户数
	private Integer orderNum;// 订单数量（投入）
	private BigDecimal maxTotalMoney;// 最大订单金额
	/**
	 * Rates are stored exactly as supplied. The setting code decides whether 50% arrives as 0.5 or
	 * as 50, and nothing here rescales or rounds it.
	 */
	private BigDecimal visitRate;// 拜访完成率
	private BigDecimal dealRate;// 客户成交率
	/**
	 * goodsDealNum and totalGoodsNum are BigDecimal although they hold counts. goodsCoverage is
	 * not calculated from them, so it can disagree with their ratio if only some of the three are
	 * set.
	 */
	private BigDecimal goodsDealNum;// 有成交商品数
	private BigDecimal totalGoodsNum;// 商品总数
	private BigDecimal goodsCoverage;// 商品覆盖率
	private BigDecimal billingOrderMoney;// 开票订单额
	private BigDecimal signedOrderMoney;// 签收订单额
	private BigDecimal fillRate;// 整单满足率
	/**
	 * returnOrderNum is a BigDecimal while orderNum and orderTotalNum are Integer, so comparing or
	 * dividing them needs an explicit conversion.
	 */
	private BigDecimal returnOrderNum;// 退货订单数
	private BigDecimal returnOrderMoney;// 退货订单额
	private BigDecimal goodsReturnRate;// 商品退货（含报损）率
	/**
	 * perOrderDays and perOrderMoney are not derived from days, totalMoney or orderTotalNum: 30
	 * days and 6 orders does not set perOrderDays to 5; it holds only what setPerOrderDays stored.
	 */
	private BigDecimal days;// 过滤统计天数
	private Integer orderTotalNum;// 订单总数
	private BigDecimal perOrderDays;// 单个订单交易平均天数
	private BigDecimal perOrderMoney;// 平均每单交易额（元）
	/**
	 * The Date passed to setLastTradeDate is kept as the same object and returned as it is by
	 * getLastTradeDate, so changing that Date elsewhere changes this record's value too.
	 */
	private Date lastTradeDate;// 最后交易日期
	private BigDecimal lastTradeMoney;// 最后交易金额
	private String customerId;// 客户ID
	private String name;// 客户名称
	
	/**
	 * totalMoney is an ordinary stored property; maxTotalMoney, lastTradeMoney and perOrderMoney
	 * are not derived from it.
	 */
	private BigDecimal totalMoney;// 交易总金额

	public BigDecimal getBillingOrderMoney() {
		return billingOrderMoney;
	}

	public String getCustomerId() {
		return customerId;
	}

	public BigDecimal getDays() {
		return days;
	}

	public BigDecimal getDealRate() {
		return dealRate;
	}

	public BigDecimal getFillRate() {
		return fillRate;
	}

	public BigDecimal getGoodsCoverage() {
		return goodsCoverage;
	}

	public BigDecimal getGoodsDealNum() {
		return goodsDealNum;
	}

	public BigDecimal getGoodsReturnRate() {
		return goodsReturnRate;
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

	public String getName() {
		return name;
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

	public BigDecimal getPerOrderDays() {
		return perOrderDays;
	}

	public BigDecimal getPerOrderMoney() {
		return perOrderMoney;
	}

	public BigDecimal getReturnOrderMoney() {
		return returnOrderMoney;
	}

	public BigDecimal getReturnOrderNum() {
		return returnOrderNum;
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

	public Integer getVisitCustomerNum() {
		return visitCustomerNum;
	}

	public BigDecimal getVisitRate() {
		return visitRate;
	}

	public void setBillingOrderMoney(BigDecimal billingOrderMoney) {
		this.billingOrderMoney = billingOrderMoney;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public void setDays(BigDecimal days) {
		this.days = days;
	}

	public void setDealRate(BigDecimal dealRate) {
		this.dealRate = dealRate;
	}

	public void setFillRate(BigDecimal fillRate) {
		this.fillRate = fillRate;
	}

	public void setGoodsCoverage(BigDecimal goodsCoverage) {
		this.goodsCoverage = goodsCoverage;
	}

	public void setGoodsDealNum(BigDecimal goodsDealNum) {
		this.goodsDealNum = goodsDealNum;
	}

	public void setGoodsReturnRate(BigDecimal goodsReturnRate) {
		this.goodsReturnRate = goodsReturnRate;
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

	public void setName(String name) {
		this.name = name;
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

	public void setPerOrderDays(BigDecimal perOrderDays) {
		this.perOrderDays = perOrderDays;
	}

	public void setPerOrderMoney(BigDecimal perOrderMoney) {
		this.perOrderMoney = perOrderMoney;
	}

	public void setReturnOrderMoney(BigDecimal returnOrderMoney) {
		this.returnOrderMoney = returnOrderMoney;
	}

	public void setReturnOrderNum(BigDecimal returnOrderNum) {
		this.returnOrderNum = returnOrderNum;
	}

	public void setSignedOrderMoney(BigDecimal signedOrderMoney) {
		this.signedOrderMoney = signedOrderMoney;
	}

	public void setTotalGoodsNum(BigDecimal totalGoodsNum) {
		this.totalGoodsNum = totalGoodsNum;
	}

	public void setTotalMoney(BigDecimal totalMoney) {
		this.totalMoney = totalMoney;
	}

	public void setVisitCustomerNum(Integer visitCustomerNum) {
		this.visitCustomerNum = visitCustomerNum;
	}

	public void setVisitRate(BigDecimal visitRate) {
		this.visitRate = visitRate;
	}
	
}
