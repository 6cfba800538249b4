/*
 * Extends Route with a customerNum count that is stored as given and never computed here.
 */
package ue.core.bas.vo;

import ue.core.bas.entity.Route;

/**
 * 路线
 *
 */
public final class CustomerRouteVo extends Route{

    private Integer customerNum;

    public Integer getCustomerNum() {
        return customerNum;
    }

    public void setCustomerNum(Integer customerNum) {
        this.customerNum = customerNum;
    }
}
