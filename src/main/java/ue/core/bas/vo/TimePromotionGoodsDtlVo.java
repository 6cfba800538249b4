/*
 * Time-promotion goods detail view that extends TimePromotionGoodsDtl with goods display fields:
 * name, code, brand, category, multi-unit flag, header image URL, three free properties, sale mode
 * and spec. Each is a plain getter and setter pair with no logic, kept next to the inherited
 * promotion data and not derived from it.
 */
package ue.core.bas.vo;

import ue.core.bas.entity.Goods;
import ue.core.bas.entity.TimePromotionGoodsDtl;

/**
 * 限时促销商品明细
 */
public class TimePromotionGoodsDtlVo extends TimePromotionGoodsDtl {

    private String goodsName; //商品名称

    private String goodsCode; //商品编码

    private String brandName; //品牌名称

    private String categoryName; //分类名称

    /**
     * Boxed Boolean, so null (unknown) is different from false.
     */
    private Boolean enableMultiUnit; //是否启用多单位

    private String headerImageUrl; //首页图片路径

    /**
     * Three free-form string properties, stored as given with no interpretation here.
     */
    private String property1;

    private String property2;

    private String property3;

    /**
     * Typed as the Goods.SaleMode enum, so it holds one of that enum's constants or null.
     */
    private Goods.SaleMode saleMode; //销售方式

    private String spec; //规格

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsCode() {
        return goodsCode;
    }

    public void setGoodsCode(String goodsCode) {
        this.goodsCode = goodsCode;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public Boolean getEnableMultiUnit() {
        return enableMultiUnit;
    }

    public void setEnableMultiUnit(Boolean enableMultiUnit) {
        this.enableMultiUnit = enableMultiUnit;
    }

    public String getHeaderImageUrl() {
        return headerImageUrl;
    }

    public void setHeaderImageUrl(String headerImageUrl) {
        this.headerImageUrl = headerImageUrl;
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

    public Goods.SaleMode getSaleMode() {
        return saleMode;
    }

    public void setSaleMode(Goods.SaleMode saleMode) {
        this.saleMode = saleMode;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }
}
