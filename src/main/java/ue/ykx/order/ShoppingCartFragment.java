/*
 * Shows an order's shopping cart as a sortable list of Billing rows that can be swiped and edited,
 * and keeps the bottom status bar and the order totals in step with it. The host passes in the
 * billings list, goods, stock records, order and flags through setters before the view is created.
 * onCreateView then builds the keyboard manager, the status views, the adapter, the list and the
 * default sort, in that order. A row is edited in one of two ways. The first is an in-place number
 * keyboard for one, two or three units, whose callback checks the input and writes OrderDtlVo
 * values into the shared billings list. The second is a detail activity, whose result comes back
 * through onActivityResult and updates or replaces the row. After each change the adapter, the
 * order totals and the status bar are refreshed, and Callback tells the host whether the user
 * finished or went back.
 */
package ue.ykx.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.math.BigDecimal;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.core.common.util.TypeUtils;
import ue.ykx.R;
import ue.ykx.adapter.ShoppingCartAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.other.goods.SelectGoodsFragment;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.BillingSelectGoodsManager;
import ue.ykx.util.Common;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.DetailsKeyboardFragment;
import ue.ykx.view.DoubleDetailsKeyboardFragment;
import ue.ykx.view.DoubleKeyboardFragment;
import ue.ykx.view.NumberKeyboardFragment;
import ue.ykx.view.OrderButton;
import ue.ykx.view.ThreeDetailsKeyboardFragment;
import ue.ykx.view.ThreeKeyboardFragment;

/**
 * Acts as its own click listener for the finish, back, order-toggle and sort buttons. setBillings
 * stores the caller's list object itself, so every add, remove, clear or sort done here also
 * changes the host's list.
 */
public class ShoppingCartFragment extends BaseActivity.BaseFragment implements View.OnClickListener {

	/**
	 * Receives true when finish is tapped and false on back or cancel(). It may be null, and every
	 * caller checks for that.
	 */
	private Callback callback;
	/**
	 * The cart rows, looked up by goods id. orderBillings sorts this list in place, and the
	 * keyboard callbacks, swipe actions and result handlers all change it.
	 */
	private List<Billing> billings;
	/**
	 * Created in initViews. Shows the one-, two- and three-unit quantity keyboards and the
	 * qty-and-price detail keyboards used when type is 63.
	 */
	private NumberKeyboardManager keyboardManager;
	/**
	 * Stock records looked up by goods id. The list may be null or empty, and then every lookup
	 * returns null.
	 */
	private List<Record> records;
	private OrderVo order;
	/**
	 * allowNegativeInventory lifts the truck-sale stock check. billingGoodsQuantityChange turns on
	 * folding smaller units into larger ones in the keyboards.
	 */
	private boolean allowNegativeInventory, billingGoodsQuantityChange;
	/**
	 * When false on a sale that is not a truck sale, the entered quantity may not exceed the
	 * available qty that the keyboard returns.
	 */
	private boolean allowSaleNegativeInventory;
	/**
	 * Decides which stock check the keyboards apply. It is also passed to the keyboards and to
	 * every editor activity.
	 */
	private boolean truckSale;
	private boolean billingReturn;
	/**
	 * Filled only by refreshStatusBar. They show the row count, the per-unit quantities and the
	 * money total.
	 */
	private TextView totalText, entryNumText, amountText;
	/**
	 * Passed unchanged in every editBilling bundle, under the keys order_goods_qty1 and
	 * order_goods_qty2.
	 */
	private OrderUtils.OrderGoodsQty orderGoodsQty1, orderGoodsQty2;
	private PullToRefreshSwipeMenuListView listView;
	private ShoppingCartAdapter adapter;
	/**
	 * The sort button currently highlighted. It is switched off when a different sort button is
	 * tapped.
	 */
	private OrderButton selectedOrderButton;
	private String customerId;
	private String deliveryWarehouse;
	private EditStatusManager editStatusManager;
	/**
	 * Mode number passed to the adapter and forwarded as the last argument of every
	 * startActivityForResult. The values 2, 41 and 63 select different branches in this class.
	 */
	private int type;
	/**
	 * Goods looked up by id in findGoods. When null, every lookup returns null.
	 */
	private List<GoodsVo> goodsVos;
	private boolean showGoodsFormat;
	private Order.Status orderStatus;
	private Order.Type orderType;
	private View orderLayout;
	/**
	 * Created on the first tap of the order button, then reused to toggle the order layout.
	 */
	private OrderViewAnimation orderAnimation;
	/**
	 * Replaced with a new list on every searchForKeyword call.
	 */
	private List<Billing> searchResult;
	/**
	 * The current sort key, one of the strings returned by getSortTag. Together with sortDirection
	 * it is the last sort applied.
	 */
	private String mTag;
	/**
	 * Given the current list after a swipe delete, removeBilling and refreshShoppingCar. It must
	 * be set through getBillingsSize before any of those run, because it is called without a null
	 * check.
	 */
	private ReturnBillingsSize returnBillingsSize;
	private FieldOrder.Direction sortDirection;
	/**
	 * Handles a tap on a cart row. It first copies the goods' ordered qty onto the row's big
	 * detail. Any type other than 63 then opens the full editor. Type 63 opens a detail keyboard
	 * that takes a qty and a price for each unit and stores them with the price negated.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The tapped position is used directly as an index into billings.
			if (CollectionUtils.isNotEmpty(billings)) {
				final Billing billing = billings.get(position);
				GoodsVo goods = findGoods(billing.getGoodsId());
				// Copies the goods' ordered qty onto the big detail. The goods' qty is also copied
				// when the billing's qty is not a non-zero value.
				if (billing.getOrderDtlBig() != null && goods.getOrderQty() != null) {
					billing.getOrderDtlBig().setOrderQty(goods.getOrderQty());
					if (!NumberUtils.isNotZero(billing.getQty())) {
						billing.getOrderDtlBig().setQty(goods.getQty());
					}
				}
				// Type 63 edits qty and price inline. Every other type goes through editBilling.
				if (type != 63) {
					editBilling(billing);
				} else if (billing.haveData()) {
					// Each unit reuses the billing's existing detail or builds a new one from the
					// billing's main detail. The same rule is applied to the center and big units
					// below.
					OrderDtlVo small = null;
					if (billing.getOrderDtlSmall() != null) {
						small = billing.getOrderDtlSmall();
					} else {
						small = OrderUtils.getOrderDtlSmall(billing.getOrderDtl());
					}
					if (goods != null && goods.getSaleMode() != null
							&& goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
						OrderDtlVo center = null;
						OrderDtlVo big = null;
						if (billing.getOrderDtlCenter() != null) {
							center = billing.getOrderDtlCenter();
						} else {
							center = OrderUtils.getOrderDtlCenter(billing.getOrderDtl());
						}
						if (billing.getOrderDtlBig() != null) {
							big = billing.getOrderDtlBig();
						} else {
							big = OrderUtils.getOrderDtlBig(billing.getOrderDtl());
						}
						final OrderDtlVo finalBig = big;
						final OrderDtlVo finalCenter = center;
						final OrderDtlVo finalSmall = small;
						// Three-unit goods. A false return from this callback means the input was
						// rejected after a toast, and true means it was accepted.
						keyboardManager.showThreeDetailsKeyboard(big, center, small,
								new ThreeDetailsKeyboardFragment.Callback() {

									@Override
									public boolean callback(String bigQty, String bigPrice, String centerQty, String centerPrice,
															String smallQty, String smallPrice) {
										/*
										 * 校验大中小单位的商品价格都不可以为0
										 */
										if (NumberUtils.isNotZero(bigQty) && !NumberUtils.isNotZero(bigPrice)) {
											ToastUtils.showLong(getString(R.string.goods) + "“"
													+ ObjectUtils.toString(billing.getGoodsName()) + "”" + getString(R.string.dialog_allowance_lu_price_zero1));
											return false;
										}
										if (NumberUtils.isNotZero(centerQty) && !NumberUtils.isNotZero(centerPrice)) {
											ToastUtils.showLong(getString(R.string.goods) + "“"
													+ ObjectUtils.toString(billing.getGoodsName()) + "”" + getString(R.string.dialog_allowance_center_price_zero1));
											return false;
										}
										if (NumberUtils.isNotZero(smallQty) && !NumberUtils.isNotZero(smallPrice)) {
											ToastUtils.showLong(getString(R.string.goods) + "“"
													+ ObjectUtils.toString(billing.getGoodsName()) + "”" + getString(R.string.dialog_allowance_price_zero1));
											return false;
										}
										// An empty qty leaves that unit as it is. A zero qty
										// removes the unit. Any other qty writes qty, negated
										// price and money through setOrderDtlValues.
										if (StringUtils.isNotEmpty(bigQty)) {
											if (NumberUtils.isNotZero(bigQty)) {
												setOrderDtlValues(finalBig, bigQty, bigPrice);
												billing.setOrderDtlBig(finalBig);
											} else {
												// 大单位删除
												billing.removeOrderDtlBig();
											}
										}
										if (StringUtils.isNotEmpty(centerQty)) {
											if (NumberUtils.isNotZero(centerQty)) {
												setOrderDtlValues(finalCenter, centerQty, centerPrice);
												billing.setOrderDtlCenter(finalCenter);
											} else {
												billing.removeOrderDtlCenter();
											}
										}
										if (StringUtils.isNotEmpty(smallQty)) {
											if (Double.parseDouble(smallQty) != 0) {
												setOrderDtlValues(finalSmall, smallQty, smallPrice);
												billing.setOrderDtlSmall(finalSmall);
											} else {
												billing.removeOrderDtlSmall();
											}
										}
										// The row stays in billings only while it still has some
										// detail, so clearing every unit takes it out of the cart.
										// It is added back if it had been removed earlier.
										if (billing.haveData()) {
											if (!billings.contains(billing)) {
												billings.add(billing);
											}
										} else {
											if (billings.contains(billing)) {
												billings.remove(billing);
											}
										}
										// The status bar is recomputed from billings before the
										// adapter redraws. The order totals are not recomputed on
										// this inline path.
										refreshStatusBar();
										adapter.refreshBillings(billings);
										return true;
									}
								});
					} else if (goods != null && goods.getSaleMode() != null
							&& goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
						OrderDtlVo big = null;
						if (billing.getOrderDtlBig() != null) {
							big = billing.getOrderDtlBig();
						} else {
							big = OrderUtils.getOrderDtlBig(billing.getOrderDtl());
						}
						final OrderDtlVo finalBig = big;
						final OrderDtlVo finalSmall = small;
						// Same flow for two-unit goods, with only the big and small details.
						keyboardManager.showDoubleDetailsKeyboard(big, small,
								new DoubleDetailsKeyboardFragment.Callback() {

									@Override
									public boolean callback(String bigQty, String bigPrice, String smallQty,
															String smallPrice) {
										/*
										 * 校验大小单位的商品价格都不可以为0
										 */
										if (NumberUtils.isNotZero(bigQty) && !NumberUtils.isNotZero(bigPrice)) {
											ToastUtils.showLong(getString(R.string.goods) + "“"
													+ ObjectUtils.toString(billing.getGoodsName()) + "”" + getString(R.string.dialog_allowance_lu_price_zero1));
											return false;
										}
										if (NumberUtils.isNotZero(smallQty) && !NumberUtils.isNotZero(smallPrice)) {
											ToastUtils.showLong(getString(R.string.goods) + "“"
													+ ObjectUtils.toString(billing.getGoodsName()) + "”" + getString(R.string.dialog_allowance_price_zero1));
											return false;
										}
										if (StringUtils.isNotEmpty(bigQty)) {
											if (NumberUtils.isNotZero(bigQty)) {
												setOrderDtlValues(finalBig, bigQty, bigPrice);
												billing.setOrderDtlBig(finalBig);
											} else {
												// 大单位删除
												billing.removeOrderDtlBig();
											}
										}
										if (StringUtils.isNotEmpty(smallQty)) {
											if (Double.parseDouble(smallQty) != 0) {
												setOrderDtlValues(finalSmall, smallQty, smallPrice);
												billing.setOrderDtlSmall(finalSmall);
											} else {
												billing.removeOrderDtlSmall();
											}
										}
										if (billing.haveData()) {
											if (!billings.contains(billing)) {
												billings.add(billing);
											}
										} else {
											if (billings.contains(billing)) {
												billings.remove(billing);
											}
										}
										refreshStatusBar();
										adapter.refreshBillings(billings);
										return true;
									}
								});
					} else {
						final OrderDtlVo finalSmall = small;
						// Goods of any other sale mode edit only the small detail. A zero qty
						// removes the whole row that has this goods id.
						keyboardManager.showDetailsKeyboard(small, new DetailsKeyboardFragment.Callback() {

							@Override
							public boolean callback(String qty, String price) {
								if (NumberUtils.isNotZero(qty) && !NumberUtils.isNotZero(price)) {
									ToastUtils.showLong(getString(R.string.goods) + "“"
											+ ObjectUtils.toString(billing.getGoodsName()) + "”" + getString(R.string.dialog_goods_allowance_price_zero));
									return false;
								}
								if (StringUtils.isNotEmpty(qty)) {
									if (Double.parseDouble(qty) != 0) {
										finalSmall.setSaleQty(NumberUtils.toBigDecimal(qty));
										// The price is stored negated, so money is negative. For
										// example, qty 3 at price 2 gives a sale price of -2 and
										// money of -6.
										finalSmall.setSalePrice(NumberUtils.toBigDecimal("-" + price));
										BigDecimal money = NumberUtils.multiply(finalSmall.getSalePrice(),
												finalSmall.getSaleQty());
										finalSmall.setMoney(money);
										billing.setOrderDtlSmall(finalSmall);
										if (!billings.contains(billing)) {
											billings.add(billing);
										}
									} else {
										removeBillingByGoodsId(finalSmall.getGoods());
									}
									// Refreshes only when a qty was entered. An empty qty returns
									// true and leaves the row unchanged.
									refreshStatusBar();
									adapter.refreshBillings(billings);
								}
								return true;
							}
						});
					}
				} else {
					ToastUtils.showShort(R.string.loading_fail);
				}
				// Runs after every branch of a non-empty tap, including the load-failure toast.
				editStatusManager.cancelEdit();
			}
		}
	};
	/**
	 * Builds two 88 dp swipe actions for each row, edit and delete. The captured position is used
	 * to read billings when the button is tapped, so the row at that index at tap time is the one
	 * acted on.
	 */
	private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {

		@Override
		public void create(SwipeMenu menu, final int position) {
			SwipeMenuItem editItem = new SwipeMenuItem(getApplication());
			editItem.setBackground(R.color.order_selected_text);
			editItem.setWidth(ScreenInfo.dpCpx(88));
			editItem.setTitle(R.string.edit);
			editItem.setTitleSize(16);
			editItem.setTitleColor(Color.WHITE);
			editItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Billing billing = billings.get(position);
					editBilling(billing);
				}
			});
			menu.addMenuItem(editItem);
			SwipeMenuItem deleteItem = new SwipeMenuItem(getApplication());
			deleteItem.setBackground(R.color.delete_back);
			// set item width
			deleteItem.setWidth(ScreenInfo.dpCpx(88));
			deleteItem.setTitle(R.string.repeal);
			deleteItem.setTitleSize(16);
			deleteItem.setTitleColor(Color.WHITE);
			deleteItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removes the whole row at once, however many details or gifts it holds. It
					// then updates the adapter, the size listener and the status bar.
					billings.remove(position);
					adapter.refreshBillings(billings);
					returnBillingsSize.getBillingsSize(billings);
					refreshStatusBar();
				}
			});
			menu.addMenuItem(deleteItem);
		}
	};
	/**
	 * Sale mode of the goods last picked or last returned by an editor. setGift and setOrderDtl
	 * read it to decide between the small slot and the big slot.
	 */
	private Goods.SaleMode saleMode;

	/**
	 * Linear search. Returns the first row whose goods id matches, or null.
	 */
	private Billing getBillingByGoodsId(String goodsId) {
		for (Billing billing : billings) {
			if (StringUtils.equals(billing.getGoodsId(), goodsId)) {
				return billing;
			}
		}
		return null;
	}

	/**
	 * Removes only the first matching row. Breaking right after the remove stops the for-each
	 * iterator from moving on over a list that has just changed, which can throw
	 * ConcurrentModificationException. A null id removes nothing.
	 */
	private void removeBillingByGoodsId(String goodsId) {
		if (goodsId != null) {
			for (Billing billing : billings) {
				if (StringUtils.equals(billing.getGoodsId(), goodsId)) {
					billings.remove(billing);
					break;
				}
			}
		}
	}

	/**
	 * 根据商品id查找库存记录
	 */
	private Record findRecordByGoodsId(String goodsId) {
		// Returns null when records is null or empty, or when no record has the goods id.
		if (CollectionUtils.isNotEmpty(records)) {
			for (Record record : records) {
				if (StringUtils.equals(record.getGoodsId(), goodsId)) {
					return record;
				}
			}
		}
		return null;
	}

	/**
	 * 按扫码结果加载商品并打开编辑
	 */
	private void loadGoodsList(final String keyword) {
		// Asks for goods of every select type that match the scanned keyword, using the order's
		// customer and delivery warehouse.
		LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(getActivity(), order.getCustomer(),
				order.getDeliveryWarehouse(), GoodsSelectType.all, keyword);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsListAsyncTaskResult>() {

			@Override
			public void action(LoadGoodsListAsyncTaskResult r) {
				if (r != null) {
					switch (r.getStatus()) {
						case AsyncTaskResult.SUCCESS:
							List<GoodsVo> list = r.getGoodses();
							if (CollectionUtils.isNotEmpty(list)) {
								// 多个商品选择，并加入购物车
								if (list.size() > 1) {
									new BillingSelectGoodsManager(getActivity()).show(new SelectGoodsFragment.SelectGoodsCallback() {
										@Override
										public boolean callback(GoodsVo goods) {
											if (goods != null) {
												saleMode = goods.getSaleMode();
												onGoodsSelected(goods);
											}
											return true;
										}
									}, list);
									// 单个商品选择，直接加入购物车
								} else {
									// A single match skips the picker. Edit state is cancelled
									// first, then the goods is opened directly.
									editStatusManager.cancelEdit();
									final GoodsVo goods = list.get(0);
									saleMode = goods.getSaleMode();
									onGoodsSelected(goods);
								}
							} else {
								// A successful load with no goods only shows a toast.
								ToastUtils.showShort(R.string.not_code);
							}
							break;
						default:
							// For other statuses the handler may call loadError, which shows the
							// loading view and runs the same query again with the same keyword.
							AsyncTaskUtils.handleMessage(getActivity(), r, 6, new AsyncTaskUtils.ErrorCallback() {

								@Override
								public void loadError(String message) {
									showLoadingAndReload(message);
								}
							});
							break;
					}
				} else {
					// A null result also retries with the same keyword, and it shows the
					// load-failure message as a long toast as well.
					String message = AsyncTaskUtils.getMessageString(getActivity(), null, R.string.loading_fail);
					showLoadingAndReload(message);
					ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), null, R.string.loading_fail));
				}
				// Runs after every branch of the result handling.
				dismissLoading();
			}

			private void showLoadingAndReload(String message) {
				showLoading();
				loadGoodsList(keyword);
			}
		});
		task.execute();
	}

	/**
	 * Opens the goods' row in the full editor. If the goods has a package promotion, it opens the
	 * combined-promotion screen with the row's main detail instead.
	 */
	private void onGoodsSelected(GoodsVo goods) {
		String goodsId = goods.getId();
		findRecordByGoodsId(goodsId);
		Billing billing = getBillingByGoodsId(goodsId);
		if (goods == null || StringUtils.isEmpty(goods.getPackagePromotion())) {
			editBilling(billing);
		} else {
			showCombinedPromotion(billing.getOrderDtl());
		}
	}

	/**
	 * Removes a detail from the row that holds this goods. When removeOrderDtl returns false the
	 * whole row is dropped. Totals and the view are refreshed in every case, even when no row
	 * matches.
	 */
	private void removeOrderDtlAndRefresh(OrderDtlVo orderDtl) {
		Billing billing = getBillingByGoodsId(orderDtl.getGoods());
		if (billing != null) {
			if (!billing.removeOrderDtl()) {
				billings.remove(billing);
				adapter.refreshBillings(billings);
			}
		}
		calculateTotal();
		refreshView();
	}

	/**
	 * 设置明细数量和价格
	 */
	private void setOrderDtlValues(OrderDtlVo orderDtl, String qty, String price) {
		// Writes qty, the negated price, and money as the negated price times qty. For example,
		// qty "4" and price "2.5" give a sale price of -2.5 and money of -10.
		orderDtl.setSaleQty(NumberUtils.toBigDecimal(qty));
		orderDtl.setSalePrice(NumberUtils.toBigDecimal("-" + price));
		BigDecimal money = NumberUtils.multiply(orderDtl.getSalePrice(), orderDtl.getSaleQty());
		orderDtl.setMoney(money);
	}

	/**
	 * Adds the row only when contains finds no equal row, so editing the same Billing again does
	 * not duplicate it. It then redraws and recomputes the order totals, which also refreshes the
	 * status bar.
	 */
	private void addBilling(Billing billing) {
		if (!billings.contains(billing)) {
			billings.add(billing);
		}
		adapter.refreshBillings(billings);
		calculateTotal();
	}

	/**
	 * 点击条目排序
	 */
	private void sortByButton(OrderButton orderButton) {
		// Maps the tapped button to a sort key. An id outside the four sort buttons gives a tag
		// that matches no branch of the comparator, so every pair of rows compares as equal.
		mTag = getSortTag(orderButton.getId());
		int resId;
		/*
		 * 根据不同的标记给Button设置正序倒序的排列
		 */
		if (orderButton.isChecked()) {
			// The checked state of the button decides the direction. Checked sorts descending with
			// the down arrow, unchecked sorts ascending.
			resId = R.mipmap.arrow_desc;
			sortDirection = FieldOrder.Direction.desc;
		} else {
			resId = R.mipmap.arrow_asc;
			sortDirection = FieldOrder.Direction.asc;
		}
		// Only one sort button stays highlighted. The previous one is switched off unless it was
		// tapped again.
		if (selectedOrderButton != null && !selectedOrderButton.equals(orderButton)) {
			selectedOrderButton.orderSelectOff();
		}
		orderButton.orderSelectOn(resId);
		selectedOrderButton = orderButton;
		// orderBillings sorts billings in place and returns that same list, which the adapter then
		// shows.
		adapter.notifyDataSetChanged(orderBillings(mTag, sortDirection));
	}

	/**
	 * 根据资源id，获取当前记录的标记tag
	 */
	private String getSortTag(int id) {
		// Tag strings must match the ones tested in orderBillings' comparator, or sorting by that
		// button has no effect.
		String tag = "";
		switch (id) {
			case R.id.ob_billing_time:
				tag = "order_create_date";
				break;
			case R.id.ob_money:
				tag = "money";
				break;
			case R.id.ob_number:
				tag = "sal_qty";
				break;
			case R.id.ob_price:
				tag = "sal_price";
				break;
			default:
				break;
		}
		return tag;
	}

	/**
	 * Drops the whole row only when removeGift returns true. This is the reverse of the
	 * removeOrderDtl test used by removeBilling.
	 */
	private void removeGift(OrderDtlVo gift) {
		Billing billing = getBillingByGoodsId(gift.getGoods());
		if (billing != null) {
			if (billing.removeGift()) {
				billings.remove(billing);
				adapter.refreshBillings(billings);
			}
		}
	}

	/**
	 * Drops the row when removeOrderDtl returns false, and recomputes totals only in that case.
	 * The adapter, size listener and status bar are refreshed every time, even for a null billing.
	 */
	private void removeBilling(Billing billing) {
		if (billing != null) {
			if (!billing.removeOrderDtl()) {
				billings.remove(billing);
				calculateTotal();
			}
		}
		adapter.refreshBillings(billings);
		returnBillingsSize.getBillingsSize(billings);
		refreshStatusBar();
	}

	/**
	 * Order matters here. initStatusViews needs type to be set. The adapter must exist before
	 * initListView attaches it. The list must exist before the EditStatusManager receives it.
	 * initDefaultSort needs both the adapter and listView.
	 */
	private void initViews(View v) {
		keyboardManager = new NumberKeyboardManager(getActivity());
		// Read before initAdapter, which passes it to the adapter through initParameter.
		showGoodsFormat = SharedPreferencesUtils.getBoolean(getActivity(), "user", "is_show_the_goods_format", false);
		setTitle(v, R.string.cart);
		// The screen button is hidden when the layout has one.
		View iv = v.findViewById(R.id.ob_screen);
		if (iv != null) {
			iv.setVisibility(View.GONE);
		}
		showBackKey(v, this);
		initStatusViews(v);
		initOrderLayout(v);
		initAdapter();
		initListView(v);
		initEditStatus(v);
		setClickListeners(v);
		initDefaultSort(v);
	}

	private void initListView(View v) {
		// Pull-to-refresh is disabled, so the list uses only the swipe menu, the row tap and the
		// back-to-top button.
		listView = (PullToRefreshSwipeMenuListView) v.findViewById(R.id.lv_cart);
		listView.setAdapter(adapter);
		listView.setShowBackTop(true);
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setOnItemClickListener(onItemClickListener);
		// set creator
		listView.setMenuCreator(mSwipeMenuCreator);
	}

	/**
	 * 初始化时按照创建时间升序排列
	 */
	private void initDefaultSort(View v) {
		// Selects the time button as checked and ascending, matching the state that sortByButton
		// sets. It then sorts billings once. billings must be non-null at this point, because
		// Collections.sort is called on it.
		OrderButton timeButton = (OrderButton) v.findViewById(R.id.ob_billing_time);
		timeButton.orderSelectOn(R.mipmap.arrow_asc);
		timeButton.setChecked(true);
		selectedOrderButton = timeButton;
		mTag = "order_create_date";
		sortDirection = FieldOrder.Direction.asc;
		adapter.notifyDataSetChanged(orderBillings(mTag, sortDirection));
	}

	/**
	 * 需要在initListView()之后
	 */
	private void initEditStatus(View v) {
		editStatusManager = new EditStatusManager(getActivity(), v, listView);
	}

	private void initOrderLayout(View v) {
		orderLayout = v.findViewById(R.id.layout_order);
	}

	private void setClickListeners(View v) {
		// The four sort buttons have no case of their own in onClick and reach sortByButton
		// through its default branch.
		setViewClickListener(R.id.tv_finish, v, this);
		setViewClickListener(R.id.ob_order, v, this);
		setViewClickListener(R.id.ob_billing_time, v, this);
		setViewClickListener(R.id.ob_price, v, this);
		setViewClickListener(R.id.ob_number, v, this);
		setViewClickListener(R.id.ob_money, v, this);
	}

	private void initStatusViews(View v) {
		entryNumText = (TextView) v.findViewById(R.id.txt_set_entry_num);
		totalText = (TextView) v.findViewById(R.id.txt_total);
		amountText = (TextView) v.findViewById(R.id.txt_amount);
		// Type 41 replaces the text of the entry-count label. refreshStatusBar then fills in the
		// three values.
		if (type == 41) {
			((TextView) v.findViewById(R.id.tv_set_entry_num)).setText(R.string.return_set_entry_num_colon);
		}
		refreshStatusBar();
	}

	/**
	 * Opens the editor that fits the row and passes shared context (customer, warehouse, stock
	 * flags and the order-qty helpers) in one bundle. A big detail with a package promotion goes
	 * to the combined-promotion screen. Otherwise the available-period, three-unit, two-unit and
	 * single-detail activities are tried in that order. Results arrive in onActivityResult under
	 * the request code used.
	 */
	private void editBilling(final Billing billing) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("order_goods_qty1", orderGoodsQty1);
		bundle.putSerializable("order_goods_qty2", orderGoodsQty2);
		bundle.putString("customer_id", customerId);
		bundle.putBoolean("is_truck_sale", truckSale);
		bundle.putBoolean("is_billing_return", billingReturn);
		bundle.putString("delivery_warehouse", deliveryWarehouse);
		bundle.putBoolean("is_allow_negative_inventory", allowNegativeInventory);
		bundle.putBoolean("is_allow_sale_negative_inventory", allowSaleNegativeInventory);
		Record record = findRecordByGoodsId(billing.getGoodsId());
		GoodsVo goods = findGoods(billing.getGoodsId());
		// A package promotion on the big detail overrides every other branch, and the bundle built
		// so far is not used.
		if (billing.getOrderDtlBig() != null && StringUtils.isNotEmpty(billing.getOrderDtlBig().getPackagePromotion())) {
			showCombinedPromotion(billing.getOrderDtlBig());
		} else {
			// enable_price_change defaults to true when the goods or its flag is missing.
			if (goods != null && goods.getEnablePriceChange() != null) {
				bundle.putBoolean("enable_price_change", goods.getEnablePriceChange());
			} else {
				bundle.putBoolean("enable_price_change", true);
			}
			bundle.putSerializable("orderType", orderType);
			bundle.putSerializable("orderStatus", orderStatus);
			// Goods with an available period go to AvailablePeriodActivity, unless the order type
			// is unset or is oweGoodsOrder. The discount is always sent as the string "100".
			if (goods.getAvailablePeriod() != null && orderType != null && !orderType.equals(Order.Type.oweGoodsOrder)) {
				bundle.putSerializable("billing", billing);
				bundle.putSerializable("goods", goods);
				bundle.putString("discount", ObjectUtils.toString(Integer.valueOf(100)));
				startActivityForResult(AvailablePeriodActivity.class, bundle, 59, type);
			} else if (goods != null && goods.getSaleMode() != null
					&& goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
				// Three-unit goods send the whole row and the goods. The row comes back whole
				// under REQUEST_PLACE_ORDER_THREE_UNIT.
				bundle.putSerializable("billing", billing);
				bundle.putSerializable("goods", goods);
				bundle.putSerializable("billing", billing);
				bundle.putString("discount", ObjectUtils.toString(Integer.valueOf(100)));
				((BaseActivity) getActivity()).startActivityForResult(PlaceOrderThreeUnitActivity.class, bundle,
						Common.REQUEST_PLACE_ORDER_THREE_UNIT, type);
			} else if (goods != null && goods.getSaleMode() != null
					&& goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
				// Two-unit goods also send the stock record. The row comes back whole under
				// REQUEST_PLACE_ORDER_UNIT.
				bundle.putSerializable("billing", billing);
				bundle.putSerializable("record", record);
				bundle.putSerializable("goods", goods);
				bundle.putString("discount", ObjectUtils.toString(Integer.valueOf(100)));
				((BaseActivity) getActivity()).startActivityForResult(PlaceOrderUnitActivity.class, bundle,
						Common.REQUEST_PLACE_ORDER_UNIT, type);
			} else {
				// Every remaining goods is edited one detail at a time, together with its small
				// stock detail when a record exists.
				if (record != null) {
					bundle.putSerializable("order_stock_dtl", record.getOrderStockDtlSmall());
				}
				if (goods != null) {
					// Spare-parts goods edit the small gift, and every other sale mode edits the
					// big gift.
					if (goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {
						bundle.putSerializable("gift", billing.getGiftSmall());
					} else {
						bundle.putSerializable("gift", billing.getGiftBig());
					}
				}
				// The detail sent is the small one if present, else the big one. Before it is
				// sent, the goods' current qty and ordered qty are copied onto it.
				if (billing.getOrderDtlSmall() != null) {
					if (goods != null) {
						billing.getOrderDtlSmall().setQty(goods.getQty());
						billing.getOrderDtlSmall().setOrderQty(goods.getOrderQty());
					}
					bundle.putSerializable("order_dtl", billing.getOrderDtlSmall());
				} else if (billing.getOrderDtlBig() != null) {
					if (goods != null) {
						billing.getOrderDtlBig().setQty(goods.getQty());
						billing.getOrderDtlBig().setOrderQty(goods.getOrderQty());
					}
					bundle.putSerializable("order_dtl", billing.getOrderDtlBig());
				} else {
					OrderDtlVo dtlVo = null;
					if (record != null && record.getOrderStockDtlSmall() != null) {
						dtlVo = OrderUtils.getOrderDtlSmall(record.getOrderStockDtlSmall());
					} else {
						if (goods != null && goods.getSaleMode() != null
								&& goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
							// A row with no detail and no small stock record starts from a big
							// detail for entire-sale goods and from a small detail for all other
							// goods.
							dtlVo = OrderUtils.getOrderDtlBig(billing.getOrderDtl());
						} else {
							dtlVo = OrderUtils.getOrderDtlSmall(billing.getOrderDtl());
						}
					}
					bundle.putSerializable("order_dtl", dtlVo);
				}
				if (goods != null) {
					// saleMode is sent so the editor can return it. onActivityResult uses the
					// returned value to choose the detail slot.
					bundle.putSerializable("saleMode", goods.getSaleMode());
				}
				bundle.putSerializable("goods", goods);
				((BaseActivity) getActivity()).startActivityForResult(PlaceOrderActivity.class, bundle,
						Common.REQUEST_PLACE_ORDER, type);
			}
		}
	}

	/**
	 * 重新计算总的金额
	 */
	private void calculateTotal() {
		if (billings != null) {
			// Adds money only from rows that have a sale detail, so rows holding only gifts add
			// nothing. The sum is trimmed by saveDecimalPoint and written to both total and
			// receivable money. When billings is null the order is left untouched.
			BigDecimal totalMoney = BigDecimal.ZERO;
			for (Billing billing : billings) {
				totalMoney = billing.haveOrderDtl() ? NumberUtils.add(totalMoney, billing.getMoney()) : totalMoney;
			}
			order.setTotalMoney(FieldLengthLimit.saveDecimalPoint(totalMoney));
			order.setReceivableMoney(FieldLengthLimit.saveDecimalPoint(totalMoney));
			refreshStatusBar();
		}
	}

	/**
	 * Opens the combined-promotion editor with request code 72. Its result is handled like a
	 * placed-order detail, without a gift.
	 */
	private void showCombinedPromotion(OrderDtlVo orderDtl) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("order_dtl", orderDtl);
		bundle.putBoolean("is_truck_sale", truckSale);
		bundle.putBoolean("is_billing_return", billingReturn);
		bundle.putBoolean("is_allow_negative_inventory", allowNegativeInventory);
		bundle.putBoolean("is_allow_sale_negative_inventory", allowSaleNegativeInventory);
		bundle.putString("delivery_warehouse", deliveryWarehouse);
		((BaseActivity) getActivity()).startActivityForResult(CombinedPromotionGoodsActivity.class, bundle,
				72, type);
	}

	/**
	 * Linear search over goodsVos by id. Returns null when the list is null or when nothing
	 * matches.
	 */
	private GoodsVo findGoods(String goodsId) {
		if (goodsVos != null) {
			for (GoodsVo goods : goodsVos) {
				if (StringUtils.equals(goods.getId(), goodsId)) {
					return goods;
				}
			}
		}
		return null;
	}

	/**
	 * The adapter chooses which keyboard a row needs and calls back into the matching show method
	 * here, passing the row and its goods.
	 */
	private void initAdapter() {
		adapter = new ShoppingCartAdapter(getActivity(), R.layout.item_cart, type,
				new ShoppingCartAdapter.ShoppingCartCallback() {

					@Override
					public void showDoubleUnitKeyboard(Billing billing, GoodsVo goodsVo) {
						showDoubleKeyboard(billing, goodsVo);
					}

					@Override
					public void showSingleUnitKeyboard(Billing billing, GoodsVo goodsVo) {
						showNumverKeyboard(billing, goodsVo);
					}

					@Override
					public void showTripleUnitKeyboard(Billing billing, GoodsVo goodsVo) {
						showThreeKeyboard(billing, goodsVo);
					}

				});
		// Billings and goods reach the adapter only if they were set, so their setters must be
		// called before onCreateView.
		if (billings != null) {
			adapter.initBillings(billings);
		}
		if (goodsVos != null) {
			adapter.initGoods(goodsVos);
		}
		adapter.initParameter(showGoodsFormat);
	}

	/**
	 * 刷新底部状态栏的条目数、数量和金额
	 */
	private void refreshStatusBar() {
		// Only rows with a sale detail or a gift are counted. For those rows, money and each
		// unit's sale qty plus gift qty are summed. For example, a row with big sale 2, big gift 1
		// and small sale 5 shows "整:3 散:5". The center figure appears only when it is non-zero,
		// and an empty or null list shows zeros.
		if (CollectionUtils.isNotEmpty(billings)) {
			BigDecimal smallQty = BigDecimal.ZERO;
			BigDecimal centerQty = BigDecimal.ZERO;
			BigDecimal bigQty = BigDecimal.ZERO;
			BigDecimal totalMoney = BigDecimal.ZERO;
			int count = 0;
			for (Billing billing : billings) {
				if (billing.haveOrderDtl() || billing.haveGift()) {
					totalMoney = NumberUtils.add(totalMoney, billing.getMoney());
					bigQty = NumberUtils.add(NumberUtils.add(bigQty, billing.getBigSaleQty()), billing.getBigGiftQty());
					centerQty = NumberUtils.add(NumberUtils.add(centerQty, billing.getCenterSaleQty()), billing.getCenterGiftQty());
					smallQty = NumberUtils.add(NumberUtils.add(smallQty, billing.getSmallSaleQty()), billing.getSmallGiftQty());
				}
			}
			totalMoney = FieldLengthLimit.saveDecimalPoint(totalMoney);
			// The count uses the same detail-or-gift rule as the sums above, so the entry number
			// matches the rows that were added up.
			for (Billing billing : billings) {
				count = !billing.haveOrderDtl() && !billing.haveGift() ? count : count + 1;
			}
			entryNumText.setText(count + "");
			totalText.setText(ObjectUtils.toString("整:"
					+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigQty)
					+ ((NumberUtils.isNotZero(centerQty)) ? (" 中:" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerQty)) : "") + " 散:"
					+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(smallQty)));
			amountText.setText(NumberFormatUtils.formatToGroupDecimal(totalMoney));
		} else {
			entryNumText.setText("0");
			totalText.setText("整:0 散:0");
			amountText.setText("0.00");
		}
	}

	/**
	 * Puts the gift into the small slot for spare-parts goods and into the big slot otherwise, on
	 * the existing row or on a new row. saleMode must be set first, because equals is called on
	 * it.
	 */
	private void setGift(OrderDtlVo gift) {
		Billing billing = getBillingByGoodsId(gift.getGoods());
		if (billing != null) {
			if (saleMode.equals(Goods.SaleMode.sparePartsSales)) {
				billing.setGiftSmall(gift);
			} else {
				billing.setGiftBig(gift);
			}
		} else {
			Billing newBilling = new Billing();
			if (saleMode.equals(Goods.SaleMode.sparePartsSales)) {
				newBilling.setGiftSmall(gift);
			} else {
				newBilling.setGiftBig(gift);
			}
			billings.add(newBilling);
			adapter.refreshBillings(billings);
		}
	}

	/**
	 * Same slot rule as setGift, but a null saleMode is allowed and falls to the big slot. Totals
	 * and the view are refreshed afterwards.
	 */
	private void setOrderDtl(OrderDtlVo orderDtlVo) {
		Billing billing = getBillingByGoodsId(orderDtlVo.getGoods());
		if (billing != null) {
			if (Goods.SaleMode.sparePartsSales.equals(saleMode)) {
				billing.setOrderDtlSmall(orderDtlVo);
			} else {
				billing.setOrderDtlBig(orderDtlVo);
			}
		} else {
			Billing billing2 = new Billing();
			if (Goods.SaleMode.sparePartsSales.equals(saleMode)) {
				billing2.setOrderDtlSmall(orderDtlVo);
			} else {
				billing2.setOrderDtlBig(orderDtlVo);
			}
			billings.add(billing2);
			adapter.refreshBillings(billings);
		}
		calculateTotal();
		refreshView();
	}

	/**
	 * 显示大小单位的文本输入
	 */
	private void showDoubleKeyboard(final Billing billing, final GoodsVo goodsVo) {
		// A row that already holds an available detail or gift goes to the full editor. Otherwise
		// the two-unit keyboard edits the big and small quantities, reusing the row's details or
		// building new ones from the goods.
		if (billing.haveAvailableOrderDtl() || billing.haveAvailableGift()) {
			editBilling(billing);
		} else {
			OrderDtlVo big = null;
			OrderDtlVo small = null;
			if (billing.getOrderDtlBig() != null) {
				big = billing.getOrderDtlBig();
			} else {
				big = OrderUtils.getOrderDtlBig(goodsVo);
			}
			if (billing.getOrderDtlSmall() != null) {
				small = billing.getOrderDtlSmall();
			} else {
				small = OrderUtils.getOrderDtlSmall(goodsVo);
			}
			final OrderDtlVo finalBig = big;
			final OrderDtlVo finalSmall = small;
			// The keyboard receives the goods' luQty along with the two details. Its callback
			// returns the big qty, the small qty and an available qty string.
			keyboardManager.showDoubleKeyboard(truckSale, goodsVo.getId(), order.getId(), deliveryWarehouse,
					goodsVo.getLuQty(), big, small, new DoubleKeyboardFragment.Callback() {

						@Override
						public boolean callback(String luQty, String unitQty, String qty) {
							if (StringUtils.isNotEmpty(qty)) {
								// Removes thousands separators from the available qty before it is
								// parsed.
								qty = qty.replace(",", "");
							}
							//保存大小单位数量
							if ((StringUtils.isNotEmpty(luQty) || StringUtils.isNotEmpty(unitQty))) {
								// If both values are empty the row is left as it is. If both are
								// zero the row is removed.
								if (NumberUtils.isNotZero(luQty) || NumberUtils.isNotZero(unitQty)) {
									// Price checks are skipped for rows whose common type is 41.
									if (billing.getCommonType() != 41) {
										/*
										 * 校验商品价格不可以为0
										 */
										if (NumberUtils.isNotZero(luQty) && !NumberUtils.isNotZero(finalBig.getSalePrice())) {
											ToastUtils.showLong(getString(R.string.goods) + "“"
													+ ObjectUtils.toString(goodsVo.getName()) + "”" + getString(R.string.dialog_lu_price_zero));
											return false;
										}
										if (NumberUtils.isNotZero(unitQty) && !NumberUtils.isNotZero(finalSmall.getSalePrice())) {
											ToastUtils.showLong(getString(R.string.goods) + "“"
													+ ObjectUtils.toString(goodsVo.getName()) + "”" + getString(R.string.dialog_price_zero));
											return false;
										}
									}
									// Conversion rate from small units to big units, taken from
									// the goods. A zero or missing rate becomes 1, so the division
									// and multiplication below stay defined.
									BigDecimal luQuantity = OrderUtils
											.getOrderDtlSmall(goodsVo).getLuQty();
									if (!NumberUtils.isNotZero(luQuantity)) {
										luQuantity = BigDecimal.ONE;
									}
									/*
									 * 开启数量换算时，把小单位数量中满整的部分换算成大单位
									 */
									if (billingGoodsQuantityChange && NumberUtils.isNotZero(unitQty)) {
										// For example, with a rate of 12, luQty 1 and unitQty 30:
										// 30 divided by 12 gives 2 remainder 6, so luQty becomes 3
										// and unitQty becomes 6.
										BigDecimal[] bigDecimals = NumberUtils.toBigDecimal(unitQty)
												.divideAndRemainder(luQuantity);
										luQty = ObjectUtils.toString(NumberUtils
												.add(NumberUtils.toBigDecimal(luQty), bigDecimals[0]));
										unitQty = ObjectUtils.toString(bigDecimals[1]);
									}
									// Return orders skip the stock checks and store both
									// quantities negated.
									if (BooleanUtils.isTrue(order.getIsReturn())) {
										setDoubleKeyboardValues(NumberUtils.toMinusBigDecimal(luQty),
												NumberUtils.toMinusBigDecimal(unitQty));
									} else {
										BigDecimal luQtyBigDecimal = NumberUtils.toBigDecimal(luQty);
										BigDecimal unitQtyBigDecimal = NumberUtils.toBigDecimal(unitQty);
										BigDecimal qtyBigDecimal = NumberUtils.toBigDecimal(qty);
										BigDecimal luQtyUnitQtyBigDecimal = NumberUtils
												.add(luQtyBigDecimal, unitQtyBigDecimal);
										BigDecimal smallUnitOrderQty = OrderUtils
												.getOrderDtlSmall(goodsVo).getQty();
										// Total in small units is luQty times the rate plus
										// unitQty. For example, 3 × 12 + 6 = 42.
										double qtyDouble = NumberUtils
												.add(NumberUtils.multiply(luQtyBigDecimal, luQuantity),
														unitQtyBigDecimal).doubleValue();
										double smallUnitOrderQtyDouble = NumberUtils
												.toDouble(smallUnitOrderQty);
										double qtyBigDecimalDouble = NumberUtils
												.toDouble(qtyBigDecimal);
										if (!order.getType().equals(Order.Type.oweGoodsOrder)) {
											// The first pass compares the plain sum luQty +
											// unitQty, not the converted total. A non-truck sale
											// is checked against the keyboard qty, and a truck
											// sale against the goods' small qty.
											if (StringUtils.isNotEmpty(qty)
													&& !truckSale
													&& !allowSaleNegativeInventory
													&& NumberUtils.toDouble(luQtyUnitQtyBigDecimal) > NumberUtils
													.toDouble(qtyBigDecimal)) {
												ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
												return false;
											}
											if (truckSale
													&& !allowNegativeInventory
													&& NumberUtils
													.toDouble(luQtyUnitQtyBigDecimal) > NumberUtils
													.toDouble(smallUnitOrderQty)) {
												ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
												return false;
											}
										}
										//加上已订数量
										if (type == 2) {
											// For type 2 the already-ordered small qty is added to
											// both limits used by the second pass.
											smallUnitOrderQtyDouble += NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(goodsVo).getOrderQty());
											qtyBigDecimalDouble += NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(goodsVo).getOrderQty());
										}
										// The second pass compares the converted total. For
										// example, a total of 42 against a truck limit of 40 is
										// rejected.
										if (!order.getType().equals(Order.Type.oweGoodsOrder)) {
											if (truckSale && !allowNegativeInventory
													&& qtyDouble > smallUnitOrderQtyDouble) {
												ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
												return false;
											}
											if (StringUtils.isNotEmpty(qty)
													&& !truckSale
													&& !allowSaleNegativeInventory
													&& qtyDouble > qtyBigDecimalDouble) {
												ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
												return false;
											}
										}
										setDoubleKeyboardValues(luQtyBigDecimal, unitQtyBigDecimal);
									}
								} else {
									// Both values zero removes the row through removeBilling,
									// which also updates the size listener.
									removeBilling(billing);
								}
								adapter.notifyDataSetChanged();
							}
							return true;
						}

						// The discount is taken from the big detail if non-zero, else from the
						// small detail, else it is 100. It is applied to both units so they match.
						// A zero qty removes that unit, and a row left with no detail or gift is
						// removed by goods id.
						private void setDoubleKeyboardValues(BigDecimal luQtyBigDecimal, BigDecimal unitQtyBigDecimal) {
							BigDecimal discount = new BigDecimal(100);
							if (finalBig != null
									&& NumberUtils.isNotZero(finalBig
									.getDiscountRate())) {
								discount = finalBig.getDiscountRate();
							} else if (finalSmall != null
									&& NumberUtils
									.isNotZero(finalSmall.getDiscountRate())) {
								discount = finalSmall.getDiscountRate();
							}
							if (NumberUtils.isNotZero(luQtyBigDecimal)) {
								finalBig.setSaleQty(luQtyBigDecimal);
								finalBig.setDiscountRate(discount);
								billing.setOrderDtlBig(finalBig);
							} else {
								billing.removeOrderDtlBig();
							}
							if (NumberUtils.isNotZero(unitQtyBigDecimal)) {
								finalSmall.setSaleQty(unitQtyBigDecimal);
								finalSmall.setDiscountRate(discount);
								billing.setOrderDtlSmall(finalSmall);
							} else {
								billing.removeOrderDtlSmall();
							}
							if (billing.haveOrderDtl() || billing.haveGift()) {
								addBilling(billing);
							} else {
								removeBillingByGoodsId(billing.getGoodsId());
							}
						}
					});
		}
	}

	/**
	 * 显示单个单位的文本输入框
	 */
	private void showNumverKeyboard(final Billing billing, final GoodsVo goodsVo) {
		// Single-unit keyboard. Entire-sale goods edit the big qty shown with the big unit name,
		// and all other goods edit the small qty and unit.
		if (billing.haveAvailableOrderDtl() || billing.haveAvailableGift()) {
			editBilling(billing);
		} else {
			BigDecimal qty = BigDecimal.ZERO;
			String unit = "";
			if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
				qty = billing.getBigSaleQty();
				unit = billing.getLuUnit();
			} else {
				qty = billing.getSmallSaleQty();
				unit = billing.getUnit();
			}
			keyboardManager.show(truckSale, qty, unit, goodsVo.getId(), order.getId(), deliveryWarehouse,
					new NumberKeyboardFragment.Callback() {

						@Override
						public boolean callback(String qty, String orderQty) {
							if (StringUtils.isNotEmpty(orderQty)) {
								// Removes thousands separators from the available qty before it is
								// parsed.
								orderQty = orderQty.replace(",", "");
							}
							if (StringUtils.isNotEmpty(qty)) {
								// A non-zero qty must pass a price check unless the common type is
								// 41. Entire-sale goods need a non-zero big price, and spare-parts
								// goods need a non-zero small price.
								if (NumberUtils.isNotZero(qty)) {
									/*
									 * 商品零售价格不可以为0
									 */
									if (billing.getCommonType() != 41
											&& (!Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode()) || billing == null
													|| (billing.getOrderDtlBig() == null || !NumberUtils
													.isNotZero(billing.getOrderDtlBig().getSalePrice())))
											&& (!Goods.SaleMode.sparePartsSales.equals(goodsVo.getSaleMode())
													|| billing == null || (billing.getOrderDtlSmall() == null
													|| !NumberUtils
													.isNotZero(billing.getOrderDtlSmall().getSalePrice())))) {
										ToastUtils.showLong(getString(R.string.goods) + "“"
												+ ObjectUtils.toString(goodsVo.getName()) + "”" + getString(R.string.dialog_goods_price_zero));
										return false;
									}
									// unitQtyDouble is the entered qty. qtyDouble starts as the
									// row's qty and is replaced by the goods' qty for
									// package-promotion goods when that qty is non-zero.
									double unitQtyDouble = NumberUtils.toDouble(qty);
									double qtyDouble = NumberUtils.toDouble(billing.getQty());
									if (goodsVo != null
											&& StringUtils.isNotEmpty(goodsVo
											.getPackagePromotion())) {
										if (NumberUtils.isNotZero(goodsVo
												.getQty())) {
											qtyDouble = NumberUtils.toDouble(goodsVo
													.getQty());
										}
									}
									// Return orders skip the stock checks and store the entered
									// qty negated.
									if (BooleanUtils.isTrue(order.getIsReturn())) {
										if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
											billing.setBigSaleQty(TypeUtils.toBigDecimal(-unitQtyDouble));
										} else {
											billing.setSmallSaleQty(TypeUtils.toBigDecimal(-unitQtyDouble));
										}
									} else {
										double unitOrderQtyDouble = 0.0;
										// For type 2 the already-ordered qty of the matching unit
										// is added to the truck limit and to a second copy of the
										// available qty.
										if (type == 2) {
											if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
												qtyDouble += NumberUtils.toDouble(OrderUtils.getOrderDtlBig(goodsVo).getOrderQty());
												unitOrderQtyDouble = NumberUtils.toDouble(orderQty)
														+ NumberUtils.toDouble(OrderUtils.getOrderDtlBig(goodsVo).getOrderQty());
											} else {
												qtyDouble += NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(goodsVo).getOrderQty());
												unitOrderQtyDouble = NumberUtils.toDouble(orderQty)
														+ NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(goodsVo).getOrderQty());
											}
										} else {
											unitOrderQtyDouble = NumberUtils.toDouble(orderQty);
										}
										// The checks are skipped for oweGoodsOrder. Otherwise a
										// non-truck sale is limited by the available qty unless
										// negative sale inventory is allowed, and a truck sale is
										// limited by qtyDouble unless negative inventory is
										// allowed.
										if (!order.getType().equals(Order.Type.oweGoodsOrder)) {
											if (StringUtils.isNotEmpty(orderQty) && !truckSale
													&& !allowSaleNegativeInventory
													&& unitQtyDouble > NumberUtils.toDouble(orderQty)) {
												ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
												return false;
											}
											if (truckSale && !allowNegativeInventory
													&& unitQtyDouble > qtyDouble) {
												ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
												return false;
											}
											if (StringUtils.isNotEmpty(orderQty) && !truckSale
													&& !allowSaleNegativeInventory
													&& unitQtyDouble > unitOrderQtyDouble) {
												ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
												return false;
											}
										}
										if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
											billing.setBigSaleQty(NumberUtils.toBigDecimal(qty));
										} else {
											billing.setSmallSaleQty(NumberUtils.toBigDecimal(qty));
										}
									}
									// addBilling adds the row only if it is absent and then
									// recomputes the totals.
									addBilling(billing);
								} else {
									removeBilling(billing);
								}
								adapter.notifyDataSetChanged();
							}
							return true;
						}
					});
		}
	}

	/**
	 * 显示大中小单位的文本输入框
	 */
	private void showThreeKeyboard(final Billing billing, final GoodsVo goodsVo) {
		// Same entry rule as showDoubleKeyboard, but with three units. Each unit reuses the row's
		// detail or builds a new one from the goods.
		if (billing.haveAvailableOrderDtl() || billing.haveAvailableGift()) {
			editBilling(billing);
		} else {
			OrderDtlVo big = null;
			OrderDtlVo center = null;
			OrderDtlVo small = null;
			if (billing.getOrderDtlBig() != null) {
				big = billing.getOrderDtlBig();
			} else {
				big = OrderUtils.getOrderDtlBig(goodsVo);
			}
			if (billing.getOrderDtlCenter() != null) {
				center = billing.getOrderDtlCenter();
			} else {
				center = OrderUtils.getOrderDtlCenter(goodsVo);
			}
			if (billing.getOrderDtlSmall() != null) {
				small = billing.getOrderDtlSmall();
			} else {
				small = OrderUtils.getOrderDtlSmall(goodsVo);
			}
			final OrderDtlVo finalBig = big;
			final OrderDtlVo finalCenter = center;
			final OrderDtlVo finalSmall = small;
			keyboardManager.showThreeKeyboard(truckSale, goodsVo.getId(), order.getId(), deliveryWarehouse,
					goodsVo.getLuQty(), goodsVo.getMidQty(), big, center, small,
					new ThreeKeyboardFragment.Callback() {

						@Override
						public boolean callback(String luQty, String unitQty, String midQty, String qty) {
							if (StringUtils.isNotEmpty(qty)) {
								// Removes thousands separators from the available qty before it is
								// parsed.
								qty = qty.replace(",", "");
							}
							if (StringUtils.isNotEmpty(luQty) || StringUtils.isNotEmpty(unitQty)
									|| StringUtils.isNotEmpty(midQty)) {
								if (NumberUtils.isNotZero(luQty) || NumberUtils.isNotZero(unitQty)
										|| NumberUtils.isNotZero(midQty)) {
									/*
									 * 校验商品价格不可以为0
									 */
									if (billing.getCommonType() != 41) {
										if (NumberUtils.isNotZero(luQty)
												&& !NumberUtils.isNotZero(finalBig.getSalePrice())) {
											ToastUtils.showLong(getString(R.string.goods) + "“"
													+ ObjectUtils.toString(goodsVo.getName()) + "”" + getString(R.string.dialog_lu_price_zero));
											return false;
										}
										if (NumberUtils.isNotZero(unitQty)
												&& !NumberUtils.isNotZero(finalCenter.getSalePrice())) {
											ToastUtils.showLong(getString(R.string.goods) + "“"
													+ ObjectUtils.toString(goodsVo.getName()) + "”" + getString(R.string.dialog_center_price_zero));
											return false;
										}
										if (NumberUtils.isNotZero(midQty)
												&& !NumberUtils.isNotZero(finalSmall.getSalePrice())) {
											ToastUtils.showLong(getString(R.string.goods) + "“"
													+ ObjectUtils.toString(goodsVo.getName()) + "”" + getString(R.string.dialog_price_zero));
											return false;
										}
									}
									// luQuantity and midQuantity are read from the goods' small
									// detail. Either one becomes 1 when zero or missing, so the
									// conversions below stay defined.
									BigDecimal luQuantity = OrderUtils
											.getOrderDtlSmall(goodsVo).getLuQty();
									BigDecimal midQuantity = OrderUtils
											.getOrderDtlSmall(goodsVo).getMidQty();
									if (!NumberUtils.isNotZero(luQuantity)) {
										luQuantity = BigDecimal.ONE;
									}
									if (!NumberUtils.isNotZero(midQuantity)) {
										midQuantity = BigDecimal.ONE;
									}
									/*
									 * 开启数量换算时，按换算率重新计算大中小单位的数量
									 */
									if (billingGoodsQuantityChange && NumberUtils.isNotZero(midQty)) {
										// With conversion on, all three units are folded into
										// small units and split again, largest unit first. For
										// example, with rates 24 and 6 and input 0/5/7: 5 × 6 + 7
										// = 37, 37 ÷ 24 = 1 remainder 13, 13 ÷ 6 = 2 remainder 1,
										// which gives 1 big, 2 center and 1 small.
										BigDecimal unitQuantity = BigDecimal.ZERO;
										if (NumberUtils.isNotZero(luQty)) {
											unitQuantity = NumberUtils.multiply(
													NumberUtils.toBigDecimal(luQty), luQuantity);
										}
										if (NumberUtils.isNotZero(unitQty)) {
											unitQuantity = NumberUtils.add(unitQuantity,
													NumberUtils.multiply(NumberUtils.toBigDecimal(unitQty),
															midQuantity));
										}
										if (NumberUtils.isNotZero(midQty)) {
											unitQuantity = NumberUtils
													.add(unitQuantity, NumberUtils.toBigDecimal(midQty));
										}
										BigDecimal[] bigDecimals = unitQuantity
												.divideAndRemainder(luQuantity);
										BigDecimal[] midDecimals = bigDecimals[1]
												.divideAndRemainder(midQuantity);
										luQty = ObjectUtils.toString(bigDecimals[0]);
										unitQty = ObjectUtils.toString(midDecimals[0]);
										midQty = ObjectUtils.toString(midDecimals[1]);
									}
									// This local variable hides the field of the same name. Common
									// type 1 forces a sale, 41 forces a return, and any other
									// value follows whether type is 41.
									boolean billingReturn = false;
									switch (billing.getCommonType()) {
										case 1:
											billingReturn = false;
											break;
										case 41:
											billingReturn = true;
											break;
										default:
											billingReturn = type == 41;
											break;
									}
									if (BooleanUtils.isTrue(billingReturn)) {
										setThreeKeyboardValues(NumberUtils.toMinusBigDecimal(luQty),
												NumberUtils.toMinusBigDecimal(unitQty),
												NumberUtils.toMinusBigDecimal(midQty));
									} else {
										BigDecimal luQtyBigDecimal = NumberUtils.toBigDecimal(luQty);
										BigDecimal unitQtyBigDecimal = NumberUtils.toBigDecimal(unitQty);
										BigDecimal midQtyBigDecimal = NumberUtils.toBigDecimal(midQty);
										BigDecimal qtyBigDecimal = NumberUtils.toBigDecimal(qty);
										// Converted total in small units: luQty times luQuantity
										// plus unitQty times midQuantity plus midQty. The first
										// pass compares it with the available qty or the goods'
										// small qty.
										BigDecimal luQtyUnitQtyMidQtyQtyBigDecimal = NumberUtils.add(
												NumberUtils.add(NumberUtils.multiply(luQtyBigDecimal, luQuantity),
														NumberUtils.multiply(unitQtyBigDecimal, midQuantity)),
												midQtyBigDecimal);
										BigDecimal smallUnitOrderQty = OrderUtils
												.getOrderDtlSmall(goodsVo).getQty();
										double qtyDouble = NumberUtils.add(NumberUtils
												.add(NumberUtils.multiply(luQtyBigDecimal, luQuantity),
														NumberUtils.multiply(unitQtyBigDecimal, midQuantity)),
												midQtyBigDecimal).doubleValue();
										double smallUnitOrderQtyDouble = NumberUtils
												.toDouble(smallUnitOrderQty);
										double qtyBigDecimalDouble = NumberUtils.toDouble(qtyBigDecimal);
										if (!order.getType().equals(Order.Type.oweGoodsOrder)) {
											if (StringUtils.isNotEmpty(qty)
													&& !truckSale
													&& !allowSaleNegativeInventory
													&& NumberUtils
													.toDouble(luQtyUnitQtyMidQtyQtyBigDecimal) > NumberUtils
													.toDouble(qtyBigDecimal)) {
												ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
												return false;
											}
											if (truckSale
													&& !allowNegativeInventory
													&& NumberUtils
													.toDouble(luQtyUnitQtyMidQtyQtyBigDecimal) > NumberUtils
													.toDouble(smallUnitOrderQty)) {
												ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
												return false;
											}
										}
										//加上已订数量
										if (type == 2) {
											// For type 2 the already-ordered small qty raises both
											// limits used by the second pass.
											smallUnitOrderQtyDouble += NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(goodsVo).getOrderQty());
											qtyBigDecimalDouble += NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(goodsVo).getOrderQty());
										}
										if (!order.getType().equals(Order.Type.oweGoodsOrder)) {
											if (truckSale && !allowNegativeInventory
													&& qtyDouble > smallUnitOrderQtyDouble) {
												ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
												return false;
											}
											if (StringUtils.isNotEmpty(qty)
													&& !truckSale
													&& !allowSaleNegativeInventory
													&& qtyDouble > qtyBigDecimalDouble) {
												ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
												return false;
											}
										}
										setThreeKeyboardValues(luQtyBigDecimal, unitQtyBigDecimal, midQtyBigDecimal);
									}
								} else {
									removeBilling(billing);
								}
								adapter.notifyDataSetChanged();
							}
							return true;
						}

						private void setThreeKeyboardValues(BigDecimal luQtyBigDecimal, BigDecimal unitQtyBigDecimal,
															BigDecimal midQtyBigDecimal) {
							// The discount priority is big, then center, then small, then 100. The
							// chosen value is applied to every unit that keeps a non-zero qty.
							BigDecimal discount = new BigDecimal(100);
							if (finalBig != null
									&& NumberUtils.isNotZero(finalBig
									.getDiscountRate())) {
								discount = finalBig.getDiscountRate();
							} else if (finalCenter != null
									&& NumberUtils.isNotZero(finalCenter
									.getDiscountRate())) {
								discount = finalCenter.getDiscountRate();
							} else if (finalSmall != null
									&& NumberUtils
									.isNotZero(finalSmall.getDiscountRate())) {
								discount = finalSmall.getDiscountRate();
							}
							if (NumberUtils.isNotZero(luQtyBigDecimal)) {
								finalBig.setSaleQty(luQtyBigDecimal);
								finalBig.setDiscountRate(discount);
								billing.setOrderDtlBig(finalBig);
							} else {
								billing.removeOrderDtlBig();
							}
							if (NumberUtils.isNotZero(unitQtyBigDecimal)) {
								finalCenter.setSaleQty(unitQtyBigDecimal);
								finalCenter.setDiscountRate(discount);
								billing.setOrderDtlCenter(finalCenter);
							} else {
								billing.removeOrderDtlCenter();
							}
							if (NumberUtils.isNotZero(midQtyBigDecimal)) {
								finalSmall.setSaleQty(midQtyBigDecimal);
								finalSmall.setDiscountRate(discount);
								billing.setOrderDtlSmall(finalSmall);
							} else {
								billing.removeOrderDtlSmall();
							}
							// A row left with no detail and no gift is removed by goods id.
							// Otherwise addBilling adds it if needed and recomputes the totals.
							if (billing.haveOrderDtl() || billing.haveGift()) {
								addBilling(billing);
							} else {
								removeBillingByGoodsId(billing.getGoodsId());
							}
						}
					});
		}
	}

	public void cancel() {
		// Reports a back action to the host without hiding the fragment.
		if (callback != null) {
			callback.callback(false);
		}
	}

	/**
	 * 设置返回购物车数量的回调
	 */
	public void getBillingsSize(ReturnBillingsSize returnBillingsSize) {
		this.returnBillingsSize = returnBillingsSize;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results with data are handled. The adapter is told the data changed in every
		// case.
		if (resultCode == Activity.RESULT_OK && data != null) {
			switch (requestCode) {
				// The gift is applied before the main detail. A zero sale qty removes, a non-zero
				// qty sets, and a null qty leaves the row alone. A saleMode returned in the result
				// overrides the stored one before the slot is chosen.
				case Common.REQUEST_PLACE_ORDER:
					OrderDtlVo orderDtl = (OrderDtlVo) data.getSerializableExtra("order_dtl");
					OrderDtlVo gift = (OrderDtlVo) data.getSerializableExtra("gift");
					if (gift != null && gift.getSaleQty() != null) {
						if (gift.getSaleQty().doubleValue() != 0) {
							Goods.SaleMode saleMode = (Goods.SaleMode) data.getSerializableExtra("saleMode");
							if (saleMode != null) {
								this.saleMode = saleMode;
							}
							setGift(gift);
						} else {
							removeGift(gift);
						}
					}
					if (orderDtl != null && orderDtl.getSaleQty() != null) {
						if (orderDtl.getSaleQty().doubleValue() != 0) {
							Goods.SaleMode saleMode = (Goods.SaleMode) data.getSerializableExtra("saleMode");
							if (saleMode != null) {
								this.saleMode = saleMode;
							}
							setOrderDtl(orderDtl);
						} else {
							removeOrderDtlAndRefresh(orderDtl);
						}
					}
					adapter.notifyDataSetChanged();
					break;
				// Combined-promotion result. It follows the same rules as the main detail above,
				// with no gift.
				case 72:
					OrderDtlVo orderDtlPromotion = (OrderDtlVo) data.getSerializableExtra("order_dtl");
					if (orderDtlPromotion != null && orderDtlPromotion.getSaleQty() != null) {
						if (orderDtlPromotion.getSaleQty().doubleValue() != 0) {
							Goods.SaleMode saleMode = (Goods.SaleMode) data.getSerializableExtra("saleMode");
							if (saleMode != null) {
								this.saleMode = saleMode;
							}
							setOrderDtl(orderDtlPromotion);
						} else {
							removeOrderDtlAndRefresh(orderDtlPromotion);
						}
					}
					adapter.notifyDataSetChanged();
					break;
				// Unit editors return a whole Billing. Every row with the same goods id is removed
				// through the iterator, which allows removal while iterating, and the returned row
				// is added at the end. A result with no data leaves billings unchanged.
				case Common.REQUEST_PLACE_ORDER_UNIT:
					showLoading();
					Billing resultBilling = (Billing) data.getSerializableExtra("billing");
					if (resultBilling != null && resultBilling.haveData()) {
						for (Iterator<Billing> iterator = billings.iterator(); iterator.hasNext(); ) {
							Billing billing = iterator.next();
							if (StringUtils.equals(billing.getGoodsId(), resultBilling.getGoodsId())) {
								iterator.remove();
							}
						}
						billings.add(resultBilling);
					}
					adapter.refreshBillings(billings);
					calculateTotal();
					refreshView();
					dismissLoading();
					break;
				// A scanned code is used as the keyword for a goods lookup, which opens the
				// matching row.
				case Common.SCANNIN_GREQUEST_CODE:
					loadGoodsList(data.getStringExtra("result"));
					break;
				// Same replacement as the two-unit result: rows with this goods id are dropped and
				// the returned row is added at the end.
				case Common.REQUEST_PLACE_ORDER_THREE_UNIT:
					showLoading();
					Billing billing = (Billing) data.getSerializableExtra("billing");
					if (billing != null && billing.haveData()) {
						for (Iterator<Billing> iterator = billings.iterator(); iterator.hasNext(); ) {
							Billing billing1 = iterator.next();
							if (StringUtils.equals(billing1.getGoodsId(), billing.getGoodsId())) {
								iterator.remove();
							}
						}
						billings.add(billing);
					}
					adapter.refreshBillings(billings);
					calculateTotal();
					refreshView();
					dismissLoading();
					break;
				default:
					break;
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Every click first cancels edit state, including clicks on the sort buttons.
		editStatusManager.cancelEdit();
		switch (v.getId()) {
			case R.id.ob_order:
				// 创建和控制转换器
				if (orderAnimation == null) {
					// Created on the first tap and reused afterwards to toggle the order layout
					// above the list.
					orderAnimation = new OrderViewAnimation(orderLayout, listView, (OrderButton) v);
				}
				orderAnimation.switchVisility();
				break;
			case R.id.tv_finish:
				// Finish reports true and back reports false. Both then hide the fragment.
				if (callback != null) {
					callback.callback(true);
				}
				hideFragment(true);
				break;
			case R.id.iv_back:
				if (callback != null) {
					callback.callback(false);
				}
				hideFragment(true);
				break;
			default:
				// Any other OrderButton is treated as a sort button.
				if (v instanceof OrderButton) {
					sortByButton((OrderButton) v);
				}
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_shopping_cart, container, false);
		initViews(v);
		return v;
	}

	/**
	 * Keeps the caller's list object, so later edits here also change the caller's list. Must be
	 * called before onCreateView to reach the adapter.
	 */
	public void setBillings(List<Billing> billings) {
		this.billings = billings;
	}

	public void setCallback(Callback provider) {
		this.callback = provider;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public void setDeliveryWarehouse(String deliveryWarehouse) {
		this.deliveryWarehouse = deliveryWarehouse;
	}

	public void setGoodsVos(List<GoodsVo> goodsVos) {
		this.goodsVos = goodsVos;
	}

	public void setOrder(OrderVo order) {
		this.order = order;
	}

	public void setOrderGoodsQty1(OrderUtils.OrderGoodsQty orderGoodsQty1) {
		this.orderGoodsQty1 = orderGoodsQty1;
	}

	public void setOrderGoodsQty2(OrderUtils.OrderGoodsQty orderGoodsQty2) {
		this.orderGoodsQty2 = orderGoodsQty2;
	}

	public void setOrderStatus(Order.Status orderStatus) {
		this.orderStatus = orderStatus;
	}

	public void setOrderType(Order.Type orderType) {
		this.orderType = orderType;
	}

	public void setRecords(List<Record> records) {
		this.records = records;
	}

	/**
	 * Shows the given list in the adapter without changing billings. It needs the adapter, which
	 * is created in onCreateView.
	 */
	public void setSearchBilling(List<Billing> searchBilling) {
		adapter.refreshBillings(searchBilling);
	}

	public void setTrucSale(boolean truckSale) {
		this.truckSale = truckSale;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setAllowNegativeInventory(boolean allowNegativeInventory) {
		this.allowNegativeInventory = allowNegativeInventory;
	}

	/**
	 * 是否可以零售负库存
	 */
	public void setAllowSaleNegativeInventory(boolean allowSaleNegativeInventory) {
		this.allowSaleNegativeInventory = allowSaleNegativeInventory;
	}

	public void setBillingGoodsQuantityChange(
			boolean billingGoodsQuantityChange) {
		this.billingGoodsQuantityChange = billingGoodsQuantityChange;
	}

	public void setBillingReturn(boolean billingReturn) {
		this.billingReturn = billingReturn;
	}

	/**
	 * 清空购物车并刷新视图
	 */
	public void refreshShoppingCar() {
		if (CollectionUtils.isNotEmpty(billings)) {
			// Clears the shared list in place, so the host's reference becomes empty as well.
			// returnBillingsSize must already be set.
			billings.clear();
		}
		adapter.refreshBillings(billings);
		returnBillingsSize.getBillingsSize(billings);
		refreshStatusBar();
	}

	public void refreshView() {
		// Redraws from billings and recomputes the status bar, without touching the order totals.
		adapter.refreshBillings(billings);
		refreshStatusBar();
	}

	/**
	 * Implemented by the host to learn how the cart was left.
	 */
	public interface Callback {

		/**
		 * @param result true:点击"完成"按钮，false:点击"返回"按钮
		 */
		public boolean callback(boolean result);
	}

	public interface ReturnBillingsSize { //返回购物车内数量
		void getBillingsSize(List<Billing> list);
	}

	/**
	 * 订单明细控件的点击排序
	 *
	 * @param tag 标签
	 * @param dir 排序方向，正序或倒序
	 * @return 订单的数据集合
	 */
	public List<Billing> orderBillings(final String tag, final FieldOrder.Direction dir) {
		// Sorts billings in place, scrolls the list to the top and returns the same list. A pair
		// where either side's value is null compares as equal.
		Collections.sort(billings, new Comparator<Billing>() {

			// Compares raw Comparables, either with the default Collator or with compareTo. An
			// exception is printed and treated as equal. desc negates the result.
			private int compareValues(Comparable first, Comparable second, FieldOrder.Direction direction,
									  boolean useCollator) {
				int result = 0;
				if (first != null && second != null) {
					try {
						if (useCollator) {
							result = Collator.getInstance().compare(first, second);
						} else {
							result = first.compareTo(second);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (FieldOrder.Direction.desc.equals(direction)) {
						result = -result;
					}
				}
				return result;
			}

			@Override
			public int compare(final Billing o1, final Billing o2) {
				Comparable first = null;
				Comparable second = null;
				if ("order_create_date".equals(tag)) {
					first = o1.getCreateDate();
					second = o2.getCreateDate();
				} else if ("money".equals(tag)) {
					first = o1.getMoney();
					second = o2.getMoney();
				} else if ("sal_qty".equals(tag)) {
					// Qty and price keys use the big unit when a big detail exists, else the small
					// one. For example, in ascending order a row with big qty 2 sorts before a row
					// with only small qty 5.
					if (o1.getOrderDtlBig() != null) {
						first = o1.getBigSaleQty();
					} else if (o1.getOrderDtlSmall() != null) {
						first = o1.getSmallSaleQty();
					}
					if (o2.getOrderDtlBig() != null) {
						second = o2.getBigSaleQty();
					} else if (o2.getOrderDtlSmall() != null) {
						second = o2.getSmallSaleQty();
					}
				} else if ("sal_price".equals(tag)) {
					if (o1.getOrderDtlBig() != null) {
						first = o1.getBigSalePrice();
					} else if (o1.getOrderDtlSmall() != null) {
						first = o1.getSmallSalePrice();
					}
					if (o2.getOrderDtlBig() != null) {
						second = o2.getBigSalePrice();
					} else if (o2.getOrderDtlSmall() != null) {
						second = o2.getSmallSalePrice();
					}
				}
				return compareValues(first, second, dir, false);
			}
		});
		listView.setSelection(0);
		return billings;
	}

	/**
	 * 按关键字搜索商品
	 */
	public List<Billing> searchForKeyword(String keyword) {
		// Case-sensitive substring match on goods name. Returns a new list that holds the same
		// Billing objects, and also stores it in searchResult.
		searchResult = new ArrayList<Billing>();
		for (int i = 0; i < billings.size(); i++) {
			Billing entity = billings.get(i);
			if (entity.getGoodsName().contains(keyword)) {
				searchResult.add(entity);
			}
		}
		return searchResult;
	}
}
