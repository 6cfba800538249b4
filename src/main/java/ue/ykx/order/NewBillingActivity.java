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

/**
 * This is the billing screen. It holds a goods list whose swipe menus start, edit or repeal a
 * billing for each goods, and a shopping cart of the entered billings that can be edited or
 * repealed in place.
 */
public class NewBillingActivity extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {
    private LoadErrorViewManager loadErrorViewManager;
    private FragmentManager fragmentManager;
    private GoodsSelectType[] goodsSelectTypes;
    private TextView countView;
    private ImageView shoppingCartImage;
    private List<String> billingDetailNames;
    private List<GoodsStockAvailablePeriod> availablePeriods;
    private TextView discountTextView;
    private String approveOrderGiftControl;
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
    private List<Record> records;
    private List<Record> backupRecords;
    private TextView actualAmountView;
    private List<GoodsVo> shoppingCartDatas;
    private boolean goodsLoaded;
    private int curRecordSize;
    private boolean drawerOpen;
    private OrderUtils.OrderGoodsQty[] orderGoodsQtys;
    private TextView shoppingCartCountView;
    private Goods.SaleMode saleMode;
    private TextView shoppingCartPriceView;
    private MapLocation mapLocation;
    private NewScreenFragmentEdit screenFragmentEdit;
    private NewScreenFragmentColon screenFragmentColon;
    private OrderButton orderTypeButton;
    private String approveOrderModifiedPriceControl;
    private String approveOrderUnnormalPriceControl;
    private OrderVo addOrder;
    private OrderVo returnOrder;
    private boolean isMixUpdate;
    private List<Billing> addBillings;
    private List<Billing> returnBillings;
    /**
     * 购物车
     */
    private FrameLayout billingLayout;
    private List<String> selectedGoodsIds;
    private NewShoppingCartAdapter shoppingCartAdapter;
    private List<Billing> billingList;
    private List<GoodsVo> cartGoodsList;
    private String goodsCategoryLevels;
    private Map<Setting.Code, Setting> settingMap;
    private int orderType;
    private ScreenManager screenManager;
    private EditStatusManager mEditStatusManager;
    private boolean isFixedWarehouse;
    private int currentPage;
    private String approveOrderUnnormalCreditLimitControl;
    private String fixedWarehouse;
    private boolean isStockSale;
    private NumberKeyboardManager keyboardManager;
    private TextView selectedTabView;
    private boolean isBulkEnabled;
    private boolean isBigEnabled;
    private boolean isSmallEnabled;
    private TextView previousTabView;
    private Customer customer;
    private String deliveryWarehouse;
    public List<GoodsVo> mBackupReturnScreenDatasList;
    public CommonAdapter<GoodsVo> mBillingAdapter;
    public DrawerLayout mDrawerLayout;
    private String mKeyword;
    // 查询条件
    public FieldFilterParameter[] mParams;
    private boolean isFirst = true;
    private GoodsSelectType goodsSelectType = GoodsSelectType.all;
    // 商品显示列表的显示字段排序。
    private FieldOrder[] sortOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders,
            LoadGoodsListAsyncTask.createDateAscOrders);
    private boolean isPromotionOnly = false;
    private boolean isStockChecked = false;
    private boolean isSearchMode = false;
    private boolean creditCheckEnabled = false;
    private BigDecimal hundred = new BigDecimal(100);
    private boolean billingReturn = false;
    private int maxDecimalDigits = 11;
    private boolean allowGetLocation = false;
    private int priceType = 0;
    private boolean availablePeriodCheckDisabled = false;
    private boolean useBillingType = false;
    private boolean deliveryWarehouseLocked = false;
    // 商品列表的滑出菜单
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu, int position) {
            /**
             * "编辑"按钮的logic
             */
            final GoodsVo goodsVo = mBillingAdapter.getItem(position);//获取当前选中的goodsVo
            final Record record;
            if(goodsLoaded) {
                record =records.get(position % records.size());
                String goodsId = record.getGoodsId();
            }else {
                String goodsId = goodsVo.getId();
                // The lookup returns null when no record carries this goods id. That null is
                // passed on to startPlaceOrderActivity as it is.
                record = findRecordByGoodsId(goodsId);
            }
            // The row's billing is resolved from the goods, the order type and both the add and
            // return billing lists.
            final Billing billing = NewBillingActivityUtil.getBilling(goodsVo, orderType, addBillings, returnBillings);
            SwipeMenuItem openItem = new SwipeMenuItem(
                    getApplicationContext());
            openItem.setWidth(ScreenInfo.dpCpx(72));

                // Six empty slots (small, center and big, for both sale and gift) mean nothing has
                // been entered for this goods yet. The first item then starts a new entry instead
                // of offering an edit.
                if (billing.getOrderDtlSmall() == null && billing.getOrderDtlCenter() == null
                        && billing.getOrderDtlBig() == null && billing.getGiftSmall() == null
                        && billing.getGiftCenter() == null && billing.getGiftBig() == null) {
                    // With orderType 41 the new-entry item reads as a return and uses the delete
                    // colour. Every other type uses the main colour.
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
                            // Any inline edit in progress is closed before another screen is
                            // opened.
                            mEditStatusManager.cancelEdit();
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
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(R.drawable.btn_slide_delete_selector);
                deleteItem.setWidth(ScreenInfo.dpCpx(72));
                deleteItem.setTitle(R.string.repeal);
                deleteItem.setTitleSize(16);
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mEditStatusManager.cancelEdit();
                        // Notifying the goods adapter rebuilds the row menus, so the first item's
                        // label switches back from edit after a repeal.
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

        // This is a linear scan of cartGoodsList that returns the first goods with a matching id,
        // or null. The comparison is null-safe on both ids.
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
            // Both cart items are 88dp wide, compared with 72dp in the goods list menu.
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
                    // The order matters. The billing's data is cleared first, then it is dropped
                    // from the cart list, the adapter gets the updated list, and the status bar
                    // totals are recomputed from it.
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

                    GoodsVo goodsVo = findGoods(billingItem.getGoodsId());
                    if (goodsVo != null && StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
                        startCombinedPromotion(billingItem, goodsVo);
                    } else {
                        // Cart rows carry no goods-list record, so null is passed for it. goodsVo
                        // is also null when the goods is not in cartGoodsList.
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
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                    // Pull-down reloads from page 0, while pull-up continues from currentPage.
                    loadingData(0);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                    loadingData(currentPage);
                }
            };

    // Click event
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            if (goodsSelectType == GoodsSelectType.promotion) {
            }
            // Item clicks act only when useBillingType is set. The row is read from the cart
            // adapter, not from the goods list adapter.
            if (useBillingType) {
                final Billing billing = (Billing) shoppingCartAdapter.getItem(pos);
                // Any orderType other than 63 opens an editor screen. Type 63 edits quantity and
                // price in place through the keyboard, and only for billings that already hold
                // data.
                if (orderType != 63){
                    GoodsVo g = null;
                    //取购物车的商品信息
                    for (GoodsVo goodsVo : shoppingCartAdapter.getGoodsVos()) {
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
                    if (billing.haveData()) {
                        final OrderDtlVo orderDtlSmall;
                        final OrderDtlVo orderDtlBig;
                        if (billing.getOrderDtlSmall() != null) {
                            orderDtlSmall = billing.getOrderDtlSmall();
                        } else {
                            // When no separate small detail is set, it is derived from the
                            // billing's combined order detail. The big detail falls back the same
                            // way.
                            orderDtlSmall = OrderUtils.getOrderDtlSmall(billing.getOrderDtl());
                        }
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
                            // The double keyboard feeds the big unit from v1/v2 and the small unit
                            // from v3/v4, each as quantity then price. An empty quantity leaves
                            // that unit as it was, and a zero quantity removes it.
                            keyboardManager.showDoubleDetailsKeyboard(orderDtlBig, orderDtlSmall,
                                    new DoubleDetailsKeyboardFragment.Callback() {
                                        @Override
                                        public boolean callback(String v1, String v2, String v3, String v4) {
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

                                            // Cart membership follows haveData after both units
                                            // are applied. The billing is added only once, and it
                                            // is dropped only when both units have been cleared.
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
                            final OrderDtlVo orderDtlSmall2 = orderDtlSmall;
                            keyboardManager.showDetailsKeyboard(orderDtlSmall,
                                    new DetailsKeyboardFragment.Callback() {
                                        @Override
                                        public boolean callback(String v1, String v2) {
                                            if (StringUtils.isNotEmpty(v1)) {
                                                if (Double.parseDouble(v1) != 0){
                                                    orderDtlSmall2.setSaleQty(NumberUtils.toBigDecimal(v1));
                                                    // The entered price is stored negated by prefixing
                                                    // "-", so money also comes out negative: quantity
                                                    // "3" with price "2.5" gives price -2.5 and money
                                                    // -7.5.
                                                    orderDtlSmall2.setSalePrice(NumberUtils.toBigDecimal("-"+v2));
                                                    BigDecimal money = NumberUtils.multiply(orderDtlSmall2.getSalePrice(), orderDtlSmall2.getSaleQty());
                                                    orderDtlSmall2.setMoney(money);
                                                    billing.setOrderDtlSmall(orderDtlSmall2);
                                                    if (!billingList.contains(billing)) {
                                                        billingList.add(billing);
                                                    }
                                                }else {
                                                    // A zero quantity removes the whole billing, not
                                                    // just the small detail. Nothing is refreshed when
                                                    // v1 is empty.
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
                // After any cart click handled here, an open inline edit is cancelled. The null
                // check allows clicks before the manager exists.
                if (mEditStatusManager != null) {
                    mEditStatusManager.cancelEdit();
                }
            }
        }
    };

    // Long click event
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
            // A long press closes any inline edit and shows the goods info dialog for the goods
            // list row. It returns false, so the long click is reported as not consumed.
            mEditStatusManager.cancelEdit();
            DialogUtils.showGoodsInfoDialog(NewBillingActivity.this, mBillingAdapter.getItem(pos));
            return false;
        }
    };
    boolean isAutoRefresh = false;
    private int batchCount = 1;
    private Handler mMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            super.handleMessage(msg);
        }
    };

	/**
     * 加载商品图片
     *
     * @param goodsId
     */
    private void loadImages(String goodsId) {
        LoadImageListAsyncTask task = new LoadImageListAsyncTask(ue.ykx.order.NewBillingActivity.this, true, goodsId);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadImageListAsyncTaskResult>() {
            @Override
            public void action(LoadImageListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case 0:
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
                                // Images whose source URL is empty are skipped. If all are
                                // skipped, this counts the same as an empty image list.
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
     * This returns the first record whose goods id matches. It returns null when none match or the
     * record list is empty.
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
}
