/*
 * Shows a paged, searchable, filterable and sortable list of pre-receipts, with swipe-to-delete
 * and Bluetooth printing of the loaded rows. A search, a changed filter, a new sort order or a
 * return from the edit screen calls loadingData(0), which replaces the list; pull-up and reaching
 * the last row request the page stored in page, and that result is appended. The page,
 * loadingPage, preReceipts and filter fields are shared between these UI callbacks and the
 * asynchronous load results. initViews must build the adapter before the list view and the list
 * view before the search box, because each later step uses the earlier one.
 */
package ue.ykx.other.prereceipt;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.biz.asynctask.DeletePreReceiptAsyncTask;
import ue.core.biz.asynctask.LoadPreReceiptFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadPreReceiptListAsyncTask;
import ue.core.biz.asynctask.result.LoadPreReceiptListAsyncTaskResult;
import ue.core.biz.entity.PreReceipt;
import ue.core.biz.vo.PreReceiptVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.print.BluetoothListActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.PrintManager;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

/**
 * 预收款单列表界面
 */

public class PreReceiptListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Index of the next later page to request; a page-0 load resets it to 1 and each appended load
     * advances it by the returned page count.
     */
    private int page;
    // Page of the later-page request still running, or -1.
    private int loadingPage = -1;

    private String searchKeyWord;

    private LoadErrorViewManager loadErrorViewManager;

    private PullToRefreshSwipeMenuListView listView;

    private CommonAdapter<PreReceiptVo> adapter;

    /**
     * Sort order sent with every load; it starts as newest pre-receipt date first and is swapped
     * by sortByOrderButton.
     */
    private FieldOrder[] orders;

    /**
     * Active filter parameters, sent with every load and handed to the filter screen as its
     * starting state; the display codes pre_receipt_datebegin_date and pre_receipt_dateend_date
     * mark the date bounds that onClick reads back.
     */
    private FieldFilterParameter[] mParams;

    /**
     * Rows loaded so far, which is what both print paths send.
     */
    private List<PreReceiptVo> preReceipts;

    private OrderButton selectedOrderButton;

    private ScreenManager screenManager;

    private EditStatusManager editStatusManager;

    private OrderViewAnimation orderViewAnimation;

    private View orderLayout;

    /**
     * Date range text passed to the printer together with the rows; set in initViews and refreshed
     * when the filter screen changes the date bounds.
     */
    private String beginDate;

    private String endDate;

    public PreReceiptListActivity() {
        orders = LoadPreReceiptListAsyncTask.preReceiptDateDescOrders;
        preReceipts = new ArrayList<>();
    }
    /**
     * Row of the most recent swipe-menu click, read by the delete callback to remove that row once
     * the delete succeeds.
     */
    private int menuPosition;

    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

        // Pull-down shows the loading indicator and reloads from page 0; pull-up only requests the
        // next page and relies on the guard in loadingData to drop a repeat while that page is
        // still running.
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

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Opens the edit screen with request code 2, so onActivityResult reloads page 0 on
            // return; cancelEdit then leaves the search box's edit state.
            Bundle bundle = new Bundle();
            PreReceiptVo preReceipt = adapter.getItem(position);
            bundle.putString("pre_receipt_id", preReceipt.getId());
            startActivityForResult(EditPreReceiptActivity.class, bundle, 2);
            editStatusManager.cancelEdit();
        }
    };

    private CommonAdapter<PreReceiptVo> initAdapter() {
        adapter = new CommonAdapter<PreReceiptVo>(this, R.layout.item_pre_receipt_list) {

            @Override
            public void convert(int position, ViewHolder holder, PreReceiptVo vo) {
                // Rows without a customer name show the unknown-customer text in gray instead of
                // an empty field.
                if(StringUtils.isNotEmpty(vo.getCustomerName())) {
                    holder.setTextColor(R.id.txt_customer_name, getColorValue(R.color.common_text_black));
                    holder.setText(R.id.txt_customer_name, vo.getCustomerName());
                }
                else {
                    holder.setTextColor(R.id.txt_customer_name, getColorValue(R.color.gray_text));
                    holder.setText(R.id.txt_customer_name, getString(R.string.unknown_customer));
                }
                holder.setText(R.id.txt_code, vo.getCode());
                holder.setDate(R.id.txt_date, vo.getPreReceiptDate());
                holder.setText(R.id.txt_pre_receipt_money, formatMoneyText(vo.getPreReceiptMoney()));
                holder.setText(R.id.txt_receipts_person, vo.getOperatorName());
                holder.setText(R.id.txt_pre_receipt_balance, formatMoneyText(vo.getBalance()));
                // 加入品牌
                holder.setText(R.id.txt_brand, ObjectUtils.toString(vo.getGoodsBrandName()));
                holder.setText(R.id.txt_status, Utils.getPreReceiptStatus(PreReceiptListActivity.this, vo.getStatus()));
                if (StringUtils.isNotEmpty(vo.getRemark())) {
                    holder.setText(R.id.txt_remarks, vo.getRemark());
                } else {
                    holder.setText(R.id.txt_remarks, "");
                }
                holder.setPadding(12, getCount());
            }

        };
        return adapter;
    }

    /**
     * Resets the sort to date descending and records the date button as selected, so
     * sortByOrderButton can switch it off when another button is clicked.
     */
    private void initDefaultOrder() {
        OrderButton orderButton = (OrderButton) findViewById(R.id.ob_pre_receipt_date);
        orders = LoadPreReceiptListAsyncTask.preReceiptDateDescOrders;
        orderButton.orderSelectOn(R.mipmap.arrow_desc);
        orderButton.setChecked(true);
        selectedOrderButton = orderButton;
    }

    private void loadingData(int pageIndex) {
        // Drops a request for a later page that is already running, for example when pull-up and
        // the last-row listener both ask for page 2; page 0 is never dropped, so a reload always
        // starts.
        if (pageIndex != 0 && pageIndex == loadingPage) {
            return;
        }
        loadingPage = pageIndex;
        LoadPreReceiptListAsyncTask task = new LoadPreReceiptListAsyncTask(this, pageIndex, searchKeyWord, true, mParams, orders);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadPreReceiptListAsyncTaskResult, PreReceiptVo>(this, pageIndex) {

            @Override
            public void callback(List<PreReceiptVo> items, int pageCount) {
                // Clears the running marker only if it still belongs to this request, so an older
                // page that finishes late does not unblock a newer one.
                if (loadingPage == pageIndex) {
                    loadingPage = -1;
                }
                if(CollectionUtils.isNotEmpty(items)) {
                    // A later page is appended and page 0 replaces the list. An empty page 0
                    // clears preReceipts, and preReceipts is what gets printed.
                    if(pageIndex > 0) {
                        preReceipts.addAll(items);
                    }else{
                        preReceipts = items;
                    }
                } else if (pageIndex == 0) {
                    preReceipts = new ArrayList<>();
                }
                // After page 0 the next page to request is 1; after a later page, for example page
                // 2 returning pageCount 1, page becomes 3.
                if(pageIndex == 0) {
                    adapter.notifyDataSetChanged(items);
                    page = 1;
                } else {
                    adapter.addItems(items);
                    page = page + pageCount;
                }
                listView.onRefreshComplete();
                // The error view is hidden only when rows arrived; an empty result leaves it as it
                // was.
                if(CollectionUtils.isNotEmpty(items)) {
                    loadErrorViewManager.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(String errorInfo) {
                // On failure the error view is shown, and its retry click shows the loading
                // indicator and reloads page 0.
                loadErrorViewManager.show(errorInfo, new View.OnClickListener() {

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

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_pre_receipt_list);
        listView.setAdapter(adapter);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(itemClickListener);
        // BOTH enables pull-down reload and pull-up paging; the last-item listener below also
        // requests the next page when the list is scrolled to its end.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(refreshListener);
        listView.setMenuCreator(mSwipeMenuCreator);
        listView.setOnMenuItemClickListener(menuItemClickListener);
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
            PreReceiptVo receipt = adapter.getItem(position);
            // create "delete" item
            SwipeMenuItem menuItem = new SwipeMenuItem(getApplicationContext());
            menuItem.setWidth(ScreenInfo.dpCpx(88));
            menuItem.setTitle(R.string.delete);
            menuItem.setTitleSize(16);
            menuItem.setTitleColor(Color.WHITE);
            // Every row gets the delete item, but only rows in created status get the delete
            // background; other rows get a gray one, and the click listener ignores them.
            if (receipt.getStatus() != null && receipt.getStatus().equals(PreReceipt.Status.created)) {
                menuItem.setBackground(R.color.delete_back);
            } else {
                menuItem.setBackground(R.color.selected_gray);
            }
            menu.addMenuItem(menuItem);
        }
    };
    SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            menuPosition = position;
            final PreReceiptVo preReceipt = adapter.getItem(position);
            // Only created pre-receipts get the confirmation dialog; confirming shows the deleting
            // indicator and sends the delete for that id.
            if (preReceipt != null && preReceipt.getStatus() != null && preReceipt.getStatus().equals(PreReceipt.Status.created)) {
                DialogUtils.commonDialog(getContext(), R.string.delete, R.string.dialog_pending_delete_message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showLoading(R.string.in_process_of_delete);
                        deteleGoods(preReceipt.getId());//删除当前单据
                    }
                });
            }
            return false;
        }
    };

    public void deteleGoods(String id) {
        DeletePreReceiptAsyncTask task = new DeletePreReceiptAsyncTask(this, id);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {

            @Override
            public void action(AsyncTaskResult result) {
                // Success removes the row at menuPosition and shows the returned message or a
                // default; a referenced-data error gets a long toast and other statuses go to the
                // shared handler. The loading indicator is dismissed in every case, including a
                // null result.
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            adapter.removeItem(menuPosition);
                            adapter.notifyDataSetChanged();
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(PreReceiptListActivity.this, result, R.string.delete_success));
                            break;
                        case AsyncTaskResult.ERROR_DELETE_REFERENCED_DATA:
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(PreReceiptListActivity.this, result, R.string.db_error_delete_goods_fail));
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(PreReceiptListActivity.this, result, 4);
                            break;
                    }
                }
                dismissLoading();
            }

        });
        task.execute();
    }

    private void initOrderLayout() {
        orderLayout = findViewById(R.id.layout_order);
    }

    private void initEditText() {
        EditText etSearchGoods = (EditText) findViewById(R.id.et_find);
        etSearchGoods.addTextChangedListener(new SearchKeyWordListener(this) {

            @Override
            public void searchKeyWord(String keyword) {
                searchKeyWord = keyword;
                loadingData(0);
            }

        });
        etSearchGoods.setOnFocusChangeListener(new YkxFocusChangeListener());
        editStatusManager = new EditStatusManager(this, etSearchGoods, listView);
    }

    /**
     * Formats the amount with thousand grouping; when the text contains the ten-thousand unit
     * string, only its final character, where that unit is expected, is drawn at the small text
     * size.
     */
    private SpannableStringBuilder formatMoneyText(BigDecimal money) {
        String moneyStr = NumberFormatUtils.formatToSmartGroupThousandDecimal(money);
        SpannableStringBuilder sb = new SpannableStringBuilder(moneyStr);
        if(moneyStr.contains(getString(R.string.ten_thousand))) {
            sb.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)),
                    (sb.length() - 1), sb.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }

    private void initClick() {
        setViewClickListener(R.id.iv_add, this);
        setViewClickListener(R.id.ob_order, this);
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.ob_pre_receipt_date, this);
        setViewClickListener(R.id.ob_pre_money, this);
        setViewClickListener(R.id.ob_pre_balance, this);
        setViewClickListener(R.id.iv_print, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_receipt_list);
        screenManager = new ScreenManager(this);
        initViews();

    }

    public void initViews() {
        setTitle(R.string.pre_receipt);
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.lv_pre_receipt_list));
        Intent intent = getIntent();
        int type = intent.getIntExtra("tag", -1);
        // Tag 67 filters by the customer id passed in the intent, showing the passed customer name
        // as the filter's label.
        if (type == 67) {
            mParams = new FieldFilterParameter[]{
                    new FieldFilterParameter("customer_name", null, intent.getStringExtra("customer_name"),
                            FieldFilter.eq("customer", intent.getStringExtra("customer_id"),"p"))
            };
        } else if (type == 71 || type == 84) {
            beginDate = getIntent().getStringExtra("begin_date");//开始日期
            endDate = getIntent().getStringExtra("end_date");//结束日期
            mParams = new FieldFilterParameter[]{
                    new FieldFilterParameter("pre_receipt_date", "pre_receipt_datebegin_date", beginDate + "至" + endDate,FieldFilter
                            .ge("pre_receipt_date", DateUtils.getFirstSecondOfTheDay(DateUtils.getTheDay(beginDate)).getTime())),
                    new FieldFilterParameter("pre_receipt_date", "pre_receipt_dateend_date", beginDate + "至" + endDate,FieldFilter
                            .le("pre_receipt_date", DateUtils.getLastSecondOfTheDay(DateUtils.getTheDay(endDate)).getTime())),
            };
        } else {
            // Without a known tag the range runs from DateUtils.getFirstSecondOfSevenMonth to the
            // end of today, and the same instants are formatted into beginDate and endDate for
            // printing.
            long lastTime = DateUtils.getFirstSecondOfSevenMonth().getTime();
            long todayTime = DateUtils.getLastSecondOfToday().getTime();
            beginDate =DateFormatUtils.format(DateUtils.getFirstSecondOfSevenMonth());
            endDate =DateFormatUtils.format(DateUtils.getLastSecondOfToday());
            mParams = new FieldFilterParameter[]{
                    new FieldFilterParameter("pre_receipt_date", "pre_receipt_datebegin_date", "本月",FieldFilter.ge("pre_receipt_date", lastTime)),
                    new FieldFilterParameter("pre_receipt_date", "pre_receipt_dateend_date", "本月",FieldFilter.le("pre_receipt_date", todayTime))
            };
        }
        showBackKey();
        // The adapter must exist before initListView attaches it, and listView before initEditText
        // hands it to EditStatusManager.
        initAdapter();
        initDefaultOrder();
        initListView();
        initEditText();
        initOrderLayout();
        initClick();
        showLoading();
        loadingData(0);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request codes 1 (new) and 2 (edit) both reload page 0; only a new pre-receipt also
        // scrolls the list back to the top.
        switch (requestCode) {
            case 1:
            case 2:
                loadingData(0);
                if (requestCode == 1) {
                    listView.setSelection(0);
                }
                break;
            // Once Bluetooth has been enabled the device list opens; a refusal only shows a toast.
            case PrintManager.REQUEST_ENABLE_BT:
                if (resultCode == RESULT_OK) {
                    startActivityForResult(BluetoothListActivity.class, PrintManager.REQUEST_CONNECT_DEVICE);
                } else {
                    ToastUtils.showShort(R.string.bluetooth_open_failed);
                }
                break;
            case PrintManager.REQUEST_CONNECT_DEVICE:
                // Connects to the chosen device and, on success, prints the rows loaded so far
                // with the current date range; the loading indicator is dismissed whether or not
                // the connection succeeds.
                if (resultCode == RESULT_OK && intent != null) {
                    String address = intent.getExtras().getString(BluetoothListActivity.EXTRA_DEVICE_ADDRESS);
                    showLoading(R.string.connecting_device);
                    PrintManager.connect(address, new PrintManager.PrintCallback() {
                        @Override
                        public void callback(boolean isSuccess) {
                            if (isSuccess) {
                                if (preReceipts != null) {
                                    PrintManager.preReceiptPrint(preReceipts,beginDate,endDate);
                                }else{
                                    ToastUtils.showShort("没有交账数据");
                                }
                            }
                            dismissLoading();
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Any click first leaves the search box's edit state.
        editStatusManager.cancelEdit();
        switch (v.getId()) {
            case R.id.iv_add:
                startActivityForResult(EditPreReceiptActivity.class, 1);
                break;
            case R.id.ob_order:
                // Created on first use, since it needs orderLayout, listView and the clicked
                // button.
                if (orderViewAnimation == null) {
                    orderViewAnimation = new OrderViewAnimation(orderLayout, listView, (OrderButton) v);
                }
                orderViewAnimation.switchVisility();
                break;
            case R.id.iv_print:
                // With a printer connected, prints only when rows are loaded; otherwise opens the
                // device list if PrintManager.isEnable returns true.
                if (PrintManager.isBluetoothConnection()) {
                    if(CollectionUtils.isNotEmpty(preReceipts)){
                        PrintManager.preReceiptPrint(preReceipts, beginDate,endDate);
                    }

                } else {
                    if (PrintManager.isEnable(this)) {
                        startActivityForResult(BluetoothListActivity.class, PrintManager.REQUEST_CONNECT_DEVICE);
                    }
                }
                break;
            case R.id.ob_screen:
                screenManager.show(LoadPreReceiptFieldFilterParameterListAsyncTask.class, mParams, new ScreenFragment.ScreenCallback() {

                    @Override
                    public void callback(ScreenResult result) {
                        if (result != null) {
                            // A result equal to the current filters does nothing; otherwise the
                            // new filters replace mParams, the print date range is updated from
                            // them, and page 0 reloads.
                            if (!screenManager.compare(result.getParams(), mParams)) {
                                mParams = result.getParams();
                                if(mParams !=null ){
                                    for(int i=0;i<mParams.length;i++) {
                                        if (ObjectUtils.toString(mParams[i].getDisplayCode()).equals("pre_receipt_datebegin_date")) {
                                            // The first FieldFilter of each date-bound parameter
                                            // holds the bound as a millisecond Long, as built in
                                            // initViews.
                                            Long beginDateTime = (Long) mParams[i].getFieldFilters()[0].getValue();
                                            beginDate = DateFormatUtils.format(new Date(beginDateTime));
                                        }else if(ObjectUtils.toString(mParams[i].getDisplayCode()).equals("pre_receipt_dateend_date")){
                                            Long endDateTime = (Long) mParams[i].getFieldFilters()[0].getValue();
                                            endDate = DateFormatUtils.format(new Date(endDateTime));
                                        }
                                    }
                                }
                                showLoading();
                                loadingData(0);
                            }
                        }
                    }
                });
                break;
            default:
                // The remaining ids are the three sort buttons, since ob_order and ob_screen are
                // handled above.
                if (v instanceof OrderButton) {
                    sortByOrderButton((OrderButton) v);
                }
                break;
        }
    }

    private void sortByOrderButton(OrderButton orderButton) {
        int orderDrawable;
        // A checked button sorts descending and an unchecked one ascending; for example checking
        // ob_pre_money selects preReceiptMoneyDescOrders with the down arrow.
        if (orderButton.isChecked()) {
            orderDrawable = R.mipmap.arrow_desc;
            switch (orderButton.getId()) {
                case R.id.ob_pre_receipt_date:
                    orders = LoadPreReceiptListAsyncTask.preReceiptDateDescOrders;
                    break;
                case R.id.ob_pre_money:
                    orders = LoadPreReceiptListAsyncTask.preReceiptMoneyDescOrders;
                    break;
                case R.id.ob_pre_balance:
                    orders = LoadPreReceiptListAsyncTask.preReceiptBalanceDescOrders;
                    break;
            }
        } else {
            orderDrawable = R.mipmap.arrow_asc;
            switch (orderButton.getId()) {
                case R.id.ob_pre_receipt_date:
                    orders = LoadPreReceiptListAsyncTask.preReceiptDateAscOrders;
                    break;
                case R.id.ob_pre_money:
                    orders = LoadPreReceiptListAsyncTask.preReceiptMoneyAscOrders;
                    break;
                case R.id.ob_pre_balance:
                    orders = LoadPreReceiptListAsyncTask.preReceiptBalanceAscOrders;
                    break;
            }
        }
        // Switches off the previously selected button only when a different one was clicked, then
        // marks this one and reloads page 0 in the new order.
        if (selectedOrderButton != null && !selectedOrderButton.equals(orderButton)) {
            selectedOrderButton.orderSelectOff();
        }
        orderButton.orderSelectOn(orderDrawable);
        selectedOrderButton = orderButton;

        showLoading();
        loadingData(0);
    }

}
