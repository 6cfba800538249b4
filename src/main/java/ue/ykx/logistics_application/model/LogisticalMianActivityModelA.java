/*
 * Main-activity model that forwards fragment switching to the view and decides what a back press
 * does on the home fragment. It reaches the home fragment's view model through the controller and
 * checks that it is not null before each use, so these calls do nothing if the controller returns
 * null.
 */
package ue.ykx.logistics_application.model;

import ue.ykx.logistics_application.controller.LogisticalMainActivityControllerInterface;
import ue.ykx.logistics_application.view.LogisticalMainActivityInterFace;

public class LogisticalMianActivityModelA implements LogisticalMainActivityModelInterface{


    //操作对象
    LogisticalMainActivityInterFace view;

    //抽取对象
    LogisticalMainActivityControllerInterface controller;

    public LogisticalMianActivityModelA(LogisticalMainActivityInterFace view,LogisticalMainActivityControllerInterface controller){
        this.view = view;
        this.controller = controller;
    }
    @Override
    public void setTitle(){

    }

    @Override
    public void hideTitle() {

    }

    @Override
    public void showTitle() {

    }

    @Override
    public void initTitle(int titleId) {

    }

    /**
     * Passes the id through unchanged; the view decides which fragment it maps to.
     */
    @Override
    public void replaceFragment(int id) {
        view.replaceFragmentById(id);
    }

    @Override
    public void setDefaultFragment() {
        view.showDefaultFragment();
    }

    /**
     * Back-press rule: an open drawer gets its function data refreshed and is then hidden, and the
     * activity's normal back handling runs only when the drawer is closed. If the controller has
     * no home view model, neither happens.
     */
    @Override
    public void checkHomeFragmentFunctionsMenuIsShowingOrNot() {
        LogisticalHomeFragmentViewModelInterface homeFragmentViewModel = controller.getHomeFragmentViewModel();
        if(homeFragmentViewModel != null) {
            if (homeFragmentViewModel.getDrawableViewIsShowing()) {
                homeFragmentViewModel.refreshFunctionsData();
                homeFragmentViewModel.hideDrawableView();
            } else {
                view.processOnBackPressed();
            }
        }
    }

    @Override
    public void closeHomeFragmentDrawableView() {
        LogisticalHomeFragmentViewModelInterface homeFragmentViewModel = controller.getHomeFragmentViewModel();
        if(homeFragmentViewModel != null && homeFragmentViewModel.getDrawableViewIsShowing()){
            homeFragmentViewModel.hideDrawableView();
        }

    }
}
