/*
 * Describes one goods item of an enterprise as a mutable bean of plain getters and setters, with
 * no logic between the fields. It records identity and category codes, a base unit and barcode
 * plus two further unit levels, a set of prices, a status and sale mode from its nested enums, and
 * free-text properties. Every field is an object type and may be null, including the Boolean
 * flags. No setter checks or relates values; for instance, minSalePrice may exceed maxSalePrice.
 */
package ue.core.bas.entity;

import java.math.BigDecimal;

import ue.core.common.entity.SyncEntity;

/**
 * Unlike most entities here it is not final, so it can be subclassed; GoodsPrice refers to its
 * nested SaleMode type.
 */
public class Goods extends SyncEntity {
	
	/**
	 * The status field holds one of these constants or null; nothing in this class governs moving
	 * a goods item between them.
	 */
	public enum Status {
		//启用
		enabled,
		//停用
		disabled,
		//待售
		waitSales;
	}
	/**
	 * GoodsPrice stores values of this enum, so threeUnitSales is valid there even though the
	 * nested enum in GoodsPrice lacks it.
	 */
	public enum SaleMode {
		//零件销售
		sparePartsSales,
		//整件销售
		entireSales,
		//散装销售
		bulkSales,
		//三单位销售
		threeUnitSales;
	}

	public final static String TABLE = "bas_goods";
	private static final long serialVersionUID = -6115442585899104256L;

	private String enterprise;
	/**
	 * categoryCode and categoryName are separate copies: setting one does not update the other,
	 * and this class checks neither against a GoodsCategory.
	 */
	private String categoryCode;
	private String code;
	private String barcode;
	/**
	 * The lu and mid groups each pair a quantity, a unit name and a barcode, alongside the base
	 * unit and barcode fields; the quantities are BigDecimal, so fractional counts can be stored.
	 */
	private BigDecimal luQty;
	private String luUnit;
	private String luBarcode;
	private BigDecimal midQty;
	private String midUnit;
	private String midBarcode;
	private String unit;
	private String name;
	private String categoryName;
	private String brandName;
	/**
	 * Stored as given and not derived from name here, so it stays as it is when the name changes
	 * until it is set again.
	 */
	private String pinyinAcronym;
	private String spec;
	/**
	 * The price fields are independent BigDecimals, and this class enforces no scale or range on
	 * them.
	 */
	private BigDecimal minSalePrice;
	private BigDecimal maxSalePrice;
	private BigDecimal costPrice;
	private BigDecimal retailPrice;
	private BigDecimal purchasePrice;
	private Integer sort;
	/**
	 * headerImage and headerImageUrl are stored separately and never derived from one another.
	 */
	private String headerImage;
	private String headerImageUrl;
	private Status status;
	/**
	 * These flags are boxed Booleans, so null means unset and differs from false; unboxing their
	 * getters directly throws NullPointerException when unset.
	 */
	private Boolean isDefaultGift;
	private SaleMode saleMode;
	private Boolean isNew;
	private Boolean enablePriceChange;
	private Boolean enableMultiUnit;
	private BigDecimal fixedCost;
	private BigDecimal availablePeriod;
	private String packagePromotion;
	/**
	 * Three free-form string slots whose meaning this class does not fix.
	 */
	private String property1;
	private String property2;
	private String property3;
	private String description;
	private String remark;
	public BigDecimal getAvailablePeriod() {
		return availablePeriod;
	}
	public String getBarcode() {
		return barcode;
	}

	public String getBrandName() {
		return brandName;
	}

	public String getCategoryCode() {
		return categoryCode;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getCode() {
		return code;
	}

	public BigDecimal getCostPrice() {
		return costPrice;
	}

	public String getDescription() {
		return description;
	}

	public Boolean getEnableMultiUnit() {
		return enableMultiUnit;
	}

	public Boolean getEnablePriceChange() {
		return enablePriceChange;
	}

	public String getEnterprise() {
		return enterprise;
	}

	public BigDecimal getFixedCost() {
		return fixedCost;
	}

	public String getHeaderImage() {
		return headerImage;
	}

	public String getHeaderImageUrl() {
		return headerImageUrl;
	}

	public Boolean getIsDefaultGift() {
		return isDefaultGift;
	}

	public Boolean getIsNew() {
		return isNew;
	}

	public String getLuBarcode() {
		return luBarcode;
	}

	public BigDecimal getLuQty() {
		return luQty;
	}

	public String getLuUnit() {
		return luUnit;
	}

	public BigDecimal getMaxSalePrice() {
		return maxSalePrice;
	}

	public String getMidBarcode() {
		return midBarcode;
	}

	public BigDecimal getMidQty() {
		return midQty;
	}

	public String getMidUnit() {
		return midUnit;
	}

	public BigDecimal getMinSalePrice() {
		return minSalePrice;
	}

	public String getName() {
		return name;
	}

	public String getPackagePromotion() {
		return packagePromotion;
	}

	public String getPinyinAcronym() {
		return pinyinAcronym;
	}

	public String getProperty1() {
		return property1;
	}

	public String getProperty2() {
		return property2;
	}

	public String getProperty3() {
		return property3;
	}

	public BigDecimal getPurchasePrice() {
		return purchasePrice;
	}

	public String getRemark() {
		return remark;
	}

	public BigDecimal getRetailPrice() {
		return retailPrice;
	}

	public SaleMode getSaleMode() {
		return saleMode;
	}

	public Integer getSort() {
		return sort;
	}

	public String getSpec() {
		return spec;
	}

	public Status getStatus() {
		return status;
	}

	public String getUnit() {
		return unit;
	}

	/**
	 * Setters store the given reference; BigDecimal is immutable, so the caller cannot alter the
	 * stored value through it afterwards.
	 */
	public void setAvailablePeriod(BigDecimal availablePeriod) {
		this.availablePeriod = availablePeriod;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public void setCategoryCode(String categoryCode) {
		this.categoryCode = categoryCode;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCostPrice(BigDecimal costPrice) {
		this.costPrice = costPrice;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEnableMultiUnit(Boolean enableMultiUnit) {
		this.enableMultiUnit = enableMultiUnit;
	}

	public void setEnablePriceChange(Boolean enablePriceChange) {
		this.enablePriceChange = enablePriceChange;
	}

	public void setEnterprise(String enterprise) {
		this.enterprise = enterprise;
	}

	public void setFixedCost(BigDecimal fixedCost) {
		this.fixedCost = fixedCost;
	}

	public void setHeaderImage(String headerImage) {
		this.headerImage = headerImage;
	}

	public void setHeaderImageUrl(String headerImageUrl) {
		this.headerImageUrl = headerImageUrl;
	}

	public void setIsDefaultGift(Boolean isDefaultGift) {
		this.isDefaultGift = isDefaultGift;
	}

	public void setIsNew(Boolean isNew) {
		this.isNew = isNew;
	}

	public void setLuBarcode(String luBarcode) {
		this.luBarcode = luBarcode;
	}

	public void setLuQty(BigDecimal luQty) {
		this.luQty = luQty;
	}

	public void setLuUnit(String luUnit) {
		this.luUnit = luUnit;
	}

	public void setMaxSalePrice(BigDecimal maxSalePrice) {
		this.maxSalePrice = maxSalePrice;
	}

	public void setMidBarcode(String midBarcode) {
		this.midBarcode = midBarcode;
	}

	public void setMidQty(BigDecimal midQty) {
		this.midQty = midQty;
	}

	public void setMidUnit(String midUnit) {
		this.midUnit = midUnit;
	}

	public void setMinSalePrice(BigDecimal minSalePrice) {
		this.minSalePrice = minSalePrice;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPackagePromotion(String packagePromotion) {
		this.packagePromotion = packagePromotion;
	}

	public void setPinyinAcronym(String pinyinAcronym) {
		this.pinyinAcronym = pinyinAcronym;
	}

	public void setProperty1(String property1) {
		this.property1 = property1;
	}

	public void setProperty2(String property2) {
		this.property2 = property2;
	}

	public void setProperty3(String property3) {
		this.property3 = property3;
	}

	public void setPurchasePrice(BigDecimal purchasePrice) {
		this.purchasePrice = purchasePrice;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setRetailPrice(BigDecimal retailPrice) {
		this.retailPrice = retailPrice;
	}

	public void setSaleMode(SaleMode saleMode) {
		this.saleMode = saleMode;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	/**
	 * Accepts null as well as any constant, and no transition between statuses is checked.
	 */
	public void setStatus(Status status) {
		this.status = status;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

}
