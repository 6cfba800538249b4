/*
 * Shows the display names of FieldFilterParameter entries, one per item_classify row. setDatas
 * replaces the rows and clears them on a null or empty list, then redraws. getView inflates a row
 * only when none is recycled, and keeps its TextView in a Holder stored as the view tag.
 */
package ue.ykx.order.dao.new_screen_fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ue.core.common.query.FieldFilterParameter;
import ue.ykx.R;

public class OverClassBrandListAdapter extends BaseAdapter {
    /**
     * Created non-null and never reassigned, so the null checks in getCount and getItem never
     * fail.
     */
    private List<FieldFilterParameter> datas = new ArrayList<>();
    private Context mContext;

    public OverClassBrandListAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return datas != null && datas.size() > 0 ? datas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return datas != null && datas.size() > 0 ? datas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            // A new inflater is obtained from the context each time a row is created.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_classify, parent, false);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_icon_name);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // An out-of-range position throws here, after the view is already prepared.
        FieldFilterParameter vo = datas.get(position);
        holder.nameText.setText(vo.getDisplayName());
        return convertView;
    }

    public void setDatas(List<FieldFilterParameter> datas) {
        // Clearing comes first, so a null or empty argument empties the list, and the list still
        // redraws.
        this.datas.clear();
        if (datas != null && datas.size() > 0) {
            this.datas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    class Holder {
        TextView nameText;
    }
}
