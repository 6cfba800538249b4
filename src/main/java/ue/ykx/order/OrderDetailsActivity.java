/*
 * Shows one sales order with its goods lines in a pull-to-refresh list, and drives what a user can
 * do with it: deliver, ship or confirm, approve or reject, print, copy and edit. Async tasks fill
 * shared fields from their callbacks. loadingData fills order and its lines, then a second lookup
 * finds a sibling order that shares the same source order, used for printing. The copy and edit
 * paths reload the order into loadedOrder before choosing a target screen. Edited lines travel
 * through the application object, and results come back through onActivityResult, which syncs and
 * reloads.
 */
package ue.ykx.order;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadCustomerDetailAsyncTask;
import ue.core.bas.asynctask.LoadGoodsOrderInfoAsyncTask;
import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadCustomerDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsOrderInfoAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.GoodsOrderInfoVo;
import ue.core.bas.vo.GoodsVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.CanTruckSaleUpdateAsyncTask;
import ue.core.biz.asynctask.DeliverOrderAsyncTask;
import ue.core.biz.asynctask.LoadHandOverAccountsListAsyncTask;
import ue.core.biz.asynctask.LoadOrderDetailAsyncTask;
import ue.core.biz.asynctask.LoadOrderListAsyncTask;
import ue.core.biz.asynctask.LoadOrderPlacingDetailAsyncTask;
import ue.core.biz.asynctask.LoadOrderPlacingOrderAsyncTask;
import ue.core.biz.asynctask.ProcessUnApprovedItmeAsyncTask;
import ue.core.biz.asynctask.result.CanTruckSaleUpdateAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadHandOverAccountsListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadOrderDetailAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadOrderListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadOrderPlacingDetailAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadOrderPlacingOrderAsyncTaskResult;
import ue.core.biz.entity.HandOverAccounts;
import ue.core.biz.entity.Order;
import ue.core.biz.entity.OrderPlacingOrder;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderPlacingVo;
import ue.core.biz.vo.OrderVo;
import ue.core.biz.vo.UnApprovedItemVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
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
import ue.ykx.other.ordergoods.OrderGoodsDeliveryOrderActivity;
import ue.ykx.print.BluetoothListActivity;
import ue.ykx.scrawl.SignatureImageActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.ImageLoaderUtils;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.PrintManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.view.RoundAngleImage;

public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Order shown on screen, set by loadingData or by an edit result and read by refreshView, the
     * adapter, printing and the action buttons. It stays null until the first load succeeds.
     */
    private OrderVo order; // 订单
    /**
     * Order reloaded by the copy and edit paths, with a different flag from the display load.
     * Every branch that opens an editing screen reads it, so those paths assign it before routing.
     */
    private OrderVo loadedOrder; // 原订单
    /**
     * Sibling order fetched by loadAssociatedOrder through sourceOrderId. Only the merged-edit
     * dialog and the associated truck-sale check read it.
     */
    private OrderVo associatedOrder; // 关联订单
    /**
     * Template for a copy. loadOrderForCopy fills only customer, flags, total, warehouse, type and
     * operator name into this single instance, so a second copy overwrites the same object.
     */
    private OrderVo copiedOrder = new OrderVo();
    /**
     * Lines of the displayed order, assigned by loadingData and handed to the adapter and to
     * printing.
     */
    private List<OrderDtlVo> orderDetails; // 订单详情
    private List<OrderDtlVo> loadedOrderDetails; // 原订单详情
    private List<OrderDtlVo> associatedOrderDetails; // 关联订单详情
    /**
     * Sibling order found through the shared source order after a successful display load. It is
     * used only for printing, either alone or merged with order.
     */
    private OrderVo linkedOrder; // 关联订单
    private List<OrderDtlVo> linkedOrderDetails; // 关联订单详情
    /**
     * Row renderer created by initAdapter. initListView attaches it, and loadingData replaces its
     * data on every successful load.
     */
    private CommonAdapter<OrderDtlVo> goodsAdapter;
    private PullToRefreshSwipeMenuListView listView;
    /**
     * Created at the end of initView around the list. loadingData shows it on failure and hides it
     * on success, so the first load must start after initView.
     */
    private LoadErrorViewManager loadErrorViewManager;
    private List<RoleAppPermission> roleAppPermissions;
    /**
     * Decides whether profit figures appear for a management user. initView computes it from role
     * permissions, and bindViews then uses it to show or hide the gross-margin row.
     */
    private Boolean showProfit = false;
    /**
     * Written by the deliver click just before the confirmation dialog opens, and read by that
     * dialog's listener. The value chosen at click time is therefore the one sent to deliverOrder.
     */
    private int type = 82;  // 配送操作类型：82 配送，136 发货，137 确认
    private String orderId;
    /**
     * Id of the sibling order found by loadingSourceOrderListData. The copy and edit routes
     * consult the associated order only when both this id and the loaded order's source order are
     * non-empty.
     */
    private String sourceOrderId;
    private Customer customer;
    /**
     * Set to 1 by the copy button and never reset in this class. The copy routes test it to choose
     * between copying directly and loading the associated order, and pass it on as the tag extra.
     */
    private int openTag = 0; //打开模块
    /**
     * Cleared by copy and set by edit, then forwarded as the isAmend extra on several edit
     * launches.
     */
    private boolean isAmend = false; // 是否开启修改
    /**
     * Passed to every order load in this screen. It comes from the if_on_line extra.
     */
    private boolean onLine = false; // 是否直接从服务器获取数据
    /**
     * Draft flag from the launch intent, which an edit result may replace. Drafts skip the
     * truck-sale checks, hide status and printing, and are loaded with this flag.
     */
    private boolean temporaryOrder = false; // 是否是草稿单据
    /**
     * Read from the saved user preference. When true, every row shows the goods code instead of a
     * barcode.
     */
    private boolean showGoodsCode; // 是否显示货品编码
    private boolean moreInfoCollapsed = true; // 更多信息是否折叠
    /**
     * Static, so the value read in onCreate is shared by every instance of this screen. Only an
     * explicit false hides the edit button; a null result leaves it visible.
     */
    private static Boolean enableUpdateOrder = null;
    /**
     * Filled asynchronously from a setting for salesman users. The adapter reads it to decide
     * whether per-unit profit appears.
     */
    private Boolean salesmanReportProfit = false; // 业务员是否显示商品详情界面毛利
    /**
     * Entry type from the launching intent, -1 when absent. It is compared with 53 and 135 to
     * choose which buttons and actions this screen offers.
     */
    private int entryType;

    //header view
    private TextView statusView;
    private TextView customerNameView;
    private TextView noView;
    private TextView amountView;
    private TextView turnoverAmountView;
    private TextView receiptView;
    private TextView feeView;
    private TextView preReceiptDeductionView;
    private TextView discountMoneyView;
    private TextView debtView;
    private TextView ordersDateView;
    private TextView deliverDateView;
    private TextView deliverCarView;
    private TextView deliverDriverView;
    private TextView warehouseView;
    private TextView operatorView;
    private TextView remarksView;
    private TextView totalVolumeView;
    private TextView totalWeightView;
    private TextView grossMarginView;
    private TextView grossProfitRateView;
    private RoundAngleImage signatureImageView;
    private TextView unapprovedReasonsView;
    private TextView deliverButton;

    /**
     * Fetches one setting under a cancelable loading dialog, and acts only on
     * allowSalesmanReportProfit. Its default is whether the user also holds the management
     * authorization; the stored value overrides that default, and the gross-margin row is shown or
     * hidden to match. A null result shows a toast, and other failures go to handleMessage with
     * code 6.
     */
    private void loadSettingDetail(final Setting.Code settingCode) {
        showCancelableLoading(R.string.load_setting_detail);
        LoadSettingDetailAsyncTask task = new LoadSettingDetailAsyncTask(this, settingCode);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            Setting setting = result.getSetting();
                            if (setting != null) {
                                switch (settingCode) {
                                    case  allowSalesmanReportProfit:
                                        Boolean defaultValue = PrincipalUtils.isLoginAuthorizationIn(OrderDetailsActivity.this, LoginAuthorization.mgmtApp);
                                        salesmanReportProfit = setting.getBooleanValue(defaultValue);
                                        if (salesmanReportProfit) {
                                            OrderDetailsActivity.this.findViewById(R.id.tr_gross_margin).setVisibility(View.VISIBLE);
                                        } else {
                                            OrderDetailsActivity.this.findViewById(R.id.tr_gross_margin).setVisibility(View.GONE);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(OrderDetailsActivity.this, result, 6);
                            break;
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(OrderDetailsActivity.this, result, R.string.loading_user_fail));;
                }
                OrderDetailsActivity.this.dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * Opens the delivery-order screen when a deliveryGoodsOrder is edited. The loaded order goes
     * in the bundle and its lines go through the application object, which must be set before the
     * launch. The money not yet used is receipt minus delivered plus this order's receivable, for
     * example 500 − 300 + 120 = 320. A missing placing record still opens the screen, only without
     * those extras.
     */
    private void loadOrderPlacingDetail(final OrderPlacingOrder relatedOrderPlacingOrder) {
        LoadOrderPlacingDetailAsyncTask task = new LoadOrderPlacingDetailAsyncTask(this, relatedOrderPlacingOrder.getOrderPlacing());
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadOrderPlacingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadOrderPlacingDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("order", loadedOrder);
                            YkxApplication application = (YkxApplication) getApplication();
                            application.setOrderDetailsList(loadedOrderDetails);
                            OrderPlacingVo orderPlacing = result.getOrderPlacingVo();
                            if (orderPlacing != null) {
                                bundle.putString("order_goods_id", orderPlacing.getId());
                                bundle.putString("customer_id", orderPlacing.getCustomer());
                                BigDecimal notUsedMoney = NumberUtils.subtract(orderPlacing.getReceiptMoney(), orderPlacing.getDeliverMoney());
                                bundle.putSerializable("not_used_money", NumberUtils.add(notUsedMoney, loadedOrder.getReceivableMoney()));
                            }
                            // Request code 2 routes the result to the sync-and-reload branch of
                            // onActivityResult.
                            startActivityForResult(OrderGoodsDeliveryOrderActivity.class, bundle, 2);
                            break;
                        default:
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(OrderDetailsActivity.this, result, R.string.loading_fail));
                            break;
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(OrderDetailsActivity.this, result, R.string.loading_fail));
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * Loads the sibling order and its lines into linkedOrder and linkedOrderDetails for printing,
     * using the same flags as the display load. Lines are stored only when the order is non-null.
     * A failure shows a fixed toast through the error callback, a null result does nothing, and no
     * loading dialog is closed here.
     */
    private void loadLinkedOrder(String orderId) {
        LoadOrderDetailAsyncTask task = new LoadOrderDetailAsyncTask(this,
                orderId, onLine, true, temporaryOrder);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadOrderDetailAsyncTaskResult>() {
            @Override
            public void action(LoadOrderDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            linkedOrder = result.getOrder();
                            if (linkedOrder != null) {
                                linkedOrderDetails = result.getOrderDtls();
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(OrderDetailsActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String errorMessage) {
                                    ToastUtils.showLong("关联订单加载错误");
                                }
                            });
                            break;
                    }
                }
            }
        });
        task.execute();
    }

    /**
     * Asks whether to print both orders together. The positive choice prints order and linkedOrder
     * as one mixed document, and the negative one prints order alone. Callers reach this dialog
     * only when both orders are non-null.
     */
    private void showPrintMixDialog(String message) {
        DialogUtils.showUpdateOrderDialog(this, R.string.dialog_title_update_order, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                PrintManager.printMixOrder(order, orderDetails, linkedOrder, linkedOrderDetails);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (null != order) {
                    PrintManager.printOrder(order, orderDetails);
                }
            }
        });
    }

    /**
     * Offers to edit only the loaded order once the associated one has been ruled out. Confirming
     * opens AllowanceActivity for allowance orders and BillingActivity otherwise, both with
     * request code 2; declining does nothing.
     */
    private void showBillingDialog(String message) {
        DialogUtils.showUpdateOrderDialog(this, R.string.dialog_title_update_order, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                Bundle bundle = new Bundle();
                bundle.putSerializable("order", loadedOrder);
                YkxApplication application = (YkxApplication) getApplication();
                application.setOrderDetailsList(loadedOrderDetails);
                if (BooleanUtils.isTrue(loadedOrder.getIsAllowances())) {
                    startActivityForResult(AllowanceActivity.class, bundle, 2);
                } else {
                    startActivityForResult(BillingActivity.class, bundle, 2);
                }

            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // 不做修改
            }
        });
    }

    /**
     * Offers a merged edit of the loaded order and its associated order. The positive choice keys
     * each order by type: a return order goes under return_order with its lines set as return
     * lines, and a sales order goes under add_order with its lines set as added lines. If both
     * share a type, the associated order is written second and replaces the loaded one under that
     * key. The negative choice edits the loaded order alone.
     */
    private void showMixUpdateDialog(String message) {
        DialogUtils.showUpdateOrderDialog(this, R.string.dialog_title_update_order, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                YkxApplication application = (YkxApplication) getApplication();
                Bundle bundle = new Bundle();
                Order.Type order = loadedOrder.getType();
                Order.Type associatedOrders = associatedOrder.getType();
                if (order.equals(Order.Type.returnOrder)) {
                    bundle.putSerializable("return_order", loadedOrder);
                    application.setReturnOrderDetailsList(loadedOrderDetails);
                } else if (order.equals(Order.Type.salesOrder)) {
                    bundle.putSerializable("add_order", loadedOrder);
                    application.setAddOrderDtlVoList(loadedOrderDetails);
                }
                if (associatedOrders.equals(Order.Type.returnOrder)) {
                    bundle.putSerializable("return_order", associatedOrder);
                    application.setReturnOrderDetailsList(associatedOrderDetails);
                } else if (associatedOrders.equals(Order.Type.salesOrder)) {
                    bundle.putSerializable("add_order", associatedOrder);
                    application.setAddOrderDtlVoList(associatedOrderDetails);
                }
                // Both flags tell BillingActivityEvolution that the bundle carries a pair of
                // orders. Request code 2 brings the result back to the reload path.
                bundle.putBoolean("is_mix_updata", true);
                bundle.putSerializable("isMixBilling", true);
                startActivityForResult(BillingActivityEvolution.class, bundle, 2);

            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("order", loadedOrder);
                YkxApplication application = (YkxApplication) getApplication();
                application.setOrderDetailsList(loadedOrderDetails);
                if (BooleanUtils.isTrue(loadedOrder.getIsAllowances())) {
                    startActivityForResult(AllowanceActivity.class, bundle, 2);
                } else {
                    bundle.putSerializable("isAmend", isAmend);
                    startActivityForResult(BillingActivity.class, bundle, 2);
                }
            }
        });
    }

    /**
     * Looks up the order-placing records tied to an order and continues into
     * loadOrderPlacingDetail with the first one. An empty list ends with a toast suggesting a
     * fresh download. The loading dialog is closed here, and the chained detail load closes it
     * again when it returns.
     */
    private void loadOrderPlacingOrder(final String orderId) {
        LoadOrderPlacingOrderAsyncTask task = new LoadOrderPlacingOrderAsyncTask(this, orderId);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadOrderPlacingOrderAsyncTaskResult>() {
            @Override
            public void action(LoadOrderPlacingOrderAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<OrderPlacingOrder> relatedOrderPlacingOrders = result.getOrderPlacingOrders();
                            if (CollectionUtils.isNotEmpty(relatedOrderPlacingOrders)) {
                                loadOrderPlacingDetail(relatedOrderPlacingOrders.get(0));
                            } else {
                                ToastUtils.showLong("未查询到要修改的相关数据，建议您下载一下订单再试。");
                            }
                            break;
                        default:
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(OrderDetailsActivity.this, result, R.string.loading_fail));
                            break;
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(OrderDetailsActivity.this, result, R.string.loading_fail));
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the header added in initListView, so data rows start at 1 and map to
            // adapter index position − 1. A tap on the header does nothing.
            if (position > 0) {
                OrderDtlVo orderDtl = goodsAdapter.getItem(position - 1);
                // 待审核配送单显示货品订货信息
                if (PrincipalUtils.isLoginAuthorizationIn(OrderDetailsActivity.this, LoginAuthorization.mgmtApp) &&
                        entryType == 53 && order.getStatus() == Order.Status.created) {
                    showGoodsOrderInfo(orderDtl);
                } else {
                    // Picks the barcode that matches the unit the line was sold in. The large-unit
                    // barcode wins when the large unit equals the sale unit, then the middle-unit
                    // barcode under the same test, otherwise the base barcode. For example, a line
                    // sold by box whose large unit is box shows its large-unit barcode.
                    String barcode = (orderDtl != null && StringUtils.isNotEmpty(orderDtl.getLuBarcode()) && StringUtils.isNotEmpty(orderDtl.getLuUnit()) && StringUtils.isNotEmpty(orderDtl.getSaleUnit()) && orderDtl.getLuUnit().equals(orderDtl.getSaleUnit())) ? orderDtl.getLuBarcode() :
                            (orderDtl != null && StringUtils.isNotEmpty(orderDtl.getMidBarcode()) && StringUtils.isNotEmpty(orderDtl.getMidUnit()) && StringUtils.isNotEmpty(orderDtl.getSaleUnit()) && orderDtl.getMidUnit().equals(orderDtl.getSaleUnit())) ? orderDtl.getMidBarcode() :
                                    orderDtl.getBarcode();
                    // 将数据存在bean中
                    GoodsVo goods = new GoodsVo();
                    goods.setName(orderDtl.getGoodsName());
                    goods.setSpec(orderDtl.getSpec());
                    goods.setCode(orderDtl.getGoodsCode());
                    goods.setBarcode(barcode);
                    DialogUtils.showGoodsInfoDialog(OrderDetailsActivity.this, goods);
                }
            }
        }
    };

    /**
     * Loads ordering information for one line's goods, scoped to this order's customer, warehouse
     * and the line's production date. It then overlays the line's name, spec, code, chosen
     * barcode, sale mode and unit quantities before showing the dialog. A null payload and a
     * non-success status both show a generic load-failure toast.
     */
    private void showGoodsOrderInfo(final OrderDtlVo orderDtl) {
        LoadGoodsOrderInfoAsyncTask task = new LoadGoodsOrderInfoAsyncTask(this, orderDtl.getGoods(), order.getId(), order.getCustomer(), order.getDeliveryWarehouse(), orderDtl.getProductionDate());
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsOrderInfoAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsOrderInfoAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            GoodsOrderInfoVo goodsOrderInfo = result.getGoodsOrderInfoVo();
                            if (goodsOrderInfo != null) {
                                String barcode = (orderDtl != null && StringUtils.isNotEmpty(orderDtl.getLuBarcode()) && StringUtils.isNotEmpty(orderDtl.getLuUnit()) && StringUtils.isNotEmpty(orderDtl.getSaleUnit()) && orderDtl.getLuUnit().equals(orderDtl.getSaleUnit())) ? orderDtl.getLuBarcode() :
                                        (orderDtl != null && StringUtils.isNotEmpty(orderDtl.getMidBarcode()) && StringUtils.isNotEmpty(orderDtl.getMidUnit()) && StringUtils.isNotEmpty(orderDtl.getSaleUnit()) && orderDtl.getMidUnit().equals(orderDtl.getSaleUnit())) ? orderDtl.getMidBarcode() :
                                                orderDtl.getBarcode();
                                goodsOrderInfo.setName(orderDtl.getGoodsName());
                                goodsOrderInfo.setSpec(orderDtl.getSpec());
                                goodsOrderInfo.setCode(orderDtl.getGoodsCode());
                                goodsOrderInfo.setBarcode(barcode);
                                goodsOrderInfo.setSaleMode(orderDtl.getSaleMode());
                                goodsOrderInfo.setLuQty(orderDtl.getLuQty());
                                goodsOrderInfo.setMidQty(orderDtl.getMidQty());
                                goodsOrderInfo.setLuUnit(orderDtl.getLuUnit());
                                goodsOrderInfo.setMidUnit(orderDtl.getMidUnit());
                                goodsOrderInfo.setUnit(orderDtl.getUnit());
                                DialogUtils.showGoodsOrderInfoDialog(OrderDetailsActivity.this, goodsOrderInfo);
                            } else {
                                ToastUtils.showLong(AsyncTaskUtils.getMessageString(OrderDetailsActivity.this, null, R.string.loading_fail));
                            }
                            break;
                        default:
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(OrderDetailsActivity.this, null, R.string.loading_fail));
                            break;
                    }
                }
            }
        });
        task.execute();
    }

    /**
     * Runs the deliver task for one order and reports by operation type, where 82, 136 and 137 are
     * the values listed on the type field. Each result status gets a success or failure message
     * that matches the operation. Any other type value produces no message, and the loading dialog
     * is closed on every status.
     */
    private void deliverOrder(final String orderId, final int operationType) {
        DeliverOrderAsyncTask task = new DeliverOrderAsyncTask(this, orderId);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        if (operationType == 82) {
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(OrderDetailsActivity.this, result, R.string.deliver_success));
                        } else if (operationType == 136) {
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(OrderDetailsActivity.this, result, R.string.shipped_success));
                        } else if (operationType == 137) {
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(OrderDetailsActivity.this, result, R.string.confirm_success));
                        }
                        // On success a silent sync and a reload of the screen are started one
                        // after the other, not chained, so the status and buttons can reflect the
                        // new state.
                        syncData(false);
                        loadingData();
                        break;
                    case AsyncTaskResult.ERROR_DELETE_REFERENCED_DATA:
                        if (operationType == 82) {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(OrderDetailsActivity.this, result, R.string.db_error_deliver_order_fail));
                        } else if (operationType == 136) {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(OrderDetailsActivity.this, result, R.string.db_error_shipped_order_fail));
                        } else if (operationType == 137) {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(OrderDetailsActivity.this, result, R.string.db_error_return_order_fail));
                        }
                        break;
                    case AsyncTaskResult.ERROR_ONHAND_NUM:
                        if (operationType == 82) {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(OrderDetailsActivity.this, result, R.string.deliver_fail));
                        } else if (operationType == 136) {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(OrderDetailsActivity.this, result, R.string.shipped_fail));
                        } else if (operationType == 137) {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(OrderDetailsActivity.this, result, R.string.confirm_fail));
                        }
                        break;
                    default:
                        if (operationType == 82) {
                            AsyncTaskUtils.handleMessage(OrderDetailsActivity.this, result, 82);
                        } else if (operationType == 136) {
                            AsyncTaskUtils.handleMessage(OrderDetailsActivity.this, result, 136);
                        } else if (operationType == 137) {
                            AsyncTaskUtils.handleMessage(OrderDetailsActivity.this, result, 137);
                        }
                        break;
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * Sends approve or reject for this order's pending approval item. On success it returns
     * RESULT_OK and closes the screen; a failure or a null result goes to handleMessage with code
     * 5. In every case the button identified by viewId is enabled again and the loading dialog
     * closed.
     */
    private void processUnApprovedItem(String operation, final int viewId) {
        showLoading(R.string.common_save_loading);
        ProcessUnApprovedItmeAsyncTask task = new ProcessUnApprovedItmeAsyncTask(this, order.getId(), UnApprovedItemVo.Type.salesOrder, operation);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(OrderDetailsActivity.this, result, R.string.operation_complete));
                            setResult(RESULT_OK);
                            finish();
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(OrderDetailsActivity.this, result, 5);
                            break;
                    }
                } else {
                    AsyncTaskUtils.handleMessage(OrderDetailsActivity.this, null, 5);
                }
                findViewById(viewId).setEnabled(true);
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * Registers this activity as click handler for the toolbar and header controls. The plain copy
     * icon is hidden, so copying starts from iv_copy_title. Consent and reject get their listeners
     * later, in refreshView, and only under the conditions tested there.
     */
    private void initClick() {
        setViewClickListener(R.id.iv_update, this);
        setViewClickListener(R.id.iv_print, this);
        setViewClickListener(R.id.iv_signature, this);
        setViewClickListener(R.id.tv_deliver, this);
        setViewClickListener(R.id.tb_more, this);//更多信息
        setViewClickListener(R.id.iv_copy, this);
        findViewById(R.id.iv_copy).setVisibility(View.GONE);
        setViewClickListener(R.id.iv_copy_title, this);

    }

    /**
     * Attaches the order header as the list's first row, allows pull-down refresh only from the
     * top, and binds the goods adapter. initAdapter must already have run, or a null adapter would
     * be attached. A pull shows the loading dialog and reruns loadingData, whose callback ends the
     * refresh.
     */
    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_order_details);
        View headView = View.inflate(this, R.layout.header_order_details, null);
        listView.addHeaderView(headView);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(itemClickListener);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                //加载数据
                showLoading();
                loadingData();
            }
        });
        listView.setAdapter(goodsAdapter);
    }

    /**
     * Sets up the screen before any data arrives. Print is hidden at entry type 53 for management
     * users and for logistics users whose last role is warehouse keeper; a logistics warehouse
     * keeper at entry 135 loses both print and edit. Profit visibility is then settled,
     * synchronously from role permissions for management and asynchronously through a setting for
     * salesmen. Adapter, list, views and clicks are then set up in that order.
     */
    private void initView() {
        setTitle(R.string.order_details);
        // 处理配送单时隐藏打印按钮
        if ((PrincipalUtils.isLoginAuthorizationIn(OrderDetailsActivity.this, LoginAuthorization.mgmtApp) ||
                (PrincipalUtils.isLoginAuthorizationIn(OrderDetailsActivity.this, LoginAuthorization.logisticsApp)) &&
                        PrincipalUtils.getLastRole(OrderDetailsActivity.this).equals(EnterpriseUser.Role.whKeeper)) && entryType == 53) {
            findViewById(R.id.iv_print).setVisibility(View.GONE);
        } else if (PrincipalUtils.isLoginAuthorizationIn(OrderDetailsActivity.this, LoginAuthorization.logisticsApp) && (PrincipalUtils.getLastRole(OrderDetailsActivity.this).equals(EnterpriseUser.Role.whKeeper))) {
            if (entryType == 135) {
                findViewById(R.id.iv_print).setVisibility(View.GONE);
                findViewById(R.id.iv_update).setVisibility(View.INVISIBLE);
            }

        }

        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
            roleAppPermissions = PrincipalUtils.getRoleAppPermissionList();
            if (CollectionUtils.isNotEmpty(roleAppPermissions) && roleAppPermissions.size() > 0) {
                // Profit is shown unless some entry's code is profit. A null or empty list also
                // shows profit.
                for (RoleAppPermission roleAppPermission : roleAppPermissions) {
                    if (roleAppPermission.getCode().equals(RoleAppPermission.Code.profit)) {
                        showProfit = false;
                        break;
                    } else {
                        showProfit = true;
                    }
                }
            } else {
                showProfit = true;
            }
        } else if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.salesmanApp)) {
            // The setting answer arrives after bindViews has already hidden the gross-margin row,
            // because showProfit stays false for salesmen; the callback then shows or hides that
            // row.
            loadSettingDetail(Setting.Code.allowSalesmanReportProfit);
        }

        showBackKey();
        initAdapter();
        initListView();
        bindViews();
        initClick();
        loadErrorViewManager = new LoadErrorViewManager(this, listView);
    }

    /**
     * Looks up the header widgets that refreshView writes into, so refreshView cannot run before
     * this. The gross-margin row follows showProfit, which is why the permission loop in initView
     * runs first.
     */
    private void bindViews() {
        statusView = (TextView) findViewById(R.id.txt_status);
        customerNameView = (TextView) findViewById(R.id.txt_customer_name);
        noView = (TextView) findViewById(R.id.txt_no);
        amountView = (TextView) findViewById(R.id.txt_amount);
        turnoverAmountView = (TextView) findViewById(R.id.txt_turnover_amount);
        receiptView = (TextView) findViewById(R.id.txt_receipt);
        feeView = (TextView) findViewById(R.id.txt_fee);
        preReceiptDeductionView = (TextView) findViewById(R.id.txt_pre_receipt_deduction);
        discountMoneyView = (TextView) findViewById(R.id.txt_discount_money);
        debtView = (TextView) findViewById(R.id.txt_debt);
        ordersDateView = (TextView) findViewById(R.id.txt_orders_date);
        deliverDateView = (TextView) findViewById(R.id.txt_deliver_date);
        deliverCarView = (TextView) findViewById(R.id.txt_deliver_car);
        deliverDriverView = (TextView) findViewById(R.id.txt_deliver_driver);
        operatorView = (TextView) findViewById(R.id.txt_operator);
        unapprovedReasonsView = (TextView) findViewById(R.id.txt_unapproved_reasons);
        remarksView = (TextView) findViewById(R.id.txt_remarks);
        deliverButton = (TextView) findViewById(R.id.tv_deliver);
        signatureImageView = (RoundAngleImage) findViewById(R.id.iv_signature);
        warehouseView = (TextView) findViewById(R.id.txt_warehouse);
        totalVolumeView = (TextView) findViewById(R.id.txt_total_volume);
        totalWeightView = (TextView) findViewById(R.id.txt_total_weight);
        grossMarginView = (TextView) findViewById(R.id.txt_gross_margin);
        grossProfitRateView = (TextView) findViewById(R.id.txt_gross_profit_rate);
        findViewById(R.id.iv_copy_title).setVisibility(View.VISIBLE);
        if (showProfit) {
            findViewById(R.id.tr_gross_margin).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tr_gross_margin).setVisibility(View.GONE);
        }
    }

    private void initAdapter() {
        // Builds the renderer for order lines. Each row shows the goods picture, name, a code,
        // spec and production date, a quantity whose label depends on the order status, either a
        // price or a gift tag, and per-unit profit for users allowed to see it.
        goodsAdapter = new CommonAdapter<OrderDtlVo>(this, R.layout.item_order_details) {
            @Override
            public void convert(int position, ViewHolder holder, OrderDtlVo orderDtl) {
                // The row is reset to the placeholder first, so a reused row does not keep the
                // previous goods picture while the new one loads.
                holder.setImageResource(R.id.iv_icon, R.mipmap.icon_load_image_default);
                holder.setImageUrl(R.id.iv_icon, orderDtl.getHeaderImageUrl(), orderDtl.getId());
                holder.setText(R.id.txt_name, orderDtl.getGoodsName());
                // Uses the same sale-unit barcode rule as the item click handler.
                String barcode = (StringUtils.isNotEmpty(orderDtl.getLuBarcode()) && StringUtils.isNotEmpty(orderDtl.getLuUnit()) && StringUtils.isNotEmpty(orderDtl.getSaleUnit()) && orderDtl.getLuUnit().equals(orderDtl.getSaleUnit())) ? orderDtl.getLuBarcode() :
                        (StringUtils.isNotEmpty(orderDtl.getMidBarcode()) && StringUtils.isNotEmpty(orderDtl.getMidUnit()) && StringUtils.isNotEmpty(orderDtl.getSaleUnit()) && orderDtl.getMidUnit().equals(orderDtl.getSaleUnit())) ? orderDtl.getMidBarcode() :
                                orderDtl.getBarcode();
                // A line with no usable barcode falls back to the goods code. The show-goods-code
                // preference replaces the barcode with the goods code in every case.
                if (StringUtils.isEmpty(barcode)) {
                    barcode = orderDtl.getGoodsCode();
                }
                if (showGoodsCode) {
                    barcode = orderDtl.getGoodsCode();
                }
                holder.setText(R.id.txt_barcode, barcode);
                // The spec gets a leading slash only when a code precedes it, so barcode 6901 with
                // spec 500ml reads as 6901 followed by /500ml. A missing spec shows as empty.
                holder.setText(R.id.txt_spec, (StringUtils.isNotEmpty(barcode) && (StringUtils.isNotEmpty(orderDtl.getSpec()))) ? "/" + orderDtl.getSpec() : StringUtils.isEmpty(orderDtl.getSpec()) ? "" : orderDtl.getSpec());
                holder.setText(R.id.txt_production_date, StringUtils.isNotEmpty(orderDtl.getProductionDate()) ? ("  (" + ObjectUtils.toString(orderDtl.getProductionDate()) + ")") : "");
                // The quantity label follows the order status. Created or approved shows the bound
                // quantity; shipped shows bound over shipped; signed or finished shows bound over
                // received; any other status, or a null order, shows the quantity and leaves the
                // label unchanged.
                if (order != null && (order.getStatus().toString().equals("created") || order.getStatus().toString().equals("approved"))) {
                    holder.setText(R.id.tv_qty, R.string.bind_num_colon);
                    holder.setText(R.id.txt_qty, OrderUtils.getNumText(orderDtl));
                } else if (order != null && order.getStatus().toString().equals("shipped")) {
                    holder.setText(R.id.tv_qty, R.string.bind_and_delivery_num);
                    holder.setText(R.id.txt_qty, OrderUtils.getNumText(orderDtl) + "/" + OrderUtils.getShipNumText(orderDtl));
                } else if (order != null && (order.getStatus().toString().equals("signed") || order.getStatus().toString().equals("finished"))) {
                    holder.setText(R.id.tv_qty, R.string.ration_and_receipt_number);
                    holder.setText(R.id.txt_qty, OrderUtils.getNumText(orderDtl) + "/" + OrderUtils.getReceiptNumText(orderDtl));
                } else {
                    holder.setText(R.id.txt_qty, OrderUtils.getNumText(orderDtl));
                }
                // Return orders override the label and show the discounted price: sale price times
                // discount rate over 100, with a null rate counted as 100. For example, 10.00 at
                // rate 95 shows 9.50. The gift or regular branch below sets the price text again.
                if (order != null && order.getIsReturn() != null && order.getIsReturn()) {
                    holder.setText(R.id.tv_qty, R.string.return_num_colon);
                    holder.setPrice(R.id.txt_sale_price, NumberUtils.multiply(orderDtl.getSalePrice(), NumberUtils.divide(orderDtl.getDiscountRate() != null ? orderDtl.getDiscountRate() : new BigDecimal(100), new BigDecimal(100))));
                }
                // Gift lines hide the price label and the profit, and show a gift tag instead.
                // When a gift type is set, it appears between the tag pieces.
                if (orderDtl.getIsGift() != null && orderDtl.getIsGift()) {
                    holder.setVisibility(R.id.tv_sale_price, View.GONE);
                    holder.setVisibility(R.id.txt_profit, View.GONE);

                    String giftType = orderDtl.getGiftType();

                    if (StringUtils.isNotEmpty(giftType)) {
                        holder.setText(R.id.txt_sale_price, getString(R.string.gift_tag_left) + getString(R.string.gift_tag_center) + giftType +
                                getString(R.string.gift_tag_right));
                    } else {
                        holder.setText(R.id.txt_sale_price, R.string.gift_tag);
                    }
                    holder.setTextColor(R.id.txt_sale_price, getColorValue(R.color.num_text));
                } else {
                    holder.setVisibility(R.id.tv_sale_price, View.VISIBLE);
                    holder.setPrice(R.id.txt_sale_price, NumberUtils.multiply(orderDtl.getSalePrice(), NumberUtils.divide(orderDtl.getDiscountRate() != null ? orderDtl.getDiscountRate() : new BigDecimal(100), new BigDecimal(100))));
                    holder.setTextColor(R.id.txt_sale_price, getColorValue(R.color.hint_text));
                    // Per-unit profit shows for management users with showProfit and for salesmen
                    // whose setting allows it. It is line profit divided by sale quantity, to two
                    // decimals: 30 over 12 gives 2.50. A line without profit hides the field.
                    if ((PrincipalUtils.isLoginAuthorizationIn(OrderDetailsActivity.this, LoginAuthorization.mgmtApp) && BooleanUtils.isTrue(showProfit)) || (PrincipalUtils.isLoginAuthorizationIn(OrderDetailsActivity.this, LoginAuthorization.salesmanApp) && BooleanUtils.isTrue(salesmanReportProfit))) {
                        if (orderDtl.getProfit() != null) {
                            holder.setVisibility(R.id.txt_profit, View.VISIBLE);
                            holder.setText(R.id.txt_profit, "/" + NumberFormatUtils.formatToGroupDecimal(NumberUtils.divide(orderDtl.getProfit(), orderDtl.getSaleQty()), 2));
                        } else {
                            holder.setVisibility(R.id.txt_profit, View.GONE);
                        }
                    } else {
                        holder.setVisibility(R.id.txt_profit, View.GONE);
                    }
                }
            }
        };
    }

    /**
     * 检查今天是否已交账，再复制订单
     */
    private void copyOrder() {
        // Reached from loadOrderForCopy for pushed truck-sale orders. It fetches the first page of
        // this salesman's hand-over records and stops with a toast when the first record's last
        // hand-over date is later than now. Otherwise it routes like loadOrderForCopy: a
        // delivery-goods order goes to its placing record, and any other order opens the allowance
        // or billing screen with copiedOrder and request code 1.
        showLoading();
        final String salesmanId = PrincipalUtils.getId(this);
        LoadHandOverAccountsListAsyncTask task = new LoadHandOverAccountsListAsyncTask(this, 0, salesmanId, null, null, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadHandOverAccountsListAsyncTaskResult>() {
            @Override
            public void action(LoadHandOverAccountsListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            if (result != null) {
                                List<HandOverAccounts> handOverAccountList = result.getHandOverAccounts();
                                if (CollectionUtils.isNotEmpty(handOverAccountList)) {
                                    if (handOverAccountList.get(0).getLastHandOverDate() != null && DateUtils.now().before(handOverAccountList.get(0).getLastHandOverDate())) {
                                        ToastUtils.showLong("您今天已经交过账了，无法再继续复制订单。");
                                        // This break leaves the switch, not the method, so the
                                        // loading dialog below is still closed.
                                        break;
                                    }
                                }
                                // An order with a found sibling is copied alone while openTag is
                                // 1; otherwise the associated order is loaded first.
                                if (StringUtils.isNotEmpty(loadedOrder.getSourceOrder()) && StringUtils.isNotEmpty(sourceOrderId)) {
                                    if (openTag == 1) {

                                        if (loadedOrder.getType() != null && loadedOrder.getType().equals(Order.Type.deliveryGoodsOrder)) {
                                            loadOrderPlacingOrder(loadedOrder.getId());
                                        } else {
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("tag", openTag);
                                            bundle.putSerializable("order", copiedOrder);
                                            YkxApplication application = (YkxApplication) getApplication();
                                            application.setOrderDetailsList(loadedOrderDetails);
                                            if (BooleanUtils.isTrue(loadedOrder.getIsAllowances())) {
                                                startActivityForResult(AllowanceActivity.class, bundle, 1);
                                            } else {
                                                startActivityForResult(BillingActivity.class, bundle, 1);
                                            }
                                        }

                                    } else {
                                        loadAssociatedOrder();
                                    }
                                } else {
                                    if (loadedOrder.getType() != null && loadedOrder.getType().equals(Order.Type.deliveryGoodsOrder)) {
                                        loadOrderPlacingOrder(loadedOrder.getId());
                                    } else {
                                        Bundle bundle = new Bundle();
                                        YkxApplication application = (YkxApplication) getApplication();
                                        bundle.putInt("tag", openTag);
                                        bundle.putSerializable("order", copiedOrder);
                                        application.setOrderDetailsList(loadedOrderDetails);
                                        if (BooleanUtils.isTrue(loadedOrder.getIsAllowances())) {
                                            startActivityForResult(AllowanceActivity.class, bundle, 1);
                                        } else {
                                            startActivityForResult(BillingActivity.class, bundle, 1);
                                        }
                                    }
                                }
                            }

                            break;
                        default:
                            AsyncTaskUtils.handleMessage(OrderDetailsActivity.this, result, 6);
                            break;
                    }
                }
                dismissLoading();
            }
        });
        task.execute();

    }

    /**
     * 加载页面数据
     */
    private void loadingData() {
        // Loads the order for display with the third flag true, unlike the copy and edit loads. On
        // success it starts the customer lookup, fills the header, stores the lines, starts the
        // sibling search when a source order exists, and refreshes the list. Every outcome ends
        // the pull-to-refresh and closes the loading dialog. A failure shows the error view, whose
        // retry reruns this method.
        LoadOrderDetailAsyncTask task = new LoadOrderDetailAsyncTask(this,
                orderId, onLine, true, temporaryOrder);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadOrderDetailAsyncTaskResult>() {
            @Override
            public void action(LoadOrderDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            order = result.getOrder();
                            if (order != null) {
                                if (StringUtils.isNotEmpty(order.getCustomer())) {
                                    loadCustomerDetails(order.getCustomer());
                                }
                                refreshView();
                                // refreshView reads only order, so the lines can be assigned after
                                // it, but they must be set before notifyDataSetChanged.
                                orderDetails = result.getOrderDtls();
                                if (StringUtils.isNotEmpty(order.getSourceOrder())) {
                                    loadingSourceOrderListData();
                                }
                                goodsAdapter.notifyDataSetChanged(orderDetails);
                                loadErrorViewManager.hide();
                            } else {
                                showLoadError(AsyncTaskUtils.getMessageString(OrderDetailsActivity.this, null, R.string.loading_fail));
                            }
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(OrderDetailsActivity.this, result, 6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String errorMessage) {
                                    showLoadError(errorMessage);
                                }
                            });
                            break;
                    }
                } else {
                    showLoadError(AsyncTaskUtils.getMessageString(OrderDetailsActivity.this, null, R.string.loading_fail));
                }
                listView.onRefreshComplete();
                dismissLoading();
            }

            private void showLoadError(String errorMessage) {
                loadErrorViewManager.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLoading();
                        loadingData();
                    }
                });
            }
        });
        task.execute();
    }

    /*
    加载订单数据用来复制
     */
    private void loadOrderForCopy() {
        // Reloads the order for copying and fills copiedOrder from it, turning a beginSalesOrder
        // into a salesOrder. A draft is copied at once. Otherwise an unpushed truck-sale order
        // cannot be copied, a pushed truck-sale order goes through the hand-over check in
        // copyOrder, and any other order is routed by source order and type as in copyOrder.
        LoadOrderDetailAsyncTask task = new LoadOrderDetailAsyncTask(this,
                orderId, onLine, false, temporaryOrder);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadOrderDetailAsyncTaskResult>() {
            @Override
            public void action(LoadOrderDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            loadedOrder = result.getOrder();
                            if (loadedOrder != null) {
                                copiedOrder.setCustomerName(loadedOrder.getCustomerName());
                                copiedOrder.setCustomer(loadedOrder.getCustomer());
                                copiedOrder.setIsTruckSale(loadedOrder.getIsTruckSale());
                                copiedOrder.setIsReturn(loadedOrder.getIsReturn());
                                copiedOrder.setIsAllowances(loadedOrder.getIsAllowances());
                                copiedOrder.setTotalMoney(loadedOrder.getTotalMoney());
                                copiedOrder.setDeliveryWarehouse(loadedOrder.getDeliveryWarehouse());
                                if (loadedOrder.getType().equals(Order.Type.beginSalesOrder)) {
                                    copiedOrder.setType(Order.Type.salesOrder);
                                } else {
                                    copiedOrder.setType(loadedOrder.getType());
                                }
                                copiedOrder.setOperatorName(PrincipalUtils.getName(OrderDetailsActivity.this));
                                loadedOrderDetails = result.getOrderDtls();

                                // Drafts skip every truck-sale and linked-order check and open the
                                // editor directly with request code 1.
                                if (temporaryOrder) {
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("order", copiedOrder);
                                    bundle.putInt("tag", openTag);
                                    YkxApplication application = (YkxApplication) getApplication();
                                    application.setOrderDetailsList(loadedOrderDetails);
                                    if (BooleanUtils.isTrue(loadedOrder.getIsAllowances())) {
                                        startActivityForResult(AllowanceActivity.class, bundle, 1);
                                    } else {
                                        startActivityForResult(BillingActivity.class, bundle, 1);
                                    }
                                } else {
                                    // Truck-sale orders whose pushed flag is null or false are
                                    // refused with a toast.
                                    if (loadedOrder.getIsTruckSale() != null && loadedOrder.getIsTruckSale() && (loadedOrder == null || loadedOrder.getIsPushed() == null || !loadedOrder.getIsPushed())) {

                                        ToastUtils.showLong(R.string.no_sync_not_copy);
                                        findViewById(R.id.iv_update).setEnabled(true);
                                    } else if (loadedOrder.getIsTruckSale() != null && loadedOrder.getIsTruckSale() && openTag == 1) {
                                        copyOrder();
                                    } else {
                                        if (StringUtils.isNotEmpty(loadedOrder.getSourceOrder()) && StringUtils.isNotEmpty(sourceOrderId)) {
                                            if (openTag == 1) {

                                                if (loadedOrder.getType() != null && loadedOrder.getType().equals(Order.Type.deliveryGoodsOrder)) {
                                                    loadOrderPlacingOrder(loadedOrder.getId());
                                                } else {
                                                    Bundle bundle = new Bundle();
                                                    bundle.putInt("tag", openTag);
                                                    bundle.putSerializable("order", copiedOrder);
                                                    YkxApplication application = (YkxApplication) getApplication();
                                                    application.setOrderDetailsList(loadedOrderDetails);
                                                    if (BooleanUtils.isTrue(loadedOrder.getIsAllowances())) {
                                                        startActivityForResult(AllowanceActivity.class, bundle, 1);
                                                    } else {
                                                        startActivityForResult(BillingActivity.class, bundle, 1);
                                                    }
                                                }

                                            } else {
                                                loadAssociatedOrder();
                                            }
                                        } else {
                                            if (loadedOrder.getType() != null && loadedOrder.getType().equals(Order.Type.deliveryGoodsOrder)) {
                                                loadOrderPlacingOrder(loadedOrder.getId());
                                            } else {
                                                Bundle bundle = new Bundle();
                                                YkxApplication application = (YkxApplication) getApplication();
                                                bundle.putInt("tag", openTag);
                                                bundle.putSerializable("order", copiedOrder);
                                                application.setOrderDetailsList(loadedOrderDetails);
                                                if (BooleanUtils.isTrue(loadedOrder.getIsAllowances())) {
                                                    startActivityForResult(AllowanceActivity.class, bundle, 1);
                                                } else {
                                                    startActivityForResult(BillingActivity.class, bundle, 1);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        default:
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(OrderDetailsActivity.this, result, R.string.loading_fail));
                            break;
                    }
                }
                // The edit button is enabled again after every outcome, including a null result.
                findViewById(R.id.iv_update).setEnabled(true);
                dismissLoading();
            }
        });
        task.execute();
    }

    /*
       加载订单数据用来修改
    */
    private void loadOrderForUpdate() {
        // Reloads the order for editing into loadedOrder and decides whether and how it may
        // change. Drafts open the editor directly. For other orders, an unpushed truck sale is
        // refused, and so is a truck sale that is neither owe-goods nor finished. Any remaining
        // truck sale asks the server through checkTruckSaleUpdate. A regular order goes to the
        // associated-order check, to the placing-record path, or straight to the editor with
        // request code 2.
        LoadOrderDetailAsyncTask task = new LoadOrderDetailAsyncTask(this,
                orderId, onLine, false, temporaryOrder);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadOrderDetailAsyncTaskResult>() {
            @Override
            public void action(LoadOrderDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            loadedOrder = result.getOrder();
                            if (loadedOrder != null) {
                                loadedOrderDetails = result.getOrderDtls();
                                if (temporaryOrder) {
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("order", loadedOrder);
                                    bundle.putSerializable("customer", customer);
                                    bundle.putSerializable("isAmend", isAmend);
                                    YkxApplication application = (YkxApplication) getApplication();
                                    application.setOrderDetailsList(loadedOrderDetails);
                                    // Management users also start a visible sync of this order's
                                    // tables while the editor opens. That sync takes its id from
                                    // order, the displayed copy.
                                    if (PrincipalUtils.isLoginAuthorizationIn(OrderDetailsActivity.this, LoginAuthorization.mgmtApp)) {
                                        syncUpdateData(true);
                                    }
                                    if (BooleanUtils.isTrue(loadedOrder.getIsAllowances())) {
                                        startActivityForResult(AllowanceActivity.class, bundle, 2);
                                    } else {
                                        startActivityForResult(BillingActivity.class, bundle, 2);
                                    }
                                } else {
                                    if (loadedOrder.getIsTruckSale() != null && loadedOrder.getIsTruckSale() && (loadedOrder == null || loadedOrder.getIsPushed() == null || !loadedOrder.getIsPushed())) {

                                        ToastUtils.showLong(R.string.no_sync_not_update);
                                        findViewById(R.id.iv_update).setEnabled(true);
                                    } else if (loadedOrder.getIsTruckSale() != null && loadedOrder.getIsTruckSale() && !Order.Type.oweGoodsOrder.equals(loadedOrder.getType()) && !Order.Status.finished.equals(loadedOrder.getStatus())) {
                                        ToastUtils.showLong(R.string.no_sync_not_update1);
                                        findViewById(R.id.iv_update).setEnabled(true);
                                    } else if (loadedOrder.getIsTruckSale() != null && loadedOrder.getIsTruckSale()) {
                                        checkTruckSaleUpdate();
                                    } else {
                                        // A regular order with a found sibling goes to
                                        // loadAssociatedOrder, which decides between a merged edit
                                        // and editing this order alone.
                                        if (StringUtils.isNotEmpty(loadedOrder.getSourceOrder()) && StringUtils.isNotEmpty(sourceOrderId)) {
                                            loadAssociatedOrder();
                                        } else {
                                            if (loadedOrder.getType() != null && loadedOrder.getType().equals(Order.Type.deliveryGoodsOrder)) {
                                                loadOrderPlacingOrder(loadedOrder.getId());
                                            } else {
                                                Bundle bundle = new Bundle();
                                                bundle.putSerializable("order", loadedOrder);
                                                bundle.putSerializable("customer", customer);
                                                bundle.putSerializable("isAmend", isAmend);
                                                YkxApplication application = (YkxApplication) getApplication();
                                                application.setOrderDetailsList(loadedOrderDetails);
                                                if (PrincipalUtils.isLoginAuthorizationIn(OrderDetailsActivity.this, LoginAuthorization.mgmtApp)) {
                                                    syncUpdateData(true);
                                                }
                                                if (BooleanUtils.isTrue(loadedOrder.getIsAllowances())) {
                                                    startActivityForResult(AllowanceActivity.class, bundle, 2);
                                                } else {
                                                    startActivityForResult(BillingActivity.class, bundle, 2);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        default:
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(OrderDetailsActivity.this, result, R.string.loading_fail));
                            break;
                    }
                }
                // The click handler disabled the edit button; it is enabled here on every outcome
                // so the user can try again.
                findViewById(R.id.iv_update).setEnabled(true);
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * Loads the sibling order named by sourceOrderId and chooses how an edit proceeds. Drafts
     * always get the merged-edit offer. Otherwise the checks run in order. A rejected, unpushed or
     * unfinished truck-sale sibling leads to an offer to edit this order alone, while a finished
     * truck-sale sibling goes to the server check. A regular sibling still in created state gets
     * the merged offer; one past created leads to the single-order offer.
     */
    private void loadAssociatedOrder() {
        LoadOrderDetailAsyncTask task = new LoadOrderDetailAsyncTask(this,
                sourceOrderId, onLine, false, temporaryOrder);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadOrderDetailAsyncTaskResult>() {
            @Override
            public void action(LoadOrderDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            associatedOrder = result.getOrder();
                            if (associatedOrder != null) {
                                associatedOrderDetails = result.getOrderDtls();
                            }
                            if (temporaryOrder) {
                                showMixUpdateDialog("是否和关联订单合并修改？");
                            } else {
                                if (associatedOrder != null && associatedOrder.getStatus() != null && associatedOrder.getStatus().equals(Order.Status.rejected)) {
                                    showBillingDialog("关联订单已作废，不能同时修改，是否继续修改原订单");
                                } else if (associatedOrder != null && associatedOrder.getIsTruckSale() != null && associatedOrder.getIsTruckSale() && (associatedOrder == null || associatedOrder.getIsPushed() == null || !associatedOrder.getIsPushed())) {
                                    showBillingDialog("关联的车销单未同步，不能同时修改，是否继续修改原订单");
                                } else if (associatedOrder != null && associatedOrder.getIsTruckSale() != null && associatedOrder.getIsTruckSale() && !Order.Status.finished.equals(associatedOrder.getStatus())) {
                                    showBillingDialog("关联的车销单不是对账状态，不能同时修改，是否继续修改原订单");
                                } else if (associatedOrder != null && associatedOrder.getIsTruckSale() != null && associatedOrder.getIsTruckSale()) {
                                    checkAssociatedTruckSaleUpdate();
                                } else if (associatedOrder != null && associatedOrder.getIsTruckSale() != null && !associatedOrder.getIsTruckSale() && associatedOrder.getStatus() != null && !associatedOrder.getStatus().equals(Order.Status.created)) {
                                    showBillingDialog("关联的访销单已审核，不能同时修改，是否继续修改原订单");
                                } else if (associatedOrder != null && associatedOrder.getIsTruckSale() != null && !associatedOrder.getIsTruckSale() && associatedOrder.getStatus() != null && associatedOrder.getStatus().equals(Order.Status.created)) {
                                    showMixUpdateDialog("是否和关联订单合并修改？");
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("order", loadedOrder);
                                    YkxApplication application = (YkxApplication) getApplication();
                                    application.setOrderDetailsList(loadedOrderDetails);

                                    if (BooleanUtils.isTrue(loadedOrder.getIsAllowances())) {
                                        startActivityForResult(AllowanceActivity.class, bundle, 2);
                                    } else {
                                        startActivityForResult(BillingActivity.class, bundle, 2);
                                    }

                                }
                            }

                            break;
                        default:
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(OrderDetailsActivity.this, result, R.string.loading_fail));
                            break;
                    }
                }
                findViewById(R.id.iv_update).setEnabled(true);
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * Asks the server whether the pushed truck-sale order may be edited, and branches on the
     * returned code. Codes 1 and 3 end with different refusal toasts, 2 asks for confirmation
     * first, 0 proceeds directly, and any other value or a null code does nothing. Proceeding
     * routes like a regular edit: the associated-order check when a sibling was found, the
     * placing-record path for delivery-goods orders, otherwise the editor with request code 2.
     */
    private void checkTruckSaleUpdate() {
        CanTruckSaleUpdateAsyncTask task = new CanTruckSaleUpdateAsyncTask(this, loadedOrder.getId());
        task.setAsyncTaskCallback(new AsyncTaskCallback<CanTruckSaleUpdateAsyncTaskResult>() {
            @Override
            public void action(CanTruckSaleUpdateAsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        if (result != null && result.getCanTruckSaleUpdate() != null && result.getCanTruckSaleUpdate().equals("1")) {
                            ToastUtils.showLong(R.string.not_update_orders);
                        } else if (result != null && result.getCanTruckSaleUpdate() != null && result.getCanTruckSaleUpdate().equals("2")) {
                            DialogUtils.commonDialog(OrderDetailsActivity.this, R.string.dialog_title_update_order, R.string.dialog_update_order, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (StringUtils.isNotEmpty(loadedOrder.getSourceOrder()) && StringUtils.isNotEmpty(sourceOrderId)) {
                                        loadAssociatedOrder();
                                    } else {
                                        if (loadedOrder.getType() != null && loadedOrder.getType().equals(Order.Type.deliveryGoodsOrder)) {
                                            loadOrderPlacingOrder(loadedOrder.getId());
                                        } else {
                                            // This confirmed path sends the order and isAmend
                                            // without the customer extra that the code 0 path
                                            // adds.
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("order", loadedOrder);
                                            bundle.putSerializable("isAmend", isAmend);
                                            YkxApplication application = (YkxApplication) getApplication();
                                            application.setOrderDetailsList(loadedOrderDetails);
                                            if (PrincipalUtils.isLoginAuthorizationIn(OrderDetailsActivity.this, LoginAuthorization.mgmtApp)) {
                                                syncUpdateData(true);
                                            }
                                            if (BooleanUtils.isTrue(loadedOrder.getIsAllowances())) {
                                                startActivityForResult(AllowanceActivity.class, bundle, 2);
                                            } else {
                                                startActivityForResult(BillingActivity.class, bundle, 2);
                                            }
                                        }

                                    }
                                }
                            });


                        } else if (result != null && result.getCanTruckSaleUpdate() != null && result.getCanTruckSaleUpdate().equals("0")) {

                            if (StringUtils.isNotEmpty(loadedOrder.getSourceOrder()) && StringUtils.isNotEmpty(sourceOrderId)) {
                                loadAssociatedOrder();
                            } else {
                                if (loadedOrder.getType() != null && loadedOrder.getType().equals(Order.Type.deliveryGoodsOrder)) {
                                    loadOrderPlacingOrder(loadedOrder.getId());
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("order", loadedOrder);
                                    bundle.putSerializable("customer", customer);
                                    bundle.putSerializable("isAmend", isAmend);
                                    YkxApplication application = (YkxApplication) getApplication();
                                    application.setOrderDetailsList(loadedOrderDetails);
                                    if (PrincipalUtils.isLoginAuthorizationIn(OrderDetailsActivity.this, LoginAuthorization.mgmtApp)) {
                                        syncUpdateData(true);
                                    }
                                    if (BooleanUtils.isTrue(loadedOrder.getIsAllowances())) {
                                        startActivityForResult(AllowanceActivity.class, bundle, 2);
                                    } else {
                                        startActivityForResult(BillingActivity.class, bundle, 2);
                                    }
                                }
                            }
                        } else if (result != null && result.getCanTruckSaleUpdate() != null && result.getCanTruckSaleUpdate().equals("3")) {
                            ToastUtils.showLong(R.string.not_update_order);
                        }
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(OrderDetailsActivity.this, result, 6);
                        break;
                }
            }
        });
        task.execute();
    }

    /**
     * Runs the same server check for the sibling truck-sale order. Codes 1 and 3 offer editing the
     * loaded order alone; code 2 asks for confirmation first, and code 0 goes straight to
     * comparing receipt money.
     */
    private void checkAssociatedTruckSaleUpdate() {
        CanTruckSaleUpdateAsyncTask task = new CanTruckSaleUpdateAsyncTask(this, associatedOrder.getId());
        task.setAsyncTaskCallback(new AsyncTaskCallback<CanTruckSaleUpdateAsyncTaskResult>() {
            @Override
            public void action(CanTruckSaleUpdateAsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        if (result != null && result.getCanTruckSaleUpdate() != null && result.getCanTruckSaleUpdate().equals("1")) {
                            showBillingDialog("关联订单部分收款或多次收款，不能同时修改，是否继续修改原订单");
                        } else if (result != null && result.getCanTruckSaleUpdate() != null && result.getCanTruckSaleUpdate().equals("2")) {
                            DialogUtils.commonDialog(OrderDetailsActivity.this, R.string.dialog_title_update_order, R.string.dialog_update_order, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Merging is offered only when both orders have collected
                                    // money or neither has, judged by testing receipt money for
                                    // zero. For example, 50 on the loaded order and 0 on the
                                    // sibling offers editing the loaded order alone. The code 0
                                    // branch below applies the same test with a different merge
                                    // prompt.
                                    if (loadedOrder != null && NumberUtils.isNotZero(loadedOrder.getReceiptMoney()) && associatedOrder != null && NumberUtils.isNotZero(associatedOrder.getReceiptMoney())) {
                                        showMixUpdateDialog("是否和关联订单合并修改？");
                                    } else if (loadedOrder != null && !NumberUtils.isNotZero(loadedOrder.getReceiptMoney()) && associatedOrder != null && !NumberUtils.isNotZero(associatedOrder.getReceiptMoney())) {
                                        showMixUpdateDialog("是否和关联订单合并修改？");
                                    } else if (loadedOrder != null && !NumberUtils.isNotZero(loadedOrder.getReceiptMoney()) && associatedOrder != null && NumberUtils.isNotZero(associatedOrder.getReceiptMoney())) {
                                        showBillingDialog("原订单未收款，关联订单已收款，不能同时修改，是否继续修改原订单");
                                    } else if (loadedOrder != null && NumberUtils.isNotZero(loadedOrder.getReceiptMoney()) && associatedOrder != null && !NumberUtils.isNotZero(associatedOrder.getReceiptMoney())) {
                                        showBillingDialog("原订单已收款，关联订单未收款，不能同时修改，是否继续修改原订单");
                                    }
                                }
                            });


                        } else if (result != null && result.getCanTruckSaleUpdate() != null && result.getCanTruckSaleUpdate().equals("0")) {

                            if (loadedOrder != null && NumberUtils.isNotZero(loadedOrder.getReceiptMoney()) && associatedOrder != null && NumberUtils.isNotZero(associatedOrder.getReceiptMoney())) {
                                showMixUpdateDialog("是否允许原订单和关联订单同时修改？");
                            } else if (loadedOrder != null && !NumberUtils.isNotZero(loadedOrder.getReceiptMoney()) && associatedOrder != null && !NumberUtils.isNotZero(associatedOrder.getReceiptMoney())) {
                                showMixUpdateDialog("是否允许原订单和关联订单同时修改？");
                            } else if (loadedOrder != null && !NumberUtils.isNotZero(loadedOrder.getReceiptMoney()) && associatedOrder != null && NumberUtils.isNotZero(associatedOrder.getReceiptMoney())) {
                                showBillingDialog("原订单未收款，关联订单已收款，不能同时修改，是否继续修改原订单");
                            } else if (loadedOrder != null && NumberUtils.isNotZero(loadedOrder.getReceiptMoney()) && associatedOrder != null && !NumberUtils.isNotZero(associatedOrder.getReceiptMoney())) {
                                showBillingDialog("原订单已收款，关联订单未收款，不能同时修改，是否继续修改原订单");
                            }
                        } else if (result != null && result.getCanTruckSaleUpdate() != null && result.getCanTruckSaleUpdate().equals("3")) {
                            showBillingDialog("关联订单已交账，不能同时修改，是否继续修改原订单");
                        }
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(OrderDetailsActivity.this, result, 6);
                        break;
                }
            }
        });
        task.execute();
    }

    // 获取客户信息
    public void loadCustomerDetails(String customerId) {
        // Fetches the displayed order's customer into customer, which some edit launches pass as
        // the customer extra. Until the fetch returns, the field keeps its previous value, which
        // is null at first. Failures only show a toast.
        LoadCustomerDetailAsyncTask task = new LoadCustomerDetailAsyncTask(this, customerId);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerDetailAsyncTaskResult>() {
            @Override
            public void action(LoadCustomerDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            customer = result.getCustomer();
                            break;
                        default:
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(OrderDetailsActivity.this, result, R.string.loading_fail));
                            break;
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(OrderDetailsActivity.this, result, R.string.loading_fail));
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * 加载关联订单列表
     */
    public void loadingSourceOrderListData() {
        // Lists the orders sharing this order's source order and treats one of them as the
        // sibling. It stores that order's id in sourceOrderId and loads it for printing. When no
        // other order is found, sourceOrderId and linkedOrder keep whatever earlier loads left.
        if (null != order) {
            LoadOrderListAsyncTask task = new LoadOrderListAsyncTask(this, onLine, temporaryOrder, order.getSourceOrder());
            task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadOrderListAsyncTaskResult, OrderVo>(this, 0, false) {
                @Override
                public void callback(List<OrderVo> data, int flag) {
                    if (CollectionUtils.isNotEmpty(data)) {
                        for (int i = 0, size = data.size(); i < size; i++) {
                            // Entries are compared by id, so the list may include the current
                            // order itself. The search stops at the first other order with a
                            // non-empty id.
                            if ((data.get(i) != null) && (!data.get(i).getId().equals(order.getId()))) {
                                sourceOrderId = data.get(i).getId();
                                if (StringUtils.isNotEmpty(sourceOrderId)) {
                                    loadLinkedOrder(sourceOrderId);
                                    return;
                                }
                            }
                        }
                    }
                }
            });
            task.execute();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles returns from the edit screens, the Bluetooth enable prompt and the device
        // picker. Any request code without its own case closes this screen. That includes the copy
        // launches, which use code 1, unless a PrintManager request constant shares that value.
        switch (requestCode) {
            case 2:
                if (resultCode == RESULT_OK && data != null) {
                    // An edit may return an order id. It replaces orderId so the reload below
                    // fetches that order; an empty id keeps the old one.
                    if (StringUtils.isNotEmpty(data.getStringExtra("order_id"))) {
                        orderId = data.getStringExtra("order_id");
                    }
                    temporaryOrder = data.getBooleanExtra("temporary_order", temporaryOrder);
                    syncData(false);
                    // An order in the serializable extra is shown at once while the sync and
                    // reload run. A missing extra sets order to null until loadingData refills it.
                    // A value of another type throws before the assignment and is only logged.
                    try {
                        order = (OrderVo) data.getSerializableExtra("serializable");
                        if (order != null) {
                            refreshView();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    loadingData();
                }
                break;
            // If the user agreed to turn Bluetooth on, the device picker opens next; a refusal
            // only shows a toast.
            case PrintManager.REQUEST_ENABLE_BT:
                if (resultCode == RESULT_OK) {
                    startActivityForResult(BluetoothListActivity.class, PrintManager.REQUEST_CONNECT_DEVICE);
                } else {
                    ToastUtils.showShort(R.string.bluetooth_open_failed);
                }
                break;
            case PrintManager.REQUEST_CONNECT_DEVICE:
                if (resultCode == RESULT_OK && data != null) {
                    String address = data.getExtras()
                            .getString(BluetoothListActivity.EXTRA_DEVICE_ADDRESS);
                    showLoading(R.string.connecting_device);
                    // After connecting, the customer of whichever order exists is loaded for
                    // printing. Both orders then print through the merge prompt, or the single
                    // available one prints. A failed connection only closes the dialog.
                    PrintManager.connect(address, new PrintManager.PrintCallback() {
                        @Override
                        public void callback(boolean success) {
                            if (success) {
                                if (order != null) {
                                    PrintManager.loadCustomerDetails(order.getCustomer());
                                }
                                if (order == null && linkedOrder != null) {
                                    PrintManager.loadCustomerDetails(linkedOrder.getCustomer());
                                }
                                if (order != null && linkedOrder != null) {
                                    // 选择分开打印或合并打印
                                    showPrintMixDialog("是否和关联订单合并打印？");
                                } else {
                                    if (null != order) {
                                        PrintManager.printOrder(order, orderDetails);
                                    } else if (null != linkedOrder) {
                                        PrintManager.printOrder(linkedOrder, linkedOrderDetails);
                                    }
                                }
                            }
                            dismissLoading();
                        }
                    });
                }
                break;
            default:
                finish();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // A bundle is created for every click, but only the signature case fills it.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.tv_consent:
                DialogUtils.showDialog(getContext(), R.string.consent,
                        getString(R.string.dialog_consent), R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The consent button stays disabled until processUnApprovedItem
                                // enables it again, which blocks a second approve. The reject
                                // button is left enabled.
                                findViewById(R.id.tv_consent).setEnabled(false);
                                processUnApprovedItem("approve", R.id.tv_consent);
                            }
                        });
                break;
            case R.id.tv_reject:
                DialogUtils.showDialog(getContext(), R.string.rejected,
                        getString(R.string.dialog_rejected), R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                processUnApprovedItem("reject", R.id.tv_reject);
                            }
                        });
                break;
            case R.id.iv_signature:
                // Relies on order being loaded; refreshView shows the signature row only when the
                // order has an image URL.
                bundle.putString("order_id", order.getId());
                bundle.putString("img_path", order.getSignatureImageUrl());
                startActivity(SignatureImageActivity.class, bundle);
                break;
            case R.id.tv_deliver:
                int titleId;
                int messageId;
                // 根据角色和单据状态确定配送操作
                if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp) && PrincipalUtils.getLastRole(this).equals(EnterpriseUser.Role.whKeeper) && entryType == 135 && Order.Status.approved.equals(order.getStatus())) {
                    titleId = R.string.dialog_title_shipped_order;
                    messageId = R.string.dialog_is_shipped;
                    type = 136;
                } else if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp) && Order.Status.approved.equals(order.getStatus()) && !order.getType().equals(Order.Type.returnOrder)) {
                    titleId = R.string.dialog_title_shipped_order;
                    messageId = R.string.dialog_is_shipped;
                    type = 136;
                } else if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp) && Order.Status.approved.equals(order.getStatus()) && order.getType().equals(Order.Type.returnOrder)) {
                    titleId = R.string.dialog_title_return_order_confirm;
                    messageId = R.string.dialog_is_return_order;
                    type = 137;
                } else if ((PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp)) && PrincipalUtils.getLastRole(this).equals(EnterpriseUser.Role.whKeeper) && entryType == 53 && Order.Status.approved.equals(order.getStatus())) {
                    titleId = R.string.dialog_title_return_order_confirm;
                    messageId = R.string.dialog_is_return_order;
                    type = 137;
                } else {
                    titleId = R.string.dialog_title_deliver_order;
                    messageId = R.string.dialog_is_deliver;
                    type = 82;
                }

                DialogUtils.commonDialog(this, titleId, messageId,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deliverOrder(order.getId(), type);
                            }
                        });
                break;
            case R.id.tb_more:
                View view = findViewById(R.id.view_icon);
                // The extra-info section starts collapsed, so the first tap expands it and flips
                // the arrow upward.
                if (moreInfoCollapsed) {
                    findViewById(R.id.layout_more_info).setVisibility(View.VISIBLE);
                    view.setBackgroundResource(R.mipmap.green_arrows_top);
                    moreInfoCollapsed = false;
                } else {
                    findViewById(R.id.layout_more_info).setVisibility(View.GONE);
                    view.setBackgroundResource(R.mipmap.green_arrows_bottom);
                    moreInfoCollapsed = true;
                }
                break;
            case R.id.iv_print:
                // The operator's salesman data is requested even when no printer is connected yet.
                if (order != null) {
                    PrintManager.loadSalesmanData(order.getOperator());
                }
                if (PrintManager.isBluetoothConnection()) {
                    if (order != null) {
                        PrintManager.loadCustomerDetails(order.getCustomer());
                    } else if (linkedOrder != null) {
                        PrintManager.loadCustomerDetails(linkedOrder.getCustomer());
                    }
                    if (order != null && linkedOrder != null) {
                        // 选择分开打印或合并打印
                        showPrintMixDialog("是否和关联订单合并打印？");
                    } else {
                        if (null != order) {
                            PrintManager.printOrder(order, orderDetails);
                        } else if (null != linkedOrder) {
                            PrintManager.printOrder(linkedOrder, linkedOrderDetails);
                        }
                    }
                } else if (PrintManager.isEnable(this)) {
                    startActivityForResult(BluetoothListActivity.class, PrintManager.REQUEST_CONNECT_DEVICE);
                }
                break;

            case R.id.iv_copy_title:
                // Copy clears isAmend and sets openTag, so the copy routes treat the order as a
                // copy rather than an edit.
                isAmend = false;
                openTag = 1;
                loadOrderForCopy();
                break;
            case R.id.iv_update:
                // The edit button stays disabled until the reload callback enables it, which keeps
                // a second tap from starting a parallel edit load.
                findViewById(R.id.iv_update).setEnabled(false);
                isAmend = true;
                loadOrderForUpdate();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads preferences and launch extras before initView, because initView and the adapter
        // depend on entryType and the other flags. The extras are type (entry type, default -1),
        // temporary_order (draft flag), if_on_line (passed to every load) and id (order id). The
        // first load then runs under the loading dialog.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        showGoodsCode = SharedPreferencesUtils.getBoolean(this, "user", "is_first_show_goods_code", false);
        enableUpdateOrder = PrincipalUtils.getEnableUpdateOrder(this);

        if (BooleanUtils.isFalse(enableUpdateOrder)) {
            findViewById(R.id.iv_update).setVisibility(View.INVISIBLE);
        }
        entryType = getIntent().getIntExtra("type", -1);
        temporaryOrder = getIntent().getBooleanExtra("temporary_order", false);
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
            onLine = getIntent().getBooleanExtra("if_on_line", false);
        } else {
            onLine = getIntent().getBooleanExtra("if_on_line", false);
        }
        orderId = getIntent().getStringExtra("id");
        initView();
        showLoading();
        loadingData();
    }

    /**
     * Writes the displayed order into the header and decides which buttons show. It dereferences
     * order throughout, so callers invoke it only with a non-null order. Some of its hides have no
     * matching show, so a button hidden or collapsed by one call stays that way on later calls.
     */
    public void refreshView() {

        // An empty operator also hides the edit button for users without the management
        // authorization.
        if (!PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
            // 不是owner只能修改自己的订单
            if (StringUtils.isEmpty(order.getOperator()) || (StringUtils.isNotEmpty(order.getOperator()) && !order.getOperator().equals(PrincipalUtils.getId(this)))) {
                findViewById(R.id.iv_update).setVisibility(View.INVISIBLE);
            }

        }
        // 客户名称
        if (StringUtils.isNotEmpty(order.getCustomerName())) {
            customerNameView.setTextColor(getColorValue(R.color.main_text));
            customerNameView.setText(order.getCustomerName());
        } else {
            customerNameView.setTextColor(getColorValue(R.color.hint_text));
            customerNameView.setText(getString(R.string.unknown_customer));

        }
        // Salesmen see the deliver button, with its default text, for an approved owe-goods
        // truck-sale order. Logistics warehouse keepers at entry 135 and management users on
        // approved non-return orders see it labelled shipped. Keepers at entry 53 and management
        // users on approved return orders see it labelled confirm; everyone else has it hidden.
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.salesmanApp) && (order.getIsTruckSale() != null && order.getIsTruckSale()) && Order.Status.approved.equals(order.getStatus()) && Order.Type.oweGoodsOrder.equals(order.getType())) {
            deliverButton.setVisibility(View.VISIBLE);
        } else if ((PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp)) && PrincipalUtils.getLastRole(this).equals(EnterpriseUser.Role.whKeeper) && entryType == 135 && Order.Status.approved.equals(order.getStatus())) {
            deliverButton.setText(R.string.shipped);
            deliverButton.setVisibility(View.VISIBLE);
        } else if ((PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp)) && PrincipalUtils.getLastRole(this).equals(EnterpriseUser.Role.whKeeper) && entryType == 53 && Order.Status.approved.equals(order.getStatus())) {
            deliverButton.setText(R.string.confirm);
            deliverButton.setVisibility(View.VISIBLE);
        } else if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp) && order.getStatus().equals(Order.Status.approved) && !order.getType().equals(Order.Type.returnOrder)) {
            deliverButton.setText(R.string.shipped);
            deliverButton.setVisibility(View.VISIBLE);
        } else if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp) && order.getStatus().equals(Order.Status.approved) && order.getType().equals(Order.Type.returnOrder)) {
            deliverButton.setText(R.string.confirm);
            deliverButton.setVisibility(View.VISIBLE);
        } else {
            deliverButton.setVisibility(View.GONE);
        }

        // 签收图片
        if (StringUtils.isNotEmpty(order.getSignatureImageUrl())) {
            findViewById(R.id.tr_signature).setVisibility(View.VISIBLE);
            ImageLoaderUtils.loadImage(signatureImageView, order.getSignatureImageUrl(), order.getId());
        } else {
            findViewById(R.id.tr_signature).setVisibility(View.GONE);
        }

        // The edit button is collapsed to zero width rather than hidden. This happens when the
        // order is not editable or was rejected, when it is a truck sale that is neither finished
        // nor owe-goods, or when the screen was opened with the is_sale_collect extra.
        if (!order.isEditable() || Order.Status.rejected.equals(order.getStatus())) {
            ImageView updateImageView = (ImageView) findViewById(R.id.iv_update);
            ViewGroup.LayoutParams layoutParams = updateImageView.getLayoutParams();
            layoutParams.width = 0;
            updateImageView.setLayoutParams(layoutParams);
        } else if ((order.getIsTruckSale() != null && order.getIsTruckSale()) && !(Order.Status.finished.equals(order.getStatus())) && !(Order.Type.oweGoodsOrder.equals(order.getType()))) {
            ImageView updateImageView = (ImageView) findViewById(R.id.iv_update);
            ViewGroup.LayoutParams layoutParams = updateImageView.getLayoutParams();
            layoutParams.width = 0;
            updateImageView.setLayoutParams(layoutParams);
        }
        if (getIntent().getBooleanExtra("is_sale_collect", false)) {
            ImageView imageView = (ImageView) findViewById(R.id.iv_update);
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = 0;
            imageView.setLayoutParams(layoutParams);
        }



        // 配送单待审核时显示审核按钮
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp) && (entryType == 53) && (order.getStatus() == Order.Status.created)) {
            // Consent and reject get their listeners only here, so they respond only after a load
            // that met this condition.
            findViewById(R.id.layout_button).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_consent).setOnClickListener(this);
            findViewById(R.id.tv_reject).setOnClickListener(this);
        }
        // Drafts hide status, order number and the deliver button, whatever the deliver-button
        // branch above decided.
        if (temporaryOrder) {
            statusView.setVisibility(View.GONE);
            noView.setVisibility(View.GONE);
            deliverButton.setVisibility(View.GONE);
        } else {
            statusView.setVisibility(View.VISIBLE);
            noView.setVisibility(View.VISIBLE);
            // 单据状态
            statusView.setText(Utils.getOrderStatus(this, order.getStatus()));
            // 单据标签
            noView.setText(Utils.addTag(this, order));
        }
        // 金额
        amountView.setText(NumberFormatUtils.formatToGroupDecimal(order.getTotalMoney()));
        // 营业额receivable_money 应收
        turnoverAmountView.setText(NumberFormatUtils.formatToGroupDecimal(order.getReceivableMoney()));
        // 费用
        feeView.setText(NumberFormatUtils.formatToGroupDecimal(order.getPreferential()));
        // 预收款抵扣
        preReceiptDeductionView.setText(NumberFormatUtils.formatToGroupDecimal(order.getPreReceiptMoney()));

        // A zero discount hides its row, and a non-zero discount shows it.
        if (NumberUtils.isNotZero(order.getDiscountMoney())) {
            findViewById(R.id.tr_discount_money).setVisibility(View.VISIBLE);
            discountMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(order.getDiscountMoney()));
        } else {
            findViewById(R.id.tr_discount_money).setVisibility(View.GONE);
        }

        // 实收 （收款-费用-预收款扣除-优惠金额）
        receiptView.setText(
                NumberFormatUtils
                        .formatToGroupDecimal(NumberUtils.subtract(NumberUtils.
                                        subtract(
                                                NumberUtils.subtract(order.getReceiptMoney(), order.getPreferential()), order.getPreReceiptMoney()),
                                order.getDiscountMoney())));
        // 欠款
        debtView.setText(NumberFormatUtils.formatToGroupDecimal(order.getDebtMoney()));
        // 下单日期
        ordersDateView.setText(DateFormatUtils.format(order.getOrderDate()));

        // 配送车辆 配送司机
        if (StringUtils.isNotEmpty(order.getShipperName()) && StringUtils.isNotEmpty(order.getShipVehicle())) {
            // The delivery row needs both the driver and the vehicle; if either is missing, the
            // row is hidden.
            findViewById(R.id.tr_deliver).setVisibility(View.VISIBLE);
            deliverCarView.setText(StringUtils.trimToEmpty(order.getShipVehicle()));
            deliverDriverView.setText(StringUtils.trimToEmpty(order.getShipperName()));
        } else {
            findViewById(R.id.tr_deliver).setVisibility(View.GONE);
        }

        deliverDateView.setText(DateFormatUtils.format(order.getShipDate()));
        operatorView.setText(StringUtils.trimToEmpty(order.getOperatorName()));
        unapprovedReasonsView.setText(StringUtils.trimToEmpty(order.getUnapprovedReason()));
        remarksView.setText(StringUtils.trimToEmpty(order.getRemark()));
        totalWeightView.setText(NumberFormatUtils.formatToGroupDecimal(order.getTotalWeight()));
        totalVolumeView.setText(NumberFormatUtils.formatToGroupDecimal(order.getTotalVolume()));

        // 显示毛利
        grossMarginView.setText(NumberFormatUtils.formatToGroupDecimal(order.getTotalProfit()));
        // 显示毛利率
        BigDecimal grossProfitRate = NumberUtils.divide(order.getTotalProfit(), order.getReceivableMoney()).multiply(BigDecimal.valueOf(100));
        // The rate is total profit over receivable money times 100, so 25 profit on 200 receivable
        // gives 12.5 before formatting, with a percent sign appended.
        grossProfitRateView.setText(NumberFormatUtils.formatToGroupDecimal(grossProfitRate) + "%");
        // An empty warehouse leaves the previous text in place.
        if (StringUtils.isNotEmpty(order.getDeliveryWarehouse())) {
            warehouseView.setText(order.getDeliveryWarehouse());
        }
        // Drafts never print. Otherwise print is hidden at entry 53 for management users and
        // logistics warehouse keepers, as in initView, and shown again in every other case.
        if (temporaryOrder) {
            findViewById(R.id.iv_print).setVisibility(View.GONE);
        } else { // 配送单不显示打印
            if ((PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp) || (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp) && PrincipalUtils.getLastRole(this).equals(EnterpriseUser.Role.whKeeper))) && entryType == 53) {
                findViewById(R.id.iv_print).setVisibility(View.GONE);
            } else {
                findViewById(R.id.iv_print).setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * 同步数据
     *
     * @param showDialog 是否显示加载提示
     */
    public void syncData(final boolean showDialog) {
        // Runs a background sync of the frequently used tables, including the image fields of
        // biz_order and bas_image. With showDialog, the loading dialog and a success toast appear.
        // Without it, success is only logged, while failures still show a sync-error toast.
        // Statuses not listed only close the dialog.
        if (showDialog) {
            showLoading(R.string.common_sync_data);
        }
        updateLoadingMessage(R.string.common_sync_data_slow);
        SyncAsyncTask task = new SyncAsyncTask(this,
                TableFieldConfiguration.getImageFileFields(
                        "biz_order", "bas_image"),
                TableFieldConfiguration.FREQUENT_TABLES);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        if (showDialog) {
                            setLoadingMessage(R.string.common_loading);
                            ToastUtils.showShort(R.string.sync_success);
                        }
                        LogUtils.i("静默同步成功");
                        break;
                    case AsyncTaskResult.ERROR:
                        if (showDialog) {
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(OrderDetailsActivity.this, result, R.string.toast_sync_fail));
                        } else {
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(OrderDetailsActivity.this, result, R.string.toast_sync_error));
                        }
                        break;
                    case AsyncTaskResult.ERROR_NETWORK:
                        if (showDialog) {
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(OrderDetailsActivity.this, result, R.string.toast_network_error));
                        } else {
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(OrderDetailsActivity.this, result, R.string.toast_sync_error));
                        }
                        break;
                    case AsyncTaskResult.ERROR_UNAUTHENTICATED_API:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(OrderDetailsActivity.this, result, R.string.dialog_login_by_lose_efficacy));
                        break;
                }
                // dismissLoading runs for every status, so a silent sync also closes any dialog
                // another task left open.
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * 同步当前订单数据
     *
     * @param showDialog 是否显示加载提示
     */
    public void syncUpdateData(final boolean showDialog) {
        // Reports results like syncData, but syncs only the current order's id across its order,
        // line and placing-order tables. It reads order, not loadedOrder, so the displayed order
        // must already be loaded.
        if (showDialog) {
            showLoading(R.string.common_sync_data);
        }
        updateLoadingMessage(R.string.common_sync_data_slow);
        SyncAsyncTask task = new SyncAsyncTask(this, order.getId(),
                "biz_order", "biz_order_dtl", "biz_order_placing_order");
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        if (showDialog) {
                            setLoadingMessage(R.string.common_loading);
                            ToastUtils.showShort(R.string.sync_success);
                        }
                        LogUtils.i("静默同步成功");
                        break;
                    case AsyncTaskResult.ERROR:
                        if (showDialog) {
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(OrderDetailsActivity.this, result, R.string.toast_sync_fail));
                        } else {
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(OrderDetailsActivity.this, result, R.string.toast_sync_error));
                        }
                        break;
                    case AsyncTaskResult.ERROR_NETWORK:
                        if (showDialog) {
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(OrderDetailsActivity.this, result, R.string.toast_network_error));
                        } else {
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(OrderDetailsActivity.this, result, R.string.toast_sync_error));
                        }
                        break;
                    case AsyncTaskResult.ERROR_UNAUTHENTICATED_API:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(OrderDetailsActivity.this, result, R.string.dialog_login_by_lose_efficacy));
                        break;
                }
                dismissLoading();
            }
        });
        task.execute();
    }

}
