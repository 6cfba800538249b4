/*
 * Shows one order-placing record, identified by the "id" intent extra, as a header with customer,
 * code, date and money totals above a list that switches among three tabs: goods lines,
 * pre-receipts and delivery orders. onCreate reads a preference and the id, then initView builds
 * the adapters, the list with its header, the text views and the click handlers. loadingData then
 * runs an async task, and its callback stores the record and all three lists, fills the header
 * through refreshView, and attaches the adapter that matches currentDataType. Tab clicks,
 * pull-to-refresh, the error view's retry and returning from a child screen all call loadingData
 * again.
 */
package ue.ykx.other.ordergoods;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.vo.GoodsVo;
import ue.core.biz.asynctask.LoadOrderPlacingDetailAsyncTask;
import ue.core.biz.asynctask.result.LoadOrderPlacingDetailAsyncTaskResult;
import ue.core.biz.entity.OrderPlacingOrder;
import ue.core.biz.entity.OrderPlacingReceipt;
import ue.core.biz.vo.OrderPlacingGoodsDtlVo;
import ue.core.biz.vo.OrderPlacingVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.OrderDetailsActivity;
import ue.ykx.other.prereceipt.EditPreReceiptActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.Utils;

/**
 * 订货
 */
public class OrderGoodsDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The first row of this list is the inflated order summary header, so the click listener's
     * positions are one higher than the adapter's item indexes.
     */
    private PullToRefreshSwipeMenuListView listView;

    private TextView customerNameView;
    private TextView orderCodeView;
    private TextView orderDateView;
    private TextView thisOrderGoodsMoneyView;
    private TextView orderGoodsMoneyView;
    private TextView sumReceiptMoneyView;
    private TextView deliverGoodsMoneyView;
    private TextView notUsedMoneyView;
    private TextView goodsBrandNameView;
    private TextView remarkView;
    private TextView goodsListTab;
    private TextView preReceiptListTab;
    private TextView deliverListTab;

    // 载入失败View的管理者
    private LoadErrorViewManager loadErrorViewManager;

    /**
     * Read from the "id" intent extra in onCreate and handed to every load task.
     */
    private String orderId;
    /**
     * Holds one of "goodsData", "preReceiptData" or "deliverData", compared with equals. It
     * decides which adapter a finished load attaches and what a row click opens.
     */
    private String currentDataType = "goodsData";
    /**
     * These three lists are replaced on each successful load, even though only the current tab's
     * list is shown.
     */
    private List<OrderPlacingGoodsDtlVo> goodsList;
    private List<OrderPlacingReceipt> preReceiptList;
    private List<OrderPlacingOrder> deliverList;

    private CommonAdapter<OrderPlacingGoodsDtlVo> goodsAdapter;
    private CommonAdapter<OrderPlacingReceipt> preReceiptAdapter;
    private CommonAdapter<OrderPlacingOrder> deliverAdapter;

    /**
     * Null until the first successful load. Read by refreshView and by the pre-receipt row click.
     */
    private OrderPlacingVo orderPlacing;
    /**
     * When true, goods rows show the goods code in place of any barcode.
     */
    private boolean showGoodsCode;

    /**
     * 选中tab
     */
    private void selectTab(TextView tab) {
        // Resets all three tabs to the unselected look before highlighting the given one, so only
        // one tab appears selected at a time.
        goodsListTab.setTextColor(getColorValue(R.color.gray_text));
        preReceiptListTab.setTextColor(getColorValue(R.color.gray_text));
        deliverListTab.setTextColor(getColorValue(R.color.gray_text));

        goodsListTab.setBackgroundResource(R.color.normality_color);
        preReceiptListTab.setBackgroundResource(R.color.normality_color);
        deliverListTab.setBackgroundResource(R.color.normality_color);

        tab.setTextColor(getColorValue(R.color.num_text));
        tab.setBackgroundResource(R.drawable.underline_red_bottom);
    }

    /**
     * All four ids route to onClick. iv_update is hidden in initView, and onClick has no case for
     * it.
     */
    private void initClick() {
        setViewClickListener(R.id.iv_update, this);
        setViewClickListener(R.id.tv_goods_list, this);
        setViewClickListener(R.id.tv_pre_receipt_list, this);
        setViewClickListener(R.id.tv_deliver_list, this);
    }

    private void initListView() {
        listView = findViewById(R.id.lv_common_details);
        // The header is added before any adapter is set. Its rows then count in click positions,
        // which is why the click listener subtracts one.
        View headerView = View.inflate(this, R.layout.header_order_goods_details, null);
        listView.addHeaderView(headerView);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Pulling down reloads the record and all three lists, not just the visible tab.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                showLoading();
                loadingData();
            }
        });

        // Needs goodsAdapter to exist already, so initAdapters must run before this method.
        listView.setAdapter(goodsAdapter);
    }

    private void initView() {
        findViewById(R.id.iv_update).setVisibility(View.GONE);
        findViewById(R.id.iv_print).setVisibility(View.GONE);

        setTitle(R.string.title_pre_order_goods_order_details);

        showBackKey();

        // The order matters: adapters before the list that uses one, and the list before
        // loadErrorViewManager, which wraps it.
        initAdapters();

        initListView();

        initTextViews();

        initClick();

        // Must exist before any load callback runs, since every result path calls show or hide on
        // it.
        loadErrorViewManager = new LoadErrorViewManager(this, listView);
    }

    /**
     * 初始化TextViews
     */
    private void initTextViews() {
        customerNameView = findViewById(R.id.txt_customer_name);
        orderCodeView = findViewById(R.id.txt_order_code);
        orderDateView = findViewById(R.id.txt_order_goods_date);
        thisOrderGoodsMoneyView = findViewById(R.id.txt_this_order_goods_money);
        orderGoodsMoneyView = findViewById(R.id.txt_order_goods_goods_money);
        sumReceiptMoneyView = findViewById(R.id.txt_sum_receipt_money);
        deliverGoodsMoneyView = findViewById(R.id.txt_deliver_goods_money);
        notUsedMoneyView = findViewById(R.id.txt_not_used_money);
        goodsBrandNameView = findViewById(R.id.txt_goods_brand_name);
        remarkView = findViewById(R.id.txt_remark);
        goodsListTab = findViewById(R.id.tv_goods_list);
        preReceiptListTab = findViewById(R.id.tv_pre_receipt_list);
        deliverListTab = findViewById(R.id.tv_deliver_list);

        // The goods tab starts highlighted to match the initial "goodsData" value of
        // currentDataType.
        goodsListTab.setTextColor(getColorValue(R.color.num_text));
        goodsListTab.setBackgroundResource(R.drawable.underline_red_bottom);
    }

    /**
     * 初始化适配器
     */
    private void initAdapters() {
        goodsAdapter = new CommonAdapter<OrderPlacingGoodsDtlVo>(this, R.layout.item_order_details) {
            @Override
            public void convert(int position, ViewHolder viewHolder, OrderPlacingGoodsDtlVo orderPlacingGoodsDtlVo) {
                //设置商品图片
                viewHolder.setImageResource(R.id.iv_icon, R.mipmap.icon_load_image_default);
                // The placeholder is set first so a recycled row does not keep the previous item's
                // picture while the URL loads.
                viewHolder.setImageUrl(R.id.iv_icon, orderPlacingGoodsDtlVo.getHeaderImageUrl(), orderPlacingGoodsDtlVo.getId());

                //设置商品名称
                viewHolder.setText(R.id.txt_name, orderPlacingGoodsDtlVo.getGoodsName());

                //显示条码
                String barcode;
                // Barcode choice runs LuBarcode, then MidBarcode, then Barcode, then the goods
                // code if all are empty. For example, an empty Lu and a Mid of "X" gives "X". When
                // showGoodsCode is on, the goods code replaces whichever was chosen.
                if (StringUtils.isNotEmpty(orderPlacingGoodsDtlVo.getLuBarcode())) {
                    barcode = orderPlacingGoodsDtlVo.getLuBarcode();
                } else if (StringUtils.isNotEmpty(orderPlacingGoodsDtlVo.getMidBarcode())) {
                    barcode = orderPlacingGoodsDtlVo.getMidBarcode();
                } else {
                    barcode = orderPlacingGoodsDtlVo.getBarcode();
                }

                if (StringUtils.isEmpty(barcode)) {
                    barcode = orderPlacingGoodsDtlVo.getGoodsCode();
                }

                if (showGoodsCode) {
                    barcode = orderPlacingGoodsDtlVo.getGoodsCode();
                }

                viewHolder.setText(R.id.txt_barcode, barcode);

                // A spec is prefixed with "/" only when a barcode or code is shown, so it reads as
                // a continuation. Barcode "123" with spec "500ml" shows "123" and "/500ml". An
                // empty barcode shows "500ml" alone, and an empty spec shows "".
                String spec = StringUtils.isNotEmpty(barcode) && StringUtils.isNotEmpty(orderPlacingGoodsDtlVo.getSpec())
                        ? "/" + orderPlacingGoodsDtlVo.getSpec() : (StringUtils.isEmpty(orderPlacingGoodsDtlVo.getSpec()) ? "" : orderPlacingGoodsDtlVo.getSpec());
                viewHolder.setText(R.id.txt_spec, spec);

                viewHolder.setText(R.id.tv_qty, R.string.order_goods_num_colons);
                // The label comes from a string resource, while the quantity text itself comes
                // from OrderUtils.getNumText.
                viewHolder.setText(R.id.txt_qty, OrderUtils.getNumText(orderPlacingGoodsDtlVo));

                if (orderPlacingGoodsDtlVo != null) {
                    viewHolder.setPrice(R.id.txt_sale_price, orderPlacingGoodsDtlVo.getPrice());
                }
                // getGift is a Boolean, and null counts as not a gift. Gift rows hide the price
                // label and put the gift tag in the price field in num_text colour. Other rows
                // show the price in hint_text colour.
                if (orderPlacingGoodsDtlVo.getGift() != null && orderPlacingGoodsDtlVo.getGift()) {
                    viewHolder.setVisibility(R.id.tv_sale_price, View.GONE);
                    viewHolder.setText(R.id.txt_sale_price, R.string.gift_tag);
                    viewHolder.setTextColor(R.id.txt_sale_price, OrderGoodsDetailsActivity.this.getColorValue(R.color.num_text));
                } else {
                    //非赠品
                    viewHolder.setVisibility(R.id.tv_sale_price, View.VISIBLE);
                    viewHolder.setPrice(R.id.txt_sale_price, orderPlacingGoodsDtlVo.getPrice());
                    viewHolder.setTextColor(R.id.txt_sale_price, OrderGoodsDetailsActivity.this.getColorValue(R.color.hint_text));
                }
            }
        };

        // Each row shows the amount already deducted as preReceiptMoney minus balance. For
        // example, 1000 received with 300 left shows 700 deducted.
        preReceiptAdapter = new CommonAdapter<OrderPlacingReceipt>(this, R.layout.item_order_goods_pre_receipt_list) {
            @Override
            public void convert(int position, ViewHolder viewHolder, OrderPlacingReceipt orderPlacingReceipt) {
                viewHolder.setText(R.id.txt_receipts_person, orderPlacingReceipt.getOperatorName());
                viewHolder.setDate(R.id.txt_date, orderPlacingReceipt.getPreReceiptDate());
                viewHolder.setText(R.id.txt_code, ObjectUtils.toString(orderPlacingReceipt.getCode()));
                viewHolder.setText(R.id.txt_pre_receipt_money, NumberFormatUtils.formatToGroupDecimal(orderPlacingReceipt.getPreReceiptMoney()));
                viewHolder.setText(R.id.txt_surplus_money, NumberFormatUtils.formatToGroupDecimal(orderPlacingReceipt.getBalance()));
                viewHolder.setText(R.id.txt_sum_deduction_money, NumberFormatUtils.formatToGroupDecimal(NumberUtils.subtract(orderPlacingReceipt.getPreReceiptMoney(), orderPlacingReceipt.getBalance())));
            }
        };

        deliverAdapter = new CommonAdapter<OrderPlacingOrder>(this, R.layout.item_order_goods_deliver_order_list) {
            @Override
            public void convert(int position, ViewHolder viewHolder, OrderPlacingOrder orderPlacingOrder) {
                viewHolder.setText(R.id.txt_no, orderPlacingOrder.getCode());
                viewHolder.setDate(R.id.txt_date, orderPlacingOrder.getOrderDate());
                // Utils.getOrderStatus turns the numeric status into display text using this
                // activity as the context.
                viewHolder.setText(R.id.txt_status, Utils.getOrderStatus(OrderGoodsDetailsActivity.this.getContext(), orderPlacingOrder.getStatus()));
                viewHolder.setText(R.id.txt_salesman, orderPlacingOrder.getOperatorName());
                viewHolder.setText(R.id.txt_turnover_amount_money, NumberFormatUtils.formatToGroupDecimal(orderPlacingOrder.getReceivableMoney()));
            }
        };
    }

    /**
     * 加载数据
     */
    private void loadingData() {
        // A new task is built on every call because an Android AsyncTask instance can only be
        // executed once.
        LoadOrderPlacingDetailAsyncTask task = new LoadOrderPlacingDetailAsyncTask(this, orderId);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadOrderPlacingDetailAsyncTaskResult>() {
            /**
             * 显示载入Error
             *
             * @param message
             */
            private void showLoadError(String message) {
                // The retry shows the loading indicator again and repeats the whole load with the
                // same orderId.
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 显示正在载入进进条
                        showLoading();
                        //重新载入订货单详情
                        loadingData();
                    }
                });
            }

            @Override
            public void action(LoadOrderPlacingDetailAsyncTaskResult result) {
                // A null result is handled the same way as a success with no record: both show the
                // loading_fail message in the error view.
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            // Only a non-null record counts as success. The header is filled
                            // before the lists are stored.
                            orderPlacing = result.getOrderPlacingVo();
                            if (orderPlacing != null) {
                                refreshView();

                                goodsList = result.getOrderPlacingGoodsDtlVos();
                                preReceiptList = result.getOrderPlacingReceipts();
                                deliverList = result.getOrderPlacingOrders();

                                // Only the current tab's adapter is attached and filled. Calling
                                // setAdapter also resets the list, which matters after a tab
                                // switch.
                                if (currentDataType.equals("goodsData")) {
                                    //设置适配器
                                    listView.setAdapter(goodsAdapter);
                                    //为适配器提供数据
                                    goodsAdapter.notifyDataSetChanged(goodsList);
                                } else if (currentDataType.equals("preReceiptData")) {
                                    listView.setAdapter(preReceiptAdapter);
                                    //为适配器提供数据
                                    preReceiptAdapter.notifyDataSetChanged(preReceiptList);
                                } else if (currentDataType.equals("deliverData")) {
                                    listView.setAdapter(deliverAdapter);
                                    deliverAdapter.notifyDataSetChanged(deliverList);
                                }

                                loadErrorViewManager.hide();
                            } else {
                                showLoadError(AsyncTaskUtils.getMessageString(OrderGoodsDetailsActivity.this, null, R.string.loading_fail));
                            }
                            break;
                        default:
                            // Non-success statuses go to AsyncTaskUtils.handleMessage, which can
                            // pass a message back through loadError to show the error view with a
                            // retry.
                            AsyncTaskUtils.handleMessage(OrderGoodsDetailsActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String msg) {
                                    showLoadError(msg);
                                }
                            });
                            break;
                    }
                } else {
                    showLoadError(AsyncTaskUtils.getMessageString(OrderGoodsDetailsActivity.this, null, R.string.loading_fail));
                }
                // 停止刷新动画
                listView.onRefreshComplete();
                // Runs after every outcome, so the indicator started by onCreate, a pull, or a
                // retry is always closed.
                dismissLoading();
            }
        });
        task.execute();
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the summary header and is ignored. Position 3 maps to adapter item 2.
            if (position > 0) {
                if (currentDataType.equals("goodsData")) {
                    // The dialog's barcode uses the same Lu, Mid, Barcode order as the row, but
                    // without the goods-code fallback or the showGoodsCode override. It is passed
                    // through ObjectUtils.toString before display.
                    OrderPlacingGoodsDtlVo orderPlacingGoodsDtlVo = goodsAdapter.getItem(position - 1);
                    String barcode;
                    if (orderPlacingGoodsDtlVo != null && StringUtils.isNotEmpty(orderPlacingGoodsDtlVo.getLuBarcode())) {
                        barcode = orderPlacingGoodsDtlVo.getLuBarcode();
                    } else if (orderPlacingGoodsDtlVo != null && StringUtils.isNotEmpty(orderPlacingGoodsDtlVo.getMidBarcode())) {
                        barcode = orderPlacingGoodsDtlVo.getMidBarcode();
                    } else {
                        barcode = orderPlacingGoodsDtlVo.getBarcode();
                    }
                    GoodsVo goodsVo = new GoodsVo();
                    goodsVo.setName(orderPlacingGoodsDtlVo.getGoodsName());
                    goodsVo.setSpec(orderPlacingGoodsDtlVo.getSpec());
                    goodsVo.setCode(orderPlacingGoodsDtlVo.getGoodsCode());
                    goodsVo.setBarcode(ObjectUtils.toString(barcode));
                    DialogUtils.showGoodsInfoDialog(OrderGoodsDetailsActivity.this, goodsVo);
                } else if (currentDataType.equals("preReceiptData")) {
                    OrderPlacingReceipt orderPlacingReceipt = preReceiptAdapter.getItem(position - 1);
                    Bundle bundle = new Bundle();
                    // The bundle carries the pre-receipt id together with the brand and money
                    // totals of the loaded record, so orderPlacing must already be set. The result
                    // comes back under request code 2.
                    bundle.putInt("tag", 141);
                    bundle.putString("pre_receipt_id", orderPlacingReceipt.getPreReceipt());
                    bundle.putString("brand_name", orderPlacing.getGoodsBrandName());
                    bundle.putSerializable("this_order_goods_money", orderPlacing.getTotalMoney());
                    bundle.putSerializable("sum_receipt_money", orderPlacing.getReceiptMoney());
                    startActivityForResult(EditPreReceiptActivity.class, bundle, 2);
                } else if (currentDataType.equals("deliverData")) {
                    OrderPlacingOrder orderPlacingOrder = deliverAdapter.getItem(position - 1);
                    Bundle bundle = new Bundle();
                    // A delivery row opens that order's details by its order id, with if_on_line
                    // set to true.
                    bundle.putString("id", orderPlacingOrder.getOrder());
                    bundle.putBoolean("if_on_line", true);
                    startActivityForResult(OrderDetailsActivity.class, bundle, 0);
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from either child screen reloads everything, whatever the request or result
        // code.
        loadingData();
    }

    @Override
    public void onClick(View v) {
        // Before a tab loads, the list is switched to the goods adapter with null data so the old
        // tab's rows are not left in view during the reload.
        listView.setAdapter(goodsAdapter);
        goodsAdapter.notifyDataSetChanged(null);

        // Each tab click sets currentDataType, highlights the tab and fetches again from the task
        // rather than reusing the stored lists.
        switch (v.getId()) {
            case R.id.tv_goods_list:
                currentDataType = "goodsData";
                selectTab(goodsListTab);

                loadingData();
                break;
            case R.id.tv_pre_receipt_list:
                currentDataType = "preReceiptData";
                selectTab(preReceiptListTab);

                loadingData();
                break;
            case R.id.tv_deliver_list:
                currentDataType = "deliverData";
                selectTab(deliverListTab);

                loadingData();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initView, which looks up views inside it.
        setContentView(R.layout.activity_common_details);

        // Read once from the "user" preferences under "is_first_show_goods_code", defaulting to
        // false when unset.
        showGoodsCode = SharedPreferencesUtils.getBoolean(this, "user", "is_first_show_goods_code", false);

        //订货单ID
        orderId = getIntent().getStringExtra("id");

        initView();

        // Paired with the dismissLoading call at the end of the load callback.
        showLoading();

        loadingData();
    }

    /**
     * Requires orderPlacing to be non-null; it is only called from the success branch after that
     * check. Money fields are shown with grouped decimals. Unused prepayment is receiptMoney minus
     * deliverMoney, so 5000 received against 3200 delivered shows 1800. Brand and remark are
     * trimmed, and null becomes empty.
     */
    public void refreshView() {
        //客户名称
        customerNameView.setText(ObjectUtils.toString(orderPlacing.getCustomerName()));

        //订货单编号
        orderCodeView.setText(ObjectUtils.toString(orderPlacing.getCode()));

        //订货日期
        orderDateView.setText(DateFormatUtils.format(orderPlacing.getOrderDate(), DateFormatUtils.yyyyMmDd));

        //本单订货额
        thisOrderGoodsMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(orderPlacing.getTotalMoney()));

        //累计订货额(所有金额)
        orderGoodsMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(orderPlacing.getGoodsMoney()));

        //累计预收款(所有金额)
        sumReceiptMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(orderPlacing.getReceiptMoney()));

        //累计送货应收
        deliverGoodsMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(orderPlacing.getDeliverMoney()));

        //未使用预收
        notUsedMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(NumberUtils.subtract(orderPlacing.getReceiptMoney(), orderPlacing.getDeliverMoney())));

        //品牌名称
        goodsBrandNameView.setText(StringUtils.trimToEmpty(orderPlacing.getGoodsBrandName()));

        //备注
        remarkView.setText(StringUtils.trimToEmpty(orderPlacing.getRemark()));
    }
}
