/*
 * Sets the text and icon of rows 0 to 6 of the "other" tab from the user's role. Only shipper and
 * whKeeper change the rows. For any other role, or null, nothing is set and the layout's own
 * content stays. The labels match the actions LogisticalOtherFragmentModel runs for each row under
 * the same role.
 */
package ue.ykx.logistics_application.model;

import ue.core.bas.entity.EnterpriseUser;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.controller.LogisticalOtherFragmentControllerInterface;
import ue.ykx.logistics_application.view.LogisticalOtherFragmentInterface;

/**
 * 按用户角色设置物流"其他"页面条目 0 到 6 的文字和图标;其他角色保留布局中的内容。
 */
public class LogisticalOtherFragmentViewModel {

    private LogisticalOtherFragmentInterface view;

    public LogisticalOtherFragmentViewModel(BaseActivity activity, LogisticalOtherFragmentControllerInterface controller, LogisticalOtherFragmentInterface view) {
        this.view = view;
    }

    /**
     * The role is passed in rather than read here; LogisticalOtherFragmentModel.getUsersRole is
     * one source that also stores it in the controller. Rows 7 and 8 and line zero are not touched
     * by this method, and each branch sets both the text and the icon of all seven rows.
     */
    public void setItemTextByUsersRole(EnterpriseUser.Role role) {
        if (EnterpriseUser.Role.shipper.equals(role)) {
            view.setItemZeroText("订单收款");
            view.setItemZeroViewImage(R.mipmap.icon_receipts);
            view.setItemOneText("订单退货");
            view.setItemOneViewImage(R.mipmap.icon_order_return);
            view.setItemTwoText("配送费用");
            view.setItemTwoViewImage(R.mipmap.icon_delivery_fee);
            view.setItemThreeText("巡店拍照");
            view.setItemThreeViewImage(R.mipmap.icon_patrol_photograph);
            view.setItemFourText("配送日报");
            view.setItemFourViewImage(R.mipmap.icon_delivery_daily);
            view.setItemFiveText("配送交账");
            view.setItemFiveViewImage(R.mipmap.icon_delivery_accounts_staff_pay_type);
            view.setItemSixText("欠单管理");
            view.setItemSixViewImage(R.mipmap.icon_owe_order_management);
        } else if (EnterpriseUser.Role.whKeeper.equals(role)) {
            view.setItemZeroText("车辆调度");
            view.setItemZeroViewImage(R.mipmap.icon_vehicle_scheduling);
            view.setItemOneText("商品调拨");
            view.setItemOneViewImage(R.mipmap.icon_goods_scheduling);
            view.setItemTwoText("商品库存");
            view.setItemTwoViewImage(R.mipmap.icon_goods_stock);
            view.setItemThreeText("效期库存");
            view.setItemThreeViewImage(R.mipmap.icon_available_period_stock);
            view.setItemFourText("库存盘点");
            view.setItemFourViewImage(R.mipmap.icon_check_stock);
            view.setItemFiveText("效期调整");
            view.setItemFiveViewImage(R.mipmap.icon_validity_adjustment);
            view.setItemSixText("库存预警");
            view.setItemSixViewImage(R.mipmap.icon_stock_early_warning);
        }
    }
}
