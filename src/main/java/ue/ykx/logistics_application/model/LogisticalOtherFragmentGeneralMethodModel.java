/*
 * Keeps the hosting activity, controller and view of the other-fragment screen, set once by the
 * constructor, for shared use; no methods here use them yet.
 */
package ue.ykx.logistics_application.model;

import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.controller.LogisticalOtherFragmentControllerInterface;
import ue.ykx.logistics_application.view.LogisticalOtherFragmentInterface;

public class LogisticalOtherFragmentGeneralMethodModel {
    BaseActivity activity;
    LogisticalOtherFragmentControllerInterface controller;
    LogisticalOtherFragmentInterface view;

    public LogisticalOtherFragmentGeneralMethodModel(BaseActivity activity, LogisticalOtherFragmentControllerInterface controller, LogisticalOtherFragmentInterface view) {
        this.activity = activity;
        this.controller = controller;
        this.view = view;
    }
}
