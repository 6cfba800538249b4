/*
 * Routes the logistics home screen's actions to three helpers built around the same activity and
 * view: a data model, a general-method model and a UI view model, each handed this controller so
 * it can reach the state kept here. The controller itself holds the user's role, the drawer state,
 * the grid's function list and a customer selector, and each of these is written only through its
 * setter. The role must be set before any processLayout or process...ClickableEvent method runs,
 * because every one of them switches on it. In each of those methods, whKeeper and shipper map to
 * their own model call, and any other role does nothing.
 */
package ue.ykx.logistics_application.controller;

import java.util.List;

import ue.core.bas.entity.EnterpriseUser;
import ue.ykx.base.BaseActivity;
import ue.ykx.home.bean.FunctionBean;
import ue.ykx.logistics_application.model.HomeLogisticsFragmentModelInterface;
import ue.ykx.logistics_application.model.LogisticalHomeFragmentGeneralMethodModel;
import ue.ykx.logistics_application.model.LogisticalHomeFragmentModel;
import ue.ykx.logistics_application.model.LogisticalHomeFragmentViewModel;
import ue.ykx.logistics_application.model.LogisticalHomeFragmentViewModelInterface;
import ue.ykx.logistics_application.view.LogisticalHomeFragmentInterface;
import ue.ykx.util.SelectCustomerManager;

/**
 *  物流 首页 Fragment 的 控制层
 */

public class LogisticalHomeFragmentController implements LogisticalHomeFragmentControllerInterface {

    ///////////////接口类 初始化////////////////

    // Activity
    BaseActivity baseActivity;
    // View的接口
    public LogisticalHomeFragmentInterface homeFragment;
    // model 的接口
    HomeLogisticsFragmentModelInterface homeFragmentModel;
    // 所有通用的方法类
    private final LogisticalHomeFragmentGeneralMethodModel generalMethodModel;
    // 负责UI 的 类
    private final LogisticalHomeFragmentViewModelInterface viewModel;

    ///////////////内部私有属性定义 初始化///////////////
    //    用户权限类别
    private EnterpriseUser.Role usersRole;

    // 抽屉视图 的打开状态
    private boolean drawableViewIsOpen;

    // GridView 中需要显示的 Fragment 菜单数据块
    private List<FunctionBean> functions;

    /**
     * Stays null until setSelectCustomerManager is called; getmSelectCustomerManager returns
     * whatever was last stored.
     */
    private SelectCustomerManager selectCustomerManager;

    //构造函数
    public LogisticalHomeFragmentController(BaseActivity baseActivity, LogisticalHomeFragmentInterface fragment) {
        this.baseActivity = baseActivity;
        this.homeFragment = fragment;
        // The models are built after homeFragment is assigned because the later two read that
        // field; the first takes the parameter directly, which is the same reference.
        this.homeFragmentModel = new LogisticalHomeFragmentModel(baseActivity,this,fragment);
        this.generalMethodModel = new LogisticalHomeFragmentGeneralMethodModel(baseActivity, this, this.homeFragment);
        // This single view model instance is what getViewModel hands out, so callers share it
        // rather than building their own.
        this.viewModel = new LogisticalHomeFragmentViewModel(baseActivity,this,this.homeFragment);
    }

    @Override
    public void checkTheUsersRole() {
        generalMethodModel.checkTheUsersStatus();
    }

    @Override
    public List<FunctionBean> getFunctions() {
        // Returns null until setFunctions has stored a list.
        return functions;
    }

    @Override
    public void getFunctionsFromDatabase() {
        generalMethodModel.getFunctionsDataFromDatabase();
    }

    @Override
    public EnterpriseUser.Role getUsersRole() {
        // Null until setUsersRole is called, and the switch-based methods below would then throw
        // NullPointerException.
        return usersRole;
    }

    @Override
    public LogisticalHomeFragmentViewModelInterface getViewModel() {
        return this.viewModel;
    }

    @Override
    public SelectCustomerManager getmSelectCustomerManager(){
        return selectCustomerManager;
    }

    @Override
    public void processLayoutL1L() {
        // A null role makes this enum switch throw NullPointerException, and roles other than
        // whKeeper and shipper match no case, so nothing happens; the same holds for the seven
        // methods below.
        switch (this.usersRole) {
            case whKeeper:
                generalMethodModel.showInventory_incoming();
                break;
            case shipper:
                generalMethodModel.showJinRiSongHuo();
                break ;
        }
    }

    @Override
    public void processLayoutL1R() {
        switch (this.usersRole) {
            case whKeeper:
                generalMethodModel.showInventory_shipments();
                break;
            case shipper:
                generalMethodModel.showJinRiQianShou();
                break ;
        }
    }

    @Override
    public void processLayoutL2L() {
        switch (this.usersRole) {
            case whKeeper:
                generalMethodModel.showInventory_allot();
                break;
            case shipper:
                generalMethodModel.showJinRiShouKuan();
                break ;
        }
    }

    @Override
    public void processLayoutL2R() {
        switch (this.usersRole) {
            case whKeeper:
                generalMethodModel.showInventory_return();
                break;
            case shipper:
                generalMethodModel.showJinRiTiCheng();
                break ;
        }
    }

    @Override
    public void processTrL1ClickableEvent() {
        switch (this.usersRole) {
            case whKeeper:
                generalMethodModel.showDaiRuKuDingDan();
                break;
            case shipper:
                generalMethodModel.showDaiQianShouOrder();
                break ;
        }
    }

    @Override
    public void processTrL2ClickableEvent() {
        switch (this.usersRole) {
            case whKeeper:
                generalMethodModel.showDaiQueRenDiaoBo();
                break;
            case shipper:
                generalMethodModel.showDaiQueRenTuiDan();
                break ;
        }
    }

    @Override
    public void processTrR1ClickableEvent() {
        switch (this.usersRole) {
            case whKeeper:
                generalMethodModel.showDaiFaHuoDingDan();
                break;
            case shipper:
                generalMethodModel.showDaiShouKuanDingDan();
                break ;
        }
    }

    @Override
    public void processTrR2ClickableEvent() {
        switch (this.usersRole) {
            case whKeeper:
                // The whKeeper branch here makes the same model call, showDaiQueRenTuiDan, as the
                // shipper branch of processTrL2ClickableEvent.
                generalMethodModel.showDaiQueRenTuiDan();
                break;
            case shipper:
                generalMethodModel.showYiLingYongQianDan();
                break ;
        }
    }

    @Override
    public void refreshData() {
        homeFragmentModel.refreshData();
    }

    @Override
    public void refreshFunctionMenusData() {
        generalMethodModel.refreshFunctionMenusData();
    }

    @Override
    public void refreshFunctionsData() {
        // The reload from the database is requested before showFunctions runs, in that order;
        // showFunctions on its own skips the reload.
        generalMethodModel.getFunctionsDataFromDatabase();
        homeFragmentModel.showFunctions();
    }

    @Override
    public void setDrawableViewIsOpen(boolean open) {
        // The flag is stored here and also pushed to the view model so both hold the same drawer
        // state; no getter in this class exposes the local copy.
        this.drawableViewIsOpen = open;
        viewModel.setDrawableViewIsOpen(drawableViewIsOpen);
    }

    @Override
    public void setFunctions(List<FunctionBean> beans) {
        this.functions = beans;
    }

    @Override
    public void setGridView() {
        homeFragmentModel.setGridViewAdapter();
        homeFragmentModel.setGridViewOnItemClickListener();
        homeFragmentModel.setGridViewOnItemLongClickListener();
    }

    @Override
    public void setSelectCustomerManager(SelectCustomerManager selectCustomerManager){
        this.selectCustomerManager = selectCustomerManager;
    }

    @Override
    public void setTextViewTextByUsersRole() {
        // Updates eight labels in one pass, left and right for rows one to four; no text is chosen
        // here, and each view model setter supplies its own.
        viewModel.setTextLeftOneText();
        viewModel.setTextRightOneText();
        viewModel.setTextLeftTwoText();
        viewModel.setTextRightTwoText();
        viewModel.setTextLeftThreeText();
        viewModel.setTextRightThreeText();
        viewModel.setTextLeftFourText();
        viewModel.setTextRightFourText();
    }

    @Override
    public void setUsersRole(EnterpriseUser.Role mRole) {
        this.usersRole = mRole;
    }

    @Override
    public void showFunctions() {
        homeFragmentModel.showFunctions();
    }

    @Override
    public void showOrdersMessage() {
        // Order messages are fetched through the data model, and this controller keeps no copy of
        // them.
        homeFragmentModel.getOrdersMessage();
    }
}
