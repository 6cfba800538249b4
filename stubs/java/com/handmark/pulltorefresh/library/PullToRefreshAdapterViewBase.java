// Stand-in for Android-PullToRefresh's PullToRefreshAdapterViewBase
// (com.handmark.pulltorefresh.library), written from this app's callers: a pull-to-refresh list
// that reports when the user stops scrolling with its last item shown, can show a back-to-top
// button (com.util.BackTopView) once the first screen has scrolled away, and tells an
// OnEditStatusCallback when the user starts scrolling it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.util.BackTopView;

public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T>
        implements AbsListView.OnScrollListener {

    public interface OnEditStatusCallback {
        void cancel();
    }

    private OnLastItemVisibleListener onLastItemVisibleListener;
    private OnEditStatusCallback onEditStatusCallback;
    private BackTopView backTopView;
    private boolean lastItemVisible;

    public PullToRefreshAdapterViewBase(Context context) {
        this(context, null);
    }

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        getRefreshableView().setOnScrollListener(this);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        onLastItemVisibleListener = listener;
    }

    public void setOnEditStatusCallback(OnEditStatusCallback callback) {
        onEditStatusCallback = callback;
    }

    public void setShowBackTop(boolean show) {
        if (backTopView != null) {
            backTopView.hide();
        }
        backTopView = show ? new BackTopView(getContext(), this) : null;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL && onEditStatusCallback != null) {
            onEditStatusCallback.cancel();
        }
        if (scrollState == SCROLL_STATE_IDLE && lastItemVisible && onLastItemVisibleListener != null) {
            onLastItemVisibleListener.onLastItemVisible();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The last item counts as visible here only when it is itself in view. The library
        // subtracts one from totalItemCount, so there it already counts once the next-to-last item
        // shows.
        lastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        if (backTopView == null) {
            return;
        }
        if (visibleItemCount > 0 && firstVisibleItem >= visibleItemCount) {
            backTopView.show(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getRefreshableView().setSelection(0);
                    backTopView.hide();
                }
            });
        } else {
            backTopView.hide();
        }
    }
}
