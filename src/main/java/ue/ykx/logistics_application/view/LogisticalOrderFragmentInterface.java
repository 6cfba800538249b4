/*
 * Lets the order tab's model fill and wire the list: the adapter, the item click, the swipe menu
 * creator and its item clicks, pull-to-refresh in both directions through OnRefreshListener2, and
 * the keyword field's listener. It also clears the keyword, ends a refresh and shows or hides
 * views by resource id.
 */
package ue.ykx.logistics_application.view;

import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import ue.ykx.logistics_application.adapter.LogisticalOrderFragmentListViewAdapter;
import ue.ykx.util.SearchKeyWordListener;

/**
 * View side of the logistics order tab: its list, search field and buttons.
 */
public interface LogisticalOrderFragmentInterface {

    void cleanKeyword();

    void hideView(int id);

    void onRefreshComplete();

    void setEditTextKeywordTextListener(SearchKeyWordListener listener);

    void setListViewAdapeter(LogisticalOrderFragmentListViewAdapter adapter);

    void setListViewOnItemClickListner(AdapterView.OnItemClickListener listener);

    void setListViewOnMenuItemClickListener(SwipeMenuListView.OnMenuItemClickListener listener);

    void setListViewOnRefreshListener(PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> listener);

    void setSwipeMenuCreator(SwipeMenuCreator creator);

    void showView(int id);
}
