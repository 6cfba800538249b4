/*
 * Holds one stock line of an order together with goods and price values for display, and gives it
 * value equality. equals and hashCode read only getGoods() and getCurrentQty() from the parent.
 * Two lines match when their goods are equal and their current quantities have the same double
 * value, and the hash mixes the same two values so matching lines hash alike. All other members
 * are plain accessors over private fields, null until set.
 */
package ue.core.biz.vo;

import java.math.BigDecimal;

import ue.core.bas.entity.Goods;
import ue.core.biz.entity.OrderDtl;
import ue.core.biz.entity.OrderStockDtl;

public final class OrderStockDtlVo extends OrderStockDtl {
	public String getGoodsName() {
		return goodsName;
	}

	public String getGoodsCode() {
		return goodsCode;
	}

	public BigDecimal getOrderQty() {
		return orderQty;
	}

	// 订货(辅助单位)数量
	public BigDecimal getLuOrderQty() {
		return luOrderQty;
	}

	// 是否已经出库
	public Boolean getHasStockDtl() {
		return hasStockDtl;
	}

	/**
	 * Because the class is final, instanceof admits only OrderStockDtlVo itself. Quantities are
	 * compared through doubleValue rather than BigDecimal.equals, so 2.0 and 2.00, which differ in
	 * scale, count as equal, and a null quantity matches only another null. Prices, order
	 * quantities and every other field are ignored, so two lines with equal goods and equal
	 * quantity are treated as the same element, and a HashSet keeps only the first of them.
	 */
	@Override
	public boolean equals(Object object) {
		if (object == null || !(object instanceof OrderStockDtlVo)) {
			return false;
		}
		OrderStockDtlVo other = (OrderStockDtlVo) object;
		return (this.getGoods() == null ? other.getGoods() == null : this.getGoods().equals(other.getGoods()))
				&& (this.getCurrentQty() == null ? other.getCurrentQty() == null
						: (other.getCurrentQty() == null ? false
								: this.getCurrentQty().doubleValue() == other.getCurrentQty().doubleValue()));
	}

	/**
	 * Follows equals field for field: the goods hash (0 when null) times 31, plus the hash of the
	 * quantity's double (0 when null). Hashing the double rather than the BigDecimal matters: 2.0
	 * and 2.00 have different BigDecimal hashes, but equals treats them as equal, so they must
	 * hash alike here.
	 */
	@Override
	public int hashCode() {
		int result = this.getGoods() == null ? 0 : this.getGoods().hashCode();
		return 31 * result + (this.getCurrentQty() == null ? 0
				: Double.valueOf(this.getCurrentQty().doubleValue()).hashCode());
	}

	private String goodsName;
	private String goodsCode;
	private BigDecimal orderQty;
	private BigDecimal luOrderQty;
	private Boolean hasStockDtl;

	/**
	 * Goods and pricing values filled in by whoever builds the object; the class never reads them
	 * itself, so they have no effect on equals or hashCode.
	 */
	private String barcode;
	private String brandName;
	private String categoryName;
	private String code;
	private BigDecimal costPrice;
	private Boolean enableMultiUnit;
	private String headerImageUrl;
	private BigDecimal luPrice;
	private BigDecimal luQty;
	private String luUnit;
	private BigDecimal maxSalePrice;
	private BigDecimal midPrice;
	private BigDecimal midQty;
	private String midUnit;
	private BigDecimal minSalePrice;
	private BigDecimal originalSalePrice;
	private BigDecimal price;
	private OrderDtl.PriceSource priceSource;
	private BigDecimal retailPrice;
	private Goods.SaleMode saleMode;
	private String saleUnit;
	private String spec;

	public String getBarcode() {
		return barcode;
	}

	public String getBrandName() {
		return brandName;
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

	public Boolean getEnableMultiUnit() {
		return enableMultiUnit;
	}

	public String getHeaderImageUrl() {
		return headerImageUrl;
	}

	public BigDecimal getLuPrice() {
		return luPrice;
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

	public BigDecimal getMidPrice() {
		return midPrice;
	}

	public BigDecimal getMidQty() {
		return midQty;
	}
	public BigDecimal getOriginalSalePrice() {
		return originalSalePrice;
	}

	public String getMidUnit() {
		return midUnit;
	}

	public BigDecimal getMinSalePrice() {
		return minSalePrice;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public OrderDtl.PriceSource getPriceSource() {
		return priceSource;
	}

	public BigDecimal getRetailPrice() {
		return retailPrice;
	}

	public Goods.SaleMode getSaleMode() {
		return saleMode;
	}

	public String getSaleUnit() {
		return saleUnit;
	}

	public String getSpec() {
		return spec;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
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

	public void setEnableMultiUnit(Boolean enableMultiUnit) {
		this.enableMultiUnit = enableMultiUnit;
	}

	public void setGoodsCode(String goodsCode) {
		this.goodsCode = goodsCode;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public void setHasStockDtl(Boolean hasStockDtl) {
		this.hasStockDtl = hasStockDtl;
	}

	public void setHeaderImageUrl(String headerImageUrl) {
		this.headerImageUrl = headerImageUrl;
	}

	/**
	 * The parameter is named orderQty, but this writes luOrderQty; setOrderQty is the setter that
	 * writes orderQty.
	 */
	public void setLuOrderQty(BigDecimal orderQty) {
		this.luOrderQty = orderQty;
	}

	public void setLuPrice(BigDecimal luPrice) {
		this.luPrice = luPrice;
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

	public void setMidPrice(BigDecimal midPrice) {
		this.midPrice = midPrice;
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

	public void setOrderQty(BigDecimal orderQty) {
		this.orderQty = orderQty;
	}

	public void setOriginalSalePrice(BigDecimal originalSalePrice) {
		this.originalSalePrice = originalSalePrice;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public void setPriceSource(OrderDtl.PriceSource priceSource) {
		this.priceSource = priceSource;
	}

	public void setRetailPrice(BigDecimal retailPrice) {
		this.retailPrice = retailPrice;
	}

	public void setSaleMode(Goods.SaleMode saleMode) {
		this.saleMode = saleMode;
	}

	public void setSaleUnit(String saleUnit) {
		this.saleUnit = saleUnit;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}
}
