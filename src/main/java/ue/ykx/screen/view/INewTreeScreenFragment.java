/*
 * Keeps the view passive: an implementer only installs the adapter and click listener that a
 * controller hands it.
 */
package ue.ykx.screen.view;

import android.widget.AdapterView;
import android.widget.BaseAdapter;

/**
 * 筛选界面由控制器设置列表的适配器和点击事件
 */
public interface INewTreeScreenFragment {

    void setListViewAdapter(BaseAdapter adapter);

    void setListViewOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener);
}
