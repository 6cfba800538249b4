/*
 * Targets a bundle promotion at a customer or a customer category in
 * bas_package_promotion_customer_dtl, linking to its header by the packagePromotion String.
 * customer and customerCategory are independent nullable Strings, and this class does not require
 * exactly one of them.
 */
package ue.core.bas.entity;

import ue.core.common.entity.SyncEntity;

public class PackagePromotionCustomerDtl extends SyncEntity {

    private static final long serialVersionUID = 2210179852319074772L;

    public static final String TABLE = "bas_package_promotion_customer_dtl";

    /**
     * 客户
     */
    private String customer;

    /**
     * 客户分类
     */
    private String customerCategory;

    /**
     * 企业
     */
    private String enterprise;

    /**
     * 指定套餐
     */
    private String packagePromotion;

    /**
     * 备注
     */
    private String remark;

    public String getCustomer() {
        return customer;
    }

    /**
     * Stored independently of customer; calling code decides which of the two is filled, not this
     * class.
     */
    public String getCustomerCategory() {
        return customerCategory;
    }

    public String getEnterprise() {
        return enterprise;
    }

    public String getPackagePromotion() {
        return packagePromotion;
    }

    public String getRemark() {
        return remark;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public void setCustomerCategory(String customerCategory) {
        this.customerCategory = customerCategory;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public void setPackagePromotion(String packagePromotion) {
        this.packagePromotion = packagePromotion;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

}
