package ue.core.biz.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.math.BigDecimal;
import java.util.Date;

import ue.core.common.entity.BaseEntity;

/**
 * 内部费用
 * 
 */
public class InnerFee extends BaseEntity {

	/**
	 * Changing this value stops earlier serialized InnerFee objects from deserializing.
	 */
	private static final long serialVersionUID = -208489304016467530L;

	/* ==================================== enums ==================================== */

	public enum Status {
		/**
		 * This enum lacks Fee.Status values such as unapproved and discard. Converting a Fee
		 * status by name with valueOf throws IllegalArgumentException for those values.
		 */
		created, approved, finished;
	}

	/**
	 * This is a separate type from Fee.PayMode despite the identical constants; convert with
	 * valueOf(name()).
	 */
	public enum PayMode {
		goodsPayment, cash, transfer;
	}

	/* ==================================== fields ==================================== */

	public static final String TABLE = "biz_inner_fee";

	/** 申请费用日期 */
	private Date applyDate;
	/** 申请人 */
	@JSONField(name = "applicantId")
	private String applicant;
	/** 隶属企业 */
	private String enterprise;
	/** 费用金额 */
	private BigDecimal money;
	/** 费用状态 */
	@JSONField(name = "status")
	private Status status;
	/** 业务员 */
	@JSONField(name = "enterpriseUserId")
	private String enterpriseUser;
	/** 确认人 */
	@JSONField(name = "confirmorId")
	private String confirmor;
	/** 备注 */
	private String remark;
	/** 账户 */
	@JSONField(name = "accountId")
	private String account;
	/** 付款方式 */
	private PayMode payMode;
	/** 内部费用类别名字 */
	private String innerCategoryName;
	/** 商品品牌 */
	private String goodsBrandName;
	/** 确认时间 */
	private Date confirmDate;
	/** 内部费用编号 */
	private String code;
	/** 隶属部门 */
	private String department;
	/** 企业用户名字 */
	private String enterpriseUserName;
	/** 申请费用人名字 */
	private String applicantName;
	/** 确认人名字 */
	private String confirmorName;

	/* ==================================== getters and setters ==================================== */

	/**
	 * @return 账户
	 */
	public String getAccount() {
		return account;
	}

	/**
	 * @return 申请费用人
	 */
	public String getApplicant() {
		return applicant;
	}

	/**
	 * @return 申请人名字
	 */
	public String getApplicantName() {
		return applicantName;
	}

	/**
	 * @return 申请费用日期
	 */
	public Date getApplyDate() {
		return applyDate;
	}

	/**
	 * @return 内部费用编号
	 */
	public String getCode() {
		return code;
	}

	/**
	 * @return 确认时间
	 */
	public Date getConfirmDate() {
		// The same mutable Date instance is returned, and the setter stores the caller's instance;
		// later changes by either side show through.
		return confirmDate;
	}

	/**
	 * @return 确认人
	 */
	public String getConfirmor() {
		// confirmor is read and written in JSON as confirmorId, enterpriseUser as
		// enterpriseUserId, and applicant as applicantId, account as accountId.
		return confirmor;
	}

	/**
	 * @return 确认人名字
	 */
	public String getConfirmorName() {
		return confirmorName;
	}

	/**
	 * @return 隶属部门
	 */
	public String getDepartment() {
		return department;
	}

	/**
	 * @return 隶属企业
	 */
	public String getEnterprise() {
		return enterprise;
	}

	/**
	 * @return 业务员
	 */
	public String getEnterpriseUser() {
		// enterpriseUser and enterpriseUserName are set independently. Changing the user leaves
		// the stored name as it was.
		return enterpriseUser;
	}

	/**
	 * @return 企业用户名
	 */
	public String getEnterpriseUserName() {
		return enterpriseUserName;
	}

	/**
	 * @return 商品品牌
	 */
	public String getGoodsBrandName() {
		return goodsBrandName;
	}

	/**
	 * @return 内部费用类别名字
	 */
	public String getInnerCategoryName() {
		return innerCategoryName;
	}

	/**
	 * @return 费用金额
	 */
	public BigDecimal getMoney() {
		return money;
	}

	/**
	 * @return 付款方式
	 */
	public PayMode getPayMode() {
		return payMode;
	}

	/**
	 * @return 备注
	 */
	public String getRemark() {
		return remark;
	}

	/**
	 * @return 费用状态
	 */
	public Status getStatus() {
		return status;
	}

	/**
	 * @param account
	 *            账户
	 */
	public void setAccount(String account) {
		this.account = account;
	}

	/**
	 * @param applicant
	 *            申请费用人
	 */
	public void setApplicant(String applicant) {
		this.applicant = applicant;
	}

	/**
	 * @param applicantName
	 *            申请人名字
	 */
	public void setApplicantName(String applicantName) {
		this.applicantName = applicantName;
	}

	/**
	 * @param applyDate
	 *            申请费用日期
	 */
	public void setApplyDate(Date applyDate) {
		this.applyDate = applyDate;
	}

	/**
	 * @param code
	 *            内部费用编号
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * @param confirmDate
	 *            确认时间
	 */
	public void setConfirmDate(Date confirmDate) {
		this.confirmDate = confirmDate;
	}

	/**
	 * @param confirmor
	 *            确认人
	 */
	public void setConfirmor(String confirmor) {
		this.confirmor = confirmor;
	}

	/**
	 * @param confirmorName
	 *            确认人名字
	 */
	public void setConfirmorName(String confirmorName) {
		this.confirmorName = confirmorName;
	}

	/**
	 * @param department
	 *            隶属部门
	 */
	public void setDepartment(String department) {
		this.department = department;
	}

	/**
	 * @param enterprise
	 *            隶属企业
	 */
	public void setEnterprise(String enterprise) {
		this.enterprise = enterprise;
	}

	/**
	 * @param enterpriseUser
	 *            业务员
	 */
	public void setEnterpriseUser(String enterpriseUser) {
		this.enterpriseUser = enterpriseUser;
	}

	/**
	 * @param enterpriseUserName
	 *            企业用户名
	 */
	public void setEnterpriseUserName(String enterpriseUserName) {
		this.enterpriseUserName = enterpriseUserName;
	}

	/**
	 * @param goodsBrandName
	 *            商品品牌
	 */
	public void setGoodsBrandName(String goodsBrandName) {
		this.goodsBrandName = goodsBrandName;
	}

	/**
	 * @param innerCategoryName
	 *            内部费用类别名字
	 */
	public void setInnerCategoryName(String innerCategoryName) {
		this.innerCategoryName = innerCategoryName;
	}

	/**
	 * @param money
	 *            费用金额
	 */
	public void setMoney(BigDecimal money) {
		this.money = money;
	}

	/**
	 * @param payMode
	 *            付款方式
	 */
	public void setPayMode(PayMode payMode) {
		this.payMode = payMode;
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
	 *            费用状态
	 */
	public void setStatus(Status status) {
		this.status = status;
	}
}
