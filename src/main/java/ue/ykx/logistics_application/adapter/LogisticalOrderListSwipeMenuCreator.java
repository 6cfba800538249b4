/*
 * Swipe-menu creator for the logistics order list that keeps the given context and adapter. Its
 * create method adds no items, and its own isTemporary starts false and is never changed here.
 */
package ue.ykx.logistics_application.adapter;

import android.content.Context;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;

public class LogisticalOrderListSwipeMenuCreator implements SwipeMenuCreator {

    private Context mContext;
    private LogisticalOrderFragmentListViewAdapter adapter;
    private boolean isTemporary = false;

    public LogisticalOrderListSwipeMenuCreator(Context context, LogisticalOrderFragmentListViewAdapter adapter) {
        this.mContext = context;
        this.adapter = adapter;
    }

    @Override
    public void create(SwipeMenu menu, int position) {
    }

}
