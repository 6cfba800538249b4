/*
 * Sends a fragment's nine item clicks and its role check to a model, and uses a view model to set
 * item text from the user's role. The constructor creates both with this controller and the view.
 * The role field changes only through setUsersRole, so setViewStyleAndViewInformationByUsersRole
 * passes whatever was last set, or null if nothing has been.
 */
package ue.ykx.logistics_application.controller;

import ue.core.bas.entity.EnterpriseUser;
import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.model.LogisticalOtherFragmentModel;
import ue.ykx.logistics_application.model.LogisticalOtherFragmentModelInterface;
import ue.ykx.logistics_application.model.LogisticalOtherFragmentViewModel;
import ue.ykx.logistics_application.view.LogisticalOtherFragmentInterface;

public class LogisticalOtherFragmentController implements LogisticalOtherFragmentControllerInterface {

    /**
     * 当前用户角色
     */
    private EnterpriseUser.Role role;

    private BaseActivity activity;

    LogisticalOtherFragmentModelInterface model;

    private LogisticalOtherFragmentInterface view;

    private final LogisticalOtherFragmentViewModel viewModel;

    public LogisticalOtherFragmentController(BaseActivity activity, LogisticalOtherFragmentInterface view) {
        this.activity = activity;
        this.view = view;
        this.model = new LogisticalOtherFragmentModel(this.activity, this, this.view);
        this.viewModel = new LogisticalOtherFragmentViewModel(this.activity, this, this.view);
    }

    /**
     * Each processItem_NN method forwards to the model method with the same name, numbered 00 to
     * 08, and adds no logic of its own.
     */
    @Override
    public void processItem_00OnClickEvent() {
        model.processItem_00OnClickEvent();
    }

    @Override
    public void processItem_01OnClickEvent() {
        model.processItem_01OnClickEvent();
    }

    @Override
    public void processItem_02OnClickEvent() {
        model.processItem_02OnClickEvent();
    }

    @Override
    public void processItem_03OnClickEvent() {
        model.processItem_03OnClickEvent();
    }

    @Override
    public void processItem_04OnClickEvent() {
        model.processItem_04OnClickEvent();
    }

    @Override
    public void processItem_05OnClickEvent() {
        model.processItem_05OnClickEvent();
    }

    @Override
    public void processItem_06OnClickEvent() {
        model.processItem_06OnClickEvent();
    }

    @Override
    public void processItem_07OnClickEvent() {
        model.processItem_07OnClickEvent();
    }

    @Override
    public void processItem_08OnClickEvent() {
        model.processItem_08OnClickEvent();
    }

    @Override
    public void checkUsersRole() {
        // Asks the model for the role; this method does not assign the role field itself.
        model.getUsersRole();
    }

    public EnterpriseUser.Role getmRole() {
        return role;
    }

    @Override
    public void setUsersRole(EnterpriseUser.Role r) {
        role = r;
    }

    @Override
    public void setViewStyleAndViewInformationByUsersRole() {
        // Hands the cached role, which may still be null, to the view model to set item texts.
        viewModel.setItemTextByUsersRole(role);
    }

    @Override
    public void setItemStyleAndInformationByUsersRole(EnterpriseUser.Role r) {

    }
}
