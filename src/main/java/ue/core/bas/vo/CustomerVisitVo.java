/*
 * Extends a customer visit with list-view data: the visit routes as one String, the number of
 * customers visited and the salesman's name.
 */
package ue.core.bas.vo;

import ue.core.bas.entity.CustomerVisit;

public final class CustomerVisitVo extends CustomerVisit{

    /**
     * This is a single String even when a visit covers several routes, and its format is set by
     * whatever fills it.
     */
    private String routes;                  //拜访路线
    private Integer customerNum;            //拜访客户数
    private String salesmanName;            //业务员名称

    public String getRoutes() {
        return routes;
    }

    public Integer getCustomerNum() {
        return customerNum;
    }

    public String getSalesmanName() {
        return salesmanName;
    }

    public void setRoutes(String routes) {
        this.routes = routes;
    }

    public void setCustomerNum(Integer customerNum) {
        this.customerNum = customerNum;
    }

    public void setSalesmanName(String salesmanName) {
        this.salesmanName = salesmanName;
    }
}
