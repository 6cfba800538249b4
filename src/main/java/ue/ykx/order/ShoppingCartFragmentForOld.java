/*
 * A fragment that shows the cart as a list of Billing entries. The user can sort it, search it by
 * goods name, delete rows by swiping and edit entries. The host supplies the cart list, goods,
 * stock records and sale flags through the setters before the view is created, because view setup
 * sorts the cart and fills the status bar at once. Sorting, searching, swipe deletion and keyboard
 * edits all change the one shared billings list in place and then pass that same list to the
 * adapter. Finish and back report through Callback with true or false, then hide the fragment.
 */
package ue.ykx.order;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.math.BigDecimal;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.adapter.ShoppingCarFragmentForOldListAdapter;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.util.Common;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.util.YkxTextWatcher;
import ue.ykx.view.DetailsKeyboardFragment;
import ue.ykx.view.DoubleDetailsKeyboardFragment;
import ue.ykx.view.OrderButton;
import ue.ykx.view.ThreeDetailsKeyboardFragment;

/**
 * 购物车
 */
public class ShoppingCartFragmentForOld extends BaseActivity.BaseFragment implements View.OnClickListener {

    // 购物车数据
    private List<Billing> billings;

    // 购物车外部数据
    private List<GoodsVo> goodsVos;
    /**
     * Stock records matched to cart entries by goods id. They supply stock details to the edit
     * screens.
     */
    private List<Record> records;
    /**
     * Full copy of the cart taken on the first non-empty search. Clearing the search text copies
     * it back into billings and sets it to null again.
     */
    private List<Billing> billingsBeforeSearch; // 搜索前备份的购物车数据

    // 购物车列表数据适配器
    ShoppingCarFragmentForOldListAdapter adapter;

    /**
     * Host listener. It receives true on finish and false on back or cancel.
     */
    private Callback callback;

    // 点击事件已选择排序按钮
    private OrderButton selectedOrderButton;

    // 排序方向和字段
    private FieldOrder.Direction sortDirection;
    /**
     * One of "order_create_date", "sal_price", "sal_qty" or "money", or empty for an unknown
     * button. It is kept so that clearing a search can re-apply the current sort.
     */
    private String sortTag;

    // 购物车状态栏
    private TextView entryNumText; // 录入条目
    private TextView totalText;
    private TextView amountText;
    /**
     * Read from user preferences in initViews and handed to the adapter.
     */
    private boolean showGoodsFormat; // 是否显示商品规格

    private View orderLayout;
    private NumberKeyboardManager keyboardManager;

    private EditStatusManager editStatusManager;
    private OrderViewAnimation orderViewAnimation;
    private PullToRefreshSwipeMenuListView listView;

    /**
     * Read while the views are built, so it must be set before onCreateView. Value 63 switches
     * item taps to in-place keyboards, and 41 changes the entry-count label.
     */
    private int type; // 进入购物车的类型
    private boolean truckSale; // 车销
    private boolean billingReturn; // 单据退货
    private String deliveryWarehouse; // 出货仓库
    private boolean allowNegativeInventory; // 允许负库存销售
    private boolean allowSaleNegativeInventory; // 商品允许负库存销售

    // 单据类型和状态
    private Order.Type orderType;
    private Order.Status orderStatus;

    private String customerId;
    /**
     * Passed through unchanged to the edit screen under "order_goods_qty1". The second one is
     * passed in the same way.
     */
    private OrderUtils.OrderGoodsQty orderGoodsQty1;
    private OrderUtils.OrderGoodsQty orderGoodsQty2;

    /**
     * 删除 billings 中 goodsId（商品ID） 相同的 Billing 对象
     */
    private void removeBillingByGoodsId(String goodsId) {
        // Only the first entry with a matching goods id is removed. The break stops iteration
        // straight after the removal, so the for-each loop never advances past a structural
        // change. A null goodsId removes nothing.
        for (Billing cartBilling : billings) {
            if (StringUtils.equals(cartBilling.getGoodsId(), goodsId) && goodsId != null) {
                billings.remove(cartBilling);
                break;
            }
        }
    }

    /**
     * The position indexes billings directly. This matches the rows shown because the adapter is
     * always fed that same list, which sorting and searching reorder or filter in place.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
            final Billing cartBilling = billings.get(position);

            // Any type other than 63 opens a separate edit screen. Type 63 edits the entry in
            // place with a number keyboard.
            if (type != 63) {
                openEditActivity(cartBilling);
            } else {
                // An entry without data cannot be edited here, so it shows a load-failure toast
                // instead.
                if (cartBilling.haveData()) {
                    final GoodsVo goodsVo = findGoods(cartBilling.getGoodsId());

                    OrderDtlVo orderDtlSmall;

                    // Reuse the loose-unit detail already on the entry, or else derive a fresh one
                    // from the entry's base order detail. The middle and whole units below follow
                    // the same rule.
                    if (cartBilling.getOrderDtlSmall() != null) {
                        orderDtlSmall = cartBilling.getOrderDtlSmall();
                    } else {
                        orderDtlSmall = OrderUtils.getOrderDtlSmall(cartBilling.getOrderDtl());
                    }

                    // Goods sold in three units get a three-row keyboard, bulk goods get two rows,
                    // and everything else gets one row. Unknown goods (null) also fall to one row.
                    if (goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                        OrderDtlVo orderDtlCenter, orderDtlBig;

                        if (cartBilling.getOrderDtlCenter() != null) {
                            orderDtlCenter = cartBilling.getOrderDtlCenter();
                        } else {
                            orderDtlCenter = OrderUtils.getOrderDtlCenter(cartBilling.getOrderDtl());
                        }

                        if (cartBilling.getOrderDtlBig() != null) {
                            orderDtlBig = cartBilling.getOrderDtlBig();
                        } else {
                            orderDtlBig = OrderUtils.getOrderDtlBig(cartBilling.getOrderDtl());
                        }
                        // Final copies so that the anonymous keyboard callback can capture these
                        // details.
                        final OrderDtlVo bigDtl = orderDtlBig;
                        final OrderDtlVo midDtl = orderDtlCenter;
                        final OrderDtlVo smallDtl = orderDtlSmall;
                        keyboardManager.showThreeDetailsKeyboard(orderDtlBig, orderDtlCenter, orderDtlSmall, new ThreeDetailsKeyboardFragment.Callback() {
                            @Override
                            public boolean callback(String bigQty, String bigPrice, String midQty, String midPrice, String smallQty, String smallPrice) {
                                // A unit with a non-zero quantity but a zero price is rejected
                                // with a toast naming the goods. Returning false reports that the
                                // input was refused, and the entry is left unchanged.
                                if (NumberUtils.isNotZero(bigQty) && !NumberUtils.isNotZero(bigPrice)) {
                                    ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(cartBilling.getGoodsName()) + "”" + getString(R.string.dialog_allowance_lu_price_zero1));
                                    return false;
                                } else if (NumberUtils.isNotZero(midQty) && !NumberUtils.isNotZero(midPrice)) {
                                    ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(cartBilling.getGoodsName()) + "”" + getString(R.string.dialog_allowance_center_price_zero1));
                                    return false;
                                } else if (NumberUtils.isNotZero(smallQty) && !NumberUtils.isNotZero(smallPrice)) {
                                    ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(cartBilling.getGoodsName()) + "”" + getString(R.string.dialog_allowance_price_zero1));
                                    return false;
                                } else {
                                    // For each unit, an empty quantity leaves that unit as it was,
                                    // zero removes its detail, and any other value fills the
                                    // detail and attaches it to the entry.
                                    if (StringUtils.isNotEmpty(bigQty)) {
                                        if (NumberUtils.isNotZero(bigQty)) {
                                            fillOrderDtl(bigDtl, bigQty, bigPrice);
                                            cartBilling.setOrderDtlBig(bigDtl);
                                        } else {
                                            cartBilling.removeOrderDtlBig();
                                        }
                                    }

                                    if (StringUtils.isNotEmpty(midQty)) {
                                        if (NumberUtils.isNotZero(midQty)) {
                                            fillOrderDtl(midDtl, midQty, midPrice);
                                            cartBilling.setOrderDtlCenter(midDtl);
                                        } else {
                                            cartBilling.removeOrderDtlCenter();
                                        }
                                    }

                                    if (StringUtils.isNotEmpty(smallQty)) {
                                        // The loose unit is tested for zero by parsing the text as
                                        // a double, not with NumberUtils.
                                        if (Double.parseDouble(smallQty) != 0) {
                                            fillOrderDtl(smallDtl, smallQty, smallPrice);
                                            cartBilling.setOrderDtlSmall(smallDtl);
                                        } else {
                                            cartBilling.removeOrderDtlSmall();
                                        }
                                    }

                                    // After the edit the entry stays in the cart only if some
                                    // detail is left. It is added back if absent and dropped if it
                                    // has become empty.
                                    if (cartBilling.haveData()) {
                                        if (!billings.contains(cartBilling))
                                            billings.add(cartBilling);
                                    } else {
                                        if (billings.contains(cartBilling)) {
                                            billings.remove(cartBilling);
                                        }
                                    }
                                    // The totals are recomputed before the adapter is told about
                                    // the change, so the status bar and the list show the same
                                    // state.
                                    refreshStatusBar();
                                    adapter.notifyDataSetChanged(billings);
                                    return true;
                                }
                            }
                        });
                    } else if (goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                        OrderDtlVo orderDtlBig;
                        if (cartBilling.getOrderDtlBig() != null) {
                            orderDtlBig = cartBilling.getOrderDtlBig();
                        } else {
                            orderDtlBig = OrderUtils.getOrderDtlBig(cartBilling.getOrderDtl());
                        }
                        final OrderDtlVo bigDtl = orderDtlBig;
                        final OrderDtlVo smallDtl = orderDtlSmall;

                        // Bulk goods: the same validation and update rules as the three-unit case,
                        // with only the whole and loose rows.
                        keyboardManager.showDoubleDetailsKeyboard(orderDtlBig, orderDtlSmall, new DoubleDetailsKeyboardFragment.Callback() {
                            @Override
                            public boolean callback(String bigQty, String bigPrice, String smallQty, String smallPrice) {
                                if (NumberUtils.isNotZero(bigQty) && !NumberUtils.isNotZero(bigPrice)) {
                                    ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(cartBilling.getGoodsName()) + "”" + getString(R.string.dialog_allowance_lu_price_zero1));
                                    return false;
                                } else if (NumberUtils.isNotZero(smallQty) && !NumberUtils.isNotZero(smallPrice)) {
                                    ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(cartBilling.getGoodsName()) + "”" + getString(R.string.dialog_allowance_price_zero1));
                                    return false;
                                } else {
                                    if (StringUtils.isNotEmpty(bigQty)) {
                                        if (NumberUtils.isNotZero(bigQty)) {
                                            fillOrderDtl(bigDtl, bigQty, bigPrice);
                                            cartBilling.setOrderDtlBig(bigDtl);
                                        } else {
                                            cartBilling.removeOrderDtlBig();
                                        }
                                    }

                                    if (StringUtils.isNotEmpty(smallQty)) {
                                        if (Double.parseDouble(smallQty) != 0) {
                                            fillOrderDtl(smallDtl, smallQty, smallPrice);
                                            cartBilling.setOrderDtlSmall(smallDtl);
                                        } else {
                                            cartBilling.removeOrderDtlSmall();
                                        }
                                    }

                                    if (cartBilling.haveData()) {
                                        if (!billings.contains(cartBilling))
                                            billings.add(cartBilling);
                                    } else {
                                        if (billings.contains(cartBilling)) {
                                            billings.remove(cartBilling);
                                        }
                                    }
                                    refreshStatusBar();
                                    adapter.notifyDataSetChanged(billings);
                                    return true;
                                }
                            }
                        });
                    } else {
                        // Single-unit goods edit only the loose-unit detail.
                        final OrderDtlVo smallDtl = orderDtlSmall;
                        keyboardManager.showDetailsKeyboard(orderDtlSmall,
                                new DetailsKeyboardFragment.Callback() {
                                    @Override
                                    public boolean callback(String saleQty, String salePrice) {
                                        if (NumberUtils.isNotZero(saleQty) && !NumberUtils.isNotZero(salePrice)) {
                                            ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(cartBilling.getGoodsName()) + "”" + getString(R.string.dialog_goods_allowance_price_zero));
                                            return false;
                                        } else {

                                            if (StringUtils.isNotEmpty(saleQty)) {
                                                if (Double.parseDouble(saleQty) != 0) {
                                                    smallDtl.setSaleQty(NumberUtils.toBigDecimal(saleQty));
                                                    // The price is stored negated and the money is price
                                                    // times quantity. For example, quantity 3 at price 4
                                                    // gives price -4 and money -12.
                                                    smallDtl.setSalePrice(NumberUtils.toBigDecimal("-" + salePrice));
                                                    BigDecimal money = NumberUtils.multiply(smallDtl.getSalePrice(), smallDtl.getSaleQty());
                                                    smallDtl.setMoney(money);
                                                    cartBilling.setOrderDtlSmall(smallDtl);
                                                    // An edited entry that had been removed from the
                                                    // cart is added back.
                                                    if (!billings.contains(cartBilling))
                                                        billings.add(cartBilling);
                                                } else {
                                                    // A zero quantity removes the first cart entry with
                                                    // this goods id, matched by id rather than by the
                                                    // object itself.
                                                    removeBillingByGoodsId(smallDtl.getGoods());
                                                }
                                                // The view refreshes only when a quantity was
                                                // entered. An empty quantity is accepted but changes
                                                // nothing.
                                                refreshStatusBar();
                                                adapter.notifyDataSetChanged(billings);
                                            }
                                            return true;
                                        }
                                    }
                                });
                    }
                } else {
                    ToastUtils.showShort(R.string.loading_fail);
                }
            }
            // Any open edit state is cancelled after every tap, whichever branch ran.
            editStatusManager.cancelEdit();
        }
    };

    /**
     * Each row gets one swipe item for undoing the entry, 88 dp wide converted to pixels. The
     * position is captured when the menu is built.
     */
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu, final int position) {
            SwipeMenuItem item = new SwipeMenuItem(getApplication());
            item.setBackground(R.color.delete_back);
            item.setWidth(ScreenInfo.dpCpx(88));
            item.setTitle(R.string.repeal);
            item.setTitleSize(16);
            item.setTitleColor(Color.WHITE);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes by index from the shared list, then refreshes both the list and the
                    // totals.
                    billings.remove(position);
                    adapter.notifyDataSetChanged(billings);
                    refreshStatusBar();
                }
            });
            menu.addMenuItem(item);
        }
    };

    /**
     * Linear search by goods id. It returns null when no records were set, the list is empty or
     * nothing matches.
     */
    private Record findRecord(String goodsId) {
        if (CollectionUtils.isNotEmpty(records)) {
            for (Record record : records) {
                if (StringUtils.equals(record.getGoodsId(), goodsId)) {
                    return record;
                }
            }
        }
        return null;
    }

    /**
     * Shared by the three-unit and bulk keyboards. The price is prefixed with a minus sign, so
     * quantity 2 at price 5 stores price -5 and money -10.
     */
    private void fillOrderDtl(OrderDtlVo orderDtlVo, String saleQty, String salePrice) {
        orderDtlVo.setSaleQty(NumberUtils.toBigDecimal(saleQty));
        orderDtlVo.setSalePrice(NumberUtils.toBigDecimal("-" + salePrice));
        orderDtlVo.setMoney(NumberUtils.multiply(orderDtlVo.getSalePrice(), orderDtlVo.getSaleQty()));
    }

    /**
     * 处理排序按钮点击事件
     */
    private void onSortButtonClick(OrderButton button) {
        // An id with no mapped field gives an empty tag. The comparator then finds every pair
        // equal, and the current order is kept.
        sortTag = getSortTag(button.getId());
        int orderImgResId;

        // A checked button sorts descending with a down arrow, and an unchecked one sorts
        // ascending with an up arrow.
        if (button.isChecked()) {
            orderImgResId = R.mipmap.arrow_desc;
            sortDirection = FieldOrder.Direction.desc;
        } else {
            orderImgResId = R.mipmap.arrow_asc;
            sortDirection = FieldOrder.Direction.asc;
        }
        // Only one sort button is highlighted at a time, so a different button that was selected
        // before is switched off.
        if (selectedOrderButton != null && !selectedOrderButton.equals(button))
            selectedOrderButton.orderSelectOff();

        button.orderSelectOn(orderImgResId);
        selectedOrderButton = button;
        // Sorts billings in place, scrolls to the top and hands the sorted list to the adapter.
        adapter.notifyDataSetChanged(orderBillings(sortTag, sortDirection));
    }

    /**
     * The setup order matters. The status text views must exist before refreshStatusBar runs. The
     * adapter must exist before the list view takes it. The list view must exist before the search
     * setup builds EditStatusManager. The default sort comes last because it uses the adapter and
     * the list view.
     */
    private void initViews(View contentView) {
        View finishView = contentView.findViewById(R.id.tv_finish);
        finishView.setVisibility(View.VISIBLE);
        keyboardManager = new NumberKeyboardManager(getActivity());
        showGoodsFormat = SharedPreferencesUtils.getBoolean(getActivity(),
                "user", "is_show_the_goods_format", false);
        setTitle(contentView, R.string.cart);
        View screenButton = contentView.findViewById(R.id.ob_screen);

        if (screenButton != null) {
            screenButton.setVisibility(View.GONE);
        }

        // Sizes the fragment relative to the screen, using the factors given.
        setSize(contentView, 0.9f, 0.7f);
        showBackKey(contentView, this);
        initStatusViews(contentView);
        initOrderLayout(contentView);
        initAdapter();
        initListView(contentView);
        initSearchView(contentView);
        setClickListeners(contentView);
        initDefaultSort(contentView);
    }

    private void initListView(View contentView) {
        listView = (PullToRefreshSwipeMenuListView) contentView.findViewById(R.id.lv_cart);
        listView.setAdapter(adapter);
        listView.setShowBackTop(true);
        // Pull-to-refresh is turned off. The list is only a local view of the cart.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setMenuCreator(mSwipeMenuCreator);
    }

    /**
     * Starts sorted by creation date ascending, with that button checked and highlighted.
     */
    private void initDefaultSort(View contentView) {
        // 设置默认排序字段、方向和按钮样式
        OrderButton defaultButton = (OrderButton) contentView
                .findViewById(R.id.ob_billing_time);
        defaultButton.orderSelectOn(R.mipmap.arrow_asc);
        defaultButton.setChecked(true);
        selectedOrderButton = defaultButton;
        sortTag = "order_create_date";
        sortDirection = FieldOrder.Direction.asc;
        adapter.notifyDataSetChanged(orderBillings(sortTag, sortDirection));
    }

    /**
     * Each text change filters by goods name. Empty text restores the full cart and re-applies the
     * current sort field and direction.
     */
    private void initSearchView(View contentView) {
        EditText findEditText = (EditText) contentView
                .findViewById(R.id.et_find);
        findEditText.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String text, int start, int lengthBefore, int lengthAfter) {
                if (text.length() > 0) {
                    adapter.notifyDataSetChanged(searchForKeyword(text));
                } else {
                    // The restore runs only when a non-empty backup exists. The backup is then set
                    // to null, so the next search takes a fresh copy.
                    if (CollectionUtils.isNotEmpty(billingsBeforeSearch)) {
                        billings.clear();
                        billings.addAll(billingsBeforeSearch);
                        billingsBeforeSearch = null;
                    }
                    adapter.notifyDataSetChanged(orderBillings(sortTag, sortDirection));
                    // The sorted list is the same object as billings, so this second notify passes
                    // the same data again.
                    adapter.notifyDataSetChanged(billings);
                }
            }
        });
        findEditText.setOnFocusChangeListener(new YkxFocusChangeListener());
        // Built here because it needs listView, which initListView has already set.
        editStatusManager = new EditStatusManager(getActivity(), contentView, listView);
    }

    private void initOrderLayout(View contentView) {
        orderLayout = contentView.findViewById(R.id.layout_order);
    }

    /**
     * Every control routes to onClick. The back key is registered separately through showBackKey.
     */
    private void setClickListeners(View contentView) {
        setViewClickListener(R.id.tv_finish, contentView, this); // 完成
        setViewClickListener(R.id.ob_order, contentView, this); // 排序
        setViewClickListener(R.id.ob_billing_time, contentView, this); // 按开单时间排序
        setViewClickListener(R.id.ob_price, contentView, this); // 按单价排序
        setViewClickListener(R.id.ob_number, contentView, this);// 按数量排序
        setViewClickListener(R.id.ob_money, contentView, this); // 按金额排序
    }

    private void initStatusViews(View contentView) {
        entryNumText = (TextView) contentView.findViewById(R.id.txt_set_entry_num);
        totalText = (TextView) contentView.findViewById(R.id.txt_total);
        amountText = (TextView) contentView.findViewById(R.id.txt_amount);

        // Type 41 relabels the entry count with the return-entry text.
        if (type == 41) {
            TextView setEntryNumTxt = (TextView) contentView.findViewById(R.id.tv_set_entry_num);
            setEntryNumTxt.setText(R.string.return_set_entry_num_colon);
        }
        // Needs billings to be set already. Otherwise the status bar shows the fixed zero totals.
        refreshStatusBar();
    }

    /**
     * Builds the extras shared by all edit screens, then picks the screen by the entry's package
     * promotion and the goods' sale mode. Each screen is started for a result under its own
     * request code, passing type along.
     */
    private void openEditActivity(Billing billing) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("order_goods_qty1", orderGoodsQty1);
        bundle.putSerializable("order_goods_qty2", orderGoodsQty2);
        bundle.putString("customer_id", customerId);
        bundle.putBoolean("is_truck_sale", truckSale);
        bundle.putBoolean("is_billing_return", billingReturn);
        bundle.putString("delivery_warehouse", deliveryWarehouse);
        bundle.putBoolean("is_allow_negative_inventory", allowNegativeInventory);
        bundle.putBoolean("is_allow_sale_negative_inventory", allowSaleNegativeInventory);

        Record record = findRecord(billing.getGoodsId());
        GoodsVo goodsVo = findGoods(billing.getGoodsId());

        // A whole-unit detail carrying a package promotion goes to the combined-promotion screen
        // instead. The bundle built above is then not used.
        if (billing.getOrderDtlBig() != null && StringUtils.isNotEmpty(billing.getOrderDtlBig().getPackagePromotion())) {
            openPromotionActivity(billing.getOrderDtlBig());
        } else {
            // Price changes are allowed unless the goods are known and explicitly carry a flag.
            // That flag's value is passed on as it is.
            if (goodsVo != null && goodsVo.getEnablePriceChange() != null) {
                bundle.putBoolean("enable_price_change", goodsVo.getEnablePriceChange());
            } else {
                bundle.putBoolean("enable_price_change", true);
            }
            bundle.putSerializable("orderType", orderType);
            bundle.putSerializable("orderStatus", orderStatus);
            // Three-unit goods get the whole entry and the goods with a discount of "100". Bulk
            // goods also get the stock record.
            if (goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                bundle.putSerializable("billing", billing);
                bundle.putSerializable("goods", goodsVo);
                bundle.putSerializable("billing", billing);
                bundle.putString("discount", ObjectUtils.toString(100));
                ((BaseActivity) getActivity()).startActivityForResult(PlaceOrderThreeUnitActivity.class, bundle, Common.REQUEST_PLACE_ORDER_THREE_UNIT, type);
            } else if (goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                bundle.putSerializable("billing", billing);
                bundle.putSerializable("record", record);
                bundle.putSerializable("goods", goodsVo);
                bundle.putString("discount", ObjectUtils.toString(100));
                ((BaseActivity) getActivity()).startActivityForResult(PlaceOrderUnitActivity.class, bundle, Common.REQUEST_PLACE_ORDER_UNIT, type);
            } else {
                // Other sale modes pass the loose-unit stock detail when a record exists. They
                // also pass the loose-unit gift for spare-parts sales and the whole-unit gift
                // otherwise.
                if (record != null) {
                    bundle.putSerializable("order_stock_dtl", record.getOrderStockDtlSmall());
                }
                if (goodsVo != null) {
                    if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {
                        bundle.putSerializable("gift", billing.getGiftSmall());
                    } else {
                        bundle.putSerializable("gift", billing.getGiftBig());
                    }
                }
                // The detail passed is the loose one if present, else the whole one. Before
                // passing, the goods' qty and orderQty are written onto that detail, which changes
                // the cart entry itself.
                if (billing.getOrderDtlSmall() != null) {
                    if (goodsVo != null) {
                        billing.getOrderDtlSmall().setQty(goodsVo.getQty());
                        billing.getOrderDtlSmall().setOrderQty(goodsVo.getOrderQty());
                    }
                    bundle.putSerializable("order_dtl", billing.getOrderDtlSmall());
                } else if (billing.getOrderDtlBig() != null) {
                    if (goodsVo != null) {
                        billing.getOrderDtlBig().setQty(goodsVo.getQty());
                        billing.getOrderDtlBig().setOrderQty(goodsVo.getOrderQty());
                    }
                    bundle.putSerializable("order_dtl", billing.getOrderDtlBig());
                } else {
                    // With neither detail present, a loose-unit detail is derived from the
                    // record's stock detail when available, else from the entry's base order
                    // detail.
                    OrderDtlVo orderDtlVo = null;
                    if (record != null && record.getOrderStockDtlSmall() != null) {
                        orderDtlVo = OrderUtils.getOrderDtlSmall(record.getOrderStockDtlSmall());
                    } else {
                        orderDtlVo = OrderUtils.getOrderDtlSmall(billing.getOrderDtl());
                    }
                    bundle.putSerializable("order_dtl", orderDtlVo);
                }
                if (goodsVo != null) {
                    bundle.putSerializable("saleMode", goodsVo.getSaleMode());
                }
                bundle.putSerializable("goods", goodsVo);
                ((BaseActivity) getActivity()).startActivityForResult(PlaceOrderActivity.class, bundle, Common.REQUEST_PLACE_ORDER, type);
            }
        }
    }

    /**
     * Maps a sort button id to the field tag that orderBillings understands. Any other id gives an
     * empty string.
     */
    private String getSortTag(int id) {
        String tag = "";
        switch (id) {
            case R.id.ob_billing_time:
                tag = "order_create_date";
                break;

            case R.id.ob_price:
                tag = "sal_price";
                break;

            case R.id.ob_number:
                tag = "sal_qty";
                break;

            case R.id.ob_money:
                tag = "money";
                break;

            default:
                break;
        }
        return tag;
    }

    /**
     * Opens the combined-promotion screen for the given whole-unit detail with the stock and
     * warehouse flags, using request code 72.
     */
    private void openPromotionActivity(OrderDtlVo orderDtlBig) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("order_dtl", orderDtlBig);
        bundle.putBoolean("is_truck_sale", truckSale);
        bundle.putBoolean("is_allow_negative_inventory", allowNegativeInventory);
        bundle.putBoolean("is_allow_sale_negative_inventory", allowSaleNegativeInventory);
        bundle.putString("delivery_warehouse", deliveryWarehouse);

        ((BaseActivity) getActivity()).startActivityForResult(CombinedPromotionGoodsActivity.class, bundle,
                72, type);
    }

    /**
     * Linear search of the supplied goods by id. It returns null when no goods list was set or
     * nothing matches, and callers treat null as unknown goods.
     */
    private GoodsVo findGoods(String goodsId) {
        if (goodsVos != null) {
            for (GoodsVo goodsVo : goodsVos) {
                if (StringUtils.equals(goodsVo.getId(), goodsId)) {
                    return goodsVo;
                }
            }
        }
        return null;
    }

    private void initAdapter() {
        adapter = new ShoppingCarFragmentForOldListAdapter(getActivity(), R.layout.item_cart);
        adapter.setParameter(showGoodsFormat, getActivity(), type);
    }

    /**
     * 刷新状态栏数据
     */
    private void refreshStatusBar() {
        // An empty or null cart shows fixed zero totals.
        if (CollectionUtils.isNotEmpty(billings)) {
            BigDecimal totalMoney = BigDecimal.ZERO;
            BigDecimal totalSmall = BigDecimal.ZERO;
            BigDecimal totalMid = BigDecimal.ZERO;
            BigDecimal totalBig = BigDecimal.ZERO;

            // 汇总金额及整、中、散数量（含赠送数量）
            for (Billing billing : billings) {
                // Only entries with an order detail or a gift count. Each unit total adds the sale
                // quantity and the gift quantity. For example, whole sale 2 plus gift 1 and loose
                // 3 give whole 3 and loose 3.
                if (billing.haveOrderDtl() || billing.haveGift()) {
                    BigDecimal addMoney = NumberUtils.add(totalMoney, billing.getMoney());
                    totalMoney = addMoney;

                    BigDecimal addBig = NumberUtils.add(totalBig, billing.getBigSaleQty());
                    totalBig = NumberUtils.add(addBig, billing.getBigGiftQty());
                    BigDecimal addMid = NumberUtils.add(totalMid, billing.getCenterSaleQty());
                    totalMid = NumberUtils.add(addMid, billing.getCenterGiftQty());
                    BigDecimal addSmall = NumberUtils.add(totalSmall, billing.getSmallSaleQty());
                    totalSmall = NumberUtils.add(addSmall, billing.getSmallGiftQty());
                }
            }

            // Money is rounded by FieldLengthLimit before display.
            totalMoney = FieldLengthLimit.saveDecimalPoint(totalMoney);
            int totalEntryNum = 0;
            // The entry count uses the same filter as the totals, so entries with neither an order
            // detail nor a gift are left out.
            for (Billing billing : billings) {
                if (billing.haveOrderDtl() || billing.haveGift()) {
                    totalEntryNum++;
                }
            }
            entryNumText.setText("" + totalEntryNum);
            // The middle-unit figure appears only when it is non-zero. Whole and loose always
            // appear.
            totalText.setText(ObjectUtils.toString("整:" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(totalBig)
                    + (NumberUtils.isNotZero(totalMid) ? (" 中:" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(totalMid)) : "")
                    + " 散:" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(totalSmall)));
            amountText.setText(NumberFormatUtils.formatToGroupDecimal(totalMoney));
        } else {
            entryNumText.setText("0");
            totalText.setText("整:0 散:0");
            amountText.setText("0.00");
        }
    }

    /**
     * Reports false to the host without hiding the fragment, unlike the back key.
     */
    public void cancel() {
        if (callback != null) {
            callback.callback(false);
        }
    }

    @Override
    public void onClick(View button) {
        // Any open edit is ended first, whichever control was pressed.
        editStatusManager.cancelEdit();

        switch (button.getId()) {
            // 完成
            case R.id.tv_finish:
                if (callback != null) {
                    // Finish reports true, back reports false, and both then hide the fragment.
                    // The callback's return value is ignored.
                    callback.callback(true);
                }
                hideFragment(true);
                break;
            // 排序
            case R.id.ob_order:
                // The sort panel animation is created on first use and then toggles the panel's
                // visibility each time.
                if (orderViewAnimation == null) {
                    orderViewAnimation = new OrderViewAnimation(orderLayout, listView, (OrderButton) button);
                }
                orderViewAnimation.switchVisility();
                break;
            case R.id.iv_back:
                if (callback != null) {
                    callback.callback(false);
                }
                hideFragment(true);
                break;
            default:
                // Each remaining OrderButton is a sort button. Other views are ignored.
                if (button instanceof OrderButton) {
                    onSortButtonClick((OrderButton) button);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are built straight after inflation, so every setter the views read must already
        // have been called.
        View contentView = inflater.inflate(R.layout.fragment_shopping_cart_for_old, container, false);
        initViews(contentView);
        return contentView;
    }


    /**
     * 根据排序字段和方向对购物车明细进行排序
     */
    public List<Billing> orderBillings(final String tag,
                                       final FieldOrder.Direction direction) {
        // Sorts the shared list in place. Collections.sort is stable, so entries that compare
        // equal keep their relative order.
        Collections.sort(billings, new Comparator<Billing>() {
            private int compareValues(Comparable left, Comparable right, FieldOrder.Direction direction, boolean isDiff) {
                int result = 0;
                // When either value is null the pair counts as equal. An exception while comparing
                // is printed and also counts as equal.
                if ((left != null) && (right != null)) {
                    try {
                        // Called here only with isDiff false, so values use their own compareTo.
                        // Descending order negates the result, so prices 5 and 3 sorted ascending
                        // put 3 first and sorted descending put 5 first.
                        if (isDiff) {
                            result = Collator.getInstance().compare(left, right);
                        } else {
                            result = left.compareTo(right);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (FieldOrder.Direction.desc.equals(direction)) {
                        result = -result;
                    }
                }
                return result;
            }

            @Override
            public int compare(Billing billing1, Billing billing2) {
                Comparable left = null;
                Comparable right = null;
                if ("order_create_date".equals(tag)) {
                    left = billing1.getCreateDate();
                    right = billing2.getCreateDate();
                } else if ("sal_price".equals(tag)) {
                    // Price and quantity use the whole-unit value when that detail exists, else
                    // the loose-unit value, else null.
                    if (billing1.getOrderDtlBig() != null) {
                        left = billing1.getBigSalePrice();
                    } else if (billing1.getOrderDtlSmall() != null) {
                        left = billing1.getSmallSalePrice();
                    }
                    if (billing2.getOrderDtlBig() != null) {
                        right = billing2.getBigSalePrice();
                    } else if (billing2.getOrderDtlSmall() != null) {
                        right = billing2.getSmallSalePrice();
                    }
                } else if ("sal_qty".equals(tag)) {
                    if (billing1.getOrderDtlBig() != null) {
                        left = billing1.getBigSaleQty();
                    } else if (billing1.getOrderDtlSmall() != null) {
                        left = billing1.getSmallSaleQty();
                    }
                    if (billing2.getOrderDtlBig() != null) {
                        right = billing2.getBigSaleQty();
                    } else if (billing2.getOrderDtlSmall() != null) {
                        right = billing2.getSmallSaleQty();
                    }
                } else if ("money".equals(tag)) {
                    left = billing1.getMoney();
                    right = billing2.getMoney();
                }
                return compareValues(left, right, direction, false);
            }
        });
        // Scrolls back to the top so that the start of the new order is visible.
        listView.setSelection(0);
        return billings;
    }

    /**
     * For the host to call after changing the cart from outside. It refreshes the rows and then
     * the totals.
     */
    public void refreshView() {
        adapter.notifyDataSetChanged(billings);
        refreshStatusBar();
    }

    /**
     * 按商品名称搜索购物车
     */
    public List<Billing> searchForKeyword(String keywords) {
        // 只在首次搜索时备份完整数据，清空搜索时据此恢复
        if (billingsBeforeSearch == null) {
            billingsBeforeSearch = new ArrayList<>();
            billingsBeforeSearch.addAll(billings);
        }
        billings.clear();
        for (Billing billing : billingsBeforeSearch) {
            if (billing.getGoodsName().contains(keywords)) {
                billings.add(billing);
            }
        }
        return billings;
    }

    public void setAllowNegativeInventory(boolean allowNegativeInventory) {
        this.allowNegativeInventory = allowNegativeInventory;
    }

    public void setAllowSaleNegativeInventory(boolean allowSaleNegativeInventory) {
        this.allowSaleNegativeInventory = allowSaleNegativeInventory;
    }

    public void setBillingReturn(boolean billingReturn) {
        this.billingReturn = billingReturn;
    }

    /**
     * The list is kept by reference, and sorting, searching and removal all change it, so the host
     * sees every change.
     */
    public void setBillings(List<Billing> billings) {
        this.billings = billings;
    }

    /**
     * Required for finish and back to report to the host. With no callback set they only hide the
     * fragment.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setDeliveryWarehouse(String deliveryWarehouse) {
        this.deliveryWarehouse = deliveryWarehouse;
    }

    /**
     * Goods looked up by id to choose the keyboard or edit screen and to copy stock quantities.
     */
    public void setGoodsVos(List<GoodsVo> goodsVos) {
        this.goodsVos = goodsVos;
    }

    public void setOrderGoodsQty1(OrderUtils.OrderGoodsQty orderGoodsQty1) {
        this.orderGoodsQty1 = orderGoodsQty1;
    }

    public void setOrderGoodsQty2(OrderUtils.OrderGoodsQty orderGoodsQty2) {
        this.orderGoodsQty2 = orderGoodsQty2;
    }

    public void setOrderStatus(Order.Status orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setOrderType(Order.Type orderType) {
        this.orderType = orderType;
    }

    public void setRecords(List<Record> records) {
        this.records = records;
    }

    public void setTrucSale(boolean truckSale) {
        this.truckSale = truckSale;
    }

    /**
     * Must be set before onCreateView, because the status labels and the adapter read it during
     * setup.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * isOrder is true when the user finishes and false on back or cancel.
     */
    public interface Callback {
        public boolean callback(boolean isOrder);
    }
}
