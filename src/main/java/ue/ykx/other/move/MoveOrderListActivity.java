/*
 * Shows a paged, searchable, filterable and sortable list of Move orders, lets a pushed order
 * still in created status be deleted by swiping, and starts creation of new orders. onCreate runs
 * initViews, which sets the default filters, builds the adapter, list, search box and default
 * sort, then calls loadingData(0). Every later reload goes through loadingData and reads the
 * shared searchKeyWord, mParams and orders. Creating an order goes through either a warehouse
 * dialog or the truck-sale setting checks, and both end in loadAutoGoodsTypeValue opening
 * EditMoveOrderActivity. A saved order triggers syncData, which reloads page 0 when it finishes,
 * and every back path returns orderRevised and placeType to the caller.
 */
package ue.ykx.other.move;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadEnterpriseUserSettingDetailAsyncTask;
import ue.core.bas.asynctask.LoadWarehouseListAsyncTask;
import ue.core.bas.asynctask.result.LoadEnterpriseUserSettingDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadWarehouseListAsyncTaskResult;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.EnterpriseUserSetting;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.DeleteMoveAsyncTask;
import ue.core.biz.asynctask.LoadMoveFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadMoveListAsyncTask;
import ue.core.biz.asynctask.result.LoadMoveListAsyncTaskResult;
import ue.core.biz.entity.Move;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.core.sync.SyncAsyncTask;
import ue.core.sync.TableFieldConfiguration;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.me.SyncBusinessDataActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.FieldLengthLimit;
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
 * The activity is its own click listener, so one onClick handles the toolbar views, the sort
 * buttons, and the warehouse dialog's text views and buttons.
 */
public class MoveOrderListActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Holds the base_place intent extra, or -1 when it is absent. The value 104 replaces the
	 * filters with a status-only one, and the value is echoed back as ORDER_TYPE on every exit.
	 */
	private int placeType = -1;
	
	/**
	 * Set after a successful delete and reported to the caller as ORDER_HAD_BEEN_REVISE. initViews
	 * resets it to false before the first load.
	 */
	private boolean orderRevised = false;
	
	/**
	 * Passed to every LoadMoveListAsyncTask. initViews may force it to true for placeType 104, for
	 * logistics shippers and for warehouse keepers.
	 */
	private boolean isMgmtApp = PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp);

	private Button cancelButton;
	private Button okButton;
	/**
	 * Created only by showWarehouseDialog. The btn_cancel and btn_ok branches call cancel on it,
	 * so they depend on the dialog having been shown.
	 */
	private Dialog dialog;
	private TextView warehouseOutView;
	private TextView warehouseInView;
	/**
	 * These are the source and destination warehouses for a new order. They are filled by selector
	 * results (requests 138 and 139) or by the shipper defaults, and are checked in the btn_ok
	 * branch before the editor opens.
	 */
	private String warehouseOut;
	private String warehouseIn;
	/**
	 * Filled by loadCarSalesWarehouse, which only initViews calls, for shippers and warehouse
	 * keepers. Both selector screens receive it, and it stays null until that load succeeds.
	 */
	private ArrayList<SelectorObject> warehouseSelectors;//商品来源
	
	// 搜索关键字
	private String searchKeyWord;
	
	// 高级搜索参数
	private FieldFilterParameter[] mParams;
	
	// 排序条件
	private FieldOrder[] orders;
	
	private PullToRefreshSwipeMenuListView listView;
	/**
	 * initAdapter must run before initListView, because initListView hands this adapter to the
	 * list.
	 */
	private CommonAdapter<Move> adapter;
	
	private ScreenManager screenManager;
	/**
	 * Wraps the list view. loadingData shows it with a retry action on a load error and hides it
	 * once a non-empty page arrives.
	 */
	private LoadErrorViewManager loadErrorManager;
	
	// 排序动画
	private View orderLayout;
	/**
	 * Created lazily on the first ob_order click with that button, then reused to toggle the sort
	 * panel.
	 */
	private OrderViewAnimation orderViewAnimation;
	
	// 记录按钮被选中项
	private OrderButton selectedOrderButton;
	
	/**
	 * Created in initEditText from the search box and the list. Any edit is cancelled at the start
	 * of every click and item tap.
	 */
	private EditStatusManager editStatusManager;
	
	/** 临时拜访仓库 **/
	private String temporaryWarehouse = "";
	
	/** 用户设置中设置的默认到货仓库 */
	private String defaultWarehouseIn;
	
	/**
	 * Index of the next page to request on scroll or pull-up. A page-0 load sets it to 1, and each
	 * later callback adds its page value.
	 */
	private int page;
	
	/** 仍在加载的后续页页码，没有时为-1 */
	private int loadingPage = -1;
	
	/**
	 * Every row gets exactly one delete item. Only a pushed order in created status gets the
	 * delete colour, and all others show gray, which mirrors the condition checked in
	 * menuItemClickListener.
	 */
	public SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
		
		public void create(SwipeMenu menu, int position) {
			Move item = adapter.getItem(position);
			// create "delete" item
			SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
			deleteItem.setWidth(ScreenInfo.dpCpx(88));// set width of an option (px)
			deleteItem.setTitle(R.string.delete);// set item title
			deleteItem.setTitleSize(16);// set item title fontsize
			deleteItem.setTitleColor(Color.WHITE);// set item title font color
			if(item!=null
					&& item.getIsPushed()!=null
					&& item.getIsPushed()
					&& item.getStatus()!=null
					&& item.getStatus().equals(Move.Status.created)){
				deleteItem.setBackground(R.color.delete_back);
			}else{
				deleteItem.setBackground(R.color.selected_gray);// set item background
			}
			menu.addMenuItem(deleteItem);
			// add to menu
		}
	};
	
	/**
	 * Only a pushed order in created status leads to a confirmation dialog and a delete. An
	 * unpushed order gets a toast, and a pushed order in any other status gets no response.
	 */
	SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
		
		@Override
		public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
			final Move move = adapter.getItem(position);
			if (move!=null
					&& move.getIsPushed()!=null
					&& move.getIsPushed()
					&& move.getStatus()!=null
					&& move.getStatus().equals(Move.Status.created)) {
				
				DialogUtils.commonDialog(getContext(), 
											R.string.delete_move_order, 
											R.string.dialog_pending_message, 
											R.string.yes, 
											R.string.deny, 
											new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The loading view shown here is dismissed in deleteMove's callback
						// whatever the result.
						showLoading(R.string.in_process_of_delete);
						
						deleteMove(move);
					}
				});
				
			}else {
				if (move!=null
						&&(move.getIsPushed()==null||!move.getIsPushed())) {
					ToastUtils.showLong(R.string.move_order_no_sync_not_delete);
				}
				//点击删除背景是灰色的
			}
			return false;
		}
	};

	/**
	 * 启动选择控件界面
	 * @param title 标题
	 * @param name 名称
	 * @param selectors 选择对象
	 * @param requestCode 请求值
	 * @param type
	 */
	private void startSelectorActivity(int title, String name, ArrayList<SelectorObject> selectors, int requestCode, int type) {
		// Both call sites pass the same value as type and requestCode: 138 for the outgoing
		// warehouse and 139 for the incoming one. onActivityResult uses that code to route the
		// chosen name.
		Intent intent = new Intent(this, CommonSelectorActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        intent.putExtra("name", name);
        intent.putExtra("selector", selectors);
        startActivityForResult(intent, requestCode);
	}
	
	// ---------------------------------------------------------------
	// 删除订货单
	// ---------------------------------------------------------------
	
	private void deleteMove(final Move move) {
		
		// Deletes by id on a background task. On success the row is removed locally, orderRevised
		// is set, and syncData runs; its callback reloads page 0. A null result gets a generic
		// delete-failed toast, and other statuses go to AsyncTaskUtils.handleMessage.
		DeleteMoveAsyncTask task = new DeleteMoveAsyncTask(this, move.getId());
		task.setAsyncTaskCallback(new AsyncTaskCallback() {
			
			@Override
			public void action(AsyncTaskResult result) {
				if (result!=null) {
					switch (result.getStatus()) {
					case AsyncTaskResult.SUCCESS:
						
						adapter.removeItem(move);
						ToastUtils.showShort(R.string.delete_success);
						orderRevised = true;
						
						syncData();
						break;

					default:
						AsyncTaskUtils.handleMessage(getContext(), 
													result, 
													4);
						break;
					}
				}else {
					ToastUtils.showShort(AsyncTaskUtils.getMessageString(getContext(), R.string.toast_delete_fail));
				}
				
				// Runs for every outcome, so the loading view opened by the confirm dialog always
				// closes.
				dismissLoading();
			}
		});
		task.execute();
	}
	
	/**
	 * 选择排序参数
	 * @param orderButton
	 */
	private void selectOrder(OrderButton orderButton) {
		// A checked button means descending order and an unchecked one ascending. Only
		// ob_archiving_time and ob_total_money change orders; any other OrderButton keeps the
		// previous orders but still gets the arrow. Example: tapping a checked ob_total_money
		// picks totalMoneyDescOrders with arrow_desc, turns off the archiving-time indicator, and
		// reloads page 0.
		int arrow;
		if (orderButton.isChecked()) {
			// Checked的时候是降序
			arrow = R.mipmap.arrow_desc;
			switch (orderButton.getId()) {
			case R.id.ob_archiving_time:
				// 归档日期降序
				orders = LoadMoveListAsyncTask.moveDateDescOrders;
				break;
			case R.id.ob_total_money:
				// 总金额降序
				orders = LoadMoveListAsyncTask.totalMoneyDescOrders;
				break;
			default:
				break;
			}
		}else {
			// UnChecked的时候是升序
			arrow = R.mipmap.arrow_asc;
			switch (orderButton.getId()) {
			case R.id.ob_archiving_time:
				// 归档日期升序
				orders = LoadMoveListAsyncTask.moveDateAscOrders;
				break;
			case R.id.ob_total_money:
				// 总金额升序
				orders = LoadMoveListAsyncTask.totalMoneyAscOrders;
				break;
			default:
				break;
			}
		}
		// 切换状态前,先修改上一个按钮的选中
		if (selectedOrderButton!=null&&!selectedOrderButton.equals(orderButton)) {
			selectedOrderButton.orderSelectOff();
		}
		orderButton.orderSelectOn(arrow);
		
		// 切换状态后,记录当前选中的按钮
		selectedOrderButton = orderButton;
		
		// 按新的排序重新加载
		loadingData(0);
	}
	
	/**
	 * Only these six layout views route here. The dialog's views register the same listener in
	 * showWarehouseDialog.
	 */
	private void initClick(){
		setViewClickListener(R.id.tv_move_download, this);
		setViewClickListener(R.id.iv_add, this);
		setViewClickListener(R.id.ob_order, this);
		setViewClickListener(R.id.ob_screen, this);
		setViewClickListener(R.id.ob_archiving_time, this);
		setViewClickListener(R.id.ob_total_money, this);
	}
	
	private void initData(){}
	
	private void initEditText(){
		EditText editText = (EditText)findViewById(R.id.et_find);
		editText.setHint(R.string.hint_code_find);
		editText.setHintTextColor(getColorValue(R.color.hint_text));
		// Each keyword reported replaces searchKeyWord and restarts from page 0, dropping rows
		// already appended.
		editText.addTextChangedListener(new SearchKeyWordListener(this){

			@Override
			public void searchKeyWord(String keyWord) {
				searchKeyWord = keyWord;
				
				// 按关键字重新加载
				loadingData(0);
			}});
		editText.setOnFocusChangeListener(new YkxFocusChangeListener());
		// Needs listView, so initEditText must run after initListView.
		editStatusManager = new EditStatusManager(this,editText,listView);
	}

	private void initListView(){
		listView = (PullToRefreshSwipeMenuListView)findViewById(R.id.lv_move_order_list);
		listView.setAdapter(adapter);
		listView.setShowBackTop(true);
		listView.setOnItemClickListener(itemClickListener);
		
		listView.setMenuCreator(mSwipeMenuCreator);// set creator
		listView.setOnMenuItemClickListener(menuItemClickListener);
		
		// 设置模式
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		
		// 刷新事件
		listView.setOnRefreshListener(refreshListener);		
		
		// 滚动到底自动加载
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				// May fire repeatedly while the same last row stays visible. loadingData drops
				// repeats for a page that is already loading.
				loadingData(page);		
			}
		});
	}
	
	private void initOrderLayout(){
		orderLayout = findViewById(R.id.layout_order);
	}

	private void initAdapter(){
		adapter = new CommonAdapter<Move>(this,R.layout.item_move_order_list) {
			
			@Override
			public void convert(int position, ViewHolder helper, Move item) {
				// 业务员
				helper.setText(R.id.txt_salesman_name, Utils.addMoveOrderTag(MoveOrderListActivity.this, item));
				// 编号
				helper.setText(R.id.txt_code, item.getCode());
				// 归档日期
				helper.setDate(R.id.txt_date, item.getMoveDate());
				
				// Builds the quantity text from the whole-unit, middle and loose counts, skipping
				// any count that is zero. Example: with totalMidQty zero, the text is the
				// formatted totalLuQty plus 整, followed by the formatted totalQty plus 散. When all
				// three are zero the text stays empty, and the next step shows 0.
				String totalText = "";
		        if (NumberUtils.isNotZero(item.getTotalLuQty())) {
		            totalText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(item.getTotalLuQty()) + "整";
		        }
		        if (NumberUtils.isNotZero(item.getTotalMidQty())) {
		        	totalText += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(item.getTotalMidQty()) + "中";
		        }
		        if (NumberUtils.isNotZero(item.getTotalQty())) {
		        	totalText += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(item.getTotalQty()) + "散";
		        }
		        helper.setText(R.id.txt_total, !StringUtils.isNotEmpty(totalText)?"0":totalText);			// 数量
		        helper.setText(R.id.txt_total_money, item.getTotalMoney());			// 总金额
				helper.setText(R.id.txt_status, Utils.getMoveOrderStatus(MoveOrderListActivity.this, item.getStatus()));
				helper.setText(R.id.txt_warehouse_out, item.getWarehouseOut());
				helper.setText(R.id.txt_warehouse_in, item.getWarehouseIn());
				
			}};
	}
	
	/**
	 * Matches the initial move-date-descending orders with a checked archiving-time button.
	 * Recording that button lets the first other button tapped turn its indicator off.
	 */
	private void initDefaultOrder(){
		orders = LoadMoveListAsyncTask.moveDateDescOrders;
		OrderButton defaultOrderButton = (OrderButton) findViewById(R.id.ob_archiving_time);
		defaultOrderButton.orderSelectOn(R.mipmap.arrow_desc);
		defaultOrderButton.setChecked(true);
		selectedOrderButton = defaultOrderButton;
	}

	/**
	 * Only onCreate calls this, and only for logistics shippers. It stores the truckSaleWarehouse
	 * setting in defaultWarehouseIn for showWarehouseDialog. On a null result, or when
	 * handleMessage reports a load error through the callback, it shows a toast and finishes the
	 * activity.
	 */
	private void loadTruckSaleWarehouse(){
		LoadEnterpriseUserSettingDetailAsyncTask task = new LoadEnterpriseUserSettingDetailAsyncTask(this,EnterpriseUserSetting.Code.truckSaleWarehouse);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserSettingDetailAsyncTaskResult>() {

			@Override
			public void action(
					LoadEnterpriseUserSettingDetailAsyncTaskResult result) {
				// Kept as the base result type so the error callback can build its message from
				// the same result.
				AsyncTaskResult errorResult = result;
				if (result != null) {
					switch (result.getStatus()) {
					case AsyncTaskResult.SUCCESS:
						EnterpriseUserSetting setting = result.getEnterpriseUserSetting();
						String value = setting.getValue();
						defaultWarehouseIn = value;//商品到货
						break;
					default:
						AsyncTaskUtils.handleMessage(MoveOrderListActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
							
							@Override
							public void loadError(String code) {
								ToastUtils.showShort(AsyncTaskUtils.getMessageString(MoveOrderListActivity.this, 
																errorResult, 
																R.string.loading_user_fail));
								
								dismissLoading();
								finish();
							}
						});
					
						break;
					}
				}else {
					ToastUtils.showShort(AsyncTaskUtils.getMessageString(MoveOrderListActivity.this, null, R.string.loading_user_fail));
					dismissLoading();
					finish();
				}
			}
		});
		task.execute();
	}
	
	/**
	 * pageIndex 0 always starts a fresh load, while a non-zero page that is already loading is
	 * skipped. Example: page is 2 and two scroll events call loadingData(2); the second returns at
	 * once, because loadingPage stays 2 until the first callback clears it.
	 */
	private void loadingData(final int pageIndex) {
		if (pageIndex != 0 && pageIndex == loadingPage) {
			return;
		}
		loadingPage = pageIndex;
		LoadMoveListAsyncTask task = new LoadMoveListAsyncTask(this, 
															   isMgmtApp,
															   pageIndex, 
															   searchKeyWord,
															   mParams, 
															   orders);
		task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadMoveListAsyncTaskResult, Move>(this, pageIndex) {
			
			@Override
			public void callback(List<Move> list, int page) {
				// Cleared only when no newer request has replaced loadingPage meanwhile, so a
				// later reload keeps its own guard.
				if (loadingPage == pageIndex) {
					loadingPage = -1;
				}
				// Page 0 replaces all rows and resets paging. Later pages append their rows.
				if (pageIndex == 0) {
					adapter.notifyDataSetChanged(list);
					MoveOrderListActivity.this.page = 1;
				}else {
					adapter.addItems(list);
					MoveOrderListActivity.this.page+=page;
				}
				
				// Stops the pull indicator for both refresh directions.
				listView.onRefreshComplete();
				
				// An empty list leaves any error view as it is, so an empty next page does not
				// hide an earlier error.
				if (CollectionUtils.isNotEmpty(list)) {
					loadErrorManager.hide();
				}
				
	        	dismissLoading();
			}
			
			@Override
			public void loadError(String code) {
				// The retry reloads from page 0 with a loading view.
				loadErrorManager.show(code, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showLoading();
			        	loadingData(0);
					}});
			}});
		task.execute();
		
	}
	
	/**
	 * The dialog is shown before its window gets the content view. Its focus flags are cleared so
	 * the soft keyboard can appear. Width is 90% of ScreenInfo.WIDTH; for example, 1080 gives 972
	 * px.
	 */
	private void showWarehouseDialog(){
		
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		dialog.getWindow().setAttributes(params);
		
		Window window = dialog.getWindow();  
		WindowManager.LayoutParams lp = window.getAttributes();  
		lp.width = (int) (ScreenInfo.WIDTH * 0.9);  
		window.setAttributes(lp);  
		window.setGravity(Gravity.CENTER);  
		window.setContentView(R.layout.item_move_warehouse);  
		window.setBackgroundDrawableResource(R.drawable.frame);
	
		warehouseOutView = (TextView) window.findViewById(R.id.txt_warehouse_out);
		warehouseInView = (TextView) window.findViewById(R.id.txt_warehouse_in);
		warehouseOutView.setOnClickListener(this);
		warehouseInView.setOnClickListener(this);
		// For logistics shippers, each opening resets both fields: the last delivery warehouse and
		// the default from loadTruckSaleWarehouse. Other users keep whatever they chose before.
		if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp) && PrincipalUtils.getLastRole(this).equals(EnterpriseUser.Role.shipper)) {
			//业务员才默认设置
			warehouseOut = PrincipalUtils.getLastWarehouse(this);//取业务员的配送仓库
			warehouseIn = defaultWarehouseIn;//用户属性中的默认值
		}
		// Only non-empty values replace the layout's text, so empty choices leave the view as laid
		// out.
		if (StringUtils.isNotEmpty(warehouseOut)) {
			warehouseOutView.setText(ObjectUtils.toString(warehouseOut));
		}
		if (StringUtils.isNotEmpty(warehouseIn)) {
			warehouseInView.setText(ObjectUtils.toString(warehouseIn));
		}
		
		cancelButton = (Button) window.findViewById(R.id.btn_cancel);
		okButton = (Button) window.findViewById(R.id.btn_ok);
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		
	}
	
	/**
	 * Order matters here: the adapter before the list, the list before the search box, and the
	 * default order before the first loadingData. The default filters cover move_date from
	 * DateUtils.getFirstSecondOfSevenMonth to the last second of today.
	 */
	public void initViews() {
		setTitle(R.string.car_require_goods_list);
		if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
			findViewById(R.id.iv_add).setVisibility(View.GONE);
			findViewById(R.id.tv_move_download).setVisibility(View.INVISIBLE);
		}
		
		screenManager = new ScreenManager(this);
		
		loadErrorManager = new LoadErrorViewManager(this,findViewById(R.id.lv_move_order_list));
		long minTate = DateUtils.getFirstSecondOfSevenMonth().getTime();
		long maxDate = DateUtils.getLastSecondOfToday().getTime();
		
		FieldFilterParameter p1 = new FieldFilterParameter("move_date", 
				"move_datebegin_date", 
				"本月", 
				FieldFilter.ge("move_date", minTate));
		FieldFilterParameter p2 = new FieldFilterParameter("move_date", 
				"move_dateend_date", 
				"本月", 
				FieldFilter.le("move_date", maxDate));
		// Management logins also start filtered to orders in created status, and they lose the add
		// button and the download button.
		if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
			FieldFilterParameter p3 = new FieldFilterParameter("status", 
					"move_status_created", 
					"申请", 
					FieldFilter.eq("status", Move.Status.created));
			mParams = new FieldFilterParameter[] {p1,p2,p3};
		}
		else {
			mParams = new FieldFilterParameter[] {p1,p2};
		}
		
		showBackKey();
		
		initAdapter();
		initListView();
		initEditText();
		initOrderLayout();
		initDefaultOrder();
		initClick();
		
		showLoading();
		orderRevised = false;
		
		// placeType 104 replaces every filter with the created-status one alone and forces
		// isMgmtApp. Any other value that is present re-reads isMgmtApp from the login.
		placeType = getIntent().getIntExtra("base_place", -1);
		if (placeType!=-1) {
			if (placeType == 104) {
				isMgmtApp = true;
				FieldFilterParameter p3 = new FieldFilterParameter("status", 
						"move_status_created", 
						"申请", 
						FieldFilter.eq("status", Move.Status.created));
				mParams = new FieldFilterParameter[] {p3};
			}else {
				isMgmtApp = PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp);
			}
		}
		
		// Logistics shippers and warehouse keepers get their own title, no download button and
		// isMgmtApp set to true. They also start loading the warehouse names for the selectors.
		if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp) && PrincipalUtils.getLastRole(this).equals(EnterpriseUser.Role.shipper)) {
			setTitle("商品返仓");
			findViewById(R.id.tv_move_download).setVisibility(View.INVISIBLE);
			isMgmtApp = true;
			loadCarSalesWarehouse();
		}else if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp) && PrincipalUtils.getLastRole(this).equals(EnterpriseUser.Role.whKeeper)) {
			setTitle(R.string.goods_move_list);
			findViewById(R.id.tv_move_download).setVisibility(View.INVISIBLE);
			isMgmtApp = true;
			loadCarSalesWarehouse();
		}
		// The first load uses the filters, sort order and isMgmtApp as settled above.
		loadingData(0);
	}
	
	// 加载自动选货类型设置后进入新建调拨单
	public void loadAutoGoodsTypeValue(final String deliveryWarehouse){
		// Opens EditMoveOrderActivity with request code 1 only after the moveAutoGoodsSelectType
		// setting loads. It passes that setting value, the delivery warehouse and, for logistics
		// logins, warehouseIn. A failed load only shows a toast, and the editor does not open.
		LoadEnterpriseUserSettingDetailAsyncTask task = new LoadEnterpriseUserSettingDetailAsyncTask(this,EnterpriseUserSetting.Code.moveAutoGoodsSelectType);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserSettingDetailAsyncTaskResult>() {

			@Override
			public void action(
					LoadEnterpriseUserSettingDetailAsyncTaskResult result) {
				if (result != null) {
					switch (result.getStatus()) {
					case AsyncTaskResult.SUCCESS:
						EnterpriseUserSetting setting = result.getEnterpriseUserSetting();
						String value = setting.getValue();
						Bundle data = new Bundle();
						data.putString("auto_goods_type_value", value);
						if (PrincipalUtils.isLoginAuthorizationIn(MoveOrderListActivity.this, LoginAuthorization.logisticsApp)) {
							data.putString("warehouse_in", warehouseIn);
						}
						data.putString("delivery_warehouse", deliveryWarehouse);
						startActivityForResult(EditMoveOrderActivity.class, data, 1);
						break;
					default:
						ToastUtils.showLong(AsyncTaskUtils.getMessageString(MoveOrderListActivity.this, result, R.string.loading_fail));
						break;
					}
				}else {
					ToastUtils.showLong(AsyncTaskUtils.getMessageString(MoveOrderListActivity.this, null, R.string.loading_fail));
				}
				
			}
		});
		task.execute();
	}
	
	
	public void loadCarSalesWarehouse(){
		// On success it replaces warehouseSelectors with one SelectorObject per warehouse name,
		// and an empty list gives an empty selector list. On error it leaves the previous
		// selectors in place and passes the result to handleMessage.
		LoadWarehouseListAsyncTask task = new LoadWarehouseListAsyncTask(this, true);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadWarehouseListAsyncTaskResult>(){

			@Override
			public void action(LoadWarehouseListAsyncTaskResult result) {
				switch (result.getStatus()) {
				case AsyncTaskResult.SUCCESS:
						
					List<String> list = result.getWarehouses();
					warehouseSelectors = new ArrayList<SelectorObject>();
					if(CollectionUtils.isNotEmpty(list)) {
						SelectorObject selectorObject;
						int size = list.size();
						for (int i = 0; i < size; i++) {
							selectorObject = new SelectorObject();
							selectorObject.setName(list.get(i));
							warehouseSelectors.add(selectorObject);
						}
					}
					break;
				default:
					AsyncTaskUtils.handleMessage(MoveOrderListActivity.this, result, 6);
					break;
				}
				
			}});
		task.execute();
		
	}
	
	/**
	 * 车销的仓库
	 */
	public void loadCarSalesWarehouseDetails(){
		// This is the add path for non-logistics logins, entered after iv_add was disabled. The
		// callback re-enables iv_add and dismisses loading for every result. An empty truck-sale
		// setting prompts for setup. Otherwise creation proceeds when the user has a last
		// warehouse or a stored temporary delivery warehouse; with neither, the promotion-sale
		// setup is offered.
		showLoading();
		LoadEnterpriseUserSettingDetailAsyncTask task = new LoadEnterpriseUserSettingDetailAsyncTask(this,EnterpriseUserSetting.Code.truckSaleWarehouse);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserSettingDetailAsyncTaskResult>() {

			@Override
			public void action(
					LoadEnterpriseUserSettingDetailAsyncTaskResult result) {
				if (result != null) {
					switch (result.getStatus()) {
					case AsyncTaskResult.SUCCESS:
						EnterpriseUserSetting setting = result.getEnterpriseUserSetting();
						String value = setting.getValue();//仓库的值
						if(StringUtils.isEmpty(value)) {
							//车销仓库为空时提示设置车销
							DialogUtils.setupCarSale(MoveOrderListActivity.this);
						}else {
							//车销活动
							if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(MoveOrderListActivity.this))) {
								//先判断业务员的是否为空
								if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(MoveOrderListActivity.this)) && StringUtils.isNotEmpty(value)) {
									loadAutoGoodsTypeValue(value);
								}else {
									ToastUtils.showShort(R.string.this_saleman_no_warehouse);
								}
							}else {
								//业务员的配送仓库为空的时候
								//判断是否有临时的拜访仓库
								temporaryWarehouse = SharedPreferencesUtils.getString(getApplication(), "user", "temporary_delivery_warehouse","");
								if(StringUtils.isEmpty(temporaryWarehouse)) {
									//临时拜访仓库为空的时候走买赠活动
									DialogUtils.setupPromotionSale(MoveOrderListActivity.this);
								}else {
									//业务员有临时拜访仓库直接走车销生成单据
									if (StringUtils.isNotEmpty(value)) {
										loadAutoGoodsTypeValue(value);
									}else {
										ToastUtils.showShort(R.string.this_saleman_no_warehouse);
									}
								}
								
							}
							
						}
						break;
					default:
						ToastUtils.showLong(AsyncTaskUtils.getMessageString(MoveOrderListActivity.this, result, R.string.loading_fail));
						break;
					}
				}else {
					ToastUtils.showLong(AsyncTaskUtils.getMessageString(MoveOrderListActivity.this, null, R.string.loading_fail));
				}
				
				findViewById(R.id.iv_add).setEnabled(true);
				dismissLoading();
			}
		});
		task.execute();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 is the editor: a returned move scrolls the list to the top and syncs, which
		// then reloads. SYNC_CODE, from the download screen, reloads page 0. Requests 138 and 139
		// store the selector's chosen name into the outgoing or incoming warehouse and its dialog
		// view.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {
				Move move = (Move)data.getSerializableExtra("move");
				if(move != null){
					//滚动到顶部
					listView.setSelection(0);
					//自动同步
					LogUtils.i("开始静默同步");
					syncData();
				}
			}else if (requestCode == Common.SYNC_CODE) {
				loadingData(0);
			}else if (requestCode == 138){
				warehouseOut = data.getStringExtra("name");
				warehouseOutView.setText(warehouseOut);
			}else if (requestCode == 139){
				warehouseIn = data.getStringExtra("name");
				warehouseInView.setText(warehouseIn);
			}
		}else {
			// A non-OK return reloads page 0 when coming back from the details screen (request 2),
			// and for any request under a management login.
			if (requestCode == 2 || PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
				loadingData(0);
			}
		}
		
	}

	@Override
	public void onBackClick(View view) {
		// All three back paths send the same result, so the caller sees orderRevised and placeType
		// however the user leaves.
		Intent intent = new Intent();
		intent.putExtra("ORDER_HAD_BEEN_REVISE", orderRevised);
		intent.putExtra("ORDER_TYPE", placeType);
		setResult(Activity.RESULT_OK,intent);
		finish();
	}
	
	@Override
	public void onBackKey() {
		Intent intent = new Intent();
		intent.putExtra("ORDER_HAD_BEEN_REVISE", orderRevised);
		intent.putExtra("ORDER_TYPE", placeType);
		setResult(Activity.RESULT_OK,intent);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("ORDER_HAD_BEEN_REVISE", orderRevised);
		intent.putExtra("ORDER_TYPE", placeType);
		setResult(Activity.RESULT_OK,intent);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		// Runs before any branch, so a pending search edit is always ended first.
		editStatusManager.cancelEdit();
		int id = v.getId();
		
		switch (id) {
		case R.id.txt_warehouse_out:
			startSelectorActivity(R.string.title_select_warehouse_out, warehouseOutView.getText().toString(), warehouseSelectors, 138, 138);
			break;
		case R.id.txt_warehouse_in:
			startSelectorActivity(R.string.title_select_warehouse_in, warehouseInView.getText().toString(), warehouseSelectors, 139, 139);
			break;
		case R.id.btn_cancel:
			// Re-enables iv_add, which stays enabled once the dialog is closed.
			findViewById(R.id.iv_add).setEnabled(true);
			dialog.cancel();
			break;
		case R.id.iv_add:
			// Logistics logins choose warehouses in a dialog. Other logins disable iv_add until
			// the truck-sale check finishes, which blocks repeated taps while it loads.
			if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp)) {
				showWarehouseDialog();
			}else {
				findViewById(R.id.iv_add).setEnabled(false);
				loadCarSalesWarehouseDetails();
			}
			
			break;
		case R.id.ob_order:
			
			if (orderViewAnimation==null) {
				orderViewAnimation = new OrderViewAnimation(orderLayout, listView, (OrderButton)v);
			}
			orderViewAnimation.switchVisility();
			
			break;
		case R.id.btn_ok:
			// iv_add is re-enabled even when a check fails and the dialog stays open. Both
			// warehouses must be set and must differ. warehouseOut becomes the delivery_warehouse
			// passed to the editor.
			findViewById(R.id.iv_add).setEnabled(true);
			if (StringUtils.isEmpty(warehouseOut)) {
				ToastUtils.showLong(R.string.warehouse_out_not_null);
				break;
			}
			if (StringUtils.isEmpty(warehouseIn)) {
				ToastUtils.showLong(R.string.warehouse_out_in_null);
				break;
			}
			if (warehouseOut.equals(warehouseIn)) {
				ToastUtils.showLong(R.string.warehouse_out_not_warehouse_in_common);
				break;
			}
			
			loadAutoGoodsTypeValue(warehouseOut);
			dialog.cancel();
			break;

		case R.id.ob_screen:
			
			// Reloads only when screenManager.compare reports that the returned filters differ
			// from the current ones, so confirming an unchanged filter set costs no request.
			screenManager.show(LoadMoveFieldFilterParameterListAsyncTask.class, 
								mParams, 
								new ScreenFragment.ScreenCallback() {
				
				@Override
				public void callback(ScreenResult result) {
					if (result != null) {
						if (!screenManager.compare(result.getParams(), mParams)) {
							mParams = result.getParams();
							showLoading();
							loadingData(0);
						}
					}
				}
			});
			break;
		
        case R.id.tv_move_download:
        	// 下载调拨单
            Bundle data1 = new Bundle();
            data1.putBoolean("move", true);
            // Its result, SYNC_CODE, makes onActivityResult reload page 0.
            startActivityForResult(SyncBusinessDataActivity.class, data1, Common.SYNC_CODE);
            break;
		default:
			// ob_archiving_time and ob_total_money have no case of their own and reach selectOrder
			// here.
			if (v instanceof OrderButton) {
				selectOrder((OrderButton)v);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_move_order_list);
		initViews();
		initData();
		// Runs after initViews, so the default incoming warehouse may arrive after the list load
		// has started.
		if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp) && PrincipalUtils.getLastRole(this).equals(EnterpriseUser.Role.shipper)) {
			// 商品返仓用户加载默认到货仓库
			loadTruckSaleWarehouse();
		}
	}
	
	/**
	 * 静默同步
	 */
	public void syncData(){
		// Syncs the biz_move and biz_move_dtl tables, using the image fields from
		// TableFieldConfiguration. Every status ends by dismissing loading and reloading page 0,
		// which deleteMove, onActivityResult and the pull-down rely on to refresh the list.
		// Success also reloads the unit price scale.
		SyncAsyncTask task = new SyncAsyncTask(this, TableFieldConfiguration.getImageFileFields("biz_order", "bas_image"), "biz_move", "biz_move_dtl");
		task.setAsyncTaskCallback(new AsyncTaskCallback() {

			@Override
			public void action(AsyncTaskResult result) {
				switch (result.getStatus()) {
				case AsyncTaskResult.SUCCESS:
					LogUtils.i("静默同步成功");
					FieldLengthLimit.loadUnitPriceScale(MoveOrderListActivity.this);
					break;
				case AsyncTaskResult.ERROR:
					ToastUtils.showShort(AsyncTaskUtils.getMessageString(MoveOrderListActivity.this, result, R.string.toast_sync_error));
					break;
				case AsyncTaskResult.ERROR_NETWORK:
					ToastUtils.showShort(R.string.toast_sync_error);
					break;
				case AsyncTaskResult.ERROR_UNAUTHENTICATED_API:
					ToastUtils.showShort(AsyncTaskUtils.getMessageString(MoveOrderListActivity.this, result, R.string.dialog_login_by_lose_efficacy));
					break;
				default:
					break;
				}
				
				dismissLoading();
				loadingData(0);
			}
		});
		task.execute();
	}
	
	/**
	 * Field initializers run at construction, so this listener exists before initListView attaches
	 * it in onCreate.
	 */
	private ue.ykx.other.move.MoveOrderListActivity.RefreshListener refreshListener = new RefreshListener();
	
	/**
	 * 下拉刷新监听
	 *
	 */
	class RefreshListener implements PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<SwipeMenuListView> refreshView) {
			// 下拉刷新
			// 显示滚动条
        	showLoading();
			// Starts a page-0 load now, and syncData's callback loads page 0 once more after the
			// sync.
			loadingData(0);
			
			// 自动同步
			syncData();
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<SwipeMenuListView> refreshView) {
			// 上拉加载下一页
			loadingData(page);
		}}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Opens details with request 2, so a non-OK return reloads the list. The 104 origin is
			// forwarded so the details screen knows where it came from.
			editStatusManager.cancelEdit();
			Bundle data = new Bundle();
			data.putString("id", adapter.getItem(position).getId());
			if (placeType==104) {
				data.putInt("from_move_order_list_activity", placeType);
			}
			startActivityForResult(MoveOrderDetailsActivity.class, data,2);
		}
	};
}
