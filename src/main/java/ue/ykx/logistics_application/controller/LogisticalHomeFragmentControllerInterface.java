/*
 * Declares what the logistics home fragment asks of its controller. This covers working out the
 * user's role, loading function shortcuts from the database, handling clicks on four layout cells
 * and four table cells, and refreshing data.
 */
package ue.ykx.logistics_application.controller;

import java.util.List;

import ue.core.bas.entity.EnterpriseUser;
import ue.ykx.home.bean.FunctionBean;
import ue.ykx.logistics_application.model.LogisticalHomeFragmentViewModelInterface;
import ue.ykx.util.SelectCustomerManager;

/**
 * Controller of the logistics home fragment: the user role, the function shortcuts and the
 * clicks on the summary cells.
 */
public interface LogisticalHomeFragmentControllerInterface {

    void checkTheUsersRole();

    List<FunctionBean> getFunctions();

    void getFunctionsFromDatabase();

    EnterpriseUser.Role getUsersRole();

    /**
     * Exposes the fragment's view model through its interface type, so the controller and the
     * fragment share one model.
     */
    LogisticalHomeFragmentViewModelInterface getViewModel();

    SelectCustomerManager getmSelectCustomerManager();

    void processLayoutL1L();

    void processLayoutL1R();

    void processLayoutL2L();

    void processLayoutL2R();

    void processTrL1ClickableEvent();

    void processTrL2ClickableEvent();

    void processTrR1ClickableEvent();

    void processTrR2ClickableEvent();

    void refreshData();

    void refreshFunctionMenusData();

    void refreshFunctionsData();

    void setDrawableViewIsOpen(boolean open);

    void setFunctions(List<FunctionBean> beans);

    void setGridView();

    void setSelectCustomerManager(SelectCustomerManager selectCustomerManager);

    void setTextViewTextByUsersRole();

    /**
     * Paired with getUsersRole; both use EnterpriseUser.Role.
     */
    void setUsersRole(EnterpriseUser.Role mRole);

    void showFunctions();

    void showOrdersMessage();
}
