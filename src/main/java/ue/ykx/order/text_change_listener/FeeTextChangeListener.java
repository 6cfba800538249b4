package ue.ykx.order.text_change_listener;

import java.math.BigDecimal;

import ue.core.biz.vo.OrderVo;
import ue.core.common.util.NumberUtils;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.YkxTextWatcher;

/**
 * 本单费用输入框输入监听事件
 */

public class FeeTextChangeListener extends YkxTextWatcher {

    private BigDecimal turnOverAmount;//成交金额(本单应收)
    private BigDecimal totalPreBalance;//预付款可用金额

    private OrderVo firstOrder;//第一张订单
    private OrderVo secondOrder;//第二张订单

    private ReturnResult callback;
    /**
     * Boxed Boolean that stays null until isUsePreReceipt is called.
     */
    private Boolean usePreReceipt;//是否使用预收款
    /**
     * Boxed Boolean that stays null until setReceiptNow is called.
     */
    private Boolean receiptNow;//第一张单是否存在本次实收编辑框
    /**
     * Boxed Boolean that stays null until setIsOneOpen is called.
     */
    private Boolean isOneOpen;//是否只开一张订单


    public FeeTextChangeListener(OrderVo firstOrder, OrderVo secondOrder, BigDecimal turnOverAmount, BigDecimal totalPreBalance, ReturnResult callback) {
        this.firstOrder = firstOrder;
        this.secondOrder = secondOrder;
        this.turnOverAmount = turnOverAmount;
        this.callback = callback;
        this.totalPreBalance = totalPreBalance;
    }

    public void isUsePreReceipt(boolean flag) {
        usePreReceipt = flag;
    }

    public void setOrders(OrderVo firstOrder, OrderVo secondOrder) {
        this.firstOrder = firstOrder;
        this.secondOrder = secondOrder;
    }

    public void setIsOneOpen(boolean flag) {
        isOneOpen = flag;
    }

    public void setReceiptNow(boolean flag) {
        receiptNow = flag;
    }

    /**
     * Amount fields can be replaced after construction, unlike in the discount listener.
     */
    public void setTurnOverAmount(BigDecimal turnOverAmount) {
        this.turnOverAmount = turnOverAmount;
    }
    public void setTotalPreBalance(BigDecimal totalPreBalance) {
        this.totalPreBalance = totalPreBalance;
    }

    @Override
    public void input(String input, int start, int before, int count) {
        // The text goes through radixPointCheck and NumberUtils.toBigDecimal, and the result goes
        // to getFee with no range check; callback must be non-null.
        input = FieldLengthLimit.radixPointCheck(input);
        callback.getFee(NumberUtils.toBigDecimal(input));
    }

    public interface ReturnResult {
        void getFee(BigDecimal fee);
    }
}
