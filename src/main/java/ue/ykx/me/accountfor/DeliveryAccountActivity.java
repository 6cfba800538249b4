/*
 * Shows a paged, searchable and filterable list of delivery account records, one row per operator,
 * and lets the user open a record's detail screen or cancel its accounts. loadingData runs
 * LoadDeliveryAccountsListAsyncTask with the current keyword and filter parameters, and its
 * callback either replaces the adapter contents (page 0) or appends to them. The fields page and
 * loadingMore carry paging state between requests. Search edits, pull-down, the filter screen,
 * cancelling and returning from another activity all restart at page 0, while pull-up and reaching
 * the last row request the next page.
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

import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.biz.asynctask.CancelDeliveryAccountsAsyncTask;
import ue.core.biz.asynctask.LoadDeliveryAccountsFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadDeliveryAccountsListAsyncTask;
import ue.core.biz.asynctask.result.LoadDeliveryAccountsListAsyncTaskResult;
import ue.core.biz.entity.DeliveryAccounts;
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
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxFocusChangeListener;

public class DeliveryAccountActivity extends BaseActivity implements View.OnClickListener {

    private LoadErrorViewManager errorViewManager;
    /**
     * Holds only the batch returned by the most recent load, not the accumulated list the adapter
     * shows.
     */
    private List<DeliveryAccounts> deliveryAccounts;
    private CommonAdapter<DeliveryAccounts> adapter;
    private String searchKeyWord;
    private PullToRefreshSwipeMenuListView listView;
    /**
     * Next page number to request; set to 1 after a non-empty page-0 load and incremented after
     * each non-empty later page, e.g. 0 → 1 → 2.
     */
    private int page;
    /**
     * Guards only requests with pageNo > 0, so page-0 reloads are never blocked by it.
     */
    private boolean loadingMore;
    private ScreenManager screenManager;
    /**
     * Current filter selection from the screen dialog; null until the user applies one, and passed
     * unchanged into every list request.
     */
    private FieldFilterParameter[] mParams;
    /**
     * Set by the row button just before openDetail and sent as the "type" extra, so it always
     * reflects the last row clicked.
     */
    private String mType; // 配送日报 配送交账

    private EditStatusManager editStatusManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_for_list);
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_add).setVisibility(View.GONE);
        this.screenManager = new ScreenManager(this);
        // The error view manager wraps the same list view that initListView later configures.
        this.errorViewManager = new LoadErrorViewManager(this, findViewById(R.id.lv_account_for_list));
        setTitle(R.string.deliveryAccounts_staff_pay_type);
        showBackKey();
        goneOrder();
        initClick();
        initAdapter();
        // Must run after initAdapter, since setAdapter uses the adapter field, and before
        // initEditText, whose EditStatusManager takes listView.
        initListView();
        initEditText();
        showLoading();
        // The first load requests page 0, so a successful non-empty result resets page to 1.
        loadingData(0);
    }

    private void initClick() {
        setViewClickListener(R.id.ob_screen, this);
    }

    private void initAdapter() {
        adapter = new CommonAdapter<DeliveryAccounts>(this, R.layout.item_account_for_list) {
            @Override
            public void convert(int position, ViewHolder helper, final DeliveryAccounts accounts) {
                helper.setText(R.id.txt_salesman_name, accounts.getOperatorName());
                helper.setText(R.id.txt_status, Utils.getDeliveryAccountsStatus(DeliveryAccountActivity.this, DeliveryAccounts.Status.created));
                helper.setDate(R.id.txt_last_time_account_for_date, accounts.getAccountsDate());
                helper.setText(R.id.txt_last_time_account_for_money, NumberFormatUtils.formatToGroupDecimal(accounts.getReceiptMoney()));

                if ((accounts.getStatus() != null)&&(accounts.getStatus().equals(DeliveryAccounts.Status.created))) {
                    helper.setText(R.id.tv_account_for, R.string.confirm);
                } else {
                    helper.setText(R.id.tv_account_for, R.string.account_for);
                }

                helper.getView(R.id.tv_account_for).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ((accounts.getStatus() != null)&&(accounts.getStatus().equals(DeliveryAccounts.Status.created))) {
                            openDetail(accounts);
                        } else {
                            Date date = DateUtils.now();
                            String select = ObjectUtils.toString(DateFormatUtils.format(accounts.getAccountsDate()));
                            String today = ObjectUtils.toString(DateFormatUtils.format(date));

                            if (select.compareTo(today) < 0) {
                                openDetail(accounts);
                            } else {
                                ToastUtils.showShort("本次交账日期必须晚于上次交账日期");
                            }
                        }
                    }
                });

                helper.getView(R.id.tv_cancel_account_for).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (accounts.getAccountsDate() != null) {
                            DialogUtils.showDialog(DeliveryAccountActivity.this,
                                    R.string.dialog_title_cancel_account_for,
                                    R.string.dialog_title_cancel_account_for_tips,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            cancelAccount(accounts.getId());
                                        }
                                    });
                        } else {
                            ToastUtils.showShort("该业务员没有交账记录，不能取消交账");
                        }
                    }
                });
                helper.setPadding(12, getCount());
            }
        };
        // Binds each record to a row: operator name, status text, last accounts date and receipt
        // money formatted with grouping. Click listeners are attached on every bind, so they
        // always capture the record currently shown in that row.
        adapter = new CommonAdapter<DeliveryAccounts>(this, R.layout.item_account_for_list) {
            @Override
            public void convert(int position, ViewHolder helper, final DeliveryAccounts accounts) {
                helper.setText(R.id.txt_salesman_name, accounts.getOperatorName());
                // The status text comes from the record's own status, which may be null; the
                // button label below treats null like any non-created status.
                helper.setText(R.id.txt_status, Utils.getDeliveryAccountsStatus(DeliveryAccountActivity.this, accounts.getStatus()));
                helper.setDate(R.id.txt_last_time_account_for_date, accounts.getAccountsDate());
                helper.setText(R.id.txt_last_time_account_for_money, NumberFormatUtils.formatToGroupDecimal(accounts.getReceiptMoney()));

                // A record in the created state gets the confirm label; every other status,
                // including null, gets the account_for label.
                if ((accounts.getStatus() != null)&&(accounts.getStatus().equals(DeliveryAccounts.Status.created))) {
                    helper.setText(R.id.tv_account_for, R.string.confirm);
                } else {
                    helper.setText(R.id.tv_account_for, R.string.account_for);
                }

                // Both branches open the detail screen; they differ only in the type value stored
                // in mType before the Intent is built.
                helper.getView(R.id.tv_account_for).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ((accounts.getStatus() != null)&&(accounts.getStatus().equals(DeliveryAccounts.Status.created))) {
                            mType = "pei_song_jiao_zhang";
                            openDetail(accounts);
                        } else {
                            mType = "pei_song_ri_bao";
                            openDetail(accounts);
                        }
                    }
                });

                helper.getView(R.id.tv_cancel_account_for).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelling is offered only when the record has an accounts date; without
                        // one a toast is shown and no request is sent.
                        if (accounts.getAccountsDate() != null) {
                            DialogUtils.showDialog(DeliveryAccountActivity.this,
                                    R.string.dialog_title_cancel_account_for,
                                    R.string.dialog_title_cancel_account_for_tips,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Runs only when the user presses the dialog's
                                            // positive button.
                                            cancelAccount(accounts.getId());
                                        }
                                    });
                        } else {
                            ToastUtils.showShort("该业务员没有交账记录，不能取消交账");
                        }
                    }
                });
                helper.setPadding(12, getCount());
            }
        };
    }

    /**
     * Tapping a row does not open anything; it only leaves search edit mode through
     * editStatusManager, which is created later in initEditText.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            editStatusManager.cancelEdit();
        }
    };


    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_account_for_list);
        listView.setAdapter(adapter);
        listView.setShowBackTop(true);
        // BOTH enables pull-down (reload page 0) and pull-up (load the next page) through
        // refreshListener.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(itemClickListener);
        // Reaching the last row also requests the next page; the loadingMore guard stops this and
        // pull-up from sending the same page twice.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData(page);
            }
        });
    }


    private void initEditText() {
        EditText mSearchView = (EditText) findViewById(R.id.et_find);
        mSearchView.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyWord) {
                searchKeyWord = keyWord;
                // Each keyword change discards paging and reloads from page 0 with the new keyword
                // and the current filters.
                loadingData(0);
            }
        });
        mSearchView.setOnFocusChangeListener(new YkxFocusChangeListener());
        // listView must already be assigned here, which is why initListView runs before this
        // method.
        editStatusManager = new EditStatusManager(this, mSearchView, listView, false);
    }

    /**
     * Sends the cancel request for one record id behind a cancelable loading indicator.
     */
    private void cancelAccount(String id) {
        showCancelableLoading(R.string.in_cancel_account_for);
        CancelDeliveryAccountsAsyncTask task = new CancelDeliveryAccountsAsyncTask(this, id);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(DeliveryAccountActivity.this, result,
                                R.string.cancel_success));
                        // After a successful cancel the list reloads from page 0 so the row shows
                        // its new status.
                        loadingData(0);
                        break;
                    default:
                        // Failures are shown through AsyncTaskUtils with this fixed code; the list
                        // is left as it was.
                        AsyncTaskUtils.handleMessage(DeliveryAccountActivity.this, result, 101);
                        break;
                }
                // The indicator is dismissed on success and on failure alike.
                dismissLoading();
            }
        });
        task.execute();
    }




    /**
     * Builds the Intent for DeliveryDetailActivity from the record's money, account and status
     * fields plus the whole record.
     */
    private void openDetail(DeliveryAccounts accounts) {
        String id = accounts.getId();
        Intent intent = new Intent();

        // mType was set by the row's click listener immediately before this call.
        intent.putExtra("type",mType);
        intent.putExtra("saleman_id", accounts.getOperator());
        intent.putExtra("id", id);
        Date date = accounts.getAccountsDate();
        intent.putExtra("paid_bay_cash", accounts.getCashMoney());
        intent.putExtra("paid_by_weChat", accounts.getWechatMoney());
        intent.putExtra("paid_by_aliPay", accounts.getAlipayMoney());
        intent.putExtra("cash_id", accounts.getAccount());
        intent.putExtra("wei_xin_id", accounts.getWechatAccount());
        intent.putExtra("zhi_fu_bao_id", accounts.getAlipayAccount());
        intent.putExtra("status", accounts.getStatus());
        // Passing the whole entity through this putExtra overload requires DeliveryAccounts to be
        // Serializable or Parcelable.
        intent.putExtra("cuont", accounts);
        intent.putExtra("accounts_date", date);
        intent.setClass(DeliveryAccountActivity.this, DeliveryDetailActivity.class);
        startActivity(intent);

    }

    /**
     * Pull-down shows the loading indicator and reloads page 0; pull-up fetches the next page
     * without it.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> pullToRefreshBase) {
            showLoading();
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> pullToRefreshBase) {
            loadingData(page);
        }
    };

    /**
     * Loads one page of records. pageNo 0 replaces the list, and any larger pageNo appends and is
     * skipped while another later-page load is running. The callback always ends the
     * pull-to-refresh animation and the loading indicator.
     */
    public void loadingData(final int pageNo) {
        if (pageNo > 0) {
            // A later page is already being fetched; its callback also closes the pull indicator.
            if (loadingMore) {
                return;
            }
            loadingMore = true;
        }
        // The keyword and filters are read now, so later edits affect only later requests.
        LoadDeliveryAccountsListAsyncTask task = new LoadDeliveryAccountsListAsyncTask(this,
                pageNo, searchKeyWord, mParams, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadDeliveryAccountsListAsyncTaskResult>() {
            @Override
            public void action(LoadDeliveryAccountsListAsyncTaskResult result) {
                // Clearing the flag first means a failed later-page load does not block the next
                // attempt.
                if (pageNo > 0) {
                    loadingMore = false;
                }
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            // Worked example: page 0 returns 20 rows, so the list is replaced and
                            // page becomes 1. Reaching the end requests page 1, whose rows are
                            // appended and page becomes 2. If page 2 comes back empty, page stays
                            // 2 and the next scroll asks for page 2 again.
                            deliveryAccounts = result.getDeliveryAccounts();
                            if (CollectionUtils.isNotEmpty(deliveryAccounts)) {
                                if (pageNo == 0) {
                                    adapter.notifyDataSetChanged(deliveryAccounts);
                                    page = 1;
                                } else {
                                    adapter.addItems(deliveryAccounts);
                                    page++;
                                }
                            } else if (pageNo == 0) {
                                // An empty first page shows the server message or the no_data text
                                // and clears the adapter; an empty later page only shows the
                                // no_more_data toast.
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(DeliveryAccountActivity.this, result,
                                        R.string.no_data));
                                adapter.notifyDataSetChanged(null);
                            } else {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(DeliveryAccountActivity.this, result,
                                        R.string.no_more_data));
                            }
                            // The error view is hidden only when this batch has rows, so an empty
                            // result leaves any earlier error view in place.
                            if (CollectionUtils.isNotEmpty(deliveryAccounts)) {
                                errorViewManager.hide();
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(getApplication(), result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String msg) {
                                    // The full-screen error view replaces the list only when no
                                    // page has loaded yet (page is still 0); otherwise
                                    // AsyncTaskUtils reports the failure alone.
                                    if (page == 0) {
                                        showLoadError(msg);
                                    }
                                }
                            });
                            break;
                    }
                } else {
                    // A null result is treated as a load failure, with the same page-0 rule for
                    // the error view plus a toast in every case.
                    if (page == 0) {
                        showLoadError(AsyncTaskUtils.getMessageString(DeliveryAccountActivity.this,
                                result, R.string.loading_fail));
                    }
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(DeliveryAccountActivity.this, result, R.string.loading_fail));
                }
                // Runs on every outcome so the pull indicator never stays stuck.
                listView.onRefreshComplete();
                dismissLoading();
            }

            // The retry button on the error view restarts from page 0 with the loading indicator.
            public void showLoadError(String msg) {
                errorViewManager.show(msg, new View.OnClickListener() {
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


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads page 0 whatever the request code, result code or data.
        loadingData(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ob_screen:
                screenManager.show(LoadDeliveryAccountsFieldFilterParameterListAsyncTask.class, mParams,
                        new ScreenFragment.ScreenCallback() {
                            @Override
                            public void callback(ScreenResult result) {
                                // A dismissed filter screen (null result) or an unchanged
                                // selection, as judged by screenManager.compare, keeps the current
                                // list without reloading.
                                if (result != null && !screenManager.compare(result.getParams(), mParams)) {
                                    mParams = result.getParams();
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
