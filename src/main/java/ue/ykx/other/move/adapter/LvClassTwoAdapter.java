/*
 * Adapter for a list of GoodsCategory names that highlights one selected row and can switch off
 * taps on every row. It keeps the list passed to setDatas by reference, so cleanAll empties that
 * same list object. Rows recycle a Holder stored as the view's tag.
 */
package ue.ykx.other.move.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ue.core.bas.entity.GoodsCategory;
import ue.ykx.R;
import ue.ykx.YkxApplication;

public class LvClassTwoAdapter extends BaseAdapter {

    List<GoodsCategory> categories = new ArrayList<>();
    /**
     * Starts at 0, so the first category is highlighted until setSelectItem is called.
     */
    private int selectedPosition = 0;
    private boolean canBeClick = true;


    public void cleanAll() {
        // Clears in place, so a list the caller passed to setDatas is emptied as well.
        this.categories.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null or empty list reports 0 rows, so getView is never reached.
        if (categories == null || categories.size() == 0) {
            return 0;
        }
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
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
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.bindDate(categories.get(position), position);
        return holder.mView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Gives the same answer for every position, so one call to setCanBeClick enables or
        // disables all rows.
        return canBeClick;
    }

    /**
     * isClick is unboxed, so it must not be null.
     */
    public void setCanBeClick(Boolean isClick) {
        canBeClick = isClick;
    }

    /**
     * null becomes a new empty list, and any other list is stored without copying.
     */
    public void setDatas(List<GoodsCategory> categories) {
        if (categories == null) {
            this.categories = new ArrayList<GoodsCategory>();
        } else {
            this.categories = categories;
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

        public void bindDate(GoodsCategory c, int position) {
            categoryNameView.setText(c.getName());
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
