package ue.ykx.order;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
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
import ue.core.bas.asynctask.LoadGiftTypeDetailAsyncTask;
import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.asynctask.LoadImageListAsyncTask;
import ue.core.bas.asynctask.result.LoadGiftTypeDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadImageListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.GiftType;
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
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ShoppingCartAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentColon;
import ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentEdit;
import ue.ykx.other.goods.SelectGoodsFragment;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.BillingSelectGoodsManager;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.NewLocationUtils;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.PrintManager;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.OrderButton;

/**
 * The billing screen lists goods, lets each row be billed, edited or repealed through swipe menus,
 * and keeps the billings in a cart that can be printed or returned as a result.
 */
public class BillingActivityEvolution extends BaseActivity implements View.OnClickListener,EditListHandler.ActionControl {

    private LoadErrorViewManager loadErrorManager;
    private NewLocationUtils locationUtils;
    private FragmentManager fragmentManager;
    private OrderVo order;
    private List<Billing> billings;
    private GoodsSelectType[] goodsSelectTypes;
    private TextView priceView;
    private ImageView cartIcon;
    private List<String> packagePromotionGoodsIds;
    private List<GoodsStockAvailablePeriod> availablePeriods;
    private TextView countText;
    private String defaultWarehouse;
    private TextView summaryText;
    private int listHeightThreshold;
    private PullToRefreshSwipeMenuListView listView;
    private View headerView;
    private View addOrderLayout;
    private View bottomView;
    private TextView countBadge;
    private TextView totalText;
    private boolean allowNegativeInventory;
    private boolean allowOverSaleQty;
    private boolean isScanning;
    private List<GoodsVo> selectedGoods;
    private ImageView cartIcon2;
    private String promotionId;
    private GiftType giftType;
    private String lastKeyword;
    private List<String> goodsIds;
    private List<GoodsVo> goodsList2;
    private List<Record> records;
    private List<Record> filteredRecords;
    private TextView tabTextView;
    private List<GoodsVo> goodsList;
    private boolean goodsLoaded;
    private int orderType;
    private boolean actionLocked;
    private OrderUtils.OrderGoodsQty[] orderGoodsQtys;
    private TextView allText;
    private Goods.SaleMode saleMode;
    private TextView discountText;
    private MapLocation location;
    private NewScreenFragmentEdit editFragment;
    private NewScreenFragmentColon colonFragment;
    private TextView titleText;
    private ShoppingCartFragment cartFragment;
    private OrderButton orderTypeButton;
    private String deliveryWarehouseFlag;
    private String creditCheckFlag;
    private ShoppingCartAdapter cartAdapter;
    private OrderVo addOrder;
    private OrderVo returnOrder;
    private String approveOrderModifiedPriceControl;
    private Map<Setting.Code, Setting> settings;
    private int cartType;
    private ScreenManager screenManager;
    private EditStatusManager editStatusManager;
    private boolean drawerOpen;
    private int currentPage;
    private MapLocation mapLocation;
    private String approveOrderUnnormalPriceControl;
    private String approveOrderGiftControl;
    private boolean isDelivery;
    private NumberKeyboardManager numberKeyboardManager;
    private TextView qtyText;
    private boolean isShowPrice;
    private boolean canEditPrice;
    private boolean canEditDiscount;
    private TextView customerNameText;
    private Customer customer;
    private String deliveryWarehouse;
    public List<GoodsVo> mBackupReturnScreenDatasList;
    public CommonAdapter<GoodsVo> mBillingAdapter;
    public DrawerLayout mDrawerLayout;
    private String mKeyword;
    public FieldFilterParameter[] mParams;
    private boolean isFirst = true;
    private GoodsSelectType goodsSelectType = GoodsSelectType.all;
    /**
     * Goods lists are ordered by code first, then by creation date, both ascending.
     */
    private FieldOrder[] goodsOrders = ArrayUtils.addAll(
            LoadGoodsListAsyncTask.codeAscOrders,
            LoadGoodsListAsyncTask.createDateAscOrders);
    private boolean ignoreWarehouse = false;
    /**
     * A rate of 100 means no discount.
     */
    private BigDecimal defaultDiscountRate = new BigDecimal(100);
    private boolean billingTypeSwitchable = false;
    private boolean mixUpdate = false;
    private int defaultType = 11;
    private boolean allowGetLocation = false;
    private int recordCount = 0;
    private boolean availablePeriodEnabled = false;
    private boolean cartStarted = false;
    private boolean hasSpecialGoods = false;
    private boolean deliveryWarehouseFlagBool = false;
    private boolean isBarcodeOn = false;
    private boolean isDirty = false;
    private boolean creditCheckEnabled = false;
    private boolean isMixBilling = false;
    /**
     * This default name is replaced once loadGiftType returns a gift type.
     */
    private String giftTypeName = "标准";
    private String sourceTag = "from_screening";
    private int commonType = 1;
    private boolean addPending = false;
    private boolean isSubmitted = false;
    private boolean isLocked = false;
    private boolean canUseDiscount = true;
    private boolean canTruckSaleFee = true;
    private boolean isLoadingGoods = false;
    protected boolean checked = false;
    private int lastPosition = 0;
    private boolean isFirstPage = true;
    private boolean autoCalculate = true;
    private String lastGoodsCode = null;
    private boolean loadingMore = false;

    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu, int position) {
            final GoodsVo goodsVo = mBillingAdapter.getItem(position);

            final Record itemRecord;
            final String goodsId;

            if (goodsLoaded) {
                // After goods have loaded, the row is matched to a record by wrapping the position
                // around the records list, so this assumes records is not empty. For example,
                // position 7 with 5 records uses record 2.
                itemRecord = records.get(position % records.size());

                goodsId = itemRecord.getGoodsId();
            } else {
                goodsId = goodsVo.getId();

                // Before goods have loaded, the record is looked up by the row's goods id instead,
                // and may be null if no record has that id.
                itemRecord = findRecord(goodsId);
            }

            final Billing billing = getBilling(goodsId);

            SwipeMenuItem addCartItem = new SwipeMenuItem(getApplicationContext());
            switch (commonType) {
                case 1:
                    addCartItem.setBackground(R.color.main_color);
                    break;
                case 41:
                    addCartItem.setBackground(R.color.delete_back);
                    break;
                default:
                    addCartItem.setBackground(R.color.main_color);
                    break;
            }
            addCartItem.setWidth(ScreenInfo.dpCpx(72));

            // If any of the six detail or gift slots is filled, the button edits the billing. This
            // also overrides the background chosen for commonType with the main colour.
            if (billing.getOrderDtlSmall() != null
                    || billing.getOrderDtlCenter() != null
                    || billing.getOrderDtlBig() != null
                    || billing.getGiftBig() != null
                    || billing.getGiftCenter() != null
                    || billing.getGiftSmall() != null
                    ) {
                addCartItem.setTitle(R.string.edit);
                addCartItem.setBackground(R.color.main_color);
            } else {
                // With nothing billed yet, type 41 rows are labelled as a return and every other
                // type as a normal billing.
                if (commonType == 41){
                    addCartItem.setTitle(R.string.billing_return);
                }else {
                    addCartItem.setTitle(R.string.billing);
                }
            }
            addCartItem.setTitleSize(16);
            addCartItem.setTitleColor(Color.WHITE);

            addCartItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editStatusManager.cancelEdit();

                    // Goods that carry a package promotion go to the package flow. All other goods
                    // go to the single-goods order flow along with their record.
                    if (goodsVo != null && StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
                        startPackagePromotionOrder(billing, goodsVo);
                    } else {
                        startPlaceOrder(billing, itemRecord, goodsVo);
                    }
                }
            });

            menu.addMenuItem(addCartItem);

            // The repeal button is added only when the billing already holds data, so a row with
            // nothing billed shows one button.
            if (billing.haveData()) {
                // delete item
                SwipeMenuItem openItem2 = new SwipeMenuItem(getApplicationContext());
                openItem2.setBackground(R.drawable.btn_slide_delete_selector);
                openItem2.setWidth(ScreenInfo.dpCpx(72));
                openItem2.setTitle(R.string.repeal);
                openItem2.setTitleSize(16);
                openItem2.setTitleColor(Color.WHITE);

                openItem2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        editStatusManager.cancelEdit();
                        removeBilling(billing);

                        // The list is redrawn after the billing is removed so the swipe menu is
                        // rebuilt without the repeal button.
                        mBillingAdapter.notifyDataSetChanged();

                        refreshStatusBar();
                    }
                });

                menu.addMenuItem(openItem2);
            }
        }
    };

    private SwipeMenuCreator editSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu, final int position) {

            SwipeMenuItem editItem = new SwipeMenuItem(getApplication());
            editItem.setBackground(R.color.order_selected_text);
            editItem.setWidth(ScreenInfo.dpCpx(88));
            editItem.setTitle(R.string.edit);
            editItem.setTitleSize(16);
            editItem.setTitleColor(Color.WHITE);

            editItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The billing is read from the cart adapter when the button is clicked, using
                    // the position captured when the menu was built.
                    Billing billing = (Billing) cartAdapter.getItem(position);

                    GoodsVo goodsVo = null;

                    List<GoodsVo> goodsList = cartAdapter.getGoods();

                    if (goodsList != null && goodsList.size() > 0) {
                        // There is no break, so the last goods entry with a matching id wins. If
                        // nothing matches, goodsVo stays null and the plain order flow gets a null
                        // goods.
                        for (GoodsVo g : goodsList) {
                            if (StringUtils.equals(billing.getGoodsId(), g.getId())) {
                                goodsVo = g;
                            }
                        }
                    }

                    if (goodsVo != null && StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
                        startPackagePromotionOrder(billing, goodsVo);
                    } else {
                        startPlaceOrder(billing, null, goodsVo);
                    }
                }
            });

            menu.addMenuItem(editItem);

            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplication());
            deleteItem.setBackground(R.color.delete_back);
            deleteItem.setWidth(ScreenInfo.dpCpx(88));
            deleteItem.setTitle(R.string.repeal);
            deleteItem.setTitleSize(16);
            deleteItem.setTitleColor(Color.WHITE);

            deleteItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Billing billing = (Billing) cartAdapter.getItem(position);

                    removeBilling(billing);

                    // The cart is rebuilt from the updated billings before totals are
                    // recalculated, so the status bar shows the new figures.
                    cartAdapter.refreshBillings(billings);

                    calculateTotal();

                    refreshStatusBar();
                }
            });
            menu.addMenuItem(deleteItem);
        }
    };

    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

        @Override
        public void onPullDownToRefresh(
                PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pulling down always reloads from page 0. Pulling up continues from currentPage.
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(
                PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(currentPage);
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

            if (goodsSelectType == GoodsSelectType.promotion) {
            }

            // Item clicks act only once the cart is showing, and the position is read as an index
            // into the cart adapter.
            if (cartStarted) {

                List<GoodsVo> goodsList = cartAdapter.getGoods();
                final Billing billing = (Billing) cartAdapter.getItem(position);

                GoodsVo goodsVo = findGoodsById(goodsList, billing.getGoodsId());

                editStatusManager.cancelEdit();

                // The edit state is cancelled before this check, so a locked or unmatched click
                // still ends any open edit but starts no order.
                if (actionLocked || goodsVo == null) {
                    return;
                }

                if (goodsVo != null && StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
                    startPackagePromotionOrder(billing, goodsVo);
                } else {
                    startPlaceOrder(billing, null, goodsVo);
                }
            }
        }
    };

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            editStatusManager.cancelEdit();

            DialogUtils.showGoodsInfoDialog(BillingActivityEvolution.this, mBillingAdapter.getItem(position));

            // Returning false leaves the long press unconsumed after the goods info dialog is
            // shown.
            return false;
        }
    };

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 101 opens the cart with the currently stored cartType.
                case 101:
                    startCart(cartType);
                    break;
                default:
                    break;
            }


            super.handleMessage(msg);
        }
    };

    private int temporaryBatch = 1;

    //获取单据下是否已存在商品
    private Billing findBilling(String goodsId) {

        // A goods id can have one billing per commonType, so the same goods can be billed
        // separately for sale and return. Returns null when there is no match.
        for(Billing billing: billings) {

            if (StringUtils.equals(billing.getGoodsId(), goodsId) && billing.getCommonType() == commonType) {
                return billing;
            }
        }

        return null;
    }

    private void loadImages(String goodsId) {
        LoadImageListAsyncTask task = new LoadImageListAsyncTask(this, true, goodsId);

        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadImageListAsyncTaskResult>() {
            @Override
            public void action(LoadImageListAsyncTaskResult result) {
                // The loading indicator is dismissed on every path, including a null result.
                if (result != null) {
                    switch (result.getStatus()) {
                        case 0:
                            List<Image> images = result.getImageList();

                            if (CollectionUtils.isNotEmpty(images)) {
                                ArrayList<String> srcUrls = new ArrayList<String>();

                                // Images with an empty source URL are skipped. If none remain, the
                                // same no-image toast is shown as for an empty list.
                                for (int i = 0, length = images.size(); i < length; i++) {
                                    Image image = images.get(i);

                                    String imageUrl = image.getSourceUrl();

                                    if (StringUtils.isNotEmpty(imageUrl)) {
                                        srcUrls.add(imageUrl);
                                    }
                                }

                                if (CollectionUtils.isNotEmpty(srcUrls)) {
                                    selectLargeImage(srcUrls);

                                } else {
                                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this,
                                            result, R.string.no_image_data));
                                }
                            } else {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this,
                                        result, R.string.no_image_data));
                            }

                            break;
                        default:
                            AsyncTaskUtils.handleMessage(BillingActivityEvolution.this, result,
                                    6, null);
                            break;
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(
                            BillingActivityEvolution.this, result, R.string.loading_fail));
                }

                dismissLoading();
            }
        });

        task.execute();
    }

    private void loadGiftType(String typeId) {

        LoadGiftTypeDetailAsyncTask task = new LoadGiftTypeDetailAsyncTask
                (this, typeId);

        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGiftTypeDetailAsyncTaskResult>() {
            @Override
            public void action(LoadGiftTypeDetailAsyncTaskResult result) {
                // A null result leaves the current giftType and its default name unchanged.
                if (result != null) {
                    giftType = result.getGiftType();

                    giftTypeName = giftType.getType();
                    // The gift type's type value is also stored in shared preferences so it can be
                    // read outside this screen.
                    SharedPreferencesUtils.putString(getContext(), "id", "gitf_type", giftType.getType());
                }
            }
        });
        task.execute();
    }

    private Record findRecord(final String goodsId) {
        // The comparison calls equals on each record's own goods id, so a null goodsId returns
        // null. A record whose goods id is null would throw here. Returns null when nothing
        // matches.
        for (Record record : records) {
            final String gId = record.getGoodsId();

            if (gId.equals(goodsId)) {
                return record;
            }
        }

        return null;
    }

    private void loadGoods(final String keyword) {
        // The search always uses the all selection type, whatever goodsSelectType currently holds,
        // and uses the order's customer and delivery warehouse.
        LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(this, order.getCustomer(), order.getDeliveryWarehouse(),
                GoodsSelectType.all, keyword);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsListAsyncTaskResult>() {

            @Override
            public void action(LoadGoodsListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case 0:
                            final List<GoodsVo> searchGoodsList = result.getGoodses();

                            if (CollectionUtils.isNotEmpty(searchGoodsList)) {
                                // Several matches open a picker, and the chosen goods is added
                                // with its sale mode. Exactly one match is added straight away
                                // after cancelling any edit. No match shows a toast.
                                if (searchGoodsList.size() > 1) {
                                    loadErrorManager.hide();
                                    new BillingSelectGoodsManager(BillingActivityEvolution.this).show(new SelectGoodsFragment.SelectGoodsCallback() {
                                                @Override
                                                public boolean callback(GoodsVo goodsVo) {
                                                    if (goodsVo != null) {
                                                        saleMode = goodsVo.getSaleMode();
                                                        addGoods(goodsVo);
                                                    }

                                                    // Returning true whether or not a goods was chosen.
                                                    return true;
                                                }
                                            },
                                            searchGoodsList);
                                } else {
                                    editStatusManager.cancelEdit();

                                    GoodsVo goodsVo = searchGoodsList.get(0);
                                    saleMode = goodsVo.getSaleMode();
                                    addGoods(goodsVo);
                                }
                            } else {
                                ToastUtils.showShort(R.string.not_code);
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(BillingActivityEvolution.this, result,
                                    6, new AsyncTaskUtils.ErrorCallback() {

                                        @Override
                                        public void loadError(String message) {
                                            showLoadError(message);
                                        }
                                    });
                            break;
                    }
                } else {
                    // A null result shows both the retry view and a toast.
                    showLoadError(AsyncTaskUtils.getMessageString(
                            BillingActivityEvolution.this, null, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(
                            BillingActivityEvolution.this, null, R.string.loading_fail));
                }

                dismissLoading();
            }

            private void showLoadError(String message) {
                loadErrorManager.show(message, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Retry repeats the search with the same keyword.
                        showLoading();
                        loadGoods(keyword);
                    }
                });
            }
        });
        task.execute();
    }
    //连接打印机
    private void connectPrinter(String address) {
        showLoading(R.string.connecting_device);
        PrintManager.connect(address, new PrintManager.PrintCallback() {

            @Override
            public void callback(boolean isConnected) {
                // Printing happens only when the connection succeeded.
                if (isConnected) {
                    List<OrderDtlVo> orderDtls = OrderUtils.getBillingParameter(billings);

                    // Customer details are loaded only when there is an order, but printOrder is
                    // called either way.
                    if (order != null) {
                        PrintManager.loadCustomerDetails(order.getCustomer());
                    }

                    PrintManager.printOrder(order, orderDtls);
                }

                // Whether or not printing happened, the loading indicator is dismissed, the finish
                // broadcast is sent with the order, and the screen closes.
                dismissLoading();

                BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);

                finish();
            }
        });
    }

    /**
     * The rate is a percentage and is applied only when it is above zero. For example, a total of
     * 200 at rate 95 gives 200 × 95 / 100 = 190. A null, zero or negative rate returns the total
     * unchanged. Dividing by 100 always terminates, so no rounding mode is needed.
     */
    private BigDecimal applyDiscount(BigDecimal total) {
        if (defaultDiscountRate != null) {
            if (defaultDiscountRate.compareTo(BigDecimal.ZERO) == 1) {
                return total.multiply(defaultDiscountRate).divide(new BigDecimal(100));
            } else {
                return total;
            }
        } else {
            return total;
        }
    }

    private void setResultAndFinish(final Intent data, final boolean printOrd,
                                    final boolean temporaryOrder) {
        // Only non-temporary orders set a result and finish. For a temporary order this method
        // does nothing, so the temporary_order extra written here is always false.
        if (!temporaryOrder) {
            data.putExtra("is_print", printOrd);
            data.putExtra("order_id", order.getId());
            data.putExtra("temporary_order", temporaryOrder);

            setResult(RESULT_OK, data);

            finish();
        }
    }
}
