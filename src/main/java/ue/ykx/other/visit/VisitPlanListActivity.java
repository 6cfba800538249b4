/*
 * Shows a paged list of customer visit plans and reloads it whenever the search keyword, filter
 * parameters or sort order change. Every load goes through loadingData. Page 0 replaces the
 * adapter contents, and any later page is appended and advances the shared page counter, while
 * loadingMore stops a second later-page request from starting. Tapping a row opens the route or
 * customer visit screen for that plan. The add button opens a popup for picking a new visit type.
 * A RESULT_OK return from either screen reloads page 0.
 */
package ue.ykx.other.visit;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadCustomerVisitFieldFilterParameterListAsyncTask;
import ue.core.bas.asynctask.LoadCustomerVisitListAsyncTask;
import ue.core.bas.asynctask.result.LoadCustomerVisitListAsyncTaskResult;
import ue.core.bas.entity.CustomerVisit;
import ue.core.bas.vo.CustomerVisitVo;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.base.TopMiddlePopup;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

/**
 * 拜访计划列表
 */
public class VisitPlanListActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * 屏幕宽度
	 */
	private static int screenWidth;
	
	/**
	 * 屏幕高度
	 */
	private static int screenHeight;
	
	/**
	 * 回访类型
	 */
	private TopMiddlePopup visitTypePopup;
	
	/**
	 * 回访类型列表
	 */
	private ArrayList<String> visitTypeItems;
	/**
	 * 加载异常管理器
	 */
	private LoadErrorViewManager loadErrorViewManager;
	/**
	 * 筛选器管理器
	 */
	private ScreenManager screenManager;
	/**
	 * 编辑状态管理器
	 */
	private EditStatusManager editStatusManager;
	/**
	 * 排序布局视图
	 */
	private View orderLayoutView;
	/**
	 * 排序动画帮助类
	 */
	private OrderViewAnimation orderViewAnimation;
	/**
	 * 当前选中的orderButton
	 */
	private OrderButton currentOrderButton;
	/**
	 * 当前的排序集合
	 */
	private FieldOrder[] currentOrders;
	/**
	 * 搜索关键字
	 */
	private String searchKeyWord;
	/**
	 * 下拉可刷新的 ListView 封装好的滑动菜单
	 */
	private PullToRefreshSwipeMenuListView visitPlanListView;
	/**
	 * 拜访计划适配器
	 */
	private CommonAdapter<CustomerVisitVo> visitPlanAdapter;
	/**
	 * 拜访计划筛选参数
	 */
	private FieldFilterParameter[] mParams;
	/**
	 * Index of the next page to request. It is set to 1 after a page-0 result and advanced by
	 * pageStep after each later page, so it stays 0 until the first result arrives.
	 */
	private int page;
	/**
	 * Whether a request for a page after page 0 is still running.
	 */
	private boolean loadingMore;
	
	/**
	 * 构建拜访类型标签
	 * @param type
	 * @return
	 */
	private SpannableStringBuilder buildTypeLabel(CustomerVisit.Type type) {
		// Wraps the label in 【】 and colours the whole span. A null type is labelled as a customer
		// visit. A non-null type matching neither case leaves the builder empty.
		SpannableStringBuilder sb = new SpannableStringBuilder();
		if (type != null) {
			switch (type) {
			case route:
				sb.append("【").append(getString(R.string.route_visit)).append("】");
				sb.setSpan(new ForegroundColorSpan(getColorValue(R.color.num_text)), 0, sb.length(), 
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;
			case customer:
				sb.append("【").append(getString(R.string.customer_visit)).append("】");
				sb.setSpan(new ForegroundColorSpan(getColorValue(R.color.consent)), 0, sb.length(), 
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;
			}
		} else {
			sb.append("【").append(getString(R.string.customer_visit)).append("】");
			sb.setSpan(new ForegroundColorSpan(getColorValue(R.color.consent)), 0, sb.length(), 
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return sb;
	}
	
	/**
	 * 排序列表
	 * @param orderButton
	 */
	private void applyOrder(OrderButton orderButton) {
		// A checked button means descending. Only ob_visit_date changes currentOrders, so any
		// other order button keeps the previous orders but still gets the arrow and triggers a
		// reload.
		int arrowIcon = 0;
		if (orderButton.isChecked()) {
			arrowIcon = R.mipmap.arrow_desc;
			switch (orderButton.getId()) {
			case R.id.ob_visit_date:
				currentOrders = LoadCustomerVisitListAsyncTask.visitDateDescOrders;
				break;
			}
		} else {
			arrowIcon = R.mipmap.arrow_asc;
			switch (orderButton.getId()) {
			case R.id.ob_visit_date:
				currentOrders = LoadCustomerVisitListAsyncTask.visitDateAscOrders;
				break;
			}
		}
		// The equality check keeps a repeated tap on the same button from switching it off before
		// it is switched on again.
		if (currentOrderButton != null && !currentOrderButton.equals(orderButton)) {
			currentOrderButton.orderSelectOff();
		}
		orderButton.orderSelectOn(arrowIcon);
		currentOrderButton = orderButton;
		showLoading();
		loadingData(0);
	}
	
	/**
	 * 创建回访类型选择弹窗
	 */
	private void showVisitTypePopup(int visitType){
		// Each call builds a new popup and rebuilds visitTypeItems, which
		// visitTypeItemClickListener later reads by position.
		visitTypePopup = new TopMiddlePopup(this,screenWidth,screenHeight,visitTypeItemClickListener,buildVisitTypeItems(),visitType);
	}
	
	/**
	 * 添加按钮监听
	 */
	private void initClick() {
		setViewClickListener(R.id.iv_add, this);
		setViewClickListener(R.id.ob_order, this);	
		setViewClickListener(R.id.ob_screen, this);
		setViewClickListener(R.id.ob_visit_date, this);	
	}

	/**
	 * 初始化搜索输入框
	 */
	private void initEditText() {
		EditText tvSearchKeyWordEdit = (EditText) findViewById(R.id.et_find);
		tvSearchKeyWordEdit.addTextChangedListener(new SearchKeyWordListener(this) {
			@Override
			public void searchKeyWord(String searchKeyWordTemp) {
				// Each keyword change reloads from page 0 without showing the loading indicator.
				searchKeyWord = searchKeyWordTemp;
				loadingData(0);
			}
		});
		tvSearchKeyWordEdit.setOnFocusChangeListener(new YkxFocusChangeListener());
		// This needs visitPlanListView, so initListView must run before initEditText.
		editStatusManager = new EditStatusManager(VisitPlanListActivity.this, tvSearchKeyWordEdit, visitPlanListView);
	}

	/**
	 * 初始化列表
	 */
	private void initListView() {
		visitPlanListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_visit_plan_list);
		// The adapter must already exist, which is why initVisitPlanAdapter runs before this
		// method.
		visitPlanListView.setAdapter(visitPlanAdapter);
		visitPlanListView.setShowBackTop(true);
		// BOTH enables pull-down, which reloads page 0, and pull-up, which loads the next page.
		visitPlanListView.setMode(PullToRefreshBase.Mode.BOTH);
		visitPlanListView.setOnRefreshListener(refreshListener);
		visitPlanListView.setOnItemClickListener(itemClickListener);		
		visitPlanListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// This can fire on every scroll to the end. The loadingMore guard in loadingData
				// drops repeats while a later page is still loading.
				loadingData(page);
			}
		});
		
	}
	
	/**
	 * 初始化视图
	 */
	private void initView() {
		setTitle(R.string.visit_plan);
		screenManager = new ScreenManager(this);
		loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.lv_visit_plan_list));
		showBackKey();
		initOrderLayout();
		// The default order must be set before the first loadingData call below, because the task
		// reads currentOrders.
		initDefaultOrder();
		initClick();
		initVisitPlanAdapter();
		initListView();
		initEditText();
		showLoading();
		loadingData(0);
	}

	/**
	 * 初始化排序
	 */
	private void initOrderLayout() {
		orderLayoutView = findViewById(R.id.layout_order);
	}
	
	/**
	 * 构造对应的回访类型项集合
	 * @return
	 */
	private  ArrayList<String> buildVisitTypeItems(){
		// The list is rebuilt on every popup. The click listener matches items by their text, so
		// these strings must stay equal to the ones compared there.
		visitTypeItems = new ArrayList<String>();
		visitTypeItems.add("线路拜访");
		visitTypeItems.add("客户拜访");
		return visitTypeItems;
	}

	private void initVisitPlanAdapter() {
		visitPlanAdapter = new CommonAdapter<CustomerVisitVo>(this, R.layout.item_visit_plan_list) {
			@Override
			public void convert(int position, ViewHolder holder, CustomerVisitVo t) {
				holder.setText(R.id.txt_visit_date, DateFormatUtils.format(t.getVisitDate()));
				// A null customer count is shown as 0.
				holder.setText(R.id.txt_customer_num, ObjectUtils.toString(t.getCustomerNum() == null ? 0 : t.getCustomerNum()));
				holder.setText(R.id.txt_visit_type, buildTypeLabel(t.getType()));
				// Only a route visit with non-empty routes shows the routes label. Every other
				// row, including a route visit with empty routes, shows the task label and the
				// remark.
				if (t.getType() != null && 
					t.getType().equals(CustomerVisit.Type.route) && StringUtils.isNotEmpty(t.getRoutes())){
					holder.setText(R.id.tv_remarks, VisitPlanListActivity.this.getString(R.string.routes_colon));
					holder.setText(R.id.txt_remarks, t.getRoutes());
				} else {
					holder.setText(R.id.tv_remarks, VisitPlanListActivity.this.getString(R.string.task_colon));
					holder.setText(R.id.txt_remarks, t.getRemark());
				}
				holder.setPadding(12, getCount());
			}
		};
	}

	/**
	 * 初始化默认排序方式为拜访日期降序
	 */
	private void initDefaultOrder() {
		OrderButton ob = (OrderButton) findViewById(R.id.ob_visit_date);
		// The button is marked checked so that its state agrees with the descending arrow, since
		// applyOrder treats checked as descending.
		currentOrders = LoadCustomerVisitListAsyncTask.visitDateDescOrders;
		ob.orderSelectOn(R.mipmap.arrow_desc);
		ob.setChecked(true);
		currentOrderButton = ob;
	}
	
	/***
	 * 加载数据
	 * @param pageIndex
	 */
	private void loadingData(final int pageIndex) {
		// Page 0 requests always run, even while a later page is loading. A request for a later
		// page is dropped while loadingMore is true, and the flag is cleared in callback.
		if (pageIndex != 0) {
			if (loadingMore) {
				return;
			}
			loadingMore = true;
		}
		// The task uses the keyword, filters and orders that are current at this call.
		LoadCustomerVisitListAsyncTask task = new LoadCustomerVisitListAsyncTask(this, pageIndex, searchKeyWord, mParams, currentOrders);
		task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadCustomerVisitListAsyncTaskResult, CustomerVisitVo>(this, pageIndex) {
			@Override
			public void loadError(String message) {
				// Retrying from the error view always restarts at page 0.
				loadErrorViewManager.show(message, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showLoading();
						loadingData(0);
					}
				});
			}
			@Override
			public void callback(List<CustomerVisitVo> list, int pageStep) {
				// For example, a page-0 result sets page to 1, and a following result with
				// pageStep 1 moves it to 2.
				if (pageIndex == 0) {
					visitPlanAdapter.notifyDataSetChanged(list);
					page = 1;
				} else {
					visitPlanAdapter.addItems(list);
					page += pageStep;
					loadingMore = false;
				}
				// Ends the refresh indicator for both pull directions.
				visitPlanListView.onRefreshComplete();
				// The error view is hidden only when rows arrive. An empty result leaves any shown
				// error in place.
				if (CollectionUtils.isNotEmpty(list)) {
					loadErrorViewManager.hide();
				} 
				dismissLoading();
			}
		});
		task.execute();
	}
	
	/**
	 * 下拉ListView刷新监听
	 */
	private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
			showLoading();
			loadingData(0);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
			// Loads the next page, subject to the same loadingMore guard.
			loadingData(page);
		}
	};
	
	/**
	 * ListView项点击监听
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Bundle b = new Bundle();
			CustomerVisitVo customerVisitVo = visitPlanAdapter.getItem(position);
			// Existing rows send type 2 with the plan id and request code 2. The add popup sends
			// type 1 with no id and request code 1.
			b.putInt("type", 2);
			b.putString("id", customerVisitVo.getId());
			if (CustomerVisit.Type.route.equals(customerVisitVo.getType())) {
				startActivityForResult(RouteListActivity.class, b, 2);
			} else {
				startActivityForResult(EditCustomerVisitActivity.class, b, 2);
			}
		}
	};
	
	/**
	 * 获得屏幕分辨率
	 */
	public void getScreenPixels() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The static fields hold the size used by showVisitTypePopup. They are filled in onCreate
		// before the add button can be tapped.
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}
	
	/**
	 * 跳转选择的对应回访类型界面的点击监听
	 */
	private AdapterView.OnItemClickListener visitTypeItemClickListener= new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Bundle b = new Bundle();
			b.putInt("type", 1);
			// An item whose text matches neither string starts nothing, but the popup is still
			// dismissed.
			if(ObjectUtils.toString(visitTypeItems.get(position)).equals("线路拜访")){
				startActivityForResult(RouteListActivity.class, b, 1);
			}else if(ObjectUtils.toString(visitTypeItems.get(position)).equals("客户拜访")){
				startActivityForResult(EditCustomerVisitActivity.class, b, 1);
			}
			visitTypePopup.dismiss();
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both request codes reload page 0 only when the opened screen returned RESULT_OK.
		if (resultCode == RESULT_OK && (requestCode == 2 || requestCode == 1)) {
			showLoading();
			loadingData(0);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visit_plan_list);
		
		// Both filters act on visit_date. The ge and le filters make the range inclusive at both
		// ends, bounded by the two DateUtils instants.
		long begDate = DateUtils.getFirstSecondOfSevenMonth().getTime();
		long endDate = DateUtils.getLastSecondOfNextMonth().getTime();
		//默认筛选条件：拜访日期范围
		mParams = new FieldFilterParameter[]{
				new FieldFilterParameter("visit_date", "visit_datebegin"+"_date", "本月", 
						FieldFilter.ge("visit_date", begDate)),
				new FieldFilterParameter("visit_date", "visit_dateend"+"_date", "本月",
						FieldFilter.le("visit_date", endDate))
		};
		
		// mParams must be built before this call, because initView starts the first load with it.
		initView();
		getScreenPixels();
	}

	@Override
	public void onClick(View view) {
		
		//取消搜索框编辑
		editStatusManager.cancelEdit();
		
		// Every click first cancels editing in the search box, before any branch runs.
		switch (view.getId()) {
		
		case R.id.iv_add:
				// A new popup is built and shown anchored at the add button.
				showVisitTypePopup(2);
				visitTypePopup.show(view);
			break;
		
		case R.id.ob_order:
			// The animation is created once and bound to the first order button passed in. Later
			// taps only toggle the order layout's visibility.
			if (orderViewAnimation == null) {
				orderViewAnimation = new OrderViewAnimation(orderLayoutView, visitPlanListView, (OrderButton) view);
			}
			orderViewAnimation.switchVisility();
			break;
		case R.id.ob_screen:
			screenManager.show(LoadCustomerVisitFieldFilterParameterListAsyncTask.class, mParams, new ScreenFragment.ScreenCallback() {
				@Override
				public void callback(ScreenResult screenResult) {
					// A null result is ignored, and a reload happens only when the new parameters
					// differ from the current ones according to screenManager.compare.
					if (screenResult != null && !screenManager.compare(screenResult.getParams(), mParams)) {
						mParams = screenResult.getParams();
						showLoading();
						loadingData(0);
					}
				}
			});
			break;
		default:
			// Ids already handled above never reach this branch, so only other order buttons, such
			// as ob_visit_date, go to applyOrder.
			if (view instanceof OrderButton) {
				applyOrder((OrderButton) view);
			}
			break;
		}
	}
	
}
