/*
 * Connects an order-list fragment to its model and keeps the list adapter that shows the results.
 * initComponents builds the model first, then an adapter in non-temporary mode, then a swipe-menu
 * creator and a menu-click listener that both receive that same adapter. Setup, screening,
 * scanning and order creation are handed to the model. Results come back through
 * getOrdersByScreen, getCreateNewOrder and getScanOrder, which push them into the adapter. Show,
 * hide and keyword-clearing requests go straight to the view.
 */
package ue.ykx.logistics_application.controller;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ue.core.biz.vo.OrderVo;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.adapter.LogisticalOrderFragmentListViewAdapter;
import ue.ykx.logistics_application.adapter.LogisticalOrderListMenuItemClickListener;
import ue.ykx.logistics_application.adapter.LogisticalOrderListSwipeMenuCreator;
import ue.ykx.logistics_application.model.LogisticalOrderFragmentModel;
import ue.ykx.logistics_application.view.LogisticalOrderFragmentInterface;
import ue.ykx.other.receipts.ReceiptsActivity;
import ue.ykx.util.ToastUtils;

public class LogisticalOrderFragmentController implements LogisticalOrderFragmentControllerInterface {

    /**
     * 订单model层
     */
    LogisticalOrderFragmentModel model;

    private LogisticalOrderFragmentInterface view;

    private LogisticalOrderFragmentListViewAdapter listViewAdapter;

    private LogisticalOrderListMenuItemClickListener menuItemClickListener;

    private LogisticalOrderListSwipeMenuCreator swipeMenuCreator;

    private List<OrderVo> orders;

    BaseActivity activity;

    public LogisticalOrderFragmentController(BaseActivity activity, LogisticalOrderFragmentInterface view) {
        this.view = view;
        initComponents(activity);
    }

    private void initComponents(BaseActivity activity) {
        this.activity = activity;
        // The model receives this controller before listViewAdapter and orders are assigned, so
        // both fields are still null if the model's constructor calls back here.
        this.model = new LogisticalOrderFragmentModel(this.activity, this.view, this);
        this.listViewAdapter = new LogisticalOrderFragmentListViewAdapter(activity, R.layout.item_order);
        // The temporary flag is set to false before the creator and listener below are given this
        // adapter.
        this.listViewAdapter.setIsTemporary(false);
        this.swipeMenuCreator = new LogisticalOrderListSwipeMenuCreator(this.activity, this.listViewAdapter);
        // Gets the same adapter instance as the swipe-menu creator, so the menus and their click
        // handling work on the same rows.
        this.menuItemClickListener = new LogisticalOrderListMenuItemClickListener(this.listViewAdapter, this.activity, new LogisticalOrderListMenuItemClickListener.Callback() {

            @Override
            public void deleteOrder(String orderId, int position) {
                ToastUtils.showLocation("c");
            }

            @Override
            public void loadOverAccountInfo(OrderVo tag, int position) {
                ToastUtils.showLocation("a");
            }

            @Override
            public void startActivityForResult(Class<ReceiptsActivity> receiptsActivityClass, Bundle b, int resultCode) {
                ToastUtils.showLocation("b");
            }
        });
        // Starts empty; only getCreateNewOrder adds to it, so it is separate from the lists shown
        // by screening or scanning.
        this.orders = new ArrayList<>();
    }

    @Override
    public void dressingByScreening() {
        this.model.beginToScreen();
    }

    @Override
    public void createProcessorsForEditText() {
        this.model.createEditTextViewTextChangeListener();
    }

    @Override
    public void createProcessorsForListView() {
        // Runs the model's five list-setup steps in this fixed order, adapter first, then item
        // click, swipe menu, menu click and pull-to-refresh.
        this.model.createListViewAdapter();
        this.model.createListViewOnItemClickListener();
        this.model.createListViewSwipeMenuCreator();
        this.model.createOnMenuItemClickListener();
        this.model.createListViewOnRefreshListener2();
    }

    @Override
    public void loadAcquiescentOrderMessage() {
        this.model.loadAcquiescentOrderMessage();
    }

    @Override
    public void showView(int id) {
        this.view.showView(id);
    }

    @Override
    public void hideView(int id) {
        this.view.hideView(id);
    }

    @Override
    public void setSwipeMenuUseful() {
        this.model.setSwipeMenuUseful();
    }

    @Override
    public void refreshListViewMessage() {
        this.model.refreshList();
    }

    @Override
    public void cleanTheSearchsTexts() {
        this.view.cleanKeyword();
    }

    @Override
    public void searchOrderByKeyword() {

    }

    @Override
    public void createNewOrder() {
        this.model.createNewOrder();
    }

    @Override
    public void getOrdersBySearch(List<OrderVo> orders) {

    }

    @Override
    public void getOrdersByScreen(List<OrderVo> orders) {
        // Null input and an empty list both reach the adapter as null, so an empty result never
        // arrives there as an empty list.
        if (orders != null && orders.size() > 0) {
            this.listViewAdapter.notifyDataSetChanged(orders);
        } else {
            this.listViewAdapter.notifyDataSetChanged(null);
        }


    }

    @Override
    public void getCreateNewOrder(OrderVo problemOrder) {
        if (problemOrder != null) {
            // Inserts at index 0 so the newest order comes first, e.g. after creating A then B the
            // list is [B, A]. A null order skips the insert, but the adapter is still refreshed
            // with the existing list.
            orders.add(0, problemOrder);
        }
        this.listViewAdapter.notifyDataSetChanged(orders);
    }

    @Override
    public void getOrdersByDefault(List<OrderVo> orders) {

    }

    @Override
    public void findOrderByScanCode() {
        this.model.getOrderByScan();
    }

    @Override
    public void getScanOrder(OrderVo orderVo) {
        // Always passes a new list of zero or one order, so a null scan result clears the list
        // with an empty list, not with null as getOrdersByScreen does.
        List<OrderVo> os = new ArrayList<>();
        if (orderVo != null) {
            os.add(orderVo);
        }
        this.listViewAdapter.notifyDataSetChanged(os);
    }

    @Override
    public void processItemClickableEvent(OrderVo order) {

    }

    @Override
    public void processSlipMenuClckableEvent(OrderVo order, int position) {

    }


}
