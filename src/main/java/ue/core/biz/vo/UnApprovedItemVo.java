/*
 * Carries one item awaiting approval as plain mutable properties. The Type enum says which kind of
 * document or application the item is, and the Status enum says whether it has been approved. The
 * class adds no checks, so every property stays null until its setter is called.
 */
package ue.core.biz.vo;

import java.math.BigDecimal;
import java.util.Date;

import ue.core.common.entity.BaseEntity;

/**
 * 待审批项(UnApprovedItem)的VO实体类定义。
 */
public final class UnApprovedItemVo extends BaseEntity {
	private Type type;
	private String itemId;
	/**
	 * Null until set. Otherwise one of the two Status values below.
	 */
	private Status status;
	private String feeName;
	private String applicant;
	private Date applyDate;
	private String customerName;
	private String enterprise;
	/**
	 * BigDecimal keeps the amount exact for decimal money values.
	 */
	private BigDecimal money;
	/**
	 * Reason text kept with the item. No code in this class ties it to the status.
	 */
	private String unapprovedReason;
	
	public String getApplicant() {
		return applicant;
	}
	
	public Date getApplyDate() {
		return applyDate;
	}
	
	public String getCustomerName() {
		return customerName;
	}
	
	public String getEnterprise() {
		return enterprise;
	}

	public String getFeeName() {
		return feeName;
	}
	
	public String getItemId() {
		return itemId;
	}
	
	public BigDecimal getMoney() {
		return money;
	}
	
	public Status getStatus() {
		return status;
	}

	public Type getType() {
		return type;
	}

	public String getUnapprovedReason() {
		return unapprovedReason;
	}

	public void setApplicant(String applicant) {
		this.applicant = applicant;
	}
	
	public void setApplyDate(Date applyDate) {
		this.applyDate = applyDate;
	}
	
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public void setEnterprise(String enterprise) {
		this.enterprise = enterprise;
	}

	public void setFeeName(String feeName) {
		this.feeName = feeName;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public void setMoney(BigDecimal money) {
		this.money = money;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public void setUnapprovedReason(String unapprovedReason) {
		this.unapprovedReason = unapprovedReason;
	}

	/**
	 * Each constant lowercased, after the prefix unapproved_item_status_, gives a
	 * FilterSelectorFields key: unApproved becomes unapproved_item_status_unapproved.
	 */
	public enum Status {
		unApproved, approved// 待审批，已审批
	}
	
	/**
	 * A constant written in snake case after unapproved_item_type_ gives a FilterSelectorFields
	 * key: beginSalesOrder becomes unapproved_item_type_begin_sales_order. Seven of these ten
	 * values have such a key.
	 */
	public enum Type {
		beginSalesOrder, salesOrder, returnOrder, allowancesOrder, beddingOrder, oweGoodsOrder, deliveryGoodsOrder, feeApply, innerFeeApply, customerApply
	}
}
