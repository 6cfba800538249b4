package ue.ykx.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadCustomerDetailAsyncTask;
import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.asynctask.result.LoadCustomerDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.EnterpriseUserSetting;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.asynctask.LoadGoodsStockAvailablePeriodListAsyncTask;
import ue.core.biz.asynctask.result.LoadGoodsStockAvailablePeriodListAsyncTaskResult;
import ue.core.biz.entity.GoodsStockAvailablePeriod;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.NewShoppingCartAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

/**
 * 销售开单
 */
public class NewBillingActivity extends BaseActivity implements View.OnClickListener,
		EditListHandler.ActionControl {

	private int orderType;
	private Customer customer;
	private GoodsSelectType goodsSelectType = GoodsSelectType.all;
	private GoodsSelectType[] goodsSelectTypes;
	public FieldFilterParameter[] mParams;
	private boolean isFirst = true;
	private int currentPage;
	private LoadErrorViewManager loadErrorViewManager;
	private List<Billing> billingList;
	private NewShoppingCartAdapter shoppingCartAdapter;
	private String mKeyword;
	private List<Record> records;
	private List<Record> filteredRecords;
	private PullToRefreshSwipeMenuListView listView;
	private OrderVo addOrder;
	private OrderVo returnOrder;
	private List<Billing> addBillings;
	private List<Billing> returnBillings;
	private boolean isMixUpdate;
	private FieldOrder[] sortOrders = (FieldOrder[]) ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders,
			LoadGoodsListAsyncTask.createDateAscOrders);
	private List<GoodsVo> goodsList;
	private boolean goodsLoaded;
	private String fixedWarehouse;
	private boolean deliveryWarehouseLocked = false;
	private List<GoodsStockAvailablePeriod> availablePeriods;

	private void showOrderDetail() {
		switch (orderType) {
			case 1:
				updateTitle(addOrder);
				break;
			case 41:
				updateTitle(returnOrder);
				break;
		}
	}

	/**
	 * The customer id comes from addOrder first, then returnOrder. A null result, a null customer
	 * or an error status shows a toast and closes the activity.
	 */
	private void loadCustomerDetail() {
		String customerId = null;
		if (addOrder != null && StringUtils.isNotEmpty(addOrder.getCustomer())) {
			customerId = addOrder.getCustomer();
		} else if (returnOrder != null && StringUtils.isNotEmpty(returnOrder.getCustomer())) {
			customerId = returnOrder.getCustomer();
		}
		LoadCustomerDetailAsyncTask task = new LoadCustomerDetailAsyncTask(this, customerId);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerDetailAsyncTaskResult>() {

			@Override
			public void action(LoadCustomerDetailAsyncTaskResult result) {
				if (result != null) {
					switch (result.getStatus()) {
						case 0:
							customer = result.getCustomer();
							if (customer != null) {
								// In mixed-update mode the existing truck-sale flag and delivery
								// warehouse are kept. Otherwise both orders are set together from
								// the customer, so switching order type shows the same values.
								if (!isMixUpdate) {
									// A null isTruckSale counts as false.
									addOrder.setIsTruckSale(customer.getIsTruckSale() != null && customer.getIsTruckSale() ? true : false);
									returnOrder.setIsTruckSale(customer.getIsTruckSale() != null && customer.getIsTruckSale() ? true : false);
								}
								// 是否为车销
								if (isTrucSale()) {
									// 车销客户的结算方式
									addOrder.setSettleType(customer.getSettleType());
									// 车销客户的结算账户
									addOrder.setSettlement(customer.getSettlement());
									// 车销客户的结算方式
									returnOrder.setSettleType(customer.getSettleType());
									// 车销客户的结算账户
									returnOrder.setSettlement(customer.getSettlement());
									if (!isMixUpdate) {
										// 车销配送仓为最近使用的仓库
										addOrder.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(NewBillingActivity.this));
										returnOrder.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(NewBillingActivity.this));
									}
									// 加载用户配置数据-车销商品数量
									loadUserSetting(EnterpriseUserSetting.Code.orderGoodsQtyForTruckSale);
								} else {
									// 加载用户配置数据-非车销商品数量
									loadUserSetting(EnterpriseUserSetting.Code.orderGoodsQtyForNonTruckSale);
									if (!isMixUpdate) {
										// 非车销默认配送仓为客户配送仓
										addOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
										returnOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
									}
								}
								setShowDeliveryWarehouse();
							} else {
								ToastUtils.showLong(AsyncTaskUtils.getMessageString(NewBillingActivity.this, result, R.string.loading_customer_fail));
								dismissLoading();
								finish();
							}
							break;

						default:
							AsyncTaskUtils.handleMessage(NewBillingActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {

								@Override
								public void loadError(String message) {
									ToastUtils.showLong(AsyncTaskUtils.getMessageString(NewBillingActivity.this, result, R.string.loading_customer_fail));
									dismissLoading();
									finish();
								}
							});
							break;
					}
				} else {
					ToastUtils.showLong(AsyncTaskUtils.getMessageString(NewBillingActivity.this, null, R.string.loading_customer_fail));
					dismissLoading();
					finish();
				}
			}
		});
		task.execute();
	}

	/**
	 * Loads stock periods for one goods item and then calls distributeSaleQty. The warehouse is a
	 * locked, non-empty fixedWarehouse first, then the last used warehouse for truck sales, and
	 * otherwise the customer's delivery warehouse. customer must already be loaded.
	 */
	private void loadingAvailablePeriodData(final Billing billing, final GoodsVo goodsVo) {
		String deliveryWarehouse = customer.getDeliveryWarehouse();
		if (BooleanUtils.isTrue(deliveryWarehouseLocked)
				&& StringUtils.isNotEmpty(fixedWarehouse)) {
			deliveryWarehouse = fixedWarehouse;
		} else if (isTrucSale()) {
			deliveryWarehouse = PrincipalUtils.getLastWarehouse(this);
		}
		LoadGoodsStockAvailablePeriodListAsyncTask task = new LoadGoodsStockAvailablePeriodListAsyncTask(this, 0, null
				, true, goodsVo.getId(), deliveryWarehouse, null, null);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsStockAvailablePeriodListAsyncTaskResult>() {

			@Override
			public void action(LoadGoodsStockAvailablePeriodListAsyncTaskResult result) {
				if (result != null) {
					switch (result.getStatus()) {
						case 0:
							if (availablePeriods == null) {
								availablePeriods = new ArrayList<>();
							}
							availablePeriods = result.getGoodsStockAvailablePeriod();
							// With no periods returned, one placeholder period is added that
							// carries the goods' own qty, or zero without a goodsVo, so
							// distributeSaleQty still gets an entry.
							if (CollectionUtils.isEmpty(availablePeriods)) {
								GoodsStockAvailablePeriod gsap = new GoodsStockAvailablePeriod();
								gsap.setProductionDate("xxxx-xx-xx");
								if (goodsVo != null) {
									gsap.setQty(goodsVo.getQty());
								} else {
									gsap.setQty(BigDecimal.ZERO);
								}
								availablePeriods.add(gsap);
							}
							distributeSaleQty(billing, goodsVo);
							break;

						default:
							AsyncTaskUtils.getMessageString(NewBillingActivity.this, null, R.string.loading_fail);
							break;
					}
				}
				// Runs for every outcome, including a null result, so the loading indicator is
				// always cleared.
				dismissLoading();
			}
		});
		task.execute();
	}

	private void loadingData(final int type) {
		OrderVo currentOrder;
		switch (orderType) {
			case 1:
				currentOrder = addOrder;
				break;
			case 41:
				currentOrder = returnOrder;
				break;
			default:
				currentOrder = addOrder;
				break;
		}
		// A held goodsList means nothing is requested; only the refresh and loading indicators are
		// cleared. switchGoodsSelectType nulls it to force a fresh query.
		if (goodsList != null) {
			listView.onRefreshComplete();
			loadErrorViewManager.hide();
			dismissLoading();
		} else {
			List<String> brandList = null;
			String brands = PrincipalUtils.getLastBrand(this);
			if (StringUtils.isNotEmpty(brands)) {
				brandList = new ArrayList<>();
				String[] brandStrings = brands.split(",");
				if (brandStrings != null && brandStrings.length > 0) {
					for (String str : brandStrings) {
						brandList.add(str);
					}
					// The gift brand is added only alongside stored brands. With no stored brands,
					// brandList stays null.
					brandList.add("赠品");
				}
			}
			LogUtils.i("当前时间(开始加载商品数据)： " + DateUtils.now().getTime());
			LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(this, type, brandList,
					currentOrder.getCustomer(), currentOrder.getDeliveryWarehouse(), goodsSelectType, mKeyword,
					false, mParams, sortOrders);
			task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(this, type, goodsSelectType != GoodsSelectType.history) {

				@Override
				public void callback(List<GoodsVo> data, int totalPage) {
					LogUtils.i("当前时间(返回商品数据)： " + DateUtils.now().getTime());
					// Type 0 or -1 replaces the list and resets paging to 1; any other type
					// appends.
					if (type == 0 || type == -1) {
						mBillingAdapter.notifyDataSetChanged(data);
						currentPage = 1;
					} else {
						mBillingAdapter.addItems(data);
						currentPage += totalPage;
					}

					// An empty history list on the first load triggers one reload. isFirst is
					// cleared further down in this callback before the reload answers, so this
					// happens at most once.
					if (CollectionUtils.isEmpty(data) && goodsSelectType == GoodsSelectType.history) {
						if (isFirst) {
							initOrderButton(false);
							loadingData(0);
						}
					}

					refreshStatusBar();

					listView.onRefreshComplete();

					if (data != null) {
						loadErrorViewManager.hide();
					}

					dismissLoading();

					// In mixed-update mode the cart opens once, right after the first goods load.
					if (isMixUpdate && isFirst) {
						startCart(1);
					}
					isFirst = false;
					// Outside the promotion tab, items with package promotion info are removed
					// after being added, so they are listed only under that tab.
					if (!goodsSelectType.equals(GoodsSelectType.promotion)) {
						if (CollectionUtils.isNotEmpty(data)) {
							for (GoodsVo vo : data) {
								if (vo != null) {
									if (StringUtils.isNotEmpty(vo.getPackagePromotion())) {//存在促销信息时，移除
										mBillingAdapter.removeItem(vo);
									}
								}
							}
						}
					}
				}

				@Override
				public void loadError(String msg) {
					loadErrorViewManager.show(msg, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showLoading();
							loadingData(0);
						}
					});
				}
			});
			task.execute();
		}
	}

	/**
	 * Merges a billing returned from the edit screen. Any entry with the same goods id and
	 * commonType is dropped from addBillings or returnBillings before gb is appended. A commonType
	 * other than 1 or 41 is first replaced by the current orderType.
	 */
	private void applyBillingResult(Intent data) {
		showLoading();

		Billing gb = (Billing) data.getSerializableExtra("billing");
		if (gb != null && gb.haveData()) {
			Iterator<Billing> it = null;
			switch (gb.getCommonType()) {
				case 1:
					it = addBillings.iterator();
					break;
				case 41:
					it = returnBillings.iterator();
					break;
				default:
					gb.setCommonType(orderType);

					if (orderType == 1) {
						it = addBillings.iterator();
					} else {
						it = returnBillings.iterator();
					}
					break;
			}
			while (it.hasNext()) {
				Billing b = it.next();
				if (StringUtils.equals(b.getGoodsId(), gb.getGoodsId())
						&& b.getCommonType() == gb.getCommonType()) {
					it.remove();
					// Only the first match is removed; because every add replaces, each list holds
					// at most one entry per goods and type.
					break;
				}
			}
			switch (gb.getCommonType()) {
				case 1:
					addBillings.add(gb);
					break;
				case 41:
					returnBillings.add(gb);
					break;
			}
		}

		if (billingList != null && billingList.size() > 0) {
			int position = 0;
			boolean found = false;
			for (Iterator<Billing> iterator = billingList.iterator(); iterator.hasNext(); ) {
				Billing billing = iterator.next();
				if (billing.getGoodsId().equals(gb.getGoodsId()) &&
						billing.getCommonType() == gb.getCommonType()) {
					iterator.remove();
					found = true;
					break;
				} else {
					position++;
				}
			}
			// 未找到时插入到最前面
			if (!found) {
				position = 0;
			}
			// A replaced entry keeps its place: a match at index 2 is removed and gb goes back in
			// at index 2.
			billingList.add(position, gb);
		}

		mBillingAdapter.notifyDataSetChanged();
		shoppingCartAdapter.notifyDataSetChanged(billingList);
		calculateTotal();
		dismissLoading();
	}

	/**
	 * Any orderType other than 41, including unknown ones, falls back to addOrder.
	 */
	private OrderVo getCurrentOrder() {
		OrderVo currentOrder;
		switch (orderType) {
			case 1:
				currentOrder = addOrder;
				break;
			case 41:
				currentOrder = returnOrder;
				break;
			default:
				currentOrder = addOrder;
				break;
		}
		return currentOrder;
	}

	/**
	 * Picks the first allowed tab in the fixed order all, inStock, history, promotion. History and
	 * promotion use no sort orders, and the other two sort by code, then create date.
	 */
	private void switchGoodsSelectType() {
		List<GoodsSelectType> types = Arrays.asList(goodsSelectTypes);
		if (types.contains(GoodsSelectType.all)) {
			goodsSelectType = GoodsSelectType.all;
			sortOrders = (FieldOrder[]) ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders,
					LoadGoodsListAsyncTask.createDateAscOrders);
			TextView tv = (TextView) findViewById(R.id.tv_all);
			selectTab(tv);
			setScreenButtonEnabled(true);
		} else if (types.contains(GoodsSelectType.inStock)) {
			goodsSelectType = GoodsSelectType.inStock;
			sortOrders = (FieldOrder[]) ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders,
					LoadGoodsListAsyncTask.createDateAscOrders);
			TextView tv = (TextView) findViewById(R.id.tv_in_stock);
			selectTab(tv);
			setScreenButtonEnabled(true);
		} else if (types.contains(GoodsSelectType.history)) {
			goodsSelectType = GoodsSelectType.history;
			sortOrders = null;
			TextView tv = (TextView) findViewById(R.id.tv_usually_orders);
			selectTab(tv);
			setScreenButtonEnabled(true);
		} else if (types.contains(GoodsSelectType.promotion)) {
			goodsSelectType = GoodsSelectType.promotion;
			sortOrders = null;
			TextView tv = (TextView) findViewById(R.id.tv_promotion);
			selectTab(tv);
			setScreenButtonEnabled(true);
		}
		// Clearing goodsList makes the next loadingData call query again.
		goodsList = null;
		goodsLoaded = false;
		setScreenButtonEnabled(true);
	}

	private boolean hasBillings() {
		return CollectionUtils.isNotEmpty(addBillings) || CollectionUtils.isNotEmpty(returnBillings);
	}

	/**
	 * Yes sets RESULT_OK and closes the screen; deny only closes the dialog. The message depends
	 * on whether orderType is 41.
	 */
	private void showExitDialog() {
		int message = orderType == 41 ? R.string.dialog_return_order_message
				: R.string.dialog_pending_order_message;
		new AlertDialog.Builder(this).setTitle(R.string.tips)
				.setMessage(message)
				.setCancelable(true)
				.setNeutralButton(R.string.yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						setResult(RESULT_OK);
						finish();
					}
				}).setNegativeButton(R.string.deny, null)
				.create()
				.show();
	}

	/**
	 * While a keyword is set, filteredRecords holds the full list and records holds the visible
	 * subset. The first keyword copies records into filteredRecords, and an empty keyword restores
	 * records and drops the copy. Matching is a case-sensitive substring test on the goods name,
	 * and records with no name are skipped.
	 */
	private void filterRecords() {
		if (StringUtils.isNotEmpty(mKeyword)) {
			if (filteredRecords == null) {
				filteredRecords = new ArrayList<>();
				filteredRecords.addAll(records);
			}
			records.clear();
			for (Record record : filteredRecords) {
				if (record != null && record.getGoodsName() != null) {
					if (record.getGoodsName().contains(mKeyword)) {
						records.add(record);
					}
				}
			}
		} else {
			if (filteredRecords != null) {
				records.clear();
				records.addAll(filteredRecords);
				filteredRecords = null;
			}
		}
		refreshRecordAdapter();
	}

	public CommonAdapter<GoodsVo> mBillingAdapter;

}
