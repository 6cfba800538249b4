/*
 * Gives the promotional prices of one goods item within a promotion, one per packaging level: base
 * unit, middle pack and large pack. The three prices are independent fields and none is derived
 * from another, so a caller that changes one must set the others itself if they should stay
 * consistent.
 */
package ue.core.bas.entity;

import java.math.BigDecimal;

import ue.core.common.entity.SyncEntity;

/**
 * 时价促销适用商品
 */
public class TimePromotionGoodsDtl extends SyncEntity{
	public static final String TABLE = "bas_time_promotion_goods_dtl";

	private static final long serialVersionUID = 5723215829869370656L;

	private String enterprise;

	private String timePromotion; //促销活动

	/**
	 * Goods reference stored as a String, and no lookup happens here.
	 */
	private String goods; //商品

	/**
	 * BigDecimal keeps money exact. Null means no price is set for that unit, and no scale or sign
	 * check is made.
	 */
	private BigDecimal price; //基本单位价格

	private BigDecimal midPrice; //中包装单位价格

	private BigDecimal luPrice; //大包装单位价格

	private String remark; //备注

	public String getEnterprise() {
		return enterprise;
	}

	public void setEnterprise(String enterprise) {
		this.enterprise = enterprise;
	}

	public String getTimePromotion() {
		return timePromotion;
	}

	public void setTimePromotion(String timePromotion) {
		this.timePromotion = timePromotion;
	}

	public String getGoods() {
		return goods;
	}

	public void setGoods(String goods) {
		this.goods = goods;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public BigDecimal getMidPrice() {
		return midPrice;
	}

	public void setMidPrice(BigDecimal midPrice) {
		this.midPrice = midPrice;
	}

	public BigDecimal getLuPrice() {
		return luPrice;
	}

	public void setLuPrice(BigDecimal luPrice) {
		this.luPrice = luPrice;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
