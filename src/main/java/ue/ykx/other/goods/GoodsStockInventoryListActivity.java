/*
 * Shows a paged, searchable and filterable list of stock-check records, and lets the user open a
 * record, delete one still in the created state by swiping, or start a new one after picking a
 * warehouse. onCreate calls initViews, which builds the adapter, sets a descending check-date
 * order, wires the list, the search box and the buttons, then requests page 0 and the settings.
 * Every list reload goes through loadingData, which sends the shared keyWord, mParams and orders
 * fields to the list task. A page-0 result replaces the adapter contents, while a later page is
 * appended and moves page forward. Adding a record follows the warehouse load, then
 * settingSelector, then the selector screen with request code 103, then onActivityResult, then the
 * creation screen; any other returning screen makes the list reload page 0.
 */
package ue.ykx.other.goods;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadSettingListAsyncTask;
import ue.core.bas.asynctask.LoadWarehouseListAsyncTask;
import ue.core.bas.asynctask.result.LoadSettingListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadWarehouseListAsyncTaskResult;
import ue.core.bas.entity.Setting;
import ue.core.biz.asynctask.DeleteCheckStockAsyncTask;
import ue.core.biz.asynctask.LoadCheckStockFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadCheckStockListAsyncTask;
import ue.core.biz.asynctask.result.LoadCheckStockListAsyncTaskResult;
import ue.core.biz.entity.CheckStock;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

/**
 * 盘点单
 */
public class GoodsStockInventoryListActivity extends BaseActivity implements
		View.OnClickListener {
	private CommonAdapter<CheckStock> stockAdapter;
	/**
	 * Built by settingSelector from warehouseNames, one entry per name, and handed to the selector
	 * screen.
	 */
	private ArrayList<SelectorObject> selectorObjects;
	private List<String> warehouseNames;
	/**
	 * Holds the whole map from the last successful settings load; applySettings reads only the
	 * appCheckStockHideStock entry.
	 */
	private Map<Setting.Code, Setting> settings;

	private ScreenManager screenManager;
	private EditStatusManager editStatusManager;
	private LoadErrorViewManager loadErrorViewManager;
	private View orderLayout;

	private OrderViewAnimation orderViewAnimation;

	private OrderButton selectedOrderButton;

	/**
	 * Set by initDefaultOrder and handleOrderClick, and sent unchanged with every list request, so
	 * a new order only shows after the next reload.
	 */
	private FieldOrder[] orders;
	private String keyWord;
	/**
	 * Filter parameters from the screen panel; null until the user first applies a filter, and
	 * then sent with every list request.
	 */
	private FieldFilterParameter[] mParams;
	/**
	 * Next page number to request for appending: set to 1 after a page-0 load and raised by the
	 * count the callback reports after each later page.
	 */
	private int page;
	/**
	 * Page number of the later-page request still waiting for its result, or -1 when none is.
	 */
	private int loadingPage = -1;
	/**
	 * Written only by applySettings, which also stores it in shared preferences; nothing in this
	 * class reads it.
	 */
	private boolean hideStock = false;

	private PullToRefreshSwipeMenuListView pullToRefreshListView;

	/**
	 * Gives every row exactly one delete item, coloured as a delete action only for records whose
	 * status is created and gray otherwise, which matches the click handler ignoring other
	 * statuses.
	 */
	public SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {

		@Override
		public void create(SwipeMenu menu, int position) {
			CheckStock stock = stockAdapter.getItem(position);
			SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
			deleteItem.setWidth(ScreenInfo.dpCpx(88));
			deleteItem.setTitle(R.string.delete);
			deleteItem.setTitleSize(16);
			deleteItem.setTitleColor(Color.WHITE);
			if (stock != null && stock.getStatus() != null && stock.getStatus().equals(CheckStock.Status.created)) {
				deleteItem.setBackground(R.color.delete_back);
			} else {
				deleteItem.setBackground(R.color.selected_gray);
			}
			menu.addMenuItem(deleteItem);
		}
	};

	SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {

		@Override
		public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
			final CheckStock checkStock = stockAdapter.getItem(position);
			// A null item, or any status other than created, makes the tap do nothing; only
			// created records reach the confirm dialog.
			if (checkStock != null && checkStock.getStatus() != null && checkStock.getStatus().equals(CheckStock.Status.created)) {
				// 删除本条数据
				DialogUtils.showDialog(getContext(), R.string.delete,
						getString(R.string.dialog_delete_inventory_order),
						R.string.yes, R.string.deny,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface,
												int i) {
								// The loading indicator shown here is closed by deleteStock's
								// callback in every outcome.
								showLoading(R.string.in_process_of_delete);
								deleteStock(checkStock);
							}
						});
			}
			return false;
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			editStatusManager.cancelEdit();
			CheckStock stock = (CheckStock) GoodsStockInventoryListActivity.this.stockAdapter
					.getItem(position);
			Bundle bundle = new Bundle();
			// The details screen receives only the record id, under the key "id"; its result comes
			// back through onActivityResult, which reloads page 0.
			bundle.putString("id", stock.getId());
			startActivityForResult(
					GoodsStockInventoryDetailsActivity.class, bundle);
		}
	};

	private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<SwipeMenuListView> pullToRefreshBase) {
			showLoading();
			// Pull-down always restarts from page 0, so the adapter contents are replaced rather
			// than extended.
			loadingData(0);
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<SwipeMenuListView> pullToRefreshBase) {
			// Pull-up asks for the next page; loadingData drops the call if that same page is
			// still pending.
			loadingData(page);
		}
	};

	/**
	 * Packs the type, the title resource id, the name and the selector list into the intent; the
	 * choice returns to onActivityResult under requestCode.
	 */
	private void startSelectorActivity(int titleName, String name,
			ArrayList<SelectorObject> selector, int requestCode, int type) {
		Intent intent = new Intent(this, CommonSelectorActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("title", titleName);
		intent.putExtra("name", name);
		intent.putExtra("selector", selector);
		startActivityForResult(intent, requestCode);
	}

	private void deleteStock(final CheckStock stock) {
		// On success the record is removed from the adapter locally without a reload. A failed
		// status is reported through AsyncTaskUtils.handleMessage, and a null result shows a
		// delete-failure toast.
		DeleteCheckStockAsyncTask task = new DeleteCheckStockAsyncTask(this,stock.getId());
		task.setAsyncTaskCallback(new AsyncTaskCallback() {
			@Override
			public void action(AsyncTaskResult result) {
				if(result!=null){
					switch (result.getStatus()){
						case AsyncTaskResult.SUCCESS:
							stockAdapter.removeItem(stock);
							ToastUtils.showShort(R.string.delete_success);
							break;
						default:
							AsyncTaskUtils.handleMessage(getContext(),result,4);
							break;
					}
				}else{
					ToastUtils.showShort(AsyncTaskUtils.getMessageString(getContext(), R.string.toast_delete_fail));
				}
				dismissLoading();
			}
		});
		task.execute();
	}

	/**
	 * A checked button selects the descending order and arrow, an unchecked one the ascending
	 * pair. Only the inventory-date button maps to an order set, so another OrderButton would keep
	 * orders but still move the arrow and reload. For example, the date button while checked gives
	 * checkDateDescOrders, arrow_desc, then a page-0 reload.
	 */
	private void handleOrderClick(OrderButton orderButton) {
		int arrowResId;
		if (orderButton.isChecked()) {
			arrowResId = R.mipmap.arrow_desc;
			switch (orderButton.getId()) {
				case R.id.ob_inventory_date:
					orders = LoadCheckStockListAsyncTask.checkDateDescOrders;
					break;
			}
		} else {
			arrowResId = R.mipmap.arrow_asc;
			switch (orderButton.getId()) {
				case R.id.ob_inventory_date:
					orders = LoadCheckStockListAsyncTask.checkDateAscOrders;
					break;
			}
		}
		// Turns off the arrow of the previously selected button so that only one button shows an
		// order at a time.
		if (selectedOrderButton != null
				&& !selectedOrderButton.equals(orderButton)) {
			selectedOrderButton.orderSelectOff();
		}
		orderButton.orderSelectOn(arrowResId);
		selectedOrderButton = (OrderButton) orderButton;

		showLoading();
		loadingData(0);
	}

	private void applySettings(Map<Setting.Code, Setting> settings) {
		if (settings != null) {
			Iterator<Map.Entry<Setting.Code, Setting>> iterator = settings
					.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<Setting.Code, Setting> entry = iterator.next();
				switch (entry.getKey()) {
					case appCheckStockHideStock:
						// Boolean.valueOf returns true only for the text "true", ignoring case;
						// any other value, including null, gives false.
						hideStock = Boolean.valueOf(entry.getValue().getValue());
						SharedPreferencesUtils.putBoolean(this, "user", "is_app_check_stock_hide_stock", hideStock);
						break;
				}
			}
		}
	}

	private void initClick() {
		setViewClickListener(R.id.iv_add, this);
		setViewClickListener(R.id.ob_order, this);
		setViewClickListener(R.id.ob_screen, this);
		setViewClickListener(R.id.ob_inventory_date, this);
		setViewClickListener(R.id.iv_back, this);
	}

	/**
	 * Hides the scan icon. Each search keyword is stored in keyWord and reloads page 0 without the
	 * loading indicator.
	 */
	private void initEditText() {
		EditText editText = (EditText) findViewById(R.id.et_find);
		findViewById(R.id.iv_scan).setVisibility(View.GONE);
		editText.addTextChangedListener(new SearchKeyWordListener(this) {
			@Override
			public void searchKeyWord(String keyWord) {
				GoodsStockInventoryListActivity.this.keyWord = keyWord;
				loadingData(0);
			}
		});
		editText.setOnFocusChangeListener(new YkxFocusChangeListener());

		// Uses pullToRefreshListView, so initListView must run before this method.
		editStatusManager = new EditStatusManager(this, editText,
				pullToRefreshListView, false);
	}

	private void initListView() {
		// Needs stockAdapter to exist already, which is why initViews calls initAdapter first.
		pullToRefreshListView = ((PullToRefreshSwipeMenuListView) findViewById(R.id.lv_goods_stock_inventory_list));
		pullToRefreshListView.setAdapter(stockAdapter);
		pullToRefreshListView.setShowBackTop(true);
		pullToRefreshListView.setMenuCreator(mSwipeMenuCreator);
		pullToRefreshListView.setOnMenuItemClickListener(menuItemClickListener);
		// BOTH enables pull-down refresh and pull-up paging together.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.setOnRefreshListener(refreshListener);
		pullToRefreshListView.setOnItemClickListener(itemClickListener);
		pullToRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// Reaching the last row also requests the next page; the loadingPage guard
						// keeps this and a pull-up from loading the same page twice.
						loadingData(page);
					}
				});
	}

	private void initOrderLayout() {
		orderLayout = findViewById(R.id.layout_order);
	}

	/**
	 * On success stores and applies the settings, otherwise reports the failure; either way it
	 * closes the loading indicator opened in initViews.
	 */
	private void loadSettings() {
		LoadSettingListAsyncTask task = new LoadSettingListAsyncTask(this);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingListAsyncTaskResult>() {
			@Override
			public void action(LoadSettingListAsyncTaskResult result) {
				if (result != null) {
					switch (result.getStatus()) {
						case AsyncTaskResult.SUCCESS:
							settings = result.getSettings();
							applySettings(settings);
							break;
						default:
							AsyncTaskUtils.handleMessage(GoodsStockInventoryListActivity.this, result, 6);
							break;
					}
				} else {
					ToastUtils.showShort(AsyncTaskUtils.getMessageString(GoodsStockInventoryListActivity.this, result, R.string.loading_user_fail));
				}
				dismissLoading();
			}
		});
		task.execute();
	}

	private void initAdapter() {
		this.stockAdapter = new CommonAdapter<CheckStock>(this,
				R.layout.item_goods_stock_inventory_list) {

			@Override
			public void convert(int position, ViewHolder viewHolder,
								CheckStock item) {
				// Fills one row from a record; the remark row is shown only when the remark is
				// non-empty, so reused rows are always reset one way or the other.
				viewHolder.setText(R.id.txt_inventory_code, item.getCode());
				viewHolder.setText(R.id.txt_inventory_date,
						DateFormatUtils.format(item.getCheckDate()));
				viewHolder.setText(
						R.id.txt_status,
						Utils.getCheckStockStatus(GoodsStockInventoryListActivity.this,
								item.getStatus()));
				viewHolder.setText(R.id.txt_inventory_warehouse,
						ObjectUtils.toString(item.getWarehouse()));
				viewHolder.setText(R.id.txt_wh_keeper,
						ObjectUtils.toString(item.getOperatorName()));
				viewHolder.setText(R.id.txt_inventory_person,
						ObjectUtils.toString(item.getCheckerName()));
				if (StringUtils.isNotEmpty(item.getRemark())) {
					viewHolder.setText(R.id.txt_remark, ObjectUtils.toString(item.getRemark()));
					viewHolder.getView(R.id.tr_remark).setVisibility(View.VISIBLE);
				} else {
					viewHolder.getView(R.id.tr_remark).setVisibility(View.GONE);
				}
			}
		};
	}

	/**
	 * Must run before the first loadingData so orders is set. It marks the button checked, the
	 * same state that handleOrderClick ties to descending order.
	 */
	private void initDefaultOrder() {
		OrderButton orderButton = ((OrderButton) findViewById(R.id.ob_inventory_date));
		orders = LoadCheckStockListAsyncTask.checkDateDescOrders;
		orderButton.orderSelectOn(R.mipmap.arrow_desc);
		orderButton.setChecked(true);
		selectedOrderButton = ((OrderButton) orderButton);
	}

	private void loadingData(final int pageNo) {
		// A page-0 request is never skipped, so refreshes always go through. A later page that is
		// already pending is ignored: with page 2 in flight, a second call for page 2 returns at
		// once.
		if (pageNo != 0 && pageNo == loadingPage) {
			return;
		}
		loadingPage = pageNo;
		LoadCheckStockListAsyncTask task = new LoadCheckStockListAsyncTask(this,
				pageNo, keyWord, mParams, orders);
		task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadCheckStockListAsyncTaskResult, CheckStock>(
				this, pageNo) {

			@Override
			public void callback(List<CheckStock> stocks, int s) {
				// Clears the marker only if this response is for the most recent page requested,
				// so an older response leaves a newer pending page marked.
				if (loadingPage == pageNo) {
					loadingPage = -1;
				}
				// Example: a page-0 result refills the list and sets page to 1; a following call
				// with pageNo 1 and s of 1 appends and sets page to 2.
				if (pageNo == 0) { // 刷新
					stockAdapter.notifyDataSetChanged(stocks);
					page = 1;
				} else {
					stockAdapter.addItems(stocks);
					page += s;
				}
				pullToRefreshListView.onRefreshComplete();
				// The error view is hidden only when rows came back; an empty result leaves it as
				// it was.
				if (CollectionUtils.isNotEmpty(stocks)) {
					loadErrorViewManager.hide();
				}
				dismissLoading();
			}

			@Override
			public void loadError(String errorMessage) {
				// The retry button shows the loading indicator and reloads page 0 with the current
				// keyword, filters and order.
				loadErrorViewManager.show(errorMessage,
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								showLoading();
								loadingData(0);
							}
						});
			}

		});
		task.execute();
	}

	/**
	 * The call order matters: adapter before list, list before search box, default order before
	 * the first load.
	 */
	public void initViews() {
		setTitle(R.string.title_stock_inventory_list);
		screenManager = new ScreenManager(this);
		loadErrorViewManager = new LoadErrorViewManager(this,
				findViewById(R.id.lv_goods_stock_inventory_list));

		initAdapter();
		showBackKey();
		initDefaultOrder();
		initListView();
		initEditText();
		initOrderLayout();
		initClick();
		showLoading();
		loadingData(0);
		loadSettings();
	}

	/**
	 * Requests the warehouse list and opens the selector through settingSelector only if the list
	 * is non-empty; a failed status goes to AsyncTaskUtils.handleMessage.
	 */
	public void loadCarSalesWarehouse() {
		LoadWarehouseListAsyncTask task = new LoadWarehouseListAsyncTask(this,
				null);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadWarehouseListAsyncTaskResult>() {
			@Override
			public void action(LoadWarehouseListAsyncTaskResult result) {
				switch (result.getStatus()) {
					case AsyncTaskResult.SUCCESS:
						warehouseNames = new ArrayList<String>();
						warehouseNames = result.getWarehouses();
						if (CollectionUtils.isNotEmpty(warehouseNames)) {
							settingSelector();
						}
						break;
					default:
						AsyncTaskUtils.handleMessage(GoodsStockInventoryListActivity.this, result, 6);
						break;
				}
			}
		});
		task.execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A selector result with code 103 and a non-empty name opens the creation screen with the
		// name under "warehouse" and returns early. Every other result, including a cancel,
		// reloads page 0 without the loading indicator.
		if (resultCode == RESULT_OK) {
			String name = data.getStringExtra("name");
			if (requestCode == 103
					&& StringUtils.isNotEmpty(name)) {
				Bundle bundle = new Bundle();
				bundle.putString("warehouse", name);
				startActivityForResult(GoodsStockInventoryActivity.class, bundle,
						1);
				return;
			}
		}
		loadingData(0);
	}

	@Override
	public void onClick(View v) {
		// Any button tap first ends editing of the search box.
		editStatusManager.cancelEdit();
		switch (v.getId()) {
			case R.id.iv_back:
				DialogUtils.showDialog(this, R.string.quit,
						getString(R.string.whether_or_not_to_withdraw_from),
						R.string.yes, R.string.deny,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
				break;
			case R.id.iv_add:
				loadCarSalesWarehouse();
				break;

			case R.id.ob_order:
				// Created on the first tap and reused, so later taps only toggle the order panel.
				if (orderViewAnimation == null) {
					orderViewAnimation = new OrderViewAnimation(orderLayout,
							pullToRefreshListView, (OrderButton) v);
				}
				orderViewAnimation.switchVisility();
				break;

			case R.id.ob_screen:
				screenManager.show(LoadCheckStockFieldFilterParameterListAsyncTask.class,mParams, new ScreenFragment.ScreenCallback() {

					@Override
					public void callback(ScreenResult result) {
						if (result == null) {
							return;
						}
						// A null result or filters equal to the current ones cause no reload; only
						// changed filters replace mParams and reload page 0.
						if (screenManager.compare(result.getParams(), mParams)) {
							return;
						}
						mParams = result.getParams();
						showLoading();
						loadingData(0);
					}
				});
				break;
			default:
				// The inventory-date button has no case of its own and reaches handleOrderClick
				// through this branch.
				if(v instanceof OrderButton){
					handleOrderClick((OrderButton) v);
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_stock_inventory_list);
		initViews();
	}

	/**
	 * Turns each warehouse name into a SelectorObject and opens the selector with 103 as both
	 * request code and type; an empty list shows an error toast instead.
	 */
	public void settingSelector() {
		if (CollectionUtils.isNotEmpty(warehouseNames)) {
			selectorObjects = new ArrayList<>();
			int length = warehouseNames.size();
			for (int i = 0; i < length; i++) {
				SelectorObject object = new SelectorObject();
				object.setName(warehouseNames.get(i));
				selectorObjects.add(object);
			}
			startSelectorActivity(R.string.title_select_check_stock_warehouse, "", this.selectorObjects, 103, 103);
		} else {
			ToastUtils.showLong("盘点仓库加载出错，请重新加载");
		}
	}
}
