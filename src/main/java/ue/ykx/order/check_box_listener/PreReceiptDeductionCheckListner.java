/*
 * Turns the pre-receipt deduction checkbox into calls on ReturnResult, which holds the payment
 * screen's amounts. Checking marks deduction in use and normally asks for it to be set. Unchecking
 * zeroes both orders' pre-receipt money, first restoring receipt money to receivable when
 * nowReceipt is set. Each toggle ends with calculateDebt and then reloadOrders, and the owner
 * refreshes orders and flags between toggles through the setters.
 */
package ue.ykx.order.check_box_listener;

import android.widget.CompoundButton;

import java.math.BigDecimal;

import ue.core.biz.vo.OrderVo;
import ue.core.common.util.NumberUtils;

/**
 * 付款界面的预收款抵扣的事件监听
 */

public class PreReceiptDeductionCheckListner implements
		CompoundButton.OnCheckedChangeListener {
	private ReturnResult returnResult;
	private int orderType; // 单据类型
	/**
	 * One-shot flag, cleared after the first check on order type 2 that finds existing pre-receipt
	 * money.
	 */
	private boolean oneOpenUpdata; // 第一次更新处理
	private boolean nowReceipt; //是否为现结
	private OrderVo firstOrder; //第一个要结账的订单
	private OrderVo secondOrder;//第二个要结账的订单
	

	public PreReceiptDeductionCheckListner(int orderType,
			boolean oneOpenUpdata,boolean nowReceipt, OrderVo firstOrder, OrderVo secondOrder, ReturnResult returnResult) {
		this.orderType = orderType;
		this.oneOpenUpdata = oneOpenUpdata;
		this.returnResult = returnResult;
		this.firstOrder = firstOrder;
		this.secondOrder = secondOrder;
		this.nowReceipt =nowReceipt;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		//设置选中状态
		returnResult.isChecked(isChecked);
		if (isChecked) {
			//设置处理后的金额数据，计算界面的欠款金额数据
			returnResult.usePreReceiptDeduction(true);
			// Example: with oneOpenUpdata true and the first order already holding 50 pre-receipt,
			// deduction is not requested and the flag drops both here and through the callback;
			// the next check then requests it.
			if (orderType == 2) {
				// 第一次更新且订单已有预收款时，不再设置预收款抵扣
				if (oneOpenUpdata
						&& (NumberUtils.isNotZero(firstOrder.getPreReceiptMoney())
								|| NumberUtils.isNotZero(secondOrder.getPreReceiptMoney()))) {
					oneOpenUpdata = false;
					returnResult.isOneOpenUpdata(false);
				} else {
					returnResult.needToSetPreReceiptDeduction(true);
				}
				// For order type 2, any check reports the first open as over.
				returnResult.isFirstOpen(false);
			} else {
				returnResult.needToSetPreReceiptDeduction(true);
			}
			if (orderType == 41
					|| orderType == 63) {

			} else {
				if (orderType == 2) {
					returnResult.usePreReceiptDeduction(true);
				} else {
					returnResult.usePreReceiptDeduction(true);
				}
			}

		} else {
			// firstOrder and secondOrder must be non-null here whenever nowReceipt is true, since
			// both receivables are read.
			if (nowReceipt) {
				returnResult.setOrderReceiptMoeny(firstOrder.getReceivableMoney(),secondOrder.getReceivableMoney());
			}
			returnResult
					.setOrderPreReceiptMoney(BigDecimal.ZERO,BigDecimal.ZERO);
			returnResult.usePreReceiptDeduction(false);
		}
		// 计算费用的预计欠款和预计累计欠款
		returnResult.calculateDebt();
		// 重新加载数据
		returnResult.reloadOrders();
	}
	
	/**
	 * 设置order
	 * @param firstOrder
	 * @param secondOrder
	 */
	public void setOrders(OrderVo firstOrder,OrderVo secondOrder){
		this.firstOrder = firstOrder;
		this.secondOrder = secondOrder;
	}
	
	/**
	 * 设置是否为现结
	 * @param nowReceipt
	 */
	public void setIsNowReceipt(boolean nowReceipt){
		this.nowReceipt = nowReceipt;
	}
	/**
	 * 设置是否已进行过一次更新
	 * @param oneOpenUpdata
	 */
	public void setIsOneOpenUpdata(boolean oneOpenUpdata){
		this.oneOpenUpdata = oneOpenUpdata;
	}

	// 回调
	public interface ReturnResult {
		void isChecked(boolean isChecked);

		void needToSetPreReceiptDeduction(boolean value);

		void usePreReceiptDeduction(boolean value);

		void isOneOpenUpdata(boolean value);

		void isFirstOpen(boolean value);

		void setOrderPreReceiptMoney(BigDecimal firstOrderMoeny, BigDecimal secondOrderMoeny);

		void setOrderReceiptMoeny(BigDecimal firstOrderMoeny, BigDecimal secondOrderMoeny);

		void calculateDebt();

		void reloadOrders();
	}

}
