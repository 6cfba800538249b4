/*
 * Declares the controller of an order detail screen. It holds two CommonAdapter lists, one of
 * OrderDtlVo for a normal order and one of OrderVo for a vehicle scheduling, and a notify method
 * for each that takes a new list.
 */
package ue.ykx.logistics_application.controller;

import android.content.Intent;

import java.util.List;

import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.biz.vo.VehicleSchedulingVo;
import ue.ykx.adapter.CommonAdapter;

/**
 * Controller of the logistics order detail screen, for a normal order or a vehicle
 * scheduling.
 */
public interface LogisticalOrderDetailActivityControllerInterface {

    void processIntent(Intent intent);

    void createListViewAdapter();

    void loadingOrdersData();

    CommonAdapter<OrderVo> getmCheLiangDiaoDuOrderDetailsListViewAdapter();

    OrderVo getNormalOrder();

    CommonAdapter<OrderDtlVo> getNormalOrderDetailListViewAdapter();

    void notifyNormalOrderListViewData(List<OrderDtlVo> orderDtlVoList);

    void notifyCheLiangDiaoDuListViewData(List<OrderVo> dvos);

    /**
     * The setter is setmOrderId while the getter is getOrderId; both carry the id as a String.
     */
    void setmOrderId(String orderId);

    String getOrderId();

    String getType();

    void setOrder(OrderVo orderVo);

    void setVehicleSchedulingVo(VehicleSchedulingVo vo);

    VehicleSchedulingVo getVehicleSchedulingVo();

    void setNormalOrderDtlListViewAdapter(CommonAdapter<OrderDtlVo> mAdapter);

    void setCheLiangDiaoDuOrderDetailListViewAdapter(CommonAdapter<OrderVo> mAdapter);

    /**
     * The type is a plain String, read back through getType.
     */
    void setType(String type);
}
