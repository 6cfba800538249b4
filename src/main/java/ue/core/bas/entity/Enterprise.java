/*
 * Enterprise profile data holder on BaseEntity. It keeps string fields for code, name, industry,
 * area, address and contact details, each exposed through a plain getter and setter with no checks
 * or derived values.
 */
package ue.core.bas.entity;

import ue.core.common.entity.BaseEntity;

/**
 * 企业
 */
public final class Enterprise extends BaseEntity {

	/**
	 * Fixed serialization version. Changing it stops earlier serialized instances from being read
	 * back.
	 */
	private static final long serialVersionUID = 1938472650193847296L;

	private String code; //编码

	private String name; //名称

	private String industry; //行业

	private String area; //所在地区

	/**
	 * Stored apart from area. Nothing in this class keeps the area and its display name in step.
	 */
	private String areaName; //所在地区名称

	private String address; //地址

	private String contactPerson; //联系人

	/**
	 * Mobile and phone are independent strings, and neither setter checks the format.
	 */
	private String mobile; //手机号

	private String phone; //电话

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIndustry() {
		return industry;
	}

	public void setIndustry(String industry) {
		this.industry = industry;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(String contactPerson) {
		this.contactPerson = contactPerson;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
