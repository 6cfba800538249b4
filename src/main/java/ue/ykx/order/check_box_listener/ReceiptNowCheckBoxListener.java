/*
 * Turns the receipt-now checkbox into calls on ReturnResult for the payment screen's two orders.
 * Checking enables discount and fee, then either switches on pre-receipt deduction with zero
 * receipt money when the customer's pre-balance is non-zero, or sets receipt money to each order's
 * receivable. Unchecking zeroes receipt, discount, preferential and pre-receipt money and disables
 * all three options. Every toggle ends with calculateDebt.
 */
package ue.ykx.order.check_box_listener;

import android.widget.CompoundButton;

import java.math.BigDecimal;

import ue.core.biz.vo.OrderVo;
import ue.core.common.util.NumberUtils;

/**
 * 付款界面的现结事件监听
 */
public class ReceiptNowCheckBoxListener implements CompoundButton.OnCheckedChangeListener {
	private ReturnResult returnResult;
	private int orderType = -1; // 单据类型
	/**
	 * Together with orderType 2, this leaves receipt money untouched on the first open;
	 * setIstFirstOpen clears it afterwards.
	 */
	private boolean isFirstOpen = false; // 是否为第一次更新
	private OrderVo firstOrder; //第一个要付款的订单
	private OrderVo secondOrder; //第二个要付款的订单
	/**
	 * Tested with isNotZero on every check and replaced through setTotalPreBalance.
	 */
	private BigDecimal totalPreBalance; //所选客户的预付款金额

	public ReceiptNowCheckBoxListener(int orderType, boolean isFirstOpen,
			OrderVo firstOrder, OrderVo secondOrder, BigDecimal totalPreBalance, ReturnResult returnResult) {
		this.returnResult = returnResult;
		this.orderType = orderType;
		this.isFirstOpen = isFirstOpen;
		this.firstOrder = firstOrder;
		this.secondOrder = secondOrder;
		this.totalPreBalance = totalPreBalance;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		// 回调设置是否选中
		returnResult.isChecked(isChecked);
		// Example: with pre-balance 0, an order type other than 2 and receivables 120 and 30,
		// checking sets receipt money to 120 and 30; with order type 2 on the first open it leaves
		// them as they are.
		if (isChecked) {
			//如果选中设置各个金额类型
			returnResult.usetDiscountMoney(true);
			returnResult.useFee(true);
            //如果客户有预收款且不为0,则将第一个、第二个订单实收金额设置为0，并让预收款抵扣自动选中
			if (NumberUtils.isNotZero(totalPreBalance)) {
				returnResult.usePreReceiptDeduction(true);
				returnResult.needSetPreReceiptDeduction(true);
				returnResult.setOrderReceiptMoney(BigDecimal.ZERO, BigDecimal.ZERO);
			} else {
				//如果客户没有预收款或预收款已抵扣完，则不需要设置预收款抵扣
				returnResult.needSetPreReceiptDeduction(false);
				//如果单据类型不是2或者不是第一次打开，则修改实收金额
				if (orderType != 2
						|| !isFirstOpen) {
                    //没有预收款抵扣，则实收金额就是应收金额
					returnResult
							.setOrderReceiptMoney(firstOrder.getReceivableMoney(), 
									secondOrder.getReceivableMoney());
				}
			}
		} else {
			//未选中时金额回到初始状态
			returnResult.setOrderReceiptMoney(BigDecimal.ZERO, BigDecimal.ZERO);
			// Besides receipt money, discount, preferential and pre-receipt amounts for both
			// orders are zeroed before the three option flags are switched off.
			returnResult.setOrderDiscountMoney(BigDecimal.ZERO, BigDecimal.ZERO);
			returnResult.setOrderPreferential(BigDecimal.ZERO, BigDecimal.ZERO);
			returnResult.setOrderPreReceiptMoney(BigDecimal.ZERO, BigDecimal.ZERO);
			returnResult.usetDiscountMoney(false);
			returnResult.useFee(false);
			returnResult.usePreReceiptDeduction(false);
		}
		// 计算费用的应收金额和累计欠款
		returnResult.calculateDebt();
	}
	
	/**
	 * 设置是否为第一次更新
	 * @param isFirstOpen
	 */
	public void setIstFirstOpen(boolean isFirstOpen) {
		this.isFirstOpen = isFirstOpen;
	}
	
	/**
	 * 设置order
	 * @param firstOrder
	 * @param secondOrder
	 */
	public void setOrders(OrderVo firstOrder, OrderVo secondOrder){
		// Both must be non-null before a check with zero pre-balance outside the first open of
		// order type 2, where both receivables are read.
		this.firstOrder = firstOrder;
		this.secondOrder = secondOrder;
	}
	/**
	 * 设置总预收款金额
	 */
	public void setTotalPreBalance(BigDecimal totalPreBalance){
		this.totalPreBalance = totalPreBalance;
	}

	// 回调
	public interface ReturnResult {
		void isChecked(boolean value);

		void useFee(boolean value);

		void usetDiscountMoney(boolean value);

		void usePreReceiptDeduction(boolean value);

		void setOrderReceiptMoney(BigDecimal firstOrderMoeny, BigDecimal secondOrderMoeny);

		void setOrderDiscountMoney(BigDecimal firstOrderMoeny, BigDecimal secondOrderMoeny);

		void setOrderPreferential(BigDecimal firstOrderMoeny, BigDecimal secondOrderMoeny);

		void setOrderPreReceiptMoney(BigDecimal firstOrderMoeny, BigDecimal secondOrderMoeny);

		void calculateDebt();
		
		void needSetPreReceiptDeduction(boolean value);
	}

}
