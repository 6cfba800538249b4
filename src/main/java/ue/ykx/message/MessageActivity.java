/*
 * Shows the user's announcement messages in a list that is paged and can be refreshed by pulling
 * down or pulling up. onCreate builds the adapter and list, shows the loading dialog and requests
 * page 0. loadingData fetches one page with LoadAnnounceMessageListAsyncTask. Page 0 replaces the
 * adapter contents and any other page is appended, with pageIndex tracking the next page to ask
 * for. Tapping an unread row sends ReadAnnounceMessageAsyncTask, and on success the row is marked
 * read locally so its unread marker disappears.
 */
package ue.ykx.message;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.List;

import ue.core.bas.asynctask.LoadAnnounceMessageListAsyncTask;
import ue.core.bas.asynctask.ReadAnnounceMessageAsyncTask;
import ue.core.bas.asynctask.result.LoadAnnounceMessageListAsyncTaskResult;
import ue.core.bas.entity.AnnounceMessage;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.Utils;

/**
 * 消息公告 页面
 */
public class MessageActivity extends BaseActivity {
    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<AnnounceMessage> adapter;
    /**
     * Number of the next page to request. It stays 0 until the first page-0 load returns, becomes
     * 1 after every page-0 load and grows by one after each appended page.
     */
    private int pageIndex;
    /**
     * True while a request for a page above 0 is in flight. Page-0 requests ignore and never set
     * it.
     */
    private boolean loadingMore;
    private LoadErrorViewManager loadErrorViewManager;

    /**
     * OnItemClickListener
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final AnnounceMessage announceMessage = (AnnounceMessage) adapter.getItem(position);
            // Only an explicit false isRead triggers the request. Rows with null or true isRead do
            // nothing, so tapping an already-read row sends nothing.
            if (announceMessage != null && announceMessage.getIsRead() != null
                    && !announceMessage.getIsRead()) {
                showLoading();
                ReadAnnounceMessageAsyncTask task = new ReadAnnounceMessageAsyncTask(MessageActivity.this, announceMessage.getId());
                task.setAsyncTaskCallback(new AsyncTaskCallback() {
                    @Override
                    public void action(AsyncTaskResult result) {
                        switch (result.getStatus()) {
                            case AsyncTaskResult.SUCCESS:
                                // The entity is updated in place and the adapter is notified, so
                                // convert re-runs and hides v_states without reloading the page.
                                announceMessage.setIsRead(true);
                                adapter.notifyDataSetChanged();
                                break;
                            default:
                                AsyncTaskUtils.handleMessage(MessageActivity.this, result, 6);
                                break;
                        }

                        // Runs for success and failure alike, closing the dialog opened by
                        // showLoading above.
                        dismissLoading();
                    }
                });
                task.execute();
            }
        }
    };

    /**
     * OnRefreshListener2
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(pageIndex);
        }
    };

    /**
     * 初始化 ListView
     */
    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_message);
        listView.setAdapter(adapter);
        // BOTH enables the pull-down gesture (reload page 0) and the pull-up gesture (next page).
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnRefreshListener(onRefreshListener);
        // Reaching the last row also loads the next page. It can fire together with pull-up, and
        // the loadingMore guard in loadingData lets only one of the two requests through.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData(pageIndex);
            }
        });
    }

    /**
     * 初始化页面
     */
    private void initView() {
        setTitle(R.string.message_notice);
        showBackKey();
        // The adapter must exist before initListView hands it to setAdapter, and listView must
        // exist before LoadErrorViewManager is built on it.
        initAdapter();
        initListView();
        loadErrorViewManager = new LoadErrorViewManager(this, listView);
    }

    /**
     * 初始化 Adapter
     */
    private void initAdapter() {
        adapter = new CommonAdapter<AnnounceMessage>(this, R.layout.item_message) {
            @Override
            public void convert(int position, ViewHolder holder, AnnounceMessage item) {
                holder.setText(R.id.txt_name, item.getName());
                holder.setText(R.id.txt_type, Utils.getString(MessageActivity.this, item.getType()));

                // The unread dot shows only when isRead is explicitly false. INVISIBLE rather than
                // GONE keeps the row layout the same width for read and unread items.
                if (item.getIsRead() != null && item.getIsRead() == false) {
                    holder.setVisibility(R.id.v_states, View.VISIBLE);
                } else {
                    holder.setVisibility(R.id.v_states, View.INVISIBLE);
                }
                holder.setText(R.id.txt_details, item.getContent());
                holder.setDate(R.id.txt_time, item.getCreateDate());
            }
        };
    }

    /**
     * Loads one page. Page 0 replaces the list and later pages are appended, and the result also
     * ends the pull indicator and the loading dialog.
     */
    private void loadingData(final int page) {
        // A second request for a later page is dropped while one is pending. Page 0 always
        // proceeds, so pull-down still works during a slow next-page load.
        if (page != 0) {
            if (loadingMore) {
                return;
            }
            loadingMore = true;
        }
        LoadAnnounceMessageListAsyncTask task = new LoadAnnounceMessageListAsyncTask(this, page, null, null, null);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadAnnounceMessageListAsyncTaskResult, AnnounceMessage>(this, page) {
            @Override
            public void callback(List<AnnounceMessage> items, int dataVersion) {
                // Clears the guard once the page arrives so the next scroll or pull-up can load
                // again.
                if (page != 0) {
                    loadingMore = false;
                }
                // Example: page 0 returns, the adapter is replaced and pageIndex becomes 1. A
                // pull-up then calls loadingData(1), the result is appended and pageIndex becomes
                // 2.
                if (page == 0) {
                    adapter.notifyDataSetChanged(items);
                    pageIndex = 1;
                } else {
                    adapter.addItems(items);
                    pageIndex += 1;
                }

                // The error view is hidden only when a list, even an empty one, came back. A null
                // list leaves any error view showing.
                if (items != null) {
                    loadErrorViewManager.hide();
                }

                // Stops the pull-to-refresh indicator started by the gesture.
                listView.onRefreshComplete();
                dismissLoading();
            }
        });
        task.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        // Views and the adapter must be set up before the first load, because the callback uses
        // adapter, listView and loadErrorViewManager.
        initView();
        showLoading();
        loadingData(0);
    }

}
