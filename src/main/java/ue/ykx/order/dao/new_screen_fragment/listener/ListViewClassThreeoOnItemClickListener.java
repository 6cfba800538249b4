/*
 * Turns AdapterView item clicks into calls to a single-method OnClickItem callback that is passed
 * only the clicked position.
 */
package ue.ykx.order.dao.new_screen_fragment.listener;

import android.view.View;
import android.widget.AdapterView;

/**
 * ListViewThree的条目点击事件
 */
public class ListViewClassThreeoOnItemClickListener implements AdapterView.OnItemClickListener {

    private OnClickItem onClickItem;

    public ListViewClassThreeoOnItemClickListener(OnClickItem onClickItem) {
        this.onClickItem = onClickItem;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the position is forwarded, and onClickItem is used unchecked, so the constructor
        // argument must not be null.
        onClickItem.onItemCLick(position);
    }

    public interface OnClickItem {
        public void onItemCLick(final int position);

    }
}
