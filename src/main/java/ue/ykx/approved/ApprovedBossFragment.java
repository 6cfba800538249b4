/*
 * Shows items awaiting approval (sales, return, gift, delivery and stocking orders, fee
 * applications, department fee applications and new customer applications) in a paged
 * pull-to-refresh list with swipe actions, search, sorting and filtering. A keyword, filter, sort,
 * approve or reject action, or an OK result from a detail screen restarts the list through
 * loadingData(0). loadingData passes the shared mKeyword, mParams and orderSorts to the list task.
 * Later pages load from pageIndex. A settings request made on creation fills innerFeeApprovable,
 * which decides the swipe entries for department fee items and what their first entry does.
 */
package ue.ykx.approved;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.List;

import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.Setting;
import ue.core.biz.asynctask.DeleteInnerFeeAsyncTask;
import ue.core.biz.asynctask.LoadUnApprovedItemFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadUnApprovedItemListAsyncTask;
import ue.core.biz.asynctask.ProcessUnApprovedItmeAsyncTask;
import ue.core.biz.asynctask.result.LoadUnApprovedItemListAsyncTaskResult;
import ue.core.biz.vo.UnApprovedItemVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.CustomerDetailsActivity;
import ue.ykx.order.OrderDetailsActivity;
import ue.ykx.other.fee.FeeDetailsActivity;
import ue.ykx.other.fee.InsiderFeeDetailsActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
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
 * Fragment：审核管理
 * 
 */
public class ApprovedBossFragment extends BaseActivity.BaseFragment implements View.OnClickListener {
	private PullToRefreshSwipeMenuListView listView;
	private LoadErrorViewManager loadErrorManager;
	private CommonAdapter<UnApprovedItemVo> adapter;
	private EditStatusManager editStatusManager;
	private ScreenManager screenManager;
	private String mKeyword;
	private View orderLayout; // 排序布局
	private OrderViewAnimation orderAnimation; // 排序动画
	private OrderButton orderButton;
	private FieldOrder[] orderSorts;
	/**
	 * Starts with the task's default filter. It is replaced only when the filter screen returns
	 * parameters that differ from the current ones.
	 */
	private FieldFilterParameter[] mParams = {LoadUnApprovedItemFieldFilterParameterListAsyncTask.unApprovedItemFieldFilterParameter}; //默认筛选条件
	/**
	 * Offset for the next pull-up or last-item load. It is reset to 1 after a first-page load and
	 * grows by the returned count after each later page.
	 */
	private int pageIndex;
	/**
	 * Page of the later-page request still running, or -1.
	 */
	private int loadingPage = -1;
	/**
	 * Stays false until the settings callback succeeds. Until then, department fee items get no
	 * consent entry.
	 */
	private boolean innerFeeApprovable = false;
	/**
	 * 创建侧滑菜单
	 */
	private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {

		@Override
		public void create(SwipeMenu menu, int position) {
			// Only unapproved items get swipe entries; every other status gets an empty menu.
			UnApprovedItemVo vo = (UnApprovedItemVo) adapter.getItem(position);
			if (vo.getStatus().equals(UnApprovedItemVo.Status.unApproved)) {
				SwipeMenuItem consent = new SwipeMenuItem(getActivity().getApplicationContext());
				consent.setWidth(ScreenInfo.dpCpx(88)); // 设置侧滑菜单的宽度
				consent.setTitle(R.string.consent); // 这是侧滑菜单的标题-同意
				consent.setTitleSize(16); // 设置字体大小
				consent.setTitleColor(Color.WHITE); // 设置字体颜色
				consent.setBackground(R.color.selected_color4); // 设置侧滑菜单的背景色
				// Consent is added here for department fee items when the setting allows approval,
				// and for every other type except customer and department fee applications.
				// Customer applications get their consent entry in the second branch below.
				if (vo.getType().equals(UnApprovedItemVo.Type.innerFeeApply) && innerFeeApprovable) { 
					menu.addMenuItem(consent);
				} else if (vo.getType().equals(UnApprovedItemVo.Type.customerApply)
						|| vo.getType().equals(UnApprovedItemVo.Type.innerFeeApply)) {
					//什么都不加，不要审核按钮
				}else{
					menu.addMenuItem(consent);
				}

				SwipeMenuItem reject = new SwipeMenuItem(getActivity().getApplicationContext());
				reject.setWidth(ScreenInfo.dpCpx(88)); // 设置侧滑菜单的宽度
				reject.setTitle(R.string.reject); // 这是侧滑菜单的标题-驳回
				reject.setTitleSize(16); // 设置字体大小
				reject.setTitleColor(Color.WHITE); // 设置字体颜色
				reject.setBackground(R.color.delete_back); // 设置侧滑菜单的背景色

				// Customer applications get consent in place of reject, so their only entry sits
				// at index 0. A department fee item with the setting off gets only the reject
				// entry, also at index 0.
				if (vo.getType().equals(UnApprovedItemVo.Type.customerApply)) {
					menu.addMenuItem(consent);
				} else {
					menu.addMenuItem(reject);
				}
			}
		}
	};

	/**
	 * 侧滑菜单单击监听
	 */
	private SwipeMenuListView.OnMenuItemClickListener mOnMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {

		@Override
		public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
			// The clicked index is read against the entries built in the creator above. Index 0 is
			// whichever entry was added first, so its meaning depends on the item's type and the
			// setting.
			UnApprovedItemVo vo = (UnApprovedItemVo) adapter.getItem(position);
			final String itemId = vo.getItemId();
			UnApprovedItemVo.Type type = vo.getType();
			// Owe-goods, delivery and stocking orders are sent to the approval task as sales
			// orders. Every other type passes through unchanged.
			switch (type) {
				case oweGoodsOrder:
				case deliveryGoodsOrder:
				case beddingOrder:
					type = UnApprovedItemVo.Type.salesOrder;
					break;
			default:
				break;
			}
			final UnApprovedItemVo.Type approveType = type;
			switch (index) {
				case 0: // 同意
					// With the setting off, a department fee item's single entry is at index 0, so
					// tapping it deletes the application without asking for confirmation.
					if(null != type && type.equals(UnApprovedItemVo.Type.innerFeeApply) && !innerFeeApprovable){
						deleteInnerFee(itemId);
						break;
					}
					// The action runs only after the user confirms in the dialog; choosing deny
					// does nothing.
					DialogUtils.showDialog(getContext(), R.string.consent, getString(R.string.dialog_consent), R.string.yes, R.string.deny,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									process(itemId, approveType, "approve");
								}
							});
					break;
				case 1: // 驳回
					final UnApprovedItemVo.Type rejectType  = type;
					DialogUtils.showDialog(getContext(), R.string.reject, getString(R.string.dialog_rejected), R.string.yes, R.string.deny,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									process(itemId, rejectType, "reject");
								}
							});
					break;
			}
			// Returning false lets the swipe list close the opened menu after the tap.
			return false;
		}
	};

	/**
	 * 列表单击监听
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			//取消编辑状态
			editStatusManager.cancelEdit();
			Bundle ib = new Bundle();
			UnApprovedItemVo vo = (UnApprovedItemVo) adapter.getItem(position);
			UnApprovedItemVo.Type type = vo.getType();
			switch (type) {
			case beginSalesOrder:
			case salesOrder: //销售单
			case oweGoodsOrder:			
			case returnOrder: //退货单
			case allowancesOrder://赠单
			case deliveryGoodsOrder:	//发货单
			case beddingOrder: //卧销单
				ib.putString("id", vo.getItemId());
				ib.putBoolean("if_on_line", true); //传递标识
				// All detail screens use request code 53. onActivityResult ignores the code and
				// reloads on any OK result.
				startActivityForResult(OrderDetailsActivity.class, ib, 53);
				break;
			case feeApply: // 费用预申请
				ib.putString("id", vo.getItemId());
				startActivityForResult(FeeDetailsActivity.class, ib, 53);
				break;
			case innerFeeApply:	//部门费用申请
				ib.putString("id", vo.getItemId());
				startActivityForResult(InsiderFeeDetailsActivity.class, ib, 53);
				break;
			case customerApply: // 新客户申请
				ib.putString("id", vo.getItemId());
				startActivityForResult(CustomerDetailsActivity.class, ib, 53);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 列表上拉、下拉监听
	 */
	private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
			//初始化数据
			loadingData(0);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
			//加载下一页数据
			loadingData(pageIndex);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_boss_approved, container, false);
		// Builds views before any load, because the list callbacks use adapter, listView and
		// loadErrorManager.
		initViews(viewGroup);
		// Runs alongside the list load. Whichever callback finishes first hides the loading
		// indicator.
		loadingSettingData();
		showLoading();
		//展示数据
		loadingData(0);
		return viewGroup;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any screen returning OK, whatever its request code, triggers a full reload from page 0.
		if (Activity.RESULT_OK == resultCode) {
			showLoading();
			// 重新加載數據
			loadingData(0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ob_order: // 排序
			if (null == orderAnimation) {
				// The animation is created on first use because it needs the order layout and list
				// that initViews has set by then.
				orderAnimation = new OrderViewAnimation(orderLayout, listView, (OrderButton) v);
			}
			orderAnimation.switchVisility();
			break;
		case R.id.ob_screen: // 筛选
			screenManager.show(LoadUnApprovedItemFieldFilterParameterListAsyncTask.class, mParams, new ScreenFragment.ScreenCallback() {

				@Override
				public void callback(ScreenResult result) {
					// Reloads only when the filter screen returns something and the new parameters
					// differ from the current ones.
					if (result != null && !screenManager.compare(result.getParams(), mParams)) {
						mParams = result.getParams();
						showLoading();
						loadingData(0);
					}

				}
			});
			break;
		default:
			// Reached by the proposer, time and order-type buttons registered in
			// initClickListeners.
			if (v instanceof OrderButton) {
				selectOrder((OrderButton) v);
			}
			break;
		}
	}

	/**
	 * 选择排序条件
	 */
	private void selectOrder(OrderButton orderButton) {
		int image;
		//降序
		if (orderButton.isChecked()) {
			image = R.mipmap.arrow_desc;
			switch (orderButton.getId()) {
			//申请人
			case R.id.ob_proposer:	
				orderSorts = LoadUnApprovedItemListAsyncTask.applicantDescOrders;
				break;
				//订单类型
			case R.id.ob_order_type:
				orderSorts = LoadUnApprovedItemListAsyncTask.typesDescOrders;
				break;
				//时间
			case R.id.ob_time:
				orderSorts = LoadUnApprovedItemListAsyncTask.dateDescOrders;
				break;
			default:
				break;
			}
		} else {
			//升序
			image = R.mipmap.arrow_asc;
			switch (orderButton.getId()) {
			//申请人
			case R.id.ob_proposer:
				orderSorts = LoadUnApprovedItemListAsyncTask.applicantAscOrders;
				break;
				//订单类型
			case R.id.ob_order_type:
				orderSorts = LoadUnApprovedItemListAsyncTask.typesAscOrders;
				break;
				//时间
			case R.id.ob_time:
				orderSorts = LoadUnApprovedItemListAsyncTask.dateAscOrders;
				break;
			default:
				break;
			}
		}
		// Turns off the previously selected button's arrow so only one sort field looks active.
		if (null != this.orderButton && !this.orderButton.equals(orderButton)) {
			this.orderButton.orderSelectOff();
		}
		orderButton.orderSelectOn(image);
		this.orderButton = orderButton;
		// Reloads from page 0 without showing the loading overlay; the list's refresh state is
		// reset in the callback.
		loadingData(0);
	}

	private void initViews(View viewGroup) {
		screenManager = new ScreenManager(getActivity());
		// Must run first so orderSorts and the selected button exist before any load or toggle.
		initDefaultOrder(viewGroup);
		// The adapter is built before the list view, because initListView attaches it.
		initAdapter();
		initListView(viewGroup);//初始化listview
		initSearch(viewGroup);
		// initSearch must follow initListView, because EditStatusManager receives the list view.
		initOrderLayout(viewGroup);
		initClickListeners(viewGroup);
		// Created last because it needs the list view; loadingData's callbacks show or hide it.
		loadErrorManager = new LoadErrorViewManager(getActivity(), viewGroup, listView);
	}

	/**
	 * 初始化列表
	 */
	private void initListView(View viewGroup) {
		listView = (PullToRefreshSwipeMenuListView) viewGroup.findViewById(R.id.lv_eaa);
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setShowBackTop(true);
		listView.setMenuCreator(mSwipeMenuCreator);
		listView.setOnMenuItemClickListener(mOnMenuItemClickListener);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnRefreshListener(refreshListener);
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Requests the next page whenever the end is reached. The loadingPage guard in
				// loadingData drops a repeat of the same offset while it is still loading.
				loadingData(pageIndex);
			}
		});
	}

	/**
	 * 默认排序
	 */
	private void initDefaultOrder(View viewGroup) {
		// The sort applied is date descending, and the time button is the one shown
		// selected with a descending arrow. The first toggle of a button switches its own field's
		// order.
		orderSorts = LoadUnApprovedItemListAsyncTask.dateDescOrders;
		OrderButton ob = (OrderButton) viewGroup.findViewById(R.id.ob_time);
		ob.orderSelectOn(R.mipmap.arrow_desc);
		ob.setChecked(true);
		orderButton = ob;
	}

	/**
	 * 初始化搜索
	 */
	private void initSearch(View viewGroup) {
		EditText find = (EditText) viewGroup.findViewById(R.id.et_find);
		find.addTextChangedListener(new SearchKeyWordListener(getActivity()) {

			@Override
			public void searchKeyWord(String keyWord) {
				mKeyword = keyWord;
				loadingData(0);
			}
		});
		find.setOnFocusChangeListener(new YkxFocusChangeListener());
		editStatusManager = new EditStatusManager(getActivity(),  viewGroup, listView);
	}

	private void initOrderLayout(View viewGroup) {
		orderLayout = viewGroup.findViewById(R.id.layout_order);
	}

	private void initClickListeners(View viewGroup) {
		setViewClickListener(R.id.ob_order, viewGroup, this);
		setViewClickListener(R.id.ob_screen, viewGroup, this);
		setViewClickListener(R.id.ob_proposer, viewGroup, this);
		setViewClickListener(R.id.ob_time, viewGroup, this);
		setViewClickListener(R.id.ob_order_type, viewGroup, this);
	}

	private void initAdapter() {
		adapter = new CommonAdapter<UnApprovedItemVo>(getActivity(), R.layout.item_boss_approved) {

			@Override
			public void convert(int position, ViewHolder holder, UnApprovedItemVo item) {
				holder.setText(R.id.txt_proposer, item.getApplicant());
				holder.setText(R.id.txt_type, getTypeString(item.getType()));
				holder.setText(R.id.txt_status, Utils.getUnApprovedItemStatus(ApprovedBossFragment.this.getActivity(), item.getStatus()));
				// Customer applications show only the customer name. Other types show customer,
				// fee name and amount. For example, an amount of 1234.5 is formatted by
				// NumberFormatUtils and followed by the currency word.
				if (item.getType() != null && item.getType().equals(UnApprovedItemVo.Type.customerApply)) {
					holder.setText(R.id.txt_details, ObjectUtils.toString(item.getCustomerName()));
				} else {
					holder.setText(R.id.txt_details, item.getCustomerName() + "  " + item.getFeeName() + " "
							+ NumberFormatUtils.formatToSmartGroupThousandDecimal(item.getMoney()) + "元  ");
				}
				holder.setText(R.id.txt_time, DateFormatUtils.format(item.getApplyDate()));
			}

			public int getTypeString(UnApprovedItemVo.Type type) {
				// A type not listed below leaves the result at 0.
				int t = 0;
				switch (type) {
				case beginSalesOrder: // 期初销售单
					t = R.string.unapproved_item_type_begin_sales_order;
					break;
				case salesOrder: // 销售单
					t = R.string.unapproved_item_type_sales_order;
					break;
				case oweGoodsOrder: //欠货单
					t = R.string.unapproved_item_type_owe_goods_order;
					break;
				case returnOrder: // 退货单
					t = R.string.unapproved_item_type_return_order;
					break;
				case allowancesOrder: //赠单
					t = R.string.unapproved_item_type_allowances_order;
					break;
				case deliveryGoodsOrder:
					t = R.string.unapproved_item_type_deliver_goods_order;
					break;
				case beddingOrder:
					t = R.string.unapproved_item_type_bedding_order;
					break;
				case feeApply: // 费用预申请
					t = R.string.unapproved_item_type_fee_apply;
					break;
				case innerFeeApply: //部门费用申请
					t = R.string.unapproved_item_type_inner_fee_apply;
					break;
				case customerApply: // 新客户申请
					t = R.string.unapproved_item_type_customer_apply;
					break;
				default:
					break;
				}

				return t;
			}
		};
	}
	
	private void loadingSettingData(){
		// 查询是否需要对部门费用进行审核
		LoadSettingDetailAsyncTask loadSettingDetailAsyncTask = new LoadSettingDetailAsyncTask(ApprovedBossFragment.this.getActivity(), Setting.Code.canApplyInnerFeeandApprove);
		loadSettingDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
			@Override
			public void action(LoadSettingDetailAsyncTaskResult result) {
				if (result != null) {
					switch (result.getStatus()) {
					case AsyncTaskResult.SUCCESS:
						// The setting's boolean becomes the department fee rule used by the swipe
						// menu and its click handler.
						innerFeeApprovable = result.getSetting().getBooleanValue();
						break;
					default:
						AsyncTaskUtils.handleMessage(ApprovedBossFragment.this.getActivity(), result, 6);
						break;
					}
				} else {
					// A null result shows a toast with the fallback load-failure text.
					ToastUtils.showShort(AsyncTaskUtils.getMessageString(ApprovedBossFragment.this.getActivity(), result,
							R.string.loading_user_fail));
				}
				// Hides the loading indicator whatever the outcome.
				dismissLoading();
			}
		});
		loadSettingDetailAsyncTask.execute();
	}

	private void process(final String itemId, UnApprovedItemVo.Type type, final String action) {
		ProcessUnApprovedItmeAsyncTask processUnApprovedItmeAsyncTask = new ProcessUnApprovedItmeAsyncTask(getActivity(), itemId, type, action);
		processUnApprovedItmeAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {

			public void action(AsyncTaskResult result) {
				// Success shows a toast with the task's message, or the "operation complete" text
				// as fallback. Any other status goes to the shared handler.
				switch (result.getStatus()) {
				case AsyncTaskResult.SUCCESS:
					ToastUtils.showShort(AsyncTaskUtils.getMessageString(ApprovedBossFragment.this.getActivity(), result,
							R.string.operation_complete));
					break;
				default:
					AsyncTaskUtils.handleMessage(ApprovedBossFragment.this.getActivity(), result, 6);
					break;
				}
			}
		});
		processUnApprovedItmeAsyncTask.execute();
		// The reload starts right after the action task is launched, not from its callback.
		loadingData(0);
	}
	
	public void deleteInnerFee(String itemId){
		DeleteInnerFeeAsyncTask innerFee = new DeleteInnerFeeAsyncTask(getActivity(),itemId);
		innerFee.setAsyncTaskCallback(new AsyncTaskCallback() {
			
			@Override
			public void action(AsyncTaskResult result) {
				switch (result.getStatus()) {
				case AsyncTaskResult.SUCCESS:
					ToastUtils.showShort(AsyncTaskUtils.getMessageString(ApprovedBossFragment.this.getActivity(), result,
							R.string.operation_complete));
					break;
				default:
					AsyncTaskUtils.handleMessage(ApprovedBossFragment.this.getActivity(), result, 76);
					break;
				}
				
			}
		});
		innerFee.execute();
		// As in process, the reload is started without waiting for the delete result.
		loadingData(0);
	}

	/**
	 * 是否显示筛选界面
	 * 
	 * @return true 已显示 false未显示
	 */
	public boolean getIsShowScreenFragment() {
		// Returns false before the views exist, since the manager is made in initViews.
		if (screenManager == null) {
			return false;
		}
		ScreenFragment screenFragment = screenManager.getFragment(ScreenFragment.class);
		return screenFragment.isVisible();
	}

	/**
	 * 异步加载数据
	 */
	public void loadingData(final int offset) {
		// Offset 0 always goes through. A later-page call with the offset already being fetched is
		// dropped. For example, two loadingData(1) calls in a row fetch page 1 once.
		if (offset != 0 && offset == loadingPage) {
			return;
		}
		loadingPage = offset;
		LoadUnApprovedItemListAsyncTask loadUnApprovedItemListAsyncTask =
				new LoadUnApprovedItemListAsyncTask(getActivity(), offset, mKeyword, mParams, orderSorts);
		loadUnApprovedItemListAsyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadUnApprovedItemListAsyncTaskResult, UnApprovedItemVo>(getActivity(), offset) {
			@Override
			public void callback(List<UnApprovedItemVo> list, int count) {
				// Clears the marker only if no newer request has replaced it, so a stale callback
				// cannot unblock a page that is still running.
				if (loadingPage == offset) {
					loadingPage = -1;
				}
				//刷新 或加载第一页时
				if (offset == 0) {
					adapter.notifyDataSetChanged(list);
					pageIndex = 1;
				} else {
					adapter.addItems(list);
					pageIndex += count;
				}
				//url网络请求成功，设置列表不刷新
				listView.onRefreshComplete(); 
				// The error view is hidden only when a list came back; a null list leaves it as it
				// was.
				if(null != list){
					loadErrorManager.hide();
				}
				dismissLoading();
			}
			@Override
			public void loadError(String errorMsg) {
				// The retry button reloads from page 0 with the loading overlay shown.
				loadErrorManager.show(errorMsg, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showLoading();
						loadingData(0);
					}
				});

			}
		});
		loadUnApprovedItemListAsyncTask.execute();
	}

}
