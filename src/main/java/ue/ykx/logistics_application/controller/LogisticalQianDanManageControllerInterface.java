/*
 * Declares the owe order screen's controller. It covers setup of the text, list, pull-refresh and
 * swipe-menu listeners, plus keyword clearing, screening, sorting and loading of the default data.
 */
package ue.ykx.logistics_application.controller;

import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenManager;

/**
 * Controller of the owe order (qian dan) management screen.
 */
public interface LogisticalQianDanManageControllerInterface {

    void createEditTextChangeListener();

    void crateListViewAdapter();

    void createListViewOnItemClickListener();

    void createPullDownAndPullUpListener();

    void createSwipeMenuItemClickListener();

    void createSlipMenuManager();

    void cleanUpKeyWord();

    void beginToScreen();

    void beginToSort();

    /**
     * Sort orders are held as a FieldOrder array and screen parameters as a FieldFilterParameter
     * array, each with its own getter and setter.
     */
    FieldOrder[] getFieldOrders();

    void setFieldOrder(FieldOrder[] fieldOrder);

    void setOrderViewAnimation(OrderViewAnimation orderViewAnimation);

    OrderViewAnimation getOrderViewAnimation();

    void startPaiXu();

    ScreenManager getScreenManager();

    void setParams(FieldFilterParameter[] params);

    FieldFilterParameter[] getParams();

    void loadingDefaultOweOrdersData();

    void crateNewOweOrder();
}
