/*
 * Defines what the controller may do to the order-list screen. It can read the list and sort
 * buttons, show or hide the add, download, sort and filter controls, set texts, and install
 * listeners, adapters and the swipe menu on the list. LogisticalOrderActivity implements each call
 * by forwarding it to its bound widgets, so the controller holds no direct view references.
 */
package ue.ykx.logistics_application.view;

import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import ue.core.biz.entity.Move;
import ue.core.biz.vo.VehicleSchedulingVo;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.view.OrderButton;

/**
 * 物流模块-单据列表界面接口
 */
public interface LogisticalOrderActivityInterface {

    /**
     * Returns the list widget itself, which lets callers bypass the setter methods below.
     */
    PullToRefreshSwipeMenuListView getListView();

    void hidePaiXuAnButtn();

    void showAddOrderButton();

    void hideAddOrderButton();

    void hideOrderDownloadTextView();

    void showOrderDownloadTextView();

    void setPaiXuText(String paixiuStr);

    void setListLastItemVisibleListener(PullToRefreshBase.OnLastItemVisibleListener listener);

    View getPaiXuButton();

    OrderButton getRiQiPaiXuOrderButton();

    //设置标题
    void setTitleText(String string);

    //清除关键字搜索内容
    void cleanKeyWord();

    //listView单条目点击监听
    void setListViewOnItemClickListener(AdapterView.OnItemClickListener listener);

    //隐藏筛选搜索按钮
    void hideShaiXuanButton();

    //listview刷新相关监听
    void setListViewOnRefreshListener2(PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> listener);

    //关键字输入监听
    void setEditTextViewTextChangeListener(TextWatcher listener);

    //清楚按钮显示与隐藏
    void setCleanEditTextsTextButtonVisibility(int visibility);

    //listView数据适配
    void setListViewAdapter(BaseAdapter createListViewAdapter);

    /**
     * The creator supplies the left-swipe menu items, and taps on those items arrive through
     * setOnMenuItemClickListener.
     */
    void setListViewItemSlipMenu(SwipeMenuCreator listviewSlipMenuCreator);

    void setOnMenuItemClickListener(SwipeMenuListView.OnMenuItemClickListener listviewItemSlipListener);

    View getAnimationView();

    //错误界面管理器
    LoadErrorViewManager createLoadErrorViewManager();

    /**
     * Stops the pull-to-refresh indicator that is shown while a refresh or load runs.
     */
    void setListViewOnRefreshCompleted();

    /**
     * Typed adapter setters; like setListViewAdapter, each one replaces the list's current
     * adapter.
     */
    void setDaiQueRenDiaoBoAdapter(CommonAdapter<Move> daiQueRenDiaoboAdapter);

    void setCheLiangDiaoDuListViewAdapter(CommonAdapter<VehicleSchedulingVo> cheLiangDiaoDuAdapter);
}
