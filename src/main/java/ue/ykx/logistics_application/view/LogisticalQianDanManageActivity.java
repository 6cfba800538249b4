/*
 * Lists owe-order receipts in a pull-to-refresh list with swipe menus, a search box and sort and
 * filter buttons, while a controller owns the loading and behaviour. onCreate sets the layout,
 * then finds and wires the views, then creates the controller with this activity as both context
 * and view interface. The controller then installs the adapter and listeners through the setter
 * methods below and loads the default data. Clicks go to the controller, and a successful result
 * for request code 1 reloads the default list.
 */
package ue.ykx.logistics_application.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import ue.core.biz.entity.OweOrderReceive;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.controller.LogisticalQianDanManageControllerInterface;
import ue.ykx.logistics_application.controller.LogisticalQianDanmanageController;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.view.OrderButton;

public class LogisticalQianDanManageActivity extends BaseActivity implements View.OnClickListener,LogisticalQianDanManageActivityInterface{
	private PullToRefreshSwipeMenuListView listView;
	private ImageView ivAdd,ivBack;// 导航按钮
	private EditText etFind;// 搜索编辑框
	private OrderButton obOrder,obReceiveDate,obScreen;//排序
	private EditStatusManager editStatusManager;// 用以管理编辑框的状态
	private ImageView ivCancel;// 清空编辑框的叉
	private View animationView;
	/**
	 * Created in initData after the views exist; every click and callback after onCreate goes
	 * through it.
	 */
	LogisticalQianDanManageControllerInterface controller ;
	
	private void initData() {
		controller = new LogisticalQianDanmanageController(this,this);
	}

	private void initEvent() {
		// Each create call hands an adapter or listener back through the setters, which use
		// listView and etFind, so initView must run first; the load comes last so the adapter and
		// refresh listener are already installed.
		controller.crateListViewAdapter();
		controller.createListViewOnItemClickListener();
		controller.createSlipMenuManager();
		controller.createSwipeMenuItemClickListener();
		controller.createPullDownAndPullUpListener();
		controller.createEditTextChangeListener();
		controller.loadingDefaultOweOrdersData();
	}
	
	private void initListView(){
		listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_owe_order_receive_list);
		// Uses etFind, so initSearchViews must run before initListView.
		editStatusManager = new EditStatusManager(this, etFind, listView, false);
	}

	private void initView(){
		setTitle("欠单管理");
		showBackKey();// 显示返回按钮
		ivAdd = (ImageView) findViewById(R.id.iv_add);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		initSearchViews();
		initListView();
		setListeners();
	}
	private void setListeners(){
		ivAdd.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		ivCancel.setOnClickListener(this);
		//设置按钮的监听
		obOrder.setOnClickListener(this);
		obScreen.setOnClickListener(this);
		// The receive-date button is looked up here rather than with the other search views, and
		// it starts in the ascending state.
		obReceiveDate = (OrderButton) findViewById(R.id.ob_receive_date);
		obReceiveDate.orderSelectOn(R.mipmap.arrow_asc);// 升序
		obReceiveDate.setOnClickListener(this);
	}
	private void initSearchViews(){
		etFind =  (EditText) findViewById(R.id.et_find);
		ivCancel = (ImageView) findViewById(R.id.iv_cancel);
		obOrder = (OrderButton) findViewById(R.id.ob_order);
		obScreen = (OrderButton) findViewById(R.id.ob_screen);
	}
	@Override
	public void cleanEditTextViewText() {
		// Setting null empties the box, which also fires the text listener the controller
		// registered through setEditTextListner.
		etFind.setText(null);
	}

	@Override
	public View getAnimationView() {
		// Looked up once and cached in animationView for later calls.
		if (animationView == null) {
			animationView = findViewById(R.id.layout_order);
		}
		return animationView;
	}

	@Override
	public LoadErrorViewManager getErrorViewManager() {
		// Builds a new manager bound to the list view on every call.
		return new LoadErrorViewManager(this, listView);
	}

	@Override
	public OrderButton getKaiShiPaiXuOrderButton() {
		return obReceiveDate;
	}

	@Override
	public PullToRefreshSwipeMenuListView getListView() {
		return listView;
	}

	@Override
	public View getPaiXuButton() {
		return obOrder;
	}

	@Override
	public void hideCancelView() {
		ivCancel.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with RESULT_OK reloads; any other result, cancel included, leaves
		// the list unchanged.
		if (resultCode == RESULT_OK && requestCode == 1) {
			controller.loadingDefaultOweOrdersData();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_cancel:
				controller.cleanUpKeyWord();
				break;
			case R.id.iv_add:
				//欠单录入界面
				controller.crateNewOweOrder();
				break;
			case R.id.ob_receive_date://开始排序
				controller.startPaiXu();
				break;
			case R.id.ob_order://进行排序
				controller.beginToSort();
				break;
			case R.id.iv_back:
				finish();
				break;
			case R.id.ob_screen://筛选
				controller.beginToScreen();;
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_owe_order_receive_list);
		initView();
		initData();
		initEvent();
	}

	@Override
	public void onRefreshComplete() {
		listView.onRefreshComplete();
	}

	@Override
	public void setAdapter(CommonAdapter<OweOrderReceive> adapter) {
		listView.setAdapter(adapter);
	}

	@Override
	public void setEditTextListner(SearchKeyWordListener listener) {
		etFind.addTextChangedListener(listener);
	}

	@Override
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	@Override
	public void setPutToRefreshListener(PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> listener) {
		listView.setOnRefreshListener(listener);
	}

	@Override
	public void setSwipeMenuCreator(SwipeMenuCreator creator) {
		listView.setMenuCreator(creator);
	}

	@Override
	public void setSwipeMenuItemClickListener(SwipeMenuListView.OnMenuItemClickListener listener) {
		listView.setOnMenuItemClickListener(listener);
		
	}

	@Override
	public void showCancelView() {
		ivCancel.setVisibility(View.VISIBLE);
	}
	
}
