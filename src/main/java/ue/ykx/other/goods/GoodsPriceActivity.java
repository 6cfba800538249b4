package ue.ykx.other.goods;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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

import ue.core.bas.asynctask.LoadGoodsFieldFilterParameterListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsNegotiatedPriceListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsPriceCategoryListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsPriceListAsyncTask;
import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.SaveOrUpdateGoodsNegotiatedPriceAsyncTask;
import ue.core.bas.asynctask.UpdateGoodsPriceAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsPriceCategoryListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsPriceListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.GoodsNegotiatedPrice;
import ue.core.bas.entity.GoodsPrice;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.GoodsPriceVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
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
import ue.ykx.customer.SelectCustomerFragment;
import ue.ykx.screen.NewTreeScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.NavigationManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.SelectCustomerManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.util.YkxTextWatcher;
import ue.ykx.view.OrderButton;

public class GoodsPriceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * When true, typing into one dialog price field recomputes the other two from the item's
     * quantities. It stays false until loadSetting reads the priceChangeByluQty setting, and a
     * missing setting or value also leaves it false.
     */
    private boolean priceChangeByLuQty = false;//关联数量默认否

    /**
     * Taken from the "price" intent extra. Only its emptiness is checked: it decides whether
     * loadPriceCategory restores the saved category or uses the caller's extras.
     */
    private String mType;
    private Dialog dialog;
    private EditText smallPriceEdit;
    private EditText centerPriceEdit;
    private EditText bigPriceEdit;
    private Button okButton;
    private Button cancelButton;
    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<GoodsPriceVo> adapter;

    /**
     * Start value for the next later-page request. Any page-0 load resets it to 1, and each
     * appended page raises it by the callback's pageStep.
     */
    private int page;
    /**
     * Start value of the later-page request still waiting for its result, or -1 when none is.
     */
    private int loadingPage = -1;

    private LoadErrorViewManager loadErrorView;
    private GoodsPriceCategoryManager priceCategoryManager;
    /**
     * Category names from the category task, with the negotiated-price name appended when it is
     * missing. This list is handed to the category picker.
     */
    private List<String> priceCategories;
    /**
     * The row item being edited in the dialog. The price watchers write typed values straight into
     * this object, and the OK button sends it to the save task.
     */
    private GoodsPriceVo editingPrice;
    private String editGoodsPriceId;
    private String goodsId;
    /**
     * Category used for standard price loads and saves. Null or empty means negotiated-price mode,
     * where loads and saves use customerId instead; typeLoadingData and the OK button both branch
     * on this.
     */
    private String goodsPriceCategoryName;
    private SelectCustomerManager customerManager;
    private View orderLayout;
    private OrderViewAnimation orderAnimation;
    private OrderButton selectedOrderButton;
    /**
     * Current sort order passed to both loading tasks. It comes from LoadGoodsPriceListAsyncTask
     * or LoadGoodsNegotiatedPriceListAsyncTask depending on the mode, because each task class
     * keeps its own order arrays, and it is swapped when the mode changes.
     */
    private FieldOrder[] orderArray;
    private String searchKeyWord;
    private String customerId;
    private String customerName;
    private TextView customerNameText;
    private EditStatusManager editStatusManager;
    private ScreenManager screenManager;
    /**
     * Filter parameters returned by the screen fragment and passed to every load; null means no
     * filter.
     */
    private FieldFilterParameter[] mParams;
    private OrderButton screenButton;
    private TextView nameText;
    private TextView dialogPriceCategoryText;
    private Drawable arrowDrawable;
    private TextView priceCategoryText;
    /**
     * Read from the "goodsPriceCategory" intent extra and consulted only when mType is non-empty.
     */
    private String extraPriceCategory;// 前页传来的实际单价类型
    /**
     * Guard for the price watchers. While it is true, text set by code is ignored, so only user
     * typing triggers zeroing or linking. It starts true and is cleared once the dialog fields are
     * filled.
     */
    private boolean priceFieldsInitializing = true;

    /**
     * Recomputes the other two dialog prices from the one just edited, and only while
     * priceChangeByLuQty is on and the needed quantity is positive. For the big field, price =
     * LuPrice / LuQty and then MidPrice = price × MidQty. For example, LuPrice 120 with LuQty 12
     * and MidQty 6 gives price 10 and MidPrice 60. The center field divides by MidQty and then
     * multiplies by LuQty; the small field multiplies out both larger prices.
     */
    private void linkPrices(EditText editText) {
        // No dialog has been opened yet, so there is no item to write to.
        if(editingPrice==null){
            return;
        }
        // The watchers skip the text set below, so linked fields do not relink in turn.
        priceFieldsInitializing = true;
        switch (editText.getId()) {
            case R.id.et_selling_price_big:
                // isNotZero together with compareTo == 1 requires a strictly positive quantity, so
                // this division never runs with a zero divisor; a zero or negative LuQty leaves
                // the small price unchanged.
                if(priceChangeByLuQty && editingPrice != null && NumberUtils.isNotZero(editingPrice.getLuQty()) && editingPrice.getLuQty().compareTo(BigDecimal.ZERO) == 1){
                    BigDecimal smallPrice = NumberUtils.divide(editingPrice.getLuPrice(),editingPrice.getLuQty());
                    editingPrice.setPrice(smallPrice);
                    smallPriceEdit.setText(NumberFormatUtils.formatToDecimal(smallPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                    /** 大额除以大件数量，得小额 */
                }
                // Runs after the block above so it multiplies the freshly derived small price. If
                // LuQty was not positive, it multiplies the item's existing small price instead.
                if(priceChangeByLuQty && editingPrice != null && NumberUtils.isNotZero(editingPrice.getMidQty()) && editingPrice.getMidQty().compareTo(BigDecimal.ZERO) == 1){
                     /** 小额乘以中件数量得中额*/
                    BigDecimal centerPrice = NumberUtils.multiply(editingPrice.getPrice(),editingPrice.getMidQty());
                    editingPrice.setMidPrice(centerPrice);
                    centerPriceEdit.setText(NumberFormatUtils.formatToDecimal(centerPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                    /** 小额乘以中件数量得中额*/
                }
                break;
            case R.id.et_selling_price_center://用户在中额上写入
                // For example, MidPrice 60 with MidQty 6 gives price 10, and with LuQty 12 the
                // next block then sets LuPrice to 120.
                if(priceChangeByLuQty && editingPrice != null && NumberUtils.isNotZero(editingPrice.getMidQty()) && editingPrice.getMidQty().compareTo(BigDecimal.ZERO) == 1){
                /** 中额除以中件数量，得小额*/
                BigDecimal smallPrice = NumberUtils.divide(editingPrice.getMidPrice(),editingPrice.getMidQty());
                editingPrice.setPrice(smallPrice);
                smallPriceEdit.setText(NumberFormatUtils.formatToDecimal(smallPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                /** 中额除以中件数量，得小额*/ }
                // Uses the small price just derived from the mid field, or the existing one if
                // MidQty was not positive.
                if(priceChangeByLuQty && editingPrice != null && NumberUtils.isNotZero(editingPrice.getLuQty()) && editingPrice.getLuQty().compareTo(BigDecimal.ZERO) == 1){
                /** 小额乘以大件数量得大额*/
                BigDecimal bigPrice = NumberUtils.multiply(editingPrice.getPrice(),editingPrice.getLuQty());
                editingPrice.setLuPrice(bigPrice);
                bigPriceEdit.setText(NumberFormatUtils.formatToDecimal(bigPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                /** 小额乘以大件数量得大额*/ }
                break;
            case R.id.et_selling_price_small://用户在小额上写入
                // Both larger prices scale from the typed small price. For example, price 2.5 with
                // LuQty 24 and MidQty 4 gives LuPrice 60 and MidPrice 10.
                if(priceChangeByLuQty && editingPrice != null && NumberUtils.isNotZero(editingPrice.getLuQty()) && editingPrice.getLuQty().compareTo(BigDecimal.ZERO) == 1){
                /** 小额乘以大件数量得大额*/
                BigDecimal bigPrice = NumberUtils.multiply(editingPrice.getPrice(),editingPrice.getLuQty());
                editingPrice.setLuPrice(bigPrice);
                bigPriceEdit.setText(NumberFormatUtils.formatToDecimal(bigPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                /** 小额乘以大件数量得大额*/
                }
                if(priceChangeByLuQty && editingPrice != null && NumberUtils.isNotZero(editingPrice.getMidQty()) && editingPrice.getMidQty().compareTo(BigDecimal.ZERO) == 1){
                     /** 小额乘以中件数量得中额*/
                BigDecimal centerPrice = NumberUtils.multiply(editingPrice.getPrice(),editingPrice.getMidQty());
                editingPrice.setMidPrice(centerPrice);
                centerPriceEdit.setText(NumberFormatUtils.formatToDecimal(centerPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                /** 小额乘以中件数量得中额*/  }
                break;
            default:
                break;
        }
        // Cleared even when no case matched, so the next keystroke is handled again.
        priceFieldsInitializing = false;
    }

    /**
     * Fetches one setting asynchronously behind a loading indicator. Only the priceChangeByluQty
     * code is acted on; other codes are fetched and ignored. The indicator is dismissed on every
     * path through the callback.
     */
    private void loadSetting(Setting.Code code) {
        showLoading(R.string.load_setting_detail);
        LoadSettingDetailAsyncTask task = new LoadSettingDetailAsyncTask(this, code);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            Setting setting = result.getSetting();
                            if (setting != null) {
                                switch (code) {
                                    case priceChangeByluQty:
                                        // Falls back to false when the setting carries no boolean
                                        // value.
                                        priceChangeByLuQty = setting.getBooleanValue(false);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        default:
                            // Non-success results go to the shared message handler; the 6 is
                            // passed as given.
                            AsyncTaskUtils.handleMessage(GoodsPriceActivity.this, result, 6);
                            break;
                    }
                } else {
                    // A null result means no status at all, so a fallback message is shown
                    // instead.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(GoodsPriceActivity.this, null, R.string.loading_user_fail));
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * Gives each row a single 88 dp edit item with a white title on the main color. It is attached
     * only for mgmtApp authorization (see initListView), and the click listener does not check
     * which item was tapped.
     */
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu, int index) {
            SwipeMenuItem modifyItem = new SwipeMenuItem(getApplicationContext());
            modifyItem.setWidth(ScreenInfo.dpCpx(88));
            modifyItem.setTitle(R.string.edit);
            modifyItem.setTitleSize(16);
            modifyItem.setTitleColor(0xffffffff);
            modifyItem.setBackground(R.color.main_color);
            menu.addMenuItem(modifyItem);
        }
    };

    /**
     * A checked button selects descending arrays and the down arrow; an unchecked one selects
     * ascending. Each branch takes the negotiated task's arrays when priceCategoryText shows the
     * negotiated-price name, and the standard task's arrays otherwise. For example, a checked
     * ob_price in negotiated mode gives LoadGoodsNegotiatedPriceListAsyncTask.priceDescOrders. A
     * button with no case keeps the current orderArray but is still highlighted and reloaded.
     */
    private void switchOrder(OrderButton button) {

        int drawableId;

        if (button.isChecked()) {
            drawableId = R.mipmap.arrow_desc;
            switch (button.getId()) {
                case R.id.ob_name:
                    if ( (StringUtils.isNotEmpty(ObjectUtils.toString(priceCategoryText.getText())))
                            && ObjectUtils.toString(priceCategoryText.getText()).equals(getString(R.string.negotiated_price))) {
                        orderArray = LoadGoodsNegotiatedPriceListAsyncTask.nameDescOrders;
                    } else {
                        orderArray = LoadGoodsPriceListAsyncTask.nameDescOrders;
                    }
                    break;
                case R.id.ob_code:
                    if ( (StringUtils.isNotEmpty(ObjectUtils.toString(priceCategoryText.getText())))
                            && ObjectUtils.toString(priceCategoryText.getText()).equals(getString(R.string.negotiated_price))) {
                        orderArray = LoadGoodsNegotiatedPriceListAsyncTask.codeDescOrders;
                    } else {
                        orderArray = LoadGoodsPriceListAsyncTask.codeDescOrders;
                    }
                    break;
                case R.id.ob_price:
                    if ((StringUtils.isNotEmpty(ObjectUtils.toString(priceCategoryText.getText())))
                            && ObjectUtils.toString(priceCategoryText.getText()).equals(getString(R.string.negotiated_price))) {
                        orderArray = LoadGoodsNegotiatedPriceListAsyncTask.priceDescOrders;
                    } else {
                        orderArray = LoadGoodsPriceListAsyncTask.priceDescOrders;
                    }
                    break;
                default:
                    break;
            }
        } else {
            drawableId = R.mipmap.arrow_asc;
            switch (button.getId()) {
                case R.id.ob_name:
                    if ((StringUtils.isNotEmpty(ObjectUtils.toString(priceCategoryText.getText())))
                            && ObjectUtils.toString(priceCategoryText.getText()).equals(getString(R.string.negotiated_price))) {
                        orderArray = LoadGoodsNegotiatedPriceListAsyncTask.nameAscOrders;
                    } else {
                        orderArray = LoadGoodsPriceListAsyncTask.nameAscOrders;
                    }
                    break;
                case R.id.ob_code:
                    if ((StringUtils.isNotEmpty(ObjectUtils.toString(priceCategoryText.getText())))
                            && ObjectUtils.toString(priceCategoryText.getText()).equals(getString(R.string.negotiated_price))) {
                        orderArray = LoadGoodsNegotiatedPriceListAsyncTask.codeAscOrders;
                    } else {
                        orderArray = LoadGoodsPriceListAsyncTask.codeAscOrders;
                    }
                    break;
                case R.id.ob_price:
                    if ((StringUtils.isNotEmpty(ObjectUtils.toString(priceCategoryText.getText())))
                            && ObjectUtils.toString(priceCategoryText.getText()).equals(getString(R.string.negotiated_price))) {
                        orderArray = LoadGoodsNegotiatedPriceListAsyncTask.priceAscOrders;
                    } else {
                        orderArray = LoadGoodsPriceListAsyncTask.priceAscOrders;
                    }
                    break;
                default:
                    break;
            }
        }

        // Only a previously selected, different button is switched off; tapping the same button
        // again just updates its arrow.
        if (selectedOrderButton != null) {
            if (!selectedOrderButton.equals(button)) {
                selectedOrderButton.orderSelectOff();
            }
        }

        button.orderSelectOn(drawableId);
        selectedOrderButton = button;

        // Reloads from start 0 so the new order applies from the first row.
        showLoading();
        typeLoadingData(0);
    }

    /**
     * Loads one page of negotiated prices for customerId, passing the mgmtApp authorization flag,
     * keyword, filters and order; the null argument is passed as given. Its callback handling
     * matches loadingData's.
     */
    private void loadNegotiatedPriceList(int start) {
        LoadGoodsNegotiatedPriceListAsyncTask task = new LoadGoodsNegotiatedPriceListAsyncTask(this, start, PrincipalUtils.isLoginAuthorizationIn(GoodsPriceActivity.this, LoginAuthorization.mgmtApp),
                                                                                               customerId, null, searchKeyWord, mParams, orderArray);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsPriceListAsyncTaskResult, GoodsPriceVo>(this, start) {
            @Override
            public void callback(List<GoodsPriceVo> list, int pageStep) {
                // Clears the in-flight marker only if it still belongs to this request, so a newer
                // later-page request keeps its own marker.
                if (loadingPage == start) {
                    loadingPage = -1;
                }
                // Page 0 replaces all rows and sets page to 1. A later page appends and advances
                // page by pageStep, and typeLoadingData uses that value as the next start.
                if (start == 0) {
                    adapter.notifyDataSetChanged(list);
                    page = 1;
                } else {
                    adapter.addItems(list);
                    page += pageStep;
                }
                // Ends the pull indicator in either direction, whether the load was a refresh or
                // the next page.
                listView.onRefreshComplete();
                // The error view is hidden only when rows came back; an empty result leaves the
                // view as it was.
                if (CollectionUtils.isNotEmpty(list)) {
                    loadErrorView.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(final String errorMessage) {
                // Retry goes through typeLoadingData, so it follows whichever mode is current when
                // tapped rather than always reloading negotiated prices.
                loadErrorView.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        typeLoadingData(0);
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * Covers the screen-level controls only; the dialog's buttons and price fields are wired each
     * time the dialog opens.
     */
    private void initClick() {
        setViewClickListener(R.id.iv_add, this);
        setViewClickListener(R.id.ob_order, this);
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.ob_edit_date, this);
        setViewClickListener(R.id.ob_code, this);
        setViewClickListener(R.id.ob_name, this);
        setViewClickListener(R.id.ob_price, this);
        setViewClickListener(R.id.txt_price_category, this);
        setViewClickListener(R.id.iv_back, this);
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) this.findViewById(R.id.lv_goods_price);
        listView.setAdapter(adapter);
        listView.setShowBackTop(true);
        // BOTH enables pull-down refresh and pull-up for the next page. Together with the
        // last-item listener, two paths can ask for the same page, and typeLoadingData's
        // loadingPage check drops the repeat.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // Swipe-to-edit is offered only with mgmtApp authorization; item taps open details for
        // everyone.
        if (PrincipalUtils.isLoginAuthorizationIn(GoodsPriceActivity.this, LoginAuthorization.mgmtApp)) {
            listView.setMenuCreator(mSwipeMenuCreator);
            listView.setOnMenuItemClickListener(menuItemClickListener);
        }
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                typeLoadingData(page);
            }
        });
    }

    private void initOrderLayout() {
        orderLayout = this.findViewById(R.id.layout_order);
    }

    /**
     * Binds each row: image, code, name, brand with spec, and up to three prices, whose visibility
     * depends on the sale mode.
     */
    private void initAdapter() {
        adapter = new CommonAdapter<GoodsPriceVo>(this, R.layout.item_goods_price) {

            @Override
            public void convert(int position, ViewHolder helper, GoodsPriceVo item) {

                // The placeholder is set first so the row starts from it before this item's image
                // URI is applied.
                helper.setImageResource(R.id.iv_icon_goods, R.mipmap.icon_load_image_default);
                helper.setImageUri(R.id.iv_icon_goods, item.getHeaderImageUrl(), item.getId());
                helper.setText(R.id.txt_code, item.getCode());
                helper.setText(R.id.txt_name, item.getName());
                // For example, brand "A" with spec "500ml" shows "A/500ml"; an empty spec shows
                // the brand alone.
                String spec = StringUtils.isNotEmpty(item.getSpec()) ? ("/" + item.getSpec()) : "";
                helper.setText(R.id.txt_type_brand_specification, item.getBrandName() + spec);
                // A null price shows a no-price string rather than a formatted zero, and the same
                // applies to the mid and lu prices below.
                if (item.getPrice() == null) {
                    helper.setText(R.id.txt_selling_price, R.string.scattered_not_price);
                } else {
                    helper.setText(R.id.txt_selling_price, getString(R.string.scattered_rmb) + NumberFormatUtils.formatToSmartGroupThousandDecimal(item.getPrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
                }
                if (item.getMidPrice() == null) {
                    helper.setText(R.id.txt_mid_unit_price, R.string.mid_not_price);
                } else {
                    helper.setText(R.id.txt_mid_unit_price, getString(R.string.mid_rmb) + NumberFormatUtils.formatToSmartGroupThousandDecimal(item.getMidPrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
                }
                if (item.getLuPrice() == null) {
                    helper.setText(R.id.txt_lu_unit_price, R.string.whole_not_price);
                } else {
                    helper.setText(R.id.txt_lu_unit_price, getString(R.string.whole_rmb) + NumberFormatUtils.formatToSmartGroupThousandDecimal(item.getLuPrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
                }

                // The visibility values are View.VISIBLE (0), View.INVISIBLE (4) and View.GONE
                // (8). threeUnitSales shows all three prices and bulkSales hides mid. entireSales
                // also hides mid and makes the small price invisible, keeping its space, while
                // sparePartsSales does the same to the big price. A null or other mode hides all
                // three.
                if (item.getSaleMode() != null && item.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                    helper.setVisibility(R.id.txt_lu_unit_price, 0);
                    helper.setVisibility(R.id.txt_mid_unit_price, 0);
                    helper.setVisibility(R.id.txt_selling_price, 0);
                } else if (item.getSaleMode() != null && item.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                    helper.setVisibility(R.id.txt_lu_unit_price, 0);
                    helper.setVisibility(R.id.txt_mid_unit_price, 8);
                    helper.setVisibility(R.id.txt_selling_price, 0);
                } else if (item.getSaleMode() != null && item.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                    helper.setVisibility(R.id.txt_lu_unit_price, 0);
                    helper.setVisibility(R.id.txt_mid_unit_price, 8);
                    helper.setVisibility(R.id.txt_selling_price, 4);
                } else if (item.getSaleMode() != null && item.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {
                    helper.setVisibility(R.id.txt_lu_unit_price, 4);
                    helper.setVisibility(R.id.txt_mid_unit_price, 8);
                    helper.setVisibility(R.id.txt_selling_price, 0);
                } else {
                    helper.setVisibility(R.id.txt_lu_unit_price, 8);
                    helper.setVisibility(R.id.txt_mid_unit_price, 8);
                    helper.setVisibility(R.id.txt_selling_price, 8);
                }
            }

        };
    }

    /**
     * Resets the sort to code ascending, taking the array for the current mode the same way
     * switchOrder does. It neither switches off another selected button nor reloads, so callers
     * load afterwards.
     */
    private void initDefaultOrder() {
        OrderButton codeButton = (OrderButton) findViewById(R.id.ob_code);
        if ( (StringUtils.isNotEmpty(ObjectUtils.toString(priceCategoryText.getText())))
        && ObjectUtils.toString(priceCategoryText.getText()).equals(getString(R.string.negotiated_price))) {
            orderArray = LoadGoodsNegotiatedPriceListAsyncTask.codeAscOrders;
        } else {
            orderArray = LoadGoodsPriceListAsyncTask.codeAscOrders;
        }
        codeButton.orderSelectOn(R.mipmap.arrow_asc);
        codeButton.setChecked(true);
        selectedOrderButton = codeButton;
    }

    /**
     * Loads one page of standard prices for goodsPriceCategoryName with the current keyword,
     * filters and order. Its callback updates page and loadingPage exactly as the negotiated
     * loader does.
     */
    private void loadingData(int start) {

        // The cast on null fixes which constructor overload receives it.
        LoadGoodsPriceListAsyncTask task = new LoadGoodsPriceListAsyncTask(this, start, (String) null, goodsPriceCategoryName, searchKeyWord, mParams, orderArray);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsPriceListAsyncTaskResult, GoodsPriceVo>(this, start) {
            @Override
            public void callback(List<GoodsPriceVo> list, int pageStep) {
                if (loadingPage == start) {
                    loadingPage = -1;
                }
                if (start == 0) {
                    adapter.notifyDataSetChanged(list);
                    page = 1;
                } else {
                    adapter.addItems(list);
                    page += pageStep;
                }
                listView.onRefreshComplete();
                if (CollectionUtils.isNotEmpty(list)) {
                    loadErrorView.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(final String errorMessage) {
                loadErrorView.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        typeLoadingData(0);
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * The arrow points up while the picker is open and is switched back down when the picker's
     * callback runs.
     */
    private void showPriceCategoryPicker() {
        priceCategoryText.setCompoundDrawablesWithIntrinsicBounds(0,
                                                                  0, R.mipmap.green_arrows_top,
                                                                  0);
        priceCategoryManager.show(new GoodsPriceCategoryFragment.GoodsPriceCategoryCallback() {
            @Override
            public void callback(String priceCategory) {
                arrowDrawable = getResources().getDrawable(R.mipmap.green_arrows_bottom);
                arrowDrawable.setBounds(0, 0, arrowDrawable.getMinimumWidth(), arrowDrawable.getMinimumHeight());
                priceCategoryText.setCompoundDrawables(null, null, arrowDrawable, null);
                // The previous category is captured before any change so the cancel branches below
                // can restore it.
                String oldCustomerPriceCategory = ObjectUtils.toString(priceCategoryText.getText());
                // 如果重新选择价格分类为空或者重新选择的价格分类与之前所选分类一样不做处理
                if ((priceCategory != null) && ((!oldCustomerPriceCategory.equals(priceCategory)) || priceCategory.equals(getString(R.string.negotiated_price)))) {
                    // Reached for a new category, or for the negotiated-price name even when it is
                    // already shown, which reopens the customer picker so the customer can be
                    // changed.
                    priceCategoryText.setText(ObjectUtils.toString(priceCategory));
                    goodsPriceCategoryName = priceCategory;
                  if (goodsPriceCategoryName.equals(getString(R.string.negotiated_price))) {
                      // 如果是协议价格，选择客户
                      customerNameText.setVisibility(View.VISIBLE);
                      // The 19 is passed to the customer picker as given.
                      customerManager.show(new SelectCustomerFragment.SelectCustomerCallback() {
                          @Override
                          public boolean callback(Customer customer) {
                              if (customer != null) {
                                  // A chosen customer switches to negotiated mode: the category is
                                  // cleared, the customer is stored, the order is reset to code
                                  // ascending and page 0 is loaded.
                                  goodsPriceCategoryName = null;
                                  customerId = customer.getId();
                                  customerName = customer.getName();
                                  initDefaultOrder();
                                  loadNegotiatedPriceList(0);
                                  screenButton.setText(R.string.customer);
                                  /** 自适应客户输入的UI */
                                  if (StringUtils.isNotEmpty(customerName) && !("".equals(customerName.trim()))) {
                                      // Long names are passed through formatStringForLength with
                                      // 16 and shown in parentheses; an empty or blank name hides
                                      // the label.
                                      customerName = Utils.formatStringForLength(customerName, 16);
                                      customerNameText.setText("( "+customerName+" )");
                                  } else {
                                      customerNameText.setVisibility(View.GONE);
                                  }
                              } else if (getString(R.string.negotiated_price).equals(oldCustomerPriceCategory)) {
                                  // Already in negotiated mode: keep the current customer and mode.
                                  goodsPriceCategoryName = null;
                                  priceCategoryText.setText(oldCustomerPriceCategory);
                              } else {
                                  // 如果打开选择客户界面然后取消，默认右侧控件为上次选择的价格分类
                                  goodsPriceCategoryName = oldCustomerPriceCategory;
                                  // No reload happens on this path, so the list keeps the rows of
                                  // the restored category.
                                  priceCategoryText.setText(oldCustomerPriceCategory);
                                  customerNameText.setVisibility(View.GONE);
                                  customerId = null;
                              }
                              return true;
                          }

                      }, 19);
                      // Right after the picker is requested, a price sort is mapped to the
                      // negotiated task's matching array in the same direction; sorts on other
                      // fields keep their current array. Only the first FieldOrder's field and
                      // direction strings are compared.
                      if (orderArray[0].getField().toString().equals("price")) {
                          if (orderArray[0].getDirection().toString().equals("asc")) {
                              orderArray = LoadGoodsNegotiatedPriceListAsyncTask.priceAscOrders;
                          } else {
                              orderArray = LoadGoodsNegotiatedPriceListAsyncTask.priceDescOrders;
                          }
                      }
                  } else {
                      // A standard category hides the customer label and maps a price sort back to
                      // the standard task's arrays in the same direction. It then loads page 0 and
                      // gives the screen button its filter role again.
                      customerNameText.setVisibility(View.GONE);
                      if (orderArray[0].getField().toString().equals("price")) {
                          if (orderArray[0].getDirection().toString().equals("asc")) {
                              orderArray = LoadGoodsPriceListAsyncTask.priceAscOrders;
                          } else {
                              orderArray = LoadGoodsPriceListAsyncTask.priceDescOrders;
                          }
                      }
                      loadingData(0);
                      // onClick reads this text to decide whether the button opens the filter
                      // screen or the customer picker.
                      screenButton.setText(R.string.screen);
                  }
              }
           }
       }, priceCategories);
    }

    /**
     * Each watcher acts only while the guard is off. Empty text zeroes all three prices on the
     * item and writes "0" into the other two fields. Otherwise the value from formatEditTextData
     * at UNIT_PRICE_SCALE is stored in the matching price (big to LuPrice, center to MidPrice,
     * small to Price), and linkPrices derives the rest. Each dialog opening creates new fields, so
     * this runs once per opening.
     */
    private void initPriceWatchers() {
        bigPriceEdit.setOnClickListener(this);
        bigPriceEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String inputString, int start, int before, int count) {
                if (!priceFieldsInitializing) {
                    if (inputString.length() <= 0) {
                        editingPrice.setLuPrice(BigDecimal.ZERO);
                        editingPrice.setMidPrice(BigDecimal.ZERO);
                        editingPrice.setPrice(BigDecimal.ZERO);
                        centerPriceEdit.setText("0");
                        smallPriceEdit.setText("0");
                    } else {
                        BigDecimal wholePrice = formatEditTextData(bigPriceEdit, inputString, FieldLengthLimit.UNIT_PRICE_SCALE);
                        editingPrice.setLuPrice(wholePrice);
                        linkPrices(bigPriceEdit);
                    }
                }
            }
        });

        centerPriceEdit.setOnClickListener(this);
        centerPriceEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String inputString, int start, int before, int count) {
                if (!priceFieldsInitializing) {
                    if (inputString.length() <= 0) {
                        editingPrice.setLuPrice(BigDecimal.ZERO);
                        editingPrice.setMidPrice(BigDecimal.ZERO);
                        editingPrice.setPrice(BigDecimal.ZERO);
                        bigPriceEdit.setText("0");
                        smallPriceEdit.setText("0");
                    } else {
                        BigDecimal midPrice = formatEditTextData(centerPriceEdit, inputString, FieldLengthLimit.UNIT_PRICE_SCALE);
                        editingPrice.setMidPrice(midPrice);
                        linkPrices(centerPriceEdit);
                    }
                }
            }
        });

        smallPriceEdit.setOnClickListener(this);
        smallPriceEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String inputString, int start, int before, int count) {
                if (!priceFieldsInitializing) {
                    if (inputString.length() <= 0) {
                        editingPrice.setLuPrice(BigDecimal.ZERO);
                        editingPrice.setMidPrice(BigDecimal.ZERO);
                        editingPrice.setPrice(BigDecimal.ZERO);
                        bigPriceEdit.setText("0");
                        centerPriceEdit.setText("0");
                    } else {
                        BigDecimal smallPrice = formatEditTextData(smallPriceEdit, inputString, FieldLengthLimit.UNIT_PRICE_SCALE);
                        editingPrice.setPrice(smallPrice);
                        linkPrices(smallPriceEdit);
                    }
                }
            }
        });
    }

    /**
     * Opens goods details with the row's goods id under "id". Request code 2 is the one
     * onActivityResult reloads on, and search editing is ended first.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 跳转到商品详情页面
            Bundle bundle = new Bundle();
            bundle.putString("id", adapter.getItem(position).getGoods());
            startActivityForResult(GoodsDetailsActivity.class, bundle, 2);
            editStatusManager.cancelEdit();

        }
    };

    /**
     * Pull-down shows the loading indicator and reloads page 0; pull-up asks for the next page
     * without the indicator.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            typeLoadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            typeLoadingData(page);
        }
    };

    /**
     * Opens the edit dialog for the swiped row. The guard is set before the watchers are attached
     * and the fields are filled, and cleared only after that. Otherwise the initial setText calls
     * would reach the watchers and relink or rewrite the item's prices.
     */
    SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            dialog = new AlertDialog.Builder(GoodsPriceActivity.this).create();
            dialog.show();
            // Clearing these flags lets the dialog window take focus and raise the keyboard for
            // the EditTexts placed by setContentView.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            dialog.setCanceledOnTouchOutside(true);
            final WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
            dialog.getWindow().setAttributes(attributes);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // The dialog takes 90 % of ScreenInfo.WIDTH; for example, 1080 gives 972.
            layoutParams.width = (int) (ScreenInfo.WIDTH * 0.9);
            window.setAttributes(layoutParams);
            window.setGravity(Gravity.CENTER);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            window.setContentView(R.layout.item_update_price);
            window.setBackgroundDrawableResource(R.drawable.frame);
            priceFieldsInitializing = true;
            nameText = (TextView) window.findViewById(R.id.txt_name);
            dialogPriceCategoryText = (TextView) window.findViewById(R.id.txt_price_category);
            bigPriceEdit = ((EditText) window.findViewById(R.id.et_selling_price_big));
            centerPriceEdit = ((EditText) window.findViewById(R.id.et_selling_price_center));
            smallPriceEdit = ((EditText) window.findViewById(R.id.et_selling_price_small));
            initPriceWatchers();
            FieldLengthLimit.setPriceInput(bigPriceEdit, FieldLengthLimit.UNIT_PRICE_SCALE);
            FieldLengthLimit.setPriceInput(centerPriceEdit, FieldLengthLimit.UNIT_PRICE_SCALE);
            FieldLengthLimit.setPriceInput(smallPriceEdit, FieldLengthLimit.UNIT_PRICE_SCALE);
            // 定时器，弹出时自动弹出输入法
            final Timer bigTimer = new java.util.Timer();
            bigTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) bigPriceEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(bigPriceEdit, 0);
                    bigTimer.cancel();
                }
            }, 200);
            final Timer smallTimer = new java.util.Timer();
            smallTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) smallPriceEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(smallPriceEdit, 0);
                    smallTimer.cancel();
                }
            }, 200);
            // The id and goods are copied into fields because the OK handler sets them again on
            // the item before saving.
            editingPrice = adapter.getItem(position);
            editGoodsPriceId = editingPrice.getId();
            goodsId = editingPrice.getGoods();
            nameText.setText(editingPrice.getName());

            // The rows shown follow the same sale-mode rules as the list, and fields in hidden
            // rows are left unfilled. A mode matching none of these keeps the layout's default row
            // visibility and fills no field.
            if (Goods.SaleMode.threeUnitSales.equals(editingPrice.getSaleMode())) {
                window.findViewById(R.id.tr_price_big).setVisibility(View.VISIBLE);
                window.findViewById(R.id.tr_price_center).setVisibility(View.VISIBLE);
                window.findViewById(R.id.tr_price_small).setVisibility(View.VISIBLE);
                bigPriceEdit.setText(NumberFormatUtils.formatToDecimal(editingPrice.getLuPrice()));
                centerPriceEdit.setText(NumberFormatUtils.formatToDecimal(editingPrice.getMidPrice()));
                smallPriceEdit.setText(NumberFormatUtils.formatToDecimal(editingPrice.getPrice()));
            } else if (Goods.SaleMode.bulkSales.equals(editingPrice.getSaleMode())) {
                window.findViewById(R.id.tr_price_big).setVisibility(View.VISIBLE);
                window.findViewById(R.id.tr_price_center).setVisibility(View.GONE);
                window.findViewById(R.id.tr_price_small).setVisibility(View.VISIBLE);
                bigPriceEdit.setText(NumberFormatUtils.formatToDecimal(editingPrice.getLuPrice()));
                smallPriceEdit.setText(NumberFormatUtils.formatToDecimal(editingPrice.getPrice()));
            } else if (Goods.SaleMode.entireSales.equals(editingPrice.getSaleMode())) {
                window.findViewById(R.id.tr_price_big).setVisibility(View.VISIBLE);
                window.findViewById(R.id.tr_price_center).setVisibility(View.GONE);
                window.findViewById(R.id.tr_price_small).setVisibility(View.GONE);
                bigPriceEdit.setText(NumberFormatUtils.formatToDecimal(editingPrice.getLuPrice()));
            } else if (Goods.SaleMode.sparePartsSales.equals(editingPrice.getSaleMode())) {
                window.findViewById(R.id.tr_price_big).setVisibility(View.GONE);
                window.findViewById(R.id.tr_price_center).setVisibility(View.GONE);
                window.findViewById(R.id.tr_price_small).setVisibility(View.VISIBLE);
                smallPriceEdit.setText(NumberFormatUtils.formatToDecimal(editingPrice.getPrice()));
            }
            priceFieldsInitializing = false;
            cancelButton = (Button) window.findViewById(R.id.btn_cancel);
            okButton = (Button) window.findViewById(R.id.btn_ok);
            cancelButton.setOnClickListener(GoodsPriceActivity.this);
            okButton.setOnClickListener(GoodsPriceActivity.this);
            // Returning false lets the swipe menu close after the tap.
            return false;
        }
    };

    /**
     * Each keyword change stores the keyword and reloads page 0 in the current mode, without a
     * loading indicator. EditStatusManager receives listView, so initListView must run before
     * this, as initViews arranges.
     */
    public void initEditText() {
        EditText findEdit = (EditText) findViewById(R.id.et_find);
        findEdit.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyword) {
                searchKeyWord = keyword;
                typeLoadingData(0);
            }
        });
        findEdit.setOnFocusChangeListener(new YkxFocusChangeListener());
        editStatusManager = new EditStatusManager(this, findEdit, listView);

    }

    /**
     * Reads the caller's extras: "goodsPriceCategory", "id" as customerId, "name" as customerName
     * and "price" as mType. The customer values serve negotiated loads when loadPriceCategory
     * starts in negotiated mode. The adapter is built before the list view that uses it.
     */
    public void initViews() {
        priceCategoryText = (TextView) findViewById(R.id.txt_price_category);
        customerNameText = (TextView) findViewById(R.id.txt_customer_name);
        screenButton = (OrderButton)findViewById(R.id.ob_screen);
        customerManager = new SelectCustomerManager(this, false);
        priceCategoryManager = new GoodsPriceCategoryManager(this);
        screenManager = new ScreenManager(this);
        loadErrorView = new LoadErrorViewManager(this, findViewById((R.id.lv_goods_price)));
        Intent intent = getIntent();
        extraPriceCategory = intent.getStringExtra("goodsPriceCategory");
        customerId = intent.getStringExtra("id");
        customerName = intent.getStringExtra("name");
        mType = intent.getStringExtra("price");
        findViewById(R.id.iv_back).setVisibility(View.VISIBLE);
        loadPriceCategory();
        initAdapter();
        initDefaultOrder();
        initListView();
        initEditText();
        initOrderLayout();
        initClick();

    }

    /**
     * Fetches the category list, decides the starting category and issues the first load. An empty
     * list stops here with a message and loads no prices.
     */
    public void loadPriceCategory() {
        LoadGoodsPriceCategoryListAsyncTask task = new LoadGoodsPriceCategoryListAsyncTask(this);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsPriceCategoryListAsyncTaskResult, String>(this, 0) {
            @Override
            public void callback(List<String> list, int pageStep) {
                // Reads the name that the back button stores in onClick; an empty string means
                // nothing was saved.
                String priceCategory = SharedPreferencesUtils.getString(getContext(), "name", "goodsPriceCategory", "");
                priceCategories = list;
                // The negotiated-price name is appended only to a non-empty list that lacks it.
                if (CollectionUtils.isNotEmpty(priceCategories) && !priceCategories.contains(getString(R.string.negotiated_price))) {
                    priceCategories.add(getString(R.string.negotiated_price));
                }
                if (CollectionUtils.isEmpty(priceCategories)) {
                    findViewById(R.id.view_icon).setVisibility(View.GONE);
                    ToastUtils.showLong(R.string.no_more_data);
                } else {
                    // Without a "price" extra, the saved name is used only if it is non-empty,
                    // differs from the first entry and is not the hard-coded literal checked here;
                    // otherwise the first entry is used. For example, an empty saved name or one
                    // equal to that literal both start on entry 0.
                    if (StringUtils.isEmpty(mType)) {
                        // 根据上次保存的价格分类赋值
                        if (StringUtils.isEmpty(priceCategory)) {
                            goodsPriceCategoryName = priceCategories.get(0);
                        } else if (!priceCategory.equals(priceCategories.get(0)) && !priceCategory.equals("协议价") ) {
                            goodsPriceCategoryName = priceCategory;
                        } else {
                            goodsPriceCategoryName = priceCategories.get(0);
                        }
                        priceCategoryText.setText(ObjectUtils.toString(goodsPriceCategoryName));
                    } else {
                        // 价格界面是从其他页面跳到本界面的时候会走入以下判断，不做该人员所属价格的判断赋值直接赋值真实的价格分类
                        if (StringUtils.isEmpty(extraPriceCategory)) {
                            // With a "price" extra but no category extra, the screen starts in
                            // negotiated mode for the caller's customer: it shows the last entry,
                            // labels the customer, gives the screen button its customer role and
                            // clears the category.
                            priceCategoryText.setText(priceCategories.get(priceCategories.size() - 1));
                            if (StringUtils.isNotEmpty(customerName) && !("".equals(customerName.trim()))) {
                                customerName = Utils.formatStringForLength(customerName, 16);
                                customerNameText.setText("( " + customerName + " )");
                            }
                            OrderButton orderButton = (OrderButton) findViewById(R.id.ob_screen);
                            orderButton.setText(R.string.customer);
                            goodsPriceCategoryName = null;
                        } else {
                            // The first entry equal to the extra is used. If none matches,
                            // goodsPriceCategoryName stays null from its initial value, so the
                            // negotiated load below runs.
                            int number = priceCategories.size();
                            for (int i = 0; i < number; i++) {
                                if (extraPriceCategory.equals(priceCategories.get(i))) {
                                    priceCategoryText.setText(priceCategories.get(i));
                                    goodsPriceCategoryName = priceCategories.get(i);
                                    break;
                                }
                            }
                        }
                    }

                    // An empty category name means negotiated mode, which loads with the
                    // customerId from the intent or the picker.
                    if (StringUtils.isEmpty(goodsPriceCategoryName)) {
                        loadNegotiatedPriceList(0);
                    } else {
                        loadingData(0);
                    }
                }
            }
        });
        task.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return for request 2, the details screen opened from a row tap, reloads
        // page 0.
        if (resultCode == RESULT_OK) {
            if (requestCode == 2) {//商品详情界面回调
                typeLoadingData(0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every click first ends search editing.
        editStatusManager.cancelEdit();
        switch (v.getId()) {
            case R.id.iv_back:
                // Saves the shown category text, which loadPriceCategory reads back on the next
                // start.
                SharedPreferencesUtils.putString(this, "name", "goodsPriceCategory", priceCategoryText.getText().toString());
                finish();
                break;
            case R.id.btn_cancel:
                dialog.cancel();
                break;
            case R.id.ob_order:
                // The animation is created on the first tap and reused to toggle the order panel
                // afterwards.
                if (orderAnimation == null) {
                    orderAnimation = new OrderViewAnimation(orderLayout, listView, (OrderButton) v);
                }
                orderAnimation.switchVisility();
                break;
            case R.id.btn_ok:
                // editingPrice is set when a dialog opens, so this branch runs only if no row was
                // opened; it builds a new item from the small field's text.
                if (editingPrice == null) {
                    editingPrice = new GoodsPriceVo();
                    editingPrice.setPrice(NumberUtils.toBigDecimal(smallPriceEdit.getText().toString(), null));
                }
                // The id and goods captured when the dialog opened are set again on the item
                // before saving.
                editingPrice.setId(editGoodsPriceId);
                editingPrice.setGoods(goodsId);
                editingPrice.setCategoryName(goodsPriceCategoryName);
                // The mode picks the save: a standard category update, or a negotiated price
                // carrying customerId.
                if (StringUtils.isNotEmpty(goodsPriceCategoryName)) {
                    updateGoodsPrice(editingPrice);
                } else {
                    updateGoodsNegotiatedPrice(editingPrice);
                }
                // The indicator is shown after the task is started; the save callback dismisses
                // it.
                showLoading(R.string.in_process_of_update);
                break;
            case R.id.txt_price_category:
                showPriceCategoryPicker();
                break;
            case R.id.ob_screen:
                OrderButton orderButton = (OrderButton) findViewById(R.id.ob_screen);
                // The button's text, set by the category picker and loadPriceCategory, selects its
                // role.
                String string = ObjectUtils.toString(orderButton.getText());
                if (getString(R.string.customer).equals(string)) {
                    //选择客户
                    customerManager.show(new SelectCustomerFragment.SelectCustomerCallback() {
                        @Override
                        public boolean callback(Customer customer) {
                            // A null customer, meaning a cancelled picker, leaves the customer and
                            // the list unchanged.
                            if (customer != null) {
                                customerId = customer.getId();
                                customerName = customer.getName();
                                if (StringUtils.isNotEmpty(customerName) && !("".equals(customerName.trim()))) {
                                    customerName = Utils.formatStringForLength(customerName, 16);
                                    customerNameText.setText("( " + customerName + " )");
                                    customerNameText.setVisibility(View.VISIBLE);
                                } else {
                                    customerNameText.setVisibility(View.GONE);
                                }
                                loadNegotiatedPriceList(0);
                            }
                            return true;
                        }
                    }, 19);
                } else {
                    //筛选
                    screenManager.showDemoFragment(LoadGoodsFieldFilterParameterListAsyncTask.class, mParams, "good", new NewTreeScreenFragment.ScreenCallbacks() {
                        @Override
                        public void callback(ScreenResult screenResult) {
                            // New params are taken only when they differ from the current ones,
                            // and a null result clears the filter. Equal params are kept, and the
                            // list reloads from page 0 in every case.
                            if (screenResult != null && !(screenManager.compare(screenResult.getParams(), mParams))) {
                                mParams = screenResult.getParams();
                            } else if (screenResult == null) {
                                mParams = null;
                            }
                            showLoading();
                            typeLoadingData(0);
                        }
                    });
                }
                break;
            default:
                // All other OrderButtons reach switchOrder, which highlights the button and
                // reloads.
                if (v instanceof OrderButton) {
                    //排序
                    switchOrder((OrderButton) v);
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_price);
        // On first open, a guide is shown and its callback opens the category picker.
        if (Utils.isFirstTimeOpenPrice(this)) {
            // 首次打开时显示引导
            NavigationManager.show(this, R.string.navigation_message, new NavigationManager.NavigationFragment.NavigationCallback() {
                @Override
                public void callback() {
                    showPriceCategoryPicker();
                }
            });
        }
        // The setting task is started before the views; until it answers, price linking stays off.
        loadSetting(Setting.Code.priceChangeByluQty);
        initViews();
    }

    /**
     * Central loader that both modes share. Start 0 always proceeds and overwrites the marker. A
     * later page is skipped when the same start is already in flight. For example, if pull-up and
     * the last-item listener both ask for start 3, the first sets loadingPage to 3 and the second
     * returns.
     */
    public void typeLoadingData(int start) {
        if (start != 0 && start == loadingPage) {
            return;
        }
        loadingPage = start;
        if (StringUtils.isEmpty(goodsPriceCategoryName)){
            loadNegotiatedPriceList(start);
        } else {
            loadingData(start);
        }
    }

    /**
     * Copies the edited prices into a GoodsNegotiatedPrice bound to customerId and saves it; a
     * null input sends an entity with only its defaults. Success shows a toast and failures go to
     * the handler with 2. On both outcomes the dialog is closed, loading is dismissed and page 0
     * is reloaded, so the list shows the stored values.
     */
    public void updateGoodsNegotiatedPrice(GoodsPrice goodsPrice) {
        GoodsNegotiatedPrice negotiatedPrice = new GoodsNegotiatedPrice();
        if (goodsPrice != null) {
            negotiatedPrice.setId(goodsPrice.getId());
            negotiatedPrice.setEnterprise(goodsPrice.getEnterprise());
            negotiatedPrice.setCustomer(customerId);
            negotiatedPrice.setGoods(goodsPrice.getGoods());
            negotiatedPrice.setPrice(goodsPrice.getPrice());
            negotiatedPrice.setMidPrice(goodsPrice.getMidPrice());
            negotiatedPrice.setLuPrice(goodsPrice.getLuPrice());
            negotiatedPrice.setRemark(goodsPrice.getRemark());
        }
        SaveOrUpdateGoodsNegotiatedPriceAsyncTask task = new SaveOrUpdateGoodsNegotiatedPriceAsyncTask(this, negotiatedPrice);
        task.setAsyncTaskCallback(new AsyncTaskCallback<AsyncTaskResult>() {
            @SuppressWarnings("ResourceType")
            @Override
            public void action(AsyncTaskResult asyncTaskResult) {
                switch (asyncTaskResult.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(GoodsPriceActivity.this, asyncTaskResult, R.string.update_success));
                        dialog.cancel();
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(GoodsPriceActivity.this, asyncTaskResult, 2);
                        break;
                }
                dialog.cancel();
                dismissLoading();
                typeLoadingData(0);
            }
        });
        task.execute();
    }

    /**
     * Saves a standard price whose category the OK handler set from goodsPriceCategoryName. The
     * callback mirrors the negotiated save: a toast or the handler, then the dialog is closed,
     * loading is dismissed and page 0 is reloaded.
     */
    public void updateGoodsPrice(GoodsPrice goodsPrice) {
        UpdateGoodsPriceAsyncTask task = new UpdateGoodsPriceAsyncTask(this, goodsPrice);
        task.setAsyncTaskCallback(new AsyncTaskCallback<AsyncTaskResult>() {
            @SuppressWarnings("ResourceType")
            @Override
            public void action(AsyncTaskResult asyncTaskResult) {
                switch (asyncTaskResult.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(GoodsPriceActivity.this, asyncTaskResult, R.string.update_success));
                        dialog.cancel();
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(GoodsPriceActivity.this, asyncTaskResult, 2);
                        break;
                }
                dialog.cancel();
                dismissLoading();
                typeLoadingData(0);
            }
        });
        task.execute();
    }
}
