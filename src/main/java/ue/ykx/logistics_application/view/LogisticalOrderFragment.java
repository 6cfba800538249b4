/*
 * Lists logistics orders with a search box, scan and cancel icons and filter and order buttons,
 * and leaves the behaviour to LogisticalOrderFragmentController. onCreateView binds views and
 * click listeners, then creates the controller for the host activity. The controller then sets up
 * list and search processors, loads the default list, hides the order button and enables the swipe
 * menu. onResume asks the controller to refresh, and the interface methods let it install adapters
 * and listeners, hide or show views, clear the keyword and end the refresh indicator.
 */
package ue.ykx.logistics_application.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.adapter.LogisticalOrderFragmentListViewAdapter;
import ue.ykx.logistics_application.controller.LogisticalOrderFragmentController;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.view.OrderButton;

public class LogisticalOrderFragment extends BaseActivity.BaseFragment implements View.OnClickListener, LogisticalOrderFragmentInterface {

    //搜索栏
    private EditText searchEditText;        //查找输入框
    private ImageView scanImageView;        //二维码图片
    private ImageView cancelImageView;    //取消图片

    //按钮栏
    private OrderButton     screenButton;               //筛选
    private OrderButton orderButton;            //订单

    //订单列表
    private PullToRefreshSwipeMenuListView listView;

    // 当前页面Activity
    private BaseActivity activity;

    private LogisticalOrderFragmentController controller;
    private View rootView;

    private void initData() {
        // Relies on activity already being assigned, which onCreateView does before calling this.
        controller = new LogisticalOrderFragmentController(activity, this);
    }

    private void initEvent() {
        // 创建监听对象
        controller.createProcessorsForListView();
        controller.createProcessorsForEditText();

        // 加载默认订单列表信息
        controller.loadAcquiescentOrderMessage();

        //隐藏View
        controller.hideView(R.id.ob_order);

        initOptional();

        //设置滑动item有用
        controller.setSwipeMenuUseful();
    }

    private void initView() {
        bindViews();
        initListView();
        initListeners();
    }

    private void initListeners() {
        // 设置监听事件
        cancelImageView.setOnClickListener(this);
        scanImageView.setOnClickListener(this);
        screenButton.setOnClickListener(this);
        // orderButton gets this listener, but onClick has no case for ob_order, and initEvent
        // hides the button.
        orderButton.setOnClickListener(this);
    }

    private void bindViews() {
        searchEditText = (EditText) rootView.findViewById(R.id.et_find);
        cancelImageView = (ImageView) rootView.findViewById(R.id.iv_cancel);
        scanImageView = (ImageView) rootView.findViewById(R.id.iv_scan);
        orderButton = (OrderButton) rootView.findViewById(R.id.ob_order);
        screenButton = (OrderButton) rootView.findViewById(R.id.ob_screen);
    }

    private void initListView() {
        // 订单列表listview
        listView = (PullToRefreshSwipeMenuListView) rootView.findViewById(R.id.lv_order);
        // Mode.BOTH enables pull-down and pull-up, so the OnRefreshListener2 set by the controller
        // receives both directions, and onRefreshComplete ends either one.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
    }

    private void initOptional() {
    }

    @Override
    public void cleanKeyword() {
        // setText("") fires the TextWatcher callbacks of any SearchKeyWordListener added through
        // setEditTextKeywordTextListener.
        searchEditText.setText("");
    }

    @Override
    public void hideView(int id) {
        // Ids missing from rootView are ignored, so the controller may pass ids this layout lacks;
        // showView follows the same rule.
        if (rootView.findViewById(id) != null) {
            rootView.findViewById(id).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_scan: //扫码
                controller.findOrderByScanCode();
                break;
            case R.id.iv_cancel: // 清空查询条件
                controller.cleanTheSearchsTexts();
                break;
            case R.id.ob_screen: //筛选
                controller.dressingByScreening();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (BaseActivity) getActivity();
        // Inflated with attachToRoot false; the framework attaches the returned view to the
        // container.
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_order, container, false);
        // Views first, then the controller, then events: initEvent uses the controller, and
        // anything the controller passes back through the set methods needs listView and
        // searchEditText already bound.
        initView();
        initData();
        initEvent();
        return rootView;
    }

    @Override
    public void onRefreshComplete() {
        listView.onRefreshComplete();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs on first display right after onCreateView, following the default load started
        // in initEvent.
        controller.refreshListViewMessage();
    }

    @Override
    public void setEditTextKeywordTextListener(SearchKeyWordListener listener) {
        // Adds rather than replaces, so each call stacks another listener on the search box.
        searchEditText.addTextChangedListener(listener);
    }

    @Override
    public void setListViewAdapeter(LogisticalOrderFragmentListViewAdapter adapter) {
        listView.setAdapter(adapter);
    }

    @Override
    public void setListViewOnItemClickListner(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    @Override
    public void setListViewOnMenuItemClickListener(SwipeMenuListView.OnMenuItemClickListener listener) {
        listView.setOnMenuItemClickListener(listener);
    }

    @Override
    public void setListViewOnRefreshListener(PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> listener) {
        listView.setOnRefreshListener(listener);
    }

    @Override
    public void setSwipeMenuCreator(SwipeMenuCreator creator) {
        listView.setMenuCreator(creator);
    }

    @Override
    public void showView(int id) {
        if (rootView.findViewById(id) != null) {
            rootView.findViewById(id).setVisibility(View.VISIBLE);
        }
    }
}
