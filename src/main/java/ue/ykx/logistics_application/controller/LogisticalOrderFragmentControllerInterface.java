/*
 * Declares the order tab's controller, which loads orders by default, by keyword search, by
 * screening or by scanned code. Each result comes back through a matching get method.
 */
package ue.ykx.logistics_application.controller;

import java.util.List;

import ue.core.biz.vo.OrderVo;

/**
 * Controller of the logistics order tab: loading, searching, screening and the swipe actions
 * of the order list.
 */
public interface LogisticalOrderFragmentControllerInterface {

    void dressingByScreening();

    void createProcessorsForEditText();

    void createProcessorsForListView();

    void loadAcquiescentOrderMessage();

    void showView(int id);

    void hideView(int id);

    void setSwipeMenuUseful();

    void refreshListViewMessage();

    void cleanTheSearchsTexts();

    void searchOrderByKeyword();

    void createNewOrder();

    /**
     * The list results take a List of OrderVo, while getScanOrder and getCreateNewOrder take a
     * single OrderVo.
     */
    void getOrdersBySearch(List<OrderVo> orders);

    void getOrdersByScreen(List<OrderVo> orders);

    void getCreateNewOrder(OrderVo problemOrder);

    void getOrdersByDefault(List<OrderVo> orders);

    void findOrderByScanCode();

    void getScanOrder(OrderVo orderVo);

    void processItemClickableEvent(OrderVo order);

    /**
     * Receives the order together with its list position, unlike processItemClickableEvent, which
     * takes only the order.
     */
    void processSlipMenuClckableEvent(OrderVo order, int position);
}
