/*
 * Parses each edit of the discount field into a BigDecimal and hands it to the ReturnResult
 * callback. Orders, amounts and flags come in through the constructor and setters.
 */
package ue.ykx.order.text_change_listener;

import java.math.BigDecimal;

import ue.core.biz.vo.OrderVo;
import ue.core.common.util.NumberUtils;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.YkxTextWatcher;

/**
 * 本单优惠金额输入框输入监听事件
 */

public class DiscountMoneyTextChangeListener extends YkxTextWatcher {

    private BigDecimal turnOverAmount;//成交金额(本单应收)(表单数据)
    private BigDecimal nowReceipt;//本次实收(输入结果)
    private BigDecimal totalPreBalance;//预付款可用金额

    private OrderVo firstOrder;//第一张订单
    private OrderVo secondOrder;//第二张订单

    private boolean usePreReceipt;//是否使用预收款
    /**
     * Defaults to false until setReceiptNow is called.
     */
    private boolean receiptNow = false;//第一张单是否存在本次实收编辑框
    /**
     * Defaults to true until setIsOneOpen is called.
     */
    private boolean isOneOpen = true;//是否只开一张订单

    /**
     * Receives every parsed discount; it must be non-null, since input calls it without a check.
     */
    ReturnResult callback;

    public DiscountMoneyTextChangeListener(OrderVo firstOrder, OrderVo secondOrder, BigDecimal turnOverAmount, BigDecimal totalPreBalance, ReturnResult callback) {
        this.firstOrder = firstOrder;
        this.secondOrder = secondOrder;
        this.turnOverAmount = turnOverAmount;
        this.totalPreBalance = totalPreBalance;
        this.callback = callback;
    }

    public void setOrders(OrderVo firstOrder, OrderVo secondOrder) {
        this.firstOrder = firstOrder;
        this.secondOrder = secondOrder;
    }

    /**
     * 设置本次实收对象
     * @param nowReceipt
     */
    public void setNowReceipt(BigDecimal nowReceipt) {
        this.nowReceipt = nowReceipt;
    }

    /**
     * 设置是否只开了一张单
     * @param b
     */
    public void setIsOneOpen(boolean b) {
        this.isOneOpen = b;
    }

    /**
     * 设置第一张单是否存在本次实收编辑框
     * @param b
     */
    public void setReceiptNow(Boolean b) {
        // Takes a Boolean that is unboxed into a primitive field, so passing null throws
        // NullPointerException.
        this.receiptNow = b;
    }

    /**
     * 设置是否使用预收款
     * @param b
     */
    public void setUsePreReceipt(Boolean b) {
        // Takes a Boolean and unboxes it like setReceiptNow, so null throws.
        this.usePreReceipt = b;
    }

    @Override
    public void input(String input, int start, int before, int count) {
        // The text goes through FieldLengthLimit.radixPointCheck before NumberUtils converts it,
        // and the result is passed on with no range check.
        input = FieldLengthLimit.radixPointCheck(input);
        BigDecimal discount = NumberUtils.toBigDecimal(input);

        callback.getDiscount(discount);
    }

    public interface ReturnResult {
        void getDiscount(BigDecimal discount);
    }
}
