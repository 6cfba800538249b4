/*
 * Extends an order placing with a customer name and a route string, each stored and returned as
 * given by plain accessors and null until set.
 */
package ue.core.biz.vo;

import java.io.Serializable;

import ue.core.biz.entity.OrderPlacing;

public final class OrderPlacingVo extends OrderPlacing implements Serializable {
    public String getCustomerName() {
        return customerName;
    }

    public String getRoute() {
        return route;
    }

    public void setCustomerName(String customer) {
        this.customerName = customer;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    private String customerName;
    private String route;
}
