/*
 * Shows GoodsCategory names in item_new_screen_dalei rows. The selection state comes from each
 * category's own isSelected flag, not from the adapter, so callers change a category and then ask
 * for a redraw. setDatas replaces the rows, clears them on a null or empty list, and redraws.
 */
package ue.ykx.order.dao.new_screen_fragment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ue.core.bas.entity.GoodsCategory;
import ue.ykx.R;

public class SecondClassListAdapter extends BaseAdapter {
    /**
     * Holds the caller's category objects themselves, so changing their selected flag outside
     * shows up on the next redraw.
     */
    private List<GoodsCategory> categories = new ArrayList<>();
    private Context mContext;

    public SecondClassListAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return categories != null && categories.size() > 0 ? categories.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return categories != null && categories.size() > 0 ? categories.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            // A row is inflated only when none is recycled, and its TextView is kept in the tag.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_new_screen_dalei, parent, false);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_new_screen_goods_first_category);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        GoodsCategory vo = categories.get(position);
        holder.nameText.setText(vo.getName());
        // The text color is set on every bind, so a reused row always has the same color.
        holder.nameText.setTextColor(mContext.getResources().getColor(R.color.common_text_black));
        // Selected categories get green and the rest gray. Both branches set a color, so reused
        // rows do not carry the old color over.
        if (vo.isSelected()) {
            convertView.setBackgroundColor(Color.rgb(176, 247, 200));
        } else {
            convertView.setBackgroundColor(Color.rgb(242, 242, 242));
        }
        return convertView;
    }

    public void setDatas(List<GoodsCategory> categories) {
        // Clearing comes first, so a null or empty argument leaves the list empty and still
        // redraws it.
        this.categories.clear();
        if (categories != null && categories.size() > 0) {
            this.categories.addAll(categories);
        }
        notifyDataSetChanged();
    }

    class Holder {
        TextView nameText;

    }
}
