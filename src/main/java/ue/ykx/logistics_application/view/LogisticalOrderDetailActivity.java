/*
 * Shows one logistics record as a header above a pull-to-refresh list: either a vehicle scheduling
 * record with its orders, or a normal order with its detail lines. onCreate builds a controller,
 * keeps the launch intent and binds the header views. It then lets the controller build the
 * adapter, read the intent and load data, and the controller answers through the
 * LogisticalOrderDetailActivityInterface methods that fill the header and install the adapter.
 * When the controller's type is "che_liang_diao_du", the deliver button starts or ends the
 * scheduling through async tasks, and the edit icon opens VehicleSchedulingActivity. A successful
 * task or an OK result from that editor reloads the record through controller.loadingOrdersData.
 */
package ue.ykx.logistics_application.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import org.apache.commons.lang3.StringUtils;

import ue.core.biz.asynctask.BeginVehicleSchedulingAsyncTask;
import ue.core.biz.asynctask.EndVehicleSchedulingAsyncTask;
import ue.core.biz.entity.VehicleScheduling;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.biz.vo.VehicleSchedulingVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.controller.LogisticalOrderDetailActivityControllerInterface;
import ue.ykx.logistics_application.controller.LogisticalOrderDetailsActivityController;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;

public class LogisticalOrderDetailActivity extends BaseActivity implements View.OnClickListener, LogisticalOrderDetailActivityInterface {

    /**
     * Runs BeginVehicleSchedulingAsyncTask for the given id and reports the outcome in a toast
     * whose text AsyncTaskUtils.getMessageString builds from the result and a string resource.
     * Only SUCCESS reloads the record; ERROR_ONHAND_NUM and every other status just show a long
     * toast, each with its own fallback string.
     */
    private void beginScheduling(String vehicleSchedulingId) {
        BeginVehicleSchedulingAsyncTask task = new BeginVehicleSchedulingAsyncTask(this, vehicleSchedulingId);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS: { //成功
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(LogisticalOrderDetailActivity.this, result, R.string.out_car_success));
                        controller.loadingOrdersData();
                        break;
                    }
                    case AsyncTaskResult.ERROR_ONHAND_NUM: {
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(LogisticalOrderDetailActivity.this, result, R.string.out_car_fail));
                        break;
                    }
                    default: {
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(LogisticalOrderDetailActivity.this, result, R.string.db_error_out_car_fail));
                        break;
                    }
                }
                // Runs on every outcome and undoes the setEnabled(false) done in onClick; without
                // it the button would stay dead after one tap.
                deliverView.setEnabled(true);
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * Mirror of beginScheduling for EndVehicleSchedulingAsyncTask, using the in_car strings; the
     * same three outcomes apply, and only success reloads the record.
     */
    private void endScheduling(String vehicleSchedulingId) {
        EndVehicleSchedulingAsyncTask task = new EndVehicleSchedulingAsyncTask(this, vehicleSchedulingId);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS: { //成功
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(LogisticalOrderDetailActivity.this, result, R.string.in_car_success));
                        controller.loadingOrdersData();
                        break;
                    }
                    case AsyncTaskResult.ERROR_ONHAND_NUM: {
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(LogisticalOrderDetailActivity.this, result, R.string.in_car_fail));
                        break;
                    }
                    default: {
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(LogisticalOrderDetailActivity.this, result, R.string.db_error_in_car_fail));
                        break;
                    }
                }
                // Same re-enable as in beginScheduling, so the button can only be tapped again
                // once this task has answered.
                deliverView.setEnabled(true);
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * Sets the deliver button and the edit icon from the scheduling status. created offers out_car
     * and editing, beginned offers in_car without editing, and ended and finished hide both. A
     * null status returns at once, and a status not listed in the switch leaves both views as they
     * were. Example: with status beginned the button reads in_car, and tapping it ends the
     * scheduling in onClick.
     */
    private void updateDeliverButton(VehicleScheduling.Status status) {
        if (status == null) {
            return;
        }

        switch (status) {
            case created:
                deliverView.setText(R.string.out_car);
                deliverView.setVisibility(View.VISIBLE);
                findViewById(R.id.iv_update).setVisibility(View.VISIBLE);
                break;
            case beginned:
                deliverView.setText(R.string.in_car);
                deliverView.setVisibility(View.VISIBLE);
                findViewById(R.id.iv_update).setVisibility(View.GONE);
                break;
            case ended:
                deliverView.setVisibility(View.GONE);
                findViewById(R.id.iv_update).setVisibility(View.GONE);
                break;
            case finished:
                deliverView.setVisibility(View.GONE);
                findViewById(R.id.iv_update).setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Created in initData and used by every later step; it loads the data and calls back into the
     * show and set methods below.
     */
    private LogisticalOrderDetailActivityControllerInterface controller;

    /**
     * Bound from headerView in initHeaderView. The lineN labels and their value fields are shared
     * slots whose label text each show method writes itself, so for a scheduling record amountView
     * holds the driver and customerNameView holds the plate number.
     */
    private TextView deliverView;                            //配送
    private TextView customerNameView;                        //客户名称
    private TextView noView;                                //编号
    private TextView ordersDateView;                        //单据日期
    private TextView statusView;                            //状态
    private TextView line3LeftView;                            //第三行左
    private TextView amountView;                            //总额
    private TextView line3RightView;                        //第三行右
    private TextView turnoverAmountView;                    //成交额
    private TextView line4LeftView;                            //第四行
    private TextView feeView;                                //费用
    private TextView line4RightView;                        //第四行右
    private TextView preReceiptDeductionView;                //预收抵扣
    private TextView line5LeftView;                            //第五行
    private TextView discountMoneyView;                        //折扣金额
    private TextView line6LeftView;                            //第六行左
    private TextView receiptView;                            //实收
    private TextView line6RightView;                        //第六行右
    private TextView debtView;                                //欠款
    private TextView line7LeftView;                            //第七行左
    private TextView deliverDateView;                        //配送时间
    private TextView line7RightView;                        //第七行右
    private TextView operatorView;                            //业务员
    private TextView line8LeftView;                            //第八行左
    private TextView line9LeftView;                    //第九行左
    private TextView unapprovedReasonsView;                    //未审核原因
    private TextView remarkView;                            //备注
    private TextView orderInventoryView;                    //订单清单

    /**
     * Looked up on the activity layout rather than the header; only updateImageView gets a click
     * listener.
     */
    private ImageView updateImageView;                        //编辑
    private ImageView printImageView;                        //打印
    private ImageView copyImageView;                        //复制
    private ImageView signatureImageView;                    //签收

    private PullToRefreshSwipeMenuListView listView;
    private View headerView;

    /**
     * Launch intent, stored by initData and passed to controller.processIntent in initEvent.
     */
    private Intent intent;

    /**
     * Rows hidden by showCheLiangDiaoDuOrderInformations; nothing in this class sets them visible
     * again.
     */
    private TableRow feePreReceiptDeductionRow; //行费用、预收抵扣
    private TableRow line7Row; //第七行
    private TableRow signatureRow; //行签收
    private TableRow line9Row; //第九行

    /**
     * Called by the controller. The id must name a view reachable from the activity's content
     * view, because findViewById gives null for an unknown id and no check is made here.
     */
    @Override
    public void hideView(int id) {
        findViewById(id).setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 is the one used when the edit icon opens VehicleSchedulingActivity. Only
        // RESULT_OK reloads, so backing out of the editor keeps the current data.
        if (resultCode == RESULT_OK && requestCode == 2) {
            controller.loadingOrdersData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        // Order matters: initData creates the controller and initView binds the header and list
        // before initEvent lets the controller load data and call back into those views.
        initData();
        initView();
        initEvent();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: {
                this.finish();
                break;
            }
            case R.id.tv_deliver: {
                // Only scheduling records react; for any other type the tap does nothing.
                if ("che_liang_diao_du".equals(controller.getType())) {
                    VehicleSchedulingVo vehicleSchedulingVo = controller.getVehicleSchedulingVo();
                    if (vehicleSchedulingVo != null) {
                        // created starts the scheduling and beginned ends it; other statuses fall
                        // through untouched. The button is disabled before the task starts so a
                        // repeated tap cannot launch a second task, and the task callbacks enable
                        // it again. The id handed over is controller.getOrderId().
                        switch (vehicleSchedulingVo.getStatus()) {
                            case created: //出车
                                deliverView.setEnabled(false);
                                beginScheduling(controller.getOrderId());
                                break;
                            case beginned: //入车
                                deliverView.setEnabled(false);
                                endScheduling(controller.getOrderId());
                                break;
                        }
                    }
                }
                break;
            }
            case R.id.iv_update: {
                if ("che_liang_diao_du".equals(controller.getType())) {
                    VehicleSchedulingVo vehicleSchedulingVo = controller.getVehicleSchedulingVo();
                    // Editing is allowed only while the status is created; a null record, a null
                    // status or any other status shows a long toast instead. The editor's answer
                    // comes back in onActivityResult with request code 2.
                    if (vehicleSchedulingVo != null && vehicleSchedulingVo.getStatus() != null && vehicleSchedulingVo.getStatus().equals(VehicleScheduling.Status.created)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", controller.getOrderId());
                        startActivityForResult(VehicleSchedulingActivity.class, bundle, 2);
                    } else {
                        ToastUtils.showLong("已出车，不能修改");
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    private void initData() {
        controller = new LogisticalOrderDetailsActivityController(this, this);
        intent = getIntent();
    }

    private void initEvent() {
        controller.createListViewAdapter();
        // The controller is given the launch intent after its adapter exists and before the first
        // load runs.
        controller.processIntent(intent);
        controller.loadingOrdersData();
    }

    private void initListView() {
    }

    private void initView() {
        showBackKey();
        initImageViews();
        initHeaderView();
        initListView();
        // initTableRows reads from headerView, so it has to follow initHeaderView.
        initTableRows();
    }

    private void initHeaderView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_order_details);
        // Inflated without a parent and added as a list header, so the record details scroll
        // together with the list rows; every header field below is looked up inside it.
        headerView = View.inflate(this, R.layout.header_order_details, null);
        listView.addHeaderView(headerView);
        listView.setShowBackTop(true);

        deliverView = (TextView) headerView.findViewById(R.id.tv_deliver);
        deliverView.setOnClickListener(this);

        customerNameView = (TextView) headerView.findViewById(R.id.txt_customer_name);
        noView = (TextView) headerView.findViewById(R.id.txt_no);
        ordersDateView = (TextView) headerView.findViewById(R.id.txt_orders_date);
        statusView = (TextView) headerView.findViewById(R.id.txt_status);

        line3LeftView = (TextView) headerView.findViewById(R.id.tv_line3_left);
        amountView = (TextView) headerView.findViewById(R.id.txt_amount);
        line3RightView = (TextView) headerView.findViewById(R.id.tv_line3_right);
        turnoverAmountView = (TextView) headerView.findViewById(R.id.txt_turnover_amount);
        line4LeftView = (TextView) headerView.findViewById(R.id.tv_line4_left);
        feeView = (TextView) headerView.findViewById(R.id.txt_fee);
        line4RightView = (TextView) headerView.findViewById(R.id.tv_line4_right);
        preReceiptDeductionView = (TextView) headerView.findViewById(R.id.txt_pre_receipt_deduction);
        line5LeftView = (TextView) headerView.findViewById(R.id.tv_line5_left);
        discountMoneyView = (TextView) headerView.findViewById(R.id.txt_discount_money);
        line6LeftView = (TextView) headerView.findViewById(R.id.tv_line6_left);
        receiptView = (TextView) headerView.findViewById(R.id.txt_receipt);
        line6RightView = (TextView) headerView.findViewById(R.id.tv_line6_right);
        debtView = (TextView) headerView.findViewById(R.id.txt_debt);
        line7LeftView = (TextView) headerView.findViewById(R.id.tv_line7_left);
        deliverDateView = (TextView) headerView.findViewById(R.id.txt_deliver_date);
        line7RightView = (TextView) headerView.findViewById(R.id.tv_line7_right);
        operatorView = (TextView) headerView.findViewById(R.id.txt_operator);
        line8LeftView = (TextView) headerView.findViewById(R.id.tv_line8_left);
        line9LeftView = (TextView) headerView.findViewById(R.id.tv_line9_left);
        unapprovedReasonsView = (TextView) headerView.findViewById(R.id.txt_unapproved_reasons);
        remarkView = (TextView) headerView.findViewById(R.id.txt_remark);
        orderInventoryView = (TextView) headerView.findViewById(R.id.tv_order_inventory);

        // Looked up on the activity, not the header: the remark block is always shown and the more
        // block always hidden.
        findViewById(R.id.tb_more).setVisibility(View.GONE);
        findViewById(R.id.tb_remark).setVisibility(View.VISIBLE);
    }

    private void initImageViews() {
        updateImageView = (ImageView) findViewById(R.id.iv_update);
        updateImageView.setOnClickListener(this);
        printImageView = (ImageView) findViewById(R.id.iv_print);
        signatureImageView = (ImageView) findViewById(R.id.iv_signature);
    }

    private void initTableRows() {
        feePreReceiptDeductionRow = (TableRow) headerView.findViewById(R.id.tr_fee_pre_receipt_deduction);
        line7Row = (TableRow) headerView.findViewById(R.id.tr_line7);
        signatureRow = (TableRow) headerView.findViewById(R.id.tr_signature);
        line9Row = (TableRow) headerView.findViewById(R.id.tr_line9);
        // The copy icon sits in the header and is hidden for every record type.
        copyImageView = (ImageView) headerView.findViewById(R.id.iv_copy);
        copyImageView.setVisibility(View.GONE);
    }

    @Override
    public void setCheLiangDiaoDuOrderDetailListViewAdapter(CommonAdapter<OrderVo> adapter) {
        listView.setAdapter(adapter);
    }

    @Override
    public void setNormalOrderDtlListViewAdapter(CommonAdapter<OrderDtlVo> adapter) {
        listView.setAdapter(adapter);
    }

    @Override
    public void setTextViewText(String value) {
        setTitle(value);
    }

    @Override
    public void showCheLiangDiaoDuOrderInformations(VehicleSchedulingVo vehicleSchedulingVo) {
        customerNameView.setText(vehicleSchedulingVo.getPlateNumber());
        noView.setText(vehicleSchedulingVo.getCode());
        statusView.setText(Utils.getVehicleSchedulingStatus(this, vehicleSchedulingVo.getStatus().toString()));
        updateDeliverButton(vehicleSchedulingVo.getStatus());
        line3LeftView.setText("司机:");
        amountView.setText(vehicleSchedulingVo.getDriver());
        line3RightView.setText("配送员:");
        turnoverAmountView.setText(vehicleSchedulingVo.getPrincipals());
        line5LeftView.setText("派车时间:");
        discountMoneyView.setText(DateFormatUtils.format(vehicleSchedulingVo.getSendDate(), DateFormatUtils.yyyyMmDdHhMm));
        line6LeftView.setText("本车容积:");
        receiptView.setText(NumberFormatUtils.format(vehicleSchedulingVo.getVolume()));
        line6RightView.setText("订单总体积:");
        debtView.setText(NumberFormatUtils.format(vehicleSchedulingVo.getTotalVolume()));

        remarkView.setText(vehicleSchedulingVo.getRemark());

        //设置显示隐藏View
        feePreReceiptDeductionRow.setVisibility(View.GONE);
        // The fee, row 7, signature and row 9 rows carry order-only data, so they are hidden for a
        // scheduling record.
        line7Row.setVisibility(View.GONE);
        signatureRow.setVisibility(View.GONE);
        line9Row.setVisibility(View.GONE);
        orderInventoryView.setText("订单清单");
    }

    @Override
    public void showNormalOrderInformations(OrderVo orderVo) {
        // Fills the header from an order. Money values go through formatToGroupDecimal and dates
        // through DateFormatUtils.format, while the operator name and remark go through
        // trimToEmpty so that null shows as blank.
        customerNameView.setText(orderVo.getCustomerName());
        noView.setText(orderVo.getId());
        ordersDateView.setText(DateFormatUtils.format(orderVo.getOrderDate()));
        statusView.setText(Utils.getOrderStatus(this, orderVo.getStatus()));
        line3LeftView.setText("总额:");
        amountView.setText(NumberFormatUtils.formatToGroupDecimal(orderVo.getTotalMoney()));
        line3RightView.setText("成交额:");
        turnoverAmountView.setText(NumberFormatUtils.formatToGroupDecimal(orderVo.getReceivableMoney()));
        line4LeftView.setText("费用");
        feeView.setText(NumberFormatUtils.formatToGroupDecimal(orderVo.getPreferential()));
        line4RightView.setText("预收抵扣:");
        preReceiptDeductionView.setText(NumberFormatUtils.formatToGroupDecimal(orderVo.getPreReceiptMoney()));
        line5LeftView.setText("折扣金额:");
        discountMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(orderVo.getDiscountMoney()));
        line6LeftView.setText("实收:");
        // The received amount shown is receiptMoney minus preferential, minus preReceiptMoney,
        // minus discountMoney, applied left to right; for example 100 - 5 - 20 - 10 gives 65.
        receiptView.setText(NumberFormatUtils.formatToGroupDecimal(NumberUtils.subtract(NumberUtils.subtract(NumberUtils.subtract(orderVo.getReceiptMoney(), orderVo.getPreferential()), orderVo.getPreReceiptMoney()), orderVo.getDiscountMoney())));
        line6RightView.setText("欠款:");
        debtView.setText(NumberFormatUtils.formatToGroupDecimal(orderVo.getDebtMoney()));
        line7LeftView.setText("订单时间:");
        // The ship date goes into the row 7 value slot next to the order-time label.
        deliverDateView.setText(DateFormatUtils.format(orderVo.getShipDate()));
        line7RightView.setText("业务员:");
        operatorView.setText(StringUtils.trimToEmpty(orderVo.getOperatorName()));

        remarkView.setText(StringUtils.trimToEmpty(orderVo.getRemark()));
        orderInventoryView.setText("订单列表:");
    }
}
