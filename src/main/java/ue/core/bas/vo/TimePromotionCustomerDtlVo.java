/*
 * Time-promotion customer detail view that extends the entity with a customer display name held in
 * a single plain property.
 */
package ue.core.bas.vo;

import ue.core.bas.entity.TimePromotionCustomerDtl;

/**
 * 限时促销客户明细
 */
public class TimePromotionCustomerDtlVo extends TimePromotionCustomerDtl {

    private String customerName; //客户名称

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }
}
