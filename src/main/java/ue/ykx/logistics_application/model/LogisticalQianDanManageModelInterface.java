package ue.ykx.logistics_application.model;

/**
 * Model of the owe order management screen: loading, searching, screening and sorting.
 */
public interface LogisticalQianDanManageModelInterface {

    void cleanUpKeyword();

    void createEditTExtChangeListener();

    void createNewOweOrder();

    void createPullDownAndPullUpListner();

    void createSwipeMenuItemClickListener();

    void loadingDefaultData();

    void screen();

    void setListViewAdapter();

    void setListViewOnItemCLickListener();

    void setSwipeMenuManager();

    void sort();

    void startPaiXu();
}
