/*
 * Goods price view that extends GoodsPrice with customer and goods display fields: code, name,
 * category, brand, spec, pack quantity, multi-unit flag, three free properties and a header image
 * URL. These sit beside the inherited price data as plain getters and setters and are not
 * validated or derived from it.
 */
package ue.core.bas.vo;

import java.math.BigDecimal;

import ue.core.bas.entity.GoodsPrice;

/**
 * 商品价格（带商品信息）
 */
public class GoodsPriceVo extends GoodsPrice {

    /**
     * Customer display name kept next to the inherited price fields, and not taken from them.
     */
    private String customerName; //客户名称

    /**
     * The goods code and name here belong to the priced goods, not to the price record itself.
     */
    private String code; //商品编码

    private String name; //商品名称

    private String goodsCategoryName; //商品分类名称

    private String brandName; //品牌名称

    private String spec; //规格

    /**
     * BigDecimal, so a fractional pack quantity stays exact. It can be null when not filled.
     */
    private BigDecimal midQty; //中包装数量

    /**
     * A Boolean object rather than a primitive, so null (not filled) is different from false.
     */
    private Boolean enableMultiUnit; //是否启用多单位

    private String property1;

    private String property2;

    private String property3;

    /**
     * Stored as a plain string, with no path building or checking in this class.
     */
    private String headerImageUrl; //首页图片路径

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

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

    public String getGoodsCategoryName() {
        return goodsCategoryName;
    }

    public void setGoodsCategoryName(String goodsCategoryName) {
        this.goodsCategoryName = goodsCategoryName;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public BigDecimal getMidQty() {
        return midQty;
    }

    public void setMidQty(BigDecimal midQty) {
        this.midQty = midQty;
    }

    public Boolean getEnableMultiUnit() {
        return enableMultiUnit;
    }

    public void setEnableMultiUnit(Boolean enableMultiUnit) {
        this.enableMultiUnit = enableMultiUnit;
    }

    public String getProperty1() {
        return property1;
    }

    public void setProperty1(String property1) {
        this.property1 = property1;
    }

    public String getProperty2() {
        return property2;
    }

    public void setProperty2(String property2) {
        this.property2 = property2;
    }

    public String getProperty3() {
        return property3;
    }

    public void setProperty3(String property3) {
        this.property3 = property3;
    }

    public String getHeaderImageUrl() {
        return headerImageUrl;
    }

    public void setHeaderImageUrl(String headerImageUrl) {
        this.headerImageUrl = headerImageUrl;
    }
}
