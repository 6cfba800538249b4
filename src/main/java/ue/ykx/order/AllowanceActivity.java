/*
 * Runs the allowance (gift) order screen: the user picks goods from a paged, filterable list into
 * a shared list of Billing entries, reviews them in a cart view on the same list widget, and
 * submits through FinishActivity. onCreate reads the intent, builds the order and any existing
 * billings in initData, and wires views, adapters and click listeners in initView. It then loads
 * the customer, the truck-sale warehouse when needed, and page 0 of goods, while settings load
 * alongside and drive the location checks. The billings list is shared state that both click
 * listeners may replace, and each replacement is pushed back into both adapters and both
 * listeners. Submitting goes FinishActivity (request 61), optionally ScrawlActivity (62), then
 * save or update, then print, broadcast and finish.
 */
package ue.ykx.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadCustomerDetailAsyncTask;
import ue.core.bas.asynctask.LoadEnterpriseUserSettingDetailAsyncTask;
import ue.core.bas.asynctask.LoadGoodsFieldFilterParameterListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.asynctask.LoadSettingListAsyncTask;
import ue.core.bas.asynctask.result.LoadCustomerDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadEnterpriseUserSettingDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.EnterpriseUserSetting;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.asynctask.SaveOrderAsyncTask;
import ue.core.biz.asynctask.UpdateOrderAsyncTask;
import ue.core.biz.entity.MapLocation;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.adapter.AllowanceActivityListAdapter;
import ue.ykx.order.adapter.ShoppingCarFragmentForOldListAdapter;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.listener.AllowanceActivityListItemClickListener;
import ue.ykx.order.listener.ShoppingCartListOnItemClickListenerForAllowance;
import ue.ykx.scrawl.ScrawlActivity;
import ue.ykx.screen.NewTreeScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.NewLocationUtils;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.PrintManager;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ShoppingCartManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;

/**
 * 赠送Activity
 */
public class AllowanceActivity extends BaseActivity implements View.OnClickListener {
	// 当前页面状态
	private int orderType;
	// 当前选择的订单
	private OrderVo order;
	// 当前选择的客户
	private Customer customer;
	// 当前页码
	private int pageIndex;
	// 仍在加载的后续页码，没有则为-1
	private int loadingPage = -1;
	// 选中的单据Tab
	private TextView selectedTabView;
	// 上一次选中的商品
	private List<GoodsVo> selectedGoods;
	// 当前显示的商品详情
	private List<Billing> billings;
	// 当前选中的商品类型标签
	private GoodsSelectType goodsSelectType;
	// 筛选参数
	private FieldFilterParameter[] mParams;
	// 排序
	private FieldOrder[] sortOrders = LoadGoodsListAsyncTask.createDateDescOrders;
    // 搜索关键字
    private String mKeyword;
	// 数据Adapter
	private AllowanceActivityListAdapter listAdapter;
	// 筛选管理
	private ScreenManager screenManager;
	// 购物车
	private ShoppingCartManager shoppingCartManager;
	// 商品列表
	private PullToRefreshSwipeMenuListView listView;
	// 购物车列表适配器
	private ShoppingCarFragmentForOldListAdapter cartListAdapter;
	// 编辑状态管理
	private EditStatusManager statusManager;
	// 记录标签
	private int source = 0;
	// 加载错误View的管理类
	private LoadErrorViewManager loadErrorViewManager;
	// 购物车图标
	private ImageView cartIcon;
	// 购物车条目页签
	private TextView countView;
	// 商品的种类
	private TextView entryNumView;
	// 订单总额
	private TextView amountView;
    // 是否显示商品规格
    private boolean showGoodsFormat;
    // 当前定位
    private MapLocation mapLocation;
	// 列表的点击处理
	private AllowanceActivityListItemClickListener listItemClickListener;
	/**
	 * Item clicks in cart mode; it holds its own reference to billings and the loaded goods, so
	 * every replacement of billings must also reach it.
	 */
	private ShoppingCartListOnItemClickListenerForAllowance cartItemClickListener;
	// 判断是不是第一次打开购物车
	private boolean isFirst = true;
	/**
	 * Goods ids of the current billings, rebuilt each time the cart opens and reused by the cart
	 * load's retry button.
	 */
	private List<String> goodsIds;
	// 设置参数
    private Map<Setting.Code, Setting> settings;
	/**
	 * 位置工具类
	 */
	private NewLocationUtils locationUtils;
    // 数字键盘view
    private NumberKeyboardManager numberKeyboardManager;
	/**
	 * Set to false only by location control "2" when both permissions are granted and location
	 * services are on; while false, a failed location fix closes the screen.
	 */
	private boolean locationAvailable = true; // 定位控制
	/**
	 * Raw value of the operationsUnLocationControl setting; checkLocationPermission handles empty,
	 * "0", "1" and "2".
	 */
	private String locationControl = null; // 定位控制
	/**
	 * Parsed from the canAppLocation setting; false until settings arrive.
	 */
	private boolean canAppLocation = false; // 业务员定位控制

	// 商品列表的滑动删除菜单
	private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
		// Builds one row's swipe menu in goods-list mode.
		@Override
		public void create(SwipeMenu menu, final int position) {
			GoodsVo goodsVo = (GoodsVo) listAdapter.getItem(position);
			// getBilling returns a fresh empty Billing for goods not yet in billings, so haveData
			// is false and such rows get no revoke item.
			final Billing selectedBilling = getBilling(goodsVo.getId());

			if(selectedBilling.haveData()) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(AllowanceActivity.this);
				deleteItem.setBackground(R.drawable.btn_slide_delete_selector);
				deleteItem.setWidth(ScreenInfo.dpCpx(72));
				deleteItem.setTitle(R.string.repeal);
				deleteItem.setTitleSize(16);
				deleteItem.setTitleColor(Color.WHITE);
				deleteItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Ends any current edit before the billing is dropped, so the edit is not
						// left bound to a row whose billing is gone.
						statusManager.cancelEdit();
						removeBilling(selectedBilling.getGoodsId());
						listAdapter.notifyDataSetChanged();
					}
				});
				menu.addMenuItem(deleteItem);
			}
		}
	};
	// 购物车列表的滑动删除菜单
	private SwipeMenuCreator cartMenuCreator = new SwipeMenuCreator() {
		// Builds one row's swipe menu in cart mode; unlike the goods list, every row gets a revoke
		// item.
		@Override
		public void create(SwipeMenu menu, final int position) {
			SwipeMenuItem deleteItem = new SwipeMenuItem(AllowanceActivity.this.getApplication());
			deleteItem.setBackground(R.color.delete_back);
			deleteItem.setWidth(ScreenInfo.dpCpx(88));
			deleteItem.setTitle(R.string.repeal);
			deleteItem.setTitleSize(16);
			deleteItem.setTitleColor(Color.WHITE);
			deleteItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row position is used directly as an index into billings, matching the
					// cart adapter being fed the billings list in order; refreshStatusBar updates
					// the badge and total after the removal.
					removeBilling(billings.get(position).getGoodsId());
					cartListAdapter.notifyDataSetChanged(billings);
					refreshStatusBar();
				}
			});
			menu.addMenuItem(deleteItem);
		}
	};
	private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
			// Pull-down always reloads from page 0, replacing the list.
			loadingData(0);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
			// Pull-up requests the next start index kept in pageIndex; loadingData drops it if
			// that page is already loading.
			loadingData(pageIndex);
		}
	};

	/**
	 * Linear search of billings by goods id; returns null when nothing matches. StringUtils.equals
	 * treats two null ids as equal.
	 */
	private Billing findBilling(String id) {
		for (Billing items : billings) {
			if (StringUtils.equals(items.getGoodsId(), id)) {
				return items;
			}
		}
		return null;
	}

	/**
	 * A null id changes nothing. Otherwise only the first billing with that id is removed.
	 */
	private void removeBilling(String goodsId) {
		if (goodsId != null) {
			for (Billing vo : billings) {
				if (StringUtils.equals(vo.getGoodsId(), goodsId)) {
					// Removing inside a for-each is only allowed because the loop breaks at once;
					// another iteration would throw ConcurrentModificationException.
					billings.remove(vo);
					// Recomputes the totals and pushes the shortened list to the adapters and
					// listeners.
					calculateTotal();
					break;
				}
			}
		}
	}

	/**
	 * 提交订单：修改已有订单或保存新订单
	 */
	private void submitOrder(boolean isPrint) {
		// Type 2 is the edit path, where initData loaded an existing order and its details.
		if(orderType == 2){
			updateOrder(isPrint);
		}else{
			saveNewOrder(isPrint);
		}
	}

	/**
	 * 更新赠单
	 */
	private void updateOrder(boolean isPrint) {
		// Flattens each Billing's unit and gift slots into detail rows for the server call.
		List<OrderDtlVo> details = OrderUtils.getBillingParameter(billings);
		UpdateOrderAsyncTask updateOrderTask = new UpdateOrderAsyncTask(this, order, details);
		updateOrderTask.setAsyncTaskCallback(new EditOrderAsyncTaskCallback(isPrint));
		updateOrderTask.execute();
		// The loading dialog is shown after execute; EditOrderAsyncTaskCallback dismisses it for
		// every outcome.
		this.showLoading(R.string.common_save_loading);
	}

	/**
	 * 保存赠单
	 */
	private void saveNewOrder(boolean isPrint) {
		// Requires customer to be loaded. The customer's delivery warehouse is written only when the
		// order is not a truck sale.
		if (BooleanUtils.isFalse(order.getIsTruckSale())) {
			order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
		}
		// Same detail conversion as the update path, so both paths send details built the same
		// way.
		List<OrderDtlVo> details = OrderUtils.getBillingParameter(billings);
		SaveOrderAsyncTask saveOrderAsyncTask = new SaveOrderAsyncTask(this, order,
				details, new ArrayList<>(), null, null,
				false, false, false);
		saveOrderAsyncTask.setAsyncTaskCallback(new EditOrderAsyncTaskCallback(isPrint));
		saveOrderAsyncTask.execute();
		this.showLoading(R.string.common_save_loading);
	}

	/**
	 * 保存订单的回调
	 */
	private class EditOrderAsyncTaskCallback implements AsyncTaskCallback{
		/**
		 * Chosen on FinishActivity and passed through submitOrder; false for the save that follows
		 * a signature.
		 */
		private boolean printAfterSave;

		public EditOrderAsyncTaskCallback(boolean printAfterSave) {
			this.printAfterSave = printAfterSave;
		}

		@Override
		public void action(AsyncTaskResult result) {
			// Success hands the order and billings back and closes the screen; any other status
			// leaves it open so the user can resubmit.
			switch (result.getStatus()) {
				case AsyncTaskResult.SUCCESS:
					Intent intent = new Intent();
					// The caller receives the saved order under "serializable" and the billings
					// through the application object.
					intent.putExtra("serializable", order);
					YkxApplication yApp = (YkxApplication) getApplication();
					yApp.setBillingsList(billings);
					// With a connected Bluetooth printer, printing happens here and the result
					// says no print is needed. If only printing is enabled, the caller is told to
					// print. If neither holds, the screen stays open until the Bluetooth request
					// started by isEnable answers (onActivityResult).
					if (printAfterSave) {
						if (PrintManager.isBluetoothConnection()) {
							List<OrderDtlVo> details = OrderUtils.getBillingParameter(billings);
							if(order != null){
								// Customer details are loaded before printOrder, which runs right
								// after.
								PrintManager.loadCustomerDetails(order.getCustomer());
							}

							PrintManager.printOrder(order, details);
							BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
							finishWithResult(intent, false);
						} else {
							if (PrintManager.isEnable(AllowanceActivity.this)) {
								BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
								finishWithResult(intent, true);
							}
						}
					} else {
						BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
						finishWithResult(intent, false);
					}
					break;
				// Dirty-data errors get their own toast text; the order stays editable.
				case AsyncTaskResult.ERROR_UPDATE_DIRTY_DATA:
					ToastUtils.showLong(AsyncTaskUtils.getMessageString(AllowanceActivity.this, result, R.string.update_dirty_data_error));
					break;
				default:
					// Every other status goes through the shared error handling.
					AsyncTaskUtils.handleMessage(AllowanceActivity.this, result, 5);
					break;
			}
			// Runs after every branch, including the one that waits for the Bluetooth answer.
			dismissLoading();
		}
	}

	/**
	 * "is_print" tells the caller whether it still has to print; it is false when printing already
	 * happened here.
	 */
	private void finishWithResult(Intent intent, boolean isPrint) {
		intent.putExtra("is_print", isPrint);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 应用参数
	 * @param settings
	 */
	private void applySettings(Map<Setting.Code, Setting> settings) {
		// Entries may come in any order. Each relevant entry re-runs checkLocationPermission with
		// the current values of both fields, so the check can run twice, the first time with the
		// other field still at its default (false or null).
		if(settings != null) {
			for(Map.Entry<Setting.Code, Setting> entry : settings.entrySet()) {
				switch (entry.getKey()) {
					case operationsUnLocationControl:
						// 获取定位控制
						locationControl = entry.getValue().getValue();
						// Editing an existing order (type 2) skips every location check.
						if(orderType != 2) {
							checkLocationPermission(canAppLocation, locationControl);
						}
						break;
					case canAppLocation: //是否允许使用定位数据
						// Boolean.valueOf gives true only for "true" in any letter case; null or
						// other text gives false.
						canAppLocation = Boolean.valueOf(entry.getValue().getValue());
						if(orderType != 2) {
							// Starts location only when allowed; the result lands in mapLocation
							// or the failed callback from initEvent.
							getLocationInformation(canAppLocation);
							checkLocationPermission(canAppLocation, locationControl);
						}
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * 按定位控制检查定位权限
	 * @param canAppLocation
	 * @param locationControl
	 */
	private void checkLocationPermission(boolean canAppLocation, String locationControl) {
		// && binds tighter than ||, so this reads as (allowed and control empty) or control is
		// "0"; the "0" case asks for fine location whatever canAppLocation is.
		if(BooleanUtils.isTrue(canAppLocation) && StringUtils.isEmpty(locationControl)
				|| (locationControl != null && locationControl.equals("0"))) {
			fineLocationPermissions();
		} else if(BooleanUtils.isTrue(canAppLocation) && StringUtils.isNotEmpty(locationControl)
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int finePermission = this.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION");
			int coarsePermission = this.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION");
			if(locationControl.equals("1")) {
				// Control "1" only warns when either location permission is missing.
				if(finePermission == PackageManager.PERMISSION_DENIED || coarsePermission == PackageManager.PERMISSION_DENIED) {
					ToastUtils.showLong("获取定位失败，请检测App定位权限！");
				}
			} else if(locationControl.equals("2")) {
				// Control "2": with both permissions granted and location on, the screen stays
				// open but is marked so a later failed fix closes it; otherwise a non-cancelable
				// dialog closes it at once.
				if(!(finePermission == PackageManager.PERMISSION_DENIED || coarsePermission == PackageManager.PERMISSION_DENIED || BooleanUtils.isFalse(isLocationEnabled()))) {
					locationAvailable = false;
				} else {
					DialogUtils.showNonCancelableDialog(this, R.string.location,
							getString(R.string.locate_failure),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									AllowanceActivity.this.finish();
								}
							});
				}
			}
		}
	}

	/**
	 * 页签的重新选取
	 * @param textView
	 */
	private void selectGoodsType(TextView textView) {
		// Tapping the tab already selected neither changes the filter nor reloads.
		if (textView.equals(selectedTabView)) {
			return;
		}
		// History, promotion and in-stock tabs drop the sort order; only the all tab sorts newest
		// first. An id not listed keeps the current type but still selects the tab and reloads.
		switch (textView.getId()) {
			case R.id.tv_usually_orders:
				goodsSelectType = GoodsSelectType.history;
				sortOrders = null;
				break;
			case R.id.tv_promotion:
				goodsSelectType = GoodsSelectType.promotion;
				sortOrders = null;
				break;
			case R.id.tv_in_stock:
				goodsSelectType = GoodsSelectType.inStock;
				sortOrders = null;
				break;
			case R.id.tv_all:
				goodsSelectType = GoodsSelectType.all;
				sortOrders = LoadGoodsListAsyncTask.createDateDescOrders;
				break;
		}
		// The tab is highlighted before the reload so the list matches the visible tab.
		selectTab(textView);
		showLoading();
		loadingData(0);
	}

	/**
	 * 重新计算总额
	 */
	private void calculateTotal() {
		// Sums getMoney only for billings that have a regular order detail; gift-only billings add
		// nothing. Example: billings worth 10.50 and 4.00 plus one gift-only billing give 14.50
		// for both total and receivable.
		if (billings != null) {
			BigDecimal totalMoney = BigDecimal.ZERO;
			for (Billing vo : billings) {
				totalMoney = vo.haveOrderDtl() ? NumberUtils.add(totalMoney, vo.getMoney()) : totalMoney;
			}
			order.setTotalMoney(FieldLengthLimit.saveDecimalPoint(totalMoney));
			order.setReceivableMoney(FieldLengthLimit.saveDecimalPoint(totalMoney));
			refreshStatusBar();
			// The same list instance is handed to every adapter and listener so later edits act on
			// one shared list.
			listAdapter.setBillings(billings);
			cartItemClickListener.setBillings(billings);
			listItemClickListener.setList(billings);
			cartListAdapter.notifyDataSetChanged(billings);
		}
	}

	/**
	 * 切换页签
	 * @param textView
	 */
	private void selectTab(TextView textView) {
		// A null tab is ignored, leaving the previous selection. Otherwise the old tab is
		// unselected first, so only one tab is highlighted.
		if(textView != null){
			unselectTab(selectedTabView);
			textView.setTextColor(getResources().getColor(R.color.order_selected_text));
			textView.setBackgroundResource(R.drawable.btn_select_goods_on);
			selectedTabView = textView;
		}
	}

	/**
	 * 反选页签
	 * @param textView
	 */
	private void unselectTab(TextView textView) {
		if(textView != null) {
			textView.setTextColor(getResources().getColor(R.color.common_gray_text));
			textView.setBackgroundResource(R.drawable.btn_select_goods_off);
		}
	}

	/**
	 * 查找商品的开单明细，没有则新建
	 * @param goodsId
	 */
	private Billing getBilling(String goodsId) {
		// A new Billing is not added to billings here; callers that keep it must add it
		// themselves.
		Billing item = findBilling(goodsId);
		if(item == null) {
			item = new Billing();
		}
		return item;
	}

	/**
	 * Every tab, the filter button, the finish button and the cart area route to onClick.
	 */
	private void initClick() {
		setViewClickListener(R.id.tv_usually_orders, this);
		setViewClickListener(R.id.tv_all, this);
		setViewClickListener(R.id.tv_promotion, this);
		setViewClickListener(R.id.tv_yet_record, this);
		setViewClickListener(R.id.tv_in_stock, this);
		setViewClickListener(R.id.ob_screen, this);
		setViewClickListener(R.id.iv_order_stock, this);
		setViewClickListener(R.id.tv_finish, this);
		setViewClickListener(R.id.layout_cart, this);
	}

	/**
	 * Builds the order and billings from the intent along three paths: edit (type 2), tag 1, or a
	 * new order for a passed customer.
	 */
	private void initData() {
		selectedGoods = new ArrayList<GoodsVo>();
		Intent intent = getIntent();
		// 初始化订单明细
		billings = new ArrayList<Billing>();
		// 订单状态
		orderType = intent.getIntExtra("type", -1);
		if(orderType == 2){
			order = (OrderVo) intent.getSerializableExtra("order");
			YkxApplication yApp = (YkxApplication) getApplication();
			// Details come through the application object and are cleared after reading, so they
			// are used only once.
			List<OrderDtlVo> details = yApp.getOrderDetailsList();
			yApp.setOrderDetailsList(null);
			// Existing orders always open on the history tab.
			initOrderButton(true);
			if (details != null) {
				for (OrderDtlVo vo : details) {
					// getBilling reuses a billing already added for the same goods, so several
					// unit lines of one goods share one Billing.
					Billing item = getBilling(vo.getGoods());
					if (BooleanUtils.isTrue(vo.getIsGift())) { // 赠送单
						// Gift lines go to the gift slots, others to the order slots; the slot is
						// the large unit if the sale unit equals it, else the middle unit, else
						// the small unit. Example: sale unit equal to the middle unit on a
						// non-gift line goes to setOrderDtlCenter.
						if(StringUtils.equals(vo.getSaleUnit(), vo.getLuUnit())) {
							item.setGiftBig(vo);
						} else if(StringUtils.equals(vo.getSaleUnit(), vo.getMidUnit())) {
							item.setGiftCenter(vo);
						} else {
							item.setGiftSmall(vo);
						}
					}  else if(StringUtils.equals(vo.getSaleUnit(), vo.getLuUnit())) {
						item.setOrderDtlBig(vo);
					} else if(StringUtils.equals(vo.getSaleUnit(), vo.getMidUnit())) {
						item.setOrderDtlCenter(vo);
					} else {
						item.setOrderDtlSmall(vo);
					}
					// Stops a Billing that was reused for another unit line from being added
					// twice.
					if (!billings.contains(item)) {
						billings.add(item);
					}
				}
			}
		} else {
			// source is read from the "tag" extra in onCreate before initData runs.
			if(source == 1){
				// The order comes from the caller here, as in the edit path; customer stays null,
				// so onCreate loads it from the order's customer id.
				order = (OrderVo)intent.getSerializableExtra("order");
				if(order != null){
					order.setCustomer(order.getCustomer());
					order.setCustomerName(order.getCustomerName());
					order.setIsTruckSale(BooleanUtils.isTrue(order.getIsTruckSale()));
					if(BooleanUtils.isFalse(order.getIsTruckSale())) {
						order.setDeliveryWarehouse(order.getDeliveryWarehouse());
					}
				}
				order.setTotalMoney(order.getTotalMoney());
				YkxApplication yApp = (YkxApplication) getApplication();
				List<OrderDtlVo> details = yApp.getOrderDetailsList();
				yApp.setOrderDetailsList(null);
				initOrderButton(true);
				if (details != null) {
					for (OrderDtlVo vo : details) {
						// Same slot rules as the edit path: gift or regular, then large, middle or
						// small unit.
						Billing item = getBilling(vo.getGoods());
						if (BooleanUtils.isTrue(vo.getIsGift())) { // 赠送单
							if(StringUtils.equals(vo.getSaleUnit(), vo.getLuUnit())) {
								item.setGiftBig(vo);
							} else if(StringUtils.equals(vo.getSaleUnit(), vo.getMidUnit())) {
								item.setGiftCenter(vo);
							} else {
								item.setGiftSmall(vo);
							}
						}  else if(StringUtils.equals(vo.getSaleUnit(), vo.getLuUnit())) {
							item.setOrderDtlBig(vo);
						} else if(StringUtils.equals(vo.getSaleUnit(), vo.getMidUnit())) {
							item.setOrderDtlCenter(vo);
						} else {
							item.setOrderDtlSmall(vo);
						}
						if (!billings.contains(item)) {
							billings.add(item);
						}
					}
				}
			} else {
				// New allowance order for the passed customer, flagged as an allowances order.
				customer = (Customer) intent.getSerializableExtra("customer");
				order = new OrderVo();
				order.setType(Order.Type.allowancesOrder);
				order.setIsAllowances(true);
				if (customer != null) {
					order.setCustomer(customer.getId());
					order.setCustomerName(customer.getName());
					// 判断是否是车销
					order.setIsTruckSale(BooleanUtils.isTrue(customer.getIsTruckSale()));
					// A customer with a last trade date starts on the history tab; one without
					// starts on all goods.
					if(customer.getLastTradeDate() != null){
						initOrderButton(true);
					} else {
						initOrderButton(false);
					}
					// Only non-truck-sale orders take the customer's delivery warehouse; truck
					// sales get theirs from loadTruckSaleWarehouse.
					if(BooleanUtils.isFalse(order.getIsTruckSale())){
						order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
					}
				}
				// A new order starts at zero so refreshStatusBar has a total to show.
				order.setTotalMoney(BigDecimal.ZERO);
			}
		}
	}

	/**
	 * A new search keyword reloads from page 0 with the keyword stored for later page loads too.
	 */
	private void initEditText() {
		EditText editText = (EditText) findViewById(R.id.et_find);
		editText.addTextChangedListener(new SearchKeyWordListener(this) {
			@Override
			public void searchKeyWord(String keyWord) {
				mKeyword = keyWord;
				loadingData(0);
			}
		});
		editText.setOnFocusChangeListener(new YkxFocusChangeListener());
		// Needs listView, so initListView must run before this in initView.
		statusManager = new EditStatusManager(AllowanceActivity.this, editText, listView);
	}

	/**
	 * Creates the location helper before settings arrive, since applySettings may start it.
	 */
	private void initEvent() {
		// 初始化位置工具类
		locationUtils = new NewLocationUtils(AllowanceActivity.this);
		locationUtils.setCallback(new NewLocationUtils.LocationCallback() {
			@Override
			public void failed() {
				// A failed fix closes the screen only under control "2" with permissions granted
				// and location on; in every other case it is ignored.
				if(BooleanUtils.isFalse(locationAvailable)){
					DialogUtils.showNonCancelableDialog(AllowanceActivity.this, R.string.location, getString(R.string.locate_failure), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AllowanceActivity.this.finish();
						}
					});
				}
			}

			@Override
			public void succeed(BDLocation location, MapLocation mapLocation) {
				// Stores the latest fix in mapLocation.
				AllowanceActivity.this.mapLocation = mapLocation;
			}
		});
	}

	/**
	 * listAdapter and listItemClickListener must already exist, so initAdapters and initListeners
	 * run first.
	 */
	private void initListView() {
		listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_allowance);
		// 使用swipeMenuListView
		listView.setAdapter(listAdapter);
		// Mode BOTH allows both pull-down reload and pull-up paging.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setMenuCreator(mSwipeMenuCreator);
		listView.setOnRefreshListener(refreshListener);
		listView.setShowBackTop(true);
		listView.setOnItemClickListener(listItemClickListener);
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Scrolling to the last row also asks for the next page; the loadingPage guard
				// stops duplicate requests.
				loadingData(pageIndex);
			}
		});
	}

	/**
	 * 初始化勾选按钮
	 *
	 * @param lastTradeDate
	 */
	private void initOrderButton(boolean lastTradeDate) {
		// Sets the starting tab, filter type and sort together, without loading; the first load
		// starts from onCreate.
		TextView textView = null;
		if (lastTradeDate) {
			textView = (TextView) findViewById(R.id.tv_usually_orders);
			sortOrders = null;
			goodsSelectType = GoodsSelectType.history;
		} else {
			textView = (TextView) findViewById(R.id.tv_all);
			sortOrders = LoadGoodsListAsyncTask.createDateDescOrders;
			goodsSelectType = GoodsSelectType.all;
		}
		selectTab(textView);
	}

	/**
	 * Order matters: keyboard manager before listeners, adapters before listeners and list, list
	 * before the search box, and text views before refreshStatusBar.
	 */
	private void initView() {
		screenManager = new ScreenManager(this);
        numberKeyboardManager = new NumberKeyboardManager(this);
		// Needs order, so initData must have run.
		setTitle(R.string.allowance, order.getCustomerName());
		showBackKey();
		goneOrder();
		initTextViews();
		initCartIcon();
		initAdapters();
		initListeners();
		initListView();
		initEditText();
		initClick();
		refreshStatusBar();
		loadErrorViewManager = new LoadErrorViewManager(this, listView);
	}

	/**
	 * Cart badge, entry count and total amount views used by refreshStatusBar.
	 */
	private void initTextViews() {
		countView = (TextView) findViewById(R.id.txt_set_entry_num0);
		entryNumView = (TextView) findViewById(R.id.txt_set_entry_num);
		amountView = (TextView) findViewById(R.id.txt_amount);
	}

    private void initCartIcon() {
        cartIcon = (ImageView) findViewById(R.id.iv_cart);
    }

    /**
     * 加载设置
     */
    private void loadSettings() {
        // Runs alongside the customer and goods loads; success feeds applySettings for the
        // location rules.
        LoadSettingListAsyncTask loadSettingListAsyncTask = new LoadSettingListAsyncTask(this);
        loadSettingListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingListAsyncTaskResult>() {
            @Override
            public void action(LoadSettingListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            settings = result.getSettings();
                            applySettings(settings);
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(AllowanceActivity.this, result, 6);
                            break;
                    }
                } else {
                    // A null result has no status, so only the load-failed toast is shown.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(AllowanceActivity.this, result, R.string.loading_user_fail));
                }
                dismissLoading();
            }
        });
        loadSettingListAsyncTask.execute();
    }

	/**
	 * Billings from an existing order are given to the list adapter up front so loaded goods show
	 * their quantities.
	 */
	private void initAdapters() {
		listAdapter = new AllowanceActivityListAdapter(this, R.layout.item_allowance);
		if(billings != null && billings.size() > 0){
			listAdapter.setBillings(billings);
		}
		listAdapter.setRootActivity(this);
		cartListAdapter = new ShoppingCarFragmentForOldListAdapter(this, R.layout.item_cart);
		// showGoodsFormat is read in onCreate before initView, so the cart adapter gets the stored
		// choice.
		cartListAdapter.setParameter(showGoodsFormat, AllowanceActivity.this, orderType);
	}

	private void initListeners() {
		// Goods-list click handling; its callbacks keep billings, adapters and listeners in step
		// after an edit.
		listItemClickListener = new AllowanceActivityListItemClickListener(this, listAdapter, numberKeyboardManager, new AllowanceActivityListItemClickListener.Callback() {
			@Override
			public void cancalEdit(boolean boo) {
				if(boo){
					statusManager.cancelEdit();
				}
			}

			@Override
			public void listAdapteNnotifyDataSetChanged(List<Billing> list) {
				// Replaces the activity's list with the listener's list and shares it again
				// everywhere.
				billings = list;
				listAdapter.setBillings(billings);
				cartItemClickListener.setBillings(billings);
				listItemClickListener.setList(billings);
				listAdapter.notifyDataSetChanged();
			}

			@Override
			public void mCalculateTotal() {
				calculateTotal();
			}

			@Override
			public void mRemoveBilling(String id) {
				removeBilling(id);
			}

			@Override
			public void refreshBillings(List<Billing> billingList) {
				if(billingList != null){
					billings = billingList;
					listAdapter.setBillings(billings);
					cartItemClickListener.setBillings(billings);
					listItemClickListener.setList(billings);
					cartListAdapter.notifyDataSetChanged(billings);
				}
			}

			@Override
			public void returnGoodsVo(GoodsVo goodsVo) {
				// Keeps at most one entry per goods name: earlier entries with the same name are
				// removed before the new one is appended.
				if(selectedGoods != null && selectedGoods.size() > 0){
					Iterator<GoodsVo> it = selectedGoods.iterator();
					while(it.hasNext()){
						GoodsVo vo = it.next();
						if(StringUtils.equals(goodsVo.getName(), vo.getName())){
							it.remove();
						}
					}
					selectedGoods.add(goodsVo);
				} else if(selectedGoods != null){
					selectedGoods.add(goodsVo);
				}
			}
		});
		// Set before cartItemClickListener exists; callbacks that use it only run on later clicks,
		// after it is assigned.
		listItemClickListener.setList(billings);
		// Cart-mode click handling; orderType is passed so the cart can behave differently for
		// edits.
		cartItemClickListener = new ShoppingCartListOnItemClickListenerForAllowance(this, numberKeyboardManager, orderType, new ShoppingCartListOnItemClickListenerForAllowance.Callback() {
			@Override
			public void listAdapteNnotifyDataSetChanged(List<Billing> list) {
				billings = list;
				listAdapter.setBillings(billings);
				cartItemClickListener.setBillings(billings);
				listItemClickListener.setList(billings);
				cartListAdapter.notifyDataSetChanged(billings);
			}

			@Override
			public void mCalculateTotal() {
				calculateTotal();
			}

			@Override
			public void mCancelEdit() {
				statusManager.cancelEdit();
			}

			@Override
			public void mRefreshStatusBar() {
				refreshStatusBar();
			}

			@Override
			public void mRemoveBilling(String id) {
				removeBilling(id);
			}

			@Override
			public void refreshBillings(List<Billing> billingList) {
				// Only the field is replaced here; adapters and listeners get the new list on the
				// next calculateTotal or notify callback.
				billings = billingList;
			}
		});
	}

	/**
	 * 返回商品列表
	 */
	private void resetToGoodsList() {
		// Leaves cart mode: reloads goods from page 0 and puts back the goods adapter, click
		// listener and swipe menu.
		loadingData(0);
		listAdapter.setBillings(billings);
		listItemClickListener.setList(billings);
		cartItemClickListener.setBillings(billings);
		cartListAdapter.notifyDataSetChanged(billings);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(listItemClickListener);
		listView.setMenuCreator(mSwipeMenuCreator);
		cartIcon.setImageResource(R.mipmap.icon_cart_base);
		// loadCartGoods unhighlights the tab, so it is highlighted again here.
		selectTab(selectedTabView);
	}

	/**
	 * 显示购物车
	 */
	private void showShoppingCart() {
		// A fresh list is needed because collectGoodsIds appends into this field.
		goodsIds = new ArrayList<String>();
		if(shoppingCartManager == null){
			// Created once and kept for later cart openings.
			shoppingCartManager = new ShoppingCartManager(this, order.getCustomer(), BooleanUtils.isTrue(order.getIsTruckSale()), false);
		}
		goodsIds = collectGoodsIds(billings);
		loadCartGoods(goodsIds);
	}

	/**
	 * 加载客户详情
	 */
	private void loadCustomerDetail() {
		// Loads the customer by the order's customer id, then chooses how to get the warehouse
		// before the first goods load.
		LoadCustomerDetailAsyncTask loadCustomerDetailAsyncTask = new LoadCustomerDetailAsyncTask(this, order.getCustomer());
		loadCustomerDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerDetailAsyncTaskResult>() {
			@Override
			public void action(final LoadCustomerDetailAsyncTaskResult result) {
				if (result != null) {
					switch (result.getStatus()) {
						case AsyncTaskResult.SUCCESS:
							customer = result.getCustomer();
							if (customer != null) {
								// For an edited order the stored truck-sale flag is kept; other
								// orders take it from the customer.
								if (orderType != 2) {
									order.setIsTruckSale(BooleanUtils.isTrue(customer.getIsTruckSale()));
								}
								// Truck sales need the user's truck warehouse before loading
								// goods; other orders use the customer's warehouse at once.
								if (BooleanUtils.isTrue(order.getIsTruckSale())) {
									loadTruckSaleWarehouse();
								} else {
									order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
									loadingData(0);
								}
							} else {
								// Without a customer the screen cannot load goods, so it closes
								// after the toast; every failure branch does the same.
								ToastUtils.showLong(AsyncTaskUtils.getMessageString(AllowanceActivity.this, result, R.string.loading_customer_fail));
								dismissLoading();
								finish();
							}
							break;
						default:
							AsyncTaskUtils.handleMessage(AllowanceActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
								@Override
								public void loadError(String message) {
									ToastUtils.showLong(AsyncTaskUtils.getMessageString(AllowanceActivity.this, result, R.string.loading_customer_fail));
									dismissLoading();
									finish();
								}
							});
							break;
					}
				} else {
					ToastUtils.showLong(AsyncTaskUtils.getMessageString(AllowanceActivity.this, null, R.string.loading_customer_fail));
					dismissLoading();
					finish();
				}
			}
		});
		loadCustomerDetailAsyncTask.execute();
	}

	/**
	 * 加载车销仓库
	 */
	private void loadTruckSaleWarehouse() {
		// Needs customer to be loaded, since settle type and settlement are copied from it.
		showCancelableLoading(R.string.load_user_data);
		order.setSettleType(customer.getSettleType());
		order.setSettlement(customer.getSettlement());
		LoadEnterpriseUserSettingDetailAsyncTask loadEnterpriseUserSettingDetailAsyncTask = new LoadEnterpriseUserSettingDetailAsyncTask(this, EnterpriseUserSetting.Code.truckSaleWarehouse);
		loadEnterpriseUserSettingDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserSettingDetailAsyncTaskResult>() {
			@Override
			public void action(final LoadEnterpriseUserSettingDetailAsyncTaskResult result) {
				if (result != null) {
					switch (result.getStatus()) {
						case AsyncTaskResult.SUCCESS:
							// The truckSaleWarehouse user setting becomes the delivery warehouse
							// used by every later goods load.
							String warehouse = result.getEnterpriseUserSetting().getValue();
							order.setDeliveryWarehouse(warehouse);
							// Keeps the loading dialog up with a new message while goods load; the
							// goods callback dismisses it.
							setLoadingMessage(R.string.loading_enterprise_data);
							loadingData(0);
							break;
						default:
							AsyncTaskUtils.handleMessage(AllowanceActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
								@Override
								public void loadError(String message) {
									ToastUtils.showShort(AsyncTaskUtils.getMessageString(AllowanceActivity.this, result, R.string.loading_user_fail));
									dismissLoading();
									finish();
								}
							});
							break;
					}
				} else {
					ToastUtils.showShort(AsyncTaskUtils.getMessageString(AllowanceActivity.this, null, R.string.loading_user_fail));
					dismissLoading();
					finish();
				}
			}
		});
		loadEnterpriseUserSettingDetailAsyncTask.execute();
	}

    /**
     * 加载数据
	 */
	private void loadingData(final int startIndex) {
		// A non-zero page already in flight is not requested twice; page 0 always goes through.
		// Example: with pageIndex 21, a pull-up and a last-row event both ask for 21 and the
		// second returns here.
		if (startIndex != 0 && startIndex == loadingPage) {
			return;
		}
		loadingPage = startIndex;
        // 加载默认品牌
        String blands = PrincipalUtils.getLastBrand(this);
        // 过滤品牌
        List<String> brandList = null;
        // The last brand setting is comma-separated; "a,b" gives the filter [a, b], and an empty
        // value leaves the filter null.
        if(StringUtils.isNotEmpty(blands)) {
            brandList = new ArrayList<String>();
            String[] bs = blands.split(",");
            if(bs != null && bs.length > 0){
                for(String b : bs){
                    brandList.add(b);
                }
            }
        }

		LoadGoodsListAsyncTask loadReturnGoodsListAsyncTask =
                new LoadGoodsListAsyncTask(AllowanceActivity.this,
                        startIndex, brandList, order.getCustomer(),
                        order.getDeliveryWarehouse(), goodsSelectType,
                        mKeyword, false, mParams, sortOrders);
		loadReturnGoodsListAsyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(this, startIndex) {
			@Override
			public void callback(List<GoodsVo> goodsVoList, int pageSize) {
				// Clears the marker only if no other page request has replaced it since.
				if (loadingPage == startIndex) {
					loadingPage = -1;
				}
				// Page 0 replaces the rows and sets pageIndex to 1; later pages append and advance
				// pageIndex by pageSize. Example: after page 0 the next request uses 1, and a
				// pageSize of 20 then moves pageIndex to 21.
				if (startIndex == 0 || startIndex == -1) {
					listAdapter.notifyDataSetChanged(goodsVoList);
					cartItemClickListener.setGoodsVos(goodsVoList);
					pageIndex = 1;
				} else {
					listAdapter.addItems(goodsVoList);
					cartItemClickListener.setGoodsVos(goodsVoList);
					cartListAdapter.setGoodsVos(goodsVoList);
					pageIndex += pageSize;
				}
				refreshStatusBar();
				listView.onRefreshComplete();

				// The error view is hidden only when a list came back.
				if (goodsVoList != null) {
					loadErrorViewManager.hide();
				}
				// When editing, the first goods load opens the cart automatically; isFirst is
				// cleared after the first load of any kind.
				if(orderType == 2 && isFirst){
					showShoppingCart();
				}
				isFirst = false;
				dismissLoading();
			}

			@Override
			public void loadError(String message) {
				// The retry button reloads from page 0.
				loadErrorViewManager.show(message, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showLoading();
						loadingData(0);
					}
				});
			}
		});
		loadReturnGoodsListAsyncTask.execute();
	}

	/**
	 * 当按下回退键或者左上角的返回键时
	 */
	private void confirmExit(){
		(new AlertDialog.Builder(AllowanceActivity.this))
				.setTitle(R.string.tips)
				.setMessage(R.string.dialog_pending_order_message)
				.setCancelable(true)
				.setNeutralButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setResult(RESULT_OK);
						finish();
					}
				}).setNegativeButton(R.string.deny, null).create().show();
	}

	/**
	 * Appends into the goodsIds field and returns that same list, so callers must reset the field
	 * first.
	 */
	private List<String> collectGoodsIds(List<Billing> billingList) {
		for(Billing billing : billingList){
			goodsIds.add(billing.getGoodsId());
		}
		return goodsIds;
	}

	/**
	 * 加载订单中已有的信息
	 * @param goodsIds
	 */
	private void loadCartGoods(List<String> goodsIds){
		// 加载购物车中的商品
		LoadGoodsListAsyncTask loadReturnGoodsListAsyncTask = new LoadGoodsListAsyncTask(
				this, 99, order.getCustomer(), goodsIds, order.getDeliveryWarehouse(), GoodsSelectType.all, null, false, null, sortOrders);
		// A separate load of only the goods in the cart; its success switches the list widget to
		// the cart adapter, cart click handling and cart swipe menu.
		loadReturnGoodsListAsyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(this, 0, goodsSelectType != GoodsSelectType.history) {
			@Override
			public void callback(List<GoodsVo> goodsVos, int pageSize) {
				// Both adapters and both listeners get the same billings before the view switches.
				listAdapter.setBillings(billings);
				listItemClickListener.setList(billings);
				cartListAdapter.setGoodsVos(goodsVos);
				cartItemClickListener.setBillings(billings);
				cartItemClickListener.setGoodsVos(goodsVos);
				cartListAdapter.notifyDataSetChanged(billings);
				listView.setAdapter(cartListAdapter);
				listView.setOnItemClickListener(cartItemClickListener);
				listView.setMenuCreator(cartMenuCreator);
				cartIcon.setImageResource(R.mipmap.icon_cart);
				// No tab is highlighted while the cart is shown.
				unselectTab(selectedTabView);
			}

			@Override
			public void loadError(String message) {
				loadErrorViewManager.show(message, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showLoading();
						// The retry uses the field, the id list built when the cart opened.
						loadCartGoods(AllowanceActivity.this.goodsIds);
					}
				});
			}
		});
		loadReturnGoodsListAsyncTask.execute();
	}

	/**
	 * The badge is hidden when billings is empty and shows the count otherwise. The entry count
	 * and total are shown in both cases.
	 */
	private void refreshStatusBar() {
		int goodsVoCount = billings.size();
		if (goodsVoCount <= 0) {
			countView.setVisibility(View.GONE);
		} else {
			countView.setVisibility(View.VISIBLE);
			countView.setText(goodsVoCount + "");
		}
		entryNumView.setText(NumberFormatUtils.formatToInteger(goodsVoCount));
		amountView.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(order.getTotalMoney()));
	}

	/**
	 * 在允许获取定位信息时，获取定位的信息
	 */
	public void getLocationInformation(boolean canAppLocation) {
		// Starts location only when the setting allows it.
		if(canAppLocation) {
			locationUtils.start();
		}
	}

	/**
	 * 判断系统的定位服务是否处于开启状态
	 */
	public boolean isLocationEnabled() {
		// Location services count as off when the setting is missing.
		int locationMode = 0;
		String locationProviders;

		// From KitKat the location mode decides; earlier systems are off when no provider is
		// allowed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
				return false;
			}
			// A missing setting counts as disabled.
			return locationMode == Settings.Secure.LOCATION_MODE_OFF ? false : true;
		} else {
			locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			return TextUtils.isEmpty(locationProviders) ? false : true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Bluetooth request of a save with printing: the saved order is announced; switched on,
		// the caller is told to print; refused, the screen closes.
		if (requestCode == PrintManager.REQUEST_ENABLE_BT) {
			BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
			if (resultCode == RESULT_OK) {
				finishWithResult(new Intent().putExtra("serializable", order), true);
			} else {
				ToastUtils.showShort(R.string.bluetooth_open_failed);
				finish();
			}
			return;
		}
		// Other requests act only on RESULT_OK with data present.
		if (resultCode != RESULT_OK || data == null) return;
		switch (requestCode) {
			// 61 returns from FinishActivity with the finished order, which replaces the current
			// one; a signature request goes to ScrawlActivity first.
			case 61:
				OrderVo orderVo = (OrderVo) data.getSerializableExtra("order");
				if (orderVo != null) {
					order = orderVo;
					boolean isPrint = data.getBooleanExtra("is_print", false);
					boolean isSignature = data.getBooleanExtra("is_signature", false);
					if (isSignature) {
						startActivityForResult(ScrawlActivity.class, 62);
					} else {
						submitOrder(isPrint);
					}
				}
				break;
			// After the signature screen the order is submitted without printing.
			case 62:
				submitOrder(false);
				break;
		}
	}

	@Override
	public void onBackClick(View view) {
		// Leaving with goods picked asks for confirmation first; with none, back works as usual.
		if(billings.size() > 0){
			confirmExit();
		}else{
			super.onBackClick(view);
		}
	}

	@Override
	public void onBackKey() {
		// Same confirmation for the hardware back key.
		if(billings.size() > 0){
			confirmExit();
		}else{
			super.onBackKey();
		}
	}

	@Override
	public void onClick(View v) {
		// Any open edit is ended before a button acts.
		statusManager.cancelEdit();
		switch (v.getId()) {
			case R.id.tv_usually_orders:
			case R.id.tv_promotion:
			case R.id.tv_in_stock:
			case R.id.tv_all:
				// Tab taps also leave cart mode through resetToGoodsList.
				selectGoodsType((TextView)v);
				resetToGoodsList();
				break;
			case R.id.layout_cart:
				// The cart only opens when at least one billing exists.
				if(billings.size() == 0){
					ToastUtils.showLong(R.string.toast_please_add_goods);
				}else{
					showShoppingCart();
				}
				break;
			case R.id.ob_screen:
				screenManager.showDemoFragment(LoadGoodsFieldFilterParameterListAsyncTask.class, mParams, "goods", new NewTreeScreenFragment.ScreenCallbacks() {
					@Override
					public void callback(ScreenResult result) {
						// A null result clears the filters; a result equal to the current filters
						// keeps them; any other result replaces them. The list reloads from page 0
						// in every case.
						if ((result == null || screenManager.compare(result.getParams(), mParams))) {
							if (result == null)
								mParams = null;
						} else {
							mParams = result.getParams();
						}
						showLoading();
						loadingData(0);
					}
				});
				break;
			case R.id.tv_finish:
				// FinishActivity gets the order and its truck-sale flag; its answer comes back as
				// request 61.
				if (billings.size() > 0) {
					Bundle bundle = new Bundle();
					bundle.putBoolean("is_truck_sale", BooleanUtils.isTrue(order.getIsTruckSale()));
					bundle.putSerializable("order", order);
					startActivityForResult(FinishActivity.class, bundle, 61, orderType);
				} else {
					ToastUtils.showShort(R.string.toast_please_add_goods);
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allowance);
		// Read before initData, which branches on the tag.
		source = getIntent().getIntExtra("tag", 0);
		// Read before initView so initAdapters can pass it to the cart adapter.
		showGoodsFormat = SharedPreferencesUtils.getBoolean(this, "user", "is_show_the_goods_format", false);
		initData();
		initEvent();
		initView();
		// Without a customer from the intent, loading starts with the customer detail; otherwise
		// it goes straight to the warehouse or the goods load.
		if (customer == null) {
			loadCustomerDetail();
		} else {
			if (BooleanUtils.isTrue(order.getIsTruckSale())) {
				loadTruckSaleWarehouse();
			} else {
				loadingData(0);
			}
		}
        // Settings load whichever path runs above.
        loadSettings();
	}
}
