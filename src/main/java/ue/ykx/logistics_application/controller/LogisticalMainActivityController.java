/*
 * Passes the logistics main screen's requests to a model built with the screen's view and this
 * controller, and reads the home fragment's view model back through the view. The only sequencing
 * is in replaceFragment, which asks the home drawer to close before swapping fragments.
 */
package ue.ykx.logistics_application.controller;

import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.model.LogisticalHomeFragmentViewModelInterface;
import ue.ykx.logistics_application.model.LogisticalMainActivityModelInterface;
import ue.ykx.logistics_application.model.LogisticalMianActivityModelA;
import ue.ykx.logistics_application.view.LogisticalMainActivityInterFace;

/**
 *  LogisticalMainActivity 负责 调用 model 的方法  获取数据 并分发到 view 来实现 数据的显示
 */

public class LogisticalMainActivityController implements LogisticalMainActivityControllerInterface {

    ///实现接口interface 类////////
    BaseActivity baseActivity;

    //view 的接口类
    LogisticalMainActivityInterFace mainActivityView;

    //model 的接口类
    LogisticalMainActivityModelInterface mainActivityModel;

    public LogisticalMainActivityController(BaseActivity baseActivity, LogisticalMainActivityInterFace mainActivityView) {
        this.baseActivity = baseActivity;

        this.mainActivityView = mainActivityView;

        // The model receives both the view and this controller, so it can reach the screen and
        // call back into the methods here.
        this.mainActivityModel = new LogisticalMianActivityModelA(this.mainActivityView, this);

    }

    @Override
    public void checkHomeFragmentFunctionsMenuIsShowingOrNot() {
        mainActivityModel.checkHomeFragmentFunctionsMenuIsShowingOrNot();

    }

    @Override
    public LogisticalHomeFragmentViewModelInterface getHomeFragmentViewModel() {
        return mainActivityView.getHomeFragmentViewModel();
    }

    @Override
    public void replaceFragment(int itemID){
        //如果Fragment 的drawerLayout 是 打开的话，关闭他
        mainActivityModel.closeHomeFragmentDrawableView();

        // Runs only after closeHomeFragmentDrawableView, so the drawer is asked to close before
        // the fragment changes.
        mainActivityModel.replaceFragment(itemID);

    }
    @Override
    public void setTitle() {

    }

    @Override
    public void showDefaultFragment() {
        mainActivityModel.setDefaultFragment();
    }
}
