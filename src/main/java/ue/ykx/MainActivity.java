/*
 * Hosts the app's main screen: five bottom tabs (home, customer, order, more, me) swap fragments
 * in one content container, and each tab reconfigures the title bar, the breadcrumb layout and the
 * add, menu and sync buttons. Broadcasts about finished orders are forwarded to the order fragment
 * so that onResume can jump to the order tab. Results from order screens store either a
 * single-order print job or a mixed add-plus-return job. A Bluetooth device is then picked and
 * connected, and the pending job is printed. Two async settings decide whether the add button
 * appears for customers and whether nearby lookup first asks for location permission.
 */
package ue.ykx;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.CustomerSelectType;
import ue.core.biz.entity.MapLocation;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.base.BaseActivity;
import ue.ykx.base.TopMiddlePopup;
import ue.ykx.customer.CustomerFragment;
import ue.ykx.home.HomeSalesmanFragment;
import ue.ykx.logistic_side.HomeLogisticsFragment;
import ue.ykx.me.MeFragment;
import ue.ykx.order.OrderFragment;
import ue.ykx.order.dao.Billing;
import ue.ykx.other.OtherFragment;
import ue.ykx.print.BluetoothListActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.NewLocationUtils;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.PrintManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.UserManager;

/**
 * One onClick handles every tab, customer filter tab and title button registered in initTabs and
 * initButtons, dispatching on view id.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	// 存储手机屏幕的宽度，单位px
	private static int screenWidth;
	// 存储手机屏幕的高度，单位px
	private static int screenHeight;
	// 中间的上拉菜单
	private TopMiddlePopup topMiddlePopup;
	/**
	 * Rebuilt by buildPopupItems each time the popup opens; itemClickListener indexes it by row
	 * position, so its order must match the popup rows.
	 */
	private ArrayList<String> popupItems;

	// 首页
	private HomeSalesmanFragment homeSalesmanFragment;

	/**
	 * Single-order print job, filled in the default branch of onActivityResult and printed once
	 * the printer connects while mixPrintPending is false.
	 */
	private OrderVo printOrder;
	private List<OrderDtlVo> printOrderDtls;
	private List<Billing> printBillings;

	// 添加订单的订单详情
	private List<OrderDtlVo> addOrderDtls;
	// 添加订单的billing
	private List<Billing> addBillings;
	// 退货订单的订单详情
	private List<OrderDtlVo> returnOrderDtls;
	// 退货订单的billing
	private List<Billing> returnBillings;

	/**
	 * The add and return orders of a mixed print job, printed together by printMixOrder when
	 * mixPrintPending is true.
	 */
	private OrderVo addOrder;
	private OrderVo returnOrder;

	/**
	 * Decides which stored job the printer-connect callback prints; it is assigned after the
	 * picker is launched in onActivityResult.
	 */
	private boolean mixPrintPending = false;

	/**
	 * Static handle to the live main screen, set in onCreate and cleared in onDestroy only when it
	 * still points to the instance being destroyed.
	 */
	public static Activity INSTANCE;

	private ImageView findNearbyButton;// 查找附近的客户
	private TextView currentCustomerTab;// 我的客户
	private TextView allTab;// 所有
	private TextView nearbyTab;// 附近

	private NewLocationUtils locationUtils;
	/**
	 * Stays false until the canAppLocation setting loads; it only gates the permission request in
	 * the nearby tab, not the location start itself.
	 */
	private boolean locationAllowed = false;

	private ImageView mainMenuButton;

	/**
	 * Fragment currently shown in layout_content; switchFragment compares against it to skip no-op
	 * switches, and setTitle reads it.
	 */
	private Fragment currentFragment;
	public OrderFragment mOrderFragment;

	private CustomerFragment customerFragment;
	private OtherFragment otherFragment;
	private MeFragment meFragment;

	private FragmentManager fragmentManager;

	/**
	 * Filled from the allowSalesmanToCudCustomer setting, default false; controls the add button
	 * on the customer tab.
	 */
	private boolean allowSalesmanCudCustomer;
	private ImageView addButton;
	private HomeLogisticsFragment logisticsFragment;

	/**
	 * Pushed by the home fragment's callback; while true, back closes the right-hand panel instead
	 * of exiting.
	 */
	private boolean isShowingRightFragment = false;
	private boolean isEditingFunctions = false;

	private TextView syncTab;// 同步
	private TextView temporaryTab;// 暂存
	/**
	 * Toggled by the temporary tab; in temporary mode the title reads temporary and the tab's
	 * label reads order, so the label always names the mode a click switches to.
	 */
	private boolean isTemporaryMode = false;

	private TextView orderTab;
	private TextView homeTab;
	private TextView customerTab;
	private TextView otherTab;
	private TextView meTab;
	private RelativeLayout titleLayout;

	private List<RoleAppPermission> rolePermissions;

	private int selectedIndex = -1;
	/**
	 * True while a nearby-customer location fix is in progress; cleared by either location
	 * callback or by picking the all or my-customer tab.
	 */
	private boolean locating = false;

	private View tagLayout;

	private LoadErrorViewManager loadErrorViewManager;

	/**
	 * Starts at 0, so the first back press is always more than 2000 ms later and only shows the
	 * toast.
	 */
	private long lastBackPressTime = 0l;

	/**
	 * Set from outside through setReturnToHomePage; onBackPressed calls it without a null check,
	 * so it must be set before the right panel can be reported as showing.
	 */
	private ReturnToHomePage returnToHomePage;

	/**
	 * Set through setCancelEditFunctions and called without a null check whenever the home screen
	 * reports edit mode.
	 */
	private CancelEditFunctions cancelEditFunctions;

	/**
	 * Set through setFragmentChangeListener and called on every effective switchFragment, so it
	 * must be set before the first tab switch.
	 */
	private FragmentChangeListener fragmentChangeListener;

	/**
	 * Handles the five actions registered in initBroadcast; order results go to mOrderFragment
	 * only while one of the listed fragments is visible.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A mixed add-plus-return result arrives as a list under "serializable" and is
			// accepted only while the customer fragment is visible.
			if ("ue.ykx.broadcast.order.mix.finish".equals(intent.getAction())
					&& customerFragment.isVisible()) {
				List<OrderVo> orderVos = (List<ue.core.biz.vo.OrderVo>) intent
						.getSerializableExtra("serializable");
				if (orderVos.size() > 0) {
					mOrderFragment.setNewOrder(orderVos);
				}
			} else if ("ue.ykx.broadcast.order.finish".equals(intent.getAction())
					&& (customerFragment.isVisible() || homeSalesmanFragment.isVisible() || otherFragment
							.isVisible())) {
				// A single finished order is accepted while the customer, home or other fragment
				// is visible; a null extra is ignored.
				OrderVo order = (OrderVo) intent.getSerializableExtra("serializable");
				if (order != null) {
					mOrderFragment.setNewOrder(order);
				}
			} else if ("ue.ykx.broadcast.switch.all.customer".equals(intent.getAction())
					&& customerFragment.isVisible()) {
				// Only changes tab colours and selection; unlike a click on the all tab, no
				// customer data is reloaded here.
				selectTabs(allTab, currentCustomerTab, nearbyTab, R.drawable.btn_selector_right);
			}
			// Each of the three if chains is evaluated independently for every intent, so the
			// switch-to-all branch, which is repeated in each chain, re-applies the same
			// selection.
			if ("ue.ykx.broadcast.add.order.finish".equals(intent.getAction())
					&& customerFragment.isVisible()) {
				// Orders created from the add flow use the "add_serializable" extra key.
				OrderVo order = (OrderVo) intent.getSerializableExtra("add_serializable");
				if (order != null) {
					mOrderFragment.setNewOrder(order);
				}
			} else if ("ue.ykx.broadcast.switch.all.customer".equals(intent.getAction())
					&& customerFragment.isVisible()) {
				selectTabs(allTab, currentCustomerTab, nearbyTab, R.drawable.btn_selector_right);
			}
			if ("ue.ykx.broadcast.return.order.finish".equals(intent.getAction())
					&& customerFragment.isVisible()) {
				// Orders created from the return flow use the "return_serializable" extra key.
				OrderVo order = (OrderVo) intent.getSerializableExtra("return_serializable");
				if (order != null) {
					mOrderFragment.setNewOrder(order);
				}
			} else if ("ue.ykx.broadcast.switch.all.customer".equals(intent.getAction())
					&& customerFragment.isVisible()) {
				selectTabs(allTab, currentCustomerTab, nearbyTab, R.drawable.btn_selector_right);
			}
		}
	};

	/**
	 * Passes the chosen popup label to the customer fragment as its menu type, replays a click on
	 * the menu button into that fragment, then closes the popup.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			customerFragment.setMenuType(popupItems.get(position));
			customerFragment.onClick(mainMenuButton);
			topMiddlePopup.dismiss();
		}
	};

	/**
	 * switch fragment
	 * 
	 * @param target
	 */
	private void switchFragment(Fragment target) {
		// Returning early when the target is already current prevents hiding and re-showing the
		// same fragment and sending redundant broadcasts.
		if (null == target || target.equals(currentFragment)) {
			return;
		}
		// 判断fragment是否是 首页 或者其他
		if (target == homeSalesmanFragment) {
			// 设置fragment是首页(1)还是其他页(0)
			fragmentChangeListener.fragmentChange(1);
		} else {
			fragmentChangeListener.fragmentChange(0);
		}

		// Every switch uses a fresh transaction: hide the old fragment, then add or show the
		// target.
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		// hide current fragment
		if (currentFragment != null) {
			fragmentTransaction.hide(currentFragment);
			// The hide broadcast is sent as soon as the hide is queued, before the transaction
			// commits.
			BroadcastManager.sendHideFragmentBroadcast(currentFragment);
		}

		// switch to target fragment
		if (fragmentManager.findFragmentByTag(target.getClass().getName()) == null) {
			// lazy load
			fragmentTransaction.add(R.id.layout_content, target, target.getClass().getName());
		} else {
			// Fragments are tagged by class name; a first visit adds the target without a show
			// broadcast, and later visits show it and broadcast.
			fragmentTransaction.show(target);
			BroadcastManager.sendShowFragmentBroadcast(target);
		}

		// update current fragment
		currentFragment = target;
		// Allows the commit even after state has been saved, so a switch made then may be lost if
		// the activity is recreated.
		fragmentTransaction.commitAllowingStateLoss();
		// Must follow the assignment of currentFragment, because title visibility is decided from
		// it.
		setTitle();
	}

	/**
	 * highlight the selected tab
	 * 
	 * @param viewTab
	 */
	private void highlightTab(TextView viewTab) {
		// Resets all five tabs to grey with "off" icons, then applies the selected tab's colour,
		// icon and title-bar controls; any exception is printed and swallowed, which can leave the
		// tabs half updated.
		try {
			Resources resources = getResources();
			// set all tab as normal
			homeTab.setTextColor(resources.getColor(R.color.gray_text));
			customerTab.setTextColor(resources.getColor(R.color.gray_text));
			orderTab.setTextColor(resources.getColor(R.color.gray_text));
			otherTab.setTextColor(resources.getColor(R.color.gray_text));
			meTab.setTextColor(resources.getColor(R.color.gray_text));

			homeTab.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_home_off, 0, 0);
			customerTab.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_customer_off, 0, 0);
			orderTab.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_order_off, 0, 0);
			otherTab.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_other_off, 0, 0);
			meTab.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_me_off, 0, 0);

			// show the selected tab
			viewTab.setTextColor(getResources().getColor(R.color.main_color));
			// Sync and temporary are hidden for every tab and shown again only in the order case.
			syncTab.setVisibility(View.GONE);
			temporaryTab.setVisibility(View.GONE);

			// An id matching none of the cases gets only the colour change above.
			switch (viewTab.getId()) {
			// The customer tab shows the breadcrumb layout and the centre menu button instead of
			// the title.
			case R.id.tv_customer:
				// 如果显示 客户fragment 也就是客户tab 时 设置顶部的面包屑为可见
				tagLayout.setVisibility(View.VISIBLE);
				setTitleVisibility(View.GONE);
				customerTab.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_customer_on, 0, 0);

				// The add button follows the last loaded setting, which is false until loadSetting
				// reports otherwise.
				if (allowSalesmanCudCustomer) {
					addButton.setVisibility(View.VISIBLE);
				} else {
					addButton.setVisibility(View.INVISIBLE);
				}
				mainMenuButton.setVisibility(View.VISIBLE);
				break;
			case R.id.tv_home:
				// tab栏 隐藏 中部面包屑
				tagLayout.setVisibility(View.GONE);
				findNearbyButton.setVisibility(View.GONE);
				setTitleVisibility(View.VISIBLE);
				setTitle(R.string.home);
				// tab栏 文字图片都是选中
				homeTab.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_home_on, 0, 0);
				addButton.setVisibility(View.INVISIBLE);
				mainMenuButton.setVisibility(View.GONE);
				break;
			// The order tab is the only one that shows sync and temporary and always shows the add
			// button.
			case R.id.tv_order:
				// tab栏显示 同步 和暂存
				tagLayout.setVisibility(View.GONE);
				setTitleVisibility(View.VISIBLE);
				findNearbyButton.setVisibility(View.GONE);
				syncTab.setVisibility(View.VISIBLE);
				temporaryTab.setVisibility(View.VISIBLE);
				// 判断当前是订单还是暂存状态
				if (isTemporaryMode) {
					temporaryTab.setText(R.string.order);
					setTitle(R.string.temporary);
				} else {
					temporaryTab.setText(R.string.temporary);
					setTitle(R.string.order);
				}
				orderTab.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_order_on, 0, 0);
				addButton.setVisibility(View.VISIBLE);
				mainMenuButton.setVisibility(View.GONE);
				break;
			case R.id.tv_other:
				tagLayout.setVisibility(View.GONE);
				findNearbyButton.setVisibility(View.GONE);
				setTitleVisibility(View.VISIBLE);
				setTitle(R.string.common_more);
				otherTab.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_other_on, 0, 0);
				addButton.setVisibility(View.INVISIBLE);
				mainMenuButton.setVisibility(View.GONE);
				break;
			case R.id.tv_me:
				tagLayout.setVisibility(View.GONE);
				findNearbyButton.setVisibility(View.GONE);
				setTitleVisibility(View.VISIBLE);
				setTitle(R.string.common_me);
				meTab.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_me_on, 0, 0);
				addButton.setVisibility(View.INVISIBLE);
				mainMenuButton.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The first view becomes selected with main_text colour, and the other two are deselected with
	 * main_color; the last parameter is not read.
	 */
	private void selectTabs(TextView one, TextView two, TextView three, int resType) {
		one.setTextColor(getColorValue(R.color.main_text));
		one.setSelected(true);

		two.setTextColor(getColorValue(R.color.main_color));
		two.setSelected(false);

		three.setTextColor(getColorValue(R.color.main_color));
		three.setSelected(false);
	}

	/**
	 * 加载配置
	 * 
	 * @param code
	 */
	private void loadSetting(final Setting.Code code) {
		// Loads one setting asynchronously; the callback applies it to the field and add button
		// matching the code, reports failures, and always ends by dismissing the loading view.
		LoadSettingDetailAsyncTask task = new LoadSettingDetailAsyncTask(this, code);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {

			@Override
			public void action(LoadSettingDetailAsyncTaskResult result) {
				if (null != result) {
					switch (result.getStatus()) {
					case AsyncTaskResult.SUCCESS:
						Setting setting = result.getSetting();
						// Only the two codes requested by this class change state; any other code
						// is accepted and ignored.
						switch (code) {
						case allowSalesmanToCudCustomer:
							if (setting != null) {
								// A missing or unreadable value falls back to false, so the add
								// button is hidden.
								allowSalesmanCudCustomer = setting.getBooleanValue(false);
								if (allowSalesmanCudCustomer) {
									addButton.setVisibility(View.VISIBLE);
								} else {
									addButton.setVisibility(View.INVISIBLE);
								}
							}
							break;
						case canAppLocation:
							if (setting != null) {
								locationAllowed = setting.getBooleanValue(false);
							}
							break;
						default:
							break;
						}
						break;
					default:
						// 异常处理
						AsyncTaskUtils.handleMessage(MainActivity.this, result, 6);
						break;
					}
				} else {
					ToastUtils.showShort(AsyncTaskUtils.getMessageString(MainActivity.this, null,
							R.string.loading_user_fail));
				}
				// Runs on every path: null result, failure or success.
				dismissLoading();
			}
		});
		task.execute();
	}

	/**
	 * 处理弹窗
	 * 
	 * @param popType
	 */
	private void showPopup(int popType) {
		// Creates a new popup on each call with freshly built items and the screen size measured
		// in getScreenPixels; popType is passed through unchanged.
		topMiddlePopup = new TopMiddlePopup(MainActivity.this, screenWidth, screenHeight, itemClickListener,
				buildPopupItems(), popType);
	}

	private void initBroadcast() {
		// Registers one receiver for all five actions; onDestroy unregisters the same receiver.
		BroadcastManager.registerReceiver(broadcastReceiver, "ue.ykx.broadcast.order.mix.finish",
				"ue.ykx.broadcast.order.finish", "ue.ykx.broadcast.add.order.finish",
				"ue.ykx.broadcast.return.order.finish",
				"ue.ykx.broadcast.switch.all.customer");
	}

	private void initData() {
		locationUtils = new NewLocationUtils(this);
		rolePermissions = PrincipalUtils.getRoleAppPermissionList();
	}

	private void initEvent() {
		// Both outcomes clear locating; only success passes the fix to the customer fragment to
		// list nearby customers.
		locationUtils.setCallback(new NewLocationUtils.LocationCallback() {

			/*
			 * 定位失败
			 */
			@Override
			public void failed() {
				ToastUtils.showLocation("定位失败,无法获取当前位置信息,请检查是否已打开GPS");
				locating = false;
			}

			/*
			 * 定位成功
			 * 
			 * @param location
			 * 
			 * @param mapLocation
			 */
			@Override
			public void succeed(BDLocation location, MapLocation mapLocation) {
				customerFragment.getNearbyCustomers(location);
				locating = false;
			}
		});
	}

	private void initTitle() {
		titleLayout = (RelativeLayout) findViewById(R.id.title_main);
	}

	/**
	 * The error view manager and all header and tab views must exist before initFragments, because
	 * it calls highlightTab and setTitle and passes loadErrorViewManager to the home fragment.
	 */
	private void initView() {
		loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.layout_main));
		initTitle();
		initTagView();
		initTabs();
		initButtons();
		initFragments();
	}

	private void initTagView() {
		tagLayout = findViewById(R.id.layout_tag);
	}

	private void initTabs() {
		// 同步
		syncTab = (TextView) findViewById(R.id.tv_sync);
		syncTab.setOnClickListener(this);
		// 暂存
		temporaryTab = (TextView) findViewById(R.id.tv_temporary);
		temporaryTab.setOnClickListener(this);
		// 订单
		orderTab = (TextView) findViewById(R.id.tv_order);
		orderTab.setOnClickListener(this);
		// 首页
		homeTab = (TextView) findViewById(R.id.tv_home);
		homeTab.setOnClickListener(this);
		// 客户
		customerTab = (TextView) findViewById(R.id.tv_customer);
		customerTab.setOnClickListener(this);
		// 更多
		otherTab = (TextView) findViewById(R.id.tv_other);
		otherTab.setOnClickListener(this);
		// 我的
		meTab = (TextView) findViewById(R.id.tv_me);
		meTab.setOnClickListener(this);

		// 我的客户
		currentCustomerTab = (TextView) findViewById(R.id.tv_the_current);
		currentCustomerTab.setOnClickListener(this);
		// 所有
		allTab = (TextView) findViewById(R.id.tv_all);
		allTab.setOnClickListener(this);
		// 附近
		nearbyTab = (TextView) findViewById(R.id.tv_nearby);
		nearbyTab.setOnClickListener(this);

	}

	private void initButtons() {
		// 新增
		addButton = (ImageView) findViewById(R.id.iv_add);
		addButton.setOnClickListener(this);
		// 中部的菜单切换
		mainMenuButton = (ImageView) findViewById(R.id.iv_main_menu);
		mainMenuButton.setOnClickListener(this);
		// 查找附近的客户
		findNearbyButton = (ImageView) findViewById(R.id.iv_find_nearby_customers);
		findNearbyButton.setOnClickListener(this);
		// Hidden at start; highlightTab hides it again on every tab except customer, which leaves
		// it unchanged.
		findNearbyButton.setVisibility(View.GONE);
	}

	/**
	 * Obtains each tab fragment through getFragment and runs removeFragment on the five tab
	 * fragments. It then replaces layout_content with the home fragment under its class-name tag,
	 * the same tag switchFragment looks up, all in one transaction.
	 */
	private void initFragments() {
		fragmentManager = getFragmentManager();

		// begin transaction
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		// lazy load fragments
		homeSalesmanFragment = (HomeSalesmanFragment) getFragment(HomeSalesmanFragment.class);
		// 回调 用来判断当前是否显示右侧的fragment
		homeSalesmanFragment.setIsShowingRightFragmentInterface(new HomeSalesmanFragment.IsShowingRightFragment() {

			@Override
			public void isShowing(boolean isShowingRightFragment) {
				MainActivity.this.isShowingRightFragment = isShowingRightFragment;
			}
		});

		// 回调 用来判断首页是否处于编辑状态
		homeSalesmanFragment.setIsEditingFunctionsInterface(new HomeSalesmanFragment.IsEditingFunctions() {

			@Override
			public void isEditing(boolean isEditingFunction) {
				MainActivity.this.isEditingFunctions = isEditingFunction;
			}
		});
		logisticsFragment = (HomeLogisticsFragment) getFragment(HomeLogisticsFragment.class);
		customerFragment = (CustomerFragment) getFragment(CustomerFragment.class);
		mOrderFragment = (OrderFragment) getFragment(OrderFragment.class);
		otherFragment = (OtherFragment) getFragment(OtherFragment.class);
		meFragment = (MeFragment) getFragment(MeFragment.class);

		removeFragment(fragmentTransaction, homeSalesmanFragment);
		removeFragment(fragmentTransaction, customerFragment);
		removeFragment(fragmentTransaction, mOrderFragment);
		removeFragment(fragmentTransaction, otherFragment);
		removeFragment(fragmentTransaction, meFragment);

		fragmentTransaction.replace(R.id.layout_content, homeSalesmanFragment, homeSalesmanFragment.getClass()
				.getName());
		// Set directly so that switchFragment treats home as already shown and the following
		// setTitle hides the title bar.
		currentFragment = homeSalesmanFragment;
		highlightTab(homeTab);
		setTitle();
		// commit transaction
		fragmentTransaction.commitAllowingStateLoss();

		// 设置fragment加载view
		homeSalesmanFragment.getLoadErrorViewManager(loadErrorViewManager);
	}

	/**
	 * Builds the popup labels, always eight of them. The first two depend on whether a last
	 * warehouse is stored: with one, position 0 is "本车进销存"; without one, position 0 is "车销日报". The
	 * remaining six labels are fixed.
	 */
	private ArrayList<String> buildPopupItems() {
		popupItems = new ArrayList<String>();
		// 根据仓库是否为空 加载弹窗内容
		if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))) {
			// add window items
			popupItems.add("本车进销存");
			popupItems.add("车销日报");
		} else {
			popupItems.add("车销日报");
			popupItems.add("访销日报");
		}
		popupItems.add("逾期应收");
		popupItems.add("出货汇总");
		popupItems.add("收款汇总");
		popupItems.add("出库应收汇总");
		popupItems.add("商品销售汇总");
		popupItems.add("业务设置");
		return popupItems;
	}

	/**
	 * The no-argument overload only toggles the title bar: it is hidden for the home and logistics
	 * fragments and shown for all others.
	 */
	private void setTitle() {
		// 首页和物流首页不显示标题
		if (currentFragment == homeSalesmanFragment || currentFragment == logisticsFragment) {
			titleLayout.setVisibility(View.GONE);
		} else {
			titleLayout.setVisibility(View.VISIBLE);
		}
	}

	private void startLocation() {
		locationUtils.start();
	}

	public void exit() {
		// Needs two presses within 2000 ms. For example, with lastBackPressTime 10000, a press at
		// 11500 gives 1500 and exits, while a press at 12500 gives 2500, shows the toast again and
		// restarts the window.
		if (System.currentTimeMillis() - lastBackPressTime > 2000) {
			ToastUtils.showLong("再按一次退出程序");
			lastBackPressTime = System.currentTimeMillis();
		} else {
			this.finish();

			// Ends the whole process right after finishing this activity.
			System.exit(0);

		}
	}

	/*
	 * 获取屏幕分辨率
	 */
	public void getScreenPixels() {
		// Stores the default display size in the static fields that showPopup passes to
		// TopMiddlePopup.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PrintManager.REQUEST_ENABLE_BT:// 打开蓝牙
			if (resultCode == RESULT_OK) {
				// After Bluetooth is enabled, the device picker is opened with the connect request
				// code so its result comes back to the next case.
				startActivityForResult(BluetoothListActivity.class, PrintManager.REQUEST_CONNECT_DEVICE);
			} else {
				ToastUtils.showShort(R.string.bluetooth_open_failed);
			}
			break;
		case PrintManager.REQUEST_CONNECT_DEVICE:// 选择打印机
			if (resultCode == Activity.RESULT_OK && data != null) {
				String address = data.getExtras().getString(BluetoothListActivity.EXTRA_DEVICE_ADDRESS);
				showLoading(R.string.connecting_device);
				// The callback prints only on a successful connection, but dismisses the loading
				// view either way.
				PrintManager.connect(address, new PrintManager.PrintCallback() {

					@Override
					public void callback(boolean isSuccess) {
						if (isSuccess) {
							// When both detail lists are non-empty they are printed directly;
							// otherwise details are rebuilt from the stored billings with
							// getBillingParameter before printing.
							if (mixPrintPending) {
								// 选中多商品
								if (CollectionUtils.isNotEmpty(addOrderDtls)
										&& CollectionUtils.isNotEmpty(returnOrderDtls)) {
									if (addOrder != null && returnOrder != null) {
										// Customer details are loaded only when both orders exist,
										// but printMixOrder is called regardless.
										PrintManager.loadCustomerDetails(addOrder.getCustomer());
									}
									PrintManager.printMixOrder(addOrder, addOrderDtls, returnOrder, returnOrderDtls);// 打印多商品订单
								} else {// 打印billing单
									addOrderDtls = OrderUtils.getBillingParameter(addBillings);
									returnOrderDtls = OrderUtils.getBillingParameter(returnBillings);
									// 打印前去查出客户信息
									if (addOrder != null & returnOrder != null) {
										PrintManager.loadCustomerDetails(addOrder.getCustomer());
									}
									PrintManager.printMixOrder(addOrder, addOrderDtls, returnOrder, returnOrderDtls);// 打印多商品订单
								}
							}
							// Written as a second if, not an else; because the mix branch leaves
							// mixPrintPending unchanged, exactly one of the two branches runs.
							if (!mixPrintPending) {
								if (CollectionUtils.isNotEmpty(printOrderDtls)) {
									if (printOrder != null) {
										PrintManager.loadCustomerDetails(printOrder.getCustomer());
									}
									PrintManager.printOrder(printOrder, printOrderDtls);
								} else {// 打印billing单
									// Without order details, the single job's lines come from its
									// billings.
									printOrderDtls = OrderUtils.getBillingParameter(printBillings);
									// 打印前去查出客户信息
									if (printOrder != null) {
										PrintManager.loadCustomerDetails(printOrder.getCustomer());
									}
									PrintManager.printOrder(printOrder, printOrderDtls);
								}
							}
						}
						dismissLoading();
					}
				});
			}
			break;
		case 124:
			// Looks up the fragment by the home fragment's tag and forwards the result to it
			// unchanged.
			Fragment fragment = fragmentManager.findFragmentByTag(homeSalesmanFragment.getTag().toString());
			fragment.onActivityResult(requestCode, resultCode, data);
			break;
		default:// 处理订单fragment
			// Reads both possible print jobs from the returned intent and from YkxApplication;
			// each job is launched only if its own conditions hold.
			if (resultCode == RESULT_OK && data != null) {
				boolean printContinue = data.getBooleanExtra("is_print", false);
				printOrder = (OrderVo) data.getSerializableExtra("serializable");
				printOrderDtls = (List<OrderDtlVo>) data.getSerializableExtra("order_dtls");

				YkxApplication application = (YkxApplication) getApplication();
				printBillings = application.getBillingsList();
				// 删除内存记录
				application.setBillingsList(null);

				// A single job needs the print flag, a non-null order, and either detail lines or
				// billings.
				if (printContinue && printOrder != null
						&& (CollectionUtils.isNotEmpty(printOrderDtls) || CollectionUtils.isNotEmpty(printBillings))) {
					// Marking the order as new lets onResume switch to the order tab after this
					// result.
					mOrderFragment.setNewOrder(printOrder);
					if (mOrderFragment.isVisible()) {
						mOrderFragment.onActivityResult(requestCode, resultCode, data);
					}
					startActivityForResult(BluetoothListActivity.class, PrintManager.REQUEST_CONNECT_DEVICE);
					// Set after the picker is launched; if the mix condition below also holds, it
					// is overwritten with true.
					mixPrintPending = false;
				}

				addOrder = (OrderVo) data.getSerializableExtra("add_serializable");
				returnOrder = (OrderVo) data.getSerializableExtra("return_serializable");

				// Only the add and return billing lists are cleared below; these detail lists are
				// read from the application as they are.
				addOrderDtls = application.getAddOrderDtlVoList();
				returnOrderDtls = application.getReturnOrderDetailsList();

				addBillings = application.getAddBillingsList();
				returnBillings = application.getReturnBillingsList();

				application.setAddBillingsList(null);
				application.setReturnBillingsList(null);

				// A mix job needs the print flag and, for both the add and the return order, the
				// order itself plus detail lines or billings. If the single and mix conditions
				// both hold, the picker is launched twice and mixPrintPending ends true, so the
				// mix job is printed.
				if (printContinue
						&& addOrder != null
						&& (CollectionUtils.isNotEmpty(addOrderDtls) || CollectionUtils.isNotEmpty(addBillings))
						&& returnOrder != null
						&& (CollectionUtils.isNotEmpty(returnOrderDtls) || CollectionUtils.isNotEmpty(returnBillings))) {
					List<OrderVo> orderVos = new ArrayList<OrderVo>();
					orderVos.add(addOrder);
					orderVos.add(returnOrder);
					mOrderFragment.setNewOrder(orderVos);
					if (mOrderFragment.isVisible()) {
						mOrderFragment.onActivityResult(requestCode, resultCode, data);
					}
					startActivityForResult(BluetoothListActivity.class, PrintManager.REQUEST_CONNECT_DEVICE);
					mixPrintPending = true;
				}
			}
			break;
		}
	}

	@Override
	public void onBackKey() {
		if (moveTaskToBack(false)) {
			UserManager.setIsExit(false);
		} else {
			super.onBackKey();
		}
	}

	@Override
	public void onBackPressed() {

		// 判断 是否编辑的是首页
		if (isEditingFunctions) {
			cancelEditFunctions.cancel();
			isEditingFunctions = false;
		} else if (isShowingRightFragment) {
			// Passing through the customer fragment makes the home switch take effect even when
			// home is already current. The home fragment is hidden and shown again, sending the
			// hide and show broadcasts and fragmentChange(0) then fragmentChange(1).
			returnToHomePage.returnBackPressed(true);
			isShowingRightFragment = false;
			switchFragment(customerFragment);
			highlightTab(homeTab);
			switchFragment(homeSalesmanFragment);

		} else if (customerFragment != null && customerFragment.isVisible()
				&& customerFragment.getIsShowScreenFragment()) {
			super.onBackPressed();
		} else if (mOrderFragment != null && mOrderFragment.isVisible() && mOrderFragment.getIsShowScreenFragment()) {
			super.onBackPressed();
		} else if (mOrderFragment != null && mOrderFragment.isVisible()
				&& mOrderFragment.getIsShowSelectCustomerFragment()) {
			super.onBackPressed();
		} else {
			this.exit();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_all:// 所有客户
			// Reloads all customers and stops any nearby lookup still running.
			selectTabs(allTab, nearbyTab, currentCustomerTab, -1);
			customerFragment.showLoading();
			// mParams is cleared before each of these reloads.
			customerFragment.mParams = null;
			customerFragment.loadingData(CustomerSelectType.all);
			locationUtils.stop();
			locating = false;
			break;
		case R.id.tv_customer:// 客户的tab
			// The setting is reloaded on every visit so the add button reflects the latest value,
			// after highlightTab has set it from the previous one.
			loadSetting(Setting.Code.allowSalesmanToCudCustomer);
			highlightTab(customerTab);
			switchFragment(customerFragment);
			break;
		case R.id.tv_temporary:// 暂存
			// Flips the mode, updates the title and label, then forwards the same click to the
			// order fragment.
			if (isTemporaryMode) {
				isTemporaryMode = false;
				setTitle(R.string.order);
				temporaryTab.setText(R.string.temporary);
			} else {
				isTemporaryMode = true;
				setTitle(R.string.temporary);
				temporaryTab.setText(R.string.order);
			}
			mOrderFragment.onClick(v);
			break;
		case R.id.iv_add:// 新增按钮
			// The add button serves two tabs: the customer fragment takes the click when visible,
			// and otherwise the order fragment does.
			if (customerFragment.isVisible()) {
				customerFragment.onClick(v);
			} else {
				mOrderFragment.onClick(v);
			}
			break;
		case R.id.tv_sync:// 同步订单
			mOrderFragment.onClick(v);
			break;
		case R.id.tv_the_current:// 我的客户
			selectTabs(currentCustomerTab, nearbyTab, allTab, -1);
			customerFragment.showLoading();
			customerFragment.mParams = null;
			customerFragment.loadingData(CustomerSelectType.customerVisit); // 加载我的客户
			locationUtils.stop();
			locating = false;
			break;
		case R.id.tv_nearby:// 附近的客户
			// Lists all customers first; startLocation then runs whether or not the permission
			// request was made, and a successful fix replaces the list with nearby customers.
			selectTabs(nearbyTab, allTab, currentCustomerTab, -1);
			customerFragment.mParams = null;
			customerFragment.loadingData(CustomerSelectType.all);
			if (locationAllowed) {
				// Used to get location permissions
				fineLocationPermissions();
			}
			startLocation();
			locating = true;
			break;
		case R.id.tv_home:
			highlightTab(homeTab);// 选中首页的tab
			switchFragment(homeSalesmanFragment);// 加载首页
			break;
		case R.id.tv_order:// 订单
			highlightTab(orderTab);
			// 加载订单的fragment
			switchFragment(mOrderFragment);
			break;
		case R.id.tv_other:// 更多
			highlightTab(otherTab);
			switchFragment(otherFragment);
			// The other fragment is refreshed after every switch to it, including the first lazy
			// add.
			otherFragment.refreshView();
			break;
		case R.id.tv_me:// 我
			highlightTab(meTab);
			switchFragment(meFragment);
			break;
		case R.id.iv_main_menu:
			// The click is forwarded to the customer fragment before a new popup of type 1 is
			// built and anchored under the button.
			customerFragment.onClick(v);
			showPopup(1);
			topMiddlePopup.show(v);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initData creates locationUtils before initEvent sets its callback,
		// initView builds the fragments used by the receiver and the handlers, and getScreenPixels
		// fills the sizes before any popup can open.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		INSTANCE = this;
		initBroadcast();
		initData();
		initView();
		initEvent();
		getScreenPixels();

		// Both settings load in parallel, and each callback dismisses the loading view on its own.
		loadSetting(Setting.Code.allowSalesmanToCudCustomer);
		loadSetting(Setting.Code.canAppLocation);
		// 打开手机的写入文件权限
		this.writeExternalStoragePermissions();
		// 检查更新
		check4Update(this, false);
		FieldLengthLimit.loadUnitPriceScale(this);

	}

	@Override
	protected void onDestroy() {
		// An older instance being destroyed after a newer one was created does not clear the newer
		// reference.
		if (INSTANCE == this) {
			INSTANCE = null;
		}
		super.onDestroy();
		// The receiver registered in onCreate is removed here, after the superclass teardown.
		BroadcastManager.unregisterReceiver(broadcastReceiver);
	}

	@Override
	protected void onResume() {
		// An activity result is delivered before onResume, so a new order stored there makes the
		// order tab open as the screen returns.
		super.onResume();
		// 有新订单时切换到订单页
		if (mOrderFragment.getNewOrder() != null || mOrderFragment.getNewOrders() != null) {
			highlightTab(orderTab);
			switchFragment(mOrderFragment);
		}
	}

	/**
	 * 回首页的接口
	 */
	public interface ReturnToHomePage {
		/**
		 * Called from onBackPressed with true when back closes the home right panel.
		 */
		void returnBackPressed(boolean isRefresh);
	}

	/**
	 * 设置回首页的回调
	 * 
	 * @param returnToHomePage
	 */
	public void setReturnToHomePage(ReturnToHomePage returnToHomePage) {
		this.returnToHomePage = returnToHomePage;
	}

	/**
	 * 取消编辑首页的接口
	 */
	public interface CancelEditFunctions {
		/**
		 * Called from onBackPressed when the home screen reports edit mode.
		 */
		void cancel();
	}

	/**
	 * 取消编辑首页的回调
	 */
	public void setCancelEditFunctions(CancelEditFunctions cancelEditFunctions) {
		this.cancelEditFunctions = cancelEditFunctions;
	}

	/**
	 * fragment的改变事件
	 */
	public interface FragmentChangeListener {
		/**
		 * Receives 1 when the target fragment is home and 0 for any other target, before the
		 * transaction is built.
		 */
		void fragmentChange(int page);
	}

	/**
	 * fragment的改变事件
	 */
	public void setFragmentChangeListener(FragmentChangeListener fragmentChangeListener) {
		// Must be called before the first tab switch, since switchFragment calls the listener
		// unconditionally.
		this.fragmentChangeListener = fragmentChangeListener;
	}
}
