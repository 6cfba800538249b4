/*
 * Records one visit by a salesman on a given date, typed as either a customer or a route visit, as
 * a mutable bean for the table named by TABLE. Accessors only store and return fields, and the
 * salesman field appears in fastjson output and input under the key salesmanId.
 */
package ue.core.bas.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

import ue.core.common.entity.BaseEntity;

/**
 * 客户拜访
 */
public class CustomerVisit extends BaseEntity {
    private static final long serialVersionUID = -4992862212434437497L;

    /**
     * 关联表
     */
    public static final String TABLE = "bas_customer_visit";

    /**
     * 拜访日期
     */
    private Date visitDate;
    /**
     * 所属企业
     */
    private String enterprise;
    /**
     * 业务员
     */
    @JSONField(name = "salesmanId")
    private String salesman;
    /**
     * 类型
     */
    private Type type;
    /**
     * 备注
     */
    private String remark;

    /**
     * 拜访类型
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

    public String getEnterprise() {
        return enterprise;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Java callers use getSalesman, while JSON built or parsed by fastjson uses salesmanId, so a
     * payload with a different key leaves this field null.
     */
    public String getSalesman() {
        return salesman;
    }

    public Type getType() {
        return type;
    }

    /**
     * Returns the stored Date object itself, so mutating it changes this visit's date.
     */
    public Date getVisitDate() {
        return visitDate;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSalesman(String salesman) {
        this.salesman = salesman;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setVisitDate(Date visitDate) {
        this.visitDate = visitDate;
    }
}
