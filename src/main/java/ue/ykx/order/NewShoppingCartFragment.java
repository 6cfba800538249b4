/*
 * Shows the cart for an order as a list of Billing entries, where each entry pairs one goods id
 * with one commonType. The user can change quantities with inline number keyboards or by opening
 * the edit screens, and a status bar shows the entry count, per-unit totals and money. The host
 * fills the fragment through its setters before the view is created (billings, goodsVos, customer,
 * order headers, flags). The billings list is shared with the host and changed in place. The usual
 * path is a row tap or keyboard entry, then changes to the Billing, then changes to billings, then
 * an adapter refresh and refreshStatusBar. Results from edit screens come back through
 * onActivityResult, where the fields saleMode and commonType decide which entry and which unit
 * slot they update.
 */
package ue.ykx.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.core.common.util.TypeUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.other.goods.SelectGoodsFragment;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.BillingSelectGoodsManager;
import ue.ykx.util.Common;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.NewBillingActivityUtil;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.DetailsKeyboardFragment;
import ue.ykx.view.DoubleDetailsKeyboardFragment;
import ue.ykx.view.DoubleKeyboardFragment;
import ue.ykx.view.NumberKeyboardFragment;
import ue.ykx.view.OrderButton;
import ue.ykx.view.ThreeKeyboardFragment;

/**
 * The host configures the fragment only through the public setters, and several of them must be
 * called before onCreateView. Rows call findGoods on goodsVos, openEditActivity reads customer and
 * the order headers, and adapter and cartListView exist only when billings was set beforehand.
 */
public class NewShoppingCartFragment extends BaseActivity.BaseFragment implements View.OnClickListener {
    private boolean allowNegativeInventory;                                 //是否允许欠货
    private boolean allowSaleNegativeInventory;                             //是否允许超过销售数量
    private boolean truckSale;                                              //是否是车销
    private boolean billingReturn;                                          //是否是退货开单
    private boolean isUpdate = false;                                       //是否是修改订单
    private boolean goodsQuantityChange;                                    //开单的商品是否有量价设置
    private boolean showGoodsFormat;                                        //是否按规格属性显示

    /**
     * Mode value supplied by the host. It is compared with 2 and 63 in this class, and it becomes
     * the commonType of entries created by setOrderDtl and NewBillingActivityUtil.getBilling.
     */
    private int type;
    private String deliveryWarehouse;
    private String customerId;
    /**
     * Percentage rate. applyDiscount multiplies by it and divides by 100, so 85 turns 20.00 into
     * 17.00, while null, zero or a negative value leaves prices as they are. It is also copied
     * onto details as their discount rate.
     */
    private BigDecimal discount;

    private Customer customer;
    /**
     * Read by openEditActivity to route goods that have an available period, and by the stock
     * checks in showThreeKeyboard. The single and double keyboards use the type of the chosen
     * order header instead.
     */
    private Order.Type orderType;
    /**
     * Sale mode of the goods most recently opened or picked. setOrderDtl, setGift and removeGift
     * read it to choose the small or the big slot, so it has to describe the goods whose result is
     * being merged.
     */
    private Goods.SaleMode saleMode;
    /**
     * Header for entries with commonType 1. It is replaced by the "add_order" copy that an edit
     * screen returns with RESULT_CANCELED.
     */
    private OrderVo addOrderVo;
    /**
     * Header for entries with commonType 41. It is replaced by the "return_order" copy that an
     * edit screen returns with RESULT_CANCELED.
     */
    private OrderVo returnOrderVo;
    /**
     * openEditActivity forwards this and orderGoodsQty2 to the edit screen only when both are
     * non-null.
     */
    private OrderUtils.OrderGoodsQty orderGoodsQty1;
    private OrderUtils.OrderGoodsQty orderGoodsQty2;


    //=========以下是用作新订单界面的适配器使用=========
    CommonAdapter<Billing> adapter;
    /**
     * Package-private so SearchTextWatcher can read it. The host hands the list over through
     * setBillings and this class changes it in place, so the host sees every add, remove and sort.
     */
    List<Billing> billings;
    /**
     * Searched by goods id in findRecord.
     */
    private List<Record> records;
    private List<GoodsVo> selectedGoodsList;
    private List<GoodsVo> goodsVos;
    /**
     * Current sort direction. initBillingTimeButton sets it together with mTag to creation date
     * ascending.
     */
    private FieldOrder.Direction orderDirection;
    private String mTag;                              //标记
    /**
     * Set to the opened entry's commonType right before an edit screen starts, so that findBilling
     * later matches the returned result to an entry of the same kind.
     */
    private int commonType = 1;                       // 记录选择的不同开单内容(销售开单或是退货开单)
    /**
     * convert compares this with 22 to choose between the whole-unit and the piece price of a row
     * that has no detail.
     */
    private int priceType = 0;

    private PullToRefreshSwipeMenuListView cartListView;
    private OrderButton billingTimeButton;
    /**
     * Rebuilt as a new list on every searchForKeyword call.
     */
    private List<Billing> searchResult;
    private TextView totalView;
    private TextView entryNumView;
    private TextView amountView;
    private EditStatusManager editStatusManager;  //编辑状态管理
    private NumberKeyboardManager keyboardManager; //键盘管理

    /**
     * Notified with false by cancel().
     */
    private Callback callback;
    private ReturnBillings returnBillingsListener;
    /**
     * Told the current list after a swipe delete, after removeBillingItem and after
     * refreshShoppingCar. Each of those paths calls it without a null check.
     */
    private ReturnBillingsSize billingsSizeListener;

    private View orderLayout;

    // 列表条目点击监听
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // position is used directly as an index into billings.
            Billing billing = billings.get(position);

            // For any type other than 63, goods with a package promotion open the combined
            // promotion screen and all other goods open the regular edit screen. Type 63 edits
            // quantity and price inline through keyboards instead.
            if (type != 63) {
                GoodsVo goodsVo = findGoods(billing.getGoodsId());
                if (goodsVo == null || StringUtils.isEmpty(goodsVo.getPackagePromotion())) {
                    openEditActivity(billing);
                } else {
                    openCombinedPromotion(billing);
                }
            } else {
                // An entry without data cannot be edited inline, so only the loading-failed toast
                // is shown.
                if (billing.haveData()) {

                    final OrderDtlVo smallDtl;

                    // Reuses the stored small detail if there is one, so edits write into it.
                    // Otherwise a small detail is derived from the entry's OrderDtl.
                    if (null != billing.getOrderDtlSmall()) {
                        smallDtl = billing.getOrderDtlSmall();
                    } else {
                        smallDtl = OrderUtils.getOrderDtlSmall(billing.getOrderDtl());
                    }

                    // A null sale mode and every mode except threeUnitSales are handled here.
                    // bulkSales gets the two-line keyboard for big and small units, and every
                    // other mode gets the single details keyboard.
                    if (null == billing.getSaleMode() || !billing.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                        if (null != billing.getSaleMode() && billing.getSaleMode().equals(Goods.SaleMode.bulkSales)) {

                            final OrderDtlVo bigDtl;
                            if (null != billing.getOrderDtlBig()) {
                                bigDtl = billing.getOrderDtlBig();
                            } else {
                                bigDtl = OrderUtils.getOrderDtlBig(billing.getOrderDtl());
                            }

                            keyboardManager.showDoubleDetailsKeyboard(bigDtl, smallDtl, new DoubleDetailsKeyboardFragment.Callback() {
                                @Override
                                public boolean callback(String num1, String money1, String num2, String money2) {

                                    // An empty num1 leaves the big slot untouched and a zero
                                    // clears it. Any other value writes quantity, negated price
                                    // and money through setOrderDtlQty, so num1 "2" with money1
                                    // "5" stores price -5 and money -10.
                                    if (StringUtils.isNotEmpty(num1)) {
                                        if (NumberUtils.isNotZero(num1)) {
                                            setOrderDtlQty(bigDtl, num1, money1);
                                            billing.setOrderDtlBig(bigDtl);
                                        } else {
                                            billing.removeOrderDtlBig();
                                        }
                                    }

                                    if (StringUtils.isNotEmpty(num2)) {
                                        // num2 is parsed with Double.parseDouble, so a non-empty
                                        // value must be numeric text. Zero clears the small slot.
                                        if (Double.parseDouble(num2) != 0) {
                                            setOrderDtlQty(smallDtl, num2, money2);
                                            billing.setOrderDtlSmall(smallDtl);
                                        } else {
                                            billing.removeOrderDtlSmall();
                                        }
                                    }

                                    // The entry stays in billings only while it still has data,
                                    // and the contains checks stop it from being added twice or
                                    // removed when absent.
                                    if (billing.haveData()) {
                                        if (!billings.contains(billing)) {
                                            billings.add(billing);
                                        }
                                    } else {
                                        if (billings.contains(billing)) {
                                            billings.remove(billing);
                                        }
                                    }

                                    // Totals are recomputed before the list is redrawn, and both
                                    // happen after either slot changes.
                                    refreshStatusBar();
                                    adapter.notifyDataSetChanged(billings);

                                    return true;
                                }
                            });
                        } else {
                            keyboardManager.showDetailsKeyboard(smallDtl, new DetailsKeyboardFragment.Callback() {
                                @Override
                                public boolean callback(String num, String price) {
                                    if (StringUtils.isNotEmpty(num)) {
                                        // A non-zero quantity stores the negated price and money =
                                        // price × quantity. With num "3" and price "4.5" the
                                        // detail holds -4.5 and -13.5.
                                        if (Double.parseDouble(num) != 0.0) {
                                            smallDtl.setSaleQty(NumberUtils.toBigDecimal(num));
                                            smallDtl.setSalePrice(NumberUtils.toBigDecimal("-" + price));
                                            BigDecimal money = NumberUtils.multiply(smallDtl.getSalePrice(), smallDtl.getSaleQty());
                                            smallDtl.setMoney(money);

                                            billing.setOrderDtlSmall(smallDtl);

                                            if (!billings.contains(billing)) {
                                                billings.add(billing);
                                            }
                                        } else {
                                            // A zero quantity drops the first entry with this
                                            // goods id, whatever its commonType.
                                            removeBillingByGoodsId(smallDtl.getGoods());
                                        }

                                        refreshStatusBar();
                                        adapter.notifyDataSetChanged(billings);
                                    }
                                    return true;
                                }
                            });
                        }
                    }
                } else {
                    ToastUtils.showShort(R.string.loading_fail);
                }
            }

            // Any open edit state is cancelled after the tap, whichever branch ran.
            if (editStatusManager != null) {
                editStatusManager.cancelEdit();
            }
        }
    };

    /**
     * Builds an edit action and a delete action for each row. Edit is added to the menu before
     * delete.
     */
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu, final int position) {
            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplication());
            deleteItem.setBackground(R.color.delete_back);
            deleteItem.setWidth(ScreenInfo.dpCpx(88));
            deleteItem.setTitle(R.string.repeal);
            deleteItem.setTitleSize(16);
            deleteItem.setTitleColor(Color.WHITE);
            deleteItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes by the row position captured when the menu was built, then updates
                    // the size listener and the totals. billingsSizeListener must have been
                    // registered through getBillingsSize.
                    billings.remove(position);
                    adapter.notifyDataSetChanged(billings);
                    billingsSizeListener.getBillingsSize(billings);
                    refreshStatusBar();
                }
            });

            SwipeMenuItem editItem = new SwipeMenuItem(getApplication());
            editItem.setBackground(R.color.order_selected_text);
            editItem.setWidth(ScreenInfo.dpCpx(88));
            editItem.setTitle(R.string.edit);
            editItem.setTitleSize(16);
            editItem.setTitleColor(Color.WHITE);
            editItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the same routing as a row tap: goods with a package promotion go to the
                    // combined promotion screen, and the rest go to openEditActivity.
                    Billing billing = billings.get(position);
                    GoodsVo goodsVo = findGoods(billing.getGoodsId());
                    if (goodsVo == null || StringUtils.isEmpty(goodsVo.getPackagePromotion())) {
                        openEditActivity(billing);
                    } else {
                        openCombinedPromotion(billing);
                    }
                }
            });
            menu.addMenuItem(editItem);
            menu.addMenuItem(deleteItem);
        }
    };

    @Override
    public void onPause() {
        // The lifecycle overrides here log under the "Live" tag and pass the call on to the
        // superclass.
        Log.d("Live", "onPause");
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is not attached here, because attachToRoot is false and the fragment
        // manager adds it.
        View mView = inflater.inflate(R.layout.fragment_shopping_cart_new, container, false);

        initViews(mView);

        return mView;
    }

    @Override
    public void onStart() {
        Log.d("Live", "onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        Log.d("Live", "onDestoryView");
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        Log.d("Live", "onStop");
        super.onStop();
    }


    /**
     * The order of steps matters. The status views must exist before initStatusViews calls
     * refreshStatusBar, and the adapter must exist before initBillingTimeButton sorts through it.
     */
    private void initViews(View mView) {

        keyboardManager = new NumberKeyboardManager(getActivity());
        // User preference for showing goods by format, read with a default of false.
        showGoodsFormat = SharedPreferencesUtils.getBoolean(getActivity(), "user", "is_show_the_goods_format", false);
        initStatusViews(mView);
        initOrderLayout(mView);
        // Without billings neither adapter nor cartListView is created, and later calls such as
        // refreshView, orderBillings or onActivityResult dereference them.
        if (billings != null) {
            initAdapter();
            initListView(mView);
        }
        initClickListeners(mView);
        initBillingTimeButton(mView);
    }

    /**
     * 购物车列表的初始化
     */
    private void initListView(View mView) {
        this.cartListView = (PullToRefreshSwipeMenuListView) mView.findViewById(R.id.lv_cart);

        // 设置适配器
        this.cartListView.setAdapter(adapter);
        // 设置返回顶部按钮
        this.cartListView.setShowBackTop(true);

        // Pull-to-refresh is switched off, so the list only scrolls and swipes.
        this.cartListView.setMode(PullToRefreshBase.Mode.DISABLED);

        // 设置列表的每个 item 的点击监听
        this.cartListView.setOnItemClickListener(itemClickListener);

        // 初始化swipeList 与 SwipeMenuCreator
        this.cartListView.setMenuCreator(mSwipeMenuCreator);
    }

    /**
     * 开单页面界面，开单时间标题栏
     */
    private void initBillingTimeButton(View mView) {
        // Creation date ascending is the default sort: the button is checked, shows the ascending
        // arrow, and mTag and orderDirection are set to match.
        OrderButton orderButton = (OrderButton) mView.findViewById(R.id.ob_billing_time);
        orderButton.orderSelectOn(R.mipmap.arrow_asc);
        orderButton.setChecked(true);
        this.billingTimeButton = orderButton;
        mTag = "order_create_date";
        orderDirection = FieldOrder.Direction.asc;

        //开单时间排序
        if (adapter != null) {
            // Sorts billings in place and then redraws the rows.
            adapter.notifyDataSetChanged(orderBillings(mTag, orderDirection));
        }
    }

    private void initOrderLayout(View mView) {
        orderLayout = mView.findViewById(R.id.layout_order);
    }

    private void initClickListeners(View mView) {
        // All four sort headers are routed to this fragment's onClick.
        setViewClickListener(R.id.ob_billing_time, mView, this);
        setViewClickListener(R.id.ob_price, mView, this);
        setViewClickListener(R.id.ob_number, mView, this);
        setViewClickListener(R.id.ob_money, mView, this);
    }

    @Override
    public void onClick(View v) {

    }

    private void initStatusViews(View mView) {
        this.entryNumView = (TextView) mView.findViewById(R.id.txt_set_entry_num);
        this.totalView = (TextView) mView.findViewById(R.id.txt_total);
        this.amountView = (TextView) mView.findViewById(R.id.txt_amount);

        // refreshStatusBar writes nothing while billings is null or empty, so on first display the
        // status views keep their layout text.
        refreshStatusBar();
    }


    /********************************************* 以下部分为关于新订单的功能 *********************************************/


    /**
     * 根据码单号加载商品，再转入对应的开单页面
     *
     * @param code     用户输入码单号
     */
    private void loadGoodsList(final String code, final Billing billing) {
        // Picks the header by the entry's commonType: 1 gives addOrderVo and 41 gives
        // returnOrderVo. Any other value keeps this new empty OrderVo, whose customer and
        // warehouse feed the search.
        OrderVo orderVo = new OrderVo();

        switch (billing.getCommonType()) {
            case 1:
                orderVo = addOrderVo;
                break;
            case 41:
                orderVo = returnOrderVo;
                break;
        }

        // Searches all goods matching the code for the header's customer and warehouse.
        LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(getActivity(), orderVo.getCustomer(), orderVo.getDeliveryWarehouse(), GoodsSelectType.all, code);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<GoodsVo> goodsVos = result.getGoodses();
                            if (CollectionUtils.isNotEmpty(goodsVos)) {
                                //如果码单所查找到的商品量为1的话直接跳转到对应的开单页面
                                if (goodsVos.size() > 1) {
                                    new BillingSelectGoodsManager(getActivity()).show(new SelectGoodsFragment.SelectGoodsCallback() {
                                        @Override
                                        public boolean callback(GoodsVo goodsVo) {
                                            if (goodsVo != null) {
                                                saleMode = goodsVo.getSaleMode();
                                                addGoodsBilling(goodsVo);
                                            }
                                            return true;
                                        }
                                    }, goodsVos);
                                } else {
                                    // Cancels edit state before a single match opens directly.
                                    // Unlike the row tap path, there is no null check on
                                    // editStatusManager here.
                                    editStatusManager.cancelEdit();
                                    GoodsVo goodsVo = goodsVos.get(0);
                                    saleMode = goodsVo.getSaleMode();
                                    addGoodsBilling(goodsVo);
                                }
                            } else {
                                ToastUtils.showShort(R.string.not_code);
                            }
                            break;
                        default:
                            // Any status other than SUCCESS is passed to
                            // AsyncTaskUtils.handleMessage together with a callback that retries
                            // the same lookup.
                            AsyncTaskUtils.handleMessage(getActivity(), result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String msg) {
                                    retryLoad(msg);
                                }
                            });
                            break;
                    }
                } else {
                    // A null result retries the lookup at once and also shows the loading-failed
                    // message as a long toast.
                    retryLoad(AsyncTaskUtils.getMessageString(getActivity(), null, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), null, R.string.loading_fail));
                }
                dismissLoading();
            }

            // Shows loading and runs loadGoodsList again with the same code and entry. A lookup
            // that keeps failing therefore keeps retrying.
            private void retryLoad(String msg) {
                showLoading();
                loadGoodsList(code, billing);
            }
        });
        task.execute();
    }

    /**
     * 弹出购物车栏中的开单详细数据页面
     *
     * @param goodsVo 该商品的数据
     */
    private void addGoodsBilling(GoodsVo goodsVo) {

        String goodsId = goodsVo.getId();
        // Looks up the stored record for this goods id.
        findRecord(goodsId);

        // Takes the Billing that NewBillingActivityUtil.getBilling returns for this goods id, type
        // and the current list, and opens it in the edit screen chosen by openEditActivity.
        Billing billing = NewBillingActivityUtil.getBilling(goodsId, type, billings);

        openEditActivity(billing);
    }


    /**
     * Implemented by the host. cancel() calls it with false.
     */
    public interface Callback {
        boolean callback(boolean result);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // With RESULT_OK and data, results are merged according to the request code. With
        // RESULT_CANCELED and data, only updated order headers are taken over. In every case the
        // adapter is redrawn at the end.
        int status = resultCode;
        if (status == Activity.RESULT_OK && data != null) {
            Billing billing = null;
            // The "billing" extra is optional. The unit screens and the scan path read it.
            Serializable temp = data.getSerializableExtra("billing");
            if (temp != null) {
                billing = (Billing) temp;
            }

            switch (requestCode) {
                // Request from PlaceOrderActivity. The gift detail is merged before the main
                // detail, and each one only when it has a saleQty. A returned "saleMode" overrides
                // the field so setGift and setOrderDtl choose the same unit slot.
                case Common.REQUEST_PLACE_ORDER:
                    OrderDtlVo order = (OrderDtlVo) data.getSerializableExtra("order_dtl");
                    OrderDtlVo giftOrder = (OrderDtlVo) data.getSerializableExtra("gift");
                    if (giftOrder != null && giftOrder.getSaleQty() != null) {
                        Goods.SaleMode saleMode = (Goods.SaleMode) data.getSerializableExtra("saleMode");
                        if (saleMode != null) {
                            this.saleMode = saleMode;
                        }

                        // A zero gift quantity clears the gift slot chosen by the current saleMode
                        // instead of storing a zero gift.
                        if (giftOrder.getSaleQty().doubleValue() != 0.0) setGift(giftOrder);
                        else removeGift(giftOrder);
                    }
                    if (order != null && order.getSaleQty() != null) {
                        // A zero main quantity removes the order detail and takes the entry out of
                        // the cart if nothing is left in it.
                        if (order.getSaleQty().doubleValue() != 0.0) {
                            Goods.SaleMode saleMode = (Goods.SaleMode) data.getSerializableExtra("saleMode");
                            if (saleMode != null) {
                                this.saleMode = saleMode;
                            }
                            setOrderDtl(order);
                        } else removeOrderDtl(order);
                    }
                    refreshView();
                    refreshStatusBar();

                    break;
                // Request from the three-unit screen. Every entry with the same goods id and
                // commonType is replaced by the returned one, which is appended at the end. If the
                // returned entry has no data, the old entry stays.
                case Common.REQUEST_PLACE_ORDER_THREE_UNIT:
                    showLoading();

                    if (billing != null && billing.haveData()) {
                        Iterator<Billing> it = billings.iterator();
                        while (it.hasNext()) {
                            Billing existing = it.next();
                            if (StringUtils.equals(existing.getGoodsId(), billing.getGoodsId()) && existing.getCommonType() == billing.getCommonType()) {
                                it.remove();
                            }
                        }

                        billings.add(billing);
                    }

                    refreshView();

                    dismissLoading();

                    break;
                // Request from the unit screen. It is merged in the same way as the three-unit
                // result: entries with the same goods id and commonType are replaced by the
                // returned one.
                case Common.REQUEST_PLACE_ORDER_UNIT:
                    showLoading();

                    if (billing != null && billing.haveData()) {
                        Iterator<Billing> it = billings.iterator();
                        while (it.hasNext()) {
                            Billing existing = it.next();
                            if (StringUtils.equals(existing.getGoodsId(), billing.getGoodsId()) && existing.getCommonType() == billing.getCommonType()) {
                                it.remove();
                            }
                        }

                        billings.add(billing);
                    }

                    refreshView();

                    dismissLoading();
                    break;
                // The scanned text is used as the goods code. loadGoodsList reads the entry's
                // commonType, so this path needs the "billing" extra to be present.
                case Common.SCANNIN_GREQUEST_CODE:
                    String msg = data.getStringExtra("result");
                    loadGoodsList(msg, billing);
                    break;
                // 72 is the request code that openCombinedPromotion uses. Its result is merged
                // like REQUEST_PLACE_ORDER, but without a gift.
                case 72:
                    final OrderDtlVo order1 = (OrderDtlVo) data.getSerializableExtra("order_dtl");
                    if (order1 != null && order1.getSaleQty() != null) {
                        if (order1.getSaleQty().doubleValue() != 0.0) {
                            Goods.SaleMode saleMode = (Goods.SaleMode) data.getSerializableExtra("saleMode");
                            if (saleMode != null) {
                                this.saleMode = saleMode;
                            }
                            setOrderDtl(order1);
                        } else {
                            removeOrderDtl(order1);
                        }
                    }
                    refreshView();
                    refreshStatusBar();

                    break;
            }
        } else if (status == Activity.RESULT_CANCELED && data != null) {

            // Only non-null headers replace the stored ones, so a screen can return just one of
            // them.
            OrderVo addOrderVo = (OrderVo) data.getSerializableExtra("add_order");
            OrderVo returnOrderVo = (OrderVo) data.getSerializableExtra("return_order");

            if (addOrderVo != null) {
                this.addOrderVo = addOrderVo;
            }

            if (returnOrderVo != null) {
                this.returnOrderVo = returnOrderVo;
            }
        }

        // Runs for every result code and requires the adapter to exist.
        adapter.notifyDataSetChanged();
    }

    /**
     * 设置商品的购物详细单
     *
     * @param order 该商品的开单明细
     */
    private void setOrderDtl(OrderDtlVo order) {

        // Matches by goods id and the commonType recorded when the edit screen opened.
        // sparePartsSales fills the small slot, and any other mode, including null, fills the big
        // slot.
        Billing billing = findBilling(order.getGoods());
        if (billing != null) {

            if (Goods.SaleMode.sparePartsSales.equals(saleMode)) {
                billing.setOrderDtlSmall(order);
            } else {
                billing.setOrderDtlBig(order);
            }
        } else {
            billing = new Billing();

            // A new entry takes the fragment's type as its commonType, not the recorded
            // commonType.
            billing.setCommonType(this.type);

            if (Goods.SaleMode.sparePartsSales.equals(saleMode)) {
                billing.setOrderDtlSmall(order);
            } else {
                billing.setOrderDtlBig(order);
            }

            billings.add(billing);
        }
        refreshView();
        refreshStatusBar();
    }

    /**
     * 设置赠品
     *
     * @param order 该商品赠品
     */
    private void setGift(OrderDtlVo order) {

        // Same slot rule as setOrderDtl, but saleMode is dereferenced here, so it must be
        // non-null. The entry created below gets no commonType set.
        Billing billing = findBilling(order.getGoods());
        if (billing != null) {
            if (saleMode.equals(Goods.SaleMode.sparePartsSales)) {
                billing.setGiftSmall(order);
            } else {
                billing.setGiftBig(order);
            }
        } else {
            billing = new Billing();
            if (saleMode.equals(Goods.SaleMode.sparePartsSales)) {
                billing.setGiftSmall(order);
            } else {
                billing.setGiftBig(order);
            }

            billings.add(billing);
        }

        refreshView();
        refreshStatusBar();
    }


    /**
     * 删除商品购物车中的商品
     */
    private void removeOrderDtl(OrderDtlVo order) {
        // removeOrderDtl on the Billing returns false when nothing is left, and only then is the
        // entry taken out of billings. The list itself is redrawn by the caller.
        Billing billing = findBilling(order.getGoods());

        if (billing != null) {
            if (!billing.removeOrderDtl()) {
                billings.remove(billing);
            }
        }
        refreshStatusBar();
    }


    /**
     * Clears the gift slot chosen by saleMode. The entry stays in billings even if it becomes
     * empty, and the caller refreshes the view.
     */
    private void removeGift(OrderDtlVo order) {
        Billing billing = findBilling(order.getGoods());
        if (billing != null) {
            if (saleMode.equals(Goods.SaleMode.sparePartsSales)) {
                billing.removeGiftSmall();
            } else {
                billing.removeGiftBig();
            }

        }
    }

    /**
     * 设置明细的数量、单价(取负值)和金额
     */
    private void setOrderDtlQty(OrderDtlVo orderDtl, String num, String price) {
        // The price text is negated by prefixing "-". With num "2" and price "3.5" the detail
        // holds quantity 2, price -3.5 and money -7.0.
        orderDtl.setSaleQty(NumberUtils.toBigDecimal(num));
        orderDtl.setSalePrice(NumberUtils.toBigDecimal("-" + price));
        orderDtl.setMoney(NumberUtils.multiply(orderDtl.getSalePrice(), orderDtl.getSaleQty()));
    }


    /**
     * 删除该条目的开单明细，没有剩余明细时从购物车中移除
     *
     * @param billing 要删除的条目
     */
    private void removeBillingItem(Billing billing) {
        // A null entry skips removal, but the list, the size listener and the totals are still
        // refreshed. The size listener must be registered.
        if (null != billing) {
            if (!billing.removeOrderDtl()) {
                billings.remove(billing);
            }
        }

        adapter.notifyDataSetChanged(billings);
        billingsSizeListener.getBillingsSize(billings);
        refreshStatusBar();
    }

    /**
     * 删除商品购物车中的商品
     *
     * @param goodsId 该商品goodsId
     */
    private void removeBillingByGoodsId(String goodsId) {
        // Removes only the first entry with this goods id, whatever its commonType. The break
        // right after list.remove keeps the fail-fast iterator from being advanced over the
        // changed list, which would throw ConcurrentModificationException.
        if (goodsId != null) {
            Iterator<Billing> iterator = billings.iterator();

            while (iterator.hasNext()) {
                Billing billing = iterator.next();
                if (StringUtils.equals(billing.getGoodsId(), goodsId)) {
                    billings.remove(billing);
                    break;
                }
            }
        }
    }

    /**
     * 按商品id查找记录
     *
     * @param goodsId 该商品的唯一标识
     * @return 找到的记录，没有则为null
     */
    private Record findRecord(String goodsId) {
        // A null or empty records list gives null. Otherwise the first record with an equal goods
        // id is returned.
        if (CollectionUtils.isNotEmpty(records)) {
            Iterator<Record> iterator = records.iterator();
            while (iterator.hasNext()) {
                Record record = iterator.next();
                if (StringUtils.equals(record.getGoodsId(), goodsId)) {
                    return record;
                }
            }
        }
        return null;
    }

    /**
     * 按商品id和当前开单类型查找购物车中的条目
     *
     * @param goodsId 该商品的唯一标识
     */

    private Billing findBilling(String goodsId) {
        // The commonType filter uses the value recorded by the last openEditActivity or
        // openCombinedPromotion call. With it, a sales entry and a return entry for the same goods
        // stay separate.
        Iterator<Billing> iterator = billings.iterator();
        while (iterator.hasNext()) {
            Billing billing = iterator.next();
            if (StringUtils.equals(billing.getGoodsId(), goodsId) && billing.getCommonType() == commonType) {
                return billing;
            }
        }
        return null;
    }

    private void openEditActivity(final Billing billing) {

        // The goods must be in goodsVos, because goodsVo is dereferenced below without a null
        // check.
        GoodsVo goodsVo = findGoods(billing.getGoodsId());
        OrderVo orderVo;

        // Only commonType 1 and 41 give a header. Any other value leaves orderVo null, and
        // orderVo.getType() below depends on a header being found.
        switch (billing.getCommonType()) {
            case 1:
                orderVo = addOrderVo;
                break;
            case 41:
                orderVo = returnOrderVo;
                break;
            default:
                orderVo = null;
                break;
        }
        Bundle bundle = new Bundle();
        // The return flag is sent only for type 2.
        if (type == 2) {
            bundle.putBoolean("is_billing_return", billingReturn);
        }
        if (orderGoodsQty1 != null && orderGoodsQty2 != null) {
            bundle.putSerializable("order_goods_qty1", orderGoodsQty1);
            bundle.putSerializable("order_goods_qty2", orderGoodsQty2);
        }
        bundle.putBoolean("is_truck_sale", truckSale);
        bundle.putBoolean("is_allow_negative_inventory", allowNegativeInventory);
        bundle.putBoolean("is_allow_sale_negative_inventory", allowSaleNegativeInventory);
        // customer must have been set through setCustomer before any entry is opened.
        bundle.putString("customer_id", customer.getId());
        bundle.putString("delivery_warehouse", customer.getDeliveryWarehouse());

        // Goods that do not say whether price changes are allowed are treated as allowing them.
        if (goodsVo.getEnablePriceChange() != null) {
            bundle.putBoolean("enable_price_change", goodsVo.getEnablePriceChange());
        } else {
            bundle.putBoolean("enable_price_change", true);
        }

        bundle.putSerializable("orderType", orderVo.getType());
        bundle.putSerializable("orderStatus", orderVo.getStatus());

        // Recorded so that findBilling and setOrderDtl attach the returned detail to an entry of
        // this kind.
        commonType = billing.getCommonType();

        Class<?> view = null;
        int requestCode = 0;

        // The first matching branch wins. Goods with an available period go to
        // AvailablePeriodActivity unless orderType is null or oweGoodsOrder, so they never reach
        // the sale-mode branches. That screen gets request code 59 and the discount string "100"
        // rather than the field.
        if (goodsVo.getAvailablePeriod() != null && orderType != null && !orderType.equals(Order.Type.oweGoodsOrder)) {
            bundle.putSerializable("billing", billing);
            bundle.putSerializable("goods", goodsVo);
            bundle.putString("discount", ObjectUtils.toString(100));
            view = AvailablePeriodActivity.class;
            requestCode = 59;

        } else if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
            bundle.putSerializable("goods", goodsVo);
            bundle.putSerializable("billing", billing);
            bundle.putString("discount", ObjectUtils.toString(discount));
            view = PlaceOrderThreeUnitActivity.class;
            requestCode = Common.REQUEST_PLACE_ORDER_THREE_UNIT;

        } else if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
            bundle.putSerializable("record", null);
            bundle.putSerializable("goods", goodsVo);
            bundle.putSerializable("billing", billing);
            bundle.putString("discount", ObjectUtils.toString(discount));
            view = PlaceOrderUnitActivity.class;
            requestCode = Common.REQUEST_PLACE_ORDER_UNIT;

        } else {

            // The gift slot sent depends on the goods' mode: sparePartsSales sends the small gift
            // and every other mode sends the big gift.
            if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {
                bundle.putSerializable("gift", billing.getGiftSmall());
            } else {
                bundle.putSerializable("gift", billing.getGiftBig());
            }

            // An existing small detail is preferred over a big one. For type 2 the goods' qty and
            // orderQty are copied onto it before it is sent. Only the big detail also gets the
            // current discount rate.
            if (billing.getOrderDtlSmall() != null) {
                if (type == 2) {
                    billing.getOrderDtlSmall().setQty(goodsVo.getQty());
                    billing.getOrderDtlSmall().setOrderQty(goodsVo.getOrderQty());
                }
                bundle.putSerializable("order_dtl", billing.getOrderDtlSmall());
            } else if (billing.getOrderDtlBig() != null) {
                if (type == 2) {
                    billing.getOrderDtlBig().setQty(goodsVo.getQty());
                    billing.getOrderDtlBig().setOrderQty(goodsVo.getOrderQty());
                }
                billing.getOrderDtlBig().setDiscountRate(discount);
                bundle.putSerializable("order_dtl", billing.getOrderDtlBig());
            } else {
                // With no stored detail, a fresh one is built from the goods, small for
                // sparePartsSales and big otherwise, carrying the current discount.
                OrderDtlVo orderDtlVo;
                if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {
                    orderDtlVo = OrderUtils.getOrderDtlSmall(goodsVo);
                } else {
                    orderDtlVo = OrderUtils.getOrderDtlBig(goodsVo);
                }
                orderDtlVo.setDiscountRate(discount);
                bundle.putSerializable("order_dtl", orderDtlVo);
            }

            // Stored here as well as sent, so that setOrderDtl and setGift use the same slot when
            // the result returns.
            saleMode = goodsVo.getSaleMode();
            bundle.putSerializable("saleMode", saleMode);
            bundle.putSerializable("goods", goodsVo);

            view = PlaceOrderActivity.class;
            requestCode = Common.REQUEST_PLACE_ORDER;
        }

        // The entry's commonType is passed along with the target screen, the bundle and the
        // request code.
        startActivityForResult(view, bundle, requestCode, billing.getCommonType());
    }

    /**
     * 套餐相关
     */
    private void openCombinedPromotion(final Billing billing) {

        GoodsVo goodsVo = findGoods(billing.getGoodsId());

        Bundle bundle = new Bundle();
        OrderDtlVo orderDtlVo;
        // Reuses the stored big detail. Otherwise a big detail is built from the goods with the
        // current discount.
        if (billing != null && billing.getOrderDtlBig() != null) {
            orderDtlVo = billing.getOrderDtlBig();
        } else {
            orderDtlVo = OrderUtils.getOrderDtlBig(goodsVo);
            orderDtlVo.setDiscountRate(discount);
        }

        // For a package-promotion detail whose goods have a non-zero qty, that qty is copied onto
        // the detail.
        if (orderDtlVo != null && StringUtils.isNotEmpty(orderDtlVo.getPackagePromotion()) && NumberUtils.isNotZero(goodsVo.getQty())) {
            orderDtlVo.setQty(goodsVo.getQty());
        }

        bundle.putSerializable("order_dtl", orderDtlVo);
        bundle.putBoolean("is_truck_sale", truckSale);
        // The header type is sent only for commonType 1 and 41. For other values no "orderType"
        // extra is added.
        switch (billing.getCommonType()) {
            case 1:
                bundle.putSerializable("orderType", addOrderVo.getType());
                break;
            case 41:
                bundle.putSerializable("orderType", returnOrderVo.getType());
                break;
        }

        // Recorded for the same reason as in openEditActivity: the result for request 72 is merged
        // through setOrderDtl and findBilling.
        commonType = billing.getCommonType();

        bundle.putBoolean("is_allow_negative_inventory", allowNegativeInventory);
        bundle.putBoolean("is_allow_sale_negative_inventory", allowSaleNegativeInventory);
        bundle.putString("delivery_warehouse", customer.getDeliveryWarehouse());
        startActivityForResult(CombinedPromotionGoodsActivity.class, bundle, 72, billing.getCommonType());
    }

    /**
     * 查找出该goodsId下的商品goodsVo
     *
     * @param goodsId 唯一标识
     * @return goodsVo 该商品的信息
     */
    private GoodsVo findGoods(String goodsId) {
        // Linear search by id. goodsVos must be non-null, and the method returns null when no
        // goods matches.
        Iterator<GoodsVo> iterator = goodsVos.iterator();
        while (iterator.hasNext()) {
            GoodsVo goodsVo = iterator.next();
            if (StringUtils.equals(goodsVo.getId(), goodsId)) {
                return goodsVo;
            }
        }
        return null;
    }

    private void initAdapter() {
        // The adapter is built over the billings list itself. convert fills one row, and bindPrice
        // then adjusts quantities, price and colours.
        adapter = new CommonAdapter<Billing>(getActivity(), billings, R.layout.item_cart_new) {

            @Override
            public void convert(final int position, ViewHolder holder, final Billing billing) {
                if (billing != null) {

                    // Rows with a detail show their gift line, quantity text, sale price and money
                    // on the selected background. Rows without one show the list price, zero money
                    // and the gift background.
                    if (billing.haveOrderDtl()) {

                        if (billing.haveGift()) {
                            holder.setVisibility(R.id.layout_gift, View.VISIBLE);
                            holder.setText(R.id.txt_gift, billing.getGiftNumText());
                        } else {
                            holder.setVisibility(R.id.layout_gift, View.GONE);
                        }

                        holder.setText(R.id.txt_bind_num, billing.getOrderDtlNumText());
                        // Quantity text colour by commonType: 1 is gray and 41 uses the delete
                        // colour. Other values keep the colour the view already has.
                        switch (billing.getCommonType()) {
                            case 1:
                                holder.newSetTextColor(R.id.txt_bind_num, R.color.gray_text);
                                break;
                            case 41:
                                holder.newSetTextColor(R.id.txt_bind_num, R.color.delete_back);
                                break;
                        }

                        holder.setText(R.id.txt_price, billing.getSalePrice(getActivity()));
                        holder.setText(R.id.txt_money, NumberFormatUtils.formatToGroupDecimal(billing.getMoney()));

                        holder.setBackground(R.id.layout_item, R.color.selected_order);
                    } else {
                        holder.setPrice(R.id.txt_price, billing.getPrice());
                        holder.append(R.id.txt_price, getString(R.string.yuan));
                        if (StringUtils.isNotEmpty(billing.getUnit())) {
                            holder.append(R.id.txt_price, "/" + billing.getUnit());
                        }

                        holder.setVisibility(R.id.layout_gift, View.VISIBLE);
                        holder.setText(R.id.txt_gift, billing.getGiftNumText());

                        holder.setText(R.id.txt_bind_num, "0");
                        holder.setText(R.id.txt_bind_num, billing.getOrderDtlNumText());

                        switch (billing.getCommonType()) {
                            case 1:
                                holder.newSetTextColor(R.id.txt_bind_num, R.color.gray_text);
                                break;
                            case 41:
                                holder.newSetTextColor(R.id.txt_bind_num, R.color.delete_back);
                                break;
                        }
                        holder.setBackground(R.id.layout_item, R.color.gift_order);
                        holder.setText(R.id.txt_money, new BigDecimal(0));
                    }

                    holder.setText(R.id.txt_goods_name, billing.getGoodsName());

                    switch (billing.getCommonType()) {
                        case 1:
                            holder.newSetTextColor(R.id.txt_goods_name, R.color.gray_text);
                            break;
                        case 41:
                            holder.newSetTextColor(R.id.txt_goods_name, R.color.delete_back);
                            break;
                    }

                    String code;
                    // The barcode is preferred over the goods code. When a spec also exists a
                    // slash is added, so code "A1" with spec "500g" shows "A1/" and "500g" side by
                    // side.
                    if (StringUtils.isNotEmpty(billing.getBarcode())) {
                        code = billing.getBarcode();
                    } else {
                        code = billing.getCode();
                    }

                    if (StringUtils.isNotEmpty(code) && StringUtils.isNotEmpty(billing.getSpec())) {
                        code = StringUtils.isEmpty(code) ? "" : code + "/";

                        holder.setText(R.id.txt_barcode, code);
                    } else {
                        code = StringUtils.isEmpty(code) ? "" : code;
                        holder.setText(R.id.txt_barcode, code);
                    }

                    String spec = StringUtils.isEmpty(billing.getSpec()) ? "" : billing.getSpec();
                    holder.setText(R.id.txt_spec, spec);

                    // The quantity label depends on commonType: 1 and 41 each get their own text
                    // and colour, and 63 changes the price label instead.
                    if (billing.getCommonType() == 1) {
                        holder.setText(R.id.tv_bind_num, R.string.bind_num_colon2);
                        holder.newSetTextColor(R.id.tv_bind_num, R.color.gray_text);
                    }
                    if (billing.getCommonType() == 41) {
                        holder.setText(R.id.tv_bind_num, R.string.return_num);
                        holder.newSetTextColor(R.id.tv_bind_num, R.color.delete_back);
                    }
                    if (billing.getCommonType() == 63) {
                        holder.setText(R.id.tv_price, R.string.allowance_price_colon);
                    }
                    // Every row's goods must be in goodsVos, because goodsVo is dereferenced
                    // below.
                    GoodsVo goodsVo = findGoods(billing.getGoodsId());
                    BigDecimal salePrice = BigDecimal.ZERO;
                    String unit = null;

                    // With priceType 22, entireSales shows the whole-unit price and unit and every
                    // other mode shows the piece price and unit. Otherwise sparePartsSales shows
                    // the piece values and every other mode shows the whole-unit values. A null
                    // mode uses the piece price, with the whole unit when the goods has a package
                    // promotion.
                    if (goodsVo.getSaleMode() != null) {
                        if (priceType == 22) {
                            salePrice = goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales) ? goodsVo.getLuPrice() : goodsVo.getPrice();
                            unit = goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales) ? goodsVo.getLuUnit() : goodsVo.getUnit();
                        } else {
                            salePrice = goodsVo.getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? goodsVo.getPrice() : goodsVo.getLuPrice();
                            unit = goodsVo.getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? goodsVo.getUnit() : goodsVo.getLuUnit();
                        }
                    } else {
                        salePrice = goodsVo.getPrice();
                        unit = StringUtils.isEmpty(goodsVo.getPackagePromotion()) ? goodsVo.getUnit() : goodsVo.getLuUnit();
                    }

                    // The price passes through applyDiscount, and having a package promotion is
                    // passed as showQty.
                    bindPrice(holder, billing.getGoodsId(), applyDiscount(salePrice), unit, StringUtils.isNotEmpty(goodsVo.getPackagePromotion()), billing);
                    // Tapping the quantity area first copies the goods' stock qty, for type 2,
                    // into the detail of the unit that matches the sale mode. It then opens the
                    // keyboard for that mode: three units, big and small, or a single count. The
                    // sale mode must be non-null here.
                    holder.getView(R.id.layout_num).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            final GoodsVo goodsVo = findGoods(billing.getGoodsId());
                            if (goodsVo != null) {
                                if (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                    if (type == 2 && billing.getOrderDtlCenter() != null) {
                                        billing.getOrderDtlCenter().setQty(goodsVo.getQty());
                                    }
                                } else if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                    if (type == 2 && billing.getOrderDtlBig() != null) {
                                        billing.getOrderDtlBig().setQty(goodsVo.getQty());
                                    }
                                } else {
                                    if (type == 2 && billing.getOrderDtlSmall() != null) {
                                        billing.getOrderDtlSmall().setQty(goodsVo.getQty());
                                    }
                                }

                                if (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                    showThreeKeyboard(billing, goodsVo);
                                } else if (goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                                    showDoubleKeyboard(billing, goodsVo);
                                } else {
                                    showNumverKeyboard(billing, goodsVo);
                                }
                            }

                        }
                    });
                }
            }

            private void bindPrice(ViewHolder holder, String goodsId, BigDecimal salePrice, String unit, boolean showQty, Billing billing) {

                // The gift text is built from the big, center and small gifts in that order. The
                // first one that exists replaces the text and the later ones are appended.
                if (billing.haveGift()) {
                    holder.setVisibility(R.id.layout_gift2, View.VISIBLE);
                    holder.setText(R.id.txt_gift2, "");

                    if (billing.getGiftBig() != null) {
                        String numText = OrderUtils.getNumText(billing.getGiftBig());
                        holder.setText(R.id.txt_gift2, numText);
                    }
                    if (billing.getGiftCenter() != null) {
                        String numText = OrderUtils.getNumText(billing.getGiftCenter());
                        holder.append(R.id.txt_gift2, numText);
                    }
                    if (billing.getGiftSmall() != null) {
                        String numText = OrderUtils.getNumText(billing.getGiftSmall());
                        holder.append(R.id.txt_gift2, numText);
                    }
                } else {
                    holder.setVisibility(R.id.layout_gift2, View.GONE);
                }

                // Rows with a detail show the discounted sale price and the quantity view of each
                // unit that exists. Views for units without a detail are hidden.
                if (billing.haveOrderDtl()) {
                    holder.setText(R.id.txt_price, billing.getSalePrice(getActivity(), discount, showQty));
                    if (billing.getOrderDtlSmall() != null) {
                        holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
                        String numText = OrderUtils.getNumText(billing.getOrderDtlSmall());
                        holder.setText(R.id.txt_num_small, numText);
                        holder.setTextColor(R.id.txt_num_small, getResources().getColor(R.color.num_text));
                    }
                    if (billing.getOrderDtlCenter() != null) {
                        holder.setVisibility(R.id.txt_num_center, View.VISIBLE);
                        String numText = OrderUtils.getNumText(billing.getOrderDtlCenter());
                        holder.setText(R.id.txt_num_center, numText);
                        holder.setTextColor(R.id.txt_num_center, getResources().getColor(R.color.num_text));
                    }
                    if (billing.getOrderDtlBig() != null) {
                        holder.setVisibility(R.id.txt_num_big, View.VISIBLE);

                        // When a big detail sits with a center or small detail, the second gift
                        // line is hidden. A missing center or small detail hides its own quantity
                        // view.
                        if (billing.getOrderDtlCenter() != null) {
                            holder.setVisibility(R.id.layout_gift2, View.GONE);
                        } else {
                            holder.setVisibility(R.id.txt_num_center, View.GONE);
                        }

                        if (billing.getOrderDtlSmall() != null) {
                            holder.setVisibility(R.id.layout_gift2, View.GONE);
                        } else {
                            holder.setVisibility(R.id.txt_num_small, View.GONE);
                        }

                        String numText = OrderUtils.getNumText(billing.getOrderDtlBig());
                        holder.setText(R.id.txt_num_big, numText);
                    } else if (billing.getOrderDtlCenter() != null) {
                        holder.setVisibility(R.id.txt_num_center, View.VISIBLE);
                        if (billing.getOrderDtlBig() != null) {
                            holder.setVisibility(R.id.layout_gift2, View.GONE);
                        } else {
                            holder.setVisibility(R.id.txt_num_big, View.GONE);
                        }
                        if (billing.getOrderDtlSmall() != null) {
                            holder.setVisibility(R.id.layout_gift2, View.GONE);
                        } else {
                            holder.setVisibility(R.id.txt_num_small, View.GONE);
                        }
                        String numText = OrderUtils.getNumText(billing.getOrderDtlCenter());
                        holder.setText(R.id.txt_num_center, numText);
                    } else {
                        holder.setVisibility(R.id.txt_num_big, View.GONE);
                        holder.setVisibility(R.id.txt_num_center, View.GONE);
                    }
                } else {
                    // Rows without a detail show "0" in the small view unless a gift is present,
                    // and hide the other two unit views.
                    if (billing.haveGift()) {
                        holder.setVisibility(R.id.txt_num_small, View.GONE);
                    } else {
                        holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
                    }

                    holder.setVisibility(R.id.txt_num_center, View.GONE);
                    holder.setVisibility(R.id.txt_num_big, View.GONE);
                    holder.setText(R.id.txt_num_small, "0");
                    holder.setTextColor(R.id.txt_num_small, getResources().getColor(R.color.common_gray_text));

                    // Package-promotion goods show the discounted price plainly in gray under the
                    // price label. Other goods show it underlined in the report colour through
                    // formatPriceText.
                    if (showQty) {
                        String price = NumberFormatUtils.formatToSmartGroupThousandDecimal(salePrice, FieldLengthLimit.UNIT_PRICE_SCALE) + getString(R.string.yuan);
                        if (StringUtils.isNotEmpty(unit)) {
                            price += "/" + unit;
                        }
                        holder.setText(R.id.txt_price, price);
                        holder.setText(R.id.tv_price, R.string.price_colon);
                        holder.setTextColor(R.id.tv_price, getResources().getColor(R.color.common_gray_text));
                        holder.setTextColor(R.id.txt_price, getResources().getColor(R.color.common_gray_text));
                    } else {
                        holder.setText(R.id.txt_price, formatPriceText(salePrice, unit));
                        holder.setTextColor(R.id.tv_price, getResources().getColor(R.color.report_num02));
                        holder.setTextColor(R.id.txt_price, getResources().getColor(R.color.report_num02));
                    }
                }

                // Runs last so that the background and commonType colours override what the
                // earlier steps set.
                bindBackground(holder, billing);
                bindTextColor(holder, billing);
            }


            /**
             * 根据不同类型的开单类型切换不同的背景颜色
             */
            private void bindBackground(ViewHolder holder, Billing billing) {

                // The first matching rule sets the background: any detail gives the selected
                // colour, a gift or commonType 41 gives the gift colour, and everything else gets
                // the selector drawable.
                if (billing.haveOrderDtl()) {
                    holder.setBackground(R.id.layout_item, R.color.selected_order);
                } else if (billing.haveGift() || billing.getCommonType() == 41) {
                    holder.setBackground(R.id.layout_item, R.color.gift_order);
                } else {
                    holder.setBackground(R.id.layout_item, R.drawable.item_order_selector);
                }
            }

            /**
             * 根据不同类型的开单类型切换不同的字体颜色
             */
            private void bindTextColor(ViewHolder holder, Billing billing) {

                // Only commonType 41 is recoloured here. Other rows keep the colours set in
                // convert.
                switch (billing.getCommonType()) {
                    case 41:
                        holder.newSetTextColor(R.id.txt_goods_name, R.color.delete_back);
                        holder.newSetTextColor(R.id.txt_bind_num, R.color.delete_back);
                        holder.newSetTextColor(R.id.tv_bind_num, R.color.delete_back);
                        break;
                }
            }

            // Builds the formatted price at the unit-price scale, followed by the yuan string and
            // "/unit" when a unit exists, and underlines the whole text through Html.fromHtml.
            private Spanned formatPriceText(BigDecimal salePrice, String unit) {
                StringBuilder builder = new StringBuilder(NumberFormatUtils.formatToSmartGroupThousandDecimal(salePrice, FieldLengthLimit.UNIT_PRICE_SCALE));

                builder.append(getString(R.string.yuan));
                if (StringUtils.isNotEmpty(unit)) {
                    builder.append("/").append(unit);
                }

                return Html.fromHtml("<u>" + builder.toString() + "</u>");
            }
        };
    }

    /**
     * 按折扣率计算折后价格
     *
     * @param price 没有折扣的价格
     * @return 折扣之后的价格
     */
    private BigDecimal applyDiscount(BigDecimal price) {
        // compareTo == 1 means the discount is above zero. Dividing by 100 always terminates, so
        // divide without a rounding mode cannot throw, but price must be non-null whenever the
        // discount is positive.
        if (discount != null && discount.compareTo(new BigDecimal(0)) == 1) {
            price = price.multiply(discount).divide(new BigDecimal(100));
        }
        return price;
    }

    /**
     * 显示大、小两个单位的数字键盘
     */
    private void showDoubleKeyboard(final Billing billing, final GoodsVo goodsVo) {

        // The inline keyboard is used only when the entry has neither an available detail nor an
        // available gift. Otherwise the full edit screen opens.
        if (!billing.haveAvailableOrderDtl() && !billing.haveAvailableGift()) {

            // Stored details are reused so edits write back into them. Otherwise new ones are
            // built from the goods.
            final OrderDtlVo bigDtl;
            if (billing.getOrderDtlBig() != null) {
                bigDtl = billing.getOrderDtlBig();
            } else {
                bigDtl = OrderUtils.getOrderDtlBig(goodsVo);
            }

            final OrderDtlVo smallDtl;
            if (billing.getOrderDtlSmall() != null) {
                smallDtl = billing.getOrderDtlSmall();
            } else {
                smallDtl = OrderUtils.getOrderDtlSmall(goodsVo);
            }

            keyboardManager.showDoubleKeyboard(truckSale, goodsVo.getId(), null, customer.getDeliveryWarehouse(), goodsVo.getLuQty(),
                    bigDtl, smallDtl, new DoubleKeyboardFragment.Callback() {
                @Override
                public boolean callback(String bigNum, String smallNum, String saleableQty) {
                    OrderVo orderVo;

                    // Header by commonType: 41 uses returnOrderVo, and 1 or any other value uses
                    // addOrderVo.
                    switch (billing.getCommonType()) {
                        case 1:
                            orderVo = addOrderVo;
                            break;
                        case 41:
                            orderVo = returnOrderVo;
                            break;
                        default:
                            orderVo = addOrderVo;
                            break;
                    }

                    // Thousands separators are stripped before parsing, so "1,250" becomes "1250".
                    if (StringUtils.isNotEmpty(saleableQty)) {
                        saleableQty = saleableQty.replace(",", "");
                    }

                    // If both fields are empty, nothing changes and the callback still returns
                    // true.
                    if (StringUtils.isNotEmpty(bigNum) || StringUtils.isNotEmpty(smallNum)) {

                        // Zero in both units removes the entry's detail, and the entry as well if
                        // nothing is left.
                        if (!NumberUtils.isNotZero(bigNum) && !NumberUtils.isNotZero(smallNum)) {
                            removeBillingItem(billing);
                        } else {

                            // Except for commonType 41, a non-zero quantity in a unit whose detail
                            // has no price is rejected with a toast, and false is returned before
                            // anything is saved.
                            if (billing.getCommonType() != 41) {

                                if (NumberUtils.isNotZero(bigNum) && !NumberUtils.isNotZero(bigDtl.getSalePrice())) {
                                    ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goodsVo.getName()) + "”" + getString(R.string.dialog_lu_price_zero));
                                    return false;
                                }

                                if (NumberUtils.isNotZero(smallNum) && !NumberUtils.isNotZero(smallDtl.getSalePrice())) {
                                    ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goodsVo.getName()) + "”" + getString(R.string.dialog_price_zero));
                                    return false;
                                }
                            }

                            // Number of small units in one big unit. Zero or missing becomes 1 so
                            // divideAndRemainder cannot divide by zero.
                            BigDecimal luQty = OrderUtils.getOrderDtlSmall(goodsVo).getLuQty();          //得到小单位与大单位的转换关系

                            if (!NumberUtils.isNotZero(luQty)) {
                                luQty = BigDecimal.ONE;
                            }

                            // Carries whole big units out of the small count. With luQty 12,
                            // bigNum "1" and smallNum "30", 30 splits into 2 remainder 6, giving
                            // bigNum "3" and smallNum "6".
                            if (goodsQuantityChange && NumberUtils.isNotZero(smallNum)) { // 按换算关系把小单位数量折算成大单位
                                BigDecimal[] splitQty = NumberUtils.toBigDecimal(smallNum).divideAndRemainder(luQty);

                                bigNum = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(bigNum), splitQty[0]));
                                smallNum = ObjectUtils.toString(splitQty[1]);
                            }

                            // For a return header both quantities are stored negated, and no stock
                            // limits are checked.
                            if (BooleanUtils.isTrue(orderVo.getIsReturn())) {   //表示是退货开单
                                saveDoubleQty(NumberUtils.toMinusBigDecimal(bigNum), NumberUtils.toMinusBigDecimal(smallNum));
                            } else {
                                // inputQty is the raw sum of both fields, while qty is the total
                                // in small units. With luQty 12, big 2 and small 5, inputQty is 7
                                // and qty is 29.
                                BigDecimal bigQty = NumberUtils.toBigDecimal(bigNum);
                                BigDecimal smallQty = NumberUtils.toBigDecimal(smallNum);
                                BigDecimal saleableQtyDecimal = NumberUtils.toBigDecimal(saleableQty);
                                BigDecimal inputQty = NumberUtils.add(bigQty, smallQty);

                                BigDecimal saleAmount = OrderUtils.getOrderDtlSmall(goodsVo).getQty();
                                double qty = NumberUtils.add(NumberUtils.multiply(bigQty, luQty), smallQty).doubleValue();
                                double saleAmountDouble = NumberUtils.toDouble(saleAmount);
                                double saleableQtyDouble = NumberUtils.toDouble(saleableQtyDecimal);

                                if (luQty == null || luQty.compareTo(BigDecimal.ZERO) == 0) {
                                    BigDecimal defaultLuQty = BigDecimal.ONE;
                                }

                                // oweGoodsOrder skips every stock check. Otherwise truck sales are
                                // limited by the goods qty unless negative inventory is allowed,
                                // and other sales by the keyboard's saleable quantity unless
                                // selling past it is allowed and one was supplied.
                                if (!orderVo.getType().equals(Order.Type.oweGoodsOrder)) {
                                    if (StringUtils.isNotEmpty(saleableQty) && !truckSale && !allowSaleNegativeInventory
                                            && NumberUtils.toDouble(inputQty) > NumberUtils.toDouble(saleableQtyDecimal)) {
                                        ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                        return false;
                                    }

                                    if (truckSale && !allowNegativeInventory && NumberUtils.toDouble(inputQty) > NumberUtils.toDouble(saleAmount)) {
                                        ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                        return false;
                                    }
                                }

                                // When editing an order, the quantity already on it is added to
                                // both limits. A stock of 10 with orderQty 4 allows up to 14 in
                                // small units.
                                if (isUpdate) {  //表示的是修改订单的开单
                                    saleAmountDouble += NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(goodsVo).getOrderQty());
                                    saleableQtyDouble += NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(goodsVo).getOrderQty());
                                }

                                // Second round of the same checks, this time with qty in small
                                // units against the limits after the order quantity was added.
                                if (!orderVo.getType().equals(Order.Type.oweGoodsOrder)) { //非欠货订单
                                    if (truckSale && !allowNegativeInventory && (qty > saleAmountDouble)) {
                                        ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                        return false;
                                    }

                                    if (StringUtils.isNotEmpty(saleableQty) && !truckSale && !allowSaleNegativeInventory && (qty > saleableQtyDouble)) {
                                        ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                        return false;
                                    }
                                }

                                // Non-return quantities are stored as entered, without negation.
                                saveDoubleQty(bigQty, smallQty);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                    return true;
                }

                /**
                 * 保存大、小单位的数量
                 */
                private void saveDoubleQty(BigDecimal bigQty, BigDecimal smallQty) {
                    // A non-zero quantity is written with the current discount into its detail.
                    // Zero clears that slot. An entry left without detail or gift is taken out of
                    // billings, otherwise it is added and the totals refresh.
                    if (NumberUtils.isNotZero(bigQty)) {
                        bigDtl.setSaleQty(bigQty);
                        bigDtl.setDiscountRate(discount);
                        billing.setOrderDtlBig(bigDtl);
                    } else {
                        billing.removeOrderDtlBig();
                    }

                    if (NumberUtils.isNotZero(smallQty)) {
                        smallDtl.setSaleQty(smallQty);
                        smallDtl.setDiscountRate(discount);
                        billing.setOrderDtlSmall(smallDtl);
                    } else {
                        billing.removeOrderDtlSmall();
                    }

                    if (!billing.haveOrderDtl() && !billing.haveGift()) {
                        removeBilling(billing);
                    } else {
                        addBilling(billing);
                    }
                }
            });
        } else {
            openEditActivity(billing);
        }
    }

    /**
     * 显示smallQty数量单位的数字键盘
     */
    private void showNumverKeyboard(final Billing billing, final GoodsVo goodsVo) {

        if (!billing.haveAvailableOrderDtl() && !billing.haveAvailableGift()) {

            BigDecimal saleQty = BigDecimal.ZERO;
            String unit = null;

            // entireSales goods edit the big quantity with the whole unit, and all other modes
            // edit the small quantity with the piece unit.
            if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                saleQty = billing.getBigSaleQty();
                unit = billing.getLuUnit();
            } else {
                saleQty = billing.getSmallSaleQty();
                unit = billing.getUnit();
            }

            // The second callback value, money, is treated as a quantity limit: its commas are
            // stripped and it is compared with the entered count.
            keyboardManager.show(truckSale, saleQty, unit, goodsVo.getId(), null, customer.getDeliveryWarehouse(), new NumberKeyboardFragment.Callback() {
                @Override
                public boolean callback(String num, String money) {
                    OrderVo orderVo;

                    switch (billing.getCommonType()) {
                        case 1:
                            orderVo = addOrderVo;
                            break;
                        case 41:
                            orderVo = returnOrderVo;
                            break;
                        default:
                            orderVo = addOrderVo;
                            break;
                    }

                    if (StringUtils.isNotEmpty(money)) {
                        money = money.replace(",", "");
                    }

                    // An empty num leaves the entry as it is and still returns true.
                    if (StringUtils.isNotEmpty(num)) {
                        if (NumberUtils.isNotZero(num)) {
                            // Except for commonType 41, only an entireSales goods with a priced
                            // big detail or a sparePartsSales goods with a priced small detail
                            // passes. Any other case shows the zero-price toast and returns false
                            // without saving.
                            if (billing.getCommonType() != 41) {
                                if (!(Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode()) && billing != null && billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getSalePrice()))
                                        && !(Goods.SaleMode.sparePartsSales.equals(goodsVo.getSaleMode()) && billing != null && billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getSalePrice()))) {
                                    ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goodsVo.getName()) + "”" + getString(R.string.dialog_goods_price_zero));
                                    return false;
                                }
                            }

                            // The truck limit is the entry's qty, or the goods qty for
                            // package-promotion goods that have a non-zero qty.
                            double num2 = NumberUtils.toDouble(num);
                            double qty = NumberUtils.toDouble(billing.getQty());

                            if (goodsVo != null && StringUtils.isNotEmpty(goodsVo.getPackagePromotion()) && NumberUtils.isNotZero(goodsVo.getQty())) {
                                qty = NumberUtils.toDouble(goodsVo.getQty());
                            }

                            // A return header stores the count negated, so "3" becomes -3, with no
                            // stock checks.
                            if (BooleanUtils.isTrue(orderVo.getIsReturn())) {     //表示为退单的开单

                                if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                    billing.setBigSaleQty(TypeUtils.toBigDecimal(-num2));
                                } else {
                                    billing.setSmallSaleQty(TypeUtils.toBigDecimal(-num2));
                                }

                            } else {

                                double newnum;
                                // When editing an order, the order quantity raises both the truck
                                // limit and newnum. With money "8" and an order quantity of 2,
                                // newnum is 10.
                                if (isUpdate) {  //表示为修改订单的开单

                                    if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                        qty = NumberUtils.toDouble(OrderUtils.getOrderDtlBig(goodsVo).getOrderQty()) + qty;
                                        newnum = NumberUtils.toDouble(money) + NumberUtils.toDouble(OrderUtils.getOrderDtlBig(goodsVo).getOrderQty());
                                    } else {
                                        qty = NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(goodsVo).getOrderQty()) + qty;
                                        newnum = NumberUtils.toDouble(money) + NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(goodsVo).getOrderQty());
                                    }
                                } else {
                                    newnum = NumberUtils.toDouble(money);
                                }

                                // oweGoodsOrder skips these checks. The saleable checks apply only
                                // when money is non-empty and the sale is not a truck sale.
                                if (!orderVo.getType().equals(Order.Type.oweGoodsOrder)) {
                                    if (StringUtils.isNotEmpty(money) && !truckSale && !allowSaleNegativeInventory && (num2 > NumberUtils.toDouble(money))) {
                                        ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                        return false;
                                    }

                                    if (truckSale && !allowNegativeInventory && num2 > qty) {
                                        ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                        return false;
                                    }

                                    if (StringUtils.isNotEmpty(money) && !truckSale && !allowSaleNegativeInventory && (num2 > newnum)) {
                                        ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                        return false;
                                    }
                                }

                                if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                    billing.setBigSaleQty(NumberUtils.toBigDecimal(num));
                                } else {
                                    billing.setSmallSaleQty(NumberUtils.toBigDecimal(num));
                                }
                            }

                            // Adds the entry if it is missing and refreshes the list and the
                            // totals. A zero count removes the detail through removeBillingItem.
                            addBilling(billing);
                        } else {
                            removeBillingItem(billing);
                        }

                        adapter.notifyDataSetChanged();
                    }
                    return true;
                }
            });
        } else {
            openEditActivity(billing);
        }
    }

    /**
     * 显示大、中、小三个单位的数字键盘
     */
    private void showThreeKeyboard(final Billing billing, final GoodsVo goodsVo) {

        // As with the other keyboards, entries with an available detail or gift open the full edit
        // screen instead.
        if (!billing.haveAvailableOrderDtl() && !billing.haveAvailableGift()) {

            final OrderDtlVo bigDtl;
            if (billing.getOrderDtlBig() != null) {
                bigDtl = billing.getOrderDtlBig();
            } else {
                bigDtl = OrderUtils.getOrderDtlBig(goodsVo);
            }

            final OrderDtlVo centerDtl;
            if (billing.getOrderDtlCenter() != null) {
                centerDtl = billing.getOrderDtlCenter();
            } else {
                centerDtl = OrderUtils.getOrderDtlCenter(goodsVo);
            }

            final OrderDtlVo smallDtl;
            if (billing.getOrderDtlSmall() != null) {
                smallDtl = billing.getOrderDtlSmall();
            } else {
                smallDtl = OrderUtils.getOrderDtlSmall(goodsVo);
            }

            keyboardManager.showThreeKeyboard(truckSale, goodsVo.getId(), null, customer.getDeliveryWarehouse(),
                    goodsVo.getLuQty(), goodsVo.getMidQty(), bigDtl, centerDtl, smallDtl, new ThreeKeyboardFragment.Callback() {
                @Override
                public boolean callback(String num1, String num2, String num3, String saleableQty) {

                    // Thousands separators are stripped from the saleable quantity before it is
                    // compared.
                    if (StringUtils.isNotEmpty(saleableQty)) {
                        saleableQty = saleableQty.replace(",", "");
                    }

                    if (StringUtils.isNotEmpty(num1) || StringUtils.isNotEmpty(num2) || StringUtils.isNotEmpty(num3)) {

                        // Zero in all three units removes the entry's detail, and the entry too if
                        // nothing remains.
                        if (!NumberUtils.isNotZero(num1) && !NumberUtils.isNotZero(num2) && !NumberUtils.isNotZero(num3)) {
                            removeBillingItem(billing);
                        } else {

                            // Except for commonType 41, a non-zero quantity in any unit whose
                            // detail has no price is rejected before saving.
                            if (billing.getCommonType() != 41) {

                                if (NumberUtils.isNotZero(num1) && !NumberUtils.isNotZero(bigDtl.getSalePrice())) {
                                    ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goodsVo.getName()) + "”" + getString(R.string.dialog_lu_price_zero));
                                    return false;
                                }

                                if (NumberUtils.isNotZero(num2) && !NumberUtils.isNotZero(centerDtl.getSalePrice())) {
                                    ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goodsVo.getName()) + "”" + getString(R.string.dialog_center_price_zero));
                                    return false;
                                }

                                if (NumberUtils.isNotZero(num3) && !NumberUtils.isNotZero(smallDtl.getSalePrice())) {
                                    ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goodsVo.getName()) + "”" + getString(R.string.dialog_price_zero));
                                    return false;
                                }
                            }

                            // Number of small units per big unit and per center unit. Zero or
                            // missing becomes 1 so the splits below cannot divide by zero.
                            BigDecimal smallLuQty = OrderUtils.getOrderDtlSmall(goodsVo).getLuQty();          //得到小单位与大单位的转换关系
                            BigDecimal smallMidQty = OrderUtils.getOrderDtlSmall(goodsVo).getMidQty();         //得到小单位与中单位的转换关系

                            if (!NumberUtils.isNotZero(smallLuQty)) {
                                smallLuQty = BigDecimal.ONE;
                            }

                            if (!NumberUtils.isNotZero(smallMidQty)) {
                                smallMidQty = BigDecimal.ONE;
                            }

                            // Everything is converted to small units and split again. With luQty
                            // 24, midQty 6 and 1/2/15 entered, the total is 51, which becomes 2
                            // big, 0 center and 3 small.
                            if (goodsQuantityChange && NumberUtils.isNotZero(num3)) { // 按换算关系重新拆分三个单位的数量
                                BigDecimal totalBigDecimal = BigDecimal.ZERO;

                                if (NumberUtils.isNotZero(num1)) {
                                    totalBigDecimal = NumberUtils.multiply(NumberUtils.toBigDecimal(num1), smallLuQty);
                                }

                                if (NumberUtils.isNotZero(num2)) {
                                    totalBigDecimal = NumberUtils.add(totalBigDecimal, NumberUtils.multiply(NumberUtils.toBigDecimal(num2), smallMidQty));
                                }

                                if (NumberUtils.isNotZero(num3)) {
                                    totalBigDecimal = NumberUtils.add(totalBigDecimal, NumberUtils.toBigDecimal(num3));
                                }

                                BigDecimal[] saleQty1 = totalBigDecimal.divideAndRemainder(smallLuQty);
                                BigDecimal[] saleQty2 = saleQty1[1].divideAndRemainder(smallMidQty);

                                num1 = ObjectUtils.toString(saleQty1[0]);
                                num2 = ObjectUtils.toString(saleQty2[0]);
                                num3 = ObjectUtils.toString(saleQty2[1]);
                            }

                            boolean isReturn = false;

                            // The return decision comes from commonType: 1 is not a return and 41
                            // is. Any other value counts as a return only when the fragment's type
                            // is 41.
                            switch (billing.getCommonType()) {
                                case 1:
                                    isReturn = false;
                                    break;
                                case 41:
                                    isReturn = true;
                                    break;
                                default:
                                    isReturn = type == 41;
                                    break;
                            }


                            if (BooleanUtils.isTrue(isReturn)) {   //表示是退货开单
                                // Return quantities are stored negated without stock checks.
                                BigDecimal bigOldQty = NumberUtils.toMinusBigDecimal(num1);                            //大单位设置的数量
                                BigDecimal centerOldQty = NumberUtils.toMinusBigDecimal(num2);                         //中单位设置的数量
                                BigDecimal smallOldQty = NumberUtils.toMinusBigDecimal(num3);                          //小单位设置的数量

                                saveThreeQty(bigOldQty, centerOldQty, smallOldQty);

                            } else {  //表示不是退货开单
                                BigDecimal bigOldQty = NumberUtils.toBigDecimal(num1);                            //大单位设置的数量
                                BigDecimal centerOldQty = NumberUtils.toBigDecimal(num2);                         //中单位设置的数量
                                BigDecimal smallOldQty = NumberUtils.toBigDecimal(num3);                          //小单位设置的数量

                                BigDecimal saleableQtyDecimal = NumberUtils.toBigDecimal(saleableQty);

                                NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigOldQty, smallLuQty), NumberUtils.multiply(centerOldQty, smallMidQty)), smallOldQty);

                                BigDecimal saleAmount = OrderUtils.getOrderDtlSmall(goodsVo).getQty();
                                // Total in small units. With luQty 24, midQty 6 and 1/2/3 entered,
                                // qty is 39.
                                double qty = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigOldQty, smallLuQty), NumberUtils.multiply(centerOldQty, smallMidQty)), smallOldQty).doubleValue();
                                double saleAmountDouble = NumberUtils.toDouble(saleAmount);
                                double saleableQtyDouble = NumberUtils.toDouble(saleableQtyDecimal);

                                if (isUpdate) {  //表示的是修改订单的开单
                                    saleAmountDouble += NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(goodsVo).getOrderQty());
                                    saleableQtyDouble += NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(goodsVo).getOrderQty());
                                }

                                // Uses the orderType field, which must be non-null here. The truck
                                // limit is checked before the saleable limit.
                                if (!orderType.equals(Order.Type.oweGoodsOrder)) { //非欠货订单

                                    if (truckSale && !allowNegativeInventory && (qty > saleAmountDouble)) {  //先校验车销数量
                                        ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                        return false;
                                    }

                                    if (StringUtils.isNotEmpty(saleableQty) && !truckSale && !allowSaleNegativeInventory && (qty > saleableQtyDouble)) {   //校验销售数量是否超过可销售数量

                                        ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                        return false;
                                    }
                                }

                                saveThreeQty(bigOldQty, centerOldQty, smallOldQty);
                            }

                        }
                        adapter.notifyDataSetChanged();

                    }

                    return true;
                }

                /**
                 * 保存三单位的数量
                 *
                 * @param bigOldQty    大单位数量
                 * @param centerOldQty 中单位数量
                 * @param smallOldQty  小单位数量
                 */
                private void saveThreeQty(BigDecimal bigOldQty, BigDecimal centerOldQty, BigDecimal smallOldQty) {
                    // Each unit is handled on its own: a non-zero value is written with the
                    // discount into its detail and zero clears that slot. The entry is then kept
                    // or dropped depending on whether any detail or gift remains.
                    if (NumberUtils.isNotZero(bigOldQty)) {
                        bigDtl.setSaleQty(bigOldQty);
                        bigDtl.setDiscountRate(discount);

                        billing.setOrderDtlBig(bigDtl);
                    } else {
                        billing.removeOrderDtlBig();
                    }

                    if (NumberUtils.isNotZero(centerOldQty)) {
                        centerDtl.setSaleQty(centerOldQty);
                        centerDtl.setDiscountRate(discount);

                        billing.setOrderDtlCenter(centerDtl);
                    } else {
                        billing.removeOrderDtlCenter();
                    }

                    if (NumberUtils.isNotZero(smallOldQty)) {
                        smallDtl.setSaleQty(smallOldQty);
                        smallDtl.setDiscountRate(discount);

                        billing.setOrderDtlSmall(smallDtl);
                    } else {
                        billing.removeOrderDtlSmall();
                    }

                    if (billing.haveOrderDtl() || billing.haveGift()) {
                        addBilling(billing);
                    } else {
                        removeBilling(billing);
                    }
                }

            });
        } else {
            openEditActivity(billing);
        }
    }


    /**
     * 将条目加入购物车并刷新
     */
    private void addBilling(Billing bil) {
        // The contains check keeps an entry from appearing twice. Redraws and totals follow every
        // call.
        if (!billings.contains(bil)) {
            billings.add(bil);
        }

        adapter.notifyDataSetChanged(billings);
        refreshStatusBar();
    }

    /**
     * Does not redraw. The keyboard callbacks call notifyDataSetChanged after saving.
     */
    private void removeBilling(Billing billing) {
        if (billings.contains(billing)) {
            billings.remove(billing);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setAllowNegativeInventory(boolean allowNegativeInventory) {
        this.allowNegativeInventory = allowNegativeInventory;
    }

    public void setAllowSaleNegativeInventory(boolean allowSaleNegativeInventory) {
        this.allowSaleNegativeInventory = allowSaleNegativeInventory;
    }

    /**
     * Sets the truck-sale flag that selects the car-quantity checks and is passed to the keyboards
     * and edit screens.
     */
    public void setTrucSale(boolean truckSale) {
        this.truckSale = truckSale;
    }

    public void setBillingReturn(boolean billingReturn) {
        this.billingReturn = billingReturn;
    }

    public void setDeliveryWarehouse(String deliveryWarehouse) {
        this.deliveryWarehouse = deliveryWarehouse;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Percentage; see applyDiscount.
     */
    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setOrderGoodsQty1(OrderUtils.OrderGoodsQty orderGoodsQty1) {
        this.orderGoodsQty1 = orderGoodsQty1;
    }

    public void setOrderGoodsQty2(OrderUtils.OrderGoodsQty orderGoodsQty2) {
        this.orderGoodsQty2 = orderGoodsQty2;
    }

    public void setAddOrderVo(OrderVo addOrderVo) {
        this.addOrderVo = addOrderVo;
    }

    public void setReturnOrderVo(OrderVo returnOrderVo) {
        this.returnOrderVo = returnOrderVo;
    }

    public void setBillingGoodsQuantityChange(boolean goodsQuantityChange) {
        this.goodsQuantityChange = goodsQuantityChange;
    }

    /**
     * Editing an existing order, which raises the stock limits by the quantity already on it.
     */
    public void setIsUpdata(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }

    public void setOrderType(Order.Type orderType) {
        this.orderType = orderType;
    }

    /**
     * The list is kept by reference, not copied. It must be set before onCreateView for the
     * adapter and list to be built.
     */
    public void setBillings(List<Billing> billings) {
        this.billings = billings;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public void setSelectedGoodsList(List<GoodsVo> selectedGoodsList) {
        this.selectedGoodsList = selectedGoodsList;
    }

    public void setRecords(List<Record> records) {
        this.records = records;
    }

    /**
     * Must contain the goods of every entry in billings, because rows and edit paths look each one
     * up here.
     */
    public void setGoodsVos(List<GoodsVo> goodsVos) {
        this.goodsVos = goodsVos;
    }

    /**
     * Shows the given list in the adapter without changing billings.
     */
    public void setSearchBilling(List<Billing> billings) {
        adapter.notifyDataSetChanged(billings);
    }


    public interface ReturnBillings {
        void returnBillings(List<Billing> billings);
    }

    /**
     * Stores the listener passed in.
     */
    public void setInterFace(ReturnBillings billingsListener) {
        this.returnBillingsListener = billingsListener;
    }

    public interface ReturnBillingsSize {
        void getBillingsSize(List<Billing> billings);
    }

    /**
     * Registers the listener that the swipe delete, removeBillingItem and refreshShoppingCar
     * notify with the current list.
     */
    public void getBillingsSize(ReturnBillingsSize orderListener) {
        this.billingsSizeListener = orderListener;
    }

    /**
     * 按商品名称搜索购物车中的条目
     */
    public List<Billing> searchForKeyword(String text) {
        // Case-sensitive substring match on the goods name, keeping the cart order. Empty text
        // matches every entry, and each entry's name must be non-null.
        searchResult = new ArrayList<Billing>();
        for (Billing billing : billings) {
            if (billing.getGoodsName().contains(text)) {
                searchResult.add(billing);
            }
        }
        return searchResult;
    }

    /**
     * 开单时间，销售价，销售量和总金额的排序的方法
     *
     * @param tag 排序字段的标签
     */
    public List<Billing> orderBillings(final String tag, final FieldOrder.Direction direction) {

        // Sorts billings itself, not a copy. Price and quantity use the big unit when it exists,
        // otherwise the small one, and an entry with neither gets a null key.
        Collections.sort(billings, new Comparator<Billing>() {
            @Override
            public int compare(Billing lhs, Billing rhs) {
                Comparable lhsValue = null;
                Comparable rhsValue = null;

                if ("order_create_date".equals(tag)) {  //根据创建的时间进行排序
                    lhsValue = lhs.getCreateDate();
                    rhsValue = rhs.getCreateDate();
                } else if ("sal_price".equals(tag)) {    //根据销售商品的价格进行排序

                    if (null != lhs.getOrderDtlBig()) {
                        lhsValue = lhs.getBigSalePrice();
                    } else if (null != lhs.getOrderDtlSmall()) {
                        lhsValue = lhs.getSmallSalePrice();
                    }

                    if (null != rhs.getOrderDtlBig()) {
                        rhsValue = rhs.getBigSalePrice();
                    } else if (null != rhs.getOrderDtlSmall()) {
                        rhsValue = rhs.getSmallSalePrice();
                    }

                } else if ("sal_qty".equals(tag)) {    //根据销售商品的数量进行排序

                    if (null != lhs.getOrderDtlBig()) {
                        lhsValue = lhs.getBigSaleQty();
                    } else if (null != lhs.getOrderDtlSmall()) {
                        lhsValue = lhs.getSmallSaleQty();
                    }

                    if (null != rhs.getOrderDtlBig()) {
                        rhsValue = rhs.getBigSaleQty();
                    } else if (null != rhs.getOrderDtlSmall()) {
                        rhsValue = rhs.getSmallSaleQty();
                    }

                } else if ("money".equals(tag)) {    //根据销售商品的总金额进行排序
                    lhsValue = lhs.getMoney();
                    rhsValue = rhs.getMoney();
                }

                // All four fields are compared with compareTo. The Collator branch applies only
                // when isStr is true.
                return compareValues(lhsValue, rhsValue, direction, false);
            }

            private int compareValues(Comparable lhsValue, Comparable rhsValue, FieldOrder.Direction direction, boolean isStr) {
                // A null on either side counts as equal. Exceptions thrown by compareTo are logged
                // and also count as equal.
                if (lhsValue == null || rhsValue == null) {
                    return 0;
                }
                try {
                    int result = 0;

                    if (isStr) {
                        Collator col = Collator.getInstance();
                        result = col.compare(lhsValue, rhsValue);
                    } else {
                        result = lhsValue.compareTo(rhsValue);
                    }

                    // desc reverses the natural order. For example, money 5 before 9 ascending
                    // becomes 9 before 5.
                    if (FieldOrder.Direction.desc.equals(direction)) {
                        result = -result;
                    }
                    return result;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            }

        });

        // Jumps back to the top after sorting, which requires cartListView to exist.
        cartListView.setSelection(0);
        return billings;
    }


    /**
     * 清空购物车
     */
    public void refreshShoppingCar() {
        // The shared list is emptied in place so the host sees the change. The size listener must
        // be registered.
        if (CollectionUtils.isNotEmpty(billings)) {
            billings.clear();
        }
        adapter.notifyDataSetChanged(billings);
        billingsSizeListener.getBillingsSize(billings);
        refreshStatusBar();
    }

    /**
     * 刷新列表和状态栏
     */
    public void refreshView() {
        adapter.notifyDataSetChanged(billings);
        refreshStatusBar();
    }

    /**
     * 刷新状态栏的条目数、数量和金额
     */
    public void refreshStatusBar() {

        // Writes nothing while the list is null or empty, so the views keep their previous text.
        if (CollectionUtils.isNotEmpty(billings)) {
            BigDecimal money = BigDecimal.ZERO;
            BigDecimal smallSaleneNum = BigDecimal.ZERO;
            BigDecimal centerSaleneNum = BigDecimal.ZERO;
            BigDecimal bigSaleneNum = BigDecimal.ZERO;

            // Only entries with a detail or gift count. Gift quantities are added to each unit's
            // total, so a big sale of 2 plus a big gift of 1 gives a whole total of 3.
            for (Billing billing : billings) {
                if (billing.haveOrderDtl() || billing.haveGift()) {
                    money = NumberUtils.add(money, billing.getMoney());

                    bigSaleneNum = NumberUtils.add(bigSaleneNum, billing.getBigSaleQty());
                    bigSaleneNum = NumberUtils.add(bigSaleneNum, billing.getBigGiftQty());

                    centerSaleneNum = NumberUtils.add(centerSaleneNum, billing.getCenterSaleQty());
                    centerSaleneNum = NumberUtils.add(centerSaleneNum, billing.getCenterGiftQty());

                    smallSaleneNum = NumberUtils.add(smallSaleneNum, billing.getSmallSaleQty());
                    smallSaleneNum = NumberUtils.add(smallSaleneNum, billing.getSmallGiftQty());
                }
            }

            // Money is trimmed to the configured decimal places before display.
            money = FieldLengthLimit.saveDecimalPoint(money);

            int count = 0;
            for (Billing billing : billings) {
                if (billing.haveOrderDtl() || billing.haveGift()) {
                    ++count;
                }
            }

            entryNumView.setText(count + "");

            // The center total is added only when it is non-zero, for example "整:3 散:5" or "整:3
            // 中:2 散:5".
            totalView.setText(ObjectUtils.toString("整:" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigSaleneNum) + (NumberUtils.isNotZero(centerSaleneNum) ? " 中:" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerSaleneNum) : "") + " 散:" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(smallSaleneNum)));

            amountView.setText(NumberFormatUtils.formatToGroupDecimal(money));
        }
    }

    public void cancel() {
        // Does nothing when no callback is set.
        if (callback != null) {
            callback.callback(false);
        }
    }

    /**
     * Returns the live list, or null when none was set.
     */
    public List<Billing> getBillings() {

        return billings != null ? billings : null;

    }

}
