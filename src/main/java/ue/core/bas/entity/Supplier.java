/*
 * Carries supplier master data (code, name, contact details and parent enterprise) together with
 * trade summaries: last trade and payment dates, total purchase amount, amount payable and count
 * of payable bills. Only getters and setters are defined and no total is computed here, so the
 * code that loads a supplier must fill the summary fields. Fastjson reads and writes the purchaser
 * field under the JSON key purchaserId, so clients see that name while Java code uses getPurchaser
 * and setPurchaser. headerImage and headerImageUrl are separate fields, and nothing here keeps
 * them in step.
 */
package ue.core.bas.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.math.BigDecimal;
import java.util.Date;

import ue.core.common.entity.BaseEntity;

/**
 * 供应商
 */
public class Supplier extends BaseEntity{

	/**
	 * Extends BaseEntity, not SyncEntity as TimePromotion and Warehouse do.
	 */
	public static final String TABLE = "bas_supplier";

	private static final long serialVersionUID = 4664063871380648960L;
	
	private String code; //编码
	
	private String name;  //名称
	
	private String address; //地址
	
	private String phone;  //电话
	
	private String email;  //邮箱
	
	private String contactPerson;  //联系人
	
	private String mobile; //手机号
	
	private String enterprise; //上级机构

	/**
	 * java.util.Date is mutable, and the getters return the stored object itself, so changing a
	 * returned date changes this supplier's value.
	 */
	private Date lastTradeDate; //最后交易日期

	private Date lastPayDate;	//最后付款日期

	private String remark;

	/**
	 * 进货总额
	 */
	private BigDecimal tradeMoneySum;

	/**
	 * 应付金额
	 */
	private BigDecimal debtMoney;

	/**
	 * 应付单据数
	 */
	private Integer debtBills;

	/**
	 * 采购员
	 */
	@JSONField(name = "purchaserId")
	private String purchaser;

	/**
	 * 采购员名称
	 */
	private String purchaserName;

	/**
	 * 首页图片
	 */
	private String headerImage;

	/**
	 * 首页图片路径
	 */
	private String headerImageUrl;

	/**
	 * These one-line accessors behave exactly like the multi-line ones further down.
	 */
	public Date getLastTradeDate() { return lastTradeDate; }

	public void setLastTradeDate(Date lastTradeDate) { this.lastTradeDate = lastTradeDate; }

	public Date getLastPayDate() { return lastPayDate; }

	public void setLastPayDate(Date lastPayDate) { this.lastPayDate = lastPayDate; }

	public String getRemark() { return remark; }

	public void setRemark(String remark) { this.remark = remark; }

	public BigDecimal getTradeMoneySum() { return tradeMoneySum; }

	public void setTradeMoneySum(BigDecimal tradeMoneySum) {this.tradeMoneySum = tradeMoneySum;}

	public BigDecimal getDebtMoney() {return debtMoney;}

	public void setDebtMoney(BigDecimal debtMoney) {this.debtMoney = debtMoney;}

	public Integer getDebtBills() {return debtBills;}

	public void setDebtBills(Integer debtBills) {this.debtBills = debtBills;}

	/**
	 * Returns the purchaser id, which appears in JSON under the key purchaserId.
	 */
	public String getPurchaser() {return purchaser;}

	public void setPurchaser(String purchaser) {this.purchaser = purchaser;}

	public String getPurchaserName() {return purchaserName;}

	public void setPurchaserName(String purchaserName) {this.purchaserName = purchaserName;}

	public String getHeaderImage() {return headerImage;}

	public void setHeaderImage(String headerImage) {this.headerImage = headerImage;}

	/**
	 * Setting headerImage does not update this value, and setting this value does not update
	 * headerImage.
	 */
	public String getHeaderImageUrl() {return headerImageUrl;}

	public void setHeaderImageUrl(String headerImageUrl) {this.headerImageUrl = headerImageUrl;}

	public String getAddress() {
		return address;
	}

	public String getCode() {
		return code;
	}

	public String getContactPerson() {
		return contactPerson;
	}

	public String getEmail() {
		return email;
	}

	public String getEnterprise() {
		return enterprise;
	}

	public String getMobile() {
		return mobile;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setContactPerson(String contactPerson) {
		this.contactPerson = contactPerson;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setEnterprise(String enterprise) {
		this.enterprise = enterprise;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
