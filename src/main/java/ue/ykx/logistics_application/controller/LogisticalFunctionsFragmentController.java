/*
 * Controller for the logistics functions fragment. The constructor builds a
 * LogisticalFunctionsFragmentModel from the activity, this controller and the fragment interface.
 * Every interface method then forwards to one model method without adding logic;
 * setOnItemClickListener, for example, calls setListViewOnItemClickListener. Apart from those
 * three references, it keeps no state of its own.
 */
package ue.ykx.logistics_application.controller;

import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.model.LogisticalFunctionsFragmentModel;
import ue.ykx.logistics_application.view.LogisticalFunctionsFragmentInterface;

public class LogisticalFunctionsFragmentController implements LogisticalFunctionsFragmentControllerInterface {
    BaseActivity baseActivity;
    LogisticalFunctionsFragmentInterface fragmentInterface;

    LogisticalFunctionsFragmentModel fragmentModel;

    public LogisticalFunctionsFragmentController(BaseActivity baseActivity, LogisticalFunctionsFragmentInterface fragmentInterface) {
        this.baseActivity = baseActivity;
        this.fragmentInterface = fragmentInterface;

        this.fragmentModel = new LogisticalFunctionsFragmentModel(baseActivity, this, fragmentInterface);
    }


    @Override
    public void getFunctions() {
        fragmentModel.getFunctions();
    }

    @Override
    public void showFunctions() {
        fragmentModel.showFunctions();
    }

    @Override
    public void processBackPress() {
        fragmentModel.processBackPress();
    }

    @Override
    public void setOnItemClickListener() {
        fragmentModel.setListViewOnItemClickListener();
    }


    @Override
    public void setListViewAdapter() {
        fragmentModel.setListViewAdapter();
    }

}
