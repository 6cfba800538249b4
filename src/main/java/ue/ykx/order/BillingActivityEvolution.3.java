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
 * 开单
 */
public class BillingActivityEvolution extends BaseActivity implements View.OnClickListener,
		EditListHandler.ActionControl{

	/**
	 * 单据类型
	 */
	private int orderType;
	/**
	 * 默认折扣率
	 */
	private BigDecimal defaultDiscountRate = new BigDecimal(100);
	/**
	 * 普通客户
	 */
	private boolean commonOrder = false;

	/**
	 * 是否校验售价上下限
	 */
	private boolean confirmPriceLimit = false;
	/**
	 * 售价超限控制："1" 不能下单，"0" 提醒后可继续
	 */
	private String approveOrderUnnormalPriceControl;

	/**
	 * 混合开单：单据类型取自每个开单明细
	 */
	private boolean isMixBilling = false;

	/**
	 * 选择键盘样式
	 * @param billing 开单明细
	 * @param goodsVo 商品
	 * */
	private void selectKeyboard(Billing billing, GoodsVo goodsVo) {

		// This method opens the three-unit, two-unit or plain number keyboard that matches the
		// goods' sale mode. When price limits apply, the chosen unit's sale price is tested first.
		// Each path ends in either an immediate keyboard call or a dialog, and in warn mode the
		// keyboard opens only after the user answers yes.
		int type;
		boolean boolType;
		// In mixed billing, both values come from the detail's common type. boolType is true
		// exactly when that type is 41, so the price-check skip below depends only on whether the
		// detail's type is 41. Outside mixed billing, the screen-level orderType and commonOrder
		// decide.
		if (isMixBilling) {
			type = billing.getCommonType();
			boolType = billing.getCommonType() == 41 ? true
					: false;
		} else {
			type = orderType;
			boolType = commonOrder;
		}

		// The discount rate is saved before any price check, so it is stored even when a dialog
		// later blocks the keyboard. intValue drops the fraction, so a recent rate of 95.5 is
		// saved as 95. Without a recent rate, the default of 100 is saved. goodsVo must not be
		// null here, since it is dereferenced directly.
		if (goodsVo.getRecentDiscountRate() != null) {
			SharedPreferencesUtils.putInt(BillingActivityEvolution.this, "num", "discount", goodsVo.getRecentDiscountRate().intValue());
		} else {
			SharedPreferencesUtils.putInt(BillingActivityEvolution.this, "num", "discount", defaultDiscountRate.intValue());
		}

		// 41：普通订单；普通订单或普通客户不控制售价
		if (type != 41 && !boolType) {
			// 三拆商品
			if (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
				// Mode "1" blocks out-of-range prices. The check runs only while confirmPriceLimit
				// is set. A null, empty or any other control value falls to the last else and
				// opens the keyboard unchecked.
				if (confirmPriceLimit && StringUtils.isNotEmpty(approveOrderUnnormalPriceControl)
						&& approveOrderUnnormalPriceControl.equals("1")) {// 超限不能下单
					OrderDtlVo orderDtlBig;
					OrderDtlVo orderDtlCenter;
					OrderDtlVo orderDtlSmall;
					// A detail already on the billing takes precedence over one built from
					// goodsVo. The same precedence applies to the middle and small details below.
					if (billing.getOrderDtlBig() != null) {
						orderDtlBig = billing.getOrderDtlBig();
					} else {
						orderDtlBig = OrderUtils.getOrderDtlBig(goodsVo);
					}
					if (billing.getOrderDtlCenter() != null) {
						orderDtlCenter = billing.getOrderDtlCenter();
					} else {
						orderDtlCenter = OrderUtils.getOrderDtlCenter(goodsVo);
					}
					if (billing.getOrderDtlSmall() != null) {
						orderDtlSmall = billing.getOrderDtlSmall();
					} else {
						orderDtlSmall = OrderUtils.getOrderDtlSmall(goodsVo);
					}
					BigDecimal luQty = goodsVo.getLuQty();
					BigDecimal midQty = goodsVo.getMidQty();
					// Only one unit is checked. The whole detail is used if present, otherwise the
					// middle detail, otherwise the small detail. The prices of the units that were
					// not chosen are never compared.
					if (orderDtlBig != null) {// 整价
						// A missing sale price counts as zero. Against any non-zero minimum it
						// therefore always falls below the lower limit and raises the dialog.
						BigDecimal salePrice = orderDtlBig.getSalePrice() != null ? orderDtlBig
								.getSalePrice() : BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlBig.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlBig.getMaxSalePrice();
						// A null or zero limit means there is no limit on that side. compareTo
						// ignores scale, so 10.0 against a limit of 10 counts as within range. The
						// lower limit is tested first, so if the minimum exceeds the maximum, only
						// the lower-limit dialog appears.
						if (minSalePrice != null
								&& salePrice.compareTo(minSalePrice) == -1
								&& minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
							// This is the blocking dialog, and no button here opens the keyboard.
							// Confirm only calls dismissLoading, and any other click does nothing,
							// so a price outside the limit stops this selection.
							DialogUtils.showUserDefinedDialog(
									BillingActivityEvolution.this,
									R.string.tips,
									"[已超过该商品："
											+ orderDtlBig.getGoodsName()
											+ "的整件销售价下限："
											+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
											+ "！]，不能下单。",
									R.string.dialog_confirm, R.string.cancel,
									false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickedId) {
											switch (clickedId) {
											case R.id.tv_yes:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else if (maxSalePrice != null
								&& salePrice.compareTo(maxSalePrice) == 1
								&& maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
							DialogUtils.showUserDefinedDialog(
									BillingActivityEvolution.this,
									R.string.tips,
									"[已超过该商品："
											+ orderDtlBig.getGoodsName()
											+ "的整件销售价上限："
											+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
											+ "！]，不能下单。",
									R.string.dialog_confirm, R.string.cancel,
									false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickedId) {
											switch (clickedId) {
											case R.id.tv_yes:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else {
							showThreeKeyboard(billing, goodsVo);
						}
					} else if (orderDtlCenter != null) {// 中包价
						BigDecimal salePrice = orderDtlCenter.getSalePrice() != null ? orderDtlCenter
								.getSalePrice() : BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlCenter.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlCenter.getMaxSalePrice();
						// The middle detail's limits are whole-unit limits, so they are scaled to
						// one middle pack as limit / luQty * midQty. For example, a whole-unit
						// minimum of 120 with luQty 24 and midQty 6 becomes 120 / 24 * 6 = 30. The
						// division is done before the multiplication.
						if (minSalePrice != null) {
							minSalePrice = NumberUtils.multiply(
									NumberUtils.divide(minSalePrice, luQty),
									midQty);
						}
						if (maxSalePrice != null) {
							maxSalePrice = NumberUtils.multiply(
									NumberUtils.divide(maxSalePrice, luQty),
									midQty);
						}
						// The comparison uses the scaled limits, and the dialog text reports the
						// scaled value rather than the stored whole-unit one.
						if (minSalePrice != null
								&& salePrice.compareTo(minSalePrice) == -1
								&& minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
							DialogUtils.showUserDefinedDialog(
									BillingActivityEvolution.this,
									R.string.tips,
									"[已超过该商品："
											+ orderDtlCenter.getGoodsName()
											+ "的中包销售价下限："
											+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
											+ "！]，不能下单。",
									R.string.dialog_confirm, R.string.cancel,
									false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickedId) {
											switch (clickedId) {
											case R.id.tv_yes:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else if (maxSalePrice != null
								&& salePrice.compareTo(maxSalePrice) == 1
								&& maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
							DialogUtils.showUserDefinedDialog(
									BillingActivityEvolution.this,
									R.string.tips,
									"[已超过该商品："
											+ orderDtlCenter.getGoodsName()
											+ "的中包销售价上限："
											+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
											+ "！]，不能下单。",
									R.string.dialog_confirm, R.string.cancel,
									false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickedId) {
											switch (clickedId) {
											case R.id.tv_yes:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else {
							showThreeKeyboard(billing, goodsVo);
						}
					} else if (orderDtlSmall != null) {// 散件价
						BigDecimal salePrice = orderDtlSmall.getSalePrice() != null ? orderDtlSmall
								.getSalePrice() : BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlSmall.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlSmall.getMaxSalePrice();
						if (minSalePrice != null) {
							// The small detail's limits are also whole-unit limits. Dividing by
							// luQty gives the per-piece limit, so a whole-unit minimum of 120 with
							// luQty 24 becomes 5.
							minSalePrice = NumberUtils.divide(minSalePrice, luQty);
						}
						if (maxSalePrice != null) {
							maxSalePrice = NumberUtils
									.divide(maxSalePrice, luQty);
						}
						if (minSalePrice != null
								&& salePrice.compareTo(minSalePrice) == -1
								&& minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
							DialogUtils.showUserDefinedDialog(
									BillingActivityEvolution.this,
									R.string.tips,
									"[已超过该商品："
											+ orderDtlSmall.getGoodsName()
											+ "的散件销售价下限："
											+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
											+ "！]，不能下单。",
									R.string.dialog_confirm, R.string.cancel,
									false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickedId) {
											switch (clickedId) {
											case R.id.tv_yes:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else if (maxSalePrice != null
								&& salePrice.compareTo(maxSalePrice) == 1
								&& maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
							DialogUtils.showUserDefinedDialog(
									BillingActivityEvolution.this,
									R.string.tips,
									"[已超过该商品："
											+ orderDtlSmall.getGoodsName()
											+ "的散件销售价上限："
											+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
											+ "！]，不能下单。",
									R.string.dialog_confirm, R.string.cancel,
									false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickedId) {
											switch (clickedId) {
											case R.id.tv_yes:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else {
							showThreeKeyboard(billing, goodsVo);
						}
					} else {
						// No detail exists for any unit, so there is nothing to compare and the
						// keyboard opens directly.
						showThreeKeyboard(billing, goodsVo);
					}
				} else if (confirmPriceLimit && StringUtils.isNotEmpty(approveOrderUnnormalPriceControl)
						&& approveOrderUnnormalPriceControl.equals("0")) {// 超限提醒
					OrderDtlVo orderDtlBig;
					OrderDtlVo orderDtlCenter;
					OrderDtlVo orderDtlSmall;
					if (billing.getOrderDtlBig() != null) {
						orderDtlBig = billing.getOrderDtlBig();
					} else {
						orderDtlBig = OrderUtils.getOrderDtlBig(goodsVo);
					}
					if (billing.getOrderDtlCenter() != null) {
						orderDtlCenter = billing.getOrderDtlCenter();
					} else {
						orderDtlCenter = OrderUtils.getOrderDtlCenter(goodsVo);
					}
					if (billing.getOrderDtlSmall() != null) {
						orderDtlSmall = billing.getOrderDtlSmall();
					} else {
						orderDtlSmall = OrderUtils.getOrderDtlSmall(goodsVo);
					}
					BigDecimal luQty = goodsVo.getLuQty();
					BigDecimal midQty = goodsVo.getMidQty();
					if (orderDtlBig != null) {// 整价
						BigDecimal salePrice = orderDtlBig.getSalePrice() != null ? orderDtlBig
								.getSalePrice() : BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlBig.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlBig.getMaxSalePrice();
						if (minSalePrice != null
								&& salePrice.compareTo(minSalePrice) == -1
								&& minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
							DialogUtils.showUserDefinedDialog(
									BillingActivityEvolution.this,
									R.string.tips,
									"[已超过该商品："
											+ orderDtlBig.getGoodsName()
											+ "的整件销售价下限："
											+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
											+ "！]  是否继续？",
									R.string.yes,
									R.string.deny,
									true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickedId) {
											switch (clickedId) {
											case R.id.tv_no:
												dismissLoading();
												break;
											case R.id.tv_yes:
												showThreeKeyboard(billing,
														goodsVo);
												break;
											default:
												break;
											}
										}
									});
						} else if (maxSalePrice != null
								&& salePrice.compareTo(maxSalePrice) == 1
								&& maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
							DialogUtils.showUserDefinedDialog(
									BillingActivityEvolution.this,
									R.string.tips,
									"[已超过该商品："
											+ orderDtlBig.getGoodsName()
											+ "的整件销售价上限："
											+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
											+ "！]  是否继续？",
									R.string.yes,
									R.string.deny,
									true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickedId) {
											switch (clickedId) {
											case R.id.tv_no:
												dismissLoading();
												break;
											case R.id.tv_yes:
												showThreeKeyboard(billing,
														goodsVo);
												break;
											default:
												break;
											}
										}
									});
						} else {
							showThreeKeyboard(billing, goodsVo);
						}
					} else if (orderDtlCenter != null) {// 中包价
						BigDecimal salePrice = orderDtlCenter.getSalePrice() != null ? orderDtlCenter
								.getSalePrice() : BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlCenter.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlCenter.getMaxSalePrice();
						// This is the same whole-to-middle scaling as in block mode, so both modes
						// compare against identical limits.
						if (minSalePrice != null) {
							minSalePrice = NumberUtils.multiply(
									NumberUtils.divide(minSalePrice, luQty),
									midQty);
						}
						if (maxSalePrice != null) {
							maxSalePrice = NumberUtils.multiply(
									NumberUtils.divide(maxSalePrice, luQty),
									midQty);
						}
						if (minSalePrice != null
								&& salePrice.compareTo(minSalePrice) == -1
								&& minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
							DialogUtils.showUserDefinedDialog(
									BillingActivityEvolution.this,
									R.string.tips,
									"[已超过该商品："
											+ orderDtlCenter.getGoodsName()
											+ "的中包销售价下限："
											+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
											+ "！]  是否继续？",
									R.string.yes,
									R.string.deny,
									true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickedId) {
											switch (clickedId) {
											case R.id.tv_no:
												dismissLoading();
												break;
											case R.id.tv_yes:
												showThreeKeyboard(billing,
														goodsVo);
												break;
											default:
												break;
											}
										}
									});
						} else if (maxSalePrice != null
								&& salePrice.compareTo(maxSalePrice) == 1
								&& maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
							DialogUtils.showUserDefinedDialog(
									BillingActivityEvolution.this,
									R.string.tips,
									"[已超过该商品："
											+ orderDtlCenter.getGoodsName()
											+ "的中包销售价上限："
											+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
											+ "！]  是否继续？",
									R.string.yes,
									R.string.deny,
									true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickedId) {
											switch (clickedId) {
											case R.id.tv_no:
												dismissLoading();
												break;
											case R.id.tv_yes:
												showThreeKeyboard(billing,
														goodsVo);
												break;
											default:
												break;
											}
										}
									});
						} else {
							showThreeKeyboard(billing, goodsVo);
						}
					} else if (orderDtlSmall != null) {// 散件价
						BigDecimal salePrice = orderDtlSmall.getSalePrice() != null ? orderDtlSmall
								.getSalePrice() : BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlSmall.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlSmall.getMaxSalePrice();
						// This is the same per-piece scaling as in block mode: the whole-unit
						// limit divided by luQty.
						if (minSalePrice != null) {
							minSalePrice = NumberUtils.divide(minSalePrice, luQty);
						}
						if (maxSalePrice != null) {
							maxSalePrice = NumberUtils
									.divide(maxSalePrice, luQty);
						}
						if (minSalePrice != null
								&& salePrice.compareTo(minSalePrice) == -1
								&& minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
							DialogUtils.showUserDefinedDialog(
									BillingActivityEvolution.this,
									R.string.tips,
									"[已超过该商品："
											+ orderDtlSmall.getGoodsName()
											+ "的散件销售价下限："
											+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
											+ "！]  是否继续？",
									R.string.yes,
									R.string.deny,
									true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickedId) {
											switch (clickedId) {
											case R.id.tv_no:
												dismissLoading();
												break;
											case R.id.tv_yes:
												showThreeKeyboard(billing,
														goodsVo);
												break;
											default:
												break;
											}
										}
									});
						} else if (maxSalePrice != null
								&& salePrice.compareTo(maxSalePrice) == 1
								&& maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
							DialogUtils.showUserDefinedDialog(
									BillingActivityEvolution.this,
									R.string.tips,
									"[已超过该商品："
											+ orderDtlSmall.getGoodsName()
											+ "的散件销售价上限："
											+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
											+ "！]  是否继续？",
									R.string.yes,
									R.string.deny,
									true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickedId) {
											switch (clickedId) {
											case R.id.tv_no:
												dismissLoading();
												break;
											case R.id.tv_yes:
												showThreeKeyboard(billing,
														goodsVo);
												break;
											default:
												break;
											}
										}
									});
						} else {
							showThreeKeyboard(billing, goodsVo);
						}
					} else {
						showThreeKeyboard(billing, goodsVo);
					}
				} else {
					showThreeKeyboard(billing, goodsVo);
				}
			} else if (goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {// 两拆商品
				// The block rule is the same as for three-unit goods: a price outside either limit
				// shows a dialog that never opens the keyboard.
				if (confirmPriceLimit && StringUtils.isNotEmpty(approveOrderUnnormalPriceControl)
						&& approveOrderUnnormalPriceControl.equals("1")) {
					OrderDtlVo orderDtlBig;
					OrderDtlVo orderDtlSmall;
					if (billing.getOrderDtlBig() != null) {
						orderDtlBig = billing.getOrderDtlBig();
					} else {
						orderDtlBig = OrderUtils.getOrderDtlBig(goodsVo);
					}
					if (billing.getOrderDtlSmall() != null) {
						orderDtlSmall = billing.getOrderDtlSmall();
					} else {
						orderDtlSmall = OrderUtils.getOrderDtlSmall(goodsVo);
					}
					BigDecimal luQty = goodsVo.getLuQty();
					if (orderDtlBig != null) {// 整价
						BigDecimal salePrice = orderDtlBig.getSalePrice() != null ? orderDtlBig
								.getSalePrice() : BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlBig.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlBig.getMaxSalePrice();
						if (minSalePrice != null
								&& salePrice.compareTo(minSalePrice) == -1
								&& minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
							DialogUtils.showUserDefinedDialog(
									BillingActivityEvolution.this,
									R.string.tips,
									"[已超过该商品："
											+ orderDtlBig.getGoodsName()
											+ "的整件销售价下限："
											+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
											+ "！]，不能下单。",
									R.string.dialog_confirm, R.string.cancel,
									false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickedId) {
											switch (clickedId) {
											case R.id.tv_yes:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else if (maxSalePrice != null
								&& salePrice.compareTo(maxSalePrice) == 1
								&& maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
							DialogUtils.showUserDefinedDialog(
									BillingActivityEvolution.this,
									R.string.tips,
									"[已超过该商品："
											+ orderDtlBig.getGoodsName()
											+ "的整件销售价上限："
											+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
											+ "！]，不能下单。",
									R.string.dialog_confirm, R.string.cancel,
									false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickedId) {
											switch (clickedId) {
											case R.id.tv_yes:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else {
							showDoubleKeyboard(billing, goodsVo);
						}
					} else if (orderDtlSmall != null) {// 散件价
						BigDecimal salePrice = orderDtlSmall.getSalePrice() != null ? orderDtlSmall
								.getSalePrice() : BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlSmall
								.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlSmall
								.getMaxSalePrice();
						// The small detail's limits are divided by luQty here too, so 120 with
						// luQty 24 is compared as 5.
						if (minSalePrice != null) {
							minSalePrice = NumberUtils.divide(minSalePrice,
									luQty);
						}
						if (maxSalePrice != null) {
							maxSalePrice = NumberUtils.divide(maxSalePrice,
									luQty);
						}
						if (minSalePrice != null
								&& salePrice.compareTo(minSalePrice) == -1
								&& minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
							DialogUtils.showUserDefinedDialog(
									BillingActivityEvolution.this,
									R.string.tips,
									"[已超过该商品："
											+ orderDtlSmall.getGoodsName()
											+ "的散件销售价下限："
											+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
											+ "！]，不能下单。",
									R.string.dialog_confirm, R.string.cancel,
									false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickedId) {
											switch (clickedId) {
											case R.id.tv_yes:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else if (maxSalePrice != null
								&& salePrice.compareTo(maxSalePrice) == 1
								&& maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
							DialogUtils.showUserDefinedDialog(
									BillingActivityEvolution.this,
									R.string.tips,
									"[已超过该商品："
											+ orderDtlSmall.getGoodsName()
											+ "的散件销售价上限："
											+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
											+ "！]，不能下单。",
									R.string.dialog_confirm, R.string.cancel,
									false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickedId) {
											switch (clickedId) {
											case R.id.tv_yes:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else {
							showDoubleKeyboard(billing, goodsVo);
						}
					} else {
						showDoubleKeyboard(billing, goodsVo);
					}
				} else if (confirmPriceLimit && StringUtils.isNotEmpty(approveOrderUnnormalPriceControl)
						&& approveOrderUnnormalPriceControl.equals("0")) {
					OrderDtlVo orderDtlBig;
					OrderDtlVo orderDtlSmall;
					if (billing.getOrderDtlBig() != null) {
						orderDtlBig = billing.getOrderDtlBig();
					} else {
						orderDtlBig = OrderUtils.getOrderDtlBig(goodsVo);
					}
					if (billing.getOrderDtlSmall() != null) {
						orderDtlSmall = billing.getOrderDtlSmall();
					} else {
						orderDtlSmall = OrderUtils.getOrderDtlSmall(goodsVo);
					}
					BigDecimal luQty = goodsVo.getLuQty();
					if (orderDtlBig != null) {// 整价
						BigDecimal salePrice = orderDtlBig.getSalePrice() != null ? orderDtlBig
								.getSalePrice() : BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlBig.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlBig.getMaxSalePrice();
						if (minSalePrice != null
								&& salePrice.compareTo(minSalePrice) == -1
								&& minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
							DialogUtils.showUserDefinedDialog(
									BillingActivityEvolution.this,
									R.string.tips,
									"[已超过该商品："
											+ orderDtlBig.getGoodsName()
											+ "的整件销售价下限："
											+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
											+ "！]  是否继续？",
									R.string.yes,
									R.string.deny,
									true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickedId) {
											switch (clickedId) {
											case R.id.tv_yes:
												showDoubleKeyboard(billing,
														goodsVo);
												break;
											case R.id.tv_no:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else if (maxSalePrice != null
								&& salePrice.compareTo(maxSalePrice) == 1
								&& maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
							DialogUtils.showUserDefinedDialog(
									BillingActivityEvolution.this,
									R.string.tips,
									"[已超过该商品："
											+ orderDtlBig.getGoodsName()
											+ "的整件销售价上限："
											+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
											+ "！]  是否继续？",
									R.string.yes,
									R.string.deny,
									true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickedId) {
											switch (clickedId) {
											case R.id.tv_yes:
												showDoubleKeyboard(billing,
														goodsVo);
												break;
											case R.id.tv_no:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else {
							showDoubleKeyboard(billing, goodsVo);
						}
					} else if (orderDtlSmall != null) {// 散件价
						BigDecimal salePrice = orderDtlSmall.getSalePrice() != null ? orderDtlSmall
								.getSalePrice() : BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlSmall
								.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlSmall
								.getMaxSalePrice();
						if (minSalePrice != null) {
							minSalePrice = NumberUtils.divide(minSalePrice,
									luQty);
						}
						if (maxSalePrice != null) {
							maxSalePrice = NumberUtils.divide(maxSalePrice,
									luQty);
						}
						if (minSalePrice != null
								&& salePrice.compareTo(minSalePrice) == -1
								&& minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
							DialogUtils.showUserDefinedDialog(
									BillingActivityEvolution.this,
									R.string.tips,
									"[已超过该商品："
											+ orderDtlSmall.getGoodsName()
											+ "的散件销售价下限："
											+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
											+ "！]  是否继续？",
									R.string.yes,
									R.string.deny,
									true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickedId) {
											switch (clickedId) {
											case R.id.tv_yes:
												showDoubleKeyboard(billing,
														goodsVo);
												break;
											case R.id.tv_no:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else if (maxSalePrice != null
								&& salePrice.compareTo(maxSalePrice) == 1
								&& maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
							DialogUtils.showUserDefinedDialog(
									BillingActivityEvolution.this,
									R.string.tips,
									"[已超过该商品："
											+ orderDtlSmall.getGoodsName()
											+ "的散件销售价上限："
											+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
											+ "！]  是否继续？",
									R.string.yes,
									R.string.deny,
									true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickedId) {
											switch (clickedId) {
											case R.id.tv_yes:
												showDoubleKeyboard(billing,
														goodsVo);
												break;
											case R.id.tv_no:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else {
							showDoubleKeyboard(billing, goodsVo);
						}
					} else {
						showDoubleKeyboard(billing, goodsVo);
					}
				} else {
					showDoubleKeyboard(billing, goodsVo);
				}
			} else {// 非拆零商品
				// Single-unit goods check a single detail with no unit scaling. entireSales uses
				// the whole detail and sparePartsSales uses the small detail, and both compare the
				// limits as stored.
				if (confirmPriceLimit && StringUtils.isNotEmpty(approveOrderUnnormalPriceControl)
						&& approveOrderUnnormalPriceControl.equals("1")) {
					OrderDtlVo orderDtl = null;
					if (goodsVo != null
							&& goodsVo.getSaleMode() != null
							&& Goods.SaleMode.entireSales.equals(goodsVo
									.getSaleMode())) {// 整件
						if (billing.getOrderDtlBig() != null) {
							orderDtl = billing.getOrderDtlBig();
						} else {
							orderDtl = OrderUtils.getOrderDtlBig(goodsVo);
						}
					} else if (goodsVo != null
							&& goodsVo.getSaleMode() != null
							&& Goods.SaleMode.sparePartsSales.equals(goodsVo
									.getSaleMode())) {// 散件
						if (billing.getOrderDtlSmall() != null) {
							orderDtl = billing.getOrderDtlSmall();
						} else {
							orderDtl = OrderUtils.getOrderDtlSmall(goodsVo);
						}
					}
					// A sale mode other than entireSales or sparePartsSales leaves orderDtl null,
					// so the number keyboard opens without any check.
					if (orderDtl != null) {
						BigDecimal salePrice = orderDtl.getSalePrice() != null ? orderDtl
								.getSalePrice() : BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtl.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtl.getMaxSalePrice();
						if (minSalePrice != null
								&& salePrice.compareTo(minSalePrice) == -1
								&& minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
							DialogUtils.showUserDefinedDialog(
									BillingActivityEvolution.this,
									R.string.tips,
									"[已超过该商品："
											+ orderDtl.getGoodsName()
											+ "的销售价下限："
											+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
											+ "！]，不能下单。",
									R.string.dialog_confirm, R.string.cancel,
									false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickedId) {
											switch (clickedId) {
											case R.id.tv_yes:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else if (maxSalePrice != null
								&& salePrice.compareTo(maxSalePrice) == 1
								&& maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
							DialogUtils.showUserDefinedDialog(
									BillingActivityEvolution.this,
									R.string.tips,
									"[已超过该商品："
											+ orderDtl.getGoodsName()
											+ "的销售价上限："
											+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
											+ "！]，不能下单。",
									R.string.dialog_confirm, R.string.cancel,
									false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickedId) {
											switch (clickedId) {
											case R.id.tv_yes:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else {
							showNumberKeyboard(billing, goodsVo);
						}
					} else {
						showNumberKeyboard(billing, goodsVo);
					}
				} else if (confirmPriceLimit && StringUtils.isNotEmpty(approveOrderUnnormalPriceControl)
						&& approveOrderUnnormalPriceControl.equals("0")) {
					OrderDtlVo orderDtl = null;
					if (goodsVo != null
							&& goodsVo.getSaleMode() != null
							&& Goods.SaleMode.entireSales.equals(goodsVo
									.getSaleMode())) {// 整件
						if (billing.getOrderDtlBig() != null) {
							orderDtl = billing.getOrderDtlBig();
						} else {
							orderDtl = OrderUtils.getOrderDtlBig(goodsVo);
						}
					} else if (goodsVo != null
							&& goodsVo.getSaleMode() != null
							&& Goods.SaleMode.sparePartsSales.equals(goodsVo
									.getSaleMode())) {// 散件
						if (billing.getOrderDtlSmall() != null) {
							orderDtl = billing.getOrderDtlSmall();
						} else {
							orderDtl = OrderUtils.getOrderDtlSmall(goodsVo);
						}
					}
					if (orderDtl != null) {
						BigDecimal salePrice = orderDtl.getSalePrice() != null ? orderDtl
								.getSalePrice() : BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtl.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtl.getMaxSalePrice();
						if (minSalePrice != null
								&& salePrice.compareTo(minSalePrice) == -1
								&& minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
							DialogUtils.showUserDefinedDialog(
									BillingActivityEvolution.this,
									R.string.tips,
									"[已超过该商品："
											+ orderDtl.getGoodsName()
											+ "的销售价下限："
											+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
											+ "！]  是否继续？",
									R.string.yes,
									R.string.deny,
									true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickedId) {
											switch (clickedId) {
											case R.id.tv_yes:
												showNumberKeyboard(billing,
														goodsVo);
												break;
											case R.id.tv_no:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else if (maxSalePrice != null
								&& salePrice.compareTo(maxSalePrice) == 1
								&& maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
							DialogUtils.showUserDefinedDialog(
									BillingActivityEvolution.this,
									R.string.tips,
									"[已超过该商品："
											+ orderDtl.getGoodsName()
											+ "的销售价上限："
											+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
											+ "！]  是否继续？",
									R.string.yes,
									R.string.deny,
									true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickedId) {
											switch (clickedId) {
											case R.id.tv_yes:
												showNumberKeyboard(billing,
														goodsVo);
												break;
											case R.id.tv_no:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else {
							showNumberKeyboard(billing, goodsVo);
						}
					} else {
						showNumberKeyboard(billing, goodsVo);
					}
				} else {
					showNumberKeyboard(billing, goodsVo);
				}
			}
		} else {
			// 三拆商品
			if (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
				showThreeKeyboard(billing, goodsVo);
			} else if (goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {// 两拆商品
				showDoubleKeyboard(billing, goodsVo);
			} else {// 非拆零商品
				showNumberKeyboard(billing, goodsVo);
			}
		}
	}
}
