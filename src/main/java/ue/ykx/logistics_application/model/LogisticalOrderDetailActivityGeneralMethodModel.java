/*
 * Prepares the order-detail screen: createListViewAdapter builds one adapter for the rows of a
 * single order and one for lists of orders, then hands both to the controller and the first to the
 * view. processIntent reads a type and an order id from the launching intent, stores both in the
 * controller, and uses the type to choose the title, which toolbar icons to hide and which adapter
 * the view shows. The adapters are read back from the controller rather than from this class's
 * fields. Rows of the first adapter also read the current order from the controller, so a row's
 * labels depend on which order has been set.
 */
package ue.ykx.logistics_application.model;

import android.content.Intent;
import android.view.View;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.controller.LogisticalOrderDetailActivityControllerInterface;
import ue.ykx.logistics_application.view.LogisticalOrderDetailActivityInterface;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.Utils;

public class LogisticalOrderDetailActivityGeneralMethodModel {

    //传入的上下文对象
    BaseActivity activity;

    //抽取对象
    LogisticalOrderDetailActivityControllerInterface controller;

    //view对象
    LogisticalOrderDetailActivityInterface view;


    /**
     * Row adapter for the detail lines of one order; its convert method reads the controller's
     * current order on every call.
     */
    private CommonAdapter<OrderDtlVo> normalOrderDtlAdapter;

    // 车辆调度订单数据适配器
    private CommonAdapter<OrderVo> cheLiangDiaoDuOrderAdapter;


    //intent传入参数
    private String mType;
    private String orderId;




    public LogisticalOrderDetailActivityGeneralMethodModel(BaseActivity activity,LogisticalOrderDetailActivityControllerInterface controller,LogisticalOrderDetailActivityInterface view){
        this.activity = activity;
        this.controller = controller;
        this.view = view;
    }


    /**
     * 创建ListView直接需要用到的数据适配器
     */
    public void createListViewAdapter(){
        // Each convert call fills one recycled row, so every field is set on both branches;
        // otherwise old values from a reused row could remain visible.
        normalOrderDtlAdapter = new CommonAdapter<OrderDtlVo>(activity,R.layout.item_order_details) {

            @Override
            public void convert(int position, ViewHolder holder, OrderDtlVo orderDtl) {

                // The default image is set first so the row shows a placeholder until the URL
                // load, keyed by the detail id, completes.
                holder.setImageResource(R.id.iv_icon, R.mipmap.icon_load_image_default);
                holder.setImageUrl(R.id.iv_icon, orderDtl.getHeaderImageUrl(), orderDtl.getId());

                // 商品名称
                holder.setText(R.id.txt_name, orderDtl.getGoodsName());

                // 条码
                String barcode;
                // The unit code picks the barcode: the lu barcode when the sale unit equals the lu
                // unit, the mid barcode when it equals the mid unit, and otherwise the base
                // barcode. Each check needs all three strings to be non-empty.
                if (StringUtils.isNotEmpty(orderDtl.getLuBarcode()) && StringUtils.isNotEmpty(orderDtl.getLuUnit()) && StringUtils.isNotEmpty(orderDtl.getSaleUnit()) && orderDtl.getLuUnit().equals(orderDtl.getSaleUnit())) {
                    barcode = orderDtl.getLuBarcode();
                } else if (StringUtils.isNotEmpty(orderDtl.getMidBarcode()) && StringUtils.isNotEmpty(orderDtl.getMidUnit()) && StringUtils.isNotEmpty(orderDtl.getSaleUnit()) && orderDtl.getMidUnit().equals(orderDtl.getSaleUnit())) {
                    barcode = orderDtl.getMidBarcode();
                }  else {
                    barcode = orderDtl.getBarcode();
                }

                if (StringUtils.isEmpty(barcode)) {
                    barcode = orderDtl.getGoodsCode();
                }
                // 显示的是商品编码
                barcode = orderDtl.getGoodsCode();

                holder.setText(R.id.txt_barcode,barcode);

                // 规格
                String spec = "";
                // A non-empty code gets a slash before the spec, so spec "500ml" shows as "/500ml"
                // after the code. An empty spec shows nothing.
                if (StringUtils.isNotEmpty(barcode) && StringUtils.isNotEmpty(orderDtl.getSpec())) {
                    spec = "/" + orderDtl.getSpec();
                } else if (StringUtils.isEmpty(orderDtl.getSpec())) {
                    spec = "";
                } else {
                    spec = orderDtl.getSpec();
                }
                holder.setText(R.id.txt_spec, spec);

                //生产日期
                String dateText = "";
                // Shown only when a production date exists, with leading spaces and brackets, for
                // example "  (2020-01-01)"; otherwise the field is cleared to "".
                if (StringUtils.isNotEmpty(orderDtl.getProductionDate())) {
                    dateText = "  (" + ObjectUtils.toString(orderDtl.getProductionDate()) + ")";
                }
                holder.setText(R.id.txt_production_date,dateText);

                // 数量
                holder.setText(R.id.txt_qty, OrderUtils.getNumText(orderDtl));
                // A null order or a null isReturn flag counts as a normal sale, so the return
                // label is not set.
                OrderVo mOrder = controller.getNormalOrder();
                // 退货单
                if (mOrder != null && mOrder.getIsReturn() != null && mOrder.getIsReturn()) {
                    holder.setText(R.id.tv_qty, R.string.return_num_colon);
                    // 同时重新计算退货后的折前单价（销售单价*折扣率）
                    holder.setPrice(R.id.txt_sale_price, NumberUtils.multiply(orderDtl.getSalePrice(), NumberUtils.divide(orderDtl.getDiscountRate() != null ? orderDtl.getDiscountRate() : new BigDecimal(100), new BigDecimal(100))));
                }

                // 显示赠品标识
                if (orderDtl.getIsGift() != null && orderDtl.getIsGift()) {
                    holder.setVisibility(R.id.tv_sale_price, View.GONE);
                    holder.setText(R.id.txt_sale_price, R.string.gift_tag);
                    holder.setTextColor(R.id.txt_sale_price, activity.getColorValue(R.color.num_text));
                } else {
                    holder.setVisibility(R.id.tv_sale_price, View.VISIBLE);
                    // 折前单价
                    holder.setPrice(R.id.txt_sale_price, NumberUtils.multiply(orderDtl.getSalePrice(), NumberUtils.divide(orderDtl.getDiscountRate() != null ? orderDtl.getDiscountRate() : new BigDecimal(100), new BigDecimal(100))));
                    holder.setTextColor(R.id.txt_sale_price, activity.getColorValue(R.color.hint_text));
                }

            }
        };


        // Row adapter for a list of whole orders, one row per OrderVo.
        cheLiangDiaoDuOrderAdapter = new CommonAdapter<OrderVo>(activity,R.layout.item_select_owe_order_receive_order_list) {

            @Override
            public void convert(int position, ViewHolder holder, OrderVo order) {

                holder.setText(R.id.txt_customer_name, ObjectUtils.toString(order.getCustomerName()));
                holder.setText(R.id.txt_order_date, DateFormatUtils.format(order.getOrderDate()));
                holder.setText(R.id.txt_status, Utils.getOrderStatus(activity, order.getStatus()));
                holder.setText(R.id.txt_order_code, ObjectUtils.toString(order.getCode()));
                holder.setText(R.id.txt_salesman_name, ObjectUtils.toString(order.getOperatorName()));
                // Receivable and debt amounts are formatted with digit grouping by
                // NumberFormatUtils.
                holder.setText(R.id.txt_turnover_amount, NumberFormatUtils.formatToGroupDecimal(order.getReceivableMoney()));
                holder.setText(R.id.txt_debt_money, NumberFormatUtils.formatToGroupDecimal(order.getDebtMoney()));

            }
        };


        // Both adapters are registered with the controller so that processIntent and later data
        // loads can fetch them from there; only the detail-row adapter is given to the view here.
        controller.setNormalOrderDtlListViewAdapter(normalOrderDtlAdapter);
        controller.setCheLiangDiaoDuOrderDetailListViewAdapter(cheLiangDiaoDuOrderAdapter);
        view.setNormalOrderDtlListViewAdapter(normalOrderDtlAdapter);
    }


    /**
     * 根据intent的传入值处理页面内容
     * @param intent
     */
    public void processIntent(Intent intent){


        //获取intent传入参数
        ArrayList<String> list = intent.getStringArrayListExtra("order_id_and_type");
        // The extra must be a list with the type at index 0 and the order id at index 1; a missing
        // extra or a shorter list throws before anything is stored.
        mType = list.get(0);
        orderId = list.get(1);

        controller.setType(mType);
        controller.setmOrderId(orderId);



        // Any other type leaves the title unset and attaches no adapter from this method.
        switch (mType) {
            case "dai_qian_shou_ding_dan":
                view.setTextViewText("待签收订单详情");
                view.setNormalOrderDtlListViewAdapter(controller.getNormalOrderDetailListViewAdapter());
                break;
            case "che_liang_diao_du":
                // This type hides the update and print icons and shows the order-list adapter
                // instead of the detail-row adapter.
                view.hideView(R.id.iv_update);
                view.hideView(R.id.iv_print);
                view.setTextViewText("车辆调度详情");
                view.setCheLiangDiaoDuOrderDetailListViewAdapter(controller.getmCheLiangDiaoDuOrderDetailsListViewAdapter());
                break;
            default:
                break;
        }


    }
}
