/*
 * Lists patrol photograph (inspection image) records in a pull-to-refresh swipe-menu list, lets
 * the user search, filter, sort, switch between all and local data, add, copy, delete and open
 * records, and sync the related tables. onCreate runs initData, initParams and initView in that
 * order, so the online flag, the filters, the adapter and the list exist before the first
 * loadingData(0). Every reload goes through loadingData, which reads the shared query state
 * (mKeyword, isOnline, mParams, orders) and either replaces the list (page 0) or appends a later
 * page. Any child editor returning RESULT_OK, a finished sync, a new keyword, filter, order or
 * mode all trigger a page-0 reload.
 */
package ue.ykx.other.photograph;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.time.FastDateFormat;

import ue.core.bas.asynctask.DeleteInspectionImageAsyncTask;
import ue.core.bas.asynctask.LoadInspectionImageFieldFilterParameterListAsyncTask;
import ue.core.bas.asynctask.LoadInspectionImageListAsyncTask;
import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadInspectionImageListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.InspectionImageVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.sync.SyncAsyncTask;
import ue.core.sync.TableFieldConfiguration;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.SelectCustomerFragment;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.SelectCustomerManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

public class PatrolPhotographActivity extends BaseActivity implements
		View.OnClickListener {

	private CommonAdapter<InspectionImageVo> adapter;
	private LoadErrorViewManager loadErrorViewManager;
	private PullToRefreshSwipeMenuListView listView;

	private EditStatusManager editStatusManager;
	private OrderButton currentOrderButton;// 当前选中的按钮
	private View orderLayout;
	private OrderViewAnimation orderViewAnimation;
	private ScreenManager screenManager;// 筛选管理器

	private FieldFilterParameter[] mParams;// 筛选条件
	private String mKeyword;
	private TextView onlineButton;// 在线或本地
	private TextView titleSmallText;// 全部或本地标题
	private SelectCustomerManager selectCustomerManager;

	/**
	 * Starts as descending shoot date, matching the date button that initDefaultOrder marks as
	 * checked with the descending arrow, so the first query and the UI agree.
	 */
	private FieldOrder[] orders = LoadInspectionImageListAsyncTask.shootDateDescOrders;// 排序
	/**
	 * Next page number to request; loadingData sets it to 1 after page 0 and advances it after
	 * each appended page.
	 */
	private int page;
	// Page of the later-page request still running, or -1.
	private int loadingPage = -1;
	private boolean isOnline = false;// 判断在线或者本地
	/**
	 * Either "all" or "local", kept in step with isOnline by the mode toggle ("all" with online,
	 * "local" with offline); the adapter shows the shooter row only for "all".
	 */
	private String dimension = "all";// 用来区分全部和本地
	/**
	 * Cleared by initView when the role has the billingOnlyMy permission, and passed to the
	 * customer picker when adding a record.
	 */
	private boolean allCustomerPermitted = true;

	/**
	 * Builds the two swipe actions in a fixed order, so the copy item gets menu index 0 and the
	 * delete item index 1, which menuItemClickListener switches on.
	 */
	private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
		@Override
		public void create(SwipeMenu menu, int position) {
			SwipeMenuItem copyItem = new SwipeMenuItem(getContext());
			copyItem.setWidth(ScreenInfo.dpCpx(88));
			copyItem.setTitle("复制");
			copyItem.setTitleSize(16);
			copyItem.setTitleColor(Color.WHITE);
			copyItem.setBackground(R.color.main_color);
			menu.addMenuItem(copyItem);

			SwipeMenuItem deleteItem = new SwipeMenuItem(getContext());
			// set item width
			deleteItem.setWidth(ScreenInfo.dpCpx(88));
			// set item title
			deleteItem.setTitle(R.string.delete);
			// set item title fontsize
			deleteItem.setTitleSize(16);
			// set item title font color
			deleteItem.setTitleColor(Color.WHITE);
			deleteItem.setBackground(R.color.delete_back);
			menu.addMenuItem(deleteItem);
		}
	};

	SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {

		@Override
		public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
			// The row under the swipe, read before the switch so the delete dialog's listener can
			// capture it.
			final InspectionImageVo inspectionImage = adapter.getItem(position);

			switch (index) {
			case 0:// 复制
				// Copy opens the editor for a new record preset with the row's customer, rebuilt
				// from the name and id stored on the image record; request code 1.
				Customer customer = new Customer();
				customer.setName(inspectionImage.getCustomerName());
				customer.setId(inspectionImage.getCustomer());
				Bundle bundle = new Bundle();
				bundle.putSerializable("customer", customer);
				startActivityForResult(EditPatrolPhotographActivity.class,
						bundle, 1);
				break;
			case 1:// 删除
				// Delete is only performed after the user confirms in the dialog.
				DialogUtils.commonDialog(getContext(), R.string.delete,
						R.string.dialog_pending_delete_message,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (inspectionImage != null) {
									deleteImage(inspectionImage);
								}
							}
						});
				break;
			}
			return false;
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Ends any search-field editing before leaving the list.
			editStatusManager.cancelEdit();
			Bundle bundle = new Bundle();
			InspectionImageVo inspectionImageVo = adapter.getItem(position);
			// The record id and current online flag are only added for a non-null row, so the
			// editor is started with an empty bundle otherwise; request code 3.
			if (inspectionImageVo != null) {
				bundle.putString("id", inspectionImageVo.getId());
				bundle.putBoolean("isOnline", isOnline);
			}
			startActivityForResult(EditPatrolPhotographActivity.class, bundle, 3);
		}

	};

	private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<SwipeMenuListView> refreshView) {
			// Pull-down restarts from page 0 with the loading indicator; pull-up asks for the next
			// page, which loadingData ignores if that page is already being fetched.
			showLoading();
			loadingData(0);
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<SwipeMenuListView> refreshView) {
			loadingData(page);
		}
	};

	/**
	 * Loads one setting and acts on it; for canAppLocation a true value (false when unset) leads
	 * to fineLocationPermissions. The loading dialog is dismissed whatever the outcome.
	 */
	private void loadSettingDetail(final Setting.Code code) {
		showLoading(R.string.load_setting_detail);
		LoadSettingDetailAsyncTask loadSettingDetailAsyncTask = new LoadSettingDetailAsyncTask(
				this, code);
		loadSettingDetailAsyncTask
				.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
					@Override
					public void action(LoadSettingDetailAsyncTaskResult result) {
						if (result != null) {
							switch (result.getStatus()) {
							case AsyncTaskResult.SUCCESS:
								Setting data = result.getSetting();
								if (data != null) {
									switch (code) {
									case canAppLocation:
										if (data.getBooleanValue(false)) {
											fineLocationPermissions();
										}
										break;
									default:
										break;
									}
								}
								break;
							default:
								AsyncTaskUtils.handleMessage(
										PatrolPhotographActivity.this, result,
										6);
								break;
							}
						} else {
							ToastUtils.showShort(AsyncTaskUtils
									.getMessageString(
											PatrolPhotographActivity.this,
											null, R.string.loading_user_fail));
						}
						dismissLoading();
					}
				});
		loadSettingDetailAsyncTask.execute();
	}

	/**
	 * Deletes the record by id; on success the row is removed from the adapter directly instead of
	 * reloading the list.
	 */
	private void deleteImage(final InspectionImageVo model) {
		DeleteInspectionImageAsyncTask asyncTask = new DeleteInspectionImageAsyncTask(
				this, model.getId());
		asyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {

			@Override
			public void action(AsyncTaskResult result) {
				if (result != null) {
					switch (result.getStatus()) {
					case AsyncTaskResult.SUCCESS:// 删除成功
						adapter.removeItem(model);
						ToastUtils.showShort(R.string.delete_success);
						break;
					default:
						AsyncTaskUtils.handleMessage(getContext(), result,
								4);
						break;
					}
				} else {
					ToastUtils.showShort(AsyncTaskUtils.getMessageString(
							getContext(), R.string.toast_delete_fail));
				}
			}
		});
		asyncTask.execute();
	}

	/**
	 * The button's checked state picks the direction and arrow: checked gives descending,
	 * unchecked ascending. Only the date button maps to a concrete order; status and customer set
	 * orders to null. The previous button is switched off if different, this one is marked, and
	 * page 0 is reloaded with the new order.
	 */
	private void changeOrder(OrderButton view) {
		int drawableResource;
		if (view.isChecked()) {
			drawableResource = R.mipmap.arrow_desc;
			switch (view.getId()) {
			case R.id.ob_status:
				orders = null;
				break;
			case R.id.ob_customer:
				orders = null;
				break;
			case R.id.ob_date:
				orders = LoadInspectionImageListAsyncTask.shootDateDescOrders;
				break;
			default:
				break;
			}
		} else {
			drawableResource = R.mipmap.arrow_asc;
			switch (view.getId()) {
			case R.id.ob_status:
				orders = null;
				break;
			case R.id.ob_customer:
				orders = null;
				break;
			case R.id.ob_date:
				orders = LoadInspectionImageListAsyncTask.shootDateAscOrders;
				break;
			default:
				break;
			}
		}

		if (currentOrderButton != null) {
			if (!currentOrderButton.equals(view)) {
				currentOrderButton.orderSelectOff();
			}
		}

		view.orderSelectOn(drawableResource);
		currentOrderButton = view;
		loadingData(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			loadingData(0);
		}
	}

	private void initClick() {
		// The sort buttons ob_customer, ob_date and ob_status have no case of their own in
		// onClick, so they reach changeOrder through its OrderButton default branch.
		setViewClickListener(R.id.ob_order, this);
		setViewClickListener(R.id.ob_screen, this);
		setViewClickListener(R.id.iv_add, this);
		setViewClickListener(R.id.tv_sync, this);
		setViewClickListener(R.id.ob_customer, this);
		setViewClickListener(R.id.ob_date, this);
		setViewClickListener(R.id.ob_status, this);
		onlineButton.setOnClickListener(this);
	}

	private void initData() {
		// Management-app users get the all/local toggle and a subtitle and start online; everyone
		// else has both hidden and queries local data only. titleSmallText is only assigned in the
		// first branch, the one that makes the toggle visible.
		if (PrincipalUtils.isLoginAuthorizationIn(this,
				LoginAuthorization.mgmtApp)) {
			findViewById(R.id.photos_online).setVisibility(View.VISIBLE);
			findViewById(R.id.txt_title_small).setVisibility(View.VISIBLE);
			titleSmallText = (TextView) findViewById(R.id.txt_title_small);
			titleSmallText.setText("(全部)");
			isOnline = true;
		} else {
			findViewById(R.id.txt_title_small).setVisibility(View.GONE);
			findViewById(R.id.photos_online).setVisibility(View.GONE);
			isOnline = false;
		}
	}

	private void initEditText() {
		EditText editText = (EditText) findViewById(R.id.et_find);
		// Each keyword from the listener replaces mKeyword and reloads page 0 without showing the
		// loading dialog.
		editText.addTextChangedListener(new SearchKeyWordListener(this) {
			@Override
			public void searchKeyWord(String keyword) {
				mKeyword = keyword;
				loadingData(0);
			}
		});
		editText.setOnFocusChangeListener(new YkxFocusChangeListener());
		// Needs listView, so initListView must run before this method.
		editStatusManager = new EditStatusManager(this, editText, listView);
	}

	private void initListView() {
		listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_patrol_photograph);
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setMenuCreator(mSwipeMenuCreator);
		listView.setOnMenuItemClickListener(menuItemClickListener);
		listView.setShowBackTop(true);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnRefreshListener(refreshListener);
		// Reaching the last row requests the next page, the same as a pull-up; the loadingPage
		// guard in loadingData drops repeats while that page is in flight.
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				loadingData(page);
			}
		});
	}

	private void initView() {
		screenManager = new ScreenManager(this);
		selectCustomerManager = new SelectCustomerManager(this, false);
		onlineButton = (TextView) findViewById(R.id.photos_online);
		// Scans the role permissions; one billingOnlyMy entry is enough to restrict the customer
		// picker, so the loop stops at the first match. Null entries and null codes are skipped.
		List<RoleAppPermission> list = PrincipalUtils
				.getRoleAppPermissionList();
		if (CollectionUtils.isNotEmpty(list)) {
			for (RoleAppPermission roleAppPermission : list) {
				if (roleAppPermission != null) {
					if (roleAppPermission.getCode() != null) {
						if (roleAppPermission.getCode().equals(
								RoleAppPermission.Code.billingOnlyMy)) {
							allCustomerPermitted = false;
							break;
						}
					}
				}
			}
		}
		setTitle(R.string.patrol_photograph);
		showBackKey();// 在左上角显示返回键
		initDefaultOrder();// 初始化默认的排序
		initOrderLayout(); // 初始化排序布局
		// Order matters: the adapter must exist before initListView hands it to the list, and the
		// list before initEditText and LoadErrorViewManager, which both take listView.
		initAdapter();
		initListView();
		initEditText();
		initClick();
		loadErrorViewManager = new LoadErrorViewManager(this, listView);
	}

	private void initOrderLayout() {
		orderLayout = findViewById(R.id.layout_order);
	}

	private void initAdapter() {
		adapter = new CommonAdapter<InspectionImageVo>(this,
				R.layout.item_patrol_photograph) {
			@Override
			public void convert(int position, ViewHolder viewHolder,
					InspectionImageVo vo) {
				viewHolder.setText(R.id.txt_customer, vo.getCustomerName());
				// Image count and shoot date are formatted for display; the date uses minute
				// precision as yyyy-MM-dd HH:mm.
				viewHolder.setText(R.id.txt_number,
						NumberFormatUtils.formatToInteger(vo.getImageCount()));
				viewHolder
						.setText(
								R.id.txt_photograph_date,
								DateFormatUtils
										.format(vo.getShootDate(),
												FastDateFormat
														.getInstance("yyyy-MM-dd HH:mm")));
				viewHolder.setText(R.id.txt_status,
						Utils.addTag(getContext(), vo));
				viewHolder.setText(R.id.txt_remarks, vo.getRemark());
				// The shooter row is shown only to management-app users viewing all data, since
				// local data needs no shooter column.
				if (PrincipalUtils.isLoginAuthorizationIn(getApplication(),
						LoginAuthorization.mgmtApp)) {
					if (dimension.equals("all")) {
						viewHolder.getView(R.id.tr_photo_person).setVisibility(
								View.VISIBLE);
						viewHolder.setText(R.id.txt_photo_person,
								vo.getShooterName());
					} else {
						viewHolder.getView(R.id.tr_photo_person)
								.setVisibility(View.GONE);
					}
				} else {
					viewHolder.getView(R.id.tr_photo_person).setVisibility(
							View.GONE);
				}
			}
		};
	}

	private void initDefaultOrder() {
		OrderButton obDate = (OrderButton) findViewById(R.id.ob_date);
		obDate.orderSelectOn(R.mipmap.arrow_desc);
		obDate.setChecked(true);
		currentOrderButton = obDate;
	}

	/**
	 * A nonzero page equal to loadingPage is already being fetched and is dropped; page 0 is never
	 * dropped, so reloads always go through. Example: with page 2, two last-item events call
	 * loadingData(2); the first sets loadingPage to 2, the second returns.
	 */
	private void loadingData(final int pageNum) {
		if (pageNum != 0 && pageNum == loadingPage) {
			return;
		}
		loadingPage = pageNum;
		LoadInspectionImageListAsyncTask asyncTask = new LoadInspectionImageListAsyncTask(
				this, pageNum, mKeyword, isOnline, mParams, orders);
		asyncTask
				.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadInspectionImageListAsyncTaskResult, InspectionImageVo>(
						this, pageNum) {

					@Override
					public void callback(List<InspectionImageVo> data,
							int syncCount) {
						// The marker is cleared only if no newer request replaced it, so an older
						// callback cannot unblock a page still in flight.
						if (loadingPage == pageNum) {
							loadingPage = -1;
						}
						if (data != null) {
							// Page 0 replaces the rows and sets page to 1; later pages append and
							// add syncCount to page. Example: after page 0, page is 1; loading
							// page 1 with syncCount 1 makes page 2. A null list leaves rows, page
							// and the refresh spinner unchanged.
							if (pageNum == 0) {
								adapter.notifyDataSetChanged(data);
								page = 1;
							} else {
								adapter.addItems(data);
								page += syncCount;
							}
							listView.onRefreshComplete();
							if (data != null) {
								loadErrorViewManager.hide();
							}
							dismissLoading();
						}
					}
				});
		asyncTask.execute();
	}

	private void initParams() {
		Intent intent = getIntent();
		// With intent tag 67 the list is filtered to the one customer whose id and name come from
		// the intent extras; otherwise it opens on a shoot-date range from
		// DateUtils.getFirstSecondOfSevenMonth() up to the last second of today.
		if (intent.getIntExtra("tag", -1) == 67) {
			mParams = new FieldFilterParameter[] { new FieldFilterParameter(
					"customer_name", null,
					intent.getStringExtra("customer_name"), FieldFilter.eq(
							"customer", intent.getStringExtra("customer_id"),
							"i")) };
		} else {
			long firstSeconds = DateUtils.getFirstSecondOfSevenMonth()
					.getTime();
			long lastSeconds = DateUtils.getLastSecondOfToday().getTime();
			mParams = new FieldFilterParameter[] {
					new FieldFilterParameter("shoot_date",
							"shoot_datebegin_date", "本月", FieldFilter.ge(
									"shoot_date", Long.valueOf(firstSeconds))),
					new FieldFilterParameter("shoot_date",
							"shoot_dateend_date", "本月", FieldFilter.le(
									"shoot_date", Long.valueOf(lastSeconds))) };

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patrol_photograph);
		initData();
		initParams();
		initView();
		showLoading();
		loadingData(0);
		// The setting load runs alongside the first page load; each dismisses the loading dialog
		// in its own callback.
		loadSettingDetail(Setting.Code.canAppLocation);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_add:
			// The picked customer opens the editor for a new record with request code 1; a null
			// pick opens nothing.
			selectCustomerManager.show(
					new SelectCustomerFragment.SelectCustomerCallback() {
						@Override
						public boolean callback(Customer customer) {
							if (customer != null) {
								Bundle bundle = new Bundle();
								bundle.putSerializable("customer", customer);
								startActivityForResult(
										EditPatrolPhotographActivity.class,
										bundle, 1);
							}
							return true;
						}
					}, -1, true, allCustomerPermitted);
			break;
		case R.id.photos_online:
			// Flips between online with "all" and offline with "local", then updates the labels
			// and reloads page 0 in the new mode.
			if (isOnline) {
				isOnline = false;
				dimension = "local";
			} else {
				isOnline = true;
				dimension = "all";
			}
			refreshOnlineTitle();
			loadingData(0);
			break;
		case R.id.tv_sync:
			syncData(true);
			break;
		case R.id.ob_screen:
			// The filter screen starts from the current mParams; the list is reloaded only when
			// screenManager.compare reports the chosen filters differ from the current ones.
			screenManager
					.show(LoadInspectionImageFieldFilterParameterListAsyncTask.class,
							mParams, new ScreenFragment.ScreenCallback() {
								@Override
								public void callback(ScreenResult result) {
									if (result != null) {
										if (!screenManager.compare(
												result.getParams(), mParams)) {
											mParams = result.getParams();
											showLoading();
											loadingData(0);
										}
									}
								}
							});
			break;
		// 排序
		case R.id.ob_order:
			// The animation object is created once, on first use, and reused to toggle the order
			// layout.
			if (orderViewAnimation == null) {
				orderViewAnimation = new OrderViewAnimation(orderLayout,
						listView, (OrderButton) v);
			}
			orderViewAnimation.switchVisility();
			break;

		default:
			if (v instanceof OrderButton) {
				changeOrder((OrderButton) v);
			}
			break;
		}
	}

	private void refreshOnlineTitle() {
		// The button shows the mode a tap would switch to, while the subtitle shows the current
		// mode.
		if (dimension.equals("all")) {
			onlineButton.setText(R.string.local);
			titleSmallText.setText("(全部)");
		} else {
			onlineButton.setText(R.string.all);
			titleSmallText.setText("(本地)");
		}
	}

	/**
	 * Syncs the inspection image, detail, customer, image and map location tables, with image file
	 * fields taken from the detail and image tables. showMessage decides whether the loading
	 * dialog is opened and which toasts are shown; the slow-sync message is set either way.
	 */
	public void syncData(final boolean showMessage) {
		if (showMessage) {
			showLoading(R.string.common_sync_data);
		}
		updateLoadingMessage(R.string.common_sync_data_slow);
		SyncAsyncTask syncAsyncTask = new SyncAsyncTask(this,
				TableFieldConfiguration.getImageFileFields(
						"bas_inspection_image_dtl",
						"bas_image"),
				"bas_inspection_image", "bas_inspection_image_dtl",
				"bas_customer", "bas_image",
				"biz_map_location");
		syncAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
			@Override
			public void action(AsyncTaskResult result) {
				switch (result.getStatus()) {
				// Success reloads page 0. Statuses 1, 3 and 8 dismiss loading here, and status 8
				// also shows the login message.
				case AsyncTaskResult.SUCCESS:
					// After a successful sync page 0 is reloaded, and that load's callback
					// dismisses the loading dialog; the unit price scale is reloaded as well.
					if (showMessage) {
						setLoadingMessage(R.string.common_loading);
						ToastUtils.showShort(R.string.sync_success);
					}
					LogUtils.i("静默同步成功");
					loadingData(0);
					FieldLengthLimit.loadUnitPriceScale(getContext());
					break;
				case AsyncTaskResult.ERROR:
					dismissLoading();
					if (showMessage) {
						ToastUtils.showShort(AsyncTaskUtils.getMessageString(
								PatrolPhotographActivity.this, result,
								R.string.toast_sync_fail));
					} else {
						ToastUtils.showShort(AsyncTaskUtils.getMessageString(
								PatrolPhotographActivity.this, result,
								R.string.toast_sync_error));
					}
					break;
				case AsyncTaskResult.ERROR_NETWORK:
					dismissLoading();
					if (showMessage) {
						ToastUtils.showShort(AsyncTaskUtils.getMessageString(
								PatrolPhotographActivity.this, result,
								R.string.toast_network_error));
					} else {
						ToastUtils.showShort(AsyncTaskUtils.getMessageString(
								PatrolPhotographActivity.this, result,
								R.string.toast_sync_error));
					}
					break;
				case AsyncTaskResult.ERROR_UNAUTHENTICATED_API:
					dismissLoading();
					ToastUtils.showShort(AsyncTaskUtils.getMessageString(
							PatrolPhotographActivity.this, result,
							R.string.dialog_login_by_lose_efficacy));
					break;
				}
			}
		});
		syncAsyncTask.execute();
	}

}
