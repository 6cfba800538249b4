/*
 * Shows one order's header figures, delivery details and goods lines, and lets a logged-in user
 * print, edit, deliver, confirm a return or sign the order, depending on login authorization, last
 * role, order status, order type and the page type passed in. onCreate reads the order id and page
 * type from the intent, builds the views and starts loadingData. On success, loadingData stores
 * the order in orderVo, calls refreshView to fill the header and decide which buttons show, then
 * hands the detail lines to the adapter. Button clicks use orderVo, orderDtls and customer. Sign,
 * deliver and edited-order results all end by calling loadingData again, so the screen always
 * redraws from a fresh server load.
 */
package ue.ykx.logistics_application.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadCustomerDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadCustomerDetailAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.vo.GoodsVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.DeliverOrderAsyncTask;
import ue.core.biz.asynctask.LoadOrderDetailAsyncTask;
import ue.core.biz.asynctask.SignOrderAsyncTask;
import ue.core.biz.asynctask.result.LoadOrderDetailAsyncTaskResult;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.core.sync.SyncAsyncTask;
import ue.core.sync.TableFieldConfiguration;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.CustomerDetailsActivity;
import ue.ykx.customer.NavigationActivity;
import ue.ykx.order.AllowanceActivity;
import ue.ykx.order.BillingActivity;
import ue.ykx.print.BluetoothListActivity;
import ue.ykx.scrawl.SignatureImageActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.ImageLoaderUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.PrintManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.view.RoundAngleImage;

/**
 * One onClick serves every view registered in initClick, plus the consent and reject buttons wired
 * in refreshView, by switching on the view id.
 */
public class NewLogisticalOrderDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from PrincipalUtils in onCreate; BooleanUtils.isFalse treats null as not false, so a
     * null value leaves the edit button alone.
     */
    private static Boolean enableUpdateOrder;
    /**
     * Built in initAdapter, which must run before initListView attaches it to the list.
     */
    private CommonAdapter<OrderDtlVo> orderDtlAdapter;
    private String orderId;
    /**
     * Null until the first successful load, and replaced on every reload. The adapter's convert,
     * refreshView and most click branches read it.
     */
    private OrderVo orderVo;
    /**
     * The detail lines from the last successful load. They are passed to printing and stored on
     * the application object before the edit screens open.
     */
    private List<OrderDtlVo> orderDtls;
    private ImageView updateButton; // 编辑
    private TextView feeText;// 费用:
    private TextView preReceiptDeductionText;// 预收款抵扣:
    private TextView debtText;// 欠款:
    private TextView ordersDateText;// 下单日期:
    private TextView deliverDateText;// 结单日期:
    private TextView deliverCarText;//配送车辆:
    private TextView deliverDriverText;//配送司机:
    private TextView operatorText;// 操作员: 快消品:收款员
    private TextView unapprovedReasonsText;// 审核退单原因:
    private TextView remarksText;//订单备注:
    private TextView customerNameText; // 客户
    private TextView noText;// 单号
    private TextView statusText;// toolbar订单状态
    private TextView amountText;// 依商品金额为准
    private TextView turnoverAmountText;// 依订单应收为准
    private TextView receiptText;// 已收款
    private PullToRefreshSwipeMenuListView listView;
    private LoadErrorViewManager loadErrorViewManager;
    private TextView discountMoneyText;//直优惠金额
    private RoundAngleImage signatureImage;//客户签名
    private TextView addressText;//客户地址
    private TextView totalWeightText; // 总重量
    private TextView totalVolumeText; // 总体积
    private TextView warehouseText;//仓库
    private ImageView signButton; //签收按钮
    /**
     * Filled asynchronously by loadCustomerDetails and passed to NavigationActivity. It stays null
     * if the navigation button is tapped before that lookup returns or after it fails.
     */
    private Customer customer;
    /**
     * Deliver action code passed to deliverOrder. The deliver click resets it to 82 and may switch
     * it to 136 or 137, and the dialog callback reads it when the user confirms.
     */
    private int type=82;
    private TextView deliverButton;
    /**
     * Page type from the intent extra "type", -1 when absent. refreshView and the deliver click
     * compare it with 135 and 53.
     */
    private int pageType;
    /**
     * When true, each goods row shows the goods code instead of any barcode.
     */
    private boolean showGoodsCode;
    /**
     * Toggled by the tb_more click, which shows or hides the extra-information layout and flips
     * the arrow icon to match.
     */
    private boolean moreInfoHidden = true; // 更多信息是否收起

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);

        // The preference lives in the "user" file and defaults to false, so barcodes show unless
        // the user turned codes on.
        showGoodsCode = SharedPreferencesUtils.getBoolean(this, "user", "is_first_show_goods_code", false);

        enableUpdateOrder = PrincipalUtils.getEnableUpdateOrder(this);

        // Only an explicit false hides the edit icon here. initButtons then sets it GONE anyway,
        // and refreshView decides its final visibility.
        if (BooleanUtils.isFalse(enableUpdateOrder)) {
            findViewById(R.id.iv_update).setVisibility(View.INVISIBLE);
        }

        Intent intent = getIntent();
        // The same extra, "type", is read as an int here. Any value other than 135 or 53 just
        // takes the default branches in refreshView and the deliver click.
        pageType = intent.getIntExtra("type", -1);
        orderId = getIntent().getStringExtra("id");

        // Views, adapter and the error manager must exist before loadingData, because its callback
        // uses listView, orderDtlAdapter and loadErrorViewManager.
        initView();
        showLoading();
        loadingData();
    }

    private void initView() {
        setTitle(R.string.order_details);
        // Both buttons start hidden here and refreshView reveals them once the order's status is
        // known.
        initButtons();
        showBackKey();
        // The adapter is created before initListView, because initListView passes it to
        // setAdapter.
        initAdapter();
        initListView();
        bindTextViews();
        initClick();
        // Created last, after listView is assigned, because the manager is built around the list
        // it covers on load errors.
        loadErrorViewManager = new LoadErrorViewManager(this, listView);
    }

    private void bindTextViews() {
        statusText = (TextView) findViewById(R.id.txt_status);
        customerNameText = (TextView) findViewById(R.id.txt_customer_name);
        noText = (TextView) findViewById(R.id.txt_no);
        amountText = (TextView) findViewById(R.id.txt_amount);
        turnoverAmountText = (TextView) findViewById(R.id.txt_turnover_amount);
        receiptText = (TextView) findViewById(R.id.txt_receipt);
        feeText = (TextView) findViewById(R.id.txt_fee);
        preReceiptDeductionText = (TextView) findViewById(R.id.txt_pre_receipt_deduction);
        discountMoneyText = (TextView) findViewById(R.id.txt_discount_money);
        debtText = (TextView) findViewById(R.id.txt_debt);
        ordersDateText = (TextView) findViewById(R.id.txt_orders_date);
        deliverDateText = (TextView) findViewById(R.id.txt_deliver_date);
        deliverCarText = (TextView) findViewById(R.id.txt_deliver_car);
        deliverDriverText = (TextView) findViewById(R.id.txt_deliver_driver);
        operatorText = (TextView) findViewById(R.id.txt_operator);
        unapprovedReasonsText = (TextView) findViewById(R.id.txt_unapproved_reasons);
        remarksText = (TextView) findViewById(R.id.txt_remarks);
        deliverButton = (TextView) findViewById(R.id.tv_deliver);
        addressText = (TextView) findViewById(R.id.txt_address);
        signatureImage = (RoundAngleImage) findViewById(R.id.iv_signature);
        totalVolumeText = (TextView) findViewById(R.id.txt_total_volume);
        totalWeightText = (TextView) findViewById(R.id.txt_total_weight);
        warehouseText = (TextView) findViewById(R.id.txt_warehouse);
        findViewById(R.id.tr_address).setVisibility(View.VISIBLE);
    }

    private void initButtons() {
        // In the logistics app, a user whose last role is shipper never sees the print button.
        if (PrincipalUtils.isLoginAuthorizationIn(NewLogisticalOrderDetailsActivity.this, LoginAuthorization.logisticsApp)
                && PrincipalUtils.getLastRole(NewLogisticalOrderDetailsActivity.this).equals(EnterpriseUser.Role.shipper)){
            findViewById(R.id.iv_print).setVisibility(View.GONE);
        }
        updateButton = (ImageView) findViewById(R.id.iv_update);
        signButton = (ImageView) findViewById(R.id.iv_sign);
        // Hidden until refreshView checks role and status; showing them earlier would let a tap
        // reach onClick while orderVo is still null.
        updateButton.setVisibility(View.GONE);
        signButton.setVisibility(View.GONE);
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_order_details);

        View view = View.inflate(NewLogisticalOrderDetailsActivity.this, R.layout.header_order_details, null);
        // This header holds every summary TextView found later in bindTextViews, so it must be
        // added before those lookups run.
        listView.addHeaderView(view);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(itemClickListener);
        // Only pull-down refresh is enabled, and it repeats the full load, so there is no paging.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<SwipeMenuListView> pullToRefreshBase) {
                showLoading();
                loadingData();
            }
        });
        listView.setAdapter(orderDtlAdapter);
    }

    /**
     * Opens a goods info dialog for the tapped line. It builds a GoodsVo from the line's name,
     * spec, code and the barcode that matches its sale unit.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is treated as the header added in initListView, so goods lines are read
            // from the adapter at position - 1.
            if (position > 0) {
                OrderDtlVo orderDtl = (OrderDtlVo) orderDtlAdapter.getItem(position - 1);

                String barcode;
                // The barcode is picked in order: luBarcode when luUnit equals saleUnit, then
                // midBarcode when midUnit equals saleUnit, otherwise the base barcode. For
                // example, with saleUnit "box", luUnit "box" and a non-empty luBarcode, luBarcode
                // is shown.
                if (orderDtl != null && StringUtils.isNotEmpty(orderDtl.getLuBarcode())
                        && StringUtils.isNotEmpty(orderDtl.getLuUnit()) && StringUtils.isNotEmpty(orderDtl
                        .getSaleUnit()) && orderDtl.getLuUnit().equals(orderDtl.getSaleUnit())) {
                    barcode = orderDtl.getLuBarcode();
                } else if (orderDtl != null && StringUtils.isNotEmpty(orderDtl.getMidBarcode()) && StringUtils
                        .isNotEmpty(orderDtl.getMidUnit()) && StringUtils.isNotEmpty(orderDtl.getSaleUnit())
                        && orderDtl.getMidUnit().equals(orderDtl.getSaleUnit())) {
                    barcode = orderDtl.getMidBarcode();
                } else {
                    barcode = orderDtl.getBarcode();
                }

                GoodsVo goodsVo = new GoodsVo();
                goodsVo.setName(orderDtl.getGoodsName());
                goodsVo.setSpec(orderDtl.getSpec());
                goodsVo.setCode(orderDtl.getGoodsCode());
                goodsVo.setBarcode(barcode);
                DialogUtils.showGoodsInfoDialog(NewLogisticalOrderDetailsActivity.this, goodsVo);
            }
        }
    };

    private void initAdapter() {
        orderDtlAdapter = new CommonAdapter<OrderDtlVo>(NewLogisticalOrderDetailsActivity.this, R.layout
                .item_order_details) {
            @Override
            public void convert(int position, ViewHolder viewHolder, OrderDtlVo obj) {
                // The default icon is set first so a reused row doesn't show the previous line's
                // picture while the new URL loads.
                viewHolder.setImageResource(R.id.iv_icon, R.mipmap.icon_load_image_default);
                viewHolder.setImageUrl(R.id.iv_icon, obj.getHeaderImageUrl(), obj.getId());
                viewHolder.setText(R.id.txt_name, obj.getGoodsName());

                String barcode;
                // Same unit-matched barcode choice as the item click listener. Here it also falls
                // back to the goods code when the chosen barcode is empty.
                if (StringUtils.isNotEmpty(obj.getLuBarcode()) && StringUtils.isNotEmpty(obj.getLuUnit()) &&
                        StringUtils.isNotEmpty(obj.getSaleUnit()) && obj.getLuUnit().equals(obj.getSaleUnit())) {
                    barcode = obj.getLuBarcode();
                } else if (StringUtils.isNotEmpty(obj.getMidBarcode()) && StringUtils.isNotEmpty(obj.getMidUnit()) &&
                        StringUtils.isNotEmpty(obj.getSaleUnit()) && obj.getMidUnit().equals(obj.getSaleUnit())) {
                    barcode = obj.getMidBarcode();
                } else {
                    barcode = obj.getBarcode();
                }

                if (StringUtils.isEmpty(barcode)) {
                    barcode = obj.getGoodsCode();
                }

                // The preference overrides everything above, even when a barcode was found.
                if (showGoodsCode) {
                    barcode = obj.getGoodsCode();
                }

                viewHolder.setText(R.id.txt_barcode, barcode);
                // The spec gets a leading "/" only when a barcode or code is shown before it. For
                // example, barcode "6901" with spec "500ml" renders "6901" and "/500ml"; with no
                // barcode it renders just "500ml", and an empty spec renders "".
                String spec = StringUtils.isNotEmpty(barcode) && StringUtils.isNotEmpty(obj.getSpec()) ? "/" + obj
                        .getSpec() : StringUtils.isEmpty(obj.getSpec()) ? "" : obj.getSpec();
                viewHolder.setText(R.id.txt_spec, spec);
                viewHolder.setText(R.id.txt_production_date, StringUtils.isNotEmpty(obj.getProductionDate()) ? "  (" +
                        ObjectUtils.toString(obj.getProductionDate()) + ")" : "");

                // Status is compared through its string form. created or approved shows the
                // ordered quantity only, shipped shows ordered/shipped, and signed or finished
                // shows ordered/received. Any other status, or no order yet, shows the quantity
                // without changing the label.
                if (orderVo != null && orderVo.getStatus() != null && (orderVo.getStatus().toString().equals("created")
                        || orderVo.getStatus().toString().equals("approved"))) {
                    viewHolder.setText(R.id.tv_qty, R.string.bind_num_colon);
                    viewHolder.setText(R.id.txt_qty, OrderUtils.getNumText(obj));
                } else if (orderVo != null && orderVo.getStatus() != null && orderVo.getStatus().toString().equals("shipped")) {
                    viewHolder.setText(R.id.tv_qty, R.string.bind_and_delivery_num);
                    viewHolder.setText(R.id.txt_qty, OrderUtils.getNumText(obj) + "/" + OrderUtils.getShipNumText(obj));
                } else if (orderVo != null && orderVo.getStatus() != null && (orderVo.getStatus().toString().equals("signed")
                        || orderVo.getStatus().toString().equals("finished"))) {
                    viewHolder.setText(R.id.tv_qty, R.string.ration_and_receipt_number);
                    viewHolder.setText(R.id.txt_qty, OrderUtils.getNumText(obj) + "/" + OrderUtils.getReceiptNumText
                            (obj));
                } else {
                    viewHolder.setText(R.id.txt_qty, OrderUtils.getNumText(obj));
                }
                // The delivery-quantity row is shown on every line, whatever the status.
                viewHolder.getView(R.id.tr_delivery_num).setVisibility(View.VISIBLE);
                viewHolder.setText(R.id.txt_delivery_num, OrderUtils.getShipNumText(obj));
                // For return orders the quantity label becomes the return label, overriding the
                // status-based label set above. The price set here is written again by the gift
                // branch below, which runs for every row.
                if (orderVo != null && orderVo.getIsReturn() != null && orderVo.getIsReturn()) {
                    viewHolder.setText(R.id.tv_qty, R.string.return_num_colon);
                    viewHolder.setPrice(R.id.txt_sale_price, NumberUtils.multiply(obj.getSalePrice(),
                            NumberUtils.divide(obj.getDiscountRate() != null ? obj.getDiscountRate() : new
                                    BigDecimal(100), new BigDecimal(100))));
                }

                // Gift lines hide the price label and show the gift tag in the number colour.
                if (null != obj.getIsGift() && obj.getIsGift()) {
                    viewHolder.setVisibility(R.id.tv_sale_price, View.GONE);
                    viewHolder.setText(R.id.txt_sale_price, R.string.gift_tag);
                    viewHolder.setTextColor(R.id.txt_sale_price, getColorValue(R.color.num_text));
                } else {
                    viewHolder.setVisibility(R.id.tv_sale_price, View.VISIBLE);
                    // Shown price = salePrice × discountRate / 100, with a null rate treated as
                    // 100. For example, a price of 12.00 at rate 80 shows 9.60, and a null rate
                    // shows 12.00.
                    viewHolder.setPrice(R.id.txt_sale_price, NumberUtils.multiply(obj.getSalePrice(), NumberUtils
                            .divide(obj.getDiscountRate() != null ? obj.getDiscountRate() : new BigDecimal
                                    (100), new BigDecimal(100))));
                    viewHolder.setTextColor(R.id.txt_sale_price, getColorValue(R.color.hint_text));
                }
            }
        };
    }

    private void initClick() {
        setViewClickListener(R.id.iv_update, this); // 更新
        setViewClickListener(R.id.iv_print, this);
        setViewClickListener(R.id.iv_sign, this);
        setViewClickListener(R.id.iv_signature, this);
        setViewClickListener(R.id.tv_deliver, this);
        setViewClickListener(R.id.iv_copy, this); // 复制
        setViewClickListener(R.id.tv_navigation, this);
        // The copy button gets a listener but is hidden straight away, and onClick has no branch
        // for it.
        findViewById(R.id.iv_copy).setVisibility(View.GONE);
        setViewClickListener(R.id.txt_customer_name, this);
        setViewClickListener(R.id.tb_more, this);
    }

    @Override
    public void onClick(View view) {
        // Shared by the update and navigation branches. The other branches build their own
        // bundles.
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.iv_print:// 打印
                // With a printer already connected, customer details are requested and the order
                // printed at once. Otherwise the device list opens with REQUEST_CONNECT_DEVICE,
                // and onActivityResult prints after connecting.
                if (PrintManager.isBluetoothConnection()) {
                    if (orderVo != null) {
                        PrintManager.loadCustomerDetails(orderVo.getCustomer());
                    }
                    if (orderVo != null) {
                        PrintManager.printOrder(orderVo, orderDtls);
                    }
                } else {
                    if (PrintManager.isEnable(NewLogisticalOrderDetailsActivity.this)) {
                        startActivityForResult(BluetoothListActivity.class, PrintManager.REQUEST_CONNECT_DEVICE);
                    }
                }
                break;
            case R.id.iv_update:// 更新
                // Disabled so a second tap can't open two edit screens. The requestCode 2 branch
                // of onActivityResult enables it again when the screen returns.
                findViewById(R.id.iv_update).setEnabled(false); // 防止重复点击
                // A logistics warehouse keeper editing an approved return order goes to the
                // allowance or billing screen, depending on the order's isAllowances flag. Every
                // other case opens EditDeliveryOrderActivity.
                if (PrincipalUtils.isLoginAuthorizationIn(NewLogisticalOrderDetailsActivity.this,
                        LoginAuthorization.logisticsApp) && PrincipalUtils.getLastRole(NewLogisticalOrderDetailsActivity.this)
                        .equals(EnterpriseUser.Role.whKeeper) && null != orderVo.getStatus() && Order.Status.approved
                        .equals(orderVo.getStatus()) &&
                        null != orderVo.getType() && Order.Type.returnOrder.equals(orderVo.getType())) {
                    bundle.putSerializable("order", orderVo);
                    // The lines are handed over through the application object, not the bundle.
                    // Each target screen gets the current orderDtls this way.
                    bundle.putBoolean("tag", true);
                    ((YkxApplication) getApplication()).setOrderDetailsList(orderDtls);
                    if (BooleanUtils.isTrue(orderVo.getIsAllowances())) {
                        startActivityForResult(AllowanceActivity.class, bundle, 2);
                    } else {
                        startActivityForResult(BillingActivity.class, bundle, 2);
                    }
                } else {
                    bundle.putSerializable("order", orderVo);
                    ((YkxApplication) getApplication()).setOrderDetailsList(orderDtls);
                    startActivityForResult(EditDeliveryOrderActivity.class, bundle, 2);
                }
                break;
            case R.id.txt_customer_name: // 客户详情
                // Opens customer details with requestCode 2, so returning with RESULT_OK also
                // triggers a reload.
                if (StringUtils.isNotEmpty(orderVo.getCustomer())) {
                    Bundle customerIdBundle = new Bundle();
                    customerIdBundle.putString("id", orderVo.getCustomer());
                    customerIdBundle.putString("tag", "customer");
                    startActivityForResult(CustomerDetailsActivity.class, customerIdBundle, 2);
                }
                break;
            case R.id.tv_deliver: //发货
                int title = R.string.dialog_title_deliver_order;
                int message = R.string.dialog_is_deliver;
                // Reset on every click so an earlier 136 or 137 choice does not carry over to a
                // dialog that kept the default texts.
                type = 82;
                if (PrincipalUtils.isLoginAuthorizationIn(NewLogisticalOrderDetailsActivity.this,
                        LoginAuthorization.logisticsApp) && PrincipalUtils
                        .getLastRole(NewLogisticalOrderDetailsActivity.this).equals
                        (EnterpriseUser.Role.whKeeper) && null != orderVo.getStatus() && Order.Status.approved
                        .equals(orderVo.getStatus())) {
                    // Precedence groups this as: (type not null and sales, allowances or
                    // delivery-goods) or owe-goods or (pageType 135 and return). Those cases use
                    // the shipped texts and code 136. Any other return order uses the
                    // return-confirm texts and code 137.
                    if (null != orderVo.getType() && (Order.Type.salesOrder.equals(orderVo.getType()) ||
                            Order.Type.allowancesOrder.equals(orderVo.getType())
                            || Order.Type.deliveryGoodsOrder.equals(orderVo.getType()))
                            || Order.Type.oweGoodsOrder.equals(orderVo.getType())
                            || pageType == 135 &&
                            Order
                            .Type.returnOrder.equals(orderVo.getType())) {
                        //配送
                        title = R.string.dialog_title_shipped_order;
                        message = R.string.dialog_is_shipped;
                        type = 136;
                    } else if (null != orderVo.getType() && Order.Type.returnOrder.equals(orderVo.getType())) {
                        // 退货确认
                        title = R.string.dialog_title_return_order_confirm;
                        message = R.string.dialog_is_return_order;
                        type = 137;
                    }
                }
                // The positive button reads the type field when pressed, so it uses the value
                // chosen in this click.
                DialogUtils.commonDialog(NewLogisticalOrderDetailsActivity.this, title, message, new
                        DialogInterface.OnClickListener () {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deliverOrder(orderVo.getId(), type);
                    }
                });

                break;
            case R.id.iv_sign:
                // Disabled while the confirm dialog or sign request is pending. It is enabled
                // again when the order is not shipped, on cancel, on an empty id, or when the sign
                // task finishes.
                signButton.setEnabled(false);
                if (orderVo != null && orderVo.getStatus() != null && orderVo.getStatus().equals(Order.Status.shipped)) {
                    showSignConfirmDialog();
                } else {
                    signButton.setEnabled(true);
                }
                break;
            case R.id.iv_signature:
                Bundle signatureBundle = new Bundle();
                // Passes the order id and the signature image URL to the viewer screen.
                signatureBundle.putString("order_id", orderVo.getId());
                signatureBundle.putString("img_path", orderVo.getSignatureImageUrl());
                startActivity(SignatureImageActivity.class, signatureBundle);
                break;
            case R.id.tv_navigation:
                // customer may still be null if loadCustomerDetails has not finished.
                bundle.putSerializable("customer", customer);
                startActivityForResult(NavigationActivity.class, bundle, Common.NAVIGATION_REQUEST);
                break;
            case R.id.tb_more: // 展开更多信息布局
                View view2 = findViewById(R.id.view_icon);
                if (moreInfoHidden) {
                    findViewById(R.id.layout_more_info).setVisibility(View.VISIBLE);
                    view2.setBackgroundResource(R.mipmap.green_arrows_top);
                    moreInfoHidden = false;
                } else {
                    findViewById(R.id.layout_more_info).setVisibility(View.GONE);
                    view2.setBackgroundResource(R.mipmap.green_arrows_bottom);
                    moreInfoHidden = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * The dialog is created with false as its fourth argument. Confirming signs the order when it
     * has an id. Cancelling, or confirming an order with an empty id, only enables the sign button
     * again.
     */
    private void showSignConfirmDialog() {
        DialogUtils.showDialog(NewLogisticalOrderDetailsActivity.this, R.string.dialog_title_order_sign_confirm, R
                .string.dialog_title_order_sign_confirm_tips, false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (StringUtils.isNotEmpty(orderVo.getId())) {
                    signOrder(orderVo.getId());
                } else {
                    signButton.setEnabled(true);

                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                signButton.setEnabled(true);
            }
        });
    }

    private void loadingData() {
        // Loads the order and its lines for orderId. The three boolean flags go to
        // LoadOrderDetailAsyncTask unchanged.
        LoadOrderDetailAsyncTask loadOrderDetailAsyncTask = new LoadOrderDetailAsyncTask(NewLogisticalOrderDetailsActivity
                .this, orderId, true, false, false);
        loadOrderDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadOrderDetailAsyncTaskResult>() {
            @Override
            public void action(LoadOrderDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS: // 成功
                            // refreshView runs before the lines are handed to the adapter, so
                            // convert already sees the new orderVo status when rows redraw.
                            orderVo = result.getOrder();
                            if (orderVo != null) {
                                refreshView();
                                orderDtls = result.getOrderDtls();
                                orderDtlAdapter.notifyDataSetChanged(orderDtls);
                                loadErrorViewManager.hide();
                            } else {
                                // A successful result without an order is shown as the generic
                                // loading failure, with a retry.
                                showLoadError(AsyncTaskUtils.getMessageString(NewLogisticalOrderDetailsActivity.this,
                                        null, R.string.loading_fail));
                            }
                            break;
                        default: // 失败
                            // Failures go through AsyncTaskUtils with code 6. It reports through
                            // the error callback, which shows the retry view.
                            AsyncTaskUtils.handleMessage(NewLogisticalOrderDetailsActivity.this, result, 6,
                                    new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String message) {
                                    showLoadError(message);
                                }
                            });
                            break;
                    }
                } else {
                    showLoadError(AsyncTaskUtils.getMessageString(NewLogisticalOrderDetailsActivity.this, null, R.string
                            .loading_fail));
                }
                // Runs on every outcome so the pull-to-refresh header and loading dialog always
                // close.
                listView.onRefreshComplete();
                dismissLoading();
            }

            // The retry click restarts the same load with a loading indicator, so failed loads can
            // repeat indefinitely.
            private void showLoadError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadingData();
                    }
                });
            }
        });
        loadOrderDetailAsyncTask.execute();
    }

    /**
     * 获取客户信息
     */
    public void loadCustomerDetails(String id) {
        // Fetches the customer by id to fill the address row and the customer field used by
        // navigation. Failures are ignored, leaving the previous address and customer in place.
        LoadCustomerDetailAsyncTask task = new LoadCustomerDetailAsyncTask(this, id);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerDetailAsyncTaskResult>() {
            @Override
            public void action(LoadCustomerDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS: // 成功
                            customer = result.getCustomer();
                            addressText.setText(ObjectUtils.toString(customer.getAddress()));
                            break;
                        default: // 失败
                            break;
                    }
                }
            }
        });
        task.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Bluetooth enable result: on OK, go on to pick a printer; otherwise show a toast.
            case PrintManager.REQUEST_ENABLE_BT: // 蓝牙未打开
                if (resultCode == Activity.RESULT_OK) { // 用户允许
                    startActivityForResult(BluetoothListActivity.class, PrintManager.REQUEST_CONNECT_DEVICE);
                } else {
                    ToastUtils.showShort(R.string.bluetooth_open_failed);
                }
                break;
            case PrintManager.REQUEST_CONNECT_DEVICE: // 扫描结果
                // 启动蓝牙打印机
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The chosen printer's address comes back in the
                    // BluetoothListActivity.EXTRA_DEVICE_ADDRESS extra. The loading dialog stays
                    // up until the connect callback returns, whether it succeeds or fails.
                    String address = data.getExtras().getString(BluetoothListActivity.EXTRA_DEVICE_ADDRESS);
                    showLoading(R.string.connecting_device);
                    PrintManager.connect(address, new PrintManager.PrintCallback() {
                        @Override
                        public void callback(boolean isSuccess) {
                            if (isSuccess && orderVo != null) {
                                PrintManager.loadCustomerDetails(orderVo.getCustomer());
                                PrintManager.printOrder(orderVo, orderDtls);
                            }

                            dismissLoading();
                        }
                    });
                }
                break;
            // Request code 2 covers both edit screens and customer details. The edit button is
            // always enabled again, but the order reloads only on RESULT_OK.
            case 2:
                findViewById(R.id.iv_update).setEnabled(true);
                if (resultCode == Activity.RESULT_OK) {
                    loadingData();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Fills the header from orderVo and sets each button's visibility. Later blocks can override
     * earlier ones for the same view, so statement order here decides what is finally shown.
     */
    public void refreshView() {
        // The edit icon becomes invisible when the order has no operator or its operator is not
        // the current user. The logistics block further down can still make it visible.
        if (StringUtils.isEmpty(orderVo.getOperator()) || StringUtils.isNotEmpty(orderVo.getOperator()) &&
                !orderVo.getOperator().equals(PrincipalUtils.getId(this))) {
            findViewById(R.id.iv_update).setVisibility(View.INVISIBLE); // 编辑按钮
        }
        if (StringUtils.isNotEmpty(orderVo.getCustomerName())) {
            customerNameText.setTextColor(getColorValue(R.color.consent));
            customerNameText.setText(orderVo.getCustomerName());
            customerNameText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        } else {
            customerNameText.setTextColor(getColorValue(R.color.consent));
            customerNameText.setText(getString(R.string.unknown_customer));
        }
        // The address is filled later by the asynchronous customer lookup, not from orderVo.
        if (StringUtils.isNotEmpty(orderVo.getCustomer())){
            //根据客户ID查询客户地址
            loadCustomerDetails(orderVo.getCustomer());
        }

        // A salesman-app truck-sale owe-goods order in approved status shows the deliver button
        // with its layout text, which the deliver click sends as code 82.
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.salesmanApp)
                && null != orderVo.getIsTruckSale() && orderVo.getIsTruckSale()
                && null != orderVo.getStatus() && Order.Status.approved.equals(orderVo.getStatus())
                && null != orderVo.getType() && Order.Type.oweGoodsOrder.equals(orderVo.getType())) {
            deliverButton.setVisibility(View.VISIBLE);
        } else if (PrincipalUtils.isLoginAuthorizationIn(NewLogisticalOrderDetailsActivity.this,
                LoginAuthorization.logisticsApp) && PrincipalUtils.getLastRole(NewLogisticalOrderDetailsActivity.this)
                .equals(EnterpriseUser.Role.whKeeper) && null != orderVo.getStatus() && Order.Status.approved.equals
                (orderVo.getStatus())) {
            // Same type grouping as the deliver click: the shipped text for sales, allowances,
            // delivery-goods, owe-goods, or return with pageType 135; the confirm text for other
            // returns. If neither matches, the deliver button keeps its current visibility.
            if (null != orderVo.getType() && (Order.Type.salesOrder.equals(orderVo.getType())
                    || Order.Type.allowancesOrder.equals(orderVo.getType()) || Order.Type.deliveryGoodsOrder.equals
                    (orderVo.getType())) || Order
                    .Type.oweGoodsOrder.equals(orderVo.getType()) || pageType == 135
                    && Order.Type.returnOrder.equals(orderVo.getType())) {
                deliverButton.setText(R.string.shipped);
                deliverButton.setVisibility(View.VISIBLE);
            } else if (null != orderVo.getType() && Order.Type.returnOrder.equals(orderVo.getType())) {
                deliverButton.setText(R.string.confirm);
                deliverButton.setVisibility(View.VISIBLE);
            }
        } else {
            deliverButton.setVisibility(View.GONE);
        }

        // 签名图片
        if (StringUtils.isNotEmpty(orderVo.getSignatureImageUrl())) {
            findViewById(R.id.tr_signature).setVisibility(View.VISIBLE);
            ImageLoaderUtils.loadImage(signatureImage, orderVo.getSignatureImageUrl(), orderVo.getId());
        } else {
            findViewById(R.id.tr_signature).setVisibility(View.GONE);
        }

        //物流端编辑、签收按钮
        if (PrincipalUtils.isLoginAuthorizationIn(NewLogisticalOrderDetailsActivity.this,
                LoginAuthorization.logisticsApp) && PrincipalUtils.getLastRole(NewLogisticalOrderDetailsActivity.this) !=
                null && PrincipalUtils.getLastRole(NewLogisticalOrderDetailsActivity.this).equals(EnterpriseUser.Role
                .shipper)
                && orderVo.getStatus()!=null && orderVo.getStatus().equals(Order.Status.shipped)) {
            updateButton.setVisibility(View.VISIBLE);
            signButton.setVisibility(View.VISIBLE);
        } else if (PrincipalUtils.isLoginAuthorizationIn(NewLogisticalOrderDetailsActivity.this,
                LoginAuthorization.logisticsApp) && PrincipalUtils.getLastRole(NewLogisticalOrderDetailsActivity.this)
                .equals(EnterpriseUser.Role.whKeeper)
                && null != orderVo.getStatus() && Order.Status.approved.equals(orderVo.getStatus())
                && null != orderVo.getType() && Order.Type.returnOrder.equals(orderVo.getType())) {
            updateButton.setVisibility(View.VISIBLE);
        } else {
            updateButton.setVisibility(View.GONE);
            signButton.setVisibility(View.GONE);
        }

        // 经理审核
        if (PrincipalUtils.isLoginAuthorizationIn(NewLogisticalOrderDetailsActivity.this, LoginAuthorization.mgmtApp)
                && pageType == 53 && orderVo.getStatus() == Order.Status.created) {
            findViewById(R.id.layout_button).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_consent).setOnClickListener(this);
            findViewById(R.id.tv_reject).setOnClickListener(this);
        }

        statusText.setVisibility(View.VISIBLE);
        noText.setVisibility(View.VISIBLE);

        // toolbar
        statusText.setText(Utils.getOrderStatus(this, orderVo.getStatus()));

        noText.setText(Utils.addTag(this, orderVo));
        // amountText shows totalMoney and turnoverAmountText shows receivableMoney.
        amountText.setText(NumberFormatUtils.formatToGroupDecimal(orderVo.getTotalMoney()));
        turnoverAmountText.setText(NumberFormatUtils.formatToGroupDecimal(orderVo.getReceivableMoney()));
        totalWeightText.setText(NumberFormatUtils.formatToGroupDecimal(orderVo.getTotalWeight()));
        totalVolumeText.setText(NumberFormatUtils.formatToGroupDecimal(orderVo.getTotalVolume()));
        // The warehouse text is set only when present, so an empty warehouse keeps whatever text
        // the view already holds.
        if (StringUtils.isNotEmpty(orderVo.getDeliveryWarehouse())) {
            warehouseText.setText(orderVo.getDeliveryWarehouse());
        }
        feeText.setText(NumberFormatUtils.formatToGroupDecimal(orderVo.getPreferential()));
        preReceiptDeductionText.setText(NumberFormatUtils.formatToGroupDecimal(orderVo.getPreReceiptMoney()));
        // The discount row shows only for a non-zero discountMoney.
        if (NumberUtils.isNotZero(orderVo.getDiscountMoney())) {
            discountMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(orderVo.getDiscountMoney()));
            findViewById(R.id.tr_discount_money).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tr_discount_money).setVisibility(View.GONE);
        }
        // Received amount shown = receiptMoney − preferential − preReceiptMoney − discountMoney.
        // For example, 100 − 5 − 20 − 10 shows 65.
        receiptText.setText(NumberFormatUtils.formatToGroupDecimal((NumberUtils.subtract(NumberUtils.subtract
                (NumberUtils.subtract(orderVo.getReceiptMoney(), orderVo.getPreferential()), orderVo
                        .getPreReceiptMoney()),
                orderVo.getDiscountMoney()))));
        debtText.setText(NumberFormatUtils.formatToGroupDecimal(orderVo.getDebtMoney()));
        ordersDateText.setText(DateFormatUtils.format(orderVo.getOrderDate()));
        // Vehicle and driver show only when both are non-empty; if either is missing, the whole
        // delivery row is hidden.
        if (StringUtils.isNotEmpty(orderVo.getShipperName()) && StringUtils.isNotEmpty(orderVo.getShipVehicle())) {
            findViewById(R.id.tr_deliver).setVisibility(View.VISIBLE);
            deliverCarText.setText(StringUtils.trimToEmpty(orderVo.getShipVehicle())); //配送车辆
            deliverDriverText.setText(StringUtils.trimToEmpty(orderVo.getShipperName())); //配送司机
        } else {
            findViewById(R.id.tr_deliver).setVisibility(View.GONE);
        }

        deliverDateText.setText(DateFormatUtils.format(orderVo.getShipDate()));
        operatorText.setText(StringUtils.trimToEmpty(orderVo.getOperatorName()));
        unapprovedReasonsText.setText(StringUtils.trimToEmpty(orderVo.getUnapprovedReason()));
        remarksText.setText(StringUtils.trimToEmpty(orderVo.getRemark()));

    }
    /**
     * 数据同步函数
     */
    public void syncData(final boolean showProgress) {
        // With showProgress false the sync runs without a loading dialog and shows toasts only on
        // errors. deliverOrder uses this after a successful delivery.
        if (showProgress) {
            showLoading(R.string.common_sync_data);
        }
        updateLoadingMessage(R.string.common_sync_data_slow);
        // Syncs the frequent tables, plus the image-file fields that link biz_order and bas_image.
        SyncAsyncTask task = new SyncAsyncTask(this,
                TableFieldConfiguration.getImageFileFields("biz_order", "bas_image"),
                TableFieldConfiguration.FREQUENT_TABLES);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS: // 同步成功
                        if (showProgress) {
                            setLoadingMessage(R.string.common_loading);
                            ToastUtils.showShort(R.string.sync_success);
                        }
                        LogUtils.i("静默同步成功");
                        break;
                    //失败处理
                    case AsyncTaskResult.ERROR:
                        if (showProgress) {
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(NewLogisticalOrderDetailsActivity.this,
                                    result, R.string.toast_sync_fail));
                        } else {
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(NewLogisticalOrderDetailsActivity.this,
                                    result, R.string.toast_sync_error));
                        }
                        break;
                    //登录失效处理
                    case AsyncTaskResult.ERROR_UNAUTHENTICATED_API:
                        // A login that has lost validity always gets a toast, whether or not
                        // progress is shown.
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(NewLogisticalOrderDetailsActivity.this,
                                result, R.string.dialog_login_by_lose_efficacy));
                        break;
                    case AsyncTaskResult.ERROR_NETWORK:
                        if (showProgress) {
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(NewLogisticalOrderDetailsActivity.this,
                                    result, R.string.toast_network_error));
                        } else {
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(NewLogisticalOrderDetailsActivity.this,
                                    result, R.string.toast_sync_error));
                        }
                        break;
                    default:
                        break;
                }
                // Called on every outcome.
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * 签收订单
     */
    private void signOrder(String id) {
        // The loading dialog is cancelable, but the sign button is enabled again only when the
        // task callback runs.
        showCancelableLoading(R.string.in_process_of_sign_order);
        SignOrderAsyncTask signOrderAsyncTask = new SignOrderAsyncTask(this, id);
        signOrderAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS: // 成功
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(NewLogisticalOrderDetailsActivity.this,
                                    result, R.string.sign_success)); // 成功
                            // A successful sign reloads the order, so refreshView hides the sign
                            // button once the status is no longer shipped.
                            loadingData(); // 加载订单详情
                            break;
                        default:
                            // Failures are passed to AsyncTaskUtils.handleMessage with code 129.
                            AsyncTaskUtils.handleMessage(NewLogisticalOrderDetailsActivity.this, result, 129);
                            break;
                    }
                }
                dismissLoading();
                signButton.setEnabled(true);
            }
        });
        signOrderAsyncTask.execute();
    }

    /**
     * 订单发货
     */
    private void deliverOrder(String orderId, final int deliverType) {
        // Sends the deliver request. deliverType only picks which success or failure message
        // appears; the task itself gets just the order id.
        DeliverOrderAsyncTask deliverOrderAsyncTask = new DeliverOrderAsyncTask(this, orderId);
        deliverOrderAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        // Only the codes 82, 136 and 137 produce a message. Any other code
                        // succeeds or fails without a toast.
                        if (deliverType == 82) {
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString
                                    (NewLogisticalOrderDetailsActivity.this, result, R.string.deliver_success));
                        } else if (deliverType == 136) {
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString
                                    (NewLogisticalOrderDetailsActivity.this, result, R.string.shipped_success));
                        } else if (deliverType == 137) {
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString
                                    (NewLogisticalOrderDetailsActivity.this, result, R.string.confirm_success));
                        }
                        //成功后静默同步一下
                        syncData(false);
                        // After the silent sync starts, the order reloads at once, without waiting
                        // for the sync to finish.
                        loadingData();
                        break;
                    // Referenced-data and on-hand-quantity errors get long toasts with fallback
                    // texts chosen by deliverType.
                    case AsyncTaskResult.ERROR_DELETE_REFERENCED_DATA:
                        if (deliverType == 82) {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString
                                    (NewLogisticalOrderDetailsActivity.this, result, R.string.db_error_deliver_order_fail));
                        } else if (deliverType == 136) {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString
                                    (NewLogisticalOrderDetailsActivity.this, result, R.string.db_error_shipped_order_fail));
                        } else if (deliverType == 137) {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString
                                    (NewLogisticalOrderDetailsActivity.this, result, R.string.db_error_return_order_fail));
                        }
                        break;
                    case AsyncTaskResult.ERROR_ONHAND_NUM:
                        if (deliverType == 82) {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString
                                    (NewLogisticalOrderDetailsActivity.this, result, R.string.deliver_fail));
                        } else if (deliverType == 136) {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString
                                    (NewLogisticalOrderDetailsActivity.this, result, R.string.shipped_fail));
                        } else if (deliverType == 137) {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString
                                    (NewLogisticalOrderDetailsActivity.this, result, R.string.confirm_fail));
                        }
                        break;
                    default:
                        // Other failures go to AsyncTaskUtils.handleMessage with the same code as
                        // the deliver type.
                        if (deliverType == 82) {
                            AsyncTaskUtils.handleMessage
                                    (NewLogisticalOrderDetailsActivity.this, result, 82);
                        } else if (deliverType == 136) {
                            AsyncTaskUtils.handleMessage
                                    (NewLogisticalOrderDetailsActivity.this, result, 136);
                        } else if (deliverType == 137) {
                            AsyncTaskUtils.handleMessage
                                    (NewLogisticalOrderDetailsActivity.this, result, 137);
                        }

                        break;
                }
                // Called on every outcome.
                dismissLoading();
            }
        });
        deliverOrderAsyncTask.execute();
    }
}
