/*
 * Links one customer and one goods brand to a price category for an enterprise, as a mutable bean
 * for the table named by TABLE. All four references are plain String values with no checks, so
 * nothing here stops two rows from naming the same customer and brand with different categories.
 */
package ue.core.bas.entity;

import ue.core.common.entity.SyncEntity;

/**
 * 客户商品品牌分类价格
 */
public final class CustomerBrandPrice extends SyncEntity {
    private static final long serialVersionUID = 6441230916720492005L;

    /**
     * 关联表
     */
    public static final String TABLE = "bas_customer_brand_price";

    /**
     * 所属企业
     */
    private String enterprise;
    /**
     * 价格分类
     */
    private String priceCategory;
    /**
     * 客户
     */
    private String customer;
    /**
     * 商品品牌
     */
    private String goodsBrand;
    /**
     * 备注描述
     */
    private String remark;

    public String getCustomer() {
        return customer;
    }

    public String getEnterprise() {
        return enterprise;
    }

    public String getGoodsBrand() {
        return goodsBrand;
    }

    /**
     * Returns the stored category value unchanged; no lookup or default applies when it is null.
     */
    public String getPriceCategory() {
        return priceCategory;
    }

    public String getRemark() {
        return remark;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public void setGoodsBrand(String goodsBrand) {
        this.goodsBrand = goodsBrand;
    }

    public void setPriceCategory(String priceCategory) {
        this.priceCategory = priceCategory;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
