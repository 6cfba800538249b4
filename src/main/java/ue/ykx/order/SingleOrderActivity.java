/*
 * Shows a paged, searchable list of orders, narrowed by a preset filter chosen from the ORDER_TYPE
 * intent extra, and lets the user open an order, collect payment on it or reject it. onCreate runs
 * initView to bind the views, then initData to build the filters, adapter and swipe handlers, then
 * initEvent to wire the list and request page 0. Every reload goes through loadingData. It runs
 * LoadOrderListAsyncTask with the current searchKeyword, mParams filters and orderSortOrders,
 * replaces the rows for page 0 and appends them for later pages. A rejection first asks the server
 * whether the order may be removed, then deletes it and runs a silent sync that reloads the list.
 * On leaving, orderRevised and orderType go back to the caller as the result.
 */
package ue.ykx.order;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.biz.asynctask.CanTruckSaleDeleteAsyncTask;
import ue.core.biz.asynctask.DeleteOrderAsyncTask;
import ue.core.biz.asynctask.LoadOrderFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadOrderListAsyncTask;
import ue.core.biz.asynctask.result.CanTruckSaleDeleteAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadOrderListAsyncTaskResult;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.core.sync.SyncAsyncTask;
import ue.core.sync.TableFieldConfiguration;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.other.receipts.ReceiptsActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxTextWatcher;
import ue.ykx.view.OrderButton;

public class SingleOrderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Sort button now highlighted; selectSortButton switches the previous one off when a different
     * button is chosen.
     */
    private OrderButton selectedSortButton;
    private OrderButton billingTimeButton, statusButton, orderButton;
    private ImageView backImage;
    private TextView titleText;
    private TableRow orderLayout;
    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<OrderVo> orderAdapter;
    private AdapterView.OnItemClickListener onItemClickListener;
    /**
     * Sort sent with every list request; initDefaultSort starts it as date descending and
     * selectSortButton swaps it.
     */
    private FieldOrder[] orderSortOrders;
    /**
     * Filters sent with every list request. initFilterParams runs before the first load and
     * replaces this starting value in every order-type branch.
     */
    private FieldFilterParameter[] mParams = {LoadOrderFieldFilterParameterListAsyncTask.debtOrderFieldFilterParameter};
    private OrderViewAnimation orderViewAnimation;
    private EditText findEditText;
    private String searchKeyword;
    private LoadErrorViewManager loadErrorViewManager;
    private EditStatusManager editStatusManager;
    /**
     * Next page to request on pull-up or when the last row shows. A page-0 load resets it to 1,
     * and each later page adds the count its callback reports.
     */
    private int pageIndex = 0;
    // Page of the later-page request still running, or -1.
    private int loadingPage = -1;
    /**
     * Read from the intent (-1 if absent). Picks the filters and title in initFilterParams and is
     * handed back to the caller on exit.
     */
    private int orderType;
    private SwipeMenuCreator mSwipeMenuCreator;
    private SwipeMenuListView.OnMenuItemClickListener mOnMenuItemClickListener;
    private int pendingOrderType = -1;
    /**
     * orderRevised is raised whenever an order may have changed and is returned as
     * ORDER_HAD_BEEN_REVISE; isFirstLoading is true from initData until the first list callback.
     */
    private boolean isFirstLoading, orderRevised = false;
    /**
     * Whether the reject swipe item is built; initView sets it to true when the principal holds no
     * setting.
     */
    private Boolean enableDeleteOrder;
    /**
     * Reread from shared preferences each time a swipe menu is built or tapped. When true,
     * receivable orders get a grey collect item, and tapping it shows a toast instead of opening
     * the receipt screen.
     */
    private Boolean isReceipt = false;

	/**
     * 选中排序按钮的逻辑
     *
     * @param button
     */
    private void selectSortButton(OrderButton button) {
        int drawable;
        // The checked state decides the direction: checked gives a descending arrow and
        // date-descending orders, unchecked an ascending arrow and date-ascending orders. Only the
        // billing time id changes orderSortOrders; any other id keeps the current sort.
        if (button.isChecked()) {
            drawable = R.mipmap.arrow_desc;
            switch (button.getId()) {
                case R.id.ob_billing_time:
                    orderSortOrders = LoadOrderListAsyncTask.orderDateDescOrders;
                    break;
            }
        } else {
            drawable = R.mipmap.arrow_asc;
            switch (button.getId()) {
                case R.id.ob_billing_time:
                    orderSortOrders = LoadOrderListAsyncTask.orderDateAscOrders;
                    break;
            }
        }
        // The old button is switched off only when a different button was chosen, so tapping the
        // same one again just flips its arrow.
        if (selectedSortButton != null && !selectedSortButton.equals(button)) {
            selectedSortButton.orderSelectOff();
        }
        button.orderSelectOn(drawable);
        selectedSortButton = button;
        // Reloads from page 0 so the whole list follows the new sort rather than only the pages
        // appended later.
        loadingData(0);
    }

    /**
     * Deletes the order on the server behind a cancelable loading view. Success shows a toast,
     * marks orderRevised and starts a silent sync whose success reloads page 0. A referenced-data
     * error gets its own long toast, and any other status goes to AsyncTaskUtils.handleMessage.
     */
    private void deleteOrder(String orderId, final int position) {
        showCancelableLoading(R.string.in_process_of_rejected);
        DeleteOrderAsyncTask asyncTask = new DeleteOrderAsyncTask(this, orderId, false);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(SingleOrderActivity.this, result, R.string.rejected_success));
                        // With false, no progress dialog is shown; the rows are refreshed only
                        // when the sync callback calls loadingData(0).
                        syncData(false);
                        orderRevised = true;
                        orderAdapter.notifyDataSetChanged();
                        break;
                    case AsyncTaskResult.ERROR_DELETE_REFERENCED_DATA:
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(SingleOrderActivity.this, result, R.string.db_error_rejected_order_fail));
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(SingleOrderActivity.this, result, 76);
                }
                // Runs after every status, so the loading view never outlives the delete request.
                dismissLoading();
            }
        });
        asyncTask.execute();
    }

    /**
     * Order matters: LoadErrorViewManager needs the listView that initView found, orderType must
     * be read before initFilterParams uses it, and the creator and listeners must exist before
     * initListView hands them to the list.
     */
    private void initData() {
        orderRevised = false;
        isFirstLoading = true;
        loadErrorViewManager = new LoadErrorViewManager(this, listView);
        orderType = this.getIntent().getIntExtra("ORDER_TYPE", -1);
        initFilterParams();
        initAdapter();
        setOnItemClickListener();
        initSwipeMenuCreator();
        initMenuItemClickListener();
    }

    /**
     * The list is wired before the first request, so the callback finds the adapter already
     * attached.
     */
    private void initEvent() {
        initListView();
        loadingData(0);
    }

    private void initListView() {
        listView.setAdapter(orderAdapter);
        // BOTH turns on pull-down, which reloads page 0, and pull-up, which loads pageIndex, both
        // through onRefreshListener.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
        listView.setMenuCreator(mSwipeMenuCreator);
        listView.setOnMenuItemClickListener(mOnMenuItemClickListener);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnRefreshListener(onRefreshListener);
        // Reaching the last row also asks for pageIndex; loadingData drops a repeat call for a
        // page that is still loading.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData(pageIndex);
            }
        });
    }

    private void initTitle() {
        titleText = (TextView) findViewById(R.id.txt_title);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("订单");
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // A null setting from the principal counts as allowed, so the reject swipe item is shown.
        enableDeleteOrder = PrincipalUtils.getEnableDeleteOrder(this) != null ? PrincipalUtils.getEnableDeleteOrder(this) : true;
        orderLayout = (TableRow) findViewById(R.id.layout_order);

        billingTimeButton = (OrderButton) findViewById(R.id.ob_billing_time);
        billingTimeButton.setOnClickListener(this);
        statusButton = (OrderButton) findViewById(R.id.ob_status);
        // The status and screen buttons are hidden, so billing time is the only sort on this
        // screen, next to the show/hide toggle.
        statusButton.setVisibility(View.GONE);
        // Must come after billingTimeButton is found, because it checks and highlights that
        // button.
        initDefaultSort();
        
        initTitle();
        initSearch();
        OrderButton screenButton = (OrderButton) findViewById(R.id.ob_screen);
        screenButton.setVisibility(View.GONE);
        orderButton = (OrderButton) findViewById(R.id.ob_order);
        orderButton.setOnClickListener(this);
        backImage = (ImageView) findViewById(R.id.iv_back);
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(this);
        // initData passes this list to LoadErrorViewManager, so initView has to run before
        // initData.
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_order);
    }

    private void initAdapter() {
        // Fills each row from an OrderVo: customer name with its source tag (or a grey
        // unknown-customer text), order number with its tag, date, quantity, grouped total and
        // receivable money, and the status text.
        orderAdapter = new CommonAdapter<OrderVo>(this, R.layout.item_order) {
            @Override
            public void convert(int position, ViewHolder holder, OrderVo item) {
                if (StringUtils.isNotEmpty(item.getCustomerName())) {
                    holder.newSetTextColor(R.id.txt_customer_name, R.color.common_text_black);
                    holder.setText(R.id.txt_customer_name, Utils.addSourceOrderTag(SingleOrderActivity.this, item));
                } else {
                    holder.newSetTextColor(R.id.txt_customer_name, R.color.gray_text);
                    holder.setText(R.id.txt_customer_name, getString(R.string.unknown_customer));
                }
                holder.setText(R.id.txt_no, Utils.addTag(SingleOrderActivity.this, item));
                holder.setDate(R.id.txt_date, item.getOrderDate());
                holder.setText(R.id.txt_total, item.getTotalQty());
                holder.setText(R.id.txt_amount, NumberFormatUtils.formatToGroupDecimal(item.getTotalMoney()));
                holder.setText(R.id.txt_turnover_amount, NumberFormatUtils.formatToGroupDecimal(item.getReceivableMoney()));
                holder.setText(R.id.txt_status, Utils.getOrderStatus(SingleOrderActivity.this, item.getStatus()));
                holder.setPaddingRC(12, getCount());
                // Receivable orders draw name and date in num_text, overriding the name color set
                // above. Other rows get the name color by the same empty-name rule and a grey
                // date.
                if (item.isReceivable()) {
                    holder.newSetTextColor(R.id.txt_customer_name,
                            R.color.num_text);
                    holder.newSetTextColor(R.id.txt_date,
                            R.color.num_text);
                } else {
                    if (StringUtils.isNotEmpty(item.getCustomerName())) {
                        holder.newSetTextColor(R.id.txt_customer_name,
                                R.color.common_text_black);
                    } else {
                        holder.newSetTextColor(R.id.txt_customer_name,
                                R.color.gray_text);
                    }
                    holder.newSetTextColor(R.id.txt_date,
                            R.color.common_gray_text);
                }
            }
        };
    }

    /**
     * 初始化默认排序方式（按开单日期排序，优先显示最近的订单）
     */
    private void initDefaultSort() {
        // Gives the same state that selectSortButton gives a checked billing time button, so the
        // first load shows the newest orders first without a tap.
        orderSortOrders = LoadOrderListAsyncTask.orderDateDescOrders;
        billingTimeButton.orderSelectOn(R.mipmap.arrow_desc);
        billingTimeButton.setChecked(true);
        selectedSortButton = billingTimeButton;
    }

    /**
     * 检查车销订单能否驳回，可以驳回时删除订单
     */
    private void loadOverAccountInfo(final OrderVo vo, final int position) {
        // Asks the server whether a truck-sale order may be removed. The code "0" goes on to
        // deleteOrder, "1" and "2" each show their own refusal toast, and any other or null code
        // shows a general refusal. Non-success statuses go to handleMessage.
        CanTruckSaleDeleteAsyncTask asyncTask = new CanTruckSaleDeleteAsyncTask(this, vo.getId());
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<CanTruckSaleDeleteAsyncTaskResult>() {
            @Override
            public void action(CanTruckSaleDeleteAsyncTaskResult asyncTaskResult) {
                // A null result skips the switch, but the loading view is still dismissed below.
                if (asyncTaskResult != null) {
                    switch (asyncTaskResult.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            if (asyncTaskResult != null && asyncTaskResult.getCanTruckSaleDelete() != null && asyncTaskResult.getCanTruckSaleDelete().equals("0")) {
                                deleteOrder(vo.getId(), position);
                            } else if (asyncTaskResult != null && asyncTaskResult.getCanTruckSaleDelete() != null && asyncTaskResult.getCanTruckSaleDelete().equals("1")) {
                                ToastUtils.showLong(R.string.not_rejected_order);
                            } else if (asyncTaskResult != null && asyncTaskResult.getCanTruckSaleDelete() != null && asyncTaskResult.getCanTruckSaleDelete().equals("2")) {
                                ToastUtils.showLong(R.string.not_rejected_order1);
                            } else {
                                ToastUtils.showLong(R.string.not_rejected);
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(SingleOrderActivity.this, asyncTaskResult, 6);
                            break;
                    }
                }
                dismissLoading();
            }
        });
        asyncTask.execute();
    }

    /**
     * 下拉刷新、上拉加载数据
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        // Pull-down always restarts at page 0; pull-up continues at pageIndex.
        @Override
        public void onPullDownToRefresh(
                PullToRefreshBase<SwipeMenuListView> pullToRefreshBase) {
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> pullToRefreshBase) {
            loadingData(pageIndex);
        }
    };

    /**
     * Starts false and is set true right after each request starts. From the second loadingData
     * call on, the callback is built with true.
     */
    public boolean isShowError = false;

    private void loadingData(final int page) {
        // A later page that is still loading is not asked for twice, while page 0 always passes,
        // so refresh and search are never blocked. Example: with page 3 in flight, a second
        // last-row event sees loadingPage 3 and returns.
        if (page != 0 && page == loadingPage) {
            return;
        }
        loadingPage = page;
        LoadOrderListAsyncTask asyncTask = new LoadOrderListAsyncTask(
                this, page, searchKeyword, true, false, mParams, orderSortOrders);
        asyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadOrderListAsyncTaskResult, OrderVo>(
                this, page, isShowError) {
            @Override
            public void callback(List<OrderVo> list, int count) {
                // Cleared only if it still names this page, so a marker set by a newer request for
                // another page survives.
                if (loadingPage == page) {
                    loadingPage = -1;
                }
                // Page 0 replaces all rows and sets pageIndex to 1; later pages append. Example:
                // pageIndex 1 asks for page 1, and a callback count of 1 moves pageIndex to 2.
                if (page == 0) {
                    orderAdapter.notifyDataSetChanged(list);
                    pageIndex = 1;
                } else {
                    orderAdapter.addItems(list);
                    pageIndex += count;
                }
                listView.onRefreshComplete();
                // The error view is hidden only when the page brought rows; an empty result leaves
                // it as it was.
                if (CollectionUtils.isNotEmpty(list)) {
                    loadErrorViewManager.hide();
                }
                dismissLoading();
                isFirstLoading = false;
            }

            @Override
            public void loadError(String message) {
                // When isShowError is false, the error view offers a retry that shows loading and
                // reloads page 0. Otherwise the view is hidden and a network toast is shown.
                if (!isShowError) {
                    loadErrorViewManager.show(message, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showLoading();
                            loadingData(0);
                        }
                    });
                } else {
                    loadErrorViewManager.hide();
                    ToastUtils.showLong("获取数据失败,请检查网络设置");
                }
            }
        });
        asyncTask.execute();
        isShowError = true;
    }

    /**
     * 初始化搜索框
     */
    private void initSearch() {
        findEditText = (EditText) findViewById(R.id.et_find);
        // Each edit stores the keyword and starts a new page-0 request, so the list follows the
        // text as it is typed.
        findEditText.addTextChangedListener(new YkxTextWatcher() {

            @Override
            public void input(String text, int start, int before, int count) {
                searchKeyword = text;
                loadingData(0);
            }
        });
        editStatusManager = new EditStatusManager(this, findEditText, listView);
    }

    /**
     * @description 初始化筛选条件
     */
    private void initFilterParams() {
        // Builds up to two filters for the order type, plus a truck-sale filter in some cases,
        // then sets mParams and the title.
        FieldFilterParameter parameter0 = null, parameter1 = null;
        switch (orderType) {
            // Finished orders whose receivable minus receipt money is not zero.
            case 101:
                parameter1 = new FieldFilterParameter("status", "order_status_finished", "对账",
                        FieldFilter.eq("status", Order.Status.finished, "o"));
                parameter0 = new FieldFilterParameter("category_name", "order_category_indebted", "欠款单",
                        FieldFilter.ne("(o.receivable_money - o.receipt_money)", 0));
                setTitle("待收款订单");
                break;
            case 102:
                parameter0 = new FieldFilterParameter("category_name", "order_category_oweGoods", "欠货单",
                        FieldFilter.eq("type", Order.Type.oweGoodsOrder, "o"));
                parameter1 = new FieldFilterParameter("status", "order_status_approved", "审核",
                        FieldFilter.eq("status", Order.Status.approved, "o"));
                setTitle("待还欠货单");
                break;
            case 103:
                // The bounds run from the first to the last second of today, joined as order_date
                // >= start and order_date <= end.
                long startTime = DateUtils.getFirstSecondOfToday().getTime();
                long endTime = DateUtils.getLastSecondOfToday().getTime();
                parameter0 = new FieldFilterParameter("order_date", "order_datebegin_date", "今天",
                        FieldFilter.ge("order_date", startTime));
                parameter1 = new FieldFilterParameter("order_date", "order_dateend_date", null,
                        FieldFilter.le("order_date", endTime));
                setTitle("今天订单");
                break;
            case 202:
                parameter0 = new FieldFilterParameter("status", "order_status_created", "订单",
                        FieldFilter.eq("status", Order.Status.created, "o"));
                setTitle("待审核订单");
                break;
            case 203:
                parameter0 = new FieldFilterParameter("status", "order_status_approved", "审核",
                        FieldFilter.eq("status", Order.Status.approved, "o"));
                setTitle("待发货订单");
                break;
            case 204:
                parameter0 = new FieldFilterParameter("status", "order_status_signed", "签收",
                        FieldFilter.eq("status", Order.Status.signed, "o"));
                setTitle("待对账订单");
                // Emptied first; the status filter built above then replaces it in the check
                // below.
                mParams = new FieldFilterParameter[0];
                break;
            default:
                mParams = new FieldFilterParameter[0];
                break;
        }
        List<FieldFilterParameter> parameters = new ArrayList<>();
        if (parameter0 != null) parameters.add(parameter0);
        if (parameter1 != null) parameters.add(parameter1);
        // The truck-sale filter is added when a last warehouse is stored, except for types 101 and
        // 103. Example: type 202 with a stored warehouse sends the created-status filter and the
        // truck-sale filter.
        if (orderType != 101 && orderType != 103 && StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))) {
            parameters.add(LoadOrderListAsyncTask.isTruckSaleFieldFilterParameter);
        }
        // mParams is replaced only when at least one filter was built, so an unknown type with no
        // stored warehouse keeps the empty array.
        if (parameters != null && parameters.size() > 0) {
            mParams = parameters.toArray(new FieldFilterParameter[parameters.size()]);
        }
    }

    /**
     * 创建menu
     */
    private void initSwipeMenuCreator() {
        // Each row gets a collect item at index 0 and, when enableDeleteOrder is true, a reject
        // item at index 1; onMenuItemClick relies on this order.
        mSwipeMenuCreator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu, int position) {
                final OrderVo orderVo = (OrderVo) orderAdapter.getItem(position);
                if (orderVo != null) {
                    isReceipt = SharedPreferencesUtils.getBoolean(getContext(), "name", "is_receipt", false);
                    SwipeMenuItem openItem = new SwipeMenuItem(
                            getApplicationContext());
                    openItem.setWidth(ScreenInfo.dpCpx(88));
                    openItem.setTitle(R.string.receipts);
                    openItem.setTitleSize(16);
                    openItem.setTitleColor(Color.WHITE);
                    // The collect item is in the main color only for a receivable order while
                    // isReceipt is false; every other case is grey.
                    if (orderVo.isReceivable()) {
                        if (BooleanUtils.isTrue(isReceipt)) {
                            openItem.setBackground(R.color.selected_gray);
                        } else {
                            openItem.setBackground(R.color.main_color);
                        }
                    } else {
                        openItem.setBackground(R.color.selected_gray);
                    }
                    menu.addMenuItem(openItem);
                    if (BooleanUtils.isTrue(enableDeleteOrder)) {
                        SwipeMenuItem openItem1 = new SwipeMenuItem(
                                getApplicationContext());
                        openItem1.setWidth(ScreenInfo.dpCpx(88));
                        openItem1.setTitle(R.string.rejected);
                        openItem1.setTitleSize(16);
                        openItem1.setTitleColor(Color.WHITE);
                        // isNotFalse counts a null flag as truck sale, and isFalse needs an
                        // explicit false. Example: a null flag with finished status gives
                        // delete_back, and a false flag with created status also gives
                        // delete_back.
                        boolean isTruckSale = BooleanUtils.isNotFalse(orderVo.getIsTruckSale());
                        boolean isTruckSale1 = BooleanUtils.isFalse(orderVo.getIsTruckSale());
                        if ((isTruckSale && Order.Status.finished.equals(orderVo.getStatus())) || (isTruckSale1 && Order.Status.created.equals(orderVo.getStatus()))) {
                            openItem1.setBackground(R.color.delete_back);
                        } else {
                            openItem1.setBackground(R.color.rejected);
                        }
                        menu.addMenuItem(openItem1);
                    }
                }
            }
        };
    }

    /**
     * 添加menu监听
     */
    private void initMenuItemClickListener() {
        mOnMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                final OrderVo vo = (OrderVo) orderAdapter.getItem(position);
                // Index 0 acts only on receivable orders. With isReceipt true it shows a toast;
                // otherwise it opens ReceiptsActivity with request code 21, passing order id,
                // customer id, receipt type and online flag.
                switch (index) {
                    case 0:
                        isReceipt = SharedPreferencesUtils.getBoolean(getContext(), "name", "is_receipt", false);
                        if (vo != null) {
                            if (vo.isReceivable()) {
                                if (BooleanUtils.isTrue(isReceipt)) {
                                    ToastUtils.showLong("请打开后台订单收款权限！");
                                } else {
                                    Bundle data = new Bundle();
                                    data.putInt("receipt_type", 21);
                                    data.putString("order_id", vo.getId());
                                    data.putString("customer_id", vo.getCustomer());
                                    data.putBoolean("if_on_line", true);
                                    startActivityForResult(ReceiptsActivity.class,
                                            data, 21);
                                }
                            }
                        }
                        break;
                    case 1:
                        // Unpushed orders are refused with a toast. A pushed order asks for
                        // confirmation when it is a finished truck sale (null flag counts) or when
                        // it is created; other statuses do nothing.
                        if (vo.getIsPushed()) {
                            if (BooleanUtils.isNotFalse(vo.getIsTruckSale()) && Order.Status.finished.equals(vo.getStatus())) {
                                DialogUtils.commonDialog(SingleOrderActivity.this, R.string.dialog_title_rejected_order, R.string.dialog_rejected_order, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        loadOverAccountInfo(vo, position);
                                    }
                                });
                            } else if (Order.Status.created.equals(vo.getStatus())) {
                                DialogUtils.commonDialog(SingleOrderActivity.this, R.string.dialog_title_rejected_order, R.string.dialog_rejected_order, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        loadOverAccountInfo(vo, position);
                                    }
                                });
                            }
                        } else {
                            ToastUtils.showLong(R.string.order_no_sync_not_rejected);
                        }
                        break;
                }
                return false;
            }
        };
    }

    private void setOnItemClickListener() {
        onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Leaves search editing before opening the detail screen with request code 0,
                // whose result onActivityResult handles.
                editStatusManager.cancelEdit();
                Bundle data = new Bundle();
                data.putString("id", ((OrderVo) orderAdapter.getItem(position)).getId());
                data.putBoolean("if_on_line", true);
                startActivityForResult(OrderDetailsActivity.class, data, 0);
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK (with any request code) and RESULT_CANCELED both mark orderRevised and reload
        // page 0 with loading shown; other result codes do nothing.
        switch (resultCode) {
            case RESULT_OK:
                orderRevised = true;
                switch (requestCode) {
                    case 0:
                        showLoading();
                        loadingData(0);
                        orderRevised = true;
                        showLoading();
                        loadingData(0);
                        break;
                    case 21:
                        showLoading();
                        loadingData(0);
                        orderRevised = true;
                        showLoading();
                        loadingData(0);
                        break;
                    default:
                        orderRevised = true;
                        showLoading();
                        loadingData(0);
                        break;
                }
                break;
            case RESULT_CANCELED:
                orderRevised = true;
                showLoading();
                loadingData(0);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Returns the revision flag and order type as RESULT_OK, with the same keys the back icon
        // uses in onClick.
        Intent data = new Intent();
        data.putExtra("ORDER_HAD_BEEN_REVISE", orderRevised);
        data.putExtra("ORDER_TYPE", orderType);
        setResult(RESULT_OK, data);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ob_order:
                // The animation is created on the first tap and reused after that to show or hide
                // the sort row above the list.
                if (orderViewAnimation == null) {
                    orderViewAnimation = new OrderViewAnimation(orderLayout, listView, (OrderButton) view);
                }
                orderViewAnimation.switchVisility();
                break;
            case R.id.iv_back:
                // Sends the same result as onBackPressed, so the caller sees one format whichever
                // way the user leaves.
                Intent data = new Intent();
                data.putExtra("ORDER_TYPE", orderType);
                data.putExtra("ORDER_HAD_BEEN_REVISE", orderRevised);
                setResult(RESULT_OK, data);
                finish();
                break;
            default:
                // 点击排序按钮
                if (view instanceof OrderButton) {
                    selectSortButton((OrderButton) view);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_order);
        // initView must run first because initData needs listView, and initEvent needs the adapter
        // and handlers that initData builds.
        initView();
        initData();
        initEvent();
    }

    /**
     * 同步数据
     */
    public void syncData(final boolean showProgress) {
        // showProgress decides whether a loading dialog and a success toast appear; the slow-sync
        // message is set either way.
        if (showProgress)
            showLoading(R.string.common_sync_data);
        updateLoadingMessage(R.string.common_sync_data_slow);
        // Syncs the TableFieldConfiguration.FREQUENT_TABLES set, together with image file fields
        // for biz_order and bas_image.
        SyncAsyncTask syncAsyncTask = new SyncAsyncTask(this,
                TableFieldConfiguration.getImageFileFields("biz_order", "bas_image"),
                TableFieldConfiguration.FREQUENT_TABLES);
        syncAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {

            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    // Success reloads page 0, whose callback dismisses the loading view, and
                    // reloads the unit price scale.
                    case AsyncTaskResult.SUCCESS:
                        if (showProgress) {
                            setLoadingMessage(R.string.common_loading);
                            ToastUtils.showShort(R.string.sync_success);
                        }
                        LogUtils.i("静默同步成功");
                        loadingData(0);
                        FieldLengthLimit.loadUnitPriceScale(SingleOrderActivity.this);
                        break;
                    // The error and network branches dismiss loading; the toast text depends on
                    // whether progress was shown.
                    case AsyncTaskResult.ERROR:
                        dismissLoading();
                        if (showProgress) {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(SingleOrderActivity.this, result, R.string.toast_sync_fail));
                        } else {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(SingleOrderActivity.this, result, R.string.toast_sync_error));
                        }
                        break;
                    case AsyncTaskResult.ERROR_NETWORK:
                        dismissLoading();
                        if (showProgress) {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(SingleOrderActivity.this, result, R.string.toast_network_error));
                        } else {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(SingleOrderActivity.this, result, R.string.toast_sync_error));
                        }
                        break;
                    // An expired login gets the same toast whether or not progress was shown.
                    case AsyncTaskResult.ERROR_UNAUTHENTICATED_API:
                        dismissLoading();
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(SingleOrderActivity.this, result, R.string.dialog_login_by_lose_efficacy));
                        break;
                }
            }
        });
        syncAsyncTask.execute();
    }
}
