package ue.ykx.logistics_application.view;

import ue.ykx.logistics_application.model.LogisticalHomeFragmentViewModelInterface;

/**
 * View side of the logistics main screen: swaps the tab fragments, shows or hides the title
 * and hands the back press on to the framework.
 */
public interface LogisticalMainActivityInterFace {

    LogisticalHomeFragmentViewModelInterface getHomeFragmentViewModel();

    void hideTitle();

    void processOnBackPressed();

    void replaceFragmentById(int resourceId);

    void setTitleText(String titleString);

    void showDefaultFragment();

    void showTitle();
}
