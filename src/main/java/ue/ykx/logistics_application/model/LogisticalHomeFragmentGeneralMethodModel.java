/*
 * Helper for the logistics home screen. It resolves the user's role, loads that role's function
 * tiles with a trailing 更多 entry, has the functions fragment reload, and opens order or inventory
 * list screens. checkTheUsersStatus caches the role in the controller and
 * getFunctionsDataFromDatabase reads it back from there, so the first must run before the second.
 * Each show method builds an explicit Intent carrying a type extra that selects what the target
 * screen lists.
 */
package ue.ykx.logistics_application.model;

import android.content.Intent;

import java.util.List;

import ue.core.bas.entity.EnterpriseUser;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.home.bean.FunctionBean;
import ue.ykx.home.data_base.FunctionDbDao;
import ue.ykx.logistics_application.controller.LogisticalFunctionsFragmentControllerInterface;
import ue.ykx.logistics_application.controller.LogisticalHomeFragmentControllerInterface;
import ue.ykx.logistics_application.view.InventoryOrderActivity;
import ue.ykx.logistics_application.view.LogisticalHomeFragmentInterface;
import ue.ykx.logistics_application.view.LogisticalOrderActivity;
import ue.ykx.util.Common;
import ue.ykx.util.HomeSalesmanFragmentUtils;

public class LogisticalHomeFragmentGeneralMethodModel {
    BaseActivity activity;
    LogisticalHomeFragmentControllerInterface mController;
    LogisticalHomeFragmentInterface homeView;
    /**
     * Not set by the constructor; checkTheUsersStatus fills it.
     */
    private EnterpriseUser.Role userRole;

    public LogisticalHomeFragmentGeneralMethodModel(BaseActivity activity, LogisticalHomeFragmentControllerInterface homeFragmentController, LogisticalHomeFragmentInterface homeView) {
        this.activity = activity;
        this.mController = homeFragmentController;
        this.homeView = homeView;
    }

    /**
     * Reads the role from PrincipalUtils and pushes it into the controller, where
     * getFunctionsDataFromDatabase reads it later.
     */
    public void checkTheUsersStatus() {
        this.userRole = PrincipalUtils.getLastRole(this.activity);
        this.mController.setUsersRole(this.userRole);
    }

    /**
     * Uses the same load-or-seed rule as the functions model's getFunctions: a missing or empty
     * store is replaced by the role's defaults, which are saved. Unlike that method, no permission
     * filtering happens here.
     */
    public void getFunctionsDataFromDatabase() {
        List<FunctionBean> functions = null;
        EnterpriseUser.Role usersRole = this.mController.getUsersRole();
        switch (usersRole) {
            case whKeeper:
                functions = FunctionDbDao.getLogisticalWhKeeperFunctions("logistical_whkeeper");
                if (functions == null || functions.size() == 0) {
                    functions = HomeSalesmanFragmentUtils.createWhKeeperLogisticsItems();
                    FunctionDbDao.saveWhkeeperFunctions(functions);
                }
                break;
            case shipper:
                functions = FunctionDbDao.getLogisticalShipperFunctions("logistical_shipper");
                if (functions == null || functions.size() == 0) {
                    functions = HomeSalesmanFragmentUtils.createShipperLogisticsItems();
                    FunctionDbDao.saveShipperFunctions(functions);
                }
        }

        // Appended after the save call, so this tile is always last in the list handed to the
        // controller.
        functions.add(HomeSalesmanFragmentUtils.createBean("更多", R.mipmap.more_function, "more_function", "000", true, 0, "both"));
        this.mController.setFunctions(functions);
    }

    /**
     * Calls the functions fragment's controller to reload and then to redraw, in that order, so
     * the redraw follows the new data.
     */
    public void refreshFunctionMenusData() {
        LogisticalFunctionsFragmentControllerInterface functionsFragmentController = this.homeView.getLogisticalFunctionsFragmentController();
        functionsFragmentController.getFunctions();
        functionsFragmentController.showFunctions();
    }

    /**
     * Started for a result under Common.FROM_HOME_FRAGMENT, so the hosting activity is called back
     * when the list screen closes. Every showDai method and showYiLingYongQianDan follows this
     * pattern, each with its own type value.
     */
    public void showDaiFaHuoDingDan() {
        Intent intent = new Intent();
        intent.setClass(this.activity, LogisticalOrderActivity.class);
        intent.putExtra("type", "dai_fa_huo_ding_dan");
        this.activity.startActivityForResult(intent, Common.FROM_HOME_FRAGMENT);
    }

    public void showDaiQianShouOrder() {
        Intent intent = new Intent();
        intent.setClass(this.activity, LogisticalOrderActivity.class);
        intent.putExtra("type", "dai_qian_shou_ding_dan");
        this.activity.startActivityForResult(intent, Common.FROM_HOME_FRAGMENT);
    }

    public void showDaiQueRenDiaoBo() {
        Intent intent = new Intent();
        intent.setClass(this.activity, LogisticalOrderActivity.class);
        intent.putExtra("type", "dai_que_ren_diao_bo");
        this.activity.startActivityForResult(intent, Common.FROM_HOME_FRAGMENT);
    }

    public void showDaiQueRenTuiDan() {
        Intent intent = new Intent();
        intent.setClass(this.activity, LogisticalOrderActivity.class);
        intent.putExtra("type", "dai_que_ren_tui_dan");
        this.activity.startActivityForResult(intent, Common.FROM_HOME_FRAGMENT);
    }

    public void showDaiRuKuDingDan() {
        Intent intent = new Intent();
        intent.setClass(this.activity, LogisticalOrderActivity.class);
        intent.putExtra("type", "dai_ru_ku_ding_dan");
        this.activity.startActivityForResult(intent, Common.FROM_HOME_FRAGMENT);
    }

    public void showDaiShouKuanDingDan() {
        Intent intent = new Intent();
        intent.setClass(this.activity, LogisticalOrderActivity.class);
        intent.putExtra("type", "dai_shou_kuan_ding_dan");
        this.activity.startActivityForResult(intent, Common.FROM_HOME_FRAGMENT);
    }

    /**
     * The showInventory_ methods target InventoryOrderActivity and use plain startActivity, so no
     * result comes back to the host.
     */
    public void showInventory_allot() {
        Intent intent = new Intent();
        intent.setClass(this.activity, InventoryOrderActivity.class);
        intent.putExtra("type", "jin_ri_diao_bo");
        this.activity.startActivity(intent);
    }

    public void showInventory_incoming() {
        Intent intent = new Intent();
        intent.setClass(this.activity, InventoryOrderActivity.class);
        intent.putExtra("type", "jin_ri_ri_ku");
        this.activity.startActivity(intent);
    }

    public void showInventory_return() {
        Intent intent = new Intent();
        intent.setClass(this.activity, InventoryOrderActivity.class);
        intent.putExtra("type", "jin_ri_tui_huo");
        this.activity.startActivity(intent);
    }

    public void showInventory_shipments() {
        Intent intent = new Intent();
        intent.setClass(this.activity, InventoryOrderActivity.class);
        intent.putExtra("type", "jin_ri_fa_huo");
        this.activity.startActivity(intent);
    }

    /**
     * Targets the same LogisticalOrderActivity as the result-returning methods but without a
     * request code. These screens are told apart only by the type extra.
     */
    public void showJinRiQianShou() {
        Intent intent = new Intent();
        intent.setClass(this.activity, LogisticalOrderActivity.class);
        intent.putExtra("type", "jin_ri_qian_shou");
        this.activity.startActivity(intent);
    }

    public void showJinRiShouKuan() {
        Intent intent = new Intent();
        intent.setClass(this.activity, LogisticalOrderActivity.class);
        intent.putExtra("type", "jin_ri_shou_Kuan");
        this.activity.startActivity(intent);
    }

    public void showJinRiSongHuo() {
        Intent intent = new Intent();
        intent.setClass(this.activity, LogisticalOrderActivity.class);
        intent.putExtra("type", "jin_ri_song_huo");
        this.activity.startActivity(intent);
    }

    public void showJinRiTiCheng() {
    }

    public void showYiLingYongQianDan() {
        Intent intent = new Intent();
        intent.setClass(this.activity, LogisticalOrderActivity.class);
        intent.putExtra("type", "yi_ling_yong_qian_dan");
        this.activity.startActivityForResult(intent, Common.FROM_HOME_FRAGMENT);
    }
}
