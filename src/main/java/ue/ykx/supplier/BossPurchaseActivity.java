/*
 * Lets a user build a purchase order for the supplier whose id and name arrive in the launching
 * intent. Goods load page by page for the chosen warehouse and keyword, and tapping a row's
 * quantity area opens a one-, two- or three-unit number keyboard, while a swipe action opens a
 * separate three-unit edit page. Entered lines are kept as BossPurchase entries in purchaseList;
 * both list adapters read it, and calculateTotal and refreshStatusBar turn it into the order
 * total, per-unit counts and the cart badge. One list view switches between the goods adapter and
 * a cart adapter, and isCartMode says which is shown. The warehouse name comes from the default
 * delivery setting or the warehouse selector, feeds every goods load and ends up on the order that
 * savePurchase sends.
 */
package ue.ykx.supplier;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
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
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsListForPurchaseAsyncTask;
import ue.core.bas.asynctask.LoadImageListAsyncTask;
import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.LoadWarehouseDetailAsyncTask;
import ue.core.bas.asynctask.LoadWarehouseListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsListForPurchaseAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadImageListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadWarehouseDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadWarehouseListAsyncTaskResult;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.Image;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.asynctask.SavePurchaseAsyncTask;
import ue.core.biz.entity.Purchase;
import ue.core.biz.vo.PurchaseDtlVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.BossPurchase;
import ue.ykx.PurchaseUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.PurchaseCartAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.other.goods.SelectGoodsImageActivity;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.DoubleKeyboardFragment;
import ue.ykx.view.NumberKeyboardFragment;
import ue.ykx.view.ThreeKeyboardFragment;

public class BossPurchaseActivity extends BaseActivity implements View.OnClickListener {
    private String supplierName;
    private String supplierId;

    private TextView allGoodsButton;
    public CommonAdapter<GoodsVo> mPurchasesAdapter;
    private PullToRefreshSwipeMenuListView listView;
    private String mKeyword;

    /**
     * Next page number requested by pull-up and by reaching the last row; a first-page load resets
     * it to 1 and each later page adds the count reported by the list callback.
     */
    private int pageIndex;
    /**
     * Page of the later-page request still running, or -1.
     */
    private int loadingPage = -1;
    /**
     * True while the list shows cartAdapter with editMenuCreator, false while it shows the goods
     * adapter with mSwipeMenuCreator; it also decides whether typing a keyword reloads goods or
     * filters the cart.
     */
    private boolean isCartMode = false;
    /**
     * Display flags read from preferences in onCreate, before any row is bound.
     */
    private boolean showGoodsImage;
    private boolean showGoodsSpec;
    private boolean showGoodsCodeFirst;

    private ImageView cartIconView;
    private TextView startDateView;
    private TextView itemCountView;
    private TextView cartCountBadge;
    private TextView amountView;
    private TextView totalSummaryView;
    private TextView warehouseNameView;

    /**
     * Discount percentage used when pricing cart lines and forwarded as text to the edit page;
     * nothing in this class changes it from 100.
     */
    private BigDecimal discountRate = new BigDecimal(100);
    private boolean useDiscountRate;
    private LoadErrorViewManager loadErrorView;

    /**
     * Scratch holder reused while building warehouseSelectorList; each loop pass stores a new
     * instance here.
     */
    private SelectorObject selectorObject;
    private EditStatusManager editStatusManager;
    /**
     * The cart: one BossPurchase per goods id as looked up by findPurchase, created empty in
     * initData and read by both adapters, the totals and savePurchase. It is null until initData
     * runs, so code reached earlier checks it with CollectionUtils.
     */
    private List<BossPurchase> purchaseList;
    private Purchase purchaseOrder;

    /**
     * Checked before opening a quantity keyboard; startCart sets it to false.
     */
    private boolean clickLocked;
    /**
     * Goods ids last sent to loadCartGoods, kept so the error view's retry reloads the same set.
     */
    private List<String> goodsIds;
    private ArrayList<SelectorObject> warehouseSelectorList;
    private ArrayList<String> warehouseNameList;
    private String warehouseName;
    /**
     * Forwarded to the three-unit edit page together with useDiscountRate.
     */
    private boolean priceChangeByLuQty;
    private NumberKeyboardManager numberKeyboardManager;
    /**
     * Request codes that onActivityResult uses to tell a warehouse pick from a returned purchase
     * edit.
     */
    private static final int REQUEST_SELECT_WAREHOUSE = 147;
    private static final int REQUEST_EDIT_PURCHASE = 148;

    private PurchaseCartAdapter cartAdapter;
    /**
     * Only compared in loadCartGoods; it starts as all, which makes the third callback argument
     * there true.
     */
    private GoodsSelectType goodsSelectType = GoodsSelectType.all;

    /**
     * Builds the swipe actions for a goods row: an edit or purchase button that opens the
     * three-unit page and, only when the row already has cart data, a repeal button that drops the
     * whole cart entry. The int argument is used as the adapter position of the row.
     */
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu, final int viewType) {
            final GoodsVo goods = mPurchasesAdapter.getItem(viewType);
            // When the goods has no cart entry this is a fresh BossPurchase that is not added to
            // purchaseList, so haveData() on it picks the purchase title and leaves out the repeal
            // button.
            final BossPurchase purchase = findPurchaseOrNew(goods.getId());

            SwipeMenuItem purchaseGoods = new SwipeMenuItem(getApplicationContext());
            purchaseGoods.setBackground(R.color.main_color);
            purchaseGoods.setWidth(ScreenInfo.dpCpx(72));
            if (purchase.haveData()) {
                purchaseGoods.setTitle(R.string.edit);
                purchaseGoods.setBackground(R.color.main_color);
            } else {
                purchaseGoods.setTitle(R.string.purchase);
            }
            purchaseGoods.setTitleSize(16);
            purchaseGoods.setTitleColor(Color.WHITE);
            purchaseGoods.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ends any keyword editing before leaving for the edit page.
                    editStatusManager.cancelEdit();
                    openThreeUnitPage(purchase, goods);
                }
            });
            menu.addMenuItem(purchaseGoods);

            if (purchase.haveData()) {
                SwipeMenuItem repealPur = new SwipeMenuItem(getApplicationContext());
                repealPur.setBackground(R.drawable.btn_slide_delete_selector);
                repealPur.setWidth(ScreenInfo.dpCpx(72));
                repealPur.setTitle(R.string.repeal);
                repealPur.setTitleSize(16);
                repealPur.setTitleColor(Color.WHITE);
                repealPur.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editStatusManager.cancelEdit();
                        // Removal is followed by a redraw of the goods list and the bottom bar so
                        // the row loses its highlight and the count drops.
                        cancelPurchase(purchase);
                        mPurchasesAdapter.notifyDataSetChanged();
                        refreshStatusBar();
                    }
                });
                menu.addMenuItem(repealPur);
            }
        }
    };

    /**
     * Swipe actions for cart rows; the position is taken as an index into purchaseList.
     */
    private SwipeMenuCreator editMenuCreator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu, final int position) {
            SwipeMenuItem edit = new SwipeMenuItem(getApplication());
            edit.setBackground(R.color.order_selected_text);
            edit.setWidth(ScreenInfo.dpCpx(88));
            edit.setTitle(R.string.edit);
            edit.setTitleSize(16);
            edit.setTitleColor(Color.WHITE);
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BossPurchase purchase = purchaseList.get(position);
                    GoodsVo findGoods = null;
                    List<GoodsVo> goods = cartAdapter.getGoods();
                    // Finds the loaded GoodsVo for this entry; the loop keeps the last match, and
                    // findGoods stays null when the cart adapter holds no goods with that id.
                    if (goods != null && goods.size() > 0) {
                        for (GoodsVo good : goods) {
                            if (StringUtils.equals(purchase.getGoodsId(), good.getId())) {
                                findGoods = good;
                            }
                        }
                    }
                    openThreeUnitPage(purchase, findGoods);
                }
            });
            menu.addMenuItem(edit);

            SwipeMenuItem delete = new SwipeMenuItem(getApplication());
            delete.setBackground(R.color.delete_back);
            delete.setWidth(ScreenInfo.dpCpx(88));
            delete.setTitle(R.string.repeal);
            delete.setTitleSize(16);
            delete.setTitleColor(Color.WHITE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BossPurchase repealPur = purchaseList.get(position);
                    cancelPurchase(repealPur);
                    // Pushes the shortened list to the cart adapter before the status bar
                    // recounts.
                    cartAdapter.refreshPurchases(purchaseList);
                    refreshStatusBar();
                }
            });
            menu.addMenuItem(delete);
        }
    };

    /**
     * Pull-down reloads page 0, which replaces the goods list; pull-up asks for pageIndex, which
     * appends.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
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
     * Asks before leaving with unsaved lines; yes finishes the activity, while deny or a cancel
     * keeps it open with the cart intact.
     */
    private void confirmExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tips).setMessage(R.string.dialog_pending_purchase_message).setCancelable(true)
                .setNeutralButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setNegativeButton(R.string.deny, null).create().show();
    }

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            editStatusManager.cancelEdit();
            DialogUtils.showGoodsInfoDialog(BossPurchaseActivity.this, mPurchasesAdapter.getItem(position));
            // Returning false leaves the long press unconsumed.
            return false;
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    };

    /**
     * Loads one setting behind a cancelable loading dialog that is dismissed on every path. For
     * defaultDeliveryWarehouse a non-empty string value is passed on as a warehouse id, whose
     * detail load then fills in warehouseName and starts the first goods load; an empty value
     * leaves the warehouse to loadPurchaseWarehouse. A failed status is reported through
     * AsyncTaskUtils, and a null result shows a load-failure toast.
     */
    private void loadDeliverySetting(final Setting.Code code) {
        showCancelableLoading(R.string.load_setting_detail);
        LoadSettingDetailAsyncTask task = new LoadSettingDetailAsyncTask(this, code);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            Setting SD = result.getSetting();
                            if (SD != null) {
                                switch (code) {
                                    case defaultDeliveryWarehouse:
                                        if (StringUtils.isNotEmpty(SD.getStringValue())) {
                                            loadDeliveryWarehouseDetails(SD.getStringValue());
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(BossPurchaseActivity.this, result, 6);
                            break;
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(BossPurchaseActivity.this, null,
                            R.string.loading_user_fail));
                }
                dismissLoading();
            }
        });
        task.execute();
    }


    /**
     * Preferences are read before initView so the adapters and the cart parameters see the display
     * flags.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boss_purchase);

        this.showGoodsSpec = SharedPreferencesUtils.getBoolean(this, "user", "is_show_the_goods_format", false);
        this.showGoodsCodeFirst = SharedPreferencesUtils.getBoolean(this, "user", "is_first_show_goods_code", false);
        this.showGoodsImage = SharedPreferencesUtils.getBoolean(this, "user", "is_show_the_goods_image", true);

        // initView must come first: it reads the supplier id from the intent, which initData then
        // stores on the new order.
        initView();
        initData();
    }

    /**
     * Handles the title and warehouse subtitle (both open the warehouse selector), the date field,
     * the all-goods tab, the cart icon and the finish button.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_title:
            case R.id.txt_title_small:
                startSelectorActivity(R.string.title_select_delivery_warehouse, warehouseNameView.getText().toString(), warehouseSelectorList, REQUEST_SELECT_WAREHOUSE);
                break;
            case R.id.txt_start_time_dp:
                DialogUtils.dateDialog(this, (TextView) view, new DialogUtils.YkxDatePickerLinster() {
                    @Override
                    public void onClick(Date date, TextView tsDate) {
                        // The tag holds the last second of the chosen day in milliseconds;
                        // savePurchase parses the visible text instead.
                        tsDate.setTag(DateUtils.getLastSecondOfTheDay(date).getTime());
                        tsDate.setText(DateFormatUtils.format(date));
                    }
                });
                break;
            case R.id.tv_all_dp:
                toggleAllGoods();
                break;
            case R.id.iv_cart_dp:
                if (CollectionUtils.isEmpty(purchaseList)) {
                    ToastUtils.showShort(R.string.toast_please_add_goods);
                } else {
                    startCart(1);
                }
                break;
            case R.id.tv_finish:
                // The finish button is disabled before saving so a second tap cannot send the
                // order twice; it is enabled again when the cart is empty here or when the save
                // callback returns.
                findViewById(R.id.tv_finish).setEnabled(false);
                if (!CollectionUtils.isEmpty(purchaseList)) {
                    savePurchase();
                } else {
                    ToastUtils.showShort(R.string.toast_please_add_goods);
                    findViewById(R.id.tv_finish).setEnabled(true);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Turns warehouseNameList into selector entries in the same order and shows warehouseName, or
     * the first warehouse when no name is set yet. With a null or empty name list nothing happens
     * and warehouseSelectorList keeps its previous value, which is null until a list has loaded.
     */
    public void settingDeliveryWarehouseSelector() {
        if (CollectionUtils.isNotEmpty(warehouseNameList)) {
            warehouseSelectorList = new ArrayList<>();
            if (StringUtils.isNotEmpty(warehouseName)) {
                warehouseNameView.setText(ObjectUtils.toString(warehouseName));
            } else {
                warehouseNameView.setText(ObjectUtils.toString(warehouseNameList.get(0)));
            }
            int size = warehouseNameList.size();
            for (int i = 0; i < size; i++) {
                selectorObject = new SelectorObject();
                selectorObject.setName(warehouseNameList.get(i));
                warehouseSelectorList.add(selectorObject);
            }
        }
    }

    /**
     * On success stores the warehouse name and, only when it is non-empty, shows it and reloads
     * page 0 so the goods reflect that warehouse.
     */
    private void loadDeliveryWarehouseDetails(String warehouseId) {
        LoadWarehouseDetailAsyncTask task = new LoadWarehouseDetailAsyncTask(this, warehouseId);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadWarehouseDetailAsyncTaskResult>() {
            @Override
            public void action(LoadWarehouseDetailAsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        warehouseName = result.getWarehouse().getName();
                        if (StringUtils.isNotEmpty(warehouseName)) {
                            warehouseNameView.setText(ObjectUtils.toString(warehouseName));
                            loadingData(0);
                        }
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(BossPurchaseActivity.this, result, 6);
                        break;
                }
            }
        });
        task.execute();
    }

    /**
     * Builds the underlined price label for a row with no cart quantity: the price formatted at
     * UNIT_PRICE_SCALE, the currency word, then "/" and the unit when one is given. For a price of
     * 8 with unit "box" the text is the formatted 8, the currency word and "/box"; with an empty
     * unit the slash part is left off.
     */
    private Spanned buildPriceText(BigDecimal price, String unit) {
        StringBuilder priceText = new StringBuilder(NumberFormatUtils.formatToSmartGroupThousandDecimal(price,
                FieldLengthLimit.UNIT_PRICE_SCALE));
        priceText.append(getString(R.string.yuan));
        if (StringUtils.isNotEmpty(unit)) {
            priceText.append("/");
            priceText.append(unit);
        }
        return Html.fromHtml("<u>" + priceText.toString() + "</u>");
    }

    /**
     * Fetches the goods' images and opens the image viewer with every non-empty source URL in list
     * order. A result with no images or only empty URLs shows a no-image toast, a failed status
     * goes to AsyncTaskUtils, and a null result shows a load-failure toast.
     */
    private void loadGoodsImages(String goodsId) {
        LoadImageListAsyncTask task = new LoadImageListAsyncTask(this, true, goodsId);

        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadImageListAsyncTaskResult>() {
            @Override
            public void action(LoadImageListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            ArrayList<String> imglist = new ArrayList<>();
                            List<Image> showImages = result.getImageList();
                            if (CollectionUtils.isNotEmpty(showImages)) {
                                ArrayList<String> urls = new ArrayList<>();
                                int imgSize = showImages.size();
                                for (int i = 0; i < imgSize; i++) {
                                    String url = showImages.get(i).getSourceUrl();
                                    if (StringUtils.isNotEmpty(url)) {
                                        urls.add(url);
                                    }
                                }
                                if (CollectionUtils.isNotEmpty(urls)) {
                                    selectLargeImage(urls);
                                } else {
                                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(getContext(), result, R.string.no_image_data));
                                }
                            } else {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(getContext(), result, R.string.no_image_data));
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(getContext(), result, 6, null);
                            break;
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getContext(), result, R.string.loading_fail));
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * 查找商品的采购项，不存在时新建并按大单位初始化
     */
    private BossPurchase getOrCreatePurchaseBig(String goodsId, Object gv) {
        BossPurchase itemPurchase = findPurchase(goodsId);
        if (itemPurchase == null) {
            itemPurchase = new BossPurchase();
            if (gv instanceof GoodsVo) {
                itemPurchase.setPurchaseDtlBig((GoodsVo) gv);
            }
        }
        return itemPurchase;
    }

    /**
     * Same lookup as getOrCreatePurchaseBig, but a new entry is seeded with the small-unit detail;
     * used for every sale mode other than three-unit and whole-piece sales.
     */
    private BossPurchase getOrCreatePurchaseSmall(String goodsId, Object gv) {
        BossPurchase itemPurchase = findPurchase(goodsId);
        if (itemPurchase == null) {
            itemPurchase = new BossPurchase();
            if (gv instanceof GoodsVo) {
                itemPurchase.setPurchaseDtlSmall((GoodsVo) gv);
            }
        }
        return itemPurchase;
    }

    /**
     * 启动公用选择界面
     */
    private void startSelectorActivity(int titleId, String name, ArrayList<SelectorObject> list, int requestCode) {
        Intent intent = new Intent(this, CommonSelectorActivity.class);
        intent.putExtra("title", titleId);
        intent.putExtra("name", name);

        intent.putExtra("selector", list);

        startActivityForResult(intent, requestCode);
    }

    /**
     * 大、中、小三单位数量键盘
     */
    private void showThreeUnitKeyboard(final BossPurchase purchase, GoodsVo gv) {
        // Existing big, center and small details of the entry are edited in place; a missing one
        // is built from the goods by PurchaseUtils.
        PurchaseDtlVo big = purchase.getPurchaseDtlBig() != null ? purchase.getPurchaseDtlBig() : PurchaseUtils
                .getPurchaseDtlBig(gv);
        PurchaseDtlVo centre = purchase.getPurchaseDtlCenter() != null ? purchase.getPurchaseDtlCenter() : PurchaseUtils
                .getPurchaseDtlCenter(gv);
        PurchaseDtlVo small = purchase.getPurchaseDtlSmall() != null ? purchase.getPurchaseDtlSmall() : PurchaseUtils
                .getPurchaseDtlSmall(gv);

        numberKeyboardManager.showThreeKeyboard(gv.getId(), big, centre, small, new ThreeKeyboardFragment.Callback() {
            @Override
            public boolean callback(String bigQty, String centerQty, String smallQty, String explain) {
                // Any typed field writes all three quantities back, each through
                // NumberUtils.toBigDecimal. The entry joins the cart when at least one quantity is
                // non-zero and otherwise goes through removePurchase: big "2", center "" and small
                // "0" keeps it because 2 is non-zero, while "0", "0", "0" removes it. All three
                // fields empty also removes it. Returning true tells the keyboard the input was
                // taken.
                if (StringUtils.isNotEmpty(bigQty) || StringUtils.isNotEmpty(centerQty) || StringUtils.isNotEmpty
                        (smallQty)) {
                    big.setPurchaseQty(NumberUtils.toBigDecimal(bigQty));
                    purchase.setPurchaseDtlBig(big);

                    centre.setPurchaseQty(NumberUtils.toBigDecimal(centerQty));
                    purchase.setPurchaseDtlCenter(centre);

                    small.setPurchaseQty(NumberUtils.toBigDecimal(smallQty));
                    purchase.setPurchaseDtlSmall(small);

                    if (NumberUtils.isNotZero(NumberUtils.toBigDecimal(bigQty))
                            || NumberUtils.isNotZero(NumberUtils.toBigDecimal(centerQty))
                            || NumberUtils.isNotZero(NumberUtils.toBigDecimal(smallQty))) {
                        addPurchase(purchase);
                    } else {
                        removePurchase(purchase);
                    }
                } else {
                    removePurchase(purchase);
                }
                mPurchasesAdapter.notifyDataSetChanged();
                calculateTotal();
                return true;
            }
        });
    }

    /**
     * Adds the entry once; contains compares with equals, so a second call for an entry already in
     * the cart only refreshes both lists and the totals.
     */
    private void addPurchase(BossPurchase itemPurchase) {
        if (!purchaseList.contains(itemPurchase)) {
            purchaseList.add(itemPurchase);
        }
        cartAdapter.notifyDataSetChanged();
        mPurchasesAdapter.notifyDataSetChanged();
        calculateTotal();
    }

    /**
     * Never returns null; a new entry made here is not put into purchaseList.
     */
    private BossPurchase findPurchaseOrNew(String goodsId) {
        BossPurchase itemPurchase = findPurchase(goodsId);

        if (itemPurchase == null) {
            itemPurchase = new BossPurchase();
        }

        return itemPurchase;
    }

    /**
     * Returns the first cart entry whose goods id equals the given one, or null when none matches
     * or the list is null or empty.
     */
    private BossPurchase findPurchase(String goodsId) {
        BossPurchase itemPurchase = null;

        if (CollectionUtils.isNotEmpty(purchaseList)) {
            for (BossPurchase pCp : purchaseList) {
                if (StringUtils.equals(pCp.getGoodsId(), goodsId)) {
                    itemPurchase = pCp;
                    break;
                }
            }
        }

        return itemPurchase;
    }

    /**
     * Called when a keyboard yields no quantity. The entry leaves purchaseList only when
     * removePurchaseDtl() returns false; when it returns true the entry stays. A null entry skips
     * straight to the refresh, which always redraws both lists and recomputes totals.
     */
    private void removePurchase(BossPurchase itemPurchase) {
        if (itemPurchase != null) {
            if (!itemPurchase.removePurchaseDtl()) {
                purchaseList.remove(itemPurchase);
            }
        }

        cartAdapter.notifyDataSetChanged();
        mPurchasesAdapter.notifyDataSetChanged();
        calculateTotal();
    }

    /**
     * Drops the whole entry, gifts included, whatever its details; totals are recomputed only when
     * it was in the list, but both lists are redrawn either way.
     */
    private void cancelPurchase(BossPurchase itemPurchase) {
        if (purchaseList.contains(itemPurchase)) {
            purchaseList.remove(itemPurchase);
            calculateTotal();
        }
        cartAdapter.notifyDataSetChanged();
        mPurchasesAdapter.notifyDataSetChanged();
    }


    /**
     * 大单位和小单位数量键盘
     */
    private void showDoubleUnitKeyboard3(final BossPurchase itemPurchase, final GoodsVo gv) {
        // Same rules as the three-unit keyboard with two fields: any typed field writes both
        // quantities, a non-zero one keeps the entry in the cart, and all zero or both empty sends
        // it through removePurchase.
        PurchaseDtlVo big = itemPurchase.getPurchaseDtlBig() != null ? itemPurchase.getPurchaseDtlBig() : PurchaseUtils.getPurchaseDtlBig(gv);
        PurchaseDtlVo small = itemPurchase.getPurchaseDtlSmall() != null ? itemPurchase.getPurchaseDtlSmall() : PurchaseUtils.getPurchaseDtlSmall(gv);

        numberKeyboardManager.showDoubleKeyboard(gv.getId(), big, small, new DoubleKeyboardFragment.Callback() {
            @Override
            public boolean callback(String bigQty, String smallQty, String explain) {
                if (StringUtils.isNotEmpty(bigQty) || StringUtils.isNotEmpty(smallQty)) {
                    big.setPurchaseQty(NumberUtils.toBigDecimal(bigQty));
                    itemPurchase.setPurchaseDtlBig(big);
                    small.setPurchaseQty(NumberUtils.toBigDecimal(smallQty));
                    itemPurchase.setPurchaseDtlSmall(small);

                    if (NumberUtils.isNotZero(NumberUtils.toBigDecimal(bigQty))
                            || NumberUtils.isNotZero(NumberUtils.toBigDecimal(smallQty))) {
                        addPurchase(itemPurchase);
                    } else {
                        removePurchase(itemPurchase);
                    }
                } else {
                    removePurchase(itemPurchase);
                }
                mPurchasesAdapter.notifyDataSetChanged();
                calculateTotal();
                return true;
            }
        });
    }

    /**
     * 设置listview的条目背景
     */
    private void bindItemBackground(ViewHolder vh, BossPurchase item) {
        // Purchase details take priority over gifts, so an entry with both gets the selected
        // color; a blank entry gets the default selector.
        if (item.havePurchaseDtl()) {
            vh.setBackground(R.id.layout_item, R.color.selected_order);
        } else if (item.haveGift()) {
            vh.setBackground(R.id.layout_item, R.color.gift_order);
        } else {
            vh.setBackground(R.id.layout_item, R.drawable.item_order_selector);
        }
    }

    /**
     * Binds the quantity, gift and price part of a goods row from its cart entry. A goods with no
     * entry gets a blank BossPurchase and so falls into the branch without purchase details: a
     * gray "0" in the small field, hidden when the entry has gifts, and the list cost price with
     * its unit.
     */
    private void bindCartPrice(ViewHolder vh, String goodsId, BigDecimal costPrice, String unit) {
        final BossPurchase item = findPurchaseOrNew(goodsId);
        if (item.haveGift()) { // 如果赠送商品不为空
            vh.setVisibility(R.id.layout_gift, View.VISIBLE);
            vh.setText(R.id.txt_gift, "");
            // Gift text is the big-unit gift with the center and small gifts appended, each only
            // when present.
            if (item.getGiftBig() != null) {
                vh.setText(R.id.txt_gift, PurchaseUtils.getNumText(item.getGiftBig()));
            }
            if (item.getGiftCenter() != null) {
                vh.append(R.id.txt_gift, PurchaseUtils.getNumText(item.getGiftCenter()));
            }
            if (item.getGiftSmall() != null) {
                vh.append(R.id.txt_gift, PurchaseUtils.getNumText(item.getGiftSmall()));
            }
        } else {
            vh.setVisibility(R.id.layout_gift, View.GONE);
        }

        if (item.havePurchaseDtl()) {
            // A row with purchase details shows the entry's own price computed with discountRate
            // instead of the cost price.
            vh.setText(R.id.txt_price, item.getPurchasePrice(this, discountRate));

            if (item.getPurchaseDtlSmall() != null && NumberUtils.isNotZero(item.getPurchaseDtlSmall().getPurchaseQty())) {
                vh.setVisibility(R.id.txt_num_small, View.VISIBLE);
                vh.setText(R.id.txt_num_small, PurchaseUtils.getNumText(item.getPurchaseDtlSmall()));
                vh.setTextColor(R.id.txt_num_small, getResources().getColor(R.color.num_text));
            } else {
                vh.setVisibility(R.id.txt_num_small, View.GONE);
            }

            if (item.getPurchaseDtlCenter() != null && NumberUtils.isNotZero(item.getPurchaseDtlCenter().getPurchaseQty())) {
                vh.setVisibility(R.id.txt_num_center, View.VISIBLE);
                vh.setText(R.id.txt_num_center, PurchaseUtils.getNumText(item.getPurchaseDtlCenter()));
                vh.setTextColor(R.id.txt_num_center, getResources().getColor(R.color.num_text));
            } else {
                vh.setVisibility(R.id.txt_num_center, View.GONE);
            }

            // Big quantity shown: a non-zero center or small quantity also hides the gift row, and
            // a zero one keeps that field hidden.
            if (item.getPurchaseDtlBig() != null && NumberUtils.isNotZero(item.getPurchaseDtlBig().getPurchaseQty())) {
                vh.setVisibility(R.id.txt_num_big, View.VISIBLE);

                if (item.getPurchaseDtlCenter() != null && NumberUtils.isNotZero(item.getPurchaseDtlCenter().getPurchaseQty())) {
                    vh.setVisibility(R.id.layout_gift, View.GONE);
                } else {
                    vh.setVisibility(R.id.txt_num_center, View.GONE);
                }
                if (item.getPurchaseDtlSmall() != null && NumberUtils.isNotZero(item.getPurchaseDtlSmall().getPurchaseQty())) {
                    vh.setVisibility(R.id.layout_gift, View.GONE);
                } else {
                    vh.setVisibility(R.id.txt_num_small, View.GONE);
                }
                vh.setText(R.id.txt_num_big, PurchaseUtils.getNumText(item.getPurchaseDtlBig()));
            } else if (item.getPurchaseDtlCenter() != null && NumberUtils.isNotZero(item.getPurchaseDtlCenter().getPurchaseQty())) {
                vh.setVisibility(R.id.txt_num_center, View.VISIBLE);

                if (item.getPurchaseDtlBig() != null && NumberUtils.isNotZero(item.getPurchaseDtlBig().getPurchaseQty())) {
                    vh.setVisibility(R.id.layout_gift, View.GONE);
                } else {
                    vh.setVisibility(R.id.txt_num_big, View.GONE);
                }
                if (item.getPurchaseDtlSmall() != null && NumberUtils.isNotZero(item.getPurchaseDtlSmall().getPurchaseQty())) {
                    vh.setVisibility(R.id.layout_gift, View.GONE);
                } else {
                    vh.setVisibility(R.id.txt_num_small, View.GONE);
                }
                vh.setText(R.id.txt_num_center, PurchaseUtils.getNumText(item.getPurchaseDtlCenter()));
            } else {
                // Neither big nor center is non-zero, so both are hidden and only the small field
                // set above may remain.
                vh.setVisibility(R.id.txt_num_big, View.GONE);
                vh.setVisibility(R.id.txt_num_center, View.GONE);
            }
        } else {
            if (item.haveGift()) {
                vh.setVisibility(R.id.txt_num_small, View.GONE);
            } else {
                vh.setVisibility(R.id.txt_num_small, View.VISIBLE);
            }
            vh.setVisibility(R.id.txt_num_center, View.GONE);
            vh.setVisibility(R.id.txt_num_big, View.GONE);
            vh.setText(R.id.txt_num_small, "0");
            vh.setTextColor(R.id.txt_num_small, getResources().getColor(R.color.common_gray_text));

            vh.setText(R.id.txt_price, buildPriceText(costPrice, unit));
            vh.setTextColor(R.id.tv_price, getResources().getColor(R.color.report_num02));
            vh.setTextColor(R.id.txt_price, getResources().getColor(R.color.report_num02));
        }

        bindItemBackground(vh, item); //切换条目的背景
    }

    private void bindOrderQty(ViewHolder vh, Goods.SaleMode saleMode,
                              BigDecimal qty, BigDecimal luQty, BigDecimal midQty, String luUnit, String midUnit, String unit) {
        // An empty text from OrderUtils leaves the view's current text unchanged.
        String qtyUnitText = OrderUtils.getOrderQtyUnitText(saleMode, qty, luQty, midQty, luUnit, midUnit, unit);
        if (StringUtils.isNotEmpty(qtyUnitText)) {
            vh.setText(R.id.txt_qty, ObjectUtils.toString(qtyUnitText));
        }
    }

    /**
     * Creates the goods-row adapter, whose rows read the display flags and the cart, and the cart
     * adapter, whose callbacks open the same keyboards as the goods rows so either list edits the
     * same BossPurchase entries.
     */
    private void initAdapters() {
        mPurchasesAdapter = new CommonAdapter<GoodsVo>(this, R.layout.item_billing_bp) {
            @Override
            public void convert(int position, ViewHolder vh, final GoodsVo gv) {
                vh.setImageResource(R.id.iv_icon, R.mipmap.icon_load_image_default); // 第一步设置默认图片，防止其他图片出现
                bindOrderQty(vh, gv.getSaleMode(), gv.getQty(), gv.getLuQty(), gv.getMidQty(), gv.getLuUnit(), gv.getMidUnit(), gv.getUnit());

                //1正常显示商品图片
                if (showGoodsImage) {
                    vh.setImageUrl(R.id.iv_icon, gv.getHeaderImageUrl(), gv.getId());
                } else {
                    vh.setVisibility(R.id.iv_icon, View.GONE);
                }
                vh.setText(R.id.txt_goods_name, gv.getName());

                //2是否为组套商品
                if (StringUtils.isNotEmpty(gv.getPackagePromotion())) {
                    vh.setText(R.id.tv_goods_name_tips, R.string.group_tips);
                    vh.setTextColor(R.id.tv_goods_name_tips, getResources().getColor(R.color.num_text));
                    vh.getView(R.id.tv_goods_name_tips).setVisibility(View.VISIBLE);
                } else {
                    vh.getView(R.id.tv_goods_name_tips).setVisibility(View.GONE);
                }

                //3显示商品编码
                if (showGoodsCodeFirst) {
                    if (StringUtils.isNotEmpty(gv.getCode())) {
                        vh.setText(R.id.txt_goods_code, gv.getCode());
                    } else {
                        vh.setText(R.id.txt_goods_code, gv.getBarcode());
                    }
                } else {
                    if (StringUtils.isNotEmpty(gv.getBarcode())) {
                        vh.setText(R.id.txt_goods_code, gv.getBarcode());
                    } else {
                        vh.setText(R.id.txt_goods_code, gv.getCode());
                    }
                }

                //4是否显示商品规格
                if (showGoodsSpec) {
                    vh.setText(R.id.txt_type_brand_spec, gv.getSpec());
                } else {
                    vh.setVisibility(R.id.txt_type_brand_spec, View.GONE);
                }

                //5商品价格和单位显示
                String unit;
                BigDecimal costPrice = gv.getCostPrice();
                // Spare-part sales price per base unit; every other sale mode, including a null
                // one, prices per large unit.
                if (gv.getSaleMode() != null && gv.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {
                    unit = gv.getUnit(); // 根据商品销售方式不同，取不同的单位
                } else {
                    unit = gv.getLuUnit();
                }

                bindCartPrice(vh, gv.getId(), costPrice, unit);

                // Opens the keyboard that matches the sale mode. Three-unit and whole-piece goods
                // get an entry seeded with the big unit, other modes one seeded with the small
                // unit; three-unit goods then get the three-field keyboard, bulk goods the
                // two-field one and every other mode the single-field one. The "discount"
                // preference is set to 0 first, and nothing opens while clickLocked is true.
                vh.getView(R.id.layout_num).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editStatusManager.cancelEdit();
                        // 创建采购单项
                        BossPurchase itemPurchase;
                        if (!clickLocked && gv != null) {
                            SharedPreferencesUtils.putInt(getContext(), "num", "discount", 0);
                            if (gv.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                itemPurchase = getOrCreatePurchaseBig(gv.getId(), gv);
                            } else if (gv.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                itemPurchase = getOrCreatePurchaseBig(gv.getId(), gv);
                            } else {
                                itemPurchase = getOrCreatePurchaseSmall(gv.getId(), gv);
                            }

                            if (gv.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                showThreeUnitKeyboard(itemPurchase, gv);
                            } else if (gv.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                                showDoubleUnitKeyboard3(itemPurchase, gv);
                            } else {
                                showSingleUnitKeyboard3(itemPurchase, gv);
                            }

                        }
                    }
                });

                // Tapping the image fetches the goods' images and opens the viewer.
                vh.getView(R.id.iv_icon).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadGoodsImages(gv.getId());
                    }
                });
            }
        };

        cartAdapter = new PurchaseCartAdapter(this, R.layout.item_cart, new PurchaseCartAdapter.PurchaseCartCallback() {
            @Override
            public void showDoubleUnitKeyboard(BossPurchase itemPurchase, GoodsVo gv) {
                showDoubleUnitKeyboard3(itemPurchase, gv);
            }

            @Override
            public void showSingleUnitKeyboard(BossPurchase itemPurchase, GoodsVo gv) {
                showSingleUnitKeyboard3(itemPurchase, gv);
            }

            @Override
            public void showTripleUnitKeyboard(BossPurchase itemPurchase, GoodsVo gv) {
                showThreeUnitKeyboard(itemPurchase, gv);
            }
        });
    }

    /**
     * 单一单位数量键盘：整件销售用大单位，其他用小单位
     */
    private void showSingleUnitKeyboard3(final BossPurchase itemPurchase, final GoodsVo gv) {
        PurchaseDtlVo big = itemPurchase.getPurchaseDtlBig() != null ? itemPurchase.getPurchaseDtlBig() : PurchaseUtils.getPurchaseDtlBig(gv);
        final PurchaseDtlVo small = itemPurchase.getPurchaseDtlSmall() != null ? itemPurchase.getPurchaseDtlSmall() : PurchaseUtils.getPurchaseDtlSmall(gv);

        // Whole-piece goods start the keyboard at the big detail's quantity and unit; every other
        // mode starts at the small detail's.
        BigDecimal smallQty;
        String priceUnit;
        if (gv != null && gv.getSaleMode().equals(Goods.SaleMode.entireSales)) {// 整批
            smallQty = big.getPurchaseQty();
            priceUnit = big.getPurchaseUnit();
        } else {
            smallQty = small.getPurchaseQty();
            priceUnit = small.getPurchaseUnit();
        }
        numberKeyboardManager.show(true, smallQty, priceUnit, gv.getId(), null, null, new NumberKeyboardFragment.Callback() {
            @Override
            public boolean callback(String num, String unit) {
                // Empty input changes nothing but the totals and a zero sends the entry through
                // removePurchase; a non-zero value, for example "3" on a whole-piece goods, sets
                // the big quantity to 3 and adds the entry to the cart.
                if (StringUtils.isNotEmpty(num)) {
                    if (NumberUtils.isNotZero(num)) {
                        if (gv != null && gv.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                            big.setPurchaseQty(NumberUtils.toBigDecimal(num));
                            itemPurchase.setPurchaseDtlBig(big);
                        } else {
                            small.setPurchaseQty(NumberUtils.toBigDecimal(num));
                            itemPurchase.setPurchaseDtlSmall(small);
                        }
                        addPurchase(itemPurchase);
                    } else {
                        removePurchase(itemPurchase);
                    }
                    mPurchasesAdapter.notifyDataSetChanged();
                }
                calculateTotal();
                return true;
            }
        });
    }

    /**
     * Starts a new order dated now for the signed-in operator and the supplier read in initView,
     * and replaces purchaseList with an empty list.
     */
    private void initData() {
        if (purchaseOrder == null) {
            // 创建采购单
            purchaseOrder = new Purchase();
            purchaseOrder.setPurchaseDate(DateUtils.now());
            purchaseOrder.setOperator(PrincipalUtils.getId(this));
            purchaseOrder.setOperatorName(PrincipalUtils.getName(this));
            purchaseOrder.setSupplier(supplierId);
        }
        this.purchaseList = new ArrayList<>();
    }

    /**
     * Sums getMoney() of entries that have purchase details, so gift-only entries add nothing, and
     * stores the result on the order through saveDecimalPoint; entries worth 12.50 and 7.25 plus a
     * gift-only one sum to 19.75. The finish button shows only while the cart is non-empty. With
     * an empty cart the stored total is left as is, and refreshStatusBar then shows 0 anyway.
     */
    private void calculateTotal() {
        if (CollectionUtils.isNotEmpty(purchaseList)) {
            findViewById(R.id.tv_finish).setVisibility(View.VISIBLE);
            BigDecimal total = BigDecimal.ZERO;
            for (BossPurchase pcp : purchaseList) {
                if (pcp.havePurchaseDtl()) {
                    total = NumberUtils.add(total, pcp.getMoney());
                }
            }
            purchaseOrder.setTotalMoney(FieldLengthLimit.saveDecimalPoint(total));
        } else {
            findViewById(R.id.tv_finish).setVisibility(View.GONE);
        }

        refreshStatusBar();
    }

    /**
     * 启动三单位编辑页面
     */
    private void openThreeUnitPage(BossPurchase itemPurchase, GoodsVo gv) {
        // Passes the entry, the goods (null when opened from a cart row whose goods is not
        // loaded), both pricing flags and discountRate as text; the edited entry returns under
        // REQUEST_EDIT_PURCHASE to onPurchaseResult.
        Bundle bundle = new Bundle();

        bundle.putBoolean("is_price_change_by_lu_qty", priceChangeByLuQty);
        bundle.putBoolean("is_use_discount_rate", useDiscountRate);
        bundle.putSerializable("goods", gv);
        bundle.putSerializable("purchase", itemPurchase);
        bundle.putString("discount", ObjectUtils.toString(discountRate));
        startActivityForResult(PlacePurchaseThreeUnitActivity.class, bundle, REQUEST_EDIT_PURCHASE);
    }

    private void initClick() {
        // All six click targets go to onClick.
        setViewClickListener(R.id.tv_finish, this);
        setViewClickListener(R.id.txt_title, this);
        setViewClickListener(R.id.txt_title_small, this);
        setViewClickListener(R.id.txt_start_time_dp, this);
        setViewClickListener(R.id.tv_all_dp, this);
        setViewClickListener(R.id.iv_cart_dp, this);
    }

    /**
     * Order matters here: the adapters exist before initListView attaches one, and the list view
     * exists before initEditText hands it to EditStatusManager. The two loads at the end run
     * asynchronously and fill in the warehouse name and selector list later; refreshStatusBar at
     * this point sees a null purchaseList and shows zeros.
     */
    private void initView() {
        numberKeyboardManager = new NumberKeyboardManager(this);

        supplierId = getIntent().getStringExtra("id");
        supplierName = getIntent().getStringExtra("name");

        setTitle(R.string.purchasing_system, ObjectUtils.toString(supplierName));
        warehouseNameView = (TextView) findViewById(R.id.txt_title_small);
        warehouseNameView.setVisibility(View.VISIBLE);
        cartCountBadge = (TextView) findViewById(R.id.txt_set_entry_num0_bp);
        itemCountView = (TextView) findViewById(R.id.txt_set_entry_num_bp);
        amountView = (TextView) findViewById(R.id.txt_amount_dp);
        totalSummaryView = (TextView) findViewById(R.id.txt_total_colon_dp);
        cartIconView = (ImageView) findViewById(R.id.iv_cart_dp);
        startDateView = (TextView) findViewById(R.id.txt_start_time_dp);
        // The date shown by default is today; savePurchase reads the order date back from this
        // text.
        startDateView.setText(ObjectUtils.toString(DateFormatUtils.format(DateUtils.now(), DateFormatUtils.yyyyMmDd)));
        allGoodsButton = (TextView) findViewById(R.id.tv_all_dp);
        allGoodsButton.setTextColor(getResources().getColor(R.color.order_selected_text));
        allGoodsButton.setBackgroundResource(R.drawable.btn_select_goods_on);

        // Writes true to the is_costPrice preference under "id".
        SharedPreferencesUtils.putBoolean(this, "id", "is_costPrice", true);

        showBackKey();
        initClick();
        initAdapters();
        initListView();
        initEditText();
        loadDeliverySetting(Setting.Code.defaultDeliveryWarehouse);
        refreshStatusBar();
        loadPurchaseWarehouse();
    }

    private void initEditText() {
        EditText helpEditText = (EditText) findViewById(R.id.et_find);
        findViewById(R.id.iv_scan).setVisibility(View.VISIBLE);
        // In goods mode each keyword reloads page 0 through loadingData, which sends mKeyword with
        // the request. In cart mode, entries whose goods name contains the keyword
        // (case-sensitive) are shown; the filtered list reaches the cart adapter inside the loop,
        // so an empty cart updates nothing, and an empty keyword shows the whole cart again.
        helpEditText.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyword) {
                mKeyword = keyword;
                if (!isCartMode) {
                    loadingData(0);
                } else {
                    if (StringUtils.isNotEmpty(mKeyword)) {
                        List<BossPurchase> list = new ArrayList<BossPurchase>();
                        if (purchaseList != null && purchaseList.size() > 0) {
                            for (BossPurchase purchase : purchaseList) {
                                if (purchase.getGoodsName().contains(mKeyword)) {
                                    list.add(purchase);
                                }
                                cartAdapter.notifyDataSetChanged(list);
                            }
                        }
                    } else {
                        cartAdapter.notifyDataSetChanged(purchaseList);
                    }
                }

            }
        });

        helpEditText.setOnFocusChangeListener(new YkxFocusChangeListener());
        // EditStatusManager is given the list view, so initListView has to run before this.
        editStatusManager = new EditStatusManager(this, helpEditText, listView, true);
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_order_bp);
        loadErrorView = new LoadErrorViewManager(this, listView);
        listView.setAdapter(mPurchasesAdapter);
        // Both pull directions are enabled; reaching the last row also asks for pageIndex, and
        // loadingData drops that call if the same page is already loading.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setMenuCreator(mSwipeMenuCreator); // 设置侧滑菜单
        listView.setOnRefreshListener(refreshListener);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(itemClickListener);
        listView.getRefreshableView().setOnItemLongClickListener(itemLongClickListener);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData(pageIndex);
            }
        });
    }

    /**
     * Opens the image viewer with the URL list under "goods_image_url".
     */
    private void selectLargeImage(ArrayList<String> imglist) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("goods_image_url", imglist);
        startActivityForResult(SelectGoodsImageActivity.class, bundle);
    }

    /**
     * Acts only in cart mode: restores the goods adapter and its swipe menu, leaves cart mode,
     * rebinds the search box and reloads page 0 with the current keyword. The tab and cart icon
     * styles are refreshed in both modes.
     */
    private void toggleAllGoods() {
        if (isCartMode) {
            listView.setAdapter(mPurchasesAdapter);
            listView.setMenuCreator(mSwipeMenuCreator);
            mPurchasesAdapter.notifyDataSetChanged();
            refreshStatusBar();
            // 切换
            isCartMode = false;
            initEditText();
            loadingData(0);
        }
        updateCartToggle();
    }

    /**
     * 根据是否处于购物车模式切换按钮状态
     */
    private void updateCartToggle() {
        if (isCartMode) {
            cartIconView.setImageResource(R.mipmap.icon_cart);
            allGoodsButton.setTextColor(getResources().getColor(R.color.common_gray_text));
            allGoodsButton.setBackgroundResource(R.drawable.btn_select_goods_off);
        } else {
            cartIconView.setImageResource(R.mipmap.icon_cart_base);
            allGoodsButton.setTextColor(getResources().getColor(R.color.order_selected_text));
            allGoodsButton.setBackgroundResource(R.drawable.btn_select_goods_on);
        }
    }

    /**
     * Requests one page of goods for warehouseName and mKeyword. A non-zero page equal to
     * loadingPage is skipped, so a pull-up and a last-row event for page 2 send one request; page
     * 0 is never skipped. Page 0 or -1 replaces the list and sets pageIndex to 1; any other page
     * is appended and pageIndex grows by the reported value, so 1 plus 1 gives 2.
     */
    private void loadingData(final int PageIndex) {
        if (PageIndex != 0 && PageIndex == loadingPage) {
            return;
        }
        loadingPage = PageIndex;
        LoadGoodsListForPurchaseAsyncTask task =
                new LoadGoodsListForPurchaseAsyncTask(this, PageIndex, warehouseName, mKeyword, null, null, null);

        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListForPurchaseAsyncTaskResult, GoodsVo>(this, PageIndex) {
            @Override
            public void callback(List<GoodsVo> goodsVoList, int theMaximumpageIndex) {
                // Clears the in-flight marker only if no later request has replaced it.
                if (loadingPage == PageIndex) {
                    loadingPage = -1;
                }
                if (PageIndex == 0 || PageIndex == -1) {
                    mPurchasesAdapter.notifyDataSetChanged(goodsVoList);
                    pageIndex = 1;
                } else {
                    mPurchasesAdapter.addItems(goodsVoList);
                    pageIndex = pageIndex + theMaximumpageIndex;
                }

                listView.onRefreshComplete();
                // The error view is hidden only when a list came back.
                if (goodsVoList != null) {
                    loadErrorView.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(String message) {
                loadErrorView.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry shows loading and starts again from page 0.
                        showLoading();
                        loadingData(0);
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * Loads the goods for the cart's ids, with 99 as the page argument and the shown warehouse
     * text, then switches the list to the cart adapter and its edit menu and shows purchaseList.
     * The goods are kept in the cart adapter so cart rows can open keyboards and the edit menu can
     * find each entry's goods.
     */
    private void loadCartGoods(List<String> goodsIds) {
        LoadGoodsListForPurchaseAsyncTask task =
                new LoadGoodsListForPurchaseAsyncTask(this, 99, goodsIds,
                        ObjectUtils.toString(warehouseNameView.getText().toString()), null, null,null, null);

        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>
                (this, 0, goodsSelectType != GoodsSelectType.history) {

            @Override
            public void callback(List<GoodsVo> goodsVoList, int theMaximumpageIndex) {
                if (goodsVoList != null) {
                    listView.setAdapter(cartAdapter);
                    listView.setMenuCreator(editMenuCreator);
                    cartAdapter.initGoods(goodsVoList);
                    cartAdapter.initParameter(showGoodsSpec);
                    cartAdapter.notifyDataSetChanged(purchaseList);
                }
                // Cart mode is set even when no list came back; startCart has already set it
                // before the request.
                isCartMode = true;

                dismissLoading();
            }

            @Override
            public void loadError(String message) {
                loadErrorView.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        // Retry reuses the stored goodsIds.
                        loadCartGoods(BossPurchaseActivity.this.goodsIds);
                    }
                });
            }
        });
        task.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, and the "name" extra is read from data for both
        // codes. A warehouse pick with a name stores it, shows it and reloads page 0.
        if (resultCode == RESULT_OK) {
            String name = data.getStringExtra("name");
            if (requestCode == REQUEST_SELECT_WAREHOUSE) {
                if (name != null) {
                    warehouseNameView.setText(name);
                    warehouseName = name;
                    loadingData(0);
                }
            } else if (requestCode == REQUEST_EDIT_PURCHASE) {
                onPurchaseResult(data);
            }
        }
    }

    /**
     * Counts entries that have purchase details or gifts and sums their big, center and small
     * quantities, gifts included, into the bottom bar. For two entries with 2 and 1 big, 5 small
     * and no center, the count is 2 and the summary reads "整:3  散:5"; the center part appears only
     * when its sum is non-zero. The amount is the order total from calculateTotal, and the cart
     * badge shows only for a count above zero.
     */
    private void refreshStatusBar() {
        int databaseCount = 0;
        BigDecimal bigQty = BigDecimal.ZERO;
        BigDecimal centerQty = BigDecimal.ZERO;
        BigDecimal smallQty = BigDecimal.ZERO;
        if (CollectionUtils.isNotEmpty(purchaseList)) {
            for (BossPurchase pcp : purchaseList) {
                if (pcp.havePurchaseDtl() || pcp.haveGift()) {
                    databaseCount++;
                    if (pcp.getPurchaseDtlBig() != null) {
                        bigQty = NumberUtils.add(bigQty, pcp.getPurchaseDtlBig().getPurchaseQty());
                    }
                    if (pcp.getGiftBig() != null) {
                        bigQty = NumberUtils.add(bigQty, pcp.getGiftBig().getPurchaseQty());
                    }

                    if (pcp.getPurchaseDtlCenter() != null) {
                        centerQty = NumberUtils.add(centerQty, pcp.getPurchaseDtlCenter().getPurchaseQty());
                    }
                    if (pcp.getGiftCenter() != null) {
                        centerQty = NumberUtils.add(centerQty, pcp.getGiftCenter().getPurchaseQty());
                    }

                    if (pcp.getPurchaseDtlSmall() != null) {
                        smallQty = NumberUtils.add(smallQty, pcp.getPurchaseDtlSmall().getPurchaseQty());
                    }
                    if (pcp.getGiftSmall() != null) {
                        smallQty = NumberUtils.add(smallQty, pcp.getGiftSmall().getPurchaseQty());
                    }
                }
            }
            itemCountView.setText(databaseCount + "");
            StringBuilder summaryBuilder = new StringBuilder().append("整:").append(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigQty));
            if (NumberUtils.isNotZero(centerQty)) {
                summaryBuilder.append(" 中:").append(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerQty));
            }
            summaryBuilder.append("  散:").append(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(smallQty));
            totalSummaryView.setText(ObjectUtils.toString(summaryBuilder.toString()));
            amountView.setText(NumberFormatUtils.formatToGroupDecimal(purchaseOrder.getTotalMoney()));
        } else {
            // Null or empty cart: every figure shows "0" and the badge hides.
            itemCountView.setText("0");
            totalSummaryView.setText("0");
            amountView.setText("0");
        }

        if (databaseCount > 0) {
            cartCountBadge.setVisibility(View.VISIBLE);
            cartCountBadge.setText(databaseCount + "");
        } else {
            cartCountBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public void showBackKey() {
        // The back icon is shown only if the layout has one.
        View backView = findViewById(R.id.iv_back);
        if (backView != null) {
            backView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackKey() {
        // Hardware back and the title-bar back both ask for confirmation while the cart holds
        // entries.
        if (CollectionUtils.isNotEmpty(purchaseList)) {
            confirmExit();
        } else {
            finish();
        }
    }

    @Override
    public void onBackClick(View v) {
        if (CollectionUtils.isNotEmpty(purchaseList)) {
            confirmExit();
        } else {
            finish();
        }
    }

    /**
     * Fills the order from the screen and sends it with the details from
     * PurchaseUtils.getPurchaseParameter. The date comes from the date text through
     * DateUtils.getTheDay and the warehouse from the shown warehouse name. On success the purchase
     * screen opens for the same supplier, a toast confirms and this activity finishes; any other
     * status is reported through AsyncTaskUtils, and the finish button is enabled again in both
     * cases.
     */
    private void savePurchase() {
        if (purchaseOrder == null) {
            purchaseOrder = new Purchase();
            purchaseOrder.setOperator(PrincipalUtils.getId(this));
            purchaseOrder.setOperatorName(PrincipalUtils.getName(this));
            purchaseOrder.setSupplier(supplierId);
        }
        purchaseOrder.setPurchaseDate(DateUtils.getTheDay(startDateView.getText().toString()));
        purchaseOrder.setWarehouse(ObjectUtils.toString(warehouseNameView.getText().toString()));
        List<PurchaseDtlVo> purchaseDtls = PurchaseUtils.getPurchaseParameter(purchaseList);

        SavePurchaseAsyncTask task = new SavePurchaseAsyncTask(this, purchaseOrder, purchaseDtls);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        Bundle bundle = new Bundle();
                        bundle.putString("id", supplierId);
                        bundle.putString("name", supplierName);
                        startActivityForResult(PurchaseActivity.class, bundle);
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(BossPurchaseActivity.this, result,
                                R.string.save_success));
                        finish();
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(BossPurchaseActivity.this, result, 5);
                        break;
                }

                findViewById(R.id.tv_finish).setEnabled(true);
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * One id per entry in cart order; startCart reaches it only after the cart icon has checked
     * that the list is non-empty.
     */
    private List<String> collectGoodsIds(List<BossPurchase> purchaseList) {
        List<String> list = new ArrayList<String>();
        for (BossPurchase pcp : purchaseList) {
            list.add(pcp.getGoodsId());
        }
        return list;
    }

    /**
     * 切换到购物车列表
     */
    private void startCart(int lastPage) {
        // Cart mode and the icon state are set right away, before the goods request returns, so a
        // second tap cannot start another load.
        if (!isCartMode) {
            showCancelableLoading(R.string.common_loading);
            goodsIds = new ArrayList<String>();
            clickLocked = false;
            goodsIds = collectGoodsIds(purchaseList);
            loadCartGoods(goodsIds);
            isCartMode = true;
            updateCartToggle();
        }
    }

    /**
     * Loads all warehouse names, copies them in order into warehouseNameList (empty when none come
     * back) and builds the selector and the shown name from them; a failed status goes to
     * AsyncTaskUtils.
     */
    public void loadPurchaseWarehouse() {
        LoadWarehouseListAsyncTask task = new LoadWarehouseListAsyncTask(this, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadWarehouseListAsyncTaskResult>() {
            @Override
            public void action(LoadWarehouseListAsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        List<String> warehouses = result.getWarehouses();
                        warehouseNameList = new ArrayList<String>();
                        if (warehouses != null && warehouses.size() > 0) {
                            int length = warehouses.size();
                            for (int i = 0; i < length; i++) {
                                warehouseNameList.add(warehouses.get(i));
                            }
                        }
                        settingDeliveryWarehouseSelector();
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(BossPurchaseActivity.this, result, 6);
                }
            }
        });
        task.execute();
    }

    private void onPurchaseResult(Intent data) {
        showLoading();

        // The edited entry comes back whole in the "purchase" extra.
        BossPurchase editedPurchase = (BossPurchase) data.getSerializableExtra("purchase");


        // 如果有编辑出有效的数据，则移除掉原缓存中的老数据，然后将编辑好的新数据，插入到缓存中原老数据的位置（无老数据时插入到首位）
        if (editedPurchase != null && editedPurchase.haveData()) {
            // For [A, B, C] with an edited B, B is removed from position 1 and the new B goes back
            // in at 1, giving [A, B', C]; with several matches the last match's position is used.
            // An edit without data leaves the list unchanged.
            Iterator<BossPurchase> it = purchaseList.iterator();
            int index = 0;
            int position = 0;
            while (it.hasNext()) {
                BossPurchase purchase = it.next();
                if (StringUtils.equals(purchase.getGoodsId(), editedPurchase.getGoodsId())) {
                    it.remove();
                    index = position;
                }
                position++;
            }
            purchaseList.add(index, editedPurchase);
        }
        mPurchasesAdapter.notifyDataSetChanged();
        cartAdapter.notifyDataSetChanged(purchaseList);
        calculateTotal();
        dismissLoading();
    }
}
