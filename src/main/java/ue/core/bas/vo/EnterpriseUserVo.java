/*
 * Extends an enterprise user with data for display and permission checks: enterprise and
 * department names, customer count, debt, brand, sort position, an APP login authorization, an
 * assigned warehouse, and four Boolean flags covering deleting or updating orders, billing returns
 * and price changes. Every member is a plain field with a getter and setter. Nothing here enforces
 * the flags, so the code that reads them decides what null means.
 */
package ue.core.bas.vo;

import java.math.BigDecimal;

import ue.core.bas.entity.EnterpriseUser;

public final class EnterpriseUserVo extends EnterpriseUser{

	private String enterpriseName; //机构名称

	private String departmentName;  //部门名称

	/**
	 * The customer count is a BigDecimal rather than an integer type, so compare it with
	 * compareTo, not ==, and expect null when unset.
	 */
	private BigDecimal totalCustomers; //客户总数

	/**
	 * LoginAuthorization is used unqualified with no import, so Java resolves it from package
	 * ue.core.bas.vo or as a member type inherited from EnterpriseUser.
	 */
	private LoginAuthorization appLoginAuthorization;	//APP登录授权

	/**
	 * Primitive int, so an unset sort is 0 rather than null, and several users can share the same
	 * value.
	 */
	private int sort; //排序

	private String brand; //品牌

	private BigDecimal debtMoney;//欠款金额

    private String warehouse;  //对应仓库（送货仓口单）

	/**
	 * These four permission flags are boxed Booleans, so each can be true, false or null; this
	 * class gives no default.
	 */
	private Boolean enableDeleteOrder;//是否允许删除订货单

	private Boolean enableUpdateOrder;//是否允许修改订货单

	private Boolean enableBillingReturnOrder;//是否允许开单退货

	private Boolean enablePriceChange;	//是否允许改价、改赠品

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public void setEnterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public LoginAuthorization getAppLoginAuthorization() { return appLoginAuthorization;}

	public void setAppLoginAuthorization(LoginAuthorization appLoginAuthorization) {
		this.appLoginAuthorization = appLoginAuthorization;
	}

	public BigDecimal getTotalCustomers() {
		return totalCustomers;
	}

	public void setTotalCustomers(BigDecimal totalCustomers) {
		this.totalCustomers = totalCustomers;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public BigDecimal getDebtMoney() {
		return debtMoney;
	}

	public void setDebtMoney(BigDecimal debtMoney) {
		this.debtMoney = debtMoney;
	}

	public String getWarehouse() {return warehouse;}

	public void setWarehouse(String warehouse) {this.warehouse = warehouse;}

	public Boolean getEnableDeleteOrder() {
		return enableDeleteOrder;
	}

	public void setEnableDeleteOrder(Boolean enableDeleteOrder) {
		this.enableDeleteOrder = enableDeleteOrder;
	}

	public Boolean getEnableUpdateOrder() {
		return enableUpdateOrder;
	}

	public void setEnableUpdateOrder(Boolean enableUpdateOrder) {
		this.enableUpdateOrder = enableUpdateOrder;
	}

	public Boolean getEnableBillingReturnOrder() {
		return enableBillingReturnOrder;
	}

	public void setEnableBillingReturnOrder(Boolean enableBillingReturnOrder) {
		this.enableBillingReturnOrder = enableBillingReturnOrder;
	}

	public Boolean getEnablePriceChange() {
		return enablePriceChange;
	}

	public void setEnablePriceChange(Boolean enablePriceChange) {
		this.enablePriceChange = enablePriceChange;
	}
}
