package ue.core.biz.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.math.BigDecimal;
import java.util.Date;

import ue.core.common.entity.BaseEntity;

/**
 * 财务收支
 * 
 */
public class Fee extends BaseEntity {

	/**
	 * Java serialization compares this value with the one stored in a serialized stream. Changing
	 * it makes earlier serialized Fee objects fail to load with InvalidClassException.
	 */
	private static final long serialVersionUID = 362812536717774784L;

	/* ==================================== enums ==================================== */

	public enum Status {
		/**
		 * These are plain constants with no transition rules here. setStatus accepts any of them,
		 * or null, in any order, so a discard record can still be set to paid. Renaming a constant
		 * changes name() and what valueOf() accepts, and inserting one ahead of others shifts
		 * ordinal().
		 */
		created, approved, unapproved, received,
		paid, discard;
	}

	/**
	 * This PayMode is a separate type from InnerFee.PayMode even though the constants match.
	 * Moving a value across needs valueOf(other.name()).
	 */
	public enum PayMode {
		goodsPayment, cash, transfer;
	}

	/* ==================================== fields ==================================== */

	public static final String TABLE = "biz_fee";

	/** 财务编号 */
	private String code;
	/** 申请人 */
	@JSONField(name = "applicantId")
	private String applicant;
	/** 申请人 */
	private String applicantName;
	/** 申请时间 */
	private Date applyDate;
	/** 审核人 */
	@JSONField(name = "approverId")
	private String approver;
	/** 审核人 */
	private String approverName;
	/** 审核时间 */
	private Date approveDate;
	/** 客户 */
	@JSONField(name = "customerId")
	private String customer;
	/** 金额 */
	private BigDecimal money;
	/** 状态,created-已创建; approved-已审核; unapproved-已反审核; paid-已支付; received-已收款; discard-已作废; */
	@JSONField(name = "status")
	private Status status;
	/** 描述 */
	private String description;
	/** 所属企业 */
	private String enterprise;
	/** 账户 */
	@JSONField(name = "accountId")
	private String account;
	/** 收款人 */
	@JSONField(name = "receiverId")
	private String receiver;
	/** 收款人 */
	private String receiverName;
	/** 收款（支付）日期 */
	private Date receiveDate;
	/** 结算方式 */
	private PayMode payMode;
	/** 余额 */
	private BigDecimal balance;
	/** 收款（支付）日期 */
	private Date payDate;
	/** 收据单 */
	@JSONField(name = "receiptId")
	private String receipt;
	/** 付款人*/
	@JSONField(name = "payerId")
	private String payer;
	/** 付款人 */
	private String payerName;
	/** 费用图片 */
	@JSONField(name = "feeImageId")
	private String feeImage;
	/** 费用图片URL */
	private String feeImageUrl;
	/** 月份 */
	private Date month;
	/** 开始时间 */
	private Date beginDate;
	/** 结束时间 */
	private Date endDate;
	/** 类别名字 */
	private String categoryName;
	/** 商品品牌名字 */
	private String goodsBrandName;
	/** 费用图片 1 */
	@JSONField(name = "feeImageId1")
	private String feeImage1;
	/** 费用图片 2 */
	@JSONField(name = "feeImageId2")
	private String feeImage2;
	/** 备注 */
	private String remark;
	/* 费用图片URL 1 */
	private String feeImageUrl1;
	/* 费用图片URL 2 */
	private String feeImageUrl2;

	/* ==================================== getters and setters ==================================== */

	/**
	 * @return 账户
	 */
	public String getAccount() {
		return account;
	}

	/**
	 * @return 申请人
	 */
	public String getApplicant() {
		// fastjson writes and reads this field under the key applicantId, from its @JSONField.
		// Approver, customer, account, receiver, receipt, payer and the three fee images follow
		// the same pattern with an Id suffix. Changing an annotation name changes the JSON key
		// every client sees, while the Java property name stays the same.
		return applicant;
	}

	/**
	 * @return 申请人
	 */
	public String getApplicantName() {
		return applicantName;
	}

	/**
	 * @return 申请时间
	 */
	public Date getApplyDate() {
		// Date is mutable and is returned as the same instance. A caller that calls setTime on it
		// changes this Fee too, and this holds for every Date getter and setter in the class.
		return applyDate;
	}

	/**
	 * @return 审核时间
	 */
	public Date getApproveDate() {
		return approveDate;
	}

	/**
	 * @return 审核人
	 */
	public String getApprover() {
		return approver;
	}

	/**
	 * @return 审核人
	 */
	public String getApproverName() {
		return approverName;
	}

	/**
	 * @return 余额
	 */
	public BigDecimal getBalance() {
		// balance and money are independent; nothing here derives one from the other. BigDecimal
		// equals also compares scale, so 10.0 and 10.00 are not equal; compare amounts with
		// compareTo.
		return balance;
	}

	/**
	 * @return 开始时间
	 */
	public Date getBeginDate() {
		return beginDate;
	}

	/**
	 * @return 类别名字
	 */
	public String getCategoryName() {
		return categoryName;
	}

	/**
	 * @return 财务编号
	 */
	public String getCode() {
		return code;
	}

	/**
	 * @return 客户
	 */
	public String getCustomer() {
		return customer;
	}

	/**
	 * @return 描述
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return 结束时间
	 */
	public Date getEndDate() {
		return endDate;
	}

	/**
	 * @return 所属企业
	 */
	public String getEnterprise() {
		return enterprise;
	}

	public String getFeeImage() {
		return feeImage;
	}

	/**
	 * @return 费用图片 1
	 */
	public String getFeeImage1() {
		return feeImage1;
	}

	/**
	 * @return 费用图片 2
	 */
	public String getFeeImage2() {
		return feeImage2;
	}

	/**
	 * @return 费用图片URL
	 */
	public String getFeeImageUrl() {
		return feeImageUrl;
	}

	/**
	 * @return 费用图片URL 1
	 */
	public String getFeeImageUrl1() {
		return feeImageUrl1;
	}

	/**
	 * @return 费用图片URL 2
	 */
	public String getFeeImageUrl2() {
		return feeImageUrl2;
	}

	/**
	 * @return 商品品牌名字
	 */
	public String getGoodsBrandName() {
		return goodsBrandName;
	}

	/**
	 * @return 金额
	 */
	public BigDecimal getMoney() {
		return money;
	}

	/**
	 * @return 月份
	 */
	public Date getMonth() {
		// month is stored as a full Date and is not truncated here, so two Fees for the same month
		// can hold different values.
		return month;
	}

	public Date getPayDate() {
		return payDate;
	}

	/**
	 * @return 结算方式
	 */
	public PayMode getPayMode() {
		return payMode;
	}

	/**
	 * @return 付款人
	 */
	public String getPayer() {
		return payer;
	}

	/**
	 * @return 付款人
	 */
	public String getPayerName() {
		return payerName;
	}

	/**
	 * @return 收据单
	 */
	public String getReceipt() {
		return receipt;
	}

	/**
	 * @return 收款（支付）日期
	 */
	public Date getReceiveDate() {
		// receiveDate and payDate are separate fields with separate setters. Setting one never
		// updates the other, even though their field comments read the same.
		return receiveDate;
	}

	/**
	 * @return 收款人
	 */
	public String getReceiver() {
		return receiver;
	}

	/**
	 * @return 收款人
	 */
	public String getReceiverName() {
		return receiverName;
	}

	/**
	 * @return 备注
	 */
	public String getRemark() {
		return remark;
	}

	/**
	 * @return 状态,created-已创建; approved-已审核; unapproved-已反审核; paid-已支付; received-已收款; discard-已作废;
	 */
	public Status getStatus() {
		return status;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	/**
	 * @param applicant
	 *            申请人
	 */
	public void setApplicant(String applicant) {
		this.applicant = applicant;
	}

	/**
	 * @param applicantName
	 *            申请人
	 */
	public void setApplicantName(String applicantName) {
		this.applicantName = applicantName;
	}

	/**
	 * @param applyDate
	 *            申请时间
	 */
	public void setApplyDate(Date applyDate) {
		this.applyDate = applyDate;
	}

	/**
	 * @param approveDate
	 *            审核时间
	 */
	public void setApproveDate(Date approveDate) {
		this.approveDate = approveDate;
	}

	/**
	 * @param approver
	 *            审核人
	 */
	public void setApprover(String approver) {
		this.approver = approver;
	}

	/**
	 * @param approverName
	 *            审核人
	 */
	public void setApproverName(String approverName) {
		this.approverName = approverName;
	}

	/**
	 * @param balance
	 *            余额
	 */
	public void setBalance(BigDecimal balance) {
		this.balance = balance;
	}

	public void setBeginDate(Date beginDate) {
		this.beginDate = beginDate;
	}

	/**
	 * @param categoryName
	 *            类别名字
	 */
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	/**
	 * @param code
	 *            财务编号
	 */
	public void setCode(String code) {
		this.code = code;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	/**
	 * @param description
	 *            描述
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @param endDate
	 *            结束时间
	 */
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setEnterprise(String enterprise) {
		this.enterprise = enterprise;
	}

	public void setFeeImage(String feeImage) {
		this.feeImage = feeImage;
	}

	/**
	 * @param feeImage1
	 *            费用图片 1
	 */
	public void setFeeImage1(String feeImage1) {
		this.feeImage1 = feeImage1;
	}

	/**
	 * @param feeImage2
	 *            费用图片 2
	 */
	public void setFeeImage2(String feeImage2) {
		this.feeImage2 = feeImage2;
	}

	/**
	 * @param feeImageUrl
	 *            费用图片URL
	 */
	public void setFeeImageUrl(String feeImageUrl) {
		this.feeImageUrl = feeImageUrl;
	}

	/**
	 * @param feeImageUrl1
	 *            费用图片URL 1
	 */
	public void setFeeImageUrl1(String feeImageUrl1) {
		this.feeImageUrl1 = feeImageUrl1;
	}

	/**
	 * @param feeImageUrl2
	 *            费用图片URL 2
	 */
	public void setFeeImageUrl2(String feeImageUrl2) {
		this.feeImageUrl2 = feeImageUrl2;
	}

	/**
	 * @param goodsBrandName
	 *            商品品牌名字
	 */
	public void setGoodsBrandName(String goodsBrandName) {
		this.goodsBrandName = goodsBrandName;
	}

	/**
	 * @param money
	 *            金额
	 */
	public void setMoney(BigDecimal money) {
		this.money = money;
	}

	/**
	 * @param month
	 *            月份
	 */
	public void setMonth(Date month) {
		this.month = month;
	}

	public void setPayDate(Date payDate) {
		this.payDate = payDate;
	}

	/**
	 * @param payMode
	 *            结算方式
	 */
	public void setPayMode(PayMode payMode) {
		this.payMode = payMode;
	}

	/**
	 * @param payer
	 *            付款人
	 */
	public void setPayer(String payer) {
		this.payer = payer;
	}

	/**
	 * @param payerName
	 *            付款人
	 */
	public void setPayerName(String payerName) {
		this.payerName = payerName;
	}

	public void setReceipt(String receipt) {
		this.receipt = receipt;
	}

	public void setReceiveDate(Date receiveDate) {
		this.receiveDate = receiveDate;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	/**
	 * @param receiverName
	 *            收款人
	 */
	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	/**
	 * @param remark
	 *            备注
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * @param status
	 *            状态,created-已创建; approved-已审核; unapproved-已反审核; paid-已支付; received-已收款; discard-已作废;
	 */
	public void setStatus(Status status) {
		this.status = status;
	}
}
