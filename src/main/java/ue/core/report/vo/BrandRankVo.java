/*
 * Holds one row of a brand ranking: name, amount, gross profit and its rate, share, several
 * quantities, order count, total, target, amount share and salesperson sales; accessors only read
 * or write fields and derive nothing.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 品牌排名
 * @category 报表
 */
public final class BrandRankVo implements Serializable {
	/** 名称 */
	private String name;
	/** 金额 */
	private BigDecimal totalMoney;
	/** 毛利 */
	private BigDecimal totalPofit;
	/** 毛利率 */
	private BigDecimal totalPofitRate;
	/** 所占比例 */
	private BigDecimal rate;
	/** 数量 */
	private BigDecimal qty;
	/** 流水数量 */
	private BigDecimal luQty;
	/** 中包数量 */
	private BigDecimal midQty;
	/** 订单数 */
	private Integer orderNum;
	/** 总数 */
	private BigDecimal totalNum;
	
	/** 品牌目标 */
	private BigDecimal objective;
	
	/** 金额占比 */
	private BigDecimal moneyRate;
	
	/** 业务员销售额 */
	private BigDecimal mreceivableMoney;
	
	public BigDecimal getLuQty() {
		return luQty;
	}

	public BigDecimal getMidQty() {
		return midQty;
	}


	public BigDecimal getMoneyRate() {
		return moneyRate;
	}


	public BigDecimal getMreceivableMoney() {
		return mreceivableMoney;
	}

	public String getName() {
		return name;
	}


	/**
	 * The target is held apart from the amounts; no comparison or achievement figure is worked out
	 * here.
	 */
	public BigDecimal getObjective() {
		return objective;
	}

	/**
	 * Order count is a boxed Integer while the other figures are BigDecimal, so it is null until
	 * set and holds whole numbers only.
	 */
	public Integer getOrderNum() {
		return orderNum;
	}


	public BigDecimal getQty() {
		return qty;
	}


	/**
	 * rate and moneyRate are separate fields set independently; neither is computed from
	 * totalMoney here.
	 */
	public BigDecimal getRate() {
		return rate;
	}


	public BigDecimal getTotalMoney() {
		return totalMoney;
	}

	public BigDecimal getTotalNum() {
		return totalNum;
	}

	public BigDecimal getTotalPofit() {
		return totalPofit;
	}

	/**
	 * Stored as given, not recomputed from totalPofit and totalMoney, so a changed amount needs
	 * this set again.
	 */
	public BigDecimal getTotalPofitRate() {
		return totalPofitRate;
	}

	public void setLuQty(BigDecimal luQty) {
		this.luQty = luQty;
	}

	public void setMidQty(BigDecimal midQty) {
		this.midQty = midQty;
	}

	public void setMoneyRate(BigDecimal moneyRate) {
		this.moneyRate = moneyRate;
	}

	public void setMreceivableMoney(BigDecimal mreceivableMoney) {
		this.mreceivableMoney = mreceivableMoney;
	}


	public void setName(String name) {
		this.name = name;
	}


	public void setObjective(BigDecimal objective) {
		this.objective = objective;
	}

	public void setOrderNum(Integer orderNum) {
		this.orderNum = orderNum;
	}


	public void setQty(BigDecimal qty) {
		this.qty = qty;
	}


	public void setRate(BigDecimal rate) {
		this.rate = rate;
	}


	public void setTotalMoney(BigDecimal totalMoney) {
		this.totalMoney = totalMoney;
	}
	public void setTotalNum(BigDecimal totalNum) {
		this.totalNum = totalNum;
	}
	public void setTotalPofit(BigDecimal totalPofit) {
		this.totalPofit = totalPofit;
	}
	public void setTotalPofitRate(BigDecimal totalPofitRate) {
		this.totalPofitRate = totalPofitRate;
	}

}
