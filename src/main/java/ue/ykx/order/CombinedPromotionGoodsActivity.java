/*
 * Runs a dialog-sized screen for editing one order line that sells a package (combined) promotion.
 * It lists the package's member goods scaled by the ordered package count, lets the user change
 * the package count and discount, and recomputes the line money. On confirm it checks the count
 * against truck or warehouse stock and returns the edited OrderDtlVo through the result intent.
 * onCreate sizes the window, reads the intent extras into fields, builds the views and starts the
 * list load, then asks for the discount setting. The input watchers, the list adapter and
 * calculateTotal all share orderQty and orderDtl, and each of them changes one or both.
 */
package ue.ykx.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsAvailableQtyAsyncTask;
import ue.core.bas.asynctask.LoadPackagePromotionDetailAsyncTask;
import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsAvailableQtyAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadPackagePromotionListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.GoodsVo;
import ue.core.bas.vo.PackagePromotionGoodsDtlVo;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxTextWatcher;

/**
 * 组合销售商品列表
 */
public class CombinedPromotionGoodsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the "type" extra, or -1 when absent; the value 41, or 2 together with
     * billingReturn, switches the screen to return handling.
     */
    private int intentType;

    private boolean isTruckSale;// 是否车销
    private boolean allowNegativeInventory;// 是否允许负库存销售
    private boolean canOrderAllStock;// 是否可以订购全部现存商品
    /**
     * Null until the loadAvailableQty callback runs, and that call is made only for non-truck
     * sales; it is then parsed back from the text shown in saleQtyText.
     */
    private BigDecimal availableQty;//可售数量
    private boolean allowSaleNegativeInventory;

    private String deliveryWarehouse;

    /**
     * The price and discount watchers return early while this is true, so they take no action
     * until initViews has finished building the screen.
     */
    private boolean isFirst = true;

    /**
     * The order line being edited; the watchers and calculateTotal write price, discount, money
     * and quantity straight into it, and onClick returns this same object.
     */
    private OrderDtlVo orderDtl;

    private LoadErrorViewManager errorViewManager;
    private PullToRefreshSwipeMenuListView listView;

    private CommonAdapter<PackagePromotionGoodsDtlVo> adapter;
    private TextView saleQtyText;
    private EditText priceInput;//单价输入框
    private EditText orderNumInput;//订购数量
    private EditText discountInput;//折扣输入框
    private TextView moneyText;
    private TextView confirmButton;
    /**
     * Number of packages ordered. The adapter multiplies each member's quantity by it and
     * calculateTotal multiplies the price by it. It stays positive while editing and is negated on
     * confirm for returns.
     */
    private BigDecimal orderQty = BigDecimal.ONE;
    private boolean billingReturn = false;
    private boolean showGoodsImage;
    private boolean showGoodsSpec;
    /**
     * Taken from the "orderType" extra, or derived from billingReturn in initIntentData when that
     * extra is missing.
     */
    private Order.Type orderType;

    /**
     * Discount as a percentage; the watchers keep it between 1 and 100, and 100 means no discount.
     */
    private BigDecimal discountInputValue = new BigDecimal(100);//获取输入折扣框的值
    /**
     * Compared with the line's rate on confirm to decide whether to flag the discount as changed;
     * it stays 100 unless initIntentData copies a non-zero rate from the line.
     */
    private BigDecimal originalDiscountRate = new BigDecimal(100);//订单详情中的原折扣率

    /**
     * 初始化列表
     */
    private void initListView() {
        // Every refresh gesture and reaching the last row call loadingData, which reloads the
        // whole promotion detail each time.
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_combined_promotion_goods_list);
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnRefreshListener(onRefreshListener);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData();
            }
        });
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The info dialog gets a GoodsVo holding only the member's name and spec.
            GoodsVo goodsVo = new GoodsVo();
            goodsVo.setName(adapter.getItem(position).getGoodsName());
            goodsVo.setSpec(adapter.getItem(position).getSpec());
            DialogUtils.showGoodsInfoDialog(CombinedPromotionGoodsActivity.this, goodsVo);
        }
    };


    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Only pull-down shows the loading overlay; pull-up and last-item loads reload
            // quietly.
            showLoading();
            loadingData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData();
        }
    };

    /**
     * 加载设置
     */
    private void loadSettingDetail(final Setting.Code settingCode) {
        // Loads one setting asynchronously. For useDiscountRate it stores the flag, defaulting to
        // false when the setting has no value, and shows or hides the discount row to match. A
        // non-success status goes to handleMessage, a null result shows a toast, and the overlay
        // is dismissed in every case.
        showCancelableLoading(R.string.load_setting_detail);
        LoadSettingDetailAsyncTask loadDatasAsyncTask = new LoadSettingDetailAsyncTask(this, settingCode);
        loadDatasAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            Setting setting = result.getSetting();
                            if (setting != null) {
                                // Only useDiscountRate is handled; any other code loads but
                                // changes nothing.
                                switch (settingCode) {
                                    case useDiscountRate://订单是否使用折扣
                                        useDiscountRate = setting.getBooleanValue(false);
                                        if (useDiscountRate) {
                                            findViewById(R.id.tr_discount).setVisibility(View.VISIBLE);
                                        } else findViewById(R.id.tr_discount).setVisibility(View.GONE);
                                        break;
                                }
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(CombinedPromotionGoodsActivity.this, result, 6);
                            break;
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(CombinedPromotionGoodsActivity.this, null, R.string.loading_user_fail));
                }
                dismissLoading();
            }
        });
        loadDatasAsyncTask.execute();
    }

    private boolean useDiscountRate = false;

    private void initViews() {
        // The title is the line's goods name shortened by formatStringForLength to 22.
        setTitle(Utils.formatStringForLength(ObjectUtils.toString(orderDtl.getGoodsName()), 22));
        showBackKey();
        // initBottomBar must run before initInputs, because calculateTotal writes to moneyText.
        // The adapter must exist before initListView attaches it. isFirst is cleared last.
        initBottomBar();
        initAdapter();
        errorViewManager = new LoadErrorViewManager(this, findViewById(R.id.lv_combined_promotion_goods_list));
        initInputs();
        initListView();
        showLoading();
        loadingData();
        isFirst = false;
    }

    private void initWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The activity is shown as a centred window 90% of screen width and 60% of screen height.
        layoutParams.width = (int) (ScreenInfo.WIDTH * 0.9);
        layoutParams.height = (int) (ScreenInfo.HEIGHT * 0.6);
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.CENTER);
        //弹出键盘，并设置键盘模式
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void initBottomBar() {
        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setOnClickListener(this);
        moneyText = (TextView) findViewById(R.id.txt_money);
        saleQtyText = (TextView) findViewById(R.id.txt_sale_qty);
        // Truck sales hide the saleable-stock fields and skip the stock lookup. Otherwise the
        // lookup passes a null warehouse when all stock may be ordered, and the delivery warehouse
        // when it may not.
        if (isTruckSale) {
            findViewById(R.id.tv_sale_qty).setVisibility(View.GONE);
            findViewById(R.id.txt_sale_qty).setVisibility(View.GONE);
        } else {
            loadAvailableQty(orderDtl.getGoods(), canOrderAllStock ? null : deliveryWarehouse);
        }
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        adapter = new CommonAdapter<PackagePromotionGoodsDtlVo>(this, R.layout.item_promotion_goods_list) {
            @Override
            public void convert(int position, ViewHolder holder, PackagePromotionGoodsDtlVo item) {

                // Image and spec are dropped from each row when the user's display preferences
                // turn them off.
                if (showGoodsImage) {
                    holder.setImageUrl(R.id.iv_icon_goods, item.getHeaderImageUrl(), item.getId());
                } else {
                    holder.setVisibility(R.id.iv_icon_goods, View.GONE);
                }

                holder.setText(R.id.txt_goods_name, item.getGoodsName());

                if (showGoodsSpec) {
                    holder.setText(R.id.txt_goods_spec, item.getSpec());
                } else {
                    holder.setVisibility(R.id.txt_goods_spec, View.GONE);
                }
                // Shown quantity is the member's per-package quantity times the package count;
                // e.g. 2 per package with orderQty 3 shows 6 followed by the unit.
                BigDecimal qty = NumberUtils.multiply(item.getQty(), orderQty);
                holder.setText(R.id.txt_goods_num, NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qty) + ObjectUtils.toString(item.getUnit()));
                holder.setText(R.id.txt_goods_barcode, item.getGoodsBarcode());
                holder.setText(R.id.txt_price, concatColoredText(
                        getString(R.string.price_colon),
                        NumberFormatUtils.formatToGroupDecimal(item.getPrice(), FieldLengthLimit.UNIT_PRICE_SCALE) + getString(R.string.yuan)));
                // Gift members get the gift tag and grey quantity text; every other row clears the
                // tag and resets the colour.
                if (item.getIsGift()) {
                    holder.setText(R.id.txt_gift_tag, R.string.gift_tag);
                    holder.setTextColor(R.id.txt_goods_num, getResources().getColor(R.color.common_gray_text));
                } else {
                    holder.setText(R.id.txt_gift_tag, "");
                    holder.setTextColor(R.id.txt_goods_num, getResources().getColor(R.color.num_text));
                }
            }
        };
    }

    /**
     * 初始化页面初始数据
     */
    private void initIntentData() {
        Intent intent = getIntent();
        // Each extra has a default when absent: -1 for type, false for every boolean. orderDtl has
        // none, and later steps dereference it.
        intentType = intent.getIntExtra("type", -1);
        orderDtl = (OrderDtlVo) intent.getSerializableExtra("order_dtl");
        deliveryWarehouse = intent.getStringExtra("delivery_warehouse");
        billingReturn = intent.getBooleanExtra("is_billing_return", false);
        orderType = (Order.Type) intent.getSerializableExtra("orderType");
        // Without an explicit order type, a billing return becomes a return order and anything
        // else a sales order. Only in this branch is a non-zero discount rate copied as the
        // original rate.
        if (orderType == null) {
            if (billingReturn) {
                orderType = Order.Type.returnOrder;
            } else {
                orderType = Order.Type.salesOrder;
            }
            if (NumberUtils.isNotZero(orderDtl.getDiscountRate())) {//获取订单详情中的原本折扣率
                originalDiscountRate = orderDtl.getDiscountRate();
            }
        }
        isTruckSale = intent.getBooleanExtra("is_truck_sale", false);
        allowNegativeInventory = intent.getBooleanExtra("is_allow_negative_inventory", false);
        allowSaleNegativeInventory = intent.getBooleanExtra("is_allow_sale_negative_inventory", false);
        canOrderAllStock = intent.getBooleanExtra("is_can_order_all_stock", false);
    }

    /**
     * 拼接着色文本
     *
     * @param prefix 前缀
     * @param field  要着色的字段
     */
    private SpannableStringBuilder concatColoredText(String prefix, String field) {
        // The colour span covers only the appended field, so the prefix keeps its normal colour;
        // an empty field returns just the prefix.
        SpannableStringBuilder builder = new SpannableStringBuilder(prefix);
        int start = builder.length();
        if (StringUtils.isNotEmpty(field)) {
            builder.append(field);
            int end = builder.length();
            ForegroundColorSpan span = new ForegroundColorSpan(getColorValue(R.color.selected_color4));
            builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * 初始化输入框
     */
    private void initInputs() {
        // The price is shown from the line and then the field is disabled with its background
        // removed, so it is display-only here.
        priceInput = (EditText) findViewById(R.id.et_price);
        FieldLengthLimit.setPriceInput(priceInput);
        if (orderDtl != null) {
            // A missing sale quantity defaults to one package; for return types a negative stored
            // quantity is made positive for editing, e.g. -3 becomes 3.
            orderQty = orderDtl.getSaleQty() == null ? BigDecimal.ONE : orderDtl.getSaleQty();
            if (intentType == 41 || intentType == 2 && billingReturn || orderType.equals(Order.Type.returnOrder)) {//如果订单详情类型为退货,订单数量为负数
                if (NumberUtils.isNotZero(orderQty)) {
                    if (orderQty.compareTo(BigDecimal.ZERO) == -1) {
                        orderQty = orderQty.abs();
                    }
                }
            }
            priceInput.setText(ObjectUtils.toString(NumberFormatUtils.formatToGroupDecimal(orderDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE)));
            calculateTotal();
        }
        priceInput.setEnabled(false);
        priceInput.setBackgroundResource(0);
        orderNumInput = (EditText) findViewById(R.id.et_order_num);
        // The count is shown as an integer and focused so the keyboard opens on it.
        orderNumInput.setText(NumberFormatUtils.formatToInteger(orderQty));
        orderNumInput.requestFocus();
        //监听订货数量输入框 存储现实数据
        orderNumInput.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String text, int start, int before, int count) {
                // An empty quantity field counts as one package, and the total is
                // recalculated.
                if (text.length() <= 0) {
                    orderQty = BigDecimal.ONE;
                    calculateTotal();
                } else {
                    // A positive count refreshes the member rows so their scaled quantities
                    // update. The total is recalculated for any parsed value.
                    orderQty = formatEditTextData(orderNumInput, text, intentType == 41 || intentType == 2 && billingReturn);
                    if (orderQty.compareTo(BigDecimal.ZERO) == 1) {
                        adapter.notifyDataSetInvalidated();
                    }
                    calculateTotal();
                }
            }
        });

        priceInput.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String text, int start, int before, int count) {
                if (isFirst) return;
                if (text.length() <= 0) {
                    moneyText.setText(NumberFormatUtils.formatToGroupDecimal(0));
                    orderDtl.setMoney(BigDecimal.ZERO);
                    orderDtl.setSalePrice(BigDecimal.ZERO);
                } else {
                    // For return types, or when the text does not start with a minus sign, every
                    // minus sign is stripped and the text written back with the caret moved to the
                    // end. The parsed price is then stored on the line and the total recalculated.
                    if (intentType == 41 || intentType == 2 && billingReturn || !text.substring(0, 1).equals("-")) {
                        text = text.replace("-", "");
                        priceInput.setText(ObjectUtils.toString(text));
                        priceInput.setSelection(priceInput.getText().toString().length());
                    }
                    BigDecimal price = formatEditTextData(priceInput, text, FieldLengthLimit.UNIT_PRICE_SCALE);
                    orderDtl.setSalePrice(price);
                    calculateTotal();
                }
            }
        });
        discountInput = (EditText) findViewById(R.id.et_discount);
        if (orderDtl != null) {
            // The field starts with the line's current discount rate, and the total is computed
            // once with it.
            discountInput.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(orderDtl.getDiscountRate()));
            calculateTotal();
        }
        discountInput.addTextChangedListener(new YkxTextWatcher() {

            @Override
            public void input(String text, int start, int before, int count) {
                if (isFirst) return;
                // An empty field changes nothing while typing; the focus listener handles it when
                // the field loses focus.
                if (text.length() <= 0) {
                } else {
                    discountInputValue = formatEditTextData(discountInput, text, FieldLengthLimit.UNIT_PRICE_SCALE);//获取输入折扣框的值
                    // Only values from 1 to 100 inclusive are stored. Anything else, e.g. 150 or
                    // 0.5, is ignored while typing and the previous rate stays on the line.
                    if ((discountInputValue.compareTo(BigDecimal.ONE) == 1 || discountInputValue.compareTo(BigDecimal.ONE) == 0)
                            && (discountInputValue.compareTo(new BigDecimal(100)) == -1 || discountInputValue.compareTo(new BigDecimal(100)) == 0)) {

                    } else {
                        return;
                    }
                    orderDtl.setDiscountRate(discountInputValue);
                    calculateTotal();

                }

            }
        });
        discountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus the field is clamped. Empty or above 100 becomes 100 and below 1
                // becomes 1, and the clamped text is written back. A value already in range keeps
                // the one the watcher stored. The rate is then stored and the total recalculated.
                if (!hasFocus) {
                    if (discountInput.getText().toString().trim().length() <= 0) {//判断输入框的值是否为空
                        discountInputValue = new BigDecimal(100);//如果为空，给输入框填上100
                        setDiscountHint(R.string.hundred);
                    } else if ((NumberUtils.toBigDecimal(discountInput.getText().toString().trim())).compareTo(BigDecimal.ONE) == -1) {
                        discountInputValue = BigDecimal.ONE;
                        setDiscountHint(R.string.keyboard_one);
                    } else if ((NumberUtils.toBigDecimal(discountInput.getText().toString().trim())).compareTo(new BigDecimal(100)) == 1) {
                        discountInputValue = new BigDecimal(100);
                        setDiscountHint(R.string.hundred);
                    }
                    orderDtl.setDiscountRate(discountInputValue);
                    calculateTotal();

                }
            }
        });
    }

    /**
     * Writes the given string resource into the discount field and moves the caret to its end;
     * that setText also passes through the discount watcher.
     */
    private void setDiscountHint(int nums) {
        discountInput.setText(getString(nums));
        discountInput.setSelection(discountInput.getText().toString().length());
    }

    /**
     * 计算的总金额
     */
    private void calculateTotal() {
        BigDecimal money;
        // Money is price times package count times rate over 100; e.g. price 12.5, 4 packages and
        // rate 90 give 12.5 × 4 × 0.9 = 45.00.
        money = NumberUtils.multiply(NumberUtils.multiply(orderDtl.getSalePrice(), orderQty), NumberUtils.divide(orderDtl.getDiscountRate(), new BigDecimal(100)));
        // Totals beyond the field limit are capped at 9.99999999999999E12 with a toast. The text
        // shows two decimals while the line gets the computed value.
        if (FieldLengthLimit.isGreaterThanMax(money.doubleValue())) {
            money = new BigDecimal(9.99999999999999E12);
            ToastUtils.showShort(R.string.toast_money_beyond_max);
        }
        moneyText.setText(ObjectUtils.toString(NumberFormatUtils.formatToGroupDecimal(money, 2)));
        orderDtl.setMoney(money);
    }


    /**
     * 获取订单明细中的可销售库存
     */
    private void loadAvailableQty(String goodsId, String warehouseId) {
        // Fetches saleable stock for the goods, passing null as the third argument. A null result,
        // an empty map or a missing availableQty entry shows 0. A non-success status leaves the
        // previous text. availableQty is re-parsed from the text in every case.
        LoadGoodsAvailableQtyAsyncTask loadDatasAsyncTask = new LoadGoodsAvailableQtyAsyncTask(this, goodsId, null, warehouseId);
        loadDatasAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsAvailableQtyAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsAvailableQtyAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            Map<String, Object> goods = result.getGoods();
                            if (goods != null && goods.size() > 0) {
                                if (goods.get("availableQty") != null) {
                                    saleQtyText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.get("availableQty")));
                                } else {
                                    saleQtyText.setText("0");
                                }
                            } else {
                                saleQtyText.setText("0");
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    saleQtyText.setText("0");
                }
                availableQty = NumberUtils.toBigDecimal(saleQtyText.getText().toString());
            }
        });
        loadDatasAsyncTask.execute();
    }

    /**
     * 加载列表数据
     */
    private void loadingData() {
        // Requests the member list of the line's package promotion. On success the adapter data is
        // replaced, the refresh spinner ended and the overlay dismissed. The error view is hidden
        // only when the list has rows.
        LoadPackagePromotionDetailAsyncTask task = new LoadPackagePromotionDetailAsyncTask(this, orderDtl.getPackagePromotion());
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadPackagePromotionListAsyncTaskResult, PackagePromotionGoodsDtlVo>(this, 0) {
            @Override
            public void callback(List<PackagePromotionGoodsDtlVo> list, int position) {
                adapter.notifyDataSetChanged(list);
                listView.onRefreshComplete();
                if (CollectionUtils.isNotEmpty(list)) {
                    errorViewManager.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(String message) {
                // On failure the error view offers a retry that shows the overlay and loads again.
                errorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadingData();
                    }
                });
            }
        });
        task.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                // Truck-sale stock check, skipped for owe-goods and return orders or when negative
                // inventory is allowed. For type 2 the limit is the line's qty plus its existing
                // order qty; e.g. qty 5 plus 3 already ordered allows at most 8 packages, so 9 is
                // refused and the screen stays open.
                if (!(orderType.equals(Order.Type.oweGoodsOrder) || (orderType.equals(Order.Type.returnOrder))) && isTruckSale && !allowNegativeInventory) {
                    BigDecimal otherQty = orderDtl.getQty();
                    if (intentType == 2) {
                        otherQty = NumberUtils.add(otherQty, orderDtl.getOrderQty());
                    }
                    if (NumberUtils.greaterThan(orderQty, otherQty)) {
                        ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                        break;
                    }
                }
                // Any difference from the original rate, including a clamp, marks the line's
                // discount as modified.
                if (originalDiscountRate.compareTo(orderDtl.getDiscountRate()) != 0) { //折扣率与原折扣率不同时标记为已修改
                    orderDtl.setIsUpateDiscountRate(true);
                }
                // Warehouse stock check for non-truck sales unless negative stock sales are
                // allowed. It compares against the loaded availableQty, plus the existing order
                // qty for type 2.
                if (!(orderType.equals(Order.Type.oweGoodsOrder) || (orderType.equals(Order.Type.returnOrder))) && !isTruckSale && !allowSaleNegativeInventory) {
                    BigDecimal otherQty = availableQty;
                    if (intentType == 2) {
                        otherQty = NumberUtils.add(otherQty, orderDtl.getOrderQty());
                    }
                    if (NumberUtils.greaterThan(orderQty, otherQty)) {
                        ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                        break;
                    }
                }
                Intent intent = getIntent();
                intent.putExtra("saleMode", Goods.SaleMode.entireSales);
                // For returns the count goes back negative. Text without a minus sign becomes "-"
                // plus that text, e.g. "4" gives -4, and an empty field negates the current
                // orderQty.
                if (intentType == 41 || intentType == 2 && billingReturn || orderType.equals(Order.Type.returnOrder)) {

                    if (!orderNumInput.getText().toString().trim().contains("-")) {
                        orderQty = StringUtils.isEmpty(orderNumInput.getText().toString().trim()) ? orderQty.negate() : new BigDecimal("-" + orderNumInput.getText().toString().trim());
                    }
                }
                // The launching intent is reused as the result: it carries whole-package sale mode
                // and the mutated line back with RESULT_OK.
                orderDtl.setSaleQty(orderQty);
                intent.putExtra("order_dtl", orderDtl);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Display preferences default to showing images and hiding specs. initIntentData must run
        // before initViews, since view setup reads orderDtl, isTruckSale and the type fields. The
        // discount setting arrives later and only toggles the discount row.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_combined_promotion_goods_list);
        showGoodsImage = SharedPreferencesUtils.getBoolean(this, "user", "is_show_the_goods_image", true);
        showGoodsSpec = SharedPreferencesUtils.getBoolean(this, "user", "is_show_the_goods_format", false);
        initWindow();
        initIntentData();
        initViews();
        loadSettingDetail(Setting.Code.useDiscountRate);
    }
}
