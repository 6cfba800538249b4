/*
 * Builds one customer's sales order (type 1) and return order (type 41) side by side and saves
 * them together. onCreate reads preferences, then initData builds both OrderVo objects and their
 * Billing lists from the intent and the application object, and initView wires the views. Chained
 * async loads then fetch the tab settings, the customer, the user settings and finally the goods
 * pages. Quantity entry passes price-limit checks into one-, two- or three-unit keyboards or into
 * child activities, and their results update addBillings, returnBillings and billingList before
 * calculateTotal and refreshStatusBar redraw the totals. Finishing opens a summary activity, and
 * its result saves or updates both orders, with EditOrderAsyncTaskCallback handling printing,
 * broadcasts and exit.
 */
package ue.ykx.order;

import android.app.FragmentManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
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
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.asynctask.LoadImageListAsyncTask;
import ue.core.bas.asynctask.result.LoadImageListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.Image;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.GoodsStockAvailablePeriod;
import ue.core.biz.entity.MapLocation;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.NumberUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.NewShoppingCartAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentColon;
import ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentEdit;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.NewBillingActivityUtil;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.DetailsKeyboardFragment;
import ue.ykx.view.DoubleDetailsKeyboardFragment;
import ue.ykx.view.OrderButton;
import android.app.FragmentTransaction;
import android.content.Intent;
import org.apache.commons.lang3.BooleanUtils;
import ue.core.bas.asynctask.LoadEnterpriseUserSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadEnterpriseUserSettingDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.entity.EnterpriseUserSetting;
import ue.core.common.util.ObjectUtils;
import ue.ykx.other.goods.SelectGoodsFragment;
import ue.ykx.util.BillingSelectGoodsManager;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.PrintManager;
import ue.core.common.util.NumberFormatUtils;
import android.os.Bundle;
import ue.core.biz.asynctask.DeleteOrderAsyncTask;
import ue.core.biz.asynctask.SaveOrderAsyncTask;
import ue.core.biz.asynctask.UpdateOrderAsyncTask;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderStockDtlVo;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.common.util.UUIDUtils;
import android.app.Fragment;
import ue.ykx.util.FieldLengthLimit;
import android.widget.EditText;
import java.util.Arrays;
import ue.core.bas.asynctask.LoadSettingListAsyncTask;
import ue.core.bas.asynctask.result.LoadSettingListAsyncTaskResult;
import ue.ykx.YkxApplication;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.YkxFocusChangeListener;
import android.text.Html;
import android.text.Spanned;
import ue.core.biz.entity.OrderDtl;
import ue.ykx.adapter.ViewHolder;
import android.app.AlertDialog;
import android.content.DialogInterface;
import java.util.Iterator;
import ue.core.bas.asynctask.LoadCustomerDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadCustomerDetailAsyncTaskResult;
import ue.core.biz.asynctask.LoadGoodsStockAvailablePeriodListAsyncTask;
import ue.core.biz.asynctask.result.LoadGoodsStockAvailablePeriodListAsyncTaskResult;
import ue.core.common.util.DateUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.view.NumberKeyboardFragment;
import ue.ykx.me.personalsetting.PersonalSettingActivity;
import ue.ykx.other.goods.SelectGoodsImageActivity;
import ue.ykx.view.DoubleKeyboardFragment;
import ue.core.common.util.TypeUtils;
import ue.ykx.view.ThreeKeyboardFragment;
import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import java.io.Serializable;
import ue.ykx.print.BluetoothListActivity;
import ue.ykx.scrawl.ScrawlActivity;
import ue.core.common.util.SharedPreferencesUtils;
import ue.core.sync.SyncAsyncTask;
import ue.core.sync.TableFieldConfiguration;

/**
 * Implements EditListHandler.ActionControl through isInputStatus and obtainWidgetInfo, which judge
 * from the list height whether the soft keyboard is up. The screen's state lives in the fields
 * below and is read and written by the many async callbacks and child-activity results.
 */
public class NewBillingActivity extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {
    /**
     * Created in initFragments over the goods list. It shows an error view whose retry click
     * starts a reload, and it is hidden again when a load delivers data.
     */
    private LoadErrorViewManager loadErrorViewManager;
    private FragmentManager fragmentManager;
    /**
     * Goods select types configured for this user, read by loadGoodsSelectType. They decide which
     * tabs are visible and which tab initOrderButton(false) and switchGoodsSelectType pick first.
     */
    private GoodsSelectType[] goodsSelectTypes;
    private TextView countView;
    private ImageView shoppingCartImage;
    private List<String> billingDetailNames;
    /**
     * Stock batches by production date for the goods whose quantity was just entered.
     * loadingAvailablePeriodData replaces this list, and distributeSaleQty walks it in list order
     * to split the entered quantity over the batches.
     */
    private List<GoodsStockAvailablePeriod> availablePeriods;
    private TextView discountTextView;
    /**
     * Raw value of the approveOrderGiftControl setting, passed unchanged to the single-unit order
     * screen.
     */
    private String approveOrderGiftControl;
    /** delivery warehouse view */
    private TextView deliveryWarehouseView;
    private int previousSize;
    private PullToRefreshSwipeMenuListView goodsListView;
    private View shoppingCartView;
    private View bottomBarView;
    private View topBarView;
    private TextView addCountView;
    private boolean completeLoadAddData;
    private boolean completeLoadReturnData;
    private boolean shoppingCartStartActivity;
    private List<GoodsVo> billingData;
    /**
     * Entered-stock records. While goodsLoaded is true the list adapter draws these by position
     * instead of goods. Request 60 replaces the list, and saveNewOrders and temporaryOrder turn it
     * into stock lines for the save task.
     */
    private List<Record> records;
    private List<Record> backupRecords;
    private TextView actualAmountView;
    private List<GoodsVo> shoppingCartDatas;
    /**
     * True while the list shows records rather than goods pages. refreshRecordAdapter then feeds
     * the adapter placeholder GoodsVo items, and convert reads each row from records at position %
     * records.size().
     */
    private boolean goodsLoaded;
    private int curRecordSize;
    private boolean drawerOpen;
    /**
     * Quantity display choices from the user setting. Only when exactly two are present does
     * bindQtyText render both texts and startPlaceOrderActivity pass them on as order_goods_qty1
     * and order_goods_qty2.
     */
    private OrderUtils.OrderGoodsQty[] orderGoodsQtys;
    private TextView shoppingCartCountView;
    /** goods sale mode */
    private Goods.SaleMode saleMode;
    private TextView shoppingCartPriceView;
    /**
     * Location returned by the summary activity under request 61 and handed to every
     * SaveOrderAsyncTask.
     */
    private MapLocation mapLocation;
    private NewScreenFragmentEdit screenFragmentEdit;
    private NewScreenFragmentColon screenFragmentColon;
    private OrderButton orderTypeButton;
    /**
     * Raw approveOrderModifiedPriceControl setting, forwarded to the single-unit order screen.
     */
    private String approveOrderModifiedPriceControl;
	/**
	 * Raw approveOrderUnnormalPriceControl setting. With isStockChecked set,
	 * checkPriceAndShowKeyboard blocks out-of-range prices on "1" and asks for confirmation on
	 * "0"; any other value skips the check.
	 */
	private String approveOrderUnnormalPriceControl;
    /**
     * The sales order being edited. refreshStatusBar and calculateTotal dereference it, so
     * initData must leave it set before initView runs.
     */
    private OrderVo addOrder;
    /**
     * The return order being edited. calculateTotal and refreshStatusBar also read its totals, so
     * it must be set alongside addOrder.
     */
    private OrderVo returnOrder;
    /** 标识混合更新，true:库存量跟订货量累加 */
    private boolean isMixUpdate;
    /**
     * Billings of the sales order, one per goods, each with commonType 1. calculateTotal sums
     * their money into addOrder.
     */
    private List<Billing> addBillings;
    /**
     * Billings of the return order, each with commonType 41. calculateTotal sums their money into
     * returnOrder.
     */
    private List<Billing> returnBillings;
    /**
     * 购物车
     */
    private FrameLayout billingLayout;
    private List<String> selectedGoodsIds;
    /** 购物车 */
    private NewShoppingCartAdapter shoppingCartAdapter;
    /**
     * Cart rows in display order, mixing both order types. addBilling appends new entries,
     * applyBillingResult puts a replaced entry back at its old index, and reloadGoods rebuilds the
     * list as addBillings followed by returnBillings.
     */
    private List<Billing> billingList;
    /**
     * Goods loaded for the cart by reloadGoods. The cart edit menu looks up a row's GoodsVo here
     * by goods id.
     */
    private List<GoodsVo> cartGoodsList;
    /**
     * Setting value that picks the filter drawer content: "0" opens the edit filter fragment and
     * "1" the colon filter fragment.
     */
    private String goodsCategoryLevels;
    /**
     * Settings map from loadSettings, applied once through applySettings.
     */
    private Map<Setting.Code, Setting> settingMap;

	/**
	 * Current billing type: 1 selects addOrder and addBillings, 41 selects returnOrder and
	 * returnBillings. initData maps an incoming 2 to 1, and the order-type button changes it
	 * through NewBillingActivityUtil.setBillingOrderType.
	 */
	private int orderType;
    private ScreenManager screenManager;
    private boolean isFixedWarehouse;
    /**
     * Next page requested by pull-up or last-item events. A replacing load sets it to 1, and each
     * appended page adds the callback's totalPage value.
     */
    private int currentPage;
    // Page of the later-page request still running, or -1.
    private int loadingPage = -1;
    /**
     * Raw credit-limit control. With creditCheckEnabled, "1" blocks submission over the limit and
     * "0" asks first.
     */
    private String approveOrderUnnormalCreditLimitControl;
    /**
     * Temporary warehouse number from the user setting. When it is not empty, tapping the title
     * toggles deliveryWarehouseLocked and puts this warehouse on both orders.
     */
    private String fixedWarehouse;
    private boolean isStockSale;
    /** double keyboard */
    private TextView selectedTabView;
    /**
     * Set from the useDiscountRate setting. When true, the discount row is shown outside cart mode
     * and hidden while the cart is shown.
     */
    private boolean isBulkEnabled;
    /**
     * Set from the is_first_show_goods_code preference and passed to the colon filter fragment.
     */
    private boolean isBigEnabled;
    /**
     * Set from the priceChangeByluQty setting and sent to the order screen as
     * is_price_change_by_lu_qty.
     */
    private boolean isSmallEnabled;
    private TextView previousTabView;
    /**
     * Customer from the intent, or loaded by loadCustomerDetail when absent. Its warehouse,
     * truck-sale flag, debt and credit limit feed several checks.
     */
    private Customer customer;
    /** Delivery warehouse */
    private String deliveryWarehouse;
    public List<GoodsVo> mBackupReturnScreenDatasList;

    /** 商品适配器 */
    public CommonAdapter<GoodsVo> mBillingAdapter;
    /**
     * Right-hand filter drawer. initView locks it closed, and only btn_classify opens it.
     */
    public DrawerLayout mDrawerLayout;
    /**
     * Current search keyword from the search box. It is passed to goods loads and used to filter
     * records.
     */
    private String mKeyword;
    // 查询条件
    public FieldFilterParameter[] mParams;
    /**
     * True until the first goods page callback. That callback may fall back from an empty history
     * tab and opens the cart in mix update.
     */
    private boolean isFirst = true;
    /** goods select type */
    private GoodsSelectType goodsSelectType = GoodsSelectType.all;
	/**
	 * Goods sort order, code then creation date ascending. The history and promotion tabs set it
	 * to null.
	 */
	private FieldOrder[] sortOrders = (FieldOrder[]) ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders,
			LoadGoodsListAsyncTask.createDateAscOrders);
    /**
     * Set from the manualApproveOrderModifiedPrice setting and sent to the order screen under that
     * key.
     */
    private boolean isPromotionOnly = false;
	
	/**
	 * Set from the manualApproveOrderUnnormalPrice setting. checkPriceAndShowKeyboard only checks
	 * price limits when this is true.
	 */
	private boolean isStockChecked = false;
    /**
     * Set from the manualApproveOrderGift setting and sent to the order screen under that key.
     */
    private boolean isSearchMode = false;
    /**
     * Set from the manualApproveOrderUnnormalCreditLimit setting. It turns on the limit check in
     * checkCreditAndSubmit.
     */
    private boolean creditCheckEnabled = false;
    private BigDecimal hundred = new BigDecimal(100);
	/**
	 * Set by the update-order setup callback. When true, price-limit and zero-price checks are
	 * skipped just as for type 41.
	 */
	private boolean billingReturn = false;
    private int maxDecimalDigits = 11;
    /**
     * Set from the canAppLocation setting and passed to the summary activity.
     */
    private boolean allowGetLocation = false;
    /**
     * Preference value. When it is 22, rows show the big-unit price only for entireSales goods;
     * otherwise they show the small price only for sparePartsSales goods.
     */
    private int priceType = 0;
    /**
     * From the billing_goods_quantity_change preference. When true, the two- and three-unit
     * keyboards fold entered small units into larger units.
     */
    private boolean availablePeriodCheckDisabled = false;
    /** 是否使用单据自身的单据类型 */
    private boolean useBillingType = false;
    /** 是否锁定默认送货仓库 */
    private boolean deliveryWarehouseLocked = false;
    // 商品列表的滑出菜单
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {

        // Each goods row gets an entry button and, once the billing holds data, a repeal button.
        // The entry button reads billing or billing_return while nothing is entered, and edit
        // afterwards.
        @Override
        public void create(SwipeMenu menu, int position) {
            /**
             * "编辑"按钮的logic
             */
            final GoodsVo goodsVo = mBillingAdapter.getItem(position);//获取当前选中的goodsVo
            final Record record;
            // In records view the row position maps onto records modulo its size. In goods view
            // the record is looked up by goods id and may be null.
            if(goodsLoaded) {
                record =records.get(position % records.size());
                String goodsId = record.getGoodsId();
            }else {
                String goodsId = goodsVo.getId();
                record = findRecordByGoodsId(goodsId);
            }
            // Finds or creates the Billing for this goods in the list matching orderType, so the
            // menu reflects entries already made.
            final Billing billing = NewBillingActivityUtil.getBilling(goodsVo, orderType, addBillings, returnBillings);
            SwipeMenuItem openItem = new SwipeMenuItem(
                    getApplicationContext());
            openItem.setWidth(ScreenInfo.dpCpx(72));

                // With no order or gift line in any unit, the button reads billing (main colour)
                // or billing_return (red) for type 41. Any existing line turns it into an edit
                // button.
                if (billing.getOrderDtlSmall() == null && billing.getOrderDtlCenter() == null
                        && billing.getOrderDtlBig() == null && billing.getGiftSmall() == null
                        && billing.getGiftCenter() == null && billing.getGiftBig() == null) {
                    if (orderType == 41) {
                        openItem.setBackground(R.color.delete_back);
                        openItem.setTitle(R.string.billing_return);
                    } else {
                        openItem.setBackground(R.color.main_color);
                        openItem.setTitle(R.string.billing);
                    }
                } else {
                    openItem.setBackground(R.color.main_color);
                    openItem.setTitle(R.string.edit);
                }
                openItem.setTitleSize(16);
                openItem.setTitleColor(Color.WHITE);
                    // 有包装促销的商品进入包装促销界面
                    openItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Ends search editing before leaving. Goods with a package promotion
                            // go to the combined promotion screen; other goods go to the order
                            // screen with the row's record.
                            editStatusManager.cancelEdit();
                            if (goodsVo != null && StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
                                startCombinedPromotion(billing, goodsVo);
                            } else {
                                startPlaceOrderActivity(billing, record, goodsVo);
                            }
                        }
                    });
                menu.addMenuItem(openItem);

            /**
             * "撤销"按钮的logic
             */
            if (billing.haveData()) {
                // The repeal button appears only when the billing already holds data. It removes
                // the billing from its order list, which also recalculates totals.
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(R.drawable.btn_slide_delete_selector);
                deleteItem.setWidth(ScreenInfo.dpCpx(72));
                deleteItem.setTitle(R.string.repeal);
                deleteItem.setTitleSize(16);
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        editStatusManager.cancelEdit();
                        // removeBilling leaves billingList alone; the goods list is then redrawn
                        // so the row loses its entered figures.
                        removeBilling(billing);
                        mBillingAdapter.notifyDataSetChanged();
                    }
                });
                menu.addMenuItem(deleteItem);
            }
        }
    };

    // 购物车列表的滑出菜单
    private SwipeMenuCreator cartSwipeMenuCreator = new SwipeMenuCreator() {

        // Linear search of cartGoodsList for the first goods with this id. Returns null when the
        // cart's goods were loaded without it.
        private GoodsVo findGoods(String goodsId) {
            GoodsVo goods = null;
            for (GoodsVo goodsVo : cartGoodsList) {
                if (StringUtils.equals(goodsVo.getId(), goodsId)) {
                    goods = goodsVo;
                    break;
                }
            }
            return goods;
        }

        @Override
        public void create(SwipeMenu menu, int position) {
            /**
             * 删除按钮的logic：DELETE
             */
            final Billing billingItem = (Billing) shoppingCartAdapter.getItem(position);
            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplication());
            // set item background
            deleteItem.setBackground(R.color.delete_back);

            // set item width
            deleteItem.setWidth(ScreenInfo.dpCpx(88));
            deleteItem.setTitle(R.string.repeal);
            deleteItem.setTitleSize(16);
            deleteItem.setTitleColor(Color.WHITE);
            deleteItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes the billing from its order list, then from the cart list, then
                    // redraws the cart and the footer. calculateTotal inside removeBilling has
                    // already updated the totals.
                    removeBilling(billingItem);
                    billingList.remove(billingItem);
                    shoppingCartAdapter.notifyDataSetChanged(billingList);
                    refreshStatusBar();
                }
            });
            /**
             * 编辑按钮的logic: EDIT
             */
            // create "edit" item
            SwipeMenuItem editItem = new SwipeMenuItem(getApplication());
            // set item background
            editItem.setBackground(R.color.order_selected_text);
            // set item width
            editItem.setWidth(ScreenInfo.dpCpx(88));
            // set item title
            editItem.setTitle(R.string.edit);
            // set item title fontsize
            editItem.setTitleSize(16);
            // set item title font color
            editItem.setTitleColor(Color.WHITE);
            editItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Finds the cart's GoodsVo for this billing. The order screen gets no record,
                    // because cart rows are not tied to stock records.
                    GoodsVo goodsVo = findGoods(billingItem.getGoodsId());
                    if (goodsVo != null && StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
                        startCombinedPromotion(billingItem, goodsVo);
                    } else {
                        startPlaceOrderActivity(billingItem, null, goodsVo);
                    }
                }
            });
            // 编辑在前，撤销在后
            menu.addMenuItem(editItem);
            menu.addMenuItem(deleteItem);
        }
    };
    // refresh listener
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener =
            new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
                // Pull-down reloads from page 0 and replaces the list. Pull-up asks for
                // currentPage, and the loadingPage guard keeps that request from running twice.
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                    loadingData(0);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                    loadingData(currentPage);
                }
            };

    // Click event
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        // Row taps act only in cart mode, where rows are Billing items. In goods mode the quantity
        // area and the swipe menu handle input instead.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            if (goodsSelectType == GoodsSelectType.promotion) {
            }
            if (useBillingType) {
                final Billing billing = (Billing) shoppingCartAdapter.getItem(pos);
                // For any type other than 63 the tap opens a full entry screen for the billing's
                // goods. Type 63 edits quantity and price in place.
                if (orderType != 63){
                    GoodsVo g = null;
                    //取购物车的商品信息
                    for (GoodsVo goodsVo : shoppingCartAdapter.getGoodsVos()) {
                        // Looks for the goods of the tapped billing among the cart's goods. The
                        // last match wins, and g stays null when none is found.
                        if (goodsVo.getId().equals(billing.getGoodsId())) {
                            g = goodsVo;
                        }
                    }

                    if (g != null && StringUtils.isNotEmpty(g.getPackagePromotion())) {
                        startCombinedPromotion(billing, g);
                    } else {
                        startPlaceOrderActivity(billing, null, g);
                    }
                }else {
                    // In-place editing needs existing data. A billing without any is reported with
                    // the loading_fail message.
                    if (billing.haveData()) {
                        final OrderDtlVo orderDtlSmall;
                        final OrderDtlVo orderDtlBig;
                        if (billing.getOrderDtlSmall() != null) {
                            orderDtlSmall = billing.getOrderDtlSmall();
                        } else {
                            orderDtlSmall = OrderUtils.getOrderDtlSmall(billing.getOrderDtl());
                        }
                        // Three-unit goods are left unchanged here. Bulk goods get a two-line
                        // keyboard for the big and small lines; all other goods get a one-line
                        // keyboard.
                        if (billing.getSaleMode() != null && billing.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                            // 三级单位销售模式在此不处理
                        } else if (billing.getSaleMode() != null && billing.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                            final OrderDtlVo orderDtlSmall2;
                            final OrderDtlVo orderDtlBig2;
                            if (billing.getOrderDtlBig() != null) {
                                orderDtlBig = billing.getOrderDtlBig();
                            } else {
                                orderDtlBig = OrderUtils.getOrderDtlBig(billing.getOrderDtl());
                            }
                            orderDtlSmall2 = orderDtlSmall;
                            orderDtlBig2 = orderDtlBig;
                            // The double keyboard returns quantity and price for the big line (v1,
                            // v2) and for the small line (v3, v4).
                            numberKeyboardManager.showDoubleDetailsKeyboard(orderDtlBig, orderDtlSmall,
                                    new DoubleDetailsKeyboardFragment.Callback() {
                                        @Override
                                        public boolean callback(String v1, String v2, String v3, String v4) {
                                            // An empty value leaves that line untouched. A zero
                                            // quantity removes the line; any other value sets it
                                            // through setQtyAndPrice, which stores the price
                                            // negated.
                                            if (StringUtils.isNotEmpty(v1)) {
                                                if (NumberUtils.isNotZero(v1)) {
                                                    setQtyAndPrice(orderDtlBig2, v1, v2);
                                                    billing.setOrderDtlBig(orderDtlBig2);
                                                } else {
                                                    billing.removeOrderDtlBig();
                                                }
                                            }
                                            if (StringUtils.isNotEmpty(v3)) {
                                                if (Double.parseDouble(v3) != 0){
                                                    setQtyAndPrice(orderDtlSmall2, v3, v4);
                                                    billing.setOrderDtlSmall(orderDtlSmall2);
                                                }else {
                                                    billing.removeOrderDtlSmall();
                                                }
                                            }

                                            // Keeps the cart list in step with the billing: it is
                                            // added when it still has data and dropped when every
                                            // line was removed.
                                            if (billing.haveData()) {
                                                if (!billingList.contains(billing)) {
                                                    billingList.add(billing);
                                                }
                                            }else {
                                                if (billingList.contains(billing)) {
                                                    billingList.remove(billing);
                                                }
                                            }
                                            refreshStatusBar();
                                            shoppingCartAdapter.notifyDataSetChanged(billingList);
                                            return true;
                                        }
                                    });
                        } else {
                            // Single-line edit. The price is stored negated and money is price ×
                            // qty, so qty 3 at 5 gives price -5 and money -15. A zero quantity
                            // removes the billing.
                            final OrderDtlVo orderDtlSmall2 = orderDtlSmall;
                            numberKeyboardManager.showDetailsKeyboard(orderDtlSmall,
                                    new DetailsKeyboardFragment.Callback() {
                                        @Override
                                        public boolean callback(String v1, String v2) {
                                            if (StringUtils.isNotEmpty(v1)) {
                                                if (Double.parseDouble(v1) != 0){
                                                    orderDtlSmall2.setSaleQty(NumberUtils.toBigDecimal(v1));
                                                    orderDtlSmall2.setSalePrice(NumberUtils.toBigDecimal("-"+v2));
                                                    BigDecimal money = NumberUtils.multiply(orderDtlSmall2.getSalePrice(), orderDtlSmall2.getSaleQty());
                                                    orderDtlSmall2.setMoney(money);
                                                    billing.setOrderDtlSmall(orderDtlSmall2);
                                                    if (!billingList.contains(billing)) {
                                                        billingList.add(billing);
                                                    }
                                                }else {
                                                    removeBilling(billing);
                                                }
                                                refreshStatusBar();
                                                shoppingCartAdapter.notifyDataSetChanged(billingList);
                                            }
                                            return true;
                                        }
                                    });

                        }
                    } else {
                        ToastUtils.showShort(R.string.loading_fail);
                    }
                }
                // Any tap in cart mode also ends search-box editing.
                if (editStatusManager != null) {
                    editStatusManager.cancelEdit();
                }
            }
        }
    };

    // Long click event
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        // Long press shows the goods info dialog for the row. Returning false lets the list
        // continue handling the event.
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
            editStatusManager.cancelEdit();
            DialogUtils.showGoodsInfoDialog(NewBillingActivity.this, mBillingAdapter.getItem(pos));
            return false;
        }
    }; // 退货开单标记

    /**
     * Set by the save and update paths: true when both orders are saved together.
     * EditOrderAsyncTaskCallback then takes its paired branch, which broadcasts the two orders
     * separately.
     */
    boolean isAutoRefresh = false;
    /** 每满 20 条暂存一次订单的计数 */
    private int batchCount = 1;
    private Handler mMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            super.handleMessage(msg);
        }
    };

    // Default discount rate (percentage)
    private BigDecimal defaultDiscountRate = new BigDecimal(100);
    private EditStatusManager editStatusManager;
// 是否取得定位的权限
    private boolean allowNegativeInventory;
// 允许负库存销售
    private boolean allowSaleNegativeInventory;
 // 默认折扣

    private TextView clickedTab;
// 开单类型

    private TextView discountText;

    /**
     * Tab currently styled as selected. selectTab restyles the old one before replacing it, and
     * onTabClicked compares against it to skip repeated taps.
     */
    private TextView selectedTab;
    /**
     * Goods list snapshot kept while the records view is shown. While it is non-null, loadingData
     * only ends the refresh instead of loading.
     */
    private List<GoodsVo> goodsList;

    /**
     * Badge with the count of entered billings, and the text with the combined total.
     * checkCreditAndSubmit parses that text back into a number.
     */
    private TextView billingCountBadge, amountText;
    /**
     * The pull-to-refresh list, shared by the goods adapter and the cart adapter, which are
     * swapped in and out.
     */
    private PullToRefreshSwipeMenuListView listView;

    /**
     * Edit filter fragment, added to the right panel under the tag NEW_SCREEN_FRAGMENT and used
     * when goodsCategoryLevels is "0".
     */
    private NewScreenFragmentEdit editScreenFragment;
    /**
     * Colon filter fragment, added under NEW_SCREEN_FRAGMENT_COLON and used when
     * goodsCategoryLevels is "1".
     */
    private NewScreenFragmentColon colonScreenFragment;
    /**
     * Shows the single, double, three-unit and details keyboards.
     */
    private NumberKeyboardManager numberKeyboardManager;

    /**
     * View held from initFooterViews.
     */
    private View firstPanelView;
    /**
     * Finish button; updateFooterVisibility shows it only while some billing exists.
     */
    private View finishView;
    /**
     * Temporary-save button, shown and hidden together with the finish button.
     */
    private View footerViewSecond;
    /**
     * Cart icon, switched between the active and base images by cart mode.
     */
    private ImageView cartIcon;
    /**
     * Preference for showing goods images. When false, the row icon is hidden.
     */
    private boolean isInitialized;

    /**
     * Preference for showing the goods specification in each row.
     */
    private boolean isKeyboardShown;
    /**
     * While true, onClick and quantity taps do nothing. It is cleared when the summary activity
     * returns and when the cart opens.
     */
    private boolean editLocked;
	/**
	 * Full copy of records, kept while a keyword filter is applied so that clearing the keyword
	 * restores every record.
	 */
	private List<Record> filteredRecords;

    /**
     * Tab selected before switching to records, restored by restoreListState.
     */
    private TextView previousTab;
    /**
     * First visible position saved with the goods snapshot and restored afterwards.
     */
    private int recordCount;

    /**
     * Goods ids of all billings, used by reloadGoods to load the cart's goods.
     */
    private List<String> displayNames;
    /** loaded promotion goods */
    private List<GoodsVo> loadedGoodsList;

    /**
     * Ninety percent of the list height when first measured. isInputStatus reports the soft
     * keyboard once the list shrinks below it.
     */
    private int inputHeightThreshold;

    /**
     * Set when the filter drawer opens. dispatchTouchEvent then hides the soft input on taps
     * outside the focused field.
     */
    private boolean isDrawerOpened;

    /**
     * Goods ids of billings with a package promotion. When any exist, startCart loads the
     * promotion goods before the cart goods.
     */
    private List<String> cartKeywordList;

	/**
     * 加载商品图片
     *
     * @param goodsId
     */
    private void loadImages(String goodsId) {
        // Loads this goods' images and opens the large-image screen with every non-empty source
        // URL. An empty image list, a list without URLs or a null result gives a toast instead,
        // and loading is dismissed in every case.
        LoadImageListAsyncTask task = new LoadImageListAsyncTask(ue.ykx.order.NewBillingActivity.this, true, goodsId);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadImageListAsyncTaskResult>() {
            @Override
            public void action(LoadImageListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<Image> imageList = new ArrayList<>();
                            imageList = result.getImageList();
                            if (CollectionUtils.isNotEmpty(imageList)) {
                                ArrayList<String> sourceUrlList = new ArrayList<>();
                                for (int i = 0, size = imageList.size(); i < size; i++) {
                                    String sourceUrl = imageList.get(i).getSourceUrl();
                                    if (StringUtils.isNotEmpty(sourceUrl)) {
                                        sourceUrlList.add(sourceUrl);
                                    }
                                }
                                if (CollectionUtils.isNotEmpty(sourceUrlList)) {
                                    ue.ykx.order.NewBillingActivity.this.selectLargeImage(sourceUrlList);
                                } else {
                                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                                            ue.ykx.order.NewBillingActivity.this, result, R.string.no_image_data));
                                }
                            } else {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(ue.ykx.order.NewBillingActivity.this, result,
                                        R.string.no_image_data));
                            }
                            break;
                        default:
                            // Non-success statuses go to the shared message handler with the value
                            // 6 and no retry callback.
                            AsyncTaskUtils.handleMessage(ue.ykx.order.NewBillingActivity.this, result, 6, null);
                            break;
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(ue.ykx.order.NewBillingActivity.this, result,
                            R.string.loading_fail));
                }
                ue.ykx.order.NewBillingActivity.this.dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * Returns the first record with this goods id, or null when none matches. records must not be
     * null.
     */
    private Record findRecordByGoodsId(String goodsId) {
        Record mRecord = null;
        for (Record record : records) {
            if (record.getGoodsId().equals(goodsId)) {
                mRecord = record;
                break;
            }
        }
        return mRecord;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 方法
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Loads full goods list for current order context
     */
    private void loadGoodsList(String goodsId) {
        // Loads goods matching a scanned code for the current order's customer and warehouse.
        // Several matches open a chooser, one match is added at once, and none gives a not_code
        // toast. Failures show the error view, whose retry reloads the same code.
        final OrderVo order = getCurrentOrder();
        LoadGoodsListAsyncTask loadGoodsListAsyncTask = new LoadGoodsListAsyncTask(this, order.getCustomer(), order.getDeliveryWarehouse(), GoodsSelectType.all, goodsId);
        loadGoodsListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsListAsyncTaskResult>() {

            private void showLoadError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadGoodsList(goodsId);
                    }
                });
            }

            @Override
            public void action(LoadGoodsListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<GoodsVo> goodses = result.getGoodses();
                            if (CollectionUtils.isNotEmpty(goodses)) {
                                // The chosen goods' sale mode is stored before addGoods, so later
                                // gift and line results are filed under the right unit.
                                if (goodses.size() > 1) { // 大于一个进入多选页面
                                    loadErrorViewManager.hide();
                                    new BillingSelectGoodsManager(NewBillingActivity.this).show(new SelectGoodsFragment.SelectGoodsCallback() {
                                        @Override
                                        public boolean callback(GoodsVo goods) { // 选择货品的回调
                                            if (goods != null) {
                                                saleMode = goods.getSaleMode();
                                                addGoods(goods);
                                            }
                                            return true;
                                        }
                                    }, goodses);
                                } else { // 一个
                                    editStatusManager.cancelEdit();
                                    GoodsVo goods = goodses.get(0);
                                    saleMode = goods.getSaleMode();
                                    addGoods(goods); // 直接添加
                                }
                            } else {
                                ToastUtils.showShort(R.string.not_code);
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(NewBillingActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String message) {
                                    showLoadError(message);
                                }
                            });
                            break;
                    }
                } else {
                    // A null result shows both the error view and a long toast.
                    showLoadError(AsyncTaskUtils.getMessageString(NewBillingActivity.this, null, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(NewBillingActivity.this, null, R.string.loading_fail));
                }

                dismissLoading();
            }
        });
        loadGoodsListAsyncTask.execute();
    }

    /**
     * 连接打印机并打印订货单和退货单
     */
    private void printOrders(final String printSn) {
        // Connects to the printer twice, once per order. Each callback prints its order's lines
        // when the connection succeeded, dismisses loading and broadcasts the order as finished
        // even on failure. Only the return order's callback closes the activity.
        showLoading(R.string.connecting_device);
        PrintManager.connect(printSn, new PrintManager.PrintCallback() {
            @Override
            public void callback(boolean success) {
                if (success) {
                    // Lines are rebuilt from the sales billings with
                    // OrderUtils.getBillingParameter, and customer details are loaded before
                    // printing.
                    List<OrderDtlVo> orderDtlVos = OrderUtils.getBillingParameter(addBillings);
                    if (addOrder != null) {
                        PrintManager.loadCustomerDetails(addOrder.getCustomer());
                    }
                    PrintManager.printOrder(addOrder, orderDtlVos);
                }
                dismissLoading();
                BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", addOrder);
            }
        });

        // 两张单据，分别连接打印
        PrintManager.connect(printSn, new PrintManager.PrintCallback() {
            // Second connection for the return order, printed from returnBillings the same way.
            @Override
            public void callback(boolean success) {
                if (success) {
                    List<OrderDtlVo> orderDtlVos = OrderUtils.getBillingParameter(returnBillings);
                    if (returnOrder != null) {
                        PrintManager.loadCustomerDetails(returnOrder.getCustomer());
                    }
                    PrintManager.printOrder(returnOrder, orderDtlVos);
                }
                dismissLoading();
                BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", returnOrder);
                NewBillingActivity.this.finish();
            }
        });
    }

    // 按百分比折扣计算
    private BigDecimal applyPercent(BigDecimal percent) {
        // Scales the given value by defaultDiscountRate / 100, so 12 at rate 90 gives 10.8. A null
        // or non-positive rate leaves the value unchanged; the division by 100 is always exact.
        if (defaultDiscountRate != null && defaultDiscountRate.compareTo(BigDecimal.ZERO) == 1) {
            return NumberUtils.multiply(percent, defaultDiscountRate).divide(new BigDecimal(100));
        } else {
            return percent;
        }
    }

    /**
     * Sets the result with the is_print flag and closes the screen. When selectSettlementType is
     * true it does nothing and the screen stays open, which is how temporary saves keep editing
     * going.
     */
    private void finishWithResult(Intent intent, boolean autoPrint, boolean selectSettlementType) {
        if (!selectSettlementType) {
            intent.putExtra("is_print", autoPrint);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    // 订单明细传递帮助
    private void distributeOrderDtls(List<Billing> billings, List<OrderDtlVo> orderDtlVos) {
        // Puts incoming order lines onto the billings of the same goods, grouped by unit and gift
        // flag. Only lines with a production date and no package promotion are taken. The lists
        // are rebuilt for each billing, so a billing with matches ends up holding all of them,
        // while one without matches keeps what it had.
        if (CollectionUtils.isEmpty(billings)) {
            return;
        }

        for (Billing mChoiceBilling : billings) {
            if (CollectionUtils.isNotEmpty(orderDtlVos)) {
                List<OrderDtlVo> big = new ArrayList<>();
                List<OrderDtlVo> center = new ArrayList<>();
                List<OrderDtlVo> small = new ArrayList<>();
                List<OrderDtlVo> giftBig = new ArrayList<>();
                List<OrderDtlVo> giftCenter = new ArrayList<>();
                List<OrderDtlVo> giftSmall = new ArrayList<>();
                for (OrderDtlVo orderDtlVo : orderDtlVos) {
                    // 只处理有生产日期且不属于套餐的明细
                    if (StringUtils.isNotEmpty(orderDtlVo.getProductionDate()) && StringUtils.isEmpty(orderDtlVo.getPackagePromotion())) {
                        // A line belongs to this billing when its goods id equals the billing's
                        // goods id; a billing with no goods id takes none.
                        if (mChoiceBilling != null && StringUtils.isNotEmpty(mChoiceBilling.getGoodsId()) && mChoiceBilling.getGoodsId().equals(orderDtlVo.getGoods())) {
                            if (BooleanUtils.isTrue(orderDtlVo.getIsGift())) {
                                // Big means the sale unit equals the big unit in bulk, entire or
                                // three-unit mode. Center means it equals the middle unit in
                                // three-unit mode. Everything else is small.
                                if (StringUtils.equals(orderDtlVo.getSaleUnit(), orderDtlVo.getLuUnit()) &&
                                        orderDtlVo.getSaleMode() != null &&
                                        (orderDtlVo.getSaleMode().equals(Goods.SaleMode.bulkSales) || orderDtlVo.getSaleMode().equals(Goods.SaleMode.entireSales) || orderDtlVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {//整件
                                    giftBig.add(orderDtlVo);
                                } else if (StringUtils.equals(orderDtlVo.getSaleUnit(), orderDtlVo.getMidUnit()) &&
                                        orderDtlVo.getSaleMode() != null && orderDtlVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                    giftCenter.add(orderDtlVo);
                                } else {
                                    giftSmall.add(orderDtlVo);
                                }
                                mChoiceBilling.setGiftBig(giftBig);
                                mChoiceBilling.setGiftCenter(giftCenter);
                                mChoiceBilling.setGiftSmall(giftSmall);
                            } else {
                                if (StringUtils.equals(orderDtlVo.getSaleUnit(), orderDtlVo.getLuUnit()) &&
                                        orderDtlVo.getSaleMode() != null &&
                                        (orderDtlVo.getSaleMode().equals(Goods.SaleMode.bulkSales) || orderDtlVo.getSaleMode().equals(Goods.SaleMode.entireSales) || orderDtlVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {//整件
                                    big.add(orderDtlVo);
                                } else if (StringUtils.equals(orderDtlVo.getSaleUnit(), orderDtlVo.getMidUnit()) &&
                                        orderDtlVo.getSaleMode() != null && orderDtlVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                    center.add(orderDtlVo);
                                } else {
                                    small.add(orderDtlVo);
                                }
                                mChoiceBilling.setOrderDtlBig(big);
                                mChoiceBilling.setOrderDtlCenter(center);
                                mChoiceBilling.setOrderDtlSmall(small);
                            }
                        }
                    }
                }
            }
        }
    }

    // 用户设置
    private void loadUserSetting(final EnterpriseUserSetting.Code code) {
        // Loads one enterprise user setting and applies it by code. Both quantity codes store
        // orderGoodsQtys, or ask the user to configure them when absent, then start the first
        // goods load. temporaryWarehouse stores fixedWarehouse and marks the title as switchable.
        // Any failure finishes the activity.
        showCancelableLoading(R.string.load_user_data);
        LoadEnterpriseUserSettingDetailAsyncTask task = new LoadEnterpriseUserSettingDetailAsyncTask(this, code);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserSettingDetailAsyncTaskResult>() {

            @Override
            public void action(LoadEnterpriseUserSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS: // After request success
                            switch (code) {
                                case orderGoodsQtyForTruckSale:
                                case orderGoodsQtyForNonTruckSale:
                                    if (result.getEnterpriseUserSetting() != null) {
                                        orderGoodsQtys = result.getEnterpriseUserSetting().getEnumsValue(OrderUtils.OrderGoodsQty.class);
                                    } else {
                                        showGoSettingDialog(R.string.toast_selector_billing_num_tips);
                                    }
                                    showCancelableLoading(R.string.common_loading);
                                    // The first goods page is requested here, so the quantity
                                    // display setting is known before rows are drawn.
                                    loadingData(0); // Load billing data with the user setting
                                    break;
                                case temporaryWarehouse: // 临时配货仓设置
                                    // A missing setting leaves fixedWarehouse null, so the title
                                    // tap then does nothing.
                                    fixedWarehouse = result.getEnterpriseUserSetting() != null
                                            ? ObjectUtils.toString(result.getEnterpriseUserSetting().getValue()) : null; // Save warehouse number
                                    if (StringUtils.isNotEmpty(fixedWarehouse)) {
                                        deliveryWarehouseView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_switch, 0);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(NewBillingActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {

                                @Override
                                public void loadError(String message) {
                                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(NewBillingActivity.this, result, R.string.loading_user_fail));
                                    dismissLoading();
                                    finish();
                                }
                            });
                            break;
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(NewBillingActivity.this, null, R.string.loading_user_fail));
                    dismissLoading();
                    finish();
                }
            }
        });
        task.execute();
    }

    /**
     * 添加商品到开单
     */
    private void addGoods(GoodsVo goods) {
        // Finds the record and billing for the goods. It opens the combined promotion screen for
        // package-promotion goods and the order screen otherwise.
        String goodsId = goods.getId();
        Record record = findRecordByGoodsId(goodsId);
        Billing billing = NewBillingActivityUtil.getBilling(goodsId, orderType, addBillings, returnBillings);
        if (goods != null && StringUtils.isNotEmpty(goods.getPackagePromotion())) {
            // 套餐商品
            startCombinedPromotion(billing, goods);
        } else {
            startPlaceOrderActivity(billing, record, goods);
        }
    }

    /**
     * 移除明细
     */
    private void removeOrderDtl(OrderDtlVo orderDtlVo) {
        // Removes the returned line from its billing. When removeOrderDtl reports nothing left,
        // the billing is dropped from the list named by its commonType. Totals are recomputed even
        // when no billing was found.
        Billing billing = NewBillingActivityUtil.findBilling(orderDtlVo.getGoods(), orderType, addBillings, returnBillings);
        if (billing != null && !billing.removeOrderDtl()) {
            switch (billing.getCommonType()) {
                case 1:
                    addBillings.remove(billing);
                    break;
                case 41:
                    returnBillings.remove(billing);
                    break;
                default:
                    break;
            }
        }

        // The order totals
        calculateTotal();
    }

    /**
     * Stores the entered quantity and the negated price, so money = price × qty comes out
     * negative: qty "2" at price "4.5" gives -4.5 and -9.
     */
    private void setQtyAndPrice(OrderDtlVo orderDtlVo, String saleUnitQty, String price) {
        orderDtlVo.setSaleQty(NumberUtils.toBigDecimal(saleUnitQty));
        orderDtlVo.setSalePrice(NumberUtils.toBigDecimal("-" + price));
        orderDtlVo.setMoney(NumberUtils.multiply(orderDtlVo.getSalePrice(), orderDtlVo.getSaleQty()));
    }

    // 在右侧区域添加Fragment
    private void showRightFragment(BaseActivity.BaseFragment fragment, String tag) {
        // Adds a fragment to the right panel and to the back stack under its tag. switchFragment
        // later finds the two filter fragments by these tags.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.fl_right_screen, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    // 根据条件加入各类
    private void addBilling(Billing billing) {
        // Files the billing under the sales or return list, chosen by orderType or, in cart mode,
        // by the billing's own type. Duplicates are ignored and the type is written onto the
        // billing. It is then added to billingList if absent and totals are recomputed; any other
        // type only updates billingList.
        int commonType = orderType;
        if (useBillingType) { // 使用billing自身的类型，否则用当前订单类型
            commonType = billing.getCommonType();
        }
        switch (commonType) {
            case 1:
                if (!addBillings.contains(billing)) {
                    billing.setCommonType(1);
                    addBillings.add(billing);
                }
                break;
            case 41:
                if (!returnBillings.contains(billing)) {
                    billing.setCommonType(41);
                    returnBillings.add(billing);
                }
                break;
            default:
                break;
        }

        if (!billingList.contains(billing)) {
            billingList.add(billing);
        }
        calculateTotal();
    }

    /**
     * When the row's goods has zero small, big and middle prices, the full order screen opens so a
     * price can be given there. Otherwise the price-checked keyboard is used.
     */
    private void addBillingAtPosition(Billing billing, int position, GoodsVo goods) {
        GoodsVo position_goods = mBillingAdapter.getItem(position);
        // 价格均为0时
        if (position_goods.getPrice().compareTo(BigDecimal.ZERO) == 0 && position_goods.getLuPrice().compareTo(BigDecimal.ZERO) == 0 && position_goods.getMidPrice().compareTo(BigDecimal.ZERO) == 0) {
            Record record = null;
            if (goodsLoaded) {
                // Records-view rows map onto records modulo its size.
                int index = position % records.size();
                record = records.get(index);
                record.getGoodsId();
            } else {
                record = findRecordByGoodsId(goods.getId());
            }

            if ((position_goods != null && StringUtils.isNotEmpty(position_goods.getPackagePromotion()))) {
                // 套餐商品
                startCombinedPromotion(billing, position_goods);
            } else {
                startPlaceOrderActivity(billing, record, position_goods);
            }
        } else {
            checkPriceAndShowKeyboard(billing, goods);
        }
    }
	
	// 校验商品销售价是否超出上下限，再弹出对应单位数的数量键盘
	private void checkPriceAndShowKeyboard(final Billing billing,
			final GoodsVo goodsVo) {
		// Chooses the keyboard by sale mode. For non-return entries with isStockChecked, it first
		// checks the sale price against its limits, looking only at the first line present in the
		// order big, center, small. Limits are read as big-unit values and rescaled for the
		// smaller units. Control "1" stops with a dialog, "0" lets the user continue, and any
		// other value skips the check.
		if (orderType != 41 && !billingReturn) {
			if (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {// 三单位销售
				if (isStockChecked && StringUtils.isNotEmpty(approveOrderUnnormalPriceControl) && approveOrderUnnormalPriceControl.equals("1")) {// 超出限价时禁止下单
					OrderDtlVo orderDtlVoBig;
					OrderDtlVo orderDtlVoCenter;
					OrderDtlVo orderDtlVoSmall;
					if (billing.getOrderDtlBig() != null) {
						orderDtlVoBig = billing.getOrderDtlBig();
					} else {
						orderDtlVoBig = OrderUtils.getOrderDtlBig(goodsVo);
					}
					if (billing.getOrderDtlCenter() != null) {
						orderDtlVoCenter = billing.getOrderDtlCenter();
					} else {
						orderDtlVoCenter = OrderUtils.getOrderDtlCenter(goodsVo);
					}
					if (billing.getOrderDtlSmall() != null) {
						orderDtlVoSmall = billing.getOrderDtlSmall();
					} else {
						orderDtlVoSmall = OrderUtils.getOrderDtlSmall(goodsVo);
					}
					BigDecimal luQty = goodsVo.getLuQty();
					BigDecimal midQty = goodsVo.getMidQty();
					if (orderDtlVoBig != null) {
						// A missing sale price counts as zero, so a line without a price fails any
						// minimum that is set.
						final BigDecimal salePrice = orderDtlVoBig.getSalePrice() != null ? orderDtlVoBig.getSalePrice() : BigDecimal.ZERO;
						final BigDecimal minSalePrice = orderDtlVoBig.getMinSalePrice();
						final BigDecimal maxSalePrice = orderDtlVoBig.getMaxSalePrice();
						if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
							DialogUtils.showUserDefinedDialog(NewBillingActivity.this, R.string.tips, "[已超过该商品："
										+ orderDtlVoBig.getGoodsName()
										+ "的整件销售价下限："
										+ NumberFormatUtils
												.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
										+ "！]，不能下单。", R.string.dialog_confirm,
								R.string.cancel, false,
								new DialogUtils.ExecuteInOnClickListener() {
									@Override
									public void onClick(int clickResourceId) {
										switch (clickResourceId) {
										case R.id.tv_yes:
											dismissLoading();
											break;
										default:
											break;
										}
									}
								});
						} else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
							DialogUtils.showUserDefinedDialog(NewBillingActivity.this, R.string.tips, "[已超过该商品："
											+ orderDtlVoBig.getGoodsName()
											+ "的整件销售价上限："
											+ NumberFormatUtils
													.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
											+ "！]，不能下单。", R.string.dialog_confirm,
									R.string.cancel, false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickResourceId) {
											switch (clickResourceId) {
											case R.id.tv_yes:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else {
							showThreeKeyboard(billing, goodsVo);
						}
					} else if (orderDtlVoCenter != null) {
						final BigDecimal salePrice = orderDtlVoCenter.getSalePrice() != null ? orderDtlVoCenter.getSalePrice() : BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlVoCenter.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlVoCenter.getMaxSalePrice();
						// Rescales the limits to the center unit as limit / luQty × midQty:
						// minimum 120, luQty 24 and midQty 6 give 120 / 24 × 6 = 30.
						if (minSalePrice != null) {
							minSalePrice = NumberUtils.multiply(NumberUtils
									.divide(minSalePrice, luQty), midQty);
						}
						if (maxSalePrice != null) {
							maxSalePrice = NumberUtils.multiply(NumberUtils
									.divide(maxSalePrice, luQty), midQty);
						}
						if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
							DialogUtils.showUserDefinedDialog(NewBillingActivity.this, R.string.tips, "[已超过该商品："
											+ orderDtlVoCenter.getGoodsName()
											+ "的中包销售价下限："
											+ NumberFormatUtils
													.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
											+ "！]，不能下单。", R.string.dialog_confirm,
									R.string.cancel, false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickResourceId) {
											switch (clickResourceId) {
											case R.id.tv_yes:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
							DialogUtils.showUserDefinedDialog(NewBillingActivity.this, R.string.tips, "[已超过该商品："
											+ orderDtlVoCenter.getGoodsName()
											+ "的中包销售价上限："
											+ NumberFormatUtils
													.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
											+ "！]，不能下单。", R.string.dialog_confirm,
									R.string.cancel, false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickResourceId) {
											switch (clickResourceId) {
											case R.id.tv_yes:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else {
							showThreeKeyboard(billing, goodsVo);
						}
					} else if (orderDtlVoSmall != null) {
						final BigDecimal salePrice = orderDtlVoSmall.getSalePrice() != null ? orderDtlVoSmall.getSalePrice() : BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlVoSmall.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlVoSmall.getMaxSalePrice();
						// Rescales the limits to the small unit as limit / luQty: minimum 120 with
						// luQty 24 gives 5.
						if (minSalePrice != null) {
							minSalePrice = NumberUtils.divide(minSalePrice,	luQty);
						}
						if (maxSalePrice != null) {
							maxSalePrice = NumberUtils.divide(maxSalePrice, luQty);
						}
						if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
							DialogUtils.showUserDefinedDialog(NewBillingActivity.this, R.string.tips, "[已超过该商品："
											+ orderDtlVoSmall.getGoodsName()
											+ "的散件销售价下限："
											+ NumberFormatUtils
													.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
											+ "！]，不能下单。", R.string.dialog_confirm,
									R.string.cancel, false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickResourceId) {
											switch (clickResourceId) {
											case R.id.tv_yes:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
							DialogUtils.showUserDefinedDialog(NewBillingActivity.this, R.string.tips, "[已超过该商品："
											+ orderDtlVoSmall.getGoodsName()
											+ "的散件销售价上限："
											+ NumberFormatUtils
													.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
											+ "！]，不能下单。", R.string.dialog_confirm,
									R.string.cancel, false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickResourceId) {
											switch (clickResourceId) {
											case R.id.tv_yes:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else {
							showThreeKeyboard(billing, goodsVo);
						}
					} else {
						showThreeKeyboard(billing, goodsVo);
					}
				} else if (isStockChecked && StringUtils.isNotEmpty(approveOrderUnnormalPriceControl) && approveOrderUnnormalPriceControl.equals("0")) {// 超出限价时提示是否继续
					// Same three checks as above, but each dialog lets the user go on to the
					// keyboard with yes or stop with no.
					OrderDtlVo orderDtlVoBig;
					OrderDtlVo orderDtlVoCenter;
					OrderDtlVo orderDtlVoSmall;
					if (billing.getOrderDtlBig() != null) {
						orderDtlVoBig = billing.getOrderDtlBig();
					} else {
						orderDtlVoBig = OrderUtils.getOrderDtlBig(goodsVo);
					}
					if (billing.getOrderDtlCenter() != null) {
						orderDtlVoCenter = billing.getOrderDtlCenter();
					} else {
						orderDtlVoCenter = OrderUtils.getOrderDtlCenter(goodsVo);
					}
					if (billing.getOrderDtlSmall() != null) {
						orderDtlVoSmall = billing.getOrderDtlSmall();
					} else {
						orderDtlVoSmall = OrderUtils.getOrderDtlSmall(goodsVo);
					}
					BigDecimal luQty = goodsVo.getLuQty();
					BigDecimal midQty = goodsVo.getMidQty();
					if (orderDtlVoBig != null) {
						final BigDecimal salePrice = orderDtlVoBig.getSalePrice() != null ? orderDtlVoBig.getSalePrice() : BigDecimal.ZERO;
						final BigDecimal minSalePrice = orderDtlVoBig.getMinSalePrice();
						final BigDecimal maxSalePrice = orderDtlVoBig.getMaxSalePrice();
						if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
							DialogUtils.showUserDefinedDialog(NewBillingActivity.this, R.string.tips, "[已超过该商品："
										+ orderDtlVoBig.getGoodsName()
										+ "的整件销售价下限："
										+ NumberFormatUtils
												.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
										+ "！]  是否继续？", R.string.yes,
								R.string.deny, true,
								new DialogUtils.ExecuteInOnClickListener() {
									@Override
									public void onClick(int clickResourceId) {
										switch (clickResourceId) {
										case R.id.tv_yes:
											showThreeKeyboard(billing, goodsVo);
											break;
										case R.id.tv_no:
											dismissLoading();
											break;
										default:
											break;
										}
									}
								});
						} else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
							DialogUtils.showUserDefinedDialog(NewBillingActivity.this, R.string.tips, "[已超过该商品："
											+ orderDtlVoBig.getGoodsName()
											+ "的整件销售价上限："
											+ NumberFormatUtils
													.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
											+ "！]  是否继续？", R.string.yes,
									R.string.deny, true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickResourceId) {
											switch (clickResourceId) {
											case R.id.tv_yes:
												showThreeKeyboard(billing, goodsVo);
												break;
											case R.id.tv_no:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else {
							showThreeKeyboard(billing, goodsVo);
						}
					} else if (orderDtlVoCenter != null) {
						final BigDecimal salePrice = orderDtlVoCenter.getSalePrice() != null ? orderDtlVoCenter.getSalePrice() : BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlVoCenter.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlVoCenter.getMaxSalePrice();
						if (minSalePrice != null) {
							minSalePrice = NumberUtils.multiply(NumberUtils
									.divide(minSalePrice, luQty), midQty);
						}
						if (maxSalePrice != null) {
							maxSalePrice = NumberUtils.multiply(NumberUtils
									.divide(maxSalePrice, luQty), midQty);
						}
						if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
							DialogUtils.showUserDefinedDialog(NewBillingActivity.this, R.string.tips, "[已超过该商品："
											+ orderDtlVoCenter.getGoodsName()
											+ "的中包销售价下限："
											+ NumberFormatUtils
													.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
											+ "！]  是否继续？", R.string.yes,
									R.string.deny, true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickResourceId) {
											switch (clickResourceId) {
											case R.id.tv_yes:
												showThreeKeyboard(billing, goodsVo);
												break;
											case R.id.tv_no:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
							DialogUtils.showUserDefinedDialog(NewBillingActivity.this, R.string.tips, "[已超过该商品："
											+ orderDtlVoCenter.getGoodsName()
											+ "的中包销售价上限："
											+ NumberFormatUtils
													.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
											+ "！]  是否继续？", R.string.yes,
									R.string.deny, true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickResourceId) {
											switch (clickResourceId) {
											case R.id.tv_yes:
												showThreeKeyboard(billing, goodsVo);
												break;
											case R.id.tv_no:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else {
							showThreeKeyboard(billing, goodsVo);
						}
					} else if (orderDtlVoSmall != null) {
						final BigDecimal salePrice = orderDtlVoSmall.getSalePrice() != null ? orderDtlVoSmall.getSalePrice() : BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlVoSmall.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlVoSmall.getMaxSalePrice();
						if (minSalePrice != null) {
							minSalePrice = NumberUtils.divide(minSalePrice,	luQty);
						}
						if (maxSalePrice != null) {
							maxSalePrice = NumberUtils.divide(maxSalePrice, luQty);
						}
						if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
							DialogUtils.showUserDefinedDialog(NewBillingActivity.this, R.string.tips, "[已超过该商品："
											+ orderDtlVoSmall.getGoodsName()
											+ "的散件销售价下限："
											+ NumberFormatUtils
													.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
											+ "！]  是否继续？", R.string.yes,
									R.string.deny, true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickResourceId) {
											switch (clickResourceId) {
											case R.id.tv_yes:
												showThreeKeyboard(billing, goodsVo);
												break;
											case R.id.tv_no:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
							DialogUtils.showUserDefinedDialog(NewBillingActivity.this, R.string.tips, "[已超过该商品："
											+ orderDtlVoSmall.getGoodsName()
											+ "的散件销售价上限："
											+ NumberFormatUtils
													.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
											+ "！]  是否继续？", R.string.yes,
									R.string.deny, true,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickResourceId) {
											switch (clickResourceId) {
											case R.id.tv_yes:
												showThreeKeyboard(billing, goodsVo);
												break;
											case R.id.tv_no:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else {
							showThreeKeyboard(billing, goodsVo);
						}
					} else {
						showThreeKeyboard(billing, goodsVo);
					}
				} else {
					showThreeKeyboard(billing, goodsVo);
				}
			} else if (goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {// 两单位销售
				// Two-unit goods check the big line, then the small line, with the small limit
				// divided by luQty; passing leads to the double keyboard.
				if (isStockChecked && StringUtils.isNotEmpty(approveOrderUnnormalPriceControl) && approveOrderUnnormalPriceControl.equals("1")) {// 超出限价时禁止下单
					OrderDtlVo orderDtlVoBig;
					OrderDtlVo orderDtlVoSmall;
					if (billing.getOrderDtlBig() != null) {
						orderDtlVoBig = billing.getOrderDtlBig();
					} else {
						orderDtlVoBig = OrderUtils.getOrderDtlBig(goodsVo);
					}
					if (billing.getOrderDtlSmall() != null) {
						orderDtlVoSmall = billing.getOrderDtlSmall();
					} else {
						orderDtlVoSmall = OrderUtils.getOrderDtlSmall(goodsVo);
					}
					BigDecimal luQty = goodsVo.getLuQty();
					if (orderDtlVoBig != null) {
						final BigDecimal salePrice = orderDtlVoBig.getSalePrice() != null ? orderDtlVoBig.getSalePrice() : BigDecimal.ZERO;
						final BigDecimal minSalePrice = orderDtlVoBig.getMinSalePrice();
						final BigDecimal maxSalePrice = orderDtlVoBig.getMaxSalePrice();
						if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
							DialogUtils.showUserDefinedDialog(NewBillingActivity.this, R.string.tips, "[已超过该商品："
											+ orderDtlVoBig.getGoodsName()
											+ "的整件销售价下限："
											+ NumberFormatUtils
													.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
											+ "！]，不能下单。", R.string.dialog_confirm,
									R.string.cancel, false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickResourceId) {
											switch (clickResourceId) {
											case R.id.tv_yes:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
							DialogUtils.showUserDefinedDialog(NewBillingActivity.this, R.string.tips, "[已超过该商品："
											+ orderDtlVoBig.getGoodsName()
											+ "的整件销售价上限："
											+ NumberFormatUtils
													.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
											+ "！]，不能下单。", R.string.dialog_confirm,
									R.string.cancel, false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickResourceId) {
											switch (clickResourceId) {
											case R.id.tv_yes:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else {
							showDoubleKeyboard(billing, goodsVo);
						}
					} else if (orderDtlVoSmall != null) {
						final BigDecimal salePrice = orderDtlVoSmall.getSalePrice() != null ? orderDtlVoSmall.getSalePrice() : BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlVoSmall.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlVoSmall.getMaxSalePrice();
						if (minSalePrice != null) {
							minSalePrice = NumberUtils.divide(minSalePrice, luQty);
						}
						if (maxSalePrice != null) {
							maxSalePrice = NumberUtils.divide(maxSalePrice, luQty);
						}
						if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
							DialogUtils.showUserDefinedDialog(NewBillingActivity.this, R.string.tips, "[已超过该商品："
											+ orderDtlVoSmall.getGoodsName()
											+ "的散件销售价下限："
											+ NumberFormatUtils
													.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
											+ "！]，不能下单。", R.string.dialog_confirm,
									R.string.cancel, false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickResourceId) {
											switch (clickResourceId) {
											case R.id.tv_yes:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
							DialogUtils.showUserDefinedDialog(NewBillingActivity.this, R.string.tips, "[已超过该商品："
											+ orderDtlVoSmall.getGoodsName()
											+ "的散件销售价上限："
											+ NumberFormatUtils
													.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
											+ "！]，不能下单。", R.string.dialog_confirm,
									R.string.cancel, false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickResourceId) {
											switch (clickResourceId) {
											case R.id.tv_yes:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else {
							showDoubleKeyboard(billing, goodsVo);
						}
					} else {
						showDoubleKeyboard(billing, goodsVo);
					}
				} else if (isStockChecked && StringUtils.isNotEmpty(approveOrderUnnormalPriceControl) && approveOrderUnnormalPriceControl.equals("0")) {// 超出限价时提示是否继续
					OrderDtlVo orderDtlVoBig;
					OrderDtlVo orderDtlVoSmall;
					if (billing.getOrderDtlBig() != null) {
						orderDtlVoBig = billing.getOrderDtlBig();
					} else {
						orderDtlVoBig = OrderUtils.getOrderDtlBig(goodsVo);
					}
					if (billing.getOrderDtlSmall() != null) {
						orderDtlVoSmall = billing.getOrderDtlSmall();
					} else {
						orderDtlVoSmall = OrderUtils.getOrderDtlSmall(goodsVo);
					}
					BigDecimal luQty = goodsVo.getLuQty();
					if (orderDtlVoBig != null) {
						final BigDecimal salePrice = orderDtlVoBig.getSalePrice() != null ? orderDtlVoBig.getSalePrice() : BigDecimal.ZERO;
						final BigDecimal minSalePrice = orderDtlVoBig.getMinSalePrice();
						final BigDecimal maxSalePrice = orderDtlVoBig.getMaxSalePrice();
						if (minSalePrice !=null && salePrice.compareTo(minSalePrice) == -1) {
							DialogUtils.showUserDefinedDialog(NewBillingActivity.this, R.string.tips, "[已超过该商品："
										+ orderDtlVoBig.getGoodsName()
										+ "的整件销售价下限："
										+ NumberFormatUtils
												.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
										+ "！]  是否继续？", R.string.yes,
								R.string.deny, true,
								new DialogUtils.ExecuteInOnClickListener() {
									@Override
									public void onClick(int clickResourceId) {
										switch (clickResourceId) {
										case R.id.tv_yes:
											showDoubleKeyboard(billing, goodsVo);
											break;
										case R.id.tv_no:
											dismissLoading();
											break;
										default:
											break;
										}
									}
								});
						} else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
							DialogUtils.showUserDefinedDialog(NewBillingActivity.this, R.string.tips, "[已超过该商品："
										+ orderDtlVoBig.getGoodsName()
										+ "的整件销售价上限："
										+ NumberFormatUtils
												.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
										+ "！]  是否继续？", R.string.yes,
								R.string.deny, true,
								new DialogUtils.ExecuteInOnClickListener() {
									@Override
									public void onClick(int clickResourceId) {
										switch (clickResourceId) {
										case R.id.tv_yes:
											showDoubleKeyboard(billing, goodsVo);
											break;
										case R.id.tv_no:
											dismissLoading();
											break;
										default:
											break;
										}
									}
								});
						} else {
							showDoubleKeyboard(billing, goodsVo);
						}
					} else if (orderDtlVoSmall != null) {
						final BigDecimal salePrice = orderDtlVoSmall.getSalePrice() != null ? orderDtlVoSmall.getSalePrice() : BigDecimal.ZERO;
						BigDecimal minSalePrice = orderDtlVoSmall.getMinSalePrice();
						BigDecimal maxSalePrice = orderDtlVoSmall.getMaxSalePrice();
						if (minSalePrice != null) {
							minSalePrice = NumberUtils.divide(minSalePrice, luQty);
						}
						if (maxSalePrice != null) {
							maxSalePrice = NumberUtils.divide(maxSalePrice, luQty);
						}
						if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
							DialogUtils.showUserDefinedDialog(NewBillingActivity.this, R.string.tips, "[已超过该商品："
										+ orderDtlVoSmall.getGoodsName()
										+ "的散件销售价下限："
										+ NumberFormatUtils
												.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
										+ "！]  是否继续？", R.string.yes,
								R.string.deny, true,
								new DialogUtils.ExecuteInOnClickListener() {
									@Override
									public void onClick(int clickResourceId) {
										switch (clickResourceId) {
										case R.id.tv_yes:
											showDoubleKeyboard(billing, goodsVo);
											break;
										case R.id.tv_no:
											dismissLoading();
											break;
										default:
											break;
										}
									}
								});
						} else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
							DialogUtils.showUserDefinedDialog(NewBillingActivity.this, R.string.tips, "[已超过该商品："
										+ orderDtlVoSmall.getGoodsName()
										+ "的散件销售价上限："
										+ NumberFormatUtils
												.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
										+ "！]  是否继续？", R.string.yes,
								R.string.deny, true,
								new DialogUtils.ExecuteInOnClickListener() {
									@Override
									public void onClick(int clickResourceId) {
										switch (clickResourceId) {
										case R.id.tv_yes:
											showDoubleKeyboard(billing, goodsVo);
											break;
										case R.id.tv_no:
											dismissLoading();
											break;
										default:
											break;
										}
									}
								});
						} else {
							showDoubleKeyboard(billing, goodsVo);
						}
					} else {
						showDoubleKeyboard(billing, goodsVo);
					}
				} else {
					showDoubleKeyboard(billing, goodsVo);
				}
			} else {
				// Single-unit goods: entireSales checks the big line and sparePartsSales the small
				// line. Any other mode goes straight to the keyboard.
				if (isStockChecked && StringUtils.isNotEmpty(approveOrderUnnormalPriceControl) && approveOrderUnnormalPriceControl.equals("1")) {// 超出限价时禁止下单
					OrderDtlVo newGoodsOrderDtlVo =  null;
					if (goodsVo != null && goodsVo.getSaleMode() !=null && Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode())) {
						newGoodsOrderDtlVo = billing.getOrderDtlBig() !=null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goodsVo);
					} else if (goodsVo != null && goodsVo.getSaleMode() != null && Goods.SaleMode.sparePartsSales.equals(goodsVo.getSaleMode())) {
						newGoodsOrderDtlVo = billing.getOrderDtlSmall() !=null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goodsVo);
					}
					if (newGoodsOrderDtlVo != null) {
						final BigDecimal salePrice = newGoodsOrderDtlVo.getSalePrice() != null ? newGoodsOrderDtlVo.getSalePrice() : BigDecimal.ZERO;// 销售单价
						final BigDecimal minSalePrice = newGoodsOrderDtlVo.getMinSalePrice();
						final BigDecimal maxSalePrice = newGoodsOrderDtlVo.getMaxSalePrice();
						if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
							DialogUtils.showUserDefinedDialog(NewBillingActivity.this, R.string.tips, "[已超过该商品："
											+ newGoodsOrderDtlVo.getGoodsName()
											+ "的销售价下限："
											+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
											+ "！]，不能下单。", R.string.dialog_confirm,
									R.string.cancel, false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickResourceId) {
											switch (clickResourceId) {
											case R.id.tv_yes:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
							DialogUtils.showUserDefinedDialog(NewBillingActivity.this, R.string.tips, "[已超过该商品："
											+ newGoodsOrderDtlVo.getGoodsName()
											+ "的销售价上限："
											+ NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
											+ "！]，不能下单。", R.string.dialog_confirm,
									R.string.cancel, false,
									new DialogUtils.ExecuteInOnClickListener() {
										@Override
										public void onClick(int clickResourceId) {
											switch (clickResourceId) {
											case R.id.tv_yes:
												dismissLoading();
												break;
											default:
												break;
											}
										}
									});
						} else {
							showNumverKeyboard(billing, goodsVo);
						}
					} else {
						showNumverKeyboard(billing, goodsVo);
					}
				} else if (isStockChecked && StringUtils.isNotEmpty(approveOrderUnnormalPriceControl) && approveOrderUnnormalPriceControl.equals("0")) {// 超出限价时提示是否继续
					OrderDtlVo newGoodsOrderDtlVo =  null;
					if (goodsVo != null && goodsVo.getSaleMode() !=null && Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode())) {
						newGoodsOrderDtlVo = billing.getOrderDtlBig() !=null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goodsVo);
					} else if (goodsVo != null && goodsVo.getSaleMode() != null && Goods.SaleMode.sparePartsSales.equals(goodsVo.getSaleMode())) {
						newGoodsOrderDtlVo = billing.getOrderDtlSmall() !=null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goodsVo);
					}
					if (newGoodsOrderDtlVo != null) {
						final BigDecimal salePrice = newGoodsOrderDtlVo.getSalePrice() != null ? newGoodsOrderDtlVo.getSalePrice() : BigDecimal.ZERO;// 销售单价
						final BigDecimal minSalePrice = newGoodsOrderDtlVo.getMinSalePrice();
						final BigDecimal maxSalePrice = newGoodsOrderDtlVo.getMaxSalePrice();
						if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
							DialogUtils.showUserDefinedDialog(NewBillingActivity.this, R.string.tips, "[已超过该商品："
										+ newGoodsOrderDtlVo.getGoodsName()
										+ "的销售价下限："
										+ NumberFormatUtils
												.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
										+ "！]  是否继续？", R.string.yes,
								R.string.deny, true,
								new DialogUtils.ExecuteInOnClickListener() {
									@Override
									public void onClick(int clickResourceId) {
										switch (clickResourceId) {
										case R.id.tv_yes:
											showNumverKeyboard(billing, goodsVo);
											break;
										case R.id.tv_no:
											dismissLoading();
											break;
										default:
											break;
										}
									}
								});
						} else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
							DialogUtils.showUserDefinedDialog(NewBillingActivity.this, R.string.tips, "[已超过该商品："
										+ newGoodsOrderDtlVo.getGoodsName()
										+ "的销售价上限："
										+ NumberFormatUtils
												.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
										+ "！]  是否继续？", R.string.yes,
								R.string.deny, true,
								new DialogUtils.ExecuteInOnClickListener() {
									@Override
									public void onClick(int clickResourceId) {
										switch (clickResourceId) {
										case R.id.tv_yes:
											showNumverKeyboard(billing, goodsVo);
											break;
										case R.id.tv_no:
											dismissLoading();
											break;
										default:
											break;
										}
									}
								});
						} else {
							showNumverKeyboard(billing, goodsVo);
						}
					} else {
						showNumverKeyboard(billing, goodsVo);
					}
				} else {
					showNumverKeyboard(billing, goodsVo);
				}
			}
		} else {
			// Returns and return-marked entries skip every price check and go straight to the
			// keyboard for their sale mode.
			if (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
				showThreeKeyboard(billing, goodsVo);
			} else if (goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
				showDoubleKeyboard(billing, goodsVo);
			} else {
				showNumverKeyboard(billing, goodsVo);
			}
		}
	}
 // 是否同时保存销售订单和退货订单

    /**
     *  开票操作
     * @param goods  货物
     */
    private void startPlaceOrderActivity(Billing billing, Record record, GoodsVo goods) {
        // Opens the entry screen that fits the goods. The order comes from the billing type, and
        // the bundle carries the approval settings, stock permissions, customer, warehouse and
        // price-change flag. Goods with an available period go to the period screen (request 59)
        // unless the order is an oweGoodsOrder. Three-unit and bulk goods get their own screens,
        // and the rest go to the single-line screen.
        OrderVo order = new OrderVo();
        int saleType = orderType;
        if(useBillingType) {
            saleType = billing.getCommonType();
        }
        // 按开单类型选择销售订单或退货订单
        switch (saleType) {
            case 1:
                order = addOrder;
                break;
            case 41:
                order = returnOrder;
                break;
            default:
                order = null;
                break;
        }
        Bundle bundle = new Bundle();
        if (orderType == 2) {
            bundle.putBoolean("is_billing_return", billingReturn);
        }
        if(orderGoodsQtys != null && orderGoodsQtys.length == 2) {
            bundle.putSerializable("order_goods_qty1",orderGoodsQtys[0]);
            bundle.putSerializable("order_goods_qty2",orderGoodsQtys[1]);
        }
        bundle.putBoolean("is_truck_sale",isTrucSale());// 车销
        bundle.putBoolean("is_allow_negative_inventory",allowNegativeInventory); // 是否允许负库存
        bundle.putBoolean("is_allow_sale_negative_inventory",allowSaleNegativeInventory); // 是否允许车销负库存
        bundle.putBoolean("is_price_change_by_lu_qty",isSmallEnabled); // 是否按辅助单位数量调整单价
        bundle.putBoolean("is_use_discount_rate",isBulkEnabled);// 是否启用整件优惠

        bundle.putBoolean("manual_approve_order_modified_price",isPromotionOnly); // 订单改价审批什么情况下需要人工审批
        bundle.putString("approve_order_modified_price_control",approveOrderModifiedPriceControl); // 订单改价审批控制

        bundle.putBoolean("manual_approve_order_unnormal_price",isStockChecked); // 异常价格审批什么情况下需要人工审批
        bundle.putString("approve_order_unnormal_price_control",approveOrderUnnormalPriceControl); // 异常价格审批控制

        bundle.putBoolean("manual_approve_order_gift",isSearchMode); // 销售订单和费用订单的赠品是否需要审批
        bundle.putString("approve_order_gift_control",approveOrderGiftControl); // 销售订单和费用订单的赠品按照什么规则审批

        bundle.putString("customer_id", customer.getId());// 客户
        // The warehouse sent is the sales order's, else the return order's, else the customer's.
        if(addOrder != null && StringUtils.isNotEmpty(addOrder.getDeliveryWarehouse())) {
            bundle.putString("delivery_warehouse", addOrder.getDeliveryWarehouse());// 送货仓库
        } else if(returnOrder != null && StringUtils.isNotEmpty(returnOrder.getDeliveryWarehouse())) {
            bundle.putString("delivery_warehouse", returnOrder.getDeliveryWarehouse());// 送货仓库
        } else {
            bundle.putString("delivery_warehouse", customer.getDeliveryWarehouse());// 送货仓库
        }
        // Price change counts as allowed when the goods does not say.
        if(goods.getEnablePriceChange() != null) {
            // 小单位是否可修改单价
            bundle.putBoolean("enable_price_change", goods.getEnablePriceChange());
        } else {
            bundle.putBoolean("enable_price_change", true);
        }
        // In records view the row's goods is a placeholder with no id, so the real goods is taken
        // from the record.
        if(goodsLoaded && StringUtils.isEmpty(goods.getId())) {
            goods = record.getGoods();
        }
        // The period screen gets the whole billing and the default discount, and returns its
        // billing under request 59.
        if(goods.getAvailablePeriod() != null && order !=null &&
                order.getType() != null && !order.getType().equals(Order.Type.oweGoodsOrder)) {
            // 有效期
            bundle.putSerializable("goods", goods);
            bundle.putSerializable("billing", billing);
            bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
            bundle.putSerializable("orderType", order.getType());
            bundle.putSerializable("orderStatus",order.getStatus());
            startActivityForResult(AvailablePeriodActivity.class, bundle, 59, saleType);
        } else if(goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
            // 三单位
            bundle.putSerializable("goods", goods);
            bundle.putSerializable("billing", billing);
            bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
            bundle.putSerializable("orderType", order.getType());
            bundle.putSerializable("orderStatus",order.getStatus());
            startActivityForResult(PlaceOrderThreeUnitActivity.class, bundle, Common.REQUEST_PLACE_ORDER_THREE_UNIT, saleType);
        } else if(goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
            // 按箱销售
            bundle.putSerializable("record", record);
            bundle.putSerializable("goods", goods);
            bundle.putSerializable("billing", billing);
            bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
            bundle.putSerializable("orderType", order.getType());
            bundle.putSerializable("orderStatus",order.getStatus());
            startActivityForResult(PlaceOrderUnitActivity.class, bundle, Common.REQUEST_PLACE_ORDER_UNIT, saleType);
        } else {// 提单
            // The stock line of the record goes along whenever a record exists.
            if(record != null) {
                bundle.putSerializable("order_stock_dtl", record.getOrderStockDtlSmall());// 库存商品明细
            }
            if(goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {
                bundle.putSerializable("gift", billing.getGiftSmall());// 赠品
            } else {
                bundle.putSerializable("gift", billing.getGiftBig());// 赠品
            }
            if(billing.getOrderDtlSmall() != null) {// 订单分录
                if(orderType == 2) {
                    billing.getOrderDtlSmall().setQty(goods.getQty());// 原单数量
                    billing.getOrderDtlSmall().setOrderQty(goods.getOrderQty()); // 订单数量
                }
                bundle.putSerializable("order_dtl", billing.getOrderDtlSmall());// 订单分录
            } else if(billing.getOrderDtlBig() != null) {
                if(orderType == 2) {
                    billing.getOrderDtlBig().setQty(goods.getQty());// 原单数量
                    billing.getOrderDtlBig().setOrderQty(goods.getOrderQty()); // 订单数量
                }
                bundle.putSerializable("order_dtl", billing.getOrderDtlBig());
            } else {
                // With no existing line a new one is built. It comes from the record's stock line,
                // with price and unit chosen by sale mode, or from the goods as a small line for
                // sparePartsSales and a big line otherwise. It starts at the default discount
                // rate.
                OrderDtlVo vo;
                if(record != null && record.getOrderStockDtlSmall() != null) {
                    vo = OrderUtils.getOrderDtlSmall(record.getOrderStockDtlSmall());// 库存商品转订单分录
                    if(record.getGoods().getSaleMode() != null) {
                        vo.setSalePrice(record.getGoods().getSaleMode().equals(Goods.SaleMode.sparePartsSales) ?
                                record.getGoods().getPrice() : record.getGoods().getLuPrice());
                        vo.setSaleUnit(record.getGoods().getSaleMode().equals(Goods.SaleMode.sparePartsSales) ?
                                record.getGoods().getUnit() : record.getGoods().getLuUnit());
                    } else {
                        vo.setSalePrice(record.getGoods().getPrice());
                        vo.setSaleUnit(record.getGoods().getUnit());
                    }
                } else if(goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {
                    vo = OrderUtils.getOrderDtlSmall(goods);
                } else {
                    vo = OrderUtils.getOrderDtlBig(goods);
                }
                vo.setDiscountRate(defaultDiscountRate);
                bundle.putSerializable("order_dtl", vo);
            }

            // saleMode is stored here, so setGift and setOrderDtl later file the returned line
            // under the right unit.
            saleMode = goods.getSaleMode();
            bundle.putSerializable("saleMode",saleMode);
            bundle.putSerializable("orderType",order.getType());
            bundle.putSerializable("orderStatus",order.getStatus());
            bundle.putSerializable("goods", goods);
            startActivityForResult(PlaceOrderActivity.class, bundle, Common.REQUEST_PLACE_ORDER, saleType);
        }
    }

    /***
     * 删除订单并同步
     */
    private void deleteOrderAndSync(String orderId) {
        // Deletes a saved order (draft flag false). On success it runs a silent sync, which
        // reloads the first goods page; a referenced-data error gets its own message.
        showCancelableLoading(R.string.in_process_of_rejected);
        DeleteOrderAsyncTask deleteOrderAsyncTask = new DeleteOrderAsyncTask(this, orderId,false);
        deleteOrderAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result){
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        syncData(false);
                        break;
                    case AsyncTaskResult.ERROR_DELETE_REFERENCED_DATA:
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(NewBillingActivity.this, result, R.string.db_error_rejected_order_fail));
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(NewBillingActivity.this, result, 76);
                        break;
                }
                dismissLoading(); // 停止滚动条
            }
        });
        deleteOrderAsyncTask.execute();
    }

    /**
     * 删除暂存订单
     */
    private void deleteDraftOrder(String orderId) {
        // Deletes a draft order (draft flag true) after a save replaced it. The result is only
        // logged.
        showCancelableLoading(R.string.in_process_of_rejected);
        DeleteOrderAsyncTask deleteOrderAsyncTask = new DeleteOrderAsyncTask(this, orderId,true);
        deleteOrderAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result){
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        LogUtils.i("暂存订单: ", "删除成功！");
                        break;
                    default:
                        LogUtils.i("暂存订单: ", "删除失败！");
                        break;
                }
            }
        });
        deleteOrderAsyncTask.execute();
    }

    /**
     * 保存订单
     * @param saveAndSubmit  true：保存并提交， false：暂存
     */
    private void saveOrderByMode(boolean saveAndSubmit) {
        // saveAndSubmit comes from the summary activity's is_print flag and becomes the callback's
        // print request.
        if(isMixUpdate) {
            // 更新订单
            updateOrders(saveAndSubmit);
        } else {
            // 保存订单
            saveNewOrders(saveAndSubmit);
        }
    }


    /**
     * 修改订单
     */
    private void updateOrders(boolean saveAndSubmit) {
        // Updates existing orders. With billings on both sides, both orders are updated. With one
        // side empty, that side's order is deleted and synced, and the other is updated alone.
        if(addBillings != null && addBillings.size() > 0 && returnBillings != null && returnBillings.size() > 0) {
            isAutoRefresh = true;
            List<OrderDtlVo> addOrderDtlList = OrderUtils.getBillingParameter(addBillings);
            List<OrderDtlVo> returnOrderDtlList = OrderUtils.getBillingParameter(returnBillings);
            UpdateOrderAsyncTask updateAddOrderTask = new UpdateOrderAsyncTask(this, addOrder, addOrderDtlList);
            UpdateOrderAsyncTask updateReturnOrderTask = new UpdateOrderAsyncTask(this, returnOrder, returnOrderDtlList);

            EditOrderAsyncTaskCallback updateAddOrderTaskCallback = new EditOrderAsyncTaskCallback(null, saveAndSubmit, addBillings, addOrder, returnBillings, returnOrder, false, false, false);
            updateAddOrderTask.setAsyncTaskCallback(updateAddOrderTaskCallback);
            // The return update gets no callback, so the sales update result alone drives the
            // paired broadcasts and the closing of the screen.
            updateReturnOrderTask.setAsyncTaskCallback(null);
            updateAddOrderTask.execute();
            updateReturnOrderTask.execute();
        } else if(addBillings != null && addBillings.size() > 0) {
            isAutoRefresh = false;
            deleteOrderAndSync(returnOrder.getId());
            List<OrderDtlVo> addOrderDtlList = OrderUtils.getBillingParameter(addBillings);// 分录参数
            UpdateOrderAsyncTask updateAddOrderTask = new UpdateOrderAsyncTask(this, addOrder, addOrderDtlList);
            EditOrderAsyncTaskCallback updateAddOrderTaskCallback = new EditOrderAsyncTaskCallback(null, saveAndSubmit, addBillings, addOrder, null, null, false, false, false);
            updateAddOrderTask.setAsyncTaskCallback(updateAddOrderTaskCallback);// 修改订单回调
            updateAddOrderTask.execute();
        } else if(returnBillings != null && returnBillings.size() > 0) {
            isAutoRefresh = false;
            deleteOrderAndSync(addOrder.getId());
            List<OrderDtlVo> returnOrderDtlList = OrderUtils.getBillingParameter(returnBillings);// 分录参数
            UpdateOrderAsyncTask updateReturnOrderTask = new UpdateOrderAsyncTask(this, returnOrder, returnOrderDtlList);
            EditOrderAsyncTaskCallback updateReturnOrderTaskCallback = new EditOrderAsyncTaskCallback(null, saveAndSubmit, returnBillings, returnOrder, null, null, false, false, false);
            updateReturnOrderTask.setAsyncTaskCallback(updateReturnOrderTaskCallback);// 修改订单回调
            updateReturnOrderTask.execute();
        }
        showLoading(R.string.common_save_loading);
    }

    /**
     *  新增订单
     * @param saveAndSubmit true:保存并提交， false:暂存
     */
    private void saveNewOrders(boolean saveAndSubmit) {
        // 新增暂存和提交
        if(returnBillings != null && returnBillings.size() > 0) {
            // Saves both orders as new ones. Non-truck orders first take the customer's warehouse;
            // BooleanUtils.isFalse is false for a null flag, so an order without a truck flag
            // keeps its warehouse. Each save callback gets the old id, so the replaced draft is
            // deleted after success.
            if(BooleanUtils.isFalse(returnOrder.getIsTruckSale())) {
                returnOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());//设置仓库代号
            }
        }
        if(addBillings != null && addBillings.size() > 0) {
            if(BooleanUtils.isFalse(addOrder.getIsTruckSale())) {
                addOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
            }
        }

        // The entered stock records go with both saves.
        List<OrderStockDtlVo> orderStockDtlVoList = OrderUtils.getRecordParameter(records);
        if(addBillings != null && addBillings.size() > 0) {
            // 有销售订单
            List<OrderDtlVo> addOrderDtlList = OrderUtils.getBillingParameter(addBillings);
            String oldId = addOrder.getId();
            addOrder.setId(null);
            addOrder.setId(UUIDUtils.generate());
            // When a return exists, both orders point their source order id at the sales order's
            // fresh id and the paired result branch is used; a sales-only save uses the single
            // branch.
            if(returnBillings != null && returnBillings.size() > 0) {
                addOrder.setSourceOrderId(addOrder.getId());
                returnOrder.setSourceOrderId(addOrder.getId()); // 退货订单
                isAutoRefresh = true;
            } else {
                isAutoRefresh = false;
            }
            SaveOrderAsyncTask saveAddOrderTask = new SaveOrderAsyncTask(this, addOrder, addOrderDtlList, orderStockDtlVoList, mapLocation, null,
                    false, false, false);
            saveAddOrderTask.setAsyncTaskCallback(
                    new EditOrderAsyncTaskCallback(
                            oldId,
                            saveAndSubmit,
                            addBillings,
                            addOrder,
                            null,
                            null,
                            false,
                            true,
                            false)
            );
            saveAddOrderTask.execute();
        }
        if(returnBillings != null && returnBillings.size() > 0) {
            // 有退货订单
            List<OrderDtlVo> returnOrderDtlList = OrderUtils.getBillingParameter(returnBillings);
            // The return order's id is cleared before saving, while its old id is kept for draft
            // deletion.
            String oldId = returnOrder.getId();
            returnOrder.setId(null);

            SaveOrderAsyncTask saveReturnOrderTask = new SaveOrderAsyncTask(this, returnOrder, returnOrderDtlList, orderStockDtlVoList, mapLocation, null,
                    false, false, false);
            // A return-only save hands the return billings and order to the callback's first pair
            // of slots, so the single-order branch reports the return order.
            saveReturnOrderTask.setAsyncTaskCallback(
                    new EditOrderAsyncTaskCallback(
                            oldId,
                            saveAndSubmit,
                            returnBillings,
                            returnOrder,
                            null,
                            null,
                            false,
                            true,
                            false)
            );
            saveReturnOrderTask.execute();
        }
        showLoading(R.string.common_save_loading);
    }

    /**
     * 设置筛选按钮是否可用
     * @param enable true可用，false不可用
     */
    private void setScreenButtonEnabled(boolean enable) {
        // The filter button may be missing from the layout, hence the null check. Disabling also
        // drops its click listener.
        OrderButton ob = (OrderButton) findViewById(R.id.ob_screen);
        if(ob != null) {
            if(enable) {
                ob.setBackgroundResource(R.drawable.btn_common_selector);
                ob.setOnClickListener(this);
            }
            else {
                ob.setBackgroundResource(R.drawable.btn_not_click_back);
                ob.setOnClickListener(null);
            }
        }
    }

    /**
     * 订单设定项
     */
    private void applySettings(Map<Setting.Code, Setting> settings) {
        // Copies each setting into its field. Boolean.valueOf yields true only for the text "true"
        // in any case, so any other value, including null, turns a flag off. useDiscountRate also
        // shows the rate row and starts from the customer's nonzero discount or 100;
        // canAppLocation asks for location permission when it is on.
        if (settings == null) {
            return;
        }
        for (Map.Entry<Setting.Code, Setting> entry : settings.entrySet()) {
            switch (entry.getKey()){
                case allowNegativeInventory: // 允许负库存
                    allowNegativeInventory = Boolean.valueOf(entry.getValue().getValue());
                    break;
                case allowSaleNegativeInventory:// 允许车销负库存
                    allowSaleNegativeInventory = Boolean.valueOf(entry.getValue().getValue());
                    break;
                case priceChangeByluQty: // 是否允许按辅助单位商品数量自动调整单价
                    isSmallEnabled = Boolean.valueOf(entry.getValue().getValue());
                    break;
                case useDiscountRate: // 是否启用整件优惠
                    isBulkEnabled = Boolean.valueOf(entry.getValue().getValue());
                    if(isBulkEnabled) {
                        findViewById(R.id.tr_rate).setVisibility(View.VISIBLE);
                        if(customer != null && NumberUtils.isNotZero(customer.getDiscountRate())) {
                            defaultDiscountRate = customer.getDiscountRate();
                        } else {
                            defaultDiscountRate = new BigDecimal(100);
                        }
                        discountText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(defaultDiscountRate));
                    } else {
                        findViewById(R.id.tr_rate).setVisibility(View.GONE);
                    }
                    break;
                case canAppLocation: // 是否允许定位
                    allowGetLocation = Boolean.valueOf(entry.getValue().getValue());
                    if (allowGetLocation) {
                        fineLocationPermissions();
                    }
                    break;
                case manualApproveOrderModifiedPrice: // 订单改价审批什么情况下需要人工审批
                    isPromotionOnly = Boolean.valueOf(entry.getValue().getValue());
                    break;
                case approveOrderModifiedPriceControl: // 订单改价审批控制条件
                    approveOrderModifiedPriceControl = entry.getValue().getValue();
                    break;
                case manualApproveOrderUnnormalPrice: // 异常价格审批是否需要人工审批
                    isStockChecked = Boolean.valueOf(entry.getValue().getValue());
                    break;
                case approveOrderUnnormalPriceControl: // 异常价格审批条件
                    approveOrderUnnormalPriceControl = entry.getValue().getValue();
                    break;
                case manualApproveOrderGift: // 订单赠品是否需要人工审批
                    isSearchMode = Boolean.valueOf(entry.getValue().getValue());
                    break;
                case approveOrderGiftControl: // 订单赠品审批条件控制
                    approveOrderGiftControl = entry.getValue().getValue();
                    break;
                case manualApproveOrderUnnormalCreditLimit: // 异常赊销是否需要人工审批
                    creditCheckEnabled = Boolean.valueOf(entry.getValue().getValue());
                    break;
                case approveOrderUnnormalCreditLimitControl:  // 异常赊销审批控制条件
                    approveOrderUnnormalCreditLimitControl = entry.getValue().getValue();
                    break;
                case goodsCategoryLevels: // 货品类别层级
                    goodsCategoryLevels = entry.getValue().getValue();
                    break;
            }
        }
    }

    /**
     * 删除开票分录中赠品
     * @param dtl  删除的分录中的商品
     */
    private void removeBillingGift(OrderDtlVo dtl) {
        // Looks up the gift's billing by goods and the current orderType, across both lists.
        Billing billing = NewBillingActivityUtil.findBilling(dtl.getGoods() , orderType,this.addBillings,this.returnBillings);
        // The billing is dropped from its list only when removeGift reports that no order line is
        // left. The footer is refreshed in every case, even when no billing is found.
        if(billing != null &&!billing.removeGift()) {
            switch (billing.getCommonType()) {
                case 1:{
                    addBillings.remove(billing);
                    break;
                }
                case 41:{
                    returnBillings.remove(billing);
                    break;
                }
            }
        }
        updateFooterVisibility();
    }

    /**
     * 标题栏更新
     */
    private void updateTitle(OrderVo order) {
        // Sets the title to return, owe-goods or normal order with the customer name. The return
        // title also hides the entered-records tab.
        if(order.getType() != null && order.getType().equals(Order.Type.returnOrder)) {
            setTitle(R.string.billing_return, order.getCustomerName());
            clickedTab.setVisibility(View.GONE);
        } else if(order.getType() != null && order.getType().equals(Order.Type.oweGoodsOrder)) {
            setTitle(R.string.owe_goods_order, order.getCustomerName());
        } else {
            setTitle(R.string.order, order.getCustomerName());
        }
    }


    /**
     * Shows one of the two filter fragments and hides the other in a single back-stack
     * transaction. Any other tag does nothing.
     */
    private void switchFragment(BaseActivity.BaseFragment targetFragment, String tag) {
        FragmentManager fragmentManager = NewBillingActivity.this.getFragmentManager();
        switch (tag) {
            case "NEW_SCREEN_FRAGMENT":
                Fragment screenFragment = fragmentManager.findFragmentByTag("NEW_SCREEN_FRAGMENT_COLON");
                FragmentTransaction screenTransaction = fragmentManager.beginTransaction();
                screenTransaction.hide(screenFragment);
                screenTransaction.addToBackStack("hide_new_screen_fragment");
                screenTransaction.show(targetFragment);
                screenTransaction.commit();
                break;
            case "NEW_SCREEN_FRAGMENT_COLON":
                Fragment targetScreenFragment = fragmentManager.findFragmentByTag("NEW_SCREEN_FRAGMENT");
                FragmentTransaction screenFragmentFragmentTransaction = fragmentManager.beginTransaction();
                screenFragmentFragmentTransaction.hide(targetScreenFragment);
                screenFragmentFragmentTransaction.addToBackStack("hide_new_screen_fragment");
                screenFragmentFragmentTransaction.show(targetFragment);
                screenFragmentFragmentTransaction.commit();
                break;
            default:
                break;
        }
    }


    /**
     * Like removeOrderDtl, but files by orderType instead of the billing's type, and also drops
     * the billing from the cart list before totals are recomputed.
     */
    private void deleteBilling(Billing billing) {
        if (billing != null) {
            if (!billing.removeOrderDtl()) {
                switch (orderType) {
                    case 1:
                        addBillings.remove(billing);
                        break;
                    case 41:
                        returnBillings.remove(billing);
                        break;
                    default:
                        break;
                }
            }
        }
        if (billingList.contains(billing)) {
            billingList.remove(billing);
        }
        calculateTotal();
    }


    /**
     * Opens the combined promotion screen (request 72) with the billing's big line, or with a new
     * one at the default discount. The type, taken from orderType or from the billing in cart
     * mode, picks the order type and return flag that are sent.
     */
    private void startCombinedPromotion(Billing billing, GoodsVo goodsVo) {
        Bundle bundle = new Bundle();
        OrderDtlVo orderDtl = null;

        if (billing != null && billing.getOrderDtlBig() != null) {
            orderDtl = billing.getOrderDtlBig();
        } else {
            orderDtl = OrderUtils.getOrderDtlBig(goodsVo);
            orderDtl.setDiscountRate(defaultDiscountRate);
        }

        // In mix update the goods' quantity is copied onto a promotion line before it is sent.
        if (isMixUpdate && orderDtl != null && orderDtl.getPackagePromotion() != null) {
            orderDtl.setQty(goodsVo.getQty());
        }
        bundle.putSerializable("order_dtl", orderDtl);


        bundle.putBoolean("is_truck_sale", isTrucSale());
        int requestCode = orderType;

        if (useBillingType) {
            requestCode = billing.getCommonType();
        }

        switch (requestCode) {
            case 1:
                bundle.putSerializable("orderType", addOrder.getType());
                bundle.putSerializable("is_billing_return", false);
                break;
            case 41:
                bundle.putSerializable("orderType", returnOrder.getType());
                bundle.putSerializable("is_billing_return", true);
                break;
            default:
                break;
        }


        bundle.putBoolean("is_allow_negative_inventory", allowNegativeInventory);
        bundle.putBoolean("is_allow_sale_negative_inventory", allowSaleNegativeInventory);
        bundle.putString("delivery_warehouse", customer.getDeliveryWarehouse());

        startActivityForResult(CombinedPromotionGoodsActivity.class, bundle, 72, requestCode);
    }


    /**
     * Switching to another goods tab sets that tab's sort order, drops any saved records-view
     * list, re-enables filtering and reloads page 0. Tapping the current tab does nothing.
     */
    private void onGoodsTabClicked(TextView textView) {
        if (!textView.equals(selectedTab)) {
            switch (textView.getId()) {
                case R.id.tv_usually_orders:
                    goodsSelectType = GoodsSelectType.history;
                    sortOrders = null;
                    break;
                case R.id.tv_promotion:
                    goodsSelectType = GoodsSelectType.promotion;
                    sortOrders = null;
                    break;
                case R.id.tv_in_stock:
                    goodsSelectType = GoodsSelectType.inStock;
                    sortOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);
                    break;
                case R.id.tv_all:
                    goodsSelectType = GoodsSelectType.all;
                    sortOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);
                    break;
                default:
                    break;
            }
            goodsList = null;
            goodsLoaded = false;
            selectTab(textView);
            setScreenButtonEnabled(true);
            showLoading();
            loadingData(0);
        }
    }

    /**
     * Sums the money of billings that have an order line; gift-only billings add nothing. The sum,
     * trimmed by saveDecimalPoint, becomes both the total and the receivable money of its order.
     * Billings of 10.5 and 4 plus one gift-only billing give 14.5.
     */
    private void calculateTotal() {
        if (addBillings != null) {
            BigDecimal addTotalMoney = BigDecimal.ZERO;
            for (Billing billing : addBillings) {
                addTotalMoney = billing.haveOrderDtl() ? NumberUtils.add(addTotalMoney, billing.getMoney()) : addTotalMoney;
            }
            addOrder.setTotalMoney(FieldLengthLimit.saveDecimalPoint(addTotalMoney));
            addOrder.setReceivableMoney(FieldLengthLimit.saveDecimalPoint(addTotalMoney));
            updateFooterVisibility();
            refreshStatusBar();

        }

        if (returnBillings != null) {
            BigDecimal returnTotalMoney = BigDecimal.ZERO;
            for (Billing billing : returnBillings) {
                returnTotalMoney = billing.haveOrderDtl() ? NumberUtils.add(returnTotalMoney, billing.getMoney()) : returnTotalMoney;
            }
            returnOrder.setTotalMoney(FieldLengthLimit.saveDecimalPoint(returnTotalMoney));
            returnOrder.setReceivableMoney(FieldLengthLimit.saveDecimalPoint(returnTotalMoney));
            updateFooterVisibility();
            refreshStatusBar();
        }
    }


    /**
     * Restyles the previous tab as unselected, then marks this one. A null tab leaves the
     * selection as it is.
     */
    private void selectTab(TextView tab) {
        if (tab != null) {
            unselectTab(selectedTab);
            tab.setTextColor(getResources().getColor(R.color.order_selected_text));
            tab.setBackgroundResource(R.drawable.btn_select_goods_on);
            selectedTab = tab;
        }
    }


    /**
     * Splits the billing's quantity over the stock batches in availablePeriods. All lines are
     * converted to small units, then each batch in list order takes up to its quantity, split back
     * into big, center and small. Bulk goods with luQty 12 and big 2, small 5 give 29; with
     * batches of 20 and 30, the first takes 20 (big 1, small 8) and leaves 9 for the second. Zero
     * lines are left out, and quantity left after the last batch is placed on no line.
     */
    private void distributeSaleQty(Billing billing, GoodsVo goodsVo) {
        if (billing != null && goodsVo != null) {
            List<OrderDtlVo> smalls = new ArrayList<OrderDtlVo>();
            List<OrderDtlVo> centers = new ArrayList<OrderDtlVo>();
            List<OrderDtlVo> bigs = new ArrayList<OrderDtlVo>();

            OrderDtlVo savedSmall = billing.getOrderDtlSmall();
            OrderDtlVo savedCenter = billing.getOrderDtlCenter();
            OrderDtlVo savedBig = billing.getOrderDtlBig();

            // With no batches, nothing is split, and the billing is only filed or removed below.
            if (CollectionUtils.isNotEmpty(availablePeriods)) {
                BigDecimal allBigQty = BigDecimal.ZERO;
                BigDecimal allMiddleQty = BigDecimal.ZERO;
                if (goodsVo != null) {
                    allBigQty = goodsVo.getLuQty();
                    allMiddleQty = goodsVo.getMidQty();
                }
                BigDecimal saleQty = BigDecimal.ZERO;
                //小单位数
                if (savedSmall != null && NumberUtils.isNotZero(savedSmall.getSaleQty())) {
                    saleQty = savedSmall.getSaleQty();
                }
                //中单位数
                if (savedCenter != null && NumberUtils.isNotZero(savedCenter.getSaleQty()) && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                    // Middle units count only for three-unit goods.
                    saleQty = NumberUtils.add(saleQty, NumberUtils.multiply(savedCenter.getSaleQty(), allMiddleQty));
                }
                //大单位数
                if (savedBig != null && NumberUtils.isNotZero(savedBig.getSaleQty())) {
                    // Big units are multiplied out for three-unit and bulk goods. For other modes
                    // the big quantity is added as it is.
                    if (goodsVo.getSaleMode() != null && (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales) || goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales))) {
                        saleQty = NumberUtils.add(saleQty, NumberUtils.multiply(savedBig.getSaleQty(), allBigQty));
                    } else {
                        saleQty = NumberUtils.add(saleQty, savedBig.getSaleQty());
                    }
                }
                //按生产日期批次依次分配销售数量
                int size = availablePeriods.size();
                // Each batch gets its own set of lines built from the saved ones and stamped with
                // its production date.
                for (int i = 0; i < size; i++) {
                    if (NumberUtils.isNotZero(saleQty)) {
                        OrderDtlVo orderDtlVoSmall = OrderUtils.getOrderDtlSmall(savedSmall);
                        OrderDtlVo orderDtlCenter = OrderUtils.getOrderDtlCenter(savedCenter);
                        OrderDtlVo orderDtlVoBig = OrderUtils.getOrderDtlBig(savedBig);
                        String productionDate = availablePeriods.get(i).getProductionDate();
                        BigDecimal availableBigQty;
                        if (NumberUtils.isNotZero(availablePeriods.get(i).getQty())) {
                            availableBigQty = availablePeriods.get(i).getQty();
                        } else {
                            availableBigQty = BigDecimal.ZERO;
                        }
                        // The batch has room for everything left: the whole rest goes here, and
                        // saleQty becomes zero, so later batches are skipped.
                        if (saleQty.compareTo(availableBigQty) != 1) {
                            if (goodsVo != null && goodsVo.getSaleMode() != null) {
                                if (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                    // A zero luQty keeps everything on the small line and avoids
                                    // dividing by zero.
                                    if (!NumberUtils.isNotZero(allBigQty)) {
                                        orderDtlVoSmall.setProductionDate(productionDate);
                                        orderDtlVoSmall.setSaleQty(saleQty);
                                    } else {
                                        BigDecimal[] bigs1 = saleQty.divideAndRemainder(allBigQty);
                                        if (NumberUtils.isNotZero(allMiddleQty)) {
                                            BigDecimal[] centers1 = bigs1[1].divideAndRemainder(allMiddleQty);
                                            orderDtlVoBig.setProductionDate(productionDate);
                                            orderDtlCenter.setProductionDate(productionDate);
                                            orderDtlVoSmall.setProductionDate(productionDate);
                                            orderDtlVoBig.setSaleQty(bigs1[0]);
                                            orderDtlCenter.setSaleQty(centers1[0]);
                                            orderDtlVoSmall.setSaleQty(centers1[1]);
                                        } else {
                                            orderDtlVoBig.setProductionDate(productionDate);
                                            orderDtlCenter.setProductionDate(productionDate);
                                            orderDtlVoSmall.setProductionDate(productionDate);
                                            orderDtlVoBig.setSaleQty(bigs1[0]);
                                            orderDtlCenter.setSaleQty(BigDecimal.ZERO);
                                            orderDtlVoSmall.setSaleQty(bigs1[1]);
                                        }
                                    }
                                } else if (goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                                    if (!NumberUtils.isNotZero(allBigQty)) {
                                        orderDtlVoSmall.setProductionDate(productionDate);
                                        orderDtlVoSmall.setSaleQty(saleQty);
                                    } else {
                                        BigDecimal[] bigs1 = saleQty.divideAndRemainder(allBigQty);
                                        orderDtlVoBig.setProductionDate(productionDate);
                                        orderDtlVoSmall.setProductionDate(productionDate);
                                        orderDtlVoBig.setSaleQty(bigs1[0]);
                                        orderDtlVoSmall.setSaleQty(bigs1[1]);
                                    }

                                } else if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                    orderDtlVoBig.setProductionDate(productionDate);
                                    orderDtlVoBig.setSaleQty(saleQty);
                                } else {
                                    orderDtlVoSmall.setProductionDate(productionDate);
                                    orderDtlVoSmall.setSaleQty(saleQty);
                                }
                            } else {
                                orderDtlVoSmall.setProductionDate(productionDate);
                                orderDtlVoSmall.setSaleQty(saleQty);
                            }
                            saleQty = BigDecimal.ZERO;
                        } else {
                            // The batch is too small: it takes its full quantity, and that amount,
                            // converted back to small units, is subtracted.
                            if (goodsVo != null && goodsVo.getSaleMode() != null) {
                                if (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                    if (!NumberUtils.isNotZero(allBigQty)) {
                                        orderDtlVoSmall.setProductionDate(productionDate);
                                        orderDtlVoSmall.setSaleQty(availableBigQty);
                                        saleQty = NumberUtils.subtract(saleQty, orderDtlVoSmall.getSaleQty());
                                    } else {
                                        if (NumberUtils.isNotZero(allMiddleQty)) {
                                            if (NumberUtils.isNotZero(availableBigQty)) {
                                                BigDecimal[] bigs1 = availableBigQty.divideAndRemainder(allBigQty);
                                                BigDecimal[] centers1 = bigs1[1].divideAndRemainder(allMiddleQty);
                                                orderDtlVoBig.setProductionDate(productionDate);
                                                orderDtlCenter.setProductionDate(productionDate);
                                                orderDtlVoSmall.setProductionDate(productionDate);
                                                orderDtlVoBig.setSaleQty(bigs1[0]);
                                                orderDtlCenter.setSaleQty(centers1[0]);
                                                orderDtlVoSmall.setSaleQty(centers1[1]);
                                            } else {
                                                orderDtlVoBig.setProductionDate(productionDate);
                                                orderDtlCenter.setProductionDate(productionDate);
                                                orderDtlVoSmall.setProductionDate(productionDate);
                                                orderDtlVoBig.setSaleQty(BigDecimal.ZERO);
                                                orderDtlCenter.setSaleQty(BigDecimal.ZERO);
                                                orderDtlVoSmall.setSaleQty(BigDecimal.ZERO);
                                            }
                                        } else {
                                            if (NumberUtils.isNotZero(availableBigQty)) {
                                                BigDecimal[] bigs1 = availableBigQty.divideAndRemainder(allBigQty);
                                                orderDtlVoBig.setProductionDate(productionDate);
                                                orderDtlCenter.setProductionDate(productionDate);
                                                orderDtlVoSmall.setProductionDate(productionDate);
                                                orderDtlVoBig.setSaleQty(bigs1[0]);
                                                orderDtlCenter.setSaleQty(BigDecimal.ZERO);
                                                orderDtlVoSmall.setSaleQty(bigs1[1]);
                                            } else {
                                                orderDtlVoBig.setProductionDate(productionDate);
                                                orderDtlCenter.setProductionDate(productionDate);
                                                orderDtlVoSmall.setProductionDate(productionDate);
                                                orderDtlVoBig.setSaleQty(BigDecimal.ZERO);
                                                orderDtlCenter.setSaleQty(BigDecimal.ZERO);
                                                orderDtlVoSmall.setSaleQty(BigDecimal.ZERO);
                                            }
                                        }
                                        // Subtracts big × luQty + center × midQty + small, so 1
                                        // big, 0 center and 8 small at luQty 12 remove 20.
                                        saleQty = NumberUtils.subtract(saleQty, NumberUtils.add(NumberUtils.add(NumberUtils.multiply(orderDtlVoBig.getSaleQty(), allBigQty), NumberUtils.multiply(orderDtlCenter.getSaleQty(), allMiddleQty)), orderDtlVoSmall.getSaleQty()));
                                    }
                                } else if (goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                                    if (!NumberUtils.isNotZero(allBigQty)) {
                                        orderDtlVoSmall.setProductionDate(productionDate);
                                        orderDtlVoSmall.setSaleQty(availableBigQty);
                                        saleQty = NumberUtils.subtract(saleQty, orderDtlVoSmall.getSaleQty());
                                    } else {
                                        if (NumberUtils.isNotZero(availableBigQty)) {
                                            BigDecimal[] bigs1 = availableBigQty.divideAndRemainder(allBigQty);
                                            orderDtlVoBig.setProductionDate(productionDate);
                                            orderDtlVoSmall.setProductionDate(productionDate);
                                            orderDtlVoBig.setSaleQty(bigs1[0]);
                                            orderDtlVoSmall.setSaleQty(bigs1[1]);
                                        } else {
                                            orderDtlVoBig.setProductionDate(productionDate);
                                            orderDtlVoSmall.setProductionDate(productionDate);
                                            orderDtlVoBig.setSaleQty(BigDecimal.ZERO);
                                            orderDtlVoSmall.setSaleQty(BigDecimal.ZERO);
                                        }
                                        saleQty = NumberUtils.subtract(saleQty, NumberUtils.add(NumberUtils.multiply(orderDtlVoBig.getSaleQty(), allBigQty), orderDtlVoSmall.getSaleQty()));
                                    }
                                } else if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                    orderDtlVoBig.setProductionDate(productionDate);
                                    orderDtlVoBig.setSaleQty(availableBigQty);
                                    saleQty = NumberUtils.subtract(saleQty, orderDtlVoBig.getSaleQty());
                                } else {
                                    orderDtlVoSmall.setProductionDate(productionDate);
                                    orderDtlVoSmall.setSaleQty(availableBigQty);
                                    saleQty = NumberUtils.subtract(saleQty, orderDtlVoSmall.getSaleQty());
                                }
                            } else {
                                orderDtlVoSmall.setProductionDate(productionDate);
                                orderDtlVoSmall.setSaleQty(availableBigQty);
                                saleQty = NumberUtils.subtract(saleQty, orderDtlVoSmall.getSaleQty());
                            }
                        }
                        if (orderDtlVoSmall != null && NumberUtils.isNotZero(orderDtlVoSmall.getSaleQty())) {
                            smalls.add(orderDtlVoSmall);
                        }
                        if (orderDtlCenter != null && NumberUtils.isNotZero(orderDtlCenter.getSaleQty())) {
                            centers.add(orderDtlCenter);
                        }
                        if (orderDtlVoBig != null && NumberUtils.isNotZero(orderDtlVoBig.getSaleQty())) {
                            bigs.add(orderDtlVoBig);
                        }
                    }
                }
            }
            if (CollectionUtils.isNotEmpty(smalls)) {
                billing.setOrderDtlSmall(smalls);
            }
            if (CollectionUtils.isNotEmpty(centers)) {

                billing.setOrderDtlCenter(centers);
            }
            if (CollectionUtils.isNotEmpty(bigs)) {

                billing.setOrderDtlBig(bigs);
            }
            // With no line and no gift left the billing is removed; otherwise it is filed again,
            // which also recalculates totals.
            if (!billing.haveOrderDtl() && !billing.haveGift()) {
                removeBilling(billing);
            } else {
                addBilling(billing);
            }
        }

    }

    private void unselectTab(TextView tab) {
        if (tab != null) {
            tab.setTextColor(getResources().getColor(R.color.common_gray_text));
            tab.setBackgroundResource(R.drawable.btn_select_goods_off);
        }
    }

    // 初始化各个View
    private void initClick() {
        // Routes every header, tab, footer and toolbar click to onClick.
        setViewClickListener(R.id.txt_title, this);
        setViewClickListener(R.id.txt_title_small, this);

        setViewClickListener(R.id.tv_usually_orders, this); // 常用订单
        setViewClickListener(R.id.tv_all, this); // 全部
        setViewClickListener(R.id.tv_promotion, this); // 促销商品
        setViewClickListener(R.id.tv_yet_record, this); // 已录入
        setViewClickListener(R.id.tv_in_stock, this); // 有库存商品

        setViewClickListener(R.id.ob_select_order_type, this);
        setViewClickListener(R.id.btn_classify, this); // 筛选

        setViewClickListener(R.id.tv_finish, this); // 完成
        setViewClickListener(R.id.tv_temporary, this); // 暂存
        setViewClickListener(R.id.iv_menu, this); // 打开菜单
        setViewClickListener(R.id.layout_cart, this); // 购物车
        setViewClickListener(R.id.iv_scan, this); // 扫描
        setViewClickListener(R.id.txt_discount, this); // 折扣
    }

    /**
     * Reads the orders, type and customer from the intent. It takes the detail lists stored on the
     * application object and clears them there, so they are used only once.
     */
    private void initData() {
        YkxApplication application = (YkxApplication) getApplication();
        Intent intent = getIntent();
        isMixUpdate = intent.getBooleanExtra("is_mix_updata", false);
        orderType = intent.getIntExtra("type", -1);
        customer = (Customer) intent.getSerializableExtra("customer");
        returnOrder = (OrderVo) intent.getSerializableExtra("return_order"); //带入的退货单实体
        final List returnDetails = application.getReturnOrderDetailsList(); //带入的退货明细
        application.setReturnOrderDetailsList(null); //取出之后，清除application中的退货明细记录
        addOrder = (OrderVo) intent.getSerializableExtra("add_order"); //带入的订货单实体
        final List orderDetails = application.getOrderDetailsList(); //带入的订货明细
        application.setOrderDetailsList(null); //取出之后，清除application中的订货明细记录

        //类型2按订货处理
        if (orderType == 2){
            // Type 2 is handled as a sales billing.
            orderType = 1;
        }
        // Both orders present means an existing order pair is being edited. The update setup
        // decides the buttons, hides the records tab when needed and sets billingReturn; otherwise
        // new orders are created through callbacks.
        if (addOrder != null && returnOrder != null){
            //如果有订单实体是暂存的，则显示暂存按钮
            if (addOrder != null && BooleanUtils.isTrue(addOrder.getIsTemporary())){
                findViewById(R.id.tv_temporary).setVisibility(View.VISIBLE);
            }else if (returnOrder != null && BooleanUtils.isTrue(returnOrder.getIsTemporary())){
                findViewById(R.id.tv_temporary).setVisibility(View.VISIBLE);
            }else {
                findViewById(R.id.tv_temporary).setVisibility(View.GONE);
            }
            NewBillingActivityUtil.creatUpdataOrder(addOrder, returnOrder, orderType, isTrucSale(), customer, new NewBillingActivityUtil.CreateOrderResult() {
                @Override
                public void initOrderButton(boolean incomes) {
                    NewBillingActivity.this.initOrderButton(incomes);
                }

                @Override
                public void initRecord(boolean isRecord) {
                    if (!isRecord){
                        findViewById(R.id.tv_yet_record).setVisibility(View.GONE);
                    }
                }

                @Override
                public void getReturnOrder(OrderVo orderVo) {

                }

                @Override
                public void getAddOrder(OrderVo orderVo) {

                }

                @Override
                public void isBillingReturn(boolean isReturn) {
                    billingReturn = isReturn;
                }
            });
        }else {
            NewBillingActivityUtil.createOrder(customer, isTrucSale(), new NewBillingActivityUtil.CreateOrderResult() {
                @Override
                public void initOrderButton(boolean incomes) {
                    NewBillingActivity.this.initOrderButton(incomes);
                }

                @Override
                public void initRecord(boolean isRecord) {

                }

                @Override
                public void getReturnOrder(OrderVo orderVo) {
                    returnOrder = orderVo;
                }

                @Override
                public void getAddOrder(OrderVo orderVo) {

                    addOrder = orderVo;

                }

                @Override
                public void isBillingReturn(boolean isReturn) {

                }
            });
        }
        // Starts empty; the callback replaces the list with billings built from the incoming
        // lines, then spreads their dated lines with distributeOrderDtls.
        addBillings = new ArrayList<Billing>();
        NewBillingActivityUtil.createBillings(orderDetails, 1, new NewBillingActivityUtil.ReturnBillings() {
            @Override
            public void getBillings(List<Billing> billings) {
                addBillings = billings;
                distributeOrderDtls(addBillings ,  orderDetails);
            }
        });//将明细转换成新模式数据
        returnBillings = new ArrayList<Billing>();
        NewBillingActivityUtil.createBillings(returnDetails, 41, new NewBillingActivityUtil.ReturnBillings() {
            @Override
            public void getBillings(List<Billing> billings) {
                returnBillings = billings;
                distributeOrderDtls(returnBillings ,  returnDetails);
            }
        });//将明细转换成新模式数据
        records = new ArrayList<Record>();
        billingList = new ArrayList<Billing>();
    }

    // 初始化EdiText视图
    private void initEditText() {
        // Search box. In cart mode it filters the cart's current rows by goods-name substring, and
        // an empty keyword restores billingList. In records view it filters records; in goods view
        // it reloads page 0 with the keyword.
        EditText filter = (EditText) findViewById(R.id.et_find);
        findViewById(R.id.iv_scan).setVisibility(View.VISIBLE);
        filter.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyword) {
                mKeyword = keyword;

                if (useBillingType){
                    if (StringUtils.isNotEmpty(mKeyword)){
                        List<Billing> billings = shoppingCartAdapter.getItems();
                        List<Billing> itemsTemp = new ArrayList<Billing>();
                        for (Billing billing : billings){
                            if(billing.getGoodsName().indexOf(mKeyword) != -1){
                                itemsTemp.add(billing);
                            }
                        }
                        shoppingCartAdapter.notifyDataSetChanged(itemsTemp);
                    }else{
                        shoppingCartAdapter.notifyDataSetChanged(billingList);
                    }
                }else{
                    if (goodsLoaded) {
                        filterRecords();
                    } else {
                        loadingData(0);
                    }
                }
            }
        });
        filter.setOnFocusChangeListener(new YkxFocusChangeListener());
        // Created here, after listView exists and before any click handler can call cancelEdit.
        editStatusManager = new EditStatusManager(this, filter, listView, true);
    }

    /**
     * Sets up the goods list with refresh at both ends, the goods swipe menu, row taps and long
     * presses. Reaching the last item asks for currentPage just like a pull-up.
     */
    private void initListView(){
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_order);
        listView.setAdapter(mBillingAdapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH); //上下刷新
        listView.setMenuCreator(mSwipeMenuCreator); //侧滑控制
        listView.setOnRefreshListener(refreshListener); //刷新监听
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(itemClickListener);
        listView.getRefreshableView().setOnItemLongClickListener(itemLongClickListener);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData(currentPage);
            }
        }); //监听是否到最后一条
    }

    /**
     * Picks the starting tab. With true, truck sales start on in-stock and others on history. With
     * false, the first configured type wins: in-stock, all, promotion, entered for truck sales and
     * all, in-stock, promotion, entered otherwise. No configuration falls back to all.
     */
    private void initOrderButton(boolean useOrderType){
        if (useOrderType){
            if (isTrucSale()){
                discountTextView = (TextView) findViewById(R.id.tv_in_stock);
                sortOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);
                goodsSelectType = GoodsSelectType.inStock;
            }else {
                discountTextView = (TextView) findViewById(R.id.tv_usually_orders);
                sortOrders = null;
                goodsSelectType = GoodsSelectType.history;
            }
        }else {
            if (goodsSelectTypes != null && goodsSelectTypes.length >= 1) {
                if (isTrucSale()) {
                    if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.inStock)) {
                        discountTextView = (TextView) findViewById(R.id.tv_in_stock);
                        goodsSelectType = GoodsSelectType.inStock;
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.all)) {
                        discountTextView = (TextView) findViewById(R.id.tv_all);
                        goodsSelectType = GoodsSelectType.all;
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.promotion)) {
                        discountTextView = (TextView) findViewById(R.id.tv_promotion);
                        goodsSelectType = GoodsSelectType.promotion;
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.checked)) {
                        discountTextView = (TextView) findViewById(R.id.tv_yet_record);
                        goodsSelectType = GoodsSelectType.checked;
                    }
                } else {
                    if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.all)) {
                        discountTextView = (TextView) findViewById(R.id.tv_all);
                        goodsSelectType = GoodsSelectType.all;
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.inStock)) {
                        discountTextView = (TextView) findViewById(R.id.tv_in_stock);
                        goodsSelectType = GoodsSelectType.inStock;
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.promotion)) {
                        discountTextView = (TextView) findViewById(R.id.tv_promotion);
                        goodsSelectType = GoodsSelectType.promotion;
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.checked)) {
                        discountTextView = (TextView) findViewById(R.id.tv_yet_record);
                        goodsSelectType = GoodsSelectType.checked;
                    }
                }
            } else {
                discountTextView = (TextView) findViewById(R.id.tv_all);
                goodsSelectType = GoodsSelectType.all;
            }
            sortOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);
        }
        selectTab(discountTextView);
    }

    // 初始化视图
    private void initView() {
        // Order matters: the adapters must exist before initListView sets one, listView before
        // initEditText and initFragments use it, and the title views before showOrderDetail and
        // refreshStatusBar write to them.
        screenManager = new ScreenManager(this);
        numberKeyboardManager = new NumberKeyboardManager(this);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.dl_screen);
        billingLayout = (FrameLayout) findViewById(R.id.fl_new_billing);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        showBackKey();
        initTitleViews();
        initFooterViews();
        initAdapters();
        initListView();
        initEditText();
        initFragments();
        initClick();
        showOrderDetail();
        updateFooterVisibility();
        refreshStatusBar();
        orderTypeButton = (OrderButton) findViewById(R.id.ob_select_order_type);
        orderTypeButton.setText(NewBillingActivityUtil.setBillingOrderTypeText(orderType));
        switch (orderType) {
            case 1: //订货
                orderTypeButton.setBackgroundResource(R.drawable.order_button_shap_green);
                break;
            case 41: //退货
                orderTypeButton.setBackgroundResource(R.drawable.order_button_shap_red);
                break;
        }
    }

    /**
     * Truck sale comes from the sales order, else the return order, else the customer, and
     * defaults to true when all three are null.
     */
    private boolean isTrucSale(){
        return addOrder != null ? BooleanUtils.isTrue(addOrder.getIsTruckSale()) :
                returnOrder != null ? BooleanUtils.isTrue(returnOrder.getIsTruckSale()) :
                        customer != null ? BooleanUtils.isTrue(customer.getIsTruckSale()) : true;
    }

    /**
     * Looks up the title, badge, count, amount, records-tab and discount views.
     */
    private void initTitleViews() {
        deliveryWarehouseView = (TextView) findViewById(R.id.txt_title_small);
        deliveryWarehouseView.setVisibility(View.VISIBLE);
        billingCountBadge = (TextView) findViewById(R.id.txt_set_entry_num0);
        countView = (TextView) findViewById(R.id.txt_set_entry_num);
        amountText = (TextView) findViewById(R.id.txt_amount);
        clickedTab = (TextView) findViewById(R.id.tv_yet_record);
        discountText = (TextView) findViewById(R.id.txt_discount);
    }

    private void initFooterViews() {
        firstPanelView = findViewById(R.id.iv_order_stock);
        finishView = findViewById(R.id.tv_finish);
        footerViewSecond = findViewById(R.id.tv_temporary);
        cartIcon = (ImageView) findViewById(R.id.iv_cart);
    }

    /**
     * Adds both filter fragments to the right panel, each under the tag switchFragment later looks
     * up.
     */
    private void initFragments() {
        loadErrorViewManager = new LoadErrorViewManager(this, listView);
        editScreenFragment = new NewScreenFragmentEdit();
        showRightFragment(editScreenFragment, "NEW_SCREEN_FRAGMENT");
        colonScreenFragment = new NewScreenFragmentColon();
        showRightFragment(colonScreenFragment, "NEW_SCREEN_FRAGMENT_COLON");
        fragmentManager = getFragmentManager();
    }

    /**
     * Loads all settings and applies them. The loading indicator is dismissed whatever the result.
     */
    private void loadSettings() {
        LoadSettingListAsyncTask settingListAsyncTask = new LoadSettingListAsyncTask(this);
        settingListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingListAsyncTaskResult>() {
            @Override
            public void action(LoadSettingListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            settingMap = result.getSettings();
                            applySettings(settingMap);
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(NewBillingActivity.this, result, 6);
                            break;
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(NewBillingActivity.this, result, R.string.loading_user_fail));
                }
                dismissLoading();
            }
        });
        settingListAsyncTask.execute();
    }

    /**
     * Builds the goods adapter, which draws rows from goods or from records, and the cart adapter,
     * whose keyboard hooks call back into this activity.
     */
    private void initAdapters() {
        mBillingAdapter = new CommonAdapter<GoodsVo>(this, R.layout.item_billing) {

            /** 构建带下划线的单价显示文本（格式：X元/单位） */
            private Spanned buildPriceText(BigDecimal price, String unit) {
                // Formats the price with the unit-price scale, appends the currency text and
                // "/unit" when a unit exists, and underlines the result through HTML.
                StringBuilder sb = new StringBuilder(NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE));
                sb.append(getString(R.string.yuan));
                if (StringUtils.isNotEmpty(unit)) {
                    sb.append("/");
                    sb.append(unit);
                }
                return Html.fromHtml("<u>" + sb.toString() + "</u>");
            }

            // Draws both quantity texts only when exactly two display choices are configured. The
            // second text is prefixed with "/" and is left unchanged when empty.
            private void bindQtyText(ViewHolder holder, Boolean hasStockDtl, BigDecimal orderQty,
                                     BigDecimal qty, OrderStockDtlVo stockDtl, BigDecimal luQty, BigDecimal midQty,
                                     Goods.SaleMode saleMode, String luUnit, String midUnit, String unit) {
                if (orderGoodsQtys != null && orderGoodsQtys.length == 2) {
                    String tv_qty = OrderUtils.getThreeUnitOrderGoodsQtyText(NewBillingActivity.this, orderGoodsQtys[0], hasStockDtl, orderQty, qty, stockDtl, isTrucSale(), luQty, midQty, saleMode, luUnit, midUnit, unit);
                    String txt_qty = OrderUtils.getThreeUnitOrderGoodsQtyText(NewBillingActivity.this, orderGoodsQtys[1], hasStockDtl, orderQty, qty, stockDtl, isTrucSale(), luQty, midQty, saleMode, luUnit, midUnit, unit);
                    holder.setText(R.id.tv_qty, tv_qty);

                    if (StringUtils.isNotEmpty(txt_qty)) {
                        holder.setText(R.id.txt_qty, "/" + txt_qty);
                    }
                }
            }

            // The price opens the price history screen unless it is locked. Callers pass the
            // package-promotion flag as the lock, so promotion goods never open it.
            private void bindPriceClick(ViewHolder holder, String goodsId, String goodsName, OrderDtl.PriceSource priceSource, BigDecimal price, boolean isPriceLocked) {
                holder.setClick(R.id.layout_price, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isPriceLocked){
                            Bundle bundle = new Bundle();
                            bundle.putString("customer_id", customer.getId());
                            bundle.putString("goods_id", goodsId);
                            bundle.putString("goods_name", goodsName);
                            bundle.putSerializable("price_source", priceSource);
                            bundle.putString("price", NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE));
                            startActivity(HistoricalPriceActivity.class, bundle);
                        }
                    }
                });
            }

            // Shows the gift quantity (big, then center, then small) and the entered quantities
            // for each unit. Without order lines the row shows a gray 0 and the list price, plain
            // for promotion goods and underlined otherwise.
            private void bindItemPrice(ViewHolder holder,GoodsVo vo, String goodsId, BigDecimal price, String unit, Record r, boolean hasPromotion) {
                Billing billing = NewBillingActivityUtil.getBilling(goodsId, orderType, addBillings, returnBillings);
                if (billing.haveGift()) {
                    holder.setVisibility(R.id.layout_gift, View.VISIBLE);
                    if (billing.getGiftBig() != null) {
                        holder.setText(R.id.txt_gift, OrderUtils.getNumText(billing.getGiftBig()));
                    } else if (billing.getGiftCenter() != null) {
                        holder.setText(R.id.txt_gift, OrderUtils.getNumText(billing.getGiftCenter()));
                    } else {
                        holder.setText(R.id.txt_gift, OrderUtils.getNumText(billing.getGiftSmall()));
                    }
                } else {
                    holder.setVisibility(R.id.layout_gift, View.GONE);
                }
                if (billing.haveOrderDtl()) {
                    holder.setText(R.id.txt_price, billing.getSalePrice(NewBillingActivity.this, defaultDiscountRate, hasPromotion));
                    if (billing.getOrderDtlSmall() != null) {
                        holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
                        holder.setText(R.id.txt_num_small, OrderUtils.getNumText(billing.getOrderDtlSmall()));
                        // 设置字体组件和字符的颜色
                        holder.setTextColor(R.id.txt_num_small, getResources().getColor(R.color.num_text));
                    }
                    if (billing.getOrderDtlCenter() != null) {
                        holder.setVisibility(R.id.txt_num_center, View.VISIBLE);
                        holder.setText(R.id.txt_num_center, OrderUtils.getNumText(billing.getOrderDtlCenter()));
                        holder.setTextColor(R.id.txt_num_center, getResources().getColor(R.color.num_text));
                    }
                    // With a big line, the center and small texts stay only when those lines
                    // exist, and the gift row is hidden when another unit line is shown next to
                    // the big one.
                    if (billing.getOrderDtlBig() != null) {
                        holder.setVisibility(R.id.txt_num_big, View.VISIBLE);
                        if (billing.getOrderDtlCenter() != null) {
                            holder.setVisibility(R.id.layout_gift, View.GONE); //隐藏赠品
                        } else {
                            holder.setVisibility(R.id.txt_num_center, View.GONE);
                        }
                        if (billing.getOrderDtlSmall() != null) {
                            holder.setVisibility(R.id.layout_gift, View.GONE); //隐藏赠品
                        } else {
                            holder.setVisibility(R.id.txt_num_small, View.GONE);
                        }
                        holder.setText(R.id.txt_num_big, OrderUtils.getNumText(billing.getOrderDtlBig()));
                    } else if (billing.getOrderDtlCenter() != null) {
                        holder.setVisibility(R.id.txt_num_center, View.VISIBLE);
                        if (billing.getOrderDtlBig() != null) {
                            holder.setVisibility(R.id.layout_gift, View.GONE); //隐藏赠品
                        } else {
                            holder.setVisibility(R.id.txt_num_big, View.GONE);
                        }
                        if (billing.getOrderDtlSmall() != null) {
                            holder.setVisibility(R.id.layout_gift, View.GONE); //隐藏赠品
                        } else {
                            holder.setVisibility(R.id.txt_num_small, View.GONE);
                        }
                        holder.setText(R.id.txt_num_center, OrderUtils.getNumText(billing.getOrderDtlCenter()));
                    } else {
                        holder.setVisibility(R.id.txt_num_big, View.GONE);
                        holder.setVisibility(R.id.txt_num_center, View.GONE);
                    }
                } else {
                    holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
                    holder.setVisibility(R.id.txt_num_center, View.GONE);
                    holder.setVisibility(R.id.txt_num_big, View.GONE);
                    holder.setText(R.id.txt_num_small, "0");
                    holder.setTextColor(R.id.txt_num_small, getResources().getColor(R.color.common_gray_text));
                    if(hasPromotion){
                        String formatPrice = NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE) + getString(R.string.yuan);
                        String qty = StringUtils.isNotEmpty(unit) ? formatPrice + "/" + unit : formatPrice;
                        holder.setText(R.id.txt_price, qty);
                        holder.setText(R.id.tv_price, R.string.price_colon);
                        holder.setTextColor(R.id.tv_price, getResources().getColor(R.color.common_gray_text));
                        holder.setTextColor(R.id.txt_price, getResources().getColor(R.color.common_gray_text));
                    } else {
                        holder.setText(R.id.txt_price, buildPriceText(price, unit));
                        holder.setTextColor(R.id.tv_price, getResources().getColor(R.color.report_num02));
                        holder.setTextColor(R.id.txt_price, getResources().getColor(R.color.report_num02));
                    }
                }
                setItemBackground(holder, billing, vo, r);
            }

            // Background priority: entered order line, then existing record, then gift only, then
            // default. A row with an order line but no goods quantity, other than type 41, turns
            // orange.
            private void setItemBackground(ViewHolder holder, Billing billing, GoodsVo vo, Record r) {
                if (billing.haveOrderDtl()) {
                    holder.setBackground(R.id.layout_item, R.color.selected_order);
                } else if (r != null) {
                    holder.setBackground(R.id.layout_item, R.color.selected_order_stock);
                } else if (billing.haveGift()) {
                    holder.setBackground(R.id.layout_item, R.color.gift_order);
                } else {
                    holder.setBackground(R.id.layout_item, R.drawable.item_order_selector);
                }
                boolean empty = NumberUtils.isEmpty(vo.getQty());

                boolean isExistsOrderDtl = billing.haveOrderDtl();

                // 数量为空但已有订单明细（且类型不为41）时标为橘黄色
                if ((empty && isExistsOrderDtl && billing.getCommonType() != 41)) {
                    holder.setBackground(R.id.layout_item, R.color.orange);
                }
            }

            // Binds one row. In records view the row's data comes from records at position %
            // records.size() while the adapter item is a placeholder. In goods view it comes from
            // the goods, with any record found by id.
            @Override
            public void convert(final int position, ViewHolder holder, final GoodsVo goods) {
                holder.setImageResource(R.id.iv_icon, R.mipmap.icon_load_image_default);
                if (goodsLoaded) {
                    Record r = records.get(position % records.size());
                    if (r != null) {
                        if (isInitialized) {
                            holder.setImageUrl(R.id.iv_icon, r.getHeaderImageUrl(), r.getGoodsId());
                        } else {
                            holder.setVisibility(R.id.iv_icon, View.GONE);
                        }
                        bindQtyText(holder, r.getHasStockDtl(), r.getOrderQty(), r.getQty(), r.getOrderStockDtlSmall(), r.getGoods().getLuQty(), r.getGoods().getMidQty(), r.getGoods().getSaleMode(), r.getLuUnit(), r.getMidUnit(), r.getUnit());
                        holder.setText(R.id.txt_goods_name, r.getGoodsName());
                        // 按设置显示规格
                        if (isKeyboardShown) {
                            holder.setText(R.id.txt_type_brand_spec, r.getSpec());
                        } else {
                            holder.setVisibility(R.id.txt_type_brand_spec, View.GONE);
                        }
                        BigDecimal price;
                        String unit;
                        if (r.getGoods().getSaleMode() != null) {
                            // With priceType 22, entireSales goods show the big price and unit and
                            // other modes the small. Otherwise sparePartsSales goods show the
                            // small price and other modes the big.
                            if (priceType == 22) {
                                price = r.getGoods().getSaleMode().equals(Goods.SaleMode.entireSales) ? r.getLuPrice() : r.getPrice();
                                unit = r.getGoods().getSaleMode().equals(Goods.SaleMode.entireSales) ? r.getLuUnit() : r.getUnit();
                            }
                            else
                            {
                                price = r.getGoods().getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? r.getPrice() : r.getLuPrice();
                                unit = r.getGoods().getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? r.getUnit() : r.getLuUnit();
                            }
                        } else {
                            price = goods.getPrice();
                            unit = goods.getUnit();
                        }
                        // In records view the promotion flag comes from the placeholder goods, and
                        // the shown price is scaled by the default discount.
                        bindItemPrice(holder,r.getGoods(), r.getGoodsId(), applyPercent(price), unit, r, StringUtils.isNotEmpty(goods.getPackagePromotion()));
                        bindPriceClick(holder, r.getGoodsId(), r.getGoodsName(), r.getPriceSource(), applyPercent(price), StringUtils.isNotEmpty(goods.getPackagePromotion()));
                    }
                } else {
                    Record r = findRecordByGoodsId(goods.getId());
                    OrderStockDtlVo orderStockDtl = r != null ? r.getOrderStockDtlSmall() : null;
                    bindQtyText(holder, goods.getHasStockDtl(), goods.getOrderQty(), goods.getQty(), orderStockDtl, goods.getLuQty(), goods.getMidQty(), goods.getSaleMode(), goods.getLuUnit(), goods.getMidUnit(), goods.getUnit());
                    if (isInitialized) {
                        holder.setImageUrl(R.id.iv_icon, goods.getHeaderImageUrl(), goods.getId());
                    } else {
                        holder.setVisibility(R.id.iv_icon, View.GONE);
                    }
                    holder.setText(R.id.txt_goods_name, goods.getName());
                    if(goods.getAvailablePeriod() != null){
                        holder.setText(R.id.tv_goods_name_tips, R.string.available_period_goods_name_tips);
                        holder.setTextColor(R.id.tv_goods_name_tips, getResources().getColor(R.color.main_color));
                        holder.getView(R.id.tv_goods_name_tips).setVisibility(View.VISIBLE);
                    } else if (StringUtils.isNotEmpty(goods.getPackagePromotion())){
                        holder.setText(R.id.tv_goods_name_tips, R.string.group_tips);
                        holder.setTextColor(R.id.tv_goods_name_tips, getResources().getColor(R.color.num_text));
                        holder.getView(R.id.tv_goods_name_tips).setVisibility(View.VISIBLE);
                    } else {
                        holder.getView(R.id.tv_goods_name_tips).setVisibility(View.GONE);
                    }
                    if (StringUtils.isNotEmpty(goods.getBarcode())) {
                        holder.setText(R.id.txt_goods_code, goods.getBarcode());
                    } else {
                        holder.setText(R.id.txt_goods_code, goods.getCode());
                    }
                    if (isKeyboardShown) {
                        holder.setText(R.id.txt_type_brand_spec, goods.getSpec());
                    } else {
                        holder.setVisibility(R.id.txt_type_brand_spec, View.GONE);
                    }
                    BigDecimal price;
                    String unit;
                    if (goods.getSaleMode() != null) {
                        if (priceType == 22) {
                            price = goods.getSaleMode().equals(Goods.SaleMode.entireSales) ? goods.getLuPrice() : goods.getPrice();
                            unit = goods.getSaleMode().equals(Goods.SaleMode.entireSales) ? goods.getLuUnit() : goods.getUnit();
                        } else {
                            price = goods.getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? goods.getPrice() : goods.getLuPrice();
                            unit = goods.getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? goods.getUnit() : goods.getLuUnit();
                        }
                    }else {
                        price = goods.getPrice();
                        // Without a sale mode, package-promotion goods show the big unit.
                        unit = StringUtils.isEmpty(goods.getPackagePromotion()) ? goods.getUnit() : goods.getLuUnit();
                    }
                    bindItemPrice(holder, goods, goods.getId(), applyPercent(price), unit, r, StringUtils.isNotEmpty(goods.getPackagePromotion()));
                    bindPriceClick(holder, goods.getId(), goods.getName(), goods.getPriceSource(),applyPercent(price), StringUtils.isNotEmpty(goods.getPackagePromotion()));
                }
                // Tapping the quantity area finds or creates the billing for the unit that fits
                // the sale mode, then goes to the price-checked keyboard. Nothing happens while
                // editing is locked.
                holder.getView(R.id.layout_num).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        editStatusManager.cancelEdit();
                        // 如果禁用列表框编辑
                        if (editLocked) return;
                        if (goods != null) {
                            if (goodsLoaded) {
                                Record r = records.get(position % records.size());
                                // In records view, three-unit goods start from the center line,
                                // entireSales from the big line and others from the small line,
                                // built on the record's stock line.
                                Billing billing = r != null ? (r.getGoods().getSaleMode().equals(Goods.SaleMode.threeUnitSales) ? NewBillingActivityUtil.getBillingToCenter(r.getGoodsId(), r.getOrderStockDtl(), orderType, addBillings, returnBillings)
                                        : (r.getGoods().getSaleMode().equals(Goods.SaleMode.entireSales) ? NewBillingActivityUtil.getBillingToBig(r.getGoodsId(), r.getOrderStockDtl(), orderType, addBillings, returnBillings)
                                        : NewBillingActivityUtil.getBillingToSmall(r.getGoodsId(), r.getOrderStockDtl(), orderType, addBillings, returnBillings))) : new Billing();

                                checkPriceAndShowKeyboard(billing, r.getGoods());
                            } else {
                                // 按商品的销售方式（SaleMode）取得订单行
                                Billing billing = goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales) ? NewBillingActivityUtil.getBillingToBig(goods.getId(), goods, orderType, addBillings, returnBillings) :
                                        (goods.getSaleMode().equals(Goods.SaleMode.entireSales) ? NewBillingActivityUtil.getBillingToBig(goods.getId(), goods, orderType, addBillings, returnBillings) :
                                                NewBillingActivityUtil.getBillingToSmall(goods.getId(), goods, orderType, addBillings, returnBillings));
                                // In goods view, three-unit and entireSales goods start from the
                                // big line and others from the small line. For type 2 the goods'
                                // quantity is copied onto the matching existing line.
                                if (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                    if (orderType == 2 && billing.getOrderDtlCenter() != null) {
                                        billing.getOrderDtlCenter().setQty(goods.getQty());
                                    }
                                } else if (goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                    if (orderType == 2 && billing.getOrderDtlBig() != null) {
                                        billing.getOrderDtlBig().setQty(goods.getQty());
                                    }
                                } else if (orderType == 2 && billing.getOrderDtlSmall() != null) {
                                    billing.getOrderDtlSmall().setQty(goods.getQty());
                                }
                                addBillingAtPosition(billing, position, goods);
                            }
                        }
                    }
                });
                // Tapping the icon loads the goods' images for the large-image screen.
                holder.getView(R.id.iv_icon).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadImages(goods.getId());
                    }
                });
            }
        };

        // The cart adapter's quantity taps open the same keyboards as the goods list, so edits
        // there pass identical checks.
        shoppingCartAdapter = new NewShoppingCartAdapter(this, R.layout.item_cart_new) {
            @Override
            protected void showThreeKeyboard(Billing billing, GoodsVo goods) {
                NewBillingActivity.this.showThreeKeyboard(billing, goods);
            }

            @Override
            public void showNumverKeyboard(Billing billing, GoodsVo goods) {
                NewBillingActivity.this.showNumverKeyboard(billing, goods);
            }

            @Override
            protected void showDoubleKeyboard(Billing billing, GoodsVo vo) {
                NewBillingActivity.this.showDoubleKeyboard(billing, vo);
            }
        };
    }

	/**
	 * The title follows orderType; other types leave it unset.
	 */
	private void showOrderDetail() {
		switch (orderType) {
			case 1:
				updateTitle(addOrder);
				break;
			case 41:
				updateTitle(returnOrder);
				break;
		}
	}

	/**
	 * Loads the customer of the sales or return order. Outside mix update it copies the truck-sale
	 * flag onto both orders. Truck sales take the customer's settlement and the last used
	 * warehouse, others the customer's warehouse. It then loads the matching quantity setting,
	 * which starts the goods load, and shows the warehouse; any failure finishes the activity.
	 */
	private void loadCustomerDetail() {
		String customerId = null;
		if (addOrder != null && StringUtils.isNotEmpty(addOrder.getCustomer())) {
			customerId = addOrder.getCustomer();
		} else if (returnOrder != null && StringUtils.isNotEmpty(returnOrder.getCustomer())) {
			customerId = returnOrder.getCustomer();
		}
		LoadCustomerDetailAsyncTask task = new LoadCustomerDetailAsyncTask(this, customerId);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerDetailAsyncTaskResult>() {

			@Override
			public void action(LoadCustomerDetailAsyncTaskResult result) {
				if (result != null) {
					switch (result.getStatus()) {
						case AsyncTaskResult.SUCCESS:
							customer = result.getCustomer();
							if (customer != null) {
								if (!isMixUpdate) {
									addOrder.setIsTruckSale(customer.getIsTruckSale() != null && customer.getIsTruckSale() ? true : false);
									returnOrder.setIsTruckSale(customer.getIsTruckSale() != null && customer.getIsTruckSale() ? true : false);
								}
								// 是否为车销
								if (isTrucSale()) {
									// 车销客户的结算方式
									addOrder.setSettleType(customer.getSettleType());
									// 车销客户的结算账户
									addOrder.setSettlement(customer.getSettlement());
									// 车销客户的结算方式
									returnOrder.setSettleType(customer.getSettleType());
									// 车销客户的结算账户
									returnOrder.setSettlement(customer.getSettlement());
									if (!isMixUpdate) {
										// 车销配送仓为最近使用的仓库
										addOrder.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(NewBillingActivity.this));
										returnOrder.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(NewBillingActivity.this));
									}
									// 加载用户配置数据-车销商品数量
									loadUserSetting(EnterpriseUserSetting.Code.orderGoodsQtyForTruckSale);
								} else {
									// 加载用户配置数据-非车销商品数量
									loadUserSetting(EnterpriseUserSetting.Code.orderGoodsQtyForNonTruckSale);
									if (!isMixUpdate) {
										// 非车销默认配送仓为客户配送仓
										addOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
										returnOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
									}
								}
								setShowDeliveryWarehouse();
							} else {
								ToastUtils.showLong(AsyncTaskUtils.getMessageString(NewBillingActivity.this, result, R.string.loading_customer_fail));
								dismissLoading();
								finish();
							}
							break;

						default:
							AsyncTaskUtils.handleMessage(NewBillingActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {

								@Override
								public void loadError(String message) {
									ToastUtils.showLong(AsyncTaskUtils.getMessageString(NewBillingActivity.this, result, R.string.loading_customer_fail));
									dismissLoading();
									finish();
								}
							});
							break;
					}
				} else {
					ToastUtils.showLong(AsyncTaskUtils.getMessageString(NewBillingActivity.this, null, R.string.loading_customer_fail));
					dismissLoading();
					finish();
				}
			}
		});
		task.execute();
	}

	/**
	 * Loads the stock batches of this goods, then redistributes the billing over them. The
	 * warehouse is the temporary one when locked, the last used one for truck sales, and the
	 * customer's otherwise.
	 */
	private void loadingAvailablePeriodData(final Billing billing, final GoodsVo goodsVo) {
		String deliveryWarehouse = customer.getDeliveryWarehouse();
		if (BooleanUtils.isTrue(deliveryWarehouseLocked)
				&& StringUtils.isNotEmpty(fixedWarehouse)) {
			deliveryWarehouse = fixedWarehouse;
		} else if (isTrucSale()) {
			deliveryWarehouse = PrincipalUtils.getLastWarehouse(this);
		}
		LoadGoodsStockAvailablePeriodListAsyncTask task = new LoadGoodsStockAvailablePeriodListAsyncTask(this, 0, null
				, true, goodsVo.getId(), deliveryWarehouse, null, null);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsStockAvailablePeriodListAsyncTaskResult>() {

			@Override
			public void action(LoadGoodsStockAvailablePeriodListAsyncTaskResult result) {
				if (result != null) {
					switch (result.getStatus()) {
						case AsyncTaskResult.SUCCESS:
							if (availablePeriods == null) {
								availablePeriods = new ArrayList<>();
							}
							availablePeriods = result.getGoodsStockAvailablePeriod();
							// With no batches, a single placeholder batch holding the goods'
							// quantity is used, so the whole quantity lands on one set of lines.
							if (CollectionUtils.isEmpty(availablePeriods)) {
								GoodsStockAvailablePeriod gsap = new GoodsStockAvailablePeriod();
								gsap.setProductionDate("xxxx-xx-xx");
								if (goodsVo != null) {
									gsap.setQty(goodsVo.getQty());
								} else {
									gsap.setQty(BigDecimal.ZERO);
								}
								availablePeriods.add(gsap);
							}
							distributeSaleQty(billing, goodsVo);
							break;

						default:
							AsyncTaskUtils.getMessageString(NewBillingActivity.this, null, R.string.loading_fail);
							break;
					}
				}
				dismissLoading();
			}
		});
		task.execute();
	}

	/**
	 * Loads a page of goods for the current order. While a records-view snapshot exists it only
	 * ends the refresh. Page 0 or -1 replaces the list and sets currentPage to 1; other pages
	 * append and add totalPage. After page 0, currentPage is 1, so a pull-up asks for page 1.
	 */
	private void loadingData(final int page) {
		OrderVo currentOrder;
		switch (orderType) {
			case 1:
				currentOrder = addOrder;
				break;
			case 41:
				currentOrder = returnOrder;
				break;
			default:
				currentOrder = addOrder;
				break;
		}
		if (goodsList != null) {
			listView.onRefreshComplete();
			loadErrorViewManager.hide();
			dismissLoading();
		} else {
			// Drops a repeat request for a page that is still loading; page 0 always runs.
			if (page != 0 && page == loadingPage) {
				return;
			}
			loadingPage = page;
			List<String> brandList = null;
			String brands = PrincipalUtils.getLastBrand(this);
			// Saved brands are split on commas and passed to the query, with one fixed extra entry
			// appended whenever any brand is saved.
			if (StringUtils.isNotEmpty(brands)) {
				brandList = new ArrayList<>();
				String[] brandStrings = brands.split(",");
				if (brandStrings != null && brandStrings.length > 0) {
					for (String str : brandStrings) {
						brandList.add(str);
					}
					brandList.add("赠品");
				}
			}
			LogUtils.i("当前时间(开始加载商品数据)： " + DateUtils.now().getTime());
			LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(this, page, brandList,
					currentOrder.getCustomer(), currentOrder.getDeliveryWarehouse(), goodsSelectType, mKeyword,
					false, mParams, sortOrders);
			task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(this, page, goodsSelectType != GoodsSelectType.history) {

				@Override
				public void callback(List<GoodsVo> data, int totalPage) {
					if (loadingPage == page) {
						loadingPage = -1;
					}
					LogUtils.i("当前时间(返回商品数据)： " + DateUtils.now().getTime());
					// Page 0 or -1 replaces the list and resets paging to 1; any other page
					// appends.
					if (page == 0 || page == -1) {
						mBillingAdapter.notifyDataSetChanged(data);
						currentPage = 1;
					} else {
						mBillingAdapter.addItems(data);
						currentPage += totalPage;
					}

					// An empty history tab on the first load switches to the configured tab and
					// reloads once.
					if (CollectionUtils.isEmpty(data) && goodsSelectType == GoodsSelectType.history) {
						if (isFirst) {
							initOrderButton(false);
							loadingData(0);
						}
					}

					refreshStatusBar();

					listView.onRefreshComplete();

					if (data != null) {
						loadErrorViewManager.hide();
					}

					dismissLoading();

					// In mix update the first load opens the cart straight away.
					if (isMixUpdate && isFirst) {
						startCart(1);
					}
					isFirst = false;
					// Outside the promotion tab, goods with a package promotion are removed from
					// the list after it is shown.
					if (!goodsSelectType.equals(GoodsSelectType.promotion)) {
						if (CollectionUtils.isNotEmpty(data)) {
							for (GoodsVo vo : data) {
								if (vo != null) {
									if (StringUtils.isNotEmpty(vo.getPackagePromotion())) {//存在促销信息时，移除
										mBillingAdapter.removeItem(vo);
									}
								}
							}
						}
					}
				}

				@Override
				public void loadError(String msg) {
					loadErrorViewManager.show(msg, new View.OnClickListener() {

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
	}

	/**
	 * Stores a billing returned by the two- or three-unit screens. A billing without data changes
	 * nothing in the order lists. Otherwise it replaces the entry with the same goods and type in
	 * its list, and an unknown type takes orderType.
	 */
	private void applyBillingResult(Intent data) {
		showLoading();

		Billing gb = (Billing) data.getSerializableExtra("billing");
		if (gb != null && gb.haveData()) {
			Iterator<Billing> it = null;
			switch (gb.getCommonType()) {
				case 1:
					it = addBillings.iterator();
					break;
				case 41:
					it = returnBillings.iterator();
					break;
				default:
					gb.setCommonType(orderType);

					if (orderType == 1) {
						it = addBillings.iterator();
					} else {
						it = returnBillings.iterator();
					}
					break;
			}
			// Only the first match is removed, so the list keeps one billing per goods and type.
			while (it.hasNext()) {
				Billing b = it.next();
				if (StringUtils.equals(b.getGoodsId(), gb.getGoodsId())
						&& b.getCommonType() == gb.getCommonType()) {
					it.remove();
					break;
				}
			}
			switch (gb.getCommonType()) {
				case 1:
					addBillings.add(gb);
					break;
				case 41:
					returnBillings.add(gb);
					break;
			}
		}

		// In billingList the old entry is replaced at its index: [A, B, C] with a new B keeps B at
		// index 1, and an entry not found goes to index 0. An empty cart list is left empty.
		if (billingList != null && billingList.size() > 0) {
			int position = 0;
			boolean found = false;
			for (Iterator<Billing> iterator = billingList.iterator(); iterator.hasNext(); ) {
				Billing billing = iterator.next();
				if (billing.getGoodsId().equals(gb.getGoodsId()) &&
						billing.getCommonType() == gb.getCommonType()) {
					iterator.remove();
					found = true;
					break;
				} else {
					position++;
				}
			}
			// 未找到时插入到最前面
			if (!found) {
				position = 0;
			}
			billingList.add(position, gb);
		}

		mBillingAdapter.notifyDataSetChanged();
		shoppingCartAdapter.notifyDataSetChanged(billingList);
		calculateTotal();
		dismissLoading();
	}

	/**
	 * Order for orderType; any type other than 41 gives the sales order.
	 */
	private OrderVo getCurrentOrder() {
		OrderVo currentOrder;
		switch (orderType) {
			case 1:
				currentOrder = addOrder;
				break;
			case 41:
				currentOrder = returnOrder;
				break;
			default:
				currentOrder = addOrder;
				break;
		}
		return currentOrder;
	}

	/**
	 * Selects the first configured type in the order all, in-stock, history, promotion, and clears
	 * the records-view snapshot. It does not reload; callers set the list themselves.
	 */
	private void switchGoodsSelectType() {
		List<GoodsSelectType> types = Arrays.asList(goodsSelectTypes);
		if (types.contains(GoodsSelectType.all)) {
			goodsSelectType = GoodsSelectType.all;
			sortOrders = (FieldOrder[]) ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders,
					LoadGoodsListAsyncTask.createDateAscOrders);
			TextView tv = (TextView) findViewById(R.id.tv_all);
			selectTab(tv);
			setScreenButtonEnabled(true);
		} else if (types.contains(GoodsSelectType.inStock)) {
			goodsSelectType = GoodsSelectType.inStock;
			sortOrders = (FieldOrder[]) ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders,
					LoadGoodsListAsyncTask.createDateAscOrders);
			TextView tv = (TextView) findViewById(R.id.tv_in_stock);
			selectTab(tv);
			setScreenButtonEnabled(true);
		} else if (types.contains(GoodsSelectType.history)) {
			goodsSelectType = GoodsSelectType.history;
			sortOrders = null;
			TextView tv = (TextView) findViewById(R.id.tv_usually_orders);
			selectTab(tv);
			setScreenButtonEnabled(true);
		} else if (types.contains(GoodsSelectType.promotion)) {
			goodsSelectType = GoodsSelectType.promotion;
			sortOrders = null;
			TextView tv = (TextView) findViewById(R.id.tv_promotion);
			selectTab(tv);
			setScreenButtonEnabled(true);
		}
		goodsList = null;
		goodsLoaded = false;
		setScreenButtonEnabled(true);
	}

	private boolean hasBillings() {
		return CollectionUtils.isNotEmpty(addBillings) || CollectionUtils.isNotEmpty(returnBillings);
	}

	/**
	 * Confirms leaving with unsaved entries. Yes finishes with RESULT_OK, no keeps the screen; the
	 * message depends on type 41.
	 */
	private void showExitDialog() {
		int message = orderType == 41 ? R.string.dialog_return_order_message
				: R.string.dialog_pending_order_message;
		new AlertDialog.Builder(this).setTitle(R.string.tips)
				.setMessage(message)
				.setCancelable(true)
				.setNeutralButton(R.string.yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						setResult(RESULT_OK);
						finish();
					}
				}).setNegativeButton(R.string.deny, null)
				.create()
				.show();
	}

	/**
	 * Filters records by goods name containing the keyword. The first filtered call keeps a full
	 * copy in filteredRecords, and later calls filter from that copy. An empty keyword restores
	 * the copy and drops it; the adapter is then refilled with placeholders.
	 */
	private void filterRecords() {
		if (StringUtils.isNotEmpty(mKeyword)) {
			if (filteredRecords == null) {
				filteredRecords = new ArrayList<>();
				filteredRecords.addAll(records);
			}
			records.clear();
			for (Record record : filteredRecords) {
				if (record != null && record.getGoodsName() != null) {
					if (record.getGoodsName().contains(mKeyword)) {
						records.add(record);
					}
				}
			}
		} else {
			if (filteredRecords != null) {
				records.clear();
				records.addAll(filteredRecords);
				filteredRecords = null;
			}
		}
		refreshRecordAdapter();
	}

    /**
     * Discount keyboard starting from the shown rate. Empty input leaves everything unchanged.
     */
    private void showDiscountKeyboard() {
        defaultDiscountRate = NumberUtils.toBigDecimal(discountText.getText().toString());
        numberKeyboardManager.show(true, defaultDiscountRate, null, null, null, null, new NumberKeyboardFragment.Callback() {

            @Override
            public boolean callback(String number, String tag) {
                if (StringUtils.isEmpty(number)) {
                    return true;
                } else if (NumberUtils.toBigDecimal(number).compareTo(BigDecimal.ONE) == 0 || (NumberUtils.toBigDecimal(number).compareTo(BigDecimal.ONE) == 1 && NumberUtils.toBigDecimal(number).compareTo(new BigDecimal(100)) == -1) || NumberUtils.toBigDecimal(number).compareTo(new BigDecimal(100)) == 0) {
                    discountText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(NumberUtils.toBigDecimal(number)));
                    defaultDiscountRate = NumberUtils.toBigDecimal(number);
                    List<Billing> billings = new ArrayList<>();
                    switch (orderType) {
                        case 1:
                            billings = addBillings;
                            break;
                        case 41:
                            billings = returnBillings;
                            break;
                        default:
                            break;
                    }

                    // Lines whose discount rate was edited by hand keep their own rate
                    for (Billing uploadOrder : billings) {
                        if (uploadOrder != null) {
                            // Only the big line, or else the small line, is consulted for the
                            // hand-edited flag.
                            if (uploadOrder.getOrderDtlBig() != null) {
                                if (uploadOrder.getOrderDtlBig().getIsUpateDiscountRate() != null && uploadOrder.getOrderDtlBig().getIsUpateDiscountRate()) {
                                    continue;
                                }
                                uploadOrder.setDiscountRate(defaultDiscountRate);
                            } else if (uploadOrder.getOrderDtlSmall() != null) {
                                if (uploadOrder.getOrderDtlSmall().getIsUpateDiscountRate() != null && uploadOrder.getOrderDtlSmall().getIsUpateDiscountRate()) {
                                    continue;
                                }
                                uploadOrder.setDiscountRate(defaultDiscountRate);
                            }
                        }
                    }
                    mBillingAdapter.notifyDataSetChanged();
                    calculateTotal();
                    return true;
                } else {
                    ToastUtils.showLong(R.string.discount_tips);
                    return false;
                }
            }
        });
    }

    /**
     * Loads the configured goods select types. With more than one, only their tabs are shown;
     * otherwise the user is sent to settings and nothing more loads here.
     */
    private void loadGoodsSelectType() {
        LoadEnterpriseUserSettingDetailAsyncTask task = new LoadEnterpriseUserSettingDetailAsyncTask(this, EnterpriseUserSetting.Code.orderGoodsSelectType);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserSettingDetailAsyncTaskResult>() {

            @Override
            public void action(LoadEnterpriseUserSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            if (result.getEnterpriseUserSetting() != null) {
                                goodsSelectTypes = result.getEnterpriseUserSetting()
                                        .getEnumsValue(GoodsSelectType.class);
                            }
                            if (goodsSelectTypes != null && goodsSelectTypes.length > 1) {
                                findViewById(R.id.tv_usually_orders).setVisibility(View.GONE);
                                findViewById(R.id.tv_promotion).setVisibility(View.GONE);
                                findViewById(R.id.tv_yet_record).setVisibility(View.GONE);
                                findViewById(R.id.tv_all).setVisibility(View.GONE);
                                for (GoodsSelectType selectType : goodsSelectTypes) {
                                    switch (selectType) {
                                        case history:
                                            findViewById(R.id.tv_usually_orders).setVisibility(View.VISIBLE);
                                            break;
                                        case promotion:
                                            findViewById(R.id.tv_promotion).setVisibility(View.VISIBLE);
                                            break;
                                        case checked:
                                            findViewById(R.id.tv_yet_record).setVisibility(View.VISIBLE);
                                            break;
                                        case inStock:
                                            findViewById(R.id.tv_in_stock).setVisibility(View.VISIBLE);
                                            break;
                                        case all:
                                            findViewById(R.id.tv_all).setVisibility(View.VISIBLE);
                                            break;
                                    }
                                }
                                // A customer with no last trade date starts on the configured tab,
                                // and one who traded before uses initOrderButton(true).
                                if (customer == null || customer.getLastTradeDate() == null) {
                                    initOrderButton(false);
                                } else {
                                    initOrderButton(true);
                                }
                            } else {
                                showGoSettingDialog(R.string.toast_selector_goods_type);
                                return;
                            }
                            break;
                        default:
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(NewBillingActivity.this, result, R.string.loading_select_type_fail));
                            break;
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(NewBillingActivity.this, null, R.string.loading_select_type_fail));
                }
                // A missing customer is loaded first. Truck sales set automatic settlement and the
                // last used warehouse, and either branch then loads the quantity setting that
                // starts the goods load.
                if (customer == null) {
                    setLoadingMessage(R.string.loading_customer);
                    loadCustomerDetail();
                } else if (isTrucSale()) {
                    setLoadingMessage(R.string.loading_truc_sale_data);
                    addOrder.setSettleType(Customer.SettleType.automatic);
                    returnOrder.setSettleType(Customer.SettleType.automatic);
                    if (!isMixUpdate) {
                        addOrder.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(NewBillingActivity.this));
                        returnOrder.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(NewBillingActivity.this));
                    }
                    loadUserSetting(EnterpriseUserSetting.Code.orderGoodsQtyForTruckSale);
                    setShowDeliveryWarehouse();
                } else if (!isTrucSale()) {
                    loadUserSetting(EnterpriseUserSetting.Code.orderGoodsQtyForNonTruckSale);
                    setShowDeliveryWarehouse();
                }

            }
        });
        task.execute();
    }

    /**
     * The cart icon shows the active image in cart mode.
     */
    private void updateCartIcon() {
        if (useBillingType) {
            cartIcon.setImageResource(R.mipmap.icon_cart);
        } else {
            cartIcon.setImageResource(R.mipmap.icon_cart_base);
        }
    }

    /**
     * Switches to records view: saves the goods list once, filters records with the keyword,
     * selects the tab and disables the filter button.
     */
    private void onTabClicked() {
        if (!clickedTab.equals(selectedTab)) {
            loadErrorViewManager.hide();
            saveListState();
            goodsLoaded = true;
            filterRecords();
            selectTab(clickedTab);
            setScreenButtonEnabled(false);
        }
    }

    /**
     * Saved only once, so repeated switches keep the first goods list and scroll position.
     */
    private void saveListState() {
        if (goodsList == null) {
            previousTab = selectedTab;
            goodsList = new ArrayList<>();
            goodsList.addAll(mBillingAdapter.getItems());
            recordCount = listView.getFirstVisiblePosition();
        }
    }

    /**
     * Leaves records view. With no filter parameters, the saved tab, list and position come back;
     * with filters, page 0 is reloaded.
     */
    private void restoreListState() {
        setScreenButtonEnabled(true);
        if (mParams == null) {
            this.selectTab(previousTab);
            this.mBillingAdapter.notifyDataSetChanged(goodsList);
            listView.setSelection(recordCount);
            goodsList = null;
            recordCount = 0;
        } else {
            goodsList = null;
            loadingData(0);
        }
    }

    // Credit limit control "1" blocks the order, "0" only asks for confirmation
    private void checkCreditAndSubmit() {
        // Adds the displayed total to the customer's debt and compares the sum with the credit
        // limit: total 800, debt 300 and limit 1000 give 1100, which fails. A zero or missing
        // limit never fails.
        if (creditCheckEnabled && StringUtils.isNotEmpty(approveOrderUnnormalCreditLimitControl) && approveOrderUnnormalCreditLimitControl.equals("1")) {
            findViewById(R.id.tv_finish).setEnabled(true);
            BigDecimal totalAmount = NumberUtils.toBigDecimal(amountText.getText().toString().trim());
            totalAmount = NumberUtils.add(totalAmount, customer.getDebtMoney());

            BigDecimal creditLimit = customer.getCreditLimit();
            if (NumberUtils.isNotZero(creditLimit) && totalAmount.compareTo(creditLimit) == 1) {
                String message = "[" + "已超过该客户：" + customer.getName() + "的信用额度：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(creditLimit) + "！]" + " 不能下单。";
                DialogUtils.showDialog(getContext(), R.string.tips, message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            } else {
                goToFinish();
            }

        } else if (creditCheckEnabled && StringUtils.isNotEmpty(approveOrderUnnormalCreditLimitControl) && approveOrderUnnormalCreditLimitControl.equals("0")) {
            findViewById(R.id.tv_finish).setEnabled(true);
            BigDecimal totalAmount = NumberUtils.toBigDecimal(amountText.getText().toString().trim());
            totalAmount = NumberUtils.add(totalAmount, customer.getDebtMoney());
            BigDecimal creditLimit = customer.getCreditLimit();
            if (NumberUtils.isNotZero(creditLimit) && totalAmount.compareTo(creditLimit) == 1) {
                String message = "[" + "已超过该客户：" + customer.getName() + "的信用额度：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(creditLimit) + "！]" + "  是否继续提交？";
                DialogUtils.showDialog(this, R.string.tips, message, R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToFinish();
                    }
                });
            } else {
                goToFinish();
            }
        } else {
            goToFinish();
        }

    }

    /**
     * Refuses to continue when any billing has no line with a quantity and no gift.
     */
    private void goToFinish() {
        if (null != addBillings && addBillings.size() > 0) {
            for (Billing addBilling : addBillings) {
                OrderDtlVo bigOrderDtlVo = addBilling.getOrderDtlBig();
                OrderDtlVo centerOrderDtlVo = addBilling.getOrderDtlCenter();
                OrderDtlVo smallOrderDtlVo = addBilling.getOrderDtlSmall();
                BigDecimal bigQty = null, centerQty = null, smallQty = null;
                if (bigOrderDtlVo != null) {
                    bigQty = bigOrderDtlVo.getSaleQty();
                }
                if (centerOrderDtlVo != null) {
                    centerQty = centerOrderDtlVo.getSaleQty();
                }
                if (smallOrderDtlVo != null) {
                    smallQty = smallOrderDtlVo.getSaleQty();
                }
                if (bigQty != null || centerQty != null || smallQty != null) {

                } else if (addBilling.haveGift()) {

                } else {
                    ToastUtils.showLong("有商品为空");
                    return;
                }
            }
        }
        if (null != returnBillings && returnBillings.size() > 0) {
            for (Billing returnBilling : returnBillings) {
                OrderDtlVo bigOrderDtlVo = returnBilling.getOrderDtlBig();
                OrderDtlVo centerOrderDtlVo = returnBilling.getOrderDtlCenter();
                OrderDtlVo smallOrderDtlVo = returnBilling.getOrderDtlSmall();
                BigDecimal bigQty = null, centerQty = null, smallQty = null;
                if (bigOrderDtlVo != null) {
                    bigQty = bigOrderDtlVo.getSaleQty();
                }
                if (centerOrderDtlVo != null) {
                    centerQty = centerOrderDtlVo.getSaleQty();
                }
                if (smallOrderDtlVo != null) {
                    smallQty = smallOrderDtlVo.getSaleQty();
                }
                if (bigQty != null || centerQty != null || smallQty != null) {

                } else if (returnBilling.haveGift()) {

                } else {
                    ToastUtils.showLong("有商品为空");
                    return;
                }
            }
        }
        // Opens the summary activity (request 61) with the orders, customer and flags. Empty
        // markers go along for an empty side, and mix update passes type 2 and the update flag.
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_truck_sale", isTrucSale());
        bundle.putBoolean("is_allow_get_location", allowGetLocation);
        bundle.putSerializable("customer", customer);
        bundle.putSerializable("add_order", addOrder);
        bundle.putSerializable("return_order", returnOrder);
        bundle.putBoolean("temporary_delivery_warehouse", deliveryWarehouseLocked);
        if (addBillings == null || addBillings.size() == 0) {
            bundle.putBoolean("ADD_ORDER_IS_EMPTY", true);
        }

        if (returnBillings == null || returnBillings.size() == 0) {
            bundle.putBoolean("RETURN_ORDER_IS_EMPTY", true);
        }

        if (isMixUpdate) {
            bundle.putBoolean("is_mix_updata", true);
        }
        int type = orderType;
        if (isMixUpdate) {
            type = 2;
        }
        startActivityForResult(NewFinishActivity.class, bundle, 61, type);
    }

    /**
     * The finish and temporary buttons are shown only while some billing exists.
     */
    private void updateFooterVisibility() {
        if (hasBillings()) {
            finishView.setVisibility(View.VISIBLE);
            footerViewSecond.setVisibility(View.VISIBLE);
        } else {
            finishView.setVisibility(View.GONE);
            footerViewSecond.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves cart mode: puts the goods adapter and menu back, and shows the discount row when
     * discounts are on.
     */
    private void exitCartMode() {
        if (useBillingType) {
            listView.setAdapter(mBillingAdapter);
            listView.setMenuCreator(mSwipeMenuCreator);
            useBillingType = false;

            if (isBulkEnabled) {
                if (useBillingType) {
                    findViewById(R.id.tr_rate).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.tr_rate).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Goods ids of the billings, in list order, duplicates kept.
     */
    private List<String> collectGoodsIds(List<Billing> billings) {
        List<String> ids = new ArrayList<>();
        for (Billing billing : billings) {
            ids.add(billing.getGoodsId());
        }
        return ids;
    }

    /**
     * Asks LoadGoodsListAsyncTask for the given goods ids, passing 99 and the all type, and
     * switches the list to the cart.
     */
    private void reloadGoods(List<String> goodsIds) {
        OrderVo order = getCurrentOrder();

        LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(this, 99,
                order.getCustomer(),
                goodsIds,
                order.getDeliveryWarehouse(),
                GoodsSelectType.all,
                null,
                false,
                null,
                sortOrders);

        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>
                (this, 0, goodsSelectType != GoodsSelectType.history) {
            @Override
            public void callback(List<GoodsVo> goodsList, int recordCount) {

                // billingList is rebuilt as sales billings followed by return billings, whatever
                // order the cart had before.
                billingList = new ArrayList<>();

                cartGoodsList = goodsList;

                if (addBillings.size() > 0) {
                    billingList.addAll(addBillings);
                }
                if (returnBillings.size() > 0) {
                    billingList.addAll(returnBillings);
                }

                // Promotion goods from loadedGoodsList replace equal entries and are appended, so
                // each appears once.
                if (null != loadedGoodsList && loadedGoodsList.size() > 0) {
                    for (GoodsVo vo : loadedGoodsList) {
                        if (goodsList.contains(vo)) {
                            goodsList.remove(vo);
                        }
                    }
                    goodsList.addAll(loadedGoodsList);
                }

                // The adapter gets the goods, type, discount and price type before its rows are
                // set.
                listView.setAdapter(shoppingCartAdapter);
                listView.setMenuCreator(cartSwipeMenuCreator);
                shoppingCartAdapter.setGoodsVos(goodsList);
                shoppingCartAdapter.setType(orderType);
                shoppingCartAdapter.setDiscount(defaultDiscountRate);
                shoppingCartAdapter.setSetOrderGoodsPriceType(priceType);
                shoppingCartAdapter.notifyDataSetChanged(billingList);
            }

            @Override
            public void loadError(String errorMessage) {
                loadErrorViewManager.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        reloadGoods(displayNames);
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * Ids of goods whose billing belongs to a package promotion.
     */
    private List<String> collectPackagePromotionGoodsIds(List<Billing> billings) {
        List<String> goodsIds = new ArrayList<String>();
        for (Billing billing : billings) {
            if (StringUtils.isNotEmpty(billing.getPackagePromotionId())) {
                goodsIds.add(billing.getGoodsId());
            }
        }
        return goodsIds;
    }

    /**
     * 载入促销商品
     */
    private void loadPromotionGoods(List<String> complexPromotionGoodsIds) {
        // Loads the cart's promotion goods, stores them, then loads the rest of the cart. When
        // none come back, the cart is not loaded.
        LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(this, 99, addOrder.getCustomer(),
                complexPromotionGoodsIds, addOrder.getDeliveryWarehouse(), GoodsSelectType.promotion, null,
                false, null, sortOrders);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(this, 0, goodsSelectType != GoodsSelectType.history) {
            @Override
            public void callback(List<GoodsVo> list, int targetPageNo) {
                if (CollectionUtils.isNotEmpty(list)) {
                    loadedGoodsList = list;
                    reloadGoods(displayNames);
                }
            }
        });
        task.execute();
    }

    /**
     * 刷新底部栏
     */
    private void refreshStatusBar() {
        // Counts billings with a line or gift for types 1 and 41, and shows the count and the sum
        // of both order totals.
        List<Billing> list = new ArrayList<Billing>();
        if (orderType == 1 || orderType == 41) {
            list.addAll(addBillings);
            list.addAll(returnBillings);
        }
        int countNumber = 0;
        for (Billing billing : list) {
            if (billing.haveOrderDtl() || billing.haveGift()) {
                countNumber++;
            }
        }

        if (countNumber > 0) {
            billingCountBadge.setVisibility(View.VISIBLE);
            billingCountBadge.setText(countNumber + "");
        } else {
            billingCountBadge.setVisibility(View.GONE);
        }

        countView.setText(countNumber + "");

        BigDecimal totalAmount = NumberUtils.add(addOrder.getTotalMoney(), returnOrder.getTotalMoney());

        amountText.setText(NumberFormatUtils.formatToGroupDecimal(totalAmount));

        // Outside mix update a draft is saved every 20 entries: at 20 entries with batchCount 1 a
        // draft is saved and batchCount becomes 2, so the next one comes at 40.
        if (!isMixUpdate && countNumber >= batchCount * 20) {
            temporaryOrder(false);
            batchCount++;
        }
    }

    /**
     * Removes the billing from the list of its own type only; billingList is left to the caller.
     * Totals are recomputed.
     */
    private void removeBilling(Billing billing) {
        if (billing != null && billing.getCommonType() == 1 && addBillings.contains(billing)) {
            addBillings.remove(billing);
        }
        if (billing != null && billing.getCommonType() == 41 && returnBillings.contains(billing)) {
            returnBillings.remove(billing);
        }
        calculateTotal();
    }

    /**
     * 显示大图
     *
     * @param largeUrl 大图地址
     */
    private void selectLargeImage(ArrayList<String> largeUrl) {
        // Opens the image viewer with all image URLs.
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("goods_image_url", largeUrl);
        startActivityForResult(SelectGoodsImageActivity.class, bundle);
    }

    /**
     * 赠品刷新方法
     *
     * @param orderDtl
     */
    private void setGift(OrderDtlVo orderDtl) {
        // Puts a returned gift on the goods' billing, as the small gift for sparePartsSales and as
        // the big gift otherwise.
        Billing billingTarget = NewBillingActivityUtil.findBilling(orderDtl.getGoods(), orderType, addBillings, returnBillings);
        if (billingTarget != null) {
            if (saleMode.equals(Goods.SaleMode.sparePartsSales)) {
                billingTarget.setGiftSmall(orderDtl);
            } else {
                billingTarget.setGiftBig(orderDtl);
            }
        } else {
            Billing billing = new Billing();
            if (saleMode.equals(Goods.SaleMode.sparePartsSales)) {
                billing.setGiftSmall(orderDtl);
            } else {
                billing.setGiftBig(orderDtl);
            }
            // The switch reads the type of a freshly created Billing, so a new gift billing is
            // filed only when that default is 1 or 41.
            switch (billing.getCommonType()) {
                case 1:
                    if (!addBillings.contains(billing)) {
                        billing.setCommonType(1);
                        addBillings.add(billing);
                    }
                    break;
                case 41:
                    if (!returnBillings.contains(billing)) {
                        billing.setCommonType(41);
                        returnBillings.add(billing);
                    }
                    break;
                default:
                    break;
            }
        }
        updateFooterVisibility();
        calculateTotal();
    }

    /**
     * 订货记录
     *
     * @param orderDtl
     */
    private void setOrderDtl(OrderDtlVo orderDtl) {
        // Puts a returned order line on the goods' billing, small or big by saleMode. A missing
        // billing is created with orderType and filed into that list.
        Billing billingTarget = NewBillingActivityUtil.findBilling(orderDtl.getGoods(), orderType, addBillings, returnBillings);
        if (billingTarget != null) {
            if (Goods.SaleMode.sparePartsSales.equals(saleMode)) {
                billingTarget.setOrderDtlSmall(orderDtl);
            } else {
                billingTarget.setOrderDtlBig(orderDtl);
            }
        } else {
            Billing billing = new Billing();
            billing.setCommonType(orderType);
            if (Goods.SaleMode.sparePartsSales.equals(saleMode)) {
                billing.setOrderDtlSmall(orderDtl);
            } else {
                billing.setOrderDtlBig(orderDtl);
            }

            switch (billing.getCommonType()) {
                case 1:
                    addBillings.add(billing);
                    break;
                case 41:
                    returnBillings.add(billing);
                    break;
                default:
                    break;
            }
        }
        calculateTotal();
    }

    /**
     * 显示仓库
     */
    private void setShowDeliveryWarehouse() {
        // Remembers the current warehouse while it is not locked, then shows the sales order's
        // warehouse, or else the return order's.
        if (BooleanUtils.isFalse(deliveryWarehouseLocked)) {
            if (addOrder != null && StringUtils.isNotEmpty(addOrder.getDeliveryWarehouse())) {
                deliveryWarehouse = addOrder.getDeliveryWarehouse();
            } else if (returnOrder != null && StringUtils.isNotEmpty(returnOrder.getDeliveryWarehouse())) {
                deliveryWarehouse = returnOrder.getDeliveryWarehouse();
            }
        }
        if (addOrder != null && StringUtils.isNotEmpty(addOrder.getDeliveryWarehouse())) {
            deliveryWarehouseView.setText(ObjectUtils.toString(addOrder.getDeliveryWarehouse()));
        } else if (returnOrder != null && StringUtils.isNotEmpty(returnOrder.getDeliveryWarehouse())) {
            deliveryWarehouseView.setText(ObjectUtils.toString(returnOrder.getDeliveryWarehouse()));
        }
    }

    /**
     * 显示双键盘
     *
     * @param goodsVo
     */
    private void showDoubleKeyboard(final Billing billing, final GoodsVo goodsVo) {
        // 下单
        if (!billing.haveAvailableOrderDtl() && !billing.haveAvailableGift()) {
            // Opens the two-unit keyboard when haveAvailableOrderDtl and haveAvailableGift are
            // both false; otherwise the full order screen edits the billing. Non-return entries
            // need a nonzero price for each unit entered.
            final int type = useBillingType ? billing.getCommonType() : orderType;
            final OrderVo currentOrder = type == 1 ? addOrder : type == 41 ? returnOrder : null;
            final OrderDtlVo bigDtl = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goodsVo);
            final OrderDtlVo smallDtl = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goodsVo);

            numberKeyboardManager.showDoubleKeyboard(isTrucSale(), goodsVo.getId(), currentOrder.getId(), customer.getDeliveryWarehouse(), goodsVo.getLuQty(),
                    bigDtl, smallDtl, new DoubleKeyboardFragment.Callback() {
                        @Override
                        public boolean callback(String bigQty, String smallQty, String price) {
                            if (StringUtils.isNotEmpty(price)) {
                                price = price.replace(",", "");
                            }
                            if (StringUtils.isNotEmpty(bigQty) || StringUtils.isNotEmpty(smallQty)) {

                                if (type != 41 && !billingReturn) {
                                    if (NumberUtils.isNotZero(bigQty) && !NumberUtils.isNotZero(bigDtl.getSalePrice())) {
                                        ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goodsVo.getName()) + "”" + getString(R.string.dialog_lu_price_zero));
                                        return false;
                                    }
                                    if (NumberUtils.isNotZero(smallQty) && !NumberUtils.isNotZero(smallDtl.getSalePrice())) {
                                        ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goodsVo.getName()) + "”" + getString(R.string.dialog_price_zero));
                                        return false;
                                    }
                                }

                                // Units per big unit. Zero becomes 1, so folding and totals cannot
                                // divide by zero.
                                BigDecimal luQty = OrderUtils.getOrderDtlSmall(goodsVo).getLuQty();
                                if (!NumberUtils.isNotZero(luQty)) {
                                    luQty = BigDecimal.ONE;
                                }
                                // 小单位数量满一大单位时折算为大单位
                                if ((availablePeriodCheckDisabled || goodsVo.getAvailablePeriod() != null) && NumberUtils.isNotZero(smallQty)) {
                                    // With the preference on or an available period, small units
                                    // are folded into big ones: 30 small at luQty 12 add 2 big and
                                    // leave 6.
                                    BigDecimal[] bigDecimals = NumberUtils.toBigDecimal(smallQty).divideAndRemainder(luQty);
                                    bigQty = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(bigQty), bigDecimals[0]));
                                    smallQty = ObjectUtils.toString(bigDecimals[1]);
                                } else if (isTrucSale() && goodsVo.getAvailablePeriod() != null && currentOrder != null && currentOrder.getType() != null &&
                                        currentOrder.getType().equals(Order.Type.salesOrder) && NumberUtils.isNotZero(smallQty)) {
                                    BigDecimal[] bigDecimals = NumberUtils.toBigDecimal(smallQty).divideAndRemainder(luQty);
                                    bigQty = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(bigQty), bigDecimals[0]));
                                    smallQty = ObjectUtils.toString(bigDecimals[1]);
                                }

                                // Return orders store both quantities negated, without stock
                                // checks.
                                if (BooleanUtils.isTrue(currentOrder != null && currentOrder.getIsReturn())) {
                                    applyQty(NumberUtils.toMinusBigDecimal(bigQty), NumberUtils.toMinusBigDecimal(smallQty));
                                } else {
                                    BigDecimal toBigDecimalB = NumberUtils.toBigDecimal(bigQty);
                                    BigDecimal toBigDecimalS = NumberUtils.toBigDecimal(smallQty);
                                    BigDecimal priceBigDecimal = NumberUtils.toBigDecimal(price);
                                    // Total in small units: 2 big and 5 small at luQty 12 give 29.
                                    BigDecimal currentQtys = NumberUtils.add(NumberUtils.multiply(toBigDecimalB, luQty), toBigDecimalS);
                                    BigDecimal orderQty = OrderUtils.getOrderDtlSmall(goodsVo).getQty();

                                    double currentQty = NumberUtils.add(NumberUtils.multiply(toBigDecimalB, luQty), toBigDecimalS).doubleValue();
                                    double stockQty = NumberUtils.toDouble(orderQty);
                                    double salePrice = NumberUtils.toDouble(priceBigDecimal);
                                    if (luQty == null || luQty.compareTo(BigDecimal.ZERO) == 0) {
                                        BigDecimal defaultLuQty = BigDecimal.ONE;
                                    }
                                    if (currentOrder != null && currentOrder.getType() != null && !currentOrder.getType().equals(Order.Type.oweGoodsOrder)) {
                                        // The keyboard's third value acts as the sale limit and is
                                        // compared with the small-unit total. Truck sales compare
                                        // with the stock on the goods' small line instead.
                                        // Owe-goods orders skip both checks.
                                        if (StringUtils.isNotEmpty(price) && !isTrucSale() && !allowSaleNegativeInventory && NumberUtils.toDouble(currentQtys) > NumberUtils.toDouble(priceBigDecimal)) {
                                            ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                            return false;
                                        }
                                        if (isTrucSale() && !allowNegativeInventory && NumberUtils.toDouble(currentQtys) > NumberUtils.toDouble(orderQty)) {
                                            ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                            return false;
                                        }
                                    }
                                    // In mix update the quantity already on the order is added to
                                    // both limits, and each limit is checked once as given and
                                    // once widened.
                                    if (isMixUpdate) {
                                        stockQty += NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(goodsVo).getOrderQty());
                                        salePrice = NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(goodsVo).getOrderQty()) + salePrice;
                                    }
                                    if (currentOrder != null && currentOrder.getType() != null && !currentOrder.getType().equals(Order.Type.oweGoodsOrder)) {
                                        if (isTrucSale() && !allowNegativeInventory && currentQty > stockQty) {
                                            ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                            return false;
                                        }
                                        if (StringUtils.isNotEmpty(price) && !isTrucSale() && !allowSaleNegativeInventory && currentQty > salePrice) {
                                            ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                            return false;
                                        }
                                    }
                                    applyQty(toBigDecimalB, toBigDecimalS);
                                }

                                mBillingAdapter.notifyDataSetChanged();
                                shoppingCartAdapter.notifyDataSetChanged();
                            }
                            return true;
                        }

                        // Sets or removes each line by its quantity and takes the discount from a
                        // hand-edited line, or else the default. It then files or removes the
                        // billing; truck sales of period goods on a sales order are split over
                        // batches.
                        private void applyQty(BigDecimal bigQty, BigDecimal smallQty) {
                            if (NumberUtils.isNotZero(bigQty)) {
                                bigDtl.setSaleQty(bigQty);
                                billing.setOrderDtlBig(bigDtl);
                            } else {
                                billing.removeOrderDtlBig();
                            }

                            if (NumberUtils.isNotZero(smallQty)) {
                                smallDtl.setSaleQty(smallQty);
                                billing.setOrderDtlSmall(smallDtl);
                            } else {
                                billing.removeOrderDtlSmall();
                            }

                            if (billing.getOrderDtlBig() != null && BooleanUtils.toBoolean(bigDtl.getIsUpateDiscountRate())) {
                                billing.setDiscountRate(billing.getOrderDtlBig().getDiscountRate());
                            } else if (billing.getOrderDtlSmall() != null && BooleanUtils.toBoolean(smallDtl.getIsUpateDiscountRate())) {
                                billing.setDiscountRate(billing.getOrderDtlSmall().getDiscountRate());
                            } else {
                                billing.setDiscountRate(defaultDiscountRate);
                            }

                            if (!billing.haveOrderDtl() && !billing.haveGift()) {
                                removeBilling(billing);
                            } else {
                                addBilling(billing);
                                if (isTrucSale() && goodsVo.getAvailablePeriod() != null && currentOrder != null && currentOrder.getType() != null && currentOrder.getType().equals(Order.Type.salesOrder)) {
                                    loadingAvailablePeriodData(billing, goodsVo);
                                }
                            }
                        }
                    });
        } else {
            startPlaceOrderActivity(billing, null, goodsVo);
        }
    }


    /**
     * 前往设置个人信息
     *
     * @param messageId
     */
    private void showGoSettingDialog(int messageId) {
        // Non-cancelable dialog whose button opens personal settings and closes this screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.personal_setting);
        builder.setMessage(messageId);
        builder.setCancelable(false);
        builder.setNeutralButton(R.string.go_setup, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(NewBillingActivity.this, PersonalSettingActivity.class);
                startActivity(intent);
                finish();
            }
        });
        builder.create().show();
    }
    
    /**
     * Single-unit keyboard. It opens when the billing has no available line or gift and either it
     * is a return or the unit line for the goods' mode already has a nonzero price. Otherwise
     * addGoods opens the full screen; entireSales edits the big quantity and other modes the small
     * one.
     */
    private void showNumverKeyboard(final Billing billing, final GoodsVo goodsVo) {
        if ((!billing.haveAvailableOrderDtl()) && (!billing.haveAvailableGift())) {
            int kind;
            if(useBillingType){
                kind = billing.getCommonType();
            } else{
                kind = orderType;
            }
            final int orderKind = kind;
            if (orderKind == 41 ||billingReturn ||
                    (Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode()) && 
                            billing != null && billing.getOrderDtlBig()!=null  && NumberUtils.isNotZero(billing.getOrderDtlBig().getSalePrice())) ||
                    (Goods.SaleMode.sparePartsSales.equals(goodsVo.getSaleMode()) && 
                            billing != null && billing.getOrderDtlSmall()!=null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getSalePrice()))) {
                String unit;
                BigDecimal num;
                if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                    num = billing.getBigSaleQty();
                    unit = billing.getLuUnit();
                } else {
                    num = billing.getSmallSaleQty();
                    unit = billing.getUnit();
                }
                numberKeyboardManager.show(isTrucSale(), num, unit, goodsVo.getId(), getCurrentOrder().getId(), customer.getDeliveryWarehouse(), new NumberKeyboardFragment.Callback() {
                            
                            @Override
                            public boolean callback(String text,String limitAmount) {
                                OrderVo order = null;
                                switch (orderKind) {
                                case 1:
                                    order = addOrder;
                                    break;
                                case 41:
                                    order = returnOrder;
                                    break;
                                default:
                                    break;
                                }
                                   
                                if(StringUtils.isNotEmpty(limitAmount)){
                                    limitAmount = limitAmount.replace(",", "");
                                }
                                // Empty input changes nothing and zero deletes the billing. Any
                                // other value is negated for return orders, or checked against
                                // truck stock and the keyboard limit.
                                if (StringUtils.isNotEmpty(text)) {
                                    if (NumberUtils.isNotZero(text)) {
                                        if (orderKind != 41 && !billingReturn && 
                                                (!Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode()) || 
                                                        (billing == null || billing.getOrderDtlBig() == null || 
                                                        !NumberUtils.isNotZero(billing.getOrderDtlBig().getSalePrice())))
                                            && (!Goods.SaleMode.sparePartsSales.equals(goodsVo.getSaleMode()) || 
                                                billing == null || billing.getOrderDtlSmall() == null || 
                                                        !NumberUtils.isNotZero(billing.getOrderDtlSmall().getSalePrice()))) {
                                            ToastUtils.showLong(getString(R.string.goods) + "\u201c" + ObjectUtils.toString(goodsVo.getName()) + "\u201d" + getString(R.string.dialog_goods_price_zero));
                                            return false;
                                        }
                                        double num = NumberUtils.toDouble(text);
                                        double inventory = NumberUtils.toDouble(billing.getQty());
                                        if (BooleanUtils.isTrue(order != null && order.getIsReturn())) {
                                            if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                                billing.setBigSaleQty(TypeUtils.toBigDecimal(-num));
                                            } else {
                                                billing.setSmallSaleQty(TypeUtils.toBigDecimal(-num));
                                            }
                                        } else {
                                            double maxSaleQty;
                                            // In mix update the order's own quantity widens truck
                                            // stock: stock 10 with 4 already ordered allows 14.
                                            // Package-promotion goods use the goods quantity as
                                            // stock.
                                            if (isMixUpdate) {
                                                if(goodsVo!=null && StringUtils.isNotEmpty(goodsVo.getPackagePromotion())){
                                                    inventory = NumberUtils.toDouble(goodsVo.getQty());
                                                }
                                            	if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                            		inventory = NumberUtils.toDouble(OrderUtils.getOrderDtlBig(goodsVo).getOrderQty()) + inventory;
                                            		maxSaleQty = NumberUtils.toDouble(limitAmount) + 
                                                            NumberUtils.toDouble(OrderUtils.getOrderDtlBig(goodsVo).getOrderQty());
                                            	} else {
													inventory = NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(goodsVo).getOrderQty()) + inventory;
													maxSaleQty = NumberUtils.toDouble(limitAmount) + 
		                                                    NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(goodsVo).getOrderQty());
                                            	}
                                            } else {
                                                maxSaleQty = NumberUtils.toDouble(limitAmount);
                                            }
                                            // Non-truck entries must stay within the raw limit and
                                            // within the widened one.
                                            if (order != null && order.getType()!=null && !order.getType().equals(Order.Type.oweGoodsOrder)) {
                                                if (StringUtils.isNotEmpty(limitAmount) && !isTrucSale() && !allowSaleNegativeInventory && num > NumberUtils.toDouble(limitAmount)) {
                                                    ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                                    return false;
                                                }
                                                if (isTrucSale() && !allowNegativeInventory && num > inventory) {
                                                    ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                                    return false;
                                                }
                                                if (StringUtils.isNotEmpty(limitAmount) && !isTrucSale() && !allowSaleNegativeInventory && num > maxSaleQty) {
                                                    ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                                    return false;
                                                }
                                            }
                                            if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                                billing.setBigSaleQty(NumberUtils.toBigDecimal(text));
                                            } else {
                                                billing.setSmallSaleQty(NumberUtils.toBigDecimal(text));
                                            }
                                        }
                                        saleMode = goodsVo.getSaleMode();
                                        //设置默认折扣率100%
                                        if(billing.getOrderDtlBig()!=null){
                                            // The default discount replaces the line's rate unless
                                            // that rate was edited by hand.
                                            boolean isUpateDiscountRate = BooleanUtils.toBoolean(billing.getOrderDtlBig().getIsUpateDiscountRate());
                                            if(!isUpateDiscountRate){
                                                billing.setDiscountRate(defaultDiscountRate);
                                            }
                                        } else if(billing.getOrderDtlSmall()!=null){
                                            boolean isUpateDiscountRate = BooleanUtils.toBoolean(billing.getOrderDtlSmall().getIsUpateDiscountRate());
                                            if(!isUpateDiscountRate){
                                                billing.setDiscountRate(defaultDiscountRate);
                                            }
                                        }
                                        addBilling(billing);
                                        // Truck sales of period goods on a sales order are
                                        // redistributed over stock batches after filing.
                                        if(isTrucSale() && goodsVo.getAvailablePeriod() != null && order != null && order.getType()!=null && order.getType().equals(Order.Type.salesOrder)){
                                        	loadingAvailablePeriodData(billing,goodsVo);
                                        }
                                    } else {
                                        deleteBilling(billing);
                                    }
                                    mBillingAdapter.notifyDataSetChanged();
                                    shoppingCartAdapter.notifyDataSetChanged();
                                }
                                return true;
                            }
                        });
            } else {
                addGoods(goodsVo);
            }
        } else {
            startPlaceOrderActivity(billing, null, goodsVo);
        }
    }
    private void showThreeKeyboard(final Billing billing, final GoodsVo goodsVo) {
        // Three-unit keyboard. It opens when the billing has no available line or gift, else the
        // full screen. Returns store the amounts negated; other entries are checked against stock
        // and limit before the lines are set.
        if ((!billing.haveAvailableOrderDtl()) && (!billing.haveAvailableGift())) {
            int kind;
            if(useBillingType){
                kind = billing.getCommonType();
            } else{
                kind = orderType;
            }
            final int orderKind = kind;
            OrderVo vo;
            switch (orderKind) {
                case 1:
                    vo = addOrder;
                    break;
                case 41:
                    vo = returnOrder;
                    break;
                default:
                    vo = null;
                    break;
            }
            final OrderVo order = vo;
            final OrderDtlVo orderDtlBig = billing.getOrderDtlBig() != null?billing.getOrderDtlBig():OrderUtils.getOrderDtlBig(goodsVo);
            final OrderDtlVo orderDtlCenter = billing.getOrderDtlCenter() != null?billing.getOrderDtlCenter():OrderUtils.getOrderDtlCenter(goodsVo);
            final OrderDtlVo orderDtlSmall = billing.getOrderDtlSmall() != null?billing.getOrderDtlSmall():OrderUtils.getOrderDtlSmall(goodsVo);
            numberKeyboardManager.showThreeKeyboard(isTrucSale(), goodsVo.getId(), order.getId(), customer.getDeliveryWarehouse(), goodsVo.getLuQty(), goodsVo.getMidQty(),orderDtlBig,orderDtlCenter,orderDtlSmall,new ThreeKeyboardFragment.Callback() {

                        @Override
                        public boolean callback(String luQty,String midQty,String smallQty,String amount) {
                            if(StringUtils.isNotEmpty(amount)){
                                amount = amount.replace(",", "");
                            }
                            if (StringUtils.isNotEmpty(luQty) || StringUtils.isNotEmpty(midQty) || StringUtils.isNotEmpty(smallQty)) {
                                if (orderKind != 41 && !billingReturn) {
                                    if(NumberUtils.isNotZero(luQty) && !NumberUtils.isNotZero(orderDtlBig.getSalePrice())){
                                        ToastUtils.showLong(getString(R.string.goods) + "\u201c" + ObjectUtils.toString(goodsVo.getName()) + "\u201d" + getString(R.string.dialog_lu_price_zero));
                                        return false;
                                    }
                                    if(NumberUtils.isNotZero(midQty) && !NumberUtils.isNotZero(orderDtlCenter.getSalePrice())){
                                        ToastUtils.showLong(getString(R.string.goods) + "\u201c" + ObjectUtils.toString(goodsVo.getName()) + "\u201d" + getString(R.string.dialog_center_price_zero));
                                        return false;
                                    }
                                    if(NumberUtils.isNotZero(smallQty) && !NumberUtils.isNotZero(orderDtlSmall.getSalePrice())){
                                        ToastUtils.showLong(getString(R.string.goods) + "\u201c" + ObjectUtils.toString(goodsVo.getName()) + "\u201d" + getString(R.string.dialog_price_zero));
                                        return false;
                                    }
                                }
                                // Zero or missing unit factors become 1, so divideAndRemainder
                                // never divides by zero.
                                BigDecimal luUnitQty = OrderUtils.getOrderDtlSmall(goodsVo).getLuQty();
                                BigDecimal midUnitQty = OrderUtils.getOrderDtlSmall(goodsVo).getMidQty();
                                if(!NumberUtils.isNotZero(luUnitQty)){
                                    luUnitQty = BigDecimal.ONE;
                                }
                                if(!NumberUtils.isNotZero(midUnitQty)){
                                    midUnitQty = BigDecimal.ONE;
                                }
                                
                                // 将输入数量换算为大、中、小单位
                                if(!availablePeriodCheckDisabled && goodsVo.getAvailablePeriod() == null || !NumberUtils.isNotZero(midQty) && !NumberUtils.isNotZero(smallQty)){
                                    // && binds before ||. Without the preference and without a
                                    // period, or with only big units entered, amounts are
                                    // normalised only for truck-sale period goods on a sales order
                                    // with middle or small units; every other case always
                                    // normalises.
                                    if(isTrucSale() && goodsVo.getAvailablePeriod() != null && order != null && order.getType()!=null && order.getType().equals(Order.Type.salesOrder)
                                            && (NumberUtils.isNotZero(smallQty) || NumberUtils.isNotZero(midQty))){
                                        BigDecimal totalQty = BigDecimal.ZERO;
                                        if(NumberUtils.isNotZero(luQty)){
                                            totalQty = NumberUtils.multiply(NumberUtils.toBigDecimal(luQty), luUnitQty);
                                        }
                                        if(NumberUtils.isNotZero(midQty)){
                                            totalQty = NumberUtils.add(totalQty, NumberUtils.multiply(NumberUtils.toBigDecimal(midQty), midUnitQty));
                                        }
                                        if(NumberUtils.isNotZero(smallQty)){
                                            totalQty = NumberUtils.add(totalQty, NumberUtils.toBigDecimal(smallQty));
                                        }
                                        
                                        // 47 small at 24 per big and 6 per middle: 47 / 24 = 1
                                        // rest 23, then 23 / 6 = 3 rest 5. Likewise 5 middle = 30
                                        // small gives 1 big, 1 middle, 0 small.
                                        BigDecimal[] result = totalQty.divideAndRemainder(luUnitQty);
                                        BigDecimal[] result1 = result[1].divideAndRemainder(midUnitQty);
                                        luQty = ObjectUtils.toString(result[0]);
                                        midQty = ObjectUtils.toString(result1[0]);
                                        smallQty = ObjectUtils.toString(result1[1]); 
                                    }
                                }else{
                                    BigDecimal totalQty = BigDecimal.ZERO;
                                    if(NumberUtils.isNotZero(luQty)){
                                        totalQty = NumberUtils.multiply(NumberUtils.toBigDecimal(luQty), luUnitQty);
                                    }
                                    if(NumberUtils.isNotZero(midQty)){
                                        totalQty = NumberUtils.add(totalQty, NumberUtils.multiply(NumberUtils.toBigDecimal(midQty), midUnitQty));
                                    }
                                    if(NumberUtils.isNotZero(smallQty)){
                                        totalQty = NumberUtils.add(totalQty, NumberUtils.toBigDecimal(smallQty));
                                    }
                                    BigDecimal[] result = totalQty.divideAndRemainder(luUnitQty);
                                    BigDecimal[] result1 = result[1].divideAndRemainder(midUnitQty);
                                    luQty = ObjectUtils.toString(result[0]);
                                    midQty = ObjectUtils.toString(result1[0]);
                                    smallQty = ObjectUtils.toString(result1[1]);
                                }
                                if (BooleanUtils.isTrue(order != null && order.getIsReturn())) {
                                    updateOrderDtls(NumberUtils.toMinusBigDecimal(luQty), NumberUtils.toMinusBigDecimal(midQty), NumberUtils.toMinusBigDecimal(smallQty));
                                } else {
                                	BigDecimal bigUnitQty = NumberUtils.toBigDecimal(luQty);
                                	BigDecimal centerUnitQty = NumberUtils.toBigDecimal(midQty);
                                	BigDecimal smallUnitQty = NumberUtils.toBigDecimal(smallQty);
                                	BigDecimal limitAmount = NumberUtils.toBigDecimal(amount);
                                	BigDecimal saleQty = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigUnitQty, luUnitQty), NumberUtils.multiply(centerUnitQty, midUnitQty)), smallUnitQty); 
                                    BigDecimal inventory = OrderUtils.getOrderDtlSmall(goodsVo).getQty(); // 库存数量
                                	
                                	double num = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigUnitQty, luUnitQty), NumberUtils.multiply(centerUnitQty, midUnitQty)), smallUnitQty).doubleValue();
                                	
                                    double inventory1 = NumberUtils.toDouble(inventory);
                                    double limitAmount1 = NumberUtils.toDouble(limitAmount);
                                     // Mix update adds the order's own quantity to both stock and
                                     // limit before the checks.
                                     if (isMixUpdate) {
                                         inventory1 = inventory1 + NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(goodsVo).getOrderQty());
                                         limitAmount1 = limitAmount1 + NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(goodsVo).getOrderQty());
                                     }
                                    if (order != null && order.getType()!=null &&!order.getType().equals(Order.Type.oweGoodsOrder)) {
                                        if (isTrucSale() && !allowNegativeInventory && num > inventory1) {
                                            ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                            return false;
                                        }
                                        if (StringUtils.isNotEmpty(amount) && !isTrucSale() && !allowSaleNegativeInventory && num > limitAmount1) {
                                            ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                            return false;
                                        }
                                    }
                                    updateOrderDtls(bigUnitQty, centerUnitQty, smallUnitQty);
                                }
                                mBillingAdapter.notifyDataSetChanged();
                                shoppingCartAdapter.notifyDataSetChanged();
                            }
                            return true;
                        }
                        
                        // Sets or removes each unit line and picks the hand-edited discount in the
                        // order big, center, small, else the default. It then files or removes the
                        // billing, and period goods on truck sales are split over batches.
                        private void updateOrderDtls(BigDecimal luQty, BigDecimal midQty, BigDecimal smallQty) {
                            if (NumberUtils.isNotZero(luQty)) {
                                orderDtlBig.setSaleQty(luQty);
                                billing.setOrderDtlBig(orderDtlBig);
                            }else{
                                billing.removeOrderDtlBig();
                            }
                            if (NumberUtils.isNotZero(midQty)) {
                                orderDtlCenter.setSaleQty(midQty);
                                billing.setOrderDtlCenter(orderDtlCenter);
                            }else{
                                billing.removeOrderDtlCenter();
                            }
                            if (NumberUtils.isNotZero(smallQty)) {
                                orderDtlSmall.setSaleQty(smallQty);
                                billing.setOrderDtlSmall(orderDtlSmall);
                            }else{
                                billing.removeOrderDtlSmall();
                            }
                            
                            if(billing.getOrderDtlBig()!=null && BooleanUtils.toBoolean(orderDtlBig.getIsUpateDiscountRate())){
                                billing.setDiscountRate(billing.getOrderDtlBig().getDiscountRate());
                            }else if(billing.getOrderDtlCenter()!=null && BooleanUtils.toBoolean(orderDtlCenter.getIsUpateDiscountRate())){
                                billing.setDiscountRate(billing.getOrderDtlCenter().getDiscountRate());
                            } else if(billing.getOrderDtlSmall()!=null&& BooleanUtils.toBoolean(orderDtlSmall.getIsUpateDiscountRate())){
                                billing.setDiscountRate(billing.getOrderDtlSmall().getDiscountRate());
                            } else{
                                billing.setDiscountRate(defaultDiscountRate);
                            }
                            
                            if (billing.haveOrderDtl() || billing.haveGift()) {
                                addBilling(billing);
                                if(isTrucSale() && goodsVo.getAvailablePeriod() != null && order != null && order.getType() != null && order.getType().equals(Order.Type.salesOrder)){
                                	loadingAvailablePeriodData(billing,goodsVo);
                                }
                            } else {
                                removeBilling(billing);
                            }
                        }
                    });
        } else {
            startPlaceOrderActivity(billing, null, goodsVo);
        }
    }

    /**
     * Enters cart mode once. It collects the goods ids of all billings and, when package-promotion
     * billings exist, loads those goods first; otherwise it loads the cart goods directly.
     */
    private void startCart(int position) {
        if (!useBillingType) {
            useBillingType = true;
            cartIcon.setImageResource(R.mipmap.icon_cart);
            unselectTab(selectedTab);
            switch (orderType) {
                case 1:
                    OrderVo addOrder = this.addOrder;
                    break;
                case 41:
                    OrderVo returnOrder = this.returnOrder;
                    break;
                default:
                    break;

            }
            displayNames = new ArrayList<String>();
            cartKeywordList = new ArrayList<>();
            editLocked = false;
            if (orderType == 1 || orderType == 41 || orderType == 2) {
                if (addBillings.size() > 0) {
                    List<String> list = collectGoodsIds(addBillings);
                    List<String> list1 = collectPackagePromotionGoodsIds(addBillings);
                    displayNames.addAll(list);
                    cartKeywordList.addAll(list1);
                }
                if (returnBillings.size() > 0) {
                    List<String> list = collectGoodsIds(returnBillings);
                    List<String> list1 = collectPackagePromotionGoodsIds(returnBillings);
                    displayNames.addAll(list);
                    cartKeywordList.addAll(list1);
                }
            }
            if (cartKeywordList != null && cartKeywordList.size() > 0) {
                loadPromotionGoods(cartKeywordList);
            } else {
                reloadGoods(displayNames);
            }
        }
        // The discount row is hidden while in cart mode and shown otherwise.
        if (isBulkEnabled) {
            if (useBillingType) {
                findViewById(R.id.tr_rate).setVisibility(View.GONE);
            } else {
                findViewById(R.id.tr_rate).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Saves both orders as drafts like saveNewOrders, but with zero receipt money and different
     * save-task flags; the return order keeps its id here.
     */
    private void temporaryOrder(boolean isPrint) {
        if (returnBillings != null && returnBillings.size() > 0) {
            if (BooleanUtils.isFalse(returnOrder.getIsTruckSale())) {
                returnOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
            }
        }
        if (addBillings != null && addBillings.size() > 0) {
            if (BooleanUtils.isFalse(addOrder.getIsTruckSale())) {
                addOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
            }
        }
        List<OrderStockDtlVo> list = OrderUtils.getRecordParameter(records);
        if (addBillings !=null&&addBillings.size()>0){
            List<OrderDtlVo> list1 = OrderUtils.getBillingParameter(addBillings);
            String orderId=addOrder.getId();
            addOrder.setId(null);
            addOrder.setId(UUIDUtils.generate());
            addOrder.setReceiptMoney(BigDecimal.ZERO);
            if (returnBillings!=null&&returnBillings.size()>0){
                addOrder.setSourceOrderId(addOrder.getId());
                returnOrder.setSourceOrderId(addOrder.getId());
                isAutoRefresh=true;
            }else isAutoRefresh=false;
            SaveOrderAsyncTask task = new SaveOrderAsyncTask(this,
                    addOrder,
                    list1,
                    list,
                    mapLocation,
                    null,
                    false,
                    true, false);
            // suppressPrint is true, so finishWithResult leaves the screen open. isPrint only
            // controls the success toast: the temporary button passes true, and the automatic
            // 20-entry save passes false.
            task.setAsyncTaskCallback(new EditOrderAsyncTaskCallback(orderId, false, addBillings, addOrder, null, null,true,true,isPrint));
            task.execute();
        }
        if (returnBillings != null && returnBillings.size() > 0) {
            List<OrderDtlVo> list1 = OrderUtils.getBillingParameter(returnBillings);
            String orderId=returnOrder.getId();
            returnOrder.setReceiptMoney(BigDecimal.ZERO);
            SaveOrderAsyncTask task = new SaveOrderAsyncTask(this,
                    returnOrder,
                    list1,
                    list,
                    mapLocation,
                    null,
                    false,
                    true, false);
            task.setAsyncTaskCallback(new EditOrderAsyncTaskCallback(orderId, false, returnBillings, returnOrder, null, null,true,true,isPrint));
            task.execute();
        }
        showLoading(R.string.common_save_loading);
    }

    /**
     * While the drawer is open, a touch outside the focused input hides the soft keyboard before
     * normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isDrawerOpened) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    View v = getCurrentFocus();
                    if (editScreenFragment.isHideInput(v, ev)) {
                        editScreenFragment.hideSoftInput(v.getWindowToken());
                    }
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The soft keyboard counts as shown when the list is shorter than the threshold: a first
     * height of 1000 gives 900, so a list of 600 counts as input.
     */
    @Override
    public boolean isInputStatus() {
        return listView.getHeight() < inputHeightThreshold;
    }

    /**
     * Records the threshold on the first call with a measured height and returns false then. Every
     * other call returns true, including calls before the list is measured.
     */
    @Override
    public boolean obtainWidgetInfo() {
        boolean flag = false;
        if (listView.getHeight() != 0 && inputHeightThreshold == 0) {
            inputHeightThreshold = (int) (listView.getHeight() * 0.9);
            flag = false;
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Handles the results of child screens and redraws the goods list after each one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Enabling Bluetooth either closes with a print request or broadcasts the finished orders
        // and closes.
        if (requestCode == PrintManager.REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent();
                intent.putExtra("add_serializable", addOrder);
                intent.putExtra("return_serializable", returnOrder);
                intent.putExtra("add_billings", (Serializable) addBillings);
                intent.putExtra("return_billings", (Serializable) returnBillings);
                finishWithResult(intent, true, false);
            } else {
                if (addBillings != null && addBillings.size() > 0 && returnBillings != null && returnBillings.size() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("add_serializable", addOrder);
                    intent.putExtra("add_billings", (Serializable) addBillings);
                    intent.setAction("ue.ykx.broadcast.add.order.finish");
                    BroadcastManager.sendBroadcast(intent);

                    Intent intent1 = new Intent();
                    intent1.putExtra("return_serializable", returnOrder);
                    intent1.putExtra("return_billings", (Serializable) returnBillings);
                    intent1.setAction("ue.ykx.broadcast.return.order.finish");
                    BroadcastManager.sendBroadcast(intent1);
                } else {
                    if (addBillings != null && addBillings.size() > 0) {
                        BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", addOrder);
                    }
                    if (returnBillings != null && returnBillings.size() > 0) {
                        BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", returnOrder);
                    }
                }
                ToastUtils.showShort(R.string.bluetooth_open_failed);
                finish();
            }
        } else if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case Common.SCANNIN_GREQUEST_CODE:
                    String id = data.getStringExtra("result");
                    loadGoodsList(id);
                    break;
                case Common.REQUEST_PLACE_ORDER:

                    // The gift is applied before the order line. A zero gift removes the billing's
                    // gift, and a zero line removes the line.
                    OrderDtlVo temp = (OrderDtlVo) data.getSerializableExtra("order_dtl");
                    OrderDtlVo gift=(OrderDtlVo)data.getSerializableExtra("gift");
                    if (gift!=null&&gift.getSaleQty()!=null){
                        if (gift.getSaleQty().doubleValue()!=0){
                            Goods.SaleMode saleMode = (Goods.SaleMode) data.getSerializableExtra("saleMode");
                            if (null != saleMode) {
                                this.saleMode = saleMode;
                            }
                            setGift(gift);
                        }else {
                            removeBillingGift(gift);
                        }
                    }
                    if (temp != null && temp.getSaleQty() != null) {
                        if (temp.getSaleQty().doubleValue()==0){
                            removeOrderDtl(temp);
                        }else {
                            Goods.SaleMode saleMode = (Goods.SaleMode) data.getSerializableExtra("saleMode");
                            if (null != saleMode) {
                                this.saleMode = saleMode;
                            }
                            setOrderDtl(temp);
                        }
                    }
                    shoppingCartAdapter.notifyDataSetChanged();
                    mBillingAdapter.notifyDataSetChanged();
                    break;
                case 60:
                    try {
                        // Records result: replaces records, then refilters or redraws in records
                        // view, or else switches to records view. An empty result leaves records
                        // view and restores the goods list when that tab was selected.
                        List<Record> tempList = (List<Record>) data.getSerializableExtra("records");
                        if (tempList != null && tempList.size() > 0) {
                            records = tempList;
                            if (goodsLoaded) {
                                if (StringUtils.isNotEmpty(mKeyword) && filteredRecords != null) {
                                    // 先清空
                                    filteredRecords.clear();
                                    // 再添加
                                    filteredRecords.addAll(tempList);
                                    // 最后过滤
                                    filterRecords();
                                } else {
                                    // 刷新adapter
                                    refreshRecordAdapter();
                                }
                            } else {
                                records = tempList;
                                if (records.size() > 0) {
                                    onTabClicked();
                                }
                            }
                        } else {
                            goodsLoaded = false;
                            records.clear();
                            clickedTab.setBackgroundResource(R.drawable.btn_select_goods_off);
                            clickedTab.setTextColor(getResources().getColor(R.color.common_gray_text));
                            if (clickedTab.equals(selectedTab)) {
                                restoreListState();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case PrintManager.REQUEST_CONNECT_DEVICE:
                    String address = data.getExtras().getString(BluetoothListActivity.EXTRA_DEVICE_ADDRESS);
                    printOrders(address);
                    break;
                // Summary result: takes back the edited orders, and non-truck orders take the
                // customer's warehouse. It then asks for a signature (request 62) or saves, with
                // is_print as the print request.
                case 61:
                    editLocked = false;
                    OrderVo add = (OrderVo) data.getSerializableExtra("add_order");
                    OrderVo rt = (OrderVo) data.getSerializableExtra("return_order");
                    mapLocation = (MapLocation) data.getSerializableExtra("location_key");
                    if (null != add) {
                        addOrder = add;
                        if (BooleanUtils.isFalse(addOrder.getIsTruckSale())) {
                            addOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                        }
                    }
                    if (null != rt) {
                        returnOrder = rt;
                        if (BooleanUtils.isFalse(returnOrder.getIsTruckSale())) {
                            returnOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                        }
                    }
                    boolean isPrint = data.getBooleanExtra("is_print", false);
                    boolean isSignature = data.getBooleanExtra("is_signature", false);
                    if (isSignature) {
                        calculateTotal();
                        startActivityForResult(ScrawlActivity.class, 62);
                    } else {
                        calculateTotal();
                        saveOrderByMode(isPrint);
                    }
                    break;
                // After signing, the image path goes on both orders and they are saved without a
                // print request.
                case 62:
                    String imgPath = data.getStringExtra("img_path");
                    addOrder.setSignatureImageUrl(imgPath);
                    returnOrder.setSignatureImageUrl(imgPath);
                    saveOrderByMode(false);
                    break;
                case 72:
                    OrderDtlVo gift1 = (OrderDtlVo) data.getSerializableExtra("order_dtl");
                    if (gift1 != null && gift1.getSaleQty() != null) {
                        if (gift1.getSaleQty().doubleValue()==0){
                            removeOrderDtl(gift1);
                        }else {
                            Goods.SaleMode saleMode = (Goods.SaleMode) data.getSerializableExtra("saleMode");
                            if (null != saleMode) {
                                this.saleMode = saleMode;
                            }
                            setOrderDtl(gift1);
                        }
                    }
                    break;
                case Common.REQUEST_PLACE_ORDER_UNIT:
                    applyBillingResult(data);
                    break;
                case Common.REQUEST_PLACE_ORDER_THREE_UNIT:
                    applyBillingResult(data);
                    break;
                default:
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED && data != null) {
            editLocked = false;
            OrderVo addO = (OrderVo) data.getSerializableExtra("add_order");
            OrderVo returnO = (OrderVo) data.getSerializableExtra("return_order");
            if (null != addO) {
                addOrder = addO;
            }
            if (null != returnO) {
                returnOrder = returnO;
            }
        }
        mBillingAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackClick(View view) {
        // Back with entries asks before leaving.
        if (addBillings.size() > 0 || returnBillings.size() > 0) {
            showExitDialog();
        } else {
            super.onBackClick(view);
        }
    }

    @Override
    public void onBackKey() {
        if (addBillings.size() > 0 || returnBillings.size() > 0) {
            showExitDialog();
        } else {
            super.onBackKey();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the drawer first, then asks when entries exist, and finishes otherwise.
        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
            isDrawerOpened = false;
        } else if (addBillings.size() > 0 || returnBillings.size() > 0) {
            showExitDialog();
        } else {
            finish();
        }
    }

	@Override
	public void onClick(View view) {
		// Central click handler. Nothing reacts while editing is locked, and search editing is
		// ended first.
		if (editLocked) {
			return;
		}
		editStatusManager.cancelEdit();
		switch (view.getId()) {
			case R.id.tv_all:
			case R.id.tv_in_stock:
			case R.id.tv_usually_orders:
			case R.id.tv_promotion:
				// Unselect the previous tab and select the tab that was clicked.
				// 取消选择的标签并选择被点击的标签。
				selectTab(selectedTab);
				// Leaves cart mode before the tab's goods are loaded, so the goods adapter
				// receives them.
				exitCartMode();
				updateCartIcon();
				onGoodsTabClicked((TextView) view);
				break;
			case R.id.tv_yet_record://已点记录
				if (records.size() > 0) {
					onTabClicked();
				} else {
					ToastUtils.showShort(R.string.toast_no_yet_record);
				}
				break;
			case R.id.layout_cart:
				// Opening the cart needs at least one billing.
				if (!CollectionUtils.isNotEmpty(addBillings) && !CollectionUtils.isNotEmpty(returnBillings)) {
					ToastUtils.showShort(R.string.toast_please_add_goods);
					return;
				}
				unselectTab(selectedTab);
				startCart(1);
				useBillingType = true;
				updateCartIcon();

				break;
			case R.id.txt_discount:
				if (!useBillingType) {
					showDiscountKeyboard();
				}
				break;
			case R.id.iv_scan:
				cameraPermissions();
				break;
			case R.id.tv_temporary://暂存购物车
				// In cart mode the cart rows become the order lists again, split by type, so cart
				// deletions are kept. Totals are then recomputed and a draft is saved with the
				// success toast.
				if (useBillingType) {
					List<Billing> cartBills = shoppingCartAdapter.getItems();
					if (cartBills != null && cartBills.size() > 0) {
						addBillings.clear();
						returnBillings.clear();
						for (Billing b : cartBills) {
							switch (b.getCommonType()) {
								case 1:
									addBillings.add(b);
									break;
								case 41:
									returnBillings.add(b);
									break;
							}
						}
					} else {
						addBillings.clear();
						returnBillings.clear();
					}
				}
				if (!CollectionUtils.isNotEmpty(addBillings) && !CollectionUtils.isNotEmpty(returnBillings)) {
					ToastUtils.showShort(R.string.toast_please_add_goods);
					return;
				}
				calculateTotal();//暂存单
				temporaryOrder(true);
				break;
			case R.id.txt_title_small:
			case R.id.txt_title:
				// Tapping the title toggles the temporary warehouse when one is configured, and
				// only outside mix update. Entered goods must be cleared first, after
				// confirmation.
				if (!isMixUpdate) {
					if (StringUtils.isNotEmpty(fixedWarehouse)) {//如果固定仓库有值
						if ((CollectionUtils.isNotEmpty(addBillings) || CollectionUtils.isNotEmpty(returnBillings))) {//如果有商品
							DialogUtils.showDialog(this, R.string.tips,
									R.string.dialog_use_temporary_delivery_warehouse_tips, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											if (CollectionUtils.isNotEmpty(addBillings)) {
												addBillings.clear();
											}
											if (CollectionUtils.isNotEmpty(returnBillings)) {
												returnBillings.clear();
											}
											calculateTotal();
											if (useBillingType&&shoppingCartAdapter != null) {
												shoppingCartAdapter.notifyDataSetChanged(null);
											}
											if (BooleanUtils.isFalse(deliveryWarehouseLocked)) {
												deliveryWarehouseLocked = true;
											} else {
												deliveryWarehouseLocked = false;
											}
											// Locked orders use the temporary warehouse as truck
											// sales; unlocking restores the customer's truck flag
											// and the remembered warehouse. Goods are then
											// reloaded for the new warehouse.
											if (BooleanUtils.isTrue(deliveryWarehouseLocked)) {
												if (addOrder != null) {
													addOrder.setDeliveryWarehouse(fixedWarehouse);
													addOrder.setIsTruckSale(true);
												}
												if (returnOrder != null) {
													returnOrder.setDeliveryWarehouse(fixedWarehouse);
													returnOrder.setIsTruckSale(true);
												}
											} else {
												if (addOrder != null) {
													addOrder.setIsTruckSale(customer.getIsTruckSale());
													addOrder.setDeliveryWarehouse(deliveryWarehouse);
												}
												if (returnOrder != null) {
													returnOrder.setIsTruckSale(customer.getIsTruckSale());
													returnOrder.setDeliveryWarehouse(deliveryWarehouse);
												}
											}
											showLoading();
											loadingData(0);
											setShowDeliveryWarehouse();
										}
									}, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									});
						} else {
							if (BooleanUtils.isFalse(deliveryWarehouseLocked)) {
								deliveryWarehouseLocked = true;
							} else {
								deliveryWarehouseLocked = false;
							}
							if (BooleanUtils.isTrue(deliveryWarehouseLocked)) {
								if (addOrder != null) {
									addOrder.setDeliveryWarehouse(fixedWarehouse);
									addOrder.setIsTruckSale(true);
								}
								if (returnOrder != null) {
									returnOrder.setDeliveryWarehouse(fixedWarehouse);
									returnOrder.setIsTruckSale(true);
								}
							} else {
								if (addOrder != null) {
									addOrder.setIsTruckSale(customer.getIsTruckSale());
									addOrder.setDeliveryWarehouse(deliveryWarehouse);
								}
								if (returnOrder != null) {
									returnOrder.setIsTruckSale(customer.getIsTruckSale());
									returnOrder.setDeliveryWarehouse(deliveryWarehouse);
								}
							}
							showLoading();
							loadingData(0);
							setShowDeliveryWarehouse();//显示仓库
						}
					}
				} else {
					ToastUtils.showLong("修改订单时，不能切换发货仓库");

				}
				break;
			case R.id.btn_classify:
				// Opens the filter drawer with the fragment chosen by goodsCategoryLevels; any
				// other value opens the drawer without preparing a fragment.
				loadErrorViewManager.hide();
				exitCartMode();
				List<Billing> onlyList = new ArrayList<Billing>();
				switch (orderType) {
					case 1:
						onlyList = addBillings;
						break;
					case 41:
						onlyList = returnBillings;
						break;
				}
				// goodsCodes collects goods names of the current type, and isMixList holds
				// billings of both types.
				List<String> goodsCodes = new ArrayList<>();
				for (Billing b : onlyList) {
					if (StringUtils.isNotEmpty(b.getGoodsName())) {
						goodsCodes.add(b.getGoodsName());
					}
				}
				List<Billing> isMixList = new ArrayList<>();
				if (billingList != null) {
					isMixList.addAll(addBillings);
				}
				if (returnBillings != null) {
					isMixList.addAll(returnBillings);
				}
				switch (goodsCategoryLevels) {
					case "0":
						switchFragment(editScreenFragment, "NEW_SCREEN_FRAGMENT");
						sortOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);
						//编辑的筛选
						editScreenFragment.setParameters(customer.getId(), deliveryWarehouse, sortOrders,
								this.addOrder, this.returnOrder, orderGoodsQtys, goodsCodes, isMixList, records, isTrucSale(),
								Common.NORMAL_ORDER_OPERATION, orderType, customer, allowNegativeInventory, allowSaleNegativeInventory,
								defaultDiscountRate, orderType == 2, availablePeriodCheckDisabled,
								"isMixBilling", false);

						editScreenFragment.execute();
						editScreenFragment.setCallback(new NewScreenFragmentEdit.ScreenCallback() {

							@Override
							public void returnScreenResult(List data) {
								if (data != null) {//商品的筛选
									switchGoodsSelectType();
									mBillingAdapter.notifyDataSetChanged(data);
								}
							}

							@Override
							public void returnSpecialList(List arrAddDtls, List arrSaleReturnDtls) {
								// Either fragment can hand back new order lists, which replace
								// both lists and open the cart when anything remains.
								addBillings.clear();
								if (arrAddDtls != null && arrAddDtls.size() > 0) {
									addBillings.addAll(arrAddDtls);
								}
								returnBillings.clear();
								if (arrSaleReturnDtls != null && arrSaleReturnDtls.size() > 0) {
									returnBillings.addAll(arrSaleReturnDtls);
								}
								//检查购物车中是否有商品
								if (addBillings.size() > 0 || returnBillings.size() > 0) {
									startCart(orderType);
								}
								calculateTotal();
								mBillingAdapter.notifyDataSetChanged();
								mDrawerLayout.closeDrawer(Gravity.RIGHT);//关闭抽屉侧滑
								isDrawerOpened = false;
							}

							@Override
							public void returnIsClick(boolean isClick) {

							}

							@Override
							public void returnIsUnite(boolean isUnite) {

							}

							@Override
							public void returnBackClick() {
								mDrawerLayout.closeDrawer(Gravity.RIGHT);//关闭抽屉侧滑
								isDrawerOpened = false;
							}

						});
						break;
					case "1":
						switchFragment(colonScreenFragment, "NEW_SCREEN_FRAGMENT_COLON");
						colonScreenFragment.initParameter(orderType, this.addOrder, this.returnOrder, orderGoodsQtys, Common.NORMAL_ORDER_OPERATION, isTrucSale(),
								isKeyboardShown, isBigEnabled, orderType == 2, allowSaleNegativeInventory, allowNegativeInventory,
								availablePeriodCheckDisabled, deliveryWarehouseLocked, fixedWarehouse, availablePeriods, records, priceType, isMixList, numberKeyboardManager, customer, defaultDiscountRate, "isMixBilling", false);
						colonScreenFragment.execute();
						colonScreenFragment.setCallback(new NewScreenFragmentColon.Callback() {
							@Override
							public void callback(List data) {
								if (data != null && data.size() > 0) {//冒号的筛选
									switchGoodsSelectType();
									mBillingAdapter.notifyDataSetChanged(data);
								}
							}

							@Override
							public void returnSpecialList(List arrAddDtls, List arrSaleReturnDtls) {
								addBillings.clear();
								if (arrAddDtls != null && arrAddDtls.size() > 0) {
									addBillings.addAll(arrAddDtls);
								}
								returnBillings.clear();
								if (arrSaleReturnDtls != null && arrSaleReturnDtls.size() > 0) {
									returnBillings.addAll(arrSaleReturnDtls);
								}
								//检查购物车中是否有商品
								if (addBillings.size() > 0 || returnBillings.size() > 0) {
									startCart(orderType);
								}
								calculateTotal();
								mBillingAdapter.notifyDataSetChanged();
								mDrawerLayout.closeDrawer(Gravity.RIGHT);//关闭抽屉侧滑
								isDrawerOpened = false;
							}

							@Override
							public void returnIsClick(boolean isClick) {

							}

							@Override
							public void returnIsUnite(boolean isUnite) {

							}

							@Override
							public void returnBackClick() {
								mDrawerLayout.closeDrawer(Gravity.RIGHT);//关闭抽屉侧滑
								isDrawerOpened = false;
							}
						});
						break;
				}
				mDrawerLayout.openDrawer(Gravity.RIGHT);
				isDrawerOpened = true;
				break;
			case R.id.ob_select_order_type:
				// Switches the billing type and leaves cart mode. The button turns green for 1 and
				// red for 41, and goods are reloaded for the new type's order.
				exitCartMode();
				updateCartIcon();
				selectTab(selectedTab);
				orderType = NewBillingActivityUtil.setBillingOrderType(orderType);
				orderTypeButton.setText(NewBillingActivityUtil.setBillingOrderTypeText(orderType));
				switch (orderType) {
					case 1:
						orderTypeButton.setBackgroundResource(R.drawable.order_button_shap_green);
						break;
					case 41:
						orderTypeButton.setBackgroundResource(R.drawable.order_button_shap_red);
						break;
				}
				loadingData(0);
				break;
			case R.id.tv_finish:
				// Finish: in cart mode the cart rows become the order lists again before
				// validation.
				if (useBillingType) {
					List<Billing> cartBills = shoppingCartAdapter.getItems();
					if (cartBills != null && cartBills.size() > 0) {
						addBillings.clear();
						returnBillings.clear();
						for (Billing b : cartBills) {
							switch (b.getCommonType()) {
								case 1:
									addBillings.add(b);
									break;
								case 41:
									returnBillings.add(b);
									break;
							}
						}
					} else {
						addBillings.clear();
						returnBillings.clear();
					}
				}
				if (!CollectionUtils.isNotEmpty(addBillings) && !CollectionUtils.isNotEmpty(returnBillings)) {
					ToastUtils.showShort(R.string.toast_please_add_goods);
					return;
				}
				//验证单价等
				if (addBillings != null && addBillings.size() > 0) {
					// Sales lines with a zero price for any entered unit stop the flow with a
					// toast. Totals are then recomputed, and the credit check decides whether the
					// summary opens.
					for (Billing me : addBillings) {
						if (me.haveOrderDtl()) {
							if (me.getOrderDtlBig() != null && !NumberUtils.isNotZero(me.getBigSalePrice())) {
								ToastUtils.showLong("商品【" + me.getOrderDtlBig().getGoodsName() + "】 整件销售单价为0,请先修改销售单价");
								findViewById(R.id.tv_finish).setEnabled(true);
								return;
							} else if (me.getOrderDtlCenter() != null && !NumberUtils.isNotZero(me.getCenterSalePrice())) {
								ToastUtils.showLong("商品【" + me.getOrderDtlCenter().getGoodsName() + "】 中包装销售单价为0,请先修改销售单价");
								findViewById(R.id.tv_finish).setEnabled(true);
								return;
							} else if (me.getOrderDtlSmall() != null && !NumberUtils.isNotZero(me.getSmallSalePrice())) {
								ToastUtils.showLong("商品【" + me.getOrderDtlSmall().getGoodsName() + "】 基本销售单价为0,请先修改销售单价");
								findViewById(R.id.tv_finish).setEnabled(true);
								return;
							}
						}
					}
				}
				calculateTotal();//1.计算合计 2 提交判断
				checkCreditAndSubmit();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Preferences are read before initData and initView because row binding uses them.
		// initData must run before initView, since the totals and titles read the orders.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_billing);
		isKeyboardShown = SharedPreferencesUtils.getBoolean(this, "user", "is_show_the_goods_format", false);
		isBigEnabled = SharedPreferencesUtils.getBoolean(this, "user", "is_first_show_goods_code", false);
		isInitialized = SharedPreferencesUtils.getBoolean(this, "user", "is_show_the_goods_image", true);
		priceType = SharedPreferencesUtils.getInt(this, "set_order_goods_price_type", "set_order_goods_price_type_select", 0);
		availablePeriodCheckDisabled = SharedPreferencesUtils.getBoolean(this, "user", "billing_goods_quantity_change", false);//是否自动修改商品数量
		initData();
		initView();
		// The three loads start without waiting for one another. The goods load starts only when
		// the select-type chain reaches a quantity setting.
		showLoading(R.string.loading_select_type);
		loadGoodsSelectType();
		loadUserSetting(EnterpriseUserSetting.Code.temporaryWarehouse);
		loadSettings();
	}

	/**
	 * Fills the adapter with one shared empty GoodsVo per record. convert ignores the item's data
	 * in records view and reads the record at that position.
	 */
	public void refreshRecordAdapter() {
		List<GoodsVo> list = new ArrayList<>();
		GoodsVo model = new GoodsVo();
		for (int i = 0; i < records.size(); i++) {
			list.add(model);
		}
		mBillingAdapter.notifyDataSetChanged(list);
	}
    
    /**
     * Returns billings of both orders whose goods name contains the keyword, sales billings first.
     */
    public List<Billing> searchForKeyword(String keyword) {
        List<Billing> billings = new ArrayList<Billing>();

        if (addBillings != null && addBillings.size() > 0) {
            for (Billing billing : addBillings) {
                if (billing.getGoodsName().contains(keyword)) {
                    billings.add(billing);
                }
            }
        }
        
        if (returnBillings != null && returnBillings.size() > 0) {
            for (Billing billing : returnBillings) {
                if (billing.getGoodsName().contains(keyword)) {
                    billings.add(billing);
                }
            }
        }

        return billings;
    }

    /**
     * Syncs frequently used tables and order images. Success reloads page 0 and the unit-price
     * scale; errors dismiss loading with a message that depends on showProgress.
     */
    public void syncData(boolean showProgress) {
        if (showProgress) {
            showLoading(R.string.common_sync_data);
        }

        updateLoadingMessage(R.string.common_sync_data_slow);

        SyncAsyncTask syncAsyncTask = new SyncAsyncTask(this,
                TableFieldConfiguration.getImageFileFields("biz_order", "bas_image"),
                TableFieldConfiguration.FREQUENT_TABLES);
        syncAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        if (showProgress) {
                            setLoadingMessage(R.string.common_loading);
                            ToastUtils.showShort(R.string.sync_success);
                        }
                        LogUtils.i("静默同步成功");
                        loadingData(0);
                        FieldLengthLimit.loadUnitPriceScale(NewBillingActivity.this);
                        break;
                    case AsyncTaskResult.ERROR:
                        dismissLoading();
                        if (showProgress) {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(NewBillingActivity.this, result,
                                    R.string.toast_sync_fail));
                        } else {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(NewBillingActivity.this, result,
                                    R.string.toast_sync_error));
                        }
                        break;
                    case AsyncTaskResult.ERROR_NETWORK:
                        dismissLoading();
                        if (showProgress) {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(NewBillingActivity.this, result,
                                    R.string.toast_network_error));
                        } else {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(NewBillingActivity.this, result,
                                    R.string.toast_sync_error));
                        }
                        break;
                    case AsyncTaskResult.ERROR_UNAUTHENTICATED_API:
                        dismissLoading();
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(NewBillingActivity.this, result,
                                R.string.dialog_login_by_lose_efficacy));
                        break;
                }
            }
        });
        syncAsyncTask.execute();
    }

    
    /**
     * Handles the save or update result for one order, or for both when isAutoRefresh is set.
     */
    private class EditOrderAsyncTaskCallback implements AsyncTaskCallback {
        /**
         * Id of the order that a successful save replaces. It is deleted as a draft when
         * needSaveDraft is set.
         */
        private String draftKey;
        /**
         * Print request. The print paths run only when it is true and suppressPrint is false.
         */
        private boolean needPrint;
        private OrderVo addOrder;
        private List<Billing> addBillings;
        private OrderVo returnOrder;
        private List<Billing> returnBillings;
        /**
         * True for temporary saves. It is also passed as the third argument of finishWithResult,
         * so the screen stays open.
         */
        private boolean suppressPrint;
        private boolean needSaveDraft;
        /**
         * Shows the temporary success toast when set.
         */
        private boolean temporarySave;

        public EditOrderAsyncTaskCallback(String draftKey, boolean needPrint, List<Billing> addBillings, OrderVo addOrder, List<Billing> returnBillings, OrderVo returnOrder,
                                          boolean suppressPrint, boolean needSaveDraft, boolean temporarySave) {
            this.draftKey = draftKey;
            this.needPrint = needPrint;
            this.addOrder = addOrder;
            this.addBillings = addBillings;
            this.returnOrder = returnOrder;
            this.returnBillings = returnBillings;
            this.suppressPrint = suppressPrint;
            this.needSaveDraft = needSaveDraft;
            this.temporarySave = temporarySave;
        }

        @Override
        public void action(AsyncTaskResult result) {
            // Paired saves broadcast the sales and return orders separately. With printing
            // requested, a true isBluetoothConnection prints here and closes without is_print;
            // otherwise, if printing is enabled, the screen closes with is_print true.
            if(isAutoRefresh){
            	switch (result.getStatus()) {
                case AsyncTaskResult.SUCCESS:
                    if (needSaveDraft && StringUtils.isNotEmpty(draftKey)) {
                        deleteDraftOrder(draftKey);
                    }

                    if (temporarySave) {
                        ToastUtils.showShort(R.string.temporary_success);
                    }
                    Intent intent=new Intent();
                    intent.putExtra("add_serializable", addOrder);
                    intent.putExtra("add_billings", (java.io.Serializable)addBillings);
                    intent.putExtra("return_serializable", returnOrder);
            		intent.putExtra("return_billings", (java.io.Serializable)returnBillings);
                 
                    if (needPrint && !suppressPrint) {
                        if (PrintManager.isBluetoothConnection()) {
                        	List<OrderDtlVo> addOrderDtlVos = OrderUtils.getBillingParameter(addBillings);
							List<OrderDtlVo> returnOrderDtlVos = OrderUtils.getBillingParameter(returnBillings);
                        	if (addOrder != null) {
                                PrintManager.loadCustomerDetails(addOrder.getCustomer());
                            }
							PrintManager.printMixOrder(addOrder, addOrderDtlVos,returnOrder, returnOrderDtlVos);
                            if(addOrder!=null&&returnOrder!=null){
                            	//添加订单广播
                                Intent addOrderIntent=new Intent();
                                addOrderIntent.putExtra("add_serializable", addOrder);
                                addOrderIntent.putExtra("add_billings", (java.io.Serializable)addBillings);
                                addOrderIntent.setAction("ue.ykx.broadcast.add.order.finish");
                                BroadcastManager.sendBroadcast(addOrderIntent);
                                //退货单
                                Intent returnOrderntent=new Intent();
                                returnOrderntent.putExtra("return_serializable", returnOrder);
                                returnOrderntent.putExtra("return_billings", (java.io.Serializable)returnBillings);
                                returnOrderntent.setAction("ue.ykx.broadcast.return.order.finish");
                                BroadcastManager.sendBroadcast(returnOrderntent);
                            }else{
                            	intent.setAction("ue.ykx.broadcast.order.update");
            	                BroadcastManager.sendBroadcast(intent);
                            }
                            finishWithResult(intent, false, false);
                        } else {
                            if (PrintManager.isEnable(NewBillingActivity.this)) {
                            	 if(addOrder!=null||returnOrder!=null){
                            		 //添加订单广播
                                     Intent addOrderIntent=new Intent();
                                     addOrderIntent.putExtra("add_serializable", addOrder);
                                     addOrderIntent.putExtra("add_billings", (java.io.Serializable)addBillings);
                                     addOrderIntent.setAction("ue.ykx.broadcast.add.order.finish");
                                     BroadcastManager.sendBroadcast(addOrderIntent);
                                     //退货单
                                     Intent returnOrderntent=new Intent();
                                     returnOrderntent.putExtra("return_serializable", returnOrder);
                                     returnOrderntent.putExtra("return_billings", (java.io.Serializable)returnBillings);
                                     returnOrderntent.setAction("ue.ykx.broadcast.return.order.finish");
                                     BroadcastManager.sendBroadcast(returnOrderntent);
                            	 }
                                finishWithResult(intent, true, false);
                            }
                        }
                    } else {
                       //添加订单广播
                        Intent addOrderIntent=new Intent();
                        addOrderIntent.putExtra("add_serializable", addOrder);
                        addOrderIntent.putExtra("add_billings", (java.io.Serializable)addBillings);
                        addOrderIntent.setAction("ue.ykx.broadcast.add.order.finish");
                        BroadcastManager.sendBroadcast(addOrderIntent);
                        //退货单
                        Intent returnOrderntent=new Intent();
                        returnOrderntent.putExtra("return_serializable", returnOrder);
                        returnOrderntent.putExtra("return_billings", (java.io.Serializable)returnBillings);
                        returnOrderntent.setAction("ue.ykx.broadcast.return.order.finish");
                        BroadcastManager.sendBroadcast(returnOrderntent);
                        // Without printing, the screen closes unless suppressPrint is set.
                        finishWithResult(intent, false, suppressPrint);
                    }
                    break;
                case AsyncTaskResult.ERROR_UPDATE_DIRTY_DATA:
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(NewBillingActivity.this, result,
                            R.string.update_dirty_data_error));
                    break;
                default:
                    AsyncTaskUtils.handleMessage(NewBillingActivity.this, result, 5);
                    break;
            }
            }else{
            	switch (result.getStatus()) {
                case AsyncTaskResult.SUCCESS:
                    // Single saves store the billings on the application object and broadcast the
                    // first-slot order.
                    if (needSaveDraft) {
                        deleteDraftOrder(draftKey);
                    }

                    if (temporarySave) {
                        ToastUtils.showShort(R.string.temporary_success);
                    }
                    Intent intent=new Intent();
                    intent.putExtra("serializable", addOrder);
                    YkxApplication ykxApplication = (YkxApplication) getApplication();
                    ykxApplication.setBillingsList(addBillings);
                    //判断订单类型
                    int obj_kind = -1;
                    // The loop leaves the type of the last billing. That type decides which
                    // broadcast goes out, and it stays -1 for an empty list.
                    for(int i = 0; i < addBillings.size(); i++) {
                    	obj_kind = addBillings.get(i).getCommonType();
                    }
                    //上传成功, 判断是否需要打印
                    if (needPrint && !suppressPrint) {
                        if (PrintManager.isBluetoothConnection()) {//判断是否为蓝牙打印机
                            List<OrderDtlVo> orderDtlVos = OrderUtils.getBillingParameter(addBillings);
                            if (addOrder != null) {
                                PrintManager.loadCustomerDetails(addOrder.getCustomer());
                            }
                            PrintManager.printOrder(addOrder, orderDtlVos);
                            
                            if(obj_kind == 1) {
                            	//发送订单操作完成广播
                            	BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", addOrder);
                            }else {
                            	intent.setAction("ue.ykx.broadcast.order.update");
            	                BroadcastManager.sendBroadcast(intent);
                            }
                            finishWithResult(intent, false, false);
                        } else {//非蓝牙打印机
                            if (PrintManager.isEnable(NewBillingActivity.this)) {
                            	if(obj_kind == 1 || obj_kind == 41) {
                            		//发送订单操作完成广播
                                	BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", addOrder);
                            	}
                                finishWithResult(intent, true, false);
                            } else {
                            	if(obj_kind == 1 || obj_kind == 41) {
                            		//发送订单操作完成广播
                                	BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", addOrder);
                            	}
                                finishWithResult(intent, false, false);
                            }
                        }
                    } else {//不需要打印
                       
                    	if(obj_kind == 1 || obj_kind == 41 || obj_kind == 82) {
                    		//发送订单操作完成广播
                        	BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", addOrder);
                    	}
                         
                        finishWithResult(intent, false, suppressPrint);
                    }
                    break;
                case AsyncTaskResult.ERROR_UPDATE_DIRTY_DATA:
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(NewBillingActivity.this, result,
                            R.string.update_dirty_data_error));
                    break;
                default:
                    AsyncTaskUtils.handleMessage(NewBillingActivity.this, result, 5);
                    break;
            }
            }
            
            // Loading is dismissed after every result, including errors.
            dismissLoading();
        }
    }
}
