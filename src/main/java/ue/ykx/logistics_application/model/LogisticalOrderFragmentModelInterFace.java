/*
 * Declares what the order tab's model offers: loading the default orders, refreshing, keyword
 * search and screening, building the list adapter with its click, swipe menu and pull listeners,
 * scanning for an order and creating a new one. Only signatures are declared, so no call order is
 * set here.
 */
package ue.ykx.logistics_application.model;

import java.util.List;

import ue.core.bas.entity.Customer;
import ue.core.biz.vo.OrderVo;

/**
 * Model of the logistics order tab: loads the orders and builds the list listeners.
 */
public interface LogisticalOrderFragmentModelInterFace {

    void loadAcquiescentOrderMessage();

    void refreshList();

    void createListViewAdapter();

    void createListViewOnItemClickListener();

    void OrderListItemClick(OrderVo orderVo);

    void setSwipeMenuUseful();

    void precessSlipMenuItemClick(int index);

    void searchOrderByKeyWord(String keyWord);

    List<OrderVo> dressingByScreening();

    void beginToScreen();

    void cleanKeyword();

    void createListViewSwipeMenuCreator();

    void createOnMenuItemClickListener();

    void createListViewOnRefreshListener2();

    void createEditTextViewTextChangeListener();

    void getOrderByScan();

    OrderVo getNewOrder();

    Customer getCustomerByCustomerId(String customerId);

    void createNewOrder();
}
