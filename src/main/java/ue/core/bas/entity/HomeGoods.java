/*
 * Places one goods item, referenced by a string, into one of three listing types for an
 * enterprise; type, goods and remark are set and read without checks.
 */
package ue.core.bas.entity;

import ue.core.common.entity.SyncEntity;

public final class HomeGoods extends SyncEntity {

	/**
	 * Each record holds a single Type, so a goods item that appears in two listings needs two
	 * records.
	 */
	public enum Type {
		//首页商品
		homeGoods,
		//新品首推
		newGoods,
		//平台推荐
		appCommend;
	}

	public final static String TABLE = "bas_home_goods";

	private static final long serialVersionUID = -2867725925087511199L;

	private Type type;
	private String enterprise;
	private String goods;
	private String remark;

	public String getEnterprise() {
		return enterprise;
	}

	public String getGoods() {
		return goods;
	}

	public String getRemark() {
		return remark;
	}

	public Type getType() {
		return type;
	}

	public void setEnterprise(String enterprise) {
		this.enterprise = enterprise;
	}

	public void setGoods(String goods) {
		this.goods = goods;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setType(Type type) {
		this.type = type;
	}

}
