package ue.core.biz.entity;

import java.math.BigDecimal;

import ue.core.common.entity.SyncEntity;

/**
 * 物资库存
 * 
 */
public final class GoodsStock extends SyncEntity {

	/**
	 * The class is final, so no subclass can add fields or override these accessors. TABLE must
	 * match the stored table name exactly.
	 */
	public static final String TABLE = "biz_goods_stock";

	/* ==================================== serialVersionUID ==================================== */

	private static final long serialVersionUID = -4909518432020549632L;

	/* ==================================== fields ==================================== */

	/** 所属企业 */
	private String enterprise;
	/** 仓库 */
	private String warehouse;
	/** 商品 */
	private String goods;
	/** 库位 */
	private String storageLocation;
	/** 数量 */
	private BigDecimal qty;
	/** 库存下限 */
	private BigDecimal downlimitQty;
	/** 库存上限 */
	private BigDecimal uplimitQty;
	/** 备注 */
	private String remark;

	/* ==================================== getters and setters ==================================== */

	/**
	 * @return 库存下限
	 */
	public BigDecimal getDownlimitQty() {
		// downlimitQty, uplimitQty and qty are not checked against each other, so a lower limit
		// above the upper limit is accepted. Compare quantities with compareTo, since equals
		// treats 5.0 and 5.00 as different.
		return downlimitQty;
	}

	/**
	 * @return 所属企业
	 */
	public String getEnterprise() {
		return enterprise;
	}

	/**
	 * @return 商品
	 */
	public String getGoods() {
		return goods;
	}

	/**
	 * @return 数量
	 */
	public BigDecimal getQty() {
		return qty;
	}

	/**
	 * @return 备注
	 */
	public String getRemark() {
		return remark;
	}

	/**
	 * @return 库位
	 */
	public String getStorageLocation() {
		return storageLocation;
	}

	/**
	 * @return 库存上限
	 */
	public BigDecimal getUplimitQty() {
		return uplimitQty;
	}

	/**
	 * @return 仓库
	 */
	public String getWarehouse() {
		return warehouse;
	}

	/**
	 * @param downlimitQty
	 *            库存下限
	 */
	public void setDownlimitQty(BigDecimal downlimitQty) {
		this.downlimitQty = downlimitQty;
	}

	/**
	 * @param enterprise
	 *            所属企业
	 */
	public void setEnterprise(String enterprise) {
		this.enterprise = enterprise;
	}

	/**
	 * @param goods
	 *            商品
	 */
	public void setGoods(String goods) {
		this.goods = goods;
	}

	/**
	 * @param qty
	 *            数量
	 */
	public void setQty(BigDecimal qty) {
		// qty is stored as given: null or negative values are not rejected here.
		this.qty = qty;
	}

	/**
	 * @param remark
	 *            备注
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * @param storageLocation
	 *            库位
	 */
	public void setStorageLocation(String storageLocation) {
		this.storageLocation = storageLocation;
	}

	/**
	 * @param uplimitQty
	 *            库存上限
	 */
	public void setUplimitQty(BigDecimal uplimitQty) {
		this.uplimitQty = uplimitQty;
	}

	/**
	 * @param warehouse
	 *            仓库
	 */
	public void setWarehouse(String warehouse) {
		this.warehouse = warehouse;
	}
}
