/*
 * Shows a paged, searchable and sortable list of goods stock batches with their remaining
 * shelf-life days, loaded through LoadGoodsAvailablePeriodStockListAsyncTask. Each query input
 * (goods keyword, days keyword, screen filter params, sort order) is kept in a field, and changing
 * any of them reloads from page 0. loadingData hands the current values of all four fields to the
 * task together, so one input never resets the others. A page-0 result replaces the adapter
 * contents and resets page, while later pages are appended, with loadingMore keeping next-page
 * loads from overlapping. The screen filter also rewrites the subtitle with the chosen warehouse
 * name, and tapping a row opens a goods info dialog.
 */
package ue.ykx.other.goods;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsAvailablePeriodStockFieldFilterParameterListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsAvailablePeriodStockListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsAvailablePeriodStockListAsyncTaskResult;
import ue.core.bas.vo.GoodsAvailablePeriodStockVo;
import ue.core.bas.vo.GoodsVo;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenResult;
import ue.ykx.screen.TreeScreenFragment;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

/**
 * 有效期
 */
public class AvailablePeriodGoodsStockListActivity extends BaseActivity implements View.OnClickListener {
    // 获取失败
    private LoadErrorViewManager loadErrorViewManager;
    // 标题
    private TextView smallTitleText;
    // 商品列表
    private PullToRefreshSwipeMenuListView goodsListView;
    // 商品数据适配器
    private CommonAdapter<GoodsAvailablePeriodStockVo> goodsAdapter;
    // 当前页
    private int page;
    // 商品编码关键字
    private String searchKeyword;
    // 搜索关键字：距失效日期剩余N天以内
    private String invalidDaysKeyword;
    // 默认显示条件的（全部）
    private String warehouseName;
    // 字段过滤器参数
    private FieldFilterParameter[] mParams;
    // 排序方式布局
    private View orderLayout;
    // 排序方式动画
    private OrderViewAnimation orderViewAnimation;
    // 当前选中的排序按钮
    private OrderButton selectedOrderButton;
    // 排序方式
    private FieldOrder[] orders;
    // 编辑状态管理
    private EditStatusManager editStatusManager;
    // 是否显示商品格式
    private boolean showGoodsFormat;
    // 商品查询工具
    private ScreenManager screenManager;
    // 是否正在加载下一页
    private boolean loadingMore;

    // 设置商品列表的item左滑菜单
    public SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu, int fastReorder) {
            // 侧滑调整菜单
            SwipeMenuItem adjustMenuItem = new SwipeMenuItem(getApplicationContext());
            adjustMenuItem.setBackground(R.color.main_color);
            adjustMenuItem.setWidth(ScreenInfo.dpCpx(88));
            adjustMenuItem.setTitle(R.string.adjust);

            adjustMenuItem.setTitleSize(16);
            adjustMenuItem.setTitleColor(Color.WHITE);

            // Each menu built here holds a single adjust item, with a main-colour background and
            // white 16-size title text.
            menu.addMenuItem(adjustMenuItem);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every step there looks up views by id.
        setContentView(R.layout.activity_available_period_goods_stock_list);
        initViews();
    }

    public void initViews() {
        // Starts as the "all" label, so the subtitle reads "(all)" until a screen filter names a
        // warehouse.
        warehouseName = getResources().getString(R.string.all);
        setTitle(R.string.title_available_period_qty);

        screenManager = new ScreenManager(this);

        // 获取失败
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.lv_available_period_goods_stock_list));

        findViewById(R.id.iv_add).setVisibility(View.GONE);
        //二级标题
        smallTitleText = (TextView) findViewById(R.id.txt_title_small);
        smallTitleText.setVisibility(View.VISIBLE);
        smallTitleText.setText("(" + warehouseName + ")");

        // Read once per activity creation; convert uses it to decide whether the spec follows the
        // goods name.
        showGoodsFormat = SharedPreferencesUtils.getBoolean(this, "user", "is_show_the_goods_format", false);

        // The order matters: the adapter must exist before initListView binds it, the list view
        // before initEditText hands it to EditStatusManager, and the default order before the
        // first loadingData(0) passes orders to the task.
        initAdapter();
        showBackKey();
        initDefaultOrder();
        initListView();
        initEditText();
        initOrderLayout();
        initClick();
        // Paired with dismissLoading in the load callback.
        showLoading();
        loadingData(0);
    }

    private void initAdapter() {
        goodsAdapter = new CommonAdapter<GoodsAvailablePeriodStockVo>(this, R.layout.item_available_period_goods_stock_list) {
            @Override
            public void convert(int position, ViewHolder viewHolder, final GoodsAvailablePeriodStockVo goods) {
                // 商品图片
                viewHolder.setImageResource(R.id.iv_icon_goods, R.mipmap.icon_load_image_default);
                // The placeholder is set first so that a reused row view shows the default image
                // rather than the previous row's picture while the new URI loads.
                viewHolder.setImageUri(R.id.iv_icon_goods, goods.getHeaderImageUrl(), goods.getId());
                // 商品名称
                viewHolder.setText(R.id.txt_goods_name, goods.getName());
                // 规格名称
                String betweenStr = "";
                // Example: name "Cola" and spec "500ml" show as "Cola/500ml" when showGoodsFormat
                // is on; an empty spec leaves betweenStr empty.
                if (StringUtils.isNotEmpty(goods.getSpec())) {
                    betweenStr = "/" + goods.getSpec();
                }
                if (showGoodsFormat) {
                    viewHolder.append(R.id.txt_goods_name, betweenStr);
                } else {
                    viewHolder.append(R.id.txt_goods_name, "");
                }

                //商品条码:有条码，显示条码；没条码就显示编码（把编码加上“[]”标注）
                if (StringUtils.isNotEmpty(goods.getBarcode())) {
                    // Barcode wins; with no barcode, code "A01" shows as "[A01]".
                    viewHolder.setText(R.id.txt_goods_barcode, goods.getBarcode());
                } else if (StringUtils.isEmpty(goods.getBarcode()) && StringUtils.isNotEmpty(goods.getCode())) {
                    viewHolder.setText(R.id.txt_goods_barcode, "[" + ObjectUtils.toString(goods.getCode()) + "]");
                } else {
                    // Reached only when barcode and code are both empty.
                    viewHolder.setText(R.id.txt_goods_barcode, ObjectUtils.toString(goods.getCode()));
                }

                // 商品库存
                viewHolder.setText(R.id.txt_goods_stock, OrderUtils.getQtyUnitText(goods.getGoodsSaleMode(), goods.getQty(), goods.getGoodsLuQty(), goods.getGoodsMidQty(), goods.getLuStockUnit(), goods.getMidStockUnit(), goods.getStockUnit()));
                // 生产日期
                viewHolder.setText(R.id.txt_production_date, ObjectUtils.toString(goods.getProductionDate()));

                String effectiveDays = goods.getAvailablePeriodDate();
                // 有效期
                if (StringUtils.isEmpty(effectiveDays) || StringUtils.isEmpty(goods.getProductionDate()) || goods.getProductionDate().equals("xxxx-xx-xx")) {
                    viewHolder.setText(R.id.txt_effective_days, "");
                } else {
                    // compareTo != -1 means the value is zero or more: "5" shows 5 plus the days
                    // label, "0" shows 0 days, "-3" shows the expired label; a value that parses
                    // to null also shows expired.
                    viewHolder.setText(R.id.txt_effective_days, ObjectUtils.toString((NumberUtils.toBigDecimal(effectiveDays) != null && NumberUtils.toBigDecimal(effectiveDays).compareTo(BigDecimal.ZERO) != -1 ? effectiveDays + getString(R.string.days) : getString(R.string.expired))));
                }

            }
        };
    }

    private void initDefaultOrder() {
        // Starts sorted by effective days ascending; the unchecked state matches the ascending
        // arrow, since changeOrder maps checked to descending.
        OrderButton orderButton = (OrderButton) findViewById(R.id.ob_effective_days);
        orders = LoadGoodsAvailablePeriodStockListAsyncTask.availableDateAscOrders;
        orderButton.orderSelectOn(R.mipmap.arrow_asc);
        orderButton.setChecked(false);
        selectedOrderButton = orderButton;
    }

    private void initListView() {
        goodsListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_available_period_goods_stock_list);
        goodsListView.setAdapter(goodsAdapter);
        goodsListView.setShowBackTop(true);
        // BOTH enables pull-down, which reloads page 0, and pull-up, which fetches the next page.
        goodsListView.setMode(PullToRefreshBase.Mode.BOTH);
        goodsListView.setOnRefreshListener(refreshListener);
        goodsListView.setOnItemClickListener(onItemClickListener);
        goodsListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Reaching the end of the list also asks for the next page; the loadingMore guard
                // in loadingData keeps this and a pull-up from both starting a load.
                loadingData(page);
            }
        });
    }

    private void initEditText() {
        EditText findGoodsEdit = (EditText) findViewById(R.id.et_find);
        //隐藏扫码图标
        findViewById(R.id.iv_scan).setVisibility(View.GONE);
        findGoodsEdit.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String newKeyword) {
                // Only the goods keyword changes; the days keyword, filter params and order stay
                // as they are for the reload.
                searchKeyword = newKeyword;
                loadingData(0);
            }
        });

        findGoodsEdit.setOnFocusChangeListener(new YkxFocusChangeListener());
        // The manager gets the list view too; item clicks and onClick call cancelEdit on it.
        editStatusManager = new EditStatusManager(this, findGoodsEdit, goodsListView, false);

        //设置天数关键字搜索
        EditText invalidDays = (EditText) findViewById(R.id.et_invalid_days);
        invalidDays.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String newKeyword) {
                // Stored as typed and sent to the task as a string; no number check is done here.
                invalidDaysKeyword = newKeyword;
                loadingData(0);
            }
        });

        invalidDays.setOnFocusChangeListener(new YkxFocusChangeListener());
    }

    private void initOrderLayout() {
        orderLayout = findViewById(R.id.layout_order);
    }

    private void initClick() {
        // All four buttons share onClick; ob_stock and ob_effective_days reach its default branch
        // and go to changeOrder.
        setViewClickListener(R.id.ob_order, this);
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.ob_stock, this);
        setViewClickListener(R.id.ob_effective_days, this);
    }

    /**
     * 列表条目点击事件：显示商品信息
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The dialog barcode prefers the Lu barcode, then the Mid barcode, then the plain
            // barcode.
            GoodsAvailablePeriodStockVo goodsStockVo = goodsAdapter.getItem(position);

            String mBarcode = "";
            if (goodsStockVo != null && StringUtils.isNotEmpty(goodsStockVo.getLuBarcode())) {
                mBarcode = goodsStockVo.getLuBarcode();
            } else if (goodsStockVo != null && StringUtils.isNotEmpty(goodsStockVo.getMidBarcode())) {
                mBarcode = goodsStockVo.getMidBarcode();
            } else {
                mBarcode = goodsStockVo.getBarcode();
            }

            // A fresh GoodsVo carries only the name, spec, code and chosen barcode to the dialog.
            GoodsVo goodsVo = new GoodsVo();
            goodsVo.setName(goodsStockVo.getName());
            goodsVo.setSpec(goodsStockVo.getSpec());
            goodsVo.setCode(goodsStockVo.getCode());
            goodsVo.setBarcode(mBarcode);

            DialogUtils.showGoodsInfoDialog(AvailablePeriodGoodsStockListActivity.this, goodsVo);
            editStatusManager.cancelEdit();
        }
    };

    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pull-down shows the loading overlay and restarts from page 0 with all current
            // filters.
            showLoading();
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pull-up passes the page value left by the last callback.
            loadingData(page);
        }
    };

    private void loadingData(final int pageIndex) {
        // Only next-page requests are guarded: a page-0 request always starts, even while a
        // next-page load is running.
        if (pageIndex != 0) {
            if (loadingMore) {
                return;
            }
            loadingMore = true;
        }
        // The task receives the field values as they stand at this call, so later edits affect
        // only the next request.
        LoadGoodsAvailablePeriodStockListAsyncTask loadGoodsAvailablePeriodStockListAsyncTask = new LoadGoodsAvailablePeriodStockListAsyncTask(this, pageIndex, searchKeyword, invalidDaysKeyword, mParams, orders);
        loadGoodsAvailablePeriodStockListAsyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsAvailablePeriodStockListAsyncTaskResult, GoodsAvailablePeriodStockVo>(this, pageIndex) {
            @Override
            public void callback(List<GoodsAvailablePeriodStockVo> goodsStocks, int pageSize) {
                if (pageIndex != 0) {
                    loadingMore = false;
                }
                // Example: a reload sets page to 1; a following next-page load that reports
                // pageSize 20 then makes page 21.
                if (pageIndex == 0) {
                    goodsAdapter.notifyDataSetChanged(goodsStocks);
                    page = 1;
                } else {
                    goodsAdapter.addItems(goodsStocks);
                    page += pageSize;
                }
                // The pull indicator is stopped for both reloads and appends.
                goodsListView.onRefreshComplete();
                // The error view is hidden only when rows came back; an empty result leaves it as
                // it was.
                if (CollectionUtils.isNotEmpty(goodsStocks)) {
                    loadErrorViewManager.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(String errorMessage) {
                // The retry button shows the loading overlay and reloads page 0.
                loadErrorViewManager.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadingData(0);
                    }
                });
            }
        });
        loadGoodsAvailablePeriodStockListAsyncTask.execute();
    }

    private void changeOrder(OrderButton orderButton) {
        int arrowResourceId;
        //设置排序
        if (orderButton.isChecked()) {
            arrowResourceId = R.mipmap.arrow_desc;
            switch (orderButton.getId()) {
                case R.id.ob_effective_days:
                    //保质期降序查询
                    orders = LoadGoodsAvailablePeriodStockListAsyncTask.availableDateDescOrders;
                    break;
                case R.id.ob_stock:
                    //库存降序查询
                    orders = LoadGoodsAvailablePeriodStockListAsyncTask.qtyDescOrders;
                    break;
                default:
                    break;
            }
        } else {
            arrowResourceId = R.mipmap.arrow_asc;
            switch (orderButton.getId()) {
                case R.id.ob_effective_days:
                    //保质期升序查询
                    orders = LoadGoodsAvailablePeriodStockListAsyncTask.availableDateAscOrders;
                    break;
                case R.id.ob_stock:
                    //库存升序查询
                    orders = LoadGoodsAvailablePeriodStockListAsyncTask.qtyAscOrders;
                    break;
                default:
                    break;
            }
        }
        // Switching to a different button turns the previous one's arrow off, so only one sort
        // button shows as selected.
        if (selectedOrderButton != null && !selectedOrderButton.equals(orderButton)) {
            selectedOrderButton.orderSelectOff();
        }
        orderButton.orderSelectOn(arrowResourceId);
        selectedOrderButton = orderButton;
        showLoading();
        // A new order always reloads from page 0, since appended pages would mix two sort orders.
        loadingData(0);
    }

    @Override
    public void onClick(View v) {
        // Any click first ends keyword editing.
        editStatusManager.cancelEdit();
        switch (v.getId()) {
            // 排序
            case R.id.ob_order:
                // The animation is built on the first tap and reused, each tap toggling the order
                // layout's visibility.
                if (orderViewAnimation == null) {
                    orderViewAnimation = new OrderViewAnimation(orderLayout, goodsListView, (OrderButton) v);
                }
                orderViewAnimation.switchVisility();
                break;
            case R.id.ob_screen:
                // The filter screen opens with the current params, so the choices made earlier are
                // shown again.
                screenManager.show(LoadGoodsAvailablePeriodStockFieldFilterParameterListAsyncTask.class,
                        mParams, "goods", new TreeScreenFragment.ScreenCallbacks() {

                            @Override
                            public void callback(ScreenResult screenResult) {
                                // A null result, or params that screenManager.compare finds equal
                                // to the current ones, changes nothing and triggers no reload.
                                if (screenResult != null && !screenManager.compare(screenResult.getParams(), mParams)) {
                                    mParams = screenResult.getParams();
                                    showLoading();
                                    loadingData(0);
                                    // Resets to "all" first, then takes the value of the first
                                    // param named "warehouse" whose first field filter has the
                                    // field "warehouse" and a non-empty value; without such a
                                    // param the label stays "all".
                                    warehouseName = getResources().getString(R.string.all);
                                    if (mParams != null && mParams.length > 0) {
                                        int size = mParams.length;
                                        for (int i = 0; i < size; i++) {
                                            if ("warehouse".equals(mParams[i].getName()) && mParams[i].getFieldFilters() != null && mParams[i].getFieldFilters().length > 0 && StringUtils.isNotEmpty(mParams[i].getFieldFilters()[0].getField()) && mParams[i].getFieldFilters()[0].getField().equals("warehouse")) {
                                                if (StringUtils.isNotEmpty(mParams[i].getFieldFilters()[0].getValue().toString())) {
                                                    warehouseName = mParams[i].getFieldFilters()[0].getValue().toString();
                                                    break;
                                                }
                                            }
                                        }
                                    } else {
                                        warehouseName = getResources().getString(R.string.all);
                                    }
                                    // The subtitle always shows the name in parentheses, e.g.
                                    // "(all)".
                                    smallTitleText.setText("(" + warehouseName + ")");
                                }
                            }
                        });
                break;
            default:
                // Only OrderButtons are sent to changeOrder; other clicked views do nothing here.
                if (v instanceof OrderButton) {
                    changeOrder((OrderButton) v);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
