/*
 * Shows a paged, searchable, filterable list of orders for the user to pick from, then hands the
 * picked orders back to the caller. onCreate reads the "type" extra, which decides the title and
 * which LoadOrderListAsyncTask constructor loadingData uses. Each search, filter change, sort
 * change or pull-down reloads from page 0, while pull-up and reaching the last row ask for the
 * next page. Tapping a row toggles it in selectedOrders, which the adapter reads to colour
 * selected rows. The finish button stores that list on the application object, sets RESULT_OK and
 * closes.
 */
package ue.ykx.order;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.biz.asynctask.LoadOrderListAsyncTask;
import ue.core.biz.asynctask.LoadOweOrderFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.result.LoadOrderListAsyncTaskResult;
import ue.core.biz.vo.OrderVo;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

/**
 * 选择欠款收款单活动
 */
public class SelectOweOrderReceiveOrderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Value of the "type" intent extra; it is only ever compared with 134, which switches both the
     * title and the query form.
     */
    private int orderType;
    private PullToRefreshSwipeMenuListView listView;
    private OrderButton selectedOrderButton;
    private View orderLayout;
    private OrderViewAnimation orderViewAnimation;
    /**
     * Sort passed to every load; initDefaultOrder sets it to order date ascending and
     * applyOrderSort swaps it.
     */
    private FieldOrder[] orderSorts;

    private ScreenManager screenManager;
    private EditStatusManager editStatusManager;

    /**
     * Filter parameters from the screen panel; null until a filter is applied, and passed
     * unchanged to each load.
     */
    private FieldFilterParameter[] mParams;
    /**
     * Search text from the find box; null until the user types, in which case loads run with no
     * keyword.
     */
    private String keyWord;

    /**
     * Orders the user has picked, in tap order; created on the first tap, so it is still null if
     * the user finishes without picking anything.
     */
    private List<OrderVo> selectedOrders;

    /**
     * Next page index to request; a page-0 load sets it to 1 and each later page advances it.
     */
    private int page;
    // Page of the later-page request still running, or -1.
    private int loadingPage = -1;

    private CommonAdapter<OrderVo> orderAdapter;

    private LoadErrorViewManager loadErrorViewManager;

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            editStatusManager.cancelEdit();
            OrderVo orderVo = (OrderVo) orderAdapter.getItem(position);
            // Toggling relies on OrderVo equality: a second tap on the same order removes it, and
            // the very first tap creates the list.
            if (selectedOrders != null) {
                if (selectedOrders.contains(orderVo)) {
                    selectedOrders.remove(orderVo);
                } else {
                    selectedOrders.add(orderVo);
                }
            } else {
                selectedOrders = new ArrayList<OrderVo>();
                selectedOrders.add(orderVo);
            }
            // Redraws every row so convert recolours the toggled one.
            orderAdapter.notifyDataSetChanged();
            listView.onRefreshComplete();
        }
    };

    /**
     * Pull-down shows the spinner and replaces the list from page 0; pull-up appends the page
     * after the last one loaded.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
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
        setContentView(R.layout.activity_select_owe_order_receive_order_list);

        // Defaults to -1 when the extra is missing, which takes the non-134 branch everywhere.
        orderType = getIntent().getIntExtra("type", -1);

        initViews();
    }

    public void initViews() {
        if (orderType == 134) {
            setTitle(R.string.title_select_orders);
        } else {
            setTitle(R.string.title_select_owe_order_receive);
        }
        screenManager = new ScreenManager(this);
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.lv_select_owe_order_receive_order_list));

        ((ImageView) findViewById(R.id.iv_add)).setImageResource(R.mipmap.icon_finish);
        findViewById(R.id.tv_order_download).setVisibility(View.GONE);

        // Order matters: the adapter must exist before initListView sets it, orderSorts must be
        // set before the first load, and listView must exist before initEditText builds the
        // EditStatusManager.
        initOrderAdapter();
        showBackKey();
        initDefaultOrder();
        initListView();
        initEditText();
        initOrderLayout();
        initClick();
        showLoading();
        loadingData(0);
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_select_owe_order_receive_order_list);
        listView.setAdapter(orderAdapter);
        listView.setShowBackTop(true);
        // BOTH enables pull-down for reload and pull-up for the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(onRefreshListener);
        listView.setOnItemClickListener(onItemClickListener);

        // Reaching the last row also requests the next page, so together with pull-up the same
        // page can be asked for twice; loadingData drops the second request through loadingPage.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData(page);
            }
        });
    }

    private void initEditText() {
        EditText etFind = (EditText) findViewById(R.id.et_find);

        findViewById(R.id.iv_scan).setVisibility(View.GONE);

        // Each new keyword restarts from page 0, without the loading spinner.
        etFind.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String newKeyWord) {
                keyWord = newKeyWord;
                loadingData(0);
            }
        });

        etFind.setOnFocusChangeListener(new YkxFocusChangeListener());

        editStatusManager = new EditStatusManager(this, etFind, listView, false);
    }

    private void initOrderLayout() {
        orderLayout = findViewById(R.id.layout_order);
    }

    private void initOrderAdapter() {
        // Both branches set a background, so a recycled row never keeps the selected colour of
        // another order.
        orderAdapter = new CommonAdapter<OrderVo>(this, R.layout.item_select_owe_order_receive_order_list) {
            @Override
            public void convert(int position, ViewHolder holder, OrderVo orderVo) {
                holder.setText(R.id.txt_customer_name, ObjectUtils.toString(orderVo.getCustomerName()));
                holder.setText(R.id.txt_order_date, DateFormatUtils.format(orderVo.getOrderDate()));
                holder.setText(R.id.txt_status, Utils.getOrderStatus(SelectOweOrderReceiveOrderActivity.this, orderVo.getStatus()));
                holder.setText(R.id.txt_order_code, ObjectUtils.toString(orderVo.getCode()));
                holder.setText(R.id.txt_salesman_name, ObjectUtils.toString(orderVo.getOperatorName()));
                holder.setText(R.id.txt_turnover_amount, NumberFormatUtils.formatToGroupDecimal(orderVo.getReceivableMoney()));
                holder.setText(R.id.txt_debt_money, NumberFormatUtils.formatToGroupDecimal(orderVo.getDebtMoney()));
                if(CollectionUtils.isNotEmpty(selectedOrders) && selectedOrders.contains(orderVo)) {
                    holder.setBackground(R.id.layout_item, R.color.select_item);
                } else {
                    holder.setBackground(R.id.layout_item, R.drawable.item_order_selector);
                }
            }
        };

    }

    /**
     * Starts sorted by order date ascending with the button unchecked, the same sort
     * applyOrderSort picks for an unchecked date button.
     */
    private void initDefaultOrder() {
        OrderButton orderButton = (OrderButton) findViewById(R.id.ob_order_date);
        orderSorts = LoadOrderListAsyncTask.orderDateAscOrders;
        orderButton.orderSelectOn(R.mipmap.arrow_asc);
        orderButton.setChecked(false);
        selectedOrderButton = orderButton;
    }

    private void initClick() {
        setViewClickListener(R.id.iv_add, this);
        setViewClickListener(R.id.ob_order, this);
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.ob_order_date, this);
    }

    /**
     * A later-page request is skipped when the same page is already in flight; page 0 is never
     * skipped, so a reload always runs. Example: with page = 1, the last-row event sets
     * loadingPage to 1, and a pull-up that follows returns at once.
     */
    private void loadingData(final int pageIndex) {
        if (pageIndex != 0 && pageIndex == loadingPage) {
            return;
        }
        loadingPage = pageIndex;
        LoadOrderListAsyncTask task;
        // Type 134 uses the shorter constructor; other types pass an extra null before the
        // keyword.
        if(orderType == 134) {
            task = new LoadOrderListAsyncTask(this, pageIndex, keyWord, mParams, orderSorts);
        } else {
            task = new LoadOrderListAsyncTask(this, pageIndex, null, keyWord, mParams, orderSorts);
        }
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadOrderListAsyncTaskResult, OrderVo>(this, pageIndex) {
            @Override
            public void callback(List<OrderVo> dataList, int totalCount) {
                // The in-flight marker is cleared only if it still names this page, so a newer
                // request for another page keeps its marker.
                if (loadingPage == pageIndex) {
                    loadingPage = -1;
                }
                // Page 0 replaces all rows and resets page to 1; later pages append their rows and
                // advance page by the reported totalCount.
                if (pageIndex == 0) {
                    orderAdapter.notifyDataSetChanged(dataList);
                    page = 1;
                } else {
                    orderAdapter.addItems(dataList);
                    page += totalCount;
                }
                listView.onRefreshComplete();
                // The error view is hidden only when rows arrived; an empty result leaves an
                // earlier error view showing.
                if (CollectionUtils.isNotEmpty(dataList)) {
                    loadErrorViewManager.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(String message) {
                // The error view's retry reloads from page 0 with the spinner.
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLoading();
                        loadingData(0);
                    }
                });
            }
        });
        task.execute();
    }

    @Override
    public void onClick(View view) {
        // Any button click first ends editing of the search box.
        editStatusManager.cancelEdit();
        switch (view.getId()) {
            case R.id.iv_add:
                ((YkxApplication) getApplication()).setOrderList(selectedOrders);
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.ob_screen:
                // The screen panel's result triggers a reload only when its parameters differ from
                // the current ones; a null result changes nothing.
                screenManager.show(LoadOweOrderFieldFilterParameterListAsyncTask.class, mParams, 130, new ScreenFragment.ScreenCallback() {
                    @Override
                    public void callback(ScreenResult screenResult) {
                        if (screenResult != null) {
                            if (!screenManager.compare(screenResult.getParams(), mParams)) {
                                mParams = screenResult.getParams();
                                showLoading();
                                loadingData(0);
                            }
                        }
                    }
                });
                break;
            case R.id.ob_order:
                // Created on first use because it needs the tapped order button.
                if (orderViewAnimation == null) {
                    orderViewAnimation = new OrderViewAnimation(orderLayout, listView, (OrderButton) view);
                }
                orderViewAnimation.switchVisility();
                break;
            default:
                // The order-date button has no case of its own and reaches applyOrderSort here.
                if (view instanceof OrderButton) {
                    applyOrderSort((OrderButton) view);
                }
                break;
        }

    }

    /**
     * A checked button gets the descending arrow, an unchecked one the ascending arrow; only the
     * order-date button changes orderSorts, other buttons just get the arrow. The previous button
     * is switched off, this one marked, and the list reloads from page 0.
     */
    private void applyOrderSort(OrderButton orderButton) {
        int orderIconResId;
        if (orderButton.isChecked()) {
            orderIconResId = R.mipmap.arrow_desc;
            switch (orderButton.getId()) {
                case R.id.ob_order_date:
                    orderSorts = LoadOrderListAsyncTask.orderDateDescOrders;
                    break;
            }
        } else {
            orderIconResId = R.mipmap.arrow_asc;
            switch (orderButton.getId()) {
                case R.id.ob_order_date:
                    orderSorts = LoadOrderListAsyncTask.orderDateAscOrders;
                    break;
            }
        }

        // The previous button is switched off only when a different button was tapped; tapping the
        // same button just updates its arrow.
        if (selectedOrderButton != null && !selectedOrderButton.equals(orderButton)) {
            selectedOrderButton.orderSelectOff();
        }

        orderButton.orderSelectOn(orderIconResId);
        selectedOrderButton = orderButton;

        showLoading();
        loadingData(0);
    }
}
