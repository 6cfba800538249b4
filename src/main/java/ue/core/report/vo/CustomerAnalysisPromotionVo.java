/*
 * Records sales of one goods item under one promotion: the promotion and goods names, the start
 * and end dates, unit price, quantity sold and total sales amount. It only stores these values and
 * returns them through getters and setters.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/** 营销行为商品记录分析 */
public final class CustomerAnalysisPromotionVo implements Serializable{
	private String promotionName;// 促销活动名称
	private String goodsName;// 商品名称
	private Date beginDate;// 开始日期
	private Date endDate;// 结束日期
	private BigDecimal price;// 商品单价
	private BigDecimal saleQty;// 销售数量
    /**
     * saleMoney is not computed as price times saleQty: with price 2.50 and saleQty 4 it stays
     * null unless setSaleMoney is called, and it keeps whatever value that call gives.
     */
    private BigDecimal saleMoney;// 销售总金额
	public Date getBeginDate() {
		return beginDate;
	}
	public Date getEndDate() {
		return endDate;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public BigDecimal getPrice() {
		return price;
	}
	public String getPromotionName() {
		return promotionName;
	}
	public BigDecimal getSaleMoney() {
		return saleMoney;
	}
	public BigDecimal getSaleQty() {
		return saleQty;
	}
	public void setBeginDate(Date beginDate) {
		this.beginDate = beginDate;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	public void setPrice(BigDecimal price) {
		this.price = price;
	}
	public void setPromotionName(String promotionName) {
		this.promotionName = promotionName;
	}
	public void setSaleMoney(BigDecimal saleMoney) {
		this.saleMoney = saleMoney;
	}
	public void setSaleQty(BigDecimal saleQty) {
		this.saleQty = saleQty;
	}
    
}
