/*
 * Shows the "more functions" page and leaves its content to a controller. The fragment inflates
 * the layout, finds the list and builds the controller with the host activity and itself. The
 * controller then gives back an adapter and an item-click listener through the two setGirdView
 * methods and prepares and shows the function entries. The back arrow is handed to the controller,
 * and processBackPress forwards back handling to the host activity.
 */
package ue.ykx.logistics_application.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.controller.LogisticalFunctionsFragmentController;
import ue.ykx.logistics_application.controller.LogisticalFunctionsFragmentControllerInterface;

/**
 * 显示更多功能列表的界面
 */

public class LogisticalFunctionsFragment extends BaseActivity.BaseFragment implements
        LogisticalFunctionsFragmentInterface, View.OnClickListener {

    public LogisticalFunctionsFragmentControllerInterface mController;
    View rootView;
    private BaseActivity activity;
    private ListView funcListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflates through the application context rather than the inflater passed in. The view is
        // not attached to container here; it is returned from this method instead.
        rootView = LayoutInflater.from(YkxApplication.getContext()).inflate(R
                .layout.fragment_select_more_function, container, false);

        // The host activity must be a BaseActivity, or this cast throws ClassCastException.
        activity = (BaseActivity) getActivity();
        // initView must find the list before the controller calls setGirdViewAdapter. initData
        // must create the controller before initEvent uses it.
        initView();
        initData();
        initEvent();
        return rootView;
    }

    private void initView() {

        funcListView = (ListView) rootView.findViewById(R.id.ll_funcition_list);
    }

    private void initData() {
        mController = new LogisticalFunctionsFragmentController(activity, this);
    }

    private void initEvent() {
        setTitle(rootView, "更多功能");
        showBackKey(rootView, this);
        // The adapter and click listener are wired before the entries are prepared and shown.
        mController.setListViewAdapter();
        mController.setOnItemClickListener();
        //准备好功能选项
        mController.getFunctions();
        //显示功能选项
        mController.showFunctions();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // The back arrow goes through the controller rather than straight to the activity.
                mController.processBackPress();
                break;
        }
    }

    @Override
    public void setGirdViewAdapter(BaseAdapter functionsAdapter) {
        funcListView.setAdapter(functionsAdapter);
    }

    @Override
    public void setGirdViewOnItemClickListener(AdapterView.OnItemClickListener
                                                       onItemClickListener) {
        funcListView.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void processBackPress() {
        // Gives the host activity's normal back handling the last word.
        activity.onBackPressed();
    }
}
