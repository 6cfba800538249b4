/*
 * Extends an order with display and settlement values (customer name, route, settlement deadline,
 * debt, profit, owe-order receipt data) and decides two flags from them. isEditable and
 * isReceivable read status, type, settle type and money from the parent together with fields set
 * here. Callers must fill debtMoney and settlementDeadline before asking about receivability.
 * IS_RECEIVABLE_WHERE_CLAUSE expresses the same receivable rule as SQL over an order table aliased
 * o.
 */
package ue.core.biz.vo;

import java.io.Serializable;
import java.math.BigDecimal;

import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Settlement;
import ue.core.biz.entity.Order;

public final class OrderVo extends Order implements Serializable {
    public String getCustomerName() {
        return customerName;
    }

    public BigDecimal getDebtMoney() {
        return debtMoney;
    }

    public Boolean getIsTemporary() {
        return isTemporary;
    }

    public BigDecimal getOweOrderReceiptMoney() {
        return oweOrderReceiptMoney;
    }

    public String getOweOrderReceiveOrderId() {
        return oweOrderReceiveOrderId;
    }

    public String getRoute() {
        return route;
    }

    public Settlement.Deadline getSettlementDeadline() {
        return settlementDeadline;
    }

    public BigDecimal getTotalProfit() {
        return totalProfit;
    }

    /**
     * True for a created order with nothing received yet, or for any truck sale. compareTo ignores
     * scale, so a receipt of 0.00 still counts as zero. getReceiptMoney() must be non-null when
     * status is created, since compareTo throws NullPointerException on null. A null truck-sale
     * flag is treated as false.
     */
    public boolean isEditable() {
        return (Status.created.equals(getStatus()) && BigDecimal.ZERO.compareTo(getReceiptMoney()) == 0)
                || ((getIsTruckSale() != null) && getIsTruckSale());
    }

    /**
     * Requires a non-null, non-zero debtMoney, then accepts any of four cases. The first is no
     * settlement, with either automatic settle type and a status past created, approved, shipped,
     * signed and rejected, or manual settle type and finished. The second is a deadline other than
     * checkAccountDate and settleDate with a status past those same five. The third is one of
     * those two deadlines with finished, and the fourth is an approved owe-goods order. Example:
     * debt 50, no settlement, automatic, status shipped gives false; the same order once finished
     * gives true.
     */
    public boolean isReceivable() {
        return (debtMoney != null && debtMoney.compareTo(BigDecimal.ZERO) != 0) &&
                ((getSettlement() == null && ((Customer.SettleType.automatic.equals(getSettleType()) && !(Status.created.equals(getStatus()) || Status.approved.equals(getStatus())
                        || Status.shipped.equals(getStatus()) || Status.signed.equals(getStatus()) || Status.rejected.equals(getStatus())))
                        || (Customer.SettleType.manual.equals(getSettleType()) && Status.finished.equals(getStatus()))))
                        || (getSettlementDeadline() != null && !(Settlement.Deadline.checkAccountDate.equals(getSettlementDeadline()) || Settlement.Deadline.settleDate.equals(getSettlementDeadline()))
                        && !(Status.created.equals(getStatus()) || Status.approved.equals(getStatus())
                        || Status.shipped.equals(getStatus()) || Status.signed.equals(getStatus()) || Status.rejected.equals(getStatus())))
                        || ((Settlement.Deadline.checkAccountDate.equals(getSettlementDeadline()) || Settlement.Deadline.settleDate.equals(getSettlementDeadline()))
                        && Status.finished.equals(getStatus()))
                        || (Type.oweGoodsOrder.equals(getType()) && Status.approved.equals(getStatus())));
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setDebtMoney(BigDecimal debtMoney) {
        this.debtMoney = debtMoney;
    }

    public void setIsTemporary(Boolean isTemporary) {
        this.isTemporary = isTemporary;
    }

    public void setOweOrderReceiptMoney(BigDecimal oweGoodsOrderMoney) {
        this.oweOrderReceiptMoney = oweGoodsOrderMoney;
    }

    public void setOweOrderReceiveOrderId(String oweGoodsOrderId) {
        this.oweOrderReceiveOrderId = oweGoodsOrderId;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public void setSettlementDeadline(Settlement.Deadline settlementDeadline) {
        this.settlementDeadline = settlementDeadline;
    }

    public void setTotalProfit(BigDecimal totalProfit) {
        this.totalProfit = totalProfit;
    }

    private String customerName;
    private String route;
    private Boolean isTemporary;
    private Settlement.Deadline settlementDeadline;
    private BigDecimal debtMoney;
    private BigDecimal totalProfit;
    private String oweOrderReceiveOrderId;
    private BigDecimal oweOrderReceiptMoney;

    /**
     * Mirrors isReceivable in SQL, but takes debt as receivable_money minus receipt_money and
     * reads the deadline from bas_settlement rows with is_deleted = 0 instead of from the Java
     * fields. In SQL, and binds tighter than or, so each settle_type and deadline branch groups as
     * in the Java. Enum constants are concatenated through their toString text, which must match
     * the stored column values.
     */
    public static final String IS_RECEIVABLE_WHERE_CLAUSE =
            "( o.receivable_money - o.receipt_money <> 0 ) and ("
                    + "((o.settlement is null and ("
                    + "o.settle_type = '" + Customer.SettleType.automatic + "' and "
                    + "o.status not in ( '" + Status.created + "', '"
                    + Status.approved + "', '" + Status.shipped + "', '"
                    + Status.signed + "', '" + Status.rejected + "' ) or "
                    + "o.settle_type = '" + Customer.SettleType.manual + "' and "
                    + "o.status = '" + Status.finished + "' )) or "
                    + "( o.settlement in (select id from bas_settlement where "
                    + "is_deleted = 0 and "
                    + "deadline <> '" + Settlement.Deadline.settleDate + "' and "
                    + "deadline <> '" + Settlement.Deadline.checkAccountDate + "') and "
                    + "o.status not in ( '" + Status.created + "', '"
                    + Status.approved + "','" + Status.shipped + "', '"
                    + Status.signed + "', '" + Status.rejected + "' ) or "
                    + "o.settlement in "
                    + "(select id from bas_settlement where is_deleted = 0 and ( "
                    + "deadline = '" + Settlement.Deadline.settleDate + "' or "
                    + "deadline = '" + Settlement.Deadline.checkAccountDate + "')) and "
                    + "o.status = '" + Status.finished + "' )) or "
                    + "(o.type = '" + Type.oweGoodsOrder + "' and o.status = '" + Status.approved + "')" + ")";
}
