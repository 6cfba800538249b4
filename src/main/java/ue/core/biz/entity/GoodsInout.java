package ue.core.biz.entity;

import java.math.BigDecimal;

import ue.core.common.entity.SyncEntity;

/**
 * 物资出入
 * 
 */
public class GoodsInout extends SyncEntity {

	/**
	 * Changing this value stops earlier serialized GoodsInout objects from deserializing.
	 */
	private static final long serialVersionUID = 6966044993228417024L;

	public enum Type {
		/**
		 * Inbound and outbound kinds share one enum, and the sign of qty and money is not tied to
		 * type here. The setters accept any value, including negatives and null. Reordering the
		 * constants changes ordinal().
		 */
		stockBegin, sale, saleBack, purchase, purchaseBack, moveIn, moveOut, otherIn, otherOut, checkIn, checkOut, transformIn, transformOut, otherSales, otherPurchase
	}

	/* ==================================== fields ==================================== */

	public static final String TABLE = "biz_goods_inout";

	/** 所属企业 */
	private String enterprise;
	/** 仓库 */
	private String warehouse;
	/** 商品 */
	private String goods;
	/** 成本价格 */
	private BigDecimal costPrice;
	/** 出入金额 */
	private BigDecimal money;
	/** 数量 */
	private BigDecimal qty;
	/** 类型 */
	private Type type;
	/** 本据号码 */
	private String billCode;
	/** 来源 */
	private String sourceId;
	/** 来源 */
	private String sourceDtlId;
	/** 备注 */
	private String remark;
	/** 生产日期 */
	private String productionDate;

	/* ==================================== getters and setters ==================================== */

	/**
	 * @return 本据号码
	 */
	public String getBillCode() {
		return billCode;
	}

	/**
	 * @return 成本价格
	 */
	public BigDecimal getCostPrice() {
		return costPrice;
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
	 * @return 出入金额
	 */
	public BigDecimal getMoney() {
		return money;
	}

	/**
	 * @return 生产日期
	 */
	public String getProductionDate() {
		// productionDate is text, not a Date. String ordering compares characters, so values sort
		// in time order only if every one uses the same fixed-width, year-first format.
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
	 * @return 来源
	 */
	public String getSourceDtlId() {
		return sourceDtlId;
	}

	/**
	 * @return 来源
	 */
	public String getSourceId() {
		// sourceId and sourceDtlId are plain Strings. The setters store them as given and neither
		// check nor load what they point to.
		return sourceId;
	}

	/**
	 * @return 类型
	 */
	public Type getType() {
		return type;
	}

	/**
	 * @return 仓库
	 */
	public String getWarehouse() {
		return warehouse;
	}

	/**
	 * @param billCode
	 *            本据号码
	 */
	public void setBillCode(String billCode) {
		this.billCode = billCode;
	}

	/**
	 * @param costPrice
	 *            成本价格
	 */
	public void setCostPrice(BigDecimal costPrice) {
		this.costPrice = costPrice;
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
	 * @param money
	 *            出入金额
	 */
	public void setMoney(BigDecimal money) {
		this.money = money;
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
	 * @param sourceDtlId
	 *            来源
	 */
	public void setSourceDtlId(String sourceDtlId) {
		this.sourceDtlId = sourceDtlId;
	}

	/**
	 * @param sourceId
	 *            来源
	 */
	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	/**
	 * @param type
	 *            类型
	 */
	public void setType(Type type) {
		this.type = type;
	}

	/**
	 * @param warehouse
	 *            仓库
	 */
	public void setWarehouse(String warehouse) {
		this.warehouse = warehouse;
	}
}
