package ue.ykx.order;

import android.view.View;
import java.math.BigDecimal;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.OrderUtils;

public class NewBillingActivity extends BaseActivity implements
		View.OnClickListener, EditListHandler.ActionControl {

	/**
	 * Order type code. 41 skips the price bound test entirely, the same as a return billing.
	 */
	private int orderType;
	
	/**
	 * Bounds are enforced only while this is true. When it is false, every path goes straight to
	 * the keyboard.
	 */
	private boolean isStockChecked = false;
	/**
	 * Price-bound policy: "1" blocks entry on a breach, "0" asks whether to continue. Null, empty
	 * or any other value turns the test off.
	 */
	private String approveOrderUnnormalPriceControl;
	/**
	 * When true the bound test is skipped, the same as for orderType 41.
	 */
	private boolean billingReturn = false;
	
	// 校验商品销售价是否超出上下限，再弹出对应单位数的数量键盘
	private void checkPriceAndShowKeyboard(final Billing billing,
			final GoodsVo goodsVo) {
		// Gate for the quantity keyboard. The keyboard matches the sale mode: threeUnitSales opens
		// showThreeKeyboard, bulkSales opens showDoubleKeyboard, and every other mode opens
		// showNumverKeyboard. Outside return billing and orderType 41, the sale price is tested
		// against its bounds first. Only one unit line is tested: the first non-null of big,
		// center, small, in that order. The lower bound is tested before the upper, so a price
		// under the minimum never reports the maximum. On a breach in block mode no keyboard
		// opens. In prompt mode it opens only if the user answers yes.
		if (orderType != 41 && !billingReturn) {
			// Three-unit mode. The rescaling below treats the stored min/max as prices per big
			// unit. The center and small lines convert them before comparing; the big line does
			// not.
			if (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {// 三单位销售
				// isNotEmpty keeps the equals call from running on a null setting.
				if (isStockChecked && StringUtils.isNotEmpty(approveOrderUnnormalPriceControl) && approveOrderUnnormalPriceControl.equals("1")) {// 超出限价时禁止下单
					OrderDtlVo orderDtlVoBig;
					OrderDtlVo orderDtlVoCenter;
					OrderDtlVo orderDtlVoSmall;
					// A line already on the billing wins, so the price entered there is what gets
					// tested. Only if it is absent is a default line built from goodsVo.
					if (billing.getOrderDtlBig() != null) {
						orderDtlVoBig = billing.getOrderDtlBig();
					} else {
						orderDtlVoBig = OrderUtils.getOrderDtlBig(goodsVo);
					}
					if (billing.getOrderDtlCenter() != null) {
						orderDtlVoCenter = billing.getOrderDtlCenter();
					} else {
						orderDtlVoCenter = OrderUtils.getOrderDtlCenter(goodsVo);
					}
					if (billing.getOrderDtlSmall() != null) {
						orderDtlVoSmall = billing.getOrderDtlSmall();
					} else {
						orderDtlVoSmall = OrderUtils.getOrderDtlSmall(goodsVo);
					}
					// luQty and midQty are only used to rescale bounds for the center and small
					// lines.
					BigDecimal luQty = goodsVo.getLuQty();
					BigDecimal midQty = goodsVo.getMidQty();
					if (orderDtlVoBig != null) {
						// A missing sale price counts as zero, so any positive lower bound rejects
						// it.
						final BigDecimal salePrice = orderDtlVoBig.getSalePrice() != null ? orderDtlVoBig.getSalePrice() : BigDecimal.ZERO;
						final BigDecimal minSalePrice = orderDtlVoBig.getMinSalePrice();
						final BigDecimal maxSalePrice = orderDtlVoBig.getMaxSalePrice();
						// compareTo ignores scale, so 10.0 and 10.00 are equal and pass. It
						// returns -1, 0 or 1, so == -1 means strictly below the bound.
						if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
							// Block mode: neither button opens the keyboard, so quantity entry for
							// this goods stops here.
							DialogUtils.showUserDefinedDialog(NewBillingActivity.this, R.string.tips, "[已超过该商品："
										+ orderDtlVoBig.getGoodsName()
										+ "的整件销售价下限："
										+ NumberFormatUtils
												.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
										+ "！]，不能下单。", R.string.dialog_confirm,
								R.string.cancel, false,
								new DialogUtils.ExecuteInOnClickListener() {
									@Override
									public void onClick(int clickResourceId) {
										// Only confirm ends the loading state; cancel falls
										// through to default and does nothing.
										switch (clickResourceId) {
										case R.id.tv_yes:
											dismissLoading();
											break;
										default:
											break;
										}
									}
								});
						} else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
							DialogUtils.showUserDefinedDialog(NewBillingActivity.this, R.string.tips, "[已超过该商品："
											+ orderDtlVoBig.getGoodsName()
											+ "的整件销售价上限："
											+ NumberFormatUtils
													.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
											+ "！]，不能下单。", R.string.dialog_confirm,
									R.string.cancel, false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickResourceId) {
											switch (clickResourceId) {
											case R.id.tv_yes:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else {
							// Within bounds, or no bounds set: go on to the three-unit keyboard.
							showThreeKeyboard(billing, goodsVo);
						}
					} else if (orderDtlVoCenter != null) {
						// Missing price counts as zero here too, compared against the rescaled
						// bounds.
						final BigDecimal salePrice = orderDtlVoCenter.getSalePrice() != null ? orderDtlVoCenter.getSalePrice() : BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlVoCenter.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlVoCenter.getMaxSalePrice();
						// Convert the per-big-unit bound to one center pack: bound / luQty *
						// midQty. For example, a minimum of 120 with luQty 24 and midQty 6 gives
						// 120 / 24 * 6 = 30. The dialog then shows 30, not 120.
						if (minSalePrice != null) {
							minSalePrice = NumberUtils.multiply(NumberUtils
									.divide(minSalePrice, luQty), midQty);
						}
						// The upper bound is rescaled the same way, e.g. 240 / 24 * 6 = 60.
						if (maxSalePrice != null) {
							maxSalePrice = NumberUtils.multiply(NumberUtils
									.divide(maxSalePrice, luQty), midQty);
						}
						if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
							DialogUtils.showUserDefinedDialog(NewBillingActivity.this, R.string.tips, "[已超过该商品："
											+ orderDtlVoCenter.getGoodsName()
											+ "的中包销售价下限："
											+ NumberFormatUtils
													.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
											+ "！]，不能下单。", R.string.dialog_confirm,
									R.string.cancel, false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickResourceId) {
											switch (clickResourceId) {
											case R.id.tv_yes:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
							DialogUtils.showUserDefinedDialog(NewBillingActivity.this, R.string.tips, "[已超过该商品："
											+ orderDtlVoCenter.getGoodsName()
											+ "的中包销售价上限："
											+ NumberFormatUtils
													.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
											+ "！]，不能下单。", R.string.dialog_confirm,
									R.string.cancel, false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickResourceId) {
											switch (clickResourceId) {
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
					} else if (orderDtlVoSmall != null) {
						final BigDecimal salePrice = orderDtlVoSmall.getSalePrice() != null ? orderDtlVoSmall.getSalePrice() : BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlVoSmall.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlVoSmall.getMaxSalePrice();
						if (minSalePrice != null) {
							// Per small unit the bound is just bound / luQty, e.g. 120 / 24 = 5.
							minSalePrice = NumberUtils.divide(minSalePrice,	luQty);
						}
						if (maxSalePrice != null) {
							maxSalePrice = NumberUtils.divide(maxSalePrice, luQty);
						}
						if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
							DialogUtils.showUserDefinedDialog(NewBillingActivity.this, R.string.tips, "[已超过该商品："
											+ orderDtlVoSmall.getGoodsName()
											+ "的散件销售价下限："
											+ NumberFormatUtils
													.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
											+ "！]，不能下单。", R.string.dialog_confirm,
									R.string.cancel, false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickResourceId) {
											switch (clickResourceId) {
											case R.id.tv_yes:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
							DialogUtils.showUserDefinedDialog(NewBillingActivity.this, R.string.tips, "[已超过该商品："
											+ orderDtlVoSmall.getGoodsName()
											+ "的散件销售价上限："
											+ NumberFormatUtils
													.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
											+ "！]，不能下单。", R.string.dialog_confirm,
									R.string.cancel, false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickResourceId) {
											switch (clickResourceId) {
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
						// No unit line at all: there is nothing to compare, so the keyboard opens
						// untested.
						showThreeKeyboard(billing, goodsVo);
					}
				} else if (isStockChecked && StringUtils.isNotEmpty(approveOrderUnnormalPriceControl) && approveOrderUnnormalPriceControl.equals("0")) {// 超出限价时提示是否继续
					OrderDtlVo orderDtlVoBig;
					OrderDtlVo orderDtlVoCenter;
					OrderDtlVo orderDtlVoSmall;
					if (billing.getOrderDtlBig() != null) {
						orderDtlVoBig = billing.getOrderDtlBig();
					} else {
						orderDtlVoBig = OrderUtils.getOrderDtlBig(goodsVo);
					}
					if (billing.getOrderDtlCenter() != null) {
						orderDtlVoCenter = billing.getOrderDtlCenter();
					} else {
						orderDtlVoCenter = OrderUtils.getOrderDtlCenter(goodsVo);
					}
					if (billing.getOrderDtlSmall() != null) {
						orderDtlVoSmall = billing.getOrderDtlSmall();
					} else {
						orderDtlVoSmall = OrderUtils.getOrderDtlSmall(goodsVo);
					}
					BigDecimal luQty = goodsVo.getLuQty();
					BigDecimal midQty = goodsVo.getMidQty();
					if (orderDtlVoBig != null) {
						final BigDecimal salePrice = orderDtlVoBig.getSalePrice() != null ? orderDtlVoBig.getSalePrice() : BigDecimal.ZERO;
						final BigDecimal minSalePrice = orderDtlVoBig.getMinSalePrice();
						final BigDecimal maxSalePrice = orderDtlVoBig.getMaxSalePrice();
						// Lower bound first; a price under the minimum never reaches the upper
						// test.
						if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
							DialogUtils.showUserDefinedDialog(NewBillingActivity.this, R.string.tips, "[已超过该商品："
										+ orderDtlVoBig.getGoodsName()
										+ "的整件销售价下限："
										+ NumberFormatUtils
												.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
										+ "！]  是否继续？", R.string.yes,
								R.string.deny, true,
								new DialogUtils.ExecuteInOnClickListener() {
									@Override
									public void onClick(int clickResourceId) {
										// Yes accepts the out-of-bound price and opens the
										// keyboard; No ends the loading state without it.
										switch (clickResourceId) {
										case R.id.tv_yes:
											showThreeKeyboard(billing, goodsVo);
											break;
										case R.id.tv_no:
											dismissLoading();
											break;
										default:
											break;
										}
									}
								});
						} else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
							DialogUtils.showUserDefinedDialog(NewBillingActivity.this, R.string.tips, "[已超过该商品："
											+ orderDtlVoBig.getGoodsName()
											+ "的整件销售价上限："
											+ NumberFormatUtils
													.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
											+ "！]  是否继续？", R.string.yes,
									R.string.deny, true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickResourceId) {
											switch (clickResourceId) {
											case R.id.tv_yes:
												showThreeKeyboard(billing, goodsVo);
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
							showThreeKeyboard(billing, goodsVo);
						}
					} else if (orderDtlVoCenter != null) {
						final BigDecimal salePrice = orderDtlVoCenter.getSalePrice() != null ? orderDtlVoCenter.getSalePrice() : BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlVoCenter.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlVoCenter.getMaxSalePrice();
						// Same center rescaling as in block mode: bound / luQty * midQty, e.g. 120
						// / 24 * 6 = 30.
						if (minSalePrice != null) {
							minSalePrice = NumberUtils.multiply(NumberUtils
									.divide(minSalePrice, luQty), midQty);
						}
						if (maxSalePrice != null) {
							maxSalePrice = NumberUtils.multiply(NumberUtils
									.divide(maxSalePrice, luQty), midQty);
						}
						if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
							DialogUtils.showUserDefinedDialog(NewBillingActivity.this, R.string.tips, "[已超过该商品："
											+ orderDtlVoCenter.getGoodsName()
											+ "的中包销售价下限："
											+ NumberFormatUtils
													.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
											+ "！]  是否继续？", R.string.yes,
									R.string.deny, true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickResourceId) {
											switch (clickResourceId) {
											case R.id.tv_yes:
												showThreeKeyboard(billing, goodsVo);
												break;
											case R.id.tv_no:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
							DialogUtils.showUserDefinedDialog(NewBillingActivity.this, R.string.tips, "[已超过该商品："
											+ orderDtlVoCenter.getGoodsName()
											+ "的中包销售价上限："
											+ NumberFormatUtils
													.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
											+ "！]  是否继续？", R.string.yes,
									R.string.deny, true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickResourceId) {
											switch (clickResourceId) {
											case R.id.tv_yes:
												showThreeKeyboard(billing, goodsVo);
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
							showThreeKeyboard(billing, goodsVo);
						}
					} else if (orderDtlVoSmall != null) {
						final BigDecimal salePrice = orderDtlVoSmall.getSalePrice() != null ? orderDtlVoSmall.getSalePrice() : BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlVoSmall.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlVoSmall.getMaxSalePrice();
						if (minSalePrice != null) {
							// Same small rescaling as in block mode: bound / luQty, e.g. 120 / 24
							// = 5.
							minSalePrice = NumberUtils.divide(minSalePrice,	luQty);
						}
						if (maxSalePrice != null) {
							maxSalePrice = NumberUtils.divide(maxSalePrice, luQty);
						}
						if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
							DialogUtils.showUserDefinedDialog(NewBillingActivity.this, R.string.tips, "[已超过该商品："
											+ orderDtlVoSmall.getGoodsName()
											+ "的散件销售价下限："
											+ NumberFormatUtils
													.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
											+ "！]  是否继续？", R.string.yes,
									R.string.deny, true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickResourceId) {
											switch (clickResourceId) {
											case R.id.tv_yes:
												showThreeKeyboard(billing, goodsVo);
												break;
											case R.id.tv_no:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
							DialogUtils.showUserDefinedDialog(NewBillingActivity.this, R.string.tips, "[已超过该商品："
											+ orderDtlVoSmall.getGoodsName()
											+ "的散件销售价上限："
											+ NumberFormatUtils
													.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
											+ "！]  是否继续？", R.string.yes,
									R.string.deny, true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickResourceId) {
											switch (clickResourceId) {
											case R.id.tv_yes:
												showThreeKeyboard(billing, goodsVo);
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
							showThreeKeyboard(billing, goodsVo);
						}
					} else {
						showThreeKeyboard(billing, goodsVo);
					}
				} else {
					// Test off (stock check false, or a setting other than "0"/"1"): no bound
					// comparison.
					showThreeKeyboard(billing, goodsVo);
				}
			} else if (goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {// 两单位销售
				if (isStockChecked && StringUtils.isNotEmpty(approveOrderUnnormalPriceControl) && approveOrderUnnormalPriceControl.equals("1")) {// 超出限价时禁止下单
					OrderDtlVo orderDtlVoBig;
					OrderDtlVo orderDtlVoSmall;
					if (billing.getOrderDtlBig() != null) {
						orderDtlVoBig = billing.getOrderDtlBig();
					} else {
						orderDtlVoBig = OrderUtils.getOrderDtlBig(goodsVo);
					}
					if (billing.getOrderDtlSmall() != null) {
						orderDtlVoSmall = billing.getOrderDtlSmall();
					} else {
						orderDtlVoSmall = OrderUtils.getOrderDtlSmall(goodsVo);
					}
					// midQty is not needed here because there is no center unit.
					BigDecimal luQty = goodsVo.getLuQty();
					// Big line first; the small line is tested only when there is no big line.
					if (orderDtlVoBig != null) {
						final BigDecimal salePrice = orderDtlVoBig.getSalePrice() != null ? orderDtlVoBig.getSalePrice() : BigDecimal.ZERO;
						final BigDecimal minSalePrice = orderDtlVoBig.getMinSalePrice();
						final BigDecimal maxSalePrice = orderDtlVoBig.getMaxSalePrice();
						if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
							DialogUtils.showUserDefinedDialog(NewBillingActivity.this, R.string.tips, "[已超过该商品："
											+ orderDtlVoBig.getGoodsName()
											+ "的整件销售价下限："
											+ NumberFormatUtils
													.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
											+ "！]，不能下单。", R.string.dialog_confirm,
									R.string.cancel, false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickResourceId) {
											switch (clickResourceId) {
											case R.id.tv_yes:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
							DialogUtils.showUserDefinedDialog(NewBillingActivity.this, R.string.tips, "[已超过该商品："
											+ orderDtlVoBig.getGoodsName()
											+ "的整件销售价上限："
											+ NumberFormatUtils
													.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
											+ "！]，不能下单。", R.string.dialog_confirm,
									R.string.cancel, false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickResourceId) {
											switch (clickResourceId) {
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
					} else if (orderDtlVoSmall != null) {
						final BigDecimal salePrice = orderDtlVoSmall.getSalePrice() != null ? orderDtlVoSmall.getSalePrice() : BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlVoSmall.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlVoSmall.getMaxSalePrice();
						if (minSalePrice != null) {
							// Per small unit: bound / luQty, e.g. 120 / 24 = 5, as in three-unit
							// mode.
							minSalePrice = NumberUtils.divide(minSalePrice, luQty);
						}
						if (maxSalePrice != null) {
							maxSalePrice = NumberUtils.divide(maxSalePrice, luQty);
						}
						if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
							DialogUtils.showUserDefinedDialog(NewBillingActivity.this, R.string.tips, "[已超过该商品："
											+ orderDtlVoSmall.getGoodsName()
											+ "的散件销售价下限："
											+ NumberFormatUtils
													.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
											+ "！]，不能下单。", R.string.dialog_confirm,
									R.string.cancel, false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickResourceId) {
											switch (clickResourceId) {
											case R.id.tv_yes:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
							DialogUtils.showUserDefinedDialog(NewBillingActivity.this, R.string.tips, "[已超过该商品："
											+ orderDtlVoSmall.getGoodsName()
											+ "的散件销售价上限："
											+ NumberFormatUtils
													.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
											+ "！]，不能下单。", R.string.dialog_confirm,
									R.string.cancel, false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickResourceId) {
											switch (clickResourceId) {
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
						// Neither line present: open the two-unit keyboard untested.
						showDoubleKeyboard(billing, goodsVo);
					}
				} else if (isStockChecked && StringUtils.isNotEmpty(approveOrderUnnormalPriceControl) && approveOrderUnnormalPriceControl.equals("0")) {// 超出限价时提示是否继续
					OrderDtlVo orderDtlVoBig;
					OrderDtlVo orderDtlVoSmall;
					if (billing.getOrderDtlBig() != null) {
						orderDtlVoBig = billing.getOrderDtlBig();
					} else {
						orderDtlVoBig = OrderUtils.getOrderDtlBig(goodsVo);
					}
					if (billing.getOrderDtlSmall() != null) {
						orderDtlVoSmall = billing.getOrderDtlSmall();
					} else {
						orderDtlVoSmall = OrderUtils.getOrderDtlSmall(goodsVo);
					}
					BigDecimal luQty = goodsVo.getLuQty();
					if (orderDtlVoBig != null) {
						final BigDecimal salePrice = orderDtlVoBig.getSalePrice() != null ? orderDtlVoBig.getSalePrice() : BigDecimal.ZERO;
						final BigDecimal minSalePrice = orderDtlVoBig.getMinSalePrice();
						final BigDecimal maxSalePrice = orderDtlVoBig.getMaxSalePrice();
						if (minSalePrice !=null && salePrice.compareTo(minSalePrice) == -1) {
							DialogUtils.showUserDefinedDialog(NewBillingActivity.this, R.string.tips, "[已超过该商品："
										+ orderDtlVoBig.getGoodsName()
										+ "的整件销售价下限："
										+ NumberFormatUtils
												.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
										+ "！]  是否继续？", R.string.yes,
								R.string.deny, true,
								new DialogUtils.ExecuteInOnClickListener() {
									@Override
									public void onClick(int clickResourceId) {
										switch (clickResourceId) {
										case R.id.tv_yes:
											// Confirming continues to the two-unit keyboard with
											// the out-of-bound price.
											showDoubleKeyboard(billing, goodsVo);
											break;
										case R.id.tv_no:
											dismissLoading();
											break;
										default:
											break;
										}
									}
								});
						} else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
							DialogUtils.showUserDefinedDialog(NewBillingActivity.this, R.string.tips, "[已超过该商品："
										+ orderDtlVoBig.getGoodsName()
										+ "的整件销售价上限："
										+ NumberFormatUtils
												.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
										+ "！]  是否继续？", R.string.yes,
								R.string.deny, true,
								new DialogUtils.ExecuteInOnClickListener() {
									@Override
									public void onClick(int clickResourceId) {
										switch (clickResourceId) {
										case R.id.tv_yes:
											showDoubleKeyboard(billing, goodsVo);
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
					} else if (orderDtlVoSmall != null) {
						final BigDecimal salePrice = orderDtlVoSmall.getSalePrice() != null ? orderDtlVoSmall.getSalePrice() : BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlVoSmall.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlVoSmall.getMaxSalePrice();
						if (minSalePrice != null) {
							// Same small rescaling as the block branch: 120 / 24 = 5.
							minSalePrice = NumberUtils.divide(minSalePrice, luQty);
						}
						if (maxSalePrice != null) {
							maxSalePrice = NumberUtils.divide(maxSalePrice, luQty);
						}
						if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
							DialogUtils.showUserDefinedDialog(NewBillingActivity.this, R.string.tips, "[已超过该商品："
										+ orderDtlVoSmall.getGoodsName()
										+ "的散件销售价下限："
										+ NumberFormatUtils
												.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
										+ "！]  是否继续？", R.string.yes,
								R.string.deny, true,
								new DialogUtils.ExecuteInOnClickListener() {
									@Override
									public void onClick(int clickResourceId) {
										switch (clickResourceId) {
										case R.id.tv_yes:
											showDoubleKeyboard(billing, goodsVo);
											break;
										case R.id.tv_no:
											dismissLoading();
											break;
										default:
											break;
										}
									}
								});
						} else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
							DialogUtils.showUserDefinedDialog(NewBillingActivity.this, R.string.tips, "[已超过该商品："
										+ orderDtlVoSmall.getGoodsName()
										+ "的散件销售价上限："
										+ NumberFormatUtils
												.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
										+ "！]  是否继续？", R.string.yes,
								R.string.deny, true,
								new DialogUtils.ExecuteInOnClickListener() {
									@Override
									public void onClick(int clickResourceId) {
										switch (clickResourceId) {
										case R.id.tv_yes:
											showDoubleKeyboard(billing, goodsVo);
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
			} else {
				// Any sale mode other than three-unit and bulk. Only entireSales (big line) and
				// sparePartsSales (small line) choose a line. Any other mode leaves the line null
				// and skips the test.
				if (isStockChecked && StringUtils.isNotEmpty(approveOrderUnnormalPriceControl) && approveOrderUnnormalPriceControl.equals("1")) {// 超出限价时禁止下单
					OrderDtlVo newGoodsOrderDtlVo =  null;
					if (goodsVo != null && goodsVo.getSaleMode() !=null && Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode())) {
						// Billing line first, else a default built from goodsVo, the same
						// precedence as the multi-unit branches.
						newGoodsOrderDtlVo = billing.getOrderDtlBig() !=null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goodsVo);
					} else if (goodsVo != null && goodsVo.getSaleMode() != null && Goods.SaleMode.sparePartsSales.equals(goodsVo.getSaleMode())) {
						newGoodsOrderDtlVo = billing.getOrderDtlSmall() !=null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goodsVo);
					}
					if (newGoodsOrderDtlVo != null) {
						// Single-unit bounds are compared as stored, with no luQty scaling, even
						// when the line is the small one.
						final BigDecimal salePrice = newGoodsOrderDtlVo.getSalePrice() != null ? newGoodsOrderDtlVo.getSalePrice() : BigDecimal.ZERO;// 销售单价
						final BigDecimal minSalePrice = newGoodsOrderDtlVo.getMinSalePrice();
						final BigDecimal maxSalePrice = newGoodsOrderDtlVo.getMaxSalePrice();
						if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
							// The message names no unit, since only one unit is sold in this mode.
							DialogUtils.showUserDefinedDialog(NewBillingActivity.this, R.string.tips, "[已超过该商品："
											+ newGoodsOrderDtlVo.getGoodsName()
											+ "的销售价下限："
											+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
											+ "！]，不能下单。", R.string.dialog_confirm,
									R.string.cancel, false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickResourceId) {
											switch (clickResourceId) {
											case R.id.tv_yes:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
							DialogUtils.showUserDefinedDialog(NewBillingActivity.this, R.string.tips, "[已超过该商品："
											+ newGoodsOrderDtlVo.getGoodsName()
											+ "的销售价上限："
											+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
											+ "！]，不能下单。", R.string.dialog_confirm,
									R.string.cancel, false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickResourceId) {
											switch (clickResourceId) {
											case R.id.tv_yes:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else {
							// Within bounds: open the single-unit keyboard.
							showNumverKeyboard(billing, goodsVo);
						}
					} else {
						// No line chosen, including sale modes other than entireSales and
						// sparePartsSales: keyboard without a test.
						showNumverKeyboard(billing, goodsVo);
					}
				} else if (isStockChecked && StringUtils.isNotEmpty(approveOrderUnnormalPriceControl) && approveOrderUnnormalPriceControl.equals("0")) {// 超出限价时提示是否继续
					OrderDtlVo newGoodsOrderDtlVo =  null;
					if (goodsVo != null && goodsVo.getSaleMode() !=null && Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode())) {
						newGoodsOrderDtlVo = billing.getOrderDtlBig() !=null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goodsVo);
					} else if (goodsVo != null && goodsVo.getSaleMode() != null && Goods.SaleMode.sparePartsSales.equals(goodsVo.getSaleMode())) {
						newGoodsOrderDtlVo = billing.getOrderDtlSmall() !=null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goodsVo);
					}
					if (newGoodsOrderDtlVo != null) {
						final BigDecimal salePrice = newGoodsOrderDtlVo.getSalePrice() != null ? newGoodsOrderDtlVo.getSalePrice() : BigDecimal.ZERO;// 销售单价
						final BigDecimal minSalePrice = newGoodsOrderDtlVo.getMinSalePrice();
						final BigDecimal maxSalePrice = newGoodsOrderDtlVo.getMaxSalePrice();
						if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
							DialogUtils.showUserDefinedDialog(NewBillingActivity.this, R.string.tips, "[已超过该商品："
										+ newGoodsOrderDtlVo.getGoodsName()
										+ "的销售价下限："
										+ NumberFormatUtils
												.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
										+ "！]  是否继续？", R.string.yes,
								R.string.deny, true,
								new DialogUtils.ExecuteInOnClickListener() {
									@Override
									public void onClick(int clickResourceId) {
										switch (clickResourceId) {
										case R.id.tv_yes:
											// Yes keeps the out-of-bound price and opens the
											// single-unit keyboard.
											showNumverKeyboard(billing, goodsVo);
											break;
										case R.id.tv_no:
											dismissLoading();
											break;
										default:
											break;
										}
									}
								});
						} else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
							DialogUtils.showUserDefinedDialog(NewBillingActivity.this, R.string.tips, "[已超过该商品："
										+ newGoodsOrderDtlVo.getGoodsName()
										+ "的销售价上限："
										+ NumberFormatUtils
												.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
										+ "！]  是否继续？", R.string.yes,
								R.string.deny, true,
								new DialogUtils.ExecuteInOnClickListener() {
									@Override
									public void onClick(int clickResourceId) {
										switch (clickResourceId) {
										case R.id.tv_yes:
											showNumverKeyboard(billing, goodsVo);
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
							showNumverKeyboard(billing, goodsVo);
						}
					} else {
						showNumverKeyboard(billing, goodsVo);
					}
				} else {
					// Test off: open the single-unit keyboard directly.
					showNumverKeyboard(billing, goodsVo);
				}
			}
		} else {
			// Bypass path for return billing and orderType 41. The keyboard choice by sale mode is
			// the same, with no price test at all.
			if (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
				showThreeKeyboard(billing, goodsVo);
			} else if (goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
				showDoubleKeyboard(billing, goodsVo);
			} else {
				showNumverKeyboard(billing, goodsVo);
			}
		}
	}
}
