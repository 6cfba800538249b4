/*
 * Runs a stock-count screen for one warehouse. It pages goods stock rows from the server into a
 * swipe-menu list and lets the user enter counted quantities in large, middle and small units
 * through a keyboard fragment. Each count becomes a CheckStockDtlVo kept in checkStockDtlVos, and
 * its goods row is kept in goodsStockVos, which cart mode shows without any server load. onCreate
 * runs initData, which reads the intent extras and, in edit mode, reloads stock for the details it
 * takes over. It then runs initViews, which builds the views and requests page 0. Saving sends the
 * CheckStock header and all details to a save task or an update task, chosen by the launch type.
 */
package ue.ykx.other.goods;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsStockListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsStockListAsyncTaskResult;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsStockVo;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.asynctask.LoadGoodsCheckStockFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.SaveCheckStockAsyncTask;
import ue.core.biz.asynctask.UpdateCheckStockAsyncTask;
import ue.core.biz.entity.CheckStock;
import ue.core.biz.entity.CheckStockDtl;
import ue.core.biz.vo.CheckStockDtlVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenResult;
import ue.ykx.screen.view.NewTreeScreenFragmentColon;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.CheckStockKeyboardFragment;
import ue.ykx.view.OrderButton;

/**
 * 商品库存盘点
 *
 */
public class GoodsStockInventoryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * When true, the list shows the locally kept goodsStockVos instead of server pages, and the
     * pull and last-item events only redisplay that list. The cart click sets it only when details
     * exist; the in-stock and all tabs clear it.
     */
    private boolean inCartMode = false;

    private View listLayoutView;
    private PullToRefreshSwipeMenuListView goodsListView;
    private CommonAdapter<GoodsStockVo> goodsStockAdapter;

    private View orderLayoutView;
    private OrderViewAnimation orderViewAnimation;
    private OrderButton selectedOrderButton;
    /**
     * Sort order passed to every list load. initDefaultOrder sets it to descending goods code, and
     * applyOrderSort replaces it.
     */
    private FieldOrder[] orderArray;

    /**
     * Search text delivered by the keyword listener. It stays null until the first search and is
     * passed into every list load, including the load by goods ids.
     */
    private String keyWord;
    private EditText searchEditText;
    private EditStatusManager editStatusManager;
    private NumberKeyboardManager numberKeyboardManager;

    /**
     * Filter parameters sent with every load. buildWarehouseParams sets them to a single warehouse
     * filter, and the screen-filter callback rebuilds them. They stay null when no warehouse came
     * with the intent.
     */
    private FieldFilterParameter[] mParams;
    private LoadErrorViewManager loadErrorViewManager;
    private ScreenManager screenManager;
    /**
     * Intent extra "type", or -1 when absent. With 1 the save button creates a new count. With 2
     * it updates an existing one, and initData first reloads stock for the details it received.
     */
    private int checkType;
    /**
     * Warehouse name from the intent, shown in the title and used in the warehouse filter. The
     * keyboard and save both refuse a value that is empty or equal to the "all" text. A specific
     * warehouse picked in the screen filter overwrites it.
     */
    private String warehouse;
    private TextView titleSmallTextView;
    private TextView cartCountTextView;
    private ImageView cartImageView;
    private TextView inStockTextView;
    private TextView allTextView;
    /**
     * Count header from the intent extra "check_stock". saveInventory creates a new one if none
     * was passed, and stamps the warehouse on it before sending.
     */
    private CheckStock checkStock;
    /**
     * Which goods the server list returns: only goods with stock, or all goods. The two tabs
     * switch it before reloading page 0.
     */
    private GoodsSelectType goodsSelectType = GoodsSelectType.inStock;
    /**
     * One detail per counted goods, matched by goods id, holding current, actual and difference
     * quantities per unit. The application hands it over at launch, and its size is the cart badge
     * number.
     */
    private List<CheckStockDtlVo> checkStockDtlVos;
    /**
     * Goods rows for the counted items, each goods id at most once through addCheckQty. Cart mode
     * displays exactly this list.
     */
    private List<GoodsStockVo> goodsStockVos;
    /**
     * Read once from the "user" preferences. When true, system stock texts and the stock and
     * difference rows are hidden in every list row.
     */
    private boolean hideStock = false;
    /**
     * Next page to request on pull-up or last-item. It is set to 1 after a page-0 load and
     * advanced by the loadedPage value that each later callback reports.
     */
    private int page;
    /**
     * Page number of the later-page request still waiting for its result, or -1 when none is.
     */
    private int loadingPage = -1;

    public void initViews() {
        setTitle(R.string.title_stock_inventory);

        // The managers are created first because the list, search box and screen filter built
        // below use them.
        screenManager = new ScreenManager(this);
        numberKeyboardManager = new NumberKeyboardManager(this);
        // The error view manager wraps the same list view that initListView configures, so a load
        // error replaces the list with a retry view.
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.lv_goods_stock_inventory));
        hideStock = SharedPreferencesUtils.getBoolean(this, "user", "is_app_check_stock_hide_stock", false);
        // The save icon is hidden by default in the layout and is shown only on this screen.
        findViewById(R.id.iv_save).setVisibility(View.VISIBLE);
        // The adapter must exist before initListView attaches it. initListView must run before
        // initEditText, whose EditStatusManager receives goodsListView.
        initAdapter();
        showBackKey();
        initDefaultOrder();
        initTitleViews();
        initListView();
        initEditText();
        initLayoutViews();
        initClick();
        showLoading();
        // The first load is page 0, which replaces the adapter contents and sets the page counter
        // to 1.
        loadingData(0);
    }

    private void initLayoutViews() {
        orderLayoutView = findViewById(R.id.layout_order);
        listLayoutView = findViewById(R.id.layout_list);
    }

    private void initTitleViews() {
        titleSmallTextView = (TextView) findViewById(R.id.txt_title_small);
        titleSmallTextView.setVisibility(View.VISIBLE);
        // warehouse is already filled here because onCreate runs initData before initViews.
        titleSmallTextView.setText("(" + warehouse + ")");
        cartCountTextView = (TextView) findViewById(R.id.txt_set_entry_num0);
        // The badge stays hidden until refreshView finds at least one detail.
        cartCountTextView.setVisibility(View.GONE);
        cartImageView = (ImageView) findViewById(R.id.iv_cart);
        inStockTextView = (TextView) findViewById(R.id.tv_in_stock);
        allTextView = (TextView) findViewById(R.id.tv_all);
    }

    private void initEditText() {
        searchEditText = (EditText) findViewById(R.id.et_find);
        findViewById(R.id.iv_scan).setVisibility(View.VISIBLE);
        searchEditText.addTextChangedListener(new SearchKeyWordListener(this) {

            @Override
            public void searchKeyWord(String keyWord) {
                // Every new keyword restarts from page 0, so results for the old keyword are
                // replaced, not appended to.
                GoodsStockInventoryActivity.this.keyWord = keyWord;
                loadingData(0);
            }
        });
        searchEditText.setOnFocusChangeListener(new YkxFocusChangeListener());
        // The edit manager links the search box to the list. Click handlers below call cancelEdit
        // on it before acting.
        editStatusManager = new EditStatusManager(this, searchEditText, goodsListView, true);
    }

    private void initListView() {
        goodsListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_goods_stock_inventory);
        goodsListView.setAdapter(goodsStockAdapter);
        goodsListView.setShowBackTop(true);
        // BOTH enables pull-down (reload page 0) and pull-up (next page) through refreshListener.
        goodsListView.setMode(PullToRefreshBase.Mode.BOTH);
        goodsListView.setOnRefreshListener(refreshListener);
        goodsListView.setMenuCreator(mSwipeMenuCreator);
        goodsListView.setOnMenuItemClickListener(menuItemClickListener);
        goodsListView.setOnItemClickListener(itemClickListener);
        goodsListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() { //滚动到最后一条，自动加载下一页
                // In cart mode there are no further pages: the local list is shown again, and the
                // refresh indicator is stopped so it does not keep spinning.
                if (inCartMode) {
                    goodsStockAdapter.notifyDataSetChanged(goodsStockVos);
                    goodsListView.onRefreshComplete();
                } else {
                    // Reaching the end can fire repeatedly. loadingData ignores a repeat of a
                    // later page while that page is still loading.
                    loadingData(page);
                }
            }
        });
    }

    /**
     * 新增添加商品到listview中
     *
     * @param goodsStockVo
     */
    private void addCheckQty(GoodsStockVo goodsStockVo, BigDecimal actualQty) {
        // actualQty arrives as one total in the smallest unit, from the keyboard callback. It is
        // split into large, middle and small parts, just like the system stock. The per-unit
        // differences are stored without carrying between units. Example for three units with
        // luQty 24, midQty 6 and stock 50: current parts are 2, 0, 2. An entered 33 gives actual
        // parts 1, 1, 3 and differences -1, 1, 1.
        if (checkStockDtlVos == null) {
            checkStockDtlVos = new ArrayList<CheckStockDtlVo>();
        }

        BigDecimal currentLuQty = BigDecimal.ZERO;
        BigDecimal currentMidQty = BigDecimal.ZERO;
        BigDecimal currentQty = BigDecimal.ZERO;
        BigDecimal actualLuQty = BigDecimal.ZERO;
        BigDecimal actualMidQty = BigDecimal.ZERO;
        BigDecimal actualQtyCopy = BigDecimal.ZERO;
        BigDecimal qtyDiffernceLuQty = BigDecimal.ZERO;
        BigDecimal qtyDifferenceMidQty = BigDecimal.ZERO;
        BigDecimal qtyDifferenceQty = BigDecimal.ZERO;

        if (goodsStockVo != null && goodsStockVo.getSaleMode() != null) {
            // actualQty 在各分支中被换算为大单位数量
            if (goodsStockVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) { //多单位
                // System stock is split only when both the stock and the large-unit size are
                // nonzero; otherwise all current parts stay zero. divideAndRemainder gives the
                // whole large units and the leftover, and the leftover is split again by the
                // middle-unit size.
                if (NumberUtils.isNotZero(goodsStockVo.getStockQty()) && NumberUtils.isNotZero(goodsStockVo.getLuQty())) {
                    BigDecimal[] actualQtyDecimals = goodsStockVo.getStockQty().divideAndRemainder(goodsStockVo.getLuQty());
                    currentLuQty = actualQtyDecimals[0];
                    if (NumberUtils.isNotZero(goodsStockVo.getMidQty())) {
                        currentMidQty = actualQtyDecimals[1].divideAndRemainder(goodsStockVo.getMidQty())[0];
                        currentQty = actualQtyDecimals[1].divideAndRemainder(goodsStockVo.getMidQty())[1];
                    } else {
                        currentQty = actualQtyDecimals[1];
                    }
                }

                // When the entered total or the large-unit size is zero, every counted part stays
                // zero, because actualLuQty is still zero at this point.
                if (NumberUtils.isNotZero(actualQty) && NumberUtils.isNotZero(goodsStockVo.getLuQty())) {
                    BigDecimal[] actualQtyDecimals = actualQty.divideAndRemainder(goodsStockVo.getLuQty());
                    actualQty = actualQtyDecimals[0];
                    if (NumberUtils.isNotZero(goodsStockVo.getMidQty())) {
                        actualMidQty = actualQtyDecimals[1].divideAndRemainder(goodsStockVo.getMidQty())[0];
                        actualQtyCopy = actualQtyDecimals[1].divideAndRemainder(goodsStockVo.getMidQty())[1];
                    } else {
                        actualQtyCopy = actualQtyDecimals[1];
                    }
                } else {
                    actualQty = actualLuQty;
                }
            } else if (goodsStockVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) { //大小单位
                // Two-unit goods have no middle part. Example with luQty 12 and stock 30: 2 large
                // and 6 small.
                if (NumberUtils.isNotZero(goodsStockVo.getStockQty()) && NumberUtils.isNotZero(goodsStockVo.getLuQty())) {
                    BigDecimal[] actualQtyDecimals = goodsStockVo.getStockQty().divideAndRemainder(goodsStockVo.getLuQty());
                    currentLuQty = actualQtyDecimals[0];
                    currentQty = actualQtyDecimals[1];
                }

                if (NumberUtils.isNotZero(actualQty) && NumberUtils.isNotZero(goodsStockVo.getLuQty())) {
                    BigDecimal[] actualQtyDecimals = actualQty.divideAndRemainder(goodsStockVo.getLuQty());
                    actualQty = actualQtyDecimals[0];
                    actualQtyCopy = actualQtyDecimals[1];
                } else {
                    actualQty = actualLuQty;
                }
            } else if (goodsStockVo.getSaleMode().equals(Goods.SaleMode.entireSales)) { //整件
                // Whole-unit goods count only large units. The keyboard passes the large count
                // unmultiplied, so the entered total and the stock are compared directly.
                if (NumberUtils.isNotZero(goodsStockVo.getStockQty())) {
                    currentLuQty = goodsStockVo.getStockQty();
                }

                if (!NumberUtils.isNotZero(actualQty)) {
                    actualQty = actualLuQty;
                }
            } else { //散装
                // Loose goods count only the smallest unit. The entered total moves to
                // actualQtyCopy, and the large part becomes zero.
                if (NumberUtils.isNotZero(goodsStockVo.getStockQty())) {
                    currentQty = goodsStockVo.getStockQty();
                }
                if (NumberUtils.isNotZero(actualQty)) {
                    actualQtyCopy = actualQty;
                    actualQty = actualLuQty;
                } else {
                    actualQty = actualLuQty;
                }
            }

            // Each difference is actual minus current within the same unit, so the parts can have
            // mixed signs. The row text later recombines them through the unit sizes.
            qtyDiffernceLuQty = NumberUtils.subtract(actualQty, currentLuQty);
            qtyDifferenceMidQty = NumberUtils.subtract(actualMidQty, currentMidQty);
            qtyDifferenceQty = NumberUtils.subtract(actualQtyCopy, currentQty);
            // actualQty now holds the large-unit part, so it is copied into actualLuQty for
            // storing. It is never stored as the total.
            actualLuQty = actualQty;
        }

        // findOrCreateDtl yields the stored detail for this goods id when one exists. The list
        // contains that detail, so it is overwritten in place rather than duplicated.
        if (checkStockDtlVos.contains(findOrCreateDtl(goodsStockVo.getGoodsId()))) {
            CheckStockDtlVo checkStockDtlVo = findOrCreateDtl(goodsStockVo.getGoodsId());
            checkStockDtlVo.setCurrentLuQty(currentLuQty);
            checkStockDtlVo.setCurrentMidQty(currentMidQty);
            checkStockDtlVo.setCurrentQty(currentQty);
            checkStockDtlVo.setActualLuQty(actualLuQty);
            checkStockDtlVo.setActualMidQty(actualMidQty);
            checkStockDtlVo.setActualQty(actualQtyCopy);
            checkStockDtlVo.setLuQtyDifference(qtyDiffernceLuQty);
            checkStockDtlVo.setMidQtyDifference(qtyDifferenceMidQty);
            checkStockDtlVo.setQtyDifference(qtyDifferenceQty);

        } else {
            // A new detail is appended with the goods id and all nine quantities, and the badge
            // count grows by one when refreshView runs.
            CheckStockDtlVo checkStockDtlVo = new CheckStockDtlVo();
            checkStockDtlVo.setGoods(goodsStockVo.getGoodsId());
            checkStockDtlVo.setCurrentLuQty(currentLuQty);
            checkStockDtlVo.setCurrentMidQty(currentMidQty);
            checkStockDtlVo.setCurrentQty(currentQty);
            checkStockDtlVo.setActualLuQty(actualLuQty);
            checkStockDtlVo.setActualMidQty(actualMidQty);
            checkStockDtlVo.setActualQty(actualQtyCopy);
            checkStockDtlVo.setLuQtyDifference(qtyDiffernceLuQty);
            checkStockDtlVo.setMidQtyDifference(qtyDifferenceMidQty);
            checkStockDtlVo.setQtyDifference(qtyDifferenceQty);
            checkStockDtlVos.add(checkStockDtlVo);
        }

        if (goodsStockVos == null) {
            goodsStockVos = new ArrayList<GoodsStockVo>();
        }

        // The goods row is added only when no kept row has the same goods id. This keeps each
        // counted goods once in the cart list even after repeated edits.
        boolean hasMatchingGoods = false;
        if (CollectionUtils.isNotEmpty(goodsStockVos)) {

            for (GoodsStockVo vo : goodsStockVos) {
                if (vo != null && StringUtils.isNotEmpty(vo.getGoodsId()) && goodsStockVo != null
                        && StringUtils.isNotEmpty(goodsStockVo.getGoodsId())) {
                    if (vo.getGoodsId().equals(goodsStockVo.getGoodsId())) {
                        hasMatchingGoods = true;
                        break;
                    }
                }
            }

            if (!hasMatchingGoods) {
                goodsStockVos.add(goodsStockVo);
            }

        } else {
            goodsStockVos.add(goodsStockVo);
        }
        // Updates the badge. Redrawing the list rows is left to the caller, which notifies the
        // adapter.
        refreshView();
    }

    private void updateActualQty(GoodsStockVo goodsStockVo, CheckStockDtlVo checkStockDtlVo) {
        // Used when editing an existing count. The stored per-unit differences are kept, and the
        // actual parts are recomputed as freshly loaded current stock plus difference. Example for
        // two units with luQty 12 and stock 30: current parts are 2 and 6. Stored differences 1
        // and -2 give actual 3 large and 4 small.
        BigDecimal currentLuQty = BigDecimal.ZERO;
        BigDecimal currentMidQty = BigDecimal.ZERO;
        BigDecimal currentQty = BigDecimal.ZERO;
        if (goodsStockVo != null && checkStockDtlVo != null && goodsStockVo != null && goodsStockVo.getSaleMode() != null) {
            if (goodsStockVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) { //多单位
                if (NumberUtils.isNotZero(goodsStockVo.getStockQty()) && NumberUtils.isNotZero(goodsStockVo.getLuQty())) {
                    BigDecimal[] actualQtyDecimals = goodsStockVo.getStockQty().divideAndRemainder(goodsStockVo.getLuQty());
                    currentLuQty = actualQtyDecimals[0];
                    if (NumberUtils.isNotZero(goodsStockVo.getMidQty())) {
                        currentMidQty = actualQtyDecimals[1].divideAndRemainder(goodsStockVo.getMidQty())[0];
                        currentQty = actualQtyDecimals[1].divideAndRemainder(goodsStockVo.getMidQty())[1];
                    } else {
                        currentQty = actualQtyDecimals[1];
                    }
                }
                // The middle part is added even when midQty is zero, in which case currentMidQty
                // stays zero and the actual middle part equals its stored difference.
                checkStockDtlVo.setActualLuQty(NumberUtils.add(currentLuQty, checkStockDtlVo.getLuQtyDifference()));
                checkStockDtlVo.setActualMidQty(NumberUtils.add(currentMidQty, checkStockDtlVo.getMidQtyDifference()));
                checkStockDtlVo.setActualQty(NumberUtils.add(currentQty, checkStockDtlVo.getQtyDifference()));
            } else if (goodsStockVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) { //大小单位
                if (NumberUtils.isNotZero(goodsStockVo.getStockQty()) && NumberUtils.isNotZero(goodsStockVo.getLuQty())) {
                    BigDecimal[] actualQtyDecimals = goodsStockVo.getStockQty().divideAndRemainder(goodsStockVo.getLuQty());
                    currentLuQty = actualQtyDecimals[0];
                    currentQty = actualQtyDecimals[1];
                }
                checkStockDtlVo.setActualLuQty(NumberUtils.add(currentLuQty, checkStockDtlVo.getLuQtyDifference()));
                checkStockDtlVo.setActualQty(NumberUtils.add(currentQty, checkStockDtlVo.getQtyDifference()));
            } else if (goodsStockVo.getSaleMode().equals(Goods.SaleMode.entireSales)) { //整件
                if (NumberUtils.isNotZero(goodsStockVo.getStockQty())) {
                    currentLuQty = goodsStockVo.getStockQty();
                }
                // Only the large part changes for whole-unit goods; the detail's middle and small
                // actuals are left as stored.
                checkStockDtlVo.setActualLuQty(NumberUtils.add(currentLuQty, checkStockDtlVo.getLuQtyDifference()));
            } else { //散装
                if (NumberUtils.isNotZero(goodsStockVo.getStockQty())) {
                    currentQty = goodsStockVo.getStockQty();
                }
                checkStockDtlVo.setActualQty(NumberUtils.add(currentQty, checkStockDtlVo.getQtyDifference()));
            }
        }
        // The reloaded row is added so cart mode can show goods counted in the earlier session,
        // unless the list already holds that object.
        if (goodsStockVos == null) {
            goodsStockVos = new ArrayList<GoodsStockVo>();
        }
        if (!goodsStockVos.contains(goodsStockVo)) {
            goodsStockVos.add(goodsStockVo);
        }
        refreshView();
    }

    private void saveCheckStock(CheckStock checkStock, List<CheckStockDtlVo> checkStockDtlVos) {
        // Creates a new count record from the header and every detail. On success the screen
        // closes; on any other status the helper reports it. Either way the loading dialog opened
        // by the save click is dismissed.
        SaveCheckStockAsyncTask task = new SaveCheckStockAsyncTask(this, checkStock, checkStockDtlVos);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {

            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(GoodsStockInventoryActivity.this, result,
                                R.string.save_success));
                        finish();
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(GoodsStockInventoryActivity.this, result, 5);
                        break;
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * 选择排序方式处理
     *
     * @param orderButton
     */
    private void applyOrderSort(OrderButton orderButton) {
        // The button's checked state picks the descending arrays and the down arrow; unchecked
        // picks the ascending ones. An id outside the three sort buttons leaves orderArray
        // unchanged but still restyles and reloads.
        int resId = R.mipmap.arrow_asc;
        if (orderButton.isChecked()) {
            resId = R.mipmap.arrow_desc;
            switch (orderButton.getId()) {
                case R.id.ob_goods_code:
                    orderArray = LoadGoodsStockListAsyncTask.goodsCodeDescOrders;
                    break;
                case R.id.ob_goods_name:
                    orderArray = LoadGoodsStockListAsyncTask.goodsNameDescOrders;
                    break;
                case R.id.ob_stock:
                    orderArray = LoadGoodsStockListAsyncTask.qtyDescOrders;
                    break;
            }
        } else {
            resId = R.mipmap.arrow_asc;
            switch (orderButton.getId()) {
                case R.id.ob_goods_code:
                    orderArray = LoadGoodsStockListAsyncTask.goodsCodeAscOrders;
                    break;
                case R.id.ob_goods_name:
                    orderArray = LoadGoodsStockListAsyncTask.goodsNameAscOrders;
                    break;
                case R.id.ob_stock:
                    orderArray = LoadGoodsStockListAsyncTask.qtyAscOrders;
                    break;
            }
        }
        // Only one sort button shows as selected: the previous one is switched off unless it is
        // the same button.
        if (selectedOrderButton != null && !selectedOrderButton.equals(orderButton)) {
            selectedOrderButton.orderSelectOff();
        }
        orderButton.orderSelectOn(resId);
        selectedOrderButton = orderButton;
        showLoading();
        // A new order invalidates loaded pages, so the list restarts at page 0 under a loading
        // dialog.
        loadingData(0);

    }

    private CheckStockDtlVo findOrCreateDtl(String goodsId) {
        // Never returns null. It returns the stored detail for a non-empty goods id that is
        // already counted, and a fresh unstored detail otherwise. Callers use the result to test
        // whether the goods is in checkStockDtlVos.
        CheckStockDtlVo checkStockDtlVo = null;
        if (StringUtils.isNotEmpty(goodsId)) {
            checkStockDtlVo = findDtlByGoodsId(goodsId);
            if (checkStockDtlVo == null) {
                checkStockDtlVo = new CheckStockDtlVo();
            }
        } else {
            checkStockDtlVo = new CheckStockDtlVo();
        }
        return checkStockDtlVo;
    }

    private CheckStockDtlVo findDtlByGoodsId(String goodsId) {
        // Linear scan returning the first detail whose goods id matches, or null when the list is
        // null, empty or has no match. equals is called on each stored goods id, so every stored
        // detail needs a non-null one.
        if (CollectionUtils.isNotEmpty(checkStockDtlVos)) {
            for (CheckStockDtlVo checkStockDtlVo : checkStockDtlVos) {
                if (checkStockDtlVo.getGoods().equals(goodsId)) {
                    return checkStockDtlVo;
                }
            }
        }
        return null;
    }

    private void showCheckStockKeyboard(final GoodsStockVo goodsStockVo) {
        // The keyboard opens with the goods' stored actual parts when it was counted before, and
        // with zeros otherwise.
        BigDecimal currentLuQty = BigDecimal.ZERO;
        BigDecimal currentMidQty = BigDecimal.ZERO;
        BigDecimal currentQty = BigDecimal.ZERO;

        if (CollectionUtils.isNotEmpty(checkStockDtlVos)) {
            CheckStockDtl checkStockDtl = findDtlByGoodsId(goodsStockVo.getGoodsId());
            if (checkStockDtl != null) {
                currentLuQty = checkStockDtl.getActualLuQty();
                currentMidQty = checkStockDtl.getActualMidQty();
                currentQty = checkStockDtl.getActualQty();
            }
        }

        numberKeyboardManager.showCheckStockKeyboard(goodsStockVo, currentLuQty, currentMidQty, currentQty, new CheckStockKeyboardFragment.Callback() {

            @Override
            public boolean callback(String luQty, String midQty, String qty) {
                // Turns the three entered strings into one total in the smallest unit, using the
                // goods' unit sizes. Example with luQty 24 and midQty 6: entries 1, 1 and 3 give
                // 24 + 6 + 3 = 33. addCheckQty splits that total back into parts.
                BigDecimal actualQty = BigDecimal.ZERO; //实盘数量
                // If all three fields are empty nothing is recorded. The callback returns true
                // either way.
                if (StringUtils.isNotEmpty(luQty) || StringUtils.isNotEmpty(midQty)
                        || StringUtils.isNotEmpty(qty)) {
                    if (goodsStockVo != null && goodsStockVo.getSaleMode() != null) {
                        if (goodsStockVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) { //多单位
                            // A large or middle entry counts only when the matching unit size is
                            // nonzero; otherwise that entry adds nothing.
                            if (NumberUtils.isNotZero(luQty) && NumberUtils.isNotZero(goodsStockVo.getLuQty())) {
                                actualQty = NumberUtils.add(actualQty, NumberUtils.multiply(NumberUtils.toBigDecimal(luQty),
                                        goodsStockVo.getLuQty()));
                            }
                            if (NumberUtils.isNotZero(midQty) && NumberUtils.isNotZero(goodsStockVo.getMidQty())) {
                                actualQty = NumberUtils.add(actualQty, NumberUtils.multiply(NumberUtils.toBigDecimal(midQty),
                                        goodsStockVo.getMidQty()));
                            }
                            if (NumberUtils.isNotZero(qty)) {
                                actualQty = NumberUtils.add(actualQty, NumberUtils.toBigDecimal(qty));
                            }
                        } else if (goodsStockVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) { //大小单位
                            if (NumberUtils.isNotZero(luQty) && NumberUtils.isNotZero(goodsStockVo.getLuQty())) {
                                actualQty = NumberUtils.add(actualQty, NumberUtils.multiply(NumberUtils.toBigDecimal(luQty),
                                        goodsStockVo.getLuQty()));
                            }
                            if (NumberUtils.isNotZero(qty)) {
                                actualQty = NumberUtils.add(actualQty, NumberUtils.toBigDecimal(qty));
                            }
                        } else if (goodsStockVo.getSaleMode().equals(Goods.SaleMode.entireSales)) { //整件
                            // Whole-unit goods add the large entry as is, without multiplying by
                            // the unit size. This matches addCheckQty, which compares it with
                            // stock directly.
                            if (NumberUtils.isNotZero(luQty)) {
                                actualQty = NumberUtils.add(actualQty, NumberUtils.toBigDecimal(luQty));
                            }
                        } else { //散装
                            if (NumberUtils.isNotZero(qty)) {
                                actualQty = NumberUtils.add(actualQty, NumberUtils.toBigDecimal(qty));
                            }
                        }
                    }
                    addCheckQty(goodsStockVo, actualQty);
                    // addCheckQty only updates the data and badge, so the adapter is notified here
                    // to redraw the row with its actual and difference texts.
                    goodsStockAdapter.notifyDataSetChanged();
                }
                return true;
            }
        });
    }

    private void updateCheckStock(CheckStock checkStock, List<CheckStockDtlVo> checkStockDtlVos) {
        // Same flow as saveCheckStock but uses the update task and the update message. It runs
        // when the screen was opened to edit an existing count.
        UpdateCheckStockAsyncTask task = new UpdateCheckStockAsyncTask(this, checkStock, checkStockDtlVos);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {

            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(GoodsStockInventoryActivity.this, result,
                                R.string.update_success));
                        finish();
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(GoodsStockInventoryActivity.this, result, 2);
                        break;
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    private GoodsStockVo findGoodsStockById(List<GoodsStockVo> goodsStockVos, String goodsId) {
        // Returns the first row with the given goods id, or null. Every row in the list must have
        // a non-null goods id, as equals is called on it.
        if (CollectionUtils.isNotEmpty(goodsStockVos)) {
            for (GoodsStockVo goodsStockVo : goodsStockVos) {
                if (goodsStockVo.getGoodsId().equals(goodsId)) {
                    return goodsStockVo;
                }
            }
        }
        return null;
    }

    private void initClick() {
        // Every listed view is routed to onClick, which branches on the view id. The sort buttons
        // reach its default branch.
        setViewClickListener(R.id.iv_scan, this);
        setViewClickListener(R.id.iv_save, this);
        setViewClickListener(R.id.ob_order, this);
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.ob_goods_code, this);
        setViewClickListener(R.id.ob_stock, this);
        setViewClickListener(R.id.ob_goods_name, this);
        setViewClickListener(R.id.tv_in_stock, this);
        setViewClickListener(R.id.tv_all, this);
        setViewClickListener(R.id.layout_cart, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_stock_inventory);
        // initData must run before initViews: the title, the warehouse filter and the first load
        // read the warehouse, mParams and detail list it sets.
        initData();
        initViews();
    }

    private void initData() {
        Intent intent = getIntent();
        checkType = intent.getIntExtra("type", -1);
        warehouse = intent.getStringExtra("warehouse");
        // The warehouse filter is built before any load, so the first page is already limited to
        // the launch warehouse.
        buildWarehouseParams();
        checkStock = (CheckStock) intent.getSerializableExtra("check_stock");
        YkxApplication app = (YkxApplication) getApplication();
        // The detail list is taken from the application object and its reference there is cleared.
        // After this, the details are held only by this activity.
        checkStockDtlVos = app.getCheckStockDetailsList();
        app.setCheckStockDetailsList(null);
        // Only edit mode reloads stock. The stored differences can then be rebased onto current
        // stock before the user sees the rows.
        if (checkType == 2) { // 修改时加载已盘点商品的库存
            if (CollectionUtils.isNotEmpty(checkStockDtlVos)) {
                loadCheckedGoods();
            }
        }
    }

    private void loadCheckedGoods() {
        // Nothing is requested when no details exist.
        List<String> goodsIds = collectGoodsIds();
        if (CollectionUtils.isNotEmpty(goodsIds)) {
            loadGoodsByIds(goodsIds);
        }
    }

    private List<String> collectGoodsIds() {
        // Collects the goods id of every detail in list order, as stored, for the load by ids.
        List<String> goodsIds = new ArrayList<String>();
        if (CollectionUtils.isNotEmpty(checkStockDtlVos)) {
            for (CheckStockDtlVo checkStockDtlVo : checkStockDtlVos) {
                goodsIds.add(checkStockDtlVo.getGoods());
            }
        }
        return goodsIds;
    }

    private void refreshView() {
        // The badge shows how many goods have been counted, which is the number of details. It is
        // hidden when there are none.
        if (CollectionUtils.isNotEmpty(checkStockDtlVos)) {
            cartCountTextView.setVisibility(View.VISIBLE);
            cartCountTextView.setText("" + checkStockDtlVos.size());
        } else {
            cartCountTextView.setVisibility(View.GONE);
        }
    }

    private void loadGoodsByIds(List<String> goodsIds) {
        // Loads stock rows for the given goods ids, passed in place of the in-stock or all
        // selection, with the current keyword, filters and order. The result is applied to the
        // details, not shown in the list.
        LoadGoodsStockListAsyncTask task = new LoadGoodsStockListAsyncTask(this, 99, keyWord, "goods", goodsIds, mParams, orderArray);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsStockListAsyncTaskResult, GoodsStockVo>(this, 0) {

            @Override
            public void callback(List<GoodsStockVo> result, int loadedPage) {
                applyStockToDtls(result);
            }
        });
        task.execute();
    }

    private void applyStockToDtls(List<GoodsStockVo> goodStocks) {
        // Each detail with a matching loaded row gets rebased actual parts and a cart row. Details
        // without a matching row are left unchanged and are not added to goodsStockVos.
        if (CollectionUtils.isNotEmpty(checkStockDtlVos) && CollectionUtils.isNotEmpty(goodStocks)) {
            for (CheckStockDtlVo checkStockDtlVo : checkStockDtlVos) {
                GoodsStockVo goodsStockVo = findGoodsStockById(goodStocks, checkStockDtlVo.getGoods());
                if (goodsStockVo != null) {
                    updateActualQty(goodsStockVo, checkStockDtlVo);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Common.SCANNIN_GREQUEST_CODE: {
                    // 摄像头扫描返回的二维码数据
                    String qrcodeResult = data.getStringExtra("result");
                    // Setting the text goes through the same text watcher as typing, so a scanned
                    // code starts a keyword search.
                    searchEditText.setText(ObjectUtils.toString(qrcodeResult));
                    // Moves the cursor to the end of the inserted code.
                    searchEditText.setSelection(searchEditText.getText().toString().length());
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Any click first ends editing in the search box.
        editStatusManager.cancelEdit();
        switch (v.getId()) {
            case R.id.tv_in_stock: //有库存
                // Leaving cart mode before loading matters, because pull and last-item events
                // check the flag to choose between server pages and the local list.
                if (inCartMode) {
                    inCartMode = false;
                }
                goodsSelectType = GoodsSelectType.inStock;
                // Reloads page 0 with the new selection, then restyles the tabs and restores the
                // cart icon.
                loadingData(0);
                cartImageView.setImageResource(R.mipmap.icon_cart_base);
                inStockTextView.setTextColor(getResources().getColor(R.color.main_text));
                inStockTextView.setBackgroundResource(R.drawable.btn_common_selector);
                allTextView.setTextColor(getResources().getColor(R.color.common_gray_text));
                allTextView.setBackgroundResource(R.drawable.btn_select_goods_off);
                break;
            case R.id.tv_all: //全部
                if (inCartMode) {
                    inCartMode = false;
                }
                goodsSelectType = GoodsSelectType.all;
                loadingData(0);
                cartImageView.setImageResource(R.mipmap.icon_cart_base);
                inStockTextView.setTextColor(getResources().getColor(R.color.common_gray_text));
                inStockTextView.setBackgroundResource(R.drawable.btn_select_goods_off);
                allTextView.setTextColor(getResources().getColor(R.color.main_text));
                allTextView.setBackgroundResource(R.drawable.btn_common_selector);
                break;
            case R.id.layout_cart: //进入购物车界面
                // Cart mode shows the locally kept goods rows without a server call and greys out
                // both tabs. With no counts yet, only a toast appears.
                if (CollectionUtils.isNotEmpty(checkStockDtlVos)) {
                    goodsStockAdapter.notifyDataSetChanged(goodsStockVos);
                    goodsListView.onRefreshComplete();
                    cartImageView.setImageResource(R.mipmap.icon_cart);
                    inStockTextView.setTextColor(getResources().getColor(R.color.common_gray_text));
                    inStockTextView.setBackgroundResource(R.drawable.btn_select_goods_off);
                    allTextView.setTextColor(getResources().getColor(R.color.common_gray_text));
                    allTextView.setBackgroundResource(R.drawable.btn_select_goods_off);
                    inCartMode = true;
                } else {
                    ToastUtils.showShort(R.string.toast_please_add_inventory_goods);
                }
                break;
            case R.id.iv_scan: //扫码
                // The camera permission flow leads to the scanner, whose code comes back through
                // onActivityResult.
                cameraPermissions();
                break;
            case R.id.ob_order: //排序
                // The animation object is created on first use and toggles between the sort panel
                // and the list.
                if (orderViewAnimation == null) {
                    orderViewAnimation = new OrderViewAnimation(orderLayoutView, listLayoutView, (OrderButton) v);
                }
                orderViewAnimation.switchVisility();
                break;

            case R.id.ob_screen: //筛选
                // Opens the filter screen with the current parameters. The callback rebuilds
                // mParams only when the result differs from them, then reloads page 0.
                screenManager.showNewScreenFragment(LoadGoodsCheckStockFieldFilterParameterListAsyncTask.class, mParams,
                        new NewTreeScreenFragmentColon.ScreenCallback() {

                            @Override
                            public void callback(ScreenResult screenResult) {
                                if (screenResult != null) {
                                    if (!screenManager.compare(screenResult.getParams(), mParams)) {
                                        FieldFilterParameter[] params = screenResult.getParams();
                                        if (params != null && params.length > 0) {
                                            // The rebuilt array has one extra slot at the end for
                                            // the warehouse filter. Non-warehouse parameters keep
                                            // their indexes, and the index of a warehouse
                                            // parameter is left null. Example: brand and warehouse
                                            // A give brand, null, warehouse A.
                                            int length = params.length + 1;
                                            mParams = new FieldFilterParameter[length];
                                            for (int i = 0, limit = params.length; i < limit; i++) {
                                                if (!"warehouse".equals(params[i].getName())) {
                                                    mParams[i] = params[i];
                                                }
                                            }
                                            // 是否在筛选中选择了具体仓库（非“全部”）
                                            boolean hasSelectedWarehouse = false;
                                            // Only the first warehouse parameter whose first
                                            // filter is on field "warehouse" with a value other
                                            // than the "all" text counts as a pick. Its name then
                                            // replaces the warehouse field, so the keyboard and
                                            // save use it.
                                            for (int i = 0, limit = params.length; i < limit; i++) {
                                                if ("warehouse".equals(params[i].getName())) {
                                                    FieldFilter[] fieldFilters = params[i].getFieldFilters();
                                                    if (fieldFilters != null && fieldFilters.length > 0) {
                                                        FieldFilter fieldFilter = fieldFilters[0];
                                                        if (StringUtils.isNotEmpty(fieldFilter.getField()) && fieldFilter.getField().equals("warehouse")) {
                                                            if (StringUtils.isNotEmpty(fieldFilter.getValue().toString())) {
                                                                if (StringUtils.isNotEmpty(fieldFilter.getValue().toString())) {
                                                                    if (!fieldFilter.getValue().toString().equals(getString(R.string.all))) {
                                                                        hasSelectedWarehouse = true;
                                                                        mParams[params.length] = params[i];
                                                                        warehouse = fieldFilter.getValue().toString();
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            // The launch warehouse fills the last slot only when
                                            // no specific warehouse was picked; otherwise that
                                            // slot holds the picked warehouse.
                                            if (!hasSelectedWarehouse && StringUtils.isNotEmpty(warehouse)) {
                                                // Builds the same equality filter as
                                                // buildWarehouseParams for the launch warehouse and
                                                // puts it in the last slot. If the warehouse is
                                                // empty, that slot stays null.
                                                FieldFilterParameter param = new FieldFilterParameter();
                                                param.setDisplayName(warehouse);
                                                param.setName("warehouse");
                                                FieldFilter fieldFilter = new FieldFilter();
                                                fieldFilter.setValue(warehouse);
                                                fieldFilter.setField("warehouse");
                                                fieldFilter.setOperator(FieldFilter.Operator.eq);
                                                fieldFilter.setIsSubquery(false);
                                                fieldFilter.setTableAlias("bg");

                                                FieldFilter[] fieldFilter_s = new FieldFilter[1];
                                                fieldFilter_s[0] = fieldFilter;
                                                param.setFieldFilters(fieldFilter_s);
                                                mParams[params.length] = param;
                                            }

                                        } else {
                                            // With an empty result the filters fall back to the
                                            // warehouse filter alone. If the warehouse is empty,
                                            // mParams keeps its previous value.
                                            buildWarehouseParams();
                                        }
                                        showLoading();
                                        loadingData(0);
                                    }
                                }
                            }

                        });
                break;

            case R.id.iv_save: //保存
                // Saving needs at least one counted goods; otherwise only a toast appears and no
                // task starts.
                if (CollectionUtils.isNotEmpty(checkStockDtlVos)) {
                    showLoading(R.string.in_process_of_save);
                    saveInventory();
                } else {
                    ToastUtils.showLong(R.string.toast_please_add_inventory_goods);
                }
                break;
            default:
                // Only the three sort buttons reach this branch, because ob_order and ob_screen
                // have cases of their own.
                if (v instanceof OrderButton) {//排序
                    applyOrderSort((OrderButton) v);
                }
                break;
        }

    }

    private void saveInventory() {
        // A header is created when none came with the intent, so a new count can be saved.
        if (checkStock == null) {
            checkStock = new CheckStock();
        }
        // The warehouse must be a specific one, neither empty nor the "all" text. It is written
        // onto the header before the task chosen by checkType is sent.
        if (StringUtils.isNotEmpty(warehouse) && !warehouse.equals(getString(R.string.all))) {
            checkStock.setWarehouse(warehouse);
            if (checkType == 1) {// 新增
                saveCheckStock(checkStock, checkStockDtlVos);
            } else if (checkType == 2) { // 修改
                updateCheckStock(checkStock, checkStockDtlVos);
            }
        } else {
            ToastUtils.showLong("没有选择盘点仓库，请先在“筛选”中选择仓库");
        }
    }

    private void initAdapter() {
        // Each row shows name, code, spec and system stock. Counted goods show their actual parts
        // and the difference with a highlighted background; uncounted goods show system stock
        // split by unit.
        goodsStockAdapter = new CommonAdapter<GoodsStockVo>(this, R.layout.item_goods_stock_inventory) {

            private void showStockQty(ViewHolder viewHolder, GoodsStockVo goodsStockVo) {
                // System stock is split the same way as in addCheckQty. Example with luQty 24,
                // midQty 6 and stock 50: "2" large, "0" middle and "2" small, each followed by its
                // unit name.
                String stockLuText = "";
                String stockMidText = "";
                String stockText = "";
                if (goodsStockVo != null && goodsStockVo.getSaleMode() != null && goodsStockVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                    // For three-unit and two-unit goods with a zero large-unit size all texts stay
                    // empty, since no split is possible.
                    if (NumberUtils.isNotZero(goodsStockVo.getLuQty())) {
                        BigDecimal[] stockTexts = goodsStockVo.getStockQty().divideAndRemainder(goodsStockVo.getLuQty());
                        if (NumberUtils.isNotZero(goodsStockVo.getMidQty())) {
                            BigDecimal[] stockTexts1 = stockTexts[1].divideAndRemainder(goodsStockVo.getMidQty());
                            stockLuText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(stockTexts[0])
                                    + goodsStockVo.getLuUnit();
                            stockMidText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(stockTexts1[0])
                                    + goodsStockVo.getMidUnit();
                            stockText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(stockTexts1[1])
                                    + goodsStockVo.getUnit();
                        } else {
                            stockLuText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(stockTexts[0])
                                    + goodsStockVo.getLuUnit();
                            stockMidText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(BigDecimal.ZERO)
                                    + goodsStockVo.getMidUnit();
                            stockText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(stockTexts[1]) + goodsStockVo.getUnit();
                        }
                    }
                } else if (goodsStockVo != null && goodsStockVo.getSaleMode() != null && goodsStockVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                    if (NumberUtils.isNotZero(goodsStockVo.getLuQty())) {
                        BigDecimal[] stockTexts = goodsStockVo.getStockQty().divideAndRemainder(goodsStockVo.getLuQty());
                        stockLuText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(stockTexts[0])
                                + goodsStockVo.getLuUnit();
                        stockText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(stockTexts[1]) + goodsStockVo.getUnit();
                    }
                } else if (goodsStockVo != null && goodsStockVo.getSaleMode() != null && goodsStockVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                    stockLuText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsStockVo.getStockQty())
                            + goodsStockVo.getLuUnit();
                } else {
                    stockText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsStockVo.getStockQty())
                            + goodsStockVo.getUnit();
                }

                // With hidden stock the texts are blanked but still computed, and the grey colour
                // is set either way.
                if (BooleanUtils.isTrue(hideStock)) {
                    viewHolder.setText(R.id.txt_num_big, "");
                    viewHolder.setText(R.id.txt_num_center, "");
                    viewHolder.setText(R.id.txt_num_small, "");
                } else {
                    viewHolder.setText(R.id.txt_num_big, ObjectUtils.toString(stockLuText));
                    viewHolder.setText(R.id.txt_num_center, ObjectUtils.toString(stockMidText));
                    viewHolder.setText(R.id.txt_num_small, ObjectUtils.toString(stockText));
                }
                viewHolder.setTextColor(R.id.txt_num_big, GoodsStockInventoryActivity.this.getResources().getColor(R.color.gray_text));
                viewHolder.setTextColor(R.id.txt_num_center, GoodsStockInventoryActivity.this.getResources().getColor(R.color.gray_text));
                viewHolder.setTextColor(R.id.txt_num_small, GoodsStockInventoryActivity.this.getResources().getColor(R.color.gray_text));
            }

            private void showActualQty(ViewHolder viewHolder, CheckStockDtl checkStockDtl, GoodsStockVo goodsStockVo) {
                // All three actual parts are written whatever the sale mode; setQtyVisibility
                // later hides the ones the mode does not use. The distinct colour marks counted
                // rows.
                String stockLuText = "";
                String stockMidText = "";
                String stockText = "";

                stockLuText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(checkStockDtl.getActualLuQty())
                        + goodsStockVo.getLuUnit();
                stockMidText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(checkStockDtl.getActualMidQty())
                        + goodsStockVo.getMidUnit();
                stockText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(checkStockDtl.getActualQty())
                        + goodsStockVo.getUnit();

                viewHolder.setText(R.id.txt_num_big, ObjectUtils.toString(stockLuText));
                viewHolder.setText(R.id.txt_num_center, ObjectUtils.toString(stockMidText));
                viewHolder.setText(R.id.txt_num_small, ObjectUtils.toString(stockText));
                viewHolder.setTextColor(R.id.txt_num_big, GoodsStockInventoryActivity.this.getResources().getColor(R.color.num_text));
                viewHolder.setTextColor(R.id.txt_num_center, GoodsStockInventoryActivity.this.getResources().getColor(R.color.num_text));
                viewHolder.setTextColor(R.id.txt_num_small, GoodsStockInventoryActivity.this.getResources().getColor(R.color.num_text));
            }

            private void setQtyVisibility(ViewHolder viewHolder, GoodsStockVo goodsStockVo) {
                // Three-unit goods show all three fields, two-unit goods large and small,
                // whole-unit goods large only, and any other mode small only. It runs after the
                // texts are set, so it decides what is visible.
                if (goodsStockVo != null && goodsStockVo.getSaleMode() != null && goodsStockVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                    viewHolder.getView(R.id.txt_num_big).setVisibility(View.VISIBLE);
                    viewHolder.getView(R.id.txt_num_center).setVisibility(View.VISIBLE);
                    viewHolder.getView(R.id.txt_num_small).setVisibility(View.VISIBLE);
                } else if (goodsStockVo != null && goodsStockVo.getSaleMode() != null && goodsStockVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                    viewHolder.getView(R.id.txt_num_big).setVisibility(View.VISIBLE);
                    viewHolder.getView(R.id.txt_num_center).setVisibility(View.GONE);
                    viewHolder.getView(R.id.txt_num_small).setVisibility(View.VISIBLE);
                } else if (goodsStockVo != null && goodsStockVo.getSaleMode() != null && goodsStockVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                    viewHolder.getView(R.id.txt_num_big).setVisibility(View.VISIBLE);
                    viewHolder.getView(R.id.txt_num_center).setVisibility(View.GONE);
                    viewHolder.getView(R.id.txt_num_small).setVisibility(View.GONE);
                } else {
                    viewHolder.getView(R.id.txt_num_big).setVisibility(View.GONE);
                    viewHolder.getView(R.id.txt_num_center).setVisibility(View.GONE);
                    viewHolder.getView(R.id.txt_num_small).setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void convert(final int position, ViewHolder viewHolder, final GoodsStockVo goodsStockVo) {
                // The default image is set first so a recycled row does not show the previous
                // goods' picture while the new one loads.
                viewHolder.setImageResource(R.id.iv_icon_goods, R.mipmap.icon_load_image_default);
                // The image URI is a fixed host plus the goods' header image path, and the goods
                // id is passed with it.
                viewHolder.setImageUri(R.id.iv_icon_goods, "https://server.example:443" + goodsStockVo.getHeaderImageUrl(), goodsStockVo.getGoodsId());

                viewHolder.setText(R.id.txt_goods_name, goodsStockVo.getName());
                // With hidden stock both the stock row and the difference row are hidden; the
                // counted branch below repeats this for the difference row.
                if (BooleanUtils.isTrue(hideStock)) {
                    viewHolder.getView(R.id.tr_qty).setVisibility(View.GONE);
                    viewHolder.getView(R.id.tr_difference).setVisibility(View.GONE);
                } else {
                    viewHolder.getView(R.id.tr_qty).setVisibility(View.VISIBLE);
                    viewHolder.getView(R.id.tr_difference).setVisibility(View.VISIBLE);
                }
                // The first non-empty of unit barcode, middle barcode and large barcode is shown.
                // Without any barcode the goods code in brackets is shown instead, or nothing.
                if (StringUtils.isNotEmpty(goodsStockVo.getBarcode())) {
                    viewHolder.setText(R.id.txt_goods_barcode_spec, goodsStockVo.getBarcode());
                } else if (StringUtils.isNotEmpty(goodsStockVo.getMidBarcode())) {
                    viewHolder.setText(R.id.txt_goods_barcode_spec, goodsStockVo.getMidBarcode());
                } else if (StringUtils.isNotEmpty(goodsStockVo.getLuBarcode())) {
                    viewHolder.setText(R.id.txt_goods_barcode_spec, goodsStockVo.getLuBarcode());
                } else {
                    if (StringUtils.isNotEmpty(goodsStockVo.getCode())) {
                        viewHolder.setText(R.id.txt_goods_barcode_spec, "[" + ObjectUtils.toString(goodsStockVo.getCode()) + "]");
                    } else {
                        viewHolder.setText(R.id.txt_goods_barcode_spec, "");
                    }
                }
                String spec = "";
                // The spec is appended to the barcode text, with a leading slash only when the
                // goods also has a name.
                if (StringUtils.isNotEmpty(goodsStockVo.getName()) && StringUtils.isNotEmpty(goodsStockVo.getSpec())) {
                    spec = "/" + goodsStockVo.getSpec();
                } else if (StringUtils.isNotEmpty(goodsStockVo.getSpec())) {
                    spec = goodsStockVo.getSpec();
                }
                if (StringUtils.isNotEmpty(spec)) {
                    viewHolder.append(R.id.txt_goods_barcode_spec, spec);
                } else {
                    viewHolder.append(R.id.txt_goods_barcode_spec, "");
                }

                viewHolder.setText(R.id.txt_goods_stock,
                        OrderUtils.getQtyUnitText(goodsStockVo.getSaleMode(), goodsStockVo.getStockQty(), goodsStockVo.getLuQty(),
                                goodsStockVo.getMidQty(), goodsStockVo.getLuUnit(), goodsStockVo.getMidUnit(), goodsStockVo.getUnit()));

                // The membership test decides between the counted and the uncounted layout. An
                // uncounted goods gets a fresh detail, which the list does not hold.
                CheckStockDtl checkStockDtl = findOrCreateDtl(goodsStockVo.getGoodsId());
                if (CollectionUtils.isNotEmpty(checkStockDtlVos) && checkStockDtlVos.contains(checkStockDtl)) {
                    showActualQty(viewHolder, checkStockDtl, goodsStockVo);
                    viewHolder.getView(R.id.tr_difference).setVisibility(BooleanUtils.isTrue(hideStock) ? View.GONE : View.VISIBLE);
                    String differenceText = "";
                    if (goodsStockVo.getSaleMode() != null && goodsStockVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                        // The per-unit differences are recombined into one smallest-unit total and
                        // split again, so the text carries between units. Example with luQty 24
                        // and midQty 6: differences -1, 1, 1 give -24 + 6 + 1 = -17. That splits
                        // into 0 large and -17, then -2 middle and -5 small.
                        BigDecimal luQtyDifferenceMidQty = checkStockDtl.getLuQtyDifference().multiply(goodsStockVo.getLuQty());
                        BigDecimal midQtyDifferenceMidQty = checkStockDtl.getMidQtyDifference().multiply(goodsStockVo.getMidQty());
                        BigDecimal qtyDifferenceMidQty = checkStockDtl.getQtyDifference();
                        BigDecimal[] actualQtyDecimals = luQtyDifferenceMidQty.add(midQtyDifferenceMidQty).add(qtyDifferenceMidQty).divideAndRemainder(goodsStockVo.getLuQty());
                        // When the middle-unit size is zero the whole remainder stays in the small
                        // part and the middle part is zero.
                        BigDecimal[] bigDecimals = NumberUtils.isNotZero(goodsStockVo.getMidQty())
                                ? actualQtyDecimals[1].divideAndRemainder(goodsStockVo.getMidQty())
                                : new BigDecimal[]{BigDecimal.ZERO, actualQtyDecimals[1]};
                        differenceText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(actualQtyDecimals[0])
                                + goodsStockVo.getLuUnit()
                                + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigDecimals[0]) + goodsStockVo.getMidUnit()
                                + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigDecimals[1]) + goodsStockVo.getUnit();
                    } else if (goodsStockVo.getSaleMode() != null && goodsStockVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                        // Two-unit example with luQty 12: differences -1 and 5 give -12 + 5 = -7,
                        // shown as 0 large and -7 small.
                        BigDecimal luQtyDifferenceLuQty = checkStockDtl.getLuQtyDifference().multiply(goodsStockVo.getLuQty());
                        BigDecimal qtyDifference = checkStockDtl.getQtyDifference();
                        BigDecimal[] actualQtyDecimals = luQtyDifferenceLuQty.add(qtyDifference).divideAndRemainder(goodsStockVo.getLuQty());
                        differenceText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(actualQtyDecimals[0]) + goodsStockVo.getLuUnit()
                                + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(actualQtyDecimals[1]) + goodsStockVo.getUnit();
                    } else if (goodsStockVo.getSaleMode() != null && goodsStockVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                        differenceText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(checkStockDtl.getLuQtyDifference())
                                + goodsStockVo.getLuUnit();
                    } else {
                        differenceText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(checkStockDtl.getQtyDifference())
                                + goodsStockVo.getUnit();
                    }
                    viewHolder.setText(R.id.txt_difference, ObjectUtils.toString(differenceText));
                    viewHolder.setBackground(R.id.layout_item, R.color.selected_order);
                } else {
                    // Uncounted rows show system stock in grey, no difference row and the normal
                    // selector background, so recycled views lose any counted styling.
                    showStockQty(viewHolder, goodsStockVo);
                    viewHolder.getView(R.id.tr_difference).setVisibility(View.GONE);
                    viewHolder.setBackground(R.id.layout_item, R.drawable.item_order_selector);
                }
                setQtyVisibility(viewHolder, goodsStockVo);
                // Tapping the quantity area opens the keyboard only when a specific warehouse is
                // set; otherwise a toast asks for one in the filter.
                viewHolder.getView(R.id.layout_num).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        editStatusManager.cancelEdit();
                        if (StringUtils.isNotEmpty(warehouse) && !warehouse.equals(GoodsStockInventoryActivity.this.getString(R.string.all))) {
                            showCheckStockKeyboard(goodsStockVo);
                        } else {
                            ToastUtils.showLong("没有选择盘点仓库，请先在“筛选”中选择仓库");
                        }
                    }
                });
            }

        };
    }

    public SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu, int position) { //滑动的每一行
            // The menu is built per row position from the adapter's current items, so it follows
            // whatever list is shown, whether server pages or cart rows.
            CheckStockDtlVo checkStockDtlVo = findDtlByGoodsId(goodsStockAdapter.getItem(position).getGoodsId());
            SwipeMenuItem menuItem = new SwipeMenuItem(getApplicationContext());
            menuItem.setWidth(ScreenInfo.dpCpx(88));
            // The title is delete in cart mode and undo otherwise. The red background marks rows
            // that have a detail to remove; uncounted rows get grey.
            if (inCartMode) {
                menuItem.setTitle(R.string.delete);
            } else {
                menuItem.setTitle(R.string.repeal);
            }
            menuItem.setTitleSize(16);
            menuItem.setTitleColor(Color.WHITE);
            if (checkStockDtlVo != null) {
                menuItem.setBackground(R.color.delete_back);
            } else {
                menuItem.setBackground(R.color.selected_gray);
            }
            menu.addMenuItem(menuItem);
        }
    };

    SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {//滑动后删除
            // Only counted rows react. The detail is removed, the rows and badge refresh, and the
            // goods row with the same id is dropped from the cart list.
            CheckStockDtlVo checkStockDtlVo = findDtlByGoodsId(goodsStockAdapter.getItem(position).getGoodsId());
            if (checkStockDtlVo != null) {
                checkStockDtlVos.remove(checkStockDtlVo);
                goodsStockAdapter.notifyDataSetChanged();
                refreshView();
                if (CollectionUtils.isNotEmpty(goodsStockVos)) {
                    // The loop stops right after the removal, so the list is never changed while
                    // it is still being iterated.
                    for (GoodsStockVo vo : goodsStockVos) {
                        if (StringUtils.isNotEmpty(vo.getGoodsId())
                                && vo.getGoodsId().equals(goodsStockAdapter.getItem(position).getGoodsId())) {
                            goodsStockVos.remove(vo);
                            break;
                        }
                    }
                }
                // In cart mode the shrunk local list is pushed to the adapter, so the removed row
                // disappears from view.
                if (inCartMode) {
                    goodsStockAdapter.notifyDataSetChanged(goodsStockVos);
                    goodsListView.onRefreshComplete();
                }
            }
            return false;
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Opens a read-only info dialog built from the row's name, spec, code and one barcode.
            // The barcode is taken in the order unit, large, middle, which differs from the row's
            // order.
            GoodsStockVo vo = goodsStockAdapter.getItem(position);
            String barcodeText = "";
            if (vo != null && StringUtils.isNotEmpty(vo.getBarcode())) {
                barcodeText = vo.getBarcode();
            } else if (vo != null && StringUtils.isNotEmpty(vo.getLuBarcode())) {
                barcodeText = vo.getLuBarcode();
            } else if (vo != null && StringUtils.isNotEmpty(vo.getMidBarcode())) {
                barcodeText = vo.getMidBarcode();
            }
            GoodsVo goodsVo = new GoodsVo();
            goodsVo.setName(vo.getName());
            goodsVo.setSpec(vo.getSpec());
            goodsVo.setCode(vo.getCode());
            goodsVo.setBarcode(barcodeText);
            DialogUtils.showGoodsInfoDialog(GoodsStockInventoryActivity.this, goodsVo);
            editStatusManager.cancelEdit();
        }
    };

    /**
     * 默认排序
     */
    private void initDefaultOrder() {
        // Marks the goods-code button as checked with a down arrow, so the first load and the
        // first toggle in applyOrderSort start from descending goods code.
        OrderButton goodsCodeOrderButton = (OrderButton) findViewById(R.id.ob_goods_code);
        orderArray = LoadGoodsStockListAsyncTask.goodsCodeDescOrders;
        goodsCodeOrderButton.orderSelectOn(R.mipmap.arrow_desc);
        goodsCodeOrderButton.setChecked(true);
        selectedOrderButton = goodsCodeOrderButton;
    }

    private void loadingData(final int page) {
        // Page 0 always runs. A later page is dropped while the same page is still pending, which
        // stops pull-up and last-item from loading one page twice.
        if (page != 0 && page == loadingPage) {
            return;
        }
        loadingPage = page;
        LoadGoodsStockListAsyncTask task = new LoadGoodsStockListAsyncTask(this, page, keyWord, "goods", goodsSelectType, mParams, orderArray);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsStockListAsyncTaskResult, GoodsStockVo>(this, page) {

            @Override
            public void callback(List<GoodsStockVo> result, int loadedPage) {
                // The final parameter page is the requested page and is distinct from the page
                // field. loadingPage is cleared only when no newer request has replaced it.
                if (loadingPage == page) {
                    loadingPage = -1;
                }
                // Page 0 replaces the adapter contents and resets the next page to 1; later pages
                // are appended and the counter moves on by the reported loadedPage.
                if (page == 0) {
                    goodsStockAdapter.notifyDataSetChanged(result);
                    GoodsStockInventoryActivity.this.page = 1;
                } else {
                    goodsStockAdapter.addItems(result);
                    GoodsStockInventoryActivity.this.page += loadedPage;
                }
                goodsListView.onRefreshComplete();
                // The error view is hidden only when rows arrived. An empty result leaves any
                // earlier error view as it was.
                if (CollectionUtils.isNotEmpty(result)) {
                    loadErrorViewManager.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(String message) {
                // On error a retry view appears, and its click reloads page 0 under a loading
                // dialog.
                loadErrorViewManager.show(message, new View.OnClickListener() {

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

    private void buildWarehouseParams() {
        // Builds a single-element filter on field "warehouse" with equality and table alias "bg"
        // for the current warehouse. With an empty warehouse mParams is left unchanged.
        if (StringUtils.isNotEmpty(warehouse)) {
            FieldFilterParameter warehouseParam = new FieldFilterParameter();
            warehouseParam.setDisplayName(warehouse);
            warehouseParam.setName("warehouse");
            FieldFilter warehoseFieldFilter = new FieldFilter();
            warehoseFieldFilter.setValue(warehouse);
            warehoseFieldFilter.setField("warehouse");
            warehoseFieldFilter.setOperator(FieldFilter.Operator.eq);
            warehoseFieldFilter.setIsSubquery(false);
            warehoseFieldFilter.setTableAlias("bg");
            warehouseParam.setFieldFilters(new FieldFilter[]{warehoseFieldFilter});
            mParams = new FieldFilterParameter[1];
            mParams[0] = warehouseParam;
        }
    }

    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

        @Override //下拉刷新
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // In cart mode pulling only redisplays the local list and stops the indicator;
            // otherwise it reloads page 0 under a loading dialog.
            if (inCartMode) {
                goodsStockAdapter.notifyDataSetChanged(goodsStockVos);
                goodsListView.onRefreshComplete();
            } else {
                showLoading();
                loadingData(0);
            }
        }

        @Override //上拉加载
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pull-up in cart mode stops the indicator without loading. Otherwise it requests the
            // next page, guarded in loadingData against a duplicate request.
            if (inCartMode) {
                goodsStockAdapter.notifyDataSetChanged(goodsStockVos);
                goodsListView.onRefreshComplete();
            } else {
                loadingData(page);
            }
        }
    };

}
