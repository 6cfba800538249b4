/*
 * Shows a paged list of hand-over account records that can be searched and filtered, and lets the
 * user open a record, cancel a created one by swiping it, or start a new one. initView wires the
 * views and loads page 0. loadingData runs the list task, and its callback either replaces the
 * rows (page 0) or appends them, then advances the page counter and clears the in-flight guard.
 * The three lastHandOver fields hold the newest record, read from the first row of an unfiltered
 * page 0 or from a separate unfiltered load when a search or filter is active. onClick reads them
 * before it allows a new hand-over, and a cancel or a return from the detail screen reloads page
 * 0.
 */
package ue.ykx.me.accountfor;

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

public class SalesmanAccountForListActivity extends BaseActivity implements View.OnClickListener {
    private ScreenManager screenManager;

    private EditStatusManager editStatusManager;
    private LoadErrorViewManager loadErrorViewManager;
    private CommonAdapter<HandOverAccounts> adapter;
    private PullToRefreshSwipeMenuListView listView;

    /**
     * Next page number for pull-up and last-item loads; a refresh resets it to 1 and each appended
     * load adds the page value the callback passes.
     */
    private int page;
    /**
     * Only pages other than 0 are checked against this, so a refresh is never blocked by it.
     */
    private int loadingPage = -1; //仍在加载的后续页码，没有则为-1
    private String searchKeyWord;
    /**
     * Filter parameters chosen on the screen fragment; null means no filter is applied.
     */
    private FieldFilterParameter[] mParams;

    private String lastHandOverId; //上次交账记录的id
    private Date lastHandOverDate; //上次交账记录的截止日期
    private HandOverAccounts.Status lastHandOverStatus; //上次交账记录的状态

    /**
     * Every row gets one cancel item, but only a created record gets the delete_back background;
     * other statuses are shown in selected_gray, matching the rule in menuItemClickListener that
     * only created records are cancelled.
     */
    public SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu, int position) {
            HandOverAccounts.Status status = adapter.getItem(position).getStatus();

            SwipeMenuItem cancelItem = new SwipeMenuItem(getApplicationContext());
            cancelItem.setWidth(ScreenInfo.dpCpx(88));
            cancelItem.setTitle(R.string.cancel);
            cancelItem.setTitleSize(16);
            cancelItem.setTitleColor(Color.WHITE);
            if (status == HandOverAccounts.Status.created) {
                cancelItem.setBackground(R.color.delete_back);
            } else {
                cancelItem.setBackground(R.color.selected_gray);
            }
            menu.addMenuItem(cancelItem);
        }
    };

    SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            HandOverAccounts.Status status = adapter.getItem(position).getStatus();
            if (status == HandOverAccounts.Status.created) { //只有已创建的交账单可以作废
                cancelHandOver(adapter.getItem(position).getId());
            }

            // Returning false lets the swipe menu close after any tap, whether or not a cancel was
            // started.
            return false;
        }
    };

    /**
     * Leaves search edit mode first, then opens the detail screen for a result so onActivityResult
     * reloads the list on return.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            editStatusManager.cancelEdit();

            HandOverAccounts item = adapter.getItem(position);

            Bundle bundle = new Bundle();
            bundle.putString("id", item.getId());

            Date now = new Date();
            Calendar calendar = Calendar.getInstance();
            // begin_date is the record's last hand-over date, or DateUtils.now() when that date is
            // null; it is read from the calendar before the one-millisecond add.
            calendar.setTime(item.getLastHandOverDate() == null ? DateUtils.now() : item.getLastHandOverDate());
            now = calendar.getTime();
            calendar.add(Calendar.MILLISECOND, 1);
            bundle.putSerializable("begin_date", now);

            startActivityForResult(CarSalesAccountForDetailsActivity.class, bundle);
        }
    };

    /**
     * Pull-down shows the loading view and replaces the list from page 0; pull-up asks for the
     * page after the last one loaded.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(page);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_for_list);

        initView();
    }


    /**
     * The order matters: initAdapter must run before initListView, because setAdapter takes the
     * adapter field, and initListView before initEditText, because EditStatusManager is given the
     * listView field; reversing either would pass null.
     */
    private void initView() {
        screenManager = new ScreenManager(this);
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.lv_account_for_list));

        setTitle(R.string.account_for);
        showBackKey();
        goneOrder();
        goneScreen();

        initClick();
        initAdapter();
        initListView();
        initEditText();

        showLoading();
        loadingData(0);
    }

    private void initEditText() {
        EditText editText = (EditText) findViewById(R.id.et_find);
        // A changed keyword reloads page 0 without the loading view; with a keyword set,
        // loadingData also fetches the unfiltered first record.
        editText.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String word) {
                searchKeyWord = word;
                loadingData(0);
            }
        });
        editText.setOnFocusChangeListener(new YkxFocusChangeListener());

        editStatusManager = new EditStatusManager(this, editText, listView, false);
    }

    private void initClick() {
        setViewClickListener(R.id.iv_add, this);
        setViewClickListener(R.id.ob_screen, this);
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_account_for_list);
        listView.setAdapter(adapter);
        listView.setShowBackTop(true);
        // BOTH enables pull-down refresh and pull-up paging on the same list.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(refreshListener);
        listView.setMenuCreator(mSwipeMenuCreator);
        listView.setOnMenuItemClickListener(menuItemClickListener);
        listView.setOnItemClickListener(itemClickListener);
        // This can ask for the same page as a pull-up; the loadingPage check in loadingData drops
        // the second request.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData(page);
            }
        });
    }

    private void initAdapter() {
        adapter = new CommonAdapter<HandOverAccounts>(this, R.layout.item_salesman_account_for_list) {
            @Override
            public void convert(int position, ViewHolder viewHolder, HandOverAccounts data) {
                viewHolder.setText(R.id.txt_salesman_name, data.getSalesmanName());
                viewHolder.setText(R.id.txt_status, Utils.getAccountsStatus(SalesmanAccountForListActivity.this, data.getStatus()));
                viewHolder.setDate(R.id.txt_account_for_date, data.getLastHandOverDate());
                viewHolder.setText(R.id.txt_account_for_money, NumberFormatUtils.formatToGroupDecimal(data.getLastHandOverMoney()));

                viewHolder.setPadding(12, getCount());
            }
        };
    }

    /**
     * 加载网络数据
     *
     * @param pageNo 页码
     */
    public void loadingData(final int pageNo) {
        // A repeat request for a page already in flight is dropped: with page at 2, a pull-up and
        // a last-item event both calling loadingData(2) start one task. Page 0 always runs, and
        // setting loadingPage to 0 also stops an older page request from blocking new ones.
        if (pageNo != 0 && pageNo == loadingPage) {
            return;
        }
        loadingPage = pageNo;
        // A search or filter may leave the latest hand-over out of this list, so it is then read
        // from the unfiltered first page.
        final boolean filtered = searchKeyWord != null || mParams != null;
        if (pageNo == 0 && filtered) {
            loadLastHandOver();
        }
        LoadHandOverAccountsListAsyncTask asyncTask = new LoadHandOverAccountsListAsyncTask(this, pageNo, searchKeyWord, mParams, null);
        asyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadHandOverAccountsListAsyncTaskResult, HandOverAccounts>(this, pageNo) {
            @Override
            public void callback(List<HandOverAccounts> handOverAccountses, int page) {
                // The guard is cleared only if no other page was started after this one; otherwise
                // loadingPage keeps the newer page number.
                if (loadingPage == pageNo) {
                    loadingPage = -1;
                }
                // Page 0 is a refresh. It replaces the list and, when unfiltered, takes the first row
                // as the previous hand-over. On an empty result the earlier id, date and status are
                // kept, not cleared.
                if (pageNo == 0) {  //刷新是重新获取上次交账id
                    if (CollectionUtils.isNotEmpty(handOverAccountses) && !filtered) {
                        lastHandOverId = handOverAccountses.get(0).getId();
                        lastHandOverDate = handOverAccountses.get(0).getLastHandOverDate();
                        lastHandOverStatus = handOverAccountses.get(0).getStatus();
                    }
                    adapter.notifyDataSetChanged(handOverAccountses);
                    // After a refresh the next pull-up asks for page 1.
                    SalesmanAccountForListActivity.this.page = 1;
                } else {
                    adapter.addItems(handOverAccountses);
                    SalesmanAccountForListActivity.this.page += page;
                }

                listView.onRefreshComplete();

                // An empty result leaves the error view as it was, so an earlier error message
                // stays visible.
                if (CollectionUtils.isNotEmpty(handOverAccountses)) {
                    loadErrorViewManager.hide();
                }

                dismissLoading();
            }

            @Override
            public void loadError(String message) {
                // The retry action on the error view repeats a full refresh of page 0 with the
                // loading view shown.
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadingData(0);
                    }
                });
            }
        });
        asyncTask.execute();
    }

    /**
     * 读取未筛选列表第一项的交账单信息
     */
    private void loadLastHandOver() {
        // Page 0 with no keyword and no filter, so its first row is the newest record whatever the
        // visible list shows. It runs alongside the filtered list load and may finish before or
        // after it.
        LoadHandOverAccountsListAsyncTask lastAsyncTask = new LoadHandOverAccountsListAsyncTask(this, 0, null, null, null);
        lastAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadHandOverAccountsListAsyncTaskResult>() {
            @Override
            public void action(LoadHandOverAccountsListAsyncTaskResult result) {
                // Failures are shown by the list load itself; an empty page keeps the previous values.
                if (result != null && result.getStatus() == AsyncTaskResult.SUCCESS && CollectionUtils.isNotEmpty(result.getHandOverAccounts())) {
                    lastHandOverId = result.getHandOverAccounts().get(0).getId();
                    lastHandOverDate = result.getHandOverAccounts().get(0).getLastHandOverDate();
                    lastHandOverStatus = result.getHandOverAccounts().get(0).getStatus();
                }
            }
        });
        lastAsyncTask.execute();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from a started activity reloads page 0, whatever the request or result code.
        loadingData(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add:
                // A created record that has not been confirmed blocks a new hand-over; the toast
                // tells the user to have it confirmed first.
                if (lastHandOverStatus != null && lastHandOverStatus.equals(HandOverAccounts.Status.created)) {
                    ToastUtils.showLong("您有未确认交账单，请联系后勤人员确认后，才可新增交账单。");
                    break;
                }
                // The last and current dates are compared as formatted strings, so the check works
                // at whatever resolution DateFormatUtils.format gives and only passes when the
                // last date's text sorts before today's.
                if (ObjectUtils.toString(DateFormatUtils.format(lastHandOverDate)).compareTo(ObjectUtils.toString(DateFormatUtils.format(DateUtils.now()))) < 0) {
                    Bundle bundle = new Bundle();
                    Date now = new Date();
                    Calendar calendar = Calendar.getInstance();
                    // With no known previous hand-over, begin_date is sent as null; otherwise it
                    // is the last hand-over date as read before the one-millisecond add.
                    if (lastHandOverDate != null) {
                        calendar.setTime(lastHandOverDate);
                        now = calendar.getTime();
                    } else {
                        now = null;
                    }
                    calendar.add(Calendar.MILLISECOND, 1);
                    bundle.putSerializable("begin_date", now);

                    startActivityForResult(CarSalesAccountForDetailsActivity.class, bundle);
                } else {
                    ToastUtils.showShort("本次交账日期必须晚于上次交账日期");
                }
                break;

            case R.id.ob_screen:
                // The filter screen starts from the current mParams; a null result or unchanged
                // parameters leave the list as it is, and changed ones are stored and trigger a
                // page 0 reload.
                screenManager.show(LoadHandOverAccountsFieldFilterParameterListAsyncTask.class, mParams, new ScreenFragment.ScreenCallback() {
                    @Override
                    public void callback(ScreenResult result) {
                        if (result != null) {
                            if (!screenManager.compare(result.getParams(), mParams)) {
                                mParams = result.getParams();
                                showLoading();
                                loadingData(0);
                            }
                        }
                    }
                });
                break;
        }
    }

    /**
     * 交账作废
     *
     * @param id 交账单id
     */
    private void cancelHandOver(String id) {
        // Only records whose status is created reach this method, through menuItemClickListener.
        showCancelableLoading(R.string.in_cancel_account_for);
        CancelHandOverAccountsAsyncTask cancelHandOverAccountsAsyncTask = new CancelHandOverAccountsAsyncTask(this, id);
        cancelHandOverAccountsAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult asyncTaskResult) {
                switch (asyncTaskResult.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        // The stored previous hand-over is cleared so the add check doesn't use
                        // the cancelled record. The reload then fills it in again from the first
                        // row of the unfiltered list.
                        lastHandOverId = null;
                        lastHandOverDate = null;
                        lastHandOverStatus = null;

                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(SalesmanAccountForListActivity.this, asyncTaskResult, R.string.cancel_success));
                        // If the reloaded list, or the unfiltered load when a filter is active,
                        // returns no rows, the fields stay null, and the add check then sends a
                        // null begin_date.
                        loadingData(0);
                        break;

                    default:
                        // Failures go to the shared message handler, and the list is not reloaded,
                        // so the record keeps its shown status.
                        AsyncTaskUtils.handleMessage(SalesmanAccountForListActivity.this, asyncTaskResult, 101);
                        break;
                }
                // Runs after both branches. On success the page 0 reload has already started, and
                // its own callback dismisses the loading view again when it finishes.
                dismissLoading();
            }
        });
        cancelHandOverAccountsAsyncTask.execute();
    }
}
