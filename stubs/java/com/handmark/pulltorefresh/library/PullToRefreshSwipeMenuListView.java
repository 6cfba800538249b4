// Stand-in for the PullToRefreshSwipeMenuListView of this app's pull-to-refresh library
// (com.handmark.pulltorefresh.library), written from its callers: a pull-to-refresh
// com.baoyz.swipemenulistview.SwipeMenuListView, passing the list calls on to it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuListView;

public class PullToRefreshSwipeMenuListView extends PullToRefreshAdapterViewBase<SwipeMenuListView> {

    public PullToRefreshSwipeMenuListView(Context context) {
        super(context);
    }

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected SwipeMenuListView createRefreshableView(Context context) {
        return new SwipeMenuListView(context);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        getRefreshableView().setMenuCreator(creator);
    }

    public void setOnMenuItemClickListener(SwipeMenuListView.OnMenuItemClickListener listener) {
        getRefreshableView().setOnMenuItemClickListener(listener);
    }

    public void setSelection(int position) {
        getRefreshableView().setSelection(position);
    }

    public void addHeaderView(View v) {
        getRefreshableView().addHeaderView(v);
    }

    public void addFooterView(View v) {
        getRefreshableView().addFooterView(v);
    }

    public int getFirstVisiblePosition() {
        return getRefreshableView().getFirstVisiblePosition();
    }
}
