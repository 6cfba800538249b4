/*
 * Asks its owner to load more third-level goods each time the list stops scrolling, through the
 * LoadingMore callback passed to the constructor.
 */
package ue.ykx.other.move.listener;

import android.widget.AbsListView;

public class LvClassThreeOnScrollListListener implements AbsListView.OnScrollListener {
    // 记录当前页
    private int page = 0;
    // 设置每页显示多少个商品
    private int classNum = 85;
    LoadingMore loadingMoreListener;
    // 回调，让主类加载更多数据
    public  interface  LoadingMore{
        void loadingMore();

    }

    public LvClassThreeOnScrollListListener( LoadingMore loadingMoreListener) {
        this.loadingMoreListener = loadingMoreListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState){
            // 当不滚动时
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // Fires on every change to idle, whatever the scroll position. Any check on
                // whether more data is actually needed therefore lies with the callback.
                loadingMoreListener.loadingMore();
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        
    }
    public void setClassNum(int classNum) {
        this.classNum = classNum;
    }
    public void setPageNum(int page) {
        this.page = page;
    }
}
