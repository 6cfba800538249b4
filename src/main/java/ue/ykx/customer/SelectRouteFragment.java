/*
 * Lets the user pick a route from a searchable, pull-to-refresh list laid out as a two-level tree,
 * and reports the pick through a SelectRouteCallback. onCreateView builds the views, and then
 * loadRoutes fetches the top-level routes. Every fetch runs a LoadRoutesListAsyncTask whose
 * callback rebuilds or patches the shared routeList and pushes it to the adapter. Tapping a
 * top-level row fetches its sub-routes and inserts them directly below it, collapsing the row
 * opened before. Tapping a sub-route, the "全部" row, or a top-level row whose fetch returns nothing
 * ends the selection through the callback.
 */
package ue.ykx.customer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadRoutesListAsyncTask;
import ue.core.bas.asynctask.result.LoadRoutesListAsyncTaskResult;
import ue.core.bas.entity.Route;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.ykx.R;
import ue.ykx.adapter.SelectRouteFragmentListViewAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxFocusChangeListener;

public class SelectRouteFragment extends BaseActivity.BaseFragment implements
		View.OnClickListener {
	private PullToRefreshSwipeMenuListView listView;
	private SelectRouteCallback callback;
	private SelectRouteFragmentListViewAdapter adapter;
	private EditText searchEditText;
	private View orderLayout;
	private EditStatusManager editStatusManager;
	private LoadErrorViewManager loadErrorManager;
	private FieldOrder[] orders;
	private boolean isShowScreen = true;
	private View rootView;
	private ScreenManager screenManager;
	private BaseActivity activity;
	/**
	 * Flat list the adapter shows: the "全部" row at index 0, then the top-level routes, with the
	 * sub-routes of at most one opened row placed right after that row. A top-level load replaces
	 * it, while opening and closing rows edit it in place.
	 */
	private List<RouteWithFloor> routeList;
	/**
	 * A top-level load uses this code, and the same code without its last two characters, to
	 * choose the rows that receive selectedRouteName.
	 */
	private String selectRouteCode;
	private String selectedRouteName;
	private String mKeyword;
	private FieldFilterParameter[] mParams;
	/**
	 * Receives the picked route, or null from the "全部" row and from cancel(). After a row tap,
	 * returning true hides the fragment and the soft keyboard, while false keeps the list open.
	 */
	public interface SelectRouteCallback {
		public boolean callback(Route route);
	}

	private LayoutInflater mInflater;
	private int type;
	/**
	 * Top-level row whose sub-routes are currently inserted, or null. Opening another row removes
	 * these children so only one row stays open.
	 */
	private RouteWithFloor selectedFloor;

	/**
	 * Order matters here: the adapter must exist before initListView attaches it, and the list
	 * view must exist before initSearchView hands it to EditStatusManager and before
	 * LoadErrorViewManager wraps it.
	 */
	private void initView(View rootView) {
		screenManager = new ScreenManager(getActivity());
		rootView.findViewById(R.id.ob_order).setVisibility(View.GONE);
		setTitle(rootView, R.string.title_select_route);
		showBackKey(rootView, this);

		
		setSize(rootView, 0.9f, 0.7f);
		
		initAdapter();
		initListView(rootView);
		initSearchView(rootView);
		initOrderLayout(rootView);
		initClickListeners(rootView);
		View layoutParent = rootView.findViewById(R.id.layout_parent);
		loadErrorManager = new LoadErrorViewManager(getActivity(), layoutParent, listView, true);
	}

	private void initListView(View rootView) {
		listView = (PullToRefreshSwipeMenuListView) rootView.findViewById(R.id.lv_select_common);
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setShowBackTop(true);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnRefreshListener(refreshListener);
	}
	
	private void initSearchView(View rootView) {
		if (searchEditText == null) {
			searchEditText = (EditText) rootView.findViewById(R.id.et_find);
			searchEditText.addTextChangedListener(new SearchKeyWordListener(getActivity()) {

				@Override
				public void searchKeyWord(String keyWord) {
					// Each keyword change reloads from the top level, and mKeyword is kept so that
					// refreshes and sub-route fetches use the same keyword.
					mKeyword = keyWord;
					loadRoutes("0", -1, null);
				}
				
			});
			searchEditText.setOnFocusChangeListener(new YkxFocusChangeListener());
			editStatusManager = new EditStatusManager(getActivity(), rootView, listView);
		}
	}
	
	private void initOrderLayout(View rootView) {
		orderLayout = rootView.findViewById(R.id.layout_order);
	}
	
	private void initClickListeners(View rootView) {
		setViewClickListener(R.id.ob_order, rootView, this);
		setViewClickListener(R.id.ob_screen, rootView, this);
		setViewClickListener(R.id.ob_archiving_time, rootView, this);
		setViewClickListener(R.id.ob_arrears, rootView, this);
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
			// The local variable shadows the field, so the field is reached through
			// SelectRouteFragment.this below. The kind of row picks the action: a sub-route is
			// chosen at once, the "全部" row sends null, and any other row is a top-level route that
			// opens or closes.
			RouteWithFloor selectedFloor = (RouteWithFloor) adapter.getItem(position);
			if (selectedFloor.isGroundFloor) {
				onRouteChosen(selectedFloor.route);
			} else if (selectedFloor.displayName != null && selectedFloor.displayName.equals("全部")) {
				boolean isOnItemClickCallbackHandled = callback != null ? callback.callback(null) : false;
				
				if (isOnItemClickCallbackHandled) {
					hideFragment(false);
					Utils.hideSoftInput(getActivity(), searchEditText);
				}
			} else {
				// A row counts as open only when isDeploy is set and its children were loaded.
				// Otherwise it fetches them, passing its own position as the insertion point, so
				// each opening refetches from the server.
				if (!selectedFloor.isDeploy || selectedFloor.childList == null) {
					selectedFloor.isDeploy = true;
					loadRoutes("1", position, selectedFloor.route.getId());
				} else {
					selectedFloor.isDeploy = false;
					// removeAll matches by identity, since RouteWithFloor keeps Object's equals,
					// so only this row's own child objects leave the list.
					routeList.removeAll(selectedFloor.childList);

					adapter.setRouteList(routeList);
					adapter.notifyDataSetChanged();
					
					// No row is open now, so the next opening has no children to remove.
					SelectRouteFragment.this.selectedFloor = null;
				}
			}
			dismissLoading();
		}
		
	};
	
	/**
	 * One list row. isGroundFloor marks a sub-route, isDeploy marks a top-level row as opened,
	 * childList holds the sub-rows last fetched for it, and displayName is set only on the "全部"
	 * row, whose route is null.
	 */
	public final class RouteWithFloor {
		public Route route;
		public boolean isGroundFloor; 
		public boolean isDeploy; 
		public List<RouteWithFloor> childList;
		public String selectedRouteName;
		public String displayName; 

		public boolean getGroundFloor() {
			return isGroundFloor;
		}

		public void setGroundFloor(boolean isGroundFloor) {
			this.isGroundFloor = isGroundFloor;
		}
	}
	
	private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
			// A pull-down reloads the top level, which drops any opened row's children.
			loadRoutes("0", -1, null);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
		}
		
	};
	
	// type "0" loads the top-level routes, "1" loads the sub-routes of the item at position
	private void loadRoutes(final String type, final int position, String routeId) {
		// routeId is null for a top-level load and the tapped route's id for a sub-route load. The
		// current keyword, filter parameters and orders go with every call.
		LoadRoutesListAsyncTask loadRoutesListAsyncTask = 
				new LoadRoutesListAsyncTask(getActivity(), 0, true, routeId, mKeyword, mParams, orders);
		ListAsyncTaskCallback<LoadRoutesListAsyncTaskResult, Route> callback = 
				new ListAsyncTaskCallback<LoadRoutesListAsyncTaskResult, Route>(getActivity(), 0, false) {

					@Override
					public void callback(List<Route> items, int totalCount) {
						if(CollectionUtils.isNotEmpty(items)){
						switch(type){
							case "0":
								routeList = new ArrayList<RouteWithFloor>();
								String subSelectRouteCode = null ;
								// subSelectRouteCode drops the last two characters: "0102" gives
								// "01", so a top-level row coded either "0102" or "01" gets
								// selectedRouteName.
								if(selectRouteCode != null){
									subSelectRouteCode = selectRouteCode.substring(0, selectRouteCode.length()-2);
								}
								for(Route route : items){
									RouteWithFloor routeWithFloor = new RouteWithFloor() ;
									routeWithFloor.route = route; 
									routeWithFloor.isGroundFloor = false;
									routeWithFloor.isDeploy = false;
									
									if(StringUtils.equals(route.getCode(), selectRouteCode)){
										routeWithFloor.selectedRouteName = selectedRouteName;
									} else if (StringUtils.equals(route.getCode(), subSelectRouteCode)){
										routeWithFloor.selectedRouteName = selectedRouteName;
									} else {
										routeWithFloor.selectedRouteName = null;
									}
									routeList.add(routeWithFloor);
								}
								RouteWithFloor all = new SelectRouteFragment.RouteWithFloor();
								all.route = null;
								all.isGroundFloor = false;
								all.isDeploy = false;
								all.displayName = "全部";
								// The "全部" row goes in at index 0 after the loop, so real routes
								// start at position 1.
								routeList.add(0, all);
								
								break;
							case "1" : 
								List<RouteWithFloor> subRoutelist = new ArrayList<RouteWithFloor>();
								for(Route route : items){
									RouteWithFloor routeWithFloor = new RouteWithFloor() ;
									routeWithFloor.route = route; 
									routeWithFloor.isGroundFloor = true;
									routeWithFloor.isDeploy = false;
									routeWithFloor.selectedRouteName = null;
									subRoutelist.add(routeWithFloor);
								}
								// position was taken from the list as shown, which still holds the
								// previously opened row's children. For that reason the new
								// children are inserted before the old ones are removed; removing
								// first would shift the rows below and misplace the insert.
								RouteWithFloor selected = routeList.get(position);
								selected.childList = subRoutelist;
								if (position != -1) {
									routeList.addAll(position + 1, subRoutelist);
								}
								if (selectedFloor != null) {
									routeList.removeAll(selectedFloor.childList);
									selectedFloor.isDeploy = false;

									adapter.notifyDataSetChanged();
								}
								// The tapped row becomes the single opened row.
								selectedFloor = selected;
								break;
						}
						adapter.setRouteList(routeList);
						adapter.notifyDataSetChanged();
					} else {
						switch(type){
						// An empty top-level result still shows the "全部" row by itself.
						case "0":
							routeList = new ArrayList<RouteWithFloor>();
							RouteWithFloor all = new SelectRouteFragment.RouteWithFloor();
							all.route = null;
							all.isGroundFloor = false;
							all.isDeploy = false;
							all.displayName = "全部";
							routeList.add(0, all);
							adapter.setRouteList(routeList);
							adapter.notifyDataSetChanged();
							break;
						case "1":
							// With no sub-routes, the tapped top-level route is chosen directly.
							// Its isDeploy stays set while childList stays null, so a later tap
							// fetches again.
							RouteWithFloor selected = routeList.get(position);
							onRouteChosen(selected.route);
							break;
						}
					}
					// Every successful result ends by stopping the loading indicator and the
					// pull-to-refresh animation.
					dismissLoading();
					listView.onRefreshComplete();
				}

					@Override
					public void loadError(String errorMsg) {
						loadErrorManager.show(errorMsg, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								showLoading();
								// Retry reloads the top level, whichever load failed.
								loadRoutes("0", -1, null);
							}
						});
					}

				};
		loadRoutesListAsyncTask.setAsyncTaskCallback(callback);
		loadRoutesListAsyncTask.execute();
	}
	
	private void onRouteChosen(Route route) {
		// Only a true return from the callback closes the fragment and hides the keyboard.
		boolean isOnItemClickCallbackHandled = callback != null ? callback.callback(route) : false;
		
		if (isOnItemClickCallbackHandled) {
			hideFragment(false);
			Utils.hideSoftInput(getActivity(), searchEditText);
		}
	}
	
	private void initData() {
		routeList = new ArrayList<RouteWithFloor>();
		activity = (BaseActivity) getActivity();
		mInflater = activity.getLayoutInflater();
	}
	
	private void initAdapter() {
		adapter = new SelectRouteFragmentListViewAdapter((BaseActivity)getActivity());
		// A code given to setSelectRouteCode before the view existed is applied here. Later calls
		// to the setter forward it straight to the adapter.
		if(selectRouteCode !=null ){
			adapter.setSelectCode(selectRouteCode);
		}
	}
	
	public void cancel() {
		if (callback != null) {
			// Sends null, the same value the "全部" row sends, and ignores the returned flag.
			callback.callback(null);
		}
	}

	@Override
	public void onClick(View v) {
		// Every click handled here first ends search editing, and only the back key has an action
		// of its own.
		editStatusManager.cancelEdit();
		switch (v.getId()) {
			case R.id.iv_back:
				hideFragment(true);
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_select_common, container, false);
		initView(rootView);
		initData();
		// The first top-level load starts once the views and routeList exist.
		loadRoutes("0", -1, null);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public void setCallback(SelectRouteCallback callback) {
		this.callback = callback;
	}

	public void setIsShowScreen(boolean isShowScreen) {
		this.isShowScreen = isShowScreen;
	}
	
	public void setSelectRouteCode(String routeCode){
		selectRouteCode = routeCode;
		if(this.adapter != null){
			adapter.setSelectCode(selectRouteCode);
		}
	}
	
	public void setType(int type){
		this.type = type;
	}
	
	public void setmSelectRouteName(String routeName){
		// Name given to the matching rows in the next top-level load.
		this.selectedRouteName = routeName;
	}
}
