package ue.ykx.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import java.math.BigDecimal;
import java.util.List;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ShoppingCartAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.me.personalsetting.PersonalSettingActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.DoubleKeyboardFragment;
import ue.ykx.view.DoubleKeyboardPresentFragment;

/**
 * 开单界面
 */

public class BillingActivity extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {

	private NumberKeyboardManager numberKeyboardManager;
	
	private OrderVo order;

	private ShoppingCartAdapter shoppingCartAdapter;
	
	/**
	 * 这辆货车上可允许负库存
	 */
	private boolean allowNegativeInventory;
	
	/**
	 * 销售订单可允许负库存
	 */
	private boolean allowSaleNegativeInventory;
	
	/**
	 * 是否可订全部库存
	 */
	private boolean canOrderAllStock = false;
	
	/**
	 * 默认折扣
	 */
	private BigDecimal defaultDiscountRate = new BigDecimal(100);    // 折扣率
	
	/**
	 * 选中商品的开单页 适配列表的数据项
	 */
	private List<Billing> billings;
	
	public CommonAdapter<GoodsVo> mBillingAdapter;
	
	private int orderType;
	
	private boolean billingReturn = false;

	/**
	 * 是否开启有效期
	 */
	private boolean availablePeriodEnabled = false;
	/**
	 * 标准
	 */
	private String defaultGiftType2 = "标准";

	/**
	 * 显示数量键盘
	 * @param billing 开单的信息
	 */
	private void showDoubleKeyboard(final Billing billing, final GoodsVo goodsVo) {
			// 退货单设置通用类型
			if (order != null && order.getType() != null && order.getType().equals(Order.Type.returnOrder)) {
				// Return orders get common type 41 before any line is built, so every later branch
				// sees it.
				billing.setCommonType(41);
			}
			// If the billing already has an available detail or gift line, the keyboard is skipped
			// and startPlaceOrder handles the goods.
			if (!billing.haveAvailableOrderDtl() && !billing.haveAvailableGift()) {
				OrderDtlVo orderDtlBig;
				// Existing lines on the billing are reused, so fields set earlier survive an edit.
				// Only missing lines are built fresh from goodsVo.
				if (billing.getOrderDtlBig() != null) {
					orderDtlBig = billing.getOrderDtlBig();
				} else {
					orderDtlBig = OrderUtils.getOrderDtlBig(goodsVo);
				}
				OrderDtlVo orderDtlSmall;
				if (billing.getOrderDtlSmall() != null) {
					orderDtlSmall = billing.getOrderDtlSmall();
				} else {
					orderDtlSmall = OrderUtils.getOrderDtlSmall(goodsVo);

				}
				OrderDtlVo giftBig;// 大单位赠品订单
				if (billing.getGiftBig() != null) {
					giftBig = billing.getGiftBig();
				} else {
					giftBig = OrderUtils.getGiftBig(goodsVo);
				}
				OrderDtlVo giftSmall;// 小单位赠品订单
				if (billing.getGiftSmall() != null) {
					giftSmall = billing.getGiftSmall();
				} else {
					giftSmall = OrderUtils.getGiftSmall(goodsVo);
				}
				// The keyboard opens only when orderType is 41, billingReturn is set, or both unit
				// sale prices are non-zero. Otherwise handleGoodsWithoutPrice runs.
				if (this.orderType == 41 || this.billingReturn
						|| (NumberUtils.isNotZero(orderDtlBig.getSalePrice())
								&& NumberUtils.isNotZero(orderDtlSmall.getSalePrice()))) {

					// 默认赠品
					if (BooleanUtils.isTrue(goodsVo.getIsDefaultGift())) {

						// When canOrderAllStock is true, the warehouse is passed as null.
						numberKeyboardManager.showDoubleKeyboardPresent(this.isTruckSale(), goodsVo.getId(), order.getId(),
								canOrderAllStock ? null : order.getDeliveryWarehouse(), goodsVo.getLuQty(),
								orderDtlBig,
								orderDtlSmall,
								giftBig,
								giftSmall,
								new DoubleKeyboardPresentFragment.Callback() {

									@Override
									public boolean callback(String qty1, String qty2, String qty3, String qty4, String price) {
										// 去除逗号，计算进行换算等操作
										if (StringUtils.isNotEmpty(price)) {
											// 查看是否包含逗号
											price = price.replace(",", "");
										}

										// 如果四种数量都为空不处理，如果输入的有效值
										if (StringUtils.isNotEmpty(qty1) || StringUtils.isNotEmpty(qty2)
												|| StringUtils.isNotEmpty(qty3) || StringUtils.isNotEmpty(qty4)) {
											// 换算率
											BigDecimal luQty = OrderUtils.getOrderDtlSmall(goodsVo).getLuQty();
											// A null or zero conversion rate falls back to 1. This
											// avoids dividing by zero and counts one big unit as
											// one small unit.
											luQty = NumberUtils.isNotZero(luQty) ? luQty : BigDecimal.ONE;
											// Small units are folded into big units. For example,
											// qty2 25 with luQty 12 gives qtys [2, 1], so qty1
											// grows by 2 and qty2 becomes 1. This path converts
											// when the setting is on or the goods have an
											// available period; the two-quantity keyboard needs
											// the setting alone.
											if ((availablePeriodEnabled || goodsVo.getAvailablePeriod() != null)
													&& NumberUtils.isNotZero(qty2)) {
												// 小单位数量按换算率折成大单位
												BigDecimal[] qtys = NumberUtils.toBigDecimal(qty2).divideAndRemainder(luQty);
												qty1 = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(qty1), qtys[0]));
												qty2 = ObjectUtils.toString(qtys[1]);
											} else if (isTruckSale()
													&& goodsVo.getAvailablePeriod() != null
													&& order != null
													&& order.getType() != null
													&& order.getType().equals(Order.Type.salesOrder)
													&& NumberUtils.isNotZero(qty2)) {
												BigDecimal[] qtys = NumberUtils.toBigDecimal(qty2).divideAndRemainder(luQty);
												qty1 = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(qty1), qtys[0]));
												qty2 = ObjectUtils.toString(qtys[1]);
											}
											// When orderType is 41, all four quantities are stored
											// negated and no stock check runs.
											if (orderType == 41) {
												// 退货数量取负
												saveQuantities(NumberUtils.toMinusBigDecimal(qty1),
														NumberUtils.toMinusBigDecimal(qty2),
														NumberUtils.toMinusBigDecimal(qty3),
														NumberUtils.toMinusBigDecimal(qty4));
											} else {
												// The total is counted in small units: big × luQty +
												// small. For example, 2 big and 5 small with luQty
												// 12 gives 29. Gift units are added the same way
												// before the stock checks.
												final BigDecimal p_qty1 = NumberUtils.toBigDecimal(qty1);
												final BigDecimal p_qty2 = NumberUtils.toBigDecimal(qty2);
												final BigDecimal p_qty3, p_qty4, p_price = NumberUtils.toBigDecimal(price);

												// 全部数量
												double allQty = NumberUtils.add(NumberUtils.multiply(p_qty1, luQty), p_qty2).doubleValue();
												// 未输入赠品数量时沿用已有的赠品数量
												if (StringUtils.isNotEmpty(qty3) || StringUtils.isNotEmpty(qty4)) {
													// 赠品数量
													p_qty3 = NumberUtils.toBigDecimal(qty3);
													p_qty4 = NumberUtils.toBigDecimal(qty4);
												} else {
													// If no gift quantity was typed, the billing's
													// existing gift sale quantities are kept. With no
													// gift lines, both are zero.
													if (billing.haveGift()) {
														if (billing.getGiftBig() != null) {
															p_qty3 = billing.getGiftBig().getSaleQty();
														} else {
															p_qty3 = BigDecimal.ZERO;
														}
														if (billing.getGiftSmall() != null) {
															p_qty4 = billing.getGiftSmall().getSaleQty();
														} else {
															p_qty4 = BigDecimal.ZERO;
														}
													} else {
														p_qty3 = BigDecimal.ZERO;
														p_qty4 = BigDecimal.ZERO;
													}
												}

												// 赠品数量
												double giftQty = NumberUtils.add(NumberUtils.multiply(p_qty3, luQty), p_qty4).doubleValue();
												// 全部数量
												double globalQty = NumberUtils.add(allQty, giftQty);

												// 库存数量
												double qty = NumberUtils.toDouble(goodsVo.getQty());
												// 可销售数量
												double saleQty = NumberUtils.toDouble(p_price);
												// When orderType is 2, the quantities already on
												// this billing are added back to stock, so
												// re-editing a line is not counted twice against it.
												if (orderType == 2) {
													// 已开数量加回库存
													BigDecimal orderQty = BigDecimal.ZERO;
													if (billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())) {
														orderQty = billing.getOrderDtlBig().getQty();
													}
													if (billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())) {
														orderQty = NumberUtils.add(orderQty, billing.getOrderDtlSmall().getQty());
													}
													if (billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getQty())) {
														orderQty = NumberUtils.add(orderQty, billing.getGiftBig().getQty());
													}
													if (billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getQty())) {
														orderQty = NumberUtils.add(orderQty, billing.getGiftSmall().getQty());
													}
													qty += NumberUtils.toDouble(orderQty);
												}
												// 非欠货订单，或已完成的欠货订单
												if (!order.getType().equals(Order.Type.oweGoodsOrder)
														|| orderType == 2
														&& order.getType().equals(Order.Type.oweGoodsOrder)
														&& order.getStatus() != null
														&& order.getStatus().equals(Order.Status.finished)) {
													// This check applies to every order that is not an
													// owe-goods order. An owe-goods order reaches it
													// only when orderType is 2 and its status is
													// finished, because && binds before ||.
													if (isTruckSale() && !allowNegativeInventory
															&& globalQty > qty) {
														// 不允许负库存并且订单数量超过库存
														ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
														// Returning false skips saveQuantities, so the
														// billing is left unchanged.
														return false;
													}
													if (StringUtils.isNotEmpty(price) && !isTruckSale() && !allowSaleNegativeInventory
															&& globalQty > saleQty) {
														// 不允许负库存并且订单数量超过销售数量
														ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
														return false;
													}
												}
												saveQuantities(p_qty1, p_qty2, p_qty3, p_qty4);
											}
										}
										return true;
									}

									// A zero quantity removes that line from the billing. A
									// non-zero one writes the sale quantity into the reused line
									// object and puts it back.
									private void saveQuantities(BigDecimal qty1, BigDecimal qty2, BigDecimal qty3, BigDecimal qty4) {
										// 如果数量不为0
										if (NumberUtils.isNotZero(qty1)) {
											orderDtlBig.setSaleQty(qty1);
											billing.setOrderDtlBig(orderDtlBig);
										} else {
											billing.removeOrderDtlBig();
										}
										if (NumberUtils.isNotZero(qty2)) {
											orderDtlSmall.setSaleQty(qty2);
											orderDtlSmall.setGiftType(
													defaultGiftType2);
											billing.setOrderDtlSmall(orderDtlSmall);
										} else {
											billing.removeOrderDtlSmall();
										}
										if (NumberUtils.isNotZero(qty3)) {
											giftBig.setSaleQty(qty3);
											giftBig.setGiftType(
													defaultGiftType2);
											billing.setGiftBig(giftBig);
										} else {
											billing.removeGiftBig();
										}
										if (NumberUtils.isNotZero(qty4)) {
											giftSmall.setSaleQty(qty4);
											giftSmall.setGiftType(
													defaultGiftType2);
											billing.setGiftSmall(giftSmall);
										} else {
											billing.removeGiftSmall();
										}
										// 设置默认折扣率
										if (billing.getOrderDtlBig() != null && BooleanUtils.toBoolean(orderDtlBig.getIsUpateDiscountRate())) {
											billing.setDiscountRate(billing.getOrderDtlBig().getDiscountRate());
										} else if (billing.getOrderDtlSmall() != null && BooleanUtils.toBoolean(orderDtlSmall.getIsUpateDiscountRate())) {
											billing.setDiscountRate(billing.getOrderDtlSmall().getDiscountRate());
										} else if (goodsVo.getRecentDiscountRate() != null) {
											billing.setDiscountRate(goodsVo.getRecentDiscountRate());
										} else {
											billing.setDiscountRate(defaultDiscountRate);
										}
										// A billing with no detail and no gift lines is dropped.
										// Otherwise it is added before the available-period data
										// loads for it.
										if (!billing.haveOrderDtl() && !billing.haveGift()) {
											removeBilling(billing);
										} else {
											addBilling(billing);
											// Available-period data is loaded only for truck-sale
											// sales orders of goods that have an available period.
											if (isTruckSale() && goodsVo.getAvailablePeriod() != null
													&& order != null && order.getType() != null
													&& order.getType().equals(Order.Type.salesOrder)) {
												loadingAvailablePeriodData(billing, goodsVo);
											}
										}
									}
								});
					}
					else {
						// This keyboard has no gift fields. Gift quantities already on giftBig and
						// giftSmall still count toward the stock totals.
						numberKeyboardManager.showDoubleKeyboard(this.isTruckSale(), goodsVo.getId(), order.getId(),
								canOrderAllStock ? null : order.getDeliveryWarehouse(),
								goodsVo.getLuQty(),
								orderDtlBig,
								orderDtlSmall,
								new DoubleKeyboardFragment.Callback() {

									@Override
									public boolean callback(String qty1, String qty2, String price) {
										// 去除逗号，计算进行换算等操作
										if (StringUtils.isNotEmpty(price)) {
											// 查看是否包含逗号
											price = price.replace(",", "");
										}
										if (StringUtils.isNotEmpty(qty1) || StringUtils.isNotEmpty(qty2)) {
											BigDecimal luQty = OrderUtils.getOrderDtlSmall(goodsVo).getLuQty();
											luQty = NumberUtils.isNotZero(luQty) ? luQty : BigDecimal.ONE;
											// Small units are folded into big units only when the
											// available-period setting is on, or for truck-sale
											// sales orders of goods with an available period.
											if (availablePeriodEnabled && NumberUtils.isNotZero(qty2)) {
												BigDecimal[] qtys = NumberUtils.toBigDecimal(qty2).divideAndRemainder(luQty);
												qty1 = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(qty1), qtys[0]));
												qty2 = ObjectUtils.toString(qtys[1]);
											} else if (isTruckSale()
													&& goodsVo.getAvailablePeriod() != null
													&& order != null
													&& order.getType() != null
													&& order.getType().equals(Order.Type.salesOrder)
													&& NumberUtils.isNotZero(qty2)) {
												BigDecimal[] qtys = NumberUtils.toBigDecimal(qty2).divideAndRemainder(luQty);
												qty1 = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(qty1), qtys[0]));
												qty2 = ObjectUtils.toString(qtys[1]);
											}
											// 退货单数量取负
											if (BooleanUtils.isTrue(order.getIsReturn())) {
												// Here negation depends on the order's isReturn
												// flag, not on orderType 41.
												saveQuantities(NumberUtils.toMinusBigDecimal(qty1), NumberUtils.toMinusBigDecimal(qty2));
											}
											else {
												// 大单位数量
												final BigDecimal p_qty1 = NumberUtils.toBigDecimal(qty1);

												// 小单位数量
												final BigDecimal p_qty2 = NumberUtils.toBigDecimal(qty2), p_price = NumberUtils.toBigDecimal(price);

												// 全部数量
												double allQty = NumberUtils.add(NumberUtils.multiply(p_qty1, luQty), p_qty2).doubleValue();

												// 赠品数量
												double giftQty = NumberUtils.add(NumberUtils.multiply(giftBig != null ? giftBig.getSaleQty() : BigDecimal.ZERO, luQty),
														giftSmall != null ? giftSmall.getSaleQty() : BigDecimal.ZERO).doubleValue();

												// 全部数量
												double globalQty = NumberUtils.add(allQty, giftQty);

												// 库存数量
												double qty = NumberUtils.toDouble(goodsVo.getQty());
												double saleQty = NumberUtils.toDouble(p_price);
												// When orderType is 2, this billing's existing
												// quantities are added back to stock, as in the gift
												// keyboard.
												if (orderType == 2) {
													// 已开数量加回库存
													BigDecimal orderQty = BigDecimal.ZERO;
													if (billing.getOrderDtlBig() != null
															&& NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())) {
														orderQty = billing.getOrderDtlBig().getQty();
													}
													if (billing.getOrderDtlSmall() != null
															&& NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())) {
														orderQty = NumberUtils.add(orderQty, billing.getOrderDtlSmall().getQty());
													}
													if (billing.getGiftBig() != null
															&& NumberUtils.isNotZero(billing.getGiftBig().getQty())) {
														orderQty = NumberUtils.add(orderQty, billing.getGiftBig().getQty());
													}
													if (billing.getGiftSmall() != null
															&& NumberUtils.isNotZero(billing.getGiftSmall().getQty())) {
														orderQty = NumberUtils.add(orderQty, billing.getGiftSmall().getQty());
													}
													qty += NumberUtils.toDouble(orderQty);
												}
												// 非欠货订单，或已完成的欠货订单
												if (!order.getType().equals(Order.Type.oweGoodsOrder)
														|| orderType == 2
														&& order.getType().equals(Order.Type.oweGoodsOrder)
														&& order.getStatus() != null
														&& order.getStatus().equals(Order.Status.finished)) {
													// The truck-stock check and the sale-quantity check
													// follow the same order-type rule as the gift
													// keyboard.
													if (isTruckSale() && !allowNegativeInventory && globalQty > qty) {
														ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
														return false;
													}
													if (StringUtils.isNotEmpty(price) && !isTruckSale() && !allowSaleNegativeInventory && globalQty > saleQty) {
														ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
														return false;
													}
												}
												saveQuantities(p_qty1, p_qty2);
											}

											// The adapters refresh only after a save. Rejected
											// input returns earlier without refreshing.
											mBillingAdapter.notifyDataSetChanged();
											shoppingCartAdapter.notifyDataSetChanged(billings);
										}

										return true;
									}

									/**
									 * 保存大小单位数量，并更新开单
									 */
									private void saveQuantities(BigDecimal qty1, BigDecimal qty2) {
										// 如果输入框大于0，存在订单数量
										if (NumberUtils.isNotZero(qty1)) {
											orderDtlBig.setSaleQty(qty1);
											// 添加到订单详请
											billing.setOrderDtlBig(orderDtlBig);
										} else {
                                            // 数量为0时移除大单位订单
											billing.removeOrderDtlBig();
										}
										if (NumberUtils.isNotZero(qty2)) {
											orderDtlSmall.setSaleQty(qty2);
											billing.setOrderDtlSmall(orderDtlSmall);
										} else {
                                            // 数量为0时移除小单位订单
											billing.removeOrderDtlSmall();
										}

										// 设置默认折扣率
										if (billing.getOrderDtlBig() != null
												&& BooleanUtils.toBoolean(orderDtlBig.getIsUpateDiscountRate())) {
											billing.setDiscountRate(billing.getOrderDtlBig().getDiscountRate());
										} else if (billing.getOrderDtlSmall() != null
												&& BooleanUtils.toBoolean(orderDtlSmall.getIsUpateDiscountRate())) {
											billing.setDiscountRate(billing.getOrderDtlSmall().getDiscountRate());
										} else if (goodsVo.getRecentDiscountRate() != null) {
											billing.setDiscountRate(goodsVo.getRecentDiscountRate());
										} else {
											billing.setDiscountRate(defaultDiscountRate);
										}

										// 促销价商品带上时段促销
										if(billing!=null&&goodsVo!=null){
											// The price source is matched by its string form. The
											// time promotion is copied only onto lines with a
											// non-zero quantity; saveQuantities has just set those
											// lines on the billing.
											if (goodsVo.getPriceSource()!=null&&goodsVo.getPriceSource().toString().equals("promotionPrice")){
												if(NumberUtils.isNotZero(qty1)&&StringUtils.isNotEmpty(goodsVo.getTimePromotion())){
													billing.getOrderDtlBig().setTimePromotion(goodsVo.getTimePromotion());
												}
												if(NumberUtils.isNotZero(qty2)&&StringUtils.isNotEmpty(goodsVo.getTimePromotion())){
													billing.getOrderDtlSmall().setTimePromotion(goodsVo.getTimePromotion());
												}
											}
										}

										// Removing the billing when it has no quantities keeps
										// empty goods out of the cart.
										if (!billing.haveOrderDtl() && !billing.haveGift())  {
											// 没有任何数量时移除该开单
											removeBilling(billing);
										}
										else {
											addBilling(billing);
											if (isTruckSale() && goodsVo.getAvailablePeriod() != null
													&& order != null && order.getType() != null
													&& order.getType().equals(Order.Type.salesOrder)) {
												loadingAvailablePeriodData(billing, goodsVo);
											}
										}
									}
								});
						}
					} else {
						// 商品未设置售价
						handleGoodsWithoutPrice(goodsVo);
					}
			} else {
				startPlaceOrder(billing, null, goodsVo);
			}
	}

	/**
	 * The dialog cannot be dismissed by tapping outside it. Its only button opens personal
	 * settings and closes this screen.
	 */
	private void showGoSettingDialog(int info) {
		AlertDialog.Builder bd = new AlertDialog.Builder(this);
		bd.setTitle(R.string.personal_setting);// 消息框标题
		bd.setMessage(info);// 消息提示内容
		bd.setCancelable(false);// 点击对话框外，不能取消对话框
		bd.setNeutralButton(R.string.go_setup, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 去设置
				Intent intent = new Intent(BillingActivity.this, PersonalSettingActivity.class);
				startActivity(intent);
				finish();
			}
		});

		bd.create().show();
	}
	
}
