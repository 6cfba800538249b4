package ue.ykx.logistics_application.controller;

import ue.ykx.logistics_application.model.LogisticalHomeFragmentViewModelInterface;

/**
 * Controller of the logistics main screen, called by the activity and by the home fragment.
 */
public interface LogisticalMainActivityControllerInterface {

    void checkHomeFragmentFunctionsMenuIsShowingOrNot();

    LogisticalHomeFragmentViewModelInterface getHomeFragmentViewModel();

    void replaceFragment(int itemID);

    void setTitle();

    void showDefaultFragment();
}
