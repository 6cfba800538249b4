/*
 * Shows a pageable, searchable and sortable list of inner fee records and lets the user tick any
 * number of them. When the finish button is pressed, the ticked records are returned through
 * SelectInnerFeeCallback. Every reload goes through loadingData. It builds a
 * LoadInnerFeeListAsyncTask from the shared keyword, salesman id, screen parameters, sort orders
 * and approve-mode filter set. It then replaces the adapter contents for page 0 or appends them
 * for later pages. Selection state lives in selectedDatas, keyed by record id, and is read by both
 * the row binder and the finish button. Setters affect the first load only if called before
 * onCreateView, which loads page 0 at once.
 */
package ue.ykx.other.fee;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.biz.asynctask.LoadFeeListAsyncTask;
import ue.core.biz.asynctask.LoadInnerFeeFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadInnerFeeListAsyncTask;
import ue.core.biz.asynctask.result.LoadInnerFeeListAsyncTaskResult;
import ue.core.biz.vo.InnerFeeVo;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

public class SelectInnerFeeFragment extends BaseActivity.BaseFragment implements View.OnClickListener {
	
	private CommonAdapter<InnerFeeVo> adapter;
	
	private PullToRefreshSwipeMenuListView listView;
	private LoadErrorViewManager loadErrorViewManager;
	
	private EditText searchEditText;
	private ScreenManager screenManager;
	private NumberKeyboardManager numberKeyboardManager;
	
	private OrderViewAnimation orderViewAnimation;
	private OrderButton selectedOrderButton;
	
	private EditStatusManager editStatusManager;
	/**
	 * Picks which predefined filter set loadingData sends: the approved set when true, the created
	 * set otherwise.
	 */
	private boolean approveMode = false;
	
	private SelectInnerFeeCallback callback;
	
	/**
	 * Next page to request on scroll; set to 1 after a page-0 load and advanced after each later
	 * page.
	 */
	private int pageIndex;
	
	private String mKeyword;
	private String salesmanId;
	private FieldOrder[] orders;
	private View orderLayout;
	private FieldFilterParameter[] mParams;
	/**
	 * Only replaced by non-empty results, so an empty page leaves the previous list in place.
	 */
	private List<InnerFeeVo> lastLoadedList;
	/**
	 * Ticked records keyed by id, so a record is selected at most once; the adapter also reads it
	 * to draw each checkbox.
	 */
	private Map<String, InnerFeeVo> selectedDatas;
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Toggles the tapped record by id; the data set is refreshed afterwards so convert
			// redraws the checkbox from selectedDatas.
			InnerFeeVo selectedData = adapter.getItem(position);
			if (selectedDatas.containsKey(selectedData.getId()))
				selectedDatas.remove(selectedData.getId());
			else
				selectedDatas.put(selectedData.getId(), selectedData);
			adapter.notifyDataSetChanged();
		}
	};

	private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
			// Pull-down restarts from page 0, replacing the whole list.
			loadingData(0);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
			loadingData(pageIndex);
		}
	};
	
	/**
	 * Marks the clicked sort button with a descending arrow when it is checked and an ascending
	 * one otherwise, clears the previously selected button, and reloads from page 0.
	 */
	private void selectOrderButton(OrderButton orderButton) {
		int arrowImage = -1;
		if (orderButton.isChecked()) {
			arrowImage = R.mipmap.arrow_desc;
			switch (orderButton.getId()) {
			default:
				break;
			}
		} else {
			arrowImage = R.mipmap.arrow_asc;
			switch (orderButton.getId()) {
			default:
				break;
			}
		}
		// The equals check keeps the arrow on a button that is clicked again instead of switching
		// it off.
		if (selectedOrderButton != null && !selectedOrderButton.equals(orderButton))
			selectedOrderButton.orderSelectOff();
		orderButton.orderSelectOn(arrowImage);
		selectedOrderButton = orderButton;
		loadingData(0);
	}
	
	/**
	 * Order matters: the default sort is set before any load, the adapter exists before the list
	 * view binds it, and the list view exists before EditStatusManager and LoadErrorViewManager
	 * receive it.
	 */
	private void initView(View view) {
		screenManager = new ScreenManager(getActivity());
		numberKeyboardManager = new NumberKeyboardManager(getActivity());
		
		setTitle(view, R.string.title_select_fee);
		showBackKey(view, this);
		goneOrder(view);
		setSize(view, 0.9f, 0.7f);
		
		initDefaultOrder(view);
		initAdapter();
		initListView(view);
		initSearch(view);
		initOrderLayout(view);
		initClickListeners(view);
		
		View layoutParent = view.findViewById(R.id.layout_parent);
		loadErrorViewManager = new LoadErrorViewManager(getActivity(), layoutParent, listView, true);
	}
	
	private void initListView(View view) {
		listView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.lv_select_fee);
		listView.setAdapter(adapter);
		// Only pull-down is enabled, so further pages are requested by the last-item-visible
		// listener below.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setShowBackTop(true);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnRefreshListener(onRefreshListener);
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				loadingData(pageIndex);
			}
		});
	}
	
	/**
	 * Starts with apply-date ascending; the button is left unchecked, matching the ascending arrow
	 * that selectOrderButton uses for unchecked buttons.
	 */
	private void initDefaultOrder(View view) {
		orders = LoadFeeListAsyncTask.applyDateAscOrders;
		OrderButton applyDateButton = (OrderButton) view.findViewById(R.id.ob_archiving_time);
		applyDateButton.orderSelectOn(R.mipmap.arrow_asc);
		applyDateButton.setChecked(false);
		selectedOrderButton = applyDateButton;
	}

	private void initSearch(View view) {
		// The identity check keeps the listener from being added twice to the same search box.
		EditText findEditText = (EditText) view.findViewById(R.id.et_find);
		if (searchEditText != findEditText) {
			searchEditText = findEditText;
			searchEditText.addTextChangedListener(new SearchKeyWordListener(getActivity()) {
				@Override
				public void searchKeyWord(String keyword) {
					mKeyword = keyword;
					loadingData(0);
				}
			});
			searchEditText.setOnFocusChangeListener(new YkxFocusChangeListener());
			editStatusManager = new EditStatusManager(getActivity(), view, listView);
		}
	}
	
	private void initOrderLayout(View view) {
		orderLayout = view.findViewById(R.id.layout_order);
	}
	
	/**
	 * All listed views route to onClick; ob_archiving_time and ob_arrears reach its default branch
	 * as OrderButtons.
	 */
	private void initClickListeners(View parent) {
		setViewClickListener(R.id.ob_order, parent, this);
		setViewClickListener(R.id.ob_screen, parent, this);
		setViewClickListener(R.id.ob_archiving_time, parent, this);
		setViewClickListener(R.id.ob_arrears, parent, this);
		setViewClickListener(R.id.iv_finish, parent, this);
	}
	
	private void initAdapter() {
		adapter = new CommonAdapter<InnerFeeVo>(getActivity(), R.layout.item_select_inner_fee) {
			@Override
			public void convert(int position, ViewHolder holder, InnerFeeVo item) {
				holder.setDate(R.id.txt_proposer_date, item.getApplyDate());
				holder.setText(R.id.txt_fee_name, item.getInnerCategoryName());
				holder.setText(R.id.txt_money, item.getMoney());
				holder.setText(R.id.txt_remarks, item.getRemark());
				holder.setPadding(12, getCount());
				
				// Checkbox state comes from selectedDatas, not from the row, so ticks survive
				// paging and reloads.
				if (selectedDatas.containsKey(item.getId()))
					holder.setImageResource(R.id.iv_check, R.mipmap.checkbox_checked);
				else
					holder.setImageResource(R.id.iv_check, R.mipmap.checkbox_unchecked);
			}
		};
	}
	
	/**
	 * The pageIndex parameter shadows the field; the callback compares the parameter to 0 and
	 * updates the field through SelectInnerFeeFragment.this.
	 */
	private void loadingData(final int pageIndex) {
		LoadInnerFeeListAsyncTask asyncTask;
		// Approve mode swaps only the predefined filter set; keyword, salesman, screen parameters
		// and orders are passed the same way.
		if (approveMode) {
			asyncTask = new LoadInnerFeeListAsyncTask(getActivity(), pageIndex
					, mKeyword, salesmanId, mParams, LoadInnerFeeListAsyncTask.approvedPayModeGoodsPaymentFielters, orders);
		} else {
			asyncTask = new LoadInnerFeeListAsyncTask(getActivity(), pageIndex
					, mKeyword, salesmanId, mParams, LoadInnerFeeListAsyncTask.createdPayModeGoodsPaymentFielters, orders);
		}
		asyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadInnerFeeListAsyncTaskResult, InnerFeeVo>(getActivity(), pageIndex) {
			@Override
			public void callback(List<InnerFeeVo> loadedList, int totalPage) {
				if (CollectionUtils.isNotEmpty(loadedList)) {
					SelectInnerFeeFragment.this.lastLoadedList = loadedList;
				}
				// Page 0 replaces the adapter contents and sets the next page to 1; later pages
				// are appended and the field is advanced by totalPage.
				if (pageIndex == 0) {
					adapter.notifyDataSetChanged(loadedList);
					SelectInnerFeeFragment.this.pageIndex = 1;
				} else {
					adapter.addItems(loadedList);
					SelectInnerFeeFragment.this.pageIndex += totalPage;
				}
				listView.onRefreshComplete();
				// The error view is hidden only when rows arrived, so an empty result keeps
				// whatever it was showing.
				if (CollectionUtils.isNotEmpty(loadedList))
					loadErrorViewManager.hide();
				dismissLoading();
			}
			
			@Override
			public void loadError(String errorMessage) {
				// The retry button shows the loading indicator and restarts from page 0.
				loadErrorViewManager.show(errorMessage, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showLoading();
						loadingData(0);
					}
				});
			}
		});
		asyncTask.execute();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result with data reloads page 0; a missing screening_result keeps the current
		// parameters.
		if (resultCode == Activity.RESULT_OK && data != null) {
			ScreenResult screenResult = (ScreenResult) data.getSerializableExtra("screening_result");
			if (screenResult != null)
				mParams = screenResult.getParams();
			loadingData(0);
		}
	}
	
	@Override
	public void onClick(View view) {
		// Ends any edit in progress before every click is handled.
		editStatusManager.cancelEdit();
		switch (view.getId()) {
		case R.id.ob_order:
			// Created once and bound to the first clicked order button, then reused to toggle the
			// order panel.
			if (orderViewAnimation == null)
				orderViewAnimation = new OrderViewAnimation(getActivity(), orderLayout, listView, (OrderButton) view);
			orderViewAnimation.switchShow();
			break;
		case R.id.iv_back:
			hideFragment(true);
			break;
		case R.id.ob_screen:
			screenManager.show(LoadInnerFeeFieldFilterParameterListAsyncTask.class, mParams, new ScreenFragment.ScreenCallback() {
				@Override
				public void callback(ScreenResult screenResult) {
					// Reloads only when the screen returned parameters that screenManager.compare
					// finds different from the current ones.
					if (screenResult != null && !screenManager.compare(screenResult.getParams(), mParams)) {
						mParams = screenResult.getParams();
						showLoading();
						loadingData(0);
					}
				}
			});
			break;
		case R.id.iv_finish:
			// Without a callback the finish click does nothing and the fragment stays open.
			if (callback != null) {
				// HashMap values come in no defined order, so the receiver cannot rely on the
				// order in which rows were tapped.
				Collection<InnerFeeVo> innerFees = selectedDatas.values();
				callback.callback(innerFees);
				hideFragment(false);
			}
			break;
		default:
			if (view instanceof OrderButton)
				selectOrderButton((OrderButton) view);
			break;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_select_fee, container, false);
		// The map is created only when absent, so selections given through setSelectDatas before
		// the view is made are kept.
		if (selectedDatas == null)
			selectedDatas = new HashMap<String, InnerFeeVo>();
		// initView must run first, because loadingData's callback uses the adapter, list view and
		// error view it creates.
		initView(view);
		loadingData(0);
		return view;
	}
	
	public void setAanApplyInnerFeeandApprove(boolean approve) {
		this.approveMode = approve;
	}

	public void setCallback(SelectInnerFeeCallback callback) {
		this.callback = callback;
	}

	public void setFieldFilter(FieldFilter[] fieldFilters) {
		
	}
	
	public void setSalemanId(String selsmanId) {
		this.salesmanId = selsmanId;
	}
	
	/**
	 * Replaces any previous selection; null records and records without an id are skipped, and
	 * among duplicate ids the last one wins.
	 */
	public void setSelectDatas(final Collection<InnerFeeVo> selectDatas) {
		selectedDatas = new HashMap<String, InnerFeeVo>();
		if (CollectionUtils.isNotEmpty(selectDatas)) {
			for (InnerFeeVo selectData : selectDatas) {
				if (selectData == null || selectData.getId() == null)
					continue;
				selectedDatas.put(selectData.getId(), selectData);
			}
		}
	}

	/**
	 * Receives the values of selectedDatas when finish is pressed.
	 */
	public interface SelectInnerFeeCallback {
		void callback(final Collection<InnerFeeVo> selectedItems);
	}
}
