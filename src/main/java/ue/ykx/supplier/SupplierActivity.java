/*
 * Lists suppliers page by page using a search keyword, screen filters and a sort order. These are
 * held in fields that each LoadSupplierListAsyncTask request reads. loadingData(0) replaces the
 * list and resets pageIndex, while later calls pass pageIndex, append the result and advance it.
 * loadingPage blocks a second request for a later page that is still loading. Reloads come from
 * pull down or up, reaching the last item, keyword, filter or sort changes, error retry, and
 * returning from details with result 4. A receiver registered in onCreate and unregistered in
 * onDestroy inserts added suppliers at the top and replaces updated ones in place.
 */
package ue.ykx.supplier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

/**
 * 供应商
 */
public class SupplierActivity extends BaseActivity implements View.OnClickListener {

    private ScreenManager screenManager;
    private EditStatusManager editStatusManager;
    private View orderLayout;
    private OrderButton selectedOrderButton;
    private String mKeyword;
    /**
     * Current screen filters, null until the screen dialog returns different ones; passed to every
     * list request.
     */
    private FieldFilterParameter[] mParams;
    /**
     * Current sort order, set by initDefaultOrder before the first load and replaced by
     * applyOrder.
     */
    private FieldOrder[] orders;
    private PullToRefreshSwipeMenuListView listView;
    private OrderViewAnimation orderAnimation;
    private CommonAdapter<SupplierVo> adapter;
    private LoadErrorViewManager loadErrorManager;
    /**
     * Value passed as the page index for the next appended load. It becomes 1 after a first-page
     * load and grows by each appended callback's totalCount, so 1 plus a totalCount of 20 gives
     * 21.
     */
    private int pageIndex;
    /**
     * Page of the later-page request still running, or -1.
     */
    private int loadingPage = -1;


    /**
     * 供应商添加或修改广播
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // An added supplier is inserted at position 0 and the list scrolls to the top; an update
        // replaces the matching row. A missing extra is ignored in both cases.
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ue.ykx.broadcast.add.supplier".equals(intent.getAction())) {
                SupplierVo vo = (SupplierVo) intent.getSerializableExtra("serializable");
                if (vo != null) {
                    adapter.addItem(0, vo);
                    listView.setSelection(0);
                }
            } else if ("ue.ykx.broadcast.update.supplier".equals(intent.getAction())) {
                SupplierVo vo = (SupplierVo) intent.getSerializableExtra("serializable");
                if (vo != null) {
                    // Linear scan by id. Only the first match is replaced, removed then re-added
                    // at the same index so its position is kept, and no match changes nothing.
                    for (int i = 0; i < adapter.getCount(); i++) {
                        SupplierVo item = (SupplierVo) adapter.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        if (item.getId().equals(vo.getId())) {
                            adapter.removeItem(i);
                            adapter.addItem(i, vo);
                            break;
                        }
                    }
                }
            }
        }
    };

    /**
     * Registers both actions on one receiver; onDestroy unregisters it.
     */
    private void initBroadcast() {
        BroadcastManager.registerReceiver(broadcastReceiver, "ue.ykx.broadcast.add.supplier", "ue.ykx.broadcast.update.supplier");
    }

    /**
     * Adds no items, so rows have no swipe actions.
     */
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu, int pos) {
        }
    };

    /**
     * Request 3 is the details screen opened from a row. Only result code 4 from it triggers a
     * full reload from page 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3 && resultCode == 4) {
            showLoading();
            loadingData(0);
        }
    }

    /**
     * Ends any keyword editing before opening the details for the tapped supplier's id.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            editStatusManager.cancelEdit();
            Bundle bundle = new Bundle();
            bundle.putString("id", ((SupplierVo) adapter.getItem(position)).getId());
            startActivityForResult(SupplierDetailsActivity.class, bundle, 3);
        }
    };

    /**
     * The receiver is registered before any data loads. showLoading after starting the task is
     * fine because the callback runs later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supplier);
        initBroadcast();
        initView();
        loadingData(0);
        showLoading();
    }

    /**
     * initDefaultOrder runs before the list is built so orders is set before the first load.
     * EditStatusManager needs listView, and loadErrorManager comes last.
     */
    private void initView() {
        screenManager = new ScreenManager(this);
        setTitle(R.string.supplier);
        showBackKey();
        initDefaultOrder();
        initAdapter();
        initListView();
        initEditText();
        initOrderLayout();
        initClick();
        loadErrorManager = new LoadErrorViewManager(this, listView);
    }

    /**
     * All five views share onClick, which branches on the view id.
     */
    private void initClick() {
        setViewClickListener(R.id.ob_order, this);
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.ob_order_end_time, this);
        setViewClickListener(R.id.ob_arrears, this);
        setViewClickListener(R.id.iv_add, this);
    }

    private void initOrderLayout() {
        orderLayout = findViewById(R.id.layout_order);
    }

    private void initAdapter() {
        adapter = new CommonAdapter<SupplierVo>(this, R.layout.item_supplier) {
            @Override
            public void convert(final int position, ViewHolder helper, final SupplierVo supplier) {
                helper.setText(R.id.txt_supplier_name, supplier.getName());
                helper.setText(R.id.txt_mobile, supplier.getMobile());
                helper.setText(R.id.txt_order_num, NumberFormatUtils.formatToInteger(supplier.getDebtBills()));
                helper.setDate(R.id.txt_newly_trading, supplier.getLastTradeDate());
                helper.setText(R.id.txt_money, supplier.getTradeMoneySum());
                helper.setText(R.id.txt_arrears, supplier.getDebtMoney());
                // Row padding depends on the total row count.
                helper.setPadding(12, getCount());
                helper.getView(R.id.tv_purchase).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("id", supplier.getId());
                        bundle.putSerializable("name", supplier.getName());
                        startActivityForResult(BossPurchaseActivity.class, bundle, 1);
                    }
                });
            }
        };
    }

    /**
     * BOTH allows pull-down and pull-up. Pull-up and last-item-visible both call
     * loadingData(pageIndex), and the loadingPage guard keeps them from sending two requests for
     * the same page.
     */
    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_supplier);
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setMenuCreator(mSwipeMenuCreator);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnRefreshListener(refreshListener2);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData(pageIndex);
            }
        });
    }

    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener2 = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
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
     * Each keyword change stores the keyword and reloads from page 0, without the loading dialog
     * that filter changes show.
     */
    private void initEditText() {
        EditText editText = (EditText) findViewById(R.id.et_find);
        editText.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyword) {
                mKeyword = keyword;
                loadingData(0);
            }
        });
        editText.setOnFocusChangeListener(new YkxFocusChangeListener());
        editStatusManager = new EditStatusManager(this, editText, listView);
    }

    /**
     * Default sort is last trade date descending with its button checked. selectedOrderButton is
     * recorded so applyOrder can switch it off later.
     */
    private void initDefaultOrder() {
        orders = LoadSupplierListAsyncTask.lastTradeDateDescOrders;
        OrderButton btn = (OrderButton) findViewById(R.id.ob_order_end_time);
        btn.orderSelectOn(R.mipmap.arrow_desc);
        btn.setChecked(true);
        selectedOrderButton = btn;
    }

    /**
     * Page 0 is never blocked. For a later page, if loadingPage is 21, a repeated loadingData(21)
     * returns at once and only one request for 21 runs.
     */
    private void loadingData(final int pageIndex) {
        if (pageIndex != 0 && pageIndex == loadingPage) {
            return;
        }
        // A page-0 request also overwrites the mark, so an older later-page response no longer
        // matches it and leaves it alone.
        loadingPage = pageIndex;
        LoadSupplierListAsyncTask task = new LoadSupplierListAsyncTask(this, pageIndex, mKeyword, mParams, orders);
        // The parameter pageIndex shadows the field; the field is reached through
        // SupplierActivity.this.
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadSupplierListAsyncTaskResult, SupplierVo>(this, pageIndex) {
            @Override
            public void callback(List<SupplierVo> dataList, int totalCount) {
                // Clears the mark only if it still belongs to this request, so a newer request's
                // mark survives an older response.
                if (loadingPage == pageIndex) {
                    loadingPage = -1;
                }

                // Page 0 replaces the rows and sets the field to 1. Later pages append and add
                // totalCount, for example 1 plus 20 gives 21.
                if (pageIndex == 0) {
                    adapter.notifyDataSetChanged(dataList);
                    SupplierActivity.this.pageIndex = 1;
                } else {
                    adapter.addItems(dataList);
                    SupplierActivity.this.pageIndex = (SupplierActivity.this.pageIndex + totalCount);
                }

                listView.onRefreshComplete();
                // The error view is hidden only when rows arrived; an empty page leaves it as it
                // is.
                if (CollectionUtils.isNotEmpty(dataList)) {
                    loadErrorManager.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(String message) {
                // Retry always restarts from page 0.
                loadErrorManager.show(message, new View.OnClickListener() {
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
     * Any click ends keyword editing first.
     */
    @Override
    public void onClick(View v) {
        editStatusManager.cancelEdit();
        switch (v.getId()) {
            case R.id.iv_add:
                startActivityForResult(EditSupplierActivity.class, 1);
                break;
            case R.id.ob_order:
                // The sort panel animation is created on the first click and bound to that button
                // and the list.
                if (orderAnimation == null) {
                    orderAnimation = new OrderViewAnimation(orderLayout, listView, (OrderButton) v);
                }
                orderAnimation.switchVisility();
                break;
            case R.id.ob_screen:
                // Reloads only when the screen returns a result whose params differ from the
                // current ones, per screenManager.compare.
                screenManager.show(LoadSupplierFieldFilterParameterListAsyncTask.class, mParams, new ScreenFragment.ScreenCallback() {
                    @Override
                    public void callback(ScreenResult result) {
                        if (result != null && !screenManager.compare(result.getParams(), mParams)) {
                            mParams = result.getParams();
                            showLoading();
                            loadingData(0);
                        }
                    }
                });
                break;
            default:
                // ob_order_end_time and ob_arrears reach this branch as OrderButtons and change
                // the sort.
                if (v instanceof OrderButton) {
                    applyOrder((OrderButton) v);
                }
                break;
        }
    }

    /**
     * 更新排序
     */
    private void applyOrder(OrderButton order) {
        int arrow;
        if (order.isChecked()) {
            arrow = R.mipmap.arrow_desc;
            switch (order.getId()) {
                case R.id.ob_order_end_time:
                    orders = LoadSupplierListAsyncTask.lastTradeDateDescOrders;
                    break;
                case R.id.ob_arrears:
                    orders = LoadSupplierListAsyncTask.debtMoneyDescOrders;
                    break;
            }
        } else {
            arrow = R.mipmap.arrow_asc;
            switch (order.getId()) {
                case R.id.ob_order_end_time:
                    orders = LoadSupplierListAsyncTask.lastTradeDateAscOrders;
                    break;
                case R.id.ob_arrears:
                    orders = LoadSupplierListAsyncTask.debtMoneyAscOrders;
                    break;
            }
        }
        // The previous button is switched off only when a different one was clicked, so
        // re-clicking one button just flips its arrow.
        if (selectedOrderButton != null && !selectedOrderButton.equals(order)) {
            selectedOrderButton.orderSelectOff();
        }
        order.orderSelectOn(arrow);
        selectedOrderButton = order;
        loadingData(0);
    }

    /**
     * Unregisters the receiver registered in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        BroadcastManager.unregisterReceiver(broadcastReceiver);
    }

}
