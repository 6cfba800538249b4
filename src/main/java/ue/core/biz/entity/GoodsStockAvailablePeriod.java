package ue.core.biz.entity;

import java.math.BigDecimal;

import ue.core.common.entity.SyncEntity;

/**
 * Carries the same quantity and limit fields as GoodsStock plus goodsStock and productionDate. It
 * cannot extend GoodsStock, which is final, so both extend SyncEntity separately and changes to
 * one are not inherited by the other.
 */
public final class GoodsStockAvailablePeriod extends SyncEntity {

	public static final String TABLE = "biz_goods_stock_available_period";

	/* ==================================== serialVersionUID ==================================== */

	private static final long serialVersionUID = 6846525620115325850L;

	/* ==================================== fields ==================================== */

	/** 物资库存 */
	private String goodsStock;
	/** 所属企业 */
	private String enterprise;
	/** 仓库 */
	private String warehouse;
	/** 商品 */
	private String goods;
	/** 库位 */
	private String storageLocation;
	/** 生产日期 */
	private String productionDate;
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
	 * @return 物资库存
	 */
	public String getGoodsStock() {
		// goodsStock holds a String key, not a GoodsStock object. setGoodsStock stores it as
		// given, and warehouse, goods and storageLocation here are not kept in step with that
		// record by this class.
		return goodsStock;
	}

	/**
	 * @return 生产日期
	 */
	public String getProductionDate() {
		// productionDate is a String here as in GoodsInout. Matching the two depends on identical
		// text, so the same day written with and without leading zeros does not match.
		return productionDate;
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
	 * @param goodsStock
	 *            物资库存
	 */
	public void setGoodsStock(String goodsStock) {
		this.goodsStock = goodsStock;
	}

	/**
	 * @param productionDate
	 *            生产日期
	 */
	public void setProductionDate(String productionDate) {
		this.productionDate = productionDate;
	}

	/**
	 * @param qty
	 *            数量
	 */
	public void setQty(BigDecimal qty) {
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
