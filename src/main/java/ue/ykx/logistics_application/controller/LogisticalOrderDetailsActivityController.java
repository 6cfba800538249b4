/*
 * Holds the state of an order-details screen and passes the work to two model objects. The
 * constructor gives both models this controller and the view, and the models read and write the
 * order id, type, loaded order, vehicle-scheduling record and both list adapters through the
 * getters and setters here. setmOrderId has to run before loadingOrdersData, which passes the
 * stored id on to the data model. An adapter must be set before its notify method runs, because
 * both notify methods dereference the field with no null check.
 */
package ue.ykx.logistics_application.controller;

import android.content.Intent;

import java.util.List;

import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.biz.vo.VehicleSchedulingVo;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.model.LogisticalOrderDetailActivityGeneralMethodModel;
import ue.ykx.logistics_application.model.LogisticalOrderDetailsActivityGetDatasModel;
import ue.ykx.logistics_application.view.LogisticalOrderDetailActivityInterface;

public class LogisticalOrderDetailsActivityController implements LogisticalOrderDetailActivityControllerInterface {

	//正常订单的具体项目List
	private CommonAdapter<OrderDtlVo> normalOrderDetailListViewAdapter;

	//车辆调度列表成员
	private CommonAdapter<OrderVo> cheLiangDiaoDuOrderDetailListViewAdapter;

	BaseActivity activity;

	LogisticalOrderDetailActivityInterface view;

	//基本方法的类
	LogisticalOrderDetailActivityGeneralMethodModel generalMethodModel;

	//获取数据的model层
	private final LogisticalOrderDetailsActivityGetDatasModel getDatasModel;

	//订单id
	private String orderId;

	//类型
	private String mType;

	//订单属性
	private OrderVo normalOrder;

	//车辆调度
	private VehicleSchedulingVo vehicleSchedulingVo;

	public LogisticalOrderDetailsActivityController(BaseActivity activity, LogisticalOrderDetailActivityInterface view) {
		this.activity = activity;
		this.view = view;
		// generalMethodModel is built first, so getDatasModel is still null if that model's
		// constructor calls back into this controller.
		this.generalMethodModel = new LogisticalOrderDetailActivityGeneralMethodModel(activity, this, this.view);
		this.getDatasModel = new LogisticalOrderDetailsActivityGetDatasModel(activity, this, this.view);
	}

	@Override
	public void processIntent(Intent intent) {
		generalMethodModel.processIntent(intent);
	}

	@Override
	public void createListViewAdapter() {
		generalMethodModel.createListViewAdapter();
	}

	@Override
	public void loadingOrdersData() {
		// Passes the current orderId field, which stays null until setmOrderId has been called.
		getDatasModel.loadingDatas(orderId);
	}

	@Override
	public CommonAdapter<OrderVo> getmCheLiangDiaoDuOrderDetailsListViewAdapter() {
		return cheLiangDiaoDuOrderDetailListViewAdapter;
	}

	@Override
	public OrderVo getNormalOrder() {
		return normalOrder;
	}

	@Override
	public CommonAdapter<OrderDtlVo> getNormalOrderDetailListViewAdapter() {
		return normalOrderDetailListViewAdapter;
	}

	@Override
	public void notifyNormalOrderListViewData(List<OrderDtlVo> orderDtlVoList) {
		// The list goes straight to CommonAdapter.notifyDataSetChanged; no field here keeps a
		// reference to it.
		normalOrderDetailListViewAdapter.notifyDataSetChanged(orderDtlVoList);
	}

	@Override
	public void notifyCheLiangDiaoDuListViewData(List<OrderVo> dvos) {
		// Throws NullPointerException if setCheLiangDiaoDuOrderDetailListViewAdapter has not
		// stored an adapter yet.
		cheLiangDiaoDuOrderDetailListViewAdapter.notifyDataSetChanged(dvos);
	}

	@Override
	public void setmOrderId(String orderId) {
		this.orderId = orderId;
	}

	@Override
	public String getOrderId() {
		return orderId;
	}

	@Override
	public String getType() {
		return mType;
	}

	@Override
	public void setOrder(OrderVo orderVo) {
		normalOrder = orderVo;
	}

	@Override
	public void setVehicleSchedulingVo(VehicleSchedulingVo vo) {
		vehicleSchedulingVo = vo;
	}

	@Override
	public VehicleSchedulingVo getVehicleSchedulingVo() {
		return vehicleSchedulingVo;
	}

	@Override
	public void setNormalOrderDtlListViewAdapter(CommonAdapter<OrderDtlVo> mAdapter) {
		normalOrderDetailListViewAdapter = mAdapter;
	}

	@Override
	public void setCheLiangDiaoDuOrderDetailListViewAdapter(CommonAdapter<OrderVo> mAdapter) {
		cheLiangDiaoDuOrderDetailListViewAdapter = mAdapter;
	}

	@Override
	public void setType(String type) {
		mType = type;
	}
}
