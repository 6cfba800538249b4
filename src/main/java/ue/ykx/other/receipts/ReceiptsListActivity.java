/*
 * Shows a paged list of receipts that the user can search, sort, filter, open, create and confirm.
 * Every refresh goes through loadingData, which starts an async load with the current keyword,
 * filter parameters (mParams) and sort orders. Page 0 replaces the adapter contents and later
 * pages are appended, with page and loadingPage tracking progress so the same later page is not
 * requested twice at once. Search, sort buttons, the filter screen, pull-down, confirm and an OK
 * result from a child screen all reload from page 0. The initViews steps run in a fixed order
 * because each later step uses views or objects built by an earlier one.
 */
package ue.ykx.other.receipts;

import android.app.Activity;
import android.content.DialogInterface;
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

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Customer;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.ConfirmReceiptAsyncTask;
import ue.core.biz.asynctask.LoadReceiptFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadReceiptListAsyncTask;
import ue.core.biz.asynctask.result.LoadReceiptListAsyncTaskResult;
import ue.core.biz.entity.Receipt;
import ue.core.biz.vo.ReceiptVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.SelectCustomerFragment;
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
import ue.ykx.util.SelectCustomerManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

public class ReceiptsListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * listView adapter
     */
    private CommonAdapter<ReceiptVo> adapter;

    /**
     * Filter parameters sent with every load; null unless the launching intent carries a known tag
     * or type, or the filter screen returns a different set.
     */
    private FieldFilterParameter mParams [];

    /**
     * 筛选管理类
     */
    private ScreenManager screenManager;

    /**
     * 当前排序list
     */
    private FieldOrder[] orders = LoadReceiptListAsyncTask.receiptDateDescOrders;

    /**
     * 当前选择的排序按钮,默认单据日期降序
     */
    private OrderButton currentOrderButton;

    /**
     * 下拉listView
     */
    private PullToRefreshSwipeMenuListView listView;

    /**
     * 当前页
     */
    private int page;

    /**
     * 正在加载的后续页页码，没有时为-1
     */
    private int loadingPage = -1;

    /**
     * 关键字
     */
    private String keyWord;

    /**
     * Created in initEditText; onClick and the item click call cancelEdit on it, so it must exist
     * before any click is handled.
     */
    private EditStatusManager editStatusManager;

    /**
     * 排序区域
     */
    private View orderLayout;

    /**
     * Built lazily on the first ob_order click and bound to that button, the sort layout and the
     * list; later clicks reuse it.
     */
    private OrderViewAnimation orderViewAnimation;

    /**
     * 选择客户管理类
     */
    private SelectCustomerManager selectCustomerManager;

    /**
     * 侧滑菜单
     */
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {

        // Builds the swipe menu for one row: only rows with status created get a single 88dp
        // confirm button, and all other rows get an empty menu, so nothing can be swiped open on
        // them.
        @Override
        public void create(SwipeMenu menu, int position) {
            ReceiptVo item = adapter.getItem(position);
            if(item != null) {
                if (item.getStatus().equals(Receipt.Status.created)) {
                    SwipeMenuItem confirmItem = new SwipeMenuItem(getContext().getApplicationContext());
                    confirmItem.setWidth(ScreenInfo.dpCpx(88));
                    confirmItem.setTitle(R.string.positive);
                    confirmItem.setTitleSize(16);
                    confirmItem.setTitleColor(Color.WHITE);
                    confirmItem.setBackground(R.color.main_color);
                    menu.addMenuItem(confirmItem);
                }
            }
        }
    };

    private SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu swipeMenu, int index) {
            // The only menu item is confirm, so index is not checked; the row's status is checked
            // again before acting.
            final ReceiptVo receiptVo = adapter.getItem(position);
            if(receiptVo != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", 125);
                if (receiptVo.getStatus().equals(Receipt.Status.created)) {
                    // Nothing happens unless the user picks yes; then the confirm task starts and
                    // the list reloads from page 0 right after, without waiting for the confirm
                    // result.
                    DialogUtils.showDialog(getContext(), R.string.confirm, getString(R.string.dialog_title_order_move_confirm), R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showLoading();
                            confirmReceipt(receiptVo.getId());
                            loadingData(0);
                        }
                    });
                }
            }
            // Returning false lets the swipe list close the opened menu after the click.
            return false;
        }
    };


    /**
     * The checked state picks descending or ascending and the button id picks date or money. For
     * example, a checked money button sets receiptMoneyDescOrders with the down arrow. Any other
     * id leaves orders unchanged but still marks the button selected.
     */
    private void switchOrder(OrderButton orderButton) {
        int orderImage;
        //降序
        if (orderButton.isChecked()) {
            orderImage = R.mipmap.arrow_desc;
            switch (orderButton.getId()) {
                case R.id.ob_receipt_date:
                    orders = LoadReceiptListAsyncTask.receiptDateDescOrders;
                    break;
                case R.id.ob_money:
                    orders = LoadReceiptListAsyncTask.receiptMoneyDescOrders;
                    break;
            }
        } else {//升序
            orderImage = R.mipmap.arrow_asc;
            switch (orderButton.getId()) {
                case R.id.ob_receipt_date:
                    orders = LoadReceiptListAsyncTask.receiptDateAscOrders;
                    break;
                case R.id.ob_money:
                    orders = LoadReceiptListAsyncTask.receiptMoneyAscOrders;
                    break;
            }
        }
        // The old button is switched off only when a different button was tapped; tapping the same
        // button again just updates its arrow.
        if (currentOrderButton != null && !currentOrderButton.equals(orderButton)) {
            currentOrderButton.orderSelectOff();
        }
        orderButton.orderSelectOn(orderImage);
        this.currentOrderButton = orderButton;
        // A new sort order makes loaded pages stale, so the list restarts at page 0.
        showLoading();
        loadingData(0);
    }

    /**
     * Confirms one receipt in the background and reports the outcome by toast; the list itself is
     * reloaded by the caller, not here.
     */
    private void confirmReceipt(String receiptId) {
        ConfirmReceiptAsyncTask task = new ConfirmReceiptAsyncTask(this,receiptId);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult asyncTaskResult) {
                if(asyncTaskResult != null) {
                    switch (asyncTaskResult.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            ToastUtils.showLong(R.string.confirm_success);
                            break;
                        // For this status the result's own message is shown, falling back to
                        // db_error_confirm_fail.
                        case AsyncTaskResult.ERROR_ONHAND_NUM:
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(getContext(), asyncTaskResult, R.string.db_error_confirm_fail));
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(getApplication(), asyncTaskResult, 5);
                            break;
                    }
                    // Runs for every non-null result, whichever branch was taken, so the loading
                    // indicator shown before confirming is removed.
                    dismissLoading();
                }
            }
        });
        task.execute();
    }

    /**
     * 初始化点击事件
     */
    private void initClick() {
        // All five views share this activity's onClick, which dispatches on the view id.
        setViewClickListener(R.id.iv_add, this);
        setViewClickListener(R.id.ob_order, this);
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.ob_receipt_date, this);
        setViewClickListener(R.id.ob_money, this);
    }

    /**
     * 初始化搜索文本框
     */
    private void initEditText() {
        EditText searchEditText = (EditText) findViewById(R.id.et_find);
        // Each keyword reported by the listener is stored and the list reloads from page 0; unlike
        // the other reloads, no loading indicator is shown first.
        searchEditText.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String s) {
                keyWord = s;
                loadingData(0);
            }
        });
        searchEditText.setOnFocusChangeListener(new YkxFocusChangeListener());

        // Needs listView, so initListView must already have run.
        editStatusManager = new EditStatusManager(this, searchEditText, listView);

    }


    /**
     * 初始化listView
     */
    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_receipts_list);
        // The adapter must be built first, which is why initAdapter runs before this method.
        listView.setAdapter(adapter);

        /**
         * 设置item  监听 回到顶部
         */
        listView.setShowBackTop(true);

        /**
         * 设置lisView的item点击事件
         */
        listView.setOnItemClickListener(itemClickListener);

        /**
         *设置listView的刷新方式
         */
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        /**
         * 设置刷新listener
         */
        listView.setOnRefreshListener(refreshListener);

        // Reaching the end of the list also asks for the next page; if pull-up fires for the same
        // page, the loadingPage guard in loadingData drops the second request.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData(page);
            }
        });

        // Swipe-to-confirm is wired only for logins that hold mgmtApp authorization; other users
        // get a plain list.
        if(PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
            listView.setMenuCreator(mSwipeMenuCreator);
            listView.setOnMenuItemClickListener(menuItemClickListener);
        }
    }

    /**
     * 刷新监听
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener =
            new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                    // Pull-down shows the loading indicator and restarts at page 0; pull-up only
                    // asks for the current next page.
                    showLoading();
                    loadingData(0);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                    loadingData(page);
                }
            };

    /**
     * list点击事件，调转到收款单详情
     */
    private AdapterView.OnItemClickListener itemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The details screen gets the receipt id and if_on_line set to true.
                    Bundle bundle = new Bundle();
                    bundle.putString("id", adapter.getItem(position).getId());
                    bundle.putBoolean("if_on_line", true);
                    startActivityForResult(ReceiptsDetailsActivity.class, bundle);
                    editStatusManager.cancelEdit();
                }
            };

    private void initOrderLayout() {
        orderLayout = findViewById(R.id.layout_order);
    }

    /**
     * Created in initViews before the first load, because every load callback uses it.
     */
    private LoadErrorViewManager loadErrorViewManager;

    /**
     * 初始化adapter
     */
    private void initAdapter() {
        adapter = new CommonAdapter<ReceiptVo>(this, R.layout.item_receipts_list) {
            @Override
            public void convert(int position, ViewHolder holder, ReceiptVo receipt) {
                // A receipt without a customer name still gets a row, shown in gray as
                // unknown_customer.
                if(StringUtils.isNotEmpty(receipt.getCustomerName())) {
                    holder.setTextColor(R.id.txt_customer_name, getColorValue(R.color.common_text_black));
                    holder.setText(R.id.txt_customer_name, receipt.getCustomerName());
                } else {
                    holder.setTextColor(R.id.txt_customer_name, getColorValue(R.color.gray_text));
                    holder.setText(R.id.txt_customer_name, getString(R.string.unknown_customer));
                }
                holder.setText(R.id.txt_code, receipt.getCode());
                holder.setDate(R.id.txt_date, receipt.getReceiptDate());
                holder.setText(R.id.txt_amount, receipt.getReceiptMoney());
                holder.setText(R.id.txt_receipts_person, receipt.getOperatorName());
                holder.setText(R.id.txt_fee, receipt.getFeeMoney());
                holder.setText(R.id.txt_status, Utils.getReceiptStatus(ReceiptsListActivity.this, receipt.getStatus()));
                holder.setPadding(12,getCount());
            }
        };
    }


    /**
     * 初始化默认排序方式
     */
    private void initDefaultOrder() {
        // Date descending is the default; setChecked(true) keeps the button state matching, so the
        // first tap on it goes through switchOrder's checked branch logic correctly.
        OrderButton defOrderButton = (OrderButton) findViewById(R.id.ob_receipt_date);
        orders = LoadReceiptListAsyncTask.receiptDateDescOrders;
        defOrderButton.orderSelectOn(R.mipmap.arrow_desc);
        defOrderButton.setChecked(true);
        currentOrderButton = defOrderButton;
    }

    /**
     * （滚动接口）异步下载数据，并为adapter赋值
     */
    private void loadingData(final int pageNo) {
        // Page 0 is always allowed, even while another load runs; a later page is skipped when
        // that same page is already loading.
        if (pageNo != 0 && pageNo == loadingPage) {
            return;
        }
        loadingPage = pageNo;
        LoadReceiptListAsyncTask task = new LoadReceiptListAsyncTask(this, pageNo, keyWord, true,mParams, orders);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadReceiptListAsyncTaskResult, ReceiptVo>(this, pageNo) {
            // loadingPage is cleared only if it still names this request. For example, if page 2
            // is in flight and a pull-down sets loadingPage to 0, the page 2 result leaves it at
            // 0.
            public void callback(List<ReceiptVo> list, int increment) {
                if (loadingPage == pageNo) {
                    loadingPage = -1;
                }
                // Page 0 replaces the rows and sets page to 1, so the next pull-up asks for page
                // 1; later pages append and move page forward by increment, e.g. page 1 with
                // increment 1 becomes 2.
                if (pageNo == 0) {
                    adapter.notifyDataSetChanged(list);
                    ReceiptsListActivity.this.page = 1;
                } else {
                    adapter.addItems(list);
                    ReceiptsListActivity.this.page = ReceiptsListActivity.this.page + increment;
                }
                listView.onRefreshComplete();
                // The error view is hidden only when rows arrived; an empty result leaves it as it
                // was.
                if (CollectionUtils.isNotEmpty(list)) {
                    loadErrorViewManager.hide();
                }

                dismissLoading();
            }

            @Override
            public void loadError(String errorMessage) {
                // The error view's retry button shows the loading indicator and reloads from page
                // 0.
                loadErrorViewManager.show(
                        errorMessage,
                        new View.OnClickListener() {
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
     * 初始化页面展示控件
     */
    public void initViews() {
        setTitle(R.string.order_receipts);
        selectCustomerManager = new SelectCustomerManager(this,false);
        // Must exist before the first loadingData call below, since the load callbacks use it.
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.lv_receipts_list));

        Intent intent = getIntent();

        // Tag 0x43 limits the list to one customer: an eq filter on the customer field with alias
        // r, shown under the passed customer name.
        if (intent.getIntExtra("tag", -1) == 0x43) {
            FieldFilterParameter fieldFilterParameter = new FieldFilterParameter("customer_name", null,
                    intent.getStringExtra("customer_name"),
                    FieldFilter.eq("customer", intent.getStringExtra("customer_id"), "r"));
            mParams = new FieldFilterParameter[]{fieldFilterParameter};
        }else if(intent.getIntExtra("type", -1) == 0x7c){
            FieldFilterParameter fieldFilterParameterBegin = new FieldFilterParameter();
            fieldFilterParameterBegin.setDisplayCode("receipt_datebegin_date");
            fieldFilterParameterBegin.setName("receipt_date");
            // Only the begin parameter carries a display name; the end parameter has none.
            fieldFilterParameterBegin.setDisplayName("今天");
            FieldFilter fieldFilterBegin = new FieldFilter();
            fieldFilterBegin.setField("receipt_date");
            fieldFilterBegin.setOperator(FieldFilter.Operator.ge);
            fieldFilterBegin.setIsSubquery(false);
            fieldFilterBegin.setValue(DateUtils.getFirstSecondOfToday().getTime());
            fieldFilterParameterBegin.setFieldFilters(new FieldFilter[] {fieldFilterBegin});

            FieldFilterParameter fieldFilterParameterEnd = new FieldFilterParameter();
            fieldFilterParameterEnd.setDisplayCode("receipt_dateend_date");
            fieldFilterParameterEnd.setName("receipt_date");
            FieldFilter fieldFilterEnd = new FieldFilter();
            fieldFilterEnd.setField("receipt_date");
            fieldFilterEnd.setOperator(FieldFilter.Operator.le);
            fieldFilterEnd.setIsSubquery(false);
            fieldFilterEnd.setValue(DateUtils.getLastSecondOfToday().getTime());
            fieldFilterParameterEnd.setFieldFilters(new FieldFilter[] {fieldFilterEnd});
            mParams = new FieldFilterParameter[]{fieldFilterParameterBegin,fieldFilterParameterEnd};
        }

        showBackKey();

        // Order matters: the adapter feeds initListView, and the list view is needed by
        // initEditText's EditStatusManager.
        initAdapter();

        initDefaultOrder();

        initListView();

        initEditText();

        initOrderLayout();

        initClick();

        // The first load runs only after mParams, orders and the list are set up, so it uses the
        // intent's filter and date descending order.
        showLoading();

        loadingData(0);
    }


    /**
     * Only RESULT_OK results count; request 0x01 is the new-receipt screen opened from iv_add, and
     * both 0x01 and 0x02 reload from page 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0x02 || requestCode == 0x01) {
                loadingData(0);
                if (requestCode == 0x01) {
                    /* 选中跳转到页面的第一行，即新添加行 */
                    listView.setSelection(0);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Any click first leaves search edit mode.
        editStatusManager.cancelEdit();
        switch (v.getId()) {
            case R.id.iv_add:
                // A chosen customer opens ReceiptsActivity with receipt_type 22 and request 0x01,
                // whose OK result reloads the list; a null customer opens nothing.
                selectCustomerManager.show(new SelectCustomerFragment.SelectCustomerCallback() {
                    public boolean callback(Customer customer) {
                        if (customer != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("receipt_type", 22);
                            bundle.putSerializable("customer", customer);
                            startActivityForResult(ReceiptsActivity.class, bundle,0x01);
                        }
                        return true;
                    }
                }, null, 130);
                break;
            case R.id.ob_order:
                if(orderViewAnimation == null) {
                    orderViewAnimation = new OrderViewAnimation(orderLayout, listView, (OrderButton) v);
                 }
                orderViewAnimation.switchVisility();
                break;
            case R.id.ob_screen:
                // The filter screen loads its choices through
                // LoadReceiptFieldFilterParameterListAsyncTask and starts from the current
                // mParams.
                screenManager.show(LoadReceiptFieldFilterParameterListAsyncTask.class, this.mParams, new ScreenFragment.ScreenCallback() {
                    @Override
                    public void callback(ScreenResult screenResult) {
                        // A null result or a parameter set that screenManager.compare finds equal
                        // is ignored, so nothing reloads needlessly.
                        if (screenResult != null && !screenManager.compare(screenResult.getParams(), ReceiptsListActivity.this.mParams)) {
                            ReceiptsListActivity.this.mParams = screenResult.getParams();
                            showLoading();
                            loadingData(0);
                        }
                    }
                });
                break;
            default:
                // The remaining ids reaching here are ob_receipt_date and ob_money, both
                // OrderButtons.
                if (v instanceof OrderButton) {
                    switchOrder((OrderButton) v);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every init step looks its views up with
        // findViewById.
        setContentView(R.layout.activity_receipts_list);

        // Only onClick uses screenManager, for the filter screen; it is built here before
        // initViews.
        screenManager = new ScreenManager(this);

        initViews();
    }

}
