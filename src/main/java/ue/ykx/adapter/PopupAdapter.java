/*
 * Feeds a popup list of strings, one row per item, each shown in the popup_tv text of a recycled
 * top_popup_item layout.
 */
package ue.ykx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import ue.core.common.util.ObjectUtils;
import ue.ykx.R;

public class PopupAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<String> items;
    private int selectedPosition;//当前选中的位置

    public PopupAdapter(Context context, ArrayList<String> items, int selectedPosition) {
        this.mContext = context;
        this.items = items;
        this.selectedPosition = selectedPosition;
        inflater = LayoutInflater.from(this.mContext);
    }

    @Override
    public int getCount() {
        // items must be non-null; its size is the row count.
        return items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder helper = ViewHolder.get(mContext, inflater, convertView, parent, R.layout.top_popup_item, position);

        helper.setText(R.id.popup_tv, ObjectUtils.toString(getItem(position)));

        return helper.getConvertView();
    }
}
