/*
 * Lets the user pick an enterprise user from a searchable, paged, filterable list and hands the
 * tapped user to a SelectSalesmanCallback. onCreateView sets a default status filter when the
 * filter button is enabled, builds the views and loads page 0 through loadingData. loadingData
 * runs a LoadEnterpriseUserListAsyncTask with the current keyword and filter parameters. Page 0
 * replaces the adapter's items and later pages append to them, with currentPage holding the page
 * that pull-up and reaching the last row request. Search input, the filter screen and an OK
 * activity result all restart at page 0.
 */
package ue.ykx.customer;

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

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.bas.asynctask.LoadEnterpriseUserFieldFilterParameterListAsyncTask;
import ue.core.bas.asynctask.LoadEnterpriseUserListAsyncTask;
import ue.core.bas.asynctask.result.LoadEnterpriseUserListAsyncTaskResult;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.common.query.FieldFilterParameter;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxFocusChangeListener;

public class SelectSalesmanFragment extends BaseActivity.BaseFragment implements View.OnClickListener {
	private PullToRefreshSwipeMenuListView listView;
	private SelectSalesmanCallback callback;
	private CommonAdapter<EnterpriseUserVo> adapter;
	private EditText searchEditText;
	private EditStatusManager editStatusManager;
	private LoadErrorViewManager loadErrorManager;
	/**
	 * When true, the tv_all entry is shown and wired. It is read only in initClickListeners, so it
	 * must be set before onCreateView.
	 */
	private boolean isShowAll = false;
	private boolean isShowScreen = true;
	private ScreenManager screenManager;
	/**
	 * Page passed to the next appending load; it becomes 1 each time page 0 arrives.
	 */
	private int currentPage;
	private String mKeyword;
	/**
	 * Filter parameters sent with every load. They are seeded with the incumbency status filter in
	 * onCreateView and replaced by the filter screen or by an activity result.
	 */
	private FieldFilterParameter[] mParams;
	
	/**
	 * Receives the tapped user, a placeholder that carries only the "all" name, or null from
	 * cancel(). Returning true from a tap hides the fragment and the soft keyboard.
	 */
	public interface SelectSalesmanCallback {
		public boolean callback(EnterpriseUserVo entity);
	}
	
	/**
	 * Order matters here: the adapter must exist before initListView attaches it, and the list
	 * view must exist before initSearchView hands it to EditStatusManager and before
	 * LoadErrorViewManager wraps it.
	 */
	private void initView(View rootView) {
		screenManager = new ScreenManager(getActivity());
		setTitle(rootView, R.string.title_select_salesman);
		rootView.findViewById(R.id.ob_order).setVisibility(View.GONE);
		showBackKey(rootView, this);
		
		setSize(rootView, 0.9f, 0.7f);
		
		initAdapter();
		initListView(rootView);
		initSearchView(rootView);
		initClickListeners(rootView);
		
		rootView.findViewById(R.id.iv_add).setVisibility(View.GONE);
		
		View rootLayout = rootView.findViewById(R.id.layout_parent);
		loadErrorManager = new LoadErrorViewManager(getActivity(), rootLayout, listView, true);
	}
	
	private void initListView(View rootView) {
		listView = (PullToRefreshSwipeMenuListView) rootView.findViewById(R.id.lv_select_customer);
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setShowBackTop(true);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnRefreshListener(refreshListener);
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Reaching the last row requests currentPage and appends it, the same as a
				// pull-up.
				loadingData(currentPage);
			}
			
		});
	}
	
	private void initSearchView(View rootView) {
		if (searchEditText == null) {
			searchEditText = (EditText) rootView.findViewById(R.id.et_find);
			searchEditText.addTextChangedListener(new SearchKeyWordListener(getActivity()) {

				@Override
				public void searchKeyWord(String keyWord) {
					mKeyword = keyWord;
					// A new keyword restarts at page 0, so the results replace the list instead of
					// extending it.
					loadingData(0);
				}
				
			});
			searchEditText.setOnFocusChangeListener(new YkxFocusChangeListener());
			editStatusManager = new EditStatusManager(getActivity(), rootView, listView);
		}
	}
	
	private void initClickListeners(View rootView) {
		setViewClickListener(R.id.ob_order, rootView, this);
		setViewClickListener(R.id.ob_screen, rootView, this);
		setViewClickListener(R.id.ob_archiving_time, rootView, this);
		setViewClickListener(R.id.ob_arrears, rootView, this);
		if (isShowAll) {
			rootView.findViewById(R.id.tv_all).setVisibility(View.VISIBLE);
			setViewClickListener(R.id.tv_all, rootView, this);
		} else {
			rootView.findViewById(R.id.tv_all).setVisibility(View.GONE);
		}
		if (isShowScreen) {
			rootView.findViewById(R.id.ob_screen).setVisibility(View.VISIBLE);
			setViewClickListener(R.id.ob_screen, rootView, this);
		} else {
			rootView.findViewById(R.id.ob_screen).setVisibility(View.GONE);
		}

	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			EnterpriseUserVo selectedEnterpriseUser = adapter.getItem(position);

			// With no callback set, the tap is ignored and the fragment stays open.
			boolean isOnItemClickCallbackHandled = callback != null ? callback.callback(selectedEnterpriseUser) : false;
			
			if (isOnItemClickCallbackHandled) {
				hideFragment(false);
				Utils.hideSoftInput(getActivity(), searchEditText);
			}
		}
		
	};
	
	private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
			loadingData(0);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
			loadingData(currentPage);
		}
		
	};
	
	private void initAdapter() {
		adapter = new CommonAdapter<EnterpriseUserVo>(getActivity(), R.layout.item_select_salesman_manage) {

			@Override
			public void convert(int position, ViewHolder holder, EnterpriseUserVo item) {
				// Fills one row; the role label comes from getRoleNameRes.
				holder.getView(R.id.iv_icon_salesman).setVisibility(View.GONE);
				holder.setText(R.id.txt_salesman_name, item.getName());
				holder.setText(R.id.txt_role, getString(getRoleNameRes(item.getRole())));
				holder.setText(R.id.txt_status,Utils.getSalesmanStatus(getActivity(), item.getStatus()));
				holder.setText(R.id.txt_mobile, item.getMobile());
				// A user with no department shows the stay_distribution text in its place.
				if(item.getDepartmentName() != null){
					holder.setText(R.id.txt_department, item.getDepartmentName());				
				}else{
					holder.setText(R.id.txt_department, getString(R.string.stay_distribution));
				}
				holder.setPaddingRC(12, getCount());
			
			}	
		};		
	}
	
	/**
	 * The page number decides in the callback whether items replace or extend the list. Every page
	 * uses the task's departmentNameDescOrders ordering.
	 */
	private void loadingData(final int page) {
		final LoadEnterpriseUserListAsyncTask task = new LoadEnterpriseUserListAsyncTask(
				getActivity(), page, mKeyword, mParams, LoadEnterpriseUserListAsyncTask.departmentNameDescOrders);
		ListAsyncTaskCallback<LoadEnterpriseUserListAsyncTaskResult, EnterpriseUserVo> callback = 
				new ListAsyncTaskCallback<LoadEnterpriseUserListAsyncTaskResult, EnterpriseUserVo>(getActivity(), page) {

					@Override
					public void callback(List<EnterpriseUserVo> items, int totalCount) {
						// Page 0 swaps in the new items, so the next appending load asks for page
						// 1.
						if (page == 0) {
							adapter.notifyDataSetChanged(items);
							currentPage = 1;
						} else {
							adapter.addItems(items);
							currentPage += totalCount;
						}
						listView.onRefreshComplete();
				
						// The error view is hidden only when rows arrived; an empty result leaves
						// it as it was.
						if (CollectionUtils.isNotEmpty(items)) {
							loadErrorManager.hide();
						}

						dismissLoading();
					}

					@Override
					public void loadError(String errorMsg) {
						// Retry restarts from page 0, whichever page failed.
						loadErrorManager.show(errorMsg, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								showLoading();
								loadingData(0);
							}
						});
					}
		};
		task.setAsyncTaskCallback(callback);
		task.execute();
	}
	
	public void cancel() {
		if (callback != null) {
			callback.callback(null);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK with non-null data triggers a reload. The screening_result extra replaces
		// mParams when present, and page 0 is reloaded even when the extra is absent.
		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				ScreenResult screenResult = (ScreenResult) data
						.getSerializableExtra("screening_result");
				if (screenResult != null) {
					mParams = screenResult.getParams();
				}
				loadingData(0);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		editStatusManager.cancelEdit();
		switch (v.getId()) {
			case R.id.iv_back:
				hideFragment(true);
				break;
			case R.id.ob_screen:
				
				// Opens the filter screen seeded with the current parameters. A reload happens
				// only for a result whose parameters screenManager.compare finds different, which
				// avoids refetching unchanged filters.
				screenManager.show(LoadEnterpriseUserFieldFilterParameterListAsyncTask.class,mParams,  new ScreenFragment.ScreenCallback() {

					@Override
					public void callback(ScreenResult screenResult) {
						if (screenResult != null && !screenManager.compare(screenResult.getParams(), mParams)) {
							mParams = screenResult.getParams();
							showLoading();
							loadingData(0);
						}
					}
				});
				break;
			case R.id.tv_all:
				// Builds a new EnterpriseUserVo whose only field set here is the localized "all"
				// name, and applies the same close-on-true rule as a row tap.
				boolean isOnItemClickCallbackHandled = false;
				
				if (callback != null) {
					EnterpriseUserVo entity = new EnterpriseUserVo();
					entity.setName(getResources().getString(R.string.all));
					isOnItemClickCallbackHandled = callback.callback(entity);
				}
				
				if (isOnItemClickCallbackHandled) {
					hideFragment(false);
					Utils.hideSoftInput(getActivity(), searchEditText);
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_select_customer, container, false);
		// The default filter applies LoadEnterpriseUserListAsyncTask.incumbencyFilters to
		// enterprise_user_status. It is set before initView and loadingData(0) so the first page
		// already uses it; with isShowScreen false, no default filter is set.
		if(isShowScreen){
			FieldFilterParameter param = new FieldFilterParameter();
			param.setDisplayName(getString(R.string.incumbency));
			param.setDisplayCode("enterprise_user_status_incumbency");
			param.setName("enterprise_user_status");
			param.setFieldFilters(LoadEnterpriseUserListAsyncTask.incumbencyFilters);
			mParams = new FieldFilterParameter[]{param};
		}
		
		initView(rootView);
		loadingData(0);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public void setCallback(SelectSalesmanCallback callback) {
		this.callback = callback;
	}

	public void setIsShowAll(boolean isShowAll) {
		this.isShowAll = isShowAll;
	}

	public void setIsShowScreen(boolean isShowScreen) {
		// Read in onCreateView and initClickListeners, so it only takes effect when set before the
		// view is created.
		this.isShowScreen = isShowScreen;
	}
	
	private int getRoleNameRes(EnterpriseUser.Role role) {
		// A null role, or any role not listed below, keeps this fallback label.
		int nameRes = R.string.no;

		if (role != null) {
			switch (role) {
				case boss:
					nameRes = R.string.boss;
					break;
				case manager:
					nameRes = R.string.manager;
					break;
				case manager2:
					nameRes = R.string.manager2;
					break;
				case manager3:
					nameRes = R.string.manager3;
					break;
				case director:
					nameRes = R.string.director;
					break;
				case salesman:
					nameRes = R.string.salesman;
					break;
				case factorySalesman:
					nameRes = R.string.factory_salesman;
					break;
				case whKeeper:
					nameRes = R.string.whKeeper;
					break;
				case purchaser:
					nameRes = R.string.purchaser;
					break;
				case customer:
					nameRes = R.string.customer;
					break;
				case logistics:
					nameRes = R.string.logistics;
					break;
				case other:
					nameRes = R.string.other;
					break;
			}
		}

		return nameRes;
	}
}
