/*
 * Shows warehouse stock as a paged list in one of two modes: one row per goods item, or one row
 * per goods category. reloadData sends each request to loadingData for goods or to
 * loadCategoryData for categories. Both loaders share the page and loadingPage counters, the
 * orders array set by the order buttons, and the adapter. In goods mode, swiping a row opens a
 * dialog that splits the stock into unit quantities, and OK sends a CorrectGoodsStockAsyncTask. In
 * category mode, tapping a row drills into that category; a category with no sub-rows opens a new
 * goods-mode instance of this screen filtered to it. onCreate must set warehouse, filters and
 * permission flags before initViews starts the first load.
 */
package ue.ykx.other.goods;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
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
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.CorrectGoodsStockAsyncTask;
import ue.core.bas.asynctask.LoadGoodsCategoryStockFieldFilterParameterListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsStockFieldFilterParameterListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsStockListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsStockListAsyncTaskResult;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsStockVo;
import ue.core.bas.vo.GoodsVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.NewTreeScreenFragment;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

/**
 * 商品库存界面
 */
public class GoodsStockListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created on the first tap of the order button and reused after that; it toggles
     * orderLayoutView over the list.
     */
    private OrderViewAnimation orderViewAnimation;
    private View orderLayoutView;
    /**
     * Current search text from SearchKeyWordListener; it stays null until the user types, and both
     * loaders pass it unchanged.
     */
    private String keyWord;
    private PullToRefreshSwipeMenuListView listView;
    /**
     * Rows for the current mode: a page-0 result replaces the contents and a later page is
     * appended.
     */
    private CommonAdapter<GoodsStockVo> stockAdapter;

    private TextView txtTitleSmall;
    /**
     * Category drilled into in category mode; null means the top level. After a leaf opens a goods
     * screen, it is cut back by its last two characters.
     */
    private String categoryCode;
    private String categoryName;
    /**
     * Index of the next page to request: it is set to 1 after page 0 loads and grows by one after
     * every later page, even an empty one.
     */
    private int page;
    /**
     * Page index of the later-page request still waiting for its result, or -1 when none is.
     */
    private int loadingPage = -1;

    /**
     * The order button now highlighted; it is switched off when another button is picked or the
     * buttons are reset.
     */
    private OrderButton currentOrderButton;
    private OrderButton goodsNameOrderButton;
    /**
     * Sort passed to the next load request, chosen from the mode and the checked state of the
     * pressed order button.
     */
    private FieldOrder[] orders;

    private TextView qtyTotalView;
    private TextView qtyTotalMoneyView;

    /**
     * The "type" intent extra; any non-blank value starts the screen in category mode.
     */
    private String listType;
    /**
     * Name of the filtered warehouse, or the R.string.all text when there is none. Stock may only
     * be adjusted when this is a concrete warehouse, and it is shown in brackets as the small
     * title.
     */
    private String warehouse;
    private boolean goodsMode = true;// true 为商品模式，false 为分类模式

    //弹窗数据
    private Dialog dialog;
    private TextView nameView;
    private TextView specView;
    private TextView barcodeView;
    private TextView barcodeLabelView;
    private EditText bigNumEdit;
    private EditText centerNumEdit;
    private EditText smallNumEdit;
    private TextView bigUnitView;
    private TextView centerUnitView;
    private TextView smallUnitView;
    private Button cancelButton;
    private Button okButton;
    /**
     * Set from the swiped row when the adjust dialog opens, and read by adjustGoodsStock when OK
     * is pressed.
     */
    private String selectedGoodsId;
    private String selectedGoodsStockId;
    /**
     * Read from the "user" preferences; when true, the spec is appended after the row name.
     */
    private boolean showGoodsFormat;
    /**
     * Cleared in onCreate when the role permission list holds the costPrice code; the money rows
     * are then made INVISIBLE, not removed.
     */
    private boolean showMoney = true;
    /**
     * Cleared in onCreate when the role permission list holds the stockCorrect code; the swipe
     * item turns gray and tapping it only shows a toast.
     */
    private boolean stockCorrectable = true;

    /**
     * Created in initEditText, so any click or item handler that calls cancelEdit depends on
     * initViews having run.
     */
    private EditStatusManager editStatusManager;
    //权限验证数据
    private List<RoleAppPermission> rolePermissions;
    /**
     * Switches between goods and category mode; its label always names the mode the user would
     * switch to.
     */
    private TextView rightTextView;

    private ScreenManager screenManager;
    /**
     * Goods-mode filters, built by initData from the intent or replaced by the goods screen
     * fragment; null sends no filters.
     */
    private FieldFilterParameter[] mParams;
    /**
     * The "load_type" intent extra; only "category_stock" makes onCreate build filters from the
     * intent.
     */
    private String mType;
    /**
     * Category-mode filters from the category screen fragment; they are cleared when the user goes
     * back to the top category level.
     */
    private FieldFilterParameter[] categoryParams;

    /**
     * Covers the list with an error message and a retry click; each successful load hides it.
     */
    private LoadErrorViewManager loadErrorViewManager;

    /**
     * Adds a single "adjust" item per row, and only in goods mode; category rows get an empty
     * menu. Without the permission the item stays but turns gray.
     */
    public SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu, int xmlTag) {
            if (goodsMode) {
                SwipeMenuItem thirdItem = new SwipeMenuItem(getApplicationContext());
                if (stockCorrectable) {
                    thirdItem.setBackground(R.color.main_color);
                } else {
                    thirdItem.setBackground(R.color.selected_gray);
                }
                thirdItem.setWidth(ScreenInfo.dpCpx(88));
                thirdItem.setTitle(R.string.adjust);
                thirdItem.setTitleSize(16);
                thirdItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(thirdItem);
            }
        }
    };
    /**
     * Opens the stock adjust dialog for the swiped row, or shows a toast when the permission is
     * missing or no single warehouse is selected.
     */
    SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            if (stockCorrectable) {
                // The correction task is sent for one warehouse, so both an empty warehouse and
                // the "all" text are refused.
                if (StringUtils.isNotEmpty(warehouse) && !warehouse.equals(getResources().getString(R.string.all))) {
                    dialog = new AlertDialog.Builder(GoodsStockListActivity.this).create();
                    // The dialog is shown before its window is changed. Clearing these two flags
                    // lets the EditTexts later put into the AlertDialog window take focus and
                    // keyboard input.
                    dialog.show();
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    dialog.setCanceledOnTouchOutside(true);
                    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                    dialog.getWindow().setAttributes(params);
                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams localLayoutParams = window.getAttributes();
                    // The dialog is 90% of the screen width; for example, a screen 1080 px wide
                    // gives 972 px.
                    localLayoutParams.width = (int) (ScreenInfo.WIDTH * 0.9);
                    window.setAttributes(localLayoutParams);
                    window.setGravity(Gravity.CENTER);
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    // The content view replaces the AlertDialog's default layout, so every view
                    // below is looked up on this window.
                    window.setContentView(R.layout.item_goods_stock_adjust);
                    window.setBackgroundDrawableResource(R.drawable.frame);
                    nameView = (TextView) window.findViewById(R.id.txt_name);
                    barcodeLabelView = (TextView) window.findViewById(R.id.tv_barcode);
                    barcodeView = (TextView) window.findViewById(R.id.txt_barcode);
                    specView = (TextView) window.findViewById(R.id.txt_spec);
                    bigNumEdit = (EditText) window.findViewById(R.id.et_big_num);
                    centerNumEdit = (EditText) window.findViewById(R.id.et_center_num);
                    smallNumEdit = (EditText) window.findViewById(R.id.et_small_num);
                    bigUnitView = (TextView) window.findViewById(R.id.txt_big_unit);
                    centerUnitView = (TextView) window.findViewById(R.id.txt_center_unit);
                    smallUnitView = (TextView) window.findViewById(R.id.txt_small_unit);
                    //设置文本输入限制
                    FieldLengthLimit.setPriceInput(bigNumEdit, FieldLengthLimit.UNIT_PRICE_SCALE);
                    FieldLengthLimit.setPriceInput(centerNumEdit, FieldLengthLimit.UNIT_PRICE_SCALE);
                    FieldLengthLimit.setPriceInput(smallNumEdit, FieldLengthLimit.UNIT_PRICE_SCALE);
                    // Each of the three one-shot timers asks for the soft keyboard on its own
                    // field after 200 ms, then cancels its own Timer inside run so the timer
                    // thread ends.
                    final Timer bigTimer = new Timer();
                    bigTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            InputMethodManager inputManager = (InputMethodManager) bigNumEdit.getContext()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(bigNumEdit, 0);
                            bigTimer.cancel();
                        }
                    }, 200);
                    final Timer centerTimer = new Timer();
                    centerTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            InputMethodManager inputManager = (InputMethodManager) centerNumEdit.getContext()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(centerNumEdit, 0);
                            centerTimer.cancel();
                        }
                    }, 200);
                    final Timer smallTimer = new Timer();
                    smallTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            InputMethodManager inputManager = (InputMethodManager) smallNumEdit.getContext()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(smallNumEdit, 0);
                            smallTimer.cancel();
                        }
                    }, 200);
                    // The position from the swipe list indexes the adapter directly.
                    GoodsStockVo goodsStockVo = stockAdapter.getItem(position);
                    nameView.setText(goodsStockVo.getName());
                    // The barcode is preferred and the code is the fallback. When both are empty,
                    // the label and value keep what the layout sets.
                    if (StringUtils.isNotEmpty(goodsStockVo.getBarcode())) {
                        barcodeLabelView.setText(R.string.barcode_colon);
                        barcodeView.setText(goodsStockVo.getBarcode());
                    } else if (StringUtils.isNotEmpty(goodsStockVo.getCode())) {
                        barcodeLabelView.setText(R.string.code_colon);
                        barcodeView.setText(goodsStockVo.getCode());
                    }
                    specView.setText(ObjectUtils.toString(goodsStockVo.getSpec()));
                    bigUnitView.setText(ObjectUtils.toString(goodsStockVo.getLuUnit()));
                    centerUnitView.setText(ObjectUtils.toString(goodsStockVo.getMidUnit()));
                    smallUnitView.setText(ObjectUtils.toString(goodsStockVo.getUnit()));
                    // Fills the three quantity fields and shows only the unit rows that fit the
                    // row's sale mode.
                    fillAdjustFields(goodsStockVo, window);
                    selectedGoodsId = goodsStockVo.getGoodsId();
                    selectedGoodsStockId = goodsStockVo.getGoodsStockId();
                    cancelButton = (Button) window.findViewById(R.id.btn_cancel);
                    okButton = (Button) window.findViewById(R.id.btn_ok);
                    // Both buttons route to this activity's onClick, which tells them apart by
                    // their btn_cancel and btn_ok ids.
                    cancelButton.setOnClickListener(GoodsStockListActivity.this);
                    okButton.setOnClickListener(GoodsStockListActivity.this);
                } else {
                    ToastUtils.showLong(R.string.toast_not_select_warehouse);
                }
            } else {
                ToastUtils.showLong("您没有调整商品库存的权限，如需使用请联系后勤人员。");
            }
            // Returning false lets the swipe list close the opened menu.
            return false;
        }
    };

    /**
     * In goods mode a tap shows a goods info dialog; in category mode it drills into the tapped
     * category and reloads page 0.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            GoodsStockVo goodsStockVo = stockAdapter.getItem(i);
            if (goodsMode) {
                // Picks the barcode of the largest unit present. For example, an empty large-unit
                // barcode and a middle-unit barcode "A" gives "A"; when both are empty, the base
                // barcode is used.
                String barcode = "";
                if (goodsStockVo != null && StringUtils.isNotEmpty(goodsStockVo.getLuBarcode())) {
                    barcode = goodsStockVo.getLuBarcode();
                } else if (goodsStockVo != null && StringUtils.isNotEmpty(goodsStockVo.getMidBarcode())) {
                    barcode = goodsStockVo.getMidBarcode();
                } else {
                    barcode = goodsStockVo.getBarcode();
                }
                GoodsVo goodsVo = new GoodsVo();
                goodsVo.setName(goodsStockVo.getName());
                goodsVo.setSpec(goodsStockVo.getSpec());
                goodsVo.setCode(goodsStockVo.getCode());
                goodsVo.setBarcode(barcode);
                DialogUtils.showGoodsInfoDialog(GoodsStockListActivity.this, goodsVo);
            } else {
                categoryCode = goodsStockVo.getCategoryCode();
                categoryName = goodsStockVo.getCategoryName();
                // Drops any filter named "category" from the screen, so the drilled categoryCode
                // is not mixed with a category filter picked earlier.
                removeCategoryParam();
                reloadData(0);
            }
            // Whatever the mode, the search field leaves edit state after a row tap.
            editStatusManager.cancelEdit();
        }
    };

    /**
     * 调整商品库存
     */
    public void adjustGoodsStock() {
        // Commas are stripped because fillAdjustFields writes grouped numbers; for example,
        // "1,200" becomes 1200.
        BigDecimal big = NumberUtils.toBigDecimal(bigNumEdit.getText().toString().trim().replace(",", ""));
        BigDecimal center = NumberUtils.toBigDecimal(centerNumEdit.getText().toString().trim().replace(",", ""));
        BigDecimal small = NumberUtils.toBigDecimal(smallNumEdit.getText().toString().trim().replace(",", ""));
        CorrectGoodsStockAsyncTask correctGoodsStockAsyncTask = new CorrectGoodsStockAsyncTask(this, selectedGoodsId,
                warehouse, selectedGoodsStockId, big, center, small);
        correctGoodsStockAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<AsyncTaskResult>() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(GoodsStockListActivity.this, result, R.string
                                .update_success));
                        // Calls loadingData directly, bypassing reloadData, so the goods list
                        // always reloads from page 0 after a correction.
                        loadingData(0);
                        break;
                    default:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(GoodsStockListActivity.this, result, R.string
                                .db_error_update_fail));
                        break;
                }
                // Runs after both branches, so a failed update also closes the dialog.
                dialog.cancel();
                dismissLoading();
            }
        });
        correctGoodsStockAsyncTask.execute();
    }

    /**
     * Pulling down reloads page 0 with the loading indicator; pulling up asks for the next page
     * without it.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            reloadData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // reloadData drops the request if this page is already in flight, for example when the
            // last-item listener asked first.
            reloadData(page);
        }

    };

    /**
     * 更新汇总字段
     *
     * @param totalGoodsStockVo 汇总数据vo
     */
    private void updateTotals(GoodsStockVo totalGoodsStockVo) {
        if (totalGoodsStockVo != null) {
            String qtyStr = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(totalGoodsStockVo.getLuStockQty()) + "整 ";
            qtyStr += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(totalGoodsStockVo.getMidStockQty()) + "中 ";
            qtyStr += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(totalGoodsStockVo.getStockQty()) + "散 ";
            qtyTotalView.setText(ObjectUtils.toString(qtyStr));
            qtyTotalMoneyView.setText(NumberFormatUtils.formatToGroupThousandDecimal(totalGoodsStockVo.getMoney(), true, 4));
        }
    }

    /**
     * 填充调整窗口内容
     *
     * @param goodsStockVo 调整商品库存数据vo
     * @param window       弹窗
     */
    private void fillAdjustFields(GoodsStockVo goodsStockVo, Window window) {
        if (goodsStockVo != null) {
            BigDecimal luQty = goodsStockVo.getLuQty();
            if (Goods.SaleMode.threeUnitSales.equals(goodsStockVo.getSaleMode())) {
                // With no large-unit factor, everything goes into the small field. Row visibility
                // is left as the layout sets it, and the division below, which would fail on zero,
                // is skipped.
                if (!NumberUtils.isNotZero(luQty)) {
                    smallNumEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsStockVo.getStockQty()));
                } else {
                    BigDecimal[] firstDevideResult = goodsStockVo.getStockQty().divideAndRemainder(luQty);
                    // With no middle-unit factor, the middle field is set to 0 and the whole
                    // remainder goes into the small field.
                    if (NumberUtils.isNotZero(goodsStockVo.getMidQty())) {
                        BigDecimal[] secondDevideResult = firstDevideResult[1].divideAndRemainder(goodsStockVo.getMidQty());
                        bigNumEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(firstDevideResult[0]));
                        centerNumEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(secondDevideResult[0]));
                        smallNumEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(secondDevideResult[1]));
                    } else {
                        bigNumEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(firstDevideResult[0]));
                        centerNumEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(BigDecimal.ZERO));
                        smallNumEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(firstDevideResult[1]));
                    }
                    window.findViewById(R.id.tr_big).setVisibility(View.VISIBLE);
                    window.findViewById(R.id.tr_center).setVisibility(View.VISIBLE);
                    window.findViewById(R.id.tr_small).setVisibility(View.VISIBLE);
                }
            } else if (Goods.SaleMode.bulkSales.equals(goodsStockVo.getSaleMode())) {
                if (!NumberUtils.isNotZero(luQty)) {
                    smallNumEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsStockVo.getStockQty()));
                } else {
                    BigDecimal[] devideResult = goodsStockVo.getStockQty().divideAndRemainder(luQty);
                    bigNumEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(devideResult[0]));
                    smallNumEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(devideResult[1]));
                    window.findViewById(R.id.tr_big).setVisibility(View.VISIBLE);
                    window.findViewById(R.id.tr_center).setVisibility(View.GONE);
                    window.findViewById(R.id.tr_small).setVisibility(View.VISIBLE);
                }
            } else if (Goods.SaleMode.entireSales.equals(goodsStockVo.getSaleMode())) {
                bigNumEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsStockVo.getStockQty()));
                window.findViewById(R.id.tr_big).setVisibility(View.VISIBLE);
                window.findViewById(R.id.tr_center).setVisibility(View.GONE);
                window.findViewById(R.id.tr_small).setVisibility(View.GONE);
            } else {
                smallNumEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsStockVo.getStockQty()));
                window.findViewById(R.id.tr_big).setVisibility(View.GONE);
                window.findViewById(R.id.tr_center).setVisibility(View.GONE);
                window.findViewById(R.id.tr_small).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 加载顺序按钮选择时触发的操作
     *
     * @param orderButton 选择的按钮
     */
    private void onOrderButtonSelected(OrderButton orderButton) {
        int drawableResId;
        if (orderButton.isChecked()) {
            drawableResId = R.mipmap.arrow_desc;
            switch (orderButton.getId()) {
                case R.id.ob_stock:
                    if (goodsMode) {
                        orders = LoadGoodsStockListAsyncTask.qtyDescOrders;
                    } else {
                        orders = LoadGoodsStockListAsyncTask.qtyDescOrdersForGoodsCategory;
                    }
                    break;
                case R.id.ob_sale_qty:
                    if (goodsMode) {
                        orders = LoadGoodsStockListAsyncTask.availableQtyDescOrders;
                    } else {
                        orders = LoadGoodsStockListAsyncTask.moneyDescOrders;
                    }
                    break;
                case R.id.ob_goods_name:
                    if (goodsMode) {
                        orders = LoadGoodsStockListAsyncTask.goodsNameDescOrders;
                    }
                    break;
                default:
                    break;
            }
        } else {
            drawableResId = R.mipmap.arrow_asc;
            switch (orderButton.getId()) {
                case R.id.ob_stock:
                    if (goodsMode) {
                        orders = LoadGoodsStockListAsyncTask.qtyAscOrders;
                    } else {
                        orders = LoadGoodsStockListAsyncTask.qtyAscOrdersForGoodsCategory;
                    }
                    break;
                case R.id.ob_sale_qty:
                    if (goodsMode) {
                        orders = LoadGoodsStockListAsyncTask.availableQtyAscOrders;
                    } else {
                        orders = LoadGoodsStockListAsyncTask.moneyAscOrders;
                    }
                    break;
                case R.id.ob_goods_name:
                    if (goodsMode) {
                        orders = LoadGoodsStockListAsyncTask.goodsNameAscOrders;
                    }
                    break;
                default:
                    break;
            }
        }
        // Only one order button stays highlighted: the previous one is switched off when a
        // different one is picked.
        if (currentOrderButton != null && !currentOrderButton.equals(orderButton)) {
            currentOrderButton.orderSelectOff();
        }
        orderButton.orderSelectOn(drawableResId);
        currentOrderButton = orderButton;
        showLoading();
        reloadData(0);
    }

    /**
     * Formats money, and when the text contains the R.string.ten_thousand word, shrinks only its
     * last character to text_small size.
     */
    private SpannableStringBuilder formatMoneySpan(BigDecimal money) {
        String priceText = NumberFormatUtils.formatToSmartGroupThousandDecimal(money);
        SpannableStringBuilder moneySpan = new SpannableStringBuilder(priceText);
        if (priceText.contains(getString(R.string.ten_thousand))) {
            moneySpan.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)), moneySpan
                    .length() - 1, moneySpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return moneySpan;
    }

    /**
     * 加载分类数据
     *
     * @param pageIndex 页码
     */
    private void loadCategoryData(final int pageIndex) {
        LoadGoodsStockListAsyncTask task = new LoadGoodsStockListAsyncTask(this, pageIndex, keyWord, "goodsCategory", categoryCode, categoryParams, orders);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsStockListAsyncTaskResult>() {
            // The retry on the error view always restarts from page 0.
            private void showError(String msg) {
                loadErrorViewManager.show(msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadCategoryData(0);
                    }
                });
            }

            @Override
            public void action(LoadGoodsStockListAsyncTaskResult result) {
                // Clears the in-flight marker only when it still matches this page, so an older
                // response cannot unblock a newer request for another page.
                if (loadingPage == pageIndex) {
                    loadingPage = -1;
                }
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<GoodsStockVo> goodsStocks = result.getGoodsStockVos();
                            GoodsStockVo countGoodsStockVo = result.getCountGoodsStockVo();
                            // A drilled category that is empty on page 0 has no sub-rows. A
                            // goods-mode screen is opened for it, and categoryCode steps back to
                            // its parent code; for example, "0102" becomes "01", and a
                            // one-character code becomes null.
                            if (StringUtils.isNotEmpty(categoryCode) && CollectionUtils.isEmpty(goodsStocks)) {
                                if (pageIndex == 0) {
                                    page = 1;
                                    Bundle loadCategoryData = new Bundle();
                                    loadCategoryData.putString("load_type", "category_stock");
                                    loadCategoryData.putString("category_code", categoryCode);
                                    loadCategoryData.putString("category_name", categoryName);
                                    loadCategoryData.putString("warehouse", warehouse);
                                    startActivity(GoodsStockListActivity.class, loadCategoryData);
                                    if (StringUtils.isNotEmpty(categoryCode) && categoryCode.length() >= 2) {
                                        categoryCode = categoryCode.substring(0, categoryCode.length() - 2);
                                    } else {
                                        categoryCode = null;
                                    }
                                } else {
                                    ToastUtils.showShort(R.string.no_more_data);
                                    page++;
                                }
                                // The early return skips updateTotals and hiding the error view,
                                // but still ends the refresh and the loading indicator.
                                listView.onRefreshComplete();
                                dismissLoading();
                                return;
                            } else if (CollectionUtils.isEmpty(goodsStocks)) {
                                if (pageIndex == 0) {
                                    page = 1;
                                    ToastUtils.showShort(R.string.no_data);
                                    // Passing null to the adapter clears the list when page 0 has
                                    // no rows.
                                    stockAdapter.notifyDataSetChanged(null);
                                } else {
                                    ToastUtils.showShort(R.string.no_more_data);
                                    page++;
                                }
                            } else if (pageIndex == 0) {
                                // Page 0 replaces the list and sets page to 1; later pages append
                                // and advance page.
                                stockAdapter.notifyDataSetChanged(goodsStocks);
                                page = 1;
                            } else {
                                stockAdapter.addItems(goodsStocks);
                                page++;
                            }
                            updateTotals(countGoodsStockVo);
                            loadErrorViewManager.hide();
                            break;
                        default:
                            // Failure statuses go to AsyncTaskUtils, whose error callback puts the
                            // message on the error view.
                            AsyncTaskUtils.handleMessage(GoodsStockListActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String errorInfo) {
                                    showError(errorInfo);
                                }
                            });
                            break;
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(GoodsStockListActivity.this, result, R.string.loading_fail));
                    showError(AsyncTaskUtils.getMessageString(GoodsStockListActivity.this, result, R.string.loading_fail));
                }
                // Reached on every path except the drill-down return, so the pull animation and
                // loading indicator always end.
                listView.onRefreshComplete();
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * 重新加载整个界面的数据,切换商品和分类时调用
     *
     * @param pageIndex 页码
     */
    private void reloadData(int pageIndex) {
        if (pageIndex != 0 && pageIndex == loadingPage) {
            return;
        }
        loadingPage = pageIndex;
        if (goodsMode) {
            setTitle(R.string.title_goods_stock_details);
            loadingData(pageIndex);
        } else {
            setTitle(R.string.title_goods_category_details);
            loadCategoryData(pageIndex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * 设置按钮监听器
     */
    private void initClick() {
        setViewClickListener(R.id.iv_back, this);
        setViewClickListener(R.id.ob_order, this);
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.ob_stock, this);
        setViewClickListener(R.id.ob_sale_qty, this);
        setViewClickListener(R.id.tv_right, this);//切换
        setViewClickListener(R.id.ob_goods_name, this);
    }

    /**
     * 根据传入的分类和仓库设置筛选参数
     */
    private void initData() {
        String categoryCode = getIntent().getStringExtra("category_code");
        String warehouse = getIntent().getStringExtra("warehouse");
        this.warehouse = warehouse;
        FieldFilterParameter categoryParam = null;
        FieldFilterParameter warehouseParam = null;
        if (StringUtils.isNotEmpty(categoryCode)) {
            categoryParam = new FieldFilterParameter();
            categoryParam.setDisplayName(getIntent().getStringExtra("category_name"));
            // The category filter compares the category_name field with the category code from the
            // intent.
            categoryParam.setName("goods_category_name");
            FieldFilter fieldFilter = new FieldFilter();
            fieldFilter.setValue(categoryCode);
            fieldFilter.setField("category_name");
            fieldFilter.setOperator(FieldFilter.Operator.eq);
            fieldFilter.setIsSubquery(false);
            fieldFilter.setTableAlias("bg");
            categoryParam.setFieldFilters(new FieldFilter[]{fieldFilter});
        }
        // The "all" text counts as no warehouse filter, matching the rule in the swipe handler.
        if (StringUtils.isNotEmpty(warehouse) && !warehouse.equals(getString(R.string.all))) {
            warehouseParam = new FieldFilterParameter();
            warehouseParam.setDisplayName(warehouse);
            warehouseParam.setName("warehouse");
            FieldFilter fieldFilter = new FieldFilter();
            fieldFilter.setValue(warehouse);
            fieldFilter.setField("warehouse");
            fieldFilter.setOperator(FieldFilter.Operator.eq);
            fieldFilter.setIsSubquery(false);
            fieldFilter.setTableAlias("bg");
            warehouseParam.setFieldFilters(new FieldFilter[]{fieldFilter});
        }
        if (categoryParam != null && warehouseParam != null) {
            mParams = new FieldFilterParameter[]{warehouseParam, categoryParam};
        } else if (categoryParam != null) {
            mParams = new FieldFilterParameter[]{categoryParam};
        } else if (warehouseParam != null) {
            mParams = new FieldFilterParameter[]{warehouseParam};
        }
    }

    /**
     * 初始化EditText
     */
    private void initEditText() {
        EditText findEdit = (EditText) findViewById(R.id.et_find);
        findViewById(R.id.iv_scan).setVisibility(View.GONE);
        findEdit.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String newKeyWord) {
                // Every new keyword restarts the list of the current mode from page 0.
                keyWord = newKeyWord;
                reloadData(0);
            }
        });
        findEdit.setOnFocusChangeListener(new YkxFocusChangeListener());
        editStatusManager = new EditStatusManager(this, findEdit, listView, false);
    }

    /**
     * 初始化ListView
     */
    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_goods_stock_list);
        // stockAdapter must already exist, so initAdapter has to run before this method.
        listView.setAdapter(stockAdapter);
        listView.setShowBackTop(true);
        //设置刷新监听器
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(refreshListener);
        //设置侧滑菜单
        listView.setMenuCreator(mSwipeMenuCreator);
        listView.setOnMenuItemClickListener(menuItemClickListener);
        listView.setOnItemClickListener(itemClickListener);
        //设置滑动到列表底部的监听器
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                reloadData(page);
            }
        });
    }

    /**
     * 初始化排序布局
     */
    private void initOrderLayout() {
        orderLayoutView = findViewById(R.id.layout_order);
    }

    /**
     * 初始化适配器中的item数据
     */
    private void initAdapter() {
        stockAdapter = new CommonAdapter<GoodsStockVo>(this, R.layout.item_goods_stock_list) {
            @Override
            public void convert(int i, ViewHolder viewHolder, GoodsStockVo goodsStockVo) {
                // The default placeholder is set first, then the remote header image is requested,
                // keyed by goods id.
                viewHolder.setImageResource(R.id.iv_icon_goods, R.mipmap.icon_load_image_default);
                viewHolder.setImageUri(R.id.iv_icon_goods, "https://goods-images.example:443" + goodsStockVo.getHeaderImageUrl(), goodsStockVo.getGoodsId());
                if (goodsMode) {
                    viewHolder.setText(R.id.txt_goods_name, goodsStockVo.getName());
                    viewHolder.getView(R.id.iv_icon_goods).setVisibility(View.VISIBLE);//商品模式下显示图片，分类隐藏
                    viewHolder.getView(R.id.txt_goods_codes).setVisibility(View.GONE);
                } else {
                    // The category name ends with "/", and the spec may be appended after it when
                    // showGoodsFormat is on.
                    viewHolder.setText(R.id.txt_goods_name, goodsStockVo.getCategoryName() + "/");
                    viewHolder.setText(R.id.txt_goods_codes, ObjectUtils.toString(goodsStockVo.getCategoryCode()));
                    viewHolder.getView(R.id.iv_icon_goods).setVisibility(View.GONE);//分类模式下隐藏图片，显示分类编码
                    viewHolder.getView(R.id.txt_goods_codes).setVisibility(View.VISIBLE);
                }
                String spec = "";
                if (StringUtils.isNotEmpty(goodsStockVo.getSpec())) {
                    spec = "/" + goodsStockVo.getSpec();
                }
                if (showGoodsFormat) {
                    viewHolder.append(R.id.txt_goods_name, spec);
                } else {
                    viewHolder.append(R.id.txt_goods_name, "");
                }
                if (goodsMode) {
                    viewHolder.getView(R.id.txt_stock_rate).setVisibility(View.GONE);
                    viewHolder.getView(R.id.tv_stock_rate).setVisibility(View.GONE);
                    viewHolder.getView(R.id.txt_goods_barcode).setVisibility(View.VISIBLE);
                    // Shows the barcode. Without one it shows the code in brackets, for example
                    // "[A01]"; with neither, it shows the bare code text.
                    if (StringUtils.isNotEmpty(goodsStockVo.getBarcode())) {
                        viewHolder.setText(R.id.txt_goods_barcode, goodsStockVo.getBarcode());
                    } else if (StringUtils.isEmpty(goodsStockVo.getBarcode()) && StringUtils.isNotEmpty(goodsStockVo.getCode())) {
                        viewHolder.setText(R.id.txt_goods_barcode, "[" + ObjectUtils.toString(goodsStockVo.getCode()) + "]");
                    } else {
                        viewHolder.setText(R.id.txt_goods_barcode, ObjectUtils.toString(goodsStockVo.getCode()));
                    }
                    viewHolder.getView(R.id.layout_bottom).setVisibility(View.VISIBLE);
                    viewHolder.getView(R.id.layout_bottom1).setVisibility(View.GONE);
                    viewHolder.setText(R.id.tv_qty, getString(R.string.qty_colon));
                    viewHolder.setText(R.id.txt_goods_stock, OrderUtils.getQtyUnitText(goodsStockVo.getSaleMode(), goodsStockVo
                            .getStockQty(), goodsStockVo.getLuQty(), goodsStockVo.getMidQty(), goodsStockVo.getLuUnit(), goodsStockVo
                            .getMidUnit(), goodsStockVo.getUnit()));
                    // The money is followed by "/", then the stock-rate percentage in the next
                    // view.
                    viewHolder.setText(R.id.txt_goods_stock_money, formatMoneySpan(goodsStockVo.getMoney()).append("/"));
                    viewHolder.setText(R.id.txt_stock_rate_l, NumberFormatUtils.formatToGroupDecimal(goodsStockVo.getStockRate()) + "%");
                    viewHolder.setText(R.id.txt_sale_qty, OrderUtils.getQtyUnitText(goodsStockVo.getSaleMode(), goodsStockVo
                            .getAvailableQty(), goodsStockVo.getLuQty(), goodsStockVo.getMidQty(), goodsStockVo.getLuUnit(), goodsStockVo
                            .getMidUnit(), goodsStockVo.getUnit()));
                    viewHolder.getView(R.id.tr_qty_money).setVisibility(View.GONE);
                    // INVISIBLE, not GONE, so rows keep the same height whether money is shown or
                    // not.
                    if (showMoney) {
                        viewHolder.getView(R.id.tr_qty_money1).setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.getView(R.id.tr_qty_money1).setVisibility(View.INVISIBLE);
                    }
                } else {
                    viewHolder.getView(R.id.txt_stock_rate).setVisibility(View.VISIBLE);
                    viewHolder.getView(R.id.tv_stock_rate).setVisibility(View.VISIBLE);
                    viewHolder.setText(R.id.txt_stock_rate, NumberFormatUtils.formatToGroupDecimal(goodsStockVo.getStockRate()) +
                            "%");//库存占比
                    viewHolder.getView(R.id.txt_goods_barcode).setVisibility(View.GONE);
                    viewHolder.setText(R.id.tv_qty, getString(R.string.basic_num_colon));
                    viewHolder.setText(R.id.txt_goods_stock, NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsStockVo.getStockQty
                            ()));
                    if (showMoney) {
                        viewHolder.getView(R.id.tr_qty_money).setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.getView(R.id.tr_qty_money).setVisibility(View.INVISIBLE);
                    }
                    viewHolder.setText(R.id.txt_brand_stock_money, formatMoneySpan(goodsStockVo.getMoney()));
                    viewHolder.getView(R.id.layout_bottom).setVisibility(View.GONE);
                    viewHolder.getView(R.id.layout_bottom1).setVisibility(View.VISIBLE);
                    viewHolder.setText(R.id.txt_whole_num, NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsStockVo
                            .getLuStockQty()));
                    // A null middle-unit count hides that row but keeps its space.
                    if (goodsStockVo.getMidStockQty() != null) {
                        viewHolder.setText(R.id.txt_center_num, NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsStockVo
                                .getMidStockQty()));
                        viewHolder.getView(R.id.tr_center_num).setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.getView(R.id.tr_center_num).setVisibility(View.INVISIBLE);
                    }
                    viewHolder.setText(R.id.txt_scattered_num, NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsStockVo
                            .getScatStockQty()));

                }

            }

        };
    }

    /**
     * 初始化排序按钮的数据
     */
    private void initOrderButtons() {
        OrderButton obStock = (OrderButton) findViewById(R.id.ob_stock);
        OrderButton obSaleQty = (OrderButton) findViewById(R.id.ob_sale_qty);
        goodsNameOrderButton = (OrderButton) findViewById(R.id.ob_goods_name);
        if (goodsMode) {
            orders = LoadGoodsStockListAsyncTask.qtyDescOrders;
            obSaleQty.setText(R.string.sale_qty);
            goodsNameOrderButton.setText(R.string.goods_name);
            goodsNameOrderButton.setVisibility(View.VISIBLE);
        } else {
            orders = LoadGoodsStockListAsyncTask.qtyDescOrdersForGoodsCategory;
            obSaleQty.setText(R.string.money_colon);
            goodsNameOrderButton.setVisibility(View.GONE);
        }
        if (currentOrderButton != null && !currentOrderButton.equals(obStock)) {
            currentOrderButton.orderSelectOff();
        }
        obStock.orderSelectOn(R.mipmap.arrow_desc);
        // Marked checked so the state matches the descending arrow, as in onOrderButtonSelected.
        obStock.setChecked(true);
        currentOrderButton = obStock;
    }

    /**
     * 加载商品数据（界面刚开始或切换时调用）
     *
     * @param pageIndex 页码
     */
    private void loadingData(final int pageIndex) {
        LoadGoodsStockListAsyncTask task;
        task = new LoadGoodsStockListAsyncTask(this, pageIndex, keyWord, "goods", GoodsSelectType.all, mParams, orders);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsStockListAsyncTaskResult>() {
            private void showError(String msg) {
                loadErrorViewManager.show(msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadingData(0);
                    }
                });
            }

            @Override
            public void action(LoadGoodsStockListAsyncTaskResult result) {
                if (loadingPage == pageIndex) {
                    loadingPage = -1;
                }
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<GoodsStockVo> goodsStocks = result.getGoodsStockVos();
                            GoodsStockVo countGoodsStockVo = result.getCountGoodsStockVo();
                            if (CollectionUtils.isEmpty(goodsStocks)) {
                                if (pageIndex == 0) {
                                    page = 1;
                                    ToastUtils.showShort(R.string.no_data);
                                    //当没有数据的时候清空ListView
                                    stockAdapter.notifyDataSetChanged(null);
                                } else {
                                    ToastUtils.showShort(R.string.no_more_data);
                                    page++;
                                }
                            } else {
                                if (pageIndex == 0) {
                                    stockAdapter.notifyDataSetChanged(goodsStocks);
                                    page = 1;
                                } else {
                                    stockAdapter.addItems(goodsStocks);
                                    page++;
                                }
                            }
                            updateTotals(countGoodsStockVo);
                            loadErrorViewManager.hide();
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(GoodsStockListActivity.this, result, 6, new AsyncTaskUtils
                                    .ErrorCallback() {
                                @Override
                                public void loadError(String errorInfo) {
                                    showError(errorInfo);
                                }
                            });
                            break;
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(GoodsStockListActivity.this, result, R.string.loading_fail));
                    showError(AsyncTaskUtils.getMessageString(GoodsStockListActivity.this, result, R.string.loading_fail));
                }
                listView.onRefreshComplete();
                dismissLoading();
            }
        });
        task.execute();
    }

    public void initViews() {
        rightTextView = ((TextView) findViewById(R.id.tv_right));
        rightTextView.setVisibility(View.VISIBLE);
        listType = getIntent().getStringExtra("type");
        if (StringUtils.isNotBlank(listType)) {
            setTitle(R.string.title_goods_category_details);
            rightTextView.setText(R.string.stock_details);
            goodsMode = false;
        } else {
            setTitle(R.string.title_goods_stock_details);
            rightTextView.setText(R.string.category_stock);
        }
        screenManager = new ScreenManager(this);
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.lv_goods_stock_list));
        findViewById(R.id.iv_add).setVisibility(View.GONE);
        //当前仓库名
        txtTitleSmall = (TextView) findViewById(R.id.txt_title_small);
        txtTitleSmall.setVisibility(View.VISIBLE);
        // warehouse was set in onCreate, either to the "all" text or to the intent's warehouse
        // extra.
        txtTitleSmall.setText("(" + warehouse + ")");

        showGoodsFormat = SharedPreferencesUtils.getBoolean(GoodsStockListActivity.this, "user",
                "is_show_the_goods_format", false);
        //汇总对象
        qtyTotalView = (TextView) findViewById(R.id.txt_qty_total);
        qtyTotalMoneyView = (TextView) findViewById(R.id.txt_qty_total_money);
        initAdapter();
        showBackKey();//显示回退键
        initOrderButtons();
        initListView();
        initEditText();
        initOrderLayout();
        initClick();
        showLoading();
        if (StringUtils.isNotBlank(listType)) {
            loadCategoryData(0);
        } else {
            loadingData(0);
        }
    }

    /**
     * warehouse defaults to the "all" text, and initData may replace it with the intent value.
     * Permission flags are then cleared from the role list, and only after that does initViews
     * build the UI and start loading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceSate) {
        super.onCreate(savedInstanceSate);
        setContentView(R.layout.activity_goods_stock_list);
        warehouse = getResources().getString(R.string.all);
        mType = getIntent().getStringExtra("load_type");
        if (StringUtils.isNotEmpty(mType)) {
            if (mType.equals("category_stock")) {
                initData();
            }
        }
        rolePermissions = PrincipalUtils.getRoleAppPermissionList();
        if (CollectionUtils.isNotEmpty(rolePermissions)) {
            for (RoleAppPermission rolePermission : rolePermissions) {
                // Each permission entry is checked against both codes, so the list can clear both
                // flags.
                if (rolePermission != null && rolePermission.getCode() != null && rolePermission.getCode().equals(RoleAppPermission.Code.costPrice)) {
                    showMoney = false;
                } else if (rolePermission != null && rolePermission.getCode() != null && rolePermission.getCode().equals(RoleAppPermission.Code
                        .stockCorrect)) {
                    stockCorrectable = false;
                }
            }
        }
        initViews();
    }


    @Override
    public void onClick(View v) {
        editStatusManager.cancelEdit();
        switch (v.getId()) {
            case R.id.btn_cancel://弹窗取消按钮
                dialog.cancel();
                break;
            case R.id.ob_order:
                if (orderViewAnimation == null) {
                    orderViewAnimation = new OrderViewAnimation(orderLayoutView, listView, (OrderButton) v);
                }
                orderViewAnimation.switchVisility();
                break;
            case R.id.iv_back:
                // In a drilled category, back returns to the top category level instead of
                // closing; onBackKey uses the same rule.
                if (goodsMode || StringUtils.isEmpty(categoryCode)) {
                    finish();
                } else {
                    categoryCode = null;
                    categoryParams = null;
                    loadCategoryData(0);
                }
                break;
            case R.id.btn_ok://弹窗确认按钮
                // The loading indicator shown here is dismissed in adjustGoodsStock's callback.
                showLoading(R.string.in_process_of_update);
                adjustGoodsStock();
                break;
            case R.id.ob_screen:
                // In goods mode, a changed screen result replaces mParams, a null result clears
                // it, and an unchanged result keeps it. Every callback still reloads page 0 and
                // recomputes warehouse.
                if (goodsMode) {
                    screenManager.showDemoFragment(LoadGoodsStockFieldFilterParameterListAsyncTask.class, mParams, "goods",
                            new NewTreeScreenFragment.ScreenCallbacks() {
                                @Override
                                public void callback(ScreenResult result) {
                                    if (result != null && !screenManager.compare(result.getParams(), mParams)) {
                                        mParams = result.getParams();
                                    } else if (result == null) {
                                        mParams = null;
                                    }
                                    showLoading();
                                    reloadData(0);
                                    //获取当前仓库名
                                    warehouse = getResources().getString(R.string.all);
                                    // Takes the value of the first filter named "warehouse" whose
                                    // first field is "warehouse" with a non-empty value; with no
                                    // such filter, warehouse stays the "all" text.
                                    if (mParams != null && mParams.length > 0) {
                                        for (int i = 0, length = mParams.length; i < length; i++) {
                                            if ("warehouse".equals(mParams[i].getName()) && mParams[i].getFieldFilters() != null && mParams[i].getFieldFilters().length > 0 && StringUtils
                                                    .isNotEmpty(mParams[i].getFieldFilters()[0].getField()) && mParams[i].getFieldFilters()[0].getField().equals("warehouse") && StringUtils.isNotEmpty(mParams[i].getFieldFilters()[0].getValue().toString())) {
                                                warehouse = mParams[i].getFieldFilters()[0].getValue().toString();
                                                break;
                                            }
                                        }
                                    } else {
                                        warehouse = getResources().getString(R.string.all);
                                    }
                                    txtTitleSmall.setText("(" + warehouse + ")");
                                }
                            });
                } else {
                    // In category mode, only a changed, non-null result resets the drilled
                    // category, replaces the filters, reloads and recomputes warehouse. A null or
                    // unchanged result does nothing.
                    screenManager.show(LoadGoodsCategoryStockFieldFilterParameterListAsyncTask.class, categoryParams,
                            new ScreenFragment.ScreenCallback() {
                                @Override
                                public void callback(ScreenResult result) {
                                    if (result != null && !screenManager.compare(result.getParams(), categoryParams)) {
                                        categoryParams = result.getParams();
                                        categoryCode = null;
                                        showLoading();
                                        reloadData(0);
                                        warehouse = getResources().getString(R.string.all);
                                        if (categoryParams != null && categoryParams.length > 0) {
                                            for (int i = 0, length = categoryParams.length; i < length; i++) {
                                                if ("warehouse".equals(categoryParams[i].getName()) && categoryParams[i].getFieldFilters() != null && categoryParams[i].getFieldFilters().length > 0 && StringUtils
                                                        .isNotEmpty(categoryParams[i].getFieldFilters()[0].getField()) && categoryParams[i].getFieldFilters()[0].getField().equals("warehouse") && StringUtils.isNotEmpty(categoryParams[i].getFieldFilters()[0].getValue().toString())) {
                                                    warehouse = categoryParams[i].getFieldFilters()[0].getValue().toString();
                                                    break;
                                                }
                                            }
                                        } else {
                                            warehouse = getResources().getString(R.string.all);
                                        }
                                        txtTitleSmall.setText("(" + warehouse + ")");
                                    }
                                }
                            });
                }

                break;
            // Flips the mode, clears the drilled category, resets sorting for the new mode and
            // reloads page 0. reloadData then sets the matching title.
            case R.id.tv_right:
                categoryCode = null;
                if (goodsMode) {
                    rightTextView.setText(R.string.stock_details);
                    goodsMode = false;
                    initOrderButtons();
                } else {
                    rightTextView.setText(R.string.category_stock);
                    goodsMode = true;
                    initOrderButtons();
                }
                initOrderButtons();
                reloadData(0);
                break;
            default:
                if (v instanceof OrderButton) {
                    onOrderButtonSelected((OrderButton) v);
                }
                break;
        }
    }

    /**
     * 删除分类筛选参数
     */
    private void removeCategoryParam() {
        if (categoryParams != null && categoryParams.length > 0) {
            FieldFilterParameter[] newParams = new FieldFilterParameter[categoryParams.length];
            for (int i = 0, length = categoryParams.length; i < length; i++) {
                if ("category".equals(categoryParams[i].getName())) {
                    newParams = new FieldFilterParameter[categoryParams.length - 1];
                    break;
                }
            }
            int n = 0;
            for (int i = 0, length = categoryParams.length; i < length; i++) {
                if (!"category".equals(categoryParams[i].getName())) {
                    newParams[n] = categoryParams[i];
                    n++;
                }
            }
            categoryParams = newParams;
        }
    }

    @Override
    public void onBackKey() {
        if (goodsMode || StringUtils.isEmpty(categoryCode)) {
            finish();
        } else {
            categoryCode = null;
            categoryParams = null;
            loadCategoryData(0);
        }
    }
}
