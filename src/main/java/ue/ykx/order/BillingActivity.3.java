package ue.ykx.order;
import android.view.View;

import java.math.BigDecimal;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.OrderUtils;

/**
 * Billing screen. The part shown here decides which quantity keyboard opens for an item and
 * whether its sale price must first pass its lower and upper limits.
 */
public class BillingActivity extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {

	/**
	 * 订货单类型
	 */
	private int orderType;

	/**
	 * 默认折扣率
	 */
	private BigDecimal defaultDiscountRate = new BigDecimal(100);

	/**
	 * When true, price limits are skipped just as for order type 41.
	 */
	private boolean billingReturn = false;

	/**
	 * Price limits are enforced only when this is true and selectedDate is "1" or "0".
	 */
	private boolean allChecked = false;

	/**
	 * 售价管控方式，"1":超出上下限不能下单 "0":超出上下限时提示是否继续
	 */
	private String selectedDate;

	/**
	 * 按商品销售方式弹出对应键盘，需要时先检查销售价上下限
	 */
	private void chooseKeyboard(final Billing billing, final GoodsVo goodsVo) {
		// 保存商品最近折扣率，没有时用默认折扣率
		if (goodsVo.getRecentDiscountRate() != null) {
			// The discount is stored as an int, so intValue drops any fraction: a recent rate of
			// 95.5 is saved as 95. It is written on every call before any price check, so it is
			// saved even when a limit later blocks the keyboard.
			SharedPreferencesUtils.putInt(this, "num", "discount", goodsVo.getRecentDiscountRate().intValue());
		} else {
			// Without a recent rate, the default 100 is stored.
			SharedPreferencesUtils.putInt(this, "num", "discount", defaultDiscountRate.intValue());
		}

		// Order type 41 and a return billing skip every price limit and open the keyboard that
		// matches the sale mode directly.
		if (orderType == 41 || billingReturn) { // 此时不检查销售价上下限
			// getSaleMode() must not be null here, because equals is called on its result.
			if (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)){
				showThreeKeyboard(billing,goodsVo);
			}else if(goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)){
				showDoubleKeyboard(billing,goodsVo);
			}else{
				showNumverKeyboard(billing, goodsVo);
			}
		}else{
			// 销售价格管控
			if (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
				// Only the first detail found is checked, in the order whole unit, middle pack,
				// loose unit. Once a whole-unit detail exists, the middle-pack and loose-unit
				// prices are never compared against their limits. In this "1" mode a price outside
				// a limit only shows a dialog, and no keyboard opens for this item.
				if ((allChecked && StringUtils.isNotEmpty(selectedDate) && selectedDate.equals("1"))) {
					OrderDtlVo orderDtlBig;
					// A detail already held by the billing takes precedence. Only when it is null
					// is one built from the goods through OrderUtils, and that result may itself
					// be null.
					if(billing.getOrderDtlBig()!=null){
						orderDtlBig = billing.getOrderDtlBig();
					}else{
						orderDtlBig = OrderUtils.getOrderDtlBig(goodsVo);
					}
					OrderDtlVo orderDtlCenter;
					if(billing.getOrderDtlCenter()!=null){
						orderDtlCenter = billing.getOrderDtlCenter();
					}else{
						orderDtlCenter = OrderUtils.getOrderDtlCenter(goodsVo);
					}

					OrderDtlVo orderDtlSmall;
					if(billing.getOrderDtlSmall()!=null){
						orderDtlSmall = billing.getOrderDtlSmall();
					}else{
						orderDtlSmall = OrderUtils.getOrderDtlSmall(goodsVo);
					}
					// Read once and used only by the middle-pack and loose-unit conversions below.
					BigDecimal luQty = goodsVo.getLuQty();
					BigDecimal midQty = goodsVo.getMidQty();
					if (orderDtlBig != null) {
						// A missing sale price counts as zero. Whenever a lower limit is set, an
						// item without a price therefore fails the lower-limit check.
						BigDecimal salePrice = orderDtlBig.getSalePrice() != null ? orderDtlBig.getSalePrice():BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlBig.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlBig.getMaxSalePrice();
						// The lower limit is tested before the upper one, so at most one dialog
						// appears. BigDecimal.compareTo ignores scale, so a price equal to a limit
						// (10.0 against 10.00) passes both checks.
						if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
							DialogUtils.showUserDefinedDialog(
									BillingActivity.this,
									R.string.tips,
									"[已超过该商品：" + orderDtlBig.getGoodsName() + "的整件销售价下限："
											+ NumberFormatUtils.
											formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)+"！]"+"，不能下单。",
									R.string.dialog_confirm, R.string.cancel, false,
									new DialogUtils.ExecuteInOnClickListener() {
										// Only the confirm button has an action here, and it just
										// dismisses the loading view. The cancel button triggers
										// nothing in this listener, and neither button opens the
										// keyboard.
										@Override
										public void onClick(int whichBtn) {
											switch (whichBtn) {
												case R.id.tv_yes:
													dismissLoading();
													break;
											}
										}
									});
						} else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
							DialogUtils.showUserDefinedDialog(
									BillingActivity.this,
									R.string.tips,
									"[已超过该商品：" + orderDtlBig.getGoodsName() + "的整件销售价上限："
											+ NumberFormatUtils.
											formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)+"！]"+"，不能下单。",
									R.string.dialog_confirm, R.string.cancel, false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int whichBtn) {
											switch (whichBtn) {
												case R.id.tv_yes:
													dismissLoading();
													break;
											}
										}
									});
						} else {
							// Both limits are absent or satisfied, so the three-unit keyboard
							// opens.
							showThreeKeyboard(billing,goodsVo);
						}
					}else if(orderDtlCenter != null){
						BigDecimal salePrice = orderDtlCenter.getSalePrice() != null ? orderDtlCenter.getSalePrice():BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlCenter.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlCenter.getMaxSalePrice();

						// The middle-pack limits are derived from the limits on this detail by
						// dividing by luQty and then multiplying by midQty. For example, a limit
						// of 120 with luQty 12 and midQty 6 becomes 120 / 12 * 6 = 60. The dialog
						// shows this derived value, not the stored one.
						if(minSalePrice != null){
							 //除以父单位商品转化率后乘以中包数
							minSalePrice = NumberUtils.multiply(NumberUtils.divide(minSalePrice, luQty), midQty);
						}
						if(maxSalePrice != null){
							 //除以父单位商品转化率后乘以中包数
							maxSalePrice = NumberUtils.multiply(NumberUtils.divide(maxSalePrice, luQty), midQty);
						}
						// The middle-pack sale price is compared with the derived limits, not the
						// stored ones.
						if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
							DialogUtils.showUserDefinedDialog(
									BillingActivity.this,
									R.string.tips,
									"[已超过该商品：" + orderDtlCenter.getGoodsName() + "的中包销售价下限："
											+  NumberFormatUtils.
											formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)+"！]"+"，不能下单。",
									R.string.dialog_confirm, R.string.cancel, false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int whichBtn) {
											switch (whichBtn) {
												case R.id.tv_yes:
													dismissLoading();
													break;
											}
										}
									});
						} else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
							DialogUtils.showUserDefinedDialog(
									BillingActivity.this,
									R.string.tips,
									"[已超过该商品：" + orderDtlCenter.getGoodsName() + "的中包销售价上限："
											+ NumberFormatUtils.
											formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)+"！]"+"，不能下单。",
									R.string.dialog_confirm, R.string.cancel, false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int whichBtn) {
											switch (whichBtn) {
												case R.id.tv_yes:
													dismissLoading();
													break;
											}
										}
									});
						} else {
							showThreeKeyboard(billing,goodsVo);
						}

					}else if(orderDtlSmall != null){
						BigDecimal salePrice = orderDtlSmall.getSalePrice() != null ? orderDtlSmall.getSalePrice():BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlSmall.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlSmall.getMaxSalePrice();
						// The loose-unit limits are divided by luQty, so a limit of 120 with luQty
						// 12 becomes 10. The dialog shows this derived value.
						if(minSalePrice != null){
							 //散件销售价格除以父单位商品转化率
							minSalePrice = NumberUtils.divide(minSalePrice, luQty);
						}
						if(maxSalePrice != null){
							 //散件销售价格除以父单位商品转化率
							maxSalePrice = NumberUtils.divide(maxSalePrice, luQty);
						}
						// The loose-unit sale price is compared with the limits already divided by
						// luQty.
						if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
							DialogUtils.showUserDefinedDialog(
									BillingActivity.this,
									R.string.tips,
									"[已超过该商品：" + orderDtlSmall.getGoodsName() + "的散件销售价下限："
											+ NumberFormatUtils.
											formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)+"！]"+"，不能下单。",
									R.string.dialog_confirm, R.string.cancel, false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int whichBtn) {
											switch (whichBtn) {
												case R.id.tv_yes:
													dismissLoading();
													break;
											}
										}
									});
						} else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
							DialogUtils.showUserDefinedDialog(
									BillingActivity.this,
									R.string.tips,
									"[已超过该商品：" + orderDtlSmall.getGoodsName() + "的散件销售价上限："
											+ NumberFormatUtils.
											formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) +"！]"+"，不能下单。",
									R.string.dialog_confirm, R.string.cancel, false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int whichBtn) {
											switch (whichBtn) {
												case R.id.tv_yes:
													dismissLoading();
													break;
											}
										}
									});
						} else {
							showThreeKeyboard(billing,goodsVo);
						}
					}else{
						// No detail exists for any unit, so there is nothing to compare and the
						// keyboard opens.
						showThreeKeyboard(billing,goodsVo);
					}
				}else if(allChecked && StringUtils.isNotEmpty(selectedDate) && selectedDate.equals("0")){

					// In "0" mode the same details are chosen in the same order and the same
					// conversions apply. A price outside a limit asks the user instead of
					// blocking.
					OrderDtlVo orderDtlBig;
					if(billing.getOrderDtlBig()!=null){
						orderDtlBig = billing.getOrderDtlBig();
					}else{
						orderDtlBig = OrderUtils.getOrderDtlBig(goodsVo);
					}
					OrderDtlVo orderDtlCenter;
					if(billing.getOrderDtlCenter()!=null){
						orderDtlCenter = billing.getOrderDtlCenter();
					}else{
						orderDtlCenter = OrderUtils.getOrderDtlCenter(goodsVo);
					}
					OrderDtlVo orderDtlSmall;
					if(billing.getOrderDtlSmall()!=null){
						orderDtlSmall = billing.getOrderDtlSmall();
					}else{
						orderDtlSmall = OrderUtils.getOrderDtlSmall(goodsVo);
					}
					BigDecimal luQty = goodsVo.getLuQty();
					BigDecimal midQty = goodsVo.getMidQty();
					if (orderDtlBig != null) {
						BigDecimal salePrice = orderDtlBig.getSalePrice() != null ? orderDtlBig.getSalePrice():BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlBig.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlBig.getMaxSalePrice();
						if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
							DialogUtils.showUserDefinedDialog(
									BillingActivity.this,
									R.string.tips,
									"[已超过该商品：" + orderDtlBig.getGoodsName() + "的整件销售价下限："
											+  NumberFormatUtils.
											formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
											+"！]"+"  是否继续？",
									R.string.yes, R.string.deny, true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int whichBtn) {
											// Yes opens the three-unit keyboard despite the limit.
											// No only dismisses the loading view.
											switch (whichBtn) {
												case R.id.tv_yes:
													showThreeKeyboard(billing,goodsVo);
													break;
												case R.id.tv_no:
													dismissLoading();
													break;
											}
										};
									});
						} else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
							DialogUtils.showUserDefinedDialog(
									BillingActivity.this,
									R.string.tips,
									"[已超过该商品：" + orderDtlBig.getGoodsName() + "的整件销售价上限："
											+  NumberFormatUtils.
											formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
											+"！]"+"  是否继续？",
									R.string.yes, R.string.deny, true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int whichBtn) {
											switch (whichBtn) {
												case R.id.tv_yes:
													showThreeKeyboard(billing,goodsVo);
													break;
												case R.id.tv_no:
													dismissLoading();
													break;
											}
										};
									});
						} else {
							showThreeKeyboard(billing,goodsVo);
						}
					}else if(orderDtlCenter != null){
						BigDecimal salePrice = orderDtlCenter.getSalePrice() != null ? orderDtlCenter.getSalePrice():BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlCenter.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlCenter.getMaxSalePrice();

						// Same conversion as the blocking mode: a limit of 120 with luQty 12 and
						// midQty 6 becomes 60.
						if(minSalePrice != null){
							 //除以父单位商品转化率后乘以中包数
							minSalePrice = NumberUtils.multiply(NumberUtils.divide(minSalePrice, luQty), midQty);
						}
						if(maxSalePrice != null){
							// 除以父单位商品转化率后乘以中包数
							maxSalePrice = NumberUtils.multiply(NumberUtils.divide(maxSalePrice, luQty), midQty);
						}
						if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
							DialogUtils.showUserDefinedDialog(
									BillingActivity.this,
									R.string.tips,
									"[已超过该商品：" + orderDtlCenter.getGoodsName() + "的中包销售价下限："
											+  NumberFormatUtils.
											formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
											+"！]"+"  是否继续？",
									R.string.yes, R.string.deny, true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int whichBtn) {
											switch (whichBtn) {
												case R.id.tv_yes:
													showThreeKeyboard(billing,goodsVo);
													break;
												case R.id.tv_no:
													dismissLoading();
													break;
											}
										};
									});
						} else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
							DialogUtils.showUserDefinedDialog(
									BillingActivity.this,
									R.string.tips,
									"[已超过该商品：" + orderDtlCenter.getGoodsName() + "的中包销售价上限："
											+  NumberFormatUtils.
											formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
											+"！]"+"  是否继续？",
									R.string.yes, R.string.deny, true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int whichBtn) {
											switch (whichBtn) {
												case R.id.tv_yes:
													showThreeKeyboard(billing,goodsVo);
													break;
												case R.id.tv_no:
													dismissLoading();
													break;
											}
										};
									});
						} else {
							showThreeKeyboard(billing,goodsVo);
						}
					}else if(orderDtlSmall != null){
						BigDecimal salePrice = orderDtlSmall.getSalePrice() != null ? orderDtlSmall.getSalePrice():BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlSmall.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlSmall.getMaxSalePrice();
						// Same conversion as the blocking mode: a limit of 120 with luQty 12
						// becomes 10.
						if(minSalePrice != null){
							 //散件单价除以父单位商品转化率
							minSalePrice = NumberUtils.divide(minSalePrice, luQty);
						}
						if(maxSalePrice != null){
							 //散件单价除以父单位商品转化率
							maxSalePrice = NumberUtils.divide(maxSalePrice, luQty);
						}
						if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
							DialogUtils.showUserDefinedDialog(
									BillingActivity.this,
									R.string.tips,
									"[已超过该商品：" + orderDtlSmall.getGoodsName() + "的散件销售价下限："
											+  NumberFormatUtils.
											formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
											+"！]"+"  是否继续？",
									R.string.yes, R.string.deny, true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int whichBtn) {
											switch (whichBtn) {
												case R.id.tv_yes:
													showThreeKeyboard(billing,goodsVo);
													break;
												case R.id.tv_no:
													dismissLoading();
													break;
											}
										};
									});
						} else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
							DialogUtils.showUserDefinedDialog(
									BillingActivity.this,
									R.string.tips,
									"[已超过该商品：" + orderDtlSmall.getGoodsName() + "的散件销售价上限："
											+  NumberFormatUtils.
											formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
											+"！]"+"  是否继续？",
									R.string.yes, R.string.deny, true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int whichBtn) {
											switch (whichBtn) {
												case R.id.tv_yes:
													showThreeKeyboard(billing,goodsVo);
													break;
												case R.id.tv_no:
													dismissLoading();
													break;
											}
										};
									});
						} else {
							showThreeKeyboard(billing,goodsVo);
						}
					}else{
						showThreeKeyboard(billing,goodsVo);
					}
				}else{
					// With price control off the keyboard opens at once and no limits are read.
					// Control is off when allChecked is false, or selectedDate is empty, null, or
					// anything other than "1" and "0".
					showThreeKeyboard(billing,goodsVo);
				}
			}else if(goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)){
				// Bulk sales have no middle-pack detail. The whole-unit detail is checked first
				// with its limits as stored; otherwise the loose-unit limits are divided by luQty
				// before the comparison.
				if ((allChecked && StringUtils.isNotEmpty(selectedDate) && selectedDate.equals("1"))) {// 整件,散件
					OrderDtlVo orderDtlBig;
					if(billing.getOrderDtlBig()!=null){
						orderDtlBig = billing.getOrderDtlBig();
					}else{
						orderDtlBig = OrderUtils.getOrderDtlBig(goodsVo);
					}
					OrderDtlVo orderDtlSmall;
					if(billing.getOrderDtlSmall()!=null){
						orderDtlSmall = billing.getOrderDtlSmall();
					}else{
						orderDtlSmall = OrderUtils.getOrderDtlSmall(goodsVo);
					}
					// Only luQty is needed here because no middle-pack conversion takes place.
					BigDecimal luQty = goodsVo.getLuQty();
					if (orderDtlBig != null) {
						BigDecimal salePrice = orderDtlBig.getSalePrice() != null ? orderDtlBig.getSalePrice():BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlBig.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlBig.getMaxSalePrice();
						if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
							DialogUtils.showUserDefinedDialog(
									BillingActivity.this,
									R.string.tips,
									"[已超过该商品：" + orderDtlBig.getGoodsName() + "的整件销售价下限："
											+  NumberFormatUtils.
											formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)+"！]"+"，不能下单。",
									R.string.dialog_confirm, R.string.cancel, false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int whichBtn) {
											switch (whichBtn) {
												case R.id.tv_yes:
													dismissLoading();
													break;
											}
										}
									});
						} else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
							DialogUtils.showUserDefinedDialog(
									BillingActivity.this,
									R.string.tips,
									"[已超过该商品：" + orderDtlBig.getGoodsName() + "的整件销售价上限："
											+  NumberFormatUtils.
											formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)+"！]"+"，不能下单。",
									R.string.dialog_confirm, R.string.cancel, false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int whichBtn) {
											switch (whichBtn) {
												case R.id.tv_yes:
													dismissLoading();
													break;
											}
										}
									});
						} else {
							showDoubleKeyboard(billing,goodsVo);
						}
					}else if(orderDtlSmall != null){
						BigDecimal salePrice = orderDtlSmall.getSalePrice() != null ? orderDtlSmall.getSalePrice():BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlSmall.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlSmall.getMaxSalePrice();
						// As in three-unit sales, a limit of 120 with luQty 12 is compared as 10.
						if(minSalePrice != null){
							 //散件销售价格除以父单位商品转化率
							minSalePrice = NumberUtils.divide(minSalePrice, luQty);
						}
						if(maxSalePrice != null){
							 //散件销售价格除以父单位商品转化率
							maxSalePrice = NumberUtils.divide(maxSalePrice, luQty);
						}
						if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
							DialogUtils.showUserDefinedDialog(
									BillingActivity.this,
									R.string.tips,
									"[已超过该商品：" + orderDtlSmall.getGoodsName() + "的散件销售价下限："
											+  NumberFormatUtils.
											formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)+"！]"+"，不能下单。",
									R.string.dialog_confirm, R.string.cancel, false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int whichBtn) {
											switch (whichBtn) {
												case R.id.tv_yes:
													dismissLoading();
													break;
											}
										}
									});
						} else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
							DialogUtils.showUserDefinedDialog(
									BillingActivity.this,
									R.string.tips,
									"[已超过该商品：" + orderDtlSmall.getGoodsName() + "的散件销售价上限："
											+  NumberFormatUtils.
											formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)+"！]"+"，不能下单。",
									R.string.dialog_confirm, R.string.cancel, false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int whichBtn) {
											switch (whichBtn) {
												case R.id.tv_yes:
													dismissLoading();
													break;
											}
										}
									});
						} else {
							showDoubleKeyboard(billing,goodsVo);
						}
					}else{
						// Neither a whole-unit nor a loose-unit detail exists, so the double
						// keyboard opens without a check.
						showDoubleKeyboard(billing,goodsVo);
					}
				}else if(allChecked && StringUtils.isNotEmpty(selectedDate) && selectedDate.equals("0")){

					OrderDtlVo orderDtlBig;
					if(billing.getOrderDtlBig()!=null){
						orderDtlBig = billing.getOrderDtlBig();
					}else{
						orderDtlBig = OrderUtils.getOrderDtlBig(goodsVo);
					}
					OrderDtlVo orderDtlSmall;
					if(billing.getOrderDtlSmall()!=null){
						orderDtlSmall = billing.getOrderDtlSmall();
					}else{
						orderDtlSmall = OrderUtils.getOrderDtlSmall(goodsVo);
					}
					BigDecimal luQty = goodsVo.getLuQty();
					if (orderDtlBig != null) {
						BigDecimal salePrice = orderDtlBig.getSalePrice() != null ? orderDtlBig.getSalePrice():BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlBig.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlBig.getMaxSalePrice();
						if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
							DialogUtils.showUserDefinedDialog(
									BillingActivity.this,
									R.string.tips,
									"[已超过该商品：" + orderDtlBig.getGoodsName() + "的整件销售价下限："
											+  NumberFormatUtils.
											formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
											+"！]"+"  是否继续？",
									R.string.yes, R.string.deny, true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int whichBtn) {
											// Yes opens the double keyboard despite the limit. No
											// only dismisses the loading view.
											switch (whichBtn) {
												case R.id.tv_yes:
													showDoubleKeyboard(billing,goodsVo);
													break;
												case R.id.tv_no:
													dismissLoading();
													break;
											}
										};
									});
						} else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
							DialogUtils.showUserDefinedDialog(
									BillingActivity.this,
									R.string.tips,
									"[已超过该商品：" + orderDtlBig.getGoodsName() + "的整件销售价上限："
											+   NumberFormatUtils.
											formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
											+"！]"+"  是否继续？",
									R.string.yes, R.string.deny, true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int whichBtn) {
											switch (whichBtn) {
												case R.id.tv_yes:
													showDoubleKeyboard(billing,goodsVo);
													break;
												case R.id.tv_no:
													dismissLoading();
													break;
											}
										};
									});
						} else {
							showDoubleKeyboard(billing,goodsVo);
						}
					}else if(orderDtlSmall != null){
						BigDecimal salePrice = orderDtlSmall.getSalePrice() != null ? orderDtlSmall.getSalePrice():BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlSmall.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlSmall.getMaxSalePrice();
						// A limit of 120 with luQty 12 is compared and shown as 10.
						if(minSalePrice != null){
							// 散件价格除以父单位商品转化率
							minSalePrice = NumberUtils.divide(minSalePrice, luQty);
						}
						if(maxSalePrice != null){
							 //散件价格除以父单位商品转化率
							maxSalePrice = NumberUtils.divide(maxSalePrice, luQty);
						}
						if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
							DialogUtils.showUserDefinedDialog(
									BillingActivity.this,
									R.string.tips,
									"[已超过该商品：" + orderDtlSmall.getGoodsName() + "的散件销售价下限："
											+   NumberFormatUtils.
											formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
											+"！]"+"  是否继续？",
									R.string.yes, R.string.deny, true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int whichBtn) {
											switch (whichBtn) {
												case R.id.tv_yes:
													showDoubleKeyboard(billing,goodsVo);
													break;
												case R.id.tv_no:
													dismissLoading();
													break;
											}
										};
									});
						} else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
							DialogUtils.showUserDefinedDialog(
									BillingActivity.this,
									R.string.tips,
									"[已超过该商品：" + orderDtlSmall.getGoodsName() + "的散件销售价上限："
											+  NumberFormatUtils.
											formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
											+"！]"+"  是否继续？",
									R.string.yes, R.string.deny, true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int whichBtn) {
											switch (whichBtn) {
												case R.id.tv_yes:
													showDoubleKeyboard(billing,goodsVo);
													break;
												case R.id.tv_no:
													dismissLoading();
													break;
											}
										};
									});
						} else {
							showDoubleKeyboard(billing,goodsVo);
						}
					}else{
						showDoubleKeyboard(billing,goodsVo);
					}
				}else{
					showDoubleKeyboard(billing,goodsVo);
				}
			}else{
				if ((allChecked && StringUtils.isNotEmpty(selectedDate) && selectedDate.equals("1"))) {

					OrderDtlVo orderDtlVo = null;
					// Only entire sales and spare-parts sales map to a detail. Any other sale mode
					// leaves orderDtlVo null and opens the number keyboard without a check.
					if(goodsVo!=null && goodsVo.getSaleMode()!=null &&Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode())){
						if(billing.getOrderDtlBig()!=null){
							orderDtlVo = billing.getOrderDtlBig();
						}else{
							orderDtlVo = OrderUtils.getOrderDtlBig(goodsVo);
						}
					}else if(goodsVo!=null  && goodsVo.getSaleMode()!=null &&Goods.SaleMode.sparePartsSales.equals(goodsVo.getSaleMode())){
						if(billing.getOrderDtlSmall()!=null){
							orderDtlVo = billing.getOrderDtlSmall();
						}else{
							orderDtlVo = OrderUtils.getOrderDtlSmall(goodsVo);
						}
					}
					// Limits in this branch are compared as stored, with no conversion by luQty,
					// for both entire and spare-parts sales.
					if (orderDtlVo != null) {
						BigDecimal salePrice = orderDtlVo.getSalePrice() != null ? orderDtlVo.getSalePrice():BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlVo.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlVo.getMaxSalePrice();
						if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
							DialogUtils.showUserDefinedDialog(
									BillingActivity.this,
									R.string.tips,
									"[已超过该商品：" + orderDtlVo.getGoodsName() + "的销售价下限："
											+ NumberFormatUtils.
											formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)+"！]"+"，不能下单。",
									R.string.dialog_confirm, R.string.cancel, false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int whichBtn) {
											switch (whichBtn) {
												case R.id.tv_yes:
													dismissLoading();
													break;
											}
										}
									});
						} else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
							DialogUtils.showUserDefinedDialog(
									BillingActivity.this,
									R.string.tips,
									"[已超过该商品：" + orderDtlVo.getGoodsName() + "的销售价上限："
											+ NumberFormatUtils.
											formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)+"！]"+"，不能下单。",
									R.string.dialog_confirm, R.string.cancel, false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int whichBtn) {
											switch (whichBtn) {
												case R.id.tv_yes:
													dismissLoading();
													break;
											}
										}
									});
						} else {
							showNumverKeyboard(billing,goodsVo);
						}
					} else {
						// Without a detail for the sale mode there is nothing to compare, so the
						// number keyboard opens.
						showNumverKeyboard(billing,goodsVo);
					}
				}else if(allChecked && StringUtils.isNotEmpty(selectedDate) && selectedDate.equals("0")){

					OrderDtlVo orderDtlVo = null;
					if(goodsVo!=null && goodsVo.getSaleMode()!=null &&Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode())){
						if(billing.getOrderDtlBig()!=null){
							orderDtlVo = billing.getOrderDtlBig();
						}else{
							orderDtlVo = OrderUtils.getOrderDtlBig(goodsVo);
						}
					}else if(goodsVo!=null  && goodsVo.getSaleMode()!=null &&Goods.SaleMode.sparePartsSales.equals(goodsVo.getSaleMode())){
						if(billing.getOrderDtlSmall()!=null){
							orderDtlVo = billing.getOrderDtlSmall();
						}else{
							orderDtlVo = OrderUtils.getOrderDtlSmall(goodsVo);
						}
					}
					if (orderDtlVo != null) {
						BigDecimal salePrice = orderDtlVo.getSalePrice() != null ? orderDtlVo.getSalePrice():BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlVo.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlVo.getMaxSalePrice();
						if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
							DialogUtils.showUserDefinedDialog(
									BillingActivity.this,
									R.string.tips,
									"[已超过该商品：" + orderDtlVo.getGoodsName() + "的销售价下限："
											+ NumberFormatUtils.
											formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)+"！]"+"  是否继续？",
									R.string.yes, R.string.deny, true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int whichBtn) {
											// Yes opens the number keyboard despite the limit. No
											// only dismisses the loading view.
											switch (whichBtn) {
												case R.id.tv_yes:
													showNumverKeyboard(billing,goodsVo);
													break;
												case R.id.tv_no:
													dismissLoading();
													break;
											}
										};
									});
						} else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
							DialogUtils.showUserDefinedDialog(
									BillingActivity.this,
									R.string.tips,
									"[已超过该商品：" + orderDtlVo.getGoodsName() + "的销售价上限："
											+ NumberFormatUtils.
											formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)+"！]"+"  是否继续？",
									R.string.yes, R.string.deny, true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int whichBtn) {
											switch (whichBtn) {
												case R.id.tv_yes:
													showNumverKeyboard(billing,goodsVo);
													break;
												case R.id.tv_no:
													dismissLoading();
													break;
											}
										};
									});
						} else {
							showNumverKeyboard(billing,goodsVo);
						}
					} else {
						showNumverKeyboard(billing,goodsVo);
					}
				}else{
					showNumverKeyboard(billing,goodsVo);
				}
			}
		}
	}
		
}
