/*
 * Shows a paged list of order placings that can be searched, filtered and sorted, and lets the
 * user open a row's details, start a delivery order or record a pre-receipt. Every load goes
 * through loadOrderPlacingList(page), which sends the shared keyWord, mParams and orderSorts state
 * with each request. Page 0 replaces the adapter contents and sets page to 1, while a later page
 * appends its rows and increments page. onCreate creates the ScreenManager and then calls
 * initViews, which builds the adapter, list and search box in dependency order before the first
 * load. When a child screen returns RESULT_OK with data, this activity passes that result to its
 * caller and finishes.
 */
package ue.ykx.other.ordergoods;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.biz.asynctask.LoadHandOverAccountsListAsyncTask;
import ue.core.biz.asynctask.LoadOrderPlacingFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadOrderPlacingListAsyncTask;
import ue.core.biz.asynctask.result.LoadHandOverAccountsListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadOrderPlacingListAsyncTaskResult;
import ue.core.biz.entity.HandOverAccounts;
import ue.core.biz.vo.OrderPlacingVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NetworkUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.other.fee.EditInsideFeeActivity;
import ue.ykx.other.prereceipt.EditPreReceiptActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

public class OrderGoodsListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Filter parameters chosen in the screen fragment. They are null until the user applies a
     * filter, and the same array is passed both to every list request and back to the filter
     * screen.
     */
    private FieldFilterParameter[] mParams;
    /**
     * The sort button currently drawn as selected, so that sortByButton can switch it off when a
     * different button is chosen.
     */
    private OrderButton selectedOrderButton;
    private CommonAdapter<OrderPlacingVo> adapter;
    private PullToRefreshSwipeMenuListView listView;
    private LoadErrorViewManager loadErrorViewManager;
    private EditStatusManager editStatusManager;
    /**
     * Current search text from the search listener. The load error callback also reads it to
     * decide whether a failure shows the error view.
     */
    private String keyWord;
    private ScreenManager screenManager;
    private View orderLayout;
    private OrderViewAnimation orderViewAnimation;
    /**
     * Sort order sent with every list request; initDefaultSort sets it to descending order date
     * before the first load.
     */
    private FieldOrder[] orderSorts;

    /**
     * Index of the next page to request when loading more. It is 0 until a first page succeeds
     * with rows, then set to 1 and incremented after each non-empty later page; after a first page
     * and two more non-empty pages it is 3.
     */
    private int page;
    // Page of the later-page request still running, or -1.
    private int loadingPage = -1;

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Ends any search-box editing before leaving the screen; the details screen receives
            // only the row's id.
            editStatusManager.cancelEdit();

            OrderPlacingVo orderPlacingVo = adapter.getItem(position);
            Bundle bundle = new Bundle();
            bundle.putString("id", orderPlacingVo.getId());
            startActivityForResult(OrderGoodsDetailsActivity.class, bundle);
        }
    };

    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pull-down restarts from page 0 with the loading dialog. Pull-up asks for the stored
            // next page without it, unlike the last-item listener, which shows the dialog.
            showLoading();
            loadOrderPlacingList(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadOrderPlacingList(page);
        }
    };

    private void checkHandOverAndDeliver(final OrderPlacingVo orderPlacingVo) {
        // Asks for the current principal's hand-over accounts before allowing delivery. The
        // callback dismisses the loading dialog on every path.
        showLoading();
        LoadHandOverAccountsListAsyncTask asyncTask = new LoadHandOverAccountsListAsyncTask(this, 0, PrincipalUtils.getId(this), null, null, null);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadHandOverAccountsListAsyncTaskResult>() {
            @Override
            public void action(LoadHandOverAccountsListAsyncTaskResult loadHandOverAccountsListAsyncTaskResult) {
                if (loadHandOverAccountsListAsyncTaskResult != null) {
                    switch (loadHandOverAccountsListAsyncTaskResult.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            if (loadHandOverAccountsListAsyncTaskResult != null) {
                                List<HandOverAccounts> handOverAccountsList = loadHandOverAccountsListAsyncTaskResult.getHandOverAccounts();
                                // 上次交账时间晚于当前时间时,不允许开单
                                if (CollectionUtils.isNotEmpty(handOverAccountsList) && handOverAccountsList.get(0).getLastHandOverDate() != null && DateUtils.now().before(handOverAccountsList.get(0).getLastHandOverDate())) {
                                    ToastUtils.showLong("您今天已经交过账了，无法再继续开单，如需继续开单，请联系后勤人员取消交账。");
                                    // Leaves the switch without opening the delivery screen;
                                    // dismissLoading after the switch still runs.
                                    break;
                                }
                                openDeliveryOrder(orderPlacingVo);
                            }
                            break;
                        // An error status reports the message through AsyncTaskUtils and does not
                        // open the delivery screen, whereas a null result, handled below, does
                        // open it.
                        default:
                            AsyncTaskUtils.handleMessage(OrderGoodsListActivity.this, loadHandOverAccountsListAsyncTaskResult, 6);
                            break;
                    }
                } else {
                    openDeliveryOrder(orderPlacingVo);
                }
                dismissLoading();
            }
        });
        asyncTask.execute();
    }

    private void sortByButton(OrderButton button) {
        // The checked state picks both the arrow and the direction: checked means descending. Only
        // the order-time button changes orderSorts, so any other OrderButton gets its arrow but
        // keeps the previous order.
        int rightImage;

        if (button.isChecked()) {
            rightImage = R.mipmap.arrow_desc;

            switch (button.getId()) {
                case R.id.ob_order_goods_time:
                    orderSorts = LoadOrderPlacingListAsyncTask.orderDateDescOrders;
                    break;
            }
            // 降序
        } else {
            rightImage = R.mipmap.arrow_asc;

            // 升序
            switch (button.getId()) {
                case R.id.ob_order_goods_time:
                    orderSorts = LoadOrderPlacingListAsyncTask.orderDateAscOrders;
                    break;
            }

        }

        // 关闭上一次选中的按钮
        if (selectedOrderButton != null && !selectedOrderButton.equals(button)) {
            selectedOrderButton.orderSelectOff();
        }

        // 选中本次点击的按钮
        button.orderSelectOn(rightImage);
        selectedOrderButton = button;

        // Any sort change reloads from page 0, because appended pages would otherwise mix two
        // orderings.
        showLoading();
        loadOrderPlacingList(0);
    }

    private void openDeliveryOrder(OrderPlacingVo orderPlacingVo) {
        Bundle bundle = new Bundle();
        bundle.putString("order_goods_id", orderPlacingVo.getId());
        bundle.putString("customer_id", orderPlacingVo.getCustomer());
        // The unused pre-receipt amount is the receipt money minus the delivered money; for
        // example, 500 received and 320 delivered passes 180 to the delivery screen. Request code
        // 1 returns through onActivityResult.
        bundle.putSerializable("not_used_money", NumberUtils.subtract(orderPlacingVo.getReceiptMoney(), orderPlacingVo.getDeliverMoney()));
        startActivityForResult(OrderGoodsDeliveryOrderActivity.class, bundle, 1);
    }

    private void loadOrderPlacingList(final int page) {
        // Skips a request for a later page that is already loading, so that pull-up and
        // last-item-visible firing together do not append the same page twice. Page 0 always
        // proceeds, so a refresh, search or sort change is never dropped.
        if (page != 0 && page == loadingPage) {
            return;
        }
        // Recorded before execute so that a duplicate call arriving before the callback sees it.
        loadingPage = page;
        LoadOrderPlacingListAsyncTask asyncTask = new LoadOrderPlacingListAsyncTask(this, page, keyWord, mParams, orderSorts);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadOrderPlacingListAsyncTaskResult>() {
            // Shows the error view with a retry action that reloads from page 0 with the loading
            // dialog.
            void showLoadError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadOrderPlacingList(0);
                    }
                });
            }

            @Override
            public void action(LoadOrderPlacingListAsyncTaskResult loadOrderPlacingListAsyncTaskResult) {
                // Clears the marker only if no newer request replaced it. For example, a page-0
                // request started while page 2 is loading sets loadingPage to 0, and the later
                // page-2 callback leaves that value alone.
                if (loadingPage == page) {
                    loadingPage = -1;
                }
                if (loadOrderPlacingListAsyncTaskResult != null) {
                    switch (loadOrderPlacingListAsyncTaskResult.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<OrderPlacingVo> orderPlacingVoList = loadOrderPlacingListAsyncTaskResult.getOrderPlacingVos();
                            // An empty first page clears the list and shows "no data". An empty
                            // later page leaves both the rows and page unchanged, so the next pull
                            // asks for the same page again.
                            if (CollectionUtils.isEmpty(orderPlacingVoList)) {
                                if (page == 0) {
                                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(OrderGoodsListActivity.this, loadOrderPlacingListAsyncTaskResult, R.string.no_data));
                                    adapter.notifyDataSetChanged(null);
                                } else {
                                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(OrderGoodsListActivity.this, loadOrderPlacingListAsyncTaskResult, R.string.no_more_data));
                                }
                            } else {
                                if (page == 0) {
                                    // 首次加载
                                    adapter.notifyDataSetChanged(orderPlacingVoList);
                                    OrderGoodsListActivity.this.page = 1;
                                } else {
                                    // 加载更多
                                    adapter.addItems(orderPlacingVoList);
                                    OrderGoodsListActivity.this.page++;
                                }
                            }

                            // The error view is hidden when rows arrive or a first page loads. An
                            // empty later page keeps whatever error view is already shown.
                            if (page == 0 || CollectionUtils.isNotEmpty(orderPlacingVoList)) {
                                loadErrorViewManager.hide();
                            }
                            break;
                        default:
                            // The error view appears only while no page has loaded yet (the field
                            // page is 0) or while a search keyword is set. A failure while loading
                            // more plain results goes only through handleMessage.
                            AsyncTaskUtils.handleMessage(OrderGoodsListActivity.this, loadOrderPlacingListAsyncTaskResult, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String message) {
                                    if (OrderGoodsListActivity.this.page == 0 || StringUtils.isNotEmpty(keyWord)) { // 不是加载更多时抛出异常才允许显示异常提示
                                        showLoadError(message);
                                    }
                                }
                            });
                            break;
                    }
                } else if (OrderGoodsListActivity.this.page == 0) { // 不是加载更多时抛出异常才允许显示异常提示
                    showLoadError(AsyncTaskUtils.getMessageString(OrderGoodsListActivity.this, null, R.string.loading_fail));
                }

                // Runs on every path, so the pull indicator and the loading dialog close even when
                // the load fails.
                listView.onRefreshComplete();
                dismissLoading();
            }
        });
        asyncTask.execute();
    }

    private void initClick() {
        // All four views share this activity as listener; onClick's default branch sends
        // OrderButton clicks such as the order-time button to sortByButton.
        setViewClickListener(R.id.iv_add, this);
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.ob_order, this);

        setViewClickListener(R.id.ob_order_goods_time, this);
    }

    private void initEditText() {
        // Each search keyword is stored and reloads from page 0 without the loading dialog.
        // EditStatusManager needs listView, so initListView must run before this method.
        EditText view = (EditText) findViewById(R.id.et_find);
        //搜索
        view.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyWord) {
                OrderGoodsListActivity.this.keyWord = keyWord;
                loadOrderPlacingList(0);
            }
        });
        view.setOnFocusChangeListener(new YkxFocusChangeListener());
        editStatusManager = new EditStatusManager(this, view, listView);
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_common_list);
        listView.setAdapter(adapter); // 设置适配器
        listView.setOnItemClickListener(onItemClickListener); // 设置OnItemClickListener
        listView.setShowBackTop(true); // 设置返回顶部控件显示/隐藏
        // BOTH enables pull-down refresh and pull-up load-more. The last-item listener below can
        // request the same page as a pull-up, and the loadingPage guard stops the duplicate.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(onRefreshListener); // 设置OnRefreshListener
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                showLoading();
                loadOrderPlacingList(page);
            }
        });
    }

    private void initOrderLayout() {
        orderLayout = findViewById(R.id.layout_order);
    }

    private void initDefaultSort() {
        // Marks the order-time button as the checked, descending selection before the first load,
        // matching what sortByButton would set for a checked button.
        OrderButton defaultOrderButton = (OrderButton) findViewById(R.id.ob_order_goods_time);
        orderSorts = LoadOrderPlacingListAsyncTask.orderDateDescOrders;
        defaultOrderButton.setRightImage(R.mipmap.arrow_desc);

        defaultOrderButton.setTextColor(getResources().getColor(R.color.main_color));
        defaultOrderButton.setBackgroundResource(R.drawable.underline_green_bottom);
        defaultOrderButton.setChecked(true);

        selectedOrderButton = defaultOrderButton;
    }

    private void initAdapter() {
        // Binds one row per order placing and attaches the row's delivery and pre-receipt actions.
        adapter = new CommonAdapter<OrderPlacingVo>(this, R.layout.item_order_goods) {
            @Override
            public void convert(int position, ViewHolder viewHolder, final OrderPlacingVo orderPlacingVo) {
                viewHolder.setText(R.id.txt_customer_name, ObjectUtils.toString(orderPlacingVo.getCustomerName()));
                viewHolder.setDate(R.id.txt_order_goods_date, orderPlacingVo.getOrderDate());
                viewHolder.setText(R.id.txt_order_goods_code, ObjectUtils.toString(orderPlacingVo.getCode()));
                viewHolder.setText(R.id.txt_order_goods_money, NumberFormatUtils.formatToGroupDecimal(orderPlacingVo.getTotalMoney()));
                viewHolder.setText(R.id.txt_goods_brand_name, ObjectUtils.toString(orderPlacingVo.getGoodsBrandName()));
                viewHolder.setText(R.id.txt_sum_pre_receipt_money, NumberFormatUtils.formatToGroupDecimal(orderPlacingVo.getReceiptMoney()));
                viewHolder.setPadding(12, getCount());

                viewHolder.getView(R.id.tv_deliver_goods).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With a network connection, delivery first passes the hand-over check.
                        // Offline, the check is skipped and the delivery screen opens directly.
                        if (NetworkUtils.isAvailable(OrderGoodsListActivity.this)) {
                            checkHandOverAndDeliver(orderPlacingVo);
                        } else {
                            openDeliveryOrder(orderPlacingVo);
                        }
                    }
                });

                viewHolder.getView(R.id.tv_pre_receipts).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // Tag 141 goes to the pre-receipt editor along with the order's code,
                        // customer, brand and money totals. The result returns with request code
                        // 1, like delivery.
                        bundle.putInt("tag", 141);
                        bundle.putString("order_goods_id", orderPlacingVo.getId());
                        bundle.putString("pre_order_goods_code", orderPlacingVo.getCode());
                        bundle.putString("customer_id", orderPlacingVo.getCustomer());
                        bundle.putString("customer_name", orderPlacingVo.getCustomerName());
                        bundle.putString("brand_name", orderPlacingVo.getGoodsBrandName());
                        bundle.putSerializable("this_order_goods_money", orderPlacingVo.getTotalMoney());
                        bundle.putSerializable("sum_receipt_money", orderPlacingVo.getReceiptMoney());
                        startActivityForResult(EditPreReceiptActivity.class, bundle, 1);
                    }
                });


            }
        };
    }

    public void initViews() {
        setTitle(R.string.title_pre_order_goods_order_list);
        findViewById(R.id.iv_add).setVisibility(View.GONE);
        // Created before any load so that the load callbacks can show or hide the error view over
        // the list.
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.lv_common_list));
        showBackKey();
        // The adapter must exist before initListView, which passes it to setAdapter.
        initAdapter();
        // 初始化排序布局
        initOrderLayout();
        // 初始化排序视图
        initDefaultSort();
        // 初始化ListView
        initListView();
        // 初始化EditText
        initEditText();
        initClick();

        // 显示加载框
        showLoading();
        // 加载第一页数据
        loadOrderPlacingList(0);
    }

    /**
     * 用户选择回掉方法
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A child returning OK with data closes this list and forwards the same intent upward.
        // Canceled results, or results without data, leave the list as it is and do not reload it.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // 向上回调
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // 取消编辑状态
        editStatusManager.cancelEdit();

        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.iv_add:
                bundle.putInt("type", 1);
                startActivityForResult(EditInsideFeeActivity.class, bundle, 1);
                break;
            case R.id.ob_screen:
                screenManager.show(LoadOrderPlacingFieldFilterParameterListAsyncTask.class, mParams, new ScreenFragment.ScreenCallback() {

                    @Override
                    public void callback(ScreenResult result) {
                        // Reloads only when the returned filters differ from the current ones
                        // according to screenManager.compare, so closing the filter screen
                        // unchanged costs no request.
                        if (result != null && !screenManager.compare(result.getParams(), mParams)) {
                            mParams = result.getParams();
                            // 显示加载框
                            showLoading();
                            // 重新加载数据
                            loadOrderPlacingList(0);
                        }
                    }
                });
                break;
            case R.id.ob_order:
                // Created lazily on the first tap and reused afterwards, bound to the order
                // layout, the list and the tapped button.
                if (orderViewAnimation == null) {
                    orderViewAnimation = new OrderViewAnimation(orderLayout, listView, (OrderButton) v);
                }
                orderViewAnimation.switchVisility();
                break;
            default:
                // Any other OrderButton is treated as a sort button; other views are ignored.
                if (v instanceof OrderButton) {
                    // 点击排序按钮
                    sortByButton((OrderButton) v);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_list);
        // Created before initViews because the filter button's handler in onClick depends on it.
        screenManager = new ScreenManager(this);
        initViews();
    }
}
