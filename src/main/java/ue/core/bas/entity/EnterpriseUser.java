/*
 * Enterprise user data holder on BaseEntity. It holds identity and contact strings, a role and a
 * status from the nested enums, a BigDecimal credit limit and an app access token, all through
 * plain getters and setters. Unlike the sibling entities it is not final, so it can be subclassed.
 */
package ue.core.bas.entity;

import java.math.BigDecimal;

import ue.core.common.entity.BaseEntity;

/**
 * 企业用户
 */
public class EnterpriseUser extends BaseEntity {

	/**
	 * Fixed serialization version. Changing it breaks reading instances serialized earlier.
	 */
	private static final long serialVersionUID = -3274025617862431744L;

	private String enterprise; //所属企业

	private String name; //姓名

	private String mobile; //手机号

	private String innerCode; //内部编码

	/**
	 * Typed as the nested Role enum rather than a string, so only the listed roles can be stored,
	 * or null.
	 */
	private Role role; //角色

	private Status status; //状态

	private String department; //部门

	private String sex; //性别

	private String email; //邮箱

	private String qq; //QQ

	/**
	 * BigDecimal keeps decimal amounts exact. It can be null, since nothing here sets a default.
	 */
	private BigDecimal creditLimit; //信用额度

	/**
	 * Held as a plain field like the others, with no special handling in this class.
	 */
	private String appAccessToken; //APP访问令牌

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

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getInnerCode() {
		return innerCode;
	}

	public void setInnerCode(String innerCode) {
		this.innerCode = innerCode;
	}

	public Role getRole() {
		return role;
	}

	public void setRole(Role role) {
		this.role = role;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public BigDecimal getCreditLimit() {
		return creditLimit;
	}

	public void setCreditLimit(BigDecimal creditLimit) {
		this.creditLimit = creditLimit;
	}

	public String getAppAccessToken() {
		return appAccessToken;
	}

	public void setAppAccessToken(String appAccessToken) {
		this.appAccessToken = appAccessToken;
	}

	/**
	 * 角色
	 */
	public enum Role {
		boss, //老板
		manager, //经理
		manager2, //经理2
		manager3, //经理3
		director, //主管
		salesman, //业务员
		/**
		 * The goods field-filter loader compares the current role with this constant and drops the
		 * brand filter when they match.
		 */
		factorySalesman, //厂家业务员
		wholeSalesman, //批发业务员
		whKeeper, //仓管
		purchaser, //采购员
		logistics, //物流
		billMaker, //开单员
		shipper, //送货员
		accountant, //会计
		customer, //客户
		other //其他
	}

	/**
	 * 状态
	 */
	public enum Status {
		/**
		 * The declared order sets each constant's ordinal, so inserting a constant shifts the
		 * ordinals of the ones after it.
		 */
		incumbency, //在职
		invited, //已邀请
		resigned //离职
	}
}
