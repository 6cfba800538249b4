package ue.ykx.logistics_application.model;

/**
 * Model of the logistics home fragment: loads the day's figures and opens the screens behind
 * the summary cells and shortcuts.
 */
public interface HomeLogisticsFragmentModelInterface {

    void refreshData();

    void takeShopPhoto();

    void setGridViewAdapter();

    void setGridViewOnItemClickListener();

    void setGridViewOnItemLongClickListener();

    void showWattingToSignIn(String count);

    void showWattingToReceipt(String count);

    void peiSongRiBao();

    void getOrdersMessage();

    void receiveOrdersMoney();

    void showTodaySignIn(String money, String count);

    void showTodaySend(String money, String count);

    void showTodayReceive(String money, String count);

    void showTodayTiCheng(String money, String count);

    void manageQianDan();

    void showWattingToConfirmReturnOrder(String count);

    void showAlreadyQianHuo(String count);

    void showFunctions();

    void showAllOrdersMessage();
}
