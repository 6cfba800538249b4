/*
 * Declares what callers need from the owe-order management screen. There are getters for its list
 * view, sort buttons, animation view and error view manager, and setters that attach an adapter of
 * OweOrderReceive rows plus refresh, swipe-menu, item-click and search listeners. The implementing
 * screen owns the widgets, and callers add behaviour only through these methods. The methods that
 * show and hide the cancel view and end a refresh let callers drive visible state without touching
 * widgets directly.
 */
package ue.ykx.logistics_application.view;

import android.view.View;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import ue.core.biz.entity.OweOrderReceive;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.view.OrderButton;

/**
 * View side of the owe order management screen.
 */
public interface LogisticalQianDanManageActivityInterface {

    void cleanEditTextViewText();

    View getAnimationView();

    LoadErrorViewManager getErrorViewManager();

    OrderButton getKaiShiPaiXuOrderButton();

    PullToRefreshSwipeMenuListView getListView();

    View getPaiXuButton();

    void hideCancelView();

    void onRefreshComplete();

    void setAdapter(CommonAdapter<OweOrderReceive> adapter);

    void setEditTextListner(SearchKeyWordListener listener);

    void setOnItemClickListener(AdapterView.OnItemClickListener listener);

    void setPutToRefreshListener(PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> listener);

    void setSwipeMenuCreator(SwipeMenuCreator creator);

    void setSwipeMenuItemClickListener(SwipeMenuListView.OnMenuItemClickListener listener);

    void showCancelView();
}
