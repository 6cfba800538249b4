/*
 * Lists notices under two tabs, enterprise and system, with keyword search and paged
 * pull-to-refresh. The selected type (mType), the search keyword (mKeyword) and the sort order are
 * shared fields, and every call to loadingData passes them to LoadNoticeListAsyncTask. Changing
 * tab or keyword reloads from page 0. Pull-up and reaching the last row request the page held in
 * pageIndex. Tapping a row opens MessageDetailsActivity with the notice id and the current mType.
 */
package ue.ykx.message;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.bas.asynctask.LoadNoticeListAsyncTask;
import ue.core.bas.asynctask.result.LoadNoticeListAsyncTaskResult;
import ue.core.bas.entity.Notice;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldOrder;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;

public class MessagesActivity extends BaseActivity implements View.OnClickListener {

	private PullToRefreshSwipeMenuListView listView;
	private CommonAdapter<Notice> adapter;
	private TableRow enterpriseRow, systemRow;
	private TextView enterpriseText, systemText;
	/**
	 * Next page to request. The loadingData parameter of the same name hides this field, which is
	 * why the callback writes MessagesActivity.this.pageIndex.
	 */
	private int pageIndex = 0;
	/**
	 * True while a request for a page above 0 is in flight. It makes later-page requests arriving
	 * in that window return at once.
	 */
	private boolean loadingNextPage = false;
	private View rootView;
	private LoadErrorViewManager loadErrorViewManager;
	private EditStatusManager editStatusManager;
	private boolean systemSelected = false;
	/**
	 * Holds only the last page returned by the task. The full list shown lives in the adapter.
	 */
	private List<Notice> notices = new ArrayList<Notice>();
	private String mType, mKeyword;
	private FieldOrder[] sortOrders;
	/**
	 * These values are sent as the type filter of the list request and passed on as "inside_type",
	 * which MessageDetailsActivity compares against the same two strings.
	 */
	private String NOTICE_TYPE_SYSTEM="system";
	private String NOTICE_TYPE_ENTERPRISE="enterprise";

	/**
	 * Resets both tab rows and texts, then highlights the chosen one. The caller must set mType
	 * first, because the loadingData(0) call here reads it.
	 */
	private void selectTab(TextView textView, TableRow row) {
		enterpriseText.setTextColor(getColorValue(R.color.common_text_black));
		systemText.setTextColor(getColorValue(R.color.gray_text));
		enterpriseRow.setBackgroundResource(R.color.normality_color);
		systemRow.setBackgroundResource(R.color.normality_color);
		textView.setTextColor(getColorValue(R.color.main_color));
		row.setBackgroundResource(R.drawable.underline_green_bottom);

		loadingData(0);
	}


	private void initEditText() {
		EditText findEditText = (EditText) findViewById(R.id.et_find);
		// Each keyword change stores the keyword and reloads page 0 of the current tab. Later
		// pages reuse the stored mKeyword, so paging stays within the search.
		findEditText.addTextChangedListener(new SearchKeyWordListener(this) {

			@Override
			public void searchKeyWord(String key) {
				mKeyword = key;
				loadingData(0);
			}
		});
		findEditText.setOnFocusChangeListener(new YkxFocusChangeListener());

		// Built after initListView, because it takes listView, which must already be assigned.
		editStatusManager = new EditStatusManager(this, findEditText, listView);
	}

	private void initListView() {
		listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_message);
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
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

	private void initView() {
		rootView = getWindow().getDecorView();
		setTitle(R.string.message_notice);
		showBackKey();
		initAdapter();
		initListView();
		initEditText();
		enterpriseRow = (TableRow) findViewById(R.id.tr_corporate_announcements);
		enterpriseText = (TextView) findViewById(R.id.tv_corporate_announcements);
		systemRow = (TableRow) findViewById(R.id.tr_system_announcement);
		systemText = (TextView) findViewById(R.id.tv_system_announcement);
		enterpriseRow.setOnClickListener(this);
		systemRow.setOnClickListener(this);
		// The underline is set directly without calling selectTab, so this does not start a second
		// load. It matches the enterprise default given to mType below.
		enterpriseRow.setBackgroundResource(R.drawable.underline_green_bottom);
		loadErrorViewManager = new LoadErrorViewManager(this, listView);
		mType=NOTICE_TYPE_ENTERPRISE;
		// Date-descending orders, kept for every list request.
		sortOrders = LoadNoticeListAsyncTask.noticeDateDescOrders;
		setViewVisibity(R.id.ob_order, rootView, View.GONE);
		setViewVisibity(R.id.ob_screen, rootView, View.GONE);
		
	}

	private void initAdapter() {
		adapter = new CommonAdapter<Notice>(this, R.layout.item_messages) {

			@Override
			public void convert(int position, ViewHolder holder, Notice notice) {
				// Every branch sets the type text, including the empty ones, so a row reused
				// through the ViewHolder does not keep a label from an earlier notice.
				if(notice.getType()!=null){
					if(notice.getType().toString() == "upgradeNotice")
					{
						holder.setText(R.id.txt_messages_type,"[升级公告]");
						holder.setTextColor(R.id.txt_messages_type, getColorValue(R.color.delete_back));
					}
					else if(notice.getType().toString() == "systemNotice")
					{
						holder.setText(R.id.txt_messages_type,"[系统公告]");
						holder.setTextColor(R.id.txt_messages_type, getColorValue(R.color.main_color));
					}
					else
					{
						holder.setText(R.id.txt_messages_type,"");
					}
				}
				else
				{
					holder.setText(R.id.txt_messages_type,"");
				}
				holder.setText(R.id.txt_title,notice.getTitle());
				holder.setDate(R.id.txt_time, notice.getNoticeDate());
				holder.setText(R.id.txt_content, notice.getContent());
			}
		};

	}

	/**
	 * Requests one page for the current mType, mKeyword and sortOrders. The parameter tells
	 * whether the page replaces the list (0) or is appended.
	 */
	private void loadingData(final int pageIndex) {
		// Only later pages are guarded, so a tab switch, a search or a pull-down always reloads
		// even while a next page is pending.
		if (pageIndex > 0) {
			if (loadingNextPage) {
				return;
			}
			loadingNextPage = true;
		}
		LoadNoticeListAsyncTask task = new LoadNoticeListAsyncTask(this,
				pageIndex, mType, mKeyword,
				null, sortOrders);
		
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadNoticeListAsyncTaskResult>() {
			@Override
			public void action(LoadNoticeListAsyncTaskResult asyncTaskResult) {
				if (pageIndex > 0) {
					loadingNextPage = false;
				}
				if (asyncTaskResult != null) {
					switch (asyncTaskResult.getStatus()) {
					case AsyncTaskResult.SUCCESS:
						notices = asyncTaskResult.getNotices();
						
						// Empty result: page 0 clears the list. An empty later page leaves the
						// list and pageIndex alone, so the next pull-up asks for the same page
						// again.
						if (CollectionUtils.isEmpty(notices)) {
							if (pageIndex == 0) {
								adapter.notifyDataSetChanged(null);
								listView.onRefreshComplete();
							}
						} else {
							// Example: page 0 returns rows, which replace the list, and pageIndex
							// becomes 1. Page 1 then returns rows, which are appended, and
							// pageIndex becomes 2.
							if (pageIndex == 0) {
								adapter.notifyDataSetChanged(notices);
								MessagesActivity.this.pageIndex = 1;
							} else {
								adapter.addItems(notices);
								MessagesActivity.this.pageIndex += 1;
							}
						}
						
						// Any success, even an empty one, removes an error view left by an earlier
						// failure.
						loadErrorViewManager.hide();
						break;
					default:
						// Failed status: the error text is shown in the error view, and tapping it
						// reloads page 0 with the loading dialog.
						AsyncTaskUtils.handleMessage(MessagesActivity.this,
								asyncTaskResult, 6,
								new AsyncTaskUtils.ErrorCallback() {

									@Override
									public void loadError(String error) {
										loadErrorViewManager.show(error,
												new View.OnClickListener() {

													@Override
													public void onClick(View v) {
														showLoading();
														loadingData(0);
													}
												});
									}
								});
						break;
					}
				} else {
					// A null result gets only a toast and leaves the current list in place.
					ToastUtils.showShort(AsyncTaskUtils.getMessageString(
							MessagesActivity.this, null,
							R.string.loading_fail));
				}

				// Runs on every path so the pull indicator and the loading dialog always close.
				listView.onRefreshComplete();
				dismissLoading();
			}
		});
		task.execute();
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			Notice notice = (Notice) adapter.getItem(position);
			Bundle bundle = new Bundle();
			// The "id" and "inside_type" keys must match the extras that MessageDetailsActivity
			// reads in onCreate.
			bundle.putString("id", notice.getId());
			bundle.putString("inside_type",mType);
			startActivityForResult(MessageDetailsActivity.class, bundle);
		}
	};

	private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<SwipeMenuListView> refreshView) {
			loadingData(0);
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<SwipeMenuListView> refreshView) {
			loadingData(pageIndex);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tr_corporate_announcements:// 企业公告
			// mType is assigned before selectTab, because selectTab immediately reloads using it.
			mType=NOTICE_TYPE_ENTERPRISE;
			systemSelected = false;
			selectTab(enterpriseText, enterpriseRow);
			break;
		case R.id.tr_system_announcement:// 系统公告
			mType=NOTICE_TYPE_SYSTEM;
			systemSelected = true;
			selectTab(systemText, systemRow);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messages);

		// initView sets mType and sortOrders, which the first loadingData(0) call needs.
		initView();
		showLoading();
		loadingData(0);
	}
}
