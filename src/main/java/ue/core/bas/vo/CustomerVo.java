/*
 * Extends Customer with the name of its settlement customer and a Deadline rule taken from
 * Settlement.
 */
package ue.core.bas.vo;

import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Settlement;

public final class CustomerVo extends Customer{

    private String settleCustomerName; //结算客户名称

    /**
     * Uses Settlement.Deadline directly, so its possible values change whenever that enum changes.
     */
    private Settlement.Deadline settlementDeadline; //账期截至

    public String getSettleCustomerName() {
        return settleCustomerName;
    }

    public void setSettleCustomerName(String settleCustomerName) {
        this.settleCustomerName = settleCustomerName;
    }

    public Settlement.Deadline getSettlementDeadline() {
        return settlementDeadline;
    }

    public void setSettlementDeadline(Settlement.Deadline settlementDeadline) {
        this.settlementDeadline = settlementDeadline;
    }
}
