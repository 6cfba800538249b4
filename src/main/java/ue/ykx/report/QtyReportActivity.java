/*
 * Hosts a two-tab stock report: one tab lists items by sell-through ratio with a derived days
 * figure, the other lists each item's stock quantity, stock money and share of total stock.
 * onCreate builds views and both adapters, then starts async loads for the analysis-days setting,
 * the warehouse list and the first page of the active tab. Each tab's loader fills its adapter on
 * success. Loaders share the pageIndex counter that the list footer uses to fetch the next page.
 * The warehouse filter, the active tab flag and the two FieldOrder arrays are the state read by
 * every reload, so tab clicks, sort clicks and warehouse picks change these fields first and then
 * request page 0 again.
 */
package ue.ykx.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.LoadWarehouseListAsyncTask;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadWarehouseListAsyncTaskResult;
import ue.core.bas.entity.Setting;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.report.asynctask.LoadStockDynamicPinRatioAsyncTask;
import ue.core.report.asynctask.LoadStockProportionAsyncTask;
import ue.core.report.asynctask.result.LoadStockDynamicPinRatioAsyncTaskResult;
import ue.core.report.asynctask.result.LoadStockProportionAsyncTaskResult;
import ue.core.report.vo.StockDynamicPinRatioVo;
import ue.core.report.vo.StockProportionVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.other.goods.GoodsStockListActivity;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.OrderButton;

/**
 * 库存报表：动销比 / 库存占比 两个标签页
 */
public class QtyReportActivity extends BaseActivity implements View.OnClickListener {
    private TextView qtyMoneyText;
    private TextView warehouseText, tagText2, qtyOcText, pinRateText, rightText;
    private TableRow tagRow1, tagRow2;
    private OrderButton selectedOrderButton, tagButton1, tagButton2, tagButton3;
    private CommonAdapter<StockDynamicPinRatioVo> pinRatioAdapter;
    private CommonAdapter<StockProportionVo> proportionAdapter;
    private PullToRefreshSwipeMenuListView listView;
    private LoadErrorViewManager loadErrorViewManager;
    /**
     * Sort order sent with each ratio-tab request; replaced by setDefaultOrder and selectOrder
     * before the list is loaded.
     */
    private FieldOrder[] pinRatioOrders = LoadStockDynamicPinRatioAsyncTask.dynamicPinRatioDescOrders;
    /**
     * Sort order sent with each proportion-tab request; starts as descending stock money.
     */
    private FieldOrder[] proportionOrders = LoadStockProportionAsyncTask.stockMoneyDescOrders;
    private View footerView;
    private String warehouse = null;//仓库
    /**
     * pageIndex is the next page the footer will request; stockAnalyseDays is 30 until the setting
     * load replaces it, and the ratio adapter reads it on every row bind.
     */
    private int pageIndex, stockAnalyseDays = 30;//动销比计算天数
    /**
     * Chooses which loader loadingData calls and which adapter initListView attaches; the ratio
     * tab is active at start.
     */
    private boolean isPinRatioTab = true;
    private String currencySymbol;
    private SelectorObject selectorObject;
    private ArrayList<String> warehouseNames;
    private ArrayList<SelectorObject> warehouseSelectors;
    /**
     * A pull from the top only ends the refresh animation; it requests no data.
     */
    private PullToRefreshBase.OnRefreshListener<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            listView.onRefreshComplete();
        }
    };

    /**
     * Order matters: initView creates the list, footer and adapters that initData and every loader
     * callback touch, so it must run first. Because isPinRatioTab starts true, loadingData(0)
     * fetches the first page of the ratio tab.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qty_report);
        initView();
        initData();
        loadStockAnalyseDays();
        showLoading();
        loadWarehouse();
        loadingData(0);
    }

    /**
     * Shows the stock money text passed in by the caller. When none was passed, it asks the
     * proportion loader for page 0, whose callback writes the server's non-zero sum into
     * qtyMoneyText.
     */
    private void initData() {
        String qtyMoney = getIntent().getStringExtra("this_qty_money");
        if (StringUtils.isEmpty(qtyMoney)) {
            // Besides the sum, this load also fills proportionAdapter and sets the shared
            // pageIndex to 1.
            loadProportion(0);
        }
        currencySymbol = getString(R.string.rmb_tab);
        qtyMoneyText.setText(qtyMoney);
    }

    /**
     * Wires the pull-to-refresh list and the footer. The footer is a "load more" button that
     * requests pageIndex for whichever tab is active.
     */
    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_list);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(refreshListener);

        footerView = View.inflate(this, R.layout.footer_qty_report, null);
        listView.addFooterView(footerView);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadingData(pageIndex);
            }
        });
        if (isPinRatioTab) {
            listView.setAdapter(pinRatioAdapter);
        } else {
            listView.setAdapter(proportionAdapter);
        }
    }

    /**
     * Runs setDefaultOrder before bindViews, so the default sort button is looked up directly by
     * id instead of through the tagButton fields.
     */
    private void initView() {
        setTitle(R.string.this_qty);
        rightText = (TextView) findViewById(R.id.tv_right);
        rightText.setText(R.string.category_stock);
        rightText.setVisibility(View.VISIBLE);
        showBackKey();
        setDefaultOrder();
        bindViews();
        setClickListeners();
        createPinRatioAdapter();
        createProportionAdapter();
        initListView();
        // Created last because it needs the listView that initListView has just assigned.
        loadErrorViewManager = new LoadErrorViewManager(this, listView);
    }

    /**
     * Also styles the first tab as selected, matching the initial value of isPinRatioTab.
     */
    private void bindViews() {
        qtyMoneyText = (TextView) findViewById(R.id.txt_qty_money);
        warehouseText = (TextView) findViewById(R.id.txt_warehouse);
        tagRow1 = (TableRow) findViewById(R.id.tr_tag1);
        tagRow2 = (TableRow) findViewById(R.id.tr_tag2);
        tagText2 = (TextView) findViewById(R.id.tv_tag2);
        pinRateText = (TextView) findViewById(R.id.tv_rate_of_pin);
        qtyOcText = (TextView) findViewById(R.id.tv_qty_oc);
        tagButton1 = (OrderButton) findViewById(R.id.ob_tag1);
        tagButton2 = (OrderButton) findViewById(R.id.ob_tag2);
        tagButton3 = (OrderButton) findViewById(R.id.ob_tag3);
        pinRateText.setTextColor(getColorValue(R.color.num_text));
        tagRow1.setBackgroundResource(R.drawable.underline_red_bottom);
    }

    /**
     * Marks the third sort button as the selected one and resets the active tab's order. The
     * descending arrow on the ratio tab goes with ascending ratio orders because the days figure
     * is 100 / ratio × stockAnalyseDays: a lower ratio gives more days. For example, ratio 25
     * gives 120 days and ratio 50 gives 60.
     */
    private void setDefaultOrder() {
        OrderButton defaultButton = (OrderButton) findViewById(R.id.ob_tag3);
        if (isPinRatioTab) {
            pinRatioOrders = LoadStockDynamicPinRatioAsyncTask.dynamicPinRatioAscOrders;
        } else {
            proportionOrders = LoadStockProportionAsyncTask.stockMoneyDescOrders;
        }
        defaultButton.setRightImage(R.mipmap.arrow_desc);
        defaultButton.setTextColor(getResources().getColor(R.color.main_color));
        defaultButton.setBackgroundResource(R.drawable.underline_green_bottom_qty);
        defaultButton.setChecked(true);
        // Clears the highlight of a previously selected button so only one sort button shows as
        // active.
        if (selectedOrderButton != null && !selectedOrderButton.equals(defaultButton)) {
            selectedOrderButton.orderSelectOff();
        }
        selectedOrderButton = defaultButton;
    }

    /**
     * Fetches the analysis-days setting. On success, the setting's integer value replaces
     * stockAnalyseDays, with the current value passed as the fallback. Rows already shown keep
     * their old days figure until they are bound again.
     */
    private void loadStockAnalyseDays() {//查看动销比计算天数
        showCancelableLoading(R.string.load_setting_detail);
        LoadSettingDetailAsyncTask loadSettingDetailAsyncTask = new LoadSettingDetailAsyncTask(this, Setting.Code.stockAnalyseDays);
        loadSettingDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            Setting setting = result.getSetting();
                            if (setting != null) {
                                stockAnalyseDays = setting.getIntegerValue(stockAnalyseDays);
                            }
                            break;
                        default:
                            // Non-success statuses are passed to the shared message handler;
                            // stockAnalyseDays then stays at its previous value.
                            AsyncTaskUtils.handleMessage(QtyReportActivity.this, result, 6);
                            break;
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(QtyReportActivity.this, null, R.string.loading_user_fail));
                }
                dismissLoading();
            }
        });
        loadSettingDetailAsyncTask.execute();
    }

    /**
     * Single entry point for page loads; it routes by isPinRatioTab, so callers must set the flag
     * before calling.
     */
    private void loadingData(int pageIndex) {
        if (isPinRatioTab) {
            loadPinRatio(pageIndex);
        } else {
            loadProportion(pageIndex);
        }
    }

    /**
     * Loads one page of ratio rows for the current warehouse and order. The final parameter is the
     * requested page, while QtyReportActivity.this.pageIndex is the shared counter for the next
     * footer request.
     */
    private void loadPinRatio(final int pageIndex) {
        LoadStockDynamicPinRatioAsyncTask loadStockDynamicPinRatioAsyncTask = new LoadStockDynamicPinRatioAsyncTask(this, pageIndex, warehouse, null, pinRatioOrders);
        loadStockDynamicPinRatioAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadStockDynamicPinRatioAsyncTaskResult>() {
            @Override
            public void action(LoadStockDynamicPinRatioAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<StockDynamicPinRatioVo> pinRatioVos = result.getStockDynamicPinRatioVos();
                            // Page 0 replaces the list and sets the counter to 1. Each later
                            // successful page appends its rows and adds 1, so with loads of 0 then
                            // 1 the footer next asks for page 2.
                            if (pageIndex == 0) {
                                QtyReportActivity.this.pageIndex = 1;
                                pinRatioAdapter.notifyDataSetChanged(pinRatioVos);
                                footerView.setVisibility(View.VISIBLE);
                            } else {
                                QtyReportActivity.this.pageIndex++;
                                pinRatioAdapter.addItems(pinRatioVos);
                                // An empty later page means the end of the data, so the footer is
                                // hidden. A fresh page-0 load shows it again.
                                if (pinRatioVos.size() == 0) {
                                    footerView.setVisibility(View.GONE);
                                }
                            }
                            // An empty result shows "no data" on page 0 and "no more data" on
                            // later pages; the rows already in the list stay.
                            if (CollectionUtils.isEmpty(pinRatioVos)) {
                                showEmptyMessage(result, pageIndex);
                            }
                            loadErrorViewManager.hide();
                            break;
                        default:
                            // Error statuses are handed to the shared handler, which can call back
                            // with a message to show in the error view.
                            AsyncTaskUtils.handleMessage(QtyReportActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String msg) {
                                    showErrorView(msg);
                                }
                            });
                            break;
                    }
                } else {
                    // A null result gets both a toast and the error view, with the loading_fail
                    // text as fallback.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(QtyReportActivity.this, result, R.string.loading_fail));
                    showErrorView(AsyncTaskUtils.getMessageString(QtyReportActivity.this, result, R.string.loading_fail));
                }
                // Both run after every outcome, so a pull-refresh or loading dialog never stays
                // open after a load ends.
                listView.onRefreshComplete();
                dismissLoading();
            }

            // The retry button reloads from page 0, so the list is rebuilt instead of appended to.
            private void showErrorView(String msg) {
                loadErrorViewManager.show(msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadPinRatio(0);
                    }
                });
            }
        });
        loadStockDynamicPinRatioAsyncTask.execute();
    }

    /**
     * Same paging flow as loadPinRatio for the proportion rows. Each response can also carry the
     * total stock money, which refreshes the header.
     */
    private void loadProportion(final int pageIndex) {
        LoadStockProportionAsyncTask loadStockProportionAsyncTask = new LoadStockProportionAsyncTask(this, pageIndex, warehouse, null, proportionOrders);
        loadStockProportionAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadStockProportionAsyncTaskResult>() {
            @Override
            public void action(LoadStockProportionAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<StockProportionVo> stockProportionVos = result.getStockProportionVos();
                            // A null or zero sum leaves the header text unchanged; otherwise it
                            // shows the currency symbol followed by the grouped amount.
                            if (result.getSumStockMoney() != null && BigDecimal.ZERO.compareTo(result.getSumStockMoney()) != 0) {
                                qtyMoneyText.setText(currencySymbol + NumberFormatUtils.formatToSmartGroupThousandDecimal(result.getSumStockMoney()));
                            }
                            if (pageIndex == 0) {
                                QtyReportActivity.this.pageIndex = 1;
                                proportionAdapter.notifyDataSetChanged(stockProportionVos);
                                footerView.setVisibility(View.VISIBLE);
                            } else {
                                QtyReportActivity.this.pageIndex++;
                                proportionAdapter.addItems(stockProportionVos);
                                if (stockProportionVos.size() == 0) {
                                    footerView.setVisibility(View.GONE);
                                }
                            }
                            if (CollectionUtils.isEmpty(stockProportionVos)) {
                                showEmptyMessage(result, pageIndex);
                            }
                            loadErrorViewManager.hide();
                            break;
                        // An ERROR_DB status takes the same path as success: any returned sum and
                        // rows are shown and the error view is hidden.
                        case AsyncTaskResult.ERROR_DB:
                            List<StockProportionVo> stockProportionVo = result.getStockProportionVos();
                            if (result.getSumStockMoney() != null && BigDecimal.ZERO.compareTo(result.getSumStockMoney()) != 0) {
                                qtyMoneyText.setText(currencySymbol + NumberFormatUtils.formatToSmartGroupThousandDecimal(result.getSumStockMoney()));
                            }
                            if (pageIndex == 0) {
                                QtyReportActivity.this.pageIndex = 1;
                                proportionAdapter.notifyDataSetChanged(stockProportionVo);
                                footerView.setVisibility(View.VISIBLE);
                            } else {
                                QtyReportActivity.this.pageIndex++;
                                proportionAdapter.addItems(stockProportionVo);
                                if (stockProportionVo.size() == 0) {
                                    footerView.setVisibility(View.GONE);
                                }
                            }
                            if (CollectionUtils.isEmpty(stockProportionVo)) {
                                showEmptyMessage(result, pageIndex);
                            }
                            loadErrorViewManager.hide();
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(QtyReportActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String msg) {
                                    showErrorView(msg);
                                }
                            });
                            break;
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(QtyReportActivity.this, result, R.string.loading_fail));
                    showErrorView(AsyncTaskUtils.getMessageString(QtyReportActivity.this, result, R.string.loading_fail));
                }
                listView.onRefreshComplete();
                dismissLoading();
            }

            // The retry reloads page 0 of the proportion tab only.
            private void showErrorView(String msg) {
                loadErrorViewManager.show(msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadProportion(0);
                    }
                });
            }
        });
        loadStockProportionAsyncTask.execute();
    }

    /**
     * pageIndex here is the page that was requested, not the shared counter, so only the first
     * page reports "no data".
     */
    private void showEmptyMessage(AsyncTaskResult result, int pageIndex) {
        if (pageIndex == 0) {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(this, result, R.string.no_data));
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(this, result, R.string.no_more_data));
        }
    }

    /**
     * Binds ratio rows. The last column is 100 / ratio × stockAnalyseDays, rounded to a whole
     * number.
     */
    private void createPinRatioAdapter() {
        pinRatioAdapter = new CommonAdapter<StockDynamicPinRatioVo>(this, R.layout.item_rate_of_pin) {
            @Override
            public void convert(int position, ViewHolder holder, StockDynamicPinRatioVo item) {
                holder.setText(R.id.txt_goods_name, item.getName());
                holder.setText(R.id.txt_sale, currencySymbol + NumberFormatUtils.formatToGroupThousandDecimal(item.getStockMoney(), false));
                holder.setText(R.id.txt_qty, NumberFormatUtils.formatToDecimal(item.getDynamicPinRatio()) + "%");
                // A zero ratio leaves the column blank and keeps the division from running on
                // zero.
                if (NumberUtils.isNotZero(item.getDynamicPinRatio())) {
                    // Example with 30 analysis days and a 25% ratio: 100 / 25 = 4, times 30 = 120.
                    // HALF_DOWN sends an exact .5 downward, so 37.5 would show as 37.
                    holder.setText(R.id.txt_pin_than, NumberFormatUtils.formatToInteger(NumberUtils.multiply(NumberUtils.divide(new BigDecimal(100), item.getDynamicPinRatio()), new BigDecimal(stockAnalyseDays)).setScale(0, RoundingMode.HALF_DOWN)));
                } else {
                    holder.setText(R.id.txt_pin_than, "");
                }
                // Even and odd positions get different backgrounds to stripe the rows.
                if (position % 2 == 0) {
                    holder.setBackground(R.id.layout_back, R.color.main_background);
                } else {
                    holder.setBackground(R.id.layout_back, R.color.report_tag_bar_back2);
                }
            }
        };
    }

    /**
     * Binds proportion rows: quantity in the item's unit scheme, stock money with the currency
     * symbol, and the stock rate as a percentage.
     */
    private void createProportionAdapter() {
        proportionAdapter = new CommonAdapter<StockProportionVo>(this, R.layout.item_qty_oc) {
            @Override
            public void convert(int position, ViewHolder holder, StockProportionVo item) {
                holder.setText(R.id.txt_goods_name, item.getName());
                // The sale mode and the large, middle and base quantities and units are passed
                // together so OrderUtils can build the quantity text.
                holder.setText(R.id.txt_stock_qty, OrderUtils.getOrderQtyUnitText(item.getSaleMode(),
                        item.getStockQty(), item.getLuQty(), item.getMidQty(), item.getLuUnit(), item.getMidUnit(), item.getUnit()));
                holder.setText(R.id.txt_qty, currencySymbol + NumberFormatUtils.formatToGroupThousandDecimal(item.getStockMoney(), false));
                holder.setText(R.id.txt_qty_oc, NumberFormatUtils.formatToDecimal(item.getStockRate()) + "%");
                if (position % 2 == 0) {
                    holder.setBackground(R.id.layout_back, R.color.main_background);
                } else {
                    holder.setBackground(R.id.layout_back, R.color.navigation_back);
                }
            }
        };
    }

    /**
     * One handler, onClick, serves every clickable header view and dispatches on the view id.
     */
    private void setClickListeners() {
        warehouseText.setOnClickListener(this);
        tagRow1.setOnClickListener(this);
        tagRow2.setOnClickListener(this);
        tagButton1.setOnClickListener(this);
        tagButton2.setOnClickListener(this);
        tagButton3.setOnClickListener(this);
        rightText.setOnClickListener(this);
    }

    /**
     * Fetches warehouse names and builds the list the selector shows, with the "all" label first.
     * Until this succeeds, warehouseSelectors is null and the selector receives null.
     */
    public void loadWarehouse() {
        LoadWarehouseListAsyncTask loadWarehouseListAsyncTask = new LoadWarehouseListAsyncTask(this, null);
        loadWarehouseListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadWarehouseListAsyncTaskResult>() {
            @Override
            public void action(LoadWarehouseListAsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        List<String> warehouseList = result.getWarehouses();
                        warehouseNames = new ArrayList<>();
                        warehouseNames.add(getString(R.string.all));
                        if (CollectionUtils.isNotEmpty(warehouseList)) {
                            for (int i = 0, size = warehouseList.size(); i < size; i++) {
                                warehouseNames.add(warehouseList.get(i));
                            }
                        }
                        // Runs only on success; on failure the earlier selector list, if any, is
                        // kept.
                        settingSelector();
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(QtyReportActivity.this, result, 6);
                        break;
                }
            }
        });
        loadWarehouseListAsyncTask.execute();
    }

    /**
     * Wraps each warehouse name in its own SelectorObject. The selectorObject field only holds the
     * most recent one.
     */
    public void settingSelector() {
        if (CollectionUtils.isNotEmpty(warehouseNames)) {
            warehouseSelectors = new ArrayList<>();
            for (int i = 0, size = warehouseNames.size(); i < size; i++) {
                selectorObject = new SelectorObject();
                selectorObject.setName(warehouseNames.get(i));
                warehouseSelectors.add(selectorObject);
            }
        }
    }

    /**
     * Handles the warehouse picker's result. Only request code 43, the code startSelector is given
     * from onClick, is acted on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 43:
                    String warehouseName = data.getStringExtra("name");
                    if (warehouseName != null) {
                        warehouseText.setText(warehouseName);
                        // The "all" label maps back to null, the value warehouse holds at start.
                        // Any other name is sent to the loaders as it was chosen.
                        if (warehouseName.equals(getString(R.string.all))) {
                            warehouse = null;
                        } else {
                            warehouse = warehouseName;
                        }
                        // Both tabs reload page 0 so each adapter matches the new warehouse. The
                        // proportion load also refreshes the total stock money, and both set the
                        // shared counter back to 1.
                        loadPinRatio(0);
                        loadProportion(0);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Tab clicks relabel the three sort buttons, switch the flag, reset the sort, swap the adapter
     * and reload page 0. Sort button clicks go to selectOrder.
     */
    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()) {
            case R.id.txt_warehouse:
                // The current warehouse text is passed as the pre-selected name; 43 is used as
                // both the request code and the selector type.
                startSelector(R.string.title_select_car_salse_warehouse, warehouseText.getText().toString(), warehouseSelectors, 43, 43);
                break;
            case R.id.tr_tag1:
                selectTab(pinRateText, tagRow1);
                tagButton1.setText(R.string.qty_tag);
                tagButton2.setText(R.string.pin_than);
                tagButton3.setText(R.string.sale_day);
                // The flag is set before setDefaultOrder, which reads it to decide which tab's
                // order to reset, and before loadingData, which routes on it.
                isPinRatioTab = true;
                setDefaultOrder();
                // The adapter is swapped before loading so the callback's notifyDataSetChanged
                // updates the list that is actually shown.
                listView.setAdapter(pinRatioAdapter);
                loadingData(0);
                break;
            case R.id.tr_tag2:
                selectTab(qtyOcText, tagRow2);
                tagButton1.setText(R.string.number);
                tagButton2.setText(R.string.qty_tag);
                tagButton3.setText(R.string.qty_oc);
                isPinRatioTab = false;
                setDefaultOrder();
                listView.setAdapter(proportionAdapter);
                loadingData(0);
                break;
            case R.id.ob_tag1:
            case R.id.ob_tag2:
            case R.id.ob_tag3:
                selectOrder((OrderButton) v);
                break;
            // Opens the goods stock list with type "1".
            case R.id.tv_right:
                bundle = new Bundle();
                bundle.putString("type", "1");
                startActivity(GoodsStockListActivity.class, bundle);
                break;
            default:
                break;
        }
    }

    /**
     * Picks the direction from the button's checked state. A checked button sorts descending and
     * shows the down arrow; otherwise it sorts ascending. Both tabs' orders are set in one step,
     * but a tab switch later resets the active tab's order through setDefaultOrder.
     */
    private void selectOrder(OrderButton orderButton) {
        int image;
        if (orderButton.isChecked()) {
            image = R.mipmap.arrow_desc;
            switch (orderButton.getId()) {
                case R.id.ob_tag1:
                    // On the ratio tab the first button sorts by stock money; on the proportion
                    // tab it sorts by stock quantity.
                    pinRatioOrders = LoadStockDynamicPinRatioAsyncTask.stockMoneyDescOrders;
                    proportionOrders = LoadStockProportionAsyncTask.stockQtyDescOrders;
                    break;
                case R.id.ob_tag2:
                    pinRatioOrders = LoadStockDynamicPinRatioAsyncTask.dynamicPinRatioDescOrders;
                    proportionOrders = LoadStockProportionAsyncTask.stockMoneyDescOrders;
                    break;
                case R.id.ob_tag3:
                    // The third button reverses the ratio direction because a low ratio means many
                    // days. The proportion tab sorts this button by stock money, the same as the
                    // second button.
                    pinRatioOrders = LoadStockDynamicPinRatioAsyncTask.dynamicPinRatioAscOrders;
                    proportionOrders = LoadStockProportionAsyncTask.stockMoneyDescOrders;
                    break;
            }
        } else {
            image = R.mipmap.arrow_asc;
            switch (orderButton.getId()) {
                case R.id.ob_tag1:
                    pinRatioOrders = LoadStockDynamicPinRatioAsyncTask.stockMoneyAscOrders;
                    proportionOrders = LoadStockProportionAsyncTask.stockQtyAscOrders;
                    break;
                case R.id.ob_tag2:
                    pinRatioOrders = LoadStockDynamicPinRatioAsyncTask.dynamicPinRatioAscOrders;
                    proportionOrders = LoadStockProportionAsyncTask.stockMoneyAscOrders;
                    break;
                case R.id.ob_tag3:
                    pinRatioOrders = LoadStockDynamicPinRatioAsyncTask.dynamicPinRatioDescOrders;
                    proportionOrders = LoadStockProportionAsyncTask.stockMoneyAscOrders;
                    break;
            }
        }
        // Turns off the previous button before turning on the new one, so exactly one sort arrow
        // is visible.
        if (selectedOrderButton != null && !selectedOrderButton.equals(orderButton)) {
            selectedOrderButton.orderSelectOff();
        }
        orderButton.orderSelectOn(image);
        orderButton.setBackgroundResource(R.drawable.underline_green_bottom_qty);
        selectedOrderButton = orderButton;
        // Every sort change restarts at page 0, which resets the shared page counter through the
        // loader callback.
        showLoading();
        loadingData(0);
    }

    //切换标签页的文字颜色和下划线
    private void selectTab(TextView txtTag, TableRow rowTag) {
        // Both tabs are first set back to unselected colours and plain backgrounds; then the
        // chosen tab alone gets the highlight colour and the underline.
        pinRateText.setTextColor(getColorValue(R.color.common_text_black));
        qtyOcText.setTextColor(getColorValue(R.color.gray_text));
        tagRow1.setBackgroundResource(R.color.normality_color);
        tagRow2.setBackgroundResource(R.color.normality_color);
        txtTag.setTextColor(getColorValue(R.color.num_text));
        rowTag.setBackgroundResource(R.drawable.underline_red_bottom);
    }

    /**
     * The selector gets the title resource id, the current name to mark as chosen and the option
     * list. Its answer comes back through onActivityResult under requestCode, with the picked name
     * in the "name" extra.
     */
    private void startSelector(int titleId, String hint, ArrayList<SelectorObject> selector, int requestCode, int type) {
        Intent intent = new Intent(this, CommonSelectorActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("title", titleId);
        intent.putExtra("name", hint);
        intent.putExtra("selector", selector);
        startActivityForResult(intent, requestCode);
    }
}
