/*
 * Holds one detail line of a customer visit: which customer was visited, on which date and route,
 * and which visit it belongs to through the customerVisit string. Accessors only store and return
 * values; fastjson maps customer to the key customerId and customerVisit to customerVisitId, so
 * JSON payloads must use those keys.
 */
package ue.core.bas.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

import ue.core.common.entity.BaseEntity;

/**
 * 客户拜访明细
 */
public class CustomerVisitDtl extends BaseEntity {
    private static final long serialVersionUID = 7036606184482830626L;

    /**
     * 关联表
     */
    public static final String TABLE = "bas_customer_visit_dtl";

    /**
     * 所属企业
     */
    private String enterprise;
    /**
     * 客户id
     */
    @JSONField(name = "customerId")
    private String customer;
    /**
     * 客户拜访id
     */
    @JSONField(name = "customerVisitId")
    private String customerVisit;
    /**
     * 拜访时间
     */
    private Date visitDate;
    /**
     * 路线
     */
    private String route;
    /**
     * 备注
     */
    private String remark;

    public String getCustomer() {
        return customer;
    }

    /**
     * Nothing here checks that this value names an existing visit or that visitDate matches that
     * visit's date.
     */
    public String getCustomerVisit() {
        return customerVisit;
    }

    public String getEnterprise() {
        return enterprise;
    }

    public String getRemark() {
        return remark;
    }

    public String getRoute() {
        return route;
    }

    public Date getVisitDate() {
        return visitDate;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public void setCustomerVisit(String customerVisit) {
        this.customerVisit = customerVisit;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    /**
     * Keeps the caller's Date reference rather than a copy, so later changes to that object show
     * through getVisitDate.
     */
    public void setVisitDate(Date visitDate) {
        this.visitDate = visitDate;
    }
}
