/*
 * Shows a pageable supplier list that can be searched by keyword, narrowed by filter parameters
 * and sorted by last trade date or debt. Any change of keyword, filter or sort order, a pull-down,
 * a retry, or result code 4 from the details screen reloads page 0 through loadingData, which
 * replaces the adapter contents. Pull-up and reaching the last row request nextPage and append to
 * the list. Keyword, filters and orders live in fields that each new request reads. Broadcasts for
 * added or updated suppliers patch the loaded list in place without a reload.
 */
package ue.ykx.supplier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.bas.asynctask.LoadSupplierFieldFilterParameterListAsyncTask;
import ue.core.bas.asynctask.LoadSupplierListAsyncTask;
import ue.core.bas.asynctask.result.LoadSupplierListAsyncTaskResult;
import ue.core.bas.vo.SupplierVo;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.NumberFormatUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

public class SupplierBossFragment extends BaseActivity.BaseFragment implements View.OnClickListener {

    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<SupplierVo> supplierAdapter;
    private LoadErrorViewManager loadErrorViewManager;
    private EditStatusManager editStatusManager;
    private View orderLayout;
    private OrderButton selectedOrderButton;
    private OrderViewAnimation orderAnimation;
    /**
     * Sort spec passed to every load; set to last-trade-date descending before the first load and
     * replaced by selectOrder.
     */
    private FieldOrder[] orders;
    /**
     * Filter parameters from the screen panel; null until a panel result that differs from the
     * current one is applied.
     */
    private FieldFilterParameter[] mParams;
    private ScreenManager screenManager;
    /**
     * Search text from the search box; null until the first search, and kept for all later loads,
     * including appended pages.
     */
    private String mKeyword;
    /**
     * Page number the next append load asks for; set to 1 after a page-0 load and then increased
     * by the size reported for each later page.
     */
    private int nextPage;
    // Page of the later-page request still running, or -1.
    private int loadingPage = -1;

    /**
     * Sets up the receiver and views before the first page-0 load, because loadingData reads the
     * orders set in initViews and its callback writes into the adapter and list created there; the
     * loading indicator is shown for that first request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_boss_supplier, container, false);
        initBroadcast();
        initViews(view);
        loadingData(0);
        showLoading();
        return view;
    }

    /**
     * Keeps the shown list in step with edits made elsewhere: an added supplier is inserted at the
     * top and the list scrolls there, while an updated one replaces the row with the same id.
     * Intents without a supplier extra, and updates whose id is not loaded, change nothing.
     */
    private BroadcastReceiver supplierReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ue.ykx.broadcast.add.supplier".equals(intent.getAction())) {
                SupplierVo supplier = (SupplierVo) intent.getSerializableExtra("serializable");
                if (supplier != null) {
                    supplierAdapter.addItem(0, supplier);
                    listView.setSelection(0);
                }
            } else if ("ue.ykx.broadcast.update.supplier".equals(intent.getAction())) {
                SupplierVo supplier = (SupplierVo) intent.getSerializableExtra("serializable");
                if (supplier != null) {
                    for (int i = 0; i < supplierAdapter.getCount(); i++) {
                        SupplierVo supplierVo = (SupplierVo) supplierAdapter.getItem(i);
                        if (supplierVo != null && supplierVo.getId().equals(supplier.getId())) {
                            // Removing and then inserting at i keeps the row at its position
                            // instead of moving the edited supplier to the top or the end.
                            supplierAdapter.removeItem(i);
                            supplierAdapter.addItem(i, supplier);
                            break;
                        }
                    }
                }
            }
        }
    };

    /**
     * Order matters: the adapter must exist before the list view takes it, and the list view
     * before the EditStatusManager in initSearch and the LoadErrorViewManager, which both receive
     * it.
     */
    private void initViews(View view) {
        screenManager = new ScreenManager(getActivity());
        initDefaultOrder(view);
        initAdapter();
        initListView(view);
        initSearch(view);
        initOrderLayout(view);
        initOrderClickListeners(view);
        loadErrorViewManager = new LoadErrorViewManager(getActivity(), view, listView);
    }

    /**
     * Adds no items, so every row gets an empty swipe menu.
     */
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu, int viewType) {
        }
    };

    /**
     * Ends any edit in progress, then opens the details screen for the tapped supplier with
     * request code 3, which onActivityResult checks together with result code 4 to reload the
     * list.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            editStatusManager.cancelEdit();
            Bundle bundle = new Bundle();
            bundle.putString("id", ((SupplierVo) supplierAdapter.getItem(position)).getId());
            startActivityForResult(SupplierDetailsActivity.class, bundle, 3);
        }
    };

    /**
     * Both pull directions are enabled. Pulling down reloads page 0, while pulling up and
     * scrolling the last row into view both append nextPage; loadingData drops a repeat request
     * for a later page that is still loading.
     */
    private void initListView(View view) {
        listView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.lv_supplier);
        listView.setAdapter(supplierAdapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setMenuCreator(mSwipeMenuCreator);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData(nextPage);
            }
        });
    }

    /**
     * Makes the last-trade-date button the selected one, checked and showing the descending arrow,
     * to match the default orders used by the first load.
     */
    private void initDefaultOrder(View view) {
        orders = LoadSupplierListAsyncTask.lastTradeDateDescOrders;
        OrderButton defaultOrderButton = (OrderButton) view.findViewById(R.id.ob_order_end_time);
        defaultOrderButton.orderSelectOn(R.mipmap.arrow_desc);
        defaultOrderButton.setChecked(true);
        selectedOrderButton = defaultOrderButton;
    }

    private void initSearch(View view) {
        EditText etFind = (EditText) view.findViewById(R.id.et_find);
        // Each keyword reported by SearchKeyWordListener starts over at page 0 with the current
        // filters and order.
        etFind.addTextChangedListener(new SearchKeyWordListener(getActivity()) {
            @Override
            public void searchKeyWord(String keyWord) {
                mKeyword = keyWord;
                loadingData(0);
            }
        });
        etFind.setOnFocusChangeListener(new YkxFocusChangeListener());
        editStatusManager = new EditStatusManager(getActivity(), view, listView);
    }

    private void initOrderLayout(View view) {
        orderLayout = view.findViewById(R.id.layout_order);
    }

    /**
     * onClick handles these four buttons; the last two fall through to its default branch and
     * reach selectOrder.
     */
    private void initOrderClickListeners(View view) {
        setViewClickListener(R.id.ob_order, view, this);
        setViewClickListener(R.id.ob_screen, view, this);
        setViewClickListener(R.id.ob_order_end_time, view, this);
        setViewClickListener(R.id.ob_arrears, view, this);
    }

    /**
     * Registered here and unregistered in onDestroy.
     */
    private void initBroadcast() {
        BroadcastManager.registerReceiver(supplierReceiver, "ue.ykx.broadcast.add.supplier", "ue.ykx.broadcast.update.supplier");
    }

    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(nextPage);
        }
    };

    /**
     * Binds one supplier per row: the debt bill count as an integer, the trade sum and debt with
     * grouped decimal formatting, and the last trade date.
     */
    private void initAdapter() {
        supplierAdapter = new CommonAdapter<SupplierVo>(getActivity(), R.layout.item_supplier) {

            @Override
            public void convert(int position, ViewHolder holder, SupplierVo supplier) {
                holder.setText(R.id.txt_supplier_name, supplier.getName());
                holder.setText(R.id.txt_mobile, supplier.getMobile());
                holder.setText(R.id.txt_order_num, NumberFormatUtils.formatToInteger(supplier.getDebtBills()));
                holder.setDate(R.id.txt_newly_trading, supplier.getLastTradeDate());
                holder.setText(R.id.txt_money, NumberFormatUtils.formatToSmartGroupThousandDecimal(supplier.getTradeMoneySum()));
                holder.setText(R.id.txt_arrears, NumberFormatUtils.formatToSmartGroupThousandDecimal(supplier.getDebtMoney()));
                holder.setPadding(12, getCount());
            }

        };
    }

    /**
     * Starts an asynchronous load of page pageNo with the current keyword, filters and orders.
     * Page 0 always starts a request. A later page is skipped while a request for that same page
     * is recorded in loadingPage; for example, with nextPage 3, pull-up and last-row-visible both
     * call loadingData(3) and only the first one runs.
     */
    private void loadingData(final int pageNo) {
        if (pageNo != 0 && pageNo == loadingPage) {
            return;
        }
        // A page-0 request also overwrites loadingPage, so a pending later page no longer blocks a
        // repeat request for that page.
        loadingPage = pageNo;
        LoadSupplierListAsyncTask asyncTask = new LoadSupplierListAsyncTask(getActivity(), pageNo, mKeyword, mParams, orders);
        asyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadSupplierListAsyncTaskResult, SupplierVo>(getActivity(), pageNo) {

            @Override
            public void callback(List<SupplierVo> items, int size) {
                // Clears the guard only if no newer request has replaced it, so a slow earlier
                // response does not unblock a page that is still loading.
                if (loadingPage == pageNo) {
                    loadingPage = -1;
                }
                // Page 0 replaces the whole list and later pages append. Example: after page 0,
                // nextPage is 1; a page-1 response with size 20 leaves nextPage at 21.
                if (pageNo == 0) {
                    supplierAdapter.notifyDataSetChanged(items);
                    nextPage = 1;
                } else {
                    supplierAdapter.addItems(items);
                    nextPage += size;
                }
                listView.onRefreshComplete();
                // The error view is hidden only when rows arrived; an empty result leaves any
                // error view as it was.
                if (CollectionUtils.isNotEmpty(items))
                    loadErrorViewManager.hide();
                dismissLoading();
            }

            @Override
            public void loadError(String error) {
                // Retry restarts from page 0 and shows the loading indicator.
                loadErrorViewManager.show(error, new View.OnClickListener() {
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
     * The checked state picks the direction: checked means descending and unchecked ascending, so
     * a checked arrears button selects debtMoneyDescOrders. Buttons other than arrears and last
     * trade date change only the arrow and leave orders as they were. The previous button is
     * switched off when a different one is chosen, then page 0 is reloaded.
     */
    private void selectOrder(OrderButton orderButton) {
        int orderResId;
        if (orderButton.isChecked()) {
            orderResId = R.mipmap.arrow_desc;
            switch (orderButton.getId()) {
                case R.id.ob_arrears:
                    orders = LoadSupplierListAsyncTask.debtMoneyDescOrders;
                    break;
                case R.id.ob_order_end_time:
                    orders = LoadSupplierListAsyncTask.lastTradeDateDescOrders;
                    break;
            }
        } else {
            orderResId = R.mipmap.arrow_asc;
            switch (orderButton.getId()) {
                case R.id.ob_arrears:
                    orders = LoadSupplierListAsyncTask.debtMoneyAscOrders;
                    break;
                case R.id.ob_order_end_time:
                    orders = LoadSupplierListAsyncTask.lastTradeDateAscOrders;
                    break;
            }
        }

        if (selectedOrderButton != null && !selectedOrderButton.equals(orderButton)) {
            selectedOrderButton.orderSelectOff();
        }
        orderButton.orderSelectOn(orderResId);
        selectedOrderButton = orderButton;
        loadingData(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 is the one used to open the details screen; result 4 from it makes the
        // list reload from page 0.
        if (requestCode == 3 && resultCode == 4) {
            showLoading();
            loadingData(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onCreateView.
        BroadcastManager.unregisterReceiver(supplierReceiver);
    }

    @Override
    public void onClick(View v) {
        // Any tap on these controls first ends an edit in progress.
        editStatusManager.cancelEdit();
        switch (v.getId()) {
            case R.id.ob_order:
                // Built on first use and reused afterwards, bound to the button clicked at that
                // time.
                if (orderAnimation == null) {
                    orderAnimation = new OrderViewAnimation(orderLayout, listView, (OrderButton) v);
                }
                orderAnimation.switchVisility();
                break;
            case R.id.ob_screen:
                screenManager.show(LoadSupplierFieldFilterParameterListAsyncTask.class, mParams, new ScreenFragment.ScreenCallback() {
                    @Override
                    public void callback(ScreenResult result) {
                        // Reloads only when the panel returned a result whose parameters differ
                        // from the current ones according to screenManager.compare.
                        if (result != null && !screenManager.compare(result.getParams(), mParams)) {
                            mParams = result.getParams();
                            showLoading();
                            loadingData(0);
                        }
                    }
                });
                break;
            case R.id.iv_add:
                // Opens the supplier editor with request code 1, which onActivityResult does not
                // act on.
                startActivityForResult(EditSupplierActivity.class, 1);
                break;
            default:
                // The remaining order buttons change the sort; other views are ignored.
                if (v instanceof OrderButton) {
                    selectOrder((OrderButton) v);
                }
                break;
        }
    }
}
