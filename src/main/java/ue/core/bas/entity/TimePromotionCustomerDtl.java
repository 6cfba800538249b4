/*
 * Links a promotion to either a customer or a customer category within an enterprise. Both target
 * fields exist side by side; nothing here makes them exclusive or requires either one to be set.
 */
package ue.core.bas.entity;

import ue.core.common.entity.SyncEntity;

/**
 * 活动适用客户
 */
public class TimePromotionCustomerDtl extends SyncEntity{
	public static final String TABLE = "bas_time_promotion_customer_dtl";

	private static final long serialVersionUID = 7933229406589034977L;

	private String enterprise;

	/**
	 * Holds the promotion as a plain String reference, not a TimePromotion object, so no lookup or
	 * consistency check happens in this class.
	 */
	private String timePromotion; //活动
	
	/**
	 * Can be filled together with customerCategory, and no rule here prefers one over the other.
	 */
	private String customer; //客户（满足客户或客户分类）

	private String customerCategory; //客户分类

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

	public String getCustomer() {
		return customer;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public String getCustomerCategory() {
		return customerCategory;
	}

	public void setCustomerCategory(String customerCategory) {
		this.customerCategory = customerCategory;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
