/*
 * Adapter for a single-column list of FieldFilterParameter items that highlights one selected row
 * and can switch off taps on all rows at once. setSelectItem moves the highlight and setData
 * replaces the list, and both trigger a redraw.
 */
package ue.ykx.other.move.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ue.core.common.query.FieldFilterParameter;
import ue.ykx.R;
import ue.ykx.YkxApplication;

public class LvClassOneAdapter extends BaseAdapter {

    /**
     * Starts at 0, so the first row is highlighted before any selection is made.
     */
    private int selectedPosition = 0;
    private List<FieldFilterParameter> list;
    public boolean canBeClick = true;

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never asked for a row.
        if (list == null || list.size() == 0) {
            return 0;
        }
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<FieldFilterParameter> getList() {
        return list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Rows are recycled: each Holder inflates its layout once and stores itself as the view's
        // tag.
        if (convertView == null) {
            holder = new Holder();
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.bindData(list.get(position), position);
        return holder.mView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Gives the same answer for every position, so setCanBeClick(false) disables the whole
        // list.
        return canBeClick;
    }

    /**
     * isClick is unboxed, so it must not be null.
     */
    public void setCanBeClick(Boolean isClick) {
        canBeClick = isClick;
    }

    /**
     * null becomes a new empty list; any other list is kept by reference.
     */
    public void setData(List<FieldFilterParameter> list) {
        if (list == null) {
            this.list = new ArrayList<FieldFilterParameter>();
        } else {
            this.list = list;
        }
        this.notifyDataSetChanged();
    }

    public void setSelectItem(int position) {
        this.selectedPosition = position;
        this.notifyDataSetChanged();
    }

    class Holder {
        View mView;
        private TextView categoryNameView;

        {
            mView = initView();
            mView.setTag(this);
        }

        public void bindData(FieldFilterParameter fieldFilterParameter, int position) {
            categoryNameView.setText(fieldFilterParameter.getDisplayName());

            // The selected row gets a green background and an enabled label, and every other row
            // gets grey and a disabled label.
            if (position == selectedPosition) {
                categoryNameView.setEnabled(true);
                mView.setBackgroundColor(Color.rgb(205, 247, 220));
            } else {
                categoryNameView.setEnabled(false);
                mView.setBackgroundColor(Color.rgb(242, 242, 242));
            }
        }

        public View initView() {
            View view = View.inflate(YkxApplication.getContext(), R.layout.item_new_screen_dalei, null);
            categoryNameView = (TextView) view.findViewById(R.id.tv_new_screen_goods_first_category);
            return view;
        }
    }
}
