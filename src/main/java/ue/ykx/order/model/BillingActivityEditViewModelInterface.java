/*
 * Three view-refresh steps for the billing edit screen, none returning values.
 */
package ue.ykx.order.model;

/**
 * 开单编辑视图的模型接口
 */
public interface BillingActivityEditViewModelInterface {

    void initOrderButton(boolean init);

    void refreshStatusBar();

    void setShowDeliveryWarehouse();
}
