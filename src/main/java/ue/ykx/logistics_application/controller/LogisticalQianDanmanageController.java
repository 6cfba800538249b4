/*
 * Controls an order-list activity by passing list setup, keyword clearing, screening, sorting,
 * default loading and new-order creation to a model built in the constructor. It holds the sort
 * orders, filter parameters, view animation and a ScreenManager for the model to read and write.
 * The view is given to the model and not kept here.
 */
package ue.ykx.logistics_application.controller;

import ue.core.biz.asynctask.LoadOweOrderReceiveListAsyncTask;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.model.LogisticalQianDanManageModel;
import ue.ykx.logistics_application.model.LogisticalQianDanManageModelInterface;
import ue.ykx.logistics_application.view.LogisticalQianDanManageActivityInterface;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenManager;

public class LogisticalQianDanmanageController implements LogisticalQianDanManageControllerInterface {

	LogisticalQianDanManageModelInterface model;

	BaseActivity activity;

	private OrderViewAnimation orderViewAnimation;

	//筛选的对象
	private ScreenManager screenManager;

	//排序
	private FieldOrder[] fieldOrders;

	private FieldFilterParameter[] mParams;

	public LogisticalQianDanmanageController(BaseActivity activity, LogisticalQianDanManageActivityInterface view) {
		this.activity = activity;
		this.model = new LogisticalQianDanManageModel(this.activity, view, this);
	}


	@Override
	public void createEditTextChangeListener() {
		this.model.createEditTExtChangeListener();
	}

	@Override
	public void crateListViewAdapter() {
		this.model.setListViewAdapter();
	}

	@Override
	public void createListViewOnItemClickListener() {
		this.model.setListViewOnItemCLickListener();
	}

	@Override
	public void createPullDownAndPullUpListener() {
		this.model.createPullDownAndPullUpListner();
	}

	@Override
	public void createSwipeMenuItemClickListener() {
		this.model.createSwipeMenuItemClickListener();
	}

	@Override
	public void createSlipMenuManager() {
		this.model.setSwipeMenuManager();
	}

	@Override
	public void cleanUpKeyWord() {
		model.cleanUpKeyword();
	}

	@Override
	public void beginToScreen() {
		model.screen();
	}

	@Override
	public void beginToSort() {
		model.sort();
	}

	@Override
	public FieldOrder[] getFieldOrders() {
		// Falls back to LoadOweOrderReceiveListAsyncTask.receiveDateDescOrders whenever the field
		// is null, so setFieldOrder(null) brings that default back on the next read. The default
		// is returned as that same array object, with no copy made.
		if (fieldOrders == null) {
			fieldOrders = LoadOweOrderReceiveListAsyncTask.receiveDateDescOrders;
		}
		return fieldOrders;
	}

	@Override
	public void setFieldOrder(FieldOrder[] fieldOrder) {
		this.fieldOrders = fieldOrder;
	}

	@Override
	public void setOrderViewAnimation(OrderViewAnimation orderViewAnimation) {
		this.orderViewAnimation = orderViewAnimation;
	}

	@Override
	public OrderViewAnimation getOrderViewAnimation() {
		return orderViewAnimation;
	}

	@Override
	public void startPaiXu() {
		model.startPaiXu();
	}

	@Override
	public ScreenManager getScreenManager() {
		// Created with the activity on the first request; later calls return that same instance,
		// so any state kept in it lasts between calls.
		if (screenManager == null) {
			screenManager = new ScreenManager(activity);
		}
		return screenManager;
	}

	@Override
	public void setParams(FieldFilterParameter[] params) {
		mParams = params;
	}

	@Override
	public FieldFilterParameter[] getParams() {
		// Returns null until setParams has been called.
		return mParams;
	}

	@Override
	public void loadingDefaultOweOrdersData() {
		model.loadingDefaultData();
	}

	@Override
	public void crateNewOweOrder() {
		model.createNewOweOrder();
	}
}
