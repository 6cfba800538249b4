/*
 * Lists a customer's past sale prices for one goods item, paged through pull-to-refresh and
 * sortable by date, quantity, sale price or money. Each load first runs NetworkStatusTask off the
 * UI thread to test connectivity. Its result then starts LoadHistoryPriceListAsyncTask with the
 * current orderSorts and that network flag. Pull-down and sort changes reload page 0 and replace
 * the list, while pull-up asks for the stored pageIndex and appends. The fields pageIndex,
 * networkAvailable, orderSorts and minPrice are shared between these steps, and after every load
 * minPrice is recomputed so rows at the lowest price get the gift_order background.
 */
package ue.ykx.order;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.biz.asynctask.LoadHistoryPriceListAsyncTask;
import ue.core.biz.asynctask.result.LoadHistoryPriceListAsyncTaskResult;
import ue.core.biz.entity.OrderDtl;
import ue.core.biz.vo.HistoryPriceVo;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.NetworkUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.HistoricalPriceListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.Utils;
import ue.ykx.view.OrderButton;

public class HistoricalPriceActivity extends BaseActivity implements View.OnClickListener{
    // 订单排序规则
    private FieldOrder[] orderSorts = null;

    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<HistoryPriceVo> adapter;

    private String customerId;
    private String goodsId;
    private String goodsName;
    private String priceLabel;
    private String price;

    private boolean networkAvailable;
    // 分页加载的页数
    private int pageIndex;

    // 订单排序变化动画
    private OrderViewAnimation orderAnimation;
    private LoadErrorViewManager errorViewManager;
    private View orderLayout;

    private OrderButton selectedOrderButton;
    private BigDecimal minPrice;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    };

    /**
     * Pull-down restarts from page 0 with a fresh network check, while pull-up loads the page
     * stored in the field using the last known network flag.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            checkNetworkAndLoad(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(pageIndex);
        }
    };

    /**
     * Maps the price source from the intent to a label string; a null source keeps the
     * undefined-price label.
     */
    private String getPriceLabel(OrderDtl.PriceSource priceSource) {
        int resId = R.string.undefined_price_colon;
        if(priceSource != null) {
            switch(priceSource) {
                case normalPrice:
                    resId = R.string.normal_price_colon;
                    break;
                case negotiatedPrice:
                    resId = R.string.negotiated_price_colon;
                    break;
                case promotionPrice:
                    resId = R.string.promotion_price_colon;
                    break;
                case undefinedPrice:
                    resId = R.string.undefined_price_colon;
                    break;
                case lastPrice:
                    resId = R.string.recent_price_colon;
                    break;
                default:
                    resId = 0;
            }
        }
        return getString(resId);
    }

    /**
     * 根据触发的按钮排至对应的列表数据
     *
     * @param orderButton
     */
    private void sortByButton(OrderButton orderButton) {
        int drawbleId = 0;
        if (orderButton.isChecked()) {
            drawbleId = R.mipmap.arrow_desc;
            switch (orderButton.getId()) {
                case R.id.ob_money:
                    orderSorts = LoadHistoryPriceListAsyncTask.moneyDescOrders;
                    break;
                case R.id.ob_number:
                    orderSorts = LoadHistoryPriceListAsyncTask.saleQtyDescOrders;
                    break;
                case R.id.ob_price:
                    orderSorts = LoadHistoryPriceListAsyncTask.salePriceDescOrders;
                    break;
                case R.id.ob_date:
                    orderSorts = LoadHistoryPriceListAsyncTask.orderDateDescOrders;
                    break;
            }
        } else {
            drawbleId = R.mipmap.arrow_asc;
            switch (orderButton.getId()) {
                case R.id.ob_money:
                    orderSorts = LoadHistoryPriceListAsyncTask.moneyAscOrders;
                    break;
                case R.id.ob_number:
                    orderSorts = LoadHistoryPriceListAsyncTask.saleQtyAscOrders;
                    break;
                case R.id.ob_price:
                    orderSorts = LoadHistoryPriceListAsyncTask.salePriceAscOrders;
                    break;
                case R.id.ob_date:
                    orderSorts = LoadHistoryPriceListAsyncTask.orderDateAscOrders;
                    break;
            }
        }
        // Switching off the previous button first leaves only the newly chosen button showing an
        // arrow.
        if (selectedOrderButton != null && !selectedOrderButton.equals(orderButton)) {
            selectedOrderButton.orderSelectOff();
        }
        orderButton.orderSelectOn(drawbleId);
        selectedOrderButton = orderButton;
        showLoading();
        // A new sort always reloads from page 0, so the list is replaced rather than mixed with
        // rows fetched under the old order.
        checkNetworkAndLoad(0);
    }

    /**
     * The argument is the page to fetch; it is carried through NetworkStatusTask and only used
     * after the connectivity check finishes.
     */
    private void checkNetworkAndLoad(int pageIndex) {
        new NetworkStatusTask(pageIndex).execute();
    }

    private void initClick() {
        setViewClickListener(R.id.ob_order, this);
        setViewClickListener(R.id.ob_date, this);
        setViewClickListener(R.id.ob_number, this);
        setViewClickListener(R.id.ob_price, this);
        setViewClickListener(R.id.ob_money, this);
    }

    /**
     * Must run before initView, because initGoodsViews displays goodsName, priceLabel and price
     * read here.
     */
    private void initData() {
        Intent intent = getIntent();
        customerId = intent.getStringExtra("customer_id");
        goodsId = intent.getStringExtra("goods_id");
        goodsName = intent.getStringExtra("goods_name");
        priceLabel = getPriceLabel((OrderDtl.PriceSource) intent.getSerializableExtra("price_source"));
        price = intent.getStringExtra("price");
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_historical_price);
        listView.setMode(PullToRefreshBase.Mode.BOTH);//两个方向都可刷新
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnRefreshListener(refreshListener);
        listView.setAdapter(adapter);
    }

    private void initView() {
        setTitle(R.string.historical_price);
        showBackKey();
        initGoodsViews();
        initOrderLayout();
        initDefaultSort();
        initAdapter();
        initListView();
        initClick();
        // Created after initListView because it is given the list view.
        errorViewManager = new LoadErrorViewManager(this, listView);
    }

    private void initOrderLayout() {
        orderLayout = findViewById(R.id.layout_order);
    }

    private void initGoodsViews() {
        TextView goodsNameView = (TextView) findViewById(R.id.txt_goods_name);
        TextView priceView = (TextView) findViewById(R.id.txt_price);
        goodsNameView.setText(goodsName);
        priceView.setText(priceLabel);
        // The price string follows the label on the same view, giving the label text then the
        // price.
        priceView.append(price);
    }

    private void initAdapter() {
        adapter = new CommonAdapter<HistoryPriceVo>(this, R.layout.item_historical_price) {
            @Override
            public void convert(int position, ViewHolder holder, HistoryPriceVo vo) {
                holder.setDate(R.id.txt_date, vo.getOrderDate());
                // A missing or empty sale unit becomes "", so the quantity is shown bare instead
                // of followed by "null".
                String unit = StringUtils.isNotEmpty(vo.getSaleUnit()) ? vo.getSaleUnit() : "";
                holder.setText(R.id.txt_number, NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(vo.getSaleQty()) + unit);
                holder.setText(R.id.txt_price, Utils.addTag(HistoricalPriceActivity.this, vo));
                holder.setText(R.id.txt_money, vo.getMoney());
                // compareTo ignores scale, so a sale price of 5.00 matches a minimum of 5.0 and is
                // highlighted; rows are left plain until minPrice has been computed by a load.
                if (vo.getSalePrice() != null && minPrice != null &&
                        vo.getSalePrice().compareTo(minPrice) == 0) {
                    holder.setBackground(R.id.layout_back, R.color.gift_order);
                } else {
                    holder.setBackground(R.id.layout_back, R.color.main_background);
                }
            }
        };
    }

    /**
     * The screen starts sorted by order date, descending; checking the date button keeps its state
     * consistent with the descending branch of sortByButton.
     */
    private void initDefaultSort() {
        orderSorts = LoadHistoryPriceListAsyncTask.orderDateDescOrders;
        OrderButton defaultButton = (OrderButton) findViewById(R.id.ob_date);
        defaultButton.orderSelectOn(R.mipmap.arrow_desc);
        defaultButton.setChecked(true);
        selectedOrderButton = defaultButton;
    }

    /**
     * The final parameter is the requested page, kept separate from the field so the callback
     * knows whether this was a reload (0) or an append.
     */
    private void loadingData(final int pageIndex) {
        LoadHistoryPriceListAsyncTask asyncTask = new LoadHistoryPriceListAsyncTask(this, pageIndex,
                customerId, goodsId, networkAvailable, orderSorts);
        asyncTask.setAsyncTaskCallback(new HistoricalPriceListAsyncTaskCallback<LoadHistoryPriceListAsyncTaskResult, HistoryPriceVo>(this, pageIndex) {
            @Override
            public void callback(List<HistoryPriceVo> items, int next) {
                // A reload replaces the items and sets the next page to 1. An append adds items
                // and advances the field by next; for example, field 1 with next 1 becomes 2.
                if(pageIndex == 0) {
                    adapter.notifyDataSetChanged(items);
                    HistoricalPriceActivity.this.pageIndex = 1;
                } else {
                    adapter.addItems(items);
                    HistoricalPriceActivity.this.pageIndex = HistoricalPriceActivity.this.pageIndex + next;
                }
                minPrice = getMinPrice();
                listView.onRefreshComplete();
                // The error view is only hidden when rows arrived; an empty result leaves it as it
                // was. Loading is dismissed either way.
                if(CollectionUtils.isNotEmpty(items)) {
                    errorViewManager.hide();
                }
                dismissLoading();
            }
        });
        asyncTask.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ob_order:
                // The animation is built once, on the first tap, with that button; later taps only
                // toggle the sort panel.
                if (orderAnimation == null) {
                    orderAnimation = new OrderViewAnimation(orderLayout, listView, (OrderButton) v);
                }
                orderAnimation.switchVisility();
                break;
            default:
                // Every other OrderButton is a sort choice.
                if(v instanceof OrderButton) {
                    sortByButton((OrderButton) v);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historical_price);
        initData();
        initView();
        // The first load fetches page 0 through the same network check used by refreshes.
        showLoading();
        checkNetworkAndLoad(0);
    }

    /**
     * Checks connectivity on a background thread, then on the UI thread stores the flag and loads
     * the page captured when the task was created.
     */
    private class NetworkStatusTask extends AsyncTask<Void, Void, Boolean> {
        private int pageIndex;

        public NetworkStatusTask(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return NetworkUtils.isAccessable(HistoricalPriceActivity.this);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            networkAvailable = result;
            loadingData(pageIndex);
        }
    }
}
