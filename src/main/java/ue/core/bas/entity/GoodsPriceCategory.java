/*
 * Goods price level data holder. It extends SyncEntity instead of BaseEntity and keeps the owning
 * enterprise, a name and a remark with plain accessors.
 */
package ue.core.bas.entity;

import ue.core.common.entity.SyncEntity;

/**
 * 商品价格等级
 */
public final class GoodsPriceCategory extends SyncEntity {
	/**
	 * Public static table name, so other classes can refer to it without an instance.
	 */
	public static final String TABLE = "bas_goods_price_category";

	private static final long serialVersionUID = -7716205340837711872L;

	private String enterprise; //所属企业

	private String name; //名称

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

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
