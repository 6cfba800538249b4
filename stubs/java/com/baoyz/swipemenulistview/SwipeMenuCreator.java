// Stand-in for SwipeMenuListView's SwipeMenuCreator (com.baoyz.swipemenulistview), written from
// this app's callers: fills the menu of the row at the given position.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu, int position);
}
