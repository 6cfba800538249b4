/*
 * Shows a salesman's vehicle stock movement report. It is a paged, pull-to-refresh list of goods
 * showing each item's quantity, quantity in and quantity out, filtered by a search keyword and a
 * set of date filter parameters. The salesman id and optional begin/end dates come from the
 * launching Intent, and without both dates the filter covers the current month. Every reload goes
 * through loadingData, where page 0 replaces the list and later pages append; pageIndex and
 * isLoadingNextPage are shared between each request and its callback. Printing fetches the list
 * again and caches it in carInOutStockList. It then prints over Bluetooth at once, or after a
 * device is picked and connected in onActivityResult.
 */
package ue.ykx.report;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.vo.GoodsVo;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateUtils;
import ue.core.report.asynctask.LoadCarInOutStockFieldFilterParameterListAsyncTask;
import ue.core.report.asynctask.LoadCarInOutStockListAsyncTask;
import ue.core.report.asynctask.LoadGoodsSaleTotalListAsyncTask;
import ue.core.report.asynctask.result.LoadCarInOutStockListAsyncTaskResult;
import ue.core.report.vo.CarInOutStockVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.print.BluetoothListActivity;
import ue.ykx.screen.ScreenResult;
import ue.ykx.screen.view.NewTreeScreenFragmentColon;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.PrintManager;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

public class ThisCarInvoicingActivity extends BaseActivity implements View.OnClickListener {

    //当前销售员id
    private String salemanId;

    /**
     * Created in initView after the list view exists. It shows the error view over the list with a
     * retry button and hides it once a load returns rows.
     */
    private LoadErrorViewManager loadErrorViewManager;
    private ScreenManager screenManager;

    /**
     * Index of the next page to request. The page-0 callback sets it to 1 and each appended page
     * adds one, so after the first load a pull-up asks for page 1 and then moves it to 2.
     */
    private int pageIndex;

    //是否正在加载下一页
    private boolean isLoadingNextPage;

    private PullToRefreshSwipeMenuListView pullToRefreshListView;
    private CommonAdapter<CarInOutStockVo> adapter;

    /**
     * Holds the rows last fetched for printing. onActivityResult prints this list once a Bluetooth
     * device has connected.
     */
    private List<CarInOutStockVo> carInOutStockList = new ArrayList<>();

    private FieldOrder[] defaultOrders = LoadGoodsSaleTotalListAsyncTask.receivableMoneyDescOrders;

    //搜索关键字
    private String mKeyword;

    //默认是当月数据
    private FieldFilterParameter[] mParams = DateUtils.getThisMonthFieldFilterParameter();

    private OrderButton orderButton;
    private OrderButton screenButton;

    /**
     * Built in initEditText with the search box and the list. Every click handler calls cancelEdit
     * on it before acting.
     */
    private EditStatusManager editStatusManager;

    private void initClick(){
        setViewClickListener(R.id.iv_print, this);
        setViewClickListener(R.id.ob_screen, this);
    }

    /**
     * Each search keyword change stores the keyword and reloads from page 0, so the results always
     * match the current text. This needs pullToRefreshListView to exist already, so initListView
     * must run first.
     */
    private void initEditText() {
        EditText mSearch = (EditText) findViewById(R.id.et_find);
        mSearch.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyword) {
                mKeyword = keyword;
                loadingData(0);
            }
        });
        mSearch.setOnFocusChangeListener(new YkxFocusChangeListener());

        editStatusManager = new EditStatusManager(this,mSearch,pullToRefreshListView);
    }

    /**
     * Copies only id, name, spec and code from the tapped row into a new GoodsVo, because that is
     * what the goods info dialog is given.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            editStatusManager.cancelEdit();

            GoodsVo goodsVo = new GoodsVo();
            goodsVo.setId(adapter.getItem(position).getId());
            goodsVo.setName(adapter.getItem(position).getName());
            goodsVo.setSpec(adapter.getItem(position).getSpec());
            goodsVo.setCode(adapter.getItem(position).getCode());
            DialogUtils.showGoodsInfoDialog(ThisCarInvoicingActivity.this, goodsVo);
        }
    };


    /**
     * Pull-down restarts from page 0. Pull-up asks for the page held in pageIndex, which the load
     * callbacks keep current.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener =
            new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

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
     * Uses the adapter built by initAdapter, which must run first. Mode BOTH enables both pull
     * directions.
     */
    private void initListView() {
        pullToRefreshListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_this_car_invoicing);
        pullToRefreshListView.setAdapter(adapter);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setShowBackTop(true);
        pullToRefreshListView.setOnItemClickListener(itemClickListener);
        pullToRefreshListView.setOnRefreshListener(refreshListener);
        // Reaching the last visible row loads the next page just as pull-up does. The
        // isLoadingNextPage guard in loadingData stops the two triggers from sending the same page
        // twice.
        pullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData(pageIndex);
            }
        });

    }

    /**
     * Order matters: the adapter must exist before the list view, and the list view must exist
     * before the edit manager and the error view manager that wrap it.
     */
    private void initView() {
        setTitle(R.string.this_car_invoicing);
        showBackKey();
        goneOrder();
        initAdapter();
        initListView();
        initEditText();
        initClick();
        loadErrorViewManager = new LoadErrorViewManager(this, pullToRefreshListView);
        screenButton = (OrderButton) findViewById(R.id.ob_screen);
        screenButton.setText(R.string.screen);
        orderButton = (OrderButton)findViewById(R.id.ob_order);
        // 隐藏排序按钮
        orderButton.setVisibility(View.GONE);
        screenButton.setVisibility(View.VISIBLE);
    }


    private void initAdapter() {
        adapter = new CommonAdapter<CarInOutStockVo>(this, R.layout.item_this_car_invoicing) {

            @Override
            public void convert(int position, ViewHolder holder, CarInOutStockVo data) {
                // Sets the default image before loading the URL, so a recycled row never shows the
                // previous item's picture while the new one loads.
                holder.setImageResource(R.id.iv_icon, R.mipmap.icon_load_image_default);
                holder.setImageUrl(R.id.iv_icon, data.getHeaderImageUrl(), data.getId());
                holder.setText(R.id.txt_name, data.getName());
                holder.setText(R.id.txt_code, data.getCode());
                holder.setText(R.id.txt_spec, data.getSpec());
                // The three quantity columns use the same sale mode, unit names and conversion
                // quantities, and differ only in which amount is formatted: current, in, or out.
                holder.setText(R.id.txt_qty, OrderUtils.getQtyUnitText(data.getSaleMode(), data.getQty(), data.getLuQty(), data.getMidQty(), data.getLuUnit(), data.getMidUnit(), data.getUnit()));
                holder.setText(R.id.txt_input, OrderUtils.getQtyUnitText(data.getSaleMode(), data.getInQty(), data.getLuQty(), data.getMidQty(), data.getLuUnit(), data.getMidUnit(), data.getUnit()));
                holder.setText(R.id.txt_output, OrderUtils.getQtyUnitText(data.getSaleMode(), data.getOutQty(), data.getLuQty(), data.getMidQty(), data.getLuUnit(), data.getMidUnit(), data.getUnit()));
            }
        };
    }


    /**
     * 库存查看
     *
     * @param pageIndex
     */
    private void loadingData(final int pageIndex) {
        // Only next-page requests are deduplicated. A page-0 reload from search, refresh, retry or
        // screening always goes ahead.
        if (pageIndex != 0) {
            if (isLoadingNextPage) {
                return;
            }
            isLoadingNextPage = true;
        }

        LoadCarInOutStockListAsyncTask asyncTask =
                new LoadCarInOutStockListAsyncTask(
                        this,
                        pageIndex,
                        mKeyword,
                        salemanId,
                        false,
                        true,
                        mParams,
                        null);

        // Inside the callback, pageIndex is the request's parameter. The activity's field is
        // reached through ThisCarInvoicingActivity.this.pageIndex.
        asyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadCarInOutStockListAsyncTaskResult, CarInOutStockVo>(this,pageIndex) {
            @Override
            public void callback(List<CarInOutStockVo> carInOutStockVoList, int totals) {
                if (pageIndex != 0) {
                    isLoadingNextPage = false;
                }
                // A first-page result replaces the adapter data and resets paging to 1. Any other
                // page appends and advances by one.
                if (pageIndex == 0) {
                    adapter.notifyDataSetChanged(carInOutStockVoList);
                    ThisCarInvoicingActivity.this.pageIndex = 1;
                } else {
                    adapter.addItems(carInOutStockVoList);
                    ThisCarInvoicingActivity.this.pageIndex ++;
                }
                pullToRefreshListView.onRefreshComplete();
                // The error view is hidden only when rows arrived, so an empty result leaves any
                // earlier error view as it was.
                if (CollectionUtils.isNotEmpty(carInOutStockVoList))
                    loadErrorViewManager.hide();
                pullToRefreshListView.onRefreshComplete();

                dismissLoading();
            }

            @Override
            public void loadError(String message) {
                // The retry button shows the loading indicator and reloads from page 0, whichever
                // page failed.
                loadErrorViewManager.show(message, new View.OnClickListener() {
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


    private void initIntentData() {
        Intent intent = getIntent();
        salemanId = intent.getStringExtra("saleman_id");
        String beginDate = intent.getStringExtra("begin_date");
        String endDate = intent.getStringExtra("end_date");

        // Both dates must be non-empty; otherwise the current-month default stays. The range runs
        // from the first second of the begin day to the last second of the end day.
        if (StringUtils.isNotEmpty(beginDate) && StringUtils.isNotEmpty(endDate)) {
            mParams = DateUtils.backTime(
                    DateUtils.getFirstSecondOfTheDay(DateUtils.getTheDay(beginDate)).getTime(),
                    DateUtils.getLastSecondOfTheDay(DateUtils.getTheDay(endDate)).getTime());
        }

        // Needed by the screen button in onClick, and created before initView so it exists before
        // any click.
        screenManager = new ScreenManager(this);
    }

    /**
     * 打印车存
     */
    private void printCarQty() {
        // Same query as the list, with the current keyword, salesman and filter, but always from
        // page 0 and with the first boolean flag set to true.
        LoadCarInOutStockListAsyncTask asyncTask =
                new LoadCarInOutStockListAsyncTask(
                        ThisCarInvoicingActivity.this,
                        0,
                        mKeyword,
                        salemanId,
                        true,
                        true,
                        mParams,
                        null);
        asyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadCarInOutStockListAsyncTaskResult, CarInOutStockVo>(this,0) {
            @Override
            public void callback(List<CarInOutStockVo> carInOutStockVoList, int totals) {
                // An empty result does nothing, leaving the cached list untouched. Otherwise the
                // cache is replaced before printing, so a later device connection prints these
                // rows.
                if (CollectionUtils.isNotEmpty(carInOutStockVoList)) {
                    carInOutStockList = carInOutStockVoList;
                    if (CollectionUtils.isNotEmpty(carInOutStockList)) {
                        if (PrintManager.isBluetoothConnection()) {
                            if (CollectionUtils.isNotEmpty(carInOutStockList)) {
                                PrintManager.thisCarQtyPrint(carInOutStockList);
                            }
                        } else {
                            // When no printer is connected, the device picker opens only if
                            // PrintManager.isEnable returns true. Its result comes back under
                            // REQUEST_CONNECT_DEVICE.
                            if (PrintManager.isEnable(ThisCarInvoicingActivity.this)) {
                                startActivityForResult(BluetoothListActivity.class, PrintManager.REQUEST_CONNECT_DEVICE);
                            }
                        }
                    }
                }
            }
        });
        asyncTask.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // If Bluetooth was turned on, the flow moves on to picking a device. If not, the user
            // gets a toast and printing stops.
            case PrintManager.REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    startActivityForResult(BluetoothListActivity.class, PrintManager.REQUEST_CONNECT_DEVICE);
                } else {
                    ToastUtils.showShort(R.string.bluetooth_open_failed);
                }
                break;
            case PrintManager.REQUEST_CONNECT_DEVICE:
                // A cancelled picker or missing result data does nothing. Otherwise the chosen
                // address is connected while a loading dialog shows.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    final String address = data.getExtras().getString(BluetoothListActivity.EXTRA_DEVICE_ADDRESS);
                    showLoading(R.string.connecting_device);
                    PrintManager.connect(address, new PrintManager.PrintCallback() {

                        @Override
                        public void callback(boolean isComplete) {
                            // The rows cached by printCarQty are printed only on a successful
                            // connection. The loading dialog closes either way.
                            if (isComplete) {
                                PrintManager.thisCarQtyPrint(carInOutStockList);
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

        // Any pending edit in the search box is cancelled before either button acts.
        editStatusManager.cancelEdit();

        switch (v.getId()) {
            case R.id.iv_print:
                printCarQty();
                break;
            case R.id.ob_screen:
                screenManager.showNewTreeScreenFragment(
                        LoadCarInOutStockFieldFilterParameterListAsyncTask.class,
                        mParams,
                        "goods",
                        new NewTreeScreenFragmentColon.ScreenCallback() {

                            @Override
                            public void callback(ScreenResult result) {
                                // A null result means the screen was left unchanged, so nothing is
                                // reloaded.
                                if (result == null) {//界面没有改变
                                    return;
                                }

                                // The list reloads from page 0 only when the chosen parameters
                                // differ from the current ones, which avoids a repeat request for
                                // the same filter.
                                if (!screenManager.compare(result.getParams(), mParams)) {
                                    mParams = result.getParams();
                                    showLoading();
                                    loadingData(0);
                                }
                            }
                        });
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_this_car_invoicing);
        // The intent data must be read first, so the salesman id, date filter and screen manager
        // are set before the first load.
        initIntentData();
        initView();
        showLoading();
        loadingData(0);
    }
}
