/*
 * Shows a dialog-sized screen where the user sets how many sets of a package promotion to ship for
 * one order detail line. It reads the detail, ship type and order type from the launching intent.
 * It then loads the package's component goods asynchronously into a pull-to-refresh list and
 * scales each component quantity by the current ship quantity. A watcher on the quantity field
 * keeps shipQty, the list and the total money in step. Confirming checks the quantity against the
 * sale quantity, writes it into the detail and returns the launching intent with RESULT_OK.
 */
package ue.ykx.logistics_application.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadPackagePromotionDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadPackagePromotionListAsyncTaskResult;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.bas.vo.PackagePromotionGoodsDtlVo;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxTextWatcher;

/**
 * Implements the click listener itself, so the confirm button's clicks are routed to onClick at
 * the end of the class.
 */
public class CombinedPromotionGoodsShipActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both flags are read from preferences in onCreate and decide whether the adapter shows or
     * hides the image and spec views of each row.
     */
    private boolean showGoodsImage;
    private boolean showGoodsSpec;

    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<PackagePromotionGoodsDtlVo> adapter;

    private LoadErrorViewManager loadErrorViewManager;

    /**
     * The detail line passed in by the caller; it carries the package promotion, sale price and
     * discount rate, and is changed in place (money, sale price, ship quantity) before being sent
     * back on confirm.
     */
    private OrderDtlVo orderDtl;

    /**
     * 单据类型
     */
    private Order.Type orderType;

    /**
     * 发货数量
     */
    private BigDecimal shipQty = BigDecimal.ONE;

    private EditText priceEdit, deliveryNumEdit;
    private TextView totalMoneyView, saleNumView, confirmButton;

    /**
     * Read from the "type" extra, -1 when absent; 41, or 2 together with isBillingReturn, is
     * treated as a return case in the sign handling below.
     */
    private int shipType;

    private boolean isBillingReturn = false;

    /**
     * The price watcher acts only once this is false; it is cleared at the end of initViews.
     */
    private boolean isFirst = true;

    /**
     * Builds a GoodsVo holding only the tapped row's name and spec, which is all the info dialog
     * is given.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            GoodsVo vo = new GoodsVo();
            vo.setName(adapter.getItem(position).getGoodsName());
            vo.setSpec(adapter.getItem(position).getSpec());
            DialogUtils.showGoodsInfoDialog(CombinedPromotionGoodsShipActivity.this, vo);
        }
    };

    /**
     * Both pull directions reload the whole package list, since the load takes no page argument;
     * only pull-down shows the loading indicator.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            loadingData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_combined_promotion_goods_ship_list);
        // Defaults: images shown, specs hidden.
        showGoodsImage = SharedPreferencesUtils.getBoolean(this, "user", "is_show_the_goods_image", true);
        showGoodsSpec = SharedPreferencesUtils.getBoolean(this, "user", "is_show_the_goods_format", false);
        // initData must run before initViews, because the view setup dereferences orderDtl,
        // orderType and shipType.
        initWindow();
        initData();
        initViews();
    }

    private void initViews() {
        // The goods name is passed through formatStringForLength with a limit of 22 before it
        // becomes the title.
        setTitle(Utils.formatStringForLength(ObjectUtils.toString(orderDtl.getGoodsName()), 22));
        showBackKey();
        initSummaryViews();
        initAdapter();
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.lv_combined_promotion_goods_list));
        initPriceInput();
        initListView();
        showLoading();
        loadingData();

        isFirst = false;
    }

    private void initWindow() {
        Window window = this.getWindow();
        // 设置窗口的大小以及宽高位置
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window takes 90% of the screen width and 60% of its height, centred, with the
        // keyboard shown and the layout resized around it.
        lp.width = (int) (ScreenInfo.WIDTH * 0.9);
        lp.height = (int) (ScreenInfo.HEIGHT * 0.6);
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);// 此处可以设置dialog显示的位置为居中
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private void initSummaryViews() {
        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setOnClickListener(this);
        totalMoneyView = (TextView) findViewById(R.id.txt_money);
        saleNumView = (TextView) findViewById(R.id.txt_sale_num);
        if (orderDtl != null) {
            // Shows the sold quantity with its unit, the bound that confirm checks the ship
            // quantity against.
            saleNumView.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(orderDtl.getSaleQty()) + ObjectUtils.toString(orderDtl.getSaleUnit()));
        }
    }

    private void initAdapter() {
        adapter = new CommonAdapter<PackagePromotionGoodsDtlVo>(this, R.layout.item_promotion_goods_list) {
            @Override
            public void convert(int position, ViewHolder holder, PackagePromotionGoodsDtlVo item) {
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
                // The shown quantity is the per-package quantity times shipQty; for example, 2 per
                // package with shipQty 3 shows 6. Rows are rebound with the new shipQty when the
                // quantity watcher invalidates the adapter.
                holder.setText(R.id.txt_goods_num, NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(NumberUtils.multiply(item.getQty(), shipQty)) + ObjectUtils.toString(item.getUnit()));
                holder.setText(R.id.txt_goods_barcode, item.getGoodsBarcode());
                holder.setText(R.id.txt_price, buildColoredText(getString(R.string.price_colon), NumberFormatUtils.formatToGroupDecimal(item.getPrice(), FieldLengthLimit.UNIT_PRICE_SCALE) + getString(R.string.yuan)));
                // Gift components get the gift tag and a gray quantity; others clear the tag,
                // since rows are recycled.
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

    private void initData() {
        Intent intent = this.getIntent();
        shipType = intent.getIntExtra("type", -1);
        orderDtl = (OrderDtlVo) intent.getSerializableExtra("order_dtl");
        isBillingReturn = intent.getBooleanExtra("is_billing_return", false);
        orderType = (Order.Type) intent.getSerializableExtra("orderType");
        // Later checks call orderType.equals, so a missing extra falls back to returnOrder for
        // billing returns and salesOrder otherwise.
        if (orderType == null) {
            if (isBillingReturn) {
                orderType = Order.Type.returnOrder;
            } else {
                orderType = Order.Type.salesOrder;
            }
        }
    }

    /**
     * Colours only the appended value, not the label; when text2 is empty the label is returned
     * uncoloured.
     */
    private SpannableStringBuilder buildColoredText(String text1, String text2) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text1);
        int start = builder.length();
        if (StringUtils.isNotEmpty(text2)) {
            builder.append(text2);
            builder.setSpan(new ForegroundColorSpan(getColorValue(R.color.selected_color4)), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }

    /**
     * 初始化单价视图
     */
    private void initPriceInput() {
        priceEdit = (EditText) findViewById(R.id.et_price);
        FieldLengthLimit.setPriceInput(priceEdit);
        if (orderDtl != null) {
            // A missing ship quantity on the detail starts at one package.
            shipQty = orderDtl.getShipQty() != null ? orderDtl.getShipQty() : BigDecimal.ONE;
            // In return cases a stored negative quantity is shown and used as a positive one; for
            // example, -3 becomes 3.
            if ((shipType == 41 || ((shipType == 2) && isBillingReturn) || orderType.equals(Order.Type.returnOrder))
                    && NumberUtils.isNotZero(shipQty) && shipQty.compareTo(BigDecimal.ZERO) == -1) {//开单退货转为正数
                shipQty = shipQty.abs();
            }
            priceEdit.setText(ObjectUtils.toString(NumberFormatUtils.formatToGroupDecimal(orderDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE)));
            calculateTotal();
        }
        // The price is display-only here: the field is disabled and its background removed.
        priceEdit.setEnabled(false);
        priceEdit.setBackgroundResource(0);
        deliveryNumEdit = (EditText) findViewById(R.id.et_delivery_num);
        deliveryNumEdit.setText(NumberFormatUtils.formatToInteger(shipQty));
        deliveryNumEdit.requestFocus();
        deliveryNumEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String inputText, int start, int before, int count) {
                // An empty field falls back to one package for the list and total; confirm still
                // rejects the empty field itself.
                if (inputText.length() <= 0) {
                    shipQty = BigDecimal.ONE;
                    adapter.notifyDataSetInvalidated();
                    calculateTotal();
                } else {
                    // The third argument is true in the return cases. The list is rebound only for
                    // a positive quantity, but the total is recomputed every time.
                    shipQty = formatEditTextData(deliveryNumEdit, inputText, (shipType == 41 || ((shipType == 2) && isBillingReturn )));
                    if(shipQty.compareTo(BigDecimal.ZERO)==1){
                        adapter.notifyDataSetInvalidated();
                    }
                    calculateTotal();
                }
            }
        });
        priceEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String inputText, int start, int before, int count) {
                if(!isFirst) {
                    if (inputText.length() <= 0) {
                        // Clearing the price zeroes both the displayed total and the detail's
                        // money and price.
                        totalMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        orderDtl.setMoney(BigDecimal.ZERO);
                        orderDtl.setSalePrice(BigDecimal.ZERO);
                    } else {
                        // Minus signs are stripped in return cases, and otherwise whenever the
                        // text does not start with one. So a leading minus survives only outside
                        // return cases.
                        if (shipType == 41 || ((shipType == 2) && isBillingReturn) || !inputText.substring(0, 1).equals("-")) {
                            inputText = inputText.replace("-", "");
                            priceEdit.setText(ObjectUtils.toString(inputText));
                            priceEdit.setSelection(priceEdit.getText().toString().length());
                        }
                        BigDecimal salePrice = formatEditTextData(priceEdit, inputText, FieldLengthLimit.UNIT_PRICE_SCALE);
                        orderDtl.setSalePrice(salePrice);
                        calculateTotal();
                    }
                }
            }
        });
    }

    /**
     * 计算并显示总金额
     */
    private void calculateTotal() {
        // money = salePrice × shipQty × discountRate / 100; for example, price 10, shipQty 3 and
        // rate 90 give 27.
        BigDecimal money = NumberUtils.multiply(NumberUtils.multiply(orderDtl.getSalePrice(), shipQty), NumberUtils.divide(orderDtl.getDiscountRate(), new BigDecimal(100)));
        // An amount above the field limit is capped at 9999999999999.99 with a toast, and the
        // capped value is what gets stored.
        if (FieldLengthLimit.isGreaterThanMax(money.doubleValue())) {
            money = new BigDecimal("9999999999999.99");
            ToastUtils.showShort(R.string.toast_money_beyond_max);
        }
        totalMoneyView.setText(ObjectUtils.toString(NumberFormatUtils.formatToGroupDecimal(money, 2)));
        orderDtl.setMoney(money);
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_combined_promotion_goods_list);
        listView.setAdapter(adapter);
        // BOTH enables pulling either way; reaching the last item also reloads.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnRefreshListener(onRefreshListener);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // 滚动到底自动加载
                loadingData();
            }
        });
    }

    private void loadingData() {
        // Each call fetches the full component list of the detail's package promotion.
        LoadPackagePromotionDetailAsyncTask task = new LoadPackagePromotionDetailAsyncTask(this, orderDtl.getPackagePromotion());
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadPackagePromotionListAsyncTaskResult, PackagePromotionGoodsDtlVo>(this, 0) {
            @Override
            public void callback(List<PackagePromotionGoodsDtlVo> packagePromotionGoodsDtlVoList, int total) {
                // The adapter's data is replaced with the result. The error view is hidden only
                // for a non-empty list, so an empty result leaves it as it was.
                adapter.notifyDataSetChanged(packagePromotionGoodsDtlVoList);
                listView.onRefreshComplete();
                if (CollectionUtils.isNotEmpty(packagePromotionGoodsDtlVoList)) {
                    loadErrorViewManager.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(String msg) {
                listView.onRefreshComplete();
                dismissLoading();
                // The error view's retry shows the loading indicator again and repeats the same
                // load.
                loadErrorViewManager.show(msg, new View.OnClickListener() {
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_confirm:
                Intent intent = this.getIntent();
                // The result goes back on the same intent that launched this screen, now marked as
                // whole-package sale mode.
                intent.putExtra("saleMode", Goods.SaleMode.entireSales);
                if(StringUtils.isEmpty(deliveryNumEdit.getText().toString())) {
                    ToastUtils.showLong("发货数量不能为空");
                    break;
                }
                // In return cases an entered positive quantity is stored as negative; for example,
                // "5" becomes -5. Text already containing "-" is left to the value set by the
                // watcher.
                if ((shipType == 41 || ((shipType == 2) && isBillingReturn) || orderType.equals(Order.Type.returnOrder)) && !deliveryNumEdit.getText().toString().trim().contains("-")) {
                    shipQty = new BigDecimal("-" + deliveryNumEdit.getText().toString().trim());
                }
                if (orderDtl != null) {
                    // Compared by absolute value: with sale quantity 4, shipping -5 is rejected. A
                    // zero sale quantity skips the check.
                    if (NumberUtils.isNotZero(orderDtl.getSaleQty()) && orderDtl.getSaleQty().abs().compareTo(shipQty.abs()) == -1) {
                        ToastUtils.showLong(R.string.toast_ship_num_beyond_sale_num);
                        break;
                    }
                }
                // Money was already written by calculateTotal, so only the ship quantity still
                // needs storing before the detail is returned.
                orderDtl.setShipQty(shipQty);
                intent.putExtra("order_dtl", orderDtl);
                CombinedPromotionGoodsShipActivity.this.setResult(RESULT_OK, intent);
                CombinedPromotionGoodsShipActivity.this.finish();
                break;
        }
    }


}
