/*
 * Shows hand-over accounts in a pull-to-refresh list with keyword search, field filters, a swipe
 * cancel action and an add button. Every load goes through loadingData: page 0 replaces the rows
 * and resets page to 1, while later pages append and move page forward. The latest hand-over's id,
 * date and status sit in three fields. They come from the first row of an unfiltered page 0 or,
 * while a search or filter is active, from a separate unfiltered request in loadLastHandOver. The
 * add button reads them, and cancelling clears them before reloading. Returning from the details
 * screen also reloads page 0.
 */
package ue.ykx.logistics_application.view;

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

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.biz.asynctask.CancelHandOverAccountsAsyncTask;
import ue.core.biz.asynctask.LoadHandOverAccountsFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadHandOverAccountsListAsyncTask;
import ue.core.biz.asynctask.result.LoadHandOverAccountsListAsyncTaskResult;
import ue.core.biz.entity.HandOverAccounts;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.me.accountfor.CarSalesAccountForDetailsActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxFocusChangeListener;

/**
 * Lists hand-over accounts ten by page. Page 0 replaces the list. The first entry of the unfiltered
 * page 0 is recorded as the latest hand-over, which decides whether a new one may be added.
 */
public class LogisticalAccountForListActivity extends BaseActivity implements View.OnClickListener {

	/** 列表PullToRefreshSwipeMenuListView控件 */
	private PullToRefreshSwipeMenuListView listView;
	/** 搜索关键字，初始为null */
	private String keyWord;
	/** 筛选参数 */
	private FieldFilterParameter[] mParams;
	/** 当前请求的页码 */
	private int page;
	/** Index of the append load in progress, or 0 when none is pending. */
	private int loadingPage;
	/**上次生成的交账单ID*/
	private String lastHandOverId;
	/**上次生成的交账单日期*/
	private Date lastHandOverDate;
	/** 上次生成的交账单状态 */
	private HandOverAccounts.Status lastHandOverStatus;
	/** 列表适配器 */
	private CommonAdapter<HandOverAccounts> adapter;

	/**
	 * Shows the filter screen with the current parameters and tells whether a returned set differs
	 * from them.
	 */
	private ScreenManager screenManager;
	/**
	 * Set in initEditText; item clicks use it to end search editing before opening details.
	 */
	private EditStatusManager editStatusManager;

	/**
	 * 加载错误View管理
	 */
	private LoadErrorViewManager loadErrorViewManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because initView looks up its views by id.
		setContentView(R.layout.activity_account_for_list);
		initView();
	}

	/**
	 * 刷新监听器
	 */
	private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
			showLoading();
			// Pulling down always restarts from page 0 and shows the loading indicator first.
			loadingData(0);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
			// Pulling up asks for the next page index held in page, which is 1 right after a
			// page-0 load.
			loadingData(page);
		}
	};

	/**
	 * 加载主列表数据
	 */
	public void loadingData(int pageIndex) {
		// Only append loads are de-duplicated: a repeat request for the page already loading
		// returns at once, for example two last-item events for page 1. Page-0 loads always run,
		// even while an append is pending.
		if (pageIndex > 0) {
			if (pageIndex == loadingPage) {
				return;
			}
			loadingPage = pageIndex;
		}
		// A search or filter may leave the latest hand-over out of this list, so it is then read
		// from the unfiltered first page.
		final boolean filtered = keyWord != null || mParams != null;
		if (pageIndex == 0 && filtered) {
			// Runs alongside the list request below, so either answer may arrive first.
			loadLastHandOver();
		}
		LoadHandOverAccountsListAsyncTask loadListAsyncTask = new LoadHandOverAccountsListAsyncTask(LogisticalAccountForListActivity.this, pageIndex, keyWord, mParams, null);
		loadListAsyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadHandOverAccountsListAsyncTaskResult, HandOverAccounts>(LogisticalAccountForListActivity.this, pageIndex) {
			@Override
			public void callback(List<HandOverAccounts> list, int requestCount) {
				// Cleared on success and on error so the same page index can be requested again.
				loadingPage = 0;
				// Only an unfiltered page-0 load updates the latest hand-over fields. An empty page
				// 0 keeps the previous values.
				if (pageIndex == 0) {
					if (CollectionUtils.isNotEmpty(list) && !filtered) {
						// 获取列表第一项的信息
						HandOverAccounts handOverAccounts = list.get(0);
						// 获取第一项的交账单ID
						lastHandOverId = handOverAccounts.getId();
						// 获取第一项的交账時間
						lastHandOverDate = handOverAccounts.getLastHandOverDate();
						// 获取第一项的状态
						lastHandOverStatus = handOverAccounts.getStatus();
					}
					// Replaces the adapter's rows with this page, and page becomes 1 so the next
					// append asks for index 1.
					adapter.notifyDataSetChanged(list);
					page = 1;
				} else {
					adapter.addItems(list);
					// Appended rows move page forward by requestCount, for example from 1 to 2
					// when requestCount is 1.
					page = page + requestCount;
				}
				// 主列表刷新列表完成
				listView.onRefreshComplete();
				// The error view is hidden only when rows arrived; an empty result leaves it as it
				// was.
				if (CollectionUtils.isNotEmpty(list)) {
					loadErrorViewManager.hide();
				}
				dismissLoading();
			}

			@Override
			public void loadError(String retMsg) {
				// Any failed load clears the pending append; the error view's retry button shows
				// the loading indicator and restarts from page 0.
				loadingPage = 0;
				// 加载提示错误界面，并设置重连按钮监听器
				loadErrorViewManager.show(retMsg, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showLoading();
						loadingData(0);
					}
				});
			}
		});
		loadListAsyncTask.execute();
	}

	/**
	 * 读取未筛选列表第一项的交账单信息
	 */
	private void loadLastHandOver() {
		// Page 0 with no keyword and no filter parameters, so the first row is the latest
		// hand-over whatever the list is showing.
		LoadHandOverAccountsListAsyncTask lastAsyncTask = new LoadHandOverAccountsListAsyncTask(LogisticalAccountForListActivity.this, 0, null, null, null);
		lastAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadHandOverAccountsListAsyncTaskResult>() {
			@Override
			public void action(LoadHandOverAccountsListAsyncTaskResult result) {
				// Failures are shown by the list load itself; an empty page keeps the previous values.
				if (result != null && result.getStatus() == AsyncTaskResult.SUCCESS && CollectionUtils.isNotEmpty(result.getHandOverAccounts())) {
					HandOverAccounts handOverAccounts = result.getHandOverAccounts().get(0);
					lastHandOverId = handOverAccounts.getId();
					lastHandOverDate = handOverAccounts.getLastHandOverDate();
					lastHandOverStatus = handOverAccounts.getStatus();
				}
			}
		});
		lastAsyncTask.execute();
	}

	private void initView() {
		screenManager = new ScreenManager(LogisticalAccountForListActivity.this);
		loadErrorViewManager = new LoadErrorViewManager(LogisticalAccountForListActivity.this, findViewById(R.id.lv_account_for_list));
		setTitle(R.string.account_for);
		showBackKey();
		goneOrder();
		goneScreen();
		initClick();
		initAdapter();
		// initAdapter must run before initListView, which binds the adapter. initListView must run
		// before initEditText, which hands listView to the EditStatusManager. The first load comes
		// last, once all of these exist.
		initListView();
		initEditText();
		showLoading();
		loadingData(0);
	}

	private void initClick() {
		// The add button and the filter button both go to this activity's onClick.
		setViewClickListener(R.id.iv_add, this);
		setViewClickListener(R.id.ob_screen, this);
	}

	private void initAdapter() {
		adapter = new CommonAdapter<HandOverAccounts>(LogisticalAccountForListActivity.this, R.layout.item_salesman_account_for_list) {
			@Override
			public void convert(int position, ViewHolder viewHolder, HandOverAccounts item) {
				viewHolder.setText(R.id.txt_salesman_name, item.getSalesmanName());
				viewHolder.setText(R.id.txt_status, Utils.getAccountsStatus(LogisticalAccountForListActivity.this, item.getStatus()));
				viewHolder.setDate(R.id.txt_account_for_date, item.getLastHandOverDate());
				viewHolder.setText(R.id.txt_account_for_money, NumberFormatUtils.formatToGroupDecimal(item.getLastHandOverMoney()));
				viewHolder.setPadding(12, getCount());
			}
		};
	}

	/**
	 * 初始化交账单列表
	 */
	private void initListView() {
		listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_account_for_list);
		listView.setAdapter(adapter);
		listView.setShowBackTop(true);
		// BOTH enables pull-down reload and pull-up append together.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(refreshListener);
		listView.setMenuCreator(mSwipeMenuCreator);
		listView.setOnMenuItemClickListener(menuItemClickListener);
		listView.setOnItemClickListener(itemClickListener);
		// Reaching the last row also requests the next page; the loadingPage check in loadingData
		// stops it from duplicating a pull-up for the same page.
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				loadingData(page);
			}
		});
	}

	public SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
		@Override
		public void create(SwipeMenu menu, int position) {
			// Every row gets one cancel item. Only rows whose status is created get the delete
			// colour, and only those rows act on a tap; the rest are grey.
			HandOverAccounts.Status status = adapter.getItem(position).getStatus();
			SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
			deleteItem.setWidth(ScreenInfo.dpCpx(88));
			deleteItem.setTitle(R.string.cancel);
			deleteItem.setTitleSize(16);
			deleteItem.setTitleColor(Color.WHITE);
			if (status == HandOverAccounts.Status.created) {
				deleteItem.setBackground(R.color.delete_back);
			} else {
				deleteItem.setBackground(R.color.selected_gray);
			}
			menu.addMenuItem(deleteItem);
		}
	};

	SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
			// Only a created hand-over is cancelled; tapping the item on any other row does
			// nothing.
			if (adapter.getItem(position).getStatus() == HandOverAccounts.Status.created) {
				cancelHandOverAccounts(adapter.getItem(position).getId());
			}
			return false;
		}
	};

	/**
	 * 作廢
	 */
	private void cancelHandOverAccounts(String handOverAccountId) {
		// The loading dialog stays up until the cancel callback dismisses it, whatever status
		// comes back.
		showCancelableLoading(R.string.in_cancel_account_for);
		CancelHandOverAccountsAsyncTask asyncTask = new CancelHandOverAccountsAsyncTask(LogisticalAccountForListActivity.this, handOverAccountId);
		asyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
			@Override
			public void action(AsyncTaskResult asyncTaskResult) {
				switch (asyncTaskResult.getStatus()) {
					case AsyncTaskResult.SUCCESS:
						// Clearing the latest hand-over lets the add check pass until the page-0
						// reload below fills the fields again; if that reload returns nothing,
						// they stay null.
						lastHandOverId = null;
						lastHandOverDate = null;
						lastHandOverStatus = null;
						ToastUtils.showShort(AsyncTaskUtils.getMessageString(LogisticalAccountForListActivity.this, asyncTaskResult, R.string.cancel_success));
						loadingData(0);
						break;
					default:
						// Any status other than success is passed to AsyncTaskUtils.handleMessage,
						// and the list is not reloaded.
						AsyncTaskUtils.handleMessage(LogisticalAccountForListActivity.this, asyncTaskResult, 101);
						break;
				}
				dismissLoading();
			}
		});
		asyncTask.execute();
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
			// Ends search editing before leaving the list.
			editStatusManager.cancelEdit();
			HandOverAccounts item = adapter.getItem(position);

			Bundle bundle = new Bundle();
			bundle.putString("id", item.getId());
			Calendar instance = Calendar.getInstance();
			// begin_date is the row's hand-over date, or the current time when the row has none.
			instance.setTime(item.getLastHandOverDate() != null ? item.getLastHandOverDate() : DateUtils.now());
			Date startDate = instance.getTime();
			instance.add(Calendar.MILLISECOND, 1);
			bundle.putSerializable("begin_date", startDate);
			// Started for a result, so coming back reloads page 0 in onActivityResult.
			startActivityForResult(CarSalesAccountForDetailsActivity.class, bundle);
		}
	};

	/**
	 * 配置搜索窗口
	 */
	private void initEditText() {
		EditText mEditText = (EditText) findViewById(R.id.et_find);
		mEditText.addTextChangedListener(new SearchKeyWordListener(LogisticalAccountForListActivity.this) {
			@Override
			public void searchKeyWord(String s) {
				// Once keyWord is non-null, loadingData treats every later load as filtered and
				// also reads the latest hand-over separately.
				keyWord = s;
				loadingData(0);
			}
		});
		mEditText.setOnFocusChangeListener(new YkxFocusChangeListener());
		editStatusManager = new EditStatusManager(LogisticalAccountForListActivity.this, mEditText, listView, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every return reloads page 0, whatever the request and result codes are.
		loadingData(0);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_add:
				// A created latest hand-over blocks adding. Otherwise the latest hand-over date
				// and today's date are formatted and compared as strings, and adding goes ahead
				// only when the former sorts strictly earlier; an equal string, such as a
				// hand-over made today, leads to the last toast.
				if (null != lastHandOverStatus && lastHandOverStatus.equals(HandOverAccounts.Status.created)) {
					ToastUtils.showLong("您有未确认交账单，请联系后勤人员确认后，才可新增交账单。");
				} else if (ObjectUtils.toString(DateFormatUtils.format(lastHandOverDate)).compareTo(ObjectUtils.toString(DateFormatUtils.format(DateUtils.now()))) < 0) {
					// 系统当前日期晚于上次交账日期，才可以做交账
					Bundle bundle = new Bundle();
					Calendar instance = Calendar.getInstance();
					Date startDate = null;
					// With no latest date, startDate stays null and the details screen gets a null
					// begin_date.
					if (null != lastHandOverDate) {
						instance.setTime(lastHandOverDate);
						startDate = instance.getTime();
					}
					instance.add(Calendar.MILLISECOND, 1);
					bundle.putSerializable("begin_date", startDate);
					startActivityForResult(CarSalesAccountForDetailsActivity.class, bundle);
				} else {
					ToastUtils.showShort("本次交账日期必须晚于上次交账日期");
				}
				break;
			case R.id.ob_screen:
				// Opens the filter screen with the current parameters. The list reloads only when
				// the returned set differs from mParams; a null result or an unchanged set leaves
				// everything as it is.
				screenManager.show(LoadHandOverAccountsFieldFilterParameterListAsyncTask.class, mParams, new ScreenFragment.ScreenCallback() {
					@Override
					public void callback(ScreenResult screenResult) {
						if (screenResult != null) {
							// 如果筛选选项有变化
							if (!screenManager.compare(screenResult.getParams(), mParams)) {
								// A non-null mParams makes loadingData treat later loads as
								// filtered.
								mParams = screenResult.getParams();
								showLoading();
								loadingData(0);
							}
						}
					}
				});
				break;
		}
	}
}
