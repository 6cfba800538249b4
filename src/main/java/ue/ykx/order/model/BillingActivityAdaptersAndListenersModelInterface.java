/*
 * Setup steps for the billing goods list: adapter, motion, long-click and swipe-menu handling,
 * plus an edit-text change listener. All take no arguments and return nothing.
 */
package ue.ykx.order.model;

/**
 * 开单AdapterView适配器与监听器的模型接口
 */
public interface BillingActivityAdaptersAndListenersModelInterface {

    void createGoodsListViewAdapter();

    void createGoodsListViewMotionListener();

    void createGoodsListViewOnItemLongClickListener();

    void createGoodsListViewSwipeMenuCreator();

    void createGoodsListViewSwipeMenuOnItemClickListener();

    void createEditTextTextChangeListener();
}
