/*
 * Shows the display names of FieldFilterParameter items and highlights the row at selectedIndex.
 * Each Holder inflates its own row view and stores itself in that view's tag, so getView reuses
 * the holder when the view is recycled. canBeClick enables or disables every row at once through
 * isEnabled.
 */
package ue.ykx.order.dao.new_screen_fragment.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ue.core.common.query.FieldFilterParameter;
import ue.ykx.R;
import ue.ykx.YkxApplication;

public class ListViewClassOneAdatper extends BaseAdapter {

    /**
     * Null until setData runs. getCount treats null as empty, while getItem and getView expect the
     * list to be set.
     */
    private List<FieldFilterParameter> list;
    /**
     * 默认选中为第一条数据
     */
    private int selectedIndex = 0;
    /**
     * listView默认可点击
     */
    public boolean canBeClick = true;

    @Override
    public int getCount() {
        return list == null || list.size() == 0 ? 0 : list.size();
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
        if (convertView == null) {
            // A new Holder inflates its view and tags it in its constructor, so the recycled
            // branch always finds a Holder in the tag.
            holder = new Holder();
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.bindData(list.get(position), position);
        return holder.mView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returns the same value for every position, so taps are allowed or blocked for the whole
        // list.
        return canBeClick;
    }

    public void setCanBeClick(Boolean b) {
        canBeClick = b;
        notifyDataSetChanged();
    }

    public void setData(List<FieldFilterParameter> mData) {
        // null 时使用新的空集合
        if (mData == null) {
            this.list = new ArrayList<>();
        } else {
            // The caller's list is kept by reference, so later changes to it show on the next
            // refresh.
            this.list = mData;
        }
        notifyDataSetChanged();
    }

    public void setSelectItem(int position) {
        selectedIndex = position;
        notifyDataSetChanged();
    }

    class Holder {
        View mView;
        private TextView nameText;

        public Holder() {
            mView = initView();
            mView.setTag(this);
        }

        public void bindData(FieldFilterParameter fieldFilterParameter, int position) {
            nameText.setText(fieldFilterParameter.getDisplayName());
            // The selected row gets an enabled name and a green background; every other row gets a
            // disabled name and gray. Both are set each time because views are recycled.
            if (position == selectedIndex) {
                nameText.setEnabled(true);
                mView.setBackgroundColor(0xffcdf7dc);
            } else {
                nameText.setEnabled(false);
                mView.setBackgroundColor(0xfff2f2f2);
            }

        }

        public View initView() {
            // Inflated with the application context and no parent, so the row view does not depend
            // on an activity context.
            View mView = View.inflate(YkxApplication.getContext(), R.layout.item_new_screen_dalei, null);
            nameText = (TextView) mView
                    .findViewById(R.id.tv_new_screen_goods_first_category);
            return mView;
        }
    }
}
