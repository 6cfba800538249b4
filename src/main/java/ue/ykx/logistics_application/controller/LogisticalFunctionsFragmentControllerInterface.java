package ue.ykx.logistics_application.controller;

/**
 * Controller of the functions drawer of the logistics home fragment.
 */
public interface LogisticalFunctionsFragmentControllerInterface {

    void getFunctions();

    void showFunctions();

    void processBackPress();

    void setOnItemClickListener();

    void setListViewAdapter();
}
