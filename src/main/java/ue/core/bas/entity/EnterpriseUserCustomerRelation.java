/*
 * Ties one enterprise user to a customer and a route within an enterprise, as a mutable bean for
 * the table named by TABLE. Each link is a plain String value set through its own setter, with no
 * checks, so customer and route may be set together, singly, or left null.
 */
package ue.core.bas.entity;

import ue.core.common.entity.SyncEntity;

/**
 * 企业用户客户关系
 */
public class EnterpriseUserCustomerRelation extends SyncEntity {

    /**
     * Fixed serialization version; changing it rejects previously serialized instances.
     */
    private static final long serialVersionUID = -6704569434556123403L;

    /**
     * 关联表
     */
    public static final String TABLE = "bas_enterprise_user_customer_relation";

    /**
     * 所属企业
     */
    private String enterprise;
    /**
     * 所属企业用户
     */
    private String enterpriseUser;
    /**
     * 客户
     */
    private String customer;
    /**
     * 路线
     */
    private String route;
    /**
     * 备注描述
     */
    private String remark;

    /**
     * May be null, since nothing requires setCustomer to be called; callers that join on this
     * value must handle that case.
     */
    public String getCustomer() {
        return customer;
    }

    public String getEnterprise() {
        return enterprise;
    }

    public String getEnterpriseUser() {
        return enterpriseUser;
    }

    public String getRemark() {
        return remark;
    }

    public String getRoute() {
        return route;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public void setEnterpriseUser(String enterpriseUser) {
        this.enterpriseUser = enterpriseUser;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    /**
     * 企业用户客户关系类型
     */
    public static enum Type {
        /**
         * 客户
         */
        customer,
        /**
         * 路线
         */
        route
    }

}
