/*
 * Handles clicks on the rows of the logistics "other" tab by opening a screen or a list. For rows
 * 00 to 06 the role read at click time decides: a warehouse keeper (whKeeper) gets the stock-side
 * action, and every other role gets the delivery-side action. Rows 07 and 08 act the same for all
 * roles. Order lists open LogisticalOrderActivity with the list type stored under the bundle key
 * type.
 */
package ue.ykx.logistics_application.model;

import android.os.Bundle;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.EnterpriseUser;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.controller.LogisticalOtherFragmentControllerInterface;
import ue.ykx.logistics_application.view.LogisticalDailyActivity;
import ue.ykx.logistics_application.view.LogisticalOrderActivity;
import ue.ykx.logistics_application.view.LogisticalOtherFragmentInterface;
import ue.ykx.logistics_application.view.LogisticalQianDanManageActivity;
import ue.ykx.other.fee.InsideFeeActivity;
import ue.ykx.other.goods.AvailablePeriodGoodsStockListActivity;
import ue.ykx.other.goods.GoodsStockInventoryListActivity;
import ue.ykx.other.goods.GoodsStockListActivity;
import ue.ykx.other.move.MoveOrderListActivity;
import ue.ykx.other.photograph.PatrolPhotographActivity;
import ue.ykx.other.receipts.ReceiptsListActivity;
import ue.ykx.report.InOutStockTotalCollectReportActivity;
import ue.ykx.report.ThisCarInvoicingActivity;
import ue.ykx.util.ToastUtils;

/**
 * 物流"其他"页面各条目的点击处理。条目 00 到 06 对配送员和仓管员代表不同的功能,
 * 与 LogisticalOtherFragmentViewModel 设置的文字一一对应。
 */
public class LogisticalOtherFragmentModel implements LogisticalOtherFragmentModelInterface {

    /**
     * Used to read the role and login data and to start screens.
     */
    private BaseActivity activity;

    /**
     * Receives the role when getUsersRole is called.
     */
    private LogisticalOtherFragmentControllerInterface controller;

    public LogisticalOtherFragmentModel(BaseActivity activity, LogisticalOtherFragmentControllerInterface controller, LogisticalOtherFragmentInterface view) {
        this.activity = activity;
        this.controller = controller;
    }

    /**
     * The role is read anew on each click, so a role change takes effect without rebuilding the
     * model. Any role other than whKeeper, including null, counts as not a keeper.
     */
    private boolean isWhKeeper() {
        return EnterpriseUser.Role.whKeeper.equals(PrincipalUtils.getLastRole(activity));
    }

    /**
     * Opens the shared order list screen with the given type under the key type.
     */
    private void startOrderList(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        activity.startActivity(LogisticalOrderActivity.class, bundle);
    }

    @Override
    public EnterpriseUser.Role getUsersRole() {
        // Returns the role and also stores it in the controller. The controller's copy is updated
        // only when this method is called.
        EnterpriseUser.Role role = PrincipalUtils.getLastRole(activity);
        controller.setUsersRole(role);
        return role;
    }

    //配送员:订单收款  仓管员:车辆调度
    @Override
    public void processItem_00OnClickEvent() {
        if (isWhKeeper()) {
            // With che_liang_diao_du, the list model loads vehicle scheduling records.
            startOrderList("che_liang_diao_du");
        } else {
            activity.startActivity(ReceiptsListActivity.class);
        }
    }

    //配送员:订单退货  仓管员:商品调拨
    @Override
    public void processItem_01OnClickEvent() {
        if (isWhKeeper()) {
            activity.startActivity(MoveOrderListActivity.class);
        } else {
            // With return_order, the list model filters orders by is_return set to true.
            startOrderList("return_order");
        }
    }

    //配送员:配送费用  仓管员:商品库存
    @Override
    public void processItem_02OnClickEvent() {
        if (isWhKeeper()) {
            activity.startActivity(GoodsStockListActivity.class);
        } else {
            activity.startActivity(InsideFeeActivity.class);
        }
    }

    //配送员:巡店拍照  仓管员:效期库存
    @Override
    public void processItem_03OnClickEvent() {
        if (isWhKeeper()) {
            activity.startActivity(AvailablePeriodGoodsStockListActivity.class);
        } else {
            activity.startActivity(PatrolPhotographActivity.class);
        }
    }

    //配送员:配送日报  仓管员:库存盘点
    @Override
    public void processItem_04OnClickEvent() {
        if (isWhKeeper()) {
            activity.startActivity(GoodsStockInventoryListActivity.class);
        } else {
            Bundle bundle = new Bundle();
            // The daily screen receives the type pei_song_ri_bao.
            bundle.putString("type", "pei_song_ri_bao");
            activity.startActivity(LogisticalDailyActivity.class, bundle);
        }
    }

    //配送员:配送交账  仓管员:效期调整
    @Override
    public void processItem_05OnClickEvent() {
        if (isWhKeeper()) {
            ToastUtils.showLong("正在开发,敬请期待");
        } else {
            // With pei_song_jiao_zhang, the list model loads delivery account records.
            startOrderList("pei_song_jiao_zhang");
        }
    }

    //配送员:欠单管理  仓管员:库存预警
    @Override
    public void processItem_06OnClickEvent() {
        if (isWhKeeper()) {
            ToastUtils.showLong("正在开发,敬请期待");
        } else {
            activity.startActivity(LogisticalQianDanManageActivity.class);
        }
    }

    //本车进销存
    @Override
    public void processItem_07OnClickEvent() {
        // Needs a stored last warehouse. If it is null or empty, a toast is shown instead of the
        // report.
        if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(activity))) {
            Bundle bundle = new Bundle();
            // Passes the current user's id under saleman_id, the same key that getSalesmanId in
            // the list model reads.
            bundle.putString("saleman_id", PrincipalUtils.getId(activity));
            activity.startActivity(ThisCarInvoicingActivity.class, bundle);
        } else {
            ToastUtils.showShort(R.string.toast_selector_my_warehouse);
        }
    }

    //出入库汇总
    @Override
    public void processItem_08OnClickEvent() {
        activity.startActivity(InOutStockTotalCollectReportActivity.class);
    }
}
