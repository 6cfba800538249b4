/*
 * Package-promotion customer detail that adds a customer display name to the inherited entity
 * through one getter and setter.
 */
package ue.core.bas.vo;

import ue.core.bas.entity.PackagePromotionCustomerDtl;

/**
 * 套餐促销客户明细
 */
public class PackagePromotionCustomerDtlVo extends PackagePromotionCustomerDtl {

    private String customerName; //客户名称

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }
}
