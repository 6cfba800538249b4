/*
 * Parses each edit of the pre-receipt deduction field into a BigDecimal and passes it to the
 * ReturnResult callback. The orders, a type value, the available pre-payment balance and a receipt
 * total are kept in fields that can be replaced later through setters.
 */
package ue.ykx.order.text_change_listener;

import java.math.BigDecimal;

import ue.core.biz.vo.OrderVo;
import ue.core.common.util.NumberUtils;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.YkxTextWatcher;

/**
 * 预收款抵扣输入框输入监听事件
 */

public class PreReceiptDeductionTextChangeListener extends YkxTextWatcher {

    private OrderVo firstOrder;//第一张订单
    private OrderVo secondOrder;//第二张订单
    /**
     * The -1 default is always overwritten by the constructor's type argument.
     */
    private int menuType = -1;
    private BigDecimal totalPreBalance;//预付款可用金额(表单数据)
    /**
     * Receipt total given at construction and replaceable through setNowTotalReceipt.
     */
    private BigDecimal nowTotalReceipt;

    private ReturnResult callback;

    public PreReceiptDeductionTextChangeListener(OrderVo firstOrder, OrderVo secondOrder, int type, BigDecimal totalPreBalance,
                                                 BigDecimal nowTotalReceipt, ReturnResult callback) {
        this.callback = callback;
        this.firstOrder = firstOrder;
        this.secondOrder = secondOrder;
        menuType = type;
        this.totalPreBalance = totalPreBalance;
        this.nowTotalReceipt = nowTotalReceipt;
    }

    public void setOrders(OrderVo firstOrder, OrderVo secondOrder) {
        this.firstOrder = firstOrder;
        this.secondOrder = secondOrder;
    }


    public void setTotalPreBalance(BigDecimal totalPreBalance) {
        this.totalPreBalance = totalPreBalance;
    }

    public void setNowTotalReceipt(BigDecimal nowTotalReceipt) {
        this.nowTotalReceipt = nowTotalReceipt;
    }

    @Override
    public void input(String input, int start, int before, int count) {
        // The text goes through radixPointCheck and NumberUtils.toBigDecimal, and the result goes
        // to getPreReceiptDeduction as is, with no check against totalPreBalance.
        input = FieldLengthLimit.radixPointCheck(input);
        callback.getPreReceiptDeduction(NumberUtils.toBigDecimal(input));
    }

    public interface ReturnResult {
        void getPreReceiptDeduction(BigDecimal preReceiptDeduction);
    }
}
