/*
 * Feeds a list view of goods categories, showing each name and highlighting the row at
 * selectedIndex. Rows reuse a Holder kept in the view's tag. setSelectItem and setDatas refresh
 * the list, and setCanBeClick switches the enabled state of every row at once.
 */
package ue.ykx.order.dao.new_screen_fragment.adapter;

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

/**
 * 开单子对象适配器
 */
public class ListViewClassTwoAdatper extends BaseAdapter {

    List<GoodsCategory> categories = new ArrayList<GoodsCategory>();
    /**
     * Index of the highlighted row; it starts at the first row and is not checked against the list
     * size.
     */
    private int selectedIndex = 0;
    private boolean canBeClick = true;

    @Override
    public boolean isEnabled(int position) {
        // Returns the same answer for every position, so clicks are allowed or blocked for the
        // whole list.
        return canBeClick;
    }

    public void cleanAll() {
        categories.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categories == null || categories.size() == 0 ? 0 : categories.size();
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
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
        } else
            holder = (Holder) convertView.getTag();
        holder.bindDate(categories.get(position), position);

        return holder.mView;
    }

    public void setCanBeClick(Boolean click) {
        this.canBeClick = click;
    }

    /**
     * Keeps the caller's list itself; null swaps in a fresh empty list so getCount and getView
     * still work, and cleanAll later clears whatever list is held.
     */
    public void setDatas(List<GoodsCategory> datas) {
        if (datas == null) {
            categories = new ArrayList<GoodsCategory>();
        } else {
            categories = datas;
        }
        notifyDataSetChanged();
    }

    public void setSelectItem(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }
    class Holder {
        View mView;
        private TextView categoryView;

        public Holder() {
            mView = initView();
            mView.setTag(this);
        }

        public void bindDate(GoodsCategory category, int index) {
            categoryView.setText(category.getName());
            // The selected row gets an enabled label and a green background; every other row gets
            // a disabled label and gray.
            if (index == selectedIndex) {
                categoryView.setEnabled(true);
                mView.setBackgroundColor(Color.rgb(205, 247, 220));
            } else {
                categoryView.setEnabled(false);
                mView.setBackgroundColor(Color.rgb(242, 242, 242));
            }
        }

        public View initView() {
            View v = View.inflate(YkxApplication.getContext(),
                    R.layout.item_new_screen_dalei, null);
            categoryView = (TextView) v.findViewById(R.id.tv_new_screen_goods_first_category);
            return v;
        }
    }
}
