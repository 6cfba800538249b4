/*
 * Adds goods details to a package promotion goods detail row: name, code, barcode, brand and
 * category names, image URL, a sale price range, three property strings, sale mode and spec. These
 * sit flat beside the inherited detail fields and are read and written only through plain
 * accessors. The row can therefore carry its goods data without holding a Goods instance. Nothing
 * here refreshes the values; whoever fills the row decides them.
 */
package ue.core.bas.vo;

import java.math.BigDecimal;

import ue.core.bas.entity.Goods;
import ue.core.bas.entity.PackagePromotionGoodsDtl;

/**
 * Implementing Cloneable lets Object.clone copy an instance field by field instead of throwing
 * CloneNotSupportedException. The String and BigDecimal fields are then shared between copies,
 * which is harmless because both types are immutable.
 */
public final class PackagePromotionGoodsDtlVo extends PackagePromotionGoodsDtl implements Cloneable {
    private String goodsName;
    private String goodsCode;
    private String goodsBarcode;
    private String brandName;
    private String categoryName;
    /**
     * This is a Boolean wrapper, so null means unset and must be handled before unboxing.
     */
    private Boolean enableMultiUnit;
    private String headerImageUrl;
    /**
     * The max and min sale prices are stored independently. Nothing enforces that min does not
     * exceed max, and either one may be null.
     */
    private BigDecimal maxSalePrice;
    private BigDecimal minSalePrice;
    private String property1;
    private String property2;
    private String property3;
    /**
     * The field is typed by the nested SaleMode of Goods even though this class does not extend
     * Goods.
     */
    private Goods.SaleMode saleMode;
    private String spec;

    public String getBrandName() {
        return brandName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public Boolean getEnableMultiUnit() {
        return enableMultiUnit;
    }

    public String getGoodsBarcode() {
        return goodsBarcode;
    }

    public String getGoodsCode() {
        return goodsCode;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getHeaderImageUrl() {
        return headerImageUrl;
    }

    public BigDecimal getMaxSalePrice() {
        return maxSalePrice;
    }

    public BigDecimal getMinSalePrice() {
        return minSalePrice;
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

    public Goods.SaleMode getSaleMode() {
        return saleMode;
    }

    public String getSpec() {
        return spec;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setEnableMultiUnit(Boolean enableMultiUnit) {
        this.enableMultiUnit = enableMultiUnit;
    }

    public void setGoodsBarcode(String goodsBarcode) {
        this.goodsBarcode = goodsBarcode;
    }

    public void setGoodsCode(String goodsCode) {
        this.goodsCode = goodsCode;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setHeaderImageUrl(String headerImageUrl) {
        this.headerImageUrl = headerImageUrl;
    }

    public void setMaxSalePrice(BigDecimal maxSalePrice) {
        this.maxSalePrice = maxSalePrice;
    }

    public void setMinSalePrice(BigDecimal minSalePrice) {
        this.minSalePrice = minSalePrice;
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

    public void setSaleMode(Goods.SaleMode saleMode) {
        this.saleMode = saleMode;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }
}
