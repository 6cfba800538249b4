/*
 * Models a time-bound promotion owned by an enterprise: a name, a Type saying whether it targets
 * customers or customer categories, begin and end dates, an enable flag and a remark. Nothing here
 * orders beginDate before endDate or compares either date with the current date, so callers decide
 * when a promotion applies. Customer and goods detail rows refer back to it through a String field
 * named timePromotion.
 */
package ue.core.bas.entity;

import java.util.Date;

import ue.core.common.entity.SyncEntity;

/**
 * 活动
 */
public final class TimePromotion extends SyncEntity{
	public static final String TABLE = "bas_time_promotion";

	private static final long serialVersionUID = 510457821935862191L;

	private String enterprise;

	private String name; //名称

	private Type type; //类型

	private Date beginDate; //开始日期

	private Date endDate; //结束日期

	/**
	 * Boxed Boolean, so the value can be null as well as true or false, and readers must handle
	 * null themselves.
	 */
	private Boolean enable; //是否启用

	private String remark; //备注

	public String getEnterprise() {
		return enterprise;
	}

	public void setEnterprise(String enterprise) {
		this.enterprise = enterprise;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public Date getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(Date beginDate) {
		this.beginDate = beginDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Boolean getEnable() {
		return enable;
	}

	public void setEnable(Boolean enable) {
		this.enable = enable;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * The two constant names match the customer and customerCategory fields of
	 * TimePromotionCustomerDtl.
	 */
	public enum Type {
		customer, //客户

		customerCategory //客户分类
	}
}
