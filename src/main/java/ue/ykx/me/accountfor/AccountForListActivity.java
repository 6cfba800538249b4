/*
 * Shows the list of salesmen's account hand-over records and lets the user start, confirm or
 * cancel a hand-over. loadingData is the single path to the server: it runs the list task with the
 * current search keyword and filter parameters. Its callback either replaces the adapter contents
 * (page 0) or appends a further page. Pull-down, pull-up, scrolling to the end, typing a keyword,
 * changing filters, returning from the details screen, a successful cancel and the error retry all
 * call it. The fields page and loadingPage are shared by every one of these calls.
 */
package ue.ykx.me.accountfor;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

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
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxFocusChangeListener;

/**
 * 交帐首页
 */
public class AccountForListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Opens the filter screen and compares its parameters with mParams, so that an unchanged
     * filter does not trigger a reload.
     */
    private ScreenManager screenManager;

    /**
     * Covers the list with an error message and a retry action when loading fails. It is hidden
     * again once a load returns rows.
     */
    private LoadErrorViewManager loadErrorViewManager;
    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<HandOverAccounts> adapter;
    /**
     * Built in initEditText with listView, so it stays null until initView has run initListView
     * first.
     */
    private EditStatusManager editStatusManager;
    /**
     * Null until the user applies a filter; passed unchanged to every list load.
     */
    private FieldFilterParameter[] mParams;

    /**
     * Set to 1 after a page-0 load and increased by the returned pageCount after each append.
     * Pull-up and last-item-visible request this value.
     */
    private int page;//当前下载的页数
    /**
     * Guards only non-zero pages; a page-0 reload is never blocked, so it can run while an append
     * is still pending.
     */
    private int loadingPage = -1;//仍在下载的后续页码，没有则为-1
    private String searchKeyWord;

    /**
     * Tapping a row only ends search editing; details are opened from the row's own button
     * instead.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            editStatusManager.cancelEdit();
        }
    };

    /**
     * Pull-down shows the loading indicator and reloads from page 0. Pull-up fetches the next page
     * without the indicator.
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

    /**
     * 取消交账
     *
     * @param id 交帐ID
     */
    private void cancelAccountFor(String id) {
        // The loading indicator is dismissed on both success and failure. Only success reloads the
        // list from page 0, so the cancelled record shows its new state.
        showCancelableLoading(R.string.in_cancel_account_for);
        CancelHandOverAccountsAsyncTask task = new CancelHandOverAccountsAsyncTask(this, id);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(AccountForListActivity.this, result, R.string.cancel_success));
                        loadingData(0);
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(AccountForListActivity.this, result, 101);
                        break;
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * The record id is passed only for a record in created status, so details can confirm that
     * existing record. Otherwise only the salesman is sent.
     */
    private void openAccountForDetails(HandOverAccounts item) {
        Bundle bundle = new Bundle();
        if (item.getStatus() != null && item.getStatus().equals(HandOverAccounts.Status.created))
            bundle.putString("id", item.getId());
        bundle.putString("name", item.getSalesmanName());
        bundle.putString("saleman_id", item.getSalesman());
        Date beginDate = null;
        Calendar calendar = Calendar.getInstance();
        if (item.getLastHandOverDate() != null) {
            calendar.setTime(item.getLastHandOverDate());
            beginDate = calendar.getTime();// 拿上次交账时间.获取本次交账开始时间
        }
        calendar.add(Calendar.MILLISECOND, 1);// 时间加1毫秒
        // Null when the salesman has no earlier hand-over date.
        bundle.putSerializable("begin_date", beginDate);// 传入本次交账开始时间

        // When this returns, onActivityResult reloads page 0 whatever the result.
        startActivityForResult(CarSalesAccountForDetailsActivity.class, bundle);
    }

    private void initClick() {
        setViewClickListener(R.id.ob_screen, this);
    }


    /**
     * Each keyword reported by the listener replaces searchKeyWord and restarts loading from page
     * 0, so later pages also use the new keyword.
     */
    private void initEditText() {
        EditText etFind = (EditText) findViewById(R.id.et_find);
        etFind.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyWord) {
                searchKeyWord = keyWord;
                loadingData(0);
            }
        });

        etFind.setOnFocusChangeListener(new YkxFocusChangeListener());
        editStatusManager = new EditStatusManager(this, etFind, listView, false);
    }

    /**
     * Mode BOTH enables pull-down and pull-up. Reaching the last item also requests the next page,
     * and loadingPage drops the duplicate when both fire for the same page.
     */
    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_account_for_list);
        listView.setAdapter(adapter);
        listView.setShowBackTop(true);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData(page);
            }
        });
    }

    /**
     * The order matters: the adapter must exist before initListView sets it, and listView must
     * exist before initEditText builds the edit manager.
     */
    private void initView() {
        findViewById(R.id.iv_add).setVisibility(View.GONE);
        screenManager = new ScreenManager(this);
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.lv_account_for_list));
        setTitle(R.string.handOverAccounts_staff_pay_type);
        showBackKey();
        goneOrder();
        initClick();
        initAdapter();
        initListView();
        initEditText();
        // First load of page 0 with the indicator, which the load callback dismisses.
        showLoading();
        loadingData(0);
    }

    /**
     * Binds one hand-over record per row. The row button reads confirm for a created record and
     * account for otherwise, and the cancel button asks for confirmation.
     */
    private void initAdapter() {
        adapter = new CommonAdapter<HandOverAccounts>(this, R.layout.item_account_for_list) {
            @Override
            public void convert(int position, ViewHolder holder, final HandOverAccounts item) {
                holder.setText(R.id.txt_salesman_name, item.getSalesmanName());
                holder.setText(R.id.txt_status, Utils.getAccountsStatus(AccountForListActivity.this, item.getStatus()));
                holder.setDate(R.id.txt_last_time_account_for_date, item.getLastHandOverDate());
                holder.setText(R.id.txt_last_time_account_for_money, NumberFormatUtils.formatToGroupDecimal(item.getLastHandOverMoney()));
                if (item.getStatus() != null && item.getStatus().equals(HandOverAccounts.Status.created))
                    holder.setText(R.id.tv_account_for, R.string.confirm);
                else
                    holder.setText(R.id.tv_account_for, R.string.account_for);
                holder.getView(R.id.tv_account_for).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A created record can always be opened for confirmation. Any other record
                        // is first checked against today's date.
                        if (item.getStatus() != null && item.getStatus().equals(HandOverAccounts.Status.created)) {
                            openAccountForDetails(item);
                        } else {
                            // Both dates are formatted to strings and compared as text. When the
                            // last hand-over string equals today's, compareTo gives 0, so the
                            // toast appears instead of the details screen.
                            if (ObjectUtils.toString(DateFormatUtils.format(item.getLastHandOverDate())).compareTo(ObjectUtils.toString(DateFormatUtils.format(DateUtils.now()))) < 0) { // 上次交账日期早于今天才可交账
                                openAccountForDetails(item);
                            } else {
                                ToastUtils.showShort("本次交账日期必须晚于上次交账日期");
                            }
                        }
                    }
                });
                holder.getView(R.id.tv_cancel_account_for).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancelling needs an earlier hand-over; without a last date only a toast
                        // is shown.
                        if (item.getLastHandOverDate() != null) {
                            DialogUtils.showDialog(AccountForListActivity.this, R.string.dialog_title_cancel_account_for, R.string.dialog_title_cancel_account_for_tips, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    cancelAccountFor(item.getId());
                                }
                            });
                        } else {
                            ToastUtils.showShort("该业务员没有交账记录，不能取消交账");
                        }
                    }
                });
                holder.setPadding(12, getCount());
            }
        };
    }

    /**
     * Example: if page 3 is still loading and both pull-up and last-item-visible ask for 3, the
     * second call returns here. A call for page 0 always continues.
     */
    public void loadingData(final int pageNo) {
        if (pageNo != 0 && pageNo == loadingPage) {
            return;
        }
        loadingPage = pageNo;
        LoadHandOverAccountsListAsyncTask task = new LoadHandOverAccountsListAsyncTask(this, pageNo, searchKeyWord, mParams, null);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadHandOverAccountsListAsyncTaskResult, HandOverAccounts>(this, pageNo) {

            @Override
            public void callback(List<HandOverAccounts> accountForList, int pageCount) {
                // The pending marker is cleared only if it still belongs to this request. A newer
                // request that replaced it keeps its own guard.
                if (loadingPage == pageNo) {
                    loadingPage = -1;
                }
                // Example: after a page-0 load, page is 1. If loading page 1 returns pageCount 1,
                // page becomes 2 for the next append.
                if (pageNo == 0) {
                    adapter.notifyDataSetChanged(accountForList);
                    page = 1;
                } else {
                    adapter.addItems(accountForList);
                    page += pageCount;
                }

                listView.onRefreshComplete();
                // An empty result leaves any error view as it is.
                if (CollectionUtils.isNotEmpty(accountForList))
                    loadErrorViewManager.hide();
                dismissLoading();
            }

            @Override
            public void loadError(String message) {
                // The retry action shows the indicator and reloads from page 0, whatever page
                // failed.
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadingData(0);
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * Any return from a started activity, including the details screen, refreshes the list from
     * page 0.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        loadingData(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_for_list);
        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ob_screen:
                screenManager.show(LoadHandOverAccountsFieldFilterParameterListAsyncTask.class, mParams, new ScreenFragment.ScreenCallback() {
                    @Override
                    public void callback(ScreenResult screenResult) {
                        // A null result or parameters equal to the current ones leave the list as
                        // it is. Otherwise mParams is stored before reloading, because loadingData
                        // reads it.
                        if (screenResult != null && !screenManager.compare(screenResult.getParams(), mParams)) {
                            mParams = screenResult.getParams();
                            showLoading();
                            loadingData(0);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }
}
